/*
 * Edits an exercise's one-rep maximum: its weight and the date it was recorded. The exercise
 * object arrives in the intent and its stored maximum decides whether the form starts filled or
 * blank. Weight is changed by typing, by the plus and minus buttons, or by copying the diary
 * value. Saving writes the weight and date to the exercise's row and sends the updated object back
 * to the caller. Every lifecycle, dialog and result callback first goes through Kiwi, then through
 * the matching ...EsercizioMassimaleEdit method.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.sql.Date;
import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

/**
 * Screen holding the exercise copy, the database handle and the chosen date shared by loading, the
 * date picker and saving.
 */
public class EsercizioMassimaleEdit extends Activity {

	private Opzioni opzioni;

	// TODO -------------- VARIABILI ------------------------------------- //
	private AnagEsercizio anagraficaEsercizio = new AnagEsercizio();

	// TODO -------------- LAYOUT ----------------------------------------- //
	private View schermata; 
	/**
	 * Weight field; setText here re-fires the highlight animation set up in init.
	 */
	private TextView tvPeso;
	private TextView tvPeso_label; 
	private TextView tvMassimaleDiario; 
	private TextView tvIconaOk;
	private TextView tvIconaAnnulla;

	/**
	 * Button showing the chosen date in the locale's format; tapping it opens the date picker.
	 */
	private Button tvData;

	// TODO -------------- DB ----------------------------------------- //
	private GymmeDB sqliteHelper;
	/**
	 * Writable handle opened in init_db and closed in onDestroyEsercizioMassimaleEdit.
	 */
	private SQLiteDatabase db;

	// TODO ------ DATA -------- //
	private Calendar data;

	// TODO ------ INSERIMENTO/MODIFICA -------- //
	private ContentValues dati;

	// TODO ------ GESTIONE DATA -------- //
	private String dataNonFormattata;

	// TODO ************************* COSTANTI ************************* //
	// DIALOG
	private static final int 	SCEGLI_UTENTE = 1;

	/**
	 * Real creation logic, called from onCreate before Kiwi.onCreate. The order matters: bundle
	 * must supply the exercise and init must bind the views before initVal reads and fills them,
	 * and initVal needs the database from init_db.
	 */
	protected void onCreateEsercizioMassimaleEdit(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android refuses the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		opzioni = new Opzioni(this);

		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		setContentView(R.layout.esercizio_massimale_edit);

		schermata = findViewById(R.id.llMaschera);

		init_db(); bundle(); init(); initVal(); 

	}

	private void init_db(){
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
	}


	// TODO BUNDLE --------------------------------------------------- //
	private void bundle() {
		Bundle myBundle=this.getIntent().getExtras();
		anagraficaEsercizio = (AnagEsercizio)myBundle.getSerializable("anagraficaEsercizio");
	}

