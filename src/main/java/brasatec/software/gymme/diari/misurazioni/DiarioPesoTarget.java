/*
 * Edits one user's weight goal, which is stored as the DIARIO_PESO row with TARGET = '1'. On
 * create it reads idUtente, looks for that row, and sets TIPO_GESTIONE to EDIT (keeping the goal's
 * weight and _id) or to NEW. Each resume shows the weight unit and, only the first time, the
 * stored goal. Leaving with back, or with Next or Done on the keyboard, saves the field as an
 * update or an insert dated today. db, sqliteHelper, opzioni, fontIcone and schermata are
 * inherited from GymmeActivity.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.PreferencesEsecAll;
import brasatec.software.gymme.util.Util;

public class DiarioPesoTarget extends GymmeActivity {

	private TextView tvIconaSfondo, tvElimina, tvOpzioni, tvUmPeso, tvTitolo;
	private TextView tvPeso;	
	private int idUtente = 0 ;
	/**
	 * TIPO_GESTIONE holds EDIT or NEW once verificaEsistenzaTarget has run. pesoTarget keeps the
	 * loaded goal until initVal shows it.
	 */
	private String FORMATO_DATA= "yyyy-MM-dd", TIPO_GESTIONE= "", pesoTarget= "";
	/**
	 * The value stays -1 unless an existing goal row is found, and it is used only on the EDIT
	 * path.
	 */
	private int idPesoTarget = -1 ;
	
	
	protected void onCreateDiarioPesoTarget(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		
		setContentView(R.layout.diario_peso_target);
		schermata = findViewById( R.id.llMaschera );
		
		Bundle bundle = getIntent().getExtras();
		// A missing key reads as 0, but DiarioPesoLista.dialogoTarget always passes at least 1.
		idUtente = bundle.getInt("idUtente");		
		
		init();
		
		verificaEsistenzaTarget();
		
	}	
	
	private void init(){
		
		tvElimina = (TextView) findViewById(R.id.tvElimina);
		tvElimina.setTypeface( fontIcone );
		tvOpzioni = (TextView) findViewById(R.id.tvOpzioni);
		tvOpzioni.setTypeface( fontIcone );
		tvIconaSfondo = (TextView) findViewById(R.id.tvIconaSfondo);
		tvIconaSfondo.setTypeface( fontIcone );
		tvUmPeso = (TextView) findViewById(R.id.tvUmPeso);
		tvPeso = (TextView) findViewById( R.id.tvPeso );
		tvTitolo = (TextView) findViewById( R.id.tvTitolo );
		
		tvPeso.setOnEditorActionListener( 
				new TextView.OnEditorActionListener() {
					public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {
							// Next and Done both go through onBackPressed, so the goal is saved
							// and the screen closes. Returning false leaves the key's default
							// handling in place.
							switch ( actionId & EditorInfo.IME_MASK_ACTION) {
							case EditorInfo.IME_ACTION_NEXT:
								onBackPressed();
								break;
							case EditorInfo.IME_ACTION_DONE:
								onBackPressed();
								break;
								
							}
						return false;
					}
				});		
		
	}
	
	private void verificaEsistenzaTarget(){
		// If the user has several goal rows, only the first one returned is loaded and later
		// updated.
		Cursor weightGoal = db.rawQuery("SELECT * FROM DIARIO_PESO WHERE TARGET = '1' AND _id_utente = "+idUtente, null);
		
		if( weightGoal.getCount() > 0 ){
			TIPO_GESTIONE ="EDIT";
			weightGoal.moveToFirst();
			pesoTarget = weightGoal.getString(weightGoal.getColumnIndex("PESO"));
			idPesoTarget = weightGoal.getInt(weightGoal.getColumnIndex("_id"));		
		}
		else TIPO_GESTIONE = "NEW";
		
		weightGoal.close();		
	}
	
	private void initVal(){
		
		tvUmPeso.setText( opzioni.umPeso() );
		
		if( opzioni.ptMode() ) tvTitolo.setText( getString( R.string.obiettivo_di_peso ) +" "+ opzioni.nomeUtente(idUtente) );
		
		// pesoTarget is set to null after the first display, so a later resume, for example back
		// from the options screen, keeps what the user typed.
		if ( TIPO_GESTIONE.equals("EDIT") && pesoTarget != null ) {
			tvPeso.setText( pesoTarget );
			pesoTarget = null;
		}
		
	}

	private void salvaDiarioPeso(){

		SimpleDateFormat formattaData = new SimpleDateFormat( FORMATO_DATA );
		Calendar data = Calendar.getInstance();
		double pesoInserito = 0;

		// An empty field or text that is not a number saves 0. A decimal comma is read as a point.
		pesoInserito = Util.nullDoubleToZero(tvPeso.getText().toString());

		ContentValues diarioPeso = new ContentValues();

		// DATA is always today's date as yyyy-MM-dd, so updating an existing goal also moves it to
		// today.
		diarioPeso.put("DATA", formattaData.format( data.getTime() ).toString() );
		diarioPeso.put("PESO", pesoInserito);
		diarioPeso.put("TARGET", "1");
		diarioPeso.put("_id_utente", idUtente );
		
		// EDIT updates the row matched by idPesoTarget, and NEW inserts a new row. Only one of the
		// two branches can match.
		if( TIPO_GESTIONE.equals("EDIT") ) db.update("DIARIO_PESO", diarioPeso, "_id = " + idPesoTarget, null);	
		if( TIPO_GESTIONE.equals("NEW") ) db.insert("DIARIO_PESO", null, diarioPeso);	

	}
	
	public void eliminaTarget(View view){
		
		// This removes every goal row of this user and then closes the screen without saving,
		// because finish() does not pass through onBackPressed.
		db.execSQL("DELETE FROM DIARIO_PESO WHERE TARGET = '1' AND _id_utente = " + idUtente );
		finish();
	}
	public void opzioni(View view){
		
		Intent intent = new Intent( this, PreferencesEsecAll.class );
		startActivity( intent );
	}
	
	
	protected void onDestroyDiarioPesoTarget() {
		super.onDestroy();		
		db.close();
		sqliteHelper.close();
	}
	protected void onResumeDiarioPesoTarget() {
		super.onResume();
		initVal();
	}
	
	
	@Override
	public void onBackPressed() {		
		// The save runs after super.onBackPressed starts finishing the activity. The database is
		// still usable because it is closed only in onDestroy.
		super.onBackPressed();
		
		salvaDiarioPeso();
		
	}	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		

		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.condividi, menu );

		return true;
	}	

	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case R.id.invia_screenshot:
			Util.condividiScreenshot( schermata, this.getClass().toString(), this );
			return true;		

			
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			// proceed with normal activity flow.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screen's setup, including the goal lookup, runs before Kiwi.onCreate.
		onCreateDiarioPesoTarget(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		// The database and helper are closed before Kiwi is notified.
		onDestroyDiarioPesoTarget();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// initVal runs on every resume through onResumeDiarioPesoTarget, before Kiwi.onResume.
		onResumeDiarioPesoTarget();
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
