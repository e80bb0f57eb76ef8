/*
 * Moves a scheda, with its exercises and series, into another allenamento. sposta reads the origin
 * _id_all before writing anything. It then writes the destination _id_all, PRG_ALL and a new
 * PRG_SCHEDA onto the scheda and onto all its exercises and series with one shared ContentValues.
 * Last, it renumbers the schede left in the origin. Each call opens and closes its own connection.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Sposta una scheda, con i suoi esercizi e le serie, in un altro allenamento. La scheda ricevuta
 * porta gia' l'allenamento di destinazione (_id_all e PRG_ALL); nella destinazione diventa
 * l'ultima scheda, e le schede rimaste nell'allenamento di origine sono rinumerate 1..n.
 */
public class SpostaScheda {

	private Activity ctx;
	private Scheda scheda;

	public SpostaScheda(Activity activity, Scheda schedaDaSpostare) {
		ctx = activity;
		scheda = schedaDaSpostare;
	}

	public void sposta() {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		String[] idScheda = { String.valueOf(scheda.get_id()) };

		// allenamento di origine, letto prima dello spostamento
		int idOrigine = -1;
		Cursor c = db.rawQuery("SELECT _id_all FROM ALLENAMENTI_SCHEDE WHERE _id = ?", idScheda);
		if (c.moveToFirst()) idOrigine = c.getInt(0);
		c.close();

		// -1 means the scheda row was not found: nothing is written and no toast is shown.
		if (idOrigine >= 0) {
			// Computed before the row is moved.
			int prgScheda = sqliteHelper.prossimoPrgScheda(scheda.get_id_all());
			ContentValues cv = new ContentValues();
			cv.put("_id_all", scheda.get_id_all());
			cv.put("PRG_ALL", scheda.getPRG_ALL());
			cv.put("PRG_SCHEDA", prgScheda);
			db.update("ALLENAMENTI_SCHEDE", cv, "_id = ?", idScheda);
			// The same values go to exercises and series, so their copies of _id_all, PRG_ALL and
			// PRG_SCHEDA stay equal to the scheda's.
			db.update("ALLENAMENTI_ESERCIZI", cv, "_id_scheda = ?", idScheda);
			db.update("ALLENAMENTI_SERIE", cv, "_id_scheda = ?", idScheda);
			// Keeps the in-memory object in step with the new row.
			scheda.setPRG_SCHEDA(prgScheda);
			rinumeraSchede(db, idOrigine);
			Toast.makeText(ctx, ctx.getString(R.string.scheda_spostata), Toast.LENGTH_SHORT).show();
		}
		db.close();
		sqliteHelper.close();
	}

	// progressivi 1..n delle schede di un allenamento, anche su esercizi e serie
	private void rinumeraSchede(SQLiteDatabase db, int idAllenamento) {
		// ORDER BY PRG_SCHEDA keeps the relative order. Example: schede 1, 2, 3 with 2 moved out
		// leaves 1 and 3, which become 1 and 2.
		Cursor schede = db.rawQuery("SELECT _id FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA",
				new String[] { String.valueOf(idAllenamento) });
		int prg = 0;
		while (schede.moveToNext()) {
			prg++;
			ContentValues cv = new ContentValues();
			cv.put("PRG_SCHEDA", prg);
			String[] id = { schede.getString(0) };
			db.update("ALLENAMENTI_SCHEDE", cv, "_id = ?", id);
			db.update("ALLENAMENTI_ESERCIZI", cv, "_id_scheda = ?", id);
			db.update("ALLENAMENTI_SERIE", cv, "_id_scheda = ?", id);
		}
		schede.close();
	}
}
