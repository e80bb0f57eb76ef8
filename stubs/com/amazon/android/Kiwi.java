/*
 * Stand-in for the app store's DRM hook (Amazon's Kiwi), which no registry serves.
 * It always answers that this copy is not paid: Kiwi.onCreate then shows Kiwi's own dialog,
 * through the screen's showDialog and its onCreateDialog (which asks Kiwi.onCreateDialog first),
 * saying the copy is not licensed; closing it finishes the screen. Only a test's own call to
 * setPagato can mark the copy paid. The other hooks do nothing.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public final class Kiwi {

	/** Kiwi's own dialog id, outside the range of the app's ids. */
	public static final int DIALOGO_LICENZA = 0x4B697769;

	private static boolean pagato = false;

	private Kiwi() {
	}

	/** For tests only: marks this copy as paid (true) or unpaid (false). */
	public static void setPagato(boolean valore) {
		pagato = valore;
	}

	/** True only when this copy has been marked paid. */
	public static boolean isPagato() {
		return pagato;
	}

	@SuppressWarnings("deprecation")
	public static void onCreate(Activity activity, boolean verifica) {
		if (verifica && !pagato) {
			activity.showDialog(DIALOGO_LICENZA);
		}
	}

	public static Dialog onCreateDialog(final Activity activity, int id) {
		if (id != DIALOGO_LICENZA) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setTitle("Kiwi")
				.setMessage("Questa copia non ha licenza.")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.create();
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
