// In attesa: AllenamentiLista entra nella build quando compila DialoghiMenu (che chiede
// generatore.GeneratoreAllenamento, builder.WobTestata, AllenamentiOfflineLista, i menu dei grafici).
// Allora questo file e GymmeDbScrittura.java vanno in src/test/java/brasatec/software/gymme/allenamenti/.
// Passano (9 test) con AllenamentiLista compilato contro un DialoghiMenu provvisorio.
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import brasatec.software.gymme.R;

/**
 * La lista degli allenamenti come la apre la schermata iniziale ("DatiAllenamento" in EDIT, utente
 * 0): elenco, ricerca, ordine, e le azioni sulla riga (attiva, duplica, invia come file o come
 * testo, elimina, apri).
 */
@RunWith(RobolectricTestRunner.class)
public class AllenamentiListaTest {

	/**
	 * Application context used by setUp, the data helpers and the Intent that opens the list.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		// AsyncTask work runs at once on the test thread; tearDown restores the default with
		// reset.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Runs every message already queued on the main looper, so list reloads and dialogs posted by
	 * the activity are done before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the list as the start screen does, with EDIT management for user 0 in
	 * "DatiAllenamento", then drains the looper so the first load has filled the adapter.
	 */
	private AllenamentiLista apri() {
		AllenamentoDTO all = new AllenamentoDTO();
		all.setTIPO_GESTIONE("EDIT");
		all.setID_UTENTE(0);
		AllenamentiLista lista = Robolectric.buildActivity(AllenamentiLista.class,
				new Intent(ctx, AllenamentiLista.class).putExtra("DatiAllenamento", all)).setup().get();
		idle();
		return lista;
	}

