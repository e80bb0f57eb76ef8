/*
 * Runs one SQL statement on the app database, with a helper opened and closed just for that call.
 */
package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/** Modifiche dirette al DB dell'app per preparare un caso di prova. */
final class GymmeDbScrittura {

	private GymmeDbScrittura() {
	}

	static void esegui(Context ctx, String sql) {
		GymmeDB helper = new GymmeDB(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
		helper.close();
	}
}
