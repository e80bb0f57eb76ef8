/*
 * Shows a menu of workout-session charts and fills a spinner with the DIARIO_SCHEDA rows, listed
 * by DATA in descending order. Selecting a diary looks up its DATA, and the duration pie chart
 * receives that date. Every chart launch passes the period read from the period spinner. If the
 * table was empty when the screen was built, each chart button shows a toast instead of opening a
 * chart. The lifecycle overrides at the bottom call the *GraficiSessioniMenu methods and notify
 * Kiwi.
 */
package brasatec.software.gymme.grafici;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.AdapterListaDiarioAllenamenti;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class GraficiSessioniMenu extends Activity{
	
	// Variabili locali	
	 private View schermata;
	
	// Opzioni di preferenza
	private Opzioni opzioni;
	
	// Variabili varie
	private String periodo;
			
	// Variabili database
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	/**
	 * Backs the diary spinner's adapter. It is registered with startManagingCursor and closed
	 * explicitly in onDestroyGraficiSessioniMenu.
	 */
	private Cursor diari;
	
	 // Variabili interfaccia utente
	 private TextView tvVolumeTotale, tvDurataBar, tvWorktimeBar, tvDurataPie, tvTitolo;
	 private Spinner spPeriodo, spDiari;
	
	 // Id diario selezionato default
	 int idDiarioSelezionato = -1;
	 // Data diario default
	 private String dataDiario = "";
	 /**
	  * Set to true in listaDiari() when the query returns no rows. No code in this class sets it
	  * back to false, so adding a diary requires reopening the screen.
	  */
	 private boolean nessunDiario = false;
	
    /**
     * Unlike the measurements menu, there are no preference-driven rows to refresh, so onResume
     * only notifies Kiwi.
     */
    protected void onCreateGraficiSessioniMenu(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);           
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Opzioni di preferenza
     	opzioni = new Opzioni(this);
     	setRequestedOrientation(opzioni.orientamentoLayoutParametro());
     	getWindow().getAttributes().windowAnimations = R.style.animMaschere;
        setContentView(R.layout.menu_grafici_sessioni);
        
        // Istanza layout principale
        schermata = findViewById(R.id.llMaschera);
        
        // DataBase
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();		
		
		// Periodo statistiche default
		periodo = "ANNO";
		
		// Imposta layout
		init();	
	}		
	
	/** Inizializza componenti grafiche */
	private void init(){
		tvVolumeTotale = (TextView) findViewById(R.id.tvVolumeTotale);
		// Carica font icone
		tvVolumeTotale.setTypeface(Util.fontIcone(this));
		tvDurataBar = (TextView) findViewById(R.id.tvDurataBar);
		// Carica font icone
		tvDurataBar.setTypeface(Util.fontIcone(this));
		tvWorktimeBar = (TextView) findViewById(R.id.tvWorktimeBar);
		// Carica font icone
		tvWorktimeBar.setTypeface(Util.fontIcone(this));
		tvDurataPie = (TextView) findViewById(R.id.tvDurataPie);
		// Carica font icone
		tvDurataPie.setTypeface(Util.fontIcone(this));
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		// Carica font del titolo
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
		
		// Spinner periodo
		spPeriodo = (Spinner) findViewById(R.id.spPeriodo);
		spPeriodo.setSelection(1);
		
		// Spinner diari
		spDiari = (Spinner) findViewById(R.id.spDiari);
		// The adapter runs the listaDiari() query now, so the database must already be open at
		// this point.
		spDiari.setAdapter(new AdapterListaDiarioAllenamenti(this, listaDiari()));
		spDiari.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {								 
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int posizione, long id) {
		        	// The item id is used as a DIARIO_SCHEDA _id. The long-to-int cast assumes
		        	// that ids fit in an int.
		        	valDatiDiario((int) id);
		        }

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		       
		    });
	}		
	
	/** Lancia la visualizzazione del grafico */
	public void durataEserciziPie(View view){
		// Blocks the chart when the table was empty at startup.
		if(nessunDiario){
			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();
		} else {
			// Only the pie chart receives the diary date. It is empty until a selection finds a
			// matching row.
			Intent i = new Intent(this, SPieChartDurataEser.class);
			i.putExtra("dataDiario", dataDiario);
			i.putExtra("periodo", periodo());
			startActivity(i);
		}
	}
	
	/** Lancia la visualizzazione del grafico */
	public void durataSessioniBar(View view){
		if(nessunDiario){
			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, SBarChartDurata.class);
			i.putExtra("periodo", periodo());
			startActivity(i);
		}
	}
	
	/** Lancia la visualizzazione del grafico */
	public void worktimeSessioniBar(View view){
		if(nessunDiario){
			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, SBarChartWorktime.class);
			i.putExtra("periodo", periodo());
			startActivity(i);
		}
	}
	
	/** Lancia la visualizzazione del grafico */
	public void volumeSessioniBar(View view){
		if(nessunDiario){
			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, SBarChartVolumeTotale.class);
			i.putExtra("periodo", periodo());
			startActivity(i);
		}
	}
	
	/** Carica informazioni diario scelto */
	private void valDatiDiario(int idDiario){
		// The integer id is concatenated straight into the query. If no row matches,
		// idDiarioSelezionato and dataDiario keep their previous values.
		Cursor diario = db.rawQuery("SELECT _id, DATA FROM DIARIO_SCHEDA WHERE _id = " + idDiario, null);
		
		if(diario.getCount() > 0) {
			diario.moveToFirst();
			idDiarioSelezionato = diario.getInt(diario.getColumnIndex("_id"));		
			dataDiario = diario.getString(diario.getColumnIndex("DATA"));
	    } 
		diario.close();
	}
	
	/** Restituisce la lista dei diari presenti in tabella */
	private Cursor listaDiari(){
		 // The cursor is positioned on the first row. An empty result is remembered in
		 // nessunDiario so that the chart launchers can refuse to open.
		 diari = db.rawQuery("SELECT * FROM DIARIO_SCHEDA ORDER BY DATA DESC", null);	
		diari.moveToFirst();
		
		// Ties the cursor to the activity lifecycle, so the activity deactivates it on stop and
		// requeries it on restart.
		startManagingCursor(diari);
		if(diari.getCount() == 0){
			nessunDiario = true;
		}
		return diari;
	}
	
	/**
	 * Closes the diary cursor first, then the database, then the helper.
	 */
	protected void onDestroyGraficiSessioniMenu() {
		super.onDestroy();
		// Chiusura DB
		diari.close();
		db.close();
		sqliteHelper.close();	
	}		
	
	/** Restituisce il periodo da visualizzare nei grafici */
	private String periodo(){
		// Uses the same mapping as the measurements menu: 0→"MESE", 1→"TREMESI", 2→"ANNO",
		// 3→"TUTTO". Any other id returns the last value, which starts as "ANNO".
		if(spPeriodo.getSelectedItemId() == 0){
			periodo = "MESE";
		} 
		if(spPeriodo.getSelectedItemId() == 1){
			periodo = "TREMESI";
		}
		if(spPeriodo.getSelectedItemId() == 2){
			periodo = "ANNO";
		}
		if(spPeriodo.getSelectedItemId() == 3){
			periodo = "TUTTO";
		}
		return periodo;
	}		
	
    @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean risultato;
		switch (item.getItemId()) {
		
	    // Menu Invia screenshot
	    case R.id.invia_screenshot:
	    	// Shares a screenshot of the root layout, labelled with this class's name.
	    	Util.condividiScreenshot(schermata, getClass().toString(), this);
	    	risultato = true;
		    break;
	    
		default:
			risultato = super.onMenuItemSelected(featureId, item);
			break;
		}
		return risultato;
	}
	
	// Codice per Amazon Store (Kiwi)
    @Override public void onCreate(Bundle savedInstanceState) {
      // The layout and the diary list are set up before Kiwi is notified.
      onCreateGraficiSessioniMenu(savedInstanceState);
      Kiwi.onCreate(this, true);
    }      
    @Override public Dialog onCreateDialog(int id) {
      Dialog dialog = Kiwi.onCreateDialog(this, id);
      return dialog != null ? dialog : super.onCreateDialog(id); 
    }
    @Override public Dialog onCreateDialog(int id, Bundle args) {
      Dialog dialog = Kiwi.onCreateDialog(this, id);
      return dialog != null ? dialog : super.onCreateDialog(id, args); 
    }   
    @Override public void onDestroy() {
      onDestroyGraficiSessioniMenu();
      Kiwi.onDestroy(this);
    }    
    @Override public void onPause() {
      super.onPause();
      Kiwi.onPause(this);
    }      
    @Override public void onResume() {
      super.onResume();
      Kiwi.onResume(this);
    }    
    @Override public void onStart() {
      super.onStart();
      Kiwi.onStart(this);
    }    
    @Override public void onStop() {
      super.onStop();
      Kiwi.onStop(this);
    }  
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // This screen starts no activity for a result, so any result that Kiwi does not consume goes
      // to the default handler.
      if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }    
}
