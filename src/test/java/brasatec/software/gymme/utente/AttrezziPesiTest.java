/*
 * Drives the equipment screens as a user would and then checks the database. The list activity is
 * built and a row or button is clicked. The intent it starts is captured and used to build the
 * edit activity, whose confirm, delete or pause is followed by SQL queries on the same GymmeDB the
 * activities use. Each test opens a fresh writable connection in setUp and relies on the rows the
 * helper seeds, such as the eight standard equipment types. Values that spread to exercises are
 * confirmed through an alert dialog, so the tests press a dialog button and idle the main looper
 * before reading results.
 */
package brasatec.software.gymme.utente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Attrezzi dalla home: lista, modifica di un attrezzo, attrezzi personalizzati, pesi predefiniti. */
@RunWith(RobolectricTestRunner.class)
public class AttrezziPesiTest {

	/**
	 * Opened per test; db is the connection used both to seed rows before an activity starts and
	 * to read what the activity wrote.
	 */
	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Turned on before any activity is built so every screen sees it from onCreate; since it
		// is set through a static call, tearDown turns it off again so it does not stay on for
		// later tests.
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
	 * Returns column 0 of the first row as text, or null when the query matches nothing, so a null
	 * result also serves as the check that a row was deleted.
	 */
	private String valore(String sql, String... arg) {
		Cursor c = db.rawQuery(sql, arg);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/** posizione nella lista dell'attrezzo con questa descrizione */
	private int riga(ListView lista, String descrizione) {
		// Each adapter item is a Cursor moved to that row, so the description is read straight
		// from the DES_TIPOATTREZZO column of the list query.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) lista.getAdapter().getItem(i);
			if (descrizione.equals(c.getString(c.getColumnIndex("DES_TIPOATTREZZO"))))
				return i;
		}
		// Failing here, rather than returning -1, keeps a missing row from turning into a click on
		// the wrong position.
		throw new AssertionError("attrezzo non in lista: " + descrizione);
	}

