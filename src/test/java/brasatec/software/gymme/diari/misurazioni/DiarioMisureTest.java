/*
 * Robolectric tests for the body-measurement diary. A click on the list screen does not open the
 * next screen here, so the test takes the intent the list asked to start from its shadow and
 * builds that screen by hand. Saved rows are then checked with valore and numero from
 * DiarioPesoTest. The list is opened with idUtente 0, yet the queries expect _id_utente 1, so the
 * rows end up under user 1.
 */
package brasatec.software.gymme.diari.misurazioni;

import static brasatec.software.gymme.diari.misurazioni.DiarioPesoTest.numero;
import static brasatec.software.gymme.diari.misurazioni.DiarioPesoTest.valore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import brasatec.software.gymme.R;

@RunWith(RobolectricTestRunner.class)
public class DiarioMisureTest {

	/**
	 * Turns on the static paid flag of Kiwi before each test; nonPagato turns it off afterwards,
	 * so the state does not carry into later tests.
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
	 * Builds a new list activity through the full setup lifecycle on every call, so its adapter
	 * shows what is in the database at that moment; tests call it again after a save to see the
	 * new count.
	 */
	private DiarioMisureLista lista() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioMisureLista.class).putExtra("idUtente", 0);
		return Robolectric.buildActivity(DiarioMisureLista.class, i).setup().get();
	}

	private static void scrivi(android.app.Activity a, int id, String testo) {
		((TextView) a.findViewById(id)).setText(testo);
	}

	/** Nuove misure dalla lista: solo le misure attive nelle opzioni, i campi vuoti restano ''. */
	@Test
	public void nuoveMisure() throws Exception {
		// Switches off the glutei measure before any activity is built, with commit so the value
		// is written at once. The edit screen then hides that field when it starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_MIS_GLUTEI_key), false).commit();
		DiarioMisureLista lista = lista();
		lista.findViewById(R.id.tvNuovo).performClick();
		// The intent the click asked to start is read from the shadow and used to build
		// DiarioMisureEdit.
		Intent nuovo = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioMisureEdit.class.getName(), nuovo.getComponent().getClassName());

		DiarioMisureEdit edit = Robolectric.buildActivity(DiarioMisureEdit.class, nuovo).setup().get();
		assertEquals(View.GONE, edit.findViewById(R.id.llGlutei).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.llVita).getVisibility());
		scrivi(edit, R.id.etVita, "82");
		scrivi(edit, R.id.etBicCont, "38");
		scrivi(edit, R.id.etBicContSx, "37.5");
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertTrue(edit.isFinishing());

		// TARGET '0' marks a normal diary entry; the goal screen uses '1'.
		assertEquals(82, numero("SELECT VITA FROM DIARIO_MISURE WHERE TARGET = '0' AND _id_utente = 1"), 0.001);
		assertEquals(37.5, numero("SELECT BICIPITE_CONT_SX FROM DIARIO_MISURE"), 0.001);
		// A field left blank is stored as an empty string rather than as null or zero.
		assertEquals("", valore("SELECT COLLO FROM DIARIO_MISURE"));
		assertEquals(1, lista().getListView().getAdapter().getCount());

		// l'esportazione in CSV scrive anche la riga con gli ultimi campi vuoti
		Environment.getExternalStorageDirectory().mkdirs();
		lista = lista();
		lista.findViewById(R.id.tvExport).performClick();
		// The export button opens a dialog; clicking llSalva in it writes the CSV file into
		// Gymme/LOGS_EXPORT under external storage.
		ShadowDialog.getLatestDialog().findViewById(R.id.llSalva).performClick();
		File[] csv = new File(Environment.getExternalStorageDirectory(), "Gymme/LOGS_EXPORT").listFiles();
		// With one saved entry the exported file has two lines.
		assertEquals(2, Files.readAllLines(csv[0].toPath()).size());
	}

	/** L'obiettivo delle misure e' una sola riga TARGET = '1' per utente, modificabile ed eliminabile. */
	@Test
	public void obiettivoMisure() {
		DiarioMisureLista lista = lista();
		lista.findViewById(R.id.tvTarget).performClick();
		Intent target = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioMisureTarget.class.getName(), target.getComponent().getClassName());

		DiarioMisureTarget t = Robolectric.buildActivity(DiarioMisureTarget.class, target).setup().get();
		// No goal is saved yet, so the delete button is hidden.
		assertEquals(View.GONE, t.findViewById(R.id.tvElimina).getVisibility());
		// niente da salvare: resta aperta
		t.findViewById(R.id.tvIconaOk).performClick();
		assertTrue(!t.isFinishing());
		scrivi(t, R.id.etVita, "78");
		t.findViewById(R.id.tvIconaOk).performClick();
		assertEquals(78, numero("SELECT VITA FROM DIARIO_MISURE WHERE TARGET = '1' AND _id_utente = 1"), 0.001);

		// Reopening with the same intent loads the goal just saved into etVita.
		t = Robolectric.buildActivity(DiarioMisureTarget.class, target).setup().get();
		assertEquals(78, Double.parseDouble(((TextView) t.findViewById(R.id.etVita)).getText().toString()), 0.001);
		scrivi(t, R.id.etVita, "76");
		t.findViewById(R.id.tvIconaOk).performClick();
		// There is still one goal row: the second save updated it instead of inserting another.
		assertEquals("1", valore("SELECT COUNT(*) FROM DIARIO_MISURE WHERE TARGET = '1'"));
		assertEquals(76, numero("SELECT VITA FROM DIARIO_MISURE WHERE TARGET = '1'"), 0.001);
		// l'obiettivo non e' un diario
		assertEquals(0, lista().getListView().getAdapter().getCount());

		t = Robolectric.buildActivity(DiarioMisureTarget.class, target).setup().get();
		t.findViewById(R.id.tvElimina).performClick();
		// The goal was the only row, so deleting it leaves the table empty.
		assertEquals("0", valore("SELECT COUNT(*) FROM DIARIO_MISURE"));
	}
}
