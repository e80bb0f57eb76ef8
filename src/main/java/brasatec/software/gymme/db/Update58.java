/*
 * Creates the UTENTI_MASSIMALI table for per-user exercise, resource, equipment-type and weight
 * text columns; IF NOT EXISTS lets the step run again harmlessly.
 */
package brasatec.software.gymme.db;

import android.database.sqlite.SQLiteDatabase;

public class Update58 {
	private SQLiteDatabase db;

	/* UTENTI_MASSIMALI */
	public void update(SQLiteDatabase dbGymme, GymmeDB helperDb) {
		db = dbGymme;
		db.execSQL("CREATE TABLE IF NOT EXISTS UTENTI_MASSIMALI (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_utente INTEGER, "
				+ "RISORSA VARCHAR(50) DEFAULT ('') , "
				+ "DES_ESER VARCHAR(150) DEFAULT ('') , "
				+ "IND_TIPOATTREZZO VARCHAR(10) DEFAULT ('') , "
				+ "PESO VARCHAR(50) DEFAULT ('0'))");
	}

}
