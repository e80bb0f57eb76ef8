/*
 * Shows a menu of muscle-group charts: a spinner lists every row of GRUPPI_MUSCOLARI, another
 * picks the time span, and eight buttons open pie or bar chart activities. Choosing a group passes
 * its spinner position to GruppoMuscolare.val. That object then goes to the four per-group bar
 * charts along with the period keyword, while the three pie charts get only the period and the
 * recovery chart gets no extras. At startup listaDiari checks DIARIO_SCHEDA, and when that table
 * is empty nessunDiario makes every chart button show a toast instead. The database, helper and
 * group cursor are closed in onDestroy, and lifecycle callbacks are forwarded to Kiwi.
 */
package brasatec.software.gymme.grafici;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.AdapterGruppiMuscolariSpinnerSemplice;
import brasatec.software.gymme.anagrafichedibase.GruppoMuscolare;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class GraficiGruppiMenu extends Activity {

	private Opzioni opzioni;

	private Spinner spPeriodo, spGruppoMuscolare;

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor gruppi;

	private TextView	tvIntensita, tvVolumi, tvIntensitaVolumi, tvIntensitaBarMese, tvIntensitaBarGiorno,
	tvVolumiBarMese, tvVolumiBarGiorno, tvRecuperoBar, tvTitolo;

	private String periodo;
	
	/**
	 * Spinner position of the chosen group, reset to -1 when the spinner reports no selection.
	 */
	int idGruppoFiltrato = -1;
	
	private View schermata;

	/**
	 * Filled through val by the spinner listener and sent as an extra to the per-group bar charts,
	 * so it holds the group loaded last, or its freshly constructed state if none has been loaded.
	 */
	private GruppoMuscolare gruppoMuscolare;
	
	/**
	 * Set by listaDiari when DIARIO_SCHEDA has no rows, after which every chart button only shows
	 * a toast.
	 */
	private boolean nessunDiario = false;




	/**
	 * Does the activity setup for onCreate, which calls Kiwi.onCreate afterwards;
	 * requestWindowFeature precedes setContentView because Android requires window features to be
	 * requested before content is set.
	 */
	protected void onCreateGraficiGruppiMenu(final Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		opzioni = new Opzioni(this);

		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		getWindow().getAttributes().windowAnimations = R.style.animMaschere;

		setContentView(R.layout.menu_grafici_gruppi);

		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(GraficiGruppiMenu.this);
		// Kept open for the activity's whole life because the group cursor and GruppoMuscolare.val
		// both use it; onDestroyGraficiGruppiMenu closes it.
		db = sqliteHelper.getWritableDatabase();

		// Created before init installs the spinner listener that fills it.
		gruppoMuscolare = new GruppoMuscolare();

		periodo = "ANNO";

		init();
		
		// Runs after init, so the group spinner is filled even when there is no diary; the flag
		// only blocks the chart buttons.
		listaDiari();


	}




	private void init(){

		tvIntensita = (TextView) findViewById(R.id.tvIntensita);
		tvIntensita.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvVolumi = (TextView) findViewById(R.id.tvVolumi);
		tvVolumi.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvIntensitaVolumi = (TextView) findViewById(R.id.tvIntensitaVolumi);
		tvIntensitaVolumi.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvIntensitaBarMese = (TextView) findViewById(R.id.tvIntensitaBarMese);
		tvIntensitaBarMese.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvIntensitaBarGiorno = (TextView) findViewById(R.id.tvIntensitaBarGiorno);
		tvIntensitaBarGiorno.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvVolumiBarMese = (TextView) findViewById(R.id.tvVolumiBarMese);
		tvVolumiBarMese.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvVolumiBarGiorno = (TextView) findViewById(R.id.tvVolumiBarGiorno);
		tvVolumiBarGiorno.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvRecuperoBar = (TextView) findViewById(R.id.tvRecuperoBar);
		tvRecuperoBar.setTypeface(Util.fontIcone(GraficiGruppiMenu.this));

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(GraficiGruppiMenu.this));
		Util.gradTestoArancione(tvTitolo);

		spPeriodo = (Spinner) findViewById(R.id.spPeriodo);
		// Preselects the second period entry, which periodo() reads again at each button press.
		spPeriodo.setSelection(1);

		spGruppoMuscolare = (Spinner) findViewById(R.id.spGruppoMuscolare);
		// The adapter receives the cursor from listaGruppi, which holds every muscle group ordered
		// by _id.
		spGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinnerSemplice(GraficiGruppiMenu.this, listaGruppi()));
		spGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

				// The spinner position, not the row id, identifies the group: it is stored, then
				// passed to val as a string, so position 2 is passed as "2".
				idGruppoFiltrato = position;
				gruppoMuscolare.val(sqliteHelper, String.valueOf(position)); // Carico i dati del gruppo muscolare selezionato
				// The title shows the loaded group's description in parentheses after the
				// grafici_gruppi string.
				setTitle(getString(R.string.grafici_gruppi) + " (" + gruppoMuscolare.getDES_GRUPPO() + ")");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){

				// With nothing selected, the index and title fall back, but gruppoMuscolare keeps
				// the last loaded group.
				idGruppoFiltrato = -1;
				setTitle(getString(R.string.grafici_gruppi));

			}
		});

	}




	/**
	 * 
	 * INTENSITA' ALLENAMENTO PER TUTTI I GRUPPI GRAFICI PIE
	 * 
	 */

	public void GruppiIntensitaPie(View v){

		// Pie chart buttons check nessunDiario and otherwise send only the period keyword.
		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, GPieChartIntensita.class);

			i.putExtra("periodo", periodo());

			startActivity(i);

		}

	}




	/**
	 * 
	 * VOLUME ALLENAMENTO PER TUTTI I GRUPPI GRAFICI PIE
	 * 
	 */

	public void GruppiVolumiPie(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, GPieChartVolume.class);

			i.putExtra("periodo", periodo());

			startActivity(i);

		}

	}




	/**
	 * 
	 * INTENSITA' ALLENAMENTO VOLUME ALLENAMENTO PER TUTTI I GRUPPI GRAFICI PIE
	 * 
	 */

	public void GruppiIntensitaVolumiPie(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, GPieChartIntensitaVolume.class);

			i.putExtra("periodo", periodo());

			startActivity(i);

		}

	}




	/**
	 * 
	 * INTENSITA' ALLENAMENTO LIVELLO GRUPPO MUSCOLARE MENSILE GRAFICI BAR
	 * 
	 */

	public void GruppiIntensitaBarMese(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, GBarChartIntensitaMese.class);

			// The GruppoMuscolare travels as an Intent extra, so it must be Serializable or
			// Parcelable for putExtra to accept it; each per-group bar chart also gets the period.
			i.putExtra("gruppoMuscolare", gruppoMuscolare);

			i.putExtra("periodo", periodo());

			startActivity(i);

		}

	}




	/**
	 * 
	 * INTENSITA' ALLENAMENTO LIVELLO GRUPPO MUSCOLARE GIORNALIERO GRAFICI BAR
	 * 
	 */

	public void GruppiIntensitaBarGiorno(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, GBarChartIntensitaGiorno.class);

			i.putExtra("gruppoMuscolare", gruppoMuscolare);

			i.putExtra("periodo", periodo());

			startActivity(i);

		}

	}




	/**
	 * 
	 * VOLUME ALLENAMENTO LIVELLO GRUPPO MUSCOLARE MENSILE GRAFICI BAR
	 * 
	 */

	public void GruppiVolumiBarMese(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, GBarChartVolumeMese.class);

			i.putExtra("gruppoMuscolare", gruppoMuscolare);

			i.putExtra("periodo", periodo());

			startActivity(i);

		}

	}




	/**
	 * 
	 * VOLUME ALLENAMENTO LIVELLO GRUPPO MUSCOLARE GIORNALIERO GRAFICI BAR
	 * 
	 */

	public void GruppiVolumiBarGiorno(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, GBarChartVolumeGiorno.class);

			i.putExtra("gruppoMuscolare", gruppoMuscolare);

			i.putExtra("periodo", periodo());

			startActivity(i);

		}

	}




	/**
	 * 
	 * RECUPERO LIVELLO GRUPPO MUSCOLARE
	 * 
	 */

	public void GruppiRecuperoBar(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			// The recovery chart is started with neither a period nor a group.
			Intent i = new Intent(this, GBarChartRecupero.class);

			startActivity(i);

		}

	}




	// onDestroy
	protected void onDestroyGraficiGruppiMenu(){

		super.onDestroy();

		// Cleanup runs after super.onDestroy in this order: the group cursor, then the database,
		// then the helper.
		gruppi.close();
		db.close();
		sqliteHelper.close();

	}




	// Interrogo SQLite e riempo la spinner a schermo
	@SuppressWarnings("deprecation")
	private Cursor listaGruppi(){

		// Lists every muscle group ordered by _id; moveToFirst positions the cursor before the
		// adapter reads it.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();

		// The activity deactivates, requeries and closes this cursor along with its own lifecycle.
		startManagingCursor(gruppi);

		return gruppi;

	}




	/**
	 * Maps the period spinner's selected id to a keyword: 0 gives MESE, 1 TREMESI, 2 ANNO and 3
	 * TUTTO. Any other id leaves the field unchanged, so a first such call returns ANNO.
	 */
	private String periodo(){

		if(spPeriodo.getSelectedItemId() == 0){

			periodo = "MESE";

		}
		if(spPeriodo.getSelectedItemId() == 1){

			periodo = "TREMESI";

		}
		if(spPeriodo.getSelectedItemId() == 2){

			periodo = "ANNO";

		}
		if(spPeriodo.getSelectedItemId() == 3){

			periodo = "TUTTO";

		}

		return periodo;

	}
	
	
	
	
	/**
	 * Only the row count matters here: an empty DIARIO_SCHEDA sets nessunDiario, and the cursor is
	 * closed at once because its rows are never read.
	 */
	private void listaDiari(){
		
		Cursor esercizi = db.rawQuery("SELECT * FROM DIARIO_SCHEDA ORDER BY DATA DESC", null);
		
		if(esercizi.getCount() == 0){
			
			nessunDiario = true;
			
		}
		
		esercizi.close();
		
	}




	/**
	 * 
	 * MENU CONDIVIDI
	 * 
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// Inflates the condividi menu, whose screenshot item is handled in onMenuItemSelected.
		inflater.inflate(R.menu.condividi, menu);

		return true;

	}




	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){

		switch(item.getItemId()){

			case R.id.invia_screenshot:
				// Shares a capture of the llMaschera root view, passing this class's name string
				// along with it.
				Util.condividiScreenshot(schermata, GraficiGruppiMenu.this.getClass().toString(), GraficiGruppiMenu.this);
				return true;

		}

		// Items other than the screenshot fall through to the default handling.
		return super.onMenuItemSelected(featureId, item);

	}




	/**
	 * 
	 * END MENU CONDIVIDI
	 * 
	 */




	/**
	 * 
	 * METODI IN OVERRIDE PER IL CODICE SPECIFICO DI AMAZON KIWI
	 * 
	 */

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		// Kiwi handles the result first; the superclass runs only when Kiwi returns false.
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}




	@Override
	public void onCreate(final Bundle savedInstanceState){
		// Activity setup, including super.onCreate, completes before Kiwi is notified.
		onCreateGraficiGruppiMenu(savedInstanceState);

		Kiwi.onCreate(this, true);
	}




	@Override
	public Dialog onCreateDialog(final int id){
		// A non-null dialog from Kiwi takes precedence; otherwise the default implementation
		// builds one.
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}




	@Override
	public Dialog onCreateDialog(final int id, final Bundle args){
		// The Bundle goes only to the default implementation, not to Kiwi.
		final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		return kiwiDialog != null ? kiwiDialog : super.onCreateDialog(id, args);
	}




	@Override
	public void onDestroy(){
		// Database resources are released before Kiwi.onDestroy is called.
		onDestroyGraficiGruppiMenu();

		Kiwi.onDestroy(this);
	}




	@Override
	public void onPause(){
		// Pause, resume, start and stop each call the superclass before Kiwi.
		super.onPause();
		Kiwi.onPause(this);
	}




	@Override
	public void onResume(){
		super.onResume();
		Kiwi.onResume(this);
	}




	@Override
	public void onStart(){
		super.onStart();
		Kiwi.onStart(this);
	}




	@Override
	public void onStop(){
		super.onStop();
		Kiwi.onStop(this);
	}

}
