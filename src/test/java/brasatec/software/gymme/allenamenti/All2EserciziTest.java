/*
 * Drives a workout card's exercise list through Robolectric, starting from the cards screen and
 * following each recorded intent into the screen it opens, then reads the outcome back from the
 * database through DatiProva. Each test seeds a workout with DatiProva.allenamento, opens the list
 * with apriEsercizi, acts on views or dialogs, and idles the main looper before querying rows. The
 * controller field keeps the list activity so a test can pause and resume it between steps. setUp
 * turns the paid flag on and runs AsyncTasks inline, and tearDown undoes both, so background work
 * has finished before each assertion.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInSchede;

/**
 * Gli esercizi di una scheda (All2Esercizi) e le maschere che apre: nuovo esercizio, modifica,
 * ordine, eliminazione, sostituzione, superset, serie e tempi uguali.
 */
@RunWith(RobolectricTestRunner.class)
public class All2EserciziTest {

	private Context ctx;
	/**
	 * Set by apriEsercizi so that tests can drive the lifecycle of the list activity they are
	 * acting on.
	 */
	private ActivityController<All2Esercizi> controller;

	@Before
	public void setUp() {
		// The paid flag is on by default here; iSupersetSonoDellaVersionePro turns it off to check
		// that superset is gated behind it.
		Kiwi.setPagato(true);
		// AsyncTasks run on the calling thread, so any load or save started by a click has
		// finished before the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
		// Restores the default executor so the inline override does not carry into other test
		// classes.
		ShadowPausedAsyncTask.reset();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, such as list reloads posted by a click
		// or a resume.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// All1Schede -> "Esercizi" della prima scheda
	private All2Esercizi apriEsercizi(int idAll) {
		// All1Schede reads this DTO from the "DatiAllenamento" extra; EDIT mode with the seeded id
		// opens the existing workout.
		AllenamentoDTO all = new AllenamentoDTO();
		all.set_id(idAll);
		all.setTIPO_GESTIONE("EDIT");
		All1Schede schede = Robolectric.buildActivity(All1Schede.class,
				new Intent(ctx, All1Schede.class).putExtra("DatiAllenamento", all)).setup().get();
		idle();
		// Robolectric records the intent that tvEsercizi on the first card row would start rather
		// than launching it, so the next line picks it up by hand.
		schede.getListView().getChildAt(0).findViewById(R.id.tvEsercizi).performClick();
		Intent esercizi = shadowOf(schede).getNextStartedActivity();
		// Kept in the field so later steps can pause, resume or restart this same instance.
		controller = Robolectric.buildActivity(All2Esercizi.class, esercizi).setup();
		idle();
		return controller.get();
	}

	private static void tocca(ListView lista, int posizione) {
		// Goes through the list's item-click listener, which is where the screens under test track
		// the selected row.
		shadowOf(lista).performItemClick(posizione);
		idle();
	}

	private static <T extends Activity> T avvia(Class<T> classe, Activity da) {
		Intent i = shadowOf(da).getNextStartedActivity();
		// Checking the target class here makes a wrong navigation fail at this point instead of
		// later with a confusing cast.
		assertEquals(classe.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(classe, i).setup().get();
		idle();
		return a;
	}

	private static void conferma() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// indietro dalla modifica dell'esercizio e "Salva" nel dialogo
	private static void salvaEsercizio(AllenamentoEsercizioEdit edit) {
		// Pressing back after an edit shows the save dialog instead of closing, and tapping
		// llSalva commits; a finishing activity proves the save path ran to the end.
		edit.onBackPressed();
		Dialog salva = ShadowDialog.getLatestDialog();
		salva.findViewById(R.id.llSalva).performClick();
		idle();
		assertTrue(edit.isFinishing());
	}

	private String esercizi(int idAll) {
		// The joined names follow card order and then position, so a single string comparison
		// checks both membership and order.
		return DatiProva.valori(ctx, "SELECT DES_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ? ORDER BY PRG_SCHEDA, PRG_ESER", idAll);
	}

	@Test
	public void aggiungeUnEsercizioDalCatalogoConLeSueSerie() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 1);
		All2Esercizi esercizi = apriEsercizi(idAll);
		esercizi.findViewById(R.id.tvNuovo).performClick();
		Intent catalogo = shadowOf(esercizi).getNextStartedActivity();
		Esercizio nuovo = (Esercizio) catalogo.getSerializableExtra("DatiEsercizio");
		// The new exercise is numbered 2 because the seeded card already holds E1, which is what
		// the later "E1,Squat" assertion confirms.
		assertEquals("NEW", nuovo.getTIPO_GESTIONE());
		assertEquals(2, nuovo.getPRG_ESER());

		// scelta nel catalogo: ricerca e tocco dell'esercizio
		EserciziListaInserimentoInSchede lista = Robolectric.buildActivity(EserciziListaInserimentoInSchede.class, catalogo).setup().get();
		idle();
		((EditText) lista.findViewById(R.id.tvTestoRicerca)).setText("Squat");
		idle();
		// The search narrows the catalog so that row 0 is the Squat entry, and tapping it opens
		// the edit screen for the chosen exercise.
		tocca(lista.getListView(), 0);
		AllenamentoEsercizioEdit edit = avvia(AllenamentoEsercizioEdit.class, lista);
		// One press each on the plus-sets and plus-reps buttons produces the four sets of nine
		// reps asserted below.
		edit.findViewById(R.id.btPiuSerie).performClick();
		edit.findViewById(R.id.btPiuRipetizioni).performClick();
		salvaEsercizio(edit);

		assertEquals("E1,Squat", esercizi(idAll));
		// One series row is written per set, so the series table must agree with the exercise's
		// set and rep counts.
		int idEser = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'Squat'");
		// 4 serie da 9 ripetizioni; l'ultima recupera il tempo di riposo
		assertEquals("1:9:60.0,2:9:60.0,3:9:60.0,4:9:60.0", DatiProva.valori(ctx,
				"SELECT PRG_SERIE || ':' || NUM_RIP || ':' || CAST(TMP_REC AS REAL) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? ORDER BY PRG_SERIE", idEser));
	}

