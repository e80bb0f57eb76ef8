/*
 * Shows an exercise's free-text note for editing, next to a read-only description of its execution
 * notes. The exercise comes in the intent under "DatiAnagraficaEsercizio". Leaving with back
 * copies the edited note into it and returns it as RESULT_OK under "anagraficaEsercizio". Nothing
 * is written to the database here; the caller gets the change only through the result. Lifecycle,
 * dialog and result callbacks first go through Kiwi.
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
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.DescrizioneNotaEsercizio;
import brasatec.software.gymme.util.Util;

/**
 * Screen whose only output is the result intent set when the user presses back.
 */
public class EsercizioNoteEdit extends Activity {

	private AnagEsercizio eser = new AnagEsercizio();

	private TextView tvNote;
	private TextView tvNoteEsecuzione;
	private View    rlNoteEsecuzione;

	private SQLiteDatabase db; // creo un oggetto per consentire le operazioni sul db
	private GymmeDB sqliteHelper; // oggetto di tipo SQLiteOpenHelper


	private View schermata; // riferimento alla vista principale della schermata

	/**
	 * Called from onCreate before Kiwi.onCreate. init binds the views and bundle loads the
	 * exercise, both before iniVal fills the fields from it. The help dialog, when enabled, opens
	 * before the fields are filled.
	 */
	protected void onCreateEsercizioNoteEdit(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android refuses the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.esercizio_note_edit);

		this.schermata = findViewById(R.id.llMaschera);  

		init_db();

		Aiuti aiuti = new Aiuti(this);
		if (aiuti.aiutoAttivoMascheraAttuale()){
			aiuti.dialogoAiuto().show();
		}

		init();
		bundle();
		iniVal();
	}

	private void bundle(){

		Bundle myBundle=this.getIntent().getExtras();
		eser = (AnagEsercizio)myBundle.getSerializable("DatiAnagraficaEsercizio");
	}

	// TODO INIT CAMPI DELLA TESTATA ----------------------------------------------- //
	private void init(){

		tvNote = (TextView) findViewById(R.id.note);
		rlNoteEsecuzione = (View) findViewById(R.id.rlNoteEsecuzione);
		tvNoteEsecuzione = (TextView) findViewById(R.id.tvNoteEsecuzione);
		// The execution description is display-only; only the free note is editable.
		tvNoteEsecuzione.setEnabled(false);
	}
	
	/**
	 * An empty description hides its whole row, so no empty box appears; otherwise the row is
	 * shown with the localized text.
	 */
	private void iniVal(){
		
		DescrizioneNotaEsercizio dne = new DescrizioneNotaEsercizio(this);
		tvNote.setText(eser.getNOTA());
		
		String noteEsecuzione = dne.descrizioneNotaEsercizioInLingua(eser);
		
		if (noteEsecuzione.equals("")){
			rlNoteEsecuzione.setVisibility(View.GONE);
		}else{
			rlNoteEsecuzione.setVisibility(View.VISIBLE);
			tvNoteEsecuzione.setText(noteEsecuzione);
		}
	}

	// TODO INIT DB --------------------------------------------------- //
	private void init_db(){

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
	}

	//TODO SALVA CAMPI NOTE
	private void salva(){
		// Both the exercise and the result are updated on every back press, even when the note did
		// not change.
		Intent reply = new Intent();

		eser.setNOTA(tvNote.getText().toString());
		reply.putExtra("anagraficaEsercizio", eser); 
		setResult(RESULT_OK, reply);
	}

	@Override 
	public void onBackPressed() {

		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not get it.
		salva();
		super.onBackPressed();
	}

	// TODO DISTRUGGI DB ------------------------------------------- //
	protected void onDestroyEsercizioNoteEdit() {
		super.onDestroy();
		sqliteHelper.close();
		db.close();
	}

	
	// TODO INVIA SCHERMATA -------------------------------------- //
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		boolean mostraMenu = false; // variabile che mi permette di mostrare o meno le altre voci di menu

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

		// Results Kiwi handles stop here; the rest go to the platform.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, results)) {
			super.onActivityResult(requestCode, resultCode, results);
		}
	}

	@Override
	public void onCreate(Bundle results) {
		onCreateEsercizioNoteEdit(results);

		Kiwi.onCreate(this, true);

	}

	@Override
	public Dialog onCreateDialog(int id){

		// Kiwi gets first claim on each dialog id; this screen has no dialogs of its own.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		}

		return super.onCreateDialog(id);
	}


	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {

		onDestroyEsercizioNoteEdit();

		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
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
