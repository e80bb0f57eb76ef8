/*
 * Shows a list of exercises from which the user picks one to add to a diary entry. The list comes
 * from the ESERCIZI table, loaded by muscle group, by typed text, or by a full SQL filter returned
 * from EserciziFiltroAvanzato. onCreate hands off to onCreateEserciziListaInserimentoInDiario,
 * which opens the database, binds the views, reads the EsercizioDiario passed in the intent, wires
 * the search listeners and loads an unfiltered text search. Every loader replaces the one shared
 * cursorEsercizi and list adapter, and filtroRicevuto keeps spinner events from overwriting an
 * advanced-filter result. Tapping a row fills esercizioDiario from ESERCIZI_VIEW and opens
 * EsercizioDiarioNuovo, while the long-press menu toggles the favourite and generator flags.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.EsercizioDiario;
import brasatec.software.gymme.diari.allenamenti.EsercizioDiarioNuovo;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.PropostaPesoEsercizio;
import brasatec.software.gymme.util.Util;

public class EserciziListaInserimentoInDiario extends ListActivity{
	
	//dichiarazioni per la vista
	private TextView tvTitolo,tvNuovo;
	private EditText tvTestoRicerca;
	private TextView tvPulisciRicerca;
	private View bloccoPulsanteAvanti;
	private TextView cbPreferiti;
	private TextView tvFiltro;
	private TextView tvDesFiltro;
	private View bloccoTestoWizard;
	private View schermata;
	
	//query per la selezione dei dati
	private Cursor gruppi;
	private Cursor cursorEsercizi;
	//adapter per inserire i dati nelle liste
	private Spinner spinnerGruppoMuscolare;
	private AdapterListaEsercizi listaEsercizi;
	//Database
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	//dichiarazioni oggetti
	private Opzioni opzioni;
	private AnagEsercizio anagEsercizio = new AnagEsercizio();
	private EsercizioDiario esercizioDiario = new EsercizioDiario();
	
	//filtri
	private String filtroRicerca = "";
	/**
	 * When true, group loads add PREFERITO = '1' to their query and the spinner adapter is built
	 * with it; it starts from the saved options and each toggle is written back.
	 */
	boolean preferiti = false;
	private String queryRicerca = "";
	private String queryPreferiti = "";

	private Licenza licenza = new Licenza();
	
	/**
	 * The order matters: init binds tvTitolo before bundle calls titolo, and gestionePreferiti
	 * (inside init) sets preferiti before inizializzaRicerca builds the spinner adapter. The final
	 * load runs with filtroRicerca empty, so the pattern is '%%' and every exercise with a
	 * non-null description is listed.
	 */
	protected void onCreateEserciziListaInserimentoInDiario (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
    	setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		
    	this.getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		
		setContentView(R.layout.esercizi_lista);
		schermata = findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		// This one handle serves every query, and the menu actions write through it;
		// onDestroyEserciziListaInserimentoInDiario closes it.
		db = sqliteHelper.getWritableDatabase();
		init();
		bundle();
		initVis();
		inizializzaRicerca();
		caricaEserciziFiltrati();
	}
	
	/*
	 * init inizializza i componenti della vista,
	 * initVis la loro visibilita
	 */
	private void init(){
		tvDesFiltro = (TextView) findViewById(R.id.tvDesFiltro);
		tvDesFiltro.setVisibility(View.GONE);//la maschera si apre senza filtro
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvNuovo = (TextView)findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));
		tvPulisciRicerca = (TextView) findViewById(R.id.tvPulisciRicerca);
        tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		bloccoPulsanteAvanti = (View)findViewById(R.id.pulsanteAvanti);
		bloccoTestoWizard = (View) findViewById(R.id.bloccoTestoWizard);
		tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);
		tvFiltro = (TextView) findViewById(R.id.tvFiltro);
		tvFiltro.setTypeface(Util.fontIcone(this));
		cbPreferiti = (TextView)findViewById(R.id.cbPreferiti);
    	cbPreferiti.setTypeface(Util.fontIcone(this) );
    	// preferiti must be set before inizializzaRicerca passes it to the spinner adapter.
    	gestionePreferiti();
    	
    	cbPreferiti.setOnClickListener(new View.OnClickListener(){
        	//Quando premo la checkbox preferiti
			@Override
			public void onClick(View v) {
				// Toggles the flag and its colour (orange when on, white when off), then rebuilds
				// the spinner adapter with the new value; the exercise query itself reads
				// preferiti only on the next group load.
				if(preferiti==true){
					preferiti = false;
					cbPreferiti.setTextColor(getResources().getColor( R.color.bianco ));
				} else {
					preferiti = true;
					cbPreferiti.setTextColor(getResources().getColor( R.color.label_arancio_chiaro));
				}
				spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner(EserciziListaInserimentoInDiario.this, gruppi, preferiti));
				
				//salvo l'impostazione preferiti nelle opzioni
				opzioni.set_preferiti(preferiti);
			}
        });
	}
	
	/*
	 * nella bundle recupero i dati inviati 
	 * con l'intent
	 */
	private void bundle(){
		// The caller must put a Serializable "esercizioDiario" extra; with no extras at all
		// getExtras() returns null and this line throws. The received object replaces the empty
		// instance created at field initialisation.
		esercizioDiario = (EsercizioDiario)getIntent().getExtras().getSerializable("esercizioDiario");
		titolo();
	}
	
	/*
	 * inizializzo la visibilità per quegli
	 * elementi che sono necessari nella 
	 * configurazione wizard
	 */
	private void initVis(){
		// The shared layout's wizard button and wizard text are hidden on this screen.
		bloccoPulsanteAvanti.setVisibility(View.GONE);
		bloccoTestoWizard.setVisibility(View.GONE);
	}
	/*
	 * inizializzo gli elementi per la ricerca
	 */
	private void inizializzaRicerca(){
		spinnerGruppoMuscolare = (Spinner) findViewById(R.id.spinnerGruppoMuscolare);
		listaGruppi();
		spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner(this, gruppi, preferiti));
		
		tvTestoRicerca.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Searches start only above two characters: typing "pan" loads rows matching
				// '%pan%', while cutting the text back to two characters or clearing it keeps
				// whatever list is shown. This is why the text clearing in
				// caricaEserciziGruppoSelezionato does not trigger a reload.
				if(tvTestoRicerca.getText().length() > 2){
					filtroRicerca=  tvTestoRicerca.getText().toString();
					caricaEserciziFiltrati();
				}
			}	
		});
		spinnerGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The reload runs only when no advanced filter is pending. After a filter result
				// sets 1, the next selection event moves it to 2 and the one after resets it to 0,
				// so those two events leave the filtered list in place; nascondiFiltro resets it to 0.
				// The checks must stay in this order: testing 1 before 2 would take 1 straight to 0
				// in a single call.
				if(filtroRicevuto==0)//filtro vuoto
				caricaEserciziGruppoSelezionato(spinnerGruppoMuscolare.getSelectedItemId());
				if(filtroRicevuto==2)//devo riazzerare
					filtroRicevuto=0;
				if(filtroRicevuto==1)//devo attendere una conferma
					filtroRicevuto=2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
			
		});
	}
	
	/*
	 * Lista dei Gruppi
	 */
	private void listaGruppi(){
		// Groups are read in _id order and handed to the activity to manage across its lifecycle.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();
		startManagingCursor(gruppi);
	}
	
	
	/*
	 * Se invece è selezionato un nuovo gruppo
	 * li carico il prospetto
	 */
	public void caricaEserciziGruppoSelezionato(long idGruppo){
		// Clearing the text leaves zero characters, below the search threshold, so the watcher
		// does not replace the group list built below.
		pulisciRicerca(tvTestoRicerca);
		String codiceGruppoEsercizi = String.valueOf(idGruppo);
		if(preferiti==true)
			queryPreferiti = " AND PREFERITO = '1'";
		else
			queryPreferiti = "";
		// For example, idGruppo 3 with favourites on gives: SELECT * FROM ESERCIZI WHERE
		// COD_GRUPPO = '3' AND PREFERITO = '1' ORDER BY DES_ESER.
		queryRicerca = "SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '"+ codiceGruppoEsercizi +"'"+queryPreferiti+" ORDER BY DES_ESER"; 
		cursorEsercizi = db.rawQuery(queryRicerca, null);
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
	}
	
	public void pulisciRicerca(View v){
		tvTestoRicerca.setText("");
	}
	
	/*
	 * carico gli esercizi la cui descrizione
	 * contiene il testo di ricerca
	 */
	public void caricaEserciziFiltrati(){
		String ricerca = "SELECT * FROM ESERCIZI WHERE DES_ESER LIKE ? ORDER BY DES_ESER";
		// The text is passed as a bound argument wrapped in %, so "pan" matches any description
		// containing it, in every group. The favourites flag is not applied to this search.
		cursorEsercizi = db.rawQuery(ricerca, new String[]{"%" + filtroRicerca + "%"});
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
		// The list view is registered here, and onCreate always calls this method, so the
		// long-press menu is active from the first load.
		registerForContextMenu(getListView());
	}
	/*
	 * inizializzo il valore preferiti in base a quello
	 * indicato nelle opzioni
	 */
	private void gestionePreferiti(){
		if(opzioni.preferiti()){
			preferiti = true;
			cbPreferiti.setTextColor(getResources().getColor( R.color.label_arancio_chiaro));
		} else {
			cbPreferiti.setTextColor(getResources().getColor( R.color.bianco ));
			preferiti = false;
		}
		
	}
	
	/*
	 * Se schiacco una voce del gruppo muscolare
	 * carico i relativi esercizi
	 */
	public void caricaEserciziGruppoSelezionato(View v){
		// The group code is read from the tapped view's tag. Unlike the id overload, this one
		// closes the previous cursor first and never adds the favourites clause.
		String codiceGruppoEsercizi = v.getTag().toString();
		if (cursorEsercizi != null)
			cursorEsercizi.close();
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '"+ codiceGruppoEsercizi +"' ORDER BY DES_ESER", null);
		cursorEsercizi.moveToFirst();
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
	}
	/*
	 * carico il nome della scheda nel titolo
	*/
	private void titolo(){
		// The title becomes the "scheda" string followed by ": ".
		tvTitolo.setText(getString(R.string.scheda) + ": ");
	}
	
	/*
	 * click su un esercizio: lo inserisco nel diario
	 */
	protected void onListItemClick (ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent (EserciziListaInserimentoInDiario.this, EsercizioDiarioNuovo.class);
		// id is the row _id supplied by the cursor adapter. impostaDati must fill esercizioDiario
		// before it is put into the intent, and finish removes this picker from the back stack.
		impostaDati((int)id);
		intent.putExtra("esercizioDiario", esercizioDiario);
		startActivity(intent);
		finish();
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_nuovo_preferito_elimina, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.id is the _id of the long-pressed row, narrowed to int, and is kept for the
		// context menu actions.
		idAnagEser = (int)info.id;
		// flag[0] equal to "1" means the exercise is already a favourite, so only the
		// remove-favourite item stays; flag[1] equal to "1" leaves only the include-in-generator
		// item.
		String[] flag = AnagEsercizio.preferitoEdEscludiGen(db, idAnagEser);
		menu.setHeaderTitle(getString(R.string.esercizi));
		//togli preferito
		if("1".equals(flag[0]))
			menu.removeItem(R.id.preferito);
		else
			menu.removeItem(R.id.togli_preferito);
		//includi escludi wog
		if("1".equals(flag[1]))
			menu.removeItem(R.id.escludi_wog);
		else
			menu.removeItem(R.id.includi_wog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Handles both the options menu and the long-press items; ids it does not know go to the
    	// superclass.
    	boolean result = true;
    	switch (item.getItemId()){
    	case (R.id.invia_screenshot):
			Util.condividiScreenshot(schermata, getClass().toString(),this);
			break;
    	case (R.id.nuovo): //aggiungi esercizio
    		//verifiche sulla licenza
    		if(licenza.getGYMME_FREE() == true){
    			Toast.makeText(this, getString(R.string.licenza_dupplica_esercizio), Toast.LENGTH_LONG).show();
    		} else{
			//A questo punto chiamo la maschera per la modifica dell'esercizio
    		anagEsercizio.setTIPO_GESTIONE("NEW");
    		anagEsercizio.set_id(0);
    		anagEsercizio.setCOD_GRUPPO(esercizioDiario.getCOD_GRUPPO());
    		anagEsercizio.setIND_TIPOATTREZZO(esercizioDiario.getIND_TIPOATTREZZO());
    		anagEsercizio.setVAL_PASSO(Double.parseDouble(esercizioDiario.getVAL_PASSO()));
    		anagEsercizio.setRISORSA("");
    		anagEsercizio.setFLG_STANDARD("0");
    		anagEsercizio.setDES_ESER("");
    		Intent intent = new Intent (EserciziListaInserimentoInDiario.this, EsercizioEdit.class);
    		intent.putExtra("DatiAnagraficaEsercizio", anagEsercizio);
    		startActivity(intent);
    		}
    		break;
    	case (R.id.preferito):
    		// idAnagEser was set by the last onCreateContextMenu. requery refreshes the shown rows
    		// so the favourite change appears.
    		AnagEsercizio.segnaComePreferito(db, idAnagEser);
    		cursorEsercizi.requery();
    		break;
    	case (R.id.togli_preferito):
    		AnagEsercizio.togliDaPreferiti(db, idAnagEser);
    		cursorEsercizi.requery();
    		break;
    	case (R.id.escludi_wog): //esclusione generatore
    		// The generator flags are saved without a requery, because the list does not depend on
    		// them.
    		AnagEsercizio.escludiDaGenerator(db, idAnagEser);
    		break;
    	case (R.id.includi_wog): //inclusione generatore
    		AnagEsercizio.includiInGenerator(db, idAnagEser);
    		break;
    	default:
			result = super.onMenuItemSelected(featureId, item);
			break;
    	}
		return result;
    }
	
	/*
	 * id dell'esercizio selezionato nel menu contestuale
	 */
	private int idAnagEser = -1;
	
	
	/*
	 * imposta dati
	 */
	private void impostaDati(int idAnagraficaEsercizio){
		// Reads the chosen exercise's row. If no row matches, moveToFirst returns false and the
		// getString calls below throw.
		Cursor c = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = "+ idAnagraficaEsercizio, null);
		c.moveToFirst();
		
		/*
		 * dati base
		 */
		esercizioDiario.prossimoEser(db);
		esercizioDiario.setCOD_GRUPPO(db, c.getString(c.getColumnIndex("COD_GRUPPO")));
		esercizioDiario.setRISORSA(c.getString(c.getColumnIndex("RISORSA")));
		esercizioDiario.setVAL_PASSO(c.getString(c.getColumnIndex("VAL_PASSO")));
		esercizioDiario.setIND_TIPOATTREZZO(db, c.getString(c.getColumnIndex("IND_TIPOATTREZZO")));
		
		
		/*
		 * dati di supporto
		 */
		esercizioDiario.setVAL_MOLT_PESO(c.getString(c.getColumnIndex("VAL_MOLT_PESO")));
		esercizioDiario.setVAL_PESO_ASTA(c.getString(c.getColumnIndex("VAL_PESO_ASTA")));
		esercizioDiario.setVAL_MASSA_AGGIUNTIVA(c.getString(c.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
		esercizioDiario.setDES_ESER(c.getString(c.getColumnIndex("DES_ESER")));
		
		//Peso
		esercizioDiario.setPESO_KG(PropostaPesoEsercizio.recuperaPeso(
				db, 
				esercizioDiario.getVAL_PASSO(), 
				esercizioDiario.getNUM_RIP(), 
				esercizioDiario.getRISORSA()));
		
		esercizioDiario.setTIPO_GESTIONE(0);
		
		c.close();
	}
	
	
	/*
	 * onDestroy: chiudo il cursore e 
	 * il database
	 */
	protected void onDestroyEserciziListaInserimentoInDiario(){
		// Only the current exercise cursor is closed here. Cursors passed to startManagingCursor
		// are handled by the activity, and the database and helper are closed last.
		super.onDestroy();
		if (cursorEsercizi != null)
			cursorEsercizi.close();
		db.close();
		sqliteHelper.close();
	}
	
	/*
	 * nuovo esercizio
	 */
	public void nuovoEsercizio(View v){
		creaNuovoEsercizio();
	}
	
	public void creaNuovoEsercizio(){
		//verifiche sulla licenza
		if(licenza.getGYMME_FREE() == true){
			// Free licences get the upgrade dialog. Otherwise anagEsercizio is reset through
			// nuovo(db) and opened in EsercizioEdit.
			licenza.dialogoPro(this,getString(R.string.licenza_dupplica_esercizio)).show();
		} else{
			anagEsercizio.nuovo(db);
			Intent intent = new Intent (EserciziListaInserimentoInDiario.this, EsercizioEdit.class);
			intent.putExtra("DatiAnagraficaEsercizio", anagEsercizio);
			startActivity(intent);
		}
	}
	
	/*
	 * gestione del filtro
	 */
	private final int FILTRO_AVANZATO = 1;
	/**
	 * 0 means no advanced filter is pending, 1 means a filter result has just been applied, and 2
	 * means one spinner selection event has passed since then.
	 */
	private int filtroRicevuto = 0;
	/**
	 * Holds a complete SQL statement returned by the filter screen; it is run as given.
	 */
	private String filtroSql = "";
	
	public void filtro(View v){
		Intent intent = new Intent (EserciziListaInserimentoInDiario.this, EserciziFiltroAvanzato.class);
		intent.putExtra("tipoGestione", "ESERCIZI");
		// The result comes back through onActivityResult, which lets Kiwi look at it before the
		// filter handling runs.
		startActivityForResult(intent, FILTRO_AVANZATO);
	}
	
	public void onActivityResultEserciziListaInserimentoInDiario(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		   switch(requestCode) { 
		     case (FILTRO_AVANZATO) : { 
		       if (resultCode == RESULT_OK) { 
		    	   // Setting 1 lets the spinner events that follow skip the group reload, so the
		    	   // filtered list stays shown. The spinner is hidden and the filter description
		    	   // shown in its place.
		    	   filtroRicevuto = 1;
		    	   filtroSql = data.getExtras().getString("filtroEsercizi");
		    	   tvDesFiltro.setText(data.getExtras().getString("desFiltro"));
		    	   tvDesFiltro.setVisibility(View.VISIBLE);
		    	   spinnerGruppoMuscolare.setVisibility(View.GONE);
		    	   
		    	   //applico il filtro
		    		cursorEsercizi = db.rawQuery(filtroSql, null);
		    		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		    		setListAdapter(listaEsercizi);
		       } 
		       break; 
		     } 
		   } 
		}
	
	/**
	 * Resets the counter and brings back the spinner, but does not reload the list; the filtered
	 * rows stay until the next group selection or search.
	 */
	public void nascondiFiltro(View v){
		filtroRicevuto = 0;
		tvDesFiltro.setVisibility(View.GONE);
		spinnerGruppoMuscolare.setVisibility(View.VISIBLE);
	}
	
	
/*
 *@Override Generici 
 */
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All real setup lives in the named method, so Kiwi.onCreate runs only after the views and
		// database are ready.
		onCreateEserciziListaInserimentoInDiario(savedInstanceState);
		Kiwi.onCreate(this, true); //true if calling from a ListActivity
	}

	@Override
	public void onDestroy() {
	    // Cursor and database cleanup runs before Kiwi is notified.
	    onDestroyEserciziListaInserimentoInDiario();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The local handler runs only when Kiwi returns false, meaning Kiwi did not consume the
		// result.
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			onActivityResultEserciziListaInserimentoInDiario(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi gets the first chance to build the dialog, and the superclass is used only when
		// Kiwi returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Same fallback as above, but Kiwi gets only the id and the args go only to the
		// superclass.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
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
