/*
 * Lets the user pick one recovery time and one rest time in seconds, both 120 by default, and
 * writes them into the exercises and series of either the current card or the whole training. The
 * plus and minus handlers change each value by the large or small step from the options and redraw
 * it as mm:ss. Saving first asks for confirmation. An AsyncTask then updates the exercises, then
 * their series, then the last series of each exercise, and then recalculates card durations.
 * Finally it closes the database and the screen. The two checkboxes choose the scope and behave as
 * a pair.
 */
package brasatec.software.gymme.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.util.Util;

/**
 * db, sqliteHelper, opzioni, aiuti and fontIcone are used here but not declared, so they come from
 * the superclass chain.
 */
public class AllenamentoTempiUguali extends GymmeActivity{

	/**
	 * Card received in the extras; it supplies the card id and training id used by every query.
	 */
	private Scheda scheda = new Scheda();
	private TextView tvRecuperoMinuti;
	private TextView tvRiposoMinuti;
	private TextView tvIconaAnnulla;
	private String minutiDes;
	/**
	 * Current value, both shown and saved; the default of 120 s displays as 02:00.
	 */
	private int secRecupero = 120;	// Expressed as seconds
	private int secRiposo = 120;	// Expressed as seconds
	private CheckBox cbScheda;
	private CheckBox cbAllenamento;
	private TextView tvIconaOk;
	/**
	 * The mm:ss pattern is applied to calendarMinuti, whose minute and second fields are
	 * overwritten before each format.
	 */
	private SimpleDateFormat formattaMinuti;
	private Calendar calendarMinuti;
	private DurataScheda durataScheda;
	private View schermata;
	
