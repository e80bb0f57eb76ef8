/*
 * Lists the exercises that have at least one series with a positive MASSIMALE and FLG_BENCHMARK
 * '1', one row per RISORSA. Each public lifecycle method calls the matching *MiglioriRisultati
 * method or the superclass, then the Kiwi hook. Tapping a row plays the edit animation, and when
 * it ends RecordEsercizio opens with that row's RISORSA. The context menu's "escludi" item plays
 * the delete animation, and when it ends the exercise's FLG_BENCHMARK is set to '0' and the list
 * is reloaded. The animation listeners read the shared item and risorsaEsercizioSelezionato fields
 * set by the click and context-menu handlers.
 */
package brasatec.software.gymme.diari.prestazioni;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class MiglioriRisultati extends ListActivity
{
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private TextView tvTitolo;
	private Cursor cursorEsercizi;
	private AdapterListaPrestazioniEsercizi listaEsercizi;
	private View schermata;
	private Opzioni opzioni;
	/**
	 * Substring matched against DES_ESER. When empty, the LIKE pattern becomes '%%', which matches
	 * every non-null description.
	 */
	private String filtroRicerca ="";
	
	private String risorsaEsercizioSelezionato; // tiene il valore della risorsa nella risorsa in esecuzione nel contextMenu
	
	// Animazioni
	private View item;
	/**
	 * Built once in init. Their end listeners do the real work, so opening and excluding happen
	 * only after the animation finishes.
	 */
	private Animation itemEdit, itemDelete;
	
	/**
	 * Called from onCreate. It opens the database used by every later query, and that database
	 * stays open until onDestroyMiglioriRisultati.
	 */
	protected void onCreateMiglioriRisultati(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);                
        // The platform requires window features to be requested before setContentView, which is
        // called a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//levo il titolo
        getWindow().getAttributes().windowAnimations = R.style.animMaschere;
        opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());	
        setContentView(R.layout.record_lista); 
        schermata = findViewById(R.id.llMaschera);
        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();
        init();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);         
	}

	/**
	 * Reloading on every resume makes the list reflect changes made while another screen was in
	 * front.
	 */
	protected void onResumeMiglioriRisultati() 
	{		
		super.onResume();
		caricaDiari();
	}
	
	/** Inizializza i vari componenti della maschera
	 */
	private void init ()
	{				
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
			
		// Animazione aprire oggetto
		itemEdit = Util.animItemEdit(this);
		itemEdit.setAnimationListener(new Animation.AnimationListener()
		{

			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			// Al termine dell'animazione apre il dettaglio dei record per l'esercizio in esecuzione
			public void onAnimationEnd(Animation animation) 
			{	
				Intent i = new Intent(MiglioriRisultati.this,RecordEsercizio.class);
				// The tag is the RISORSA value that AdapterListaPrestazioniEsercizi.bindView put
				// on the row.
				i.putExtra("RISORSA", (String) item.getTag());
				startActivity(i);
			}			
		});
		
		// Animazione escludere oggetto
		itemDelete = Util.animItemDelete(this);		
		itemDelete.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) 
			{				
				escludiDaListaRecord();
			}
			
		});		
	}	
	
	/** Carica i diari dal database
	 */
	private void caricaDiari ()
	{
		
		// CursorAdapter needs a column named _id, and ABS(RANDOM()) supplies one per grouped row.
		// Grouping by RISORSA gives one row per exercise. Sorting by WOG_BASE descending puts rows
		// with '1' before '0', and then sorts by description.
		cursorEsercizi =  db.rawQuery("SELECT ABS(RANDOM()) as _id, DIARIO_ESERCIZI.DES_ESER, " + 
													"DIARIO_ESERCIZI.RISORSA, " + 
													"ESERCIZI.WOG_BASE, " +
													"DIARIO_ESERCIZI.IND_TIPOATTREZZO" +															
													" FROM DIARIO_ESERCIZI" + 
													" LEFT JOIN DIARIO_SERIE ON (DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER) AND (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO)" + 
													" LEFT JOIN ESERCIZI ON (ESERCIZI.RISORSA = DIARIO_ESERCIZI.RISORSA)" + 
													" WHERE (((DIARIO_SERIE.MASSIMALE)>0)) GROUP BY DIARIO_ESERCIZI.RISORSA" + 
													" HAVING ((DIARIO_ESERCIZI.DES_ESER LIKE '%" + filtroRicerca + "%' AND ESERCIZI.FLG_BENCHMARK = '1'))" +
													" ORDER BY ESERCIZI.WOG_BASE DESC, DIARIO_ESERCIZI.DES_ESER",null);
    	
    	listaEsercizi = new AdapterListaPrestazioniEsercizi(this, cursorEsercizi);
        setListAdapter(listaEsercizi);
        // Registering again on each reload re-registers the same ListView.
        registerForContextMenu(getListView());
	}
	
	// Creiamo il menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_record, menu);
		
		AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Saved for escludiDaListaRecord, which runs later from the delete animation's end
		// listener.
		risorsaEsercizioSelezionato = rigaSelezionata.targetView.getTag().toString();
		menu.setHeaderTitle(getString(R.string.record));
		
		// Saved so the "escludi" menu action can animate this row.
		item = rigaSelezionata.targetView;					
	}
	
	/** Azioni voci di menu
	 */
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item)
	{
		boolean risultato = true;
		switch (item.getItemId())
		{
			case R.id.invia_screenshot: // Invia screenshot maschera
				Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			break;
			
			case R.id.escludi: // Escludi dalla lista record esercizio in questione
				// this.item is the row view field, because the MenuItem parameter shadows the name
				// item.
				this.item.startAnimation(itemDelete);				
			break;
			
			default: // Per gli altri casi lascia fare al sistema
				risultato = super.onMenuItemSelected(featureId, item);				
			break;			
		}
		return (risultato);
	}
	
	/** Esclude l'esercizio selezionato dalla lista dei record
	 */
	private void escludiDaListaRecord()
	{	
		// The resource name is bound as a parameter. Reloading afterwards drops the exercise,
		// because the query keeps only FLG_BENCHMARK '1'.
		db.execSQL("UPDATE ESERCIZI SET FLG_BENCHMARK = '0'  WHERE RISORSA = ?", new Object[] { risorsaEsercizioSelezionato });
		caricaDiari ();
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);		
		// Stored for the edit animation's end listener, which reads this view's tag.
		this.item = v;		
		item.startAnimation(itemEdit);
	}
	
	/**
	 * The cursor and database are closed only here, so they stay usable through every resume and
	 * reload before destruction.
	 */
	protected void onDestroyMiglioriRisultati() 
	{
		super.onDestroy();
		cursorEsercizi.close();
		db.close();
		sqliteHelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);		
		return true;
	}
   
	public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
       // Kiwi gets the result first, and the superclass handles it only when Kiwi returns false.
       if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
           super.onActivityResult(requestCode, resultCode, data);
   }
   
   /**
    * The screen's own setup, including super.onCreate, runs before Kiwi.onCreate.
    */
   public void onCreate(Bundle savedInstanceState)
   {	          
       onCreateMiglioriRisultati(savedInstanceState);
       Kiwi.onCreate(this, true);
   }

   public Dialog onCreateDialog(int id)
   {	          
       // Kiwi's dialog is used when it returns one. Otherwise the default dialog creation runs.
       Dialog dialog = Kiwi.onCreateDialog(this, id);
       return dialog == null ? super.onCreateDialog(id) : dialog;
   }

   public Dialog onCreateDialog(int id, Bundle bundle)
   {	          
       Dialog dialog = Kiwi.onCreateDialog(this, id);
       return dialog == null ? super.onCreateDialog(id, bundle) : dialog;
   }

   public void onDestroy()
   {	          
       onDestroyMiglioriRisultati();
       Kiwi.onDestroy(this);
   }
   
   public void onPause()
   {
       super.onPause();
       Kiwi.onPause(this);
   }
   
   public void onResume()
   {
	   onResumeMiglioriRisultati();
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
