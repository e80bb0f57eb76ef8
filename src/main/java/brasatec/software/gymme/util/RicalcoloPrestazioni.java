/*
 * Forces a full recomputation of diary performance by clearing INOL on every set and then starting
 * GeneraMassimali.
 */
package brasatec.software.gymme.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.prestazioni.GeneraMassimali;

/**
 * Ricalcola le prestazioni di tutte le serie dei diari: peso totale, massimale e INOL.
 * GeneraMassimali calcola solo le serie che non hanno ancora l'INOL; qui si azzera l'INOL di tutte
 * le serie, cosi' il suo task le ricalcola tutte (prima peso totale e massimale, poi l'INOL rispetto
 * ai nuovi record).
 */
public class RicalcoloPrestazioni {

	private Context mContext;

	public RicalcoloPrestazioni(Context context) {
		mContext = context;
	}

	public void execute() {
		GymmeDB sqliteHelper = new GymmeDB(mContext);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// The reset is written and the connection closed before GeneraMassimali is created, so it
		// starts on sets that all have INOL 0.
		db.execSQL("UPDATE DIARIO_SERIE SET INOL = 0");
		db.close();
		sqliteHelper.close();
		new GeneraMassimali(mContext, null).execute();
	}
}
