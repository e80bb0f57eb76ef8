/*
 * Tests of the advanced exercise filter. The filter activity builds an SQL string returned as
 * filtroEsercizi, and each test compares the ids it selects with ids from a hand-written query.
 * scegli drives the group and equipment choice lists through their intents and feeds the result
 * back with onActivityResult. posizione sets spinners, and filtra clicks the filter icon and reads
 * the SQL. Catalogue rows are changed directly so the expected sets stay small and predictable. db
 * and the group ids are read only after the activity has opened the database.
 */
package brasatec.software.gymme.anagrafichedibase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class EserciziFiltroAvanzatoTest {

	private SQLiteDatabase db;
	/**
	 * Group ids are looked up by name through FiltroHelperTest.gruppo; they are set by gruppi once
	 * db is open.
	 */
	private int PETTO, GAMBE, SPALLE;

	private void gruppi() {
		PETTO = FiltroHelperTest.gruppo(db, "Petto");
		GAMBE = FiltroHelperTest.gruppo(db, "Gambe");
		SPALLE = FiltroHelperTest.gruppo(db, "Spalle");
	}

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Opens the filter in ESERCIZI mode through an explicit class name and idles the looper so
	 * loading finishes. Only then are db and the group ids set; later code keeps using db even
	 * after this activity is destroyed.
	 */
	private ActivityController<EserciziFiltroAvanzato> apriFiltro() {
		Intent i = new Intent().putExtra("tipoGestione", "ESERCIZI");
		i.setClassName("brasatec.software.gymme", EserciziFiltroAvanzato.class.getName());
		ActivityController<EserciziFiltroAvanzato> c = Robolectric.buildActivity(EserciziFiltroAvanzato.class, i).setup();
		ShadowLooper.idleMainLooper();
		db = new GymmeDB(c.get()).getWritableDatabase();
		gruppi();
		return c;
	}

	/** Apre la lista di scelta dal filtro, spunta le voci con questi id e conferma. */
	private void scegli(EserciziFiltroAvanzato filtro, int idVista, int requestCode, long... id) {
		filtro.findViewById(idVista).performClick();
		Intent i = shadowOf(filtro).getNextStartedActivity();
		// The class to build is chosen from the started intent: a name ending in GruppiLista gives
		// the group list, any other name the equipment list.
		Class<? extends Activity> classe = i.getComponent().getClassName().endsWith("GruppiLista")
				? EsercizioFiltroGruppiLista.class : EsercizioFiltroAttrezziLista.class;
		Activity scelta = Robolectric.buildActivity(classe, i).setup().get();
		ListView lv = ((android.app.ListActivity) scelta).getListView();
		// Every row whose item id is among id gets checked, and ids not in the list are ignored;
		// for example, PETTO and GAMBE check two rows.
		for (int p = 0; p < lv.getCount(); p++) {
			for (long x : id) if (lv.getItemIdAtPosition(p) == x) lv.setItemChecked(p, true);
		}
		scelta.findViewById(R.id.btConferma).performClick();
		// The result goes back by hand with the request code the filter expects, 1 for groups and
		// 2 for equipment in the calls below.
		filtro.onActivityResult(requestCode, shadowOf(scelta).getResultCode(), shadowOf(scelta).getResultIntent());
	}

	private void posizione(EserciziFiltroAvanzato filtro, int idSpinner, int pos) {
		((Spinner) filtro.findViewById(idSpinner)).setSelection(pos);
		// Idling lets the spinner's selection listener run before the next step reads the filter.
		ShadowLooper.idleMainLooper();
	}

	private ArrayList<Integer> ids(String sql) {
		ArrayList<Integer> l = new ArrayList<Integer>();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) l.add(c.getInt(c.getColumnIndex("_id")));
		c.close();
		java.util.Collections.sort(l);
		return l;
	}

	private String filtra(EserciziFiltroAvanzato filtro) {
		filtro.findViewById(R.id.ivFiltra).performClick();
		// The filter must finish with RESULT_OK; the SQL is then read from its result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(filtro).getResultCode());
		return shadowOf(filtro).getResultIntent().getStringExtra("filtroEsercizi");
	}

	@Test
	public void filtroAvanzatoDallaListaEsercizi() {
		EserciziLista lista = Robolectric.buildActivity(EserciziLista.class).setup().get();
		ShadowLooper.idleMainLooper();
		lista.findViewById(R.id.tvFiltro).performClick();
		Intent i = shadowOf(lista).getNextStartedActivity();
		assertEquals("ESERCIZI", i.getStringExtra("tipoGestione"));

		EserciziFiltroAvanzato filtro = Robolectric.buildActivity(EserciziFiltroAvanzato.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		db = new GymmeDB(filtro).getWritableDatabase();
		gruppi();
		// Only the Petto exercises starting with Panca become favourites, and one named exercise
		// becomes base at level 0, so exactly one exercise passes every condition.
		db.execSQL("UPDATE ESERCIZI SET PREFERITO = '1' WHERE COD_GRUPPO = '" + PETTO + "' AND DES_ESER LIKE 'Panca%'");
		db.execSQL("UPDATE ESERCIZI SET WOG_BASE = '1', WOG_DA_LIVELLO = '0' WHERE DES_ESER = 'Panca piana con bilanciere'");

		scegli(filtro, R.id.llGruppi, 1, PETTO, GAMBE);
		assertEquals("Gambe, Petto", ((TextView) filtro.findViewById(R.id.gruppi)).getText().toString());
		// Equipment is picked from the attrezzi view with request code 2; id 1 is labelled
		// Bilanciere.
		scegli(filtro, R.id.attrezzi, 2, 1);
		assertEquals("Bilanciere", ((TextView) filtro.findViewById(R.id.attrezzi)).getText().toString());
		// Position 1 on each spinner maps to value '1', except for level, where the expected query
		// uses WOG_DA_LIVELLO = '0'.
		posizione(filtro, R.id.spMultiarticolare, 1);
		posizione(filtro, R.id.spBase, 1);
		posizione(filtro, R.id.spLivello, 1);
		posizione(filtro, R.id.spPreferito, 1);
		String atteso = "SELECT _id FROM ESERCIZI WHERE COD_GRUPPO IN ('" + GAMBE + "','" + PETTO + "') AND IND_TIPOATTREZZO = '1' AND WOG_MULTIARTICOLARE = '1' AND WOG_BASE = '1' AND WOG_DA_LIVELLO = '0' AND PREFERITO = '1'";
		assertEquals(1, ids(atteso).size());
		// The title starts with the live count of matching exercises, 1 in this case.
		assertTrue(((TextView) filtro.findViewById(R.id.titolo)).getText().toString().startsWith("1 "));

		String sql = filtra(filtro);
		assertEquals(ids(atteso), ids(sql));

		// La lista mostra gli esercizi filtrati al posto del gruppo
		lista.onActivityResult(1, Activity.RESULT_OK, shadowOf(filtro).getResultIntent());
		assertEquals(1, lista.getListAdapter().getCount());
		assertEquals(View.GONE, lista.findViewById(R.id.spinnerGruppoMuscolare).getVisibility());
		lista.findViewById(R.id.tvDesFiltro).performClick();
		assertEquals(View.VISIBLE, lista.findViewById(R.id.spinnerGruppoMuscolare).getVisibility());
	}

	@Test
	public void salvaUnFiltroConNomeERiusalo() {
		ActivityController<EserciziFiltroAvanzato> c = apriFiltro();
		EserciziFiltroAvanzato filtro = c.get();
		scegli(filtro, R.id.llGruppi, 1, PETTO);
		posizione(filtro, R.id.spBase, 1);
		String sqlSalvato = filtra(filtro);

		filtro.findViewById(R.id.tvSalvaFiltro).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.tvDescrizione)).setText("Petto di base");
		d.findViewById(R.id.llSalva).performClick();
		// The activity is destroyed before FILTRI_AVANZATI is read. The named row must hold ULTIMO
		// '0', the Petto id and BASE '1'.
		c.pause().stop().destroy();

		Cursor r = db.rawQuery("SELECT ULTIMO, ID_GRUPPI_SCELTI, BASE FROM FILTRI_AVANZATI WHERE DES_FILTRO = 'Petto di base' AND TIPO = 'ESERCIZI'", null);
		assertTrue(r.moveToFirst());
		assertEquals("0", r.getString(0));
		assertEquals(String.valueOf(PETTO), r.getString(1));
		assertEquals("1", r.getString(2));
		r.close();

		// Si riapre: torna l'ultimo filtro usato; lo si cambia e poi si carica quello salvato
		filtro = apriFiltro().get();
		assertEquals(1, ((Spinner) filtro.findViewById(R.id.spBase)).getSelectedItemPosition());
		// Changing the groups and Base here makes the later load observable: both must return to
		// Petto and position 1.
		scegli(filtro, R.id.llGruppi, 1, SPALLE);
		posizione(filtro, R.id.spBase, 0);

		filtro.findViewById(R.id.tvCaricaFiltro).performClick();
		Intent i = shadowOf(filtro).getNextStartedActivity();
		FiltriEserciziLista salvati = Robolectric.buildActivity(FiltriEserciziLista.class, i).setup().get();
		// Only the named filter is listed, so it sits at position 0.
		assertEquals(1, salvati.getListAdapter().getCount());
		shadowOf(salvati.getListView()).performItemClick(0);
		// idleFor runs tasks posted with delays of up to two seconds, after which the list must be
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(salvati.isFinishing());
		// Request code 3 carries saved-filter loads back to the filter.
		filtro.onActivityResult(3, shadowOf(salvati).getResultCode(), shadowOf(salvati).getResultIntent());
		ShadowLooper.idleMainLooper();

		assertEquals("Petto", ((TextView) filtro.findViewById(R.id.gruppi)).getText().toString());
		assertEquals(1, ((Spinner) filtro.findViewById(R.id.spBase)).getSelectedItemPosition());
		assertEquals(ids(sqlSalvato), ids(filtra(filtro)));
	}

	@Test
	public void uscireDallaListaDeiFiltriNonCambiaNulla() {
		EserciziFiltroAvanzato filtro = apriFiltro().get();
		filtro.findViewById(R.id.tvCaricaFiltro).performClick();
		Intent i = shadowOf(filtro).getNextStartedActivity();
		FiltriEserciziLista salvati = Robolectric.buildActivity(FiltriEserciziLista.class, i).setup().get();
		salvati.onBackPressed();
		// The back press result is handed over anyway. The filter must stay as it was, showing
		// tutti for groups and selecting every exercise.
		filtro.onActivityResult(3, shadowOf(salvati).getResultCode(), shadowOf(salvati).getResultIntent());
		assertEquals(filtro.getString(R.string.tutti), ((TextView) filtro.findViewById(R.id.gruppi)).getText().toString());
		assertEquals(ids("SELECT _id FROM ESERCIZI"), ids(filtra(filtro)));
	}

	@Test
	public void condizioniTutteOAlmenoUna() {
		EserciziFiltroAvanzato filtro = apriFiltro().get();
		// Favourites exist only in Petto and base exercises only in Gambe. Multiarticular is set
		// to '0' and level to '1' everywhere, so their position-1 conditions (WOG_MULTIARTICOLARE
		// = '1', WOG_DA_LIVELLO = '0') match nothing. AND therefore gives no rows, and OR reduces
		// to favourites plus base exercises.
		db.execSQL("UPDATE ESERCIZI SET PREFERITO = '0'");
		db.execSQL("UPDATE ESERCIZI SET PREFERITO = '1' WHERE COD_GRUPPO = '" + PETTO + "'");
		db.execSQL("UPDATE ESERCIZI SET WOG_BASE = '0'");
		db.execSQL("UPDATE ESERCIZI SET WOG_BASE = '1' WHERE COD_GRUPPO = '" + GAMBE + "'");
		db.execSQL("UPDATE ESERCIZI SET WOG_MULTIARTICOLARE = '0', WOG_DA_LIVELLO = '1'");
		posizione(filtro, R.id.spPreferito, 1);
		posizione(filtro, R.id.spBase, 1);
		posizione(filtro, R.id.spMultiarticolare, 1);
		posizione(filtro, R.id.spLivello, 1);

		// Tutte le condizioni: nessun esercizio e' insieme preferito del petto e di base delle gambe
		assertTrue(((TextView) filtro.findViewById(R.id.titolo)).getText().toString().startsWith("0 "));
		assertEquals(0, ids(filtra(filtro)).size());

		// Almeno una: i preferiti piu' quelli di base
		((RadioButton) filtro.findViewById(R.id.rbOr)).setChecked(true);
		// Checking rbOr joins the conditions with OR instead of AND.
		ArrayList<Integer> attesi = ids("SELECT _id FROM ESERCIZI WHERE PREFERITO = '1' OR WOG_BASE = '1'");
		String sql = filtra(filtro);
		assertEquals(attesi, ids(sql));
	}
}
