/*
 * Checks VolumiDurata on rows written straight into DIARIO_SCHEDA, DIARIO_ESERCIZI and
 * DIARIO_SERIE. It tests per-day volume and duration levels for a month, the month's total volume
 * and the volume of one diary exercise. A session's volume is the sum of PESO_TOT × NUM_RIP over
 * its sets. Both levels are percentages of the month's largest day.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class VolumiDurataTest {

	private Context ctx;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	/**
	 * A fresh helper is opened for each test, and tearDown closes it, so each test works on its
	 * own connection.
	 */
	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		sqliteHelper.close();
	}

	/** una sessione del diario con un esercizio e le sue serie (peso totale, ripetizioni) */
	private long sessione(String prgDiario, String data, String inizio, String fine, double[][] serie) {
		// One ContentValues is reused for every insert, so it is cleared before each row to keep
		// the previous table's columns out.
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", prgDiario);
		cv.put("DATA", data);
		cv.put("ORA_INIZIO", inizio);
		cv.put("ORA_FINE", fine);
		db.insert("DIARIO_SCHEDA", null, cv);
		cv.clear();
		cv.put("PRG_DIARIO", prgDiario);
		cv.put("PRG_ESER", 1);
		cv.put("RISORSA", "squat");
		// The returned id is the DIARIO_ESERCIZI row id; the sets are tied to the session by
		// PRG_DIARIO and PRG_ESER 1, not by this id.
		long idEser = db.insert("DIARIO_ESERCIZI", null, cv);
		for (double[] s : serie) {
			cv.clear();
			cv.put("PRG_DIARIO", prgDiario);
			cv.put("PRG_ESER", 1);
			// s[0] is the set's total weight and s[1] its repetitions, cast to int.
			cv.put("PESO_TOT", s[0]);
			cv.put("NUM_RIP", (int) s[1]);
			db.insert("DIARIO_SERIE", null, cv);
		}
		return idEser;
	}

	@Test
	public void volumiEDurateDelMese() {
		long idEser = sessione("D1", "2026-03-05", "18:00", "19:00", new double[][] { { 40, 10 }, { 50, 8 } });
		sessione("D2", "2026-03-12", "18:00", "19:30", new double[][] { { 40, 10 } });
		// D3 falls in the following month, so it stays out of every monthly result.
		sessione("D3", "2026-04-01", "18:00", "18:30", new double[][] { { 100, 10 } });

		Calendar marzo = Calendar.getInstance();
		marzo.set(2026, Calendar.MARCH, 20);
		// Only the month of this Calendar selects rows: the keys are the session days 05 and 12,
		// not the day set here.
		ContentValues giorni = new VolumiDurata(db).livVolSessMensili(marzo);
		assertEquals(2, giorni.size());
		// livello del volume; volume; livello della durata; minuti
		assertEquals("100;800;67;60", giorni.getAsString("05"));
		// D1 has 40 × 10 + 50 × 8 = 800, the month's peak, so its volume level is 100, and D2's
		// 400 gives 50. Durations of 60 and 90 minutes give levels of 60 / 90 ≈ 67 and 100.
		assertEquals("50;400;100;90", giorni.getAsString("12"));

		// 1200 is 800 + 400; D3 is outside the month.
		assertEquals("1200", new VolumiDurata(db).volumeTotMese("2026-03"));
		// Only D1's exercise is counted, and its two sets give 800.
		assertEquals(800, VolumiDurata.volumeEserDiario((int) idEser, ctx));
		// una sessione senza orari conta 0 minuti
		sessione("D4", "2026-03-12", "", "", new double[][] { { 20, 5 } });
		// Day 12 now sums 400 + 20 × 5 = 500, so its level is 500 / 800 = 62.5, rounded to 63. Its
		// minutes stay at 90, because the session with empty times adds 0.
		assertEquals("63;500;100;90", new VolumiDurata(db).livVolSessMensili(marzo).getAsString("12"));
	}
}
