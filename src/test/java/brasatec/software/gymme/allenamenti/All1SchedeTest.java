/*
 * Tests the card list of a workout opened for editing (All1Schede) and the screens it starts. Each
 * test builds a workout with DatiProva, opens it with an AllenamentoDTO in EDIT mode, and acts on
 * the selected row through the toolbar or the menu. It then reads the tables back as comma-joined
 * strings. The paid flag is on by default; the free-version test turns it off to hit the card
 * limit and the Pro dialog.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;

/**
 * Le schede di un allenamento aperto in gestione completa (All1Schede): nuova, modifica, ordine,
 * copia, spostamento, eliminazione e il limite di schede della versione free.
 */
@RunWith(RobolectricTestRunner.class)
public class All1SchedeTest {

	private Context ctx;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Kept as a field so ritorno can pause and resume the same activity that apri built.
	 */
	private ActivityController<All1Schede> controller;

	/**
	 * The DTO's row id and TIPO_GESTIONE "EDIT" are all the activity receives; the idle lets
	 * whatever setup posted to the main looper run before the test touches the list.
	 */
	private All1Schede apri(int idAll) {
		AllenamentoDTO all = new AllenamentoDTO();
		all.set_id(idAll);
		all.setTIPO_GESTIONE("EDIT");
		Intent i = new Intent(ctx, All1Schede.class).putExtra("DatiAllenamento", all);
		controller = Robolectric.buildActivity(All1Schede.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	// ritorno alla lista dopo una maschera di modifica
	private void ritorno() {
		// Pausing and resuming reruns the activity's resume path; the header test at the end
		// relies on this to see the saved description.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The item click selects the row, and the toolbar actions that follow work on that selection.
	 */
	private void tocca(ListView lista, int posizione) {
		shadowOf(lista).performItemClick(posizione);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Descriptions come back comma-joined in PRG_SCHEDA order, so "S1,S3,S2" reads as the card
	 * order.
	 */
	private String schede(int idAll) {
		return DatiProva.valori(ctx, "SELECT DES_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA", idAll);
	}

	@Test
	public void aggiungeEModificaUnaScheda() {
		// Judging by the expected card and exercise names, the last two arguments are the number
		// of cards and the number of exercises per card.
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 1);
		All1Schede schede = apri(idAll);

		schede.findViewById(R.id.tvNuovo).performClick();
		Intent nuova = shadowOf(schede).getNextStartedActivity();
		assertEquals(AllenamentoSchedaEdit.class.getName(), nuova.getComponent().getClassName());
		AllenamentoSchedaEdit edit = Robolectric.buildActivity(AllenamentoSchedaEdit.class, nuova).setup().get();
		((EditText) edit.findViewById(R.id.etDescrizioneScheda)).setText("Gambe");
		((Spinner) edit.findViewById(R.id.spGiorno)).setSelection(3);
		edit.findViewById(R.id.btSalva).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("S1,Gambe", schede(idAll));
		// The new card takes PRG_SCHEDA 2, after the existing one, and spinner position 3 is
		// stored as GIORNO_ALL 3.
		assertEquals("2,3", DatiProva.valori(ctx, "SELECT PRG_SCHEDA || ',' || GIORNO_ALL FROM ALLENAMENTI_SCHEDE WHERE DES_SCHEDA = 'Gambe'"));

		// modifica della scheda selezionata (la seconda)
		ritorno();
		// Position 1 is the new card "Gambe", which the edit screen must load before the rename.
		tocca(schede.getListView(), 1);
		schede.findViewById(R.id.tvModifica).performClick();
		edit = Robolectric.buildActivity(AllenamentoSchedaEdit.class, shadowOf(schede).getNextStartedActivity()).setup().get();
		assertEquals("Gambe", ((EditText) edit.findViewById(R.id.etDescrizioneScheda)).getText().toString());
		((EditText) edit.findViewById(R.id.etDescrizioneScheda)).setText("Gambe e glutei");
		edit.findViewById(R.id.btSalva).performClick();
		assertEquals("S1,Gambe e glutei", schede(idAll));
	}

	@Test
	public void spostaUnaSchedaSuEGiu() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 3, 1);
		All1Schede schede = apri(idAll);
		// Position 2 is S3: up once gives S1,S3,S2, up again puts it first, and down puts it back
		// in the middle.
		tocca(schede.getListView(), 2);
		schede.findViewById(R.id.tvSpostaSu).performClick();
		assertEquals("S1,S3,S2", schede(idAll));
		schede.findViewById(R.id.tvSpostaSu).performClick();
		assertEquals("S3,S1,S2", schede(idAll));
		schede.findViewById(R.id.tvSpostaGiu).performClick();
		assertEquals("S1,S3,S2", schede(idAll));
	}

	@Test
	public void copiaUnaSchedaConEserciziESerie() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 2, 2);
		All1Schede schede = apri(idAll);
		tocca(schede.getListView(), 0);
		shadowOf(schede).clickMenuItem(R.id.copia);
		// The copy is appended last with " 2" added to its name, and the next check shows it
		// numbered PRG_SCHEDA 3.
		assertEquals("S1,S2,S1 2", schede(idAll));
		int idCopia = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI_SCHEDE WHERE DES_SCHEDA = 'S1 2'");
		assertEquals(3, DatiProva.intero(ctx, "SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = ?", idCopia));
		assertEquals("E1,E2", DatiProva.valori(ctx, "SELECT DES_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? ORDER BY PRG_ESER", idCopia));
		// The copy carries six series, two exercises with three each, all rewritten with the
		// copy's PRG_SCHEDA 3.
		assertEquals(6, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_scheda = ? AND PRG_SCHEDA = 3", idCopia));
		// l'originale resta com'era
		assertEquals(6, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_SCHEDE c ON s._id_scheda = c._id WHERE c.DES_SCHEDA = 'S1'"));
	}

	@Test
	public void spostaUnaSchedaInUnAltroAllenamento() {
		int origine = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 3, 1);
		int destinazione = DatiProva.allenamento(ctx, "Ipertrofia", "2026-02-01", 1, 1);
		All1Schede schede = apri(origine);
		tocca(schede.getListView(), 0);
		shadowOf(schede).clickMenuItem(R.id.sposta);
		Intent scelta = shadowOf(schede).getNextStartedActivity();
		// The move starts AllenamentiListaSpostaScheda; the idle lets its list fill before a row
		// is touched.
		AllenamentiListaSpostaScheda lista = Robolectric.buildActivity(AllenamentiListaSpostaScheda.class, scelta).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// allenamenti in ordine di nome: Forza, Ipertrofia
		tocca(lista.getListView(), 1);
		// Touching a target finishes the picker at once, with no confirmation.
		assertTrue(lista.isFinishing());
		assertEquals("S2,S3", schede(origine));
		// The remaining cards are renumbered 1 and 2, leaving no gap where S1 was.
		assertEquals("1,2", DatiProva.valori(ctx, "SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA", origine));
		assertEquals("S1,S1", schede(destinazione));
		// The moved card becomes number 2 in the target and its series carry that number; its
		// exercises take the target's PRG_ALL.
		assertEquals("2", DatiProva.valori(ctx, "SELECT DISTINCT s.PRG_SCHEDA FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_SCHEDE c ON s._id_scheda = c._id WHERE c._id_all = ? AND c.PRG_SCHEDA = 2", destinazione));
		assertEquals("PRG-Ipertrofia", DatiProva.valori(ctx, "SELECT DISTINCT PRG_ALL FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ?", destinazione));
	}

