/*
 * Tests the once-only help logic of Aiuti on two real preference screens under Robolectric. setUp
 * sets the paid flag and builds the screens, and tearDown clears the flag. FLG_HELP switches help
 * on or off, and ripristinaAiutiFineSessione stands for the end of a session. One test shows that
 * a shown help dialog silences only its own screen until that reset; the other shows that a
 * completed first start survives it.
 */
package brasatec.software.gymme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.PreferencesCrono;
import brasatec.software.gymme.preferences.PreferencesMisure;

/** Ogni maschera mostra il suo aiuto una volta per sessione; il primo avvio una volta sola. */
@RunWith(RobolectricTestRunner.class)
public class AiutiTest {

	/**
	 * Two different screen classes, so the tests can check that one screen's state leaves the
	 * other unaffected.
	 */
	private Activity maschera1, maschera2;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		maschera1 = Robolectric.buildActivity(PreferencesMisure.class).setup().get();
		maschera2 = Robolectric.buildActivity(PreferencesCrono.class).setup().get();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	private void aiutiAttivi(boolean attivi) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("FLG_HELP", attivi).commit();
	}

	@Test
	public void aiutoUnaVoltaPerMascheraESessione() {
		aiutiAttivi(false);
		assertFalse(new Aiuti(maschera1).aiutoAttivoMascheraAttuale());

		aiutiAttivi(true);
		assertTrue(new Aiuti(maschera1).aiutoAttivoMascheraAttuale());
		// Once this screen's help has been shown, the same screen reports no help while maschera2
		// still does.
		Dialog dialogo = new Aiuti(maschera1).dialogoAiuto();
		dialogo.show();
		assertTrue(dialogo.isShowing());
		assertFalse(new Aiuti(maschera1).aiutoAttivoMascheraAttuale());
		assertTrue(new Aiuti(maschera2).aiutoAttivoMascheraAttuale());

		// Fine sessione: gli aiuti tornano da mostrare
		GymmeDB helper = new GymmeDB(maschera1);
		helper.ripristinaAiutiFineSessione();
		helper.close();
		assertTrue(new Aiuti(maschera1).aiutoAttivoMascheraAttuale());
	}

	@Test
	public void primoAvvioFinoAlCompletamento() {
		assertTrue(new Aiuti(maschera1).primoAvvio());
		// Completing the first start from maschera2 also ends it for maschera1, so that state is
		// shared across screens.
		new Aiuti(maschera2).primoAvvioCompletato();
		assertFalse(new Aiuti(maschera1).primoAvvio());
		GymmeDB helper = new GymmeDB(maschera1);
		helper.ripristinaAiutiFineSessione();
		helper.close();
		assertFalse(new Aiuti(maschera1).primoAvvio());
	}
}
