/*
 * Lists the `.sqlite` backup files found in the `Gymme` folder on external storage and lets the
 * user restore or delete one. The file name chosen for restore goes back to the calling activity
 * in the `nomeFileBackup` extra; an empty string there means nothing is to be restored. `onCreate`
 * sets up the title and calls `caricaLista`, which fills `fileList`. A tap stores the chosen
 * `File` in `temp_file` and opens a menu dialog. The confirmation dialogs then read `temp_file`,
 * either deleting it and reloading the list, or finishing with a result. Each lifecycle callback
 * also forwards to `Kiwi` after or around its own work.
 */
package brasatec.software.gymme.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brasatec.software.gymme.R;
import brasatec.software.gymme.util.Util;

public class FileBackupLista extends ListActivity {

	// FIELDS
	private Dialog dialogoEdit;
	/**
	 * Names shown in the list, in the same order as the adapter, so a click position indexes
	 * straight into it; rebuilt from disk on every `caricaLista` call.
	 */
	private List<String> fileList;
	/**
	 * `file` is the backup folder set in `caricaLista`; `temp_file` is the last tapped entry, read
	 * later by the restore and delete handlers.
	 */
	private File file, temp_file;
	private TextView tvTitolo;
	private Opzioni opzioni;

	/**
	 * Called from `onCreate` instead of being the override itself, so it must call
	 * `super.onCreate` on its own.
	 */
	protected void onCreateFileBackupLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before `setContentView` adds content,
		// so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_backup_lista);

		// OPZIONI
		opzioni = new Opzioni(this);

