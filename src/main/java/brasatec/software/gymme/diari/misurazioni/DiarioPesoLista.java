/*
 * Lists the weight entries stored in the DIARIO_PESO table, newest first, showing only rows with
 * TARGET = '0'. From this list the user can open, add and delete entries, flag them as exported or
 * not, and export them as CSV. Creation turns the idUtente extra into a WHERE prefix, opens one
 * writable database that is kept for the activity's life, and wires up the filter spinner and the
 * delete animation. Each resume rebuilds the cursor and the count shown in the title. The
 * lifecycle overrides at the end run these helpers first and then pass the same event to Kiwi.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.DialogoExportCsv;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.ExportCsv;
import brasatec.software.gymme.util.Util;

public class DiarioPesoLista extends ListActivity {   
	
	private TextView tvTarget, tvNuovo, tvTitolo, tvExport;
	private Animation itemDelete;
	
	private GymmeDB sqliteHelper; 
	private SQLiteDatabase db;
	private Cursor cursorDiari;	
	
	/**
	 * filtroDiari is appended after ORDER BY: it is either a LIMIT clause or a blank for no limit.
	 * filtroUtente ends in AND, so another condition must always follow it in the query.
	 */
	private String  filtroDiari = "LIMIT 10", filtroUtente = "";
	/**
	 * An idUtente of 0 means no single user was passed. idRigaSelezionata is the row last picked
	 * by long press or click, and the edit, mark and delete actions read it.
	 */
	private int idUtente = 0, idRigaSelezionata;

	private Opzioni opzioni;
	private Spinner tvFiltro;
	private View schermata, item;


	/**
	 * bundle() must run before init(), because the spinner's first selection can call caricaDiari,
	 * which needs filtroUtente. The title feature must be requested before setContentView.
	 */
	protected void onCreateDiarioPesoLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni( this );
		setRequestedOrientation( opzioni.orientamentoLayoutParametro() );	 
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;

		setContentView(R.layout.diario_pesocorporeo_lista);
		schermata = findViewById( R.id.llMaschera );

		// ottengo il riferimento al database
		sqliteHelper = new GymmeDB(this);
		// This single handle stays open until onDestroyDiarioPesoLista closes it, and every query
		// and update in this class uses it.
		db = sqliteHelper.getWritableDatabase();			

		
		bundle();			
		init();			
	}
	/**
	 * Rebuilding the list on every resume makes entries saved in DiarioPesoEdit appear when the
	 * user returns to this screen.
	 */
	protected void onResumeDiarioPesoLista() {
		super.onResume();

		// riporto nella lista tutti i diari esistenti
		caricaDiari();
		titolo();
	}

	private void bundle() {
		Bundle bundle = getIntent().getExtras();

		// A missing idUtente key reads as 0. For example, 5 gives "_id_utente = 5 AND ", while 0
		// gives "_id_utente > 0 AND ", which covers every user with a positive id.
		idUtente = bundle.getInt("idUtente");
		if(idUtente != 0 ) filtroUtente = "_id_utente = " + idUtente +" AND ";
		else filtroUtente = "_id_utente > 0 AND ";
	}	
	private void init() {			
		tvTarget = (TextView) findViewById(R.id.tvTarget);	
		tvTarget.setTypeface( Util.fontIcone( this ) );
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);	
		tvNuovo.setTypeface( Util.fontIcone( this ) );
		tvExport = (TextView) findViewById(R.id.tvExport);	
		tvExport.setTypeface( Util.fontIcone( this ) );
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface( Util.fontGymme( this ) );

		Util.gradTestoArancione(tvTitolo);


		tvFiltro = (Spinner) findViewById(R.id.tvFiltro);
		tvFiltro.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {

						// Item ids 0, 1 and 2 select the last 10 rows, the last 30 rows or all
						// rows. With 2 the blank string leaves the query ending at DESC, so no
						// limit applies.
						if(tvFiltro.getSelectedItemId()==0) filtroDiari = "LIMIT 10";
						if(tvFiltro.getSelectedItemId()==1) filtroDiari = "LIMIT 30";
						if(tvFiltro.getSelectedItemId()==2) filtroDiari = " ";
						caricaDiari();
					}
					public void onNothingSelected(AdapterView<?> parent) {}
				}
				);		

		// The row is deleted only when the animation ends, so the animation plays on a row that is
		// still listed. idRigaSelezionata is read at that moment.
		itemDelete = Util.animItemDelete( this );
		itemDelete.setAnimationListener(
				new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) { eliminaVoceDiario( idRigaSelezionata ); }
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
				}
				);		
	}

	private void titolo() {		

		// The count has no user or TARGET filter, so it can differ from the number of rows listed.
		Cursor diari = db.rawQuery("SELECT COUNT(_id) AS NUM_DIARI FROM DIARIO_PESO", null);
		diari.moveToFirst();
		tvTitolo.setText( getString( R.string.diario_peso ) + " (" + diari.getInt(diari.getColumnIndex("NUM_DIARI"))  + ")" );	
		diari.close();
	}
	/**
	 * For example, idUtente 3 with the default filter runs SELECT * FROM DIARIO_PESO WHERE
	 * _id_utente = 3 AND TARGET = '0' ORDER BY DATA DESC LIMIT 10. Each call replaces cursorDiari,
	 * and later requery calls refresh only the newest cursor.
	 */
	private void caricaDiari() {

		// ottengo tutti i diari

		cursorDiari =  db.rawQuery( 
				"SELECT * FROM DIARIO_PESO "
						+ "WHERE " + filtroUtente + "TARGET = '0'"
						+ " ORDER BY DATA DESC "+ filtroDiari
						, null );

		startManagingCursor(cursorDiari);

		// istanzio l'adapter partendo dal cursor
		AdapterListaDiarioPeso listaDiarioPeso  = new AdapterListaDiarioPeso( 
				this, 
				cursorDiari );
		setListAdapter(listaDiarioPeso);

		// definisco l'utilizzo del context menu per il long-item-click
		registerForContextMenu( getListView() );		
	}

	
	

	/**
	 * This handles items from both the options menu and the context menu. Edit, single delete and
	 * the single-row mark actions use the id stored by onCreateContextMenu.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case R.id.nuovo:
			nuovoDiario();
			return true;

		case R.id.modifica:
			Intent intent = new Intent( this, DiarioPesoEdit.class );
			intent.putExtra("idDiarioPeso", idRigaSelezionata);
			intent.putExtra("tipoGestione", "EDIT");
			startActivity(intent);	
			
			return true;		

		case R.id.elimina:			
			confermaEliminazione();
			return true;			
			
		case R.id.eliminaEsportati:
			confermaEliminazioneEsportati();
			return true;

		case R.id.marcaTuttiEsportati:
			marcaTuttiEsportati();
			return true;

		case R.id.marcaTuttiNonEsportati:
			marcaTuttiNonEsportati();
			return true;
			
			
		case R.id.esportato:
			marcaEsportato();
			return true;

		case R.id.non_esportato:
			marcaNonEsportato();
			return true;			

		case R.id.invia_screenshot:
			Util.condividiScreenshot( schermata, this.getClass().toString(), this );
			return true;
			
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}	
	
	public void marcaEsportato(){		
		// requery reruns the current query so the list shows the changed flag.
		db.execSQL("UPDATE DIARIO_PESO SET IND_STATO_EXPORT ='1' WHERE _id =" + idRigaSelezionata );
		cursorDiari.requery();			
	}
	public void marcaNonEsportato(){		
		db.execSQL("UPDATE DIARIO_PESO SET IND_STATO_EXPORT ='0' WHERE _id =" + idRigaSelezionata );
		cursorDiari.requery();			
	}
	
	/**
	 * This update and the next have no WHERE clause, so they change every row of every user, goal
	 * rows included.
	 */
	public void marcaTuttiEsportati(){		
		db.execSQL("UPDATE DIARIO_PESO SET IND_STATO_EXPORT ='1'");
		cursorDiari.requery();			
	}
	public void marcaTuttiNonEsportati(){		
		db.execSQL("UPDATE DIARIO_PESO SET IND_STATO_EXPORT ='0'");
		cursorDiari.requery();			
	}
	
	
	private void nuovoDiario(){

		// Writing 1 into the field itself makes later calls pass 1 as well. filtroUtente, built in
		// bundle(), is not rebuilt.
		if(idUtente ==0) idUtente =1;

		Intent intent = new Intent( this, DiarioPesoEdit.class );

		intent.putExtra("tipoGestione", "NEW");
		intent.putExtra("idUtente", idUtente);

		Calendar dataCal = Calendar.getInstance();

		// The Calendar goes in as the data extra, holding the current time.
		intent.putExtra("data", dataCal);

		startActivity( intent );

	}

	/**
	 * Answering yes removes every row with IND_STATO_EXPORT = '1', whatever its user.
	 */
	private void confermaEliminazioneEsportati(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage( getString( R.string.warning_elimina_diari_esportati ) )
		.setTitle(R.string.elimina)
		.setIcon(android.R.drawable.ic_menu_help)
		.setCancelable(true)
		.setNegativeButton( getString( R.string.no ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { }
		} )
		.setPositiveButton( getString( R.string.si ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {  
				eliminaDiariEsportati();
			}
		} );
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		

		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_lista_diari, menu );

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle( getString( R.string.diario_peso ) ); 

		// The adapter's item id is cast to int. The row view is kept so that confermaEliminazione
		// can animate it.
		idRigaSelezionata = (int) info.id;
		item = info.targetView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_elimina_esportati, menu);

		return true;
	}	


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		idRigaSelezionata = (int)id;

		Intent intent = new Intent( this, DiarioPesoEdit.class );
		intent.putExtra("idDiarioPeso", idRigaSelezionata );
		intent.putExtra("tipoGestione", "EDIT");
		startActivity( intent );
	}

	protected void onDestroyDiarioPesoLista() {
		super.onDestroy();
		// The cursor is closed before the database and the helper that were opened in
		// onCreateDiarioPesoLista.
		cursorDiari.close();
		db.close();
		sqliteHelper.close();
	}

	public void confermaEliminazione(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage( getString( R.string.warning_elimina_diario ) )
		.setTitle(R.string.elimina)
		.setIcon(android.R.drawable.ic_menu_help)
		.setCancelable(true)
		.setNegativeButton( getString( R.string.no ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { }
		} )
		.setPositiveButton( getString( R.string.si ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {  
				// l'eliminazione avviene al termine dell'animazione
				item.startAnimation( itemDelete ) ;
			}
		} );

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * The title is refreshed as well, because the total count has just changed.
	 */
	private void eliminaVoceDiario( int idVoceDiario ){	
		db.delete("DIARIO_PESO", "_id=" + idVoceDiario  , null);                
		cursorDiari.requery();	
		titolo();
	}	
	private void eliminaDiariEsportati(){	
		db.delete("DIARIO_PESO", "IND_STATO_EXPORT = '1'", null);                
		cursorDiari.requery();	
		titolo();
	}

	public void nuovo( View view ){
		nuovoDiario();
	}

	/**
	 * Here 0 becomes 1 only in a local copy, so, unlike in nuovoDiario, the field stays 0.
	 */
	public void dialogoTarget( View view ){

		int utente = idUtente;

		if(utente == 0 ) utente = 1;

		// apro la maschera per decidere il target
		Intent intent = new Intent( this, DiarioPesoTarget.class );
		intent.putExtra("idUtente", utente );
		startActivity(intent);
	}

	/**
	 * colonneInLingua receives the SELECT, the semicolon-separated field names and their aliases
	 * built from translated labels. The WHERE and ORDER BY are appended to what it returns.
	 * Because filtroEsportati is empty, rows with a non-null DATA from all users, goal rows
	 * included, are exported in date order.
	 */
	public void exportCsv( View view ){
		String filtroEsportati = "";
		String selectDiari = 
				"SELECT DATA , PESO FROM DIARIO_PESO";
		String campi =
				" DATA ; PESO ";
		String alias =
				" DATA as [" + getString( R.string.data) + "] ;" +
				" PESO as [" + getString( R.string.peso_corporeo ) + "] ";

		ExportCsv csv = new ExportCsv( this );
		selectDiari = csv.colonneInLingua( selectDiari, campi, alias ) + filtroEsportati + " WHERE DATA NOT NULL ORDER BY DATA" ;		

		DialogoExportCsv invioCsvInMail = new DialogoExportCsv( this, selectDiari, "PESO" );		
		invioCsvInMail.dialogoInviaMail().show();
	}


@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Kiwi sees the result first, and the normal handling runs only when Kiwi returns false.
	if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
		// proceed with normal activity flow.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

@Override
public void onCreate(Bundle savedInstanceState) {
	// The screen's own setup runs before Kiwi.onCreate, so the database and views exist by the
	// time Kiwi runs.
	onCreateDiarioPesoLista(savedInstanceState);
	Kiwi.onCreate(this, true);
}

@Override
public Dialog onCreateDialog(int id) {
	// A dialog supplied by Kiwi for this id takes precedence over the default one.
	Dialog dialog = Kiwi.onCreateDialog(this, id);
	return (dialog != null) ? dialog : super.onCreateDialog(id);
}

@Override
public Dialog onCreateDialog(int id, Bundle args) {
	Dialog dialog = Kiwi.onCreateDialog(this, id);
	return (dialog != null) ? dialog : super.onCreateDialog(id, args);
}

@Override
public void onDestroy() {
	// The cursor and database are closed before Kiwi is notified.
	onDestroyDiarioPesoLista();
	Kiwi.onDestroy(this);
};

@Override
public void onPause() {
	super.onPause();
	Kiwi.onPause(this);
	};

@Override
public void onResume() {
	// The list is reloaded before Kiwi.onResume is called.
	onResumeDiarioPesoLista();
	Kiwi.onResume(this);
	};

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
