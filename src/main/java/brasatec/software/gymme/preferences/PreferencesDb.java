/*
 * Preference screen for database upkeep: it copies the SQLite file to a folder on external
 * storage, restores it from a backup the user picks, emails a fresh backup or a plain message,
 * starts regeneration tasks, and shows summaries for auto-backup and the backup name format. A
 * writable GymmeDB connection is opened at create, and the copy, the restore and destroy all close
 * it. Restore runs as a chain: the click calls scegliFileBackup, which opens FileBackupLista for a
 * result. The result goes to Kiwi first, then to onActivityResultPreferencesDb, and finally to
 * ripristinaDbDaSd. Each lifecycle override runs its own step before calling Kiwi.
 */
package brasatec.software.gymme.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.RicalcoloPrestazioni;
import brasatec.software.gymme.util.RigeneraDescrizioni;

public class PreferencesDb extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private CheckBoxPreference autoBackup;
	private Preference salvaDb;
	private Preference ripristinaDb;
	private ListPreference formatoFileBackup;
	private Preference inviaDbAutore;
    private Preference inviaMailAutore;
    private Preference rigeneraDescrizioniEsercizi;
    private Preference rigeneraDatiPrestazioni;

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	private Opzioni opzioni;
    /**
     * Checked on each restore click; when getGYMME_FREE() is true, a toast appears instead of the
     * file chooser.
     */
    Licenza licenza = new Licenza();

	/**
	 * Request code that links the FileBackupLista result back to the restore branch of
	 * onActivityResultPreferencesDb.
	 */
	private final int RIPRISTINO_BACKUP = 1;


	/**
	 * Runs only from onCreate, before Kiwi.onCreate. Every preference found here must exist in
	 * preferences_db, or the listener setup below fails.
	 */
	protected void onCreatePreferencesDb(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		addPreferencesFromResource(R.xml.preferences_db);

        sqliteHelper = new GymmeDB(this);
        // This connection is closed by copiaDbSuSd, ripristinaDbDaSd and onDestroyPreferencesDb.
        db = sqliteHelper.getWritableDatabase();

        autoBackup =(CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.pref_AUTOBACKUPDB_key));

		salvaDb = getPreferenceScreen().findPreference(getString(R.string.pref_BACKUPDB_key));
		// Each click handler returns true to mark the click as handled.
		salvaDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                copiaDbSuSd();
				return true;
			}
		});
		ripristinaDb = getPreferenceScreen().findPreference(getString(R.string.pref_RESTOREDB_key));
		ripristinaDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                if (licenza.getGYMME_FREE()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.licenza_funzione_dispo_in_pro), Toast.LENGTH_LONG).show();
                } else {
                    scegliFileBackup();
                }
				return true;
			}
		});
		formatoFileBackup = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_EST_BACKUP_key));
		inviaDbAutore = getPreferenceScreen().findPreference(getString(R.string.pref_DBAUTORE_key));
		inviaDbAutore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// A new backup is made first, and the mail is built only when a File comes back. A
				// null means storage was not writable or the copy threw early.
				File fileBackup = copiaDbSuSd();
				if (fileBackup != null) {
					String indirizzoMailAutore = getString(R.string.indirizzo_mail_autore);
					String oggettoMail = getString(R.string.mail_invio_db);
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { indirizzoMailAutore });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, oggettoMail);
					// The backup goes as a binary attachment through a file Uri in EXTRA_STREAM.
					emailIntent.setType("application/octet-stream");
					Uri uriExportDb = Uri.fromFile(fileBackup);
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriExportDb);
					startActivity(Intent.createChooser(emailIntent, getString(R.string.invia_mail_autore)));
				}
				return true;
			}
		});
        inviaMailAutore = getPreferenceScreen().findPreference(getString(R.string.pref_MAILAUTORE_key));
        inviaMailAutore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String indirizzoMailAutore = getString(R.string.indirizzo_mail_autore);
                String oggettoMail = getString(R.string.mail_autore);
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { indirizzoMailAutore });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, oggettoMail);
                // No attachment here; only the recipient and subject are filled in before the
                // chooser opens.
                emailIntent.setType("text/html");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.invia_mail_autore)));
                return true;
            }
        });
        rigeneraDescrizioniEsercizi = getPreferenceScreen().findPreference(getString(R.string.pref_RIGDES_key));
        rigeneraDescrizioniEsercizi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Each click builds a new task object and starts it with execute().
                RigeneraDescrizioni rigenera =    new RigeneraDescrizioni(PreferencesDb.this);
                rigenera.execute();
                return true;
            }
        });
        rigeneraDatiPrestazioni = getPreferenceScreen().findPreference(getString(R.string.pref_RIGPRES_key));
        rigeneraDatiPrestazioni.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                RicalcoloPrestazioni ricalcolo =    new RicalcoloPrestazioni(PreferencesDb.this);
                ricalcolo.execute();
                return true;
            }
        });

	}


	/**
	 * Opens the backup chooser only when external storage is readable. If it is not, nothing
	 * happens, and any exception is shown as a toast.
	 */
	final void scegliFileBackup() {

		try {
			File sd = Environment.getExternalStorageDirectory();
			if (sd.canRead()) {
				File directoryGymme = new File(sd, Opzioni.dirGymme());
				// Creates the backup folder, if needed, before the list screen opens.
				directoryGymme.mkdirs();
				Intent i = new Intent(this, FileBackupLista.class);
				startActivityForResult(i, RIPRISTINO_BACKUP);
			}
		}
		catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.sd_non_accessibile) + " " + e.toString(), Toast.LENGTH_LONG).show();
		}

		return;
	}


	/**
	 * Runs only when Kiwi did not consume the result.
	 */
	public void onActivityResultPreferencesDb(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		String nomeFile;
		switch (requestCode) {

			case RIPRISTINO_BACKUP: {

				if (resultCode == Activity.RESULT_OK) {

					// Reads the file name that FileBackupLista returns under "nomeFileBackup"; an
					// empty name means no file was chosen, so nothing is restored.
					nomeFile = data.getExtras().getString("nomeFileBackup");
					if (!nomeFile.equals("")) {
						ripristinaDbDaSd(nomeFile);
					}

				}

				break;

			}
		}
	}


	/**
	 * Replaces the live database file with the chosen backup from the Gymme folder on external
	 * storage. Then it reloads the table-held options and reports the result in a toast.
	 */
	private void ripristinaDbDaSd(String nomeFileBackupSelezionato) {

		try {

			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// When storage is not writable, nothing is copied and no message is shown.
			if (sd.canWrite()) {

				String percorsoDBAttuale = "//data//" + getPackageName().toString() + "//databases//GYMMEPPC.sqlite";
                String dirGymme = "Gymme";
				String percorsoDBBackup = nomeFileBackupSelezionato;

				File directoryGymme = new File(sd, dirGymme);
				directoryGymme.mkdirs();

				// The database is where the app keeps it, not under a fixed /data/data path.
				File dbAttuale = getDatabasePath("GYMMEPPC.sqlite");
				// The backup is resolved inside the Gymme folder. For example, the name
				// "GYMMEPPC.sqlite" becomes <sd>//Gymme/GYMMEPPC.sqlite.
				File dbBackup = new File(sd + "//" + dirGymme, percorsoDBBackup);

				// Both handles are closed before the file is overwritten, so the helper does not
				// hold the old file open during the copy.
				db.close();
				sqliteHelper.close();

				FileChannel src = new FileInputStream(dbBackup).getChannel();
				FileChannel dst = new FileOutputStream(dbAttuale).getChannel();
				// FileOutputStream truncates the target when it opens, and transferFrom then
				// writes src.size() bytes from position 0, so the target ends as an exact copy.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();

				opzioni.ripristinaOpzioniDaTabella();    //restore per parametri non gestiti da preferenze ma dalle opzioni tabellari di Gymme

				Toast.makeText(getBaseContext(), getString(R.string.backup_ripristinato) + dbBackup.toString(), Toast.LENGTH_LONG).show();

			}

		}
		catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.sd_non_accessibile) + " " + e.toString(), Toast.LENGTH_LONG).show();
		}

		// These closes run after both success and a caught exception.
		db.close();
		sqliteHelper.close();

	}


    /**
     * Returns the backup File, or null when storage is not writable or an exception is thrown
     * before the path is built.
     */
    public File copiaDbSuSd() {

		File dbBackup = null;
		try {

			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				
				// The options are written into the database before the copy, so the backup file
				// contains them.
				opzioni.salvaOpzioniInTabella();    //store per parametri non gestiti da preferenze ma dalle opzioni tabellari di Gymme

                String percorsoDBAttuale = "//data//" + getPackageName().toString() + "//databases//GYMMEPPC.sqlite";
                // The name is "GYMMEPPC", plus the suffix from Opzioni.nomeFileBackup(), plus
                // ".sqlite".
                String percorsoDBBackup = "GYMMEPPC" + opzioni.nomeFileBackup() + ".sqlite";
                
                File directoryGymme = new File(sd, Opzioni.dirGymme());
                directoryGymme.mkdirs();

                // The database is where the app keeps it, not under a fixed /data/data path.
                File dbAttuale = getDatabasePath("GYMMEPPC.sqlite");
                dbBackup = new File(sd + "//" + Opzioni.dirGymme(), percorsoDBBackup);

                FileChannel src = new FileInputStream(dbAttuale).getChannel();
                FileChannel dst = new FileOutputStream(dbBackup).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                Toast.makeText(getBaseContext(), getString(R.string.backup_creato) + dbBackup.toString(), Toast.LENGTH_LONG).show();
				
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.sd_non_accessibile), Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.sd_non_accessibile) + " " + e.toString(), Toast.LENGTH_LONG).show();
			// After an exception, the method returns at once with whatever dbBackup holds and
			// skips the closes below.
			return dbBackup;
		}
		db.close();
		sqliteHelper.close();

        return dbBackup;
	}


	/**
	 * Only the backup-format key is handled. The values DATA, DATA_ORA and NOME each get a
	 * summary; any other value leaves it unchanged.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (key.equals(getString(R.string.pref_EST_BACKUP_key))) {
			if (sharedPreferences.getString(key, "").equals("DATA"))
				formatoFileBackup.setSummary(getString(R.string.pref_EST_BACKUP_summary)+" ("+getString(R.string.nome_file)+"+"+getString(R.string.data)+")");
			if (sharedPreferences.getString(key, "").equals("DATA_ORA"))
				formatoFileBackup.setSummary(getString(R.string.pref_EST_BACKUP_summary)+" ("+getString(R.string.nome_file)+"+"+getString(R.string.data_e_ora)+")");
			if (sharedPreferences.getString(key, "").equals("NOME"))
				formatoFileBackup.setSummary(getString(R.string.pref_EST_BACKUP_summary)+" ("+getString(R.string.nome_file)+")");
			return;
		}

	}


	protected void onResumePreferencesDb() {

		super.onResume();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The auto-backup summary and the checkbox state both follow the stored boolean, which
		// defaults to false when it is missing.
		if (sharedPreferences.getBoolean(getString(R.string.pref_AUTOBACKUPDB_key), false)) {
            autoBackup.setSummary(getString(R.string.pref_AUTOBACKUPDB_summary)+" ("+getString(R.string.abilitato)+")");
		} else {
            autoBackup.setSummary(getString(R.string.pref_AUTOBACKUPDB_summary)+" ("+getString(R.string.disabilitato)+")");
		}
        autoBackup.setChecked(sharedPreferences.getBoolean(getString(R.string.pref_AUTOBACKUPDB_key), false));

		// Same three format summaries as in onSharedPreferenceChanged, so the text agrees before
		// and after an edit.
		if (sharedPreferences.getString(getString(R.string.pref_EST_BACKUP_key), "").equals("DATA"))
			formatoFileBackup.setSummary(getString(R.string.pref_EST_BACKUP_summary)+" ("+getString(R.string.nome_file)+"+"+getString(R.string.data)+")");
		if (sharedPreferences.getString(getString(R.string.pref_EST_BACKUP_key), "").equals("DATA_ORA"))
			formatoFileBackup.setSummary(getString(R.string.pref_EST_BACKUP_summary)+" ("+getString(R.string.nome_file)+"+"+getString(R.string.data_e_ora)+")");
		if (sharedPreferences.getString(getString(R.string.pref_EST_BACKUP_key), "").equals("NOME"))
			formatoFileBackup.setSummary(getString(R.string.pref_EST_BACKUP_summary)+" ("+getString(R.string.nome_file)+")");


		// The listener is registered after the summaries are set and removed in
		// onPausePreferencesDb.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

	}


	protected void onPausePreferencesDb() {

		super.onPause();

		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

	}


	protected void onDestroyPreferencesDb() {

		super.onDestroy();

		// The connection is closed here too, because it stays open when no copy or restore ran.
		db.close();
		sqliteHelper.close();

	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // Kiwi gets the result first; only an unconsumed result reaches the restore handling.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            onActivityResultPreferencesDb(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle)  {
        onCreatePreferencesDb(bundle);
        Kiwi.onCreate(this, true);
    }


    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return null != dialog ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return null != dialog ? dialog : super.onCreateDialog(id,bundle);
    }

    @Override
    public void onDestroy() {
        // The database is closed before Kiwi's destroy step runs.
        onDestroyPreferencesDb();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        // The listener is unregistered before Kiwi's pause step runs.
        onPausePreferencesDb();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        onResumePreferencesDb();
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