	@Test
	public void eliminaUnaSchedaMaNonLUltima() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 2, 1);
		int idS1 = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI_SCHEDE WHERE DES_SCHEDA = 'S1'");
		All1Schede schede = apri(idAll);
		// No row was touched, and the assertions show the delete acting on the first card, S1.
		schede.findViewById(R.id.tvElimina).performClick();
		AlertDialog conferma = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("S2", schede(idAll));
		// Exercises and series of the deleted card are summed, so both must be zero for the check
		// to pass.
		assertEquals(0, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_scheda = ?", idS1)
				+ DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ?", idS1));

		// S2 is now the only card, so this delete is refused and only a toast is shown.
		schede.findViewById(R.id.tvElimina).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("S2", schede(idAll));
		assertEquals(ctx.getString(R.string.ultima_scheda), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laVersioneFreeLimitaLeSchedeEOffreLaPro() {
		Kiwi.setPagato(false);
		// The limit is read from Licenza, so the test follows whatever cap the free version
		// applies.
		int limite = new Licenza().getSCHEDE_MASSIME_X_ALLENAMENTO();
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", limite, 1);
		All1Schede schede = apri(idAll);
		schede.findViewById(R.id.tvNuovo).performClick();
		// Nothing started at the limit; a Pro dialog is shown instead.
		assertEquals(null, shadowOf(schede).getNextStartedActivity());
		AlertDialog pro = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(pro);
		assertTrue(pro.isShowing());
		// copia e spostamento sono della versione Pro
		shadowOf(schede).clickMenuItem(R.id.copia);
		shadowOf(schede).clickMenuItem(R.id.sposta);
		assertEquals(null, shadowOf(schede).getNextStartedActivity());
		// Neither the copy nor the move changed the card count in the free version.
		assertEquals(limite, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", idAll));
	}

	@Test
	public void modificaLaTestataDellAllenamento() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 1);
		All1Schede schede = apri(idAll);
		schede.findViewById(R.id.tvModificaAll).performClick();
		Intent i = shadowOf(schede).getNextStartedActivity();
		AllenamentoEdit testata = Robolectric.buildActivity(AllenamentoEdit.class, i).setup().get();
		assertEquals("Forza", ((EditText) testata.findViewById(R.id.etDescrizioneAllenamento)).getText().toString());
		((EditText) testata.findViewById(R.id.etDescrizioneAllenamento)).setText("Forza massima");
		// Called with a null view as a click handler; the saved NUM_SETT checked below is 3.
		testata.diminuisciSettimane(null);
		testata.findViewById(R.id.btSalva).performClick();
		assertTrue(testata.isFinishing());
		// NUM_SETT is cast to INTEGER so the joined string reads 3, whatever numeric form the
		// column holds.
		assertEquals("Forza massima,3", DatiProva.valori(ctx, "SELECT DES_ALL || ',' || CAST(NUM_SETT AS INTEGER) FROM ALLENAMENTI WHERE _id = ?", idAll));
		// Saving the header keeps the existing card.
		assertEquals(1, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", idAll));
		// Resume reloads the header, so the list shows the new description.
		ritorno();
		assertEquals("Forza massima", ((android.widget.TextView) schede.findViewById(R.id.tvDescrizioneAllenamento)).getText().toString());
	}
}
