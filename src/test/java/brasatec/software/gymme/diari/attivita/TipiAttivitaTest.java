/*
 * Exercises the activity-type list and its edit screen end to end. In edit mode the list's new
 * button starts the editor with id -1, and saving writes a TIPI_ATTIVITA row. Tapping a row
 * reopens that row for changes, and the context menu deletes it after confirmation. In choice mode
 * a tap instead returns the type to the caller. Each step builds the next activity from the intent
 * the previous one started and checks the database through valore.
 */
package brasatec.software.gymme.diari.attivita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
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

import java.util.concurrent.TimeUnit;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class TipiAttivitaTest {

	/**
	 * The flag is on for every test and reset afterwards, so it does not leak into other classes.
	 */
	@Before
	public void pagato() {
		Kiwi.setPagato(true);
	}

	@After
	public void nonPagato() {
		Kiwi.setPagato(false);
	}

	/**
	 * Opens and closes its own helper on each call, so each query reads whatever the activities
	 * have already written. Returns null when no row matches.
	 */
	static String valore(String sql, String... args) {
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		helper.close();
		return v;
	}

	private TipiAttivitaLista lista(boolean edit) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TipiAttivitaLista.class).putExtra("edit", edit);
		return Robolectric.buildActivity(TipiAttivitaLista.class, i).setup().get();
	}

	/** Posizione nella lista del tipo con quella descrizione. */
	private static int posizione(ListView l, String des) {
		// Linear search over the adapter's cursor rows by the DES column; returns -1 when no row
		// matches.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) l.getAdapter().getItem(i);
			if (des.equals(c.getString(c.getColumnIndex("DES")))) return i;
		}
		return -1;
	}

	private static void scrivi(TipoAttivitaEdit edit, String des) {
		((TextView) edit.findViewById(R.id.descrizione)).setText(des);
	}

	/** Tocca una riga e lascia finire l'animazione che porta all'azione. */
	private static void tocca(ListView l, int pos) {
		shadowOf(l).performItemClick(pos);
		// Two seconds of looper time covers the row animation, so the action behind the tap has
		// run by the time the caller checks.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Dalla schermata principale (edit = true): nuovo tipo, modifica, eliminazione. */
	@Test
	public void nuovoModificaElimina() {
		TipiAttivitaLista lista = lista(true);
		int tipi = lista.getListView().getAdapter().getCount();
		lista.findViewById(R.id.tvNuovo).performClick();
		Intent nuovo = shadowOf(lista).getNextStartedActivity();
		// An id of -1 in the extra is how a new type reaches the edit screen.
		assertEquals(-1, nuovo.getIntExtra("id", 0));

		TipoAttivitaEdit edit = Robolectric.buildActivity(TipoAttivitaEdit.class, nuovo).setup().get();
		scrivi(edit, "Arrampicata");
		edit.findViewById(R.id.icona3).performClick();
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertEquals("3", valore("SELECT ID_ICONA FROM TIPI_ATTIVITA WHERE DES = 'Arrampicata'"));

		// Rebuilding the list gives a cursor that includes the inserted row, so it shows one more
		// entry than before.
		lista = lista(true);
		assertEquals(tipi + 1, lista.getListView().getAdapter().getCount());
		ListView l = lista.getListView();
		tocca(l, posizione(l, "Arrampicata"));
		Intent modifica = shadowOf(lista).getNextStartedActivity();
		assertEquals(TipoAttivitaEdit.class.getName(), modifica.getComponent().getClassName());

		edit = Robolectric.buildActivity(TipoAttivitaEdit.class, modifica).setup().get();
		assertEquals("Arrampicata", ((TextView) edit.findViewById(R.id.descrizione)).getText().toString());
		scrivi(edit, "Boulder");
		edit.findViewById(R.id.tvIconaOk).performClick();
		// Only the description changed, so the icon chosen when the type was inserted is kept.
		assertEquals("3", valore("SELECT ID_ICONA FROM TIPI_ATTIVITA WHERE DES = 'Boulder'"));

		lista = lista(true);
		l = lista.getListView();
		int pos = posizione(l, "Boulder");
		// getChildAt assumes the row at that position is laid out in the list.
		View riga = l.getChildAt(pos);
		l.showContextMenuForChild(riga);
		shadowOf(lista).clickMenuItem(R.id.elimina);
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the confirmation lets the deletion and the refresh run, and the same
		// ListView then shows the original count.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("0", valore("SELECT COUNT(*) FROM TIPI_ATTIVITA WHERE DES = 'Boulder'"));
		assertEquals(tipi, l.getAdapter().getCount());
	}

	/** Una descrizione vuota non si salva (e salvare senza fuoco su un campo non si blocca). */
	@Test
	public void descrizioneVuotaNonSalvata() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TipoAttivitaEdit.class).putExtra("id", -1);
		TipoAttivitaEdit edit = Robolectric.buildActivity(TipoAttivitaEdit.class, i).setup().get();
		// Counted once the screen is open and before saving, so a row saved with an empty
		// description would show as a difference.
		String tipi = valore("SELECT COUNT(*) FROM TIPI_ATTIVITA");
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertEquals(tipi, valore("SELECT COUNT(*) FROM TIPI_ATTIVITA"));
		// la maschera resta aperta per scrivere la descrizione
		assertFalse(edit.isFinishing());
	}

	/** Per la scelta (edit = false) il tipo toccato torna al chiamante con la sua icona. */
	@Test
	public void sceltaDelTipo() {
		TipiAttivitaLista lista = lista(false);
		ListView l = lista.getListView();
		// Relies on the database, as GymmeDB creates it, already holding a Nuoto type with icon 3.
		tocca(l, posizione(l, "Nuoto"));
		assertTrue(lista.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
		assertEquals("Nuoto", shadowOf(lista).getResultIntent().getStringExtra("TipoAttivita"));
		assertEquals(3, shadowOf(lista).getResultIntent().getIntExtra("idIcona", 0));
	}
}
