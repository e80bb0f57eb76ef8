/*
 * Drives the general statistics screen under Robolectric. Each test sets the paid flag on Kiwi and
 * seeds sessions, exercises and sets through DatiDiario into the app database. It then builds
 * StatisticheGenerali and reads its text views. With the flag on, the screen computes counts,
 * ratios, volume and durations from the seeded rows. With it off, the counters keep their zero
 * text and a dialog is raised.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Le statistiche generali dalla home; nella versione gratuita restano a zero. */
@RunWith(RobolectricTestRunner.class)
public class StatisticheGeneraliTest {

	@After
	public void tearDown() {
		// The flag is set through a static call, so it is put back to false after every test;
		// otherwise a later test would start with it still on.
		Kiwi.setPagato(false);
	}

	/**
	 * Reads the current text of the view with that id; the cast fails if the view is not a
	 * TextView.
	 */
	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void statisticheDeiDiari() {
		Kiwi.setPagato(true);
		// The helper opens the same database the activity reads, so the rows written here are what
		// the screen counts.
		SQLiteDatabase db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Two sessions, data(10) and data(0), of ninety and sixty minutes, each with one set of 10
		// reps, at 100 and at 50.
		DatiDiario.sessione(db, "P1", DatiDiario.data(10), "Scheda A", "18:00", "19:30");
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P1", 1, 1, 100, 10, 0, 0);
		DatiDiario.sessione(db, "P2", DatiDiario.data(0), "Scheda B", "18:00", "19:00");
		DatiDiario.esercizio(db, "P2", 1, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P2", 1, 1, 50, 10, 0, 0);

		Activity stat = Robolectric.buildActivity(StatisticheGenerali.class).setup().get();
		assertEquals("2", testo(stat, R.id.tvGiorniAll));
		assertEquals("10", testo(stat, R.id.tvGiorniTot));
		// The ratios follow from 2 sessions over a 10-day span: 10 / 2 = 5.0 days between
		// sessions, 2 / 10 × 7 = 1.4 per week, and 2 / 10 × 100 = 20.00 percent of days.
		assertEquals("5.0", testo(stat, R.id.tvGiorniTra));
		assertEquals("1.4", testo(stat, R.id.tvAllSettimana));
		assertEquals("20.00", testo(stat, R.id.tvGiorniPerc));
		// Repetitions: 10 + 10 = 20 in total, and 20 / 2 = 10 per session.
		assertEquals("20", testo(stat, R.id.tvRipTot));
		assertEquals("10", testo(stat, R.id.tvRipMedie));
		// (100 x 10 + 50 x 10) / 1000 tonnellate
		assertEquals("1.5", testo(stat, R.id.tvVolTot));
		// 90 + 60 minuti
		assertEquals("2.5h", testo(stat, R.id.tvDurataTot));
		// 150 minutes over 2 sessions gives 75, and the longest session, ninety minutes, is shown
		// as 01:30:00.
		assertEquals("75m", testo(stat, R.id.tvDurataMedia));
		assertEquals("01:30:00m", testo(stat, R.id.tvSessioneMax));
		assertEquals("1h", testo(stat, R.id.tvWtTot));
		assertEquals("30m", testo(stat, R.id.tvWtMedio));
	}

	/** Una sessione senza serie: ripetizioni e volume totali restano a zero. */
	@Test
	public void sessioneSenzaSerie() {
		Kiwi.setPagato(true);
		SQLiteDatabase db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DatiDiario.sessione(db, "P1", DatiDiario.data(10), "Scheda A", "18:00", "19:30");

		Activity stat = Robolectric.buildActivity(StatisticheGenerali.class).setup().get();
		assertEquals("0", testo(stat, R.id.tvRipTot));
		// With no exercise or set rows, the sums still render as 0 and 0.0 instead of failing on
		// an empty result.
		assertEquals("0.0", testo(stat, R.id.tvVolTot));
	}

	@Test
	public void versioneGratuita() {
		Kiwi.setPagato(false);
		// Only create() runs here, not the full setup(); with the flag off the counter keeps its
		// zero text and a dialog has been shown.
		Activity stat = Robolectric.buildActivity(StatisticheGenerali.class).create().get();
		assertEquals("0", testo(stat, R.id.tvRipTot));
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
