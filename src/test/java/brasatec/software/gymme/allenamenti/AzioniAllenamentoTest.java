/*
 * Robolectric tests for the actions on a training plan row. Each test seeds the app database
 * through DatiProva, runs one action class (AllenamentoInvia, DuplicaAllenamento,
 * AttivazioneAllenamento or AllenamentoImport), and checks the resulting rows with SQL. The export
 * tests open the written file as a separate read-only SQLite database and query it with righe. The
 * app database is read through DatiProva.valori and intero. The import test switches on
 * Kiwi.setPagato and restores false in a finally block, so the static flag does not carry over
 * into other tests.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.db.GymmeDB;

import java.io.File;

/**
 * Le regole delle azioni sulla riga della lista degli allenamenti (la lista entra nella build con
 * DialoghiMenu): il file d'invio con schede ed esercizi rinumerati 1..n, la copia con nuovo
 * PRG_ALL, l'attivazione di un allenamento senza schede vuote, il file
 * reimportato da AllenamentoImport.
 */
@RunWith(RobolectricTestRunner.class)
public class AzioniAllenamentoTest {

	private Activity ctx;

	@Before
	public void setUp() {
		// Each test gets a fresh activity as its Context, both for the database helpers and for
		// the dialog that AttivazioneAllenamento builds.
		ctx = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Joins the first column of every row with commas, in cursor order; a query with no rows gives
	 * an empty string. It is used on the exported file, which is a different database from the one
	 * DatiProva reads.
	 */
	private static String righe(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(s.length() > 0 ? "," : "").append(c.getString(0));
		c.close();
		return s.toString();
	}

	@Test
	public void ilFileDInvioHaProgressiviDaUnoAEnneELeColonneDellImport() {
		// Plan Forza gets schede S1..S3 with two exercises each; deleting S2 leaves S1 and S3 with
		// progressives 1 and 3.
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 3, 2);
		int idS2 = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI_SCHEDE WHERE DES_SCHEDA = 'S2'");
		GymmeDB helper = new GymmeDB(ctx);
		helper.eliminaScheda(idS2);
		// progressivi con buchi: nel file tornano 1..n
		helper.getWritableDatabase().execSQL("UPDATE ALLENAMENTI_SCHEDE SET PRG_SCHEDA = PRG_SCHEDA * 10");
		// Exercises get the same scaling, so S1 ends at 10 and S3 at 30, with exercises at 10 and
		// 20. The file must still show 1:S1,2:S3 and exercises 1:1,1:2,2:1,2:2.
		helper.getWritableDatabase().execSQL("UPDATE ALLENAMENTI_ESERCIZI SET PRG_SCHEDA = PRG_SCHEDA * 10, PRG_ESER = PRG_ESER * 10");
		helper.close();
		// A second plan in the same database proves that the file holds only the exported plan, a
		// single DES_ALL row.
		DatiProva.allenamento(ctx, "Altro", "2026-01-01", 1, 1);
		File file = new AllenamentoInvia(ctx).scriviFile(idAll);
		SQLiteDatabase wo = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals("Forza", righe(wo, "SELECT DES_ALL FROM ALLENAMENTI"));
		assertEquals("1:S1,2:S3", righe(wo, "SELECT PRG_SCHEDA || ':' || DES_SCHEDA FROM ALLENAMENTI_SCHEDE ORDER BY PRG_SCHEDA"));
		assertEquals("1:1,1:2,2:1,2:2", righe(wo, "SELECT PRG_SCHEDA || ':' || PRG_ESER FROM ALLENAMENTI_ESERCIZI ORDER BY PRG_SCHEDA, PRG_ESER"));
		// le colonne che AllenamentoImport legge dalle schede e dalle serie
		assertEquals("2", righe(wo, "SELECT count(NOTE_ALL) FROM ALLENAMENTI_SCHEDE"));
		// 12 = 2 schede × 2 exercises × 3 series. Every series must match its exercise on both
		// progressives, so series are renumbered together with exercises.
		assertEquals("12", righe(wo, "SELECT count(*) FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_ESERCIZI e ON s._id_esercizio = e._id "
				+ "WHERE s.PRG_ESER = e.PRG_ESER AND s.PRG_SCHEDA = e.PRG_SCHEDA AND s.FLG_ESAURIMENTO IS NOT NULL"));
		wo.close();
	}

