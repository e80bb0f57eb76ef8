/*
 * Robolectric tests that drive the exercise editor the way a user does and then read the ESERCIZI
 * row straight from the database. Each test starts from the exercise list built in setUp, opens
 * the editor from the Intent the list fires, changes widgets and saves through the dialog that
 * back raises on a changed exercise. setUp opens the database on the list activity and looks up
 * two muscle group ids by description, which the tests use in inserts and spinner selections.
 * Child screens (notes, adjustments, max, gallery) are built by hand, and their results are handed
 * back with onActivityResult. The paid flag is set before each test and cleared after it, so it
 * does not carry over into other test classes.
 */
package brasatec.software.gymme.anagrafichedibase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class EsercizioEditTest {

	private SQLiteDatabase db;
	/**
	 * _id values of the Petto and Spalle groups, read at run time in setUp rather than hard-coded.
	 */
	private int PETTO, SPALLE;
	/**
	 * The list activity every test starts from; apri reloads and clicks its rows.
	 */
	private EserciziLista lista;

	/** La galleria: restituisce il percorso del file scelto, come il MediaStore. */
	public static class Galleria extends ContentProvider {
		/**
		 * Static, so the test sets it before registering the provider and every query on every
		 * instance returns the same path.
		 */
		static String percorso;
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection, selection and order, and always answers with one row
		 * holding percorso in the MediaStore DATA column, so any URI under the registered
		 * authority resolves to that file path.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { percorso });
			return c;
		}
		@Override public String getType(Uri u) { return "image/png"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		// Turns the paid flag on for every test; tearDown turns it off again.
		Kiwi.setPagato(true);
		lista = Robolectric.buildActivity(EserciziLista.class).setup().get();
		// Runs work the list posted during setup before the test reads the database or the
		// adapter.
		ShadowLooper.idleMainLooper();
		// Opened on the list activity's context, so the test and the screens read and write the
		// same database.
		db = new GymmeDB(lista).getWritableDatabase();
		PETTO = FiltroHelperTest.gruppo(db, "Petto");
		SPALLE = FiltroHelperTest.gruppo(db, "Spalle");
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/** Apre la modifica dell'esercizio toccandone la riga nella lista, come l'utente. */
	private EsercizioEdit apri(int idEsercizio) {
		// Re-queries the list so rows a test inserted after setUp appear in the adapter; without
		// this the click loop would not find them.
		lista.caricaEserciziFiltrati();
		// Clicks every position whose item id equals idEsercizio; if no row matches, nothing is
		// clicked and getNextStartedActivity has no Intent to return.
		for (int i = 0; i < lista.getListAdapter().getCount(); i++) {
			if (lista.getListAdapter().getItemId(i) == idEsercizio) {
				shadowOf(lista.getListView()).performItemClick(i);
			}
		}
		Intent i = shadowOf(lista).getNextStartedActivity();
		// The editor is built from the list's own Intent, so it receives the same extras the list
		// passes in the app.
		EsercizioEdit edit = Robolectric.buildActivity(EsercizioEdit.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return edit;
	}

	/**
	 * Selects by database id, not by position, so callers pass group ids or equipment codes; if no
	 * item has that id, the selection is left as it was. Idling the looper lets any selection
	 * callback posted by the spinner run before the test continues.
	 */
	private void seleziona(Spinner sp, long id) {
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemIdAtPosition(i) == id) sp.setSelection(i);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Indietro, e nel dialogo Salva. */
	private void salvaConIndietro(EsercizioEdit edit) {
		// Only a changed exercise shows a dialog on back; an unchanged one finishes at once, so
		// this helper is only used after an edit.
		edit.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.llSalva).performClick();
	}

	private Cursor riga(String where) {
		Cursor c = db.rawQuery("SELECT * FROM ESERCIZI WHERE " + where, null);
		// Fails the test right here when no row matches; the cursor is left on the first row and
		// the caller closes it.
		assertTrue(c.moveToFirst());
		return c;
	}

	private static String s(Cursor c, String col) {
		// Reads the column as text, so numeric columns are compared as strings such as "3" or "0".
		return c.getString(c.getColumnIndex(col));
	}

	/** Il risultato di una schermata figlia, consegnato a chi l'ha aperta. */
	private void restituisci(Activity figlia, EsercizioEdit edit, int requestCode) {
		// Back on the child sets its result and finishes it; the result code and Intent are then
		// passed to edit by hand, because the two activities were built independently and nothing
		// links them.
		figlia.onBackPressed();
		edit.onActivityResult(requestCode, shadowOf(figlia).getResultCode(), shadowOf(figlia).getResultIntent());
	}

	@Test
	public void creaNuovoEsercizio() {
		// tvNuovo opens the editor for a new exercise, where the note row is hidden.
		lista.findViewById(R.id.tvNuovo).performClick();
		Intent i = shadowOf(lista).getNextStartedActivity();
		EsercizioEdit edit = Robolectric.buildActivity(EsercizioEdit.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, edit.findViewById(R.id.llNote).getVisibility());

		((EditText) edit.findViewById(R.id.tvDescrizioneEsercizio)).setText("Pullover con manubrio");
		seleziona((Spinner) edit.findViewById(R.id.spinnerGruppoMuscolare), PETTO);
		// Equipment is selected by its item id 3, which is then read back from IND_TIPOATTREZZO.
		seleziona((Spinner) edit.findViewById(R.id.spinnerAttrezzo), 3);
		salvaConIndietro(edit);
		assertTrue(edit.isFinishing());

		Cursor c = riga("DES_ESER = 'Pullover con manubrio'");
		assertEquals(String.valueOf(PETTO), s(c, "COD_GRUPPO"));
		assertEquals("3", s(c, "IND_TIPOATTREZZO"));
		// FLG_STANDARD and PREFERITO were never touched in the screen, so these values come from
		// the save of a new exercise itself: not standard and marked as favourite.
		assertEquals("0", s(c, "FLG_STANDARD"));
		assertEquals("1", s(c, "PREFERITO"));
		c.close();
	}

	/** Aprire e lasciare un esercizio, standard o dell'utente, non chiede nulla e non cambia nulla. */
	@Test
	public void aprireELasciareNonModifica() {
		// User exercise 902 with Spalle as its main group and Petto as its secondary group, used
		// to check that opening it does not reset the secondary group.
		db.execSQL("INSERT INTO ESERCIZI (_id, DES_ESER, COD_GRUPPO, COD_SUBGRUPPO, RISORSA, VAL_PASSO, IND_TIPOATTREZZO, FLG_STANDARD) VALUES (902,'Alzate al cavo','" + SPALLE + "','" + PETTO + "','',2.5,'1','0')");
		Cursor c = riga("DES_ESER = 'Panca piana con bilanciere'");
		// Column 0 of SELECT * is taken as _id, so this relies on _id being the first column of
		// ESERCIZI.
		int panca = c.getInt(0);
		c.close();
		c = riga("COD_GRUPPO = '9'");
		int cardio = c.getInt(0);
		c.close();
		// A user exercise, a seeded one and the first one in group '9' must each finish straight
		// away on back, with no save dialog.
		for (int id : new int[] { 902, panca, cardio }) {
			EsercizioEdit edit = apri(id);
			edit.onBackPressed();
			assertTrue(edit.isFinishing());
		}
		// The secondary group survives opening and leaving: 902 keeps Petto, and the seeded
		// exercise keeps its empty value.
		assertEquals(String.valueOf(PETTO), s(riga("_id = 902"), "COD_SUBGRUPPO"));
		assertEquals("", s(riga("_id = " + panca), "COD_SUBGRUPPO"));

		// cambiare un gruppo invece segna la modifica
		EsercizioEdit edit = apri(902);
		seleziona((Spinner) edit.findViewById(R.id.spinnerGruppoSecondario), SPALLE);
		edit.onBackPressed();
		// Not finishing means back raised the save dialog instead, because the exercise is now
		// marked as changed.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void modificaNomeGruppoAttrezzoNoteERegolazioni() {
		db.execSQL("INSERT INTO ESERCIZI (_id, DES_ESER, COD_GRUPPO, COD_SUBGRUPPO, RISORSA, VAL_PASSO, IND_TIPOATTREZZO, FLG_STANDARD) VALUES (900,'Mio esercizio','" + PETTO + "','','',2.5,'1','0')");
		EsercizioEdit edit = apri(900);
		Spinner gruppo = (Spinner) edit.findViewById(R.id.spinnerGruppoMuscolare);
		// The editor preselects the saved main group in its spinner.
		assertEquals(PETTO, gruppo.getSelectedItemId());

		((EditText) edit.findViewById(R.id.tvDescrizioneEsercizio)).setText("Mio esercizio bis");
		seleziona(gruppo, SPALLE);
		seleziona((Spinner) edit.findViewById(R.id.spinnerAttrezzo), 3);

		edit.findViewById(R.id.llNote).performClick();
		Intent i = shadowOf(edit).getNextStartedActivity();
		EsercizioNoteEdit note = Robolectric.buildActivity(EsercizioNoteEdit.class, i).setup().get();
		((TextView) note.findViewById(R.id.note)).setText("Gomiti stretti");
		// The note screen's result goes back with request code 3.
		restituisci(note, edit, 3);

		edit.findViewById(R.id.llRegolazioni).performClick();
		i = shadowOf(edit).getNextStartedActivity();
		EsercizioRegolazioniEdit reg = Robolectric.buildActivity(EsercizioRegolazioniEdit.class, i).setup().get();
		((TextView) reg.findViewById(R.id.tvDesRegolazione1)).setText("Sedile");
		((SeekBar) reg.findViewById(R.id.barraRegolazione1)).setProgress(4);
		// The number label follows the seek bar, so progress 4 is shown as "4".
		assertEquals("4", ((TextView) reg.findViewById(R.id.tvReg1Numero)).getText().toString());
		// The adjustment screen's result goes back with request code 4.
		restituisci(reg, edit, 4);

		salvaConIndietro(edit);
		Cursor c = riga("_id = 900");
		assertEquals("Mio esercizio bis", s(c, "DES_ESER"));
		assertEquals(String.valueOf(SPALLE), s(c, "COD_GRUPPO"));
		// The row was inserted with an empty secondary group; after only the main group was
		// changed to Spalle, the save stores Spalle in COD_SUBGRUPPO as well.
		assertEquals(String.valueOf(SPALLE), s(c, "COD_SUBGRUPPO"));
		assertEquals("3", s(c, "IND_TIPOATTREZZO"));
		// Note and adjustment come from the child screens' results, so saving the editor writes
		// what onActivityResult received.
		assertEquals("Gomiti stretti", s(c, "NOTA"));
		assertEquals("Sedile", s(c, "DES_REG1"));
		assertEquals("4", s(c, "REG1"));
		c.close();
	}

	@Test
	public void immagineDallaGalleriaESegnaposto() throws Exception {
		db.execSQL("INSERT INTO ESERCIZI (_id, DES_ESER, COD_GRUPPO, COD_SUBGRUPPO, RISORSA, VAL_PASSO, IND_TIPOATTREZZO, FLG_STANDARD) VALUES (901,'Mia foto','" + PETTO + "','','',2.5,'1','0')");
		// A real 420x300 PNG is written with desktop ImageIO, because the test runs on the JVM and
		// the editor has to decode and scale an actual file.
		File foto = File.createTempFile("foto", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(420, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", foto);
		Galleria.percorso = foto.getPath();
		// Registers Galleria under the authority used in the result URIs below.
		Robolectric.setupContentProvider(Galleria.class, "anag.test.galleria");

		EsercizioEdit edit = apri(901);
		// With an empty RISORSA the equipment icon is shown as the placeholder.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iconaTtf).getVisibility());
		edit.findViewById(R.id.ivGalleria).performClick();
		Intent scelta = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent galleria = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, galleria.getAction());
		assertEquals("image/*", galleria.getType());

		// Request code 1 delivers the picked image; the URI resolves through Galleria to the
		// temporary file.
		edit.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://anag.test.galleria/1")));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.immagineEsercizio).getVisibility());
		salvaConIndietro(edit);

		Cursor c = riga("_id = 901");
		String risorsa = s(c, "RISORSA");
		c.close();
		// The copy is named after the exercise id and name, with the space turned into an
		// underscore: 901 and "Mia foto" give 901_Mia_foto.jpg.
		assertTrue(risorsa, risorsa.endsWith("EXER_IMG/901_Mia_foto.jpg"));
		// la copia e' ridotta a 210 pixel di larghezza
		assertEquals(210, android.graphics.BitmapFactory.decodeFile(risorsa).getWidth());

		// Una nuova immagine su un esercizio che ne aveva gia' una: la seguono le righe degli allenamenti con la vecchia, non quelle senza immagine
		db.execSQL("UPDATE ESERCIZI SET RISORSA = '/vecchia/foto.jpg' WHERE _id = 901");
		// A workout row that uses the old image, and one with no image, to see which rows the next
		// pick updates.
		db.execSQL("INSERT INTO ALLENAMENTI_ESERCIZI (DES_ESER, RISORSA) VALUES ('Mia foto', '/vecchia/foto.jpg')");
		db.execSQL("INSERT INTO ALLENAMENTI_ESERCIZI (DES_ESER, RISORSA) VALUES ('Senza foto', '')");
		// No save follows here: the workout rows are updated as soon as the pick is received. The
		// new path equals risorsa because the id and name are unchanged.
		apri(901).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://anag.test.galleria/1")));
		assertEquals(risorsa, DatabaseUtils.stringForQuery(db, "SELECT RISORSA FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'Mia foto'", null));
		// A workout row with an empty RISORSA is left alone even though it has no image.
		assertEquals("", DatabaseUtils.stringForQuery(db, "SELECT RISORSA FROM ALLENAMENTI_ESERCIZI WHERE DES_ESER = 'Senza foto'", null));

		// Pulisci: si torna al segnaposto (l'icona dell'attrezzo), subito anche nel database
		edit = apri(901);
		// Clearing shows the placeholder icon again.
		edit.findViewById(R.id.ivPulisci).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iconaTtf).getVisibility());
		c = riga("_id = 901");
		assertEquals("", s(c, "RISORSA"));
		c.close();
	}

	@Test
	public void massimaleEDataELinkVideo() {
		Cursor c = riga("DES_ESER = 'Panca piana con bilanciere'");
		// The seeded bench press is found by name, because its id is not fixed.
		int id = c.getInt(0);
		c.close();
		EsercizioEdit edit = apri(id);

		edit.findViewById(R.id.llYoutube).performClick();
		Intent video = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The video search puts the exercise name into the query URL-encoded, with spaces written
		// as %20.
		assertTrue(video.getDataString(), video.getDataString().contains("q=Panca%20piana%20con%20bilanciere"));

		edit.findViewById(R.id.llMassimale).performClick();
		Intent i = shadowOf(edit).getNextStartedActivity();
		EsercizioMassimaleEdit max = Robolectric.buildActivity(EsercizioMassimaleEdit.class, i).setup().get();
		// Starting from an empty max: 0 + 10 + 10 + 1 - 1 = 20, the value checked in MASSIMALE
		// below.
		max.aumentaPeso10(null);
		max.aumentaPeso10(null);
		max.aumentaPeso1(null);
		max.diminuisciPeso1(null);
		max.findViewById(R.id.tvData).performClick();
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a 0-based month, so month argument 2 is stored as 03 in MASSIMALE_DATA.
		data.updateDate(2026, 2, 5);
		data.onClick(data, DatePickerDialog.BUTTON_POSITIVE);
		// Lets the date listener update the screen before the value is saved.
		ShadowLooper.idleMainLooper();
		max.salva(null);
		assertTrue(max.isFinishing());
		// The max screen's result goes back with request code 2, and the label then shows the new
		// value.
		edit.onActivityResult(2, shadowOf(max).getResultCode(), shadowOf(max).getResultIntent());
		assertTrue(((TextView) edit.findViewById(R.id.tvMassimale_label)).getText().toString().contains("20"));

		c = riga("_id = " + id);
		assertEquals(20.0, c.getDouble(c.getColumnIndex("MASSIMALE")), 0.001);
		assertEquals("2026-03-05", s(c, "MASSIMALE_DATA"));
		c.close();
	}
}
