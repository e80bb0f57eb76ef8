/*
 * Checks the computations behind a session: total set weight, calories per set and per session,
 * rest-time formatting and the predicted duration. It also covers the diary save that advances the
 * cycle and week counters, and the Pro gate on the one-rep-max screen. Pure rules are called
 * directly on PesoTotSerie, Kcal, EsecuzioneUtil and SalvaDiario against the fixture database.
 * Rules that live in the UI are reached through EsecuzioneAllenamentoDiOggi, built from
 * intentEsecuzione(), and its options menu and dialogs. valore reads one value back as a string,
 * so assertions either compare the stored text or parse it.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

@RunWith(RobolectricTestRunner.class)
public class RegoleEsecuzioneTest {

	private Context ctx;
	private DatiProva dati;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		ctx = RuntimeEnvironment.getApplication();
		dati = new DatiProva(ctx);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	private void sql(String s) {
		GymmeDB h = new GymmeDB(ctx);
		h.getWritableDatabase().execSQL(s);
		h.close();
	}

	/**
	 * Binds the id as the only query argument through String.valueOf, so callers can pass an int
	 * or a String id.
	 */
	private String valore(String sql, Object id) {
		return DatiProva.valore(ctx, sql, String.valueOf(id));
	}

	/** Peso totale della serie: peso segnato x moltiplicatore + asta (+ massa aggiuntiva). */
	@Test
	public void pesoTotaleSerie() {
		ContentValues cv = new ContentValues();
		cv.put("pesoSegnato", "20");
		cv.put("moltiplicatore", "2");
		cv.put("asta", "10");
		cv.put("massa", "5");
		// 20 x 2 + 10 = 50, returned as the string "50.0"; the variant with mass adds 5 and
		// returns the double 55.0.
		assertEquals("50.0", PesoTotSerie.CalcolaPesoTotaleSerie(cv));
		assertEquals(55.0, PesoTotSerie.pesoTotaleSerieConMassa(cv), 0.001);
	}

	/** Kcal delle serie: lavoro meccanico per i pesi, minuti x 0.132 x peso corporeo per il cardio (solo la prima serie). */
	@Test
	public void kcalDelleSerie() {
		Kcal kcal = new Kcal(ctx);
		// The second argument is the same code 6 used below to read SPOSTAMENTO from
		// GRUPPI_MUSCOLARI, so the expected value follows the stored table.
		kcal.ricalcolo(dati.idPanca, "6");
		// 20 kg x 10 rip x 2 x spostamento del gruppo x 9.8 / 4188 / 0.7, a un decimale
		double spostamento = Double.parseDouble(valore("SELECT SPOSTAMENTO FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO = ?", 6));
		// Math.round of ten times the value, divided by 10.0, rounds to one decimal, as the stored
		// result is.
		double attese = Math.round(20 * 10 * 2 * spostamento * 9.8 / 4188 / 0.7 * 10) / 10.0;
		assertEquals(attese, Double.parseDouble(valore("SELECT KCAL_SERIE FROM ALLENAMENTI_SERIE WHERE PRG_SERIE = 1 AND _id_esercizio = ?", dati.idPanca)), 0.001);
		// Keeps the comparison above from passing with two zeros.
		assertTrue(attese > 0);

		// This 70 kg body weight is the one the time-based formula uses.
		sql("INSERT INTO DIARIO_PESO (DATA, PESO) VALUES ('2026-12-01', 70)");
		// Changing the equipment type is what sends the next recalculation to the time-based
		// branch.
		sql("UPDATE ALLENAMENTI_ESERCIZI SET IND_TIPOATTREZZO = '6' WHERE _id = " + dati.idPanca);
		// The 1800 seconds of the first set are the 30 minutes of the formula: 30 x 0.132 x 70 =
		// 277.2.
		sql("UPDATE ALLENAMENTI_SERIE SET TMP_REC = '1800' WHERE PRG_SERIE = 1 AND _id_esercizio = " + dati.idPanca);
		kcal.ricalcolo(dati.idPanca, "6");
		// 30 minuti x 0.132 x 70 kg
		assertEquals("277.2", valore("SELECT KCAL_SERIE FROM ALLENAMENTI_SERIE WHERE PRG_SERIE = 1 AND _id_esercizio = ?", dati.idPanca));
		// In that branch the second set gets 0.
		assertEquals(0.0, Double.parseDouble(valore("SELECT KCAL_SERIE FROM ALLENAMENTI_SERIE WHERE PRG_SERIE = 2 AND _id_esercizio = ?", dati.idPanca)), 0.001);

		// le kcal attuali sommano solo le serie fatte della scheda
		assertEquals("0 Kcal", kcal.kcalAttuali(dati.idScheda1));
		sql("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE PRG_SERIE = 1 AND _id_esercizio = " + dati.idPanca);
		assertEquals("277.2 Kcal", kcal.kcalAttuali(dati.idScheda1));
	}

	/** Tempi di recupero: formato mm:ss, ultima serie, durata residua; e la modifica in esecuzione. */
	@Test
	public void tempiDiRecupero() {
		// 125 seconds are 2 minutes 5 seconds; a decimal string such as 90.0 is accepted and gives
		// 01:30.
		assertEquals("02:05", EsecuzioneUtil.formattaMinutiRecupero("125"));
		assertEquals("01:30", EsecuzioneUtil.formattaMinutiRecupero("90.0"));

		GymmeDB h = new GymmeDB(ctx);
		SQLiteDatabase db = h.getWritableDatabase();
		// Only the last set changes; the check on the first set below shows it keeps its 90.
		EsecuzioneUtil.updateRecUltimaSerie(db, dati.idPanca, "45");
		assertEquals("45", EsecuzioneUtil.recuperoUltimaSerie(db, dati.idPanca));
		assertEquals("90", valore("SELECT TMP_REC FROM ALLENAMENTI_SERIE WHERE PRG_SERIE = 1 AND _id_esercizio = ?", dati.idPanca));
		// residuo: recuperi 90 + 45 + 60 e ripetizioni 10 + 10 + 12 a secondi medi ciascuna
		Esercizio panca = new Esercizio();
		panca.val(dati.idPanca, ctx);
		assertEquals(195 + 32 * Opzioni.secondiMediPerRipetizione(), EsecuzioneUtil.calcolaOraFinePrevista(db, ctx, panca));
		h.close();

		// dal menu "modifica esercizio": + recupero e salva, su esercizio e serie
		Scheda scheda = new Scheda();
		scheda.val(dati.idScheda1, ctx);
		AllenamentoDTO all = new AllenamentoDTO();
		DatiProva.carica(ctx, all, dati.idAll);
		Intent i = new Intent(ctx, EsecuzioneAllenamentoDiOggi.class);
		i.putExtra("DatiScheda", scheda);
		i.putExtra("DatiAllenamento", all);
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, i).setup().get();
		// clickMenuItem returns true only when the options menu handled the item.
		assertTrue(shadowOf(es).clickMenuItem(R.id.cambia_esercizio));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btPiuRecupero).performClick();
		// One press of + adds the larger time step from Opzioni to the 90 seconds.
		int atteso = 90 + new Opzioni(ctx).variazMaggioreTempi();
		// The expected label is formatted with the same helper, so the test does not hard-code the
		// step.
		assertEquals(EsecuzioneUtil.formattaMinutiRecupero("" + atteso), ((TextView) d.findViewById(R.id.tvRecupero)).getText().toString());
		d.findViewById(R.id.llSalva).performClick();
		// Saving writes the new rest both to the exercise and to its first set.
		assertEquals(atteso, Double.parseDouble(valore("SELECT TMP_REC FROM ALLENAMENTI_ESERCIZI WHERE _id = ?", dati.idPanca)), 0.001);
		assertEquals(atteso, Double.parseDouble(valore("SELECT TMP_REC FROM ALLENAMENTI_SERIE WHERE PRG_SERIE = 1 AND _id_esercizio = ?", dati.idPanca)), 0.001);
	}

	/** Dopo il salvataggio: cicli + 1 e settimana = cicli / frequenza + 1; nel diario solo il fatto. */
	@Test
	public void salvataggioAggiornaSettimanaESalvaSoloIlFatto() {
		// With 3 cycles before saving, the counter becomes 4, and the week 4 / NUM_FREQ + 1 is
		// expected to be 3.
		sql("UPDATE ALLENAMENTI SET NUM_CICLI_TOT = 3 WHERE _id = " + dati.idAll);
		// Only the bench press and its first set are done, so the diary gets one exercise and one
		// set, and exercise 2 is left out.
		sql("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE PRG_SERIE = 1 AND _id_esercizio = " + dati.idPanca);
		sql("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = 1 WHERE _id = " + dati.idPanca);
		AllenamentoDTO all = new AllenamentoDTO();
		DatiProva.carica(ctx, all, dati.idAll);
		Scheda scheda = new Scheda();
		scheda.val(dati.idScheda1, ctx);
		scheda.setDATA("2026-12-15");
		SalvaDiario sd = new SalvaDiario(ctx, all, scheda, Calendar.getInstance(), "bene");
		// The steps are called in this order, and the saver is closed before any value is read
		// back.
		sd.aggiornaSettimana();
		sd.inserisceDiarioScheda();
		sd.inserisceDiarioEsercizi();
		sd.inserisceDiarioSerie();
		sd.chiudi();
		assertEquals("4", valore("SELECT NUM_CICLI_TOT FROM ALLENAMENTI WHERE _id = ?", dati.idAll));
		assertEquals("3", valore("SELECT NUM_SETT_ATT FROM ALLENAMENTI WHERE _id = ?", dati.idAll));
		assertEquals("bene", valore("SELECT NOTA FROM DIARIO_SCHEDA WHERE _id_all = ?", dati.idAll));
		assertEquals("1", valore("SELECT count(*) FROM DIARIO_ESERCIZI WHERE PRG_ESER = ?", 1));
		assertEquals("0", valore("SELECT count(*) FROM DIARIO_ESERCIZI WHERE PRG_ESER = ?", 2));
		assertEquals("1", valore("SELECT count(*) FROM DIARIO_SERIE WHERE PRG_ESER = ?", 1));
	}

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

	/** Il massimale dalla serie in corso si apre solo nella versione Pro; la gratuita mostra il dialogo Pro. */
	@Test
	public void massimaleDallaSerieSoloInPro() {
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		assertTrue(shadowOf(es).clickMenuItem(R.id.massimale));
		Intent i = shadowOf(es).getNextStartedActivity();
		assertEquals(UnaRipetizione.class.getName(), i.getComponent().getClassName());
		// The Intent carries the current set's weight as a double and its repetitions as a string:
		// 20.0 and 10 for the first bench press set.
		assertEquals(20.0, i.getDoubleExtra("peso", 0), 0.001);
		assertEquals("10", i.getStringExtra("ripetizioni"));

		// The flag is cleared mid-test; tearDown clears it again afterwards.
		Kiwi.setPagato(false);
		EsecuzioneAllenamentoDiOggi free = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		// Whatever dialog the free session shows on opening is kept, so the check below can tell
		// that the menu item opened a different one.
		Dialog licenza = ShadowDialog.getLatestDialog();
		shadowOf(free).clickMenuItem(R.id.massimale);
		// In the free version no activity starts.
		assertNull(shadowOf(free).getNextStartedActivity());
		assertNotSame(licenza, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
