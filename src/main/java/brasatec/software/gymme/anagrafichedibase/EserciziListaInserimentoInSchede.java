/*
 * Lists exercises from the ESERCIZI table so that one can be added to the workout sheet (Scheda)
 * passed in the launching intent. On create, the screen wires its views, reads the sheet and
 * workout from the extras, and adapts the layout to the wizard or new-entry mode. It then loads an
 * unfiltered list ordered by name. The list cursor is replaced by three sources that share
 * cursorEsercizi and listaEsercizi: a text search on DES_ESER, the muscle-group spinner
 * (optionally favourites only), and a query returned by the advanced filter screen, with
 * filtroRicevuto keeping spinner events from overwriting a filtered list. Tapping a row fills
 * DatiEsercizio from ESERCIZI_VIEW with default sets and reps and opens the exercise editor, while
 * a long press offers favourite and generator toggles. The wizard buttons either return to the
 * sheet list or end the wizard by optionally activating the workout.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.All1Schede;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.AllenamentoEsercizioEdit;
import brasatec.software.gymme.allenamenti.AllenamentoSchedeListaPerInserimentoEsercizi;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.PropostaPesoEsercizio;
import brasatec.software.gymme.util.Util;

/**
 * ListActivity whose list adapter is rebuilt each time the query changes, so the fields below
 * carry the open database, the sheet and exercise being prepared, and the filter state between
 * callbacks.
 */
public class EserciziListaInserimentoInSchede  extends ListActivity {

	/**
	 * Helper opened in init; the database it returns is shared by every query and adapter here and
	 * is closed in onDestroyEserciziListaInserimentoInSchede.
	 */
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	
	/**
	 * Replaced in bundle() by the "DatiScheda" extra; its TIPO_GESTIONE ("WIZARD" or "NEW") drives
	 * the visibility of the wizard blocks, the title and the mode handed to the editor.
	 */
	private Scheda DatiScheda = new Scheda();
	
	/**
	 * Holds the id of the long-pressed row, set in onCreateContextMenu and read by the menu
	 * actions, and also serves as the record sent to EsercizioEdit when a new exercise is created.
	 */
	private AnagEsercizio anagEsercizio		= new AnagEsercizio();
	/**
	 * In NEW mode this starts as the "DatiEsercizio" extra; on every tap or long press
	 * impostaDatiPerEsercizioSelezionato overwrites it with the chosen row.
	 */
	private Esercizio DatiEsercizio 		= new Esercizio();

	private Cursor gruppi;
	/**
	 * Current list cursor; each load replaces it, and the favourite actions requery it so the list
	 * shows the changed flag.
	 */
	private Cursor cursorEsercizi;

	private AdapterListaEsercizi listaEsercizi;
	
	private Button pulsanteAvanti, pulsanteSchede;
	private Spinner spinnerGruppoMuscolare;
	
	private View bloccoPulsanteAvanti, bloccoTestoWizard;
	private EditText  tvTestoRicerca;
	private TextView tvFiltro, tvNuovo, tvTitolo, cbPreferiti, tvDesFiltro, tvTestoWizard, tvPulisciRicerca;

	/**
	 * Starts empty, so the first load builds the pattern "%%" and matches every exercise with a
	 * name.
	 */
	private String filtroRicerca = "";

	private Bundle bundleAllenamento;
	private AllenamentoDTO all;
	
	/**
	 * Mirrors the stored option; when true, the group query adds PREFERITO = '1'.
	 */
	boolean preferiti = false;
	/**
	 * FLG_TEMP of the incoming exercise in NEW mode, otherwise 0; it is copied onto every exercise
	 * selected here.
	 */
	private int soloQuestaVolta = 0;

	private String queryRicerca	= "";
	private String queryPreferiti = "";

	/**
	 * Its GYMME_FREE flag blocks both ways of creating a new exercise.
	 */
	private Licenza licenza = new Licenza();
	
	private Opzioni opzioni;
	private View schermata;

