package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Classe Scheda
 * Entità per la memorizzazione dei dati. in java, è una semplicissima classe con le sue proprietà e i suoi settaggi.
 * Con le varie funzioni i dati possono essere letti e aggiornati su DB. 
 */
public class Scheda implements Serializable {
	/**
	 * Scheda is Serializable; changing this value makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	// TABELLA DELLE SCHEDE
	private int _id = 0;
	private int _id_all = 0;
	private String PRG_ALL = null;
	private int PRG_SCHEDA = 0;
	private String DES_SCHEDA = null;
	private String DATA = null;
	private double KCAL_SCHEDA = 0;
	private int FLG_DONE = 0;
	private int TMP_DURATA_PREV_SEC = 0;
	private String TMP_DURATA_PREV_DES = null;
	private String TMP_DURATA_EFFETTIVA_DES = null;
	private int GIORNO_ALL = 0;
	private String WORKTIME = null;
	private String TIPO_GESTIONE = null;

	public Scheda() {	
	}

	/**
	 * Series and exercises are removed before the scheda row, so a run that stops halfway never
	 * leaves children under a missing scheda. This method opens and closes its own connection.
	 */
	public void delete(Context ctx) {
		// DICHIARAZIONE CONNESSIONI E ALTRI ELEMENTI UTILI
		GymmeDB sqliteHelper = null;
		SQLiteDatabase db = null;
		// INIZIALIZZIAMO IL DATABASE
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();
	    db.delete("ALLENAMENTI_SERIE","_id_scheda="+_id,null);
	    db.delete("ALLENAMENTI_ESERCIZI","_id_scheda="+_id,null);
	    db.delete("ALLENAMENTI_SCHEDE","_id="+_id,null);
	    //    Chiudo la connessione
	    db.close();        
	    sqliteHelper.close();
	}    	
	// ---------------------------------------------------
	// FUNZIONI
	public void set_id(int id_scheda) {
		_id = id_scheda; 
	}
	public int get_id() {
		return _id;
	}

	public void set_id_all(int id_allenamento) {
		_id_all = id_allenamento;
	}
	public int get_id_all() {
		return _id_all;
	}	

	public void setPRG_ALL(String mPRG_ALL) {
		PRG_ALL = mPRG_ALL;
	}	
	public String getPRG_ALL() {
		return PRG_ALL;
	}

	public void setPRG_SCHEDA(int mPRG_SCHEDA) {
		PRG_SCHEDA = mPRG_SCHEDA;
	}
	public int getPRG_SCHEDA() {
		return PRG_SCHEDA;
	}

	public void setDES_SCHEDA(String mDES_SCHEDA) {
		DES_SCHEDA = mDES_SCHEDA;  
	}
	public String getDES_SCHEDA() {
		return DES_SCHEDA;
	}

	public void setDATA(String mDATA) {
		DATA = mDATA;   
	}
	public String getDATA() {
		return DATA;
	}

	public void setKCAL_SCHEDA(double mKCAL_SCHEDA) {
		KCAL_SCHEDA = mKCAL_SCHEDA;   
	}
	public double getKCAL_SCHEDA() {
		return KCAL_SCHEDA;
	}    	

	public void setFLG_DONE(int mFLG_DONE) {
		FLG_DONE = mFLG_DONE;
	}
	public int getFLG_DONE() {
		return FLG_DONE;
	}   

	public void setTMP_DURATA_PREV_SEC(int mTMP_DURATA_PREV_SEC) {
		TMP_DURATA_PREV_SEC = mTMP_DURATA_PREV_SEC;
	}
	public int getTMP_DURATA_PREV_SEC() {
		return TMP_DURATA_PREV_SEC;
	}

	public void setTMP_DURATA_PREV_DES(String mTMP_DURATA_PREV_DES) {
		TMP_DURATA_PREV_DES = mTMP_DURATA_PREV_DES;
	}
	public String getTMP_DURATA_PREV_DES() {
		return TMP_DURATA_PREV_DES;
	}  

	public void setTMP_DURATA_EFFETTIVA_DES(String mTMP_DURATA_EFFETTIVA_DES) {
		TMP_DURATA_EFFETTIVA_DES = mTMP_DURATA_EFFETTIVA_DES;
	}
	public String getTMP_DURATA_EFFETTIVA_DES() {
		return TMP_DURATA_EFFETTIVA_DES;
	}  

	public void setTIPO_GESTIONE(String mTIPO_GESTIONE) {
		TIPO_GESTIONE = mTIPO_GESTIONE;
	}

	public void setGIORNO_ALL(int mGIORNO_ALL) {
		GIORNO_ALL = mGIORNO_ALL;
	}

	public int getGIORNO_ALL() {
		return GIORNO_ALL;
	}    	

	public String getTIPO_GESTIONE() {
		return TIPO_GESTIONE; 		
	}	

	public void setWORKTIME(String mWORKTIME) {
		WORKTIME = mWORKTIME;
	}	

	public String getWORKTIME() {
		return WORKTIME; 		
	}	

