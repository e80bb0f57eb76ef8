/*
 * Tests the helpers that turn diary series into numbers: the weight proposed from a maximum, the
 * recovery-day labels, and two database preference actions. One action recomputes every series'
 * maximum and INOL, and the other rewrites exercise descriptions from the translation table. Both
 * are triggered by clicking their preference in PreferencesDb, with AsyncTasks forced inline and
 * the main looper idled so results are in the database before the queries. serie seeds sessions,
 * exercises and series the way the diary stores them.
 */
package brasatec.software.gymme.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.PreferencesDb;

/** Peso proposto, giorni di recupero, ricalcolo delle prestazioni e rigenerazione delle descrizioni. */
@RunWith(RobolectricTestRunner.class)
public class PrestazioniTest {

	private Activity activity;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// A bare activity supplies the context for the helper and for the label strings.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sqliteHelper = new GymmeDB(activity);
		db = sqliteHelper.getWritableDatabase();
		// Runs AsyncTasks on the calling thread, so the background part of a preference action
		// completes inside the click.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		sqliteHelper.close();
		// Only premiImpostazioneDb turns the flag on, but it is reset after every test.
		Kiwi.setPagato(false);
	}

	/** preme la voce chiave delle impostazioni del database, come l'utente */
	private void premiImpostazioneDb(int chiave) {
		// Set before PreferencesDb is built so the screen starts with it on.
		Kiwi.setPagato(true);
		PreferenceActivity impostazioni = Robolectric.buildActivity(PreferencesDb.class).setup().get();
		Preference voce = impostazioni.getPreferenceScreen().findPreference(impostazioni.getString(chiave));
		// The click listener is invoked directly; idling the main looper then runs the posted
		// completion, including the toast.
		voce.getOnPreferenceClickListener().onPreferenceClick(voce);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** una serie del diario PRG_DIARIO prgDiario del giorno data, con la sua sessione e il suo esercizio */
	static void serie(SQLiteDatabase db, String prgDiario, String data, String risorsa, String ind,
			double pesoKg, int rip, double asta, double massimale, double inol) {
		ContentValues cv = new ContentValues();
		if (db.rawQuery("SELECT _id FROM DIARIO_SCHEDA WHERE PRG_DIARIO = ?", new String[] { prgDiario }).getCount() == 0) {
			cv.put("PRG_DIARIO", prgDiario);
			cv.put("DATA", data);
			db.insert("DIARIO_SCHEDA", null, cv);
			cv.clear();
			cv.put("PRG_DIARIO", prgDiario);
			cv.put("PRG_ESER", 1);
			cv.put("RISORSA", risorsa);
			cv.put("DES_ESER", "vecchio");
			cv.put("IND_TIPOATTREZZO", ind);
			cv.put("COD_GRUPPO", "7");
			cv.put("VAL_MOLT_PESO", "1");
			db.insert("DIARIO_ESERCIZI", null, cv);
			cv.clear();
		}
		cv.put("PRG_DIARIO", prgDiario);
		cv.put("PRG_ESER", 1);
		cv.put("PESO_KG", pesoKg);
		cv.put("NUM_RIP", rip);
		cv.put("VAL_PESO_ASTA", String.valueOf(asta));
		cv.put("PESO_TOT", pesoKg + asta);
		cv.put("MASSIMALE", massimale);
		cv.put("INOL", inol);
		db.insert("DIARIO_SERIE", null, cv);
	}

	/**
	 * Reads column 0 of the first row as a double; the query must return a row.
	 */
	private double valore(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		double v = c.getDouble(0);
		c.close();
		return v;
	}

	@Test
	public void pesoPropostoDalMassimale() {
		// record del diario 100 per la panca (bilanciere: asta 20, passo 2,5): 8 ripetizioni = 80,54 - 20 -> 60
		serie(db, "D1", "2026-03-05", "panca_piana_con_bilanciere", "1", 80, 1, 20, 100, 0);
		assertEquals(60.0, PropostaPesoEsercizio.recuperaPeso(db, "2.5", "8", "panca_piana_con_bilanciere"), 0.001);
		// il record del diario vale piu' del massimale scritto in anagrafica
		db.execSQL("UPDATE ESERCIZI SET MASSIMALE = '200' WHERE RISORSA = 'panca_piana_con_bilanciere'");
		assertEquals(60.0, PropostaPesoEsercizio.recuperaPeso(db, "2.5", "8", "panca_piana_con_bilanciere"), 0.001);
		// senza record vale quello dell'anagrafica; manubri: moltiplicatore 2, passo 2 -> 40 x 0,7498 / 2 = 14,996 -> 14
		db.execSQL("UPDATE ESERCIZI SET MASSIMALE = '40' WHERE RISORSA = 'curl_con_manubri'");
		assertEquals(14.0, PropostaPesoEsercizio.recuperaPeso(db, "2", "10", "curl_con_manubri"), 0.001);
		// nessun massimale, cardio, ripetizioni non valide: 0
		assertEquals(0, PropostaPesoEsercizio.recuperaPeso(db, "2.5", "8", "squat"), 0);
		db.execSQL("UPDATE ESERCIZI SET MASSIMALE = '50' WHERE RISORSA = 'cyclette'");
		// cyclette has a maximum of 50 yet still gets 0, so the cardio case wins over a present
		// maximum.
		assertEquals(0, PropostaPesoEsercizio.recuperaPeso(db, "0", "8", "cyclette"), 0);
		// Zero repetitions give 0 even though a maximum exists for this exercise.
		assertEquals(0, PropostaPesoEsercizio.recuperaPeso(db, "2", "0", "curl_con_manubri"), 0);
	}

	@Test
	public void etichetteGiorniDiRecupero() {
		// Positive values carry an explicit "+", negatives keep their "-", and 0 has no sign.
		assertEquals("-2 gg in recupero", RecuperoUtil.warningGgRec(activity, -2));
		assertEquals("0 gg recuperato", RecuperoUtil.warningGgRec(activity, 0));
		assertEquals("+3 gg Da allenare", RecuperoUtil.warningGgRec(activity, 3));
	}

	@Test
	public void ricalcoloDiTutteLePrestazioni() {
		// valori vecchi: l'INOL gia' presente escluderebbe le serie dal solo GeneraMassimali
		serie(db, "D1", "2026-03-05", "panca_piana_con_bilanciere", "1", 80, 8, 20, 0, 5);
		// A second series in the same session D1, so both share one exercise row.
		serie(db, "D1", "2026-03-05", "panca_piana_con_bilanciere", "1", 60, 10, 20, 0, 5);

		premiImpostazioneDb(R.string.pref_RIGPRES_key);

		// 100 / (1,0278 - 0,0278 x 8) = 124,2; 80 / (1,0278 - 0,0278 x 10) = 106,7
		assertEquals(124.2, valore("SELECT MASSIMALE FROM DIARIO_SERIE WHERE PESO_KG = 80"), 0.001);
		assertEquals(106.7, valore("SELECT MASSIMALE FROM DIARIO_SERIE WHERE PESO_KG = 60"), 0.001);
		assertEquals(100, valore("SELECT PESO_TOT FROM DIARIO_SERIE WHERE PESO_KG = 80"), 0.001);
		// INOL rispetto al record 124,2: 8 / (100 - 80,5) e 10 / (100 - 64,4)
		assertEquals(0.4106, valore("SELECT INOL FROM DIARIO_SERIE WHERE PESO_KG = 80"), 0.0002);
		assertEquals(0.2810, valore("SELECT INOL FROM DIARIO_SERIE WHERE PESO_KG = 60"), 0.0002);
	}

	@Test
	public void rigenerazioneDelleDescrizioni() {
		// Uses the default locale's language so the translation rows match what the regeneration
		// looks up.
		String lingua = Locale.getDefault().getLanguage();
		db.execSQL("INSERT INTO ESERCIZI_IN_LINGUA (RISORSA, LINGUA, DES_ESER_IN_LINGUA) VALUES ('squat', ?, 'Squat completo')", new Object[] { lingua });
		// esercizio dell'utente: non cambia anche se ha una descrizione in lingua
		db.execSQL("INSERT INTO ESERCIZI (DES_ESER, COD_GRUPPO, RISORSA, FLG_STANDARD) VALUES ('Mio squat', '5', 'mio_squat', '0')");
		db.execSQL("INSERT INTO ESERCIZI_IN_LINGUA (RISORSA, LINGUA, DES_ESER_IN_LINGUA) VALUES ('mio_squat', ?, 'Altro')", new Object[] { lingua });
		db.execSQL("INSERT INTO ALLENAMENTI_ESERCIZI (RISORSA, DES_ESER, COD_GRUPPO, DES_GRUPPO) VALUES ('squat', 'vecchio', '5', 'vecchio')");
		// The renamed group is checked later in DES_GRUPPO of the workout exercise.
		db.execSQL("UPDATE GRUPPI_MUSCOLARI SET DES_GRUPPO = 'Gambe e cosce' WHERE COD_GRUPPO = '5'");
		// Adds a diary exercise on squat whose description "vecchio" must also be replaced.
		serie(db, "D1", "2026-03-05", "squat", "1", 80, 8, 20, 0, 0);

		premiImpostazioneDb(R.string.pref_RIGDES_key);

		// 'mio_squat' sorts before 'squat', so the user's exercise comes first and keeps its
		// description.
		Cursor c = db.rawQuery("SELECT DES_ESER FROM ESERCIZI WHERE RISORSA IN ('squat', 'mio_squat') ORDER BY RISORSA", null);
		c.moveToFirst();
		assertEquals("Mio squat", c.getString(0));
		c.moveToNext();
		assertEquals("Squat completo", c.getString(0));
		c.close();
		// Each table holds a single row here, so the cross join yields one row with both
		// descriptions.
		c = db.rawQuery("SELECT ALLENAMENTI_ESERCIZI.DES_ESER, DES_GRUPPO, DIARIO_ESERCIZI.DES_ESER FROM ALLENAMENTI_ESERCIZI, DIARIO_ESERCIZI", null);
		c.moveToFirst();
		assertEquals("Squat completo", c.getString(0));
		assertEquals("Gambe e cosce", c.getString(1));
		assertEquals("Squat completo", c.getString(2));
		c.close();
		// With this seed the toast reports 1, matching the one standard exercise that has a
		// translation.
		assertEquals("Descrizioni rigenerate (1)", ShadowToast.getTextOfLatestToast());
	}
}
