/*
 * Shows the measurement settings screen, built entirely from an XML preference resource, with the
 * orientation taken from Opzioni. There is no summary or title formatting: the resume and pause
 * helpers only call the superclass. Each lifecycle callback forwards to the matching Kiwi call
 * after the screen's own work.
 */
package brasatec.software.gymme.preferences;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;

public class PreferencesMisure extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Dati di gestione Preferenze Misure
	private Opzioni opzioni;

	/**
	 * Called only from onCreate, so this super.onCreate is the only one the activity makes. The
	 * orientation is set before the XML is loaded.
	 */
	protected void onCreatePreferencesMisure(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences_misure);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	protected void onResumePreferencesMisure() {
		super.onResume();
	}

	protected void onPausePreferencesMisure() {
		super.onPause();
	}

	/**
	 * The superclass sees the result only when Kiwi returns false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Amazon Kiwi call
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreatePreferencesMisure(savedInstanceState);
		// Amazon Kiwi call
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Amazon Kiwi call
		Dialog d = Kiwi.onCreateDialog(this, id);
		return d != null ? d : super.onCreateDialog(id);
	}

	/**
	 * Kiwi gets the first chance at the dialog, and only the id is passed to it.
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

	@Override
	public void onPause() {
		onPausePreferencesMisure();
		// Amazon Kiwi call
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumePreferencesMisure();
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
