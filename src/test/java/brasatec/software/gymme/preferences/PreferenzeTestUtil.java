/*
 * Simulates a user tap on a preference. It finds that preference's row in the activity's list
 * adapter and clicks that position. It then drains the main looper so click handlers and posted
 * work finish before the caller checks results.
 */
package brasatec.software.gymme.preferences;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowLooper;

/** Tocca una voce di una maschera di preferenze come farebbe l'utente, dalla sua lista. */
final class PreferenzeTestUtil {

	private PreferenzeTestUtil() {
	}

	@SuppressWarnings("deprecation")
	static void tocca(PreferenceActivity activity, String chiave) {
		Preference voce = activity.getPreferenceScreen().findPreference(chiave);
		ListView lista = activity.getListView();
		ListAdapter adapter = lista.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by identity, because the adapter's items are the Preference objects
			// themselves.
			if (adapter.getItem(i) == voce) {
				lista.performItemClick(null, i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Fails the test when the key is missing from the list, instead of silently doing nothing.
		throw new AssertionError("voce non in lista: " + chiave);
	}
}
