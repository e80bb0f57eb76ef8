/*
 * Checks the licence gate on PreferencesMisure, driven by the static paid flag in Kiwi. When
 * unpaid, building the activity shows the licence dialog, and the activity finishes only after the
 * positive button is pressed and the main looper is drained. When paid, no dialog appears and all
 * ten preferences load.
 */
package brasatec.software.gymme.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Una maschera dietro Kiwi: senza licenza mostra il dialogo e si chiude; con la copia pagata funziona. */
@RunWith(RobolectricTestRunner.class)
public class KiwiTest {

	@After
	public void tearDown() {
		// Resets the static flag so the paid state set in copiaPagataFunziona cannot leak into
		// later tests.
		Kiwi.setPagato(false);
	}

	@Test
	public void copiaNonPagataMostraLicenzaEChiude() {
		PreferencesMisure p = Robolectric.buildActivity(PreferencesMisure.class).setup().get();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals("Questa copia non ha licenza.", shadowOf(dialogo).getMessage().toString());
		// The activity is not closing yet; the close waits for the user to confirm the dialog.
		assertFalse(p.isFinishing());

		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click, so the finish becomes visible.
		ShadowLooper.idleMainLooper();
		assertTrue(p.isFinishing());
	}

	@Test
	public void copiaPagataFunziona() {
		Kiwi.setPagato(true);
		PreferencesMisure p = Robolectric.buildActivity(PreferencesMisure.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(p.isFinishing());
		assertEquals(10, p.getPreferenceScreen().getPreferenceCount());
	}
}
