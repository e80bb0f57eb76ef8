/*
 * Models one exercise record as fields named after its columns, and groups the SQL that reads and
 * flags exercises. An object starts from constructor defaults or from nuovo, which takes the next
 * id from ESERCIZI and marks it "NEW" in TIPO_GESTIONE. The valorizzaDati overloads find an
 * ESERCIZI_VIEW row by id or by RISORSA and copy it in through the cursor version. The static
 * methods read or update PREFERITO and ESCLUDI_GEN in ESERCIZI directly, and the massimale methods
 * query MASSIMALI_RECORD by the RISORSA currently held. Flags are kept as the strings "0" and "1".
 */
package brasatec.software.gymme.anagrafichedibase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;

public class AnagEsercizio implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int _id;
	private String DES_ESER;
	private String COD_GRUPPO;
	private String COD_SUBGRUPPO;
	private String RISORSA;
	private double VAL_PASSO;
	private String IND_TIPOATTREZZO;
	private String FLG_STANDARD;
	private String RISORSA_ATTREZZO;
	private String RISORSA_DESCRIZIONE;
	private String NOTA;
	private String REG1;
	private String REG2;
	private String REG3;
	private String DES_REG1;
	private String DES_REG2;
	private String DES_REG3;
	/**
	 * Not read from the cursor; getRISORSA_NOTA rebuilds it from RISORSA on every call, so a value
	 * given to setRISORSA_NOTA is overwritten there.
	 */
	private String RISORSA_NOTA;	
	private String PREFERITO;
	private String ESCLUDI_GEN;
	private String FLG_BENCHMARK;
	private String WOG_BASE;
	private String WOG_DA_LIVELLO;
	private String WOG_MULTIARTICOLARE;
	private String MASSIMALE;
	private String MASSIMALE_DATA;
	/**
	 * The constructor leaves this null, nuovo sets "NEW", and valorizzaDati never changes it.
	 */
	private String TIPO_GESTIONE; // NEW option
	
	/**
	 * Flags and group codes start at "0" and the other strings at null, with id 0; nuovo differs
	 * by assigning a real id, empty RISORSA and DES_ESER, and PREFERITO "1".
	 */
	public AnagEsercizio() {
		_id = 0;
		DES_ESER = null;
		COD_GRUPPO = "0";
		COD_SUBGRUPPO = "0";
		RISORSA = null;
		VAL_PASSO = 0.00;
		IND_TIPOATTREZZO = null;
		FLG_STANDARD = null;
		RISORSA_ATTREZZO = null;
		RISORSA_DESCRIZIONE = null;
		NOTA = null;
		REG1 = null;
		REG2 = null;
		REG3 = null;
		DES_REG1 = null;
		DES_REG2 = null;
		DES_REG3 = null;
		PREFERITO = "0";
		ESCLUDI_GEN = "0";
		FLG_BENCHMARK = "0";
		WOG_BASE = "0";
		WOG_DA_LIVELLO= "0";
		WOG_MULTIARTICOLARE= "0";
		MASSIMALE = null;
		MASSIMALE_DATA = null;
		TIPO_GESTIONE = null;
	}
	
	/**
	 * Needs an open db with ESERCIZI, for the id query. A new exercise starts as a favourite with
	 * equipment type "1". Nothing is written to the database here.
	 */
	public void nuovo(SQLiteDatabase db) {
		_id = prossimoId(db);
		TIPO_GESTIONE = "NEW";
		RISORSA = "";
		FLG_STANDARD = "0";
		DES_ESER = "";
		IND_TIPOATTREZZO = "1";
		COD_GRUPPO="0";
		COD_SUBGRUPPO="0";
		PREFERITO = "1";
		ESCLUDI_GEN = "0";
		WOG_BASE = "0";
		WOG_DA_LIVELLO = "0";
		FLG_BENCHMARK = "0";
		WOG_MULTIARTICOLARE = "0";
	}
	
	/**
	 * The id is only computed, not reserved, so two calls before a row is inserted return the same
	 * value. A result of 0 keeps the default 1; e.g. a highest id of 7 gives 8.
	 */
	public int prossimoId (SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT max(_id) + 1 as ID FROM ESERCIZI", null);
		c.moveToFirst();
		int prossimoId = 1;
		if (c.getInt(c.getColumnIndex("ID")) != 0)
			prossimoId = c.getInt(c.getColumnIndex("ID"));
		c.close();
		return prossimoId;
	}
	
	public void set_id (int id) {
		_id = id;
	}
	
	public int get_id () {
		return _id;
	}
	
	public void setDES_ESER (String desEser) {
		DES_ESER = desEser;
	}
	
	public String getDES_ESER () {
		return DES_ESER;
	}
	
	public void setCOD_GRUPPO (String codGruppo) {
		COD_GRUPPO = codGruppo;
	}
	
	public String getCOD_GRUPPO () {
		return COD_GRUPPO;
	}
	
	public void setCOD_SUBGRUPPO (String codSubgruppo) {
		COD_SUBGRUPPO = codSubgruppo;
	}
	
	public String getCOD_SUBGRUPPO() {
		return COD_SUBGRUPPO;
	}

	public void setRISORSA (String risorsa) {
		RISORSA = risorsa;
	}
	
	public String getRISORSA() {
		return RISORSA;
	}

	public void setVAL_PASSO (double valPasso) {
		VAL_PASSO = valPasso;
	}
	
	public double getVAL_PASSO() {
		return VAL_PASSO;
	}
	
	public void setIND_TIPOATTREZZO (String indTipoattrezzo) {
		IND_TIPOATTREZZO = indTipoattrezzo;
	}
	
	public String getIND_TIPOATTREZZO() {
		return IND_TIPOATTREZZO;
	}
	
	public void setFLG_STANDARD (String flgStandard) {
		FLG_STANDARD = flgStandard;
	}
	
	public String getFLG_STANDARD() {
		return FLG_STANDARD;
	}
	
	public void setRISORSA_ATTREZZO (String risorsaAttrezzo) {
		RISORSA_ATTREZZO = risorsaAttrezzo;
	}
	
	public String getRISORSA_ATTREZZO() {
		return RISORSA_ATTREZZO;
	}
	
	public void setTIPO_GESTIONE (String tipoGestione) {
		TIPO_GESTIONE = tipoGestione;
	}
	
	public String getTIPO_GESTIONE() {
		return TIPO_GESTIONE;
	}	
	
	public void setRISORSA_DESCRIZIONE (String risorsaDescrizione) {
		RISORSA_DESCRIZIONE = risorsaDescrizione;
	}
	
	public String getRISORSA_DESCRIZIONE() {
		return RISORSA_DESCRIZIONE;
	}	
	
	public void setNOTA (String nota) {
		NOTA = nota;
	}
	
	public String getNOTA() {
		return NOTA;
	}	

	public void setREG1 (String reg1) {
		REG1 = reg1;
	}
	
	public String getREG1() {
		return REG1;
	}

	public void setREG2 (String reg2) {
		REG2 = reg2;
	}
	
	public String getREG2() {
		return REG2;
	}	
	
	public void setREG3 (String reg3) {
		REG3 = reg3;
	}
	
	public String getREG3() {
		return REG3;
	}
	
	public void setDES_REG1 (String desReg1) {
		DES_REG1 = desReg1;
	}
	
	public String getDES_REG1() {
		return DES_REG1;
	}	

	public void setDES_REG2 (String desReg2) {
		DES_REG2 = desReg2;
	}
	
	public String getDES_REG2() {
		return DES_REG2;
	}
	
	public void setDES_REG3 (String desReg3) {
		DES_REG3 = desReg3;
	}
	
	public String getDES_REG3() {
		return DES_REG3;
	}
	
	public void setPREFERITO (String preferito) {
		PREFERITO = preferito;
	}
	
	public String getPREFERITO() {
		return PREFERITO;
	}
	
	public void setESCLUDI_GEN (String esculdiGen) {
		ESCLUDI_GEN = esculdiGen;
	}
	
	public String getESCLUDI_GEN() {
		return ESCLUDI_GEN;
	}
	
	public void setWOG_BASE (String base) {
		WOG_BASE = base;
	}
	
	public String getWOG_BASE() {
		return WOG_BASE;
	}	
	
	public void setWOG_DA_LIVELLO (String daLivello) {
		WOG_DA_LIVELLO = daLivello;
	}
	
	public String getWOG_DA_LIVELLO() {
		return WOG_DA_LIVELLO;
	}

	public void setWOG_MULTIARTICOLARE (String multiarticolare) {
		WOG_MULTIARTICOLARE = multiarticolare;
	}
	
	public String getWOG_MULTIARTICOLARE() {
		return WOG_MULTIARTICOLARE;
	}
	
	public void setRISORSA_NOTA (String risorsaNota) {
		RISORSA_NOTA = risorsaNota;
	}
	
	/**
	 * Derived on each call, e.g. RISORSA "x" gives "x_nota"; a null RISORSA gives "null_nota"
	 * through string concatenation.
	 */
	public String getRISORSA_NOTA() {
		RISORSA_NOTA = RISORSA + "_nota";
		
		return RISORSA_NOTA;
	}
	
	public void setFLG_BENCHMARK (String benchmark) {
		FLG_BENCHMARK = benchmark;
	}
	
	public String getFLG_BENCHMARK() {
		return FLG_BENCHMARK;
	}	
	
	public void setMASSIMALE (String massimale) {
		MASSIMALE = massimale;
	}
	
	public String getMASSIMALE() {
		return MASSIMALE;
	}	
	
	public void setMASSIMALE_DATA (String massimaleData) {
		MASSIMALE_DATA = massimaleData;
	}
	
	public String getMASSIMALE_DATA() {
		return MASSIMALE_DATA;
	}	
	
	/**
	 * Copies the row the cursor is already on, so the caller must position it first, and every
	 * named column must be present. RISORSA_DESCRIZIONE, RISORSA_NOTA and TIPO_GESTIONE keep
	 * whatever they held.
	 */
	public void valorizzaDati (Cursor cursor) {
		_id = cursor.getInt(cursor.getColumnIndex("_id"));
		DES_ESER = cursor.getString(cursor.getColumnIndex("DES_ESER")); 
		COD_GRUPPO = cursor.getString(cursor.getColumnIndex("COD_GRUPPO")); 
		COD_SUBGRUPPO = cursor.getString(cursor.getColumnIndex("COD_SUBGRUPPO")); 
		RISORSA = cursor.getString(cursor.getColumnIndex("RISORSA")); 
		VAL_PASSO = cursor.getDouble(cursor.getColumnIndex("VAL_PASSO"));
		IND_TIPOATTREZZO = cursor.getString(cursor.getColumnIndex("IND_TIPOATTREZZO")); 
		FLG_STANDARD = cursor.getString(cursor.getColumnIndex("FLG_STANDARD"));
		RISORSA_ATTREZZO = cursor.getString(cursor.getColumnIndex("RISORSA_ATTREZZO"));
		NOTA = cursor.getString(cursor.getColumnIndex("NOTA"));
		REG1 = cursor.getString(cursor.getColumnIndex("REG1"));
		REG2 = cursor.getString(cursor.getColumnIndex("REG2"));
		REG3 = cursor.getString(cursor.getColumnIndex("REG3"));		
		DES_REG1 = cursor.getString(cursor.getColumnIndex("DES_REG1"));
		DES_REG2 = cursor.getString(cursor.getColumnIndex("DES_REG2"));
		DES_REG3 = cursor.getString(cursor.getColumnIndex("DES_REG3"));
		PREFERITO = cursor.getString(cursor.getColumnIndex("PREFERITO"));	
		ESCLUDI_GEN = cursor.getString(cursor.getColumnIndex("ESCLUDI_GEN"));
		WOG_BASE = cursor.getString(cursor.getColumnIndex("WOG_BASE"));
		WOG_DA_LIVELLO = cursor.getString(cursor.getColumnIndex("WOG_DA_LIVELLO")); 
		FLG_BENCHMARK = cursor.getString(cursor.getColumnIndex("FLG_BENCHMARK")); 
		WOG_MULTIARTICOLARE = cursor.getString(cursor.getColumnIndex("WOG_MULTIARTICOLARE")); 
		MASSIMALE = cursor.getString(cursor.getColumnIndex("MASSIMALE")); 
		MASSIMALE_DATA = cursor.getString(cursor.getColumnIndex("MASSIMALE_DATA")); 
	}
	
	/**
	 * Opens its own helper and database, copies the ESERCIZI_VIEW row with this id, then closes
	 * all three; with no match every field keeps its prior value.
	 */
	public void valorizzaDati (int idEser, Context context) {
		GymmeDB sqliteHelper = new GymmeDB(context);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = " + idEser, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			valorizzaDati(c);
		}
		c.close();
		db.close();
		sqliteHelper.close();
	}	

	public void valorizzaDati (String risorsa, Context context) {
		GymmeDB sqliteHelper = new GymmeDB(context);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		
		// String.valueOf turns a null risorsa into the text "null" before binding; if several rows
		// share RISORSA, only the first is copied.
		Cursor c = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE RISORSA = ?", new String[] { String.valueOf(risorsa) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			valorizzaDati(c);
		}
		c.close();
		db.close();
		sqliteHelper.close();
	}	
    
    /**
     * RISORSA must already be set, as it is the lookup key; only the first matching record is
     * used. The result joins the local date, " >> ", the record and the unit from Opzioni, e.g.
     * 80.0 gives "<date> >> 80.0 <unit>". With no record it returns the no-performance string. db
     * stays open for the caller.
     */
    public String massimaleDiarioData(SQLiteDatabase db, Context context) {
    	Opzioni opzioni = new Opzioni(context);
    	
    	Cursor c = db.rawQuery("SELECT DATA, RECORD_MASSIMALE FROM MASSIMALI_RECORD WHERE RISORSA = ?", new String[] { String.valueOf(RISORSA) });
    	String massimaleData;
    	
    	if (c.getCount() > 0) {
    		c.moveToFirst();
    		massimaleData =  DataFormattata.dataLocale(c.getString(c.getColumnIndex("DATA")), context) + " >> " + String.valueOf(c.getDouble(c.getColumnIndex("RECORD_MASSIMALE"))) + " " + opzioni.umPeso();
    	} else {
    		massimaleData = context.getString(R.string.nessuna_performance);
    	}
    	
    	c.close();
    	
    	return massimaleData;
    }  

    /**
     * Same lookup returning only the record as text, e.g. 82.5 gives "82.5", or "0" when none
     * exists.
     */
    public String massimaleDiario(SQLiteDatabase db, Context context) {
    	String massimale = "0";
    	Cursor c = db.rawQuery("SELECT DATA, RECORD_MASSIMALE FROM MASSIMALI_RECORD WHERE RISORSA = ?", new String[] { String.valueOf(RISORSA) });
    	
    	
    	if (c.getCount() > 0) {
    		c.moveToFirst();
    		massimale = String.valueOf(c.getDouble(c.getColumnIndex("RECORD_MASSIMALE")));
    	}
    	
    	c.close();
    	
    	return massimale;
    }    
    
    /**
     * These four statements write '1' or '0' straight into ESERCIZI by id without loading an
     * object. An AnagEsercizio already in memory keeps its old PREFERITO or ESCLUDI_GEN until it
     * is reloaded.
     */
    public static void escludiDaGenerator(SQLiteDatabase db, int idEser) {
        db.execSQL("UPDATE ESERCIZI SET ESCLUDI_GEN = '1' WHERE _id = " + idEser);
    }
    
    public static void includiInGenerator(SQLiteDatabase db, int idEser) {
        db.execSQL("UPDATE ESERCIZI SET ESCLUDI_GEN = '0' WHERE _id = " + idEser);
    } 
    
    public static void segnaComePreferito(SQLiteDatabase db, int idEser) {
        db.execSQL("UPDATE ESERCIZI SET PREFERITO = '1' WHERE _id = " + idEser);
    }
    
    public static void togliDaPreferiti(SQLiteDatabase db, int idEser) {
        db.execSQL("UPDATE ESERCIZI SET PREFERITO = '0' WHERE _id = " + idEser);
    }     

    /** PREFERITO and ESCLUDI_GEN of the catalogue exercise with this _id; nulls if there is none. */
    public static String[] preferitoEdEscludiGen(SQLiteDatabase db, long idEser) {
        String[] flag = new String[2];
        Cursor c = db.rawQuery("SELECT PREFERITO, ESCLUDI_GEN FROM ESERCIZI WHERE _id = ?", new String[] { String.valueOf(idEser) });
        if (c.moveToFirst()) {
            // Read by position in the SELECT list, so index 0 is PREFERITO and index 1 is
            // ESCLUDI_GEN.
            flag[0] = c.getString(0);
            flag[1] = c.getString(1);
        }
        c.close();
        return flag;
    }
}
