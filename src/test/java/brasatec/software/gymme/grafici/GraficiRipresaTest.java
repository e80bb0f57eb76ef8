/*
 * Checks that two chart activities keep exactly one point per session date after being paused and
 * resumed twice, rather than adding the rows again. Each test inserts diary sessions straight into
 * the database and launches the chart through Robolectric. It then cycles the chart's lifecycle
 * and reads the dataset back from the saved instance state. The points are compared against values
 * traced from the inserted rows.
 */
package brasatec.software.gymme.grafici;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.amazon.android.Kiwi;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Tornando a un grafico (dopo la condivisione o quando la maschera e' ricreata) onResume gira di nuovo:
 * la serie deve restare con un punto per data, senza ripetere quelli gia' letti.
 */
@RunWith(RobolectricTestRunner.class)
public class GraficiRipresaTest {

	/**
	 * Opened anew in setUp and closed in tearDown, so each test owns its own helper and database
	 * handle.
	 */
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// The paid flag is static and shared by all tests. It is set before the database opens and
		// reset to false in tearDown, so no other test inherits it.
		Kiwi.setPagato(true);
		sqliteHelper = new GymmeDB(RuntimeEnvironment.getApplication());
		db = sqliteHelper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		sqliteHelper.close();
		Kiwi.setPagato(false);
	}

	/** una sessione di squat giorniFa giorni fa, con una serie da 100 (massimale 130) */
	private void sessione(String prg, int giorniFa, String inizio, String fine) {
		Calendar c = Calendar.getInstance();
		// A negative offset moves the date back, so a larger giorniFa sorts earlier and becomes
		// the lower-indexed point.
		c.add(Calendar.DAY_OF_MONTH, -giorniFa);
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", prg);
		cv.put("DATA", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
		cv.put("ORA_INIZIO", inizio);
		cv.put("ORA_FINE", fine);
		db.insert("DIARIO_SCHEDA", null, cv);
		// clear lets the same ContentValues be reused for the next table. Without it, the previous
		// table's columns would go into the next insert.
		cv.clear();
		cv.put("PRG_DIARIO", prg);
		cv.put("PRG_ESER", 1);
		cv.put("DES_ESER", "squat");
		cv.put("RISORSA", "squat");
		cv.put("COD_GRUPPO", "4");
		db.insert("DIARIO_ESERCIZI", null, cv);
		cv.clear();
		cv.put("PRG_DIARIO", prg);
		cv.put("PRG_ESER", 1);
		cv.put("PRG_SERIE", 1);
		cv.put("PESO_TOT", 100);
		cv.put("NUM_RIP", 10);
		// Makes the max depend on age: 20 days ago gives 110 and 10 days ago gives 120, so both
		// the order and the values of the line chart are checked.
		cv.put("MASSIMALE", 130 - giorniFa);
		db.insert("DIARIO_SERIE", null, cv);
	}

	/** avvia il grafico, lo porta in pausa e di nuovo in primo piano; restituisce il dataset salvato */
	private static XYMultipleSeriesDataset dopoRipresa(Class<? extends Activity> grafico) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), grafico);
		i.putExtra("periodo", "TUTTO");
		i.putExtra("risorsa", "squat");
		i.putExtra("desEser", "Squat");
		ActivityController<? extends Activity> c = Robolectric.buildActivity(grafico, i).setup();
		// Two pause/resume rounds: a chart that reloads rows on every onResume without clearing
		// would end with three copies of each point.
		c.pause().resume().pause().resume();
		Bundle stato = new Bundle();
		c.saveInstanceState(stato);
		// The chart is expected to save its dataset as a Serializable under "dataset". If the
		// entry is missing, this returns null and the assertions below fail.
		return (XYMultipleSeriesDataset) stato.getSerializable("dataset");
	}

	private static void assertPunti(XYMultipleSeriesDataset dataset, double... y) {
		// Exactly one series is expected. X is the point index 0, 1, … rather than a date, and Y
		// is compared within 0.001.
		assertEquals(1, dataset.getSeriesCount());
		XYSeries s = dataset.getSeriesAt(0);
		assertEquals(y.length, s.getItemCount());
		for (int k = 0; k < y.length; k++) {
			assertEquals(k, s.getX(k), 0);
			assertEquals(y[k], s.getY(k), 0.001);
		}
	}

	@Test
	public void riprendendoIlGraficoOgniPuntoUnaVolta() {
		// 18:00–19:00 is 60 minutes and 18:00–19:15 is 75. The older session, from 20 days ago,
		// becomes point 0.
		sessione("D1", 20, "18:00", "19:00");
		sessione("D2", 10, "18:00", "19:15");
		// barre: durata delle sessioni in minuti
		assertPunti(dopoRipresa(SBarChartDurata.class), 60, 75);
		// linea: massimale dell'esercizio per data
		assertPunti(dopoRipresa(ELineChartMassimale.class), 110, 120);
	}
}
