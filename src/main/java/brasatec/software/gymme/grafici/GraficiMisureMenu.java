/*
 * Shows a menu of body-measurement charts and opens the chart screen that the user taps. Each
 * chart request passes the same two extras: the period chosen in the spinner (converted to text by
 * periodo()) and the current user id. The user id starts at 1 and changes only when the user
 * picker started by cercaUtente returns a nonzero id. The Android lifecycle overrides at the
 * bottom call the matching *GraficiMisureMenu method before notifying Kiwi. As a result, the
 * layout is built in onCreate, and the measurement rows are shown or hidden again on every resume.
 */
package brasatec.software.gymme.grafici;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.preferences.PreferencesMisure;
import brasatec.software.gymme.utente.AnUtentiLista;
import brasatec.software.gymme.util.Util;

/**
 * Activity whose fields are filled in onCreateGraficiMisureMenu and init(). The button handlers
 * and initVis() depend on those fields, so they must not run before onCreate.
 */
public class GraficiMisureMenu extends Activity{

	// Variabili locali	
	private View schermata;
	
	// Opzioni di preferenza
	private Opzioni opzioni;
	
	// Variabili varie
	private String periodo;
			
	// Variabili database
	private GymmeDB sqliteHelper;
	/**
	 * Opened writable in onCreateGraficiMisureMenu and closed, together with its helper, in
	 * onDestroyGraficiMisureMenu.
	 */
	private SQLiteDatabase db;	
	
	 // Variabili interfaccia utente	
	 private TextView massaGrassa, polpaccio, tvOpzioni, tvRicercaUtente, utente,
	coscia, avambraccio, bicCont, bicRil, vita, glutei, spalle, petto, collo, tvMisure,
	peso, plica, tvTitolo;
	 private Spinner spPeriodo;
	 private View llCollo, llPetto, llSpalle, llVita, llGlutei, llBicCont, llBicRil, llAvambraccio, llCoscia,
	llPolpaccio, llUtente;
	
	// Id utente
	private int idUtente = 1;		
	
    /**
     * Called only from the onCreate override below. requestWindowFeature must come before
     * setContentView, because Android rejects window features once content is set. init() must
     * also run before initVis(), since initVis() toggles the row views that init() looks up.
     */
    protected void onCreateGraficiMisureMenu(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);           
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Opzioni di preferenza
     	opzioni = new Opzioni(this);
     	// The screen orientation comes from the stored preferences rather than being fixed in the
     	// manifest.
     	setRequestedOrientation(opzioni.orientamentoLayoutParametro());
     	getWindow().getAttributes().windowAnimations = R.style.animMaschere;
        setContentView(R.layout.menu_grafici_misure);
        
        // Istanza layout principale
        schermata = findViewById(R.id.llMaschera);
        
        // DataBase
		sqliteHelper = new GymmeDB(this);
		// The connection stays open for the whole life of the activity and is closed in
		// onDestroyGraficiMisureMenu.
		db = sqliteHelper.getWritableDatabase();
		
		// Periodo statistiche default
		periodo = "ANNO";
		
