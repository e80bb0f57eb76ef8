/*
 * Opens each preference screen in Robolectric and checks that summaries and titles show the stored
 * values. It also checks that edits committed straight to SharedPreferences show up in both the
 * summaries and Opzioni. Touching items must toggle flags or launch sub-screens. A shared Opzioni
 * reads the same default preferences the screens write, so each screen and its getter are checked
 * against one another.
 */
package brasatec.software.gymme.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.R;

/** Ogni maschera delle preferenze mostra e memorizza i suoi valori, e i riepiloghi li seguono. */
@RunWith(RobolectricTestRunner.class)
public class PreferenzeMaschereTest {

	private SharedPreferences pref;
	private Opzioni opzioni;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		opzioni = new Opzioni(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	@Test
	public void preferenzeGenerali() {
		Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
		// The summary shows the current choice in parentheses, and the default is vertical.
		assertEquals("(" + p.getString(R.string.ORIENTAMENTO_Verticale) + ")",
				p.findPreference("ORIENTAMENTO").getSummary().toString());

		// The summary updates without rebuilding the activity, so the screen must react to
		// preference changes while open.
		pref.edit().putString("ORIENTAMENTO", "ORIZZONTALE").commit();
		assertEquals("(" + p.getString(R.string.ORIENTAMENTO_Orizzontale) + ")",
				p.findPreference("ORIENTAMENTO").getSummary().toString());
		// ORIZZONTALE maps to landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, opzioni.orientamentoLayoutParametro());

		// Touching the checkbox stores true, after which the summary ends with the enabled label.
		PreferenzeTestUtil.tocca(p, "PTMODE");
		assertTrue(opzioni.ptMode());
		assertTrue(p.findPreference("PTMODE").getSummary().toString().endsWith("(" + p.getString(R.string.abilitato) + ")"));

		PreferenzeTestUtil.tocca(p, "ESECALL");
		// getNextStartedActivity consumes the intent, so each check sees only the launch from the
		// touch just before it.
		assertEquals(PreferencesEsecAll.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		PreferenzeTestUtil.tocca(p, "BACKUP");
		assertEquals(PreferencesDb.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void modalitaPtSoloNellaVersionePro() {
		Kiwi.setPagato(false);
		// PTMODE is stored as true while unpaid: the item is not selectable, its summary mentions
		// the pro licence, and Opzioni still reports false.
		pref.edit().putBoolean("PTMODE", true).commit();
		Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
		assertFalse(p.findPreference("PTMODE").isSelectable());
		assertTrue(p.findPreference("PTMODE").getSummary().toString().contains(p.getString(R.string.licenza_funzione_dispo_in_pro)));
		assertFalse(opzioni.ptMode());
	}

	@Test
	public void esecuzioneAllenamento() {
		PreferencesEsecAll p = Robolectric.buildActivity(PreferencesEsecAll.class).setup().get();
		// The default rest is 5 seconds, formatted with a leading space and the value in
		// parentheses.
		assertEquals(" (5 secondi)", p.findPreference("REST_MINORE").getSummary().toString());
		// The unit title appends the stored unit in parentheses.
		assertEquals(p.getString(R.string.pref_UM_PESO_title) + " (kg)", p.findPreference("UM_PESO").getTitle().toString());

		// Both the title and the summary react to this commit, and the string "60" is read back as
		// the int 60.
		pref.edit().putString("UM_PESO", "lb").putString("REST_MAGGIORE", "60").commit();
		assertEquals(p.getString(R.string.pref_UM_PESO_title) + " (lb)", p.findPreference("UM_PESO").getTitle().toString());
		assertEquals(" (60 secondi)", p.findPreference("REST_MAGGIORE").getSummary().toString());
		assertEquals("lb", opzioni.umPeso());
		assertEquals(60, opzioni.variazMaggioreTempi());

		// AVAUTO starts off, so a single touch turns it on.
		PreferenzeTestUtil.tocca(p, "AVAUTO");
		assertTrue(opzioni.avanzamentoEserciziAuto());
		assertTrue(p.findPreference("AVAUTO").getSummary().toString().endsWith("(" + p.getString(R.string.abilitato) + ")"));
	}

	@Test
	public void cronometri() {
		PreferencesCrono p = Robolectric.buildActivity(PreferencesCrono.class).setup().get();
		// TIMER2 defaults to "1.5", shown in minutes.
		assertEquals("(1.5 min)", p.findPreference("TIMER2").getSummary().toString());
		pref.edit().putString("TIMER2", "4").commit();
		assertEquals("(4 min)", p.findPreference("TIMER2").getSummary().toString());
		assertEquals("4", opzioni.crono2());
	}

	@Test
	public void misureEPrestazioni() {
		PreferencesMisure m = Robolectric.buildActivity(PreferencesMisure.class).setup().get();
		// MIS_COLLO starts checked. Touching it clears only that measure, while MIS_VITA stays on.
		assertTrue(((CheckBoxPreference) m.findPreference("MIS_COLLO")).isChecked());
		PreferenzeTestUtil.tocca(m, "MIS_COLLO");
		assertFalse(opzioni.mis_collo());
		assertTrue(opzioni.mis_vita());

		PreferencesPerformance p = Robolectric.buildActivity(PreferencesPerformance.class).setup().get();
		// LIMITA_INTENSITA starts unchecked, so one touch enables it.
		assertFalse(((CheckBoxPreference) p.findPreference("LIMITA_INTENSITA")).isChecked());
		PreferenzeTestUtil.tocca(p, "LIMITA_INTENSITA");
		assertTrue(opzioni.limita_intensita());
	}
}
