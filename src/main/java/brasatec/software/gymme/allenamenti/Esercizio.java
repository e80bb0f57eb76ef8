/*
 * Holds one exercise row of a session and works on its tables. val fills the fields from a cursor
 * or from an id, and salva writes them back as an insert or an update. eliminaEsercizio deletes
 * the row together with its sets. The static desSerieRip and desSerieRipDiario share descrizione
 * to summarise sets as text. During execution, idSerieDaFare, desPasso and ultimoEserScheda use
 * PRG_ESER and SUPERSET_WNEXT, via SQL_PASSI, to find the next set and the neighbouring steps.
 * Methods taking a Context open and close their own GymmeDB; methods taking a SQLiteDatabase leave
 * it open.
 */
package brasatec.software.gymme.allenamenti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Classe Esercizio
 * Un esercizio di una scheda (tabella ALLENAMENTI_ESERCIZI) con i dati presi dall'anagrafica.
 * Viaggia negli Intent, per questo e' Serializable.
 * Nell'esecuzione della scheda gli esercizi di uno stesso superset (stesso SUPERSET_WNEXT non vuoto)
 * formano un solo passo: precedente, successivo e ultimo si riferiscono ai passi.
 */
public class Esercizio implements Serializable {
	private static final long serialVersionUID = 1L;
	// Cardio: attrezzo di tipo '6'
	public static final String ATTREZZO_CARDIO = "6";
	// Un passo dell'esecuzione: gli esercizi in superset sono raggruppati come nella maschera di esecuzione
	private static final String SQL_PASSI = "SELECT min(PRG_ESER) AS PRG_ESER, group_concat(DISTINCT DES_ESER) AS DES_ESER "
			+ "FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? "
			+ "GROUP BY (CASE WHEN SUPERSET_WNEXT = '' THEN _id ELSE SUPERSET_WNEXT END) ORDER BY min(PRG_ESER)";

	// TABELLA DEGLI ESERCIZI DELLA SCHEDA
	private int _id = 0;
	private int _id_scheda = 0;
	private int _id_all = 0;
	/**
	 * Neither val nor salva touches this field; it changes only through its accessors.
	 */
	private int _id_anagrafica_esercizio = 0;
	private String PRG_ALL = "";
	private int PRG_SCHEDA = 0;
	private int PRG_ESER = 0;
	private String DES_ESER = "";
	private int NUM_SERIE = 0;
	private String NUM_RIP = "0";
	private String TMP_REC = "0";
	private String TMP_RIP = "0";
	private String DES_GRUPPO = "";
	private String COD_GRUPPO = "";
	private String COD_SUBGRUPPO = "";
	private String VAL_PASSO = "0";
	private String RISORSA = "";
	private String IND_TIPOATTREZZO = "";
	private double KCAL_ESER = 0;
	/**
	 * These three values are text and are parsed by numero in getPESO_TOT. The defaults 1, 0 and 0
	 * make the total equal PESO_KG.
	 */
	private String VAL_MOLT_PESO = "1";
	private String VAL_PESO_ASTA = "0";
	private String VAL_MASSA_AGGIUNTIVA = "0";
	private double PESO_KG = 0;
	private int FLG_DONE = 0;
	private String NOTA = "";
	private String REG1 = "";
	private String REG2 = "";
	private String REG3 = "";
	private String DES_REG1 = "";
	private String DES_REG2 = "";
	private String DES_REG3 = "";
	private int FLG_TEMP = 0;
	/**
	 * Empty means the exercise is not part of a superset.
	 */
	private String SUPERSET_WNEXT = "";
	private int FLG_ESAURIMENTO = 0;
	/**
	 * Kept only in the object: it is neither loaded by val nor written by salva.
	 */
	private String TIPO_GESTIONE = "";

	public Esercizio() {
	}

	// ---------------------------------------------------
	// CARICAMENTO E SALVATAGGIO