	private Intent apri(AnUtenteAttrezziPesi lista, String descrizione) {
		ListView lv = lista.getListView();
		int i = riga(lv, descrizione);
		// Passes the adapter's own item id so the click listener sees the same row id a real tap
		// would; Robolectric only records the started activity, so the caller builds it from the
		// returned intent.
		lv.performItemClick(null, i, lv.getAdapter().getItemId(i));
		Intent intent = shadowOf(lista).getNextStartedActivity();
		assertEquals(AnUtenteAttrezzoEdit.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Un attrezzo standard: si cambiano i segnapeso e, confermando, passano agli esercizi che lo usano; nome e tipo restano. */
	@Test
	public void modificaAttrezzoStandard() {
		// Seeds an exercise on equipment index "3" so the later copy into ALLENAMENTI_ESERCIZI has
		// a row to update.
		ContentValues cv = new ContentValues();
		cv.put("IND_TIPOATTREZZO", "3");
		cv.put("DES_ESER", "Curl");
		db.insert("ALLENAMENTI_ESERCIZI", null, cv);

		AnUtenteAttrezziPesi lista = Robolectric.buildActivity(AnUtenteAttrezziPesi.class).setup().get();
		assertEquals(8, lista.getListView().getAdapter().getCount());
		AnUtenteAttrezzoEdit edit = Robolectric.buildActivity(AnUtenteAttrezzoEdit.class, apri(lista, "Manubri")).setup().get();
		assertEquals("Manubri", ((TextView) edit.findViewById(R.id.tvTitolo)).getText().toString());
		// For a standard entry both the lledit area and the description field stay hidden, so its
		// name cannot be edited, and the multiplier spinner starts at position 2.
		assertEquals(View.GONE, edit.findViewById(R.id.lledit).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.tvDescrizione).getVisibility());
		assertEquals(2, ((Spinner) edit.findViewById(R.id.spMoltiplicatore)).getSelectedItemPosition());

		((TextView) edit.findViewById(R.id.tvAsta)).setText("1.5");
		((TextView) edit.findViewById(R.id.tvPasso)).setText("1");
		((Spinner) edit.findViewById(R.id.spMoltiplicatore)).setSelection(1);
		// Confirming writes SEGNAPESO_UTENTI at once and leaves the name in TIPI_ATTREZZO
		// untouched; after setSelection(1) the stored multiplier reads "1".
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertEquals(edit.getString(R.string.modifiche_salvate), ShadowToast.getTextOfLatestToast());
		assertEquals("1.5", valore("SELECT VAL_PESO_ASTA FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = '3'"));
		assertEquals("1", valore("SELECT VAL_MOLT_PESO FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = '3'"));
		assertEquals("Manubri", valore("SELECT DES_TIPOATTREZZO FROM TIPI_ATTREZZO WHERE IND_TIPOATTREZZO = '3'"));

		// Only the positive answer to this dialog copies bar weight and multiplier into the
		// exercises that use the equipment; idling the looper lets the click handler finish before
		// the queries.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1.5", valore("SELECT VAL_PESO_ASTA FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'Curl'"));
		assertEquals("1", valore("SELECT VAL_MOLT_PESO FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'Curl'"));
		// The step lands in ESERCIZI as a number that may read "1" or "1.0", so it is compared as
		// a double.
		assertEquals(1.0, Double.parseDouble(valore("SELECT VAL_PASSO FROM ESERCIZI WHERE IND_TIPOATTREZZO = '3'")), 0);
		assertTrue(edit.isFinishing());

		// l'attrezzo standard non si cancella
		edit = Robolectric.buildActivity(AnUtenteAttrezzoEdit.class, apri(lista, "Manubri")).setup().get();
		// elimina is the delete handler called directly with a null view; for a standard entry it
		// only shows a toast and the row stays.
		edit.elimina(null);
		assertEquals(edit.getString(R.string.impossibile_cancellare_attrezzo), ShadowToast.getTextOfLatestToast());
		assertEquals("Manubri", valore("SELECT DES_TIPOATTREZZO FROM TIPI_ATTREZZO WHERE IND_TIPOATTREZZO = '3'"));
	}

	/** Un attrezzo personalizzato: si aggiunge, compare in lista, si rinomina e si cancella. */
	@Test
	public void attrezzoPersonalizzato() {
		// The controller is kept so pause().resume() can be used after each edit; that is what
		// makes the list show the new, renamed or deleted row in this test.
		ActivityController<AnUtenteAttrezziPesi> controller = Robolectric.buildActivity(AnUtenteAttrezziPesi.class).setup();
		AnUtenteAttrezziPesi lista = controller.get();
		lista.findViewById(R.id.btNuovoAttrezzo).performClick();
		Intent nuovo = shadowOf(lista).getNextStartedActivity();
		AnUtenteAttrezzoEdit edit = Robolectric.buildActivity(AnUtenteAttrezzoEdit.class, nuovo).setup().get();
		// A new entry shows the description field but not the lledit area, since there is nothing
		// to delete yet.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tvDescrizione).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.lledit).getVisibility());
		((TextView) edit.findViewById(R.id.tvDescrizione)).setText("Elastico");
		((TextView) edit.findViewById(R.id.tvAsta)).setText("");
		((TextView) edit.findViewById(R.id.tvPasso)).setText("3");
		// The empty bar weight is stored as "0" and the step as typed.
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertTrue(edit.isFinishing());
		String ind = valore("SELECT IND_TIPOATTREZZO FROM TIPI_ATTREZZO WHERE DES_TIPOATTREZZO = 'Elastico' AND RISORSA = 'attrezzi_custom'");
		// On this freshly seeded database the new custom entry gets index "8" and is marked by
		// RISORSA 'attrezzi_custom'; its weight row is created for user 1.
		assertEquals("8", ind);
		assertEquals("3", valore("SELECT VAL_PASSO FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = ? AND _id_user = 1", ind));
		assertEquals("0", valore("SELECT VAL_PESO_ASTA FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = ?", ind));

		controller.pause().resume();
		assertEquals(9, lista.getListView().getAdapter().getCount());
		edit = Robolectric.buildActivity(AnUtenteAttrezzoEdit.class, apri(lista, "Elastico")).setup().get();
		// An existing custom entry shows the lledit area, which holds the delete control.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lledit).getVisibility());
		((TextView) edit.findViewById(R.id.tvDescrizione)).setText("Elastico forte");
		edit.findViewById(R.id.tvIconaOk).performClick();
		// Even with the negative answer to the dialog, the new name reaches both TIPI_ATTREZZO and
		// SEGNAPESO_UTENTI.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Elastico forte", valore("SELECT DES_TIPOATTREZZO FROM TIPI_ATTREZZO WHERE IND_TIPOATTREZZO = '8'"));
		assertEquals("Elastico forte", valore("SELECT DES_TIPOATTREZZO FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = '8'"));

		controller.pause().resume();
		edit = Robolectric.buildActivity(AnUtenteAttrezzoEdit.class, apri(lista, "Elastico forte")).setup().get();
		// Deleting removes the entry from both tables, and after the next resume the list is back
		// to the eight standard rows.
		edit.findViewById(R.id.tvElimina).performClick();
		assertEquals(edit.getString(R.string.attrezzo_eliminato), ShadowToast.getTextOfLatestToast());
		assertNull(valore("SELECT _id FROM TIPI_ATTREZZO WHERE IND_TIPOATTREZZO = '8'"));
		assertNull(valore("SELECT _id FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = '8'"));
		controller.pause().resume();
		assertEquals(8, lista.getListView().getAdapter().getCount());
	}

	/** I pesi predefiniti: si salvano all'uscita, e confermando passano agli esercizi dell'attrezzo. */
	@Test
	public void pesiPredefiniti() {
		// Seeds an exercise on equipment index "1" to receive the bar weight change.
		ContentValues cv = new ContentValues();
		cv.put("IND_TIPOATTREZZO", "1");
		cv.put("DES_ESER", "Panca");
		db.insert("ALLENAMENTI_ESERCIZI", null, cv);

		AnUtenteAttrezziPesi lista = Robolectric.buildActivity(AnUtenteAttrezziPesi.class).setup().get();
		lista.findViewById(R.id.btPesi).performClick();
		Intent intent = shadowOf(lista).getNextStartedActivity();
		assertEquals(AnUtentePesiEdit.class.getName(), intent.getComponent().getClassName());

		ActivityController<AnUtentePesiEdit> controller = Robolectric.buildActivity(AnUtentePesiEdit.class, intent).setup();
		AnUtentePesiEdit pesi = controller.get();
		TextView astaBilanciere = (TextView) pesi.findViewById(R.id.tvAstaBilanciere);
		// Defaults shown on open: 20 for the barbell bar, 0 for the dumbbells, dumbbell multiplier
		// at spinner position 2; opening alone raises no dialog.
		assertEquals("20", astaBilanciere.getText().toString());
		assertEquals("0", ((TextView) pesi.findViewById(R.id.tvAstaManubri)).getText().toString());
		assertEquals(2, ((Spinner) pesi.findViewById(R.id.spMoltManubri)).getSelectedItemPosition());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		astaBilanciere.setText("15");
		// Calling the focus listener with false mimics leaving the field, which raises the dialog
		// whose positive button writes 15 into the exercise.
		astaBilanciere.getOnFocusChangeListener().onFocusChange(astaBilanciere, false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(15.0, Double.parseDouble(valore("SELECT VAL_PESO_ASTA FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'Panca'")), 0);

		((TextView) pesi.findViewById(R.id.tvMassaKettlebell)).setText("");
		// Pausing saves every field to SEGNAPESO_UTENTI; the cleared kettlebell mass is stored as
		// 0 on index "7".
		controller.pause();
		assertEquals(15.0, Double.parseDouble(valore("SELECT VAL_PESO_ASTA FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = '1'")), 0);
		assertEquals(0.0, Double.parseDouble(valore("SELECT VAL_MASSA_AGGIUNTIVA FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = '7'")), 0);
	}
}