	/**
	 * Real setup, called from onCreate before Kiwi.onCreate. init() must run first because initVal
	 * formats with the calendar and views that init() creates.
	 */
	protected void onCreateAllenamentoTempiUguali(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.allenamento_tempi_uguali);
	    schermata = findViewById(R.id.llMaschera);
	    // Visualizza l'aiuto della maschera se richiesto
	    if (aiuti.aiutoAttivoMascheraAttuale()){
	    	aiuti.dialogoAiuto().show();
	    }
	    init();
	    bundle();
	    initVal();
	}  
	private void init(){
		durataScheda = new DurataScheda(this);
		tvRecuperoMinuti = (TextView)findViewById(R.id.tvRecuperoMinuti);
		tvRiposoMinuti = (TextView)findViewById(R.id.tvRiposoMinuti);
		formattaMinuti= new SimpleDateFormat("mm:ss");
		calendarMinuti= Calendar.getInstance();
		tvIconaOk = (TextView)findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(fontIcone);
		tvIconaAnnulla = (TextView)findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(fontIcone);
		cbScheda = (CheckBox)findViewById(R.id.cbScheda);
		cbAllenamento = (CheckBox)findViewById(R.id.cbAllenamento);
	}
	private void bundle(){
		Bundle bundle;
		// getExtras() is dereferenced directly, so an intent with no extras throws here.
		bundle = getIntent().getExtras();
		scheda = (Scheda)bundle.getSerializable("scheda");
	}
	/**
	 * Makes the checkboxes mutually exclusive and draws the starting times. Checking one box
	 * unchecks the other, and unchecking one checks the other, so after any user change exactly
	 * one is ticked. The nested setChecked lands on a state that already matches, so it fires no
	 * further event.
	 */
	private void initVal(){
		cbScheda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cbAllenamento.setChecked(false);
				} else {
					cbAllenamento.setChecked(true);
				}
				
			}
		});
		cbAllenamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cbScheda.setChecked(false);
				} else {
					cbScheda.setChecked(true);
				}
				
			}
		});
		formattaMinutiRecupero();
		formattaMinutiRiposo();
	}
	/**
	 * Splits the seconds into minutes and seconds, writes them into the shared calendar and
	 * formats it. For example, 125 s gives minuti 2 and secondi 5, shown as 02:05.
	 */
	private void formattaMinutiRiposo(){
		int minuti = secRiposo / 60;
		int secondi= secRiposo % 60;
		calendarMinuti.set(Calendar.MINUTE, minuti);
		calendarMinuti.set(Calendar.SECOND, secondi);
		minutiDes = formattaMinuti.format(calendarMinuti.getTime());
		tvRiposoMinuti.setText(minutiDes.toString());	
	}
	/**
	 * Same steps as the rest label, reusing the shared calendar and minutiDes.
	 */
	private void formattaMinutiRecupero(){
		int minuti = secRecupero / 60;
		int secondi= secRecupero % 60;
		calendarMinuti.set(Calendar.MINUTE, minuti);
		calendarMinuti.set(Calendar.SECOND, secondi);
		minutiDes = formattaMinuti.format(calendarMinuti.getTime());
		tvRecuperoMinuti.setText(minutiDes.toString());
	}
	/**
	 * The guard blocks only once the value reaches 3540 s (59:00). Below that a full large step is
	 * added, so 3500 s still grows by one more step.
	 */
	public void aumentaRecupero(View view){
		if(secRecupero < 3540){
			secRecupero += opzioni.variazMaggioreTempi();
			formattaMinutiRecupero();
		}
	}
	/**
	 * Same 3540 s guard, using the small step.
	 */
	public void aumentaRecuperoSec(View view){
		if(secRecupero < 3540){
			secRecupero += opzioni.variazMinoreTempi();
			formattaMinutiRecupero();
		}
	}
	/**
	 * Never goes below zero: if the large step were 60, 45 s would drop to 0 instead of -15. The
	 * label is redrawn even when the value did not change.
	 */
	public void diminuisciRecupero(View view){
		if(secRecupero >= opzioni.variazMaggioreTempi()){
			secRecupero -= opzioni.variazMaggioreTempi();		
		} else {
			if(secRecupero > 0){
				secRecupero = 0;
			}	
		}
		formattaMinutiRecupero();
	}
	/**
	 * There is no clamp here: a value below the small step stays as it is, and the label is not
	 * redrawn.
	 */
	public void diminuisciRecuperoSec(View view){
		if(secRecupero >= opzioni.variazMinoreTempi()){
			secRecupero -= opzioni.variazMinoreTempi();
			formattaMinutiRecupero();
		}
	}
	/**
	 * Rest counterpart of aumentaRecupero, with the same 3540 s guard.
	 */
	public void aumentaRiposo(View view){
		if(secRiposo < 3540){
			secRiposo += opzioni.variazMaggioreTempi();
			formattaMinutiRiposo();
		}
	}
	public void aumentaRiposoSec(View view){
		if(secRiposo < 3540){
			secRiposo += opzioni.variazMinoreTempi();
			formattaMinutiRiposo();
		}
	}
	/**
	 * Rest counterpart of diminuisciRecupero, clamped at zero.
	 */
	public void diminuisciRiposo(View view){
		if(secRiposo >= opzioni.variazMaggioreTempi()){
			secRiposo -= opzioni.variazMaggioreTempi();
		} else {
			if(secRiposo > 0){
				secRiposo = 0;
			}
		}
		formattaMinutiRiposo();
	}
	/**
	 * As with diminuisciRecuperoSec, a value below the small step is left unchanged and not
	 * redrawn.
	 */
	public void diminuisciRiposoSec(View view){
		if(secRiposo >= opzioni.variazMinoreTempi()){
			secRiposo -= opzioni.variazMinoreTempi();	
			formattaMinutiRiposo();
		}
	}
	/**
	 * Saving only opens the confirmation; the update runs after the user answers yes.
	 */
	public void salva(View view){
		confermaElaborazione();
	}
	public void annulla(View view){
		finish();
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
    	boolean result;
    	switch (item.getItemId()) {     
    	
    		case R.id.invia_screenshot:
                // Shares a screenshot of the root view tagged with this class name; any other item
                // goes to the default handling.
                Util.condividiScreenshot(schermata, this.getClass().toString(), this);
                result = true;
                break;           
            default:
            	result = super.onMenuItemSelected(featureId, item);
            	break;
    	}
    	return result;
    }
	/**
	 * Runs the update off the UI thread behind a progress dialog. The order in doInBackground
	 * matters. Both series steps find their exercises by the times tempiEsercizi has just written,
	 * and durations are recalculated only after all times are stored.
	 */
	private class ElabTempiUguali extends AsyncTask<Void, Integer, Void>{
		// Dichiarazione degli oggetti utilizzati
		private ProgressDialog pd;
		public ElabTempiUguali(){
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			tempiEsercizi();
			tempiSerie();
			riposoUltimaSerie();
			aggiornaDurata();
			return null;
		}
		@Override
		protected void onPreExecute() {
			// The final false makes the dialog non-cancelable, so the user cannot leave while the
			// updates run.
			pd = ProgressDialog.show(AllenamentoTempiUguali.this, null, getString(R.string.attendere), false, false);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread after the updates: dismisses the dialog, closes the database
			// and its helper, then closes the screen.
			pd.dismiss();
			// Chiude i database, se ancora aperti
			chiudi();
			finish();
			super.onPostExecute(result);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}		
		/**
		 * Rows with IND_TIPOATTREZZO '6', or with neither recovery nor rest (superset members), are
		 * left as they are. The series follow the exercises updated here.
		 */
		public void tempiEsercizi(){
			// Aggiorna i tempi di recupero e riposo degli esercizi
			db.execSQL("UPDATE ALLENAMENTI_ESERCIZI" + 
					" SET TMP_REC = '" + secRecupero + "'" + 
					", TMP_RIP = '" + secRiposo + "'" + 
					" WHERE IND_TIPOATTREZZO <> '6'" + 
					" AND (TMP_REC > 0 OR TMP_RIP > 0)" +
					" AND _id_all = " + scheda.get_id_all() +
					" AND " + opzioneScheda());
		}
		/**
		 * The two ? placeholders in ESERCIZI_AGGIORNATI are bound in order to the recovery and
		 * rest seconds. Every matching series gets the recovery time here, and riposoUltimaSerie
		 * then overwrites the last series of each exercise.
		 */
		private void tempiSerie(){
			// Aggiorna i tempi di recupero delle serie
			db.execSQL("UPDATE ALLENAMENTI_SERIE" + 
					" SET TMP_REC = '" + secRecupero + "'" + 
					" WHERE IND_TIPOATTREZZO <> '6'" + 
					" AND " + ESERCIZI_AGGIORNATI +
					" AND _id_all = " + scheda.get_id_all() +
					" AND " + opzioneScheda(), new Object[] { secRecupero, secRiposo });
		}
		private void riposoUltimaSerie(){
			// Query che estrae l'ultima serie di ciascun esercizio
			Cursor cursor = db.rawQuery("SELECT _id" + 
					", max(PRG_SERIE) AS ULTIMA " + 
					", PRG_ESER " + 
					", IND_TIPOATTREZZO" +
					" FROM ALLENAMENTI_SERIE" +	
					" WHERE _id_all = " + scheda.get_id_all() +
					" AND IND_TIPOATTREZZO <> '6'" + 
					" AND " + ESERCIZI_AGGIORNATI +
					" AND " + opzioneScheda() +
					" GROUP BY _id_esercizio" +
					" ORDER BY PRG_SCHEDA" +
					", PRG_ESER" +
					", PRG_SERIE", new String[] { String.valueOf(secRecupero), String.valueOf(secRiposo) });
			// Walks the result from the first row, one moveToNext per row; an empty result skips
			// the loop.
			cursor.moveToFirst();
			int totSerie = cursor.getCount();
			if(totSerie > 0){
				for(int contatore = 1; contatore <= totSerie; contatore++){
					// Aggiorna il tempo di riposo dell'ultima serie di ciascun esercizio
					db.execSQL("UPDATE ALLENAMENTI_SERIE" + 
							" SET TMP_REC = '" + secRiposo + "'" + 
							" WHERE _id = " + cursor.getInt(cursor.getColumnIndex("_id")));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		/** The exercises that tempiEsercizi has just given these times; a zero recovery is one of them. */
		private static final String ESERCIZI_AGGIORNATI = "_id_esercizio IN (SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE TMP_REC = ? AND TMP_RIP = ?)";
		/**
		 * Scope filter shared by the updates. With cbScheda ticked it limits them to the current
		 * card. Otherwise the always-true condition leaves only the _id_all filter, so the whole
		 * training is affected.
		 */
		private String opzioneScheda(){
			String condizione;
			if(cbScheda.isChecked()){
				condizione = "_id_scheda = " + scheda.get_id();
			} else { // se entrambi sono spuntati oppure nessuno lo è
				condizione="1=1";
			}
			return condizione;
		}
		private void aggiornaDurata(){
			// Se checkbox cbScheda è spuntato, agiorna la durata solo per la scheda corrente
			if(cbScheda.isChecked()){
				durataScheda.ricalcola(scheda.get_id());
			} else {
				// Altrimenti aggiorna per tutte le schede
				aggiornaDurataTutteLeSchede();
			}
		}
		/**
		 * Recalculates the duration of every card of the training, one ricalcola call per row; a
		 * training with no cards makes no calls.
		 */
		private void aggiornaDurataTutteLeSchede(){
			Cursor cursor = db.rawQuery("SELECT _id" + 
					" FROM ALLENAMENTI_SCHEDE" +
					" WHERE _id_all = " + scheda.get_id_all(), null);
			cursor.moveToFirst();
			int totSerie = cursor.getCount();
			if (totSerie > 0){
				for (int contatore = 1; contatore <= totSerie; contatore++){
					durataScheda.ricalcola(cursor.getInt(cursor.getColumnIndex("_id")));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		/**
		 * Closes the database handle first and then its helper.
		 */
		private void chiudi(){
			db.close();
			sqliteHelper.close();		
		}
	}
	   
   /**
    * Yes starts ElabTempiUguali, and No closes the screen with nothing changed. Because the dialog
    * is cancelable, back only dismisses it and the screen stays open.
    */
   private void confermaElaborazione(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_reset_tempi))
		.setTitle(R.string.conferma)
		.setIcon(android.R.drawable.ic_menu_help)		
		.setCancelable(true)
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Annulla il reset
				finish();
			}
		})
		.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Applica i tempi uguali
				ElabTempiUguali elabTempiUguali = new ElabTempiUguali();
				   elabTempiUguali.execute();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	   /*------------------  INIZIO CICLO DI VITA DELL'ACTIVITY  -------------------  */

/****************************************************************************
 *                                                                      		*
 *               Cablatura dei metodi del ciclo di vita                   		*
 *               dell'activity con le chiamate a Kiwi.                   		*
 *                                                                      		*
 ****************************************************************************/

/**
 * Gestisce la risposta di un'activity avviata con startActivityForResult.
 */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {     
	        if (! Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	            // Se Kiwi non ha gestito la risposta, consenti al super di gestirla.
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	    }
	    
	    /**
	     * Chiamata quando l'activity viene avviata per la prima volta.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	// This activity's own setup runs before Kiwi.onCreate.
	    	onCreateAllenamentoTempiUguali(savedInstanceState);
	        Kiwi.onCreate(this, true);
	    }
	    
	    /**
	     * Chiamata per costruire dialoghi che siano specifici all'activity.
	     */
	    @Override
	    public Dialog onCreateDialog(int id) {
	        Dialog dialog = Kiwi.onCreateDialog(this, id);
	        // Se Kiwi non ha generato un dialogo, chiama onCreateDialog del super.
	        return (dialog != null) ? dialog : super.onCreateDialog(id);
	    }
	    
	    /**
	     * Chiamata per costruire dialoghi che siano specifici all'activity.
	     */
	    @Override
	    public Dialog onCreateDialog(int id, Bundle args) {
	        // Only the id is passed to Kiwi; args reach only the default handler.
	        Dialog dialog = Kiwi.onCreateDialog(this, id);
	        // Se Kiwi non ha generato un dialogo, chiama onCreateDialog del super.
	        return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	    }
	    
	    /**
	     * Chiamata quando l'activity viene distrutta.
	     */
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        Kiwi.onDestroy(this);
	    }
	    
	    /**
	     * Chiamata quando l'activity viene messa in pausa.
	     */
	    @Override
	    public void onPause() {
	        super.onPause();
	        Kiwi.onPause(this);
	    }
	    
	    /**
	     * Chiamata quando l'activity viene riportata in primo piano.
	     */
	    @Override
	    public void onResume() {
	        super.onResume();
	        Kiwi.onResume(this);
	    }
	    /**
	     * Chiamata quando l'activity viene resa visibile.
	     */
	    @Override
	    public void onStart() {
	        super.onStart();
	        Kiwi.onStart(this);
	    }
	    
	    /**
	     * Chiamata quando l'activity viene resa invisibile.
	     */
	    @Override
	    public void onStop() {
	        super.onStop();
	        Kiwi.onStop(this);
	    }
	    /* ------------------  FINE CICLO DI VITA DELL'ACTIVITY  -------------------  */
	
}
