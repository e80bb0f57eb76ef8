/*
 * Lists the exercises that share a superset with the exercise received in the intent. Tapping one
 * opens a follow-up screen chosen by the TIPO_GESTIONE extra: the settings screen, a video search,
 * or recent executions. On create it opens a writable database, reads the extras, then queries and
 * binds the list. On resume it queries again, and on destroy it closes the cursor, database and
 * helper. Each lifecycle event is handled locally first and then forwarded to Kiwi.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class DettagliSuperset extends ListActivity {

	/**
	 * Starts empty, is replaced by the intent extra in bundle, and is reloaded from the tapped row
	 * in onListItemClick before being passed on.
	 */
	private Esercizio eser = new Esercizio();
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	/**
	 * True only until the first bind, so the layout animation is attached once, not on every
	 * resume.
	 */
	private boolean animaLista = true;
	private AdapterDettagliSuperset listaEsercizi;
	private Cursor esercizi;
	private View schermata;
	private Opzioni opzioni;
	private static final int REGOLAZIONI = 1;
	/**
	 * Overwritten in bundle by the intent extra. The click handler compares it against SELETTORI,
	 * YOUTUBE and DIARI, so the extra must be present for a tap to do anything.
	 */
	private String TIPO_GESTIONE="NO";
	
	protected void onCreateDettagliSuperset(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting no title must happen before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		opzioni = new Opzioni(this);
		// Orientamento
		this.setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		setContentView(R.layout.esercizi_superset_lista);

		schermata = findViewById(R.id.llMaschera);
		
		//Gestione database
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		init();
		
		bundle();
		
		// Caricamento valori iniziali
		initVal();
	}

	private void init() {  		

	}
	
	/**
	 * Both extras are required, because getExtras() is dereferenced directly. The esercizio extra
	 * must be a serialized Esercizio.
	 */
	private void bundle() {
		//Esercizio
		eser = (Esercizio) getIntent().getExtras().getSerializable("esercizio");
		// TIPO GESTIONE
		TIPO_GESTIONE = getIntent().getExtras().getString("TIPO_GESTIONE");
	}
	
	private void initVal() {
		// Valorizza l'elenco degli esercizi del superset
		esercizi = db.rawQuery("SELECT  * FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = " + eser.get_id_scheda() + " AND SUPERSET_WNEXT = ? ORDER BY PRG_ESER", new String[] { String.valueOf(eser.getSUPERSET_WNEXT()) });
		// startManagingCursor ties the cursor to the activity lifecycle.
		startManagingCursor(esercizi);

		// With no matching rows, the exercise id is reset to 0 and the adapter is still built over
		// the empty cursor.
		if (esercizi.getCount() > 0) {
			esercizi.moveToFirst();
		} else
			eser.set_id(0);

		listaEsercizi = new AdapterDettagliSuperset(this, esercizi);
		setListAdapter(listaEsercizi);

		// Se attiva, inizia l'animazione della lista
		if (animaLista) {
			LayoutAnimationController animazione = AnimationUtils.loadLayoutAnimation(this, R.anim.listlayout_controller);
			getListView().setLayoutAnimation(animazione);
			animaLista = false;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// eser.val reloads eser from the tapped row id, so the extras passed on describe the
		// tapped exercise, not the one received. A TIPO_GESTIONE matching none of the three values
		// starts nothing and leaves this screen open.
		eser.val((int)id, this);
		
		// apri a selettori
		if (TIPO_GESTIONE.equals("SELETTORI")) {
			this.finish();
			// Apri regolazioni esercizio
			Intent intent = new Intent(this, EsecuzioneEsercizioRegolazioni.class);
			intent.putExtra("DatiEsercizio", eser);
			startActivityForResult(intent, REGOLAZIONI);
		}
		
		if (TIPO_GESTIONE.equals("YOUTUBE")) {
			this.finish();
			// Esercizio
			String desEser = eser.getDES_ESER().replace(" ", "%20");
			String url = "http://m.youtube.com/results?q="+desEser+"&sm=1"; 
		  	Intent link = new Intent(Intent.ACTION_VIEW);
		  	link.setData(Uri.parse(url));
		  	startActivity(link);   
		}
		
		if (TIPO_GESTIONE.equals("DIARI")) {
			this.finish();
			// Apri ultime esecuzioni esercizio
			Intent intent = new Intent(this, UltimeEsecEser.class);
			intent.putExtra("DatiEsercizio", eser);
			startActivity(intent);
		}
	}
	
	protected void onResumeDettagliSuperset() {
	    // Rebuilds the cursor and adapter on every resume, including the first one right after
	    // onCreate, and then requeries the new cursor.
	    super.onResume();
	    initVal();
	    esercizi.requery();
	}
	
	protected void onDestroyDettagliSuperset() {
		super.onDestroy();
		// Chiusura cursori
		if (esercizi != null){esercizi.close();}
		//Chiusura db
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
	    switch (item.getItemId()) {
	    case R.id.invia_screenshot:
	    		// Shares a screenshot of the llMaschera root view, labelled with this class's
	    		// name.
	    		Util.condividiScreenshot(schermata, this.getClass().toString(), this);
	            return true;
	    default:
	    			return super.onMenuItemSelected(featureId, item);
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi handles the result first; the superclass sees it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateDettagliSuperset(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyDettagliSuperset();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeDettagliSuperset();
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
	
} // fine Activity
