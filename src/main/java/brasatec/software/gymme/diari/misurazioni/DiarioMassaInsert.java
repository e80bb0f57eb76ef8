/*
 * Edit screen for one DiarioMassa object received as the serializable extra diarioMassa: it shows
 * the body fat percentage and the weight, then hands the object back through setResult. Saving or
 * pressing back parses both fields into the object and returns RESULT_OK, while annulla returns
 * the object as received with RESULT_CANCELED. The database, options, screenshot view and icon
 * font are fields inherited from GymmeActivity.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class DiarioMassaInsert extends GymmeActivity{

	private TextView tvPeso;
	private TextView tvPercMassaGrassa;

	private TextView tvIconaSfondo;
	private TextView tvIconaOk;	private TextView tvIconaAnnulla;
	private TextView tvIcona;

	/**
	 * Replaced in bundle by the object carried in the intent.
	 */
	private DiarioMassa diarioMassa =  new DiarioMassa();
	
	protected void onCreateDiarioMassaInsert(Bundle savedInstanceState) {
		// bundle must run before initVal, which reads diarioMassa and db.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		setContentView(R.layout.diario_massa_insert);

		bundle();
		init();
		initVal();
	}// onCreate
	
	private void bundle(){
		schermata = (View) findViewById(R.id.llMaschera);

		// The launching intent must carry extras holding a DiarioMassa under the key diarioMassa.
		diarioMassa = (DiarioMassa) getIntent().getExtras().getSerializable("diarioMassa");
	}
	
	private void init(){
		tvPercMassaGrassa = (TextView) findViewById(R.id.tvPercMassaGrassa);
		tvPeso = (TextView) findViewById(R.id.tvPeso);
		
		tvIconaSfondo = (TextView) findViewById(R.id.tvIconaSfondo);
		tvIconaSfondo.setTypeface(fontIcone);
		tvIconaOk = (TextView) findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(fontIcone);
		tvIconaAnnulla = (TextView) findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(fontIcone);
		tvIcona = (TextView) findViewById(R.id.tvIcona);
		tvIcona.setTypeface(fontIcone);

	}// init
	
	private void initVal(){
		// TIPO_GESTIONE must be non-null; EDIT shows the stored percentage, NEW clears the field,
		// and any other value leaves the layout's text.
		if(diarioMassa.getTIPO_GESTIONE().equals("EDIT")){
			tvPercMassaGrassa.setText(String.valueOf(diarioMassa.getPER_MASSA_GRASSA()));
		}
		if(diarioMassa.getTIPO_GESTIONE().equals("NEW")){
			tvPercMassaGrassa.setText("");
		}
		// no weight given: use the stored body weight
		if(diarioMassa.getPESO()==0){
			tvPeso.setText(String.valueOf(diarioMassa.pesoCorporeo(db)));	
		}else{
			tvPeso.setText(String.valueOf(diarioMassa.getPESO()));
		}
	}

	protected void onDestroyDiarioMassaInsert() {
		super.onDestroy();
		// db and sqliteHelper are not opened in this class; they are closed here after
		// super.onDestroy.
		db.close();
		sqliteHelper.close();
	}// onDestroyDiarioMassaInsert

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so going back saves
		// exactly like salva.
		ritornoDati();
		super.onBackPressed();
	}
	
	private void ritornoDati(){
		// Both fields are turned into doubles by Util.nullDoubleToZero and written into the
		// object, so the caller receives the edited values.
		diarioMassa.setPER_MASSA_GRASSA(Util.nullDoubleToZero(tvPercMassaGrassa.getText().toString()));
		diarioMassa.setPESO(Util.nullDoubleToZero(tvPeso.getText().toString()));
		Intent intent = new Intent();
		intent.putExtra("diarioMassa", diarioMassa);
		setResult(RESULT_OK, intent);
	}//ritornoDati
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}// onCreateOptionsMenu

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, getClass().toString(),this);
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}// onMenuItemSelected
	
	public void salva (View view){
		ritornoDati();
		finish();
	}

	public void annulla (View view){
		Intent intent = new Intent();
		intent.putExtra("diarioMassa", diarioMassa);
		// Returns the object as received, without reading the text fields.
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	//###########################################################
	
	//################# KIWI ENGININEERED #################
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets first chance at the result; the default handling runs only when it returns
		// false.
		boolean b = Kiwi.onActivityResult(this, requestCode, resultCode, data);
		if (!b) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen setup, including super.onCreate, runs before the Kiwi hook.
		onCreateDiarioMassaInsert(savedInstanceState);

		Kiwi.onCreate(this, true);
	}
	
	@Override
    public Dialog onCreateDialog(int dialogId) {
		// A non-null Kiwi dialog for this id is used; otherwise the platform builds the dialog.
		Dialog kd = Kiwi.onCreateDialog(this, dialogId);
		if (null != kd)
			return kd;
		else
			return super.onCreateDialog(dialogId);
	}

	@Override
	public Dialog onCreateDialog(int dialogId, Bundle args) {
		Dialog kd = Kiwi.onCreateDialog(this, dialogId);
		if (null != kd)
			return kd;
		else
			return super.onCreateDialog(dialogId, args);
	}
	
	@Override
	public void onDestroy() {
		// The database is closed before the Kiwi hook runs.
		onDestroyDiarioMassaInsert();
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
	// ###########################################################

}//DiarioMassaInsert class