	/**
	 * Il cursore deve essere gia' posizionato su una riga di ALLENAMENTI_ESERCIZI (anche quella
	 * raggruppata dell'esecuzione). Le colonne che il cursore non ha restano come sono.
	 */
	public void val(Cursor c) {
		// With a SQL_PASSI row, only PRG_ESER and DES_ESER change; every other field keeps its
		// value.
		_id = intero(c, "_id", _id);
		_id_scheda = intero(c, "_id_scheda", _id_scheda);
		_id_all = intero(c, "_id_all", _id_all);
		PRG_ALL = testo(c, "PRG_ALL", PRG_ALL);
		PRG_SCHEDA = intero(c, "PRG_SCHEDA", PRG_SCHEDA);
		PRG_ESER = intero(c, "PRG_ESER", PRG_ESER);
		DES_ESER = testo(c, "DES_ESER", DES_ESER);
		NUM_SERIE = intero(c, "NUM_SERIE", NUM_SERIE);
		NUM_RIP = testo(c, "NUM_RIP", NUM_RIP);
		TMP_REC = testo(c, "TMP_REC", TMP_REC);
		TMP_RIP = testo(c, "TMP_RIP", TMP_RIP);
		DES_GRUPPO = testo(c, "DES_GRUPPO", DES_GRUPPO);
		COD_GRUPPO = testo(c, "COD_GRUPPO", COD_GRUPPO);
		COD_SUBGRUPPO = testo(c, "COD_SUBGRUPPO", COD_SUBGRUPPO);
		VAL_PASSO = testo(c, "VAL_PASSO", VAL_PASSO);
		RISORSA = testo(c, "RISORSA", RISORSA);
		IND_TIPOATTREZZO = testo(c, "IND_TIPOATTREZZO", IND_TIPOATTREZZO);
		// KCAL_ESER and PESO_KG are read as doubles, under the same rule that a missing column
		// keeps the current value.
		int i = c.getColumnIndex("KCAL_ESER");
		if (i >= 0) KCAL_ESER = c.getDouble(i);
		VAL_MOLT_PESO = testo(c, "VAL_MOLT_PESO", VAL_MOLT_PESO);
		VAL_PESO_ASTA = testo(c, "VAL_PESO_ASTA", VAL_PESO_ASTA);
		VAL_MASSA_AGGIUNTIVA = testo(c, "VAL_MASSA_AGGIUNTIVA", VAL_MASSA_AGGIUNTIVA);
		i = c.getColumnIndex("PESO_KG");
		if (i >= 0) PESO_KG = c.getDouble(i);
		FLG_DONE = intero(c, "FLG_DONE", FLG_DONE);
		NOTA = testo(c, "NOTA", NOTA);
		REG1 = testo(c, "REG1", REG1);
		REG2 = testo(c, "REG2", REG2);
		REG3 = testo(c, "REG3", REG3);
		DES_REG1 = testo(c, "DES_REG1", DES_REG1);
		DES_REG2 = testo(c, "DES_REG2", DES_REG2);
		DES_REG3 = testo(c, "DES_REG3", DES_REG3);
		FLG_TEMP = intero(c, "FLG_TEMP", FLG_TEMP);
		SUPERSET_WNEXT = testo(c, "SUPERSET_WNEXT", SUPERSET_WNEXT);
		FLG_ESAURIMENTO = intero(c, "FLG_ESAURIMENTO", FLG_ESAURIMENTO);
	}

