/*
 * Holds one row of ALLENAMENTI_SERIE and runs the updates on series: marking a series done or not
 * done, deleting with renumbering, toggling esaurimento and purging temporary rows. The
 * constructor opens a writable GymmeDB connection, every method uses it, and chiudiDb must be the
 * last call. The val overloads fill _id, _id_scheda, PRG_SERIE and TMP_REC from a cursor row or by
 * id. segnaFatto and annullaFatto work on these loaded fields, so val must come first. The other
 * methods take their ids as arguments and ignore the loaded state.
 */
package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Classe Serie
 * Una serie di un esercizio della scheda (tabella ALLENAMENTI_SERIE). Tiene aperta una propria
 * connessione dalla creazione fino a chiudiDb.
 */
public class Serie implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized Serie has a null helper and a null db; only an instance built
	 * by the constructor can run queries.
	 */
	private transient GymmeDB sqliteHelper;
	private transient SQLiteDatabase db;

	// TABELLA DELLE SERIE
	private int _id = 0;
	private int _id_scheda = 0;
	/**
	 * Position of the series within its exercise; elimina keeps these contiguous by shifting the
	 * later ones down.
	 */
	private int PRG_SERIE = 0;
	private String TMP_REC = "0";

	public Serie(Context ctx) {
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();
	}

	/**
	 * Il cursore deve essere posizionato su una riga di ALLENAMENTI_SERIE.
	 */
	public void val(Cursor c) {
		// Reads by column name, so the cursor may come from any SELECT that includes these four
		// columns.
		_id = c.getInt(c.getColumnIndex("_id"));
		_id_scheda = c.getInt(c.getColumnIndex("_id_scheda"));
		PRG_SERIE = c.getInt(c.getColumnIndex("PRG_SERIE"));
		TMP_REC = c.getString(c.getColumnIndex("TMP_REC"));
	}

	/**
	 * Carica la serie con questo id; se non esiste i dati restano quelli di prima.
	 */
	public void val(int idSerie) {
		// The id is bound as a parameter; with no matching row, val(c) is skipped and every field
		// keeps its previous value.
		Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI_SERIE WHERE _id = ?", new String[] { String.valueOf(idSerie) });
		if (c.moveToFirst()) val(c);
		c.close();
	}

	/**
	 * Segna fatta la serie. In un superset la serie si fa insieme a quelle con lo stesso
	 * progressivo degli altri esercizi del superset, che vengono segnate anch'esse.
	 */
	public void segnaFatto(String superset) {
		impostaFatto(superset, 1);
	}

	/**
	 * Toglie il segno di fatto, con la stessa regola di segnaFatto per i superset.
	 */
	public void annullaFatto(String superset) {
		impostaFatto(superset, 0);
	}

	private void impostaFatto(String superset, int fatto) {
		// Null or empty means no superset, so only this row changes. Otherwise the update hits
		// every series of the same scheda with the same PRG_SERIE whose exercise has
		// SUPERSET_WNEXT equal to superset. Example: superset "2" and PRG_SERIE 3 mark the third
		// series of each exercise in superset 2.
		if (superset == null || superset.equals("")) {
			db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = ? WHERE _id = ?", new Object[] { fatto, _id });
		} else {
			db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = ? WHERE _id_scheda = ? AND PRG_SERIE = ? "
					+ "AND _id_esercizio IN (SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? AND SUPERSET_WNEXT = ?)",
					new Object[] { fatto, _id_scheda, PRG_SERIE, _id_scheda, superset });
		}
	}

	/**
	 * Elimina la serie e ricompatta i progressivi delle serie che la seguono; il numero di serie
	 * dell'esercizio viene aggiornato.
	 */
	public void elimina(int idSerie) {
		// The exercise and progressive are read before the delete, because the row is gone
		// afterwards.
		Cursor c = db.rawQuery("SELECT _id_esercizio, PRG_SERIE FROM ALLENAMENTI_SERIE WHERE _id = ?", new String[] { String.valueOf(idSerie) });
		if (c.moveToFirst()) {
			String idEsercizio = c.getString(0);
			String prg = c.getString(1);
			db.delete("ALLENAMENTI_SERIE", "_id = ?", new String[] { String.valueOf(idSerie) });
			// Example: series 1, 2, 3, 4 and deleting 2 turns 3 and 4 into 2 and 3, so the
			// progressives stay gapless.
			db.execSQL("UPDATE ALLENAMENTI_SERIE SET PRG_SERIE = PRG_SERIE - 1 WHERE _id_esercizio = ? AND PRG_SERIE > ?", new Object[] { idEsercizio, prg });
			// NUM_SERIE is recounted from the table rather than decremented, so it matches the
			// rows left after the delete.
			db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET NUM_SERIE = (SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ?) WHERE _id = ?", new Object[] { idEsercizio, idEsercizio });
		}
		c.close();
	}

	/**
	 * Vero se l'esercizio ha una sola serie (o nessuna).
	 */
	public boolean unicaSerie(int idEsercizio) {
		// count(*) always yields one row; zero series also gives true.
		Cursor c = db.rawQuery("SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ?", new String[] { String.valueOf(idEsercizio) });
		int numero = 0;
		if (c.moveToFirst()) numero = c.getInt(0);
		c.close();
		return numero <= 1;
	}

	/**
	 * Inverte la serie "a esaurimento": "0" diventa 1, ogni altro valore diventa 0.
	 */
	public void invertiEsaurimento(int idSerie, String esaurimentoAttuale) {
		// A null esaurimentoAttuale also becomes 0, because "0".equals(null) is false. Example:
		// "1" gives 0 and "0" gives 1.
		int nuovo = "0".equals(esaurimentoAttuale) ? 1 : 0;
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_ESAURIMENTO = ? WHERE _id = ?", new Object[] { nuovo, idSerie });
	}

	/**
	 * Elimina le serie aggiunte solo per questa volta (FLG_TEMP = 1) e quelle rimaste senza
	 * esercizio.
	 */
	public void eliminaTemporanee() {
		// Orphans are series whose _id_esercizio no longer appears in ALLENAMENTI_ESERCIZI.
		db.execSQL("DELETE FROM ALLENAMENTI_SERIE WHERE FLG_TEMP = 1 OR _id_esercizio NOT IN (SELECT _id FROM ALLENAMENTI_ESERCIZI)");
	}

	/**
	 * The database is closed before its helper; after this call the object must not run queries.
	 */
	public void chiudiDb() {
		db.close();
		sqliteHelper.close();
	}

	// ---------------------------------------------------
	// FUNZIONI
	public int get_id() { return _id; }
	public int get_id_scheda() { return _id_scheda; }
	public int getPRG_SERIE() { return PRG_SERIE; }

	public void setTMP_REC(String mTMP_REC) { TMP_REC = mTMP_REC; }
	public String getTMP_REC() { return TMP_REC; }
}
