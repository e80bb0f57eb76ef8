/*
 * Shows four timer durations as list preferences and keeps each one's summary in step with its
 * stored value in minutes. The create step builds the screen from preferences_crono and caches the
 * four ListPreference fields. Resume writes every summary from the default SharedPreferences and
 * then registers this activity as listener, and pause unregisters it. In between,
 * onSharedPreferenceChanged rewrites only the summary of the timer that changed. Each lifecycle
 * override runs the screen's own step first and then forwards to Kiwi.
 */
package brasatec.software.gymme.preferences;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;

public class PreferencesCrono extends PreferenceActivity implements	SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference timer1;
	private ListPreference timer2;
	private ListPreference timer3;
	private ListPreference timer4;

	private Opzioni opzioni;


	/**
	 * Runs only from onCreate and before Kiwi.onCreate, so the timer fields are set before
	 * onResume reads them.
	 */
	protected void onCreatePreferencesCrono(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		addPreferencesFromResource(R.xml.preferences_crono);

		// The XML must declare each key as a ListPreference, or the cast or the later setSummary
		// calls fail.
		timer1 = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_TIMER1_key));
		timer2 = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_TIMER2_key));
		timer3 = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_TIMER3_key));
		timer4 = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_TIMER4_key));

	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Only timer1 keeps its descriptive text; the other three show just the value. For
		// example, a stored "5" gives "(5 min)".
		if (key.equals(getString(R.string.pref_TIMER1_key)))	timer1.setSummary(getString(R.string.pref_TIMER1_summary)+" ("+sharedPreferences.getString(key, "")+" min)");
		if (key.equals(getString(R.string.pref_TIMER2_key)))	timer2.setSummary("("+sharedPreferences.getString(key, "")+" min)");
		if (key.equals(getString(R.string.pref_TIMER3_key)))	timer3.setSummary("("+sharedPreferences.getString(key, "")+" min)");
		if (key.equals(getString(R.string.pref_TIMER4_key)))	timer4.setSummary("("+sharedPreferences.getString(key, "")+" min)");

	}


	protected void onResumePreferencesCrono() {

		super.onResume();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// These formats match onSharedPreferenceChanged, so a summary reads the same whether it
		// was set at resume or after an edit.
		timer1.setSummary(getString(R.string.pref_TIMER1_summary)+" ("+sharedPreferences.getString(getString(R.string.pref_TIMER1_key), "")+" min)");
		timer2.setSummary("("+sharedPreferences.getString(getString(R.string.pref_TIMER2_key), "")+" min)");
		timer3.setSummary("("+sharedPreferences.getString(getString(R.string.pref_TIMER3_key), "")+" min)");
		timer4.setSummary("("+sharedPreferences.getString(getString(R.string.pref_TIMER4_key), "")+" min)");


		// Registered only after the summaries are filled; onPause undoes it, so no callbacks
		// arrive while the screen is paused.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

	}


	protected void onPausePreferencesCrono() {

		super.onPause();

		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // Kiwi gets the result first; the superclass sees it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        onCreatePreferencesCrono(bundle);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        // A dialog from Kiwi for this id wins; null falls back to the default handling.
        return null != dialog ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return null != dialog ? dialog : super.onCreateDialog(id,bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        // The screen's own pause step, which unregisters the listener, runs before Kiwi's.
        onPausePreferencesCrono();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        onResumePreferencesCrono();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }

}