	@Test
	public void modificaUnEsercizioERigeneraLeSerie() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 2);
		All2Esercizi esercizi = apriEsercizi(idAll);
		// il secondo tocco sulla stessa riga apre la modifica
		tocca(esercizi.getListView(), 1);
		// The first tap only selects row 1 (E2); the repeated tap on the same row starts the edit
		// screen.
		tocca(esercizi.getListView(), 1);
		AllenamentoEsercizioEdit edit = avvia(AllenamentoEsercizioEdit.class, esercizi);
		assertEquals("E2", ((EditText) edit.findViewById(R.id.tvDescrizioneEsercizio)).getText().toString());
		// Going from three sets to two and raising the weight one step to 42.5 must rewrite the
		// series rows too, so each remaining series carries 42.5.
		edit.findViewById(R.id.btMenoSerie).performClick();
		edit.findViewById(R.id.btPiuPeso).performClick();
		salvaEsercizio(edit);
		assertEquals("2,42.5", DatiProva.valori(ctx, "SELECT NUM_SERIE || ',' || CAST(PESO_KG AS REAL) FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'E2'"));
		assertEquals("42.5,42.5", DatiProva.valori(ctx,
				"SELECT CAST(s.PESO_KG AS REAL) || '' FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_ESERCIZI e ON s._id_esercizio = e._id WHERE e.DES_ESER = 'E2' ORDER BY s.PRG_SERIE"));
	}

	/** La riga di percentuale scelta nel calcolo del peso salva anche le sue ripetizioni. */
	@Test
	public void laPercentualeSceltaSalvaLeSueRipetizioni() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 1);
		All2Esercizi esercizi = apriEsercizi(idAll);
		esercizi.findViewById(R.id.tvNuovo).performClick();
		EserciziListaInserimentoInSchede lista = avvia(EserciziListaInserimentoInSchede.class, esercizi);
		((EditText) lista.findViewById(R.id.tvTestoRicerca)).setText("Squat");
		idle();
		tocca(lista.getListView(), 0);
		AllenamentoEsercizioEdit edit = avvia(AllenamentoEsercizioEdit.class, lista);
		// Opens the percentage dialog directly; with a maximum of 100, Calcola fills in the rows,
		// and tv85 is one of them.
		edit.percentualiPeso(null);
		Dialog percentuali = ShadowDialog.getLatestDialog();
		((EditText) percentuali.findViewById(R.id.tvMassimale)).setText("100");
		percentuali.findViewById(R.id.btCalcola).performClick();
		View riga = percentuali.findViewById(R.id.tv85);
		riga.performClick();
		salvaEsercizio(edit);
		// The row's tag holds the reps that go with that percentage, and saving must store exactly
		// that value, whatever it is.
		assertEquals(riga.getTag(), DatiProva.valori(ctx, "SELECT NUM_RIP FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'Squat'"));
	}

	/** Dopo una modifica, uscire e tornare sulla maschera non fa perdere la richiesta di salvataggio. */
	@Test
	public void dopoUnaPausaIndietroChiedeAncoraDiSalvare() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 1);
		All2Esercizi esercizi = apriEsercizi(idAll);
		tocca(esercizi.getListView(), 0);
		tocca(esercizi.getListView(), 0);
		ActivityController<AllenamentoEsercizioEdit> edit = Robolectric.buildActivity(AllenamentoEsercizioEdit.class,
				shadowOf(esercizi).getNextStartedActivity()).setup();
		edit.get().findViewById(R.id.btPiuSerie).performClick();
		// A full pause/stop/restart cycle must not lose the pending change, so back still raises
		// the save dialog and the activity does not finish.
		edit.pause().stop().restart().start().resume();
		edit.get().onBackPressed();
		assertFalse(edit.get().isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Dopo "nuovo esercizio" e il ritorno alla lista, si elimina l'esercizio toccato prima. */
	@Test
	public void eliminaLEsercizioToccatoDopoUnNuovoEsercizio() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 2);
		All2Esercizi esercizi = apriEsercizi(idAll);
		// Selects E2 before leaving for the catalog; the selection must survive the pause and
		// resume that follow.
		tocca(esercizi.getListView(), 1);
		esercizi.findViewById(R.id.tvNuovo).performClick();
		// Simulates coming back from the catalog without picking anything; the resume reloads the
		// list.
		controller.pause().resume();
		idle();
		esercizi.findViewById(R.id.tvElimina).performClick();
		conferma();
		// Advances the looper clock two seconds so that delayed work queued by the deletion runs
		// before the names are read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("E1", esercizi(idAll));
	}

	@Test
	public void riordinaEdEliminaGliEsercizi() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 3);
		All2Esercizi esercizi = apriEsercizi(idAll);
		// Row 2 is E3: moving it up gives E1,E3,E2, and moving it down restores the original
		// order.
		tocca(esercizi.getListView(), 2);
		esercizi.findViewById(R.id.tvSpostaSu).performClick();
		assertEquals("E1,E3,E2", esercizi(idAll));
		esercizi.findViewById(R.id.tvSpostaGiu).performClick();
		assertEquals("E1,E2,E3", esercizi(idAll));

		tocca(esercizi.getListView(), 0);
		esercizi.findViewById(R.id.tvElimina).performClick();
		conferma();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("E2,E3", esercizi(idAll));
		// Only E1's series go away; the six left are three for each of E2 and E3.
		assertEquals(6, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_all = ?", idAll));
		assertEquals(ctx.getString(R.string.esercizio_eliminato), ShadowToast.getTextOfLatestToast());
		// senza una riga toccata dopo l'eliminazione non si sostituisce nulla
		esercizi.findViewById(R.id.tvSostituisci).performClick();
		assertNull(shadowOf(esercizi).getNextStartedActivity());
	}

	@Test
	public void sostituisceUnEsercizioConUnoDelCatalogo() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 2);
		All2Esercizi esercizi = apriEsercizi(idAll);
		// Row 1 is E2, which gets replaced by Squat while keeping its place after E1.
		tocca(esercizi.getListView(), 1);
		esercizi.findViewById(R.id.tvSostituisci).performClick();
		EserciziListaSostituisciInSchede catalogo = avvia(EserciziListaSostituisciInSchede.class, esercizi);
		((EditText) catalogo.findViewById(R.id.tvTestoRicerca)).setText("Squat");
		idle();
		tocca(catalogo.getListView(), 0);
		// Confirming the replacement rewrites the exercise and closes the catalog.
		conferma();
		assertTrue(catalogo.isFinishing());
		assertEquals("E1,Squat", esercizi(idAll));
		// le serie restano, con il peso proposto dal passo del nuovo esercizio
		assertEquals("25.0,25.0,25.0", DatiProva.valori(ctx,
				"SELECT CAST(s.PESO_KG AS REAL) || '' FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_ESERCIZI e ON s._id_esercizio = e._id WHERE e.DES_ESER = 'Squat' ORDER BY s.PRG_SERIE"));
	}

	@Test
	public void collegaEserciziInSuperset() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 3);
		All2Esercizi esercizi = apriEsercizi(idAll);
		esercizi.findViewById(R.id.tvSuperset).performClick();
		All2EserciziSuperset superset = avvia(All2EserciziSuperset.class, esercizi);
		// solo esercizi in sequenza: 1 e 3 no, 1 e 2 si'
		tocca(superset.getListView(), 0);
		tocca(superset.getListView(), 2);
		assertEquals(ctx.getString(R.string.sset_controllo_sequenza), ShadowToast.getTextOfLatestToast());
		tocca(superset.getListView(), 1);
		superset.findViewById(R.id.tvCreaSset).performClick();
		// E1 and E2 are linked with SUPERSET_WNEXT 1, while E3 stays unlinked, and E2's recovery
		// drops to 0 so the pair runs without a pause; E1 and E3 keep 90.
		assertEquals("E1:1:90,E2:1:0,E3::90", DatiProva.valori(ctx,
				"SELECT DES_ESER || ':' || SUPERSET_WNEXT || ':' || CAST(TMP_REC AS INTEGER) FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ? ORDER BY PRG_ESER", idAll));
		// The recovery of every E2 series is zeroed along with the exercise itself.
		assertEquals("0,0,0", DatiProva.valori(ctx,
				"SELECT CAST(s.TMP_REC AS INTEGER) FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_ESERCIZI e ON s._id_esercizio = e._id WHERE e.DES_ESER = 'E2'"));
		// un esercizio gia' in un gruppo non si aggiunge; da solo non fa un superset
		tocca(superset.getListView(), 1);
		assertEquals(ctx.getString(R.string.sset_gia_in_gruppo), ShadowToast.getTextOfLatestToast());
		tocca(superset.getListView(), 2);
		superset.findViewById(R.id.tvCreaSset).performClick();
		assertEquals(ctx.getString(R.string.sset_due_esercizi), ShadowToast.getTextOfLatestToast());
		// pulisci: niente piu' superset, i recuperi azzerati tornano a 90
		superset.findViewById(R.id.tvPulisciSset).performClick();
		// Clearing removes every link and puts the zeroed recovery back to 90.
		assertEquals("E1::90,E2::90,E3::90", DatiProva.valori(ctx,
				"SELECT DES_ESER || ':' || SUPERSET_WNEXT || ':' || CAST(TMP_REC AS INTEGER) FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ? ORDER BY PRG_ESER", idAll));
	}

	@Test
	public void iSupersetSonoDellaVersionePro() {
		// With the paid flag off, the superset button must start no activity and show a dialog
		// instead.
		Kiwi.setPagato(false);
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 2);
		All2Esercizi esercizi = apriEsercizi(idAll);
		esercizi.findViewById(R.id.tvSuperset).performClick();
		assertEquals(null, shadowOf(esercizi).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void modificaLeSerieDiUnEsercizio() {
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 1);
		All2Esercizi esercizi = apriEsercizi(idAll);
		// The tvSerie button on the first row opens the series screen for that exercise.
		esercizi.getListView().getChildAt(0).findViewById(R.id.tvSerie).performClick();
		All3Serie serie = avvia(All3Serie.class, esercizi);
		int idEser = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ?", idAll);
		String sql = "SELECT PRG_SERIE || ':' || CAST(PESO_KG AS REAL) || ':' || NUM_RIP_ORI || ':' || CAST(TMP_REC AS INTEGER) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? ORDER BY PRG_SERIE";

		serie.findViewById(R.id.tvNuovo).performClick();
		idle();
		// tvNuovo adds a fourth series at 40 kg, 8 reps and 90 s, and the third keeps its 120 s
		// rest.
		assertEquals("1:40.0:8:90,2:40.0:8:90,3:40.0:8:120,4:40.0:8:90", DatiProva.valori(ctx, sql, idEser));
		ListView lista = serie.getListView();
		// Each button saves at once: row 0 goes from 40 to 42.5 kg and from 8 to 9 reps, and row
		// 1's recovery goes from 90 to 60.
		lista.getChildAt(0).findViewById(R.id.btPiuPeso).performClick();
		idle();
		lista.getChildAt(0).findViewById(R.id.btPiuRipetizioni).performClick();
		idle();
		lista.getChildAt(1).findViewById(R.id.btMenoRecupero).performClick();
		idle();
		assertEquals("1:42.5:9:90,2:40.0:8:60,3:40.0:8:120,4:40.0:8:90", DatiProva.valori(ctx, sql, idEser));
		// Deleting series 2 renumbers the series that followed it, so the former 3 and 4 become 2
		// and 3.
		lista.getChildAt(1).findViewById(R.id.tvElimina).performClick();
		idle();
		// le serie rimaste si rinumerano
		assertEquals("1:42.5:9:90,2:40.0:8:120,3:40.0:8:90", DatiProva.valori(ctx, sql, idEser));
		assertEquals(ctx.getString(R.string.serie_eliminata), ShadowToast.getTextOfLatestToast());
	}

	// "Tempi uguali" per tutto l'allenamento, col recupero proposto diminuito quelle volte
	private static void tempiPerTuttoLAllenamento(All1Schede schede, int diminuzioniRecupero) {
		// Opens the equal-times screen from the cards menu and ticks cbAllenamento, so the times
		// apply to every card rather than only the current one.
		shadowOf(schede).clickMenuItem(R.id.tempi_uguali);
		AllenamentoTempiUguali tempi = avvia(AllenamentoTempiUguali.class, schede);
		tempi.findViewById(R.id.cbAllenamento).performClick();
		for (int i = 0; i < diminuzioniRecupero; i++) tempi.diminuisciRecupero(null);
		tempi.salva(null);
		conferma();
	}

	@Test
	public void tempiUgualiPerLaSchedaOPerTuttoLAllenamento() {
		// The seeded workout has two cards with one exercise each and three series per exercise,
		// so the series query returns six values, card by card.
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 2, 1);
		AllenamentoDTO all = new AllenamentoDTO();
		all.set_id(idAll);
		all.setTIPO_GESTIONE("EDIT");
		All1Schede schede = Robolectric.buildActivity(All1Schede.class,
				new Intent(ctx, All1Schede.class).putExtra("DatiAllenamento", all)).setup().get();
		shadowOf(schede).clickMenuItem(R.id.tempi_uguali);
		AllenamentoTempiUguali tempi = avvia(AllenamentoTempiUguali.class, schede);
		String sql = "SELECT CAST(s.TMP_REC AS INTEGER) FROM ALLENAMENTI_SERIE s WHERE s._id_all = ? ORDER BY s.PRG_SCHEDA, s.PRG_SERIE";

		// solo la prima scheda: recupero 2:30, riposo (ultima serie) 1:30
		tempi.aumentaRecupero(null);
		tempi.diminuisciRiposo(null);
		tempi.salva(null);
		conferma();
		assertTrue(tempi.isFinishing());
		assertEquals("150,150,90,90,90,120", DatiProva.valori(ctx, sql, idAll));
		// Each card's exercise row takes the recovery value too: 150 for card 1, with card 2
		// unchanged at 90.
		assertEquals("150,90", DatiProva.valori(ctx, "SELECT TMP_REC FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ? ORDER BY PRG_SCHEDA", idAll));

		// durata prevista: recuperi 150+150+90 e 24 ripetizioni da 3 secondi
		assertEquals("462,0h7m42s", DatiProva.valori(ctx, "SELECT TMP_DURATA_PREV_SEC || ',' || TMP_DURATA_PREV_DES FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? AND PRG_SCHEDA = 1", idAll));

		// tutto l'allenamento, con i tempi proposti di 2:00
		tempiPerTuttoLAllenamento(schede, 0);
		assertEquals("120,120,120,120,120,120", DatiProva.valori(ctx, sql, idAll));

		// recupero a zero: il riposo resta sull'ultima serie, e i tempi si cambiano ancora dopo
		tempiPerTuttoLAllenamento(schede, 5);
		assertEquals("0,0,120,0,0,120", DatiProva.valori(ctx, sql, idAll));
		tempiPerTuttoLAllenamento(schede, 0);
		assertEquals("120,120,120,120,120,120", DatiProva.valori(ctx, sql, idAll));
	}
}
