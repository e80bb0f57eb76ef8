/*
 * Exports a seeded workout with AllenamentoInvia into the shared file under Download and imports
 * it back with AllenamentoImport, then checks the copied rows with direct SQL. The import runs as
 * an AsyncTask forced to run inline, and idling the main looper delivers what it posts back, such
 * as toasts. The tests cover a full import as the active workout and a repeated import, the
 * free-version limit of one card, and a file missing a column, which is simulated by editing the
 * exported file as a SQLite database. Each run uses its own database helper, closed in tearDown.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Import di un file di allenamento condiviso, scritto da AllenamentoInvia (come da MascheraAvvio:
 * intero, anche attivato).
 */
@RunWith(RobolectricTestRunner.class)
public class AllenamentoImportTest {

	private Activity activity;
	private GymmeDB helper;
	private SQLiteDatabase db;
	private File file;

	@Before
	public void setUp() {
		// The paid flag is on by default; versioneGratuitaImportaUnaSolaScheda turns it off to
		// check the one-card limit.
		Kiwi.setPagato(true);
		// l'AsyncTask lavora subito, sul thread del test
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper = new GymmeDB(activity);
		db = helper.getWritableDatabase();
		// il file che scrive AllenamentoInvia
		file = new File(new File(Environment.getExternalStorageDirectory(), "Download"), AllenamentoInvia.NOME_FILE);
	}

	@After
	public void tearDown() {
		helper.close();
		Kiwi.setPagato(false);
	}

