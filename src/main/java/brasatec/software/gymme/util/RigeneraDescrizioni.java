/*
 * Runs the description refresh as an AsyncTask. onPreExecute shows a progress dialog,
 * doInBackground rewrites ESERCIZI and propagates the result to the plans and diaries in one
 * transaction, and onPostExecute dismisses the dialog and shows the count in a toast. The count
 * covers only standard exercises whose own text changed, not the copies touched by the bulk
 * updates.
 */
package brasatec.software.gymme.util;

import java.util.Locale;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Rigenera le descrizioni degli esercizi standard nella lingua del dispositivo e le riporta nelle
 * copie che ne hanno schede e diari.
 * La descrizione di un esercizio standard (FLG_STANDARD '1') e' la stringa dell'app che ha il nome
 * della sua RISORSA, oppure la sua riga di ESERCIZI_IN_LINGUA per la lingua del dispositivo; se non
 * c'e' nessuna delle due resta quella che ha. Gli esercizi dell'utente non cambiano.
 * Poi ogni esercizio delle schede e dei diari riprende la descrizione dell'esercizio di anagrafica
 * con la stessa RISORSA, e ogni esercizio delle schede la descrizione del suo gruppo muscolare.
 */
public class RigeneraDescrizioni extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	private ProgressDialog pd;

	public RigeneraDescrizioni(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		// Indeterminate and not cancelable, so the dialog stays up while the database is
		// rewritten.
		pd = ProgressDialog.show(mContext, null, mContext.getString(R.string.attendere_rigenerazione_descrizioni), true, false);
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		GymmeDB sqliteHelper = new GymmeDB(mContext);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		int modificati = 0;
		// All four updates share one transaction, so an exception commits nothing. The finally
		// block still ends the transaction and closes the helper.
		db.beginTransaction();
		try {
			modificati = rigeneraAnagrafica(db);
			// copie delle descrizioni in schede e diari
			db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET DES_ESER = (SELECT ESERCIZI.DES_ESER FROM ESERCIZI WHERE ESERCIZI.RISORSA = ALLENAMENTI_ESERCIZI.RISORSA LIMIT 1) "
					+ "WHERE RISORSA <> '' AND EXISTS (SELECT 1 FROM ESERCIZI WHERE ESERCIZI.RISORSA = ALLENAMENTI_ESERCIZI.RISORSA)");
			// The EXISTS guard stops rows with no matching RISORSA from being set to NULL by the
			// subquery. Empty RISORSA rows are skipped, and LIMIT 1 picks one text when several
			// exercises share a RISORSA.
			db.execSQL("UPDATE DIARIO_ESERCIZI SET DES_ESER = (SELECT ESERCIZI.DES_ESER FROM ESERCIZI WHERE ESERCIZI.RISORSA = DIARIO_ESERCIZI.RISORSA LIMIT 1) "
					+ "WHERE RISORSA <> '' AND EXISTS (SELECT 1 FROM ESERCIZI WHERE ESERCIZI.RISORSA = DIARIO_ESERCIZI.RISORSA)");
			// Group names are refreshed only in the plans, matched on COD_GRUPPO, with the same
			// EXISTS guard against NULL.
			db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET DES_GRUPPO = (SELECT GRUPPI_MUSCOLARI.DES_GRUPPO FROM GRUPPI_MUSCOLARI WHERE GRUPPI_MUSCOLARI.COD_GRUPPO = ALLENAMENTI_ESERCIZI.COD_GRUPPO) "
					+ "WHERE EXISTS (SELECT 1 FROM GRUPPI_MUSCOLARI WHERE GRUPPI_MUSCOLARI.COD_GRUPPO = ALLENAMENTI_ESERCIZI.COD_GRUPPO)");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			sqliteHelper.close();
		}
		return modificati;
	}

	/** descrizioni degli esercizi standard; restituisce quante sono cambiate */
	private int rigeneraAnagrafica(SQLiteDatabase db) {
		int modificati = 0;
		// Only the language code, such as "it", is compared with LINGUA; the country is ignored.
		String lingua = Locale.getDefault().getLanguage();
		Cursor c = db.rawQuery("SELECT ESERCIZI._id, ESERCIZI.RISORSA, ESERCIZI.DES_ESER, "
				+ "(SELECT DES_ESER_IN_LINGUA FROM ESERCIZI_IN_LINGUA WHERE ESERCIZI_IN_LINGUA.RISORSA = ESERCIZI.RISORSA AND LINGUA = ? LIMIT 1) "
				+ "FROM ESERCIZI WHERE FLG_STANDARD = '1' AND RISORSA <> ''", new String[] { lingua });
		ContentValues cv = new ContentValues();
		while (c.moveToNext()) {
			String risorsa = c.getString(1);
			String descrizione = null;
			// An app string named after the RISORSA takes precedence over the ESERCIZI_IN_LINGUA
			// row. A null or blank translation is ignored.
			int idStringa = mContext.getResources().getIdentifier(risorsa, "string", mContext.getPackageName());
			if (idStringa != 0)
				descrizione = mContext.getString(idStringa);
			else if (c.getString(3) != null && !c.getString(3).trim().equals(""))
				descrizione = c.getString(3);
			// A row is written and counted only when the new text differs from DES_ESER, so a
			// second run right after the first returns 0.
			if (descrizione != null && !descrizione.equals(c.getString(2))) {
				cv.clear();
				cv.put("DES_ESER", descrizione);
				db.update("ESERCIZI", cv, "_id = ?", new String[] { c.getString(0) });
				modificati++;
			}
		}
		c.close();
		return modificati;
	}

	@Override
	protected void onPostExecute(Integer modificati) {
		// Dismisses only a dialog that exists and is showing. The toast then appends the count,
		// for example " (3)".
		if (pd != null && pd.isShowing())
			pd.dismiss();
		Toast.makeText(mContext, mContext.getString(R.string.descrizioni_rigenerate) + " (" + modificati + ")", Toast.LENGTH_SHORT).show();
		super.onPostExecute(modificati);
	}
}
