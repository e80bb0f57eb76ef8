/*
 * Lists training volume per session date and muscle group, where the volume is the sum of weight ×
 * reps × the group's SPOSTAMENTO factor, rounded to one decimal. Two filters feed the query: a
 * spinner that sets a row limit and a dialog that picks one muscle group. Both store their choice
 * in a field and call caricaDiari, which rebuilds the cursor and adapter. Tapping a row loads that
 * date's DIARIO_SCHEDA record and opens DiarioAllenamentiEdit with it. onCreate and onDestroy
 * delegate to onCreateVolumiPerGruppiLista and onDestroyVolumiPerGruppiLista, and every lifecycle
 * callback is also forwarded to Kiwi.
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

/**
 * Activity lista volumi per gruppi muscolari 
 */
public class VolumiPerGruppiLista extends ListActivity{

	private Cursor cursorVolumiPerGruppi;
	private View schermata;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private SchedaDiario datiSchedaDiario =  new SchedaDiario();
	private Spinner tvFiltro;
	/**
	 * SQL tail appended after ORDER BY; the default "LIMIT 10" matches spinner position 0.
	 */
	private String filtroDiari = "LIMIT 10";
	private AdapterListaVolumiGruppi listaDiari;
	private Cursor gruppi;
	private Spinner spinnerGruppoMuscolare;
	private int idGruppoFiltrato = -1;					//-1 per mostrare tutti i gruppi
	/**
	 * Stays 0 until the dialog spinner's first selection event has passed, so that automatic event
	 * is ignored.
	 */
	private int finito = 0;


	protected void onCreateVolumiPerGruppiLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diario_intensita_lista);

		schermata = findViewById(R.id.llMaschera);

		//DB
		sqliteHelper = new GymmeDB(this);
		// Kept open for the whole activity and closed in onDestroyVolumiPerGruppiLista; every
		// query in this class runs on it.
		db = sqliteHelper.getWritableDatabase();

		// init registers the limit listener before the first load, so later spinner selections can
		// rebuild the list.
		init();
		caricaDiari();
	}


	private void init() {

		tvFiltro = (Spinner) findViewById(R.id.tvFiltro);
		
		tvFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Maps the selected item id to a limit: 0 keeps 10 rows, 1 keeps 30, and 2 drops
				// the limit. Any other id keeps the previous value.
				if(tvFiltro.getSelectedItemId()==0)filtroDiari = "LIMIT 10";
				if(tvFiltro.getSelectedItemId()==1)filtroDiari = "LIMIT 30";
				if(tvFiltro.getSelectedItemId()==2)filtroDiari = " ";
				caricaDiari();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}


		});		


	}


	private void caricaDiari() {

		// LEFT JOINs go from each set to its exercise (by PRG_ESER and PRG_DIARIO), to the session
		// and to the muscle group. GROUP BY then gives one row per date and group, e.g. 50 kg × 10
		// reps with SPOSTAMENTO 0.5 adds 250. The optional WHERE must sit before GROUP BY and the
		// limit after ORDER BY. DIARIO_SCHEDA._id is selected as _id, which the adapter and
		// onListItemClick use.
		cursorVolumiPerGruppi = db.rawQuery("SELECT DIARIO_SCHEDA._id, DIARIO_SCHEDA.DATA, " +
				"DIARIO_ESERCIZI.COD_GRUPPO, "+
				"round(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP * GRUPPI_MUSCOLARI.SPOSTAMENTO),1) AS PESO_TOT_SERIE, "+
				"GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO, "+
				"GRUPPI_MUSCOLARI.SPOSTAMENTO AS SPOSTAMENTO FROM DIARIO_SERIE " +
				"LEFT JOIN DIARIO_ESERCIZI ON "+
				"(DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) AND "+
				"(DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) "+
				"LEFT JOIN DIARIO_SCHEDA ON "+ 
				"(DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "+
				"LEFT JOIN GRUPPI_MUSCOLARI ON " +
				"(DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) "+
				filtroGruppo() +
				"GROUP BY DIARIO_SCHEDA.DATA, "+
				"DIARIO_ESERCIZI.COD_GRUPPO ORDER BY DIARIO_SCHEDA.DATA DESC " + filtroDiari , null);
		// A new cursor and adapter are built on every reload, and the cursor is tied to the
		// activity lifecycle.
		startManagingCursor(cursorVolumiPerGruppi);	
		listaDiari = new AdapterListaVolumiGruppi(this, cursorVolumiPerGruppi);
		setListAdapter(listaDiari);

	}


	private String filtroGruppo() {
		// An empty string leaves the query unfiltered when idGruppoFiltrato is -1.
		String filtro = "";
		if(idGruppoFiltrato != -1)
			filtro = "WHERE DIARIO_ESERCIZI.COD_GRUPPO = '" + idGruppoFiltrato + "' ";
		return filtro;
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// id is the row's _id column, that is DIARIO_SCHEDA._id from the volume query.
		Cursor datiDiarioScheda = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE _id = " + (int)id,null);

		// If no record matches, the reused datiSchedaDiario field keeps whatever a previous click
		// loaded, and the edit screen still opens.
		if(datiDiarioScheda.getCount()>0){
			datiDiarioScheda.moveToFirst();
			datiSchedaDiario.valorizzaCampiDaRecord(datiDiarioScheda);
		}

		// Closed here because the values have already been copied into datiSchedaDiario.
		datiDiarioScheda.close();

		Intent i = new Intent(this, DiarioAllenamentiEdit.class);
		i.putExtra("datiSchedaDiario", datiSchedaDiario);
		this.startActivity(i);


	}


	/**
	 * Called from onDestroy; it closes both cursors before the database and the helper that own
	 * them.
	 */
	protected void onDestroyVolumiPerGruppiLista() {
		super.onDestroy();
		if(cursorVolumiPerGruppi != null) cursorVolumiPerGruppi.close();
		if(gruppi != null) gruppi.close();
		db.close();
		sqliteHelper.close();	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_gruppi, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean success = true;
		switch(item.getItemId()){
		case R.id.invia_screenshot:
			// Shares a screenshot of the llMaschera view.
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			break;
		case R.id.filtra:
			dialogoImportAllenamento();
			break;	
		case R.id.tutti:
			// Drops the group filter and reloads with the current row limit.
			idGruppoFiltrato = -1;
			caricaDiari();
			break;
		default:
			success = super.onMenuItemSelected(featureId, item);
		}
		return success;
	}

	/**
	 * Shows a dialog whose spinner lists the muscle groups. The spinner position, not the row's
	 * id, becomes idGruppoFiltrato, e.g. position 2 filters on COD_GRUPPO '2', with groups ordered
	 * by _id.
	 */
	private void dialogoImportAllenamento(){
		final Dialog dialog = new Dialog(VolumiPerGruppiLista.this);
		dialog.setContentView(R.layout.dialogo_filtro_gruppo);
		dialog.setTitle(getString(R.string.filtra_gruppo));
		// Reset on each opening so the automatic first selection of this new spinner is skipped
		// again.
		finito = 0;

		spinnerGruppoMuscolare = (Spinner) dialog.findViewById(R.id.spinnerGruppoMuscolare);

		spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinnerSemplice(VolumiPerGruppiLista.this, listaGruppi()));
		spinnerGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// la prima selezione è quella automatica all'apertura del dialogo
				if(finito == 1){
					idGruppoFiltrato = position;
					caricaDiari();
					dialog.dismiss();
				}
				// Set after the check so that only the first event is skipped; every later
				// selection filters, reloads and closes the dialog.
				finito = 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.show();

	}

	private Cursor listaGruppi(){
		// Stored in the field so onDestroy can close it; each opening of the dialog replaces it.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();
		startManagingCursor(gruppi);
		return gruppi;
	}	


	/*             KIWI                */

	private void onActivityResultVolumiPerGruppiLista(int requestCode, int resultCode, Intent intent) {
		// Only forwards to the superclass; it runs when Kiwi does not handle the result.
		super.onActivityResult(requestCode, resultCode, intent);

	}		
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Kiwi gets the result first, and the activity sees it only when Kiwi returns false.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, intent) == false) {
			onActivityResultVolumiPerGruppiLista(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity setup, including super.onCreate, runs before Kiwi.onCreate.
		onCreateVolumiPerGruppiLista(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {

		// A dialog built by Kiwi for this id wins; otherwise the superclass builds it.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;

		return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		// Same order as the single-argument overload, with the Bundle passed only to the
		// superclass.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;

		return super.onCreateDialog(id, bundle);
	}

	@Override
	public void onDestroy() {
		// Closes cursors and the database through super.onDestroy first, then notifies Kiwi.
		onDestroyVolumiPerGruppiLista();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		// Each of these callbacks runs the superclass first, then forwards to Kiwi.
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