	@Test
	public void laCopiaHaUnNuovoPrgAllEdEInattiva() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 2, 2);
		// The copy must reuse neither the source _id nor the PRG_ALL 'PRG-Forza' that DatiProva
		// builds from the description.
		int copia = new DuplicaAllenamento(ctx, idAll, null).duplica(idAll);
		assertNotEquals(idAll, copia);
		String prg = DatiProva.valori(ctx, "SELECT PRG_ALL FROM ALLENAMENTI WHERE _id = ?", copia);
		assertNotEquals("PRG-Forza", prg);
		assertEquals("Forza (copia),0", DatiProva.valori(ctx, "SELECT DES_ALL || ',' || FLG_ATTIVO FROM ALLENAMENTI WHERE _id = ?", copia));
		// Rows under the copy's new PRG_ALL: 2 schede, 2×2 = 4 exercises and 4×3 = 12 series.
		// Exercises and series must also point to the copy's _id.
		assertEquals("2,4,12", DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE PRG_ALL = ?", prg) + ","
				+ DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE PRG_ALL = ? AND _id_all = ?", prg, copia) + ","
				+ DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_ESERCIZI e ON s._id_esercizio = e._id WHERE e._id_all = ? AND s.PRG_ALL = ?", copia, prg));
	}

	@Test
	public void siAttivaSoloUnAllenamentoSenzaSchedeVuote() {
		int pieno = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 2, 1);
		// Zero exercises per scheda leaves Vuoto with one empty scheda, which makes it not
		// activatable.
		int vuoto = DatiProva.allenamento(ctx, "Vuoto", "2026-01-01", 1, 0);
		assertFalse(new AttivazioneAllenamento(ctx, vuoto, null).allenamentoAttivabile());
		AttivazioneAllenamento attivazione = new AttivazioneAllenamento(ctx, pieno, null);
		assertTrue(attivazione.allenamentoAttivabile());
		AlertDialog dialogo = (AlertDialog) attivazione.dialogoAttivaAll();
		dialogo.show();
		// The positive button runs the activation; idling the main looper lets posted work finish
		// before the database is read.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// valori joins every matching row, so a second active plan would make this string differ
		// from Forza.
		assertEquals("Forza", DatiProva.valori(ctx, "SELECT DES_ALL FROM ALLENAMENTI WHERE FLG_ATTIVO = 1"));
	}

	@Test
	public void ilFileDInvioSiReimportaInUnAllenamentoUguale() {
		Kiwi.setPagato(true);
		try {
			int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 2, 2);
			File file = new AllenamentoInvia(ctx).scriviFile(idAll);
			// The import adds a new plan row, which is found below as the highest _id in
			// ALLENAMENTI.
			new AllenamentoImport(ctx, file, false).importaAllenamento();
			int importato = DatiProva.intero(ctx, "SELECT max(_id) FROM ALLENAMENTI");
			assertNotEquals(idAll, importato);
			// Gives one row per exercise with scheda name, exercise progressive, exercise name and
			// series count. The fixed order lets the original and the imported plan be compared as
			// plain strings.
			String sql = "SELECT c.DES_SCHEDA || ':' || e.PRG_ESER || ':' || e.DES_ESER || ':' || count(s._id) FROM ALLENAMENTI_SCHEDE c "
					+ "JOIN ALLENAMENTI_ESERCIZI e ON e._id_scheda = c._id JOIN ALLENAMENTI_SERIE s ON s._id_esercizio = e._id "
					+ "WHERE c._id_all = ? GROUP BY e._id ORDER BY c.PRG_SCHEDA, e.PRG_ESER";
			assertEquals(DatiProva.valori(ctx, sql, idAll), DatiProva.valori(ctx, sql, importato));
			assertEquals("S1:1:E1:3,S1:2:E2:3,S2:1:E1:3,S2:2:E2:3", DatiProva.valori(ctx, sql, importato));
		} finally {
			Kiwi.setPagato(false);
		}
	}
}