	/**
	 * Body of onCreate, run before Kiwi.onCreate. The order matters: init must open db and bind
	 * the views before bundle reads the extras and writes the title; initVis and the wizard
	 * listeners need those views and DatiScheda; and inizializzaRicerca needs tvTestoRicerca and
	 * db before the first list load.
	 */
	protected void onCreateEserciziListaInserimentoInSchede (Bundle bundle) {
		
		super.onCreate(bundle);
		
        // Must run before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);						// barra del titolo non visibile
        opzioni = new Opzioni(this);
        // Orientation comes from the saved options rather than being fixed in the manifest.
        this.setRequestedOrientation(opzioni.orientamentoLayoutParametro());
        getWindow().getAttributes().windowAnimations = R.style.animMaschere;		// animazione per il lancio delle altre finestre (animMaschere)
		setContentView(R.layout.esercizi_lista);
		// Root view kept for the share-screenshot menu action.
		schermata = findViewById(R.id.llMaschera);
		
		init();
		bundle();
		initVis();
		avantiWizard();
		schedeWizard();
		inizializzaRicerca();
        // filtroRicerca is still empty here, so this first load shows all exercises ordered by
        // DES_ESER.
        caricaEserciziFiltrati();
        
        return;
	}
	
	// inizializza ricerca
	private void inizializzaRicerca () {
		
        // The spinner is filled from the GRUPPI_MUSCOLARI cursor read by listaGruppi; the current
        // preferiti flag is handed to the adapter, and the same construction is repeated when the
        // favourites icon is toggled.
        spinnerGruppoMuscolare = (Spinner) findViewById(R.id.spinnerGruppoMuscolare);
        listaGruppi();
        spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner((EserciziListaInserimentoInSchede) this, gruppi, preferiti));
        
