/*
 * Runs the copy off the UI thread. onPreExecute shows a progress dialog, doInBackground calls
 * duplica, and onPostExecute closes the dialog, refreshes the list cursor and shows a toast.
 * duplica copies the header, then copiaSchede walks sessions, exercises and sets with nested
 * cursors. Each inserted copy returns a new _id that becomes the parent key at the next level.
 * riga turns the current cursor row into ContentValues without _id.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.UUID;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Duplica un allenamento con le sue schede, i loro esercizi e le serie. La copia ha un nuovo
 * PRG_ALL (UUID), la descrizione seguita da "copia", non e' attiva e riparte dalla prima
 * settimana; schede, esercizi e serie mantengono i loro progressivi.
 */
public class DuplicaAllenamento extends AsyncTask<Integer, Void, Integer> {

	private Activity ctx;
	private int idAllenamento;
	private Cursor allenamenti;
	private ProgressDialog pd;

	/**
	 * @param allenamenti il cursore della lista, rieseguito a copia finita (puo' essere null)
	 */
	public DuplicaAllenamento(Activity activity, int idAll, Cursor cursoreAllenamenti) {
		ctx = activity;
		idAllenamento = idAll;
		allenamenti = cursoreAllenamenti;
	}

	@Override
	protected void onPreExecute() {
		// The two false values make the dialog indeterminate and not cancelable, so it stays up
		// until onPostExecute.
		pd = ProgressDialog.show(ctx, null, ctx.getString(R.string.attendere), false, false);
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... id) {
		// An id passed to execute overrides the one given to the constructor; execute() with no
		// arguments copies idAllenamento.
		return duplica(id.length > 0 ? id[0] : idAllenamento);
	}

	@Override
	protected void onPostExecute(Integer nuovoId) {
		pd.dismiss();
		if (allenamenti != null) allenamenti.requery();
		Toast.makeText(ctx, ctx.getString(R.string.allenamento_duplicato), Toast.LENGTH_SHORT).show();
		super.onPostExecute(nuovoId);
	}

	/**
	 * Copia in una transazione e restituisce l'_id del nuovo allenamento (-1 se l'originale non
	 * esiste).
	 */
	public int duplica(int idOriginale) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		int nuovoId = -1;
		// The whole copy runs inside one transaction. If anything throws, endTransaction runs
		// without setTransactionSuccessful and every insert is rolled back.
		db.beginTransaction();
		try {
			Cursor testata = db.rawQuery("SELECT * FROM ALLENAMENTI WHERE _id = ?", new String[] { String.valueOf(idOriginale) });
			// If the original header does not exist, nothing is marked successful and -1 is
			// returned.
			if (testata.moveToFirst()) {
				String prgAll = UUID.randomUUID().toString();
				ContentValues cv = riga(testata);
				cv.put("PRG_ALL", prgAll);
				// For example "Forza" becomes "Forza (" followed by the copia_di string and ")".
				cv.put("DES_ALL", testata.getString(testata.getColumnIndex("DES_ALL")) + " (" + ctx.getString(R.string.copia_di) + ")");
				cv.put("FLG_ATTIVO", 0);
				cv.put("NUM_CICLI_TOT", 0);
				cv.put("NUM_CICLO_ATT", 0);
				cv.put("NUM_SETT_ATT", 1);
				// Columns not overridden above keep the original's values, as copied by riga.
				nuovoId = (int) db.insert("ALLENAMENTI", null, cv);
				copiaSchede(db, idOriginale, nuovoId, prgAll);
				db.setTransactionSuccessful();
			}
			testata.close();
		} finally {
			db.endTransaction();
		}
		db.close();
		sqliteHelper.close();
		return nuovoId;
	}

	private void copiaSchede(SQLiteDatabase db, int idOriginale, int nuovoId, String prgAll) {
		Cursor schede = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA", new String[] { String.valueOf(idOriginale) });
		while (schede.moveToNext()) {
			ContentValues cv = riga(schede);
			cv.put("_id_all", nuovoId);
			cv.put("PRG_ALL", prgAll);
			// Only the sessions have FLG_DONE reset; exercises and sets keep theirs as read.
			cv.put("FLG_DONE", 0);
			int nuovaScheda = (int) db.insert("ALLENAMENTI_SCHEDE", null, cv);
			int vecchiaScheda = schede.getInt(schede.getColumnIndex("_id"));
			// The query filters on the old session _id, so the copies just inserted under
			// nuovaScheda are never read back.
			Cursor esercizi = db.rawQuery("SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? ORDER BY PRG_ESER", new String[] { String.valueOf(vecchiaScheda) });
			while (esercizi.moveToNext()) {
				ContentValues cvEser = riga(esercizi);
				cvEser.put("_id_all", nuovoId);
				cvEser.put("_id_scheda", nuovaScheda);
				cvEser.put("PRG_ALL", prgAll);
				int nuovoEsercizio = (int) db.insert("ALLENAMENTI_ESERCIZI", null, cvEser);
				// The sets are likewise read through the old exercise _id and attached to
				// nuovoEsercizio.
				Cursor serie = db.rawQuery("SELECT * FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? ORDER BY PRG_SERIE", new String[] { String.valueOf(esercizi.getInt(esercizi.getColumnIndex("_id"))) });
				while (serie.moveToNext()) {
					ContentValues cvSerie = riga(serie);
					cvSerie.put("_id_all", nuovoId);
					cvSerie.put("_id_scheda", nuovaScheda);
					cvSerie.put("_id_esercizio", nuovoEsercizio);
					cvSerie.put("PRG_ALL", prgAll);
					db.insert("ALLENAMENTI_SERIE", null, cvSerie);
				}
				serie.close();
			}
			esercizi.close();
		}
		schede.close();
	}

	// i valori della riga corrente senza _id, che il DB assegna alla copia
	private ContentValues riga(Cursor c) {
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		// Without this, the insert would reuse the original row's _id.
		cv.remove("_id");
		return cv;
	}
}
