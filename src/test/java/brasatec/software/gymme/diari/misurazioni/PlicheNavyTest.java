/*
 * Drives DiarioPlicheEdit and DiarioMassaNavyFormula the way a caller would. Each screen is
 * started with a DiarioMassa under the extra "diarioMassa", and the test reads the same extra back
 * from the result intent the screen set. Prefilled values come from UTENTI and DIARIO_PESO, which
 * are seeded with raw SQL before the screen is built.
 */
package brasatec.software.gymme.diari.misurazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Le maschere che DiarioMassaEdit apre per un risultato: ricevono il diario e lo restituiscono
 * con la massa grassa calcolata, o invariato se si annulla.
 */
@RunWith(RobolectricTestRunner.class)
public class PlicheNavyTest {

	@Before
	public void pagato() {
		Kiwi.setPagato(true);
	}

	@After
	public void nonPagato() {
		Kiwi.setPagato(false);
	}

	/**
	 * A blank DiarioMassa for user 1, sent as a serializable extra; its zero fields are what the
	 * cancel case expects back.
	 */
	private static Intent conDiario(Class<?> maschera) {
		DiarioMassa nuovo = new DiarioMassa();
		nuovo.set_id_utente(1);
		return new Intent(RuntimeEnvironment.getApplication(), maschera).putExtra("diarioMassa", nuovo);
	}

	private static void scrivi(Activity a, int id, String testo) {
		((TextView) a.findViewById(id)).setText(testo);
	}

	/**
	 * Reads the DiarioMassa that the screen passed back in its result intent.
	 */
	private static DiarioMassa risultato(Activity a) {
		return (DiarioMassa) shadowOf(a).getResultIntent().getSerializableExtra("diarioMassa");
	}

	/** Pliche: sesso ed eta' dall'anagrafica, peso dal diario del peso, risultato col grasso calcolato. */
	@Test
	public void plicheDaAnagraficaERisultato() {
		// The birth date is January 1 of the current year minus 41, so the age shown is 41
		// whatever year the test runs.
		int anno = Calendar.getInstance().get(Calendar.YEAR);
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("UPDATE UTENTI SET SESSO = '2', DATA_NASCITA = ? WHERE _id = 1", new Object[] { (anno - 41) + "-01-01" });
		// A TARGET '0' weight of 60 for user 1, which the screen shows in etPeso.
		db.execSQL("INSERT INTO DIARIO_PESO (DATA, PESO, TARGET, _id_utente) VALUES ('2026-01-01', 60, '0', 1)");
		helper.close();

		DiarioPlicheEdit p = Robolectric.buildActivity(DiarioPlicheEdit.class, conDiario(DiarioPlicheEdit.class)).setup().get();
		assertTrue(((RadioButton) p.findViewById(R.id.rbDonna)).isChecked());
		assertEquals("41", ((TextView) p.findViewById(R.id.etAnni)).getText().toString());
		assertEquals(60, Double.parseDouble(((TextView) p.findViewById(R.id.etPeso)).getText().toString()), 0.001);

		// senza pliche resta aperta
		p.findViewById(R.id.tvIconaOk).performClick();
		assertTrue(!p.isFinishing());
		// Folds in etP3 to etP5 and an age of 30 match the code-2 case of FormuleMassaGrassaTest,
		// so the result is 19.8. The typed age replaces the 41 read from the profile.
		scrivi(p, R.id.etP3, "20");
		scrivi(p, R.id.etP4, "15");
		scrivi(p, R.id.etP5, "12");
		scrivi(p, R.id.etAnni, "30");
		p.findViewById(R.id.tvIconaOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		DiarioMassa d = risultato(p);
		assertEquals(19.8, d.getPER_MASSA_GRASSA(), 0.0001);
		assertEquals(2, d.getIND_SESSO());
		// Fat mass is weight times percentage: 60 × 0.198 = 11.88 kg.
		assertEquals(60 * 0.198, d.getMASSA_GRASSA(), 0.0001);
	}

	/** Navy: annulla restituisce il diario invariato; in pollici le misure si convertono in cm. */
	@Test
	public void navyAnnullaEPollici() {
		DiarioMassaNavyFormula n = Robolectric.buildActivity(DiarioMassaNavyFormula.class, conDiario(DiarioMassaNavyFormula.class)).setup().get();
		scrivi(n, R.id.etVita, "85");
		n.findViewById(R.id.tvIconaAnnulla).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(n).getResultCode());
		// Cancel returns the diario unchanged: the 85 typed into etVita is not copied, so VITA
		// stays 0.
		assertEquals(0, risultato(n).getVITA(), 0.0001);

		// The length unit is set to inches before the screen is built, so the values typed are
		// read as inches.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_UM_LUNG_key), "in").commit();
		n = Robolectric.buildActivity(DiarioMassaNavyFormula.class, conDiario(DiarioMassaNavyFormula.class)).setup().get();
		// These are 180, 38 and 85 cm divided by 2.54. Converted back, they give the 16.1 of the
		// code-1 case in FormuleMassaGrassaTest.
		scrivi(n, R.id.etAltezza, String.valueOf(180 / 2.54));
		scrivi(n, R.id.etCollo, String.valueOf(38 / 2.54));
		scrivi(n, R.id.etVita, String.valueOf(85 / 2.54));
		scrivi(n, R.id.etPeso, "75");
		n.findViewById(R.id.tvIconaOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
		assertEquals(16.1, risultato(n).getPER_MASSA_GRASSA(), 0.0001);
	}
}
