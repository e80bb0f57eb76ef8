/*
 * Drives AllenamentiOfflineLista on the entry the database lists when created, plus an inserted
 * entry whose file is absent. Each test opens the list, lays it out to get row views, clicks a
 * row, confirms if asked and reads the tables back through its own GymmeDB helper. Paid mode and
 * inline AsyncTask work are set in setUp, so the import has finished once the main looper is idle.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Allenamenti offline: l'elenco mostra quelli nuovi, toccarne uno e confermare lo importa dal file
 * fornito in assets/wo/.
 */
@RunWith(RobolectricTestRunner.class)
public class AllenamentiOfflineListaTest {

	private AllenamentiOfflineLista lista;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * measure and layout make the ListView create its child views, without which getChildAt(0) is
	 * null; 480×800 just fits the first row.
	 */
	private View riga() {
		ListView lv = lista.getListView();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(0);
	}

	private int intero(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void importaAllenamentoOffline() {
		lista = Robolectric.buildActivity(AllenamentiOfflineLista.class).setup().get();
		TextView titolo = (TextView) lista.findViewById(R.id.tvTitolo);
		// A single listed entry, so the title is the offline string followed by " 1 / 1".
		assertEquals(lista.getString(R.string.allenamenti_offline) + " 1 / 1", titolo.getText().toString());
		View riga = riga();
		assertEquals("Total body principiante", ((TextView) riga.findViewById(R.id.tvDescrizioneAllenamento)).getText().toString());
		// Before import the new badge shows and the added mark is INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, riga.findViewById(R.id.tvNew).getVisibility());
		assertEquals(View.INVISIBLE, riga.findViewById(R.id.tvAggiunto).getVisibility());

		ListView lv = lista.getListView();
		lv.performItemClick(riga, 0, lv.getAdapter().getItemId(0));
		AlertDialog conferma = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lista.getString(R.string.warn_imp_all_offline), shadowOf(conferma).getMessage().toString());
		conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming starts the import; idling runs what it posts back, so the tables below are
		// final.
		ShadowLooper.idleMainLooper();

		GymmeDB helper = new GymmeDB(lista);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The training arrives inactive, with one sheet, 8 exercises and 24 series.
		assertEquals(1, intero(db, "SELECT count(*) FROM ALLENAMENTI WHERE DES_ALL = 'Total body principiante' AND FLG_ATTIVO = 0"));
		assertEquals(1, intero(db, "SELECT count(*) FROM ALLENAMENTI_SCHEDE S JOIN ALLENAMENTI A ON A._id = S._id_all WHERE A.DES_ALL = 'Total body principiante'"));
		assertEquals(8, intero(db, "SELECT count(*) FROM ALLENAMENTI_ESERCIZI E JOIN ALLENAMENTI A ON A._id = E._id_all WHERE A.DES_ALL = 'Total body principiante'"));
		assertEquals(24, intero(db, "SELECT count(*) FROM ALLENAMENTI_SERIE S JOIN ALLENAMENTI A ON A._id = S._id_all WHERE A.DES_ALL = 'Total body principiante'"));
		// non piu' nuovo, segnato come aggiunto
		assertFalse(AllenamentiOfflineHelper.esisteNuovo(db));
		helper.close();
		// A new layout pass rebinds row 0 from the refreshed cursor.
		riga = riga();
		assertEquals(View.VISIBLE, riga.findViewById(R.id.tvAggiunto).getVisibility());
		assertEquals(View.GONE, riga.findViewById(R.id.tvNew).getVisibility());
	}

	@Test
	public void versioneGratuitaNonImporta() {
		// Free mode: the click shows the pro-only message, nothing is imported and the entry stays
		// new.
		Kiwi.setPagato(false);
		lista = Robolectric.buildActivity(AllenamentiOfflineLista.class).setup().get();
		// Kiwi avvisa della copia non pagata; poi si tocca l'allenamento
		ListView lv = lista.getListView();
		lv.performItemClick(riga(), 0, lv.getAdapter().getItemId(0));
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lista.getString(R.string.licenza_funzione_dispo_in_pro), shadowOf(dialogo).getMessage().toString());
		GymmeDB helper = new GymmeDB(lista);
		assertEquals(0, intero(helper.getWritableDatabase(), "SELECT count(*) FROM ALLENAMENTI"));
		assertTrue(AllenamentiOfflineHelper.esisteNuovo(helper.getWritableDatabase()));
		helper.close();
	}

	/** Un allenamento il cui file manca negli assets non viene segnato come scaricato. */
	@Test
	public void fileMancanteNonSegnaScaricato() {
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// FLG_DOWNLOAD and NUOVO are left to the table defaults; the test later expects
		// FLG_DOWNLOAD to read 0.
		db.execSQL("INSERT INTO ALLENAMENTI_DOWNLOAD (DES, NOME_FILE, DATA) VALUES ('Mancante', 'mancante.gymme', '2026-03-01')");
		lista = Robolectric.buildActivity(AllenamentiOfflineLista.class).setup().get();
		((EditText) lista.findViewById(R.id.tvTestoRicerca)).setText("Mancante");
		ListView lv = lista.getListView();
		// The search leaves the inserted entry as row 0, so confirming tries to import a file that
		// is not there.
		lv.performItemClick(riga(), 0, lv.getAdapter().getItemId(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The failed import must not mark the entry downloaded.
		assertEquals(0, intero(db, "SELECT FLG_DOWNLOAD FROM ALLENAMENTI_DOWNLOAD WHERE DES = 'Mancante'"));
		helper.close();
	}
}