	/**
	 * The cursor must already be on a row and must contain every column read here. WORKTIME and
	 * TIPO_GESTIONE are not read and keep their current values.
	 */
	public void valorizzaDati(Cursor recordCursore) {
		// Memorizzo i dati della scheda, prelevati da DB
		set_id(recordCursore.getInt(recordCursore.getColumnIndex("_id")));
		set_id_all(recordCursore.getInt(recordCursore.getColumnIndex("_id_all")));
		setPRG_ALL(recordCursore.getString(recordCursore.getColumnIndex("PRG_ALL")));
		setPRG_SCHEDA(recordCursore.getInt(recordCursore.getColumnIndex("PRG_SCHEDA")));
		setDES_SCHEDA(recordCursore.getString(recordCursore.getColumnIndex("DES_SCHEDA")));
		setDATA(recordCursore.getString(recordCursore.getColumnIndex("DATA")));
		setKCAL_SCHEDA(recordCursore.getDouble(recordCursore.getColumnIndex("KCAL_SCHEDA")));
		setFLG_DONE(recordCursore.getInt(recordCursore.getColumnIndex("FLG_DONE")));
		setTMP_DURATA_PREV_SEC(recordCursore.getInt(recordCursore.getColumnIndex("TMP_DURATA_PREV_SEC")));
		setTMP_DURATA_PREV_DES(recordCursore.getString(recordCursore.getColumnIndex("TMP_DURATA_PREV_DES")));
		setTMP_DURATA_EFFETTIVA_DES(recordCursore.getString(recordCursore.getColumnIndex("TMP_DURATA_EFFETTIVA_DES")));
		setGIORNO_ALL(recordCursore.getInt(recordCursore.getColumnIndex("GIORNO_ALL")));  		
	}

	/**
	 * Uses its own connection. If no row matches id_scheda, every field, _id included, keeps its
	 * previous value.
	 */
	public void val(int id_scheda, Context ctx) {
		// VARIABILI GENERICHE
		String sql = "";
		// DICHIARAZIONE DELLA CONNESSIONE E DI ALTRE CLASSI UTILI
		GymmeDB sqliteHelper;
		SQLiteDatabase db;    
		Cursor recordCursore = null;
		
		// INIZIALIZZIAMO IL DATABASE
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();  
		sql = "SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id = " + id_scheda;
		recordCursore = db.rawQuery(sql, null);
		// CONTROLLO CHE ESISTANO RECORD
		if(recordCursore.getCount()>0) {
			recordCursore.moveToFirst();
			// Memorizzo i dati della scheda, prelevati da DB
			valorizzaDati(recordCursore);	    	
		} 
	    // CHIUDO I CURSORI
	    recordCursore.close(); 
	    //    Chiudo la connessione
	    db.close();        
	    sqliteHelper.close();
	}

	/**
	 * Reloads by the current _id on the caller's connection, which is left open.
	 */
	public void val(SQLiteDatabase db) {
		// VARIABILI GENERICHE
		String sql = "";
		Cursor recordCursore = null;
		
		// VALORIZZO OGGETTO SELF
		sql = "SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id = " + get_id();
		recordCursore = db.rawQuery(sql, null);
		// CONTROLLO CHE ESISTANO RECORD
		if(recordCursore.getCount()>0) {
			recordCursore.moveToFirst();
			// Memorizzo i dati della scheda, prelevati da DB
			valorizzaDati(recordCursore);
		}        
	    // CHIUDO I CURSORI
	    recordCursore.close(); 
	}    

	/**
	 * Both recovery updates select exercises with SUPERSET_WNEXT <> '', so they must run before
	 * step 2 clears that column. Run afterwards, they would match nothing.
	 */
	public void pulisciSequenzeSset(SQLiteDatabase db) {   
    	// PROCEDURA PER LAVORARE SULLE SEQUENZE
		// 1 riporta a 90 il tempo di recupero nullo degli esercizi in superset della scheda
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET TMP_REC = '90', TMP_RIP = '90' WHERE SUPERSET_WNEXT <> '' AND CAST(TMP_REC as real)=0.0 AND _id_scheda = " + _id);
		// EXISTS ties each series to its exercise, so only series of superset exercises get 90 as
		// recovery.
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = 90.0 WHERE CAST(TMP_REC as real) = 0.0 AND EXISTS  (SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE SUPERSET_WNEXT <> '' AND _id = ALLENAMENTI_SERIE._id_esercizio) AND _id_scheda = " + _id);
		// 2 cancella i superset dalla scheda
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET SUPERSET_WNEXT = '' WHERE _id_scheda = " + _id);   		
	}

	/**
	 * Returns 0 when the scheda has no exercises.
	 */
	public int numeroEserciziDellaScheda(SQLiteDatabase db) {
		// VARIABILI GENERICHE
		String sql = "";
		Cursor recordCursore = null;
		int risultato = 0;
		sql = "SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = " + _id;
		recordCursore = db.rawQuery(sql, null);
		if (recordCursore.getCount()>0) {
			risultato = recordCursore.getCount();	
		}
	    // CHIUDO I CURSORI
	    recordCursore.close(); 
		return risultato;
	}

    public int prossimo_id(SQLiteDatabase db) {
		int prossimo_id = 1;
		Cursor c = null;
		String sql = "";
		// FABBISOGNO DI UN NUMERATORE
    	int numeratore = 1;
    	// max(_id)+1, or 1 on an empty table. Example: ids 1, 4 and 7 give 8. The value is not
    	// reserved, so it stays valid only until another row is inserted.
    	sql = "SELECT CASE WHEN max(_id) IS NULL THEN 1 ELSE max(_id)+1 END as ID FROM ALLENAMENTI_SCHEDE";
		c = db.rawQuery(sql, null);
		if(c.getCount()>0) {
			c.moveToFirst();
			numeratore = c.getInt(c.getColumnIndex("ID"));
		}
		prossimo_id = numeratore;
	    // CHIUDO I CURSORI
	    c.close(); 
		return prossimo_id;
    }	
}
