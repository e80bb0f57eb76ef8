/*
 * Checks how Util turns empty or unparsable text into zero or an empty string, and how it shares a
 * view as a PNG file. condivisioneComePng builds a path under the charts folder, renders the
 * layout into that file, and checks the ACTION_SEND intent that points to it. It then checks that
 * an unwritable path yields null and that the screenshot helper starts a chooser after writing its
 * own file.
 */
package brasatec.software.gymme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/** Conversioni dei valori vuoti e condivisione di un grafico o di una schermata come PNG. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void valoriVuotiDiventanoZero() {
		assertEquals(0, Util.nullIntToZero(""));
		assertEquals(12, Util.nullIntToZero("12"));
		// A comma is accepted as the decimal separator, so "2,5" gives 2.5; text that does not
		// parse, such as "abc", gives 0 rather than throwing.
		assertEquals(2.5, Util.nullDoubleToZero("2,5"), 1e-9);
		assertEquals(0, Util.nullDoubleToZero("abc"), 0);
		assertEquals("0", Util.nullStringToZero(null));
		assertEquals("", Util.nullToString(null));
	}

	@Test
	public void condivisioneComePng() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout grafico = new LinearLayout(activity);
		activity.setContentView(grafico);

		// The expected path shows the slashes and spaces of the last argument turned into
		// underscores, the empty third argument adding nothing, and ".png" appended.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), "Volume", "", "01/01/2024 - 31/01/2024");
		assertEquals(Environment.getExternalStorageDirectory() + "/Gymme/Grafici/Volume_01_01_2024_-_31_01_2024.png", path);
		Intent intent = Util.condividi(grafico, activity, path);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(Uri.fromFile(new File(path)), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		// A nonzero length shows the view was actually rendered into the file, not just that the
		// intent was built.
		assertTrue(new File(path).length() > 0);

		// Un percorso non scrivibile non da' intent
		assertNull(Util.condividi(grafico, activity, path + "/dentro.png"));

		// The file checked below ends in "Activity", the simple class name, although the argument
		// is the class's full toString.
		Util.condividiScreenshot(grafico, activity.getClass().toString(), activity);
		Intent scelta = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Gymme/screenshot_Activity.png").exists());
	}
}
