/*
 * Drives the home activity MascheraAvvio under Robolectric and checks what it shows and which
 * activity each control starts, read from the shadow's queue of started intents. Every test runs
 * with the paid flag on and resets it afterwards. Rows are written straight into a GymmeDB
 * database before the activity is built, so the home reads them in its setup. All tests except the
 * welcome test insert the AIUTI row first, because without it the home starts WizPrimoAvvio before
 * anything else.
 */
package brasatec.software.gymme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.widget.CheckBox;
import android.database.sqlite.SQLiteDatabase;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import brasatec.software.gymme.allenamenti.AllenamentiLista;
import brasatec.software.gymme.allenamenti.AllenamentoInvia;
import brasatec.software.gymme.allenamenti.FileAllenamento;
import brasatec.software.gymme.allenamenti.AllenamentoEdit;
import brasatec.software.gymme.anagrafichedibase.EserciziLista;
import brasatec.software.gymme.anagrafichedibase.GruppiMuscolariLista;
import brasatec.software.gymme.calendario.CalendarioAttivita;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.DiarioAllenamentiCompleto;
import brasatec.software.gymme.diari.allenamenti.StatisticheGenerali;
import brasatec.software.gymme.diari.attivita.TipiAttivitaLista;
import brasatec.software.gymme.esecuzioneallenamento.SchedeListaEsecuzione;
import brasatec.software.gymme.grafici.GraficiSessioniMenu;
import brasatec.software.gymme.preferences.Preferences;
import brasatec.software.gymme.utente.AnUtenteAttrezziPesi;
import brasatec.software.gymme.utente.AnUtenteEdit;
import brasatec.software.gymme.utente.AnUtentiLista;

/** La maschera principale: allenamento attivo, settimana, prossima scheda, e dove porta ogni pulsante. */
@RunWith(RobolectricTestRunner.class)
public class MascheraAvvioTest {

	@Before
	public void pagato() {
		Kiwi.setPagato(true);
	}

	@After
	public void nonPagato() {
		Kiwi.setPagato(false);
	}

