/*
 * Data holder for one training header. It loads itself from the database and deletes itself
 * together with its children. The val overloads form a chain: val(SQLiteDatabase) reloads the
 * current _id through val(int, SQLiteDatabase), which queries ALLENAMENTI and passes the row to
 * val(Cursor). delete and numeroSchede open and close their own GymmeDB connection, while the val
 * overloads use the caller's connection.
 */
package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Classe AllenamentoDTO
 * Testata di un allenamento (tabella ALLENAMENTI). Viaggia negli Intent, per questo e' Serializable.
 * TIPO_GESTIONE non e' una colonna: dice alla maschera chiamata come trattare l'allenamento
 * (NEW, EDIT, WIZARD...).
 */
public class AllenamentoDTO implements Serializable {
	/**
	 * A fixed value keeps instances serialized into Intents readable across builds, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// TABELLA DEGLI ALLENAMENTI
	private int _id = 0;
	private String PRG_ALL = "";
	private String DES_ALL = "";
	private int FLG_ATTIVO = 0;
	private int NUM_SETT = 0;
	private int NUM_FREQ = 0;
	private int NUM_CICLI_TOT = 0;
	private int NUM_CICLO_ATT = 0;
	private int NUM_SETT_ATT = 0;
	/**
	 * An object not loaded from the database belongs to user 1.
	 */
	private int ID_UTENTE = 1;
	private String TIPO_GESTIONE = "";

	public AllenamentoDTO() {
	}

	/**
	 * Cancella l'allenamento con le sue schede, i loro esercizi e le loro serie.
	 * Apre e chiude una propria connessione.
	 */
	public void delete(Context ctx) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		String[] id = new String[] { String.valueOf(_id) };
		// Children are deleted first: series, then exercises, then schede, and the header row
		// last, all matched on the training id.
		db.delete("ALLENAMENTI_SERIE", "_id_all = ?", id);
		db.delete("ALLENAMENTI_ESERCIZI", "_id_all = ?", id);
		db.delete("ALLENAMENTI_SCHEDE", "_id_all = ?", id);
		db.delete("ALLENAMENTI", "_id = ?", id);
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Numero delle schede dell'allenamento. Apre e chiude una propria connessione.
	 */
	public int numeroSchede(Context ctx) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// count(*) always returns exactly one row, so a training with no schede gives 0.
		Cursor c = db.rawQuery("SELECT count(*) AS NUM FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?",
				new String[] { String.valueOf(_id) });
		int numero = 0;
		if (c.moveToFirst()) numero = c.getInt(0);
		c.close();
		db.close();
		sqliteHelper.close();
		return numero;
	}

	/**
	 * Il cursore deve essere gia' posizionato su una riga di ALLENAMENTI (o ALLENAMENTI_VIEW).
	 * TIPO_GESTIONE non viene letto e mantiene il suo valore.
	 */
	public void val(Cursor c) {
		// Every column is read by name from the cursor's current row, and the cursor is not moved.
		_id = c.getInt(c.getColumnIndex("_id"));
		PRG_ALL = c.getString(c.getColumnIndex("PRG_ALL"));
		DES_ALL = c.getString(c.getColumnIndex("DES_ALL"));
		FLG_ATTIVO = c.getInt(c.getColumnIndex("FLG_ATTIVO"));
		NUM_SETT = c.getInt(c.getColumnIndex("NUM_SETT"));
		NUM_FREQ = c.getInt(c.getColumnIndex("NUM_FREQ"));
		NUM_CICLI_TOT = c.getInt(c.getColumnIndex("NUM_CICLI_TOT"));
		NUM_CICLO_ATT = c.getInt(c.getColumnIndex("NUM_CICLO_ATT"));
		NUM_SETT_ATT = c.getInt(c.getColumnIndex("NUM_SETT_ATT"));
		ID_UTENTE = c.getInt(c.getColumnIndex("ID_UTENTE"));
	}

	/**
	 * Carica l'allenamento con questo id sulla connessione del chiamante, che resta aperta.
	 * Se non esiste, i dati restano quelli di prima.
	 */
	public void val(int idAllenamento, SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI WHERE _id = ?",
				new String[] { String.valueOf(idAllenamento) });
		// When no row matches, nothing changes, _id included. After val(99, db) with no training
		// 99, the object still holds its old id and data.
		if (c.moveToFirst()) val(c);
		c.close();
	}

	/**
	 * Ricarica i dati in base all'_id attuale.
	 */
	public void val(SQLiteDatabase db) {
		// _id must be set first, for example with set_id on a new object.
		val(_id, db);
	}

	// ---------------------------------------------------
	// FUNZIONI
	public void set_id(int id) { _id = id; }
	public int get_id() { return _id; }

	public void setPRG_ALL(String mPRG_ALL) { PRG_ALL = mPRG_ALL; }
	public String getPRG_ALL() { return PRG_ALL; }

	public void setDES_ALL(String mDES_ALL) { DES_ALL = mDES_ALL; }
	public String getDES_ALL() { return DES_ALL; }

	public void setFLG_ATTIVO(int mFLG_ATTIVO) { FLG_ATTIVO = mFLG_ATTIVO; }

	public void setNUM_SETT(int mNUM_SETT) { NUM_SETT = mNUM_SETT; }
	public int getNUM_SETT() { return NUM_SETT; }

	public void setNUM_FREQ(int mNUM_FREQ) { NUM_FREQ = mNUM_FREQ; }
	public int getNUM_FREQ() { return NUM_FREQ; }

	public void setNUM_CICLI_TOT(int mNUM_CICLI_TOT) { NUM_CICLI_TOT = mNUM_CICLI_TOT; }
	public int getNUM_CICLI_TOT() { return NUM_CICLI_TOT; }

	public void setNUM_CICLO_ATT(int mNUM_CICLO_ATT) { NUM_CICLO_ATT = mNUM_CICLO_ATT; }
	public int getNUM_CICLO_ATT() { return NUM_CICLO_ATT; }

	public void setNUM_SETT_ATT(int mNUM_SETT_ATT) { NUM_SETT_ATT = mNUM_SETT_ATT; }
	public int getNUM_SETT_ATT() { return NUM_SETT_ATT; }

	public void setID_UTENTE(int mID_UTENTE) { ID_UTENTE = mID_UTENTE; }
	public int getID_UTENTE() { return ID_UTENTE; }

	/**
	 * val never touches TIPO_GESTIONE, so it can be set before or after loading.
	 */
	public void setTIPO_GESTIONE(String mTIPO_GESTIONE) { TIPO_GESTIONE = mTIPO_GESTIONE; }
	public String getTIPO_GESTIONE() { return TIPO_GESTIONE; }
}