	/**
	 * Joins the DES_ALL of each adapter row in display order, e.g. "Addome,Forza,Ipertrofia"; each
	 * item is the cursor moved to that row.
	 */
	private static String righe(AllenamentiLista lista) {
		ListAdapter adapter = lista.getListAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			s.append(i > 0 ? "," : "").append(c.getString(c.getColumnIndex("DES_ALL")));
		}
		return s.toString();
	}

	// tocco della riga e pulsante del menu che si apre
	private static void azione(AllenamentiLista lista, int riga, int pulsante) {
		// Clicks row riga (zero-based, display order), waits for the row menu and clicks the
		// button with id pulsante inside it.
		shadowOf(lista.getListView()).performItemClick(riga);
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(pulsante).performClick();
		idle();
	}

	/**
	 * Presses the positive button of the newest AlertDialog, the confirmation the action opened,
	 * then drains the looper.
	 */
	private static void conferma() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Forza has two sheets of two exercises, the others one and one; names and start dates sort
	 * differently, which the ordering test relies on.
	 */
	private void treAllenamenti() {
		DatiProva.allenamento(ctx, "Forza", "2026-01-01", 2, 2);
		DatiProva.allenamento(ctx, "Addome", "2026-03-01", 1, 1);
		DatiProva.allenamento(ctx, "Ipertrofia", "2026-02-01", 1, 1);
	}

	@Test
	public void elencaCercaEOrdinaGliAllenamenti() {
		treAllenamenti();
		AllenamentiLista lista = apri();
		// Default order is alphabetical, and the title ends with the row count in parentheses.
		assertEquals("Addome,Forza,Ipertrofia", righe(lista));
		assertTrue(((TextView) lista.findViewById(R.id.tvTitolo)).getText().toString().endsWith("(3)"));
		lista.findViewById(R.id.llOrdinaData).performClick();
		// Date order puts the newest start first, so Forza, the oldest, goes last.
		assertEquals("Addome,Ipertrofia,Forza", righe(lista));
		((EditText) lista.findViewById(R.id.tvTestoRicerca)).setText("or");
		// Only "Forza" contains "or", so the filter matches name substrings.
		assertEquals("Forza", righe(lista));
		lista.pulisciRicerca(null);
		lista.findViewById(R.id.llOrdinaAlfabetico).performClick();
		assertEquals("Addome,Forza,Ipertrofia", righe(lista));
	}

	@Test
	public void attivaUnAllenamentoCheVaInTesta() {
		treAllenamenti();
		AllenamentiLista lista = apri();
		// Row 2 alphabetically is Ipertrofia; once confirmed it is the only active training and is
		// listed first, the rest staying alphabetical.
		azione(lista, 2, R.id.btAttiva);
		conferma();
		assertEquals("Ipertrofia", DatiProva.valori(ctx, "SELECT DES_ALL FROM ALLENAMENTI WHERE FLG_ATTIVO = 1"));
		assertEquals("Ipertrofia,Addome,Forza", righe(lista));
		assertEquals(ctx.getString(R.string.allenamento_attivato), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nonAttivaUnAllenamentoConSchedeVuote() {
		// One sheet with no exercises: activating stops at a warning toast and leaves no training
		// active.
		DatiProva.allenamento(ctx, "Vuoto", "2026-01-01", 1, 0);
		AllenamentiLista lista = apri();
		azione(lista, 0, R.id.btAttiva);
		assertEquals(ctx.getString(R.string.warning_schede_vuote), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI WHERE FLG_ATTIVO = 1"));
	}

	@Test
	public void duplicaUnAllenamentoConTutteLeSchede() {
		treAllenamenti();
		AllenamentiLista lista = apri();
		// Row 1 is Forza; its copy is named with " (copia)" and sorts right after it.
		azione(lista, 1, R.id.btDuplica);
		assertEquals("Addome,Forza,Forza (copia),Ipertrofia", righe(lista));
		int copia = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI WHERE DES_ALL = 'Forza (copia)'");
		// The copy needs its own PRG_ALL, different from the original's, which the test takes to
		// be "PRG-Forza".
		String prg = DatiProva.valori(ctx, "SELECT PRG_ALL FROM ALLENAMENTI WHERE _id = ?", copia);
		assertTrue(!prg.equals("PRG-Forza"));
		assertEquals("1:S1,2:S2", DatiProva.valori(ctx, "SELECT PRG_SCHEDA || ':' || DES_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA", copia));
		// DISTINCT yields one row only if every copied exercise carries the copy's PRG_ALL; then 4
		// exercises (2 sheets × 2) and 12 series (3 each) must hang from the copy's own exercises.
		assertEquals(prg + ",4,12", DatiProva.valori(ctx, "SELECT DISTINCT e.PRG_ALL || ',' || (SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ?) || ',' "
				+ "|| (SELECT count(*) FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_ESERCIZI x ON s._id_esercizio = x._id WHERE x._id_all = ? AND s._id_all = ?) FROM ALLENAMENTI_ESERCIZI e WHERE e._id_all = ?", copia, copia, copia, copia));
		// The original keeps all 12 series under its old PRG_ALL.
		assertEquals(12, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE PRG_ALL = 'PRG-Forza'"));
	}

	@Test
	public void laDuplicazioneEDellaVersionePro() {
		// Free mode: duplicating stops at a dialog and the table still holds three trainings.
		Kiwi.setPagato(false);
		treAllenamenti();
		AllenamentiLista lista = apri();
		azione(lista, 1, R.id.btDuplica);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(3, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI"));
	}

	@Test
	public void inviaLAllenamentoComeFileDaImportare() {
		// Three sheets S1–S3 of two exercises; after the deletions the stored sheet numbers are 1
		// and 3 and exercise numbers 10 and 20.
		int idAll = DatiProva.allenamento(ctx, "Forza", "2026-01-01", 3, 2);
		// progressivi con buchi, come dopo eliminazioni: nel file tornano 1..n
		GymmeDbScrittura.esegui(ctx, "DELETE FROM ALLENAMENTI_SERIE WHERE PRG_SCHEDA = 2");
		GymmeDbScrittura.esegui(ctx, "DELETE FROM ALLENAMENTI_ESERCIZI WHERE PRG_SCHEDA = 2");
		GymmeDbScrittura.esegui(ctx, "DELETE FROM ALLENAMENTI_SCHEDE WHERE DES_SCHEDA = 'S2'");
		GymmeDbScrittura.esegui(ctx, "UPDATE ALLENAMENTI_ESERCIZI SET PRG_ESER = PRG_ESER * 10");
		AllenamentiLista lista = apri();
		azione(lista, 0, R.id.btCondividi);

		// Sharing opens a chooser wrapping the real send Intent, whose stream Uri is the written
		// file inside a Download folder.
		Intent scelta = shadowOf(lista).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = invio.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(uri.getPath());
		assertEquals(AllenamentoInvia.NOME_FILE, file.getName());
		assertEquals("Download", file.getParentFile().getName());

		// The file is an SQLite database, read here exactly as the receiver would import it.
		SQLiteDatabase wo = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// le colonne che AllenamentoImport copia
		Cursor c = wo.rawQuery("SELECT PRG_ALL, DES_ALL, DATA_INIZ, DATA_FINE, NUM_SETT, NUM_FREQ, NUM_CICLI_TOT, NOTE_ALL FROM ALLENAMENTI", null);
		assertTrue(c.moveToFirst());
		assertEquals("Forza", c.getString(1));
		c.close();
		// Sheets 1 and 3 become 1 and 2 keeping their names, and exercises 10 and 20 become 1 and
		// 2.
		assertEquals("1:S1,2:S3", righe(wo, "SELECT PRG_SCHEDA || ':' || DES_SCHEDA FROM ALLENAMENTI_SCHEDE ORDER BY PRG_SCHEDA"));
		assertEquals("1:1,1:2,2:1,2:2", righe(wo, "SELECT PRG_SCHEDA || ':' || PRG_ESER FROM ALLENAMENTI_ESERCIZI ORDER BY PRG_SCHEDA, PRG_ESER"));
		// All 12 series must match their exercise on both PRG_ESER and PRG_SCHEDA, so series are
		// renumbered with their parents.
		assertEquals("12", righe(wo, "SELECT count(*) FROM ALLENAMENTI_SERIE s JOIN ALLENAMENTI_ESERCIZI e ON s._id_esercizio = e._id "
				+ "WHERE s.PRG_ESER = e.PRG_ESER AND s.PRG_SCHEDA = e.PRG_SCHEDA"));
		wo.close();
		assertEquals(1, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI WHERE _id = ?", idAll));
	}

	private static String righe(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(s.length() > 0 ? "," : "").append(c.getString(0));
		c.close();
		return s.toString();
	}

	@Test
	public void inviaLAllenamentoComeTestoPerMail() {
		DatiProva.allenamento(ctx, "Forza", "2026-01-01", 1, 1);
		AllenamentiLista lista = apri();
		// The print dialog's send button builds a plain-text message nesting sheet, exercise
		// summary and numbered series, indented by two and five spaces.
		azione(lista, 0, R.id.btStampaAll);
		ShadowDialog.getLatestDialog().findViewById(R.id.btInvia).performClick();
		Intent invio = shadowOf(lista).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", invio.getType());
		String testo = invio.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(testo, testo.startsWith("Forza\n"));
		assertTrue(testo, testo.contains("1 S1\n  1. E1: 3 x 8, 01:30\n     1) 40 kg x 8, 01:30\n"));
		assertTrue(testo, testo.contains("     3) 40 kg x 8, 02:00\n"));
	}

	@Test
	public void eliminaUnAllenamentoConSchedeEserciziESerie() {
		treAllenamenti();
		AllenamentiLista lista = apri();
		int forza = DatiProva.intero(ctx, "SELECT _id FROM ALLENAMENTI WHERE DES_ALL = 'Forza'");
		azione(lista, 1, R.id.btElimina);
		conferma();
		// Gives the main looper two seconds of simulated time so delayed posts after the deletion
		// also run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("Addome,Ipertrofia", righe(lista));
		// The sum is zero only if Forza's sheets, exercises and series are all gone.
		assertEquals(0, DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", forza)
				+ DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ?", forza)
				+ DatiProva.intero(ctx, "SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_all = ?", forza));
		assertEquals(ctx.getString(R.string.allenamento_cancellato), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apreLAllenamentoInGestioneCompleta() {
		treAllenamenti();
		AllenamentiLista lista = apri();
		// Row 1 is Forza: its open control starts All1Schede, which, built from that Intent, shows
		// Forza with two sheets.
		lista.getListView().getChildAt(1).findViewById(R.id.tvApri).performClick();
		Intent i = shadowOf(lista).getNextStartedActivity();
		assertEquals(All1Schede.class.getName(), i.getComponent().getClassName());
		All1Schede schede = Robolectric.buildActivity(All1Schede.class, i).setup().get();
		assertEquals("Forza", ((TextView) schede.findViewById(R.id.tvDescrizioneAllenamento)).getText().toString());
		assertNotNull(schede.getListAdapter());
		assertEquals(2, schede.getListAdapter().getCount());
	}
}
