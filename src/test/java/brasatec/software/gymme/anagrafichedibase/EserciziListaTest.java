/*
 * Tests of the exercise list: browsing by muscle group, text search, a filter result replacing the
 * group, favourites, creating and deleting exercises. Each test starts from an EserciziLista built
 * in setUp with the paid flag on, and uses a writable db on the app database. The shown rows are
 * read back through the cursor behind the list adapter. Groups are picked by id on the spinner,
 * and the looper is idled so the selection listener can reload the list.
 */
package brasatec.software.gymme.anagrafichedibase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class EserciziListaTest {

	private EserciziLista lista;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		// setup() runs the activity lifecycle, and idling lets loads queued on the main looper
		// complete before db is opened.
		ActivityController<EserciziLista> c = Robolectric.buildActivity(EserciziLista.class).setup();
		lista = c.get();
		ShadowLooper.idleMainLooper();
		db = new GymmeDB(lista).getWritableDatabase();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/** Descrizioni delle righe mostrate. */
	private String righe() {
		// Each adapter item is a Cursor positioned on its row and read by column name. Every
		// description ends with ';', so contains checks work across the joined rows.
		ListAdapter a = lista.getListAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			Cursor c = (Cursor) a.getItem(i);
			s.append(c.getString(c.getColumnIndex("DES_ESER"))).append(";");
		}
		return s.toString();
	}

	private int idGruppo(String des) {
		Cursor c = db.rawQuery("SELECT _id FROM GRUPPI_MUSCOLARI WHERE DES_GRUPPO = ?", new String[] { des });
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	private void scegliGruppo(int id) {
		Spinner sp = (Spinner) lista.findViewById(R.id.spinnerGruppoMuscolare);
		for (int i = 0; i < sp.getCount(); i++) {
			// Selects by item id rather than position. If several rows match, the last one wins;
			// if none matches, the spinner stays as it was.
			if (sp.getItemIdAtPosition(i) == id) sp.setSelection(i);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sfogliaPerGruppoECerca() {
		int petto = idGruppo("Petto");
		scegliGruppo(petto);
		String r = righe();
		assertTrue(r, r.contains("Panca piana"));
		assertFalse(r, r.contains("Squat"));

		((EditText) lista.findViewById(R.id.tvTestoRicerca)).setText("squat");
		// Search ignores case ('squat' finds Squat) and takes over from the selected Petto group,
		// since Panca rows disappear.
		r = righe();
		assertTrue(r, r.contains("Squat"));
		assertFalse(r, r.contains("Panca"));
	}

	@Test
	public void dopoIlFiltroLaPrimaSceltaCaricaIlGruppo() {
		Intent filtro = new Intent();
		// Has the same shape as the SQL returned by the advanced filter, on request code 1, with
		// its label passed in desFiltro.
		filtro.putExtra("filtroEsercizi", "SELECT * FROM ESERCIZI WHERE 1=1 AND COD_GRUPPO IN ('" + idGruppo("Petto") + "')");
		filtro.putExtra("desFiltro", "Filtro");
		lista.onActivityResult(1, Activity.RESULT_OK, filtro);
		assertTrue(righe().contains("Panca piana"));

		// Tocco sull'etichetta del filtro, poi una sola scelta del gruppo
		lista.findViewById(R.id.tvDesFiltro).performClick();
		scegliGruppo(idGruppo("Bicipiti"));
		String r = righe();
		// One selection of Bicipiti replaces the filtered Petto list.
		assertTrue(r, r.contains("Curl con manubri"));
		assertFalse(r, r.contains("Panca"));
	}

	@Test
	public void preferitiAccesiESpenti() {
		int petto = idGruppo("Petto");
		// Croci rows become non-favourite and Panca piana rows favourite, so the checkbox effect
		// is visible within Petto.
		db.execSQL("UPDATE ESERCIZI SET PREFERITO = '0' WHERE DES_ESER LIKE 'Croci%'");
		db.execSQL("UPDATE ESERCIZI SET PREFERITO = '1' WHERE DES_ESER LIKE 'Panca piana%'");
		lista.findViewById(R.id.cbPreferiti).performClick();
		scegliGruppo(petto);
		// The reload is called directly after the checkbox toggle, so the rows reflect the new
		// state.
		lista.caricaEserciziGruppoSelezionato(petto);
		String r = righe();
		assertTrue(r, r.contains("Panca piana"));
		assertFalse(r, r.contains("Croci"));

		lista.findViewById(R.id.cbPreferiti).performClick();
		lista.caricaEserciziGruppoSelezionato(petto);
		assertTrue(righe().contains("Croci"));

		// La stella della riga segna e toglie il preferito
		ListAdapter a = lista.getListAdapter();
		boolean trovato = false;
		for (int i = 0; i < a.getCount(); i++) {
			Cursor c = (Cursor) a.getItem(i);
			if (c.getString(c.getColumnIndex("DES_ESER")).startsWith("Croci")) {
				long id = a.getItemId(i);
				// getView builds a new row view each time. Clicking its star writes PREFERITO,
				// from '0' to '1' and back again.
				a.getView(i, null, lista.getListView()).findViewById(R.id.iconaTtfPreferito).performClick();
				assertEquals("1", preferito(id));
				a.getView(i, null, lista.getListView()).findViewById(R.id.iconaTtfPreferito).performClick();
				assertEquals("0", preferito(id));
				trovato = true;
				break;
			}
		}
		assertTrue(trovato);
	}

	/**
	 * Reads PREFERITO from the database, not from the adapter's cursor.
	 */
	private String preferito(long id) {
		Cursor c = db.rawQuery("SELECT PREFERITO FROM ESERCIZI WHERE _id = " + id, null);
		c.moveToFirst();
		String p = c.getString(0);
		c.close();
		return p;
	}

	@Test
	public void nuovoEsercizioSoloNellaVersionePro() {
		lista.findViewById(R.id.tvNuovo).performClick();
		Intent i = shadowOf(lista).getNextStartedActivity();
		assertEquals(EsercizioEdit.class.getName(), i.getComponent().getClassName());
		AnagEsercizio e = (AnagEsercizio) i.getSerializableExtra("DatiAnagraficaEsercizio");
		assertEquals("NEW", e.getTIPO_GESTIONE());

		// Versione gratuita: al posto della scheda, l'invito alla versione Pro
		Kiwi.setPagato(false);
		lista.findViewById(R.id.tvNuovo).performClick();
		// In the free version no activity is started; an alert dialog is showing instead.
		assertNull(shadowOf(lista).getNextStartedActivity());
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void eliminaSoloEserciziUtente() {
		// A user exercise with FLG_STANDARD '0' and the fixed _id 900 must be deletable, while
		// standard ones must remain.
		db.execSQL("INSERT INTO ESERCIZI (_id, DES_ESER, COD_GRUPPO, COD_SUBGRUPPO, RISORSA, VAL_PASSO, IND_TIPOATTREZZO, FLG_STANDARD) VALUES (900,'Mio esercizio','1','','',1,'1','0')");
		// The reload makes id 900 part of the list before it is selected.
		lista.caricaEserciziFiltrati();
		lista.impostaDatiPerEsercizioSelezionato(900);
		// Deletion goes through the menu handler with the elimina item, after
		// impostaDatiPerEsercizioSelezionato has chosen the row.
		lista.onMenuItemSelected(0, new RoboMenuItem(R.id.elimina));
		assertEquals(lista.getString(R.string.esercizio_eliminato), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.rawQuery("SELECT _id FROM ESERCIZI WHERE _id = 900", null).getCount());

		// Any standard exercise will do, so the first one found is used.
		Cursor c = db.rawQuery("SELECT _id FROM ESERCIZI WHERE FLG_STANDARD = '1'", null);
		c.moveToFirst();
		int standard = c.getInt(0);
		lista.impostaDatiPerEsercizioSelezionato(standard);
		lista.onMenuItemSelected(0, new RoboMenuItem(R.id.elimina));
		assertEquals(lista.getString(R.string.impossibile_cancellare_esercizio), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.rawQuery("SELECT _id FROM ESERCIZI WHERE _id = " + standard, null).getCount());
	}
}