        tvTestoRicerca.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count){
            	// Only text longer than two characters reloads: "pan" (3) searches, while "pa"
            	// leaves the list as it is. Clearing the field to length 0 also reloads nothing,
            	// which is why pulisciRicerca does not undo a group load.
            	if (tvTestoRicerca.getText().length() > 2) {
                	filtroRicerca = tvTestoRicerca.getText().toString();
            		// The text search queries DES_ESER alone, ignoring both the selected group and
            		// the favourites flag.
            		caricaEserciziFiltrati();
            	}
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            public void afterTextChanged(Editable s){
            }
        });
        
        spinnerGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int i, long l) {
            	// These three checks must stay in this order, so one event moves the state only
            	// one step. After an advanced filter, the next selection only sets
            	// FILTRO_AVANZATO_PREMUTO and the one after only resets to NESSUN_FILTRO. Only
            	// after that does a selection reload the group list, so the filtered list survives
            	// two selection events, unless nascondiFiltro resets to NESSUN_FILTRO.
            	if (filtroRicevuto == NESSUN_FILTRO) caricaEserciziGruppoSelezionato(spinnerGruppoMuscolare.getSelectedItemId());
            	if (filtroRicevuto == FILTRO_AVANZATO_PREMUTO) filtroRicevuto = NESSUN_FILTRO;
            	if (filtroRicevuto == FILTRO_AVANZATO) filtroRicevuto = FILTRO_AVANZATO_PREMUTO;
            }
          
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		return;
	}
	
	
	// legge la tabella dei gruppi
	private void listaGruppi () {

		// All groups ordered by _id; startManagingCursor ties the cursor to the activity
		// lifecycle, so the activity deactivates, requeries and closes it.
		gruppi = db.rawQuery ("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();
        startManagingCursor(gruppi);
        
        return;
	}
	
	// carica l'elenco degli esercizi attraverso un filtro passato dal gruppo muscolare selezionato
	public void caricaEserciziGruppoSelezionato (long idGruppo) {
		
		// Clears the search box first; the watcher sees length 0 and does not reload, so the group
		// list built below stays.
		pulisciRicerca(tvTestoRicerca);
		
		// The spinner item id is compared as text with COD_GRUPPO; for example, id 4 becomes
		// COD_GRUPPO = '4'.
		String codiceGruppoEsercizi		= String.valueOf(idGruppo);
	
		if (preferiti == true) queryPreferiti = " AND PREFERITO = '1'";
		else queryPreferiti = "";
		
		// With id 4 and favourites on, this gives "SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '4'
		// AND PREFERITO = '1' ORDER BY DES_ESER".
		queryRicerca	= "SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + codiceGruppoEsercizi + "'" + queryPreferiti + " ORDER BY DES_ESER";
		
		cursorEsercizi	= db.rawQuery (queryRicerca, null);
	   
		startManagingCursor(cursorEsercizi);
		
		// imposto l'adapter della lista esercizi con il cursore
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db); 
		// A new adapter replaces the old one on each load, rather than swapping the cursor.
		setListAdapter (listaEsercizi);

        return;
	}
	
	// resetta la ricerca per testo
	public void pulisciRicerca (View vista) {
		
		// Setting empty text fires the watcher with length 0, which clears the box without
		// triggering a search.
		tvTestoRicerca.setText("");
		
		return;
	}
	
	// carica l'elenco degli esercizi attraverso un filtro di testo
	public void caricaEserciziFiltrati () {
		
		// The filter is bound as a parameter and wrapped in %, so "pan" becomes "%pan%" and
		// matches any name containing it.
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE DES_ESER LIKE ? ORDER BY DES_ESER", new String[] {"%" + filtroRicerca + "%"});

        listaEsercizi = new AdapterListaEsercizi((EserciziListaInserimentoInSchede) this, cursorEsercizi, db);
        setListAdapter(listaEsercizi);
        // Registers the long-press menu; this runs on the first load from onCreate, and the same
        // ListView keeps it for later adapters.
        registerForContextMenu(getListView());
		
        return;
	}
	
	// inizializza oggetti
	private void init () {
		
        sqliteHelper 			= new GymmeDB(this);
        // Writable, because the context-menu actions and the helper methods update rows through
        // this same connection.
        db 						= sqliteHelper.getWritableDatabase();

        // Default value, replaced in bundle() by the "DatiAllenamento" extra.
        all = new AllenamentoDTO();
        
        tvDesFiltro				= (TextView) findViewById(R.id.tvDesFiltro);
        // The filter description stays hidden until the advanced filter returns a result.
        tvDesFiltro.setVisibility(View.GONE);
		tvTitolo				= (TextView) findViewById (R.id.tvTitolo);
		
		tvNuovo					= (TextView) findViewById (R.id.tvNuovo); tvNuovo.setTypeface(Util.fontIcone(this));
		tvPulisciRicerca		= (TextView) findViewById (R.id.tvPulisciRicerca); tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		
		pulsanteAvanti 			= (Button) findViewById(R.id.btAvanti);
		pulsanteSchede 			= (Button) findViewById(R.id.btSchede);
		
		bloccoPulsanteAvanti	= (View) findViewById(R.id.pulsanteAvanti);
		bloccoTestoWizard		= (View) findViewById(R.id.bloccoTestoWizard);
		tvTestoWizard 			= (TextView) findViewById (R.id.tvTestoWizard);
		
		tvTestoRicerca			= (EditText) findViewById(R.id.tvTestoRicerca);
		
		tvFiltro				= (TextView) findViewById(R.id.tvFiltro); tvFiltro.setTypeface(Util.fontIcone(this));
		cbPreferiti				= (TextView) findViewById(R.id.cbPreferiti); cbPreferiti.setTypeface(Util.fontIcone(this));
		// Restores the saved favourites choice and its icon colour before the click listener can
		// toggle it.
		gestionePreferiti();
		cbPreferiti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Toggles the mode: orange means favourites only, white means all exercises.
				if (preferiti == true) {
					preferiti = false;
					cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
				} else {
					preferiti = true;
					cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
				}	
				
		        // Only the spinner adapter is rebuilt with the new flag; the favourite clause
		        // reaches the list through caricaEserciziGruppoSelezionato(long).
		        spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner((EserciziListaInserimentoInSchede) EserciziListaInserimentoInSchede.this, gruppi, preferiti));
		        
		        // mi salvo nelle opzioni questa decisione
		        opzioni.set_preferiti(preferiti);
		        
				return;
			}
		});
		
        return;
	}
	
	// gestione icona preferiti: la colora in arancio se l'utente ha specificato la selezione di soli preferiti
	private void gestionePreferiti () {
		
    	// mi prendo le preferenze con le scelte fatte l'ultima volta	
    	// nella selezione della modalita di inserimento esercizi
		if (opzioni.preferiti()) {
			preferiti = true;
			cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
		}
		
		else {
			cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
			preferiti = false;
		}	
		
        return;
	}
	
	// recupera eventuali dati passati con una chiamata ad altra activity
	private void bundle () {
		
        // The launching intent must carry extras holding a Scheda under "DatiScheda"; its
        // TIPO_GESTIONE is read right after, and the AllenamentoDTO is needed later by the wizard
        // buttons.
        bundleAllenamento = getIntent().getExtras();
		DatiScheda = (Scheda) bundleAllenamento.getSerializable("DatiScheda");
        all	   	   = (AllenamentoDTO) bundleAllenamento.getSerializable("DatiAllenamento");
        
        // in inserimento nuovo recupero l'esercizio passato e il suo flag temporaneo
        if (DatiScheda.getTIPO_GESTIONE().equals("NEW")) {
        	DatiEsercizio		= (Esercizio) bundleAllenamento.getSerializable("DatiEsercizio");
        	// Saved separately because impostaDatiPerEsercizioSelezionato rewrites DatiEsercizio
        	// and reapplies this flag.
        	soloQuestaVolta 	= DatiEsercizio.getFLG_TEMP();
        }
        
		// Runs here, after DatiScheda is read, because the title is built from it.
		scriviDescrizioneSchedaInTitolo();
		
		return;
	}
	
	// inizializza visibilita dei vari elementi
	private void initVis () {
		
		// WIZARD shows the next button and the wizard hint, NEW hides both, and any other mode
		// keeps the layout defaults.
		if (DatiScheda.getTIPO_GESTIONE().equals("WIZARD")) {
			bloccoPulsanteAvanti.setVisibility(View.VISIBLE);
			bloccoTestoWizard.setVisibility(View.VISIBLE);
			tvTestoWizard.setText(getString(R.string.wiz_scelta_esercizi));
		}
		
		else if (DatiScheda.getTIPO_GESTIONE().equals("NEW")) {
			bloccoPulsanteAvanti.setVisibility(View.GONE);
			bloccoTestoWizard.setVisibility(View.GONE);			
		}
		
		return;
	}

	// carica la lista di esercizi per il gruppo muscolare selezionato
	public void caricaEserciziGruppoSelezionato(View vista) {
		
		// Variant driven by a view tag instead of the spinner: the group code is the tag text, and
		// no favourites clause is applied.
		String codiceGruppoEsercizi = vista.getTag().toString();

		// The previous cursor is closed before its reference is replaced.
		if (cursorEsercizi != null) cursorEsercizi.close();
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + codiceGruppoEsercizi + "' ORDER BY DES_ESER", null);
	   
		cursorEsercizi.moveToFirst();
		startManagingCursor(cursorEsercizi);
		
		// imposto l'adapter della lista esercizi con il cursore
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db); 
		setListAdapter(listaEsercizi);
		
		return;
	}

	// scrive la descrizione della scheda nel titolo
	private void scriviDescrizioneSchedaInTitolo () {
	   	
	   	// Only the wizard and new-entry modes show the sheet name; otherwise the layout title
	   	// stays.
	   	boolean wizardOrNew = DatiScheda.getTIPO_GESTIONE().equals("WIZARD") || DatiScheda.getTIPO_GESTIONE().equals("NEW");
	   	if (wizardOrNew) tvTitolo.setText(getString(R.string.scheda) + ": " + DatiScheda.getDES_SCHEDA());
	}

	// quando clicco su un esercizio apro la maschera di modifica dell'esercizio nella scheda
	@Override
	protected void onListItemClick(ListView lisView, View vista, int posizione, long id) {

		super.onListItemClick(lisView, vista, posizione, id);

		Intent i = new Intent (this, AllenamentoEsercizioEdit.class);
 
		// The row id is the exercise _id from the list cursor, cast to int to look it up in
		// ESERCIZI_VIEW.
		impostaDatiPerEsercizioSelezionato ((int) id);
		
		// Passes the sheet's mode on to the editor; in any other mode DatiEsercizio keeps whatever
		// TIPO_GESTIONE it already had.
		if (DatiScheda.getTIPO_GESTIONE().equals("WIZARD"))	DatiEsercizio.setTIPO_GESTIONE("WIZARD");
		if (DatiScheda.getTIPO_GESTIONE().equals("NEW"))		DatiEsercizio.setTIPO_GESTIONE("NEW");

		i.putExtra("DatiEsercizio", DatiEsercizio);
		startActivity (i);
		
		return;
	}
	
	// menu sull'esercizio
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)  {	

		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_nuovo_preferito_elimina, menu);

		// The cast holds because the menu is registered on the ListView, which supplies the row
		// id.
		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Filling DatiEsercizio here lets the "nuovo" action copy group, equipment type and step
		// from the long-pressed exercise.
		impostaDatiPerEsercizioSelezionato((int) aInfo.id);
		anagEsercizio.set_id((int) aInfo.id);
		// flag[0] is used as the favourite state and flag[1] as the exclusion from the generator,
		// each set when equal to "1".
		String[] flag = AnagEsercizio.preferitoEdEscludiGen(db, aInfo.id);
		
		menu.setHeaderTitle(getString(R.string.esercizi));
		
		// adatto il menu in base allo stato preferito/escluso dal generator
		if ("1".equals(flag[0]))	menu.removeItem(R.id.preferito);
		else								menu.removeItem(R.id.togli_preferito);
		
		if ("1".equals(flag[1]))	menu.removeItem(R.id.escludi_wog);
		else								menu.removeItem(R.id.includi_wog);

		return;
	}
	
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {

		// Handles both the options menu (screenshot) and the context-menu actions on the
		// long-pressed exercise.
		switch (item.getItemId()) {
		
			case R.id.invia_screenshot:
				
				Util.condividiScreenshot(schermata, this.getClass().toString(), this);
				
				return true;
				
			case R.id.nuovo: 
				
				// Free licences only get a toast; otherwise a blank exercise is prepared, taking
				// its group, equipment type and step from the long-pressed one.
				if (licenza.getGYMME_FREE()) {
		        	Toast.makeText(this, getString(R.string.licenza_dupplica_esercizio), Toast.LENGTH_LONG).show();
		        } else {
					anagEsercizio.setTIPO_GESTIONE("NEW");
					anagEsercizio.set_id(0);
					anagEsercizio.setCOD_GRUPPO(DatiEsercizio.getCOD_GRUPPO());
					anagEsercizio.setIND_TIPOATTREZZO(DatiEsercizio.getIND_TIPOATTREZZO());
					// VAL_PASSO is held as a string, so parseDouble throws if it is null or not
					// numeric.
					anagEsercizio.setVAL_PASSO(Double.parseDouble(DatiEsercizio.getVAL_PASSO()));
					anagEsercizio.setRISORSA("");
					anagEsercizio.setFLG_STANDARD("0");
					anagEsercizio.setDES_ESER("");
					
					Intent i = new Intent (this, EsercizioEdit.class);
					i.putExtra("DatiAnagraficaEsercizio", anagEsercizio);
					startActivity (i);
		        }
				
				return true;
				
			case R.id.preferito: 
				
				// The flag is written through the shared db, then the list cursor is requeried to
				// show it.
				AnagEsercizio.segnaComePreferito(db, anagEsercizio.get_id());
				cursorEsercizi.requery();
				
				return true;
				
			case R.id.togli_preferito: 
				
				AnagEsercizio.togliDaPreferiti(db, anagEsercizio.get_id());
				cursorEsercizi.requery();
				
				return true;
			
			case R.id.escludi_wog: 
				
				// The list is not refreshed after the two generator actions.
				AnagEsercizio.escludiDaGenerator(db, anagEsercizio.get_id());
				
				return true;
				
			case R.id.includi_wog: 
				
				AnagEsercizio.includiInGenerator(db, anagEsercizio.get_id());
				
				return true;

			default: return super.onMenuItemSelected(featureId, item);
		}
	}
	
	// imposta tutti i parametri del database per un esercizio della lista
	private void impostaDatiPerEsercizioSelezionato (int id_anagrafica_esercizio) {
		
		// Reads the single row for this id; the getString calls below require that row to exist,
		// since moveToFirst fails on an empty result.
		Cursor posizioneEsercizioInDb = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = " + id_anagrafica_esercizio, null);
		posizioneEsercizioInDb.moveToFirst();

		// The sheet keys and workout progressives come from DatiScheda, so the exercise is tied to
		// the sheet this screen was opened for.
		DatiEsercizio.set_id_scheda(DatiScheda.get_id());
		DatiEsercizio.set_id_all(DatiScheda.get_id_all());
		DatiEsercizio.setPRG_ALL(DatiScheda.getPRG_ALL());
		DatiEsercizio.setPRG_SCHEDA(DatiScheda.getPRG_SCHEDA());
		// PRG_ESER is the next progressive number inside this sheet, computed by the helper.
		DatiEsercizio.setPRG_ESER(sqliteHelper.prossimoPrgEsercizio(DatiEsercizio.get_id_scheda()));
		DatiEsercizio.setCOD_GRUPPO(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("COD_GRUPPO")));
		DatiEsercizio.setCOD_SUBGRUPPO(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("COD_SUBGRUPPO")));
		DatiEsercizio.setDES_GRUPPO(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("DES_GRUPPO")));
		DatiEsercizio.setRISORSA(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("RISORSA")));
		// Defaults for a newly added exercise: 3 sets, 8 reps, 60 for recovery and 60 for rep
		// time; the editor can change them.
		DatiEsercizio.setNUM_SERIE(3);
		DatiEsercizio.setNUM_RIP("8");
		DatiEsercizio.setTMP_REC("60");
		DatiEsercizio.setTMP_RIP("60");
		DatiEsercizio.setVAL_PASSO(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("VAL_PASSO")));
		DatiEsercizio.setIND_TIPOATTREZZO(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("IND_TIPOATTREZZO")));
		DatiEsercizio.setVAL_MOLT_PESO(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("VAL_MOLT_PESO")));
		DatiEsercizio.setVAL_PESO_ASTA(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("VAL_PESO_ASTA")));
		DatiEsercizio.setVAL_MASSA_AGGIUNTIVA(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
		
		// gestione attributi esercizio
		DatiEsercizio.set_id_anagrafica_esercizio(id_anagrafica_esercizio);
		DatiEsercizio.setDES_ESER(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("DES_ESER")));
		DatiEsercizio.setREG1(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("REG1")));
		DatiEsercizio.setREG2(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("REG2")));
		DatiEsercizio.setREG3(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("REG3")));		
		DatiEsercizio.setDES_REG1(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("DES_REG1")));
		DatiEsercizio.setDES_REG2(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("DES_REG2")));
		DatiEsercizio.setDES_REG3(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("DES_REG3")));
		DatiEsercizio.setNOTA(posizioneEsercizioInDb.getString(posizioneEsercizioInDb.getColumnIndex("NOTA")));
		// Reapplies the flag saved in bundle(), because this method rebuilds the other fields.
		DatiEsercizio.setFLG_TEMP(soloQuestaVolta);
		
		
		// Must run after step, reps and resource are set, since the proposed weight is computed
		// from those three values.
		DatiEsercizio.setPESO_KG(PropostaPesoEsercizio.recuperaPeso(db, DatiEsercizio.getVAL_PASSO(), DatiEsercizio.getNUM_RIP(), DatiEsercizio.getRISORSA()));
		
		posizioneEsercizioInDb.close();
		
		return;
	}
	
	// animazione per premere il pulsante
	public void animaPulsante (View vista) {
		
	    // A fresh animation is loaded for each press and reset so it starts from the beginning on
	    // the pressed view.
	    Animation animazionePulsante = AnimationUtils.loadAnimation(this, R.anim.animazione_pulsanti_menu);
	
	    animazionePulsante.setRepeatMode(Animation.INFINITE);
	    animazionePulsante.setRepeatCount(Animation.INFINITE);
	    animazionePulsante.reset();
	    vista.startAnimation(animazionePulsante);

		return;
	}
	
	// listener pulsante wizard: avanti
	private void avantiWizard () {
		
		// Next button of the wizard: it opens the closing dialog and animates the button.
		pulsanteAvanti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View vista) {

				apriDialogoFineInserimentoAttivazione();
				animaPulsante(vista);
				
				return;
			}
		});
		
		return;
		
	}
	
	// listener wizard: pulsante schede
	private void schedeWizard () {
		
		// Sheets button of the wizard: it goes back to the sheet list so exercises can be added to
		// another sheet.
		pulsanteSchede.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View vista) {

				animaPulsante(vista);
				ritornaAListaSchede();
				
				return;
			}
		});
		
		return;
		
	}
	
	// ritorna alla lista delle schede per continuare a far inserire l'allenamento guidato
	private void ritornaAListaSchede () {
		
		Intent i = new Intent (this, AllenamentoSchedeListaPerInserimentoEsercizi.class);
		// Carries the workout from the "DatiAllenamento" extra so the sheet list stays on the same
		// workout.
		i.putExtra("DatiAllenamento", all);
		startActivity (i);

		return;
	}
	
	// dialog che propone le opzioni post-inserimento di un allenamento
	public void apriDialogoFineInserimentoAttivazione () {

		// Non-cancelable dialog, so only its three buttons close it. "Annulla" just closes it and
		// stays on the list, "no" opens the workout without activating it, and "si" tries to
		// activate first.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
	    builder.setMessage(getString(R.string.wiz_fine_allenamento))
        	   .setTitle(R.string.fine_inserimento_guidato)
	    	   .setIcon(R.drawable.icona_wizard)
        	   .setCancelable(false)
        	   .setNeutralButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {

        		   	public void onClick(DialogInterface dialog, int id) {
             
        		   		return;
        		   		
        		   	}
        	   })
        	   .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                
        		   	public void onClick(DialogInterface dialog, int id) {

        		   		apriAllenamentoInGestioneCompleta();
        		   		
        		   		return;
        		   	}
        	   })
        	   .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                
        		   	public void onClick(DialogInterface dialog, int id) {

        		   		// Activation happens only if the helper reports the workout as
        		   		// activatable; otherwise a warning about empty sheets is shown, and the
        		   		// workout opens either way.
        		   		if (sqliteHelper.allenamentoAttivabile(DatiScheda.get_id_all())) {
        		   			sqliteHelper.attivaAllenamento(DatiScheda.get_id_all());
        		   		} else {
        		   			Toast.makeText(EserciziListaInserimentoInSchede.this, getString(R.string.warning_schede_vuote), Toast.LENGTH_LONG).show();
        		   		}
        		   		apriAllenamentoInGestioneCompleta();
        		   		
        		   		return;
        		   	}
        	   });
        
	    AlertDialog dialog = builder.create();
	    dialog.show ();
	    
	    return;
	}
	
	// termina il wizard aprendo la gestione completa dell'allenamento inserito
	private void apriAllenamentoInGestioneCompleta () {
		
		// Reuses the workout DTO with the sheet's workout id and EDIT mode, so All1Schede opens it
		// for full editing.
		all.set_id(DatiScheda.get_id_all());
		all.setTIPO_GESTIONE("EDIT");
   	
   		Intent i = new Intent (this, All1Schede.class);
   		i.putExtra("DatiAllenamento", all);
   		startActivity (i);
		
		return;
	}
	
	/**
	 * Body of onDestroy: the cursor is closed first, since it reads from db, and then the database
	 * and the helper are closed.
	 */
	protected void onDestroyEserciziListaInserimentoInSchede () {

		super.onDestroy();
		if (cursorEsercizi != null) cursorEsercizi.close();
		db.close();
		sqliteHelper.close();
		
		return;
	}
	
	// gestisce pulsante nuovo esercizio
	public void nuovoEsercizio (View vista) {
		
		creaNuovoEsercizio();
		
		return;
	}
	
	// inizializza la registrazione di un nuovo esercizio se la version è quella a pagamento
	public void creaNuovoEsercizio () {
		
	   	// Free licences get the upgrade dialog; otherwise AnagEsercizio.nuovo prepares the record.
	   	// Unlike the context-menu action, nothing is copied from another exercise here.
	   	if (licenza.getGYMME_FREE()) {
	   		licenza.dialogoPro(this, getString(R.string.licenza_dupplica_esercizio)).show();
	   	} else {
	   		anagEsercizio.nuovo(db);
			Intent i = new Intent (this, EsercizioEdit.class);
			i.putExtra("DatiAnagraficaEsercizio", anagEsercizio);	
			startActivity (i);
	   	}
		
		return;
		
	}
	
	// apre il dialogo di selezione filtri avanzati
	public void filtro (View vista) {
		
		// The request code FILTRO_AVANZATO routes the result to
		// onActivityResultEserciziListaInserimentoInSchede.
		Intent i = new Intent (this, EserciziFiltroAvanzato.class);
		i.putExtra("tipoGestione", "ESERCIZI");
		startActivityForResult(i, FILTRO_AVANZATO);	
		
		return;
	}

	/**
	 * Complete SQL query returned by the filter screen, run as-is.
	 */
	private String filtroSql = "";
	/**
	 * Filter states read by the spinner listener; the value 1 also serves as the request code for
	 * the filter screen.
	 */
	private final int FILTRO_AVANZATO = 1, FILTRO_AVANZATO_PREMUTO = 2, NESSUN_FILTRO = 0;
	/**
	 * Starts with no filter, so spinner selections load their group.
	 */
	private int filtroRicevuto = NESSUN_FILTRO;
	
	// gestisce la risposta ottenuta
	public void onActivityResultEserciziListaInserimentoInSchede (int requestCode, int resultCode, Intent data) {
		
		// Only FILTRO_AVANZATO with RESULT_OK changes anything; a cancelled filter leaves both the
		// list and the state untouched.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
			case FILTRO_AVANZATO:
				
				if (resultCode == RESULT_OK) {
				 
					// This state makes the next two spinner events skip reloading, so the filtered
					// list is not replaced at once.
					filtroRicevuto = FILTRO_AVANZATO;
					// "filtroEsercizi" carries the query and "desFiltro" the label shown in place
					// of the spinner.
					filtroSql = data.getExtras().getString("filtroEsercizi");
					tvDesFiltro.setText(data.getExtras().getString("desFiltro"));
					tvDesFiltro.setVisibility(View.VISIBLE);
					spinnerGruppoMuscolare.setVisibility(View.GONE);
				
					// The list then shows the query returned by the filter screen in place of the
					// group list. The spinner stays hidden until nascondiFiltro, which does not
					// reload the list but lets the next selection do it.
					cursorEsercizi = db.rawQuery(filtroSql, null);
	   
					listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db); 
					setListAdapter (listaEsercizi);
				
				}
			
			break;
		
		}
		
		return;
		
	}
	
	// nasconde div con descrizione filtro
	public void nascondiFiltro (View vista) {
		
		// Returns to group mode, but the filtered list stays until the next spinner selection or
		// text search.
		filtroRicevuto = NESSUN_FILTRO;
		tvDesFiltro.setVisibility(View.GONE);
		spinnerGruppoMuscolare.setVisibility(View.VISIBLE);
		
		return;
	}
	
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
    
    	super.onCreateOptionsMenu(menu);
    
    	MenuInflater inflater = getMenuInflater();
    	// The only item is the share entry handled in onMenuItemSelected.
    	inflater.inflate(R.menu.condividi, menu);
    
		return true;
	}
	
	/*
	 ********************************************************
	 * METODI AMAZON
	 ********************************************************
	 */
	@Override
    public void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
        // Kiwi gets the result first; the screen's own handler runs only when
        // Kiwi.onActivityResult returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
        	onActivityResultEserciziListaInserimentoInSchede(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onCreate (final Bundle savedInstanceState) {

        // The screen's own setup runs before Kiwi.onCreate.
        onCreateEserciziListaInserimentoInSchede (savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog (final int id) {
    	
        // Kiwi may supply the dialog for this id; a null return falls back to the platform.
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog (final int id, final Bundle args) {
    	
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy () {

        // The own cleanup, which calls super.onDestroy, runs before Kiwi.onDestroy.
        onDestroyEserciziListaInserimentoInSchede ();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause () {

        // The remaining lifecycle callbacks call super and then notify Kiwi, in that order.
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume () {

        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart () {

        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop () {

        super.onStop();
        Kiwi.onStop(this);
    }
}