	/**
	 * Carica l'esercizio con questo id. Apre e chiude una propria connessione; se l'id non esiste i
	 * dati restano quelli di prima.
	 */
	public void val(int idEsercizio, Context ctx) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id = ?", new String[] { String.valueOf(idEsercizio) });
		// If no row has that id, val(Cursor) is not called at all.
		if (c.moveToFirst()) val(c);
		c.close();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Inserisce l'esercizio se non ha ancora un _id (e lo memorizza), altrimenti aggiorna la sua riga.
	 */
	public void salva(Context ctx) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id_scheda", _id_scheda);
		cv.put("_id_all", _id_all);
		cv.put("PRG_ALL", PRG_ALL);
		cv.put("PRG_SCHEDA", PRG_SCHEDA);
		cv.put("PRG_ESER", PRG_ESER);
		cv.put("DES_ESER", DES_ESER);
		cv.put("NUM_SERIE", NUM_SERIE);
		cv.put("NUM_RIP", NUM_RIP);
		cv.put("TMP_REC", TMP_REC);
		cv.put("TMP_RIP", TMP_RIP);
		cv.put("DES_GRUPPO", DES_GRUPPO);
		cv.put("COD_GRUPPO", COD_GRUPPO);
		cv.put("COD_SUBGRUPPO", COD_SUBGRUPPO);
		cv.put("VAL_PASSO", VAL_PASSO);
		cv.put("RISORSA", RISORSA);
		cv.put("IND_TIPOATTREZZO", IND_TIPOATTREZZO);
		cv.put("KCAL_ESER", KCAL_ESER);
		cv.put("VAL_MOLT_PESO", VAL_MOLT_PESO);
		cv.put("VAL_PESO_ASTA", VAL_PESO_ASTA);
		cv.put("VAL_MASSA_AGGIUNTIVA", VAL_MASSA_AGGIUNTIVA);
		cv.put("PESO_KG", PESO_KG);
		cv.put("FLG_DONE", FLG_DONE);
		cv.put("NOTA", NOTA);
		cv.put("REG1", REG1);
		cv.put("REG2", REG2);
		cv.put("REG3", REG3);
		cv.put("DES_REG1", DES_REG1);
		cv.put("DES_REG2", DES_REG2);
		cv.put("DES_REG3", DES_REG3);
		cv.put("FLG_TEMP", FLG_TEMP);
		cv.put("SUPERSET_WNEXT", SUPERSET_WNEXT);
		cv.put("FLG_ESAURIMENTO", FLG_ESAURIMENTO);
		// After an insert, the new rowid is kept in _id, so a second salva updates the same row.
		if (_id == 0) {
			_id = (int) db.insert("ALLENAMENTI_ESERCIZI", null, cv);
		} else {
			db.update("ALLENAMENTI_ESERCIZI", cv, "_id = ?", new String[] { String.valueOf(_id) });
		}
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Elimina l'esercizio con le sue serie e ricompatta i progressivi degli esercizi che lo seguono
	 * nella scheda, cosi' restano 1..n.
	 */
	public void eliminaEsercizio(Context ctx) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// The session and position come from the table rather than the fields, so the gap is
		// closed where the row really was. An id that is not in the table changes nothing.
		Cursor c = db.rawQuery("SELECT _id_scheda, PRG_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id = ?", new String[] { String.valueOf(_id) });
		if (c.moveToFirst()) {
			String idScheda = c.getString(0);
			String prg = c.getString(1);
			// The sets go first, then the exercise.
			db.delete("ALLENAMENTI_SERIE", "_id_esercizio = ?", new String[] { String.valueOf(_id) });
			db.delete("ALLENAMENTI_ESERCIZI", "_id = ?", new String[] { String.valueOf(_id) });
			// Deleting exercise 2 out of 1..4 turns 3 and 4 into 2 and 3, in the exercises and in
			// their sets alike.
			db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET PRG_ESER = PRG_ESER - 1 WHERE _id_scheda = ? AND PRG_ESER > ?", new Object[] { idScheda, prg });
			db.execSQL("UPDATE ALLENAMENTI_SERIE SET PRG_ESER = PRG_ESER - 1 WHERE _id_scheda = ? AND PRG_ESER > ?", new Object[] { idScheda, prg });
		}
		c.close();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Un esercizio e' cardio quando il suo attrezzo e' di tipo '6'.
	 */
	public boolean cardio() {
		// A null or empty equipment type is not cardio.
		return ATTREZZO_CARDIO.equals(IND_TIPOATTREZZO);
	}

	// ---------------------------------------------------
	// DESCRIZIONI DI SERIE E RIPETIZIONI

