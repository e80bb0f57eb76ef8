/*
 * Shows the user's workouts from ALLENAMENTI_VIEW as a list, filtered by the search text and
 * sorted either by name or by start date. Tapping one moves the Scheda received in the launching
 * intent into that workout. onCreate runs the activity's own setup, which opens the database
 * before the list is loaded. Every search edit and sort toggle calls caricaLista again, which
 * replaces both the cursor and the adapter. The remaining lifecycle callbacks run their own logic
 * first and then forward to Kiwi.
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class AllenamentiListaSpostaScheda extends ListActivity 
{
	private View schermata;
	private SQLiteDatabase db;
	private Cursor cursorAllenamenti;
	private AdapterListaAllenamenti listaAllenamenti;
	private TextView tvOrdinaAlfabetico, tvOrdinaData, tvTitolo, tvPulisciRicerca;
	private EditText tvTestoRicerca;
	private GymmeDB sqliteHelper;
	private View llOrdinaAlfabetico, llOrdinaData;
	private Opzioni opzioni;
	private Scheda datiScheda = new Scheda();
	/**
	 * The value "DESC" means sort by the DES_ALL name column, A to Z. "DATA" means newest start
	 * date first. ordinamento maps only these two values.
	 */
	private String filtroRicerca = "", tipoOrdinamento = "DESC";

	protected void onCreateAllenamentiListaSpostaScheda(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		this.setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.allenamenti_lista);
		schermata = findViewById(R.id.llMaschera);
        sqliteHelper = new GymmeDB(this);
        // The database must be open before caricaLista runs. titolo reads cursorAllenamenti, so it
        // has to come after caricaLista.
        db = sqliteHelper.getWritableDatabase();
		init();
		bundle();
		caricaLista();	
		titolo();
	}
	
	private void init()
	{
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);

		tvOrdinaAlfabetico = (TextView)findViewById(R.id.tvOrdinaAlfabetico);
		tvOrdinaAlfabetico.setTypeface(Util.fontIcone(this));

		tvOrdinaData = (TextView)findViewById(R.id.tvOrdinaData);
		tvOrdinaData.setTypeface(Util.fontIcone(this));

		tvPulisciRicerca = (TextView)findViewById(R.id.tvPulisciRicerca);
		tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		
		tvTestoRicerca = (EditText)findViewById(R.id.tvTestoRicerca);
		tvTestoRicerca.addTextChangedListener(new TextWatcher()
		{	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				filtroRicerca = tvTestoRicerca.getText().toString();
				caricaLista();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		llOrdinaData = (View)findViewById(R.id.llOrdinaData);
		llOrdinaAlfabetico = (View)findViewById(R.id.llOrdinaAlfabetico);
		llOrdinaAlfabetico.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The two sort buttons act as a toggle. Choosing one sort hides its own button and
				// shows the other, so only the inactive option is offered.
				tipoOrdinamento = "DESC";
				caricaLista();
				llOrdinaData.setVisibility(View.VISIBLE);
				llOrdinaAlfabetico.setVisibility(View.GONE);
			}
		});
		llOrdinaData.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				tipoOrdinamento = "DATA";
				caricaLista();
				llOrdinaData.setVisibility(View.GONE);
				llOrdinaAlfabetico.setVisibility(View.VISIBLE);
			}
		});
		// Alphabetical sort is the starting state, matching the initial tipoOrdinamento, so only
		// the date button starts visible.
		llOrdinaAlfabetico.setVisibility(View.GONE);
	}
	private void bundle()
	{
		 // The launching intent must carry a serializable Scheda under "datiScheda". With no
		 // extras at all, getExtras returns null and this line throws.
		 datiScheda = (Scheda) getIntent().getExtras().getSerializable("datiScheda");
	}
	/**
	 * Takes a View so it can serve as a layout click handler. Clearing the text fires the
	 * TextWatcher, which reloads the unfiltered list.
	 */
	public void pulisciRicerca(View v)
	{
		tvTestoRicerca.setText("");
	}
	
	private void titolo()
	{
		// Runs only once, from onCreate, so the count here reflects the initial load. Later
		// reloads update the count only through setTitle.
		tvTitolo.setText(getString(R.string.archivio_allenamenti_disponibili) + " (" + cursorAllenamenti.getCount() + ")");
	}
	
	private void caricaLista()
	{
    	// The filter is bound as a parameter and wrapped in %, so it matches anywhere in the name:
    	// "ab" becomes "%ab%". The empty starting filter gives "%%", which matches every non-null
    	// name. Only the ORDER BY text is concatenated.
    	cursorAllenamenti = db.rawQuery("SELECT * FROM ALLENAMENTI_VIEW WHERE DES_ALL LIKE ? ORDER BY " +  ordinamento(), new String[] { "%" + filtroRicerca + "%" });
		cursorAllenamenti.moveToFirst();
		// Each reload creates a new cursor and hands it to the activity to manage, rather than
		// reusing the previous one.
		startManagingCursor(cursorAllenamenti);
		setTitle(getString(R.string.archivio_allenamenti_disponibili) + " (" + getString(R.string.totale) + ": " + cursorAllenamenti.getCount() + ")");
        listaAllenamenti = new AdapterListaAllenamenti(this, cursorAllenamenti);
        setListAdapter(listaAllenamenti);
        registerForContextMenu(getListView());
	}
	
	private String ordinamento()
	{
		String orderBy = "";
		if (tipoOrdinamento.equals("DESC"))
			orderBy = "DES_ALL";
		if (tipoOrdinamento.equals("DATA"))
			orderBy = "DATA_INIZ DESC";
		return orderBy;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		// The list's row id is used as the workout id. The Scheda's workout id and progressive
		// number are overwritten before SpostaScheda moves it. The activity then finishes,
		// returning to the caller.
		datiScheda.set_id_all((int) id);
		datiScheda.setPRG_ALL(sqliteHelper.recuperaPrgAllenamento((int) id));
		SpostaScheda spostaScheda = new SpostaScheda(this, datiScheda);
		spostaScheda.sposta();
		finish();
	}
	
	protected void onDestroyAllenamentiListaSpostaScheda() 
	{
		// super.onDestroy is called here, so the public onDestroy forwards to Kiwi only after the
		// cursor, database and helper are closed.
		cursorAllenamenti.close();
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}
   
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case R.id.invia_screenshot:
	        	Util.condividiScreenshot(schermata, this.getClass().toString(), this);
	        	return true;
	        default:
	            return super.onMenuItemSelected(featureId, item);
	    }
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Kiwi gets the result first. When it reports the result as handled, the default handling
		// is skipped.
		if(Kiwi.onActivityResult(this, requestCode, resultCode, data)) return;
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void onCreate(Bundle savedInstanceState) 
	{
		this.onCreateAllenamentiListaSpostaScheda(savedInstanceState);
		Kiwi.onCreate(this, true);
	}


	public Dialog onCreateDialog(int id) 
	{
		// A dialog from Kiwi takes precedence. Only when it returns null does the framework's own
		// dialog creation run.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id));
	}

	public Dialog onCreateDialog(int id, Bundle args) 
	{
		// Kiwi receives only the id here; args go only to the fallback.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id, args));
	}

	public void onDestroy() 
	{
		this.onDestroyAllenamentiListaSpostaScheda();
		Kiwi.onDestroy(this);
	}


	public void onPause() 
	{
		super.onPause();
		Kiwi.onPause(this);
	}


	public void onResume() 
	{
		super.onResume();
		Kiwi.onResume(this);
	}


	public void onStart() 
	{
		super.onStart();
		Kiwi.onStart(this);
	}


	public void onStop() 
	{
		super.onStop();
		Kiwi.onStop(this);
	}
}
