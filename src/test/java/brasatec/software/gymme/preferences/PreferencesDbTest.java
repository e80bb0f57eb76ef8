/*
 * Drives PreferencesDb and FileBackupLista the way a user would. It backs up the database to the
 * Gymme folder on external storage, then changes both data and the weight unit. It then restores
 * through the backup list and checks that the diary rows and the options come back from the file.
 * Other tests delete a backup from the list, recalculate stored performance, regenerate exercise
 * descriptions, and confirm that restore is refused for an unpaid copy. Each helper opens and
 * closes its own GymmeDB, so the activities always see committed data.
 */
package brasatec.software.gymme.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class PreferencesDbTest {

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Only PRG_DIARIO and DATA are filled. The key is built from the date, so each call with a new
	 * date adds a distinct row.
	 */
	private static void inserisciDiario(String data) {
		SQLiteDatabase db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", "diario-" + data);
		cv.put("DATA", data);
		db.insert("DIARIO_SCHEDA", null, cv);
		db.close();
	}

	private static String dateDiari() {
		SQLiteDatabase db = new GymmeDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// ORDER BY DATA with a space separator gives a stable string to compare. After the
		// restore, only the pre-backup date should remain.
		Cursor c = db.rawQuery("SELECT DATA FROM DIARIO_SCHEDA ORDER BY DATA", null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(c.getString(0)).append(' ');
		c.close();
		db.close();
		return s.toString().trim();
	}

	/**
	 * commit writes UM_PESO synchronously, so a backup taken right after includes it.
	 */
	private static void umPeso(String valore) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("UM_PESO", valore).commit();
	}

	@Test
	public void backupPoiRipristinoRidaIDatiEOpzioniDelBackup() {
		inserisciDiario("2024-01-10");
		umPeso("lb");

		// Salva backup
		PreferencesDb opzioniDb = Robolectric.buildActivity(PreferencesDb.class).setup().get();
		PreferenzeTestUtil.tocca(opzioniDb, "BACKUPDB");
		// Exactly one file is expected, so the Gymme folder must hold nothing else when this test
		// runs.
		File[] backup = new File(Environment.getExternalStorageDirectory(), "Gymme").listFiles();
		assertEquals(1, backup.length);
		// The GYMMEPPC_ prefix and .sqlite suffix are the naming that FileBackupLista lists;
		// eliminaUnBackupDallaLista relies on this to leave note.txt out.
		assertTrue(backup[0].getName().startsWith("GYMMEPPC_") && backup[0].getName().endsWith(".sqlite"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(opzioniDb.getString(R.string.backup_creato)));

		// Dopo il backup cambiano dati e opzioni
		inserisciDiario("2024-02-20");
		umPeso("kg");

		// Ripristina backup: si sceglie il file dalla lista e si conferma
		opzioniDb = Robolectric.buildActivity(PreferencesDb.class).setup().get();
		PreferenzeTestUtil.tocca(opzioniDb, "RESTOREDB");
		// Restore does not act directly: it starts FileBackupLista for a result. The same intent
		// is passed back later through receiveResult.
		Intent richiesta = shadowOf(opzioniDb).getNextStartedActivity();
		assertEquals(FileBackupLista.class.getName(), richiesta.getComponent().getClassName());

		FileBackupLista lista = Robolectric.buildActivity(FileBackupLista.class, richiesta).setup().get();
		ListView lv = lista.getListView();
		assertEquals(1, lv.getAdapter().getCount());
		// The item click opens a custom menu dialog, and llRestore then opens a confirmation
		// AlertDialog. Only its positive button sets the result and finishes the list.
		shadowOf(lv).performItemClick(0);
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.llRestore).performClick();
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(lista.isFinishing());
		Intent risultato = shadowOf(lista).getResultIntent();
		assertEquals(backup[0].getName(), risultato.getStringExtra("nomeFileBackup"));

		// Hands the list's result, which carries the chosen file name, to PreferencesDb, which
		// then performs the restore from that file.
		shadowOf(opzioniDb).receiveResult(richiesta, Activity.RESULT_OK, risultato);

		// The row added after the backup is gone and the unit is back to lb, so the restore
		// replaces both the data and the options saved with the backup.
		assertEquals("2024-01-10", dateDiari());
		assertEquals("lb", new Opzioni(RuntimeEnvironment.getApplication()).umPeso());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(opzioniDb.getString(R.string.backup_ripristinato)));
	}

	@Test
	public void eliminaUnBackupDallaLista() throws Exception {
		File cartella = new File(Environment.getExternalStorageDirectory(), "Gymme");
		cartella.mkdirs();
		// Two files match the backup naming and one does not, so the list must show 2 entries.
		new File(cartella, "GYMMEPPC_a.sqlite").createNewFile();
		new File(cartella, "GYMMEPPC_b.sqlite").createNewFile();
		new File(cartella, "note.txt").createNewFile();

		FileBackupLista lista = Robolectric.buildActivity(FileBackupLista.class).setup().get();
		assertEquals(2, lista.getListView().getAdapter().getCount());
		// The name is read before deleting so the test can check that the file itself is gone.
		String scelto = (String) lista.getListView().getAdapter().getItem(0);
		shadowOf(lista.getListView()).performItemClick(0);
		// In this menu dialog, lleditEsercizi triggers delete, which the following AlertDialog
		// confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.lleditEsercizi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(new File(cartella, scelto).exists());
		assertEquals(1, lista.getListView().getAdapter().getCount());
		// After the delete, the title shows the new total in parentheses, here (1).
		assertEquals(lista.getString(R.string.totale) + " (1)",
				((android.widget.TextView) lista.findViewById(R.id.tvTitolo)).getText().toString());
	}

	@Test
	public void ricalcoloPrestazioniERigenerazioneDescrizioni() {
		// Runs AsyncTask work inline on the calling thread, so both jobs finish inside tocca
		// before the queries below.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		SQLiteDatabase db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// A translation in the default locale's language. Regeneration must use it to replace
		// 'vecchio' in both ESERCIZI and DIARIO_ESERCIZI.
		db.execSQL("INSERT INTO ESERCIZI_IN_LINGUA (RISORSA, LINGUA, DES_ESER_IN_LINGUA) VALUES ('squat', ?, 'Squat completo')",
				new Object[] { Locale.getDefault().getLanguage() });
		db.execSQL("INSERT INTO DIARIO_SCHEDA (PRG_DIARIO, DATA) VALUES ('D1', '2024-03-05')");
		db.execSQL("INSERT INTO DIARIO_ESERCIZI (PRG_DIARIO, PRG_ESER, RISORSA, DES_ESER, IND_TIPOATTREZZO, COD_GRUPPO, VAL_MOLT_PESO) "
				+ "VALUES ('D1', 1, 'squat', 'vecchio', '1', '5', '1')");
		// INOL vecchio, da ricalcolare: 80 kg + asta 20 per 8 ripetizioni
		db.execSQL("INSERT INTO DIARIO_SERIE (PRG_DIARIO, PRG_ESER, PESO_KG, NUM_RIP, VAL_PESO_ASTA, PESO_TOT, INOL) "
				+ "VALUES ('D1', 1, 80, 8, '20', 100, 5)");
		db.close();

		PreferencesDb opzioniDb = Robolectric.buildActivity(PreferencesDb.class).setup().get();
		PreferenzeTestUtil.tocca(opzioniDb, "RIGPRES");
		PreferenzeTestUtil.tocca(opzioniDb, "RIGDES");

		db = new GymmeDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// A single row holds the set's recalculated INOL and MASSIMALE, plus the regenerated
		// descriptions from both tables.
		Cursor c = db.rawQuery("SELECT INOL, MASSIMALE, (SELECT DES_ESER FROM ESERCIZI WHERE RISORSA = 'squat'), "
				+ "(SELECT DES_ESER FROM DIARIO_ESERCIZI) FROM DIARIO_SERIE", null);
		c.moveToFirst();
		// The stale INOL of 5 must be replaced by about 0.4106, and the max must become 124.2,
		// both worked out from the 100 total and 8 reps.
		assertEquals(0.4106, c.getDouble(0), 0.0002);
		assertEquals(124.2, c.getDouble(1), 0.001);
		assertEquals("Squat completo", c.getString(2));
		assertEquals("Squat completo", c.getString(3));
		c.close();
		db.close();
	}

	@Test
	public void versioneGratuitaNonRipristina() {
		// Overrides the paid flag set in setUp; tearDown resets it afterwards.
		Kiwi.setPagato(false);
		PreferencesDb opzioniDb = Robolectric.buildActivity(PreferencesDb.class).setup().get();
		PreferenzeTestUtil.tocca(opzioniDb, "RESTOREDB");
		// No list activity is started; the only effect is a toast saying the function is pro-only.
		assertNull(shadowOf(opzioniDb).getNextStartedActivity());
		assertEquals(opzioniDb.getString(R.string.licenza_funzione_dispo_in_pro), ShadowToast.getTextOfLatestToast());
	}
}