	private int intero(String sql, String... parametri) {
		// Returns the first column of the first row as an int; the queries used here are counts,
		// maxima and single-row lookups.
		Cursor c = db.rawQuery(sql, parametri);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private void importa(boolean attivo) {
		new AllenamentoImport(activity, file, attivo).execute();
		// Runs what the task posted to the main thread, so toasts and final writes are in place
		// before the assertions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void importaAllenamentoInteroAttivato() {
		// The seeded workout has two cards; the row checks below expect 4 exercises and 8 series,
		// that is two exercises per card and two series per exercise.
		int origine = FileAllenamento.crea(activity, "Forza", 2);
		new AllenamentoInvia(activity).scriviFile(origine);

		importa(true);

		int id = intero("SELECT max(_id) FROM ALLENAMENTI");
		Cursor c = db.rawQuery("SELECT DES_ALL, FLG_ATTIVO, PRG_ALL FROM ALLENAMENTI WHERE _id = ?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		assertEquals("Forza", c.getString(0));
		assertEquals(1, c.getInt(1));
		String prgAll = c.getString(2);
		c.close();
		// un PRG_ALL nuovo, di nessun altro allenamento
		assertEquals(0, intero("SELECT count(*) FROM ALLENAMENTI WHERE PRG_ALL = ? AND _id <> ?", prgAll, String.valueOf(id)));
		// Importing as active turns off the flag on the source workout, so only the copy stays
		// active.
		assertEquals(0, intero("SELECT FLG_ATTIVO FROM ALLENAMENTI WHERE _id = ?", String.valueOf(origine)));
		assertEquals(2, FileAllenamento.righe(activity, "ALLENAMENTI_SCHEDE", id));
		assertEquals(4, FileAllenamento.righe(activity, "ALLENAMENTI_ESERCIZI", id));
		assertEquals(8, FileAllenamento.righe(activity, "ALLENAMENTI_SERIE", id));
		// ogni serie sta sotto il suo esercizio copiato e ogni esercizio sotto la sua scheda copiata
		assertEquals(8, intero("SELECT count(*) FROM ALLENAMENTI_SERIE S JOIN ALLENAMENTI_ESERCIZI E ON E._id = S._id_esercizio "
				+ "JOIN ALLENAMENTI_SCHEDE K ON K._id = E._id_scheda WHERE S._id_all = ? AND E.PRG_ESER = S.PRG_ESER "
				+ "AND K.PRG_SCHEDA = E.PRG_SCHEDA AND S.PESO_KG = 20 * K.PRG_SCHEDA + E.PRG_ESER AND K.DES_SCHEDA = 'Forza scheda ' || K.PRG_SCHEDA",
				String.valueOf(id)));
		// il file importato non resta in Download
		assertFalse(file.exists());

		// lo stesso file importato di nuovo e non attivato: un secondo allenamento, distinto
		new AllenamentoInvia(activity).scriviFile(origine);
		importa(false);
		int secondo = intero("SELECT max(_id) FROM ALLENAMENTI");
		// The second copy gets the next id, stays inactive and leaves the first copy active.
		assertEquals(id + 1, secondo);
		assertEquals(0, intero("SELECT FLG_ATTIVO FROM ALLENAMENTI WHERE _id = ?", String.valueOf(secondo)));
		assertEquals(1, intero("SELECT FLG_ATTIVO FROM ALLENAMENTI WHERE _id = ?", String.valueOf(id)));
		assertEquals(4, FileAllenamento.righe(activity, "ALLENAMENTI_ESERCIZI", secondo));
	}

	@Test
	public void versioneGratuitaImportaUnaSolaScheda() {
		Kiwi.setPagato(false);
		new AllenamentoInvia(activity).scriviFile(FileAllenamento.crea(activity, "Due schede", 2));
		int allenamenti = intero("SELECT count(*) FROM ALLENAMENTI");

		// A two-card file is refused in the free version: no workout row is added, and the licence
		// toast is shown.
		importa(false);
		assertEquals(allenamenti, intero("SELECT count(*) FROM ALLENAMENTI"));
		assertEquals(activity.getString(R.string.licenza_import_una_scheda), ShadowToast.getTextOfLatestToast());

		new AllenamentoInvia(activity).scriviFile(FileAllenamento.crea(activity, "Una scheda", 1));
		importa(false);
		// Accepted: crea adds the one-card source and the import adds its copy, giving two more
		// rows, both named "Una scheda".
		assertEquals(allenamenti + 2, intero("SELECT count(*) FROM ALLENAMENTI"));
		assertEquals(2, intero("SELECT count(*) FROM ALLENAMENTI WHERE DES_ALL = 'Una scheda'"));
	}

	// un file di una versione precedente non ha le colonne aggiunte dopo
	private void scriviFileDiVersionePrecedente(int origine) {
		new AllenamentoInvia(activity).scriviFile(origine);
		// The exported file is itself a SQLite database, so dropping FLG_ESAURIMENTO from its
		// exercise table makes it look like an older format.
		SQLiteDatabase vecchio = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		vecchio.execSQL("ALTER TABLE ALLENAMENTI_ESERCIZI DROP COLUMN FLG_ESAURIMENTO");
		vecchio.close();
	}

	@Test
	public void fileDiVersionePrecedenteNonLasciaAllenamento() {
		int origine = FileAllenamento.crea(activity, "Vecchio", 1);
		scriviFileDiVersionePrecedente(origine);
		int allenamenti = intero("SELECT count(*) FROM ALLENAMENTI");

		importa(false);
		// The failed import leaves no partial workout behind, only the version toast.
		assertEquals(allenamenti, intero("SELECT count(*) FROM ALLENAMENTI"));
		assertEquals(activity.getString(R.string.allenamento_da_versione_precedente), ShadowToast.getTextOfLatestToast());

		// le sue schede aggiunte a un allenamento che c'e' non lasciano nulla a meta'
		ShadowToast.reset();
		scriviFileDiVersionePrecedente(origine);
		int schede = intero("SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", String.valueOf(origine));
		// importaSoloSchede appends cards to the existing source workout; on the older file it
		// must leave the card count unchanged.
		new AllenamentoImport(activity, file, false).importaSoloSchede(activity, file, origine);
		assertEquals(schede, intero("SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", String.valueOf(origine)));
		assertEquals(activity.getString(R.string.allenamento_da_versione_precedente), ShadowToast.getTextOfLatestToast());
	}
}
