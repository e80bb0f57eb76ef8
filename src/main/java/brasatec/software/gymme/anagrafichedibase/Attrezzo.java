/*
 * Holds one equipment type from TIPI_ATTREZZO merged with user 1's weight settings from
 * SEGNAPESO_UTENTI. val loads both through a LEFT JOIN, so a type with no settings row still
 * loads, with default values. Static and instance helpers, all on a database the caller supplies,
 * cover the description, the icon, the deletability checks, deletion and the next free ids.
 * TIPO_GESTIONE is only set and read, never loaded.
 */
package brasatec.software.gymme.anagrafichedibase;

import java.io.Serializable;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Un tipo di attrezzo (TIPI_ATTREZZO) con i segnapeso dell'utente principale (SEGNAPESO_UTENTI:
 * moltiplicatore, peso dell'asta, massa aggiuntiva, passo). _id e' quello della riga di
 * SEGNAPESO_UTENTI, IND_TIPOATTREZZO quello del tipo di attrezzo. Gli attrezzi aggiunti
 * dall'utente hanno RISORSA "attrezzi_custom".
 */
public class Attrezzo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Value of RISORSA that marks a user-added type; getCUSTOM and attrezzoCancellabile both
	 * compare against it.
	 */
	static final String RISORSA_CUSTOM = "attrezzi_custom";

	/**
	 * Id of the SEGNAPESO_UTENTI row, not of the type; val sets it to 0 when the type is missing.
	 */
	private int _id;
	private String IND_TIPOATTREZZO = "";
	private String DES_TIPOATTREZZO = "";
	private String RISORSA = "";
	/**
	 * Defaults: multiplier "1", other offsets "0"; valore reuses them when a joined column is
	 * null.
	 */
	private String VAL_MOLT_PESO = "1";
	private String VAL_PESO_ASTA = "0";
	private String VAL_MASSA_AGGIUNTIVA = "0";
	private String VAL_PASSO = "0";
	private String TIPO_GESTIONE = "";

	/**
	 * Valorizza l'attrezzo di tipo indTipoAttrezzo con i segnapeso dell'utente 1. Il database
	 * dell'helper resta aperto: e' lo stesso della maschera chiamante.
	 */
	public void val(GymmeDB sqliteHelper, String indTipoAttrezzo) {
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// user 1 is in the ON clause rather than the WHERE, so a type without settings still
		// returns a row with null segnapeso columns.
		Cursor c = db.rawQuery("SELECT TIPI_ATTREZZO.IND_TIPOATTREZZO AS IND_TIPOATTREZZO, TIPI_ATTREZZO.DES_TIPOATTREZZO AS DES_TIPOATTREZZO, "
				+ "TIPI_ATTREZZO.RISORSA AS RISORSA, SEGNAPESO_UTENTI._id AS ID_SEGNA, SEGNAPESO_UTENTI.VAL_MOLT_PESO AS VAL_MOLT_PESO, "
				+ "SEGNAPESO_UTENTI.VAL_PESO_ASTA AS VAL_PESO_ASTA, SEGNAPESO_UTENTI.VAL_MASSA_AGGIUNTIVA AS VAL_MASSA_AGGIUNTIVA, "
				+ "SEGNAPESO_UTENTI.VAL_PASSO AS VAL_PASSO "
				+ "FROM TIPI_ATTREZZO LEFT JOIN SEGNAPESO_UTENTI ON SEGNAPESO_UTENTI.IND_TIPOATTREZZO = TIPI_ATTREZZO.IND_TIPOATTREZZO "
				+ "AND SEGNAPESO_UTENTI._id_user = 1 WHERE TIPI_ATTREZZO.IND_TIPOATTREZZO = ?", new String[] { String.valueOf(indTipoAttrezzo) });
		// Set even when no row is found, so eliminaAttrezzo and iconaTtf still use the requested
		// type.
		IND_TIPOATTREZZO = String.valueOf(indTipoAttrezzo);
		if (c.moveToFirst()) {
			_id = c.getInt(c.getColumnIndex("ID_SEGNA"));
			DES_TIPOATTREZZO = valore(c, "DES_TIPOATTREZZO", "");
			RISORSA = valore(c, "RISORSA", "");
			VAL_MOLT_PESO = valore(c, "VAL_MOLT_PESO", "1");
			VAL_PESO_ASTA = valore(c, "VAL_PESO_ASTA", "0");
			VAL_MASSA_AGGIUNTIVA = valore(c, "VAL_MASSA_AGGIUNTIVA", "0");
			VAL_PASSO = valore(c, "VAL_PASSO", "0");
		} else {
			// Only the id, description and resource are reset; the VAL_ fields keep whatever they
			// held before.
			_id = 0;
			DES_TIPOATTREZZO = "";
			RISORSA = "";
		}
		c.close();
	}

	/** descrizione del tipo di attrezzo, "" se non esiste */
	public static String descrizioneAttrezzo(int indTipoAttrezzo, SQLiteDatabase db) {
		String des = "";
		Cursor c = db.rawQuery("SELECT DES_TIPOATTREZZO FROM TIPI_ATTREZZO WHERE IND_TIPOATTREZZO = ?", new String[] { String.valueOf(indTipoAttrezzo) });
		// A null description also leaves "".
		if (c.moveToFirst() && c.getString(0) != null)
			des = c.getString(0);
		c.close();
		return des;
	}

	/** icona (carattere del font icone) di questo attrezzo */
	public String iconaTtf(Context context) {
		return iconaTtf(context, IND_TIPOATTREZZO);
	}

	/**
	 * Icona (carattere del font icone) del tipo di attrezzo: una per ogni tipo standard
	 * (array icone_tipi_attrezzo, indice = IND_TIPOATTREZZO), quella generica per gli altri.
	 */
	public String iconaTtf(Context context, String indTipoAttrezzo) {
		String[] icone = context.getResources().getStringArray(R.array.icone_tipi_attrezzo);
		// Only plain digit strings index the array. Example: "3" picks icone[3]; "", "abc" or an
		// index past the end gives the generic icon.
		if (indTipoAttrezzo != null && indTipoAttrezzo.matches("\\d+")) {
			int ind = Integer.parseInt(indTipoAttrezzo);
			if (ind < icone.length)
				return icone[ind];
		}
		return context.getString(R.string.icona_attrezzo_generico);
	}

	/** solo gli attrezzi aggiunti dall'utente sono personalizzati: si possono rinominare e cancellare */
	public boolean getCUSTOM() {
		// The constant comes first, so a null RISORSA gives false.
		return RISORSA_CUSTOM.equals(RISORSA);
	}

	/**
	 * Un attrezzo si puo' cancellare se e' personalizzato e nessun esercizio lo usa (anagrafica,
	 * schede, diari).
	 */
	public boolean attrezzoCancellabile(GymmeDB sqliteHelper, int indTipoAttrezzo) {
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		String[] ind = new String[] { String.valueOf(indTipoAttrezzo) };
		// && stops at the first failing check. The first check requires the type to exist and be
		// custom; the others need zero uses in exercises, schede and diaries.
		return GruppoMuscolare.conta(db, "SELECT count(*) FROM TIPI_ATTREZZO WHERE IND_TIPOATTREZZO = ? AND RISORSA = '" + RISORSA_CUSTOM + "'", ind) > 0
				&& GruppoMuscolare.conta(db, "SELECT count(*) FROM ESERCIZI WHERE IND_TIPOATTREZZO = ?", ind) == 0
				&& GruppoMuscolare.conta(db, "SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE IND_TIPOATTREZZO = ?", ind) == 0
				&& GruppoMuscolare.conta(db, "SELECT count(*) FROM DIARIO_ESERCIZI WHERE IND_TIPOATTREZZO = ?", ind) == 0;
	}

	/** cancella i segnapeso dell'attrezzo e il suo tipo */
	public void eliminaAttrezzo(SQLiteDatabase db) {
		// Removes the settings row by its own _id, then the type by IND_TIPOATTREZZO.
		db.delete("SEGNAPESO_UTENTI", "_id = ?", new String[] { String.valueOf(_id) });
		db.delete("TIPI_ATTREZZO", "IND_TIPOATTREZZO = ?", new String[] { String.valueOf(IND_TIPOATTREZZO) });
	}

	/**
	 * Prossimo _id libero di SEGNAPESO_UTENTI. Un attrezzo nuovo senza tipo riceve anche il
	 * prossimo IND_TIPOATTREZZO libero, che diventa l'_id della sua riga di TIPI_ATTREZZO.
	 */
	public int prossimoIdSegna(SQLiteDatabase db) {
		// Only when the type is still unset: next free IND_TIPOATTREZZO, above both the integer
		// codes and the _ids. Example: max code 7 and max _id 9 give 10; an empty table gives -1 +
		// 1 = 0. The field stays set, so later calls keep this value.
		if (IND_TIPOATTREZZO == null || IND_TIPOATTREZZO.equals(""))
			IND_TIPOATTREZZO = String.valueOf(GruppoMuscolare.conta(db,
					"SELECT ifnull(max(max(CAST(IND_TIPOATTREZZO AS INTEGER)), max(_id)), -1) + 1 FROM TIPI_ATTREZZO", null));
		// Example: max _id 4 gives 5; an empty table gives 1.
		return GruppoMuscolare.conta(db, "SELECT ifnull(max(_id), 0) + 1 FROM SEGNAPESO_UTENTI", null);
	}

	/**
	 * Null columns from the LEFT JOIN turn into the given default.
	 */
	private static String valore(Cursor c, String colonna, String predefinito) {
		String s = c.getString(c.getColumnIndex(colonna));
		return s == null ? predefinito : s;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int id) {
		_id = id;
	}

	public String getIND_TIPOATTREZZO() {
		return IND_TIPOATTREZZO;
	}

	public void setIND_TIPOATTREZZO(String indTipoAttrezzo) {
		IND_TIPOATTREZZO = indTipoAttrezzo;
	}

	public String getDES_TIPOATTREZZO() {
		return DES_TIPOATTREZZO;
	}


	public String getRISORSA() {
		return RISORSA;
	}

	public void setRISORSA(String risorsa) {
		RISORSA = risorsa;
	}

	public String getVAL_MOLT_PESO() {
		return VAL_MOLT_PESO;
	}

	public String getVAL_PESO_ASTA() {
		return VAL_PESO_ASTA;
	}

	public String getVAL_MASSA_AGGIUNTIVA() {
		return VAL_MASSA_AGGIUNTIVA;
	}

	public String getVAL_PASSO() {
		return VAL_PASSO;
	}

	public String getTIPO_GESTIONE() {
		return TIPO_GESTIONE;
	}

	public void setTIPO_GESTIONE(String tipoGestione) {
		TIPO_GESTIONE = tipoGestione;
	}
}
