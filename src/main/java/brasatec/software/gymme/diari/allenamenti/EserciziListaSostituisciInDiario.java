/*
 * Lets the user pick a catalogue exercise to replace the exercise of an existing diary entry,
 * which arrives in the intent extra "esercizioDiario". The list is loaded by muscle group from the
 * spinner, by a text search, or by a full SQL statement returned from the advanced-filter screen;
 * all three paths replace cursorEsercizi and set a new AdapterListaEsercizi. Tapping a row asks
 * for confirmation, rewrites the diary exercise and its series, and returns RESULT_OK with extra
 * "dati" = 1. A long-press menu toggles the favourite and generator flags. The filtroRicevuto
 * counter is shared between the filter result and the spinner listener so a received filter is not
 * overwritten by group reloads.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.AdapterGruppiMuscolariSpinner;
import brasatec.software.gymme.anagrafichedibase.AdapterListaEsercizi;
import brasatec.software.gymme.anagrafichedibase.AnagEsercizio;
import brasatec.software.gymme.anagrafichedibase.EserciziFiltroAvanzato;
import brasatec.software.gymme.anagrafichedibase.EsercizioEdit;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.PropostaPesoEsercizio;
import brasatec.software.gymme.util.Util;

public class EserciziListaSostituisciInDiario extends ListActivity {

	/**
	 * Opened writable in onCreate and closed in onDestroy; every query, every adapter and the
	 * static AnagEsercizio helpers share this one connection.
	 */
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	
	private View schermata;
	private View bloccoPulsanteAvanti;
	private View bloccoTestoWizard;
	private Spinner spinnerGruppoMuscolare;
	/**
	 * The cursor behind the visible list; each reload replaces it, and the favourite menu items
	 * requery it so the shown rows pick up the new flag.
	 */
	private Cursor cursorEsercizi;
	private AdapterListaEsercizi listaEsercizi;
	/**
	 * Reused as the template handed to EsercizioEdit whenever a new exercise is started.
	 */
	private AnagEsercizio anagEsercizio = new AnagEsercizio();
	/**
	 * Replaced by bundle(); a long-press then overwrites its descriptive fields, but not the _id,
	 * NUM_RIP, PRG_ESER and PRG_DIARIO values that the replacement update reads.
	 */
	private EsercizioDiario esercizioDiario = new EsercizioDiario();
	private String filtroRicerca = "";
	private EditText tvTestoRicerca;
	/**
	 * When true, group loading adds PREFERITO = '1'; initialised from and saved to Opzioni.
	 */
	boolean preferiti = false;
	private String queryRicerca = "";
	private String queryPreferiti = "";
	private Opzioni opzioni;
	private TextView cbPreferiti;
	private TextView tvFiltro;
	private Licenza licenza = new Licenza();
	/**
	 * Request code used to recognise the advanced-filter result.
	 */
	private final int FILTRO_AVANZATO = 1;
	/**
	 * 0 means normal group loading, 1 a filter was just applied, 2 one spinner event has been
	 * absorbed.
	 */
	private int filtroRicevuto = 0;
	/**
	 * A complete SQL statement from the filter screen, executed as received.
	 */
	private String filtroSql = "";
	private TextView tvDesFiltro;
	private TextView tvNuovo;
	private TextView tvPulisciRicerca;
	private Cursor gruppi;
	/**
	 * Set by a row tap and read by sostituisciEserDiario.
	 */
	private int idAnagEserSelezionato;
	private int idAnagEserMenu; // esercizio premuto a lungo, per le voci del menu
	
	protected void onCreateEserciziListaSostituisciInDiario(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Android requires window features to be requested before setContentView, otherwise it
	    // throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.setContentView(R.layout.esercizi_lista);	    
	    opzioni = new Opzioni(this);
	    this.setRequestedOrientation(opzioni.orientamentoLayoutParametro());
	    schermata =  (View) this.findViewById(R.id.llMaschera);
	    sqliteHelper = new GymmeDB(this);
	    // The database must be open before inizializzaRicerca, which queries the muscle groups.
	    db = sqliteHelper.getWritableDatabase();
	    
	    // init sets preferiti from the stored options, and inizializzaRicerca passes that flag to
	    // the spinner adapter, so init has to run first.
	    init();
	    // bundle() must run before any menu action reads esercizioDiario.
	    bundle();
	    oggettiVisibili();
	    inizializzaRicerca();
	}
	
	/*
	 * Elenco esercizi con ricerca diretta tramite campo testo
	 * e ricerca per gruppo muscolare
	 */
	private void inizializzaRicerca(){
		tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);
		spinnerGruppoMuscolare = (Spinner) findViewById(R.id.spinnerGruppoMuscolare);
		
	    //imposto i gruppi muscolari nella combo box della pagina
	    listaGruppi();
	    // The group list is loaded here and nowhere else at start-up; the first spinner selection,
	    // handled by the listener below, fills the exercise list.
	    spinnerGruppoMuscolare.setAdapter( new AdapterGruppiMuscolariSpinner(this, gruppi, preferiti));
	    
		tvTestoRicerca.addTextChangedListener(new TextWatcher() {
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// A search runs only from the third character on; typing "pa" leaves the list as
		    	// it was, "pan" filters it. Deleting back to two characters does not restore the
		    	// previous list.
		    	if (tvTestoRicerca.getText().length()>2){
			    	filtroRicerca =  tvTestoRicerca.getText().toString();
					caricaEserciziFiltrati();
		    	}
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void afterTextChanged(Editable s) {
		    }
		});
		
	    spinnerGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {	
				// The order of these three checks matters: a received filter (1) becomes 2 here
				// and is not reset in the same call, so two selection events pass without
				// reloading by group before normal loading (0) resumes, or nascondiFiltro resets it.
				// Swapping the checks would skip only one event.
				if (filtroRicevuto == 0){
		    		caricaEserciziGruppoSelezionato(spinnerGruppoMuscolare.getSelectedItemId());
				}
				if (filtroRicevuto == 2){
					filtroRicevuto = 0;
				}
				if (filtroRicevuto == 1){
					filtroRicevuto = 2;
				}
			}
	    	public void onNothingSelected(AdapterView<?> parent) {	}
	    });
	}
	
	private void listaGruppi(){	
		// Lists all muscle groups by _id; the activity manages the cursor's lifecycle.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();
		this.startManagingCursor(gruppi);
	}
	
	/**
	 * Clearing the search box first fires onTextChanged with an empty text, which is under three
	 * characters and so triggers no search.
	 */
	public void caricaEserciziGruppoSelezionato(long idGruppo){
    	pulisciRicerca(tvTestoRicerca);
		String codiceGruppoEsercizi = String.valueOf(idGruppo);
		// With id 3 and favourites on, the query becomes "... WHERE COD_GRUPPO = '3' AND PREFERITO
		// = '1' ORDER BY DES_ESER".
		if (preferiti)queryPreferiti = " AND PREFERITO = '1'";else queryPreferiti = "";
	    queryRicerca = "SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + codiceGruppoEsercizi +"'" + queryPreferiti + " ORDER BY DES_ESER"; 
		cursorEsercizi = db.rawQuery(queryRicerca, null);
		startManagingCursor(cursorEsercizi);
	    listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
	    setListAdapter(listaEsercizi);
	}
	
	
	/**
	 * Takes a View so it can be wired as a click handler; the argument is ignored.
	 */
	public void pulisciRicerca(View v){
		tvTestoRicerca.setText("");
	}
	
	/*
	 * Ricerca degli esercizi per descrizione
	 */  
	public void caricaEserciziFiltrati(){
		// Matches the text anywhere in DES_ESER through a bound parameter, across all groups,
		// without the favourites condition.
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE DES_ESER LIKE ? ORDER BY DES_ESER", new String[] { "%" + filtroRicerca + "%" });
		cursorEsercizi.moveToFirst();
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
	    setListAdapter(listaEsercizi);
	    // The context menu is registered only here, so the long-press menu is available once a
	    // text search has run.
	    registerForContextMenu(getListView());
	}
	
	/**
	 * Binds the shared views, applies the icon font to the icon labels and applies the stored
	 * favourites state before attaching the toggle.
	 */
	private void init(){		
		tvDesFiltro = (TextView) findViewById(R.id.tvDesFiltro);
		tvDesFiltro.setVisibility(View.GONE);
	    tvNuovo = (TextView) findViewById(R.id.tvNuovo);
	    tvNuovo.setTypeface(Util.fontIcone(this));
	    tvPulisciRicerca = (TextView) findViewById(R.id.tvPulisciRicerca);
	    tvPulisciRicerca.setTypeface(Util.fontIcone(this));
	    bloccoPulsanteAvanti = (View) findViewById(R.id.pulsanteAvanti);
	    bloccoTestoWizard  = (View) findViewById(R.id.bloccoTestoWizard);
	    tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);
	    tvFiltro = (TextView) findViewById(R.id.tvFiltro);
		tvFiltro.setTypeface(Util.fontIcone(this));
	    cbPreferiti = (TextView) findViewById(R.id.cbPreferiti);
	    cbPreferiti.setTypeface(Util.fontIcone(this));
	    gestionePreferiti();
	    // Each tap flips the flag and its colour, rebuilds the spinner adapter with the new flag,
	    // and stores the choice in the options.
	    cbPreferiti.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		if (preferiti){
	    			preferiti = false;
		    		cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
	    		}else{
	    			preferiti = true;
		    		cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
	    		}
	    	    //imposto i gruppi muscolari nella combo box della pagina
	    	    spinnerGruppoMuscolare.setAdapter( new AdapterGruppiMuscolariSpinner(EserciziListaSostituisciInDiario.this, gruppi, preferiti));
	        	opzioni.set_preferiti(preferiti);
	    	}
	    });
	}

	private void bundle(){
		// The caller must supply the extras with a serialized EsercizioDiario under
		// "esercizioDiario"; without extras getExtras() returns null and this line throws.
		esercizioDiario = (EsercizioDiario) getIntent().getExtras().getSerializable("esercizioDiario");
	}
	
	/**
	 * Reads the stored favourites option and colours the toggle to match.
	 */
	private void gestionePreferiti(){
		if (opzioni.preferiti()){
			preferiti = true;
    		cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
		}else{
    		cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
			preferiti = false;
		}
	}
	
	private void oggettiVisibili(){
		// The layout is shared with other screens; its wizard button and text are hidden here.
		bloccoPulsanteAvanti.setVisibility(View.GONE);
		bloccoTestoWizard.setVisibility(View.GONE);
	}
	
	/**
	 * Takes the group code from the clicked view's tag, closes the previous list cursor, and does
	 * not apply the favourites condition.
	 */
	public void caricaEserciziGruppoSelezionato(View v){
		String gruppo = v.getTag().toString();
		if (cursorEsercizi != null)cursorEsercizi.close();
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + gruppo +"' ORDER BY DES_ESER", null);
		cursorEsercizi.moveToFirst();
		startManagingCursor(cursorEsercizi);
	    listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);	
	    setListAdapter(listaEsercizi);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Prendo l'id dell'esercizio selezionato
		idAnagEserSelezionato = (int) id;
		//apro dialogo di conferma
		apriDialogoConfermaSostituzione();
	}
	
	/**
	 * "No" closes the screen without setting a result, so the caller gets RESULT_CANCELED; "Yes"
	 * replaces the exercise and returns RESULT_OK. Because the dialog is cancelable, Back only
	 * dismisses it and stays on the list.
	 */
	public void apriDialogoConfermaSostituzione(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_sostituisci_diario))
			   .setIcon(android.R.drawable.ic_menu_help)
		       .setCancelable(true)
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   finish();
		           }
		       })
		       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					   sostituisciEserDiario();
						Toast.makeText(EserciziListaSostituisciInDiario.this, getString(R.string.esercizio_sostituito), Toast.LENGTH_SHORT).show();
						Intent i = new Intent();
						i.putExtra("dati", 1);
						setResult(RESULT_OK, i);
						finish();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * flag[0] is the favourite flag and flag[1] the generator-exclusion flag; one item of each
	 * pair is removed. For example ["1","0"] leaves togli_preferito and escludi_wog.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_nuovo_preferito_elimina, menu);
	   AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo;
	   // Loads the pressed row into esercizioDiario so the "nuovo" item can copy its group,
	   // equipment type and step.
	   valDatiEserSelezionato((int) rigaSelezionata.id);
	   idAnagEserMenu = (int) rigaSelezionata.id;
	   String[] flag = AnagEsercizio.preferitoEdEscludiGen(db, idAnagEserMenu);
	   menu.setHeaderTitle(this.getString(R.string.esercizi));
	   if ("1".equals(flag[0])){
		   menu.removeItem(R.id.preferito);
	   }else{
		   menu.removeItem(R.id.togli_preferito);   
	   }
	   if ("1".equals(flag[1])){
		   menu.removeItem(R.id.escludi_wog);
	   }else{
		   menu.removeItem(R.id.includi_wog);
	   }
	} 
	
	/**
	 * Expects a matching row; an empty cursor or a null VAL_PASSO makes the reads below throw.
	 */
	private void valDatiEserSelezionato(int idAnagEser){
		Cursor c;
		c = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = " + idAnagEser, null);
		c.moveToFirst();
		esercizioDiario.setCOD_GRUPPO(db,  c.getString (c.getColumnIndex("COD_GRUPPO")  ));
		esercizioDiario.setDES_GRUPPO(db);
		esercizioDiario.setRISORSA(  c.getString (c.getColumnIndex("RISORSA")  ));
		// The weight is ten steps, so a VAL_PASSO of 2.5 gives PESO_KG 25.0.
		esercizioDiario.setPESO_KG(Double.parseDouble(c.getString (c.getColumnIndex("VAL_PASSO")))*10);
		esercizioDiario.setVAL_PASSO(c.getString (c.getColumnIndex("VAL_PASSO")));
		esercizioDiario.setIND_TIPOATTREZZO(db,  c.getString (c.getColumnIndex("IND_TIPOATTREZZO")));
		esercizioDiario.setVAL_MOLT_PESO(c.getString (c.getColumnIndex("VAL_MOLT_PESO")));
		esercizioDiario.setVAL_PESO_ASTA(c.getString (c.getColumnIndex("VAL_PESO_ASTA")));
		esercizioDiario.setVAL_MASSA_AGGIUNTIVA(c.getString (c.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
		esercizioDiario.setDES_ESER(c.getString (c.getColumnIndex("DES_ESER"))   );
	}

	/**
	 * Handles both the options menu (share) and the long-press menu.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {  
			case R.id.nuovo:
				// Unlike creaNuovoEsercizio, the free licence gets only a toast here, and the new
				// exercise copies group, equipment and step from the last long-pressed row.
				if (licenza.getGYMME_FREE()){
					Toast.makeText(EserciziListaSostituisciInDiario.this, this.getString(R.string.licenza_dupplica_esercizio), Toast.LENGTH_LONG).show();
				}else{
					anagEsercizio.setTIPO_GESTIONE("NEW");
					anagEsercizio.set_id(0);
					anagEsercizio.setCOD_GRUPPO(esercizioDiario.getCOD_GRUPPO() );
					anagEsercizio.setIND_TIPOATTREZZO(esercizioDiario.getIND_TIPOATTREZZO() );
					anagEsercizio.setVAL_PASSO(Double.parseDouble(esercizioDiario.getVAL_PASSO())  );
					anagEsercizio.setRISORSA(""  );
					anagEsercizio.setFLG_STANDARD("0"  );
					anagEsercizio.setDES_ESER(""  );
					Intent i = new Intent(this, EsercizioEdit.class);
					i.putExtra("DatiAnagraficaEsercizio", anagEsercizio );
					startActivity(i);
				}
				break;	
			case R.id.preferito:
				AnagEsercizio.segnaComePreferito(db, idAnagEserMenu);
				// Requerying refreshes the current list so it shows the new favourite state.
				cursorEsercizi.requery();
				 break; 
			 case R.id.togli_preferito:
				 AnagEsercizio.togliDaPreferiti(db, idAnagEserMenu);
				 cursorEsercizi.requery();
				 break;
			 case R.id.escludi_wog:
				 // The generator flags are written without reloading the list.
				 AnagEsercizio.escludiDaGenerator(db, idAnagEserMenu);
				 break;
			 case R.id.includi_wog:
				 AnagEsercizio.includiInGenerator(db, idAnagEserMenu);
				 break;
			case R.id.invia_screenshot:
				Util.condividiScreenshot(schermata, this.getClass().toString(), this);
				break;
			 default:
				 return super.onMenuItemSelected(featureId, item);
			}
		return true;
	}
	
	/**
	 * If the selected id has no row in ESERCIZI_VIEW, nothing is updated; the cursor is closed on
	 * both paths.
	 */
	private void sostituisciEserDiario(){
		Cursor c;
		c = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = " + idAnagEserSelezionato, null);
		if (c.getCount()>0){
			c.moveToFirst();
		    ContentValues cv = new ContentValues();
		    cv.put("DES_ESER"  , c.getString (c.getColumnIndex("DES_ESER")  )  );
		    cv.put("COD_GRUPPO", c.getString (c.getColumnIndex("COD_GRUPPO"))    );
		    cv.put("VAL_PASSO", c.getString (c.getColumnIndex("VAL_PASSO"))  );
		    cv.put("RISORSA", c.getString (c.getColumnIndex("RISORSA"))  );
		    cv.put("IND_TIPOATTREZZO", c.getString (c.getColumnIndex("IND_TIPOATTREZZO"))  );
		    cv.put("VAL_PESO_ASTA", c.getString (c.getColumnIndex("VAL_PESO_ASTA"))    );
		    cv.put("VAL_MASSA_AGGIUNTIVA", c.getString (c.getColumnIndex("VAL_MASSA_AGGIUNTIVA"))   );
		    cv.put("VAL_MOLT_PESO", c.getString (c.getColumnIndex("VAL_MOLT_PESO"))   );
			// Only the one DIARIO_ESERCIZI row with the diary entry's _id is rewritten.
			db.update("DIARIO_ESERCIZI",cv, "_id = " + esercizioDiario.get_id()  ,null);
			// Aggiorno le serie dell'esercizio sostituito
			ContentValues cvSerie = new ContentValues();
		    cvSerie.put("NUM_RIP"  , esercizioDiario.getNUM_RIP()  );
		    // The proposed weight is computed from the new exercise's VAL_PASSO and RISORSA and
		    // the diary entry's NUM_RIP, which is kept unchanged.
		    cvSerie.put("PESO_KG"  , PropostaPesoEsercizio.recuperaPeso(db, c.getString (c.getColumnIndex("VAL_PASSO")), esercizioDiario.getNUM_RIP(), c.getString (c.getColumnIndex("RISORSA")))  );
		    cvSerie.put("VAL_PASSO", c.getString (c.getColumnIndex("VAL_PASSO"))    );
		    cvSerie.put("IND_TIPOATTREZZO", c.getString (c.getColumnIndex("IND_TIPOATTREZZO")) );
			// Every series of that exercise in that diary, matched by PRG_ESER and PRG_DIARIO,
			// gets the same repetitions and the same proposed weight.
			db.update("DIARIO_SERIE", cvSerie, "PRG_ESER = " + esercizioDiario.getPRG_ESER() + " AND PRG_DIARIO = '" + esercizioDiario.getPRG_DIARIO() + "'" ,null);
		}
		c.close();
	}
	

	/**
	 * The animation repeats indefinitely until the view's animation is cleared or replaced.
	 */
	public void animaPulsante(View vista){
		Animation animazionePulsante = AnimationUtils.loadAnimation(this, R.anim.animazione_pulsanti_menu);
		animazionePulsante.setRepeatMode(-1);
		animazionePulsante.setRepeatCount(Animation.INFINITE);
		animazionePulsante.reset();
		vista.startAnimation(animazionePulsante);
	}

	/**
	 * The list cursor is closed before the database and the helper it reads from.
	 */
	protected void onDestroyEserciziListaSostituisciInDiario() {
	    		super.onDestroy();	
	    		if (cursorEsercizi != null) cursorEsercizi.close();
	    		db.close();
	    		sqliteHelper.close();
	}
	    
	    
    /**
     * Click-handler wrapper taking a View.
     */
    public void nuovoEsercizio(View v){
    	creaNuovoEsercizio();
    }
    
    /**
     * With the free licence it shows the upgrade dialog instead; otherwise it opens EsercizioEdit
     * with a blank template whose flags default to "0" and equipment type to "1".
     */
    public void creaNuovoEsercizio(){
    	if (licenza.getGYMME_FREE()){
			licenza.dialogoPro(this, getString(R.string.licenza_dupplica_esercizio)).show();
    	}else{
			anagEsercizio.setTIPO_GESTIONE("NEW");
			anagEsercizio.set_id(0);
			anagEsercizio.setRISORSA("0"  );
			anagEsercizio.setFLG_STANDARD("0"  );
			anagEsercizio.setDES_ESER(""  );
			anagEsercizio.setIND_TIPOATTREZZO("1"  );
			anagEsercizio.setCOD_GRUPPO("0"  );
			anagEsercizio.setPREFERITO("0"  );
			anagEsercizio.setESCLUDI_GEN("0"  );
			anagEsercizio.setWOG_BASE("0"  );
			anagEsercizio.setWOG_DA_LIVELLO("0"  );
			anagEsercizio.setFLG_BENCHMARK("0"  );
			anagEsercizio.setWOG_MULTIARTICOLARE("0"   );
			Intent i = new Intent(this, EsercizioEdit.class);
			i.putExtra("DatiAnagraficaEsercizio", anagEsercizio );
			startActivity(i);  
    	}
    }
    
    //MENU
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.condividi, menu);
	    return true;
	}
	
    /**
     * The result comes back to onActivityResult under FILTRO_AVANZATO.
     */
    public void filtro(View v){
		Intent i = new Intent(this, EserciziFiltroAvanzato.class);
		i.putExtra("tipoGestione", "ESERCIZI");
		startActivityForResult(i, FILTRO_AVANZATO);   	
    }
    
    public void onActivityResultEserciziListaSostituisciInDiario(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
	        case FILTRO_AVANZATO:
	        	// A cancelled filter screen leaves the list, the spinner and the counter
	        	// unchanged.
	        	if (resultCode == RESULT_OK){
	        		// Setting 1 makes the spinner listener skip its next two events, so the
	        		// filtered list is not replaced by a group reload.
	        		filtroRicevuto = 1;
	        		filtroSql = data.getExtras().getString("filtroEsercizi");
	        		tvDesFiltro.setText(data.getExtras().getString("desFiltro"));
	        		tvDesFiltro.setVisibility(View.VISIBLE);
	        		spinnerGruppoMuscolare.setVisibility(View.GONE);
					// This cursor is neither managed by the activity nor moved to first, unlike
					// the other loads.
					cursorEsercizi = db.rawQuery(filtroSql, null);
				    listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
				    setListAdapter(listaEsercizi);
			    }
	        	break;
	    }
    }

    public void nascondiFiltro(View v){
		// The spinner is shown again, but the filtered list stays until a group or a search
		// reloads it; with the counter reset, the user's first pick does.
		filtroRicevuto = 0;
		tvDesFiltro.setVisibility(View.GONE);
		spinnerGruppoMuscolare.setVisibility(View.VISIBLE);
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	      // Kiwi gets the result first; the screen's own handler runs only when
	      // Kiwi.onActivityResult returns false.
	      if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	    	  onActivityResultEserciziListaSostituisciInDiario(requestCode, resultCode, data);
	      }
	   }
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
		   // The screen's setup, which calls super.onCreate, runs before Kiwi.onCreate.
		   onCreateEserciziListaSostituisciInDiario(savedInstanceState);
	      Kiwi.onCreate(this, true);
	   }
	   @Override
	   public Dialog onCreateDialog (int id) {
	      // A dialog from Kiwi takes priority; super is used only when Kiwi returns null.
	      Dialog dialog = Kiwi.onCreateDialog(this, id);
	      return dialog != null ? dialog : super.onCreateDialog(id);
	   }
	   @Override
	   public Dialog onCreateDialog (int id, Bundle savedInstanceState) {
	      Dialog dialog = Kiwi.onCreateDialog(this, id);
	      return dialog != null ? dialog : super.onCreateDialog(id, savedInstanceState);
	   }
	   @Override
	   public void onDestroy() {
		   // The screen's own cleanup, which calls super.onDestroy and closes the database, runs
		   // before Kiwi.onDestroy.
		   onDestroyEserciziListaSostituisciInDiario();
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