		// ORIENTAMENTO SCHERMO
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		// ***** TITOLO *************************************************************
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);

		// Runs after `tvTitolo` is assigned because `totaliNelTitolo` writes into it.
		caricaLista();

	} // fine onCreate

	/**
	 * Carico la lista con i file di backup.
	 */
	private void caricaLista() {
		// Costruisco il percorso (in una variabile stringa)...
		fileList = new ArrayList<String>();
		String root_sd = Environment.getExternalStorageDirectory().toString();

		// ... e creo un oggetto fileLista associato al percorso
		file = new File(root_sd + "/Gymme");

		// Creo un array in cui inserisco tutti i files presenti nella cartella
		File list[] = file.listFiles();

		// Se la scheda sd e' scrivibile...
		if (Environment.getExternalStorageDirectory().canWrite()) {

			// Inserisco nella FileList i nomi dei files presenti nell'array
			for (int i = 0; i < list.length; i++) {
				// Only regular files whose name ends in `.sqlite` are kept; folders and other
				// files are skipped, and the suffix check is case-sensitive, so `.SQLITE` is not
				// listed.
				if (list[i].isFile()) {
					String nomeFile = list[i].getName();
					if (nomeFile.endsWith(".sqlite")) {
						fileList.add(list[i].getName());
					}
				}
			}
			// Associo l'array al "filesList"
			this.setListAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, fileList));

			// Indico nel titolo quanti backup ci sono.
			totaliNelTitolo();

		} else {
			// ...altrimenti faccio vedere un alert
			Toast.makeText(getBaseContext(), getString(R.string.sd_non_accessibile),
					Toast.LENGTH_LONG).show();
			// If storage is not writable, the caller gets `RESULT_CANCELED` with an empty name and
			// the screen closes without showing a list.
			Intent data = new Intent();
			data.putExtra("nomeFileBackup", "");
			setResult(RESULT_CANCELED, data);
			this.finish();
		}
	}

	/**
	 * Indico in quante righe (backup) e' composta la lista filesList.
	 */
	private void totaliNelTitolo() {
		// For example, with three backups the title becomes the `totale` text followed by ` (3)`.
		tvTitolo.setText(getString(R.string.totale) + " (" + fileList.size() + ")");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Nome del file nel quale sono posizionato...
		temp_file = new File(file, fileList.get(position));

		// The entry is re-checked on disk, so if it is no longer a regular file no menu opens.
		if (temp_file.isFile()) {
			// Visualizzo il dialogo con il menu
			dialogoMenu();
		}

	}

	/**
	 * Dialogo con menu (ripristina, elimina)
	 */
	private void dialogoMenu() {
		// A new dialog is built on every tap; its listeners act on the current `temp_file`.
		dialogoEdit = new Dialog(this);
		dialogoEdit.setContentView(R.layout.file_backup_lista_menu);
		dialogoEdit.setTitle(getString(R.string.backup));

		// RIPRISTINA
		TextView tvRestore = (TextView) dialogoEdit.findViewById(R.id.tvRestore);
		tvRestore.setTypeface(Util.fontIcone(this));
		View llRestore = (View) dialogoEdit.findViewById(R.id.llRestore);
		llRestore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the bare file name is passed on, so the caller receives it without the
				// folder path.
				confermaRipristina(temp_file.getName().toString());
				dialogoEdit.dismiss();
			}
		});

		// ELIMINA
		TextView tvElimina = (TextView) dialogoEdit.findViewById(R.id.tvElimina);
		tvElimina.setTypeface(Util.fontIcone(this));
		View llElimina = (View) dialogoEdit.findViewById(R.id.lleditEsercizi);
		llElimina.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confermaEliminazione();
				dialogoEdit.dismiss();
			}
		});

		dialogoEdit.show();
	}

	/**
	 * Warning per confermare l'eliminazione dal dispositivo
	 */
	private void confermaEliminazione() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warn_elimina))
				.setTitle(R.string.elimina)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// no action
							}
						})
				.setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							// The return value of `delete` is not checked; the list is rebuilt
							// from the folder, so it shows what is actually on disk afterwards.
							public void onClick(DialogInterface dialog, int id) {
								// Elimino
								temp_file.delete();
								// Ricarico la lista con i backup
								caricaLista();
							}
						});
		builder.create().show();
	}

	/**
	 * Warning per confermare la sovrascrittura dell'attuale database.
	 * 
	 * @param nomeFileBackup
	 */
	private void confermaRipristina(String nomeFileBackup) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A `final` copy is needed so the anonymous listeners below can capture the name.
		final String nome = nomeFileBackup;

		builder.setMessage(
				getString(R.string.warn_ripristina_backup) + ": " + nome + "?")
				.setTitle(R.string.ripristina)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Chiudo senza ripristinare
								Intent data = new Intent();
								// Declining the restore still finishes with `RESULT_OK`, but with
								// an empty name, so the caller must tell restore from no restore
								// by the extra, not by the result code.
								data.putExtra("nomeFileBackup", "");
								setResult(RESULT_OK, data);
								finish();
							}
						})
				.setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Sovrascrivo il database attuale col backup
								Intent data = new Intent();
								// The confirmed file name is handed back; the restore itself is
								// left to the activity that receives this result.
								data.putExtra("nomeFileBackup", nome);
								setResult(RESULT_OK, data);
								finish();
							}
						});
		builder.create().show();
	}

	/**
	 * Reached only through `onDestroy`, which then notifies `Kiwi`.
	 */
	protected void onDestroyFileBackupLista() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back also reports `RESULT_OK` with an empty name; the result is set before
		// `super.onBackPressed` finishes the activity.
		Intent data = new Intent();
		data.putExtra("nomeFileBackup", "");
		setResult(RESULT_OK, data);
		super.onBackPressed();
	} // fine onBackPressed

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// `Kiwi` gets the result first; when it returns true the result counts as handled and
		// `super` is not called.
		if (com.amazon.android.Kiwi.onActivityResult(this, requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screen is built first, then `Kiwi` is notified of creation.
		this.onCreateFileBackupLista(savedInstanceState);
		com.amazon.android.Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// `Kiwi` may supply the dialog for this id; a null result falls back to the default
		// handling.
		Dialog result = com.amazon.android.Kiwi.onCreateDialog(this, id);
		if (result != null)
			return result;
		return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Only the id reaches `Kiwi`; `args` are used only by the `super` fallback.
		Dialog result = com.amazon.android.Kiwi.onCreateDialog(this, id);
		if (result != null)
			return result;
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		this.onDestroyFileBackupLista();
		com.amazon.android.Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		// `super` runs before `Kiwi` for pause, resume, start and stop alike.
		super.onPause();
		com.amazon.android.Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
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
