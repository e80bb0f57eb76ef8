/*
 * Edits the three numeric adjustment values of one exercise record with seek bars and hands the
 * record back to the caller. onCreate runs the screen setup first, then forwards to Kiwi. The
 * setup reads the record from the "DatiAnagraficaEsercizio" extra, fills the three description
 * labels and bars, and wires each bar to its number label. Pressing back copies the labels and bar
 * positions into the same object and sets it as the "anagraficaEsercizio" result. Every other
 * lifecycle and dialog callback also forwards to Kiwi.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class EsercizioRegolazioniEdit extends Activity {

	private Opzioni opzioni;
	/**
	 * Root view captured in setup and shared as an image by the screenshot menu action.
	 */
	private View schermata;
	private SQLiteDatabase db;
	/**
	 * Opened in setup and closed on destroy; no row is read or written through it in this class.
	 */
	private GymmeDB sqliteHelper;

	/*
	 *  (Codici campi parametro della maschera di edit)
	 *  - [INTENT EXTRA: ARRIVA]
	 *   DatiAnagraficaEsercizio = anagrafica esercizio
	 * 
	 *  - [INTENT EXTRA: RITORNA]
	 *    anagraficaEsercizio = anagrafica esercizio
	*/

	private AnagEsercizio eser = new AnagEsercizio();
	private SeekBar barraRegolazione1;
	private SeekBar barraRegolazione2;
	private SeekBar barraRegolazione3;
	private TextView tvReg1Numero;
	private TextView tvReg2Numero;
	private TextView tvReg3Numero;
	private TextView tvDesRegolazione1;
	private TextView tvDesRegolazione2;
	private TextView tvDesRegolazione3;

	/**
	 * Each value defaults to 0, so an empty REG field leaves its bar at 0.
	 */
	private int regolazione1 = 0;
	private int regolazione2 = 0;
	private int regolazione3 = 0;
	/**
	 * Shared upper bound of all three bars, so bar positions and the saved values lie in 0..10.
	 */
	private int regMassima = 10;

	/**
	 * Setup body called from onCreate. init must find the views before caricaDatiEsercizio uses
	 * them, and bundle must replace eser before its fields are read.
	 */
	protected void onCreateEsercizioRegolazioniEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.esercizio_regolazioni_edit);

		opzioni = new Opzioni(this);

		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		Aiuti aiuti = new Aiuti(this);

		// The help dialog appears only when Aiuti reports help as active for the current screen.
		if (aiuti.aiutoAttivoMascheraAttuale()) {
			aiuti.dialogoAiuto().show();
		}

		init();

		bundle();

		caricaDatiEsercizio();
	}

	// METODI PROPRI

	private void bundle() {
		// Replaces the empty default record; getExtras() is dereferenced directly, so the caller
		// must supply extras.
		eser = (AnagEsercizio) this.getIntent().getExtras()
				.getSerializable("DatiAnagraficaEsercizio");
	}

	private void init() {

		tvDesRegolazione1 = (TextView) findViewById(R.id.tvDesRegolazione1);
		tvDesRegolazione2 = (TextView) findViewById(R.id.tvDesRegolazione2);
		tvDesRegolazione3 = (TextView) findViewById(R.id.tvDesRegolazione3);

		// Oggetti grafici
		barraRegolazione1 = (SeekBar) findViewById(R.id.barraRegolazione1);
		barraRegolazione2 = (SeekBar) findViewById(R.id.barraRegolazione2);
		barraRegolazione3 = (SeekBar) findViewById(R.id.barraRegolazione3);
		tvReg1Numero = (TextView) findViewById(R.id.tvReg1Numero);
		tvReg2Numero = (TextView) findViewById(R.id.tvReg2Numero);
		tvReg3Numero = (TextView) findViewById(R.id.tvReg3Numero);

	}

	private void caricaDatiEsercizio() {

		// Descrizione regolazione
		tvDesRegolazione1.setText(eser.getDES_REG1());
		tvDesRegolazione2.setText(eser.getDES_REG2());
		tvDesRegolazione3.setText(eser.getDES_REG3());

		// Valori regolazione
		if (!eser.getREG1().equals("") && !eser.getREG1().equals(null)) {
			regolazione1 = Integer.valueOf(eser.getREG1());
		}

		if (!eser.getREG2().equals("") && !eser.getREG2().equals(null)) {
			regolazione2 = Integer.valueOf(eser.getREG2());
		}

		if (!eser.getREG3().equals("") && !eser.getREG3().equals(null)) {
			regolazione3 = Integer.valueOf(eser.getREG3());
		}

		// The max is set before the progress so each position is clamped against 10 rather than
		// the default max, e.g. a stored 7 shows as 7 of 10.
		barraRegolazione1.setMax(regMassima);
		barraRegolazione2.setMax(regMassima);
		barraRegolazione3.setMax(regMassima);

		barraRegolazione1.setProgress(regolazione1);
		barraRegolazione2.setProgress(regolazione2);
		barraRegolazione3.setProgress(regolazione3);

		// The labels are filled here because the listeners are attached only after setProgress, so
		// those first changes do not reach them.
		tvReg1Numero.setText(String.valueOf(regolazione1));
		tvReg2Numero.setText(String.valueOf(regolazione2));
		tvReg3Numero.setText(String.valueOf(regolazione3));

		// Each listener copies its bar's position into its own number label as it moves; the touch
		// start and stop callbacks do nothing.
		barraRegolazione1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int value,
							boolean fromUser) {
						tvReg1Numero.setText(String.valueOf(barraRegolazione1
								.getProgress()));
					}
				});

		barraRegolazione2
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						tvReg2Numero.setText(String.valueOf(barraRegolazione2
								.getProgress()));
					}
				});

		barraRegolazione3
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						tvReg3Numero.setText(String.valueOf(barraRegolazione3
								.getProgress()));
					}
				});
	}

	/**
	 * Called only from onBackPressed. Writes the label texts and bar positions back into eser as
	 * strings, e.g. bar 2 at 4 gives REG2 "4", then sets the record as the RESULT_OK result.
	 */
	private void salva() {
		Intent resultIntent = new Intent();

		eser.setDES_REG1(tvDesRegolazione1.getText().toString());
		eser.setDES_REG2(tvDesRegolazione2.getText().toString());
		eser.setDES_REG3(tvDesRegolazione3.getText().toString());
		eser.setREG1(String.valueOf(barraRegolazione1.getProgress()));
		eser.setREG2(String.valueOf(barraRegolazione2.getProgress()));
		eser.setREG3(String.valueOf(barraRegolazione3.getProgress()));

		resultIntent.putExtra("anagraficaEsercizio", eser);

		setResult(RESULT_OK, resultIntent);
	}

	// CONTROLLI DI SISTEMA

	@Override
	public void onBackPressed() {

		// The result must be set before super.onBackPressed finishes the activity, so every back
		// exit returns RESULT_OK with the record.
		salva();

		super.onBackPressed();
	}

	/**
	 * Called from onDestroy before Kiwi.onDestroy; runs the platform teardown, then releases the
	 * helper and database opened in setup.
	 */
	protected void onDestroyEsercizioRegolazioniEdit() {
		super.onDestroy();
		sqliteHelper.close();
		db.close();
	}

	/**
	 * Inflates the share menu whose screenshot item is handled in onMenuItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		case R.id.invia_screenshot:
			// Passes the class name string along with the root view to the share helper.
			Util.condividiScreenshot(schermata,
					this.getClass().toString(), this);

			return true;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	// CONTROLLI SDK KIWI

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first; the platform default runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole screen setup, including super.onCreate, completes before Kiwi.onCreate is
		// called.
		onCreateEsercizioRegolazioniEdit(savedInstanceState);

		final boolean testing = true;
		Kiwi.onCreate(this, testing);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi may supply the dialog for this id; a null return falls back to the platform dialog.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Same fallback as the one-argument overload, with the args passed only to the platform
		// version.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id, args);
		}
	}

	@Override
	public void onDestroy() {
		// Database teardown runs before Kiwi is told of the destruction.
		onDestroyEsercizioRegolazioniEdit();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		// Each remaining lifecycle callback runs the platform behaviour first and then notifies
		// Kiwi.
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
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
