/*
 * Drives the session screen EsecuzioneAllenamentoDiOggi under Robolectric and follows each screen
 * it opens: progress, superset details with past executions, machine adjustments, the body-weight
 * prompt and the exercise action menu. Each test first changes fixture rows with raw SQL through
 * sql(). It then builds the session from intentEsecuzione(), so those changes are loaded, and
 * triggers a handler or a click. The started Intent is taken from the activity shadow and used to
 * build the target activity. Assertions read list counts and view text, or query the database
 * through DatiProva.valore, which returns the stored value as a string.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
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

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

@RunWith(RobolectricTestRunner.class)
public class EsecuzioneDettagliTest {

	/**
	 * Robolectric application context, shared by the database helpers, the fixture and every
	 * Intent built here.
	 */
	private Context ctx;
	/**
	 * A new fixture is made for each test; its ids idScheda1, idAll and idPanca are what every
	 * query and Intent below refers to.
	 */
	private DatiProva dati;

	@Before
	public void setUp() {
		// Kiwi.setPagato is a static switch, so it is set before each test and reset in tearDown
		// to keep the paid state from leaking into other test classes.
		Kiwi.setPagato(true);
		ctx = RuntimeEnvironment.getApplication();
		dati = new DatiProva(ctx);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Opens a new GymmeDB helper for each statement and closes it, so each change is written
	 * before the activity under test opens its own helper; ids are concatenated into the SQL, not
	 * bound.
	 */
	private void sql(String s) {
		GymmeDB h = new GymmeDB(ctx);
		h.getWritableDatabase().execSQL(s);
		h.close();
	}

	private Esercizio esercizio(int id) {
		Esercizio e = new Esercizio();
		e.val(id, ctx);
		return e;
	}

	/**
	 * Loads the card and the training again on every call, so updates made with sql() beforehand
	 * travel in the DatiScheda and DatiAllenamento extras the session is launched with.
	 */
	private Intent intentEsecuzione() {
		Scheda scheda = new Scheda();
		scheda.val(dati.idScheda1, ctx);
		AllenamentoDTO all = new AllenamentoDTO();
		DatiProva.carica(ctx, all, dati.idAll);
		Intent i = new Intent(ctx, EsecuzioneAllenamentoDiOggi.class);
		i.putExtra("DatiScheda", scheda);
		i.putExtra("DatiAllenamento", all);
		return i;
	}

	/** L'avanzamento della sessione: un rigo per esercizio con le serie fatte su quelle previste. */
	@Test
	public void avanzamentoDellaSessione() {
		// Only the first of the bench press sets is marked done, which gives the "1 of 2" row
		// checked below.
		sql("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE _id_esercizio = " + dati.idPanca + " AND PRG_SERIE = 1");
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		// The public handler is called directly with the view it belongs to, rather than
		// simulating a tap.
		es.avanzamenti(es.findViewById(R.id.pbAvanzamento));
		// getNextStartedActivity removes the Intent from the shadow's queue, so each started
		// screen can be read only once.
		Intent i = shadowOf(es).getNextStartedActivity();
		assertEquals(AvanzamentoAllenamento.class.getName(), i.getComponent().getClassName());

		AvanzamentoAllenamento av = Robolectric.buildActivity(AvanzamentoAllenamento.class, i).setup().get();
		ListView lista = av.getListView();
		assertEquals(2, lista.getCount());
		// A ListView has no child views until it is measured and laid out; without these two calls
		// getChildAt(0) would be null.
		lista.measure(0, 0);
		lista.layout(0, 0, 1000, 2000);
		TextView serie = (TextView) lista.getChildAt(0).findViewById(R.id.tvDesSerie);
		assertEquals("1 " + av.getString(R.string.serie_fatte_su) + " 2", serie.getText().toString());
		// Only the substring 33 is checked, so the test does not depend on decimals or on the
		// percent sign in the label.
		assertTrue(((TextView) av.findViewById(R.id.tvPercAvanzamento)).getText().toString().contains("33"));
	}

	/** I dettagli del superset elencano i suoi esercizi; toccandone uno si aprono le ultime esecuzioni. */
	@Test
	public void dettagliSupersetEUltimeEsecuzioni() {
		// Every exercise of the first card gets the same superset mark, which is what merges them
		// into a single session step.
		sql("UPDATE ALLENAMENTI_ESERCIZI SET SUPERSET_WNEXT = 'A' WHERE _id_scheda = " + dati.idScheda1);
		// una sessione passata nel diario con la panca
		sql("INSERT INTO DIARIO_SCHEDA (PRG_DIARIO, DATA, DES_SCHEDA) VALUES ('d1', '2026-12-01', 'Petto')");
		// The two DIARIO_SERIE rows below belong to this exercise of session d1; they are the two
		// rows UltimeEsecEser must list.
		sql("INSERT INTO DIARIO_ESERCIZI (PRG_DIARIO, PRG_ESER, DES_ESER, RISORSA) VALUES ('d1', 1, 'Panca piana', 'panca_piana')");
		sql("INSERT INTO DIARIO_SERIE (PRG_DIARIO, PRG_ESER, PRG_SERIE, NUM_RIP, PESO_KG, IND_VAR) VALUES ('d1', 1, 1, '10', 20, '+')");
		sql("INSERT INTO DIARIO_SERIE (PRG_DIARIO, PRG_ESER, PRG_SERIE, NUM_RIP, PESO_KG, IND_VAR) VALUES ('d1', 1, 2, '8', 22.5, '')");

		// in sessione il superset e' un solo passo, con le serie dei due esercizi insieme
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		assertEquals(3, es.getListView().getCount());
		es.dettagliSuperset(es.findViewById(R.id.tvDettaglioSuperset));
		Intent i = shadowOf(es).getNextStartedActivity();
		assertEquals(DettagliSuperset.class.getName(), i.getComponent().getClassName());
		// TIPO_GESTIONE is added to the captured Intent before DettagliSuperset is built; with it,
		// the item click below is expected to start UltimeEsecEser.
		i.putExtra("TIPO_GESTIONE", "DIARI");
		DettagliSuperset ds = Robolectric.buildActivity(DettagliSuperset.class, i).setup().get();
		ListView lista = ds.getListView();
		assertEquals(2, lista.getCount());
		// Fires the list's item click listener for the first row, whose past executions are then
		// expected under the title Panca piana.
		shadowOf(lista).performItemClick(0);
		Intent ultime = shadowOf(ds).getNextStartedActivity();
		assertEquals(UltimeEsecEser.class.getName(), ultime.getComponent().getClassName());

		UltimeEsecEser ue = Robolectric.buildActivity(UltimeEsecEser.class, ultime).setup().get();
		assertEquals("Panca piana", ((TextView) ue.findViewById(R.id.tvTitolo)).getText().toString());
		assertEquals(2, ue.getListView().getCount());
	}

	/** Le regolazioni dell'esercizio si salvano uscendo e tornano alla sessione. */
	@Test
	public void regolazioniEsercizio() {
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		es.regolazioniEsercizio(es.findViewById(R.id.tvRegolazioni));
		Intent i = shadowOf(es).getNextStartedActivity();
		assertEquals(EsecuzioneEsercizioRegolazioni.class.getName(), i.getComponent().getClassName());
		EsecuzioneEsercizioRegolazioni reg = Robolectric.buildActivity(EsecuzioneEsercizioRegolazioni.class, i).setup().get();
		((SeekBar) reg.findViewById(R.id.barraRegolazione1)).setProgress(4);
		((TextView) reg.findViewById(R.id.tvDesRegolazione1)).setText("Sedile ");
		((TextView) reg.findViewById(R.id.note)).setText("schiena aderente");
		// Leaving with back is what saves the adjustments and sets the result; the database and
		// the result Intent are read right after.
		reg.onBackPressed();

		// The seek bar progress 4 is stored as REG1 and the note as NOTA on the bench press row.
		assertEquals("4", DatiProva.valore(ctx, "SELECT REG1 FROM ALLENAMENTI_ESERCIZI WHERE _id = ?", "" + dati.idPanca));
		assertEquals("schiena aderente", DatiProva.valore(ctx, "SELECT NOTA FROM ALLENAMENTI_ESERCIZI WHERE _id = ?", "" + dati.idPanca));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		Esercizio ritorno = (Esercizio) shadowOf(reg).getResultIntent().getSerializableExtra("DatiEsercizio");
		// The label was typed with a trailing space; the expected text is that label followed by
		// the progress value.
		assertEquals("Sedile 4", new Selettori(ctx).desSelettoriNote(ritorno));
		// Robolectric does not pass results between activities, so the result is delivered to the
		// session by hand, with the original Intent as the request.
		shadowOf(es).receiveResult(i, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("Sedile 4", ((TextView) es.findViewById(R.id.tvRegolazioni)).getText().toString());
	}

	/** Con la richiesta del peso attiva, la sessione si apre col dialogo; il peso va nel diario del peso. */
	@Test
	public void richiestaPesoCorporeo() {
		// The preference is set before the activity is built because the prompt is expected at
		// startup.
		new Opzioni(ctx).set_richiediPeso(true);
		Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((TextView) d.findViewById(R.id.tvPeso)).setText("78.5");
		// Saving is expected both to close the dialog and to write the entered weight to
		// DIARIO_PESO.
		d.findViewById(R.id.llSalva).performClick();
		assertFalse(d.isShowing());
		assertEquals("78.5", DatiProva.valore(ctx, "SELECT PESO FROM DIARIO_PESO"));
	}

	/** Il peso corporeo scritto con la virgola decimale va nel diario del peso. */
	@Test
	public void richiestaPesoCorporeoConVirgola() {
		new Opzioni(ctx).set_richiediPeso(true);
		Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.tvPeso)).setText("72,5");
		d.findViewById(R.id.llSalva).performClick();
		assertFalse(d.isShowing());
		// The weight typed with a decimal comma is expected back with a dot, so the comma is
		// converted before saving.
		assertEquals("72.5", DatiProva.valore(ctx, "SELECT PESO FROM DIARIO_PESO"));
	}

	/** Il menu delle azioni dell'esercizio: aggiunge una serie alla sessione, apre il convertitore. */
	@Test
	public void menuAzioniEsercizio() {
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		es.findViewById(R.id.tvPopUpMenu).performClick();
		// The action menu is a PopupWindow; its entries are found by the tags ADDSERIE and
		// CONVERSIONE.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewWithTag("ADDSERIE").performClick();
		// The bench press starts with two sets, so a third row is written here and the session
		// list shows it at once.
		assertEquals("3", DatiProva.valore(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ?", "" + dati.idPanca));
		assertEquals(3, es.getListView().getCount());

		// The menu is opened again to get a new popup for the second action.
		es.findViewById(R.id.tvPopUpMenu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("CONVERSIONE").performClick();
		assertEquals(Convertitore.class.getName(), shadowOf(es).getNextStartedActivity().getComponent().getClassName());
	}
}
