/*
 * Lists the cards (ALLENAMENTI_SCHEDE rows) of one training, read from SQLite in PRG_SCHEDA order,
 * and lets the user pick one. The training DTO comes from the intent extras, either this
 * activity's own or its parent's when embedded, and its TIPO_GESTIONE value sets the mode. In
 * WIZARD mode a tap loads the chosen card into a Scheda, opens exercise insertion for it and
 * closes this screen. In any other mode a tap only stores the card id in the parent's intent. Each
 * lifecycle callback runs this activity's own work first and then forwards to Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInSchede;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

// Schede di un allenamento

public class AllenamentoSchedeListaPerInserimentoEsercizi extends ListActivity{

	/**
	 * Cursor over the training's cards. It stays open while the list adapter reads from it and is
	 * closed in onDestroyAllenamentoSchedeListaPerInserimentoEsercizi.
	 */
	private Cursor schede;
	private AdapterListaAllenamentiSchede listaSchede;
	/**
	 * Starts as an empty placeholder and is replaced in bundle() by the DTO from the extras; its
	 * TIPO_GESTIONE drives every mode check in this class.
	 */
	private AllenamentoDTO all;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private Bundle bundleAllenamento;
	/**
	 * Card data handed to the exercise screen. bundle() copies the training id, PRG_ALL and
	 * TIPO_GESTIONE into it, and valorizzaDatiSchedaDTO fills in the chosen row.
	 */
	private Scheda DatiScheda = new Scheda();
	private Opzioni opzioni;
	private View schermata;
	private View bloccoPulsanteAvanti;
	private View bloccoTestoWizard;
	private View rlPulsantiEdit;
	private TextView tvModifica;
	private TextView tvElimina;
	private TextView tvNuovo;
	private TextView tvTitolo;
	private TextView tvSpostaSu;
	private TextView tvSpostaGiu;
	private TextView tvTestoWizard;
	private int idScheda;
	
	/**
	 * Real setup, called from onCreate before Kiwi.onCreate. The order matters: init() finds the
	 * views and opens the database before bundle() sets the title and replaces the DTO. The
	 * visibility step needs TIPO_GESTIONE from bundle(), and caricaSchede needs both the open
	 * database and the training id.
	 */
	protected void onCreateAllenamentoSchedeListaPerInserimentoEsercizi(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    // Window features must be requested before setContentView, so this call has to come before
	    // it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    opzioni = new Opzioni(this);
	    setRequestedOrientation(opzioni.orientamentoLayoutParametro());
	    getWindow().getAttributes().windowAnimations = R.style.animMaschere;
	    setContentView(R.layout.allenamento_schede_lista);    
	    
	    // Root view kept for the screenshot share in onMenuItemSelected.
	    schermata = findViewById(R.id.llMaschera);
	    init();
	    bundle();
	    impostaVisibilitaOggettiEInizializzaValori();
	    caricaSchede();
	    avantiWizard();
	    animaMessaggioWizard();
	}   
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// In wizard mode the choice is final: the next screen gets both DTOs, and finish() removes
		// this activity from the back stack.
		if(all.getTIPO_GESTIONE().equals("WIZARD")){
    		Intent intent = new Intent(this, EserciziListaInserimentoInSchede.class);
    		// The list row id is used as ALLENAMENTI_SCHEDE._id to reload the full card row into
    		// DatiScheda.
    		valorizzaDatiSchedaDTO((int)id);
    		intent.putExtra("DatiAllenamento", all);
        	intent.putExtra("DatiScheda", DatiScheda);
        	startActivity(intent);
        	finish();
    	} else {
    		// Embedded mode: the selection is only left in the parent's intent under idScheda;
    		// nothing else happens here.
    		getParent().getIntent().putExtra("idScheda", (int)id);
    	}
    }
	
	/**
	 * Fetches the one card row by id. moveToFirst positions the cursor on that row before Scheda
	 * copies its columns, and the cursor is closed right after.
	 */
	private void valorizzaDatiSchedaDTO(int idScheda){
		Cursor schedaCorrenteRow = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id = " + idScheda, null);
		schedaCorrenteRow.moveToFirst();
		DatiScheda.valorizzaDati(schedaCorrenteRow);
		schedaCorrenteRow.close();
	}
	/**
	 * Opens a writable database that is used for the activity's lifetime and applies the icon font
	 * to the edit buttons. The new DTO is only a placeholder until bundle() runs.
	 */
	private void init(){
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		all = new AllenamentoDTO();
		tvModifica = (TextView)findViewById(R.id.tvModifica);
		tvModifica.setTypeface(Util.fontIcone(this));
		tvElimina = (TextView)findViewById(R.id.tvElimina);
		tvElimina.setTypeface(Util.fontIcone(this));
		tvNuovo = (TextView)findViewById(R.id.tvNuovo);	
		tvNuovo.setTypeface(Util.fontIcone(this));
		tvSpostaSu = (TextView)findViewById(R.id.tvSpostaSu);
		tvSpostaSu.setTypeface(Util.fontIcone(this));
		tvSpostaGiu = (TextView)findViewById(R.id.tvSpostaGiu);
		tvSpostaGiu.setTypeface(Util.fontIcone(this));
		bloccoPulsanteAvanti = findViewById(R.id.pulsanteAvanti);
		bloccoTestoWizard = findViewById(R.id.bloccoTestoWizard);
		tvTestoWizard = (TextView)findViewById(R.id.tvTestoWizard);
		rlPulsantiEdit = findViewById(R.id.rlPulsantiEdit);
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
 	}	
	private void bundle(){
        // Ottiene il Bundle dall'intent della maschera oppure, se la maschera
        // è contenuta in un'activity padre, dall'intent del padre
        if(getParent() == null){
        	bundleAllenamento = getIntent().getExtras();
        } else { 
        	bundleAllenamento = getParent().getIntent().getExtras();
        }
        // getExtras() and the DatiAllenamento entry are dereferenced directly, so an intent
        // without them throws here.
        all = (AllenamentoDTO)bundleAllenamento.getSerializable("DatiAllenamento");
        // Copies the training keys into the card DTO before any card is chosen.
        DatiScheda.set_id_all(all.get_id());
		DatiScheda.setPRG_ALL(all.getPRG_ALL());
		DatiScheda.setTIPO_GESTIONE(all.getTIPO_GESTIONE());
		// Se si tratta di un Wizard
		if(all.getTIPO_GESTIONE().equals("WIZARD")){
			// Personalizzo titolo e sottotitolo
			setTitle(getString(R.string.inserimento_esercizi));
			tvTitolo.setText(getString(R.string.inserimento_esercizi));
			// Attivo l'animazione del testo
			animaWizardText();
		}
	}
	/**
	 * Plays the wizard hint animation; a repeat count of 5 means six runs in total.
	 */
	public void animaWizardText(){
		Animation animazioneTestoWizard = AnimationUtils.loadAnimation(this, R.anim.animazione_testo_wizard);
    	animazioneTestoWizard.setRepeatCount(5);
		tvTestoWizard.startAnimation(animazioneTestoWizard);
	}
	private void impostaVisibilitaOggettiEInizializzaValori(){
		// Di default
		bloccoPulsanteAvanti.setVisibility(View.GONE);
		// I pulsanti di modifica sono visibili solo se la gestione
		// è EDIT oppure NEW
		if(all.getTIPO_GESTIONE().equals("EDIT") != all.getTIPO_GESTIONE().equals("NEW")) {	
			bloccoTestoWizard.setVisibility(View.GONE);
			rlPulsantiEdit.setVisibility(View.VISIBLE);	
			DatiScheda.setTIPO_GESTIONE(all.getTIPO_GESTIONE());
		}
		// Il testo del wizard è visibile solo se gestione = wizard
		if(all.getTIPO_GESTIONE().equals("WIZARD")){
			bloccoTestoWizard.setVisibility(View.VISIBLE);
			rlPulsantiEdit.setVisibility(View.GONE);
			tvTestoWizard.setText(getString(R.string.wiz_schede_inserimento_esercizi));
		}
	}
	/**
	 * Wires the next button, whose only click effect is its animation. Its container is hidden by
	 * impostaVisibilitaOggettiEInizializzaValori.
	 */
	private void avantiWizard(){
		Button pulsanteAvanti = (Button)findViewById(R.id.btAvanti);
        pulsanteAvanti.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				animaPulsante(view);
			}
		});
	}
	/**
	 * Restarts the menu button animation on the given view with an infinite repeat count.
	 */
	public void animaPulsante(View view){
		Animation animazionePulsante = AnimationUtils.loadAnimation(this, R.anim.animazione_pulsanti_menu);
		animazionePulsante.setRepeatMode(Animation.INFINITE);
		animazionePulsante.setRepeatCount(Animation.INFINITE);
    	animazionePulsante.reset();
		view.startAnimation(animazionePulsante);
	}
	/**
	 * Binds the training's cards, ordered by PRG_SCHEDA, to the adapter; the cursor stays open as
	 * the adapter's source. The list also gets an entry animation and is registered for context
	 * menus.
	 */
	private void caricaSchede(){
		schede = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = " + all.get_id() + " ORDER BY PRG_SCHEDA", null);
		listaSchede = new AdapterListaAllenamentiSchede(this, schede);
		setListAdapter(listaSchede);
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listlayout_controller);
		getListView().setLayoutAnimation(controller);
		registerForContextMenu(getListView());
	}
    /**
     * Runs from onDestroy before Kiwi.onDestroy. It closes the card cursor first and then the
     * database opened in init().
     */
    protected void onDestroyAllenamentoSchedeListaPerInserimentoEsercizi() {
		super.onDestroy();
		schede.close();
		db.close();
	}
	
	private void animaMessaggioWizard(){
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
                Util.condividiScreenshot(schermata, this.getClass().toString(), this);
                result = true;
                break;            
            default:
            	result = super.onMenuItemSelected(featureId, item);
            	break;
    	}
    	return result;    	
    }
	
	 /* ------------------  INIZIO CICLO DI VITA DELL'ACTIVITY  -------------------  */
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
    	onCreateAllenamentoSchedeListaPerInserimentoEsercizi(savedInstanceState);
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
    	 // This activity's own cleanup, which also calls super.onDestroy, runs before
    	 // Kiwi.onDestroy.
    	 onDestroyAllenamentoSchedeListaPerInserimentoEsercizi();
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
