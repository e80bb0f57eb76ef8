/*
 * Exercises the activity diary. DiarioAttivitaLista opens DiarioAttivitaEdit for new and existing
 * entries. The edit screen asks TipiAttivitaLista for a type and gets it back as an activity
 * result, and saving writes DIARIO_ATTIVITA. Results and dialog clicks are fed in through
 * Robolectric shadows. The stored rows are then read with TipiAttivitaTest.valore, which opens its
 * own connection for each query.
 */
package brasatec.software.gymme.diari.attivita;

import static brasatec.software.gymme.diari.attivita.TipiAttivitaTest.valore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.Calendar;
import android.app.Dialog;
import android.widget.TimePicker;
import org.robolectric.shadows.ShadowDialog;
import android.app.AlertDialog;
import android.view.Window;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import brasatec.software.gymme.db.GymmeDB;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.R;

@RunWith(RobolectricTestRunner.class)
public class DiarioAttivitaTest {

	@Before
	public void pagato() {
		Kiwi.setPagato(true);
	}

	@After
	public void nonPagato() {
		Kiwi.setPagato(false);
	}

	/**
	 * Builds a new list through the full lifecycle on each call, so it reads the table as it is at
	 * that moment.
	 */
	private DiarioAttivitaLista lista() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioAttivitaLista.class);
		return Robolectric.buildActivity(DiarioAttivitaLista.class, i).setup().get();
	}

	/** Nuova attivita' dalla lista col tipo scelto, poi modificata: tipo e icona restano. */
	@Test
	public void nuovaAttivitaEModifica() {
		DiarioAttivitaLista lista = lista();
		lista.findViewById(R.id.tvNuovo).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// is examined once.
		Intent nuova = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioAttivitaEdit.class.getName(), nuova.getComponent().getClassName());

		DiarioAttivitaEdit edit = Robolectric.buildActivity(DiarioAttivitaEdit.class, nuova).setup().get();
		edit.findViewById(R.id.tvRicercaTipo).performClick();
		Intent cerca = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(TipiAttivitaLista.class.getName(), cerca.getComponent().getClassName());
		// The default passed is true, so this holds only if the caller put edit = false, which
		// opens the type list for choosing.
		assertTrue(!cerca.getBooleanExtra("edit", true));
		// Delivers the result the type list sends on a choice: type Corsa and icon 1.
		shadowOf(edit).receiveResult(cerca, Activity.RESULT_OK,
				new Intent().putExtra("TipoAttivita", "Corsa").putExtra("idIcona", 1));
		((TextView) edit.findViewById(R.id.tvDescrizione)).setText("Parco");
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertEquals("Corsa", valore("SELECT IND_TIPO_ATT FROM DIARIO_ATTIVITA WHERE DES = 'Parco'"));
		// No times were set, so the saved duration is the default of one hour, written as 01h00m.
		assertEquals("01h00m", valore("SELECT TMP_DURATA_DES FROM DIARIO_ATTIVITA"));

		lista = lista();
		assertEquals(1, lista.getListView().getAdapter().getCount());
		shadowOf(lista.getListView()).performItemClick(0);
		Intent modifica = shadowOf(lista).getNextStartedActivity();
		// Touching the only row opens the edit screen in EDIT mode for that entry.
		assertEquals("EDIT", modifica.getStringExtra("tipoGestione"));

		edit = Robolectric.buildActivity(DiarioAttivitaEdit.class, modifica).setup().get();
		// tornando dalla scelta senza sceglierne uno il tipo resta
		edit.findViewById(R.id.tvRicercaTipo).performClick();
		cerca = shadowOf(edit).getNextStartedActivityForResult().intent;
		// An empty TipoAttivita on RESULT_OK must leave the current type and icon as they are.
		shadowOf(edit).receiveResult(cerca, Activity.RESULT_OK, new Intent().putExtra("TipoAttivita", ""));
		((TextView) edit.findViewById(R.id.tvDescrizione)).setText("Lungofiume");
		edit.findViewById(R.id.tvIconaOk).performClick();
		// Still one row, because saving in EDIT mode updates the entry rather than adding a second
		// one.
		assertEquals("1", valore("SELECT COUNT(*) FROM DIARIO_ATTIVITA"));
		assertEquals("Corsa", valore("SELECT IND_TIPO_ATT FROM DIARIO_ATTIVITA WHERE DES = 'Lungofiume'"));
		assertEquals("1", valore("SELECT ID_ICONA FROM DIARIO_ATTIVITA"));
	}

	/** Orari: inizio e durata dal dialogo danno l'ora di fine. */
	@Test
	public void orariDaDurata() {
		// Opened directly with id -1 and NEW mode; the data extra is a Calendar, passed as a
		// Serializable.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioAttivitaEdit.class)
				.putExtra("idDiarioAttivita", -1).putExtra("tipoGestione", "NEW")
				.putExtra("data", Calendar.getInstance());
		DiarioAttivitaEdit edit = Robolectric.buildActivity(DiarioAttivitaEdit.class, i).setup().get();
		edit.findViewById(R.id.btDurata).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		TimePicker inizio = (TimePicker) dialogo.findViewById(R.id.tpOraInizio);
		TimePicker durata = (TimePicker) dialogo.findViewById(R.id.tpDurata);
		// The start picker opens at hour 12 for a new entry.
		assertEquals(12, (int) inizio.getCurrentHour());
		inizio.setCurrentHour(18);
		inizio.setCurrentMinute(40);
		durata.setCurrentHour(1);
		durata.setCurrentMinute(30);
		dialogo.findViewById(R.id.llSalva).performClick();
		assertEquals("18:40", ((TextView) edit.findViewById(R.id.btOraInizio)).getText().toString());
		// The end time is start plus duration: 18:40 + 1:30 = 20:10.
		assertEquals("20:10", ((TextView) edit.findViewById(R.id.btOraFine)).getText().toString());
		assertEquals("01h30m", ((TextView) edit.findViewById(R.id.btDurata)).getText().toString());
	}

	/** "Elimina esportati" dal menu, confermato: restano solo le attivita' non esportate. */
	@Test
	public void eliminaEsportati() {
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		// The helper is closed after each write, and getWritableDatabase opens it again for the
		// later insert.
		helper.getWritableDatabase().execSQL("INSERT INTO DIARIO_ATTIVITA (DATA, DES) VALUES ('2026-03-01', 'Corsa'), ('2026-03-02', 'Nuoto')");
		helper.close();
		DiarioAttivitaLista lista = lista();
		// Marks every row present now as exported: Corsa and Nuoto.
		lista.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.marcaTuttiEsportati));
		// Bici is added after the marking, so it stays not exported.
		helper.getWritableDatabase().execSQL("INSERT INTO DIARIO_ATTIVITA (DATA, DES) VALUES ('2026-03-03', 'Bici')");
		helper.close();

		lista.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.eliminaEsportati));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper by the confirmation, so the deletion and the
		// list reload finish before the checks.
		ShadowLooper.idleMainLooper();

		// group_concat joins the remaining descriptions; Bici alone means both exported rows were
		// removed.
		assertEquals("Bici", valore("SELECT group_concat(DES) FROM DIARIO_ATTIVITA"));
		assertEquals(1, lista.getListView().getAdapter().getCount());
		// The title carries the row count in parentheses, now 1.
		assertTrue(((TextView) lista.findViewById(R.id.tvTitolo)).getText().toString().endsWith("(1)"));
	}
}
