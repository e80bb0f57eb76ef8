/*
 * Resolves the launcher Intent through the package manager, checks that it names MascheraAvvio,
 * and starts that class by reflection with the same Intent. It then collects the visible non-empty
 * texts of the window and of the latest dialog, if there is one. Both are drawn into a 480x800
 * bitmap that is written to target/avvio.png, and the only content assertion is that some text was
 * found.
 */
package brasatec.software.gymme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as Android does it: the manifest's launcher Intent is resolved and its screen
 * started. It prints the texts that the first screen shows and writes a PNG of it (README: "Start").
 * Kiwi answers unpaid here, so its dialog shows over the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioTest {

	@Test
	public void avvioDalLauncher() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setPackage limits the match to this app, so no other launcher activity in the runtime
		// can be chosen.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(MascheraAvvio.class.getName(), info.activityInfo.name);

		@SuppressWarnings("unchecked")
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setClassName makes the Intent explicit for the resolved activity before it is started.
		Activity schermo = Robolectric.buildActivity(classe, launcher.setClassName(info.activityInfo.packageName,
				info.activityInfo.name)).setup().get();

		View radice = schermo.getWindow().getDecorView();
		// getLatestDialog returns null when no dialog was created, which is why both dialog steps
		// are guarded.
		Dialog kiwi = ShadowDialog.getLatestDialog();
		List<String> testi = new ArrayList<String>();
		raccogliTesti(radice, testi);
		if (kiwi != null) {
			raccogliTesti(kiwi.getWindow().getDecorView(), testi);
		}
		System.out.println("== Testi della prima schermata ==");
		for (String t : testi) {
			System.out.println(t);
		}

		Bitmap immagine = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(immagine);
		// The root is measured at exactly 480 by 800 and drawn from the top-left corner.
		disegna(radice, canvas, 480, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		if (kiwi != null) {
			View finestra = kiwi.getWindow().getDecorView();
			// The dialog is drawn on top, 400 wide and at most 400 high, shifted 40 right and 300
			// down. This centers it across the 480-pixel width, since 40 + 400 + 40 = 480.
			canvas.translate(40, 300);
			disegna(finestra, canvas, 400, View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		}
		File png = new File("target/avvio.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Immagine della prima schermata: " + png + " ==");

		assertTrue(testi.size() > 0);
	}

	private static void disegna(View v, Canvas canvas, int larghezza, int specAltezza) {
		// Width is always EXACTLY. The height spec comes from the caller, and layout uses the
		// measured height.
		v.measure(View.MeasureSpec.makeMeasureSpec(larghezza, View.MeasureSpec.EXACTLY), specAltezza);
		v.layout(0, 0, larghezza, v.getMeasuredHeight());
		v.draw(canvas);
	}

	private static void raccogliTesti(View v, List<String> testi) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			testi.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				raccogliTesti(((ViewGroup) v).getChildAt(i), testi);
			}
		}
	}
}
