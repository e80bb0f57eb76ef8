/*
 * Lists one user's maximum lifts for the exercises flagged WOG_BASE = '1' and lets the user set a
 * weight by tapping a row. onCreate opens a writable database and reads idUtente from the intent.
 * init then adds any missing UTENTI_MASSIMALI row for each base exercise, listaMassimali loads
 * that user's rows, sorted by RISORSA, into AdapterListaMassimali, and titolo styles the header.
 * The list cursor and the database stay open while the screen is alive and are closed in
 * onDestroy.
 */
package brasatec.software.gymme.utente;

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
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class AnUtenteMassimali extends ListActivity {

	/**
	 * Opened writable because init inserts rows; it is closed together with sqliteHelper in
	 * onDestroyAnUtenteMassimali.
	 */
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	/**
	 * Kept open as a field because both the list adapter and DialogoMassimaleUtente read from it
	 * after listaMassimali returns.
	 */
	private Cursor max;
	private int idUtente;
	private TextView tvTitolo;
	private Opzioni opzioni;
	private View schermata;

	protected void onCreateAnUtenteMassimali(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		opzioni = new Opzioni(this);
    	setRequestedOrientation(opzioni.orientamentoLayoutParametro());
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.an_utente_massimali);	
		schermata = this.findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db =  sqliteHelper.getWritableDatabase();
		// The caller must supply the user id as an int extra under the key "idUtente".
		idUtente = getIntent().getExtras().getInt("idUtente");
		// init runs before listaMassimali so that the list already includes the rows just
		// inserted.
		init();
		listaMassimali();
		this.titolo();			
	}

	private void titolo(){
		this.tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		this.tvTitolo.setText(this.getString(R.string.massimali_esercizi_base));
		this.tvTitolo.setTypeface(Util.fontGymme(this));  	
		Util.gradTestoArancione(this.tvTitolo);
	}

	/** collega i massimali dell'utente per ogni esercizio con caratteristica "esercizio di base" */
	private void init(){
		Cursor c = db.rawQuery("SELECT _id, RISORSA, DES_ESER, IND_TIPOATTREZZO FROM ESERCIZI WHERE WOG_BASE ='1'", null);
		int contatore = 1;	
		Cursor verifica = null;
		if (c.getCount()>0){
			c.moveToFirst();
			// contatore counts from 1 to getCount, so each base exercise is visited exactly once
			// as the cursor advances.
			while (contatore <= c.getCount()){
				// The existing-row check matches on RISORSA and user, so repeated launches insert
				// nothing new: with 3 base exercises and 1 row already present, only 2 rows are
				// added.
				verifica =db.rawQuery("SELECT _id FROM UTENTI_MASSIMALI WHERE RISORSA = ? AND _id_utente ="+this.idUtente,
						new String[]{String.valueOf(c.getString(c.getColumnIndex("RISORSA")))});
				if (verifica.getCount()== 0) {
					// Only the identifying columns are inserted, so a new row starts with no PESO.
					db.execSQL("INSERT INTO UTENTI_MASSIMALI (_id_utente, RISORSA , DES_ESER , IND_TIPOATTREZZO) VALUES (?, ?, ?, ?)",
							new Object[]{
								this.idUtente,
								String.valueOf(c.getString(c.getColumnIndex("RISORSA"))),
								String.valueOf(c.getString(c.getColumnIndex("DES_ESER"))),
								String.valueOf(c.getString(c.getColumnIndex("IND_TIPOATTREZZO")))});					
				}
				c.moveToNext();
				contatore ++;}
			verifica.close();	
		}			
	c.close();	
	}

	private void listaMassimali(){
		// Ordering by RISORSA fixes the row order shown by the adapter.
		this.max = db.rawQuery("SELECT * FROM UTENTI_MASSIMALI WHERE _id_utente ="+this.idUtente+" ORDER BY RISORSA", null);
		AdapterListaMassimali massimali = new AdapterListaMassimali(this, max);
		this.setListAdapter(massimali);
		registerForContextMenu(this.getListView());
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		super.onListItemClick(l, v, position, id);
		// The row id doubles as the UTENTI_MASSIMALI _id, and the dialog receives both the shared
		// cursor and the weight currently stored for that row.
		DialogoMassimaleUtente diaologoMax = new DialogoMassimaleUtente(this, (int) id, this.max,peso((int) id));
		diaologoMax.dialogoRichiestaPeso().show();
	}

	/**
	 * Returns 0 when no row has the given _id; otherwise PESO is passed through
	 * Util.nullDoubleToZero.
	 */
	private double peso(int id){
		double p = 0;
		Cursor c = db.rawQuery("SELECT PESO FROM UTENTI_MASSIMALI WHERE _id ="+id, null);
		if (c.getCount()>0){
			c.moveToFirst();
			p =Util.nullDoubleToZero(c.getString(c.getColumnIndex("PESO")));
		}
		return p;
		
	}

	protected void onDestroyAnUtenteMassimali() {
		super.onDestroy();
		// The list cursor is closed before the database it reads from.
		this.max.close();
		this.db.close();
		this.sqliteHelper.close();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		boolean ret=false;
		switch(item.getItemId())
		{
			case R.id.invia_screenshot:
				Util.condividiScreenshot(this.schermata, this.getClass().toString(), this);
				ret=true;
				break;
			default:
				ret = super.onMenuItemSelected(featureId, item);
				break;
			}
		return ret;
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi handles the result first, and the superclass is called only when Kiwi returns
		// false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Runs this screen's setup, including the database work, before Kiwi's onCreate hook.
		onCreateAnUtenteMassimali(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// A dialog supplied by Kiwi takes precedence, and the superclass builds the dialog only
		// when Kiwi returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		onDestroyAnUtenteMassimali();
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