		// Imposta layout
		init();		
		// Imposta le opzioni di preferenza
		initVis();
	}					
	
	/** Inizializza componenti grafiche */
	private void init(){
		// Each view looked up here must exist in menu_grafici_misure. If findViewById returns
		// null, the setTypeface call that follows throws.
		massaGrassa = (TextView) findViewById(R.id.tvMassaGrassa);
		// Carica font icone
		massaGrassa.setTypeface(Util.fontIcone(this));
		
		polpaccio = (TextView) findViewById(R.id.tvPolpaccio);
		// Carica font icone
		polpaccio.setTypeface(Util.fontIcone(this));
		
		coscia = (TextView) findViewById(R.id.tvCoscia);
		// Carica font icone
		coscia.setTypeface(Util.fontIcone(this));
		
		avambraccio = (TextView) findViewById(R.id.tvAvambraccio);
		// Carica font icone
		avambraccio.setTypeface(Util.fontIcone(this));
		
		bicRil = (TextView) findViewById(R.id.tvBicRil);
		// Carica font icone
		bicRil.setTypeface(Util.fontIcone(this));
		
		bicCont = (TextView) findViewById(R.id.tvBicCont);
		// Carica font icone
		bicCont.setTypeface(Util.fontIcone(this));
		
		vita = (TextView) findViewById(R.id.tvVita);
		// Carica font icone
		vita.setTypeface(Util.fontIcone(this));
		
		glutei = (TextView) findViewById(R.id.tvGlutei);
		// Carica font icone
		glutei.setTypeface(Util.fontIcone(this));
		
		spalle = (TextView) findViewById(R.id.tvSpalle);
		// Carica font icone
		spalle.setTypeface(Util.fontIcone(this));
		
		petto = (TextView) findViewById(R.id.tvPetto);
		// Carica font icone
		petto.setTypeface(Util.fontIcone(this));
		
		// Containers for the ten optional measurement rows. initVis() switches each one between
		// VISIBLE and GONE.
		llCollo = findViewById(R.id.llCollo);
		llPetto = findViewById(R.id.llPetto);
		llSpalle = findViewById(R.id.llSpalle);
		llVita = findViewById(R.id.llVita);
		llGlutei = findViewById(R.id.llGlutei);
		llBicCont = findViewById(R.id.llBicCont);
		llBicRil = findViewById(R.id.llBicRil);
		llAvambraccio = findViewById(R.id.llAvambraccio);
		llCoscia = findViewById(R.id.llCoscia);
		llPolpaccio = findViewById(R.id.llPolpaccio);
		
		tvMisure = (TextView) findViewById(R.id.tvMisure);
		// Carica font icone
		tvMisure.setTypeface(Util.fontIcone(this));
		
		collo = (TextView) findViewById(R.id.tvCollo);
		// Carica font icone
		collo.setTypeface(Util.fontIcone(this));
		
		peso = (TextView) findViewById(R.id.tvPeso);
		// Carica font icone
		peso.setTypeface(Util.fontIcone(this));
		
		plica = (TextView) findViewById(R.id.tvPliche);
		// Carica font icone
		plica.setTypeface(Util.fontIcone(this));
		
		tvOpzioni = (TextView) findViewById(R.id.tvOpzioni);
		// Carica font icone
		tvOpzioni.setTypeface(Util.fontIcone(this));
		
		tvRicercaUtente = (TextView) findViewById(R.id.tvRicercaUtente);
		// Carica font icone
		tvRicercaUtente.setTypeface(Util.fontIcone(this));
		
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		// Carica font del titolo
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
		
		// Spinner periodo
		spPeriodo = (Spinner) findViewById(R.id.spPeriodo);
		// Preselects position 1. If the adapter's item ids equal positions, periodo() turns this
		// into "TREMESI", so the "ANNO" default set in onCreate is replaced at the first chart
		// launch.
		spPeriodo.setSelection(1);
		
		// Nome utente selezionato
		utente = (TextView) findViewById(R.id.utente);
		
		llUtente = findViewById(R.id.llUtente);
		// The user row is shown only when ptMode() is on. Otherwise the user cannot be changed,
		// and every chart uses the default user id.
		if(opzioni.ptMode()){
			llUtente.setVisibility(View.VISIBLE);
		} else{
			llUtente.setVisibility(View.GONE);
		}		
		
		// Shows the name for the starting idUtente (1) until the picker returns another user.
		utente.setText(opzioni.nomeUtente(idUtente));
	}		
	
	/** Lancia la visualizzazione del grafico */
	public void massaGrassaBar(View view){
		// Reads the period from the spinner at tap time, so a change made just before tapping is
		// used. Every launcher below follows this pattern with a different chart activity.
		Intent i = new Intent(this, MBarChartMassaGrassaTotale.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void PlicheLine(View view){
		Intent i = new Intent(this, MLineChartPliche.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void PesoLine(View view){
		Intent i = new Intent(this, MLineChartPeso.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}	
	
	/** Lancia la visualizzazione del grafico */
	public void MisureLine(View view){
		Intent i = new Intent(this, MLineChartMisure.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}

	/** Lancia la visualizzazione del grafico */
	public void MisurePettoLine(View view){
		Intent i = new Intent(this, MLineChartMisurePetto.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureColloLine(View view){
		Intent i = new Intent(this, MLineChartMisureCollo.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureSpalleLine(View view){
		Intent i = new Intent(this, MLineChartMisureSpalle.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureVitaLine(View view){
		Intent i = new Intent(this, MLineChartMisureVita.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureGluteiLine(View view){
		Intent i = new Intent(this, MLineChartMisureGlutei.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureBicContLine(View view){
		Intent i = new Intent(this, MLineChartMisureBicCont.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureBicRilLine(View view){
		Intent i = new Intent(this, MLineChartMisureBicRil.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureAvambraccioLine(View view){
		Intent i = new Intent(this, MLineChartMisureAvambraccio.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisureCosciaLine(View view){
		Intent i = new Intent(this, MLineChartMisureCoscia.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/** Lancia la visualizzazione del grafico */
	public void MisurePolpaccioLine(View view){
		Intent i = new Intent(this, MLineChartMisurePolpaccio.class);
		i.putExtra("periodo", periodo());
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}
	
	/**
	 * Called from onDestroy. The database is closed before its helper, and after this point no
	 * launcher can use them.
	 */
	protected void onDestroyGraficiMisureMenu() {
		super.onDestroy();
		// Chiusura DB
		db.close();
		sqliteHelper.close();	
	}
	
	/** Restituisce il periodo da visualizzare nei grafici */
	private String periodo(){
		// Maps the spinner item id to a period keyword: 0→"MESE", 1→"TREMESI", 2→"ANNO",
		// 3→"TUTTO". The checks are independent ifs on disjoint values, so at most one of them
		// matches. Any other id leaves the field unchanged. For example, id 5 on the first call
		// returns the default "ANNO".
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
	
	/** Cerca utente nel database */
	public void cercaUtente(View view){
		// Request code 1 is the value that onActivityResultGraficiMisureMenu checks for. "PICK" is
		// passed so the user list returns a choice instead of being managed.
		Intent i = new Intent(this, AnUtentiLista.class);
		i.putExtra("tipoGestione", "PICK");
		startActivityForResult(i, 1);
	}
	
	/** Ottiene dati utente selezionato */
	public void onActivityResultGraficiMisureMenu(int requestCode, int resultCode, Intent data) {
		// Runs only when Kiwi did not handle the result. Inside case 1 the extras are read
		// directly from data.
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) { 
        case (1) : { 
          String s = data.getExtras().getString("nomeUtente");
          // An empty name keeps the label that is already shown. In the same way, an id of 0 below
          // keeps the current idUtente, so the label and the id can be updated independently.
          if(!s.equals("")){
        	  utente.setText(s);               
          }
          int id = data.getExtras().getInt("idUtente");
          if(id != 0){
        	  idUtente = id;
          }         
          break; 
		}
		default:
			break;
		}		
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds the share menu, whose invia_screenshot item is handled in onMenuItemSelected.
		getMenuInflater().inflate(R.menu.condividi, menu);		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean risultato;
		switch (item.getItemId()) {
		
	    // Menu Invia screenshot
	    case R.id.invia_screenshot:
	    	// Captures the root layout found in onCreate and labels the capture with this class's
	    	// name. Any other item goes to the default handling.
	    	Util.condividiScreenshot(schermata, getClass().toString(), this);
	    	risultato = true;
		    break;
	    
		default:
			risultato = super.onMenuItemSelected(featureId, item);
			break;
		}
		return risultato;
	}
	
	/** Lancia la visualizzazione delle opzioni */
	public void opzioni(View view){
		// When the user comes back from PreferencesMisure, onResume calls initVis(), so changed
		// measurement options take effect.
		Intent i = new Intent(this, PreferencesMisure.class);
		startActivity(i);
	}	
	
	/** Onresume, quando ritorna alla schermata le impostazioni vengono aggiornate */
	protected void onResumeGraficiMisureMenu() {	
		super.onResume();
		initVis();
	}
	
	/**
	 * Each of the ten mis_* flags controls one row. A row set to GONE takes no space, so the
	 * remaining chart buttons close up.
	 */
	private void initVis()
	{
		// Imposta le opzioni di preferenza
		if(opzioni.mis_collo()){
			llCollo.setVisibility(View.VISIBLE);
		} else{
			llCollo.setVisibility(View.GONE);
		}
		if(opzioni.mis_petto()){
			llPetto.setVisibility(View.VISIBLE);
		} else{
			llPetto.setVisibility(View.GONE);
		}
		if(opzioni.mis_spalle()){
			llSpalle.setVisibility(View.VISIBLE);
		} else{
			llSpalle.setVisibility(View.GONE);
		}
		if(opzioni.mis_vita()){
			llVita.setVisibility(View.VISIBLE);
		} else{
			llVita.setVisibility(View.GONE);
		}
		if(opzioni.mis_glutei()){
			llGlutei.setVisibility(View.VISIBLE);
		} else{
			llGlutei.setVisibility(View.GONE);
		}
		if(opzioni.mis_biccont()){
			llBicCont.setVisibility(View.VISIBLE);
		} else{
			llBicCont.setVisibility(View.GONE);
		}
		if(opzioni.mis_bicril()){
			llBicRil.setVisibility(View.VISIBLE);
		} else{
			llBicRil.setVisibility(View.GONE);
		}
		if(opzioni.mis_avambraccio()){
			llAvambraccio.setVisibility(View.VISIBLE);
		} else{
			llAvambraccio.setVisibility(View.GONE);
		}
		if(opzioni.mis_coscia()){
			llCoscia.setVisibility(View.VISIBLE);
		} else{
			llCoscia.setVisibility(View.GONE);
		}
		if(opzioni.mis_polpaccio()){
			llPolpaccio.setVisibility(View.VISIBLE);
		} else{
			llPolpaccio.setVisibility(View.GONE);
		}
	}
	
	// Codice per Amazon Store (Kiwi)
    @Override public void onCreate(Bundle savedInstanceState) {
      // The activity's own setup runs before Kiwi.onCreate, so the content view already exists
      // when Kiwi is notified.
      onCreateGraficiMisureMenu(savedInstanceState);
      Kiwi.onCreate(this, true);
    }      
    @Override public Dialog onCreateDialog(int id) {
      Dialog dialog = Kiwi.onCreateDialog(this, id);
      // Kiwi may supply a dialog for this id. If it returns null, the default Activity behaviour
      // is used.
      return dialog != null ? dialog : super.onCreateDialog(id); 
    }
    @Override public Dialog onCreateDialog(int id, Bundle args) {
      Dialog dialog = Kiwi.onCreateDialog(this, id);
      return dialog != null ? dialog : super.onCreateDialog(id, args); 
    }   
    @Override public void onDestroy() {
      // The database is closed first, then Kiwi is notified.
      onDestroyGraficiMisureMenu();
      Kiwi.onDestroy(this);
    }    
    @Override public void onPause() {      
      super.onPause();
      Kiwi.onPause(this);
    }      
    @Override public void onResume() {
      onResumeGraficiMisureMenu();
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
      // Kiwi gets the result first. The user-picker handler runs only when Kiwi reports that it
      // did not consume the result.
      if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
        onActivityResultGraficiMisureMenu(requestCode, resultCode, data);
      }
    }
}
