/*
 * Covers the user screen AnUtenteEdit in its entry modes and the screens it starts. With no extras
 * it edits the main user, id 1; from the user list it opens in NEW or EDIT mode. Each test fills
 * widgets directly and ends with onBackPressed, which saves. It then reads UTENTI and related
 * tables through the shared writable db. A ContentProvider registered under the contacts authority
 * answers the contact, e-mail and data queries the screen makes after a pick.
 */
package brasatec.software.gymme.utente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Dati dell'utente principale, invio dei dati, frequenza cardiaca, utenti del personal trainer:
 * tutti passano per AnUtenteEdit.
 */
@RunWith(RobolectricTestRunner.class)
public class UtenteEditTest {

	/**
	 * The helper and database are opened for each test, and the helper is closed in tearDown.
	 */
	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		helper = new GymmeDB(RuntimeEnvironment.getApplication());
		db = helper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		helper.close();
		Kiwi.setPagato(false);
	}

	/**
	 * Returns column 0 of the first row, or null when the query matches nothing.
	 */
	private String valore(String sql, String... arg) {
		Cursor c = db.rawQuery(sql, arg);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private static void scrivi(Activity a, int id, String testo) {
		((TextView) a.findViewById(id)).setText(testo);
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** i pulsanti della maschera utente aprono la loro maschera alla fine della loro animazione */
	private static Intent premi(Activity a, int id) {
		// One second of looper time lets the click's animation end. The started intent is then
		// taken from the shadow, or null if none was started.
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Dalla home (nessun extra): l'utente principale si modifica e si salva uscendo; altezza in cm o in piedi e pollici. */
	@Test
	public void datiUtentePrincipale() {
		ActivityController<AnUtenteEdit> controller = Robolectric.buildActivity(AnUtenteEdit.class).setup();
		AnUtenteEdit edit = controller.get();
		// A fresh database already holds user 1 with the default name, and in this mode the maxima
		// button is hidden.
		assertEquals("Utente", testo(edit, R.id.nome));
		assertEquals(View.GONE, edit.findViewById(R.id.btMassimali).getVisibility());
		// While the length unit is not set to inches, the feet-and-inches block stays hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.llAltezzaFt).getVisibility());

		scrivi(edit, R.id.nome, "Luca");
		scrivi(edit, R.id.email, "luca@example.com");
		scrivi(edit, R.id.altezza, "180");
		scrivi(edit, R.id.circPolso, "17");
		edit.findViewById(R.id.btDataDiNascita).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is saved as 05 in the stored date.
		picker.updateDate(1990, 4, 17);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the tap on llUomo, the llDonna layout becomes visible; the SESSO value it leads to
		// is checked below.
		edit.findViewById(R.id.llUomo).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.llDonna).getVisibility());
		// Leaving the screen saves the row and returns RESULT_OK with idUtente 1 to the caller.
		edit.onBackPressed();

		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("idUtente", 0));
		Cursor c = db.rawQuery("SELECT DES_NOME, DATA_NASCITA, EMAIL, ALTEZZA, SESSO, CIRC_POLSO FROM UTENTI WHERE _id = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("Luca", c.getString(0));
		assertEquals("1990-05-17", c.getString(1));
		assertEquals("luca@example.com", c.getString(2));
		assertEquals(180, c.getInt(3));
		assertEquals("2", c.getString(4));
		assertEquals("17", c.getString(5));
		c.close();
		// Saving the main user updates row 1 rather than inserting, so the table still has one
		// row.
		assertEquals("1", valore("SELECT count(*) FROM UTENTI"));

		// lunghezze in pollici: l'altezza si scrive in piedi e pollici e si salva in cm
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UM_LUNG", "in").commit();
		// commit writes the preference synchronously, so the screen built here already reads
		// inches.
		edit = Robolectric.buildActivity(AnUtenteEdit.class).setup().get();
		assertEquals("Luca", testo(edit, R.id.nome));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.llDonna).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.llAltezzaFt).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.llAltezza).getVisibility());
		assertEquals("ft", testo(edit, R.id.tvUmFt));
		scrivi(edit, R.id.altezzaFt, "5");
		scrivi(edit, R.id.altezzaIn, "11");
		// Saving converts and truncates each part on its own, 152 plus 27 giving 179, rather than
		// rounding the 180.34 cm total to 180.
		edit.onBackPressed();
		// 5 ft = 152,4 cm -> 152; 11 in = 27,94 cm -> 27
		assertEquals("179", valore("SELECT ALTEZZA FROM UTENTI WHERE _id = 1"));
		assertEquals("5", valore("SELECT ALTEZZA_FT FROM UTENTI WHERE _id = 1"));
		assertEquals("11", valore("SELECT ALTEZZA_IN FROM UTENTI WHERE _id = 1"));
		// Saving in inches leaves the birth date from the first save untouched.
		assertEquals("1990-05-17", valore("SELECT DATA_NASCITA FROM UTENTI WHERE _id = 1"));
	}

	/** Rubrica finta: un contatto con e-mail e compleanno. */
	public static class RubricaFinta extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] colonne, String selezione, String[] argomenti, String ordine) {
			// Routes on the URI path. Contact lookups return the id from the URI and a fixed name.
			// E-mail lookups return a row only for contact 7. Any other path returns event rows: a
			// full date for contact 7 and one without a year for 8, keyed on the first selection
			// argument.
			MatrixCursor c;
			if (uri.getPath().startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				c.addRow(new Object[] { uri.getLastPathSegment(), "Mario Rossi" });
			} else if (uri.getPath().startsWith("/data/emails")) {
				c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA1 });
				if ("7".equals(argomenti[0]))
					c.addRow(new Object[] { "mario@example.com" });
			} else {
				c = new MatrixCursor(new String[] { ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.MIMETYPE });
				if ("7".equals(argomenti[0]))
					c.addRow(new Object[] { "1985-07-20", "3", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE });
				if ("8".equals(argomenti[0]))
					c.addRow(new Object[] { "--07-20", "3", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE });
			}
			return c;
		}

		/**
		 * Only query is used by the tests; the other operations do nothing.
		 */
		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/** L'utente scelto dalla rubrica: nome, e-mail e data di nascita, e il contatto si salvano con l'utente. */
	@Test
	public void utenteDallaRubrica() {
		// Registers the provider under the contacts authority, so the screen's queries after the
		// pick reach it.
		Robolectric.setupContentProvider(RubricaFinta.class, ContactsContract.AUTHORITY);
		AnUtenteEdit edit = Robolectric.buildActivity(AnUtenteEdit.class).setup().get();
		edit.findViewById(R.id.btRubrica).performClick();
		ShadowActivity.IntentForResult scelta = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, scelta.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, scelta.intent.getData());
		// Feeding back a pick of contact 7 makes the screen read the name, e-mail and birthday
		// from the provider.
		shadowOf(edit).receiveResult(scelta.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Mario Rossi", testo(edit, R.id.nome));
		assertEquals("mario@example.com", testo(edit, R.id.email));
		edit.onBackPressed();
		Cursor c = db.rawQuery("SELECT DES_NOME, EMAIL, DATA_NASCITA, ID_CONTATTO_RUBRICA FROM UTENTI WHERE _id = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("Mario Rossi", c.getString(0));
		assertEquals("mario@example.com", c.getString(1));
		assertEquals("1985-07-20", c.getString(2));
		// The contact id is stored as text alongside the user.
		assertEquals("7", c.getString(3));
		c.close();

		// un compleanno salvato senza anno lascia la data di nascita com'era
		edit = Robolectric.buildActivity(AnUtenteEdit.class).setup().get();
		edit.findViewById(R.id.btRubrica).performClick();
		// The contact link is replaced even though the yearless birthday is not used.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
		edit.onBackPressed();
		assertEquals("1985-07-20", valore("SELECT DATA_NASCITA FROM UTENTI WHERE _id = 1"));
		assertEquals("8", valore("SELECT ID_CONTATTO_RUBRICA FROM UTENTI WHERE _id = 1"));
	}

	/** Dalla maschera utente: i suoi dati per e-mail, e le zone di frequenza cardiaca per la sua eta'. */
	@Test
	public void invioDatiEFrequenzaCardiaca() {
		// Seeds user 1, one body-weight entry and one maximum, so the e-mail body has each kind of
		// data to report.
		ContentValues cv = new ContentValues();
		cv.put("DES_NOME", "Sara");
		cv.put("DATA_NASCITA", "1980-01-01");
		cv.put("EMAIL", "sara@example.com");
		cv.put("ALTEZZA", 168);
		db.update("UTENTI", cv, "_id = 1", null);
		cv.clear();
		cv.put("DATA", "2026-03-02");
		cv.put("PESO", 61.5);
		db.insert("DIARIO_PESO", null, cv);
		cv.clear();
		cv.put("_id_utente", 1);
		cv.put("DES_ESER", "Squat");
		cv.put("RISORSA", "squat");
		cv.put("PESO", "80");
		db.insert("UTENTI_MASSIMALI", null, cv);

		AnUtenteEdit edit = Robolectric.buildActivity(AnUtenteEdit.class).setup().get();
		Intent intent = premi(edit, R.id.btEmail);
		// The e-mail button wraps an ACTION_SEND intent in a chooser, and the send intent is
		// unpacked from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "sara@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Sara"));
		String corpo = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(corpo, corpo.contains("Sara"));
		assertTrue(corpo, corpo.contains("168 cm"));
		assertTrue(corpo, corpo.contains("61.5 kg"));
		assertTrue(corpo, corpo.contains("Squat: 80 kg"));

		intent = premi(edit, R.id.btCardioFreq);
		assertEquals(AnUtenteCardioFreq.class.getName(), intent.getComponent().getClassName());
		// il cuore pulsa senza fine: i fotogrammi avanzano solo se il test fa avanzare l'orologio
		ShadowChoreographer.setPaused(true);
		AnUtenteCardioFreq cardio = Robolectric.buildActivity(AnUtenteCardioFreq.class, intent).setup().get();
		// Age comes from Utente.etaAnni on the stored birth date, so the expectations follow the
		// current date.
		Utente sara = new Utente();
		sara.setDATA_NASCITA("1980-01-01");
		int eta = sara.etaAnni();
		// For example, an age of 46 gives 208 - 32.2 = 175.8, truncated to 175, and the 90% bound
		// rounds 157.5 up to 158.
		int fcMax = (int) (208 - 0.7 * eta);
		assertEquals("Sara", testo(cardio, R.id.tvNome));
		assertEquals(String.valueOf(eta), testo(cardio, R.id.tvEtaAnni));
		assertEquals(String.valueOf(fcMax), testo(cardio, R.id.tvFcMax));
		assertEquals("90/100%-" + Math.round(fcMax * 0.9) + "/" + fcMax + "bmp", testo(cardio, R.id.tvMoltoIntensaIndice));
	}

	/** Modalita' personal trainer dalla home ("EDIT"): utenti in lista, uno nuovo, la sua modifica e i suoi massimali. */
	@Test
	public void utentiPersonalTrainer() {
		Intent lista = new Intent(RuntimeEnvironment.getApplication(), AnUtentiLista.class);
		lista.putExtra("tipoGestione", "EDIT");
		ActivityController<AnUtentiLista> controller = Robolectric.buildActivity(AnUtentiLista.class, lista).setup();
		AnUtentiLista utenti = controller.get();
		// The list starts with the main user only.
		assertEquals(1, utenti.getListView().getAdapter().getCount());

		utenti.findViewById(R.id.btNuovoUtente).performClick();
		Intent nuovo = shadowOf(utenti).getNextStartedActivity();
		assertEquals(AnUtenteEdit.class.getName(), nuovo.getComponent().getClassName());
		// The new button opens the edit screen in NEW mode, where the height starts at 175.
		assertEquals("NEW", nuovo.getStringExtra("tipoGestione"));
		AnUtenteEdit edit = Robolectric.buildActivity(AnUtenteEdit.class, nuovo).setup().get();
		assertEquals("175", testo(edit, R.id.altezza));
		scrivi(edit, R.id.nome, "Giulia");
		edit.onBackPressed();
		assertEquals("2", valore("SELECT count(*) FROM UTENTI"));

		// Pausing and resuming the list reloads it, so the inserted user appears.
		controller.pause().resume();
		ListView lv = utenti.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		// Position 1 holds the new user, and its adapter id is the UTENTI _id, as the query below
		// confirms.
		long id = lv.getAdapter().getItemId(1);
		assertEquals("Giulia", valore("SELECT DES_NOME FROM UTENTI WHERE _id = ?", String.valueOf(id)));
		lv.performItemClick(null, 1, id);
		Intent apri = shadowOf(utenti).getNextStartedActivity();
		assertEquals(AnUtenteEdit.class.getName(), apri.getComponent().getClassName());
		assertEquals("EDIT", apri.getStringExtra("tipoGestione"));

		edit = Robolectric.buildActivity(AnUtenteEdit.class, apri).setup().get();
		assertEquals("Giulia", testo(edit, R.id.nome));
		scrivi(edit, R.id.email, "giulia@example.com");
		// The maxima button shows for a user opened from the list, unlike the main user opened
		// from the home screen.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btMassimali).getVisibility());
		Intent max = premi(edit, R.id.btMassimali);
		assertEquals(AnUtenteMassimali.class.getName(), max.getComponent().getClassName());
		// The maxima screen receives the user's id as an int extra.
		assertEquals((int) id, max.getIntExtra("idUtente", 0));
		edit.onBackPressed();
		assertEquals("giulia@example.com", valore("SELECT EMAIL FROM UTENTI WHERE _id = ?", String.valueOf(id)));
		// Saving in EDIT mode updates the existing row, so the count stays at two.
		assertEquals("2", valore("SELECT count(*) FROM UTENTI"));
	}
}
