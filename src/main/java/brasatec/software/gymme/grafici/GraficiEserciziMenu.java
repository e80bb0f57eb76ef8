/*
 * Shows a menu of per-exercise progress charts: one spinner lists exercises that have diary sets
 * with a positive MASSIMALE and FLG_BENCHMARK '1', another picks the time span, and five buttons
 * open chart activities. Choosing an exercise reloads its id, description and RISORSA from
 * ESERCIZI into fields. Each button then sends those fields to its chart, together with the period
 * keyword, as Intent extras. When the exercise query returns no rows, nessunDiario is set and
 * every chart button shows a toast instead of opening a chart. The database, helper and exercise
 * cursor opened during creation are closed in onDestroy, and the lifecycle callbacks are also
 * forwarded to Kiwi.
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
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class GraficiEserciziMenu extends Activity {

	private Opzioni opzioni;

	private Spinner spPeriodo, spEserciziPerformance;

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor esercizi;

	private TextView tvMassimale, tvPesiMaxMinBar, tvRip, tvVolume, tvIntensita, tvTitolo;

	/**
	 * Period keyword sent to the chart activities; it starts as ANNO and is overwritten by
	 * periodo() only when the period spinner's selected id is 0 to 3.
	 */
	private String periodo;

	/**
	 * Holds the _id of the exercise row last loaded by valDatiEsercizio, and -1 until a row has
	 * been loaded.
	 */
	int idEsercizioSelezionato = -1;

	/**
	 * Description and RISORSA of the selected exercise, copied into every chart Intent; they keep
	 * their initial values until valDatiEsercizio finds a row.
	 */
	private String desEser = "", risorsa = "";

	/**
	 * Set by listaEsercizi when no exercise qualifies for charts, after which every chart button
	 * only shows a toast.
	 */
	private boolean nessunDiario = false;

	/**
	 * Root view captured when a screenshot is shared from the options menu.
	 */
	private View schermata;




	/**
	 * Does the activity setup for onCreate, which calls Kiwi.onCreate afterwards;
	 * requestWindowFeature comes before setContentView because Android requires window features to
	 * be requested before content is set.
	 */
	protected void onCreateGraficiEserciziMenu(final Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		opzioni = new Opzioni(this);

		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		getWindow().getAttributes().windowAnimations = R.style.animMaschere;

		setContentView(R.layout.menu_grafici_esercizi);

		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(GraficiEserciziMenu.this);
		// The database stays open for the activity's whole life, since the spinner cursor and
		// valDatiEsercizio both query it; onDestroyGraficiEserciziMenu closes it.
		db = sqliteHelper.getWritableDatabase();

		periodo = "ANNO";

		// init must run after db is opened, because it calls listaEsercizi to fill the exercise
		// spinner.
		init();

	}




	private void init(){

		tvMassimale = (TextView) findViewById(R.id.tvMassimale);
		tvMassimale.setTypeface(Util.fontIcone(GraficiEserciziMenu.this));

		tvPesiMaxMinBar = (TextView) findViewById(R.id.tvPesiMaxMinBar);
		tvPesiMaxMinBar.setTypeface(Util.fontIcone(GraficiEserciziMenu.this));

		tvRip = (TextView) findViewById(R.id.tvRip);
		tvRip.setTypeface(Util.fontIcone(GraficiEserciziMenu.this));

		tvVolume = (TextView) findViewById(R.id.tvVolume);
		tvVolume.setTypeface(Util.fontIcone(GraficiEserciziMenu.this));

		tvIntensita = (TextView) findViewById(R.id.tvIntensita);
		tvIntensita.setTypeface(Util.fontIcone(GraficiEserciziMenu.this));

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(GraficiEserciziMenu.this));
		Util.gradTestoArancione(tvTitolo);

		spPeriodo = (Spinner) findViewById(R.id.spPeriodo);
		// Preselects the second period entry; periodo() turns the selected id into a keyword only
		// when a chart button is pressed.
		spPeriodo.setSelection(1);

		spEserciziPerformance = (Spinner) findViewById(R.id.spEserciziPerformance);
		// The cursor from listaEsercizi exposes ESERCIZI._id as its _id column, so the row id
		// passed to onItemSelected is an exercise id.
		spEserciziPerformance.setAdapter(new AdapterListaPrestazioniEserciziSpinner(GraficiEserciziMenu.this, listaEsercizi()));
		spEserciziPerformance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

				// The row id is narrowed to int and used to reload the exercise; for example,
				// selecting the row whose ESERCIZI._id is 12 reads exercise 12 from ESERCIZI.
				valDatiEsercizio((int) id);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});

	}




	/**
	 * 
	 * PESI MINIMI E MASSIMI ESERCIZIO GRAFICI BAR
	 * 
	 */

	public void esercizioMaxMinBar(View v){

		// Every chart button follows this pattern: with no qualifying exercise only a toast
		// appears, otherwise the period, risorsa and desEser of the last loaded exercise go to the
		// chart as extras.
		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, EBarChartPesiMinMax.class);

			// periodo() is evaluated at click time, so the chart gets the period spinner's current
			// choice.
			i.putExtra("periodo", periodo());

			i.putExtra("risorsa", risorsa);
			i.putExtra("desEser", desEser);

			startActivity(i);

		}

	}




	/**
	 * 
	 * RIPETIZIONI LIVELLO ESERCIZIO GRAFICI
	 * 
	 */

	public void esercizioRipBar(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, EBarChartRip.class);

			i.putExtra("periodo", periodo());

			i.putExtra("risorsa", risorsa);
			i.putExtra("desEser", desEser);

			startActivity(i);

		}

	}




	/**
	 * 
	 * VOLUME ALLENAMENTO LIVELLO ESERCIZIO GRAFICI
	 * 
	 */

	public void esercizioVolumeBar(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, EBarChartVolume.class);

			i.putExtra("periodo", periodo());

			i.putExtra("risorsa", risorsa);
			i.putExtra("desEser", desEser);

			startActivity(i);

		}

	}




	/**
	 * 
	 * INTENSITA' ALLENAMENTO LIVELLO ESERCIZIO GRAFICI
	 * 
	 */

	public void esercizioIntensitaBar(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, EBarChartIntensita.class);

			i.putExtra("periodo", periodo());

			i.putExtra("risorsa", risorsa);
			i.putExtra("desEser", desEser);

			startActivity(i);

		}

	}




	/**
	 * 
	 * 1RM ESERCIZIO GRAFICI LINE
	 * 
	 */

	public void esercizioMassimaleLine(View v){

		if(nessunDiario){

			Toast.makeText(this, getString(R.string.nessun_diario), Toast.LENGTH_SHORT).show();

		}else{

			Intent i = new Intent(this, ELineChartMassimale.class);

			i.putExtra("periodo", periodo());

			i.putExtra("risorsa", risorsa);
			i.putExtra("desEser", desEser);

			startActivity(i);

		}

	}




	// onDestroy
	protected void onDestroyGraficiEserciziMenu(){

		super.onDestroy();

		// Cleanup runs after super.onDestroy and goes in this order: the exercise cursor first,
		// then the database, then the helper that opened it.
		esercizi.close();
		db.close();
		sqliteHelper.close();

	}




	/**
	 * Loads one exercise by primary key into the selection fields; because the id is an int, it is
	 * concatenated directly into the SQL. If no row matches, the fields keep their previous
	 * values, and the cursor is closed in both cases.
	 */
	private void valDatiEsercizio(int idEser){

		String DES_ESER = "";

		Cursor esercizio = db.rawQuery(
				"SELECT _id, DES_ESER, RISORSA FROM ESERCIZI WHERE _id = " + idEser, null);

		if(esercizio.getCount() > 0){

			esercizio.moveToFirst();

			// idEsercizio
			idEsercizioSelezionato = esercizio.getInt(esercizio.getColumnIndex("_id"));

			// desEser
			DES_ESER = esercizio.getString(esercizio.getColumnIndex("DES_ESER"));
			desEser = DES_ESER;

			// risorsa
			risorsa = esercizio.getString(esercizio.getColumnIndex("RISORSA"));

		}

		esercizio.close();

	}




	// Interrogo SQLite e riempo la spinner a schermo
	@SuppressWarnings("deprecation")
	private Cursor listaEsercizi(){

		// Diary exercises are joined to their diary sets on PRG_ESER and PRG_DIARIO and to
		// ESERCIZI on RISORSA. Only sets with MASSIMALE above 0 are kept, then one row per RISORSA
		// remains after grouping. Only groups whose FLG_BENCHMARK is '1' survive, and the result
		// is sorted by description.
		esercizi = db.rawQuery(
				"SELECT ESERCIZI._id, DIARIO_ESERCIZI.DES_ESER, DIARIO_ESERCIZI.RISORSA, ESERCIZI.WOG_BASE, DIARIO_ESERCIZI.IND_TIPOATTREZZO FROM DIARIO_ESERCIZI LEFT JOIN DIARIO_SERIE ON (DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER) AND (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO) LEFT JOIN ESERCIZI ON (ESERCIZI.RISORSA = DIARIO_ESERCIZI.RISORSA) WHERE (DIARIO_SERIE.MASSIMALE>0) GROUP BY DIARIO_ESERCIZI.RISORSA HAVING ESERCIZI.FLG_BENCHMARK = '1' ORDER BY DIARIO_ESERCIZI.DES_ESER", null);
		esercizi.moveToFirst();

		// Hands the cursor to the activity, which deactivates, requeries and closes it along with
		// its own lifecycle.
		startManagingCursor(esercizi);

		// An empty result means no exercise can be charted, which disables all five chart buttons
		// through nessunDiario.
		if(esercizi.getCount() == 0){

			nessunDiario = true;

		}

		return esercizi;

	}




	/**
	 * Maps the period spinner's selected id to a keyword: 0 gives MESE, 1 TREMESI, 2 ANNO and 3
	 * TUTTO. Any other id, including the invalid id reported when nothing is selected, leaves the
	 * field unchanged, so a first such call returns ANNO.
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
				// The class name string, e.g. "class
				// brasatec.software.gymme.grafici.GraficiEserciziMenu", is passed along with the
				// llMaschera view being captured.
				Util.condividiScreenshot(schermata, GraficiEserciziMenu.this.getClass().toString(), GraficiEserciziMenu.this);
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
		// Kiwi sees the result first; the activity's own handling runs only when Kiwi returns
		// false.
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}




	@Override
	public void onCreate(final Bundle savedInstanceState){
		// Activity setup, including super.onCreate, completes before Kiwi is notified.
		onCreateGraficiEserciziMenu(savedInstanceState);

		Kiwi.onCreate(this, true);
	}




	@Override
	public Dialog onCreateDialog(final int id){
		// A dialog from Kiwi for this id takes precedence; only when Kiwi returns null does the
		// default implementation build one.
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
		onDestroyGraficiEserciziMenu();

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
