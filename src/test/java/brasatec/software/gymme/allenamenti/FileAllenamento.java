/*
 * Builds a training plan in the app database and counts its rows per table, for tests that share
 * plans through AllenamentoInvia. crea sets only the columns listed and leaves the rest to the
 * table defaults. One ContentValues object is cleared and reused for every insert.
 */
package brasatec.software.gymme.allenamenti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Per i test: un allenamento nel DB dell'app da condividere con AllenamentoInvia.
 */
public class FileAllenamento {

	/** Allenamento con numSchede schede di due esercizi con due serie ciascuno; restituisce l'_id. */
	public static int crea(Context ctx, String descrizione, int numSchede) {
		GymmeDB helper = new GymmeDB(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		// A random UUID keeps PRG_ALL distinct between plans, even when they share a description.
		String prgAll = UUID.randomUUID().toString();
		ContentValues cv = new ContentValues();
		cv.put("PRG_ALL", prgAll);
		cv.put("DES_ALL", descrizione);
		cv.put("NUM_SETT", 4);
		// The weekly frequency equals the number of schede created.
		cv.put("NUM_FREQ", numSchede);
		int idAll = (int) db.insert("ALLENAMENTI", null, cv);
		for (int s = 1; s <= numSchede; s++) {
			// cv is reused, so clear() is needed; without it the previous row's columns would be
			// written into the next table.
			cv.clear();
			cv.put("_id_all", idAll);
			cv.put("PRG_ALL", prgAll);
			cv.put("PRG_SCHEDA", s);
			cv.put("DES_SCHEDA", descrizione + " scheda " + s);
			int idScheda = (int) db.insert("ALLENAMENTI_SCHEDE", null, cv);
			for (int e = 1; e <= 2; e++) {
				cv.clear();
				cv.put("_id_scheda", idScheda);
				cv.put("_id_all", idAll);
				cv.put("PRG_ALL", prgAll);
				cv.put("PRG_SCHEDA", s);
				cv.put("PRG_ESER", e);
				cv.put("DES_ESER", "Esercizio " + s + "." + e);
				cv.put("NUM_SERIE", 2);
				cv.put("NUM_RIP", 10);
				int idEser = (int) db.insert("ALLENAMENTI_ESERCIZI", null, cv);
				for (int r = 1; r <= 2; r++) {
					cv.clear();
					cv.put("_id_esercizio", idEser);
					cv.put("_id_scheda", idScheda);
					cv.put("_id_all", idAll);
					cv.put("PRG_ALL", prgAll);
					cv.put("PRG_SCHEDA", s);
					cv.put("PRG_ESER", e);
					cv.put("PRG_SERIE", r);
					cv.put("NUM_RIP", 10);
					// The weight encodes scheda and exercise: scheda 2, exercise 1 gives 41 kg.
					cv.put("PESO_KG", 20 * s + e);
					db.insert("ALLENAMENTI_SERIE", null, cv);
				}
			}
		}
		helper.close();
		return idAll;
	}

	/** Numero di righe della tabella per l'allenamento (ALLENAMENTI: per _id). */
	public static int righe(Context ctx, String tabella, int idAll) {
		GymmeDB helper = new GymmeDB(ctx);
		// The plan table is keyed by _id and the child tables by _id_all. tabella is concatenated
		// into the SQL, so it must be one of these table names.
		Cursor c = helper.getWritableDatabase().rawQuery("SELECT count(*) FROM " + tabella + " WHERE "
				+ (tabella.equals("ALLENAMENTI") ? "_id" : "_id_all") + " = ?", new String[] { String.valueOf(idAll) });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		helper.close();
		return n;
	}
}