	/**
	 * Opens a new helper on each call; the tests rely on the activity reading the same rows these
	 * calls write.
	 */
	private SQLiteDatabase db() {
		return new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * The PRIMO_AVVIO row with FLG_VISTO 1 is what stops the welcome; the welcome test runs
	 * without it and gets WizPrimoAvvio as the first intent.
	 */
	private void primoAvvioFatto() {
		ContentValues cv = new ContentValues();
		cv.put("MASCHERA", "PRIMO_AVVIO");
		cv.put("FLG_VISTO", 1);
		db().insert("AIUTI", null, cv);
	}

	/** Allenamento attivo alla settimana 3 di 12: la scheda 1 e' fatta, la prossima e' la 2. */
	private void allenamentoAttivo() {
		SQLiteDatabase db = db();
		ContentValues cv = new ContentValues();
		cv.put("PRG_ALL", "A1"); cv.put("DES_ALL", "Forza"); cv.put("FLG_ATTIVO", 1);
		cv.put("NUM_SETT", 12); cv.put("NUM_SETT_ATT", 3);
		// The returned row id links the cards through _id_all, next to the textual PRG_ALL key.
		long id = db.insert("ALLENAMENTI", null, cv);
		// Each entry is PRG_SCHEDA, DES_SCHEDA, FLG_DONE and TMP_DURATA_PREV_DES; card 1 is done
		// and card 2 is not, which is why the home shows "Gambe" and "55m" as the next card.
		String[][] schede = { { "1", "Petto", "1", "40m" }, { "2", "Gambe", "0", "55m" } };
		for (String[] s : schede) {
			cv.clear();
			cv.put("_id_all", id); cv.put("PRG_ALL", "A1"); cv.put("PRG_SCHEDA", s[0]);
			cv.put("DES_SCHEDA", s[1]); cv.put("FLG_DONE", s[2]); cv.put("TMP_DURATA_PREV_DES", s[3]);
			db.insert("ALLENAMENTI_SCHEDE", null, cv);
		}
	}

	/**
	 * Casts to TextView, so an id that names another kind of view throws ClassCastException.
	 */
	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Preme il pulsante che contiene l'icona id e ritorna lo schermo che apre. */
	private static Intent premi(Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
		// Pops the oldest queued intent and returns null when nothing was started; the menu loop
		// uses that null to show a press opened a dialog instead.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void mostraAllenamentoAttivoSettimanaEProssimaScheda() {
		primoAvvioFatto();
		allenamentoAttivo();
		MascheraAvvio home = Robolectric.buildActivity(MascheraAvvio.class).setup().get();
		assertEquals("Forza", testo(home, R.id.tvAllenamento));
		// NUM_SETT_ATT over NUM_SETT: 3 and 12 give "3/12".
		assertEquals("3/12", testo(home, R.id.tvSettimana));
		assertEquals("Gambe", testo(home, R.id.tvProssimaScheda));
		assertEquals("55m", testo(home, R.id.tvDurataPrevista));

		home.findViewById(R.id.rlEsecuzioneAllenamento).performClick();
		Intent esecuzione = shadowOf(home).getNextStartedActivity();
		assertEquals(SchedeListaEsecuzione.class.getName(), esecuzione.getComponent().getClassName());
	}

	@Test
	public void ogniPulsanteApreLaSuaMaschera() {
		primoAvvioFatto();
		MascheraAvvio home = Robolectric.buildActivity(MascheraAvvio.class).setup().get();
		Object[][] pulsanti = {
			{ R.id.tvArchivioAllenamenti, AllenamentiLista.class }, { R.id.tvCronometri, Cronometri.class },
			{ R.id.tvEsercizi, EserciziLista.class }, { R.id.tvGruppi, GruppiMuscolariLista.class },
			{ R.id.tvAttrezzi, AnUtenteAttrezziPesi.class }, { R.id.tvTipiAttivita, TipiAttivitaLista.class },
			{ R.id.tvCalendarioAttivita, CalendarioAttivita.class }, { R.id.tvStatGenerali, StatisticheGenerali.class },
			{ R.id.tvUtente, AnUtenteEdit.class }, { R.id.tvUtentiPt, AnUtentiLista.class } };
		// One intent is drawn per press, so the queue stays in step with the table and each check
		// sees only its own button's intent.
		for (Object[] p : pulsanti) {
			Intent i = premi(home, (Integer) p[0]);
			assertEquals(((Class<?>) p[1]).getName(), i.getComponent().getClassName());
		}
		// Options is clicked on tvOpzioni itself, not on its parent as premi does.
		home.findViewById(R.id.tvOpzioni).performClick();
		assertEquals(Preferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// i tre menu: nuovo allenamento, diari, grafici
		Object[][] menu = { { R.id.tvNuovoAllenamento, R.id.llNuovoAllenamento, AllenamentoEdit.class },
			{ R.id.tvDiari, R.id.llDiariAllenamenti, DiarioAllenamentiCompleto.class },
			{ R.id.tvGrafici, R.id.llSessione, GraficiSessioniMenu.class } };
		// Each menu press starts nothing; clicking the given row inside the latest dialog is what
		// starts the expected activity.
		for (Object[] m : menu) {
			assertNull(premi(home, (Integer) m[0]));
			Dialog dialogo = ShadowDialog.getLatestDialog();
			dialogo.findViewById((Integer) m[1]).performClick();
			assertEquals(((Class<?>) m[2]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void primoAvvioMostraIlBenvenutoUnaVolta() {
		MascheraAvvio home = Robolectric.buildActivity(MascheraAvvio.class).setup().get();
		// No AIUTI row exists yet, so the first intent the home starts is the wizard.
		Intent benvenuto = shadowOf(home).getNextStartedActivity();
		assertEquals(WizPrimoAvvio.class.getName(), benvenuto.getComponent().getClassName());

		WizPrimoAvvio wiz = Robolectric.buildActivity(WizPrimoAvvio.class, benvenuto).setup().get();
		// avanti is called with a null view, as a click handler taking the view would be.
		wiz.avanti(null);
		assertEquals(AnUtenteEdit.class.getName(), shadowOf(wiz).getNextStartedActivity().getComponent().getClassName());

		MascheraAvvio ancora = Robolectric.buildActivity(MascheraAvvio.class).setup().get();
		// The second home starts nothing, because the first run has left the welcome marked as
		// seen.
		assertNull(shadowOf(ancora).getNextStartedActivity());
	}

	@Test
	public void fileCondivisoApertoDallaHomeSiImportaAttivato() {
		primoAvvioFatto();
		// Runs AsyncTask work inline, so the import finishes during the click and not on a
		// background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity altro = Robolectric.buildActivity(Activity.class).setup().get();
		// A separate activity writes the shared file, a workout named "Condiviso" that the final
		// check expects to hold two cards.
		File file = new AllenamentoInvia(altro).scriviFile(FileAllenamento.crea(altro, "Condiviso", 2));

		// The file URI is delivered as an ACTION_VIEW launch intent, as an opened shared file
		// would arrive.
		Intent apri = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		MascheraAvvio home = Robolectric.buildActivity(MascheraAvvio.class, apri).setup().get();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((CheckBox) dialogo.findViewById(R.id.cbAttivaAllenamento)).setChecked(true);
		// The checkbox is ticked before the import row is clicked, so the imported workout is
		// saved as the active one.
		dialogo.findViewById(R.id.llImportaAllenamento).performClick();
		// Runs the main-thread work posted by the import before the database is read.
		ShadowLooper.idleMainLooper();

		// l'allenamento importato e' attivo, con le sue due schede
		long attivo = DatabaseUtils.longForQuery(db(), "SELECT _id FROM ALLENAMENTI WHERE DES_ALL = 'Condiviso' AND FLG_ATTIVO = 1", null);
		assertEquals(2, FileAllenamento.righe(home, "ALLENAMENTI_SCHEDE", (int) attivo));
	}
}
