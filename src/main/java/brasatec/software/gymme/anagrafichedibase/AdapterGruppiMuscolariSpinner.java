/*
 * Extends the plain group spinner so each entry also shows its exercise count. The counts are read
 * once, in the constructor, into numEsercizi keyed by COD_GRUPPO. The overridden testo looks each
 * group up there, so later changes to ESERCIZI show only in a new adapter.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Spinner dei gruppi per le liste di esercizi. Accanto a ogni gruppo mostra quanti esercizi vi
 * appartengono: tutti, oppure solo i preferiti (con la stella) quando preferiti e' vero, cosi'
 * la voce corrisponde a quello che la lista carichera' scegliendola.
 */
public class AdapterGruppiMuscolariSpinner extends AdapterGruppiMuscolariSpinnerSemplice {

	private HashMap<String, Integer> numEsercizi = new HashMap<String, Integer>();
	/**
	 * Empty unless preferiti, in which case the star icon and a space go before every entry.
	 */
	private String stella = "";

	public AdapterGruppiMuscolariSpinner(Activity activity, Cursor c, boolean preferiti) {
		super(activity, c);
		if (preferiti) stella = activity.getString(R.string.icona_stella) + " ";

		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor conta;
		if (preferiti) {
			// Only exercises with PREFERITO = 1 are counted, matching the favourites list.
			conta = db.rawQuery("SELECT COD_GRUPPO, count(*) AS NUM FROM ESERCIZI WHERE PREFERITO = ? GROUP BY COD_GRUPPO", new String[] { "1" });
		} else {
			conta = db.rawQuery("SELECT COD_GRUPPO, count(*) AS NUM FROM ESERCIZI GROUP BY COD_GRUPPO", null);
		}
		while (conta.moveToNext()) {
			// The key is read as a string, so it must match the string form of the group's _id
			// used in testo.
			numEsercizi.put(conta.getString(0), conta.getInt(1));
		}
		conta.close();
		// The counts are already copied into the map, so the connection is closed here.
		sqliteHelper.close();
	}

	@Override
	protected String testo(Cursor cursor) {
		// Gli esercizi indicano il gruppo con il suo _id (vedi EserciziLista)
		Integer num = numEsercizi.get(cursor.getString(cursor.getColumnIndex("_id")));
		// A group with no exercises has no key and shows 0. Example: "Petto (5)", or "★ Petto (0)"
		// with preferiti.
		return stella + super.testo(cursor) + " (" + (num == null ? 0 : num) + ")";
	}
}
