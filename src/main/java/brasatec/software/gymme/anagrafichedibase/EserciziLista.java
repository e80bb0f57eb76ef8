/*
 * Shows the exercise catalogue from the ESERCIZI table as a list, narrowed by a muscle-group
 * spinner, a favourites toggle, a text search or an SQL filter returned by EserciziFiltroAvanzato.
 * A tap opens EsercizioEdit for that exercise, and a long press offers favourite, delete and
 * generator include or exclude actions. Every list load queries the same database handle, replaces
 * cursorEsercizi and installs a new AdapterListaEsercizi. The shared anagEsercizio record is
 * loaded from ESERCIZI_VIEW before each tap or context menu, so the menu handler acts on the
 * pressed row. Each lifecycle override runs the screen's own logic and also forwards to Kiwi.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class EserciziLista extends ListActivity {

	private TextView tvDesFiltro;
	private TextView tvNuovo;  
	private TextView tvPulisciRicerca;
	private Spinner spinnerGruppoMuscolare;
	private Cursor gruppi;
	private Cursor cursorEsercizi;
	private EditText tvTestoRicerca;
	private SQLiteDatabase db;
	private AdapterListaEsercizi listaEsercizi;
	private GymmeDB sqliteHelper;
	/**
	 * Shared record for the exercise being acted on; it is overwritten by
	 * impostaDatiPerEsercizioSelezionato or by nuovo(db).
	 */
	private AnagEsercizio anagEsercizio = new AnagEsercizio(); 
	private TextView cbPreferiti;
	/**
	 * Text wrapped in % signs for the LIKE search; while empty the pattern is "%%", which matches
	 * every exercise whose description is not null.
	 */
	private String filtroRicerca = "";
	/**
	 * Favourites-only flag: loaded from Opzioni, flipped by cbPreferiti, passed to the spinner
	 * adapter and used by the long overload of caricaEserciziGruppoSelezionato.
	 */
	boolean preferiti = false;
	private String queryRicerca = "";
	private String queryPreferiti = "";
	private Opzioni opzioni;
	private Licenza licenza = new Licenza();
	private View schermata;
	
	/**
	 * Called by onCreate. Window features are requested before setContentView. The database is
	 * opened before init because listaGruppi queries it. The first list shown comes from
	 * caricaEserciziFiltrati with an empty filter.
	 */
	protected void onCreateEserciziLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.esercizi_lista_anagrafica);		
		schermata = (View) findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		Aiuti aiuti = new Aiuti(this);
		if (aiuti.aiutoAttivoMascheraAttuale()) aiuti.dialogoAiuto().show();
		init();
		inizializzaRicerca();
		caricaEserciziFiltrati();
	}
	
	/**
	 * Loads every muscle group ordered by _id for the spinner; startManagingCursor ties the cursor
	 * to the activity lifecycle, and onDestroyEserciziLista also closes it.
	 */
	private void listaGruppi() {
		gruppi = db.rawQuery ("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id" , null);
		gruppi.moveToFirst();
		startManagingCursor(gruppi);
	}
	
	private void init(){
		
		tvDesFiltro = (TextView) findViewById(R.id.tvDesFiltro);
		tvDesFiltro.setVisibility(View.GONE);
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);  
		tvNuovo.setTypeface(Util.fontIcone(this));
		tvPulisciRicerca = (TextView) findViewById(R.id.tvPulisciRicerca);
		tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		spinnerGruppoMuscolare = (Spinner) findViewById(R.id.spinnerGruppoMuscolare);
				
		listaGruppi();
		
		// preferiti still holds its default false here because gestionePreferiti runs below;
		// inizializzaRicerca installs the adapter again with the loaded value.
		spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner(this,gruppi, preferiti));
		
		tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);
		
		tvFiltro = (TextView) findViewById(R.id.tvFiltro);
		tvFiltro.setTypeface(Util.fontIcone(this));
		
		cbPreferiti = (TextView) findViewById(R.id.cbPreferiti);
		cbPreferiti.setTypeface(Util.fontIcone(this));
		gestionePreferiti();
		
		cbPreferiti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
		
				// Flips the flag and its colour, rebuilds the spinner adapter because the adapter
				// receives the flag only at construction, then saves the choice to the options.
				if (preferiti){
					preferiti = false;
					cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
				} else
				{
					preferiti = true;
					cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
				}
				
				spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner(EserciziLista.this,gruppi, preferiti));
				opzioni.set_preferiti(preferiti);
			}
		});
	}
		
	/**
	 * Orange text means favourites-only is on and white means it is off, matching the click
	 * handler in init.
	 */
	private void gestionePreferiti() {
		if (opzioni.preferiti()){
			preferiti = true;
			cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
		}else {
			cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
			preferiti = false;  
		}
		
	}

	private void inizializzaRicerca(){
		
		spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner(this,gruppi, preferiti));
		
		tvTestoRicerca.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The list is reloaded only when the text has three or more characters, so typing
				// "pan" searches and "pa" does not. Shortening or clearing the text leaves the
				// list as it was.
				int testoRicerca = tvTestoRicerca.getText().length();
						 
				if (testoRicerca >2){
					filtroRicerca = tvTestoRicerca.getText().toString();
					caricaEserciziFiltrati();
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
	
		// filtroRicevuto decides each selection: at 0 the list loads the group, at FILTRO_AVANZATO
		// it moves to 2, at 2 it moves back to 0. After an advanced filter the next two selections
		// change only the counter and the third loads a group.
		spinnerGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
			
				// After an advanced filter, the following spinner selections keep the filtered list
				// until nascondiFiltro resets the counter
				if (filtroRicevuto == 0){
					caricaEserciziGruppoSelezionato(spinnerGruppoMuscolare.getSelectedItemId());
				
				}
				if (filtroRicevuto == 2){
					filtroRicevuto=0;	
				}
				// This check comes after the check for 2, so a value moved from 1 to 2 is not
				// reset to 0 in the same call.
				if (filtroRicevuto == FILTRO_AVANZATO){
					filtroRicevuto=2;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
	}

	/**
	 * Builds the group query from the spinner's item id and adds the favourites clause when the
	 * flag is set. For id 3 with favourites on: WHERE COD_GRUPPO = '3' AND PREFERITO = '1' ORDER
	 * BY DES_ESER.
	 */
	public void caricaEserciziGruppoSelezionato(long idSelezionato) {

		// Clearing fires the text watcher with length 0, which does not reload, so the group list
		// set below is what stays shown.
		pulisciRicerca(tvTestoRicerca);
		
		String codiceGruppoEsercizi = String.valueOf(idSelezionato);
		
		if (preferiti){
			queryPreferiti= " AND PREFERITO = '1'";
		}else queryPreferiti= "";
		
		queryRicerca = "SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + codiceGruppoEsercizi + "'"+ queryPreferiti + " ORDER BY DES_ESER";
		
		cursorEsercizi = db.rawQuery(queryRicerca,null);
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
	}
	
	public void pulisciRicerca(View view){
		tvTestoRicerca.setText("");
	}
	
	/**
	 * Variant for a view callback: the group code comes from the view's tag, and no favourites
	 * clause is added.
	 */
	public void caricaEserciziGruppoSelezionato(View view){
		
		pulisciRicerca(tvTestoRicerca);

		String codiceGruppoEsercizi = view.getTag().toString();
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + codiceGruppoEsercizi + "' ORDER BY DES_ESER" , null);
		cursorEsercizi.moveToFirst();
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
	}
	
	/**
	 * Searches descriptions across all groups, with the text bound as a parameter, and ignores the
	 * favourites flag. It also registers the list for the long-press menu, which happens on first
	 * load.
	 */
	public void caricaEserciziFiltrati(){
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE DES_ESER LIKE ? ORDER BY DES_ESER" , new String[] { "%" + filtroRicerca + "%" });
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
		registerForContextMenu(getListView());
	}
	
	/**
	 * id is the adapter's row id; it is cast to int and used as _id in ESERCIZI_VIEW. The record
	 * is sent marked EDIT under the same extra key that creaNuovoEsercizio uses.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, EsercizioEdit.class);
		
		impostaDatiPerEsercizioSelezionato((int) id);
		anagEsercizio.setTIPO_GESTIONE("EDIT");
		i.putExtra("DatiAnagraficaEsercizio", anagEsercizio);
		startActivity(i);
	}
	
	/**
	 * Fills the shared anagEsercizio from the first row matching the id, then closes that cursor.
	 */
	public void impostaDatiPerEsercizioSelezionato(int idAnagraficaEsercizio) {
		
		Cursor esercizoSelezionato = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = "+ idAnagraficaEsercizio, null);
		esercizoSelezionato.moveToFirst(); 
		anagEsercizio.valorizzaDati(esercizoSelezionato);
		esercizoSelezionato.close();
	}
		
	/**
	 * Loads the pressed row first so that onMenuItemSelected acts on it. Of each pair of opposite
	 * items, the one that does not fit is removed: an exercise with PREFERITO "1" keeps only
	 * togli_preferito, and one with ESCLUDI_GEN "1" keeps only includi_wog.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo); 
	        getMenuInflater().inflate(R.menu.menu_nuovo_preferito_elimina, menu);
	        
	        AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo; 
	        
			impostaDatiPerEsercizioSelezionato((int) rigaSelezionata.id);
			
			menu.setHeaderTitle(getString(R.string.esercizi));
			
			if (anagEsercizio.getPREFERITO().equals("1")){
				 menu.removeItem(R.id.preferito);
			} else menu.removeItem(R.id.togli_preferito);
			
			if (anagEsercizio.getESCLUDI_GEN().equals("1"))
				menu.removeItem(R.id.escludi_wog);
			else
				menu.removeItem(R.id.includi_wog);
	}

	/**
	 * Activity routes both options-menu and context-menu selections through this method, so the
	 * screenshot item and the row actions are handled in one switch.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId())
        {
            case R.id.invia_screenshot:
                Util.condividiScreenshot(schermata, getClass().toString(),this);
            	break; 
			case R.id.nuovo:
				creaNuovoEsercizio();
				break;
			case R.id.elimina:
				// Only exercises with FLG_STANDARD "0" can be deleted; requery refreshes the
				// visible list after the change.
				if (anagEsercizio.getFLG_STANDARD().equals("0")) {
					sqliteHelper.eliminaAnagraficaEsercizio(anagEsercizio.get_id());
					Toast.makeText(this,getString(R.string.esercizio_eliminato), Toast.LENGTH_SHORT).show();
					cursorEsercizi.requery();
				} else Toast.makeText(this, getString(R.string.impossibile_cancellare_esercizio), Toast.LENGTH_LONG).show();   
	            break;
			case R.id.preferito:
				AnagEsercizio.segnaComePreferito(db, anagEsercizio.get_id());
				cursorEsercizi.requery();
				break;
			case R.id.togli_preferito:
				AnagEsercizio.togliDaPreferiti(db, anagEsercizio.get_id());
				cursorEsercizi.requery();
				break;
			// These two actions change the generator flag only; no requery follows.
			case R.id.escludi_wog:
				AnagEsercizio.escludiDaGenerator(db, anagEsercizio.get_id());
				break;
			case R.id.includi_wog:
				AnagEsercizio.includiInGenerator(db, anagEsercizio.get_id());
				break;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
		return true; 
	}

	/**
	 * Called by onDestroy. Cursors are closed before the database, and the database before its
	 * helper; gruppi is expected to be set by onCreate.
	 */
	protected void onDestroyEserciziLista() {
		super.onDestroy();
		if (cursorEsercizi != null) cursorEsercizi.close();
		gruppi.close();
		db.close();
		sqliteHelper.close();
	}

	public void nuovoEsercizio(View view){
		creaNuovoEsercizio();
	}
	/**
	 * On the free licence only the upgrade dialog is shown. Otherwise nuovo(db) prepares the
	 * record before it is sent to the editor.
	 */
	public void creaNuovoEsercizio() {
		if (licenza.getGYMME_FREE()){ 
			licenza.dialogoPro(this, getString(R.string.licenza_dupplica_esercizio)).show();
		} else {
			anagEsercizio.nuovo(db);
			Intent i = new Intent(this, EsercizioEdit.class);
			i.putExtra("DatiAnagraficaEsercizio", anagEsercizio);
			startActivity(i);
		}
	}
	
	private TextView tvFiltro;
	/**
	 * Used both as the request code for the filter screen and as the filtroRicevuto value that
	 * marks a received filter.
	 */
	private final int FILTRO_AVANZATO = 1;
	/**
	 * 0 means normal spinner behaviour, FILTRO_AVANZATO means a filter just arrived, and 2 means
	 * one selection has been skipped.
	 */
	private int filtroRicevuto = 0;
	private String filtroSql = "";
	
	/**
	 * The result arrives in onActivityResultEserciziLista under request code FILTRO_AVANZATO.
	 */
	public void filtro(View view){
		Intent i = new Intent(this, EserciziFiltroAvanzato.class);
		i.putExtra("tipoGestione", "ESERCIZI");
		startActivityForResult(i, FILTRO_AVANZATO);
	}
	
	public void onActivityResultEserciziLista(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);    	
    	switch (requestCode){
    	case FILTRO_AVANZATO:
    		if (resultCode == RESULT_OK) {
    			// Setting this makes the spinner listener skip its selection events, so the
    			// filtered list stays shown until nascondiFiltro resets it.
    			filtroRicevuto = FILTRO_AVANZATO;
    			// The filter screen returns a complete SQL statement, run as-is, plus a
    			// description that is shown in place of the spinner.
    			filtroSql = data.getExtras().getString("filtroEsercizi");
    			tvDesFiltro.setText(data.getExtras().getString("desFiltro"));
    			tvDesFiltro.setVisibility(View.VISIBLE);
    			spinnerGruppoMuscolare.setVisibility(View.GONE);
    			cursorEsercizi = db.rawQuery(filtroSql , null);
    			listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
    			setListAdapter(listaEsercizi);

    		}
    	}
	}
	
	/**
	 * Restores the spinner and the counter but does not reload, so the filtered rows stay until
	 * the next group selection or search.
	 */
	public void nascondiFiltro(View view){
		filtroRicevuto = 0;
		tvDesFiltro.setVisibility(View.GONE);
		spinnerGruppoMuscolare.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi handles the result first; only when it returns false does the screen's own handling
		// run.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultEserciziLista(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		// The screen's own setup, which calls super.onCreate, runs before Kiwi.onCreate.
		onCreateEserciziLista(bundle);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi's dialog for this id takes priority; the superclass supplies one only when Kiwi
		// returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}
	
	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, bundle);
	}
	
	@Override
	public void onDestroy() {
		// onDestroyEserciziLista calls super.onDestroy and frees database resources before Kiwi is
		// told.
		onDestroyEserciziLista();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
		// The remaining lifecycle methods call the superclass first and then forward the same
		// event to Kiwi.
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
