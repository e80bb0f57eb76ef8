/*
 * Runs the settings screen: it loads `R.xml.preferences`, links several entries to their
 * sub-screens through intents, and keeps titles and summaries showing the stored values. It also
 * makes the alarm sound picker offer the ringtone type that matches the volume setting.
 * `onCreatePreferences` looks up the entries into fields that `onResumePreferences` and
 * `onSharedPreferenceChanged` later use, so creation must come first. On resume every label is
 * refreshed from the default `SharedPreferences` and the activity registers itself as change
 * listener; on pause it unregisters. When `licenza` reports the free version, the PT mode entry
 * shows a pro-only message instead of its state. Every lifecycle callback also notifies `Kiwi`.
 */
package brasatec.software.gymme.preferences;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	// FIELDS
	private CheckBoxPreference noStandby, attivaAiuti, ptMode;
	private ListPreference orientamentoSchermo, dimensionePulsanti, volume;
	private RingtonePreference suonoAllarme;
	private Preference linkManualePdf;
	private Preference backup;
	private Preference esecuzioneAllenamento;
	private Preference cronometri;
	private Preference misure;
	private Preference performance;
	/**
	 * Source of the layout orientation, the language check and the stored alarm volume used during
	 * creation.
	 */
	private Opzioni opzioni;

	// VERSIONE FREE
	private Licenza licenza = new Licenza();

	/**
	 * Called by `onCreate` and calls `super.onCreate` itself; it fills every preference field that
	 * the resume and change methods use.
	 */
	protected void onCreatePreferences(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Forzo il layout alla modalita' Vertical o Horizontal come indicato dall'utente nelle preferenze.
		 */
		opzioni = new Opzioni(this);
		// Orientation is applied before the preference list is loaded.
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		/*
		 * Carico le preferenze
		 */
		addPreferencesFromResource(R.xml.preferences);

		// Each key string must name an entry of this exact type in `R.xml.preferences`, because
		// the casts and later uses assume it.
		noStandby = (CheckBoxPreference) getPreferenceScreen().findPreference(
				getString(R.string.pref_FLG_NOSTANDBY_key));
		attivaAiuti = (CheckBoxPreference) getPreferenceScreen().findPreference(
				getString(R.string.pref_FLG_HELP_key));
		ptMode = (CheckBoxPreference) getPreferenceScreen().findPreference(
				getString(R.string.pref_PTMODE_key));
		orientamentoSchermo = (ListPreference) getPreferenceScreen().findPreference(
				getString(R.string.pref_ORIENTAMENTO_key));
		dimensionePulsanti = (ListPreference) getPreferenceScreen().findPreference(
				getString(R.string.pref_DIM_PULSANTI_key));
		backup = (Preference) getPreferenceScreen().findPreference(
				getString(R.string.pref_BACKUP_key));

		// Creo l'intent da associare alla preferenza
		Intent i = new Intent(this, PreferencesDb.class);
		// Tapping the entry launches `PreferencesDb` through this intent, so no click listener is
		// needed.
		backup.setIntent(i);

		linkManualePdf = (Preference) getPreferenceScreen().findPreference(
				getString(R.string.pref_MANUALE_PDF_key));
		
		// Il link al manuale PDF viene tolto dalla schermata; l'intent viene impostato solo per l'italiano
		getPreferenceScreen().removePreference(linkManualePdf);
		
		if (opzioni.italiano(this)) {					
			linkManualePdf.setEnabled(true);
			String url = "https://docs.example/faqs/Gymme%20R2%20Manuale.pdf?attredirects=0&d=1";
			Intent i1 = new Intent(Intent.ACTION_VIEW);
			// An `ACTION_VIEW` intent with an https `Uri` is opened by whatever app handles web
			// links on the device.
			i1.setData(Uri.parse(url));
			linkManualePdf.setIntent(i1);
		} else {
			getPreferenceScreen().removePreference(linkManualePdf);
			linkManualePdf.setEnabled(false);
		}
		

		esecuzioneAllenamento = (Preference) getPreferenceScreen().findPreference(
				getString(R.string.pref_ESECALL_key));

		// Creo l'intent da associare alla preferenza
		Intent b = new Intent(this, PreferencesEsecAll.class);
		esecuzioneAllenamento.setIntent(b);

		cronometri = (Preference) getPreferenceScreen().findPreference(
				getString(R.string.pref_CRONOLIBERI_key));

		// Creo l'intent da associare alla preferenza
		Intent c = new Intent(this, PreferencesCrono.class);
		cronometri.setIntent(c);

		volume = (ListPreference) getPreferenceScreen().findPreference(
				getString(R.string.pref_VOLUME_key));

		/*
		 * Il tipo di suoneria proposto segue la preferenza "Volume allarmi".
		 */
		suonoAllarme = (RingtonePreference) getPreferenceScreen().findPreference(
				getString(R.string.pref_ALARM_SOUND_key));

		// Any stored value other than `NOTIFICHE` or `ALLARMI` falls back to the ringtone type
		// here.
		if (opzioni.volumeAllarme().equals("NOTIFICHE")) {
			suonoAllarme.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
		} else if (opzioni.volumeAllarme().equals("ALLARMI")) {
			suonoAllarme.setRingtoneType(RingtoneManager.TYPE_ALARM);
		} else {
			suonoAllarme.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
		}

		misure = (Preference) getPreferenceScreen().findPreference(
				getString(R.string.pref_MISURE_key));

		// Creo l'intent da associare alla preferenza
		Intent d = new Intent(this, PreferencesMisure.class);
		misure.setIntent(d);

		performance = (Preference) getPreferenceScreen().findPreference(
				getString(R.string.pref_PERFORMANCE_key));

		// Creo l'intent da associare alla preferenza
		Intent e = new Intent(this, PreferencesPerformance.class);
		performance.setIntent(e);

		// PRO
		// Controllo la versione: FREE o PRO
		if (licenza.getGYMME_FREE()) {
			// In the free version the summary is replaced and the entry made unselectable, so its
			// checkbox cannot be toggled.
			ptMode.setSummary(getString(R.string.licenza_funzione_dispo_in_pro));
			ptMode.setSelectable(false);
		}

	}

	/**
	 * Metodo per cambiare al volo le Summary delle opzioni
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each key is tested separately, and keys not matched below change nothing; a missing
		// boolean reads as false.
		if (key.equals(getString(R.string.pref_FLG_NOSTANDBY_key))) {
			noStandby
					.setSummary(sharedPreferences.getBoolean(key, false) ? getString(R.string.pref_FLG_NOSTANDBY_summary)
							+ " (" + getString(R.string.abilitato) + ")"
							: getString(R.string.pref_FLG_NOSTANDBY_summary)
									+ " ("
									+ getString(R.string.disabilitato) + ")");
		}
		// The help option shows its state in the title, with the yes or no text, rather than in
		// the summary.
		if (key.equals(getString(R.string.pref_FLG_HELP_key))) {
			attivaAiuti
					.setTitle(sharedPreferences.getBoolean(key, false) ? getString(R.string.pref_FLG_HELP_title)
							+ " (" + getString(R.string.si) + ")"
							: getString(R.string.pref_FLG_HELP_title) + " ("
									+ getString(R.string.no) + ")");
		}
		if (key.equals(getString(R.string.pref_PTMODE_key))) {
			// VERSIONE FREE
			// Controllo la versione: FREE o PRO
			if (licenza.getGYMME_FREE()) {
				// In the free version the stored value is ignored and only the pro-only message is
				// shown.
				ptMode.setSummary(getString(R.string.licenza_funzione_dispo_in_pro));
			} else {
				ptMode.setSummary(sharedPreferences
						.getBoolean(key, false) ? getString(R.string.pref_PTMODE_summary)
						+ " (" + getString(R.string.abilitato) + ")"
						: getString(R.string.pref_PTMODE_summary)
								+ " (" + getString(R.string.disabilitato) + ")");
			}

		}
		if (key.equals(getString(R.string.pref_ORIENTAMENTO_key))) {
			// Any value other than `VERTICALE`, including a missing one read as an empty string,
			// is shown as horizontal.
			if (sharedPreferences.getString(key, "").equals("VERTICALE")) {
				orientamentoSchermo.setSummary("("
						+ getString(R.string.ORIENTAMENTO_Verticale) + ")");
			} else {
				orientamentoSchermo.setSummary("("
						+ getString(R.string.ORIENTAMENTO_Orizzontale) + ")");
			}

		}
		if (key.equals(getString(R.string.pref_DIM_PULSANTI_key))) {
			// Any value other than `NORMALI`, including a missing one, is shown as large buttons.
			if (sharedPreferences.getString(key, "").equals("NORMALI")) {
				dimensionePulsanti.setSummary("("
						+ getString(R.string.DIM_PULSANTI_Normali) + ")");
			} else {
				dimensionePulsanti.setSummary("("
						+ getString(R.string.DIM_PULSANTI_Grandi) + ")");
			}

		}
		if (key.equals(getString(R.string.pref_VOLUME_key))) {
			// Indexes 0, 1 and 2 of `R.array.VOLUME` must line up with `NOTIFICHE`, `ALLARMI` and
			// `CHIAMATE`. For example, `ALLARMI` shows the second array entry in parentheses and
			// switches the picker to alarm sounds. An unknown value changes neither the summary
			// nor the ringtone type.
			if (sharedPreferences.getString(key, "").equals("NOTIFICHE")) {
				volume.setSummary("("
						+ getResources().getStringArray(R.array.VOLUME)[0] + ")");
				suonoAllarme.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
			}
			if (sharedPreferences.getString(key, "").equals("ALLARMI")) {
				volume.setSummary("("
						+ getResources().getStringArray(R.array.VOLUME)[1] + ")");
				suonoAllarme.setRingtoneType(RingtoneManager.TYPE_ALARM);
			}
			if (sharedPreferences.getString(key, "").equals("CHIAMATE")) {
				volume.setSummary("("
						+ getResources().getStringArray(R.array.VOLUME)[2] + ")");
				suonoAllarme.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
			}
		}
	}

	/**
	 * Called from `onResume`; it re-reads every stored value because the listener is not
	 * registered while paused, so changes made meanwhile would not be shown otherwise.
	 */
	protected void onResumePreferences() {
		super.onResume();

		/*
		 * Aggiorno subito summary e stato delle preferenze in base ai valori memorizzati.
		 */
		SharedPreferences shPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Setto il summary relativo alla prima opzione in base al valore memorizzato
		noStandby
				.setSummary(shPref.getBoolean(getString(R.string.pref_FLG_NOSTANDBY_key),
						false) ? getString(R.string.pref_FLG_NOSTANDBY_summary)
						+ " ("
						+ getString(R.string.abilitato)
						+ ")"
						: getString(R.string.pref_FLG_NOSTANDBY_summary)
								+ " (" + getString(R.string.disabilitato) + ")");
		// Setto lo stato della prima checkbox in base al valore memorizzato
		noStandby.setChecked(shPref
				.getBoolean(getString(R.string.pref_FLG_NOSTANDBY_key), false));

		// Setto il titolo relativo all'opzione "attivaAiuti" in base al valore memorizzato
		attivaAiuti
				.setTitle(shPref.getBoolean(getString(R.string.pref_FLG_HELP_key),
						false) ? getString(R.string.pref_FLG_HELP_title) + " ("
						+ getString(R.string.si) + ")"
						: getString(R.string.pref_FLG_HELP_title) + " ("
								+ getString(R.string.no) + ")");
		// Setto lo stato della checkbox "attivaAiuti" in base al valore memorizzato
		attivaAiuti.setChecked(shPref.getBoolean(
				getString(R.string.pref_FLG_HELP_key), false));

		// PT MODE
		// Setto il summary relativo all'opzione "ptMode" in base al valore memorizzato
		// VERSIONE FREE
		// Controllo la versione: FREE o PRO
		if (licenza.getGYMME_FREE()) {
			// In the free version the summary joins the PT mode text with the pro-only message,
			// and the checkbox is not set from storage.
			ptMode.setSummary(getString(R.string.pref_PTMODE_summary)
					+ " " + getString(R.string.licenza_funzione_dispo_in_pro));
		} else {
			ptMode.setSummary(shPref
					.getBoolean(getString(R.string.pref_PTMODE_key), false) ? getString(R.string.pref_PTMODE_summary)
					+ " ("
					+ getString(R.string.abilitato)
					+ ")"
					: getString(R.string.pref_PTMODE_summary) + " ("
							+ getString(R.string.disabilitato) + ")");
			// Setto lo stato della checkbox "ptMode" in base al valore memorizzato
			ptMode.setChecked(shPref.getBoolean(
					getString(R.string.pref_PTMODE_key), false));

		}

		// Same fallback as the change handler: only `VERTICALE` counts as vertical.
		if (shPref.getString(getString(R.string.pref_ORIENTAMENTO_key), "").equals(
				"VERTICALE")) {
			orientamentoSchermo.setSummary("("
					+ getString(R.string.ORIENTAMENTO_Verticale) + ")");
		} else {
			orientamentoSchermo.setSummary("("
					+ getString(R.string.ORIENTAMENTO_Orizzontale) + ")");
		}

		if (shPref.getString(getString(R.string.pref_DIM_PULSANTI_key), "").equals(
				"NORMALI")) {
			dimensionePulsanti.setSummary("("
					+ getString(R.string.DIM_PULSANTI_Normali) + ")");
		} else {
			dimensionePulsanti.setSummary("("
					+ getString(R.string.DIM_PULSANTI_Grandi) + ")");
		}

		// Same three-way mapping as in `onSharedPreferenceChanged`, so resume and live changes
		// agree on summary and ringtone type.
		if (shPref.getString(getString(R.string.pref_VOLUME_key), "")
				.equals("NOTIFICHE")) {
			volume.setSummary("("
					+ getResources().getStringArray(R.array.VOLUME)[0] + ")");
			suonoAllarme.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
		}
		if (shPref.getString(getString(R.string.pref_VOLUME_key), "")
				.equals("ALLARMI")) {
			volume.setSummary("("
					+ getResources().getStringArray(R.array.VOLUME)[1] + ")");
			suonoAllarme.setRingtoneType(RingtoneManager.TYPE_ALARM);
		}
		if (shPref.getString(getString(R.string.pref_VOLUME_key), "")
				.equals("CHIAMATE")) {
			volume.setSummary("("
					+ getResources().getStringArray(R.array.VOLUME)[2] + ")");
			suonoAllarme.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
		}
		
		// Rimuovo il link al manuale PDF dalla schermata
		getPreferenceScreen().removePreference(linkManualePdf);
		
		
		// Registro la Preference Activity come listener in modo che venga avvertita in caso di azioni effettuate dall'utente.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Unregisters the listener added in `onResumePreferences`, keeping each registration paired
	 * with exactly one removal.
	 */
	protected void onPausePreferences() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// `Kiwi` gets the result first; a true return skips `super`.
		if (com.amazon.android.Kiwi.onActivityResult(this, requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are set up first, then `Kiwi` is notified.
		this.onCreatePreferences(savedInstanceState);
		com.amazon.android.Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A dialog from `Kiwi` takes priority; null falls back to the default.
		Dialog result = com.amazon.android.Kiwi.onCreateDialog(this, id);
		if (result != null)
			return result;
		return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Only the id reaches `Kiwi`; `args` go only to the fallback.
		Dialog result = com.amazon.android.Kiwi.onCreateDialog(this, id);
		if (result != null)
			return result;
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		// `super` runs before `Kiwi` here, and likewise in `onStart` and `onStop`.
		super.onDestroy();
		com.amazon.android.Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		// The listener is removed, through `onPausePreferences` and its `super.onPause`, before
		// `Kiwi` is told of the pause.
		this.onPausePreferences();
		com.amazon.android.Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Labels are refreshed and the listener registered before `Kiwi` is told of the resume.
		this.onResumePreferences();
		com.amazon.android.Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		com.amazon.android.Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.amazon.android.Kiwi.onStop(this);
	}
}