	/**
	 * Serie e ripetizioni dell'esercizio della scheda: "3x10" se le ripetizioni sono uguali,
	 * "3x10-8-6" se cambiano; per il cardio la durata della prima serie, es. "Durata 30'".
	 * Stringa vuota se l'esercizio non ha serie.
	 */
	public static String desSerieRip(Context ctx, int idEsercizio) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// The LEFT JOIN adds the exercise's equipment type to every set row, in PRG_SERIE order.
		Cursor c = db.rawQuery("SELECT ALLENAMENTI_SERIE.NUM_RIP, ALLENAMENTI_SERIE.TMP_REC, ALLENAMENTI_ESERCIZI.IND_TIPOATTREZZO "
				+ "FROM ALLENAMENTI_SERIE LEFT JOIN ALLENAMENTI_ESERCIZI ON ALLENAMENTI_ESERCIZI._id = ALLENAMENTI_SERIE._id_esercizio "
				+ "WHERE ALLENAMENTI_SERIE._id_esercizio = ? ORDER BY ALLENAMENTI_SERIE.PRG_SERIE",
				new String[] { String.valueOf(idEsercizio) });
		String des = descrizione(ctx, c);
		c.close();
		db.close();
		sqliteHelper.close();
		return des;
	}

	/**
	 * Come desSerieRip, per un esercizio del diario (PRG_DIARIO e PRG_ESER).
	 */
	public static String desSerieRipDiario(Context ctx, String prgDiario, String prgEser) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Diary sets are linked to their exercise by the pair PRG_DIARIO and PRG_ESER, because
		// there is no _id to join on.
		Cursor c = db.rawQuery("SELECT DIARIO_SERIE.NUM_RIP, DIARIO_SERIE.TMP_REC, DIARIO_ESERCIZI.IND_TIPOATTREZZO "
				+ "FROM DIARIO_SERIE LEFT JOIN DIARIO_ESERCIZI ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO "
				+ "AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER "
				+ "WHERE DIARIO_SERIE.PRG_DIARIO = ? AND DIARIO_SERIE.PRG_ESER = ? ORDER BY DIARIO_SERIE.PRG_SERIE",
				new String[] { String.valueOf(prgDiario), String.valueOf(prgEser) });
		String des = descrizione(ctx, c);
		c.close();
		db.close();
		sqliteHelper.close();
		return des;
	}

	// Colonne del cursore: 0 NUM_RIP, 1 TMP_REC, 2 IND_TIPOATTREZZO
	private static String descrizione(Context ctx, Cursor c) {
		// An exercise with no set rows gives "".
		if (!c.moveToFirst()) return "";
		// The type comes from the first row. TMP_REC is truncated to whole minutes after dividing
		// by 60: "1830" gives 30', and text that is not numeric gives 0'.
		if (ATTREZZO_CARDIO.equals(c.getString(2))) {
			int minuti = (int) (numero(c.getString(1)) / 60);
			return ctx.getString(R.string.durata) + " " + minuti + "'";
		}
		String primaRip = c.getString(0);
		String ripetizioni = "";
		boolean uguali = true;
		do {
			String rip = c.getString(0);
			// Any null or differing repetition switches to the dash list: 10, 10, 10 gives "3x10",
			// while 10, 8, 6 gives "3x10-8-6".
			if (rip == null || !rip.equals(primaRip)) uguali = false;
			ripetizioni += (ripetizioni.length() == 0 ? "" : "-") + rip;
		} while (c.moveToNext());
		// getCount is the number of set rows, so it does not depend on NUM_SERIE.
		return c.getCount() + "x" + (uguali ? primaRip : ripetizioni);
	}

	// ---------------------------------------------------
	// NAVIGAZIONE NELL'ESECUZIONE

	/**
	 * _id della prima serie ancora da fare del passo (per un superset, di tutti i suoi esercizi,
	 * nell'ordine in cui si eseguono). 0 se sono tutte fatte.
	 */
	public int idSerieDaFare(SQLiteDatabase db) {
		Cursor c;
		// Outside a superset, only this exercise's sets count. Inside one, every set of the
		// session with the same SUPERSET_WNEXT counts, ordered by set number before exercise, so
		// the exercises alternate: set 1 of A, set 1 of B, set 2 of A.
		if (SUPERSET_WNEXT.equals("")) {
			c = db.rawQuery("SELECT _id FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? AND FLG_DONE = 0 ORDER BY PRG_SERIE LIMIT 1",
					new String[] { String.valueOf(_id) });
		} else {
			c = db.rawQuery("SELECT ALLENAMENTI_SERIE._id FROM ALLENAMENTI_SERIE LEFT JOIN ALLENAMENTI_ESERCIZI "
					+ "ON ALLENAMENTI_SERIE._id_esercizio = ALLENAMENTI_ESERCIZI._id "
					+ "WHERE ALLENAMENTI_SERIE._id_scheda = ? AND SUPERSET_WNEXT = ? AND ALLENAMENTI_SERIE.FLG_DONE = 0 "
					+ "ORDER BY ALLENAMENTI_SERIE.PRG_SERIE, ALLENAMENTI_ESERCIZI.PRG_ESER LIMIT 1",
					new String[] { String.valueOf(_id_scheda), SUPERSET_WNEXT });
		}
		int id = 0;
		// The result is 0 when no set with FLG_DONE 0 is left.
		if (c.moveToFirst()) id = c.getInt(0);
		c.close();
		return id;
	}

	/**
	 * Descrizione del passo che precede quello di questo esercizio; vuota se e' il primo.
	 */
	public String desEserPrecedente(SQLiteDatabase db, Context ctx) {
		return desPasso(db, -1);
	}

	/**
	 * Descrizione del passo che segue quello di questo esercizio; vuota se e' l'ultimo.
	 */
	public String desEserSuccessivo(SQLiteDatabase db, Context ctx) {
		return desPasso(db, 1);
	}

	/**
	 * Vero se dopo il passo di questo esercizio la scheda non ha altri passi.
	 */
	public boolean ultimoEserScheda(SQLiteDatabase db, Context ctx) {
		// An empty session, or one with no step starting after PRG_ESER, gives true.
		Cursor c = db.rawQuery(SQL_PASSI, new String[] { String.valueOf(_id_scheda) });
		boolean ultimo = true;
		while (c.moveToNext()) {
			if (c.getInt(0) > PRG_ESER) {
				ultimo = false;
				break;
			}
		}
		c.close();
		return ultimo;
	}

	// direzione -1 passo precedente, 1 passo successivo
	private String desPasso(SQLiteDatabase db, int direzione) {
		Cursor c = db.rawQuery(SQL_PASSI, new String[] { String.valueOf(_id_scheda) });
		String des = "";
		String precedente = "";
		while (c.moveToNext()) {
			int prg = c.getInt(0);
			// Going backward, the method keeps the last step that starts before PRG_ESER; going
			// forward, it takes the first step that starts after it. With steps 1, 2 and 4 and
			// PRG_ESER 4, the previous step is 2 and the next is "".
			if (direzione < 0) {
				if (prg >= PRG_ESER) break;
				precedente = c.getString(1);
			} else if (prg > PRG_ESER) {
				des = c.getString(1);
				break;
			}
		}
		c.close();
		return direzione < 0 ? precedente : des;
	}

	// ---------------------------------------------------
	// UTILI
	private static int intero(Cursor c, String colonna, int attuale) {
		int i = c.getColumnIndex(colonna);
		return i >= 0 ? c.getInt(i) : attuale;
	}

	private static String testo(Cursor c, String colonna, String attuale) {
		int i = c.getColumnIndex(colonna);
		// A missing column keeps the current value, but a NULL column value becomes "", unlike
		// intero.
		if (i < 0) return attuale;
		String s = c.getString(i);
		return s == null ? "" : s;
	}

	private static double numero(String s) {
		// Null or non-numeric text counts as 0, because parseDouble then throws
		// NullPointerException or NumberFormatException, both of which are RuntimeException.
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---------------------------------------------------
	// FUNZIONI
	public void set_id(int id) { _id = id; }
	public int get_id() { return _id; }

	public void set_id_scheda(int id) { _id_scheda = id; }
	public int get_id_scheda() { return _id_scheda; }

	public void set_id_all(int id) { _id_all = id; }
	public int get_id_all() { return _id_all; }

	public void set_id_anagrafica_esercizio(int id) { _id_anagrafica_esercizio = id; }
	public int get_id_anagrafica_esercizio() { return _id_anagrafica_esercizio; }

	public void setPRG_ALL(String m) { PRG_ALL = m; }
	public String getPRG_ALL() { return PRG_ALL; }

	public void setPRG_SCHEDA(int m) { PRG_SCHEDA = m; }
	public int getPRG_SCHEDA() { return PRG_SCHEDA; }

	public void setPRG_ESER(int m) { PRG_ESER = m; }
	public int getPRG_ESER() { return PRG_ESER; }

	public void setDES_ESER(String m) { DES_ESER = m; }
	public String getDES_ESER() { return DES_ESER; }

	public void setNUM_SERIE(int m) { NUM_SERIE = m; }
	public int getNUM_SERIE() { return NUM_SERIE; }

	public void setNUM_RIP(String m) { NUM_RIP = m; }
	public String getNUM_RIP() { return NUM_RIP; }

	public void setTMP_REC(String m) { TMP_REC = m; }
	public String getTMP_REC() { return TMP_REC; }

	public void setTMP_RIP(String m) { TMP_RIP = m; }
	public String getTMP_RIP() { return TMP_RIP; }

	public void setDES_GRUPPO(String m) { DES_GRUPPO = m; }
	public String getDES_GRUPPO() { return DES_GRUPPO; }

	public void setCOD_GRUPPO(String m) { COD_GRUPPO = m; }
	public String getCOD_GRUPPO() { return COD_GRUPPO; }

	public void setCOD_SUBGRUPPO(String m) { COD_SUBGRUPPO = m; }
	public String getCOD_SUBGRUPPO() { return COD_SUBGRUPPO; }

	public void setVAL_PASSO(String m) { VAL_PASSO = m; }
	public String getVAL_PASSO() { return VAL_PASSO; }

	public void setRISORSA(String m) { RISORSA = m; }
	public String getRISORSA() { return RISORSA; }

	// Nome della risorsa stringa con la nota di esecuzione dell'esercizio
	public String getRISORSA_NOTA() { return RISORSA == null || RISORSA.equals("") ? "" : RISORSA + "_nota"; }

	public void setIND_TIPOATTREZZO(String m) { IND_TIPOATTREZZO = m; }
	public String getIND_TIPOATTREZZO() { return IND_TIPOATTREZZO; }

	public void setKCAL_ESER(double m) { KCAL_ESER = m; }
	public double getKCAL_ESER() { return KCAL_ESER; }

	public void setVAL_MOLT_PESO(String m) { VAL_MOLT_PESO = m; }
	public String getVAL_MOLT_PESO() { return VAL_MOLT_PESO; }

	public void setVAL_PESO_ASTA(String m) { VAL_PESO_ASTA = m; }
	public String getVAL_PESO_ASTA() { return VAL_PESO_ASTA; }

	public void setVAL_MASSA_AGGIUNTIVA(String m) { VAL_MASSA_AGGIUNTIVA = m; }
	public String getVAL_MASSA_AGGIUNTIVA() { return VAL_MASSA_AGGIUNTIVA; }

	public void setPESO_KG(double m) { PESO_KG = m; }
	public double getPESO_KG() { return PESO_KG; }

	/**
	 * Peso totale spostato: peso segnato x moltiplicatore + asta + massa aggiuntiva.
	 */
	public double getPESO_TOT() {
		// PESO_KG 20 with multiplier "2", bar "10" and extra "0" gives 20 × 2 + 10 + 0 = 50. A
		// multiplier that cannot be parsed counts as 0, which cancels PESO_KG.
		return PESO_KG * numero(VAL_MOLT_PESO) + numero(VAL_PESO_ASTA) + numero(VAL_MASSA_AGGIUNTIVA);
	}

	public void setFLG_DONE(int m) { FLG_DONE = m; }
	public int getFLG_DONE() { return FLG_DONE; }

	public void setNOTA(String m) { NOTA = m; }
	public String getNOTA() { return NOTA; }

	public void setREG1(String m) { REG1 = m; }
	public String getREG1() { return REG1; }

	public void setREG2(String m) { REG2 = m; }
	public String getREG2() { return REG2; }

	public void setREG3(String m) { REG3 = m; }
	public String getREG3() { return REG3; }

	public void setDES_REG1(String m) { DES_REG1 = m; }
	public String getDES_REG1() { return DES_REG1; }

	public void setDES_REG2(String m) { DES_REG2 = m; }
	public String getDES_REG2() { return DES_REG2; }

	public void setDES_REG3(String m) { DES_REG3 = m; }
	public String getDES_REG3() { return DES_REG3; }

	public void setFLG_TEMP(int m) { FLG_TEMP = m; }
	public int getFLG_TEMP() { return FLG_TEMP; }

	public void setSUPERSET_WNEXT(String m) { SUPERSET_WNEXT = m; }
	public String getSUPERSET_WNEXT() { return SUPERSET_WNEXT; }

	public void setFLG_ESAURIMENTO(boolean esaurimento) { FLG_ESAURIMENTO = esaurimento ? 1 : 0; }
	/**
	 * Only a stored 1 reads as true; any other value reads as false.
	 */
	public boolean getFLG_ESAURIMENTO_b() { return FLG_ESAURIMENTO == 1; }

	public void setTIPO_GESTIONE(String m) { TIPO_GESTIONE = m; }
	public String getTIPO_GESTIONE() { return TIPO_GESTIONE; }
}
