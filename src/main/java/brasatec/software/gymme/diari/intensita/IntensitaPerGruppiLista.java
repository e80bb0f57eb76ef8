/*
 * Lists, for each training date and muscle group, the rounded sum of the INOL values of that day's
 * series, newest first. The rows shown are capped at 10, 30 or all by a spinner, and an
 * options-menu dialog can narrow them to one group. Every change of filter goes through
 * caricaDiari, which rebuilds the SQL from filtroGruppo() and filtroDiari and replaces the list
 * adapter. Tapping a row loads its DIARIO_SCHEDA record and opens DiarioAllenamentiEdit with it.
 * Each lifecycle callback runs its own helper or the superclass first, then forwards to Kiwi.
 */
package brasatec.software.gymme.diari.intensita;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.AdapterGruppiMuscolariSpinnerSemplice;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.DiarioAllenamentiEdit;
import brasatec.software.gymme.diari.allenamenti.SchedaDiario;
import brasatec.software.gymme.util.Util;

public class IntensitaPerGruppiLista extends ListActivity{
	
	/* Grafica varia */
	private View schermata;
		
	/* Lista */
	private AdapterListaIntensitaGruppi listaDiari;
	private Cursor cursorIntensitaPerGruppi;
	private Cursor gruppi;
	private Spinner tvFiltro;
	private Spinner spinnerGruppoMuscolare;
	
	/* Database */
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	/**
	 * Reused on every row tap; when no DIARIO_SCHEDA row matches, it still holds whatever an
	 * earlier tap loaded.
	 */
	private SchedaDiario datiSchedaDiario = new SchedaDiario();
	
	/* Globali */
	private String filtroDiari = "LIMIT 10";
	/**
	 * -1 means no group filter; any other value is put into the WHERE clause as the COD_GRUPPO to
	 * match.
	 */
	private int idGruppoFiltrato = -1;
	/**
	 * Reset to 0 each time the group dialog opens, so the selection listener ignores its first
	 * event.
	 */
	private int finito = 0;
	
