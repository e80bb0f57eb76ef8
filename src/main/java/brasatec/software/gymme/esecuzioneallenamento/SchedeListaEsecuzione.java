/*
 * Activity that lists the cards of the workout passed in its Intent and starts the one the user
 * picks. onCreate delegates to onCreateSchedeListaEsecuzione, which opens the database, reads the
 * workout and current card from the extras, loads the cards ordered by PRG_SCHEDA and scrolls
 * toward the current one. Tapping a row reloads the selected card. The Avanti button animates the
 * selected row, and when that animation ends the card is started if it has exercises; otherwise a
 * warning is shown. Creation, start, resume, pause, stop, destroy, dialogs and activity results
 * are also passed to Kiwi.
 */
package brasatec.software.gymme.esecuzioneallenamento;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.allenamenti.Selezioni;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class SchedeListaEsecuzione extends ListActivity {
    private Cursor schede;
	private GymmeDB sqliteHelper; 
	private SQLiteDatabase db;
	private AdapterSchedeListaEsecuzione listaSchede;
	private Selezioni selezioni;
	private Scheda scheda=new Scheda();
	private Button pulsanteAvanti;
	/**
	 * Row that the Avanti animation plays on. It starts as the whole ListView and is replaced by
	 * each tapped row.
	 */
	private View item;
	private View schermata; //usata per la condivisione
	private TextView tvTestoWizard;

	private Animation itemEditAnimation;
	private AllenamentoDTO all;
	private Opzioni opzioni;

    protected void onCreateSchedeListaEsecuzione(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.esecuzione_scelta_schede_lista);
	    schermata=this.findViewById(R.id.llMaschera);
	    // init must come first because it creates selezioni and the listeners. bundle then
	    // replaces the placeholder all and scheda with the extras that valorizzaLista and the
	    // listeners read.
	    init();
		bundle();
		
	    selezioni.setIdScheda(scheda.get_id());

		valorizzaLista();
    }
	private void init(){
	    sqliteHelper = new GymmeDB(this);
	    db = sqliteHelper.getWritableDatabase();
		selezioni=new Selezioni(this);
		all = new AllenamentoDTO();

		
	    pulsanteAvanti=(Button) this.findViewById(R.id.btAvanti);
	    pulsanteAvanti.setOnClickListener(
	    		new View.OnClickListener() { 
	    			public void onClick(View v) {
						pulsanteAvanti.startAnimation(Util.animPulsanti(SchedeListaEsecuzione.this));
	    				item.startAnimation(itemEditAnimation);
	    				   
	    		} 
	    	} 
	    );

		tvTestoWizard=(TextView) this.findViewById(R.id.tvTestoWizard);
		tvTestoWizard.startAnimation(Util.animTestoWizard(this));

		itemEditAnimation = Util.animItemEdit(this);

		itemEditAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {


			}

			public void onAnimationRepeat(Animation animation) {

			}

			// Navigation waits for the animation to finish. finish() removes this list, so going
			// back does not return to it.
			public void onAnimationEnd(Animation animation) {

				if(schedaEseguibile()){
					Intent i = new Intent(SchedeListaEsecuzione.this, EsecuzioneAllenamentoDiOggi.class);
					i.putExtra("DatiScheda", scheda);
					i.putExtra("DatiAllenamento",all);

					startActivity(i);
					SchedeListaEsecuzione.this.finish();
				}else{
					Toast.makeText(SchedeListaEsecuzione.this, getString(R.string.warning_scheda_vuota), Toast.LENGTH_LONG).show();

				}
				
				
			}
		});

	    // Until a row is tapped, pressing Avanti animates the whole list and runs the card
	    // received in the extras.
	    item= this.getListView();

	}
	private void bundle() {
	    // Both "allenamento" and "scheda" extras are required; with no extras bundle, getExtras()
	    // returns null and this line throws.
	    all = (AllenamentoDTO) this.getIntent().getExtras().getSerializable("allenamento");
		scheda = (Scheda) this.getIntent().getExtras().getSerializable("scheda");

	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		item=v;
		item.startAnimation(Util.animItemSelected(v.getContext()));
		// The list id is cast to int and used as the card _id, both for the saved selection and
		// for reloading scheda.
		selezioni.setIdScheda((int) id);
		scheda.val((int) id,this);
	    schede.requery();
		
	}
	
	public boolean schedaEseguibile(){
		boolean eseguibile = false;
		// The HAVING clause keeps only this card's group. A card with no exercises produces no
		// group, so zero rows means it cannot be run.
		Cursor c = db.rawQuery("SELECT _id_scheda, Count(PRG_ESER) AS ContaEsercizi FROM ALLENAMENTI_ESERCIZI GROUP BY _id_scheda HAVING _id_scheda = " + scheda.get_id(), null);
		if(c.getCount()>0){
			eseguibile=true;
		}
		c.close();
	
		return eseguibile;
	}
	private void valorizzaLista(){
	    ricaricaSchede();

	    startManagingCursor(schede);
	    // Setup the list adapter
	    listaSchede= new AdapterSchedeListaEsecuzione(this, schede);
	    setListAdapter(listaSchede);
	    listaSchede.notifyDataSetChanged();
		// Posted to the list's queue so the scroll runs after the adapter is attached.
		getListView().post(new Runnable() {
			@Override
			public void run() {
				getListView().smoothScrollToPosition(posizioneProssimaScheda());

			}
		});

	}
	
	
	/**
	 * Serve a visualizzare la scheda successiva
	 */
	private int posizioneProssimaScheda(){
		// Returns the current card's PRG_SCHEDA, which is used directly as a list position, or 0
		// if the card is not found. Because rows are ordered by PRG_SCHEDA, a value of 2 reaches
		// the third row only when numbering starts at 0 without gaps.
		int i=0;
		Cursor c = db.rawQuery("SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = "+scheda.get_id(),null);
    	if(c.getCount()>0){
    		c.moveToFirst();
    		i=c.getInt(c.getColumnIndex("PRG_SCHEDA"));
    	}
    	c.close();
		return i;
	}
	
	private void ricaricaSchede(){
		  schede = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = "+all.get_id()+" ORDER BY PRG_SCHEDA", null);

	}
	/**
	 * Closes the card cursor, then the connection and helper opened in init.
	 */
	protected void onDestroySchedeListaEsecuzione() {
	    super.onDestroy();
	    schede.close();
	    db.close();
        sqliteHelper.close();
	    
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
		   boolean stato;
		   switch(item.getItemId()){

		   case R.id.invia_screenshot:
			   
			   // Shares a screenshot of the llMaschera view, passing this class's name.
			   Util.condividiScreenshot(schermata,this.getClass().toString(),SchedeListaEsecuzione.this);
			   stato= true;
			   break;
		   default:
			   stato = super.onMenuItemSelected(featureId, item);
		   }
		   
		   return stato;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the superclass handles it only when Kiwi reports it
		// unhandled.
		if (! Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onCreate(Bundle bundle) {
		onCreateSchedeListaEsecuzione(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// A dialog built by Kiwi takes precedence; otherwise the default dialog for this id is
		// used.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		if (dialog != null) return dialog;
		return super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		if (dialog != null) return dialog;
		return super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		onDestroySchedeListaEsecuzione();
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
