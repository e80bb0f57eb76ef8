/*
 * Exports one workout as a standalone SQLite file and offers it to any app that accepts a send
 * Intent. inviaMailAllenamento calls scriviFile, which first recreates the file with the CREATE
 * TABLE statements taken from sqlite_master. It then attaches the file to the app database, copies
 * the workout's rows with INSERT ... SELECT, renumbers them with rinumera and detaches.
 * descrizione reads the description used in the subject line. Each helper opens and closes its own
 * GymmeDB connection.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Invio di un allenamento come file: scrive l'allenamento (testata, schede, esercizi e serie) in
 * un database SQLite "WOSHARE.gymme" nella cartella Download, nel formato che AllenamentoImport
 * legge (stesse tabelle e colonne del DB dell'app), e lo condivide con un Intent di invio.
 * AllenamentoImport ritrova schede ed esercizi copiati contandoli da 1, per questo nel file le
 * schede sono rinumerate 1..n e gli esercizi di ogni scheda 1..n.
 */
public class AllenamentoInvia {

	public static final String NOME_FILE = "WOSHARE.gymme";
	/**
	 * Tables are copied in this order: header, sessions, exercises, sets. A name that has no table
	 * in the app database creates nothing in the file.
	 */
	private static final String[] TABELLE = { "ALLENAMENTI", "ALLENAMENTI_SCHEDE", "ALLENAMENTI_ESERCIZI", "ALLENAMENTI_SERIE" };

	private Activity ctx;

	public AllenamentoInvia(Activity activity) {
		ctx = activity;
	}

	// scrive il file e lo condivide
	public void inviaMailAllenamento(int idAllenamento) {
		File file = scriviFile(idAllenamento);
		// A null result means the folder or the old file could not be handled; the user sees a
		// toast and nothing is sent.
		if (file == null) {
			Toast.makeText(ctx, ctx.getString(R.string.sd_non_accessibile), Toast.LENGTH_LONG).show();
			return;
		}
		Intent invio = new Intent(Intent.ACTION_SEND);
		invio.setType("application/octet-stream");
		invio.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + ": " + descrizione(idAllenamento));
		invio.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		ctx.startActivity(Intent.createChooser(invio, ctx.getString(R.string.invia_allenamento)));
	}

	/**
	 * Scrive l'allenamento nel file Download/WOSHARE.gymme, sostituendo quello precedente.
	 * Restituisce il file, o null se la cartella non e' scrivibile.
	 */
	public File scriviFile(int idAllenamento) {
		File cartella = new File(Environment.getExternalStorageDirectory(), "Download");
		// mkdirs runs only when the folder is missing. If the folder cannot be created, or an old
		// file cannot be deleted, the method returns null.
		if (!cartella.isDirectory() && !cartella.mkdirs()) return null;
		File file = new File(cartella, NOME_FILE);
		if (file.exists() && !file.delete()) return null;

		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// le tabelle del file nascono dallo schema delle tabelle dell'app
		SQLiteDatabase export = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String tabella : TABELLE) {
			Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tabella });
			// Column 0 holds the CREATE TABLE text of the app table, so the file's columns match
			// exactly and SELECT * can be inserted position by position.
			if (c.moveToFirst()) export.execSQL(c.getString(0));
			c.close();
		}
		export.close();

		// copia dei dati dell'allenamento nel file collegato
		db.execSQL("ATTACH DATABASE ? AS WO_EXPORT", new Object[] { file.getPath() });
		String[] id = { String.valueOf(idAllenamento) };
		// The _id values are copied unchanged, so rinumera can still match exercises and sets to
		// their session through _id_scheda and _id_esercizio.
		db.execSQL("INSERT INTO WO_EXPORT.ALLENAMENTI SELECT * FROM ALLENAMENTI WHERE _id = ?", id);
		db.execSQL("INSERT INTO WO_EXPORT.ALLENAMENTI_SCHEDE SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", id);
		db.execSQL("INSERT INTO WO_EXPORT.ALLENAMENTI_ESERCIZI SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ?", id);
		db.execSQL("INSERT INTO WO_EXPORT.ALLENAMENTI_SERIE SELECT * FROM ALLENAMENTI_SERIE WHERE _id_all = ?", id);
		// Renumbering must happen before DETACH, because every statement in rinumera names
		// WO_EXPORT.
		rinumera(db);
		db.execSQL("DETACH DATABASE WO_EXPORT");
		db.close();
		sqliteHelper.close();
		return file;
	}

	// schede 1..n nell'ordine di PRG_SCHEDA, esercizi 1..n nell'ordine di PRG_ESER per ogni scheda
	private void rinumera(SQLiteDatabase db) {
		// _id breaks ties between equal PRG_SCHEDA values. For example, sessions with PRG_SCHEDA
		// 2, 5 and 5 become 1, 2 and 3.
		Cursor schede = db.rawQuery("SELECT _id FROM WO_EXPORT.ALLENAMENTI_SCHEDE ORDER BY PRG_SCHEDA, _id", null);
		int prgScheda = 0;
		while (schede.moveToNext()) {
			prgScheda++;
			// Holds the new number and the session's _id, in the order of the two ? in each
			// UPDATE. The exercises and sets of that session get the same number.
			Object[] scheda = { prgScheda, schede.getInt(0) };
			db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_SCHEDE SET PRG_SCHEDA = ? WHERE _id = ?", scheda);
			db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_ESERCIZI SET PRG_SCHEDA = ? WHERE _id_scheda = ?", scheda);
			db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_SERIE SET PRG_SCHEDA = ? WHERE _id_scheda = ?", scheda);
			Cursor esercizi = db.rawQuery("SELECT _id FROM WO_EXPORT.ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? ORDER BY PRG_ESER, _id",
					new String[] { String.valueOf(schede.getInt(0)) });
			int prgEser = 0;
			while (esercizi.moveToNext()) {
				prgEser++;
				Object[] esercizio = { prgEser, esercizi.getInt(0) };
				db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_ESERCIZI SET PRG_ESER = ? WHERE _id = ?", esercizio);
				// The sets follow their exercise's new PRG_ESER, matched through _id_esercizio.
				db.execSQL("UPDATE WO_EXPORT.ALLENAMENTI_SERIE SET PRG_ESER = ? WHERE _id_esercizio = ?", esercizio);
			}
			esercizi.close();
		}
		schede.close();
	}

	private String descrizione(int idAllenamento) {
		// The result stays empty if the workout does not exist, so the subject then ends with ":
		// ".
		String des = "";
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT DES_ALL FROM ALLENAMENTI WHERE _id = ?", new String[] { String.valueOf(idAllenamento) });
		if (c.moveToFirst()) des = c.getString(0);
		c.close();
		db.close();
		sqliteHelper.close();
		return des;
	}
}
