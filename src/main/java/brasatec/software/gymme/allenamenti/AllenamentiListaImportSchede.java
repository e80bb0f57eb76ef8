/*
 * Lists the workouts in ALLENAMENTI_VIEW, searchable and sortable like the main workout list but
 * without a user filter, so that one can be picked for an import. Tapping a row passes the File
 * received in the intent and the row's id to AllenamentoImportSchede.importaSoloSchede and closes
 * the screen. Search text and sort mode each rerun caricaLista, which replaces the cursor and
 * adapter and writes the count into the activity title. The database opens in onCreate and is
 * closed, together with the latest cursor, in onDestroy; each lifecycle callback then forwards to
 * Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.io.File;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class AllenamentiListaImportSchede extends ListActivity {
	
	//LISTA ALLENAMENTI X IMPORTARE SOLO LE SCHEDE
	
	private AdapterListaAllenamenti listaAllenamenti;
	/**
	 * Replaced on every load; titolo() and onDestroyAllenamentiListaImportSchede read whichever
	 * cursor is current.
	 */
	private Cursor cursorAllenamenti;
	
	private String tipoOrdinamento="DESC";
	
	//FILTRO RICERCA
	private String filtroRicerca="";
	private EditText tvTestoRicerca;
	private TextView tvPulisciRicerca;
	
	private View llOrdinaAlfabetico;
	private View llOrdinaData;
	private TextView tvOrdinaAlfabetico;
	private TextView tvOrdinaData;
	
	private TextView tvTitolo;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	
	/**
	 * Read from the intent extras in bundle() and passed unchanged to the import when a row is
	 * tapped.
	 */
	private File allImport;
	
	private View schermata;
	
	private Opzioni opzioni;
	
	
	/**
	 * Opens the database before init and caricaLista because the first query needs it. titolo()
	 * writes the count into tvTitolo only once, here; later reloads update only the activity title
	 * set in caricaLista.
	 */
	protected void onCreateAllenamentiListaImportSchede(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        opzioni=new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		
        getWindow().getAttributes().windowAnimations=R.style.animMaschere;
		
        this.setContentView(R.layout.allenamenti_lista);
        
        schermata=(View)findViewById(R.id.llMaschera);
        
        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();
        
        init();
        bundle();
        caricaLista();
        titolo();
	}
	
	private void titolo(){
		//INSERISCE il NUMERO di ALLENAMENTI nel TITOLO
		tvTitolo.setText(getString(R.string.archivio_allenamenti_disponibili)+" ("+cursorAllenamenti.getCount()+")");
	}
	
	//ELEMENTI GRAFICI
	private void init(){
		tvTitolo=(TextView)findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
		
		tvOrdinaAlfabetico = (TextView) findViewById(R.id.tvOrdinaAlfabetico);
		tvOrdinaAlfabetico.setTypeface(Util.fontIcone(this));
		tvOrdinaData = (TextView) findViewById(R.id.tvOrdinaData);
		tvOrdinaData.setTypeface(Util.fontIcone(this));
		tvPulisciRicerca = (TextView) findViewById(R.id.tvPulisciRicerca);
		tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);


		//*************TESTO RICERCA (keypad) - filtra allenamenti con key
		tvTestoRicerca.addTextChangedListener(new TextWatcher() {
			@Override
	         public void onTextChanged(CharSequence s, int start, int before, int count) { 
					// Every edit reloads the list using the full field text.
					filtroRicerca=tvTestoRicerca.getText().toString();
					caricaLista();
	        }
	
			@Override
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	         }
	
	         @Override
	         public void afterTextChanged(Editable s) {
	         }
	
	         });

		//ICONE ORDINA ALLENAMENTI
		llOrdinaData=findViewById(R.id.llOrdinaData);
		llOrdinaAlfabetico=findViewById(R.id.llOrdinaAlfabetico);
			       
		// Only one sort icon is visible at a time, the one that switches to the other order; name
		// order is the starting state, so llOrdinaAlfabetico is hidden at the end of init.
		llOrdinaAlfabetico.setOnClickListener(new View.OnClickListener() {            
        	public void onClick(View v) {
        		tipoOrdinamento="DESC";
        		caricaLista();
        	
        		llOrdinaData.setVisibility(View.VISIBLE);
        		llOrdinaAlfabetico.setVisibility(View.GONE);
    		}
		});
		
		llOrdinaData.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View v) {
				tipoOrdinamento="DATA";
				caricaLista();
        	
				llOrdinaData.setVisibility(View.GONE);
				llOrdinaAlfabetico.setVisibility(View.VISIBLE);
        }
		});
			
		llOrdinaAlfabetico.setVisibility(View.GONE);
		
	}
	
	//PULISCI RICERCA
	public void pulisciRicerca(View v) {
		// Empty text fires the TextWatcher and reloads every row whose DES_ALL is not null.
		tvTestoRicerca.setText("");
	}

	//CARICA ELENCO ALLENAMENTI 
	private void caricaLista(){
		//il testo di ricerca viene passato come parametro della query
		cursorAllenamenti = db.rawQuery("SELECT * FROM ALLENAMENTI_VIEW WHERE DES_ALL LIKE ? ORDER BY "+ordinamento(), new String[]{"%"+filtroRicerca+"%"});
		
		// There is no user filter and no FLG_ATTIVO key: search "ab" in date order gives WHERE
		// DES_ALL LIKE '%ab%' ORDER BY DATA_INIZ DESC.
		cursorAllenamenti.moveToFirst();
		startManagingCursor(cursorAllenamenti);
		
		// The title combines the archive label, the totale string and the count; for 7 rows it
		// ends in ": 7)".
		setTitle(getString(R.string.archivio_allenamenti_disponibili)+" ("+getString(R.string.totale)+": "+cursorAllenamenti.getCount()+")");
		
		listaAllenamenti = new AdapterListaAllenamenti(this,cursorAllenamenti);
		setListAdapter(listaAllenamenti);
		registerForContextMenu(getListView());
	}
	
	//ORDINAMENTO
	private String ordinamento(){
		// "DESC" gives ascending order by name, "DATA" gives the newest start date first.
		String orderBy="";
		if(tipoOrdinamento.equals("DESC")){
			orderBy="DES_ALL";
		}
		if(tipoOrdinamento.equals("DATA")){
			orderBy="DATA_INIZ DESC";
		}
		return orderBy;
	}
	
	private void bundle(){
		// The launching intent must carry a File under "allImport".
		allImport=(File) getIntent().getExtras().getSerializable("allImport");
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The tapped row's id is the workout that receives the import; finish() follows as soon as
		// importaSoloSchede returns.
		AllenamentoImportSchede importazione=new AllenamentoImportSchede(this, allImport, (int)id);
		importazione.importaSoloSchede();
		
		finish();
	}
	
	/**
	 * Called from onDestroy before Kiwi.onDestroy; it closes the current cursor, the database and
	 * the helper, then calls super.onDestroy.
	 */
	protected void onDestroyAllenamentiListaImportSchede() {
		cursorAllenamenti.close();
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}
	
	//OPZIONI MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		//SELEZIONE VOCE MENU
		switch (item.getItemId()){
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Kiwi sees every result first; only results it does not claim reach the framework.
    	boolean isKiwiEvent = Kiwi.onActivityResult(this, requestCode, resultCode, data);
    	if (!isKiwiEvent) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper performs super.onCreate, opens the database and loads the list; Kiwi.onCreate
		// runs after it.
		onCreateAllenamentiListaImportSchede(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		// A null from Kiwi means the id is not one of its dialogs, so the framework builds it.
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, dialogId);
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(dialogId);
	}

	@Override
	public Dialog onCreateDialog(int dialogId, Bundle args) {
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, dialogId);
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(dialogId, args);
	}

	@Override
	public void onDestroy() {
		onDestroyAllenamentiListaImportSchede();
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
