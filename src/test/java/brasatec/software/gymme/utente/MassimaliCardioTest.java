/*
 * Checks two per-user screens against a fresh GymmeDB. The maximums list creates one
 * UTENTI_MASSIMALI row per base exercise when opened and edits each row through a dialog. The
 * heart-rate screen derives age, maximum rate and five zones from a Utente passed in the intent.
 * Birth dates are computed from today, so the expected ages hold whenever the test runs.
 */
package brasatec.software.gymme.utente;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Massimali di un utente e zone di frequenza cardiaca. */
@RunWith(RobolectricTestRunner.class)
public class MassimaliCardioTest {

	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Set before any activity is built and cleared in tearDown, since setPagato is a static
		// switch.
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
	 * Returns the first column of the first row as text, or null when nothing matches.
	 */
	private String valore(String sql, String... arg) {
		Cursor c = db.rawQuery(sql, arg);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/** I massimali degli esercizi di base: una riga per esercizio, il peso si scrive dal dialogo e la lista lo mostra. */
	@Test
	public void massimaliUtente() {
		ContentValues cv = new ContentValues();
		cv.put("DES_NOME", "Marco");
		long idUtente = db.insert("UTENTI", null, cv);
		// The expected row count is read from the seed data, so the test does not fix how many
		// base exercises the helper ships.
		int basi = Integer.parseInt(valore("SELECT count(*) FROM ESERCIZI WHERE WOG_BASE = '1'"));
		assertTrue(basi > 0);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnUtenteMassimali.class);
		intent.putExtra("idUtente", (int) idUtente);
		AnUtenteMassimali max = Robolectric.buildActivity(AnUtenteMassimali.class, intent).setup().get();
		ListView lista = max.getListView();
		assertEquals(basi, lista.getAdapter().getCount());
		// Opening the screen is what creates the user's rows, one per base exercise.
		assertEquals(String.valueOf(basi), valore("SELECT count(*) FROM UTENTI_MASSIMALI WHERE _id_utente = ?", String.valueOf(idUtente)));

		// The item id is the UTENTI_MASSIMALI _id, which is how the saved weight is looked up
		// below.
		long id = lista.getAdapter().getItemId(0);
		lista.performItemClick(null, 0, id);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		((TextView) dialogo.findViewById(R.id.tvPeso)).setText("102.5");
		// OK writes the weight and dismisses the dialog; the looper is idled so the dismissal is
		// processed before isShowing is checked.
		dialogo.findViewById(R.id.btOk).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialogo.isShowing());
		assertEquals("102.5", valore("SELECT PESO FROM UTENTI_MASSIMALI WHERE _id = ?", String.valueOf(id)));

		// getView rebuilds the row from the adapter, so this checks the refreshed data with " kg"
		// appended.
		assertEquals("102.5 kg", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.tvPeso)).getText().toString());

		// riaperto: niente doppioni, il peso resta e il dialogo lo propone
		max = Robolectric.buildActivity(AnUtenteMassimali.class, intent).setup().get();
		// A second opening for the same user adds no rows, so the creation step skips rows that
		// already exist.
		assertEquals(basi, max.getListView().getAdapter().getCount());
		max.getListView().performItemClick(null, 0, id);
		assertEquals("102.5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPeso)).getText().toString());
	}

	/**
	 * The whole Utente travels in the "utente" extra; only name and birth date are set.
	 */
	private AnUtenteCardioFreq cardio(String dataNascita) {
		Utente utente = new Utente();
		utente.setDES_NOME("Anna");
		utente.setDATA_NASCITA(dataNascita);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnUtenteCardioFreq.class);
		intent.putExtra("utente", utente);
		// il cuore pulsa senza fine: i fotogrammi avanzano solo se il test fa avanzare l'orologio
		ShadowChoreographer.setPaused(true);
		return Robolectric.buildActivity(AnUtenteCardioFreq.class, intent).setup().get();
	}

	private String testo(AnUtenteCardioFreq a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns today minus anni years plus giorni days as yyyy-MM-dd: giorni -1 puts the birthday
	 * yesterday, so the full years are reached, and +1 puts it tomorrow, one year short.
	 */
	private String nataAnniFa(int anni, int giorni) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -anni);
		c.add(Calendar.DAY_OF_MONTH, giorni);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** FC massima = 208 - 0,7 x eta' (troncata); le zone sono 50..100% di essa, arrotondate. */
	@Test
	public void zoneFrequenzaCardiaca() {
		// 30 anni compiuti ieri: 208 - 21 = 187
		AnUtenteCardioFreq a = cardio(nataAnniFa(30, -1));
		assertEquals("Anna", testo(a, R.id.tvNome));
		assertEquals("30", testo(a, R.id.tvEtaAnni));
		assertEquals("187", testo(a, R.id.tvFcMax));
		// Zone bounds are rounded, not truncated like the maximum: 50% of 187 is 93.5 → 94, 60% is
		// 112.2 → 112, 70% is 130.9 → 131.
		assertEquals("50/60%-94/112bmp", testo(a, R.id.tvLeggeraIndice));
		assertEquals("60/70%-112/131bmp", testo(a, R.id.tvModerataIndice));
		assertEquals("70/80%-131/150bmp", testo(a, R.id.tvMediaIndice));
		assertEquals("80/90%-150/168bmp", testo(a, R.id.tvIntensaIndice));
		assertEquals("90/100%-168/187bmp", testo(a, R.id.tvMoltoIntensaIndice));

		// 26 anni domani: ne ha ancora 25, 190,5 diventa 190
		a = cardio(nataAnniFa(26, 1));
		assertEquals("25", testo(a, R.id.tvEtaAnni));
		assertEquals("190", testo(a, R.id.tvFcMax));
		assertEquals("90/100%-171/190bmp", testo(a, R.id.tvMoltoIntensaIndice));

		// senza data di nascita l'eta' e' 0
		a = cardio("");
		assertEquals("0", testo(a, R.id.tvEtaAnni));
		// With age 0 the formula gives 208 - 0 = 208.
		assertEquals("208", testo(a, R.id.tvFcMax));
	}
}
