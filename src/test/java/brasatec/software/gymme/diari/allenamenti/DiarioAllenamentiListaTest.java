/*
 * Drives the workout diary screens under Robolectric against the GymmeDB schema. Each test seeds
 * sessions, exercises and series through DatiDiario, then starts an activity. It reads the outcome
 * back from the views, the started intents and the tables. After starting a screen, the main
 * looper is idled so that loading posted to it has finished before anything is asserted. The conta
 * helper turns a count query into an int for the deletion and export checks.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Il diario allenamenti dal menu dei diari: schede della lista e del calendario, lista, eliminazione, esportazione CSV. */
@RunWith(RobolectricTestRunner.class)
public class DiarioAllenamentiListaTest {

	/**
	 * Writable handle opened in setUp and shared by the seeding calls and conta.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Kiwi is switched through a static call, so tearDown switches it back off to keep the
		// paid state from reaching other tests.
		Kiwi.setPagato(true);
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Reads the first column of the first row; every query passed here is a single count(*), which
	 * always yields exactly one row.
	 */
	private int conta(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void schedeListaECalendarioMensileConTotali() {
		Calendar oggi = Calendar.getInstance();
		// Taking data(n) as n days before today, going back DAY_OF_MONTH - 1 days lands on day 1
		// of the current month, so P1 falls in the month the calendar shows while P2 is dated
		// today.
		String primo = DatiDiario.data(oggi.get(Calendar.DAY_OF_MONTH) - 1);
		DatiDiario.sessione(db, "P1", primo, "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P1", 1, 1, 100, 10, 0, 0);
		DatiDiario.serie(db, "P1", 1, 2, 100, 8, 0, 0);
		DatiDiario.sessione(db, "P2", DatiDiario.data(0), "Scheda B", "18:00", "19:30");

		// The tab host is only inspected for its specs: the list tab must point at
		// DiarioAllenamentiLista, and the monthly tab's intent is reused so the calendar opens
		// just as the tab would open it.
		TabActivity completo = Robolectric.buildActivity(DiarioAllenamentiCompleto.class).setup().get();
		ShadowTabHost tabs = shadowOf(completo.getTabHost());
		assertEquals(DiarioAllenamentiLista.class.getName(),
				shadowOf(tabs.getSpecByTag("Lista")).getContentAsIntent().getComponent().getClassName());
		Intent mese = shadowOf(tabs.getSpecByTag("CalendarioMensile")).getContentAsIntent();

		CalendarioAllenamenti cal = Robolectric.buildActivity(CalendarioAllenamenti.class, mese).setup().get();
		ShadowLooper.idleMainLooper();
		// due diari nel mese: 2/30 = 6.7%, volume 100x10 + 100x8
		String totali = ((TextView) cal.findViewById(R.id.tvTotali)).getText().toString();
		assertTrue(totali, totali.startsWith("2 "));
		assertTrue(totali, totali.contains("6.7%"));
		// Only P1 has series, so the volume total is 1800 and P2 counts only as a session.
		assertTrue(totali, totali.endsWith("1800"));

		// il giorno 1 apre la sua sessione
		GridView griglia = (GridView) cal.findViewById(R.id.calendario);
		// Day 1's cell is found by scanning the adapter's labels, since it need not be the first
		// cell of the grid.
		int pos = 0;
		while (!cal.adapter.days[pos].equals("1")) pos++;
		View cella = cal.adapter.getView(pos, null, griglia);
		// The day cell shows that day's volume, the same 1800 as the monthly total because P1 is
		// the only session with series.
		assertEquals("1800", ((TextView) cella.findViewById(R.id.tvTesto)).getText().toString());
		griglia.performItemClick(cella, pos, 0);
		Intent aperto = shadowOf(cal).getNextStartedActivity();
		assertEquals(DiarioAllenamentiEdit.class.getName(), aperto.getComponent().getClassName());
		// The started intent must carry P1's SchedaDiario under the datiSchedaDiario extra.
		assertEquals("P1", ((SchedaDiario) aperto.getSerializableExtra("datiSchedaDiario")).getPRG_DIARIO());
	}

	@Test
	public void listaConLimiteRigheEApertura() {
		// Twelve sessions dated 0 to 11 days back, so P0 is the newest and P11 the oldest.
		for (int i = 0; i < 12; i++) {
			DatiDiario.sessione(db, "P" + i, DatiDiario.data(i), "Scheda " + i, "18:00", "19:00");
		}
		DiarioAllenamentiLista lista = Robolectric.buildActivity(DiarioAllenamentiLista.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The default filter caps the list at ten rows and the title reports that count.
		assertEquals(10, lista.getListAdapter().getCount());
		assertTrue(lista.getTitle().toString().endsWith("(10)"));

		((Spinner) lista.findViewById(R.id.tvFiltro)).setSelection(2);
		// After spinner item 2 is chosen, the looper runs again and all twelve rows load.
		ShadowLooper.idleMainLooper();
		assertEquals(12, lista.getListAdapter().getCount());

		// la piu' recente e' in cima e si apre nella maschera di modifica
		ListView lv = lista.getListView();
		// Position 0 is P0 because rows come newest first.
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		Intent aperto = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioAllenamentiEdit.class.getName(), aperto.getComponent().getClassName());
		assertEquals("P0", ((SchedaDiario) aperto.getSerializableExtra("datiSchedaDiario")).getPRG_DIARIO());
	}

	@Test
	public void eliminaUnGiorno() {
		DatiDiario.sessione(db, "P1", DatiDiario.data(1), "Vecchia", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P1", 1, 1, 100, 10, 0, 0);
		DatiDiario.sessione(db, "P2", DatiDiario.data(0), "Nuova", "18:00", "19:00");
		DiarioAllenamentiLista lista = Robolectric.buildActivity(DiarioAllenamentiLista.class).setup().get();
		ShadowLooper.idleMainLooper();

		// pressione lunga sulla seconda riga (la sessione di ieri), poi Elimina e conferma
		ListView lv = lista.getListView();
		// Row 1 is P1, dated one day back, since the newer P2 sits in row 0.
		View riga = lv.getChildAt(1);
		assertTrue(riga.performLongClick());
		// The context menu opened by the long click is answered directly with the elimina item,
		// which brings up the confirmation dialog.
		lista.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.elimina));
		AlertDialog conferma = (AlertDialog) ShadowDialog.getLatestDialog();
		conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Advances the main looper two seconds so that work the confirmation schedules with a
		// delay has run before the table checks.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

		assertEquals(0, conta("SELECT count(*) FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'"));
		// con i suoi esercizi e le sue serie
		assertEquals(0, conta("SELECT count(*) FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = 'P1'"));
		assertEquals(0, conta("SELECT count(*) FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1'"));
		// P2's session remains and the reloaded list holds only it.
		assertEquals(1, conta("SELECT count(*) FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P2'"));
		assertEquals(1, lista.getListAdapter().getCount());
	}

