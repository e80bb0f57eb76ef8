/*
 * Follows the user pick round trip. GraficiMisureMenu asks AnUtentiLista in "PICK" mode for a
 * user, and the list finishes with a result that the test hands back to the menu. The menu then
 * shows the chosen name and passes the id to the chart it opens. A cancelled pick keeps the
 * earlier choice.
 */
package brasatec.software.gymme.utente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import org.robolectric.shadows.ShadowActivity;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.grafici.GraficiMisureMenu;
import brasatec.software.gymme.grafici.MBarChartMassaGrassaTotale;

/** Utenti della modalita' personal trainer scelti per un diario o un grafico. */
@RunWith(RobolectricTestRunner.class)
public class UtentiListaTest {

	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		helper = new GymmeDB(RuntimeEnvironment.getApplication());
		db = helper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		helper.close();
		Kiwi.setPagato(false);
	}

	/**
	 * Scelta di un utente per un grafico ("PICK"): l'utente toccato torna a GraficiMisureMenu, che
	 * ne mostra il nome e lo passa ai grafici; indietro torna id 0 e nome vuoto, e resta quello di prima.
	 */
	@Test
	public void sceltaUtentePerUnGrafico() {
		ContentValues cv = new ContentValues();
		cv.put("DES_NOME", "Paolo");
		// A second user beside the seeded main one, so the pick list has two rows.
		long idPaolo = db.insert("UTENTI", null, cv);
		GraficiMisureMenu menu = Robolectric.buildActivity(GraficiMisureMenu.class).setup().get();

		// cercaUtente is the click handler, called with a null view.
		menu.cercaUtente(null);
		ShadowActivity.IntentForResult richiesta = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("PICK", richiesta.intent.getStringExtra("tipoGestione"));
		AnUtentiLista utenti = Robolectric.buildActivity(AnUtentiLista.class, richiesta.intent).setup().get();
		ListView lv = utenti.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		// Tapping a row in "PICK" mode finishes the list with RESULT_OK at once.
		lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
		assertTrue(utenti.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(utenti).getResultCode());
		// The two activities are built separately, so the result is passed to the menu by hand.
		shadowOf(menu).receiveResult(richiesta.intent, shadowOf(utenti).getResultCode(), shadowOf(utenti).getResultIntent());
		assertEquals("Paolo", ((TextView) menu.findViewById(R.id.utente)).getText().toString());
		assertGrafico(menu, (int) idPaolo);

		menu.cercaUtente(null);
		richiesta = shadowOf(menu).getNextStartedActivityForResult();
		utenti = Robolectric.buildActivity(AnUtentiLista.class, richiesta.intent).setup().get();
		// Back returns RESULT_CANCELED; the menu keeps showing the earlier user and keeps passing
		// its id.
		utenti.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(utenti).getResultCode());
		shadowOf(menu).receiveResult(richiesta.intent, shadowOf(utenti).getResultCode(), shadowOf(utenti).getResultIntent());
		assertEquals("Paolo", ((TextView) menu.findViewById(R.id.utente)).getText().toString());
		assertGrafico(menu, (int) idPaolo);
	}

	/** il grafico aperto dal menu riceve l'utente scelto */
	private static void assertGrafico(GraficiMisureMenu menu, int idUtente) {
		menu.massaGrassaBar(null);
		Intent grafico = shadowOf(menu).getNextStartedActivity();
		// Skips any other intents still queued for the menu until the chart intent; running out
		// leaves null, which fails the next assert.
		while (grafico != null && !grafico.getComponent().getClassName().equals(MBarChartMassaGrassaTotale.class.getName()))
			grafico = shadowOf(menu).getNextStartedActivity();
		assertNotNull(grafico);
		assertEquals(idUtente, grafico.getIntExtra("idUtente", 0));
	}
}
