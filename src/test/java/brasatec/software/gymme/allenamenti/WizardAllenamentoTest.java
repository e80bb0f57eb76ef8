/*
 * Drives the guided creation of a plan end to end. Each step clicks a button, and avvia checks
 * which activity the previous one started and builds it from that same intent. The database is
 * checked after each save. The header activity gets the DTO with TIPO_GESTIONE WIZARD.
 * Kiwi.setPagato(true) is set before every test and reset after it; the free-version test switches
 * it off itself so it can compare against Licenza's limit.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInSchede;

/**
 * Nuovo allenamento guidato: testata (AllenamentoEdit), schede (AllenamentoSchedeLista e
 * AllenamentoSchedaEdit), scelta della scheda, esercizio dal catalogo con le sue serie, fine.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardAllenamentoTest {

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

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next intent started by da and fails unless it targets classe. It then builds the
	 * activity from that intent, so the extras pass through, and idles the looper so any queued
	 * loading has run.
	 */
	private static <T extends Activity> T avvia(Class<T> classe, Activity da) {
		Intent i = shadowOf(da).getNextStartedActivity();
		assertEquals(classe.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(classe, i).setup().get();
		idle();
		return a;
	}

	// la testata come la prepara DialoghiMenu per il wizard
	private AllenamentoEdit testata() {
		AllenamentoDTO all = new AllenamentoDTO();
		all.setPRG_ALL(UUID.randomUUID().toString());
		all.setFLG_ATTIVO(0);
		all.setDES_ALL("");
		all.setNUM_SETT(4);
		all.setNUM_FREQ(3);
		// This WIZARD mode is carried as far as the scheda handed to the catalog, as checked
		// further down.
		all.setTIPO_GESTIONE("WIZARD");
		return Robolectric.buildActivity(AllenamentoEdit.class,
				new Intent(ctx, AllenamentoEdit.class).putExtra("DatiAllenamento", all)).setup().get();
	}

	@Test
	public void creaUnAllenamentoConSchedeEsercizioESerie() {
		AllenamentoEdit testata = testata();
		// senza descrizione non si prosegue
		testata.findViewById(R.id.btSalva).performClick();
		assertEquals(0, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI"));
		((EditText) testata.findViewById(R.id.etDescrizioneAllenamento)).setText("Forza");
		// One increase takes NUM_SETT from 4 to 5.
		testata.aumentaSettimane(null);
		testata.findViewById(R.id.btSalva).performClick();
		assertTrue(testata.isFinishing());
		// The CAST makes the check hold whether NUM_SETT is stored as 5 or 5.0.
		assertEquals("Forza,5,3,0", DatiProva.valori(ctx, "SELECT DES_ALL || ',' || CAST(NUM_SETT AS INTEGER) || ',' || NUM_FREQ || ',' || FLG_ATTIVO FROM ALLENAMENTI"));
		int idAll = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI");
		// NUM_FREQ 3 produces three default schede numbered 1..3.
		assertEquals("1:Scheda 1,2:Scheda 2,3:Scheda 3", DatiProva.valori(ctx,
				"SELECT PRG_SCHEDA || ':' || DES_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA", idAll));

		// schede: il tocco apre la scheda nel wizard
		AllenamentoSchedeLista schede = avvia(AllenamentoSchedeLista.class, testata);
		// Position 0 is Scheda 1, so renaming it to Petto changes only the first row.
		shadowOf(schede.getListView()).performItemClick(0);
		AllenamentoSchedaEdit scheda = avvia(AllenamentoSchedaEdit.class, schede);
		((EditText) scheda.findViewById(R.id.etDescrizioneScheda)).setText("Petto");
		scheda.findViewById(R.id.btSalva).performClick();
		assertEquals("Petto,Scheda 2,Scheda 3", DatiProva.valori(ctx,
				"SELECT DES_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA", idAll));

		// avanti: scelta della scheda a cui aggiungere gli esercizi
		schede.findViewById(R.id.btAvanti).performClick();
		assertTrue(schede.isFinishing());
		AllenamentoSchedeListaPerInserimentoEsercizi perEsercizi = avvia(AllenamentoSchedeListaPerInserimentoEsercizi.class, schede);
		// Picking the first scheda must open the exercise catalog, with that scheda, still in
		// WIZARD mode, as the DatiScheda extra.
		shadowOf(perEsercizi.getListView()).performItemClick(0);
		Intent catalogo = shadowOf(perEsercizi).getNextStartedActivity();
		assertEquals("brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInSchede", catalogo.getComponent().getClassName());
		Scheda petto = (Scheda) catalogo.getSerializableExtra("DatiScheda");
		assertEquals("Petto", petto.getDES_SCHEDA());
		assertEquals("WIZARD", petto.getTIPO_GESTIONE());

		// l'esercizio scelto dal catalogo, salvato con le sue serie
		EserciziListaInserimentoInSchede lista = Robolectric.buildActivity(EserciziListaInserimentoInSchede.class, catalogo).setup().get();
		idle();
		((EditText) lista.findViewById(R.id.tvTestoRicerca)).setText("Squat");
		// Idling lets the search filter the catalog, so row 0 is the Squat exercise checked later
		// by DES_ESER.
		idle();
		shadowOf(lista.getListView()).performItemClick(0);
		AllenamentoEsercizioEdit edit = avvia(AllenamentoEsercizioEdit.class, lista);
		// Back on the exercise editor shows a dialog; its llSalva stores the exercise together
		// with its series, three in this case.
		edit.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.llSalva).performClick();
		idle();
		assertEquals("Squat", DatiProva.valori(ctx, "SELECT DES_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ?", petto.get_id()));
		assertEquals(3, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_scheda = ?", petto.get_id()));

		// fine del wizard: l'allenamento si apre in gestione completa
		lista.findViewById(R.id.btAvanti).performClick();
		AlertDialog fine = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button of the end dialog leads to All1Schede, where the plan header must
		// show Forza.
		fine.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		All1Schede completo = avvia(All1Schede.class, lista);
		assertEquals("Forza", ((TextView) completo.findViewById(R.id.tvDescrizioneAllenamento)).getText().toString());
	}

	@Test
	public void nellaVersioneFreeIlWizardCreaAlPiuLeSchedeConsentite() {
		// Overrides the paid flag from setUp; tearDown resets it anyway.
		Kiwi.setPagato(false);
		int limite = new Licenza().getSCHEDE_MASSIME_X_ALLENAMENTO();
		AllenamentoEdit testata = testata();
		((EditText) testata.findViewById(R.id.etDescrizioneAllenamento)).setText("Tutti i giorni");
		// Seven increases from 3 would reach 10, but NUM_FREQ is expected to be 7, so the
		// increases stop at seven days.
		for (int i = 0; i < 7; i++) testata.aumentaFrequenza(null);
		testata.findViewById(R.id.btSalva).performClick();
		assertEquals("7", DatiProva.valori(ctx, "SELECT NUM_FREQ FROM ALLENAMENTI"));
		// The number of schede created is the lower of seven days and the free limit; for example,
		// a limit of 3 gives 3 rows.
		assertEquals(Math.min(7, limite), DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SCHEDE"));
	}
}
