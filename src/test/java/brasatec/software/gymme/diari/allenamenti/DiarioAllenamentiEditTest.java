/*
 * Opens one seeded diary day in DiarioAllenamentiEdit under Robolectric and checks what its
 * buttons start, what they write to the database and how the screen survives lifecycle changes.
 * setUp writes day P1 with two exercises of one series each, loads the DIARIO_SCHEDA row into a
 * SchedaDiario, and passes it as the "datiSchedaDiario" extra. Tests read the database directly
 * through the same GymmeDB connection. Media is a content provider stub that the photo test
 * registers under the "media" authority, so that the media scan it triggers answers with the
 * file's own Uri.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.Window;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInDiario;
import brasatec.software.gymme.db.GymmeDB;

/** Un giorno del diario aperto in modifica: esercizi, serie, nota, nuovo, sostituisci, elimina. */
@RunWith(RobolectricTestRunner.class)
public class DiarioAllenamentiEditTest {

	private SQLiteDatabase db;
	private ActivityController<DiarioAllenamentiEdit> controller;
	private DiarioAllenamentiEdit edit;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		// The paid flag is turned on before the screen is built, so features gated by it are
		// reachable.
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P1", 1, 1, 100, 10, 0, 0);
		DatiDiario.esercizio(db, "P1", 2, "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1");
		DatiDiario.serie(db, "P1", 2, 1, 80, 8, 0, 0);
		// The screen receives the day as a SchedaDiario built from the real row, so every field
		// matches the seeded data.
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'", null);
		c.moveToFirst();
		SchedaDiario scheda = new SchedaDiario();
		scheda.valorizzaCampiDaRecord(c);
		c.close();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioAllenamentiEdit.class);
		i.putExtra("datiSchedaDiario", scheda);
		controller = Robolectric.buildActivity(DiarioAllenamentiEdit.class, i).setup();
		edit = controller.get();
		// Runs the loads posted during setup, so the list already holds both exercises when each
		// test starts.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	private Intent avviata(int idPulsante) {
		edit.findViewById(idPulsante).performClick();
		// Returns the intent that the click recorded, or null if the click started nothing.
		return shadowOf(edit).getNextStartedActivity();
	}

	@Test
	public void apreSerieNotaNuovoESostituisci() {
		// The two seeded exercises are Squat and the bench press, in that order.
		assertEquals(2, edit.getListAdapter().getCount());

		// le serie del primo esercizio, selezionato all'apertura
		Intent serie = avviata(R.id.tvModifica);
		assertEquals(DiarioSerieLista.class.getName(), serie.getComponent().getClassName());
		assertEquals("Squat", ((EsercizioDiario) serie.getSerializableExtra("esercizioDiario")).getDES_ESER());

		// la nota del giorno
		Intent nota = avviata(R.id.tvNote);
		assertEquals(DiarioAllenamentiNoteEdit.class.getName(), nota.getComponent().getClassName());

		// un nuovo esercizio dal catalogo, con il progressivo seguente
		Intent nuovo = avviata(R.id.tvNuovo);
		assertEquals(EserciziListaInserimentoInDiario.class.getName(), nuovo.getComponent().getClassName());
		EsercizioDiario e = (EsercizioDiario) nuovo.getSerializableExtra("esercizioDiario");
		assertEquals("P1", e.getPRG_DIARIO());
		assertEquals(3, e.getPRG_ESER());

		// sostituire il secondo esercizio
		edit.getListView().performItemClick(null, 1, edit.getListView().getItemIdAtPosition(1));
		edit.findViewById(R.id.tvSostituisci).performClick();
		ShadowActivity.IntentForResult sost = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(EserciziListaSostituisciInDiario.class.getName(), sost.intent.getComponent().getClassName());
		EsercizioDiario daSostituire = (EsercizioDiario) sost.intent.getSerializableExtra("esercizioDiario");
		assertEquals("Panca piana con bilanciere", daSostituire.getDES_ESER());
		assertEquals(EsercizioDiario.EDIT, daSostituire.getTIPO_GESTIONE());

		// ritorno dalle serie: la lista si ricarica, e il riavvio non rilegge un cursore chiuso
		controller.pause();
		for (Cursor gestito : shadowOf(edit).getManagedCursors()) assertFalse(gestito.isClosed());
		controller.stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(2, edit.getListAdapter().getCount());
	}

	@Test
	public void eliminaUnEsercizio() {
		// This gives the exercises 2.5 and 5.0 kcal; deleting the second one must leave the day's
		// total at 2.5.
		db.execSQL("UPDATE DIARIO_ESERCIZI SET KCAL_ESER = PRG_ESER * 2.5");
		db.execSQL("UPDATE DIARIO_SCHEDA SET KCAL_SCHEDA = 7.5");
		edit.getListView().performItemClick(null, 1, edit.getListView().getItemIdAtPosition(1));
		edit.findViewById(R.id.tvElimina).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Cursor c = db.rawQuery("SELECT DES_ESER FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = 'P1'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Squat", c.getString(0));
		c.close();
		// le serie della panca sono andate con lei
		c = db.rawQuery("SELECT PRG_ESER FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		assertEquals(1, edit.getListAdapter().getCount());
		// il totale del giorno perde le kcal dell'esercizio eliminato
		assertEquals("2.5", ((TextView) edit.findViewById(R.id.tvKcal)).getText().toString());
	}

	@Test
	public void cambiaDataEDurata() {
		edit.findViewById(R.id.llData).performClick();
		android.app.DatePickerDialog data = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// The DatePicker month is zero-based, so (2026, 2, 7) is saved as 2026-03-07.
		data.updateDate(2026, 2, 7);
		data.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		edit.findViewById(R.id.tvDurata).performClick();
		android.app.Dialog durata = ShadowDialog.getLatestDialog();
		android.widget.TimePicker tp = (android.widget.TimePicker) durata.findViewById(R.id.tpDurata);
		// A duration of 1h30 keeps the 18:00 start and moves the end to 19:30, with the
		// description 01h30m.
		tp.setCurrentHour(1);
		tp.setCurrentMinute(30);
		durata.findViewById(R.id.llSalva).performClick();

		Cursor c = db.rawQuery("SELECT DATA, ORA_INIZIO, ORA_FINE, TMP_DURATA_EFFETTIVA_DES FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'", null);
		c.moveToFirst();
		assertEquals("2026-03-07", c.getString(0));
		assertEquals("18:00", c.getString(1));
		assertEquals("19:30", c.getString(2));
		assertEquals("01h30m", c.getString(3));
		c.close();

		// dopo la durata la data si cambia ancora e resta una data
		edit.findViewById(R.id.llData).performClick();
		data = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		data.updateDate(2026, 2, 8);
		data.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2026-03-08", DatabaseUtils.stringForQuery(db, "SELECT DATA FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'", null));
	}

	/** Il catalogo dei media risponde alla scansione di un file col file stesso. */
	public static class Media extends android.content.ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(android.net.Uri u) { return null; }
		@Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
		@Override
		public android.os.Bundle call(String metodo, String file, android.os.Bundle extra) {
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(file)));
			return b;
		}
	}

	/** La foto di schiena scattata mentre la maschera viene ricreata resta la foto di schiena. */
	@Test
	public void fotoRetroDopoLaRicreazione() throws Exception {
		// Registers the stub provider under "media" before the photo flow needs it.
		Robolectric.buildContentProvider(Media.class).create("media");
		edit.findViewById(R.id.fotoRetro).performClick();
		ShadowActivity.IntentForResult scatto = shadowOf(edit).getNextStartedActivityForResult();
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes a 4×4 JPEG
		// there in place of a real shot.
		android.net.Uri file = scatto.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file.getPath())) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result is delivered to the recreated instance, so the choice of the back photo must
		// survive recreation for FOTO_RETRO to get the path.
		controller.recreate();
		shadowOf(controller.get()).receiveResult(scatto.intent, android.app.Activity.RESULT_OK, new Intent());
		assertEquals(file.getPath(), DatabaseUtils.stringForQuery(db, "SELECT FOTO_RETRO FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'", null));
	}

	/** Nel catalogo per il nuovo esercizio il menu della riga premuta a lungo legge e toglie il preferito di quella riga. */
	@Test
	public void togliPreferitoDallaRigaPremuta() {
		// Squat starts as a favourite, so its menu must offer only removal.
		db.execSQL("UPDATE ESERCIZI SET PREFERITO = '1' WHERE DES_ESER = 'Squat'");
		EserciziListaInserimentoInDiario lista = Robolectric.buildActivity(EserciziListaInserimentoInDiario.class, avviata(R.id.tvNuovo)).setup().get();
		ShadowLooper.idleMainLooper();
		((EditText) lista.findViewById(R.id.tvTestoRicerca)).setText("Squat");
		ShadowLooper.idleMainLooper();
		// A long press opens the context menu, which appears as an AlertDialog whose list adapter
		// holds the MenuItems.
		assertTrue(lista.getListView().getChildAt(0).performLongClick());
		ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<Integer> voci = new ArrayList<>();
		for (int i = 0; i < menu.getCount(); i++) voci.add(((MenuItem) menu.getItem(i)).getItemId());
		assertTrue(voci.contains(R.id.togli_preferito));
		assertFalse(voci.contains(R.id.preferito));
		// Selecting the item as a context-menu choice must act on the long-pressed row and set its
		// PREFERITO to '0'.
		lista.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.togli_preferito));
		assertEquals("0", DatabaseUtils.stringForQuery(db, "SELECT PREFERITO FROM ESERCIZI WHERE DES_ESER = 'Squat'", null));
	}
}
