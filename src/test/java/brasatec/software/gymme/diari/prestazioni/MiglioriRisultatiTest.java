/*
 * Seeds GymmeDB through DatiDiario with three sessions of a reference bench press and one crunch,
 * then checks the MiglioriRisultati list and the RecordEsercizio screen. Loading runs as posted
 * work, so the main looper is advanced before the views are read. The list shows only reference
 * exercises and opens the record screen for the one clicked. An exercise excluded from the context
 * menu disappears from the list.
 */
package brasatec.software.gymme.diari.prestazioni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.DatiDiario;

/** I migliori risultati dal menu dei diari e il record di un esercizio. */
@RunWith(RobolectricTestRunner.class)
public class MiglioriRisultatiTest {

	/**
	 * Writable database opened in setUp and used to insert the seed rows.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// panca (esercizio di riferimento) in tre sessioni: 80x8, 70x8, 60x8, con i massimali calcolati
		String[] prg = { "P1", "P2", "P3" };
		// Index-aligned with prg: session P1 lifts 60 with max 74.5, P2 lifts 80 with 99.3, and P3
		// lifts 70 with 86.9. The max values are given here, not computed.
		double[] peso = { 60, 80, 70 };
		double[] max = { 74.5, 99.3, 86.9 };
		for (int i = 0; i < 3; i++) {
			// One session per day, with the day built from i + 1.
			DatiDiario.sessione(db, prg[i], "2026-03-0" + (i + 1), "Scheda A", "18:00", "19:00");
			DatiDiario.esercizio(db, prg[i], 1, "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1");
			// Set 1 of exercise 1, with 8 repetitions and the matching max.
			DatiDiario.serie(db, prg[i], 1, 1, peso[i], 8, 0, max[i]);
		}
		// crunch: non e' un esercizio di riferimento
		DatiDiario.esercizio(db, "P1", 2, "Crunch alla panca", "0", "crunch_alla_panca", "5");
		DatiDiario.serie(db, "P1", 2, 1, 10, 8, 0, 12.4);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	@Test
	public void listaDeiRecordEApertura() {
		MiglioriRisultati lista = Robolectric.buildActivity(MiglioriRisultati.class).setup().get();
		// Runs the posted loading work so the adapter is filled before counting.
		ShadowLooper.idleMainLooper();
		ListView lv = lista.getListView();
		// Only the bench press is listed; the crunch is left out.
		assertEquals(1, lv.getAdapter().getCount());
		View riga = lv.getChildAt(0);
		assertEquals("Panca piana con bilanciere", ((TextView) riga.findViewById(R.id.tvDescrizioneEsercizio)).getText().toString());

		lv.performItemClick(riga, 0, lv.getItemIdAtPosition(0));
		// Advances the looper clock two seconds so that any delayed start of the record screen has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent record = shadowOf(lista).getNextStartedActivity();
		assertEquals(RecordEsercizio.class.getName(), record.getComponent().getClassName());
		// The record screen is keyed by the exercise resource name, not by a row id.
		assertEquals("panca_piana_con_bilanciere", record.getStringExtra("RISORSA"));

		// escluso dai record, sparisce dalla lista
		assertTrue(lv.getChildAt(0).performLongClick());
		lista.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.escludi));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void recordMiglioreSecondoPeggioreEMedia() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordEsercizio.class);
		i.putExtra("RISORSA", "panca_piana_con_bilanciere");
		RecordEsercizio record = Robolectric.buildActivity(RecordEsercizio.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Best, second and worst are the max values in descending order: 99.3, 86.9, 74.5.
		assertEquals("99.3kg", testo(record, R.id.tvMigliore));
		assertEquals("86.9kg", testo(record, R.id.tvMigliore2));
		assertEquals("74.5kg", testo(record, R.id.tvPeggiore));
		// (99.3 + 86.9 + 74.5) / 3 = 86.9
		assertEquals("86.9kg", testo(record, R.id.tvMedia));
		// The descriptions show the weight and repetitions of that set, 80 kg × 8 for the best and
		// 60 kg × 8 for the worst, not the max.
		assertTrue(testo(record, R.id.tvDesMigliore), testo(record, R.id.tvDesMigliore).contains(" - 80kg - 8 "));
		assertTrue(testo(record, R.id.tvDesPeggiore), testo(record, R.id.tvDesPeggiore).contains(" - 60kg - 8 "));
		assertEquals(99000, ((android.widget.ProgressBar) record.findViewById(R.id.barraMigliore)).getProgress());
	}

	@Test
	public void nessunRecord() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordEsercizio.class);
		i.putExtra("RISORSA", "squat");
		// There are no squat rows, so the screen shows the no-performance message and hides the
		// bars.
		RecordEsercizio record = Robolectric.buildActivity(RecordEsercizio.class, i).setup().get();
		assertEquals(record.getString(R.string.nessuna_performance), testo(record, R.id.tvDescrizioneEsercizio));
		assertEquals(View.INVISIBLE, record.findViewById(R.id.rlBarre).getVisibility());
	}

	/**
	 * Returns the text of the TextView found by id.
	 */
	private static String testo(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
