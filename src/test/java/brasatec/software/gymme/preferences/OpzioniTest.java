/*
 * Tests Opzioni, which reads settings from the default SharedPreferences. It covers unit
 * conversions and the defaults returned when nothing is stored. It checks that those defaults
 * match what inizializzaPreferenze writes, and covers a round trip through the OPZIONI table. It
 * also checks that ptMode is gated by the paid flag. Opzioni is built over the same application
 * context as pref, so values committed directly to pref are seen at once.
 */
package brasatec.software.gymme.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Regole delle opzioni: conversioni, default, salvataggio e ripristino dalla tabella OPZIONI. */
@RunWith(RobolectricTestRunner.class)
public class OpzioniTest {

	private Context ctx;
	private SharedPreferences pref;
	private Opzioni opzioni;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		ctx = RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		opzioni = new Opzioni(ctx);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	@Test
	public void conversioniKgLbECmPollici() {
		// 100 kg is about 220.46 lb, and converting back must give 100 within 1e-9, so the two
		// factors must be exact inverses.
		assertEquals(220.46, opzioni.convertiInLbDaKg(100.0), 0.01);
		assertEquals(100.0, opzioni.convertiInKgDaLb(opzioni.convertiInLbDaKg(100.0)), 1e-9);
		assertEquals(45.36, opzioni.convertiInKgDaLb(100.0), 0.01);
		// 18 cm is about 7.09 inches, 175 cm about 5.74 feet, and 10 inches is exactly 25.4 cm.
		assertEquals(7.09, opzioni.convertiInPollici(18.0), 0.01);
		assertEquals(5.74, opzioni.convertiInPiedi(175.0), 0.01);
		assertEquals(25.4, opzioni.convertiInCmDaPollici(10), 1e-9);
	}

	@Test
	public void defaultPrimaEDopoLInizializzazione() {
		// Senza nulla memorizzato valgono gli stessi default che il primo avvio scrive
		for (int giro = 0; giro < 2; giro++) {
			assertEquals("kg", opzioni.umPeso());
			assertEquals("cm", opzioni.umLunghezza());
			assertEquals("cm", opzioni.umLunghezzaPiedi());
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, opzioni.orientamentoLayoutParametro());
			assertEquals("NORMALI", opzioni.dimensionePulsanti());
			assertEquals("ALLARMI", opzioni.volumeAllarme());
			assertEquals(5, opzioni.secondiAnticipoAllarme());
			assertEquals(5, opzioni.variazMinoreTempi());
			assertEquals(30, opzioni.variazMaggioreTempi());
			assertEquals("1.5", opzioni.crono2());
			assertTrue(opzioni.mis_collo() && opzioni.mis_polpaccio());
			assertFalse(opzioni.autoBackup() || opzioni.ptMode() || opzioni.richiediPeso() || opzioni.limita_intensita());
			// With no stored choice, the backup suffix is an underscore followed by a
			// year-month-day date.
			assertTrue(opzioni.nomeFileBackup().matches("_\\d{4}-\\d{2}-\\d{2}"));
			opzioni.inizializzaPreferenze();
		}
		assertEquals("kg", pref.getString("UM_PESO", null));
		assertEquals("5", pref.getString("REST_MINORE", null));

		// L'inizializzazione non tocca le scelte gia' fatte
		pref.edit().putString("UM_LUNG", "in").commit();
		opzioni.inizializzaPreferenze();
		assertEquals("in", opzioni.umLunghezza());
		// The feet unit follows the length unit: "in" gives "ft", while "cm" stays "cm".
		assertEquals("ft", opzioni.umLunghezzaPiedi());
	}

	@Test
	public void opzioniSalvateERipristinateDallaTabella() {
		pref.edit().putString("UM_PESO", "lb").putBoolean("PREFERITI", true).putString("EST_BACKUP", "NOME").commit();
		// Takes a snapshot, overwrites all three values with different ones, then restores, so the
		// assertions prove that the table values win.
		opzioni.salvaOpzioniInTabella();

		pref.edit().putString("UM_PESO", "kg").putBoolean("PREFERITI", false).putString("EST_BACKUP", "DATA").commit();
		opzioni.ripristinaOpzioniDaTabella();

		assertEquals("lb", opzioni.umPeso());
		assertTrue(opzioni.preferiti());
		// EST_BACKUP set to "NOME" yields an empty suffix, unlike the dated default.
		assertEquals("", opzioni.nomeFileBackup());
	}

	@Test
	public void modalitaPtSoloSeCopiaPagata() {
		pref.edit().putBoolean("PTMODE", true).commit();
		assertTrue(opzioni.ptMode());
		// A stored PTMODE of true is ignored as soon as the copy is not paid.
		Kiwi.setPagato(false);
		assertFalse(opzioni.ptMode());
	}
}
