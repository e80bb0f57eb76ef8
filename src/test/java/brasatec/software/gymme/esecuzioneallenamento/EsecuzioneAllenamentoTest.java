/*
 * Robolectric tests for running a workout. Each test seeds a fresh plan with DatiProva and builds
 * SchedeListaEsecuzione or EsecuzioneAllenamentoDiOggi from an intent carrying a Scheda and an
 * AllenamentoDTO. It drives the screen with clicks and by advancing the main looper clock, which
 * also runs the rest countdown. The execution screen lists the sets of the current exercise and
 * moves on with esercizioSuccessivo; at the end a dialog asks whether to save the session into the
 * diary. Results are read from the ALLENAMENTI and DIARIO tables with DatiProva.valore.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Vibrator;
import android.net.Uri;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.preference.PreferenceManager;
import brasatec.software.gymme.preferences.Opzioni;

import org.robolectric.RuntimeEnvironment;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import brasatec.software.gymme.db.GymmeDB;

import java.util.concurrent.TimeUnit;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.Scheda;

@RunWith(RobolectricTestRunner.class)
public class EsecuzioneAllenamentoTest {

	private Context ctx;
	private DatiProva dati;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		ctx = RuntimeEnvironment.getApplication();
		// New plan rows for every test; the ids in dati are used in queries and intents.
		dati = new DatiProva(ctx);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Scheda and AllenamentoDTO are loaded from the seeded rows and passed under the keys the
	 * execution screen reads; this always uses the first scheda.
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

	/**
	 * A ListView has no child views until it is measured and laid out, and the fixed 1000×3000
	 * size fits every row. It is called again after each click, so the row comes from the
	 * refreshed list.
	 */
	private View riga(ListView lista, int pos) {
		lista.measure(0, 0);
		lista.layout(0, 0, 1000, 3000);
		return lista.getChildAt(pos);
	}

	/** Dalla lista delle schede (come la apre la home) si sceglie la scheda e parte l'esecuzione. */
	@Test
	public void sceltaSchedaApreEsecuzione() {
		// Deletes the sets first, then the exercises, leaving the second scheda empty.
		sql("DELETE FROM ALLENAMENTI_SERIE WHERE _id_scheda = " + dati.idScheda2);
		sql("DELETE FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = " + dati.idScheda2);
		Scheda scheda = new Scheda();
		scheda.val(dati.idScheda1, ctx);
		AllenamentoDTO all = new AllenamentoDTO();
		DatiProva.carica(ctx, all, dati.idAll);
		Intent i = new Intent(ctx, SchedeListaEsecuzione.class);
		// The list screen takes the keys "scheda" and "allenamento", not the ones the execution
		// screen uses.
		i.putExtra("scheda", scheda);
		i.putExtra("allenamento", all);
		SchedeListaEsecuzione lista = Robolectric.buildActivity(SchedeListaEsecuzione.class, i).setup().get();
		assertEquals(2, lista.getListView().getCount());

		// la seconda scheda e' vuota: avviso e si resta nella lista
		shadowOf(lista.getListView()).performItemClick(1);
		lista.findViewById(R.id.btAvanti).performClick();
		// Lets delayed work run, so any start would be recorded.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(lista).getNextStartedActivity());
		assertEquals(lista.getString(R.string.warning_scheda_vuota), ShadowToast.getTextOfLatestToast());

		shadowOf(lista.getListView()).performItemClick(0);
		lista.findViewById(R.id.btAvanti).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent avviata = shadowOf(lista).getNextStartedActivity();
		assertEquals(EsecuzioneAllenamentoDiOggi.class.getName(), avviata.getComponent().getClassName());
		assertEquals(dati.idScheda1, ((Scheda) avviata.getSerializableExtra("DatiScheda")).get_id());
		// Starting the execution also finishes the list.
		assertTrue(lista.isFinishing());
	}

	/** Una scheda i cui esercizi non hanno serie si apre e si chiude senza errori. */
	@Test
	public void schedaSenzaSerieSiApreESiChiude() {
		sql("DELETE FROM ALLENAMENTI_SERIE WHERE _id_scheda = " + dati.idScheda1);
		// Runs the full lifecycle up to destroy; the test passes when exercises with no sets raise
		// no exception.
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().destroy().get();
		assertTrue(es.isDestroyed());
	}

	/** Serie per serie con il recupero, pesi e ripetizioni, poi il salvataggio nel diario. */
	@Test
	public void eseguiSchedaESalvaNelDiario() {
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		ListView lista = es.getListView();
		// Two rows: the two sets of the bench, which is the first exercise.
		assertEquals(2, lista.getCount());

		// + peso e + ripetizioni sulla prima serie
		View r = riga(lista, 0);
		// Plus-weight adds VAL_PASSO, so 20 + 2.5 = 22.5; plus-reps takes 10 to 11. Both are
		// written straight to ALLENAMENTI_SERIE.
		r.findViewById(R.id.btPiuPesoRiga).performClick();
		r = riga(lista, 0);
		r.findViewById(R.id.btPiuRipetizioni).performClick();
		assertEquals("22.5", DatiProva.valore(ctx, "SELECT PESO_KG FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? AND PRG_SERIE = 1", "" + dati.idPanca));
		assertEquals("11", DatiProva.valore(ctx, "SELECT NUM_RIP FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? AND PRG_SERIE = 1", "" + dati.idPanca));

		// recupero: segna fatta la serie e conta alla rovescia 90 secondi
		Button crono = (Button) es.findViewById(R.id.btStartCronometro);
		// Marks set 1 done and starts the 90 s rest taken from TMP_REC.
		crono.performClick();
		assertEquals("1", DatiProva.valore(ctx, "SELECT FLG_DONE FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? AND PRG_SERIE = 1", "" + dati.idPanca));
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// 90 − 30 = 60 s left, shown as m:ss.
		assertEquals("1:00", crono.getText().toString());
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// After 91 s in all, the countdown is over and the button label returns to its start text.
		assertEquals(es.getString(R.string.inizia_recupero), crono.getText().toString());

		// seconda serie, poi l'esercizio successivo e la sua serie
		crono.performClick();
		// 91 s covers the 90 s rest of the second set.
		ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
		// Called directly with its view; the list now holds the single curl set.
		es.esercizioSuccessivo(es.findViewById(R.id.ivEsercizioSuccessivo));
		assertEquals(1, es.getListView().getCount());
		crono.performClick();
		// 61 s covers the curl's 60 s rest.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

		// fine: il dialogo chiede se salvare, "si" scrive il diario
		es.esercizioSuccessivo(es.findViewById(R.id.ivEsercizioSuccessivo));
		AlertDialog fine = ShadowAlertDialog.getLatestAlertDialog();
		fine.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button, so the diary is written before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(es.isFinishing());

		assertEquals("1", DatiProva.valore(ctx, "SELECT count(*) FROM DIARIO_SCHEDA WHERE _id_all = ?", "" + dati.idAll));
		assertEquals("Petto e braccia", DatiProva.valore(ctx, "SELECT DES_SCHEDA FROM DIARIO_SCHEDA"));
		// Two exercises and three sets, 2 for the bench plus 1 for the curl; nothing from the
		// second scheda is saved.
		assertEquals("2", DatiProva.valore(ctx, "SELECT count(*) FROM DIARIO_ESERCIZI"));
		assertEquals("3", DatiProva.valore(ctx, "SELECT count(*) FROM DIARIO_SERIE"));
		// The raised weight of set 1 reaches the diary.
		assertEquals("22.5", DatiProva.valore(ctx, "SELECT PESO_KG FROM DIARIO_SERIE WHERE PRG_ESER = 1 AND PRG_SERIE = 1"));
		// kcal delle serie e prestazioni (massimale, peso totale) calcolate
		double kcalSerie = Double.parseDouble(DatiProva.valore(ctx, "SELECT sum(KCAL_SERIE) FROM DIARIO_SERIE"));
		assertTrue(kcalSerie > 0);
		// e il giorno e i suoi esercizi ne portano la somma
		assertEquals(kcalSerie, Double.parseDouble(DatiProva.valore(ctx, "SELECT sum(KCAL_ESER) FROM DIARIO_ESERCIZI")), 0.1);
		assertEquals(kcalSerie, Double.parseDouble(DatiProva.valore(ctx, "SELECT KCAL_SCHEDA FROM DIARIO_SCHEDA")), 0.1);
		assertNotNull(DatiProva.valore(ctx, "SELECT MASSIMALE FROM DIARIO_SERIE WHERE PRG_ESER = 1 AND PRG_SERIE = 1"));
		// i flag ripartono da zero, la scheda fatta e' la prima: la home propone la seconda
		assertEquals("0", DatiProva.valore(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE FLG_DONE = 1"));
		assertEquals("1", DatiProva.valore(ctx, "SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE FLG_DONE = 1"));
		// NUM_CICLI_TOT goes from 0 to 1 after this one scheda.
		assertEquals("1", DatiProva.valore(ctx, "SELECT NUM_CICLI_TOT FROM ALLENAMENTI WHERE _id = ?", "" + dati.idAll));
	}

	/** Il recupero suona e vibra quando mancano i secondi di anticipo impostati, e a zero riparte il lavoro. */
	@Test
	public void allarmeEVibrazioneDelRecupero() {
		Uri suono = Uri.parse("content://settings/system/notification_sound");
		// Registers a 3000 ms clip for the sound URI so the shadow MediaPlayer can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, suono), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The alarm sound preference points at that URI.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString(ctx.getString(R.string.pref_ALARM_SOUND_key), suono.toString()).commit();
		// The lead time is read through Opzioni, the same setting the screen uses.
		int anticipo = new Opzioni(ctx).secondiAnticipoAllarme();
		EsecuzioneAllenamentoDiOggi es = Robolectric.buildActivity(EsecuzioneAllenamentoDiOggi.class, intentEsecuzione()).setup().get();
		Vibrator vibratore = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		es.findViewById(R.id.btStartCronometro).performClick();
		// Stops two seconds before the lead point. With a lead of 5, there is no vibration yet at
		// 83 s, and one more second, at 84 s, starts it.
		ShadowLooper.idleMainLooper(90 - anticipo - 2, TimeUnit.SECONDS);
		assertFalse(shadowOf(vibratore).isVibrating());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(vibratore).isVibrating());
		// The vibration lasts 1000 ms.
		assertEquals(1000, shadowOf(vibratore).getMilliseconds());
		// Goes past zero, 91 s in all.
		ShadowLooper.idleMainLooper(anticipo + 2, TimeUnit.SECONDS);
		// The final count reads 0 and the button is back to its start label.
		assertEquals("0", ((TextView) es.findViewById(R.id.conteggioFinale)).getText().toString());
		assertEquals(es.getString(R.string.inizia_recupero), ((Button) es.findViewById(R.id.btStartCronometro)).getText().toString());
	}

	/**
	 * Runs one statement on a fresh helper, then closes it.
	 */
	private void sql(String s) {
		GymmeDB h = new GymmeDB(ctx);
		h.getWritableDatabase().execSQL(s);
		h.close();
	}
}
