/*
 * Holds one exercise row of a training diary (table DIARIO_ESERCIZI) and keeps the data derived
 * from it in the database in step. Fields are filled from a cursor by val or set one by one. Then
 * salva writes the row by insert or update, chosen by TIPO_GESTIONE, and rebuilds the exercise's
 * rows in DIARIO_SERIE. Calorie figures then flow upward: each series row gets KCAL_SERIE, their
 * sum becomes KCAL_ESER, and the diary's total goes to KCAL_SCHEDA in DIARIO_SCHEDA. Series rows
 * are tied to the exercise only by the pair PRG_DIARIO and PRG_ESER, so both must be set before
 * any series method runs.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.Locale;

public class EsercizioDiario implements Serializable
{

	/**
	 * Values for TIPO_GESTIONE: salva inserts the row for NEW and updates it by _id for EDIT; any
	 * other value writes nothing to DIARIO_ESERCIZI but still regenerates series and totals.
	 */
	public static final int NEW  = 0;
	public static final int EDIT = 1;

	private static final long serialVersionUID = 1L;

	/**
	 * Divisor in the weight-training calorie formula of ricalcoloKcalSerie, applied together with
	 * the efficiency factor there.
	 */
	private final int RAPPORTO_KJ_KC           = 4188;
	/**
	 * Multiplied by minutes and body weight for cardio series; with 10 minutes and 60 kg it gives
	 * 10 * 0.132 * 60 = 79.2.
	 */
	private final double KM_AL_MINUTO          = 0.132;

	private int _id                            = 0;
	private String PRG_DIARIO                  = "";
	private int PRG_ESER                       = 0;
	private String DES_ESER                    = "";
	private int NUM_SERIE                      = 3;
	private String NUM_RIP                     = "8";
	private String TMP_REC                     = "60";
	private String COD_GRUPPO                  = "";
	private String COD_SUBGRUPPO               = "";
	private String VAL_PASSO                   = "2";
	private String RISORSA                     = "";
	private String IND_TIPOATTREZZO            = "";
	private double KCAL_ESER                   = 0;
	private int TIPO_GESTIONE                  = 0;
	private String VAL_MOLT_PESO               = "1";
	private String VAL_PESO_ASTA               = "0";
	private String VAL_MASSA_AGGIUNTIVA        = "0";

	//Non hanno un corrispondente nel db
	private double PESO_KG          = 0;
	/**
	 * Description matching COD_GRUPPO, filled only by the database lookups in setCOD_GRUPPO and
	 * setDES_GRUPPO, never by val.
	 */
	private String DES_GRUPPO       = "";
	private String DES_TIPOATTREZZO = "";
	/**
	 * PESO_TOT, PESO_KG and KCAL_SERIE serve as per-series working values: they are written into
	 * DIARIO_SERIE rows but never into DIARIO_ESERCIZI by get_cv.
	 */
	private double PESO_TOT         = 0;
	private double KCAL_SERIE       = 0;

	private String SUPERSET_WNEXT = "";

	/**
	 * Resets every field to the same defaults as the initializers; COD_GRUPPO and IND_TIPOATTREZZO
	 * are assigned directly because their setters need a database.
	 */
	public EsercizioDiario()
	{
		//Inizializzo a valori standard
		set_id(0);
		setPRG_DIARIO("");
		setPRG_ESER(0);
		setDES_ESER("");
		setNUM_SERIE(3);
		setNUM_RIP("8");
		setTMP_REC("60");
		COD_GRUPPO = "";
		setCOD_SUBGRUPPO("");
		setVAL_PASSO("2");
		setRISORSA("");
		IND_TIPOATTREZZO = "";
		setKCAL_ESER(0);
		setTIPO_GESTIONE(NEW);
		setVAL_MOLT_PESO("1");
		setVAL_PESO_ASTA("0");
		setVAL_MASSA_AGGIUNTIVA("0");
		setPESO_KG(0);
		DES_GRUPPO = "";
		DES_TIPOATTREZZO = "";
		setPESO_TOT(0);
		KCAL_SERIE = 0;
		setSUPERSET_WNEXT("");
	}

	public void set_id(int id)
	{
		_id = id;
	}

	public int get_id()
	{
		return _id;
	}

	public void setPRG_DIARIO(String prgDiario)
	{
		PRG_DIARIO = prgDiario;
	}

	public String getPRG_DIARIO()
	{
		return PRG_DIARIO;
	}

	public void setPRG_ESER(int prgEser)
	{
		PRG_ESER = prgEser;
	}

	public int getPRG_ESER()
	{
		return PRG_ESER;
	}

	public void setDES_ESER(String desEser)
	{
		DES_ESER = desEser;
	}

	public String getDES_ESER()
	{
		return DES_ESER;
	}

	public void setNUM_SERIE(int numSerie)
	{
		NUM_SERIE = numSerie;
	}

	public int getNUM_SERIE()
	{
		return NUM_SERIE;
	}

	public void setNUM_RIP(String numRip)
	{
		NUM_RIP = numRip;
	}

	public String getNUM_RIP()
	{
		return NUM_RIP;
	}

	public void setTMP_REC(String tmpRec)
	{
		TMP_REC = tmpRec;
	}

	public String getTMP_REC()
	{
		return TMP_REC;
	}

	/**
	 * Looks up the group description before storing the code; if no GRUPPI_MUSCOLARI row matches,
	 * DES_GRUPPO keeps whatever value it had before.
	 */
	public void setCOD_GRUPPO(SQLiteDatabase db, String codGruppo)
	{
		Cursor c = db.rawQuery("SELECT DES_GRUPPO FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO=?", new String[] { String.valueOf(codGruppo) });
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			DES_GRUPPO = c.getString(c.getColumnIndex("DES_GRUPPO"));
		}
		c.close();
		COD_GRUPPO = codGruppo;
	}

	/**
	 * Refreshes DES_GRUPPO from the current COD_GRUPPO, which is useful after val, since that
	 * method sets the code without any lookup.
	 */
	public void setDES_GRUPPO(SQLiteDatabase db)
	{
		Cursor c = db.rawQuery("SELECT DES_GRUPPO FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO=?", new String[] { String.valueOf(COD_GRUPPO) });
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			DES_GRUPPO = c.getString(c.getColumnIndex("DES_GRUPPO"));
		}
		c.close();
	}

	public String getCOD_GRUPPO()
	{
		return COD_GRUPPO;
	}

	public String getDES_GRUPPO()
	{
		return DES_GRUPPO;
	}

	public void setCOD_SUBGRUPPO(String codSubgruppo)
	{
		COD_SUBGRUPPO = codSubgruppo;
	}

	public String getCOD_SUBGRUPPO()
	{
		return COD_SUBGRUPPO;
	}

	public void setSUPERSET_WNEXT(String supersetWnext)
	{
		SUPERSET_WNEXT = supersetWnext;
	}

	public String getSUPERSET_WNEXT()
	{
		return SUPERSET_WNEXT;
	}

	public void setVAL_PASSO(String valPasso)
	{
		VAL_PASSO = valPasso;
	}

	public String getVAL_PASSO()
	{
		return VAL_PASSO;
	}

	public void setRISORSA(String risorsa)
	{
		RISORSA = risorsa;
	}

	public String getRISORSA()
	{
		return RISORSA;
	}

	/**
	 * Same pattern as setCOD_GRUPPO: DES_TIPOATTREZZO changes only when TIPI_ATTREZZO has a
	 * matching row, and the code is stored afterwards in any case.
	 */
	public void setIND_TIPOATTREZZO(SQLiteDatabase db, String indTipoattrezzo)
	{
		Cursor c = db.rawQuery("SELECT DES_TIPOATTREZZO FROM TIPI_ATTREZZO WHERE IND_TIPOATTREZZO = ?", new String[] { String.valueOf(indTipoattrezzo) });
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			DES_TIPOATTREZZO = c.getString(c.getColumnIndex("DES_TIPOATTREZZO"));
		}
		c.close();
		IND_TIPOATTREZZO = indTipoattrezzo;
	}

	public String getIND_TIPOATTREZZO()
	{
		return IND_TIPOATTREZZO;
	}

	public String getDES_TIPOATTREZZO()
	{
		return DES_TIPOATTREZZO;
	}

	public void setKCAL_ESER(double kcalEser)
	{
		KCAL_ESER = kcalEser;
	}

	public double getKCAL_ESER()
	{
		return KCAL_ESER;
	}

	public void setTIPO_GESTIONE(int tipoGestione)
	{
		TIPO_GESTIONE = tipoGestione;
	}

	public int getTIPO_GESTIONE()
	{
		return TIPO_GESTIONE;
	}

	/**
	 * Returns true only when IND_TIPOATTREZZO is exactly "6"; this switches ricalcoloKcalSerie to
	 * the time-based formula.
	 */
	public boolean cardio()
	{
		if(IND_TIPOATTREZZO.equals("6"))
			return true;
		else
			return false;
	}

	public void setVAL_MOLT_PESO(String moltiplicatorePeso)
	{
		VAL_MOLT_PESO = moltiplicatorePeso;
	}

	public String getVAL_MOLT_PESO()
	{
		return VAL_MOLT_PESO;
	}

	public void setVAL_PESO_ASTA(String pesoAsta)
	{
		VAL_PESO_ASTA = pesoAsta;
	}

	public String getVAL_PESO_ASTA()
	{
		return VAL_PESO_ASTA;
	}

	public void setVAL_MASSA_AGGIUNTIVA(String massaAggiuntiva)
	{
		VAL_MASSA_AGGIUNTIVA = massaAggiuntiva;
	}

	public String getVAL_MASSA_AGGIUNTIVA()
	{
		return VAL_MASSA_AGGIUNTIVA;
	}

	public void setPESO_KG(double pesoKg)
	{
		PESO_KG = pesoKg;
	}

	public double getPESO_KG()
	{
		return PESO_KG;
	}

	public void setPESO_TOT(double pesoTot)
	{
		PESO_TOT = pesoTot;
	}

	public double getPESO_TOT()
	{
		return PESO_TOT;
	}

	/**
	 * Copies one DIARIO_ESERCIZI row from the cursor's current position, so the caller must have
	 * moved it onto a row. TIPO_GESTIONE and the description fields are left untouched.
	 */
	public void val(Cursor c)
	{
		set_id(c.getInt(c.getColumnIndex("_id")));
		setPRG_DIARIO(c.getString(c.getColumnIndex("PRG_DIARIO")));
		setPRG_ESER(c.getInt(c.getColumnIndex("PRG_ESER")));
		setDES_ESER(c.getString(c.getColumnIndex("DES_ESER")));
		setNUM_SERIE(c.getInt(c.getColumnIndex("NUM_SERIE")));
		setNUM_RIP(c.getString(c.getColumnIndex("NUM_RIP")));
		setTMP_REC(c.getString(c.getColumnIndex("TMP_REC")));
		COD_GRUPPO = c.getString(c.getColumnIndex("COD_GRUPPO"));
		setCOD_SUBGRUPPO(c.getString(c.getColumnIndex("COD_SUBGRUPPO")));
		setVAL_PASSO(c.getString(c.getColumnIndex("VAL_PASSO")));
		setRISORSA(c.getString(c.getColumnIndex("RISORSA")));
		IND_TIPOATTREZZO = c.getString(c.getColumnIndex("IND_TIPOATTREZZO"));
		setKCAL_ESER(c.getDouble(c.getColumnIndex("KCAL_ESER")));
		setVAL_PESO_ASTA(c.getString(c.getColumnIndex("VAL_PESO_ASTA")));
		setVAL_MASSA_AGGIUNTIVA(c.getString(c.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
		setVAL_MOLT_PESO(c.getString(c.getColumnIndex("VAL_MOLT_PESO")));
		setSUPERSET_WNEXT(c.getString(c.getColumnIndex("SUPERSET_WNEXT")));
	}

	/**
	 * If no row has this _id the object keeps its previous values; the id is concatenated into the
	 * SQL as an int.
	 */
	public void val(int id, SQLiteDatabase db)
	{
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_ESERCIZI WHERE _id = " + id, null);
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			val(c);
		}
		c.close();
	}

	/**
	 * Assigns the next exercise number within this diary and the next _id over the whole table, so
	 * PRG_DIARIO must be set first. The aggregate query always returns one row, and max is null
	 * when nothing matches, so the value stays 1. Example: exercises 1, 2 and 3 in the diary give
	 * PRG_ESER 4.
	 */
	public void prossimoEser(SQLiteDatabase db)
	{
		int prossimo = 1;
		Cursor c = db.rawQuery("SELECT max(PRG_ESER) + 1 as PROSSIMO FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = ?", new String[] { String.valueOf(getPRG_DIARIO()) });
		c.moveToFirst();
		if(c.getString(c.getColumnIndex("PROSSIMO")) != null)
			prossimo = c.getInt(c.getColumnIndex("PROSSIMO"));
		c.close();
		setPRG_ESER(prossimo);

		prossimo = 1;
		c = db.rawQuery("SELECT max(_id) + 1 as PROSSIMO FROM DIARIO_ESERCIZI", null);
		c.moveToFirst();
		if(c.getString(c.getColumnIndex("PROSSIMO")) != null)
			prossimo = c.getInt(c.getColumnIndex("PROSSIMO"));
		c.close();
		set_id(prossimo);
	}

	/**
	 * The steps must run in this order: the series rows are rebuilt before their kcal is computed,
	 * series kcal is summed into the exercise, and exercise kcal is summed into the diary. The
	 * KCAL_ESER written by get_cv is then overwritten by ricalcoloKcalEser.
	 */
	public void salva(SQLiteDatabase db, Context ctx)
	{
		//Modifica
		if(getTIPO_GESTIONE() == EDIT)
		{
			//Faccio l'update
			db.update("DIARIO_ESERCIZI", get_cv(), "_id = " + get_id(), null);
		}

		//Nuovo
		if(getTIPO_GESTIONE() == NEW)
		{
			//Inserisco
			db.insert("DIARIO_ESERCIZI", null, get_cv());
		}

		//Rigeneriamo le serie
		rigeneraSerie(db);

		//Ricalcolo le kcal delle serie
		ricalcoloKcalSerie(db);

		//Ricalcolo l'esercizio
		ricalcoloKcalEser(db);

		//E la scheda
		ricalcoloKcalDiario(db);

		//Inseriamo l'intensita
		inserisciInol(db);
	}

	/**
	 * Includes _id, so a NEW insert uses the id chosen by prossimoEser or set by the caller; the
	 * series working values are not part of this row.
	 */
	public ContentValues get_cv()
	{
		ContentValues cv = new ContentValues();
		cv.put("_id", get_id());
		cv.put("PRG_DIARIO", getPRG_DIARIO());
		cv.put("PRG_ESER", getPRG_ESER());
		cv.put("DES_ESER", getDES_ESER());
		cv.put("NUM_SERIE", getNUM_SERIE());
		cv.put("NUM_RIP", getNUM_RIP());
		cv.put("TMP_REC", getTMP_REC());
		cv.put("COD_GRUPPO", getCOD_GRUPPO());
		cv.put("COD_SUBGRUPPO", getCOD_SUBGRUPPO());
		cv.put("VAL_PASSO", getVAL_PASSO());
		cv.put("RISORSA", getRISORSA());
		cv.put("IND_TIPOATTREZZO", getIND_TIPOATTREZZO());
		cv.put("KCAL_ESER", getKCAL_ESER());
		cv.put("VAL_PESO_ASTA", getVAL_PESO_ASTA());
		cv.put("VAL_MASSA_AGGIUNTIVA", getVAL_MASSA_AGGIUNTIVA());
		cv.put("VAL_MOLT_PESO", getVAL_MOLT_PESO());
		cv.put("SUPERSET_WNEXT", getSUPERSET_WNEXT());
		return cv;
	}

	//Metodi Utilita'
	//#######################################################################################
	//Genera le serie a partire dall'esercizio
	private void rigeneraSerie(SQLiteDatabase db)
	{
		//Cancello le serie esistenti (quelle di questo esercizio in questo diario: _id e' l'id
		//dell'esercizio, non di una serie)
		db.delete("DIARIO_SERIE", "PRG_DIARIO = ? AND PRG_ESER = ?", new String[] { String.valueOf(getPRG_DIARIO()), String.valueOf(getPRG_ESER()) });

		//Per ogni serie inserisco l'esercizio
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", getPRG_DIARIO());
		cv.put("PRG_ESER", getPRG_ESER());
		cv.put("PESO_KG", getPESO_KG());
		cv.put("NUM_RIP", getNUM_RIP());
		cv.put("NUM_RIP_TOT", getNUM_RIP());
		cv.put("TMP_REC", getTMP_REC());
		cv.put("VAL_PASSO", getVAL_PASSO());
		cv.put("IND_TIPOATTREZZO", getIND_TIPOATTREZZO());
		cv.put("IND_VAR", "");
		cv.put("VAL_PESO_ASTA", getVAL_PESO_ASTA());
		cv.put("VAL_MASSA_AGGIUNTIVA", getVAL_MASSA_AGGIUNTIVA());
		cv.put("PESO_TOT", getPESO_TOT());

		// One ContentValues is reused and only PRG_SERIE changes, so series are numbered
		// 1..NUM_SERIE; with NUM_SERIE 0 or less no series rows remain after the delete.
		for(int contatore = 1; contatore <= getNUM_SERIE(); contatore++)
		{
			cv.put("PRG_SERIE", contatore);
			db.insert("DIARIO_SERIE", null, cv);
		}
	}

	//Aggiunge una serie all'esercizio
	public void aggiungiSerie(SQLiteDatabase db)
	{
		int prossimo = 1;

		//Recupero il progressivo serie
		Cursor c = db.rawQuery("SELECT max(PRG_SERIE) + 1 as PROSSIMO FROM DIARIO_SERIE WHERE PRG_DIARIO = ? AND PRG_ESER = '" + getPRG_ESER() + "'", new String[] { String.valueOf(getPRG_DIARIO()) });
		c.moveToFirst();
		if(c.getString(c.getColumnIndex("PROSSIMO")) != null)
			prossimo = c.getInt(c.getColumnIndex("PROSSIMO"));
		c.close();

		// Ordering by PRG_SERIE descending with LIMIT 1 picks the last series, whose values seed
		// the new one.
		c = db.rawQuery("SELECT * FROM DIARIO_SERIE WHERE PRG_DIARIO=? AND PRG_ESER = '" + getPRG_ESER() + "' ORDER BY PRG_SERIE DESC LIMIT 1", new String[] { String.valueOf(getPRG_DIARIO()) });
		if(c.getCount() > 0)
		{
			c.moveToFirst();

			PESO_KG = c.getDouble(c.getColumnIndex("PESO_KG"));
			VAL_PESO_ASTA = c.getString(c.getColumnIndex("VAL_PESO_ASTA"));
			VAL_MASSA_AGGIUNTIVA = c.getString(c.getColumnIndex("VAL_MASSA_AGGIUNTIVA"));
			PESO_TOT = c.getDouble(c.getColumnIndex("PESO_TOT"));
			KCAL_SERIE = c.getDouble(c.getColumnIndex("KCAL_SERIE"));
		}
		c.close();

		//Salvo la nuova serie
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", getPRG_DIARIO());
		cv.put("PRG_ESER", getPRG_ESER());
		cv.put("PESO_KG", PESO_KG);
		cv.put("NUM_RIP", getNUM_RIP());
		cv.put("NUM_RIP_TOT", getNUM_RIP());
		cv.put("TMP_REC", getTMP_REC());
		cv.put("VAL_PASSO", getVAL_PASSO());
		cv.put("IND_TIPOATTREZZO", getIND_TIPOATTREZZO());
		cv.put("IND_VAR", "");
		cv.put("VAL_PESO_ASTA", VAL_PESO_ASTA);
		cv.put("VAL_MASSA_AGGIUNTIVA", VAL_MASSA_AGGIUNTIVA);
		cv.put("PESO_TOT", PESO_TOT);
		cv.put("KCAL_SERIE", KCAL_SERIE);
		cv.put("PRG_SERIE", prossimo);
		db.insert("DIARIO_SERIE", null, cv);
		// Series kcal is not recomputed here; the copied KCAL_SERIE is summed as is into the
		// exercise and then the diary.
		ricalcoloKcalEser(db);
		ricalcoloKcalDiario(db);
	}

	//Ricalcola il consumo di kcalorie delle serie dell'esercizio
	private void ricalcoloKcalSerie(SQLiteDatabase db)
	{
		double kcalSerie;
		// Divisor applied after RAPPORTO_KJ_KC in the weight formula.
		double efficienza = .7;

		//Recupero le Serie dell'esercizio
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_SERIE WHERE PRG_DIARIO=? AND PRG_ESER = '" + getPRG_ESER() + "' ORDER BY PRG_SERIE", new String[] { String.valueOf(getPRG_DIARIO()) });
		for(int contatore = 1; contatore <= c.getCount(); contatore++)
		{
			c.moveToPosition(contatore - 1);

			//Controllo se è un cardio
			if(cardio())
			{
				//Minuti * KM_AL_MINUTO * PESO CORPOREO
				kcalSerie = (Double.parseDouble(getTMP_REC()) / 60) * KM_AL_MINUTO * pesoCorporeoPerKcalCardio(db);
			}
			else
			{
				// Example: PESO_KG 20, multiplier 2, bar and extra mass 0 give PESO_TOT 40; with 8
				// reps and spostamento 0.5, 40*8*2*0.5*9.8 = 3136, /4188 = 0.749, /0.7 = 1.07.
				PESO_TOT = (c.getDouble(c.getColumnIndex("PESO_KG")) * Double.parseDouble(VAL_MOLT_PESO)) + Double.parseDouble(VAL_PESO_ASTA) + Double.parseDouble(VAL_MASSA_AGGIUNTIVA);
				kcalSerie = (PESO_TOT * c.getInt(c.getColumnIndex("NUM_RIP")) * 2 * spostamentoGruppo(db) * 9.8) / RAPPORTO_KJ_KC / efficienza;
			}

			//Aggiorno la serie con le kcal consumate
			db.execSQL("UPDATE DIARIO_SERIE SET PESO_TOT = " + PESO_TOT + " , KCAL_SERIE = " + Double.parseDouble(String.format(Locale.ENGLISH, "%.1f", kcalSerie)) + " WHERE _id =" + c.getInt(c.getColumnIndex("_id")));
		}
		c.close();
	}

	//Ricalcola il consumo di kcalorie di un esercizio
	public void ricalcoloKcalEser(SQLiteDatabase db)
	{
		//Recupero le kcal consumate, dalla somma delle serie
		double kcalEser = 0;

		Cursor c = db.rawQuery("SELECT round(sum(KCAL_SERIE),1) AS KCAL_ESER FROM DIARIO_SERIE WHERE PRG_DIARIO =? AND PRG_ESER ='" + getPRG_ESER() + "'", new String[] { String.valueOf(getPRG_DIARIO()) });
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			kcalEser = c.getDouble(c.getColumnIndex("KCAL_ESER"));
		}

		//Salvo le kcal
		db.execSQL("UPDATE DIARIO_ESERCIZI SET KCAL_ESER = " + kcalEser + " WHERE PRG_DIARIO =? AND PRG_ESER ='" + getPRG_ESER() + "'", new Object[] { String.valueOf(getPRG_DIARIO()) });

		c.close();
	}

	//Ricalcola il consumo di kcalorie di una scheda
	public double ricalcoloKcalDiario(SQLiteDatabase db)
	{
		//Recupero le kcal consumate, dalla somma degli esercizi
		double kcalDiario = 0;

		Cursor c = db.rawQuery("SELECT round(sum(KCAL_ESER),1) AS KCAL_DIARIO FROM DIARIO_ESERCIZI WHERE PRG_DIARIO =?", new String[] { String.valueOf(getPRG_DIARIO()) });
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			kcalDiario = c.getDouble(c.getColumnIndex("KCAL_DIARIO"));
		}

		//Salvo le kcal
		db.execSQL("UPDATE DIARIO_SCHEDA SET KCAL_SCHEDA = " + kcalDiario + " WHERE PRG_DIARIO =?", new Object[] { String.valueOf(getPRG_DIARIO()) });

		c.close();
		return kcalDiario;
	}

	//Spostamento del gruppo muscolare usato nel calcolo delle kcal
	private double spostamentoGruppo(SQLiteDatabase db)
	{
		double spostamento = 0.5;
		Cursor c = db.rawQuery("SELECT SPOSTAMENTO FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO = ?", new String[] { String.valueOf(COD_GRUPPO) });
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			spostamento = c.getDouble(c.getColumnIndex("SPOSTAMENTO"));
		}
		c.close();
		return spostamento;
	}

	//Restituisce il peso in Kg da utilizzare per il calcolo delle kcal nei cardio
	private double pesoCorporeoPerKcalCardio(SQLiteDatabase db)
	{
		//Di default chiedo i progressi peso del corpo
		double peso = 60;
		Cursor c = db.rawQuery("SELECT PESO FROM DIARIO_PESO WHERE _id_utente = '1' ORDER BY DATA DESC LIMIT 1", null);
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			if(c.getDouble(c.getColumnIndex("PESO")) > 0)
				peso = c.getDouble(c.getColumnIndex("PESO"));
		}
		else
		{
			//Prendo l'eventuale traz. min.
			Cursor cTraz = db.rawQuery("SELECT VAL_MASSA_AGGIUNTIVA FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO ='5'", null);
			if(cTraz.getCount() > 0)
			{
				cTraz.moveToFirst();
				if(Double.parseDouble(cTraz.getString(cTraz.getColumnIndex("VAL_MASSA_AGGIUNTIVA"))) > 0)
					peso = Double.parseDouble(cTraz.getString(cTraz.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			}
			cTraz.close();
		}
		c.close();

		return peso;
	}

	//#######################################################################################

	//Calcola l'intensita delle serie del diario
	public void inserisciInol(SQLiteDatabase db)
	{
		Cursor c = db.rawQuery("SELECT _id, INOL_CALC FROM MASSIMALI_DIARIO WHERE (INOL = 0 OR INOL is null) AND PRG_DIARIO = ?", new String[] { String.valueOf(getPRG_DIARIO()) });

		int numRighe = c.getCount();

		if(numRighe > 0)
		{
			c.moveToFirst();
			//Eseguo l'update
			for(int contatore = 1; contatore <= numRighe; contatore++)
			{
				db.execSQL("UPDATE DIARIO_SERIE SET INOL = Round(" + c.getDouble(c.getColumnIndex("INOL_CALC")) + ",4) WHERE _id = " + c.getInt(c.getColumnIndex("_id")));
				c.moveToNext();
			}
		}

		c.close();
	}

	//Determina se questo esercizio ha al massimo una serie
	public boolean unicaSerie(SQLiteDatabase db)
	{
		boolean unica = true;

		Cursor c = db.rawQuery("SELECT _id FROM DIARIO_SERIE WHERE PRG_DIARIO =? AND PRG_ESER ='" + getPRG_ESER() + "'", new String[] { String.valueOf(getPRG_DIARIO()) });
		if(c.getCount() > 1)
			unica = false;
		c.close();

		return unica;
	}
}
