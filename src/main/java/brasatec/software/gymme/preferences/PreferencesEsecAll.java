/*
 * Shows the workout-execution settings screen, whose preference entries come from an XML resource,
 * and keeps each entry's summary or title in step with the value stored in the default
 * SharedPreferences. onCreate loads the screen and caches the preference objects in fields.
 * onResume fills every summary and title from the stored values and then registers this activity
 * as a change listener. onPause unregisters it, so onSharedPreferenceChanged rewrites only the
 * entry whose key changed, and only while the screen is in the foreground. Each lifecycle callback
 * also forwards to the matching Kiwi call.
 */
package brasatec.software.gymme.preferences;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;

public class PreferencesEsecAll extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Dati di gestione Preferenze Esecuzione Allenamento
	private CheckBoxPreference notaDiarioAuto,
	richiestaPeso, avanzamentoAuto;
	/**
	 * Cached in onCreatePreferencesEsecAll and read by both onResumePreferencesEsecAll and the
	 * change listener, so they must be set before either of those runs.
	 */
	private ListPreference anticipoAllarme, umPeso, umLunghezza, restMinore, restMaggiore;
	private Opzioni opzioni;

	/**
	 * Called only from onCreate; super.onCreate has to run here because onCreate itself does not
	 * call it.
	 */
	protected void onCreatePreferencesEsecAll(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opzioni = new Opzioni(this);
		// Opzioni supplies the orientation, so it is applied before the preference views are
		// built.
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences_esecall);
		// findPreference works only after addPreferencesFromResource has loaded the XML. Each cast
		// must match the element type declared there for that key, or it throws
		// ClassCastException.
		notaDiarioAuto = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.pref_NOTADIARIO_key));
		richiestaPeso = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.pref_FLG_PESO_AUTO_key));
		avanzamentoAuto = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.pref_AVAUTO_key));
		anticipoAllarme = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_TMP_ALARM_key));
		umPeso = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_UM_PESO_key));
		umLunghezza = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_UM_LUNG_key));
		restMinore = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_REST_MINORE_key));
		restMaggiore = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_REST_MAGGIORE_key));
	}

	/**
	 * Each key is compared against every preference key in turn, and only the entry with a
	 * matching key is updated. Keys that match none of them are ignored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Applico le modifiche di Preferenza ai Summary di voce appropriati...e ai Title...
		if (key.equals(getString(R.string.pref_NOTADIARIO_key))) {
			// A check box that has never been saved reads as false, so its summary shows the
			// disabled suffix.
			Boolean checkPreferences = sharedPreferences.getBoolean(key, false);
			notaDiarioAuto.setSummary(checkPreferences ? getString(R.string.pref_NOTADIARIO_summary)+" ("+getString(R.string.abilitato)+")" : getString(R.string.pref_NOTADIARIO_summary)+" ("+getString(R.string.disabilitato)+")");
		}
		if (key.equals(getString(R.string.pref_FLG_PESO_AUTO_key))) {
			Boolean checkPreferences = sharedPreferences.getBoolean(key, false);
			richiestaPeso.setSummary(checkPreferences ? getString(R.string.pref_FLG_PESO_AUTO_summary)+" ("+getString(R.string.abilitato)+")" : getString(R.string.pref_FLG_PESO_AUTO_summary)+" ("+getString(R.string.disabilitato)+")");
		}
		if (key.equals(getString(R.string.pref_AVAUTO_key))) {
			Boolean checkPreferences = sharedPreferences.getBoolean(key, false);
			avanzamentoAuto.setSummary(checkPreferences ? getString(R.string.pref_AVAUTO_summary)+" ("+getString(R.string.abilitato)+")" : getString(R.string.pref_AVAUTO_summary)+" ("+getString(R.string.disabilitato)+")");
		}
		if (key.equals(getString(R.string.pref_TMP_ALARM_key))) {
			// For example, a stored value of "5" gives the alarm summary text followed by " (5
			// sec)".
			anticipoAllarme.setSummary(getString(R.string.pref_TMP_ALARM_summary)+" ("+sharedPreferences.getString(key, "")+" sec)");
		}
		if (key.equals(getString(R.string.pref_UM_PESO_key))) {
			umPeso.setTitle(getString(R.string.pref_UM_PESO_title)+" ("+sharedPreferences.getString(key, "")+")");
		}
		if (key.equals(getString(R.string.pref_UM_LUNG_key))) {
			umLunghezza.setTitle(getString(R.string.pref_UM_LUNG_title)+" ("+sharedPreferences.getString(key, "")+")");
		}
		if (key.equals(getString(R.string.pref_REST_MINORE_key))) {
			// The stored string is parsed once as the quantity that picks the plural form and
			// again as the number that is formatted into it. For example, "90" gives the secondi
			// plural for 90, wrapped as " (…)". A value that is not an integer makes parseInt
			// throw NumberFormatException.
			String sMinuti=" ("+getResources().getQuantityString(R.plurals.secondi, Integer.parseInt(sharedPreferences.getString(key, "")), Integer.parseInt(sharedPreferences.getString(key, "")))+")";
			restMinore.setSummary(sMinuti);
		}
		if (key.equals(getString(R.string.pref_REST_MAGGIORE_key))) {
			String sMinuti=" ("+getResources().getQuantityString(R.plurals.secondi, Integer.parseInt(sharedPreferences.getString(key, "")), Integer.parseInt(sharedPreferences.getString(key, "")))+")";
			restMaggiore.setSummary(sMinuti);
		}
	}

	/**
	 * Repeats the formatting of the change listener for every entry, so the screen shows current
	 * values even when nothing changes while it is open. It registers the listener last, after all
	 * the summaries are filled.
	 */
	protected void onResumePreferencesEsecAll() {
		super.onResume();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean checkPreferences = sharedPreferences.getBoolean(getString(R.string.pref_NOTADIARIO_key), false);
		notaDiarioAuto.setSummary(checkPreferences ? getString(R.string.pref_NOTADIARIO_summary)+" ("+getString(R.string.abilitato)+")" : getString(R.string.pref_NOTADIARIO_summary)+" ("+getString(R.string.disabilitato)+")" );
		checkPreferences = sharedPreferences.getBoolean(getString(R.string.pref_AVAUTO_key), false);
		avanzamentoAuto.setSummary(checkPreferences ? getString(R.string.pref_AVAUTO_summary)+" ("+getString(R.string.abilitato)+")" : getString(R.string.pref_AVAUTO_summary)+" ("+getString(R.string.disabilitato)+")" );
		checkPreferences = sharedPreferences.getBoolean(getString(R.string.pref_FLG_PESO_AUTO_key), false);
		richiestaPeso.setSummary(checkPreferences ? getString(R.string.pref_FLG_PESO_AUTO_summary)+" ("+getString(R.string.abilitato)+")" : getString(R.string.pref_FLG_PESO_AUTO_summary)+" ("+getString(R.string.disabilitato)+")" );
		anticipoAllarme.setSummary(getString(R.string.pref_TMP_ALARM_summary)+" ("+sharedPreferences.getString(getString(R.string.pref_TMP_ALARM_key), "")+" sec)");
		umPeso.setTitle(getString(R.string.pref_UM_PESO_title)+" ("+sharedPreferences.getString(getString(R.string.pref_UM_PESO_key), "")+")");
		umLunghezza.setTitle(getString(R.string.pref_UM_LUNG_title)+" ("+sharedPreferences.getString(getString(R.string.pref_UM_LUNG_key), "")+")");
		String sMinuti=" ("+getResources().getQuantityString(R.plurals.secondi, Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_REST_MINORE_key), "")), Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_REST_MINORE_key), "")))+")";
		restMinore.setSummary(sMinuti);
		sMinuti=" ("+getResources().getQuantityString(R.plurals.secondi, Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_REST_MAGGIORE_key), "")), Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_REST_MAGGIORE_key), "")))+")";
		restMaggiore.setSummary(sMinuti);

		// Set up a listener whenever a key changes
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Unregistering here stops the listener from touching the preference views while the activity
	 * is paused.
	 */
	protected void onPausePreferencesEsecAll() {
		super.onPause();
		// Unregister the listener whenever a key changes
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Kiwi sees the result first; the superclass handles it only when Kiwi returns false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Amazon Kiwi call
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The screen is fully built before Kiwi.onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreatePreferencesEsecAll(savedInstanceState);
		// Amazon Kiwi call
		Kiwi.onCreate(this, true);
	}

	/**
	 * A non-null dialog from Kiwi takes priority; otherwise the superclass builds the dialog for
	 * this id.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		// Amazon Kiwi call
		Dialog d = Kiwi.onCreateDialog(this, id);
		return d != null ? d : super.onCreateDialog(id);
	}

	/**
	 * Only the id is passed to Kiwi; args reach the superclass only when Kiwi returns null.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Amazon Kiwi call
		Dialog d = Kiwi.onCreateDialog(this, id);
		return d != null ? d : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Amazon Kiwi call
		Kiwi.onDestroy(this);
	}

	/**
	 * The listener is removed before Kiwi.onPause runs.
	 */
	@Override
	public void onPause() {
		onPausePreferencesEsecAll();
		// Amazon Kiwi call
		Kiwi.onPause(this);
	}

	/**
	 * Summaries are refreshed and the listener is registered before Kiwi.onResume runs.
	 */
	@Override
	public void onResume() {
		onResumePreferencesEsecAll();
		// Amazon Kiwi call
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Amazon Kiwi call
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Amazon Kiwi call
		Kiwi.onStop(this);
	}

}
