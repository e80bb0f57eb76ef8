/*
 * Covers the chart menus for sessions, exercises, muscle groups and body measures. Each menu
 * starts a chart activity with an Intent holding the current choices, such as period, resource or
 * user, and the chart builds its series from the diary tables. sessione() writes one diary session
 * with one exercise and one set, and premi() clicks a menu row and returns the Intent it started.
 * serie() builds the chart, saves its instance state and takes the first series from the dataset
 * entry, so values can be checked without drawing. assertPunti expects the x values 0, 1, 2 in
 * order.
 */
package brasatec.software.gymme.grafici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.utente.AnUtentiLista;

/**
 * Ogni menu dei grafici apre un suo grafico, che calcola la serie dalle righe dei diari scritte qui:
 * una riga di 10 giorni fa (negli ultimi tre mesi, il periodo di partenza dei menu) e una di 200 giorni
 * fa, che il filtro del periodo esclude.
 */
@RunWith(RobolectricTestRunner.class)
public class GraficiMenuTest {

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		sqliteHelper = new GymmeDB(RuntimeEnvironment.getApplication());
		db = sqliteHelper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		sqliteHelper.close();
		Kiwi.setPagato(false);
	}

	private static String giorniFa(int giorni) {
		// Dates are relative to today, so the 10-day and 200-day rows stay inside and outside the
		// three-month window whenever the test runs; Locale.US keeps the digits in the yyyy-MM-dd
		// text ASCII.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -giorni);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** una sessione del diario con una serie dell'esercizio dato (gruppo, peso totale, ripetizioni) */
	private void sessione(String prg, int giorniFa, String inizio, String fine, String risorsa, String gruppo,
			double pesoTot, int rip) {
		ContentValues cv = new ContentValues();
		// The three rows share PRG_DIARIO, and PRG_ESER 1 with PRG_SERIE 1 ties the set to the
		// exercise.
		cv.put("PRG_DIARIO", prg);
		cv.put("DATA", giorniFa(giorniFa));
		cv.put("ORA_INIZIO", inizio);
		cv.put("ORA_FINE", fine);
		db.insert("DIARIO_SCHEDA", null, cv);
		// The same ContentValues is cleared before each table, so no column carries over into the
		// next insert.
		cv.clear();
		cv.put("PRG_DIARIO", prg);
		cv.put("PRG_ESER", 1);
		cv.put("DES_ESER", risorsa);
		cv.put("RISORSA", risorsa);
		cv.put("COD_GRUPPO", gruppo);
		db.insert("DIARIO_ESERCIZI", null, cv);
		cv.clear();
		cv.put("PRG_DIARIO", prg);
		cv.put("PRG_ESER", 1);
		cv.put("PRG_SERIE", 1);
		cv.put("PESO_TOT", pesoTot);
		cv.put("NUM_RIP", rip);
		cv.put("MASSIMALE", pesoTot * 1.3);
		db.insert("DIARIO_SERIE", null, cv);
	}

	/** preme la riga del menu che contiene la vista idIcona e restituisce l'intent del grafico avviato */
	private static Intent premi(Activity menu, int idIcona) {
		// Runs pending main-thread work first so the menu rows are ready to click.
		ShadowLooper.idleMainLooper();
		((View) menu.findViewById(idIcona).getParent()).performClick();
		// Returns null when the click started nothing, which the empty-diary test relies on.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** avvia il grafico e restituisce la sua serie, come la salva nello stato della maschera */
	private static XYSeries serie(Class<? extends Activity> grafico, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(grafico, intent).setup();
		Bundle stato = new Bundle();
		// Saving the instance state exposes the chart's dataset under the key dataset; only the
		// first series is returned.
		c.saveInstanceState(stato);
		return ((XYMultipleSeriesDataset) stato.getSerializable("dataset")).getSeriesAt(0);
	}

	private static void assertPunti(XYSeries s, double... y) {
		assertEquals(y.length, s.getItemCount());
		for (int i = 0; i < y.length; i++) {
			// x is the point's index, so points must come in order and equally spaced.
			assertEquals(i, s.getX(i), 0);
			assertEquals(y[i], s.getY(i), 0.001);
		}
	}

	@Test
	public void sessioniDurataDelPeriodoECondivisione() {
		sessione("D1", 10, "18:00", "19:15", "squat", "4", 100, 10);
		sessione("D2", 200, "18:00", "19:00", "squat", "4", 100, 10);
		Activity menu = Robolectric.buildActivity(GraficiSessioniMenu.class).setup().get();

		Intent i = premi(menu, R.id.tvDurataBar);
		assertEquals(SBarChartDurata.class.getName(), i.getComponent().getClassName());
		assertEquals("TREMESI", i.getStringExtra("periodo"));
		// 18:00 to 19:15 is 75 minutes; the session 200 days back is outside the three months.
		assertPunti(serie(SBarChartDurata.class, i), 75);

		// tutto il diario: le due sessioni in ordine di data
		((Spinner) menu.findViewById(R.id.spPeriodo)).setSelection(3);
		// The period is read when the row is pressed, so a new Intent is taken after the spinner
		// changes; the older 60-minute session comes first.
		assertPunti(serie(SBarChartDurata.class, premi(menu, R.id.tvDurataBar)), 60, 75);

		// condividi: il PNG del grafico e l'intent di invio
		Activity grafico = Robolectric.buildActivity(SBarChartDurata.class, i).setup().get();
		grafico.findViewById(R.id.tvCondividi).performClick();
		Intent scelta = shadowOf(grafico).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invio.getAction());
		android.net.Uri png = invio.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared PNG must be a non-empty file.
		assertTrue(new java.io.File(png.getPath()).length() > 0);
	}

	@Test
	public void senzaDiariNessunGrafico() {
		Activity[] menu = { Robolectric.buildActivity(GraficiSessioniMenu.class).setup().get(),
				Robolectric.buildActivity(GraficiEserciziMenu.class).setup().get(),
				Robolectric.buildActivity(GraficiGruppiMenu.class).setup().get() };
		int[] icona = { R.id.tvDurataBar, R.id.tvVolume, R.id.tvVolumiBarGiorno };
		for (int k = 0; k < menu.length; k++) {
			// With empty diaries the click starts nothing, and the menu shows a toast instead.
			assertNull(premi(menu[k], icona[k]));
			assertEquals("Nessun diario", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void eserciziVolumeDellEsercizioScelto() {
		// panca piana: esercizio di riferimento, petto (spostamento 0.5)
		sessione("D1", 10, "18:00", "19:00", "panca_piana_con_bilanciere", "6", 60, 10);
		sessione("D2", 200, "18:00", "19:00", "panca_piana_con_bilanciere", "6", 80, 10);
		sessione("D3", 10, "19:00", "19:30", "squat", "4", 100, 10);
		Activity menu = Robolectric.buildActivity(GraficiEserciziMenu.class).setup().get();
		// The spinner offers one exercise even though the diary also holds squat.
		assertEquals(1, ((Spinner) menu.findViewById(R.id.spEserciziPerformance)).getCount());

		Intent i = premi(menu, R.id.tvVolume);
		assertEquals(EBarChartVolume.class.getName(), i.getComponent().getClassName());
		// The chosen exercise travels in the risorsa extra.
		assertEquals("panca_piana_con_bilanciere", i.getStringExtra("risorsa"));
		// 60 x 10 x 0.5 / 1000
		assertPunti(serie(EBarChartVolume.class, i), 0.3);
	}

	@Test
	public void gruppiVolumeGiornalieroDelGruppoScelto() {
		sessione("D1", 10, "18:00", "19:00", "panca_piana_con_bilanciere", "6", 60, 10);
		sessione("D2", 20, "18:00", "19:00", "panca_piana_con_bilanciere", "6", 100, 10);
		sessione("D3", 200, "18:00", "19:00", "panca_piana_con_bilanciere", "6", 80, 10);
		sessione("D4", 10, "19:00", "19:30", "squat", "4", 100, 10);
		Activity menu = Robolectric.buildActivity(GraficiGruppiMenu.class).setup().get();
		((Spinner) menu.findViewById(R.id.spGruppoMuscolare)).setSelection(6);

		// Only the two recent chest sessions count: D3 is 200 days back and D4 belongs to group 4.
		Intent i = premi(menu, R.id.tvVolumiBarGiorno);
		assertEquals(GBarChartVolumeGiorno.class.getName(), i.getComponent().getClassName());
		// petto, in ordine di data: 100 x 10 x 0.5 / 1000, poi 60 x 10 x 0.5 / 1000
		assertPunti(serie(GBarChartVolumeGiorno.class, i), 0.5, 0.3);
	}

	/** Volumi per gruppo a torta: un codice gruppo senza GRUPPI_MUSCOLARI non da' fetta. */
	@Test
	public void gruppiVolumiTortaConGruppoInesistente() {
		sessione("D1", 10, "18:00", "19:00", "squat", "4", 100, 10);
		sessione("D2", 10, "19:00", "19:30", "squat", "99", 100, 10);
		Activity menu = Robolectric.buildActivity(GraficiGruppiMenu.class).setup().get();
		Intent i = premi(menu, R.id.tvVolumi);
		assertEquals(GPieChartVolume.class.getName(), i.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(GPieChartVolume.class, i).setup();
		Bundle stato = new Bundle();
		c.saveInstanceState(stato);
		// The pie chart keeps its slices under current_series; the squat in group 99 gives none,
		// leaving one slice.
		assertEquals(1, ((CategorySeries) stato.getSerializable("current_series")).getItemCount());
	}

	@Test
	public void misurePesoDellUtenteScelto() {
		ContentValues cv = new ContentValues();
		// A second user, id 2, is added beside user 1, whom most weight rows below refer to.
		cv.put("_id", 2);
		cv.put("DES_NOME", "Cliente");
		db.insert("UTENTI", null, cv);
		// Each row holds days ago, weight and user id.
		Object[][] pesi = { { 10, 80.5, 1 }, { 40, 82.0, 1 }, { 200, 85.0, 1 }, { 10, 70.0, 2 } };
		for (Object[] p : pesi) {
			cv.clear();
			cv.put("DATA", giorniFa((Integer) p[0]));
			cv.put("PESO", (Double) p[1]);
			cv.put("_id_utente", (Integer) p[2]);
			db.insert("DIARIO_PESO", null, cv);
		}
		Activity menu = Robolectric.buildActivity(GraficiMisureMenu.class).setup().get();
		Intent i = premi(menu, R.id.tvPeso);
		assertEquals(MLineChartPeso.class.getName(), i.getComponent().getClassName());
		// For user 1 without PT mode: 82.0 from 40 days back, then 80.5 from 10 days back; the
		// 200-day row and user 2's row are left out.
		assertPunti(serie(MLineChartPeso.class, i), 82.0, 80.5);

		// modalita' PT: l'utente scelto dalla lista degli utenti
		PreferenceManager.getDefaultSharedPreferences(menu).edit()
				.putBoolean(menu.getString(R.string.pref_PTMODE_key), true).commit();
		menu = Robolectric.buildActivity(GraficiMisureMenu.class).setup().get();
		Intent lista = premi(menu, R.id.tvRicercaUtente);
		assertEquals(AnUtentiLista.class.getName(), lista.getComponent().getClassName());
		Activity utenti = Robolectric.buildActivity(AnUtentiLista.class, lista).setup().get();
		ListView righe = ((ListActivity) utenti).getListView();
		// Position 1 is the row for Cliente, as the label check below confirms.
		righe.performItemClick(null, 1, righe.getItemIdAtPosition(1));
		// Robolectric does not deliver results between activities, so the list's result is passed
		// to the menu by hand.
		shadowOf(menu).receiveResult(lista, shadowOf(utenti).getResultCode(), shadowOf(utenti).getResultIntent());
		assertEquals("Cliente", ((TextView) menu.findViewById(R.id.utente)).getText().toString());
		// Now only user 2's 70.0 is charted.
		assertPunti(serie(MLineChartPeso.class, premi(menu, R.id.tvPeso)), 70.0);
	}

	/** Misure insieme: l'asse Y va oltre il petto piu' alto, anche con una misura senza petto. */
	@Test
	public void misureAsseDelPettoConCampiVuoti() {
		// The second row has an empty chest value while its waist value is filled.
		db.execSQL("INSERT INTO DIARIO_MISURE (DATA, PETTO, VITA) VALUES (?, 100, 80), (?, '', 81)",
				new Object[] { giorniFa(2), giorniFa(1) });
		Activity menu = Robolectric.buildActivity(GraficiMisureMenu.class).setup().get();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(MLineChartMisure.class, premi(menu, R.id.tvMisure)).setup();
		Bundle stato = new Bundle();
		c.saveInstanceState(stato);
		// With 100 as the highest chest value, the renderer's Y axis maximum is expected at 110,
		// and the empty value does not stop the chart from being built.
		assertEquals(110, ((XYMultipleSeriesRenderer) stato.getSerializable("renderer")).getYAxisMax(), 0.001);
	}
}
