/*
 * Seeds twelve sessions of bench press with two sets each, plus one squat set in session P0. It
 * then opens the intensity diary's tab host, its INOL and volume lists and the group calendar, and
 * checks what each derives from those sets. Lists are inspected by building every row view from
 * the adapter. Filters are driven through the options menu's dialog and the tvFiltro spinner,
 * idling the main looper after each change so reloads finish.
 */
package brasatec.software.gymme.diari.intensita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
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

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.DatiDiario;
import brasatec.software.gymme.diari.allenamenti.DiarioAllenamentiEdit;

/** Il diario dell'intensita' dal menu dei diari: INOL e volume per data e gruppo, calendario dei gruppi. */
@RunWith(RobolectricTestRunner.class)
public class DiarioIntensitaTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// petto in 12 giorni, gambe solo oggi
		for (int i = 0; i < 12; i++) {
			// Each session gets its own key and date offset i, so chest appears on twelve separate
			// days. Each day has the two sets whose 0.5 and 0.75 make up the 1.25 checked below.
			DatiDiario.sessione(db, "P" + i, DatiDiario.data(i), "Scheda", "18:00", "19:00");
			DatiDiario.esercizio(db, "P" + i, 1, "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1");
			DatiDiario.serie(db, "P" + i, 1, 1, 80, 10, 0.5, 0);
			DatiDiario.serie(db, "P" + i, 1, 2, 80, 8, 0.75, 0);
		}
		// A second exercise in session P0 adds legs to that day, giving thirteen date-and-group
		// rows in all.
		DatiDiario.esercizio(db, "P0", 2, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P0", 2, 1, 100, 5, 3.0, 0);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	private static String testo(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Righe della lista, come "gruppo:testo" dove testo e' la vista idTesto. */
	private static String righe(ListActivity a, int idTesto) {
		// getView is called with no recycled view, so each row is inflated and bound from the
		// adapter's data. Each row contributes its tvDesGruppo text and the chosen text view.
		ListView lv = a.getListView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			s.append(testo(r, R.id.tvDesGruppo)).append(":").append(testo(r, idTesto)).append(";");
		}
		return s.toString();
	}

	private static void filtraGruppo(ListActivity a, int codGruppo) {
		// Calls the menu handler directly to open the filter dialog, then sets the group spinner
		// by position. The idle after each step lets the dialog show and the list reload.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.filtra));
		Dialog d = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		((Spinner) d.findViewById(R.id.spinnerGruppoMuscolare)).setSelection(codGruppo);
		ShadowLooper.idleMainLooper();
	}

	// il filtro per gruppo aperto e annullato non filtra: tutte le 13 righe
	private static void filtroAnnullatoETutteLeRighe(ListActivity lista) {
		lista.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.filtra));
		ShadowLooper.idleMainLooper();
		// Only the cancel path is taken here, so the row count then depends on the tvFiltro
		// selection alone.
		ShadowDialog.getLatestDialog().cancel();
		((Spinner) lista.findViewById(R.id.tvFiltro)).setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(13, lista.getListAdapter().getCount());
	}

	@Test
	public void schede() {
		TabActivity completo = Robolectric.buildActivity(DiarioIntensitaCompleto.class).setup().get();
		ShadowTabHost tabs = shadowOf(completo.getTabHost());
		// Each tab is checked by the activity class its content intent names, without launching
		// that activity.
		assertEquals(IntensitaPerGruppiLista.class.getName(), shadowOf(tabs.getSpecByTag("Lista")).getContentAsIntent().getComponent().getClassName());
		assertEquals(RecuperoPerGruppiLista.class.getName(), shadowOf(tabs.getSpecByTag("Recupero")).getContentAsIntent().getComponent().getClassName());
		assertEquals(VolumiPerGruppiLista.class.getName(), shadowOf(tabs.getSpecByTag("Volume")).getContentAsIntent().getComponent().getClassName());
		Intent mese = shadowOf(tabs.getSpecByTag("CalendarioMensile")).getContentAsIntent();

		// il calendario mostra le immagini dei gruppi allenati oggi e apre il giorno
		CalendarioGruppi cal = Robolectric.buildActivity(CalendarioGruppi.class, mese).setup().get();
		ShadowLooper.idleMainLooper();
		GridView griglia = (GridView) cal.findViewById(R.id.calendario);
		// Today's cell is found by matching the adapter's day labels against today's day of month.
		String oggi = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		int pos = 0;
		while (!cal.adapter.days[pos].equals(oggi)) pos++;
		View cella = cal.adapter.getView(pos, null, griglia);
		// Two visible images, one for each group trained in session P0.
		assertEquals(View.VISIBLE, cella.findViewById(R.id.ivImmagine).getVisibility());
		assertNotNull(((ImageView) cella.findViewById(R.id.ivImmagine)).getDrawable());
		assertEquals(View.VISIBLE, cella.findViewById(R.id.ivImmagine2).getVisibility());
		assertNotNull(((ImageView) cella.findViewById(R.id.ivImmagine2)).getDrawable());
		// Tapping the cell starts the training diary editor for that day.
		griglia.performItemClick(cella, pos, 0);
		Intent aperto = shadowOf(cal).getNextStartedActivity();
		assertEquals(DiarioAllenamentiEdit.class.getName(), aperto.getComponent().getClassName());
	}

	@Test
	public void intensitaPerDataEGruppoConLimiteEFiltro() {
		IntensitaPerGruppiLista lista = Robolectric.buildActivity(IntensitaPerGruppiLista.class).setup().get();
		// Idling lets the first load finish. Thirteen date-and-group rows exist, but only ten are
		// listed before the filter spinner changes.
		ShadowLooper.idleMainLooper();
		// 10 righe, oggi gambe (INOL 3.0) e petto (0.5 + 0.75)
		assertEquals(10, lista.getListAdapter().getCount());
		String r = righe(lista, R.id.tvIntensita);
		assertTrue(r, r.contains("Gambe:" + lista.getString(R.string.intensita_accumulo) + " (3.0);"));
		assertTrue(r, r.contains("Petto:" + lista.getString(R.string.intensita_insufficiente) + " (1.25);"));

		filtroAnnullatoETutteLeRighe(lista);

		filtraGruppo(lista, 4);
		// Group code 4 leaves only the legs row.
		assertEquals("Gambe:" + lista.getString(R.string.intensita_accumulo) + " (3.0);", righe(lista, R.id.tvIntensita));
	}

	@Test
	public void volumePerDataEGruppo() {
		VolumiPerGruppiLista lista = Robolectric.buildActivity(VolumiPerGruppiLista.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(10, lista.getListAdapter().getCount());
		// petto: (80 x 10 + 80 x 8) x 0.5 = 720; gambe: 100 x 5 x 0.6 = 300
		String r = righe(lista, R.id.tvDescrizione);
		// Both groups fall on the same date, so either may come first.
		assertTrue(r, r.startsWith("Gambe:300 kg;Petto:720 kg;") || r.startsWith("Petto:720 kg;Gambe:300 kg;"));

		filtroAnnullatoETutteLeRighe(lista);

		filtraGruppo(lista, 6);
		((Spinner) lista.findViewById(R.id.tvFiltro)).setSelection(1);
		ShadowLooper.idleMainLooper();
		// With group 6 and selection 1, twelve rows remain, matching the twelve chest days, and no
		// legs row.
		assertEquals(12, lista.getListAdapter().getCount());
		assertFalse(righe(lista, R.id.tvDescrizione).contains("Gambe"));
	}
}