	/**
	 * super.onCreate is called here because onCreate delegates to this method. The database must
	 * be open before init() and caricaDiari(), since the spinner listener also reloads the list.
	 */
	protected void onCreateIntensitaPerGruppiLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diario_intensita_lista);
		this.schermata = findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
	    db = sqliteHelper.getWritableDatabase();
		init();
		caricaDiari();
	}
	
	
	private void init(){
		tvFiltro = (Spinner)findViewById(R.id.tvFiltro);
		
		tvFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// Item id 0 gives "LIMIT 10", 1 gives "LIMIT 30" and 2 gives a blank, meaning no
				// limit; any other id keeps the previous clause.
				if (tvFiltro.getSelectedItemId() == 0) {
					filtroDiari = "LIMIT 10";
				} 
				if (tvFiltro.getSelectedItemId() == 1) {
					filtroDiari = "LIMIT 30";
				} 
				if (tvFiltro.getSelectedItemId() == 2) {
					filtroDiari = " ";
				} 
				caricaDiari();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	private void caricaDiari(){
		// filtroGruppo() sits between the joins and GROUP BY, and filtroDiari follows ORDER BY.
		// For example, group 3 with the 30 option ends "WHERE DIARIO_ESERCIZI.COD_GRUPPO = '3'
		// GROUP BY ... DESC LIMIT 30". DIARIO_SCHEDA._id becomes the row id that onListItemClick
		// receives.
		cursorIntensitaPerGruppi = db.rawQuery(
				"SELECT DIARIO_SCHEDA._id, DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.COD_GRUPPO, Round(Sum(DIARIO_SERIE.INOL),2) AS INOL, "
						+ "GRUPPI_MUSCOLARI.RISORSA AS RISORSA,"
						+ "GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO "
						+ "FROM DIARIO_SERIE "
						+ "LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) "
						+ "LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "
						+ "LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) " 
						+ filtroGruppo()
						+ "GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.COD_GRUPPO ORDER BY DIARIO_SCHEDA.DATA DESC " + filtroDiari, 
						null);

		// Each reload creates a new managed cursor and adapter; the activity lifecycle handles the
		// cursors replaced earlier.
		startManagingCursor(cursorIntensitaPerGruppi);
		listaDiari = new AdapterListaIntensitaGruppi(this,cursorIntensitaPerGruppi);
		setListAdapter(listaDiari);
	}
	
	/**
	 * Returns either an empty string or a clause ending in a space, so joining it to "GROUP BY"
	 * keeps the SQL well formed.
	 */
	private String filtroGruppo(){
		String filtro = "";
		if(idGruppoFiltrato != -1){
			filtro = "WHERE DIARIO_ESERCIZI.COD_GRUPPO = '"+idGruppoFiltrato+"' ";
		}
		return filtro;
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // id is the DIARIO_SCHEDA._id selected by caricaDiari, narrowed to int for the lookup.
        Cursor diarioScheda = db.rawQuery("SELECT * FROM DIARIO_SCHEDA "
    			+ "WHERE _id = "+(int)id, null);
        if (diarioScheda.getCount() > 0) {
        	diarioScheda.moveToFirst();
        	datiSchedaDiario.valorizzaCampiDaRecord(diarioScheda);

        }
        diarioScheda.close();
        
        Intent i = new Intent(this, DiarioAllenamentiEdit.class);
        i.putExtra("datiSchedaDiario", datiSchedaDiario);
        startActivity(i);
    }
	
	/**
	 * Closes the list cursor, the adapter's inol helper when the list had rows, and the group
	 * cursor, and only then the database and its helper.
	 */
	protected void onDestroyIntensitaPerGruppiLista(){
		super.onDestroy();
		if(cursorIntensitaPerGruppi != null){
			cursorIntensitaPerGruppi.close();
			if(cursorIntensitaPerGruppi.getCount()>0 && listaDiari.inol!=null){
				listaDiari.inol.chiudi();
			}
		}
		if(gruppi!=null) gruppi.close();
	    db.close();
	    this.sqliteHelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_gruppi, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(this.schermata, this.getClass().toString(), this);
			return true;
		case R.id.filtra:
			dialogoSceltaGruppo();
			return true;
		case R.id.tutti:
			// Clearing the group filter and reloading keeps the current row limit.
			idGruppoFiltrato = -1;
			caricaDiari();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	
	private void dialogoSceltaGruppo(){
		final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogo_filtro_gruppo);
        dialog.setTitle(getString(R.string.filtra_gruppo));
        finito = 0;

		spinnerGruppoMuscolare=(Spinner)dialog.findViewById(R.id.spinnerGruppoMuscolare);
	    // The adapter is built on a fresh GRUPPI_MUSCOLARI cursor each time the dialog opens.
	    spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinnerSemplice(IntensitaPerGruppiLista.this, listaGruppi()));	
	    spinnerGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first selection fires when the spinner is shown; only later ones apply the filter
				if(finito==1){
					// The spinner position, not its row id, becomes the filter value.
					idGruppoFiltrato = position;
					caricaDiari();
					dialog.dismiss();
				}
				finito = 1;
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        dialog.show();
	}
	
	private Cursor listaGruppi() {
		// The cursor is kept in a field so onDestroy can close it, and it is moved to its first
		// row before the adapter reads it.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();
		startManagingCursor(gruppi);
		return gruppi;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the superclass sees it only when Kiwi does not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
			return;
	      }
	}
	@Override
	public void onCreate(Bundle bundle) {
		this.onCreateIntensitaPerGruppiLista(bundle);
		Kiwi.onCreate(this, true);
	}
	@Override
	public Dialog onCreateDialog(int kiwiDialog) {
		Dialog myDialog = Kiwi.onCreateDialog(this, kiwiDialog);
		// Falls back to the superclass dialog when Kiwi returns null for this id.
		return myDialog != null ? myDialog : super.onCreateDialog(kiwiDialog);
	}
	@Override
	public Dialog onCreateDialog(int kiwiDialog, Bundle bundle) {
		Dialog myDialog = Kiwi.onCreateDialog(this, kiwiDialog);
		return myDialog != null ? myDialog : super.onCreateDialog(kiwiDialog, bundle);
	}
	@Override
	public void onDestroy() {
		this.onDestroyIntensitaPerGruppiLista();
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
