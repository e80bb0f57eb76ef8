/*
 * Holds one GRUPPI_MUSCOLARI row together with the queries about muscle groups. The instance val
 * methods fill it either from a cursor the caller has already positioned or by looking up
 * COD_GRUPPO. The static helpers build descriptions for display. gruppoCancellabile uses conta to
 * check that no exercise, workout or diary row still points at a group before eliminaGruppo is
 * used. nonNullo always turns missing text columns into "".
 */
package brasatec.software.gymme.anagrafichedibase;

import java.io.Serializable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Un gruppo muscolare (riga di GRUPPI_MUSCOLARI). Passa tra le maschere negli Intent, per questo e'
 * Serializable. TIPO_GESTIONE ("NEW" o "EDIT") dice alla maschera di modifica cosa fare.
 */
public class GruppoMuscolare implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id;
	private String COD_GRUPPO = "";
	private String DES_GRUPPO = "";
	private String RISORSA = "";
	/**
	 * These defaults (2 recovery days, factor 0.5) stay in place until val reads a row, and the
	 * edit screen takes its starting values from these getters.
	 */
	private int GG_RECUPERO = 2;
	private int FLG_WARNING = 0;
	private double SPOSTAMENTO = 0.5;
	private int PRG_ORD = 0;
	private String TIPO_GESTIONE = "";

	/** valorizza il gruppo dalla riga corrente del cursore (SELECT * FROM GRUPPI_MUSCOLARI) */
	public void val(Cursor c) {
		// getColumnIndex gives -1 for a column not in the query, so the cursor must carry all of
		// these columns, as SELECT * does.
		_id = c.getInt(c.getColumnIndex("_id"));
		COD_GRUPPO = nonNullo(c.getString(c.getColumnIndex("COD_GRUPPO")));
		DES_GRUPPO = nonNullo(c.getString(c.getColumnIndex("DES_GRUPPO")));
		RISORSA = nonNullo(c.getString(c.getColumnIndex("RISORSA")));
		GG_RECUPERO = c.getInt(c.getColumnIndex("GG_RECUPERO"));
		FLG_WARNING = c.getInt(c.getColumnIndex("FLG_WARNING"));
		SPOSTAMENTO = c.getDouble(c.getColumnIndex("SPOSTAMENTO"));
		PRG_ORD = c.getInt(c.getColumnIndex("PRG_ORD"));
	}

	/**
	 * Valorizza il gruppo con codice codGruppo. Il database dell'helper resta aperto: e' lo stesso che
	 * usa la maschera chiamante. Un codice inesistente lascia il gruppo vuoto.
	 */
	public void val(GymmeDB sqliteHelper, String codGruppo) {
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO = ?", new String[] { String.valueOf(codGruppo) });
		if (c.moveToFirst()) {
			val(c);
		} else {
			// Only the identity and text fields are reset here; recovery days, warning flag,
			// factor and order keep whatever the object held before.
			_id = 0;
			COD_GRUPPO = String.valueOf(codGruppo);
			DES_GRUPPO = "";
			RISORSA = "";
		}
		c.close();
	}

	/** descrizione del gruppo con codice codGruppo, "" se non esiste */
	public static String descrizioneGruppo(int codGruppo, SQLiteDatabase db) {
		String des = "";
		Cursor c = db.rawQuery("SELECT DES_GRUPPO FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO = ?", new String[] { String.valueOf(codGruppo) });
		if (c.moveToFirst())
			des = nonNullo(c.getString(0));
		c.close();
		return des;
	}

	/**
	 * Gruppo primario seguito dal secondario, se c'e' ed e' diverso: "Petto / Tricipiti". Un
	 * secondario vuoto o non numerico da' solo il primario.
	 */
	public static String descrizioneGruppoPrimSec(int codGruppo, String codSubGruppo, SQLiteDatabase db) {
		String des = descrizioneGruppo(codGruppo, db);
		// Example: codGruppo 3 with codSubGruppo "5" gives "A / B". A secondary of "3", "", null
		// or "x" gives only the primary, and a secondary code with no row adds nothing.
		if (codSubGruppo != null && codSubGruppo.matches("\\d+") && Integer.parseInt(codSubGruppo) != codGruppo) {
			String desSec = descrizioneGruppo(Integer.parseInt(codSubGruppo), db);
			if (!desSec.equals(""))
				des += " / " + desSec;
		}
		return des;
	}

	/**
	 * Un gruppo si puo' cancellare solo se nessun esercizio lo usa: non in anagrafica (come primario
	 * o secondario), non nelle schede, non nei diari.
	 */
	public boolean gruppoCancellabile(GymmeDB sqliteHelper, int idGruppo) {
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// References elsewhere use COD_GRUPPO, not _id, so the code is read first. An _id with no
		// row reports the group as not deletable.
		Cursor c = db.rawQuery("SELECT COD_GRUPPO FROM GRUPPI_MUSCOLARI WHERE _id = ?", new String[] { String.valueOf(idGruppo) });
		if (!c.moveToFirst()) {
			c.close();
			return false;
		}
		String[] cod = new String[] { nonNullo(c.getString(0)) };
		c.close();
		// The checks are joined with &&, so once one count is not zero the remaining queries are
		// not run.
		return conta(db, "SELECT count(*) FROM ESERCIZI WHERE COD_GRUPPO = ? OR COD_SUBGRUPPO = ?", new String[] { cod[0], cod[0] }) == 0
				&& conta(db, "SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE COD_GRUPPO = ?", cod) == 0
				&& conta(db, "SELECT count(*) FROM DIARIO_ESERCIZI WHERE COD_GRUPPO = ?", cod) == 0;
	}

	/** cancella il gruppo con _id idGruppo */
	public void eliminaGruppo(SQLiteDatabase db, int idGruppo) {
		// Does not look at references; gruppoCancellabile is the check for that.
		db.delete("GRUPPI_MUSCOLARI", "_id = ?", new String[] { String.valueOf(idGruppo) });
	}

	static int conta(SQLiteDatabase db, String sql, String[] parametri) {
		Cursor c = db.rawQuery(sql, parametri);
		// A query that returns no row counts as 0.
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	private static String nonNullo(String s) {
		return s == null ? "" : s;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int id) {
		_id = id;
	}

	public String getCOD_GRUPPO() {
		return COD_GRUPPO;
	}

	public void setCOD_GRUPPO(String codGruppo) {
		COD_GRUPPO = codGruppo;
	}

	public String getDES_GRUPPO() {
		return DES_GRUPPO;
	}

	public void setDES_GRUPPO(String desGruppo) {
		DES_GRUPPO = desGruppo;
	}

	public String getRISORSA() {
		return RISORSA;
	}

	public void setRISORSA(String risorsa) {
		RISORSA = risorsa;
	}

	public int getGG_RECUPERO() {
		return GG_RECUPERO;
	}

	public void setGG_RECUPERO(int ggRecupero) {
		GG_RECUPERO = ggRecupero;
	}

	public int getFLG_WARNING() {
		return FLG_WARNING;
	}

	public void setFLG_WARNING(int flgWarning) {
		FLG_WARNING = flgWarning;
	}

	public double getSPOSTAMENTO() {
		return SPOSTAMENTO;
	}

	public void setSPOSTAMENTO(double spostamento) {
		SPOSTAMENTO = spostamento;
	}

	public int getPRG_ORD() {
		return PRG_ORD;
	}

	public void setPRG_ORD(int prgOrd) {
		PRG_ORD = prgOrd;
	}

	public String getTIPO_GESTIONE() {
		return TIPO_GESTIONE;
	}

	public void setTIPO_GESTIONE(String tipoGestione) {
		TIPO_GESTIONE = tipoGestione;
	}
}
