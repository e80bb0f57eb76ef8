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
import org.robolectric.android.controller.ActivityController;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Utenti della modalita' personal trainer: lista, nuovo, modifica, scelta per un diario o un grafico. */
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

	/** Dalla home ("EDIT"): gli utenti in lista; nuovo e tocco aprono AnUtenteEdit in NEW e in EDIT; la lista si aggiorna al ritorno. */
	@Test
	public void listaUtentiPersonalTrainer() {
		Intent lista = new Intent(RuntimeEnvironment.getApplication(), AnUtentiLista.class);
		lista.putExtra("tipoGestione", "EDIT");
		ActivityController<AnUtentiLista> controller = Robolectric.buildActivity(AnUtentiLista.class, lista).setup();
		AnUtentiLista utenti = controller.get();
		ListView lv = utenti.getListView();
		assertEquals(1, lv.getAdapter().getCount());

		utenti.findViewById(R.id.btNuovoUtente).performClick();
		Intent nuovo = shadowOf(utenti).getNextStartedActivity();
		assertEquals("brasatec.software.gymme.utente.AnUtenteEdit", nuovo.getComponent().getClassName());
		assertEquals("NEW", nuovo.getStringExtra("tipoGestione"));

		// come AnUtenteEdit all'uscita da NEW
		ContentValues cv = new ContentValues();
		cv.put("DES_NOME", "Giulia");
		long id = db.insert("UTENTI", null, cv);
		controller.pause().resume();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Giulia", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvNome)).getText().toString());
		lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
		Intent apri = shadowOf(utenti).getNextStartedActivity();
		assertEquals("brasatec.software.gymme.utente.AnUtenteEdit", apri.getComponent().getClassName());
		assertEquals("EDIT", apri.getStringExtra("tipoGestione"));
		assertEquals((int) id, apri.getIntExtra("idUtente", 0));
		assertFalse(utenti.isFinishing());
	}

	/** Scelta di un utente per un diario o un grafico ("PICK"): torna id e nome; indietro torna id 0 e nome vuoto. */
	@Test
	public void sceltaUtente() {
		ContentValues cv = new ContentValues();
		cv.put("DES_NOME", "Paolo");
		long idPaolo = db.insert("UTENTI", null, cv);
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), AnUtentiLista.class);
		pick.putExtra("tipoGestione", "PICK");

		AnUtentiLista utenti = Robolectric.buildActivity(AnUtentiLista.class, pick).setup().get();
		ListView lv = utenti.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
		assertTrue(utenti.isFinishing());
		assertNull(shadowOf(utenti).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(utenti).getResultCode());
		assertEquals((int) idPaolo, shadowOf(utenti).getResultIntent().getIntExtra("idUtente", 0));
		assertEquals("Paolo", shadowOf(utenti).getResultIntent().getStringExtra("nomeUtente"));

		utenti = Robolectric.buildActivity(AnUtentiLista.class, pick).setup().get();
		utenti.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(utenti).getResultCode());
		assertEquals(0, shadowOf(utenti).getResultIntent().getIntExtra("idUtente", -1));
		assertEquals("", shadowOf(utenti).getResultIntent().getStringExtra("nomeUtente"));
	}
}
