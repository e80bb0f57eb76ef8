package brasatec.software.gymme.allenamenti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.UUID;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Per i test: un allenamento nel DB dell'app e il suo file di condivisione nel formato di
 * AllenamentoInvia (un DB SQLite con le tabelle ALLENAMENTI, ALLENAMENTI_SCHEDE,
 * ALLENAMENTI_ESERCIZI e ALLENAMENTI_SERIE dello schema dell'app, schede ed esercizi numerati 1..n).
 */
public class FileAllenamento {

	private static final String[] TABELLE = { "ALLENAMENTI", "ALLENAMENTI_SCHEDE", "ALLENAMENTI_ESERCIZI", "ALLENAMENTI_SERIE" };

	/** Allenamento con numSchede schede di due esercizi con due serie ciascuno; restituisce l'_id. */
	public static int crea(Context ctx, String descrizione, int numSchede) {
		GymmeDB helper = new GymmeDB(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		String prgAll = UUID.randomUUID().toString();
		ContentValues cv = new ContentValues();
		cv.put("PRG_ALL", prgAll);
		cv.put("DES_ALL", descrizione);
		cv.put("NUM_SETT", 4);
		cv.put("NUM_FREQ", numSchede);
		int idAll = (int) db.insert("ALLENAMENTI", null, cv);
		for (int s = 1; s <= numSchede; s++) {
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
					cv.put("PESO_KG", 20 * s + e);
					db.insert("ALLENAMENTI_SERIE", null, cv);
				}
			}
		}
		helper.close();
		return idAll;
	}

	/** Scrive l'allenamento idAll nel file (sostituendolo) come fa AllenamentoInvia. */
	public static File scrivi(Context ctx, int idAll, File file) {
		file.getParentFile().mkdirs();
		file.delete();
		GymmeDB helper = new GymmeDB(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		SQLiteDatabase export = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String tabella : TABELLE) {
			Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tabella });
			c.moveToFirst();
			export.execSQL(c.getString(0));
			c.close();
		}
		export.close();
		db.execSQL("ATTACH DATABASE ? AS WO_EXPORT", new Object[] { file.getPath() });
		String[] id = { String.valueOf(idAll) };
		for (String tabella : TABELLE) {
			db.execSQL("INSERT INTO WO_EXPORT." + tabella + " SELECT * FROM " + tabella + " WHERE " + (tabella.equals("ALLENAMENTI") ? "_id" : "_id_all") + " = ?", id);
		}
		// schede ed esercizi 1..n nell'ordine dei progressivi
		Cursor schede = db.rawQuery("SELECT _id FROM WO_EXPORT.ALLENAMENTI_SCHEDE ORDER BY PRG_SCHEDA, _id", null);
		for (int prgScheda = 1; schede.moveToNext(); prgScheda++) {
			Object[] scheda = { prgScheda, schede.getInt(0) };
			db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_SCHEDE SET PRG_SCHEDA = ? WHERE _id = ?", scheda);
			db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_ESERCIZI SET PRG_SCHEDA = ? WHERE _id_scheda = ?", scheda);
			db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_SERIE SET PRG_SCHEDA = ? WHERE _id_scheda = ?", scheda);
			Cursor esercizi = db.rawQuery("SELECT _id FROM WO_EXPORT.ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? ORDER BY PRG_ESER, _id",
					new String[] { schede.getString(0) });
			for (int prgEser = 1; esercizi.moveToNext(); prgEser++) {
				Object[] esercizio = { prgEser, esercizi.getInt(0) };
				db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_ESERCIZI SET PRG_ESER = ? WHERE _id = ?", esercizio);
				db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_SERIE SET PRG_ESER = ? WHERE _id_esercizio = ?", esercizio);
			}
			esercizi.close();
		}
		schede.close();
		db.execSQL("DETACH DATABASE WO_EXPORT");
		helper.close();
		return file;
	}

	/** Numero di righe della tabella per l'allenamento (ALLENAMENTI: per _id). */
	public static int righe(Context ctx, String tabella, int idAll) {
		GymmeDB helper = new GymmeDB(ctx);
		Cursor c = helper.getWritableDatabase().rawQuery("SELECT count(*) FROM " + tabella + " WHERE "
				+ (tabella.equals("ALLENAMENTI") ? "_id" : "_id_all") + " = ?", new String[] { String.valueOf(idAll) });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		helper.close();
		return n;
	}
}