	// TODO INIT GENERALE --------------------------------------------- //
	private void init() {

		tvIconaOk = (TextView) findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));

		tvIconaAnnulla = (TextView) findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));

		tvData = (Button) findViewById(R.id.tvData);
		tvPeso = (TextView) findViewById(R.id.tvPeso);
		tvPeso_label = (TextView) findViewById(R.id.tvPeso_label);
		tvMassimaleDiario = (TextView) findViewById(R.id.tvMassimaleDiario);

		// showDialog(1) goes through onCreateDialog(int, Bundle), whose default passes to
		// onCreateDialog(int) and so to SCEGLI_UTENTE. Android builds the dialog only on the first
		// call, so later taps reuse the same picker.
		tvData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});

		// Any text change, typed or set by the plus, minus and diary buttons, highlights both the
		// weight and the diary maximum.
		tvPeso.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				tvPeso.startAnimation(Util.animEvidenzaTesto(tvPeso.getContext()));
				tvMassimaleDiario.startAnimation(Util.animEvidenzaTesto(tvMassimaleDiario.getContext()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Picks the starting state: a stored maximum above zero reloads its date and weight, while a
	 * missing or zero one starts from today with an empty weight. Either way the diary maximum is
	 * shown as a reference.
	 */
	private void initVal() {

		// TODO INIZIALIZZAZIONE VALORI
		tvPeso_label.setText(getString(R.string.peso)+" ("+opzioni.umPeso()+")");

		// Starts as the current date; recuperaMassimale overwrites its day, month and year when a
		// maximum exists.
		data = Calendar.getInstance();

		if (Util.nullDoubleToZero(anagraficaEsercizio.getMASSIMALE()) > 0){ // Se esistono già dei dati di massimale per l'esercizio recupero il massimale
			recuperaMassimale();
		}else{ // Se non esistono ancora i dati presento una maschera base
			datiNuovoMassimale();
		}

		tvMassimaleDiario.setText(anagraficaEsercizio.massimaleDiarioData(db, this));
	}

	/**
	 * Reached from onCreateDialog only when Kiwi returns no dialog; any id other than
	 * SCEGLI_UTENTE falls back to the platform.
	 */
	protected Dialog onCreateDialogEsercizioMassimaleEdit(int id) {

		Dialog dialog;

		switch (id) {

		case SCEGLI_UTENTE:
			dialog = showDatePicker();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The picker opens on the date held in data at the time it is built; picking a date writes it
	 * back into data and refreshes the button and the saved string.
	 */
	private DatePickerDialog showDatePicker() {

		DatePickerDialog datePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// DatePicker months are zero-based like Calendar.MONTH, so the values are
						// copied unchanged.
						data.set(Calendar.YEAR, year);
						data.set(Calendar.MONTH, monthOfYear);
						data.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						aggiornaData();
					}
				}, data.get(Calendar.YEAR), data.get(Calendar.MONTH),
				data.get(Calendar.DAY_OF_MONTH)
				);
		return datePicker;
	}

	/**
	 * Keeps the button text and dataNonFormattata in step; valContent saves dataNonFormattata, not
	 * the button text.
	 */
	private void aggiornaData(){ // Aggiorno la data con l'ultima selezionata
		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));
		dataNonFormattata = DataFormattata.dataSQL(data, this);
	}


	// TODO GESTIONE DATI ------------------------------------------------------ //

	private void datiNuovoMassimale(){ // Se non esistono ancora i dati presento una maschera base

		dataNonFormattata = DataFormattata.dataSQL(data, this);

		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));
		tvPeso.setText("");
	}

	private void recuperaMassimale(){ // Se esistono già dei dati di massimale per l'esercizio recupero il massimale
		// Date.valueOf needs the SQL form yyyy-[m]m-[d]d and throws IllegalArgumentException
		// otherwise.
		Date dataDiarioPeso = Date.valueOf(anagraficaEsercizio.getMASSIMALE_DATA());

		// getYear counts years from 1900, hence the +1900; getMonth is zero-based like
		// Calendar.MONTH.
		data.set(Calendar.YEAR, dataDiarioPeso.getYear()+1900);
		data.set(Calendar.MONTH, dataDiarioPeso.getMonth());
		data.set(Calendar.DAY_OF_MONTH, dataDiarioPeso.getDate());

		dataNonFormattata = DataFormattata.dataSQL(data, this);

		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));
		tvPeso.setText(anagraficaEsercizio.getMASSIMALE());
	}



	// TODO SALVA --------------------------------------------------------------- //
	public void salva(View v){

		// valContent must run first: it builds dati and also updates anagraficaEsercizio, which
		// onBackPressed then returns to the caller.
		valContent(); db.update("ESERCIZI", dati, "_id = "+anagraficaEsercizio.get_id(), null);

		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this, getString(R.string.modifiche_salvate), 1).show();

		// Ends through onBackPressed so the caller gets RESULT_OK with the updated exercise.
		onBackPressed();
	}

	/**
	 * Blank or missing weight text is stored as zero in the column. The object instead keeps the
	 * text form produced by Util.nullToString.
	 */
	private void valContent(){

		dati = new ContentValues();

		dati.put("MASSIMALE_DATA", dataNonFormattata);
		dati.put("MASSIMALE", Util.nullDoubleToZero(tvPeso.getText().toString()));

		// aggiorno l'oggetto di anagrafica di alcuni valori
		anagraficaEsercizio.setMASSIMALE_DATA(dataNonFormattata);
		anagraficaEsercizio.setMASSIMALE(Util.nullToString(tvPeso.getText().toString()));

	}

	// TODO ANNULLA --------------------------------------------------------------- //
	public void annulla(View v){

		this.finish();
	}


	// TODO ALLARME --------------------------------------------------------- //
	public void apriDialogoInfoWizard(){

		// The dialog cannot be cancelled, so it closes only through OK, whose listener does
		// nothing more.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder
		.setMessage(getString(R.string.wiz_testata_allenamento))
		.setTitle(R.string.inserimento_nuovo_allenamento)
		.setIcon(R.drawable.icona_wizard)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alert = builder.create();
		alert.show();	
	}

	// TODO AUMENTA PESO 10 --------------------------------------------------------- //
	public void aumentaPeso10(View v){
		tvPeso.setText(String.valueOf(Util.nullDoubleToZero(tvPeso.getText().toString()) + 10));
	}

	// TODO DIMINUISCI PESO 10 --------------------------------------------------------- //
	public void diminuisciPeso10(View v){

		// The guard keeps the weight from going below zero: 12 becomes 2, while 7 is left as it
		// is.
		if (Util.nullDoubleToZero(tvPeso.getText().toString()) >= 10){
			tvPeso.setText(String.valueOf(Util.nullDoubleToZero(tvPeso.getText().toString()) - 10));
		}
	}

	// TODO AUMENTA PESO 1 --------------------------------------------------------- //
	public void aumentaPeso1(View v){
		tvPeso.setText(String.valueOf(Util.nullDoubleToZero(tvPeso.getText().toString()) + 1));
	}

	// TODO DIMINUISCI PESO 1 --------------------------------------------------------- //
	public void diminuisciPeso1(View v){
		if (Util.nullDoubleToZero(tvPeso.getText().toString()) >= 1){
			tvPeso.setText(String.valueOf(Util.nullDoubleToZero(tvPeso.getText().toString()) - 1));
		}
	}

	/**
	 * Called from onDestroy before Kiwi.onDestroy.
	 */
	protected void onDestroyEsercizioMassimaleEdit() {
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Required pass-through, since the public onResume does not call super itself.
	 */
	protected void onResumeEsercizioMassimaleEdit() {
		super.onResume();
	}

	// TODO GESTIONE TORNO INDIETRO / riporto l'oggetto esercizio con le modifiche --------------- //
	public void onActivityResultEsercizioMassimaleEdit(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		switch(requestCode){

		default:

			break;
		}

	}

	@Override
	public void onBackPressed(){
		Intent reply = new Intent();
		reply.putExtra("anagraficaEsercizio", anagraficaEsercizio); 
		setResult(RESULT_OK, reply);
		super.onBackPressed();
	}

	public void recuperaMassimaleDaDiario(View v) {
		// Overwrites the weight with the diary's value for this exercise, which also triggers the
		// highlight animation.
		tvPeso.setText(anagraficaEsercizio.massimaleDiario(db, this));	
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.condividi, menu);
        return true;
    }
    
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		boolean mostraMenu = true; 

		switch (item.getItemId()) {

		case R.id.invia_screenshot: 

			// Captures the llMaschera layout and shares it, tagged with this class name.
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);

			mostraMenu = true;

			break;

		default:

			mostraMenu = super.onMenuItemSelected(featureId, item);

			break;
		}

		return mostraMenu;
	}
	





	//******* AMAZON KIWI ********//

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent results) {

		if (!Kiwi.onActivityResult(this, requestCode, resultCode, results)) {
			onActivityResultEsercizioMassimaleEdit(requestCode, resultCode, results);
		}
	}

	@Override
	public void onCreate(Bundle results) {
		onCreateEsercizioMassimaleEdit(results);

		Kiwi.onCreate(this, true);

	}

	@Override
	public Dialog onCreateDialog(int id){

		// Kiwi gets first claim on every dialog id; only when it returns null is the screen's own
		// date dialog built.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		}

		return onCreateDialogEsercizioMassimaleEdit(id);
	}


	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		}
		// The platform default passes this call on to onCreateDialog(int), which is how
		// showDialog(1) reaches the date picker.
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {

		onDestroyEsercizioMassimaleEdit();

		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeEsercizioMassimaleEdit();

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
