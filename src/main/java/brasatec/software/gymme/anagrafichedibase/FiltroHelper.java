/*
 * Holds the settings of one saved search filter and moves them to and from the FILTRI_AVANZATI
 * table through the database handle given to the constructor. The settings are the chosen muscle
 * groups and equipment (each kept as an id list and a readable description), several numeric
 * flags, the AND/OR mode, a type (ESERCIZI, GENERATOR or BUILDER) and a "last used" marker. Id
 * lists are stored as text joined with "|". Reading them back also writes ordering values into
 * GRUPPI_MUSCOLARI or TIPI_ATTREZZO, depending on the type. Each type can have one "last used"
 * row, which salvaUltimo replaces by deleting the old one before inserting.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class FiltroHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The pipe is escaped because String.split takes a regular expression, and a bare "|" would
	 * match the empty string between every character.
	 */
	private final String SPLIT = "\\|";
	private final String SEPARATORE = "|";

	/**
	 * Not serialized, so a copy rebuilt from serialized form has a null handle, and every method
	 * that queries or writes the database fails on it.
	 */
	private transient SQLiteDatabase db;

	private int _id;
	private String DES_FILTRO;
	private String GRUPPI_SCELTI;
	private String ID_GRUPPI_SCELTI;
	private String ATTREZZI_SCELTI;
	private String ID_ATTREZZI_SCELTI;
	private String PREFERITO;
	private String MULTIARTICOLARE;
	private String BASE;
	private String LIVELLO;
	private String AND_OR;
	private String TIPO;
	private String ULTIMO;

	public static final String FILTRA_ESER = "ESERCIZI";
	public static final String FILTRA_WOG = "GENERATOR";
	public static final String FILTRA_WOB = "BUILDER";

	// COSTRUTTORE
	public FiltroHelper(SQLiteDatabase db) {
		this.db = db;
		this._id = 0;
		this.DES_FILTRO = "";
		this.GRUPPI_SCELTI = "";
		this.ID_GRUPPI_SCELTI = "";
		this.ATTREZZI_SCELTI = "";
		this.ID_ATTREZZI_SCELTI = "";
		// The flags are kept as text, because that is how val(Cursor) reads them and get_cv writes
		// them. The getters parse them back to int. AND_OR starts as "0", so getAND and getOR both
		// return false until setAND_OR is called.
		this.PREFERITO = "0";
		this.MULTIARTICOLARE = "0";
		this.BASE = "0";
		this.LIVELLO = "0";
		this.AND_OR = "0";
		this.TIPO = "";
		this.ULTIMO = "0";
	}

	public void set_id(int id) {
		this._id = id;
	}

	public int get_id() {
		return _id;
	}

	public void setDES_FILTRO(String des) {
		DES_FILTRO = des;
	}

	public String getDES_FILTRO() {
		return DES_FILTRO;
	}

	public String gruppiScelti() {
		return GRUPPI_SCELTI;
	}

	public void salvaGruppiScelti(Integer gruppi[]) {
		// Builds two parallel strings, e.g. gruppi {3,5} gives "3|5" and "<desc 3>, <desc 5>",
		// with each description looked up in the database. An empty array leaves both fields as
		// "".
		String id = "";
		String des = "";

		for (int i = 0; i < gruppi.length; i++) {
			if (i == 0) {
				id = String.valueOf(gruppi[i]);
				des = GruppoMuscolare.descrizioneGruppo(gruppi[i], db);
			} else {
				id += SEPARATORE + String.valueOf(gruppi[i]);
				des += ", " + GruppoMuscolare.descrizioneGruppo(gruppi[i], db);
			}
		}
		ID_GRUPPI_SCELTI = id;
		GRUPPI_SCELTI = des;
	}

	public Integer[] id_gruppiScelti() {
		// An empty id string splits into one empty part, and Integer.parseInt rejects that with
		// NumberFormatException. Each id that is parsed also updates the ordering columns as a
		// side effect.
		String[] parts = ID_GRUPPI_SCELTI.split(SPLIT);
		Integer[] id = new Integer[parts.length];

		for (int i = 0; i < parts.length; i++) {
			id[i] = Integer.parseInt(parts[i]);
			valOrdinamentoTabellaGruppi(id[i]);
		}

		return id;
	}

	private void valOrdinamentoTabellaGruppi(int id) {
		// For GENERATOR this sets PRG_ORD_WOG, and for ESERCIZI it sets PRG_ORD, to _id + 1 on
		// that row (id 4 gets 5). For BUILDER or any other type, nothing is written.
		if (TIPO.equals(FILTRA_WOG))
			db.execSQL("UPDATE GRUPPI_MUSCOLARI SET PRG_ORD_WOG = _id + 1 WHERE _id = " + id);
		if (TIPO.equals(FILTRA_ESER))
			db.execSQL("UPDATE GRUPPI_MUSCOLARI SET PRG_ORD = _id + 1 WHERE _id = " + id);
	}

	public void salvaDesAttrezziScelti(String attrezzi) {
		ATTREZZI_SCELTI = attrezzi;
	}

	public void salvaIdAttrezziScelti(Integer[] attr) {

		// Joins the ids the same way as the groups do. The matching description is not derived
		// here; it must be set separately with salvaDesAttrezziScelti.
		String ids = "";

		for (int i = 0; i < attr.length; i++) {
			if (i == 0) {
				ids = String.valueOf(attr[i]);
			} else {
				ids += SEPARATORE + String.valueOf(attr[i]);
			}
		}

		ID_ATTREZZI_SCELTI = ids;
	}

	public String attrezziScelti() {
		return ATTREZZI_SCELTI;
	}

	public Integer[] id_attrezziScelti() {
		String[] parts = ID_ATTREZZI_SCELTI.split(SPLIT);
		Integer[] id = new Integer[parts.length];

		for (int i = 0; i < parts.length; i++) {
			id[i] = Integer.parseInt(parts[i]);
			valOrdinamentoTabellaAttrezzi(id[i]);
		}

		return id;
	}

	private void valOrdinamentoTabellaAttrezzi(int id) {
		if (TIPO.equals(FILTRA_WOG))
			db.execSQL("UPDATE TIPI_ATTREZZO SET PRG_ORD_WOG = _id + 1 WHERE _id = " + id);
		if (TIPO.equals(FILTRA_ESER))
			db.execSQL("UPDATE TIPI_ATTREZZO SET PRG_ORD = _id + 1 WHERE _id = " + id);
	}

	public void setPREFERITO(int value) {
		PREFERITO = String.valueOf(value);
	}

	public int getPREFERITO() {
		return Integer.parseInt(PREFERITO);
	}

	public void setMULTIARTICOLARE(int value) {
		MULTIARTICOLARE = String.valueOf(value);
	}

	public int getMULTIARTICOLARE() {
		return Integer.parseInt(MULTIARTICOLARE);
	}

	public void setBASE(int value) {
		BASE = String.valueOf(value);
	}

	public int getBASE() {
		return Integer.parseInt(BASE);
	}

	public void setLIVELLO(int value) {
		LIVELLO = String.valueOf(value);
	}

	public int getLIVELLO() {
		return Integer.parseInt(LIVELLO);
	}

	public void setAND_OR(boolean and) {
		// Stores the literal words "AND" and "OR", which getAND and getOR compare against.
		if (and) {
			AND_OR = "AND";
		} else {
			AND_OR = "OR";
		}
	}

	public boolean getAND() {
		boolean result = false;
		if (this.AND_OR.equals("AND"))
			result = true;
		return result;
	}

	public boolean getOR() {
		boolean result = false;
		if (this.AND_OR.equals("OR"))
			result = true;
		return result;
	}

	public void setTIPO(String tipo) {
		TIPO = tipo;
	}

	public String getTIPO() {
		return TIPO;
	}

	public void setULTIMO(String ultimo) {
		ULTIMO = ultimo;
	}

	public String getULTIMO() {
		return ULTIMO;
	}

	// ALIMENTA L'OGGETTO CON QUANTO CONTENUTO IN UN CURSOR
	public void val(Cursor c) {
		// Reads the cursor's current row, so the caller must have positioned it. Columns are
		// looked up by name, matching the keys used in get_cv.
		this._id = c.getInt(c.getColumnIndex("_id"));
		this.DES_FILTRO = c.getString(c.getColumnIndex("DES_FILTRO"));
		this.ID_GRUPPI_SCELTI = c.getString(c.getColumnIndex("ID_GRUPPI_SCELTI"));
		this.GRUPPI_SCELTI = c.getString(c.getColumnIndex("GRUPPI_SCELTI"));
		this.ATTREZZI_SCELTI = c.getString(c.getColumnIndex("ATTREZZI_SCELTI"));
		this.ID_ATTREZZI_SCELTI = c.getString(c.getColumnIndex("ID_ATTREZZI_SCELTI"));
		this.PREFERITO = c.getString(c.getColumnIndex("PREFERITO"));
		this.MULTIARTICOLARE = c.getString(c.getColumnIndex("MULTIARTICOLARE"));
		this.BASE = c.getString(c.getColumnIndex("BASE"));
		this.LIVELLO = c.getString(c.getColumnIndex("LIVELLO"));
		this.AND_OR = c.getString(c.getColumnIndex("AND_OR"));
		this.TIPO = c.getString(c.getColumnIndex("TIPO"));
		this.ULTIMO = c.getString(c.getColumnIndex("ULTIMO"));
	}

	// ALIMENTA L'OGGETTO CON UN RECORD IDENTIFICATO DALL'ID
	public void val(int id) {
		Cursor c = db.rawQuery("SELECT * FROM FILTRI_AVANZATI WHERE _id = " + id, null);
		// If no row has this id, every field keeps its previous value.
		if (c.getCount() > 0) {
			c.moveToFirst();
			this.val(c);
		}
		c.close();
	}

	// ALIMENTA L'OBJECT CON L'ULTIMO RECORD SALVATO NELLA TABELLA
	public void valUltimo(String tipo) {
		// Loads the first row marked ULTIMO = '1' for the given type, if there is one.
		Cursor c = db.rawQuery("SELECT * FROM FILTRI_AVANZATI WHERE ULTIMO ='1' AND TIPO = '" + tipo + "'", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			this.val(c);
		}
		c.close();
	}

	// CONTROLLA SE ESISTE UN ULTIMO FILTRO DI RICERCA
	public boolean esisteUltimo(String tipo) {
		boolean esiste = false;
		Cursor c = db.rawQuery("SELECT _id FROM FILTRI_AVANZATI WHERE ULTIMO ='1'AND TIPO = '" + tipo + "'", null);
		if (c.getCount() > 0) {
			esiste = true;
		}
		c.close();
		return esiste;
	}
	
	// ELIMINA L'ULTIMO FILTRO DI RICERCA
	public void eliminaUltimo() {
		// Uses the object's own TIPO, so setTIPO (or a load) must come before this call.
		db.execSQL("DELETE FROM FILTRI_AVANZATI WHERE ULTIMO = '1' AND TIPO ='" + TIPO + "'");
	}

	// ELIMINA IL FILTRO DI RICERCA ATTUALE
	public void elimina() {
		db.execSQL("DELETE FROM FILTRI_AVANZATI WHERE _id = " + _id);
	}

	// SALVA L'OGGETTO COME ULTIMO FILTRO DI RICERCA
	public void salvaUltimo() {
		// Deleting first keeps a single "last" row per type. The object then gets a fresh id, even
		// if it was loaded from an existing row.
		eliminaUltimo();
		_id = prossimoId();
		ULTIMO = "1";
		db.insert("FILTRI_AVANZATI", null, get_cv());
	}

	// SALVA ALTRIMENTI L'OGGETTO
	public void salva() {
		// Always inserts a new row with a new id; an existing row with the current _id is not
		// updated.
		_id = prossimoId();
		ULTIMO = "0";
		db.insert("FILTRI_AVANZATI", null, get_cv());
	}

	// GENERA UNO CONTENTVALUE DALLE PROPRIETA' DELL'OGGETTO
	public ContentValues get_cv() {

		ContentValues cv = new ContentValues();

		cv.put("_id", _id);
		cv.put("DES_FILTRO", DES_FILTRO);
		cv.put("GRUPPI_SCELTI", GRUPPI_SCELTI);
		cv.put("ID_GRUPPI_SCELTI", ID_GRUPPI_SCELTI);
		cv.put("ATTREZZI_SCELTI", ATTREZZI_SCELTI);
		cv.put("ID_ATTREZZI_SCELTI", ID_ATTREZZI_SCELTI);
		cv.put("PREFERITO", PREFERITO);
		cv.put("MULTIARTICOLARE", MULTIARTICOLARE);
		cv.put("BASE", BASE);
		cv.put("LIVELLO", LIVELLO);
		cv.put("AND_OR", AND_OR);
		cv.put("TIPO", TIPO);
		cv.put("ULTIMO", ULTIMO);

		return cv;
	}

	// DESUME IL PROSSIMO ID DI INSERIMENTO
	private int prossimoId() {
		// MAX over an empty table is NULL, and NULL + 1 reads back as 0, so the fallback of 1 is
		// used. With ids 1, 2 and 7 the result is 8.
		int prossimoId = 1;
		Cursor c = db.rawQuery("SELECT max(_id) + 1 as ID FROM FILTRI_AVANZATI", null);
		c.moveToFirst();
		if (c.getInt(c.getColumnIndex("ID")) != 0) {
			prossimoId = c.getInt(c.getColumnIndex("ID"));
		}
		c.close();
		return prossimoId;
	}
}