	@Test
	public void esportaIDiariInCsv() throws Exception {
		// Fixed dates here, since the CSV lines are matched against literal text.
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P1", 1, 1, 100, 10, 0, 0);
		DatiDiario.serie(db, "P1", 1, 2, 90, 8, 0, 0);
		// una sessione gia' esportata resta fuori con "solo nuovi"
		DatiDiario.sessione(db, "P2", "2026-03-06", "Scheda B", "18:00", "19:00");
		// Only P1 keeps the flag value '0', so after the export no '0' rows may remain.
		db.execSQL("UPDATE DIARIO_SCHEDA SET IND_STATO_EXPORT = '1' WHERE PRG_DIARIO = 'P2'");
		DatiDiario.esercizio(db, "P2", 1, "Panca", "6", "panca_piana_con_bilanciere", "1");
		DatiDiario.serie(db, "P2", 1, 1, 80, 10, 0, 0);
		// The export writes under external storage, so the root directory is created first in
		// Robolectric's file system.
		Environment.getExternalStorageDirectory().mkdirs();

		DiarioAllenamentiLista lista = Robolectric.buildActivity(DiarioAllenamentiLista.class).setup().get();
		lista.findViewById(R.id.tvExport).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// llSalva in the export dialog runs the export at once; the file is read with no looper
		// idling in between.
		dialogo.findViewById(R.id.llSalva).performClick();

		File dir = new File(Environment.getExternalStorageDirectory(), "Gymme/LOGS_EXPORT");
		File[] csv = dir.listFiles();
		assertEquals(1, csv.length);
		List<String> righe = Files.readAllLines(csv[0].toPath());
		// Header plus one line for each of P1's two series; P2's Panca series does not appear.
		assertEquals(3, righe.size());
		// The header opens with the localized data string, so the check follows the app's
		// resources.
		assertTrue(righe.get(0), righe.get(0).startsWith(lista.getString(R.string.data) + ";"));
		assertTrue(righe.get(1), righe.get(1).startsWith("2026-03-05;Forza;Scheda A;"));
		// The second series line carries the exercise name, series number 2, 8 repetitions and 90
		// kg in that order.
		assertTrue(righe.get(2), righe.get(2).contains(";Squat;2;8;90;"));
		// le sessioni esportate sono segnate e si offre l'invio del file
		assertEquals(0, conta("SELECT count(*) FROM DIARIO_SCHEDA WHERE IND_STATO_EXPORT = '0'"));
		// The next started activity is a chooser for sending the file.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(lista).getNextStartedActivity().getAction());
	}
}
