/*
 * Shows and edits the series of one workout-diary exercise stored in DIARIO_SERIE. On create, the
 * database is opened, the views are bound and the exercise and workout sheet are read from the
 * Intent to fill the header. Each resume rebuilds the list from a new query. Tapping a row or
 * choosing "edit" in its context menu loads that row into an edit dialog. Saving, deleting or
 * adding a series rewrites the table, recomputes calories and refreshes the header and list. Each
 * lifecycle callback runs the screen's own handler and then passes the event to Kiwi.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.anagrafichedibase.GruppoMuscolare;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.CaricoLavoro;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.FormattaMinuti;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

public class DiarioSerieLista extends ListActivity{

	//dichiarazioni dei controlli della maschera
	private TextView tvTitolo, tvGruppo, tvPeso, tvRipetizioni, tvDescrizione, tvCaricoPerc, tvPesoTotale, tvRecupero, tvElimina, tvPeso_label, tvRipetizioni_label,tvRecupero_label;
	private TextView etProgressivoSerie;
	private TextView iconaTtf, tvNuovo;
	private Button btOk, btAnnulla, btPiuRipetizioni, btMenoRipetizioni, btPiuPeso, btMenoPeso, btPiuRecupero, btMenoRecupero;
	/**
	 * Working copies of the selected series that the edit dialog changes; salvaSerie writes
	 * numRip, peso and recuperoSecondi back to the row.
	 */
	private String progressivoSerie, peso, ripetizioni, recupero, pesoTot;
	/**
	 * idSerie is the DIARIO_SERIE _id of the row last tapped or long-pressed; the query, the
	 * update and the delete all read it.
	 */
	private int numRip, idSerie, recuperoSecondi;

	private AdapterListaDiarioSerie listaSerie;

	private View schermata; 
	private Dialog dialogoEdit;

	private ImageView immagineEsercizio;

	/**
	 * Placeholder instances; bundle() replaces the sheet and exercise with those sent in the
	 * Intent.
	 */
	private SchedaDiario schedaDiario = new SchedaDiario();
	private Attrezzo attrezzo = new Attrezzo();
	private EsercizioDiario esercizioDiario = new EsercizioDiario();

	/**
	 * cursorSerie backs the list adapter, while serieSelezionata holds the single row opened by
	 * datiSerieSelezionata and is closed by valorizzaEditSerie.
	 */
	private Cursor cursorSerie, serieSelezionata;

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Opzioni opzioni;
	private ImmagineEsercizio imgEsercizio;
	private Typeface fontIcone;
	private FormattaMinuti formattaMinuti;


	/**
	 * Order matters: the database must be open before bundle(), which passes it to setDES_GRUPPO,
	 * and init() must bind the views before titolo() and datiEsercizio() write to them.
	 */
	protected void onCreateDiarioSerieLista(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diario_serie_lista);

		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		// The writable database stays open for the activity's whole life and is closed only in
		// onDestroyDiarioSerieLista.
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);
		imgEsercizio = new ImmagineEsercizio(this);
		formattaMinuti = new FormattaMinuti();
		
		init();
		bundle();
		titolo();
		datiEsercizio();

	}

	private void titolo() {

		//TITOLO scheda diario
		tvTitolo.setText(DataFormattata.dataLocale(schedaDiario.getDATA(), this)
		+ " " + schedaDiario.getDES_SCHEDA() + " ("
		+ schedaDiario.getDES_ALL() + ")");

	}

	private void init() {

		fontIcone = Util.fontIcone(this);

		iconaTtf = (TextView)findViewById(R.id.iconaTtf);
		iconaTtf.setTypeface(fontIcone);

		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		tvGruppo = (TextView)findViewById(R.id.tvGruppo);
		tvDescrizione = (TextView)findViewById(R.id.tvDescrizione);
		immagineEsercizio = (ImageView) findViewById(R.id.immagine);
		tvNuovo = (TextView)findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));
		
	}



	/**
	 * The launching Intent must carry both the "esercizioDiario" and the "schedaDiario" extras;
	 * the group description is loaded as soon as the exercise is read.
	 */
	private void bundle() {

		//recupero l'esercizio diario proveniente dalla schedaDiario ...
		esercizioDiario = (EsercizioDiario) getIntent().getExtras().getSerializable("esercizioDiario");
		esercizioDiario.setDES_GRUPPO(db);
		schedaDiario = (SchedaDiario) getIntent().getExtras().getSerializable("schedaDiario");


	}

	private void datiEsercizio() {

		tvDescrizione.setText(esercizioDiario.getDES_ESER());
		attrezzo.val(sqliteHelper, esercizioDiario.getIND_TIPOATTREZZO());
		// COD_GRUPPO must be a numeric string for parseInt, and calories are shown with one
		// decimal, e.g. "12.345" becomes "12.3" (the separator follows the default locale).
		tvGruppo.setText(GruppoMuscolare.descrizioneGruppoPrimSec(Integer.parseInt(esercizioDiario.getCOD_GRUPPO()), esercizioDiario.getCOD_SUBGRUPPO(), db) +" ("+ attrezzo.getDES_TIPOATTREZZO()+")" + " - " + getString(R.string.kcal) + " " + String.format("%.1f", Double.valueOf(esercizioDiario.getKCAL_ESER())) );
		Drawable drw = imgEsercizio.immagineEsercizio(esercizioDiario.getRISORSA());

		//imposto immagine
		if (drw == null) {
			//risorsa immagine inesistente
			iconaTtf.setVisibility(View.VISIBLE);
			immagineEsercizio.setVisibility(View.INVISIBLE);
			iconaTtf.setText(attrezzo.iconaTtf(this,esercizioDiario.getIND_TIPOATTREZZO()));

		} else {
			iconaTtf.setVisibility(View.GONE);
			immagineEsercizio.setVisibility(View.VISIBLE);
			immagineEsercizio.setImageDrawable(drw);
		}

	}



	private void caricaListaSerie() {

		// The old cursor is closed only after the new adapter is set, so the list is never bound
		// to a closed cursor.
		Cursor cursorPrecedente = cursorSerie;
		// Exercise keys are concatenated into the SQL text, and rows come back ordered by series
		// number.
		cursorSerie = db.rawQuery("SELECT * FROM DIARIO_SERIE WHERE PRG_DIARIO = '"+esercizioDiario.getPRG_DIARIO()+"' AND PRG_ESER = "+esercizioDiario.getPRG_ESER()+" ORDER BY PRG_SERIE", null);

		listaSerie = new AdapterListaDiarioSerie(this, cursorSerie, esercizioDiario.cardio());
		setListAdapter(listaSerie);
		if (cursorPrecedente != null)
			cursorPrecedente.close();

		// The list must be registered so that a long press builds the menu in onCreateContextMenu.
		registerForContextMenu(getListView());

	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's row id is treated as the DIARIO_SERIE _id in every later query.
		super.onListItemClick(l, v, position, id);

		//salvataggio id serie per editare esercizio selezionato
		idSerie = (int) id;

		//Lancio il dialogo di modifica
		dialogoEditSerie();

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			break;
		case R.id.elimina:
			// Deletion is refused with a toast for cardio exercises or when unicaSerie reports
			// true; the edit dialog's delete icon applies the same test.
			if( !esercizioDiario.cardio() && (!esercizioDiario.unicaSerie(db) ) )
				dialogoConfermaEliminazione();
			else
				Toast.makeText(this, getString(R.string.serie_unica), Toast.LENGTH_SHORT).show();
			break;
		// Uses the idSerie saved when the context menu was built, because this handler gets no row
		// information.
		case R.id.modifica:
			dialogoEditSerie();
			break;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_diari_serie, menu);
		// The context-menu info carries the long-pressed row's id, which is saved for the delete
		// and edit actions.
		AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo;


		//impostazioni voci del menu in base al tipo del controllo cliccato
		menu.setHeaderTitle(getString(R.string.opzioni));

		//salvataggio id serie per editare esercizio selezionato!!!
		idSerie = (int) rigaSelezionata.id;
	}

	/**
	 * Requires datiSerieSelezionata to have positioned the cursor and dialogoEditSerie to have
	 * bound the dialog views. The cursor is closed at the end, so every edit runs a new query.
	 */
	private void valorizzaEditSerie() {

		pesoTot = serieSelezionata.getString(serieSelezionata.getColumnIndex("PESO_TOT"));
		progressivoSerie = serieSelezionata.getString(serieSelezionata.getColumnIndex("PRG_SERIE"));
		ripetizioni = serieSelezionata.getString(serieSelezionata.getColumnIndex("NUM_RIP"));
		// NUM_RIP is read twice: as text for display and as an int that the +/- buttons step.
		numRip = serieSelezionata.getInt(serieSelezionata.getColumnIndex("NUM_RIP"));
		peso = serieSelezionata.getString(serieSelezionata.getColumnIndex("PESO_KG"));
		recuperoSecondi = serieSelezionata.getInt(serieSelezionata.getColumnIndex("TMP_REC"));
		recupero = formattaMinuti.formattaMinutiSerie(serieSelezionata.getString(serieSelezionata.getColumnIndex("TMP_REC")));
		tvPesoTotale.setText("tot: "+ pesoTot);
		// PESO_TOT is parsed as a double to compute the workload text for this exercise.
		tvCaricoPerc.setText(CaricoLavoro.CaricoDiLavoro(esercizioDiario.getRISORSA(), Double.parseDouble(pesoTot), this) );
		tvPeso.setText(peso);
		etProgressivoSerie.setText(progressivoSerie);
		tvRipetizioni.setText(ripetizioni);
		tvRecupero.setText(recupero);

		//in caso di cardio primo campo vale durata e non tempo
		if( esercizioDiario.cardio() && progressivoSerie.equals("1") )			
			tvRecupero_label.setText(getString(R.string.durata));

		//in caso di cardio secondo campo vale recupero
		if( esercizioDiario.cardio() && progressivoSerie.equals("2") )			
			tvRecupero_label.setText(getString(R.string.tempo_recupero_minuti));

		// The weight label carries the unit chosen in the options.
		tvPeso_label.setText(getString(R.string.peso) + " (" + opzioni.umPeso() + ")");

		serieSelezionata.close();
	}

	//Inserimento nuova serie 
	public void nuovo(View view) {

		if( esercizioDiario.cardio() ) {

			Toast.makeText(this, getString(R.string.serie_cardio), Toast.LENGTH_SHORT).show();

		} else {

			//Aggiunta serie
			esercizioDiario.aggiungiSerie(db);

			//reimpostazione contenuto listview
			caricaListaSerie();

			//aggiornamento KCAL_ESER
			aggiornaKcalEser();

		}	

	}

	/**
	 * Recomputes the exercise calories from the rows themselves. For example, series of 12.34 and
	 * 5.0 kcal give round(17.34,1) = 17.3. The header uses getDES_GRUPPO here instead of the
	 * primary/secondary group text that datiEsercizio builds.
	 */
	private void aggiornaKcalEser() {

		double kcalEser = 0.0;

		String str = "SELECT round(sum(KCAL_SERIE),1) AS KCAL_ESER " +
		"FROM DIARIO_SERIE " +
		"WHERE PRG_DIARIO ='"+ esercizioDiario.getPRG_DIARIO() +"' " +
		"AND PRG_ESER ='"+ esercizioDiario.getPRG_ESER() +"'";

		Cursor c = db.rawQuery( str,null );

		int pos = 0;

		if (c.getCount() > 0) {
			c.moveToFirst();
			pos = c.getColumnIndex("KCAL_ESER");
			kcalEser = c.getDouble(pos);
		}

		tvGruppo.setText(esercizioDiario.getDES_GRUPPO() +" (" + attrezzo.getDES_TIPOATTREZZO()+")" + " - " + getString(R.string.kcal) + " " + kcalEser );
		c.close();

	}

	/**
	 * Steps run in a fixed order: query the row, inflate the dialog, bind its views, fill them
	 * through valorizzaEditSerie, attach listeners, then adjust the visibility for cardio.
	 */
	private void dialogoEditSerie() {

		//Selezione della serie
		datiSerieSelezionata();

		//Creo il dialogo per la modifica serie
		dialogoEdit = new Dialog(this);
		dialogoEdit.setContentView(R.layout.diario_serie_lista_riga_edit);
		dialogoEdit.setTitle(getString(R.string.modifica_serie));

		tvCaricoPerc = (TextView)dialogoEdit.findViewById(R.id.tvCaricoPerc);
		tvPesoTotale = (TextView)dialogoEdit.findViewById(R.id.tvPesoTotale);
		tvPeso = (TextView)dialogoEdit.findViewById(R.id.tvPeso);
		etProgressivoSerie = (TextView)dialogoEdit.findViewById(R.id.etProgressivoSerie);
		tvRipetizioni = (TextView)dialogoEdit.findViewById(R.id.tvRipetizioni);
		tvRecupero = (TextView)dialogoEdit.findViewById(R.id.tvRecupero);

		tvRecupero_label = (TextView)dialogoEdit.findViewById(R.id.tvRecupero_label);
		tvPeso_label = (TextView)dialogoEdit.findViewById(R.id.tvPeso_label);
		tvRipetizioni_label = (TextView)dialogoEdit.findViewById(R.id.tvRipetizioni_label);


		valorizzaEditSerie();

		btOk = (Button) dialogoEdit.findViewById(R.id.btOk);
		btOk.setOnClickListener(new View.OnClickListener() {
			// Saving updates the row, then the exercise calories and then the diary calories.
			// datiEsercizio and aggiornaKcalEser then rewrite the header, and the list is reloaded
			// before the dialog closes.
			public void onClick(View view) {

				//Aggiornamento tabella SERIE con i dati della serie selezionata
				salvaSerie();
				esercizioDiario.ricalcoloKcalEser(db);
				esercizioDiario.ricalcoloKcalDiario(db);

				//vengono elaborati i dati dell'esercizio diario inerenti la serie appena modificata
				datiEsercizio();
				aggiornaKcalEser();

				caricaListaSerie();

				dialogoEdit.dismiss();

			}
		});
		btAnnulla = (Button) dialogoEdit.findViewById(R.id.btAnnulla);
		btAnnulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				dialogoEdit.dismiss();

			}
		});
		btPiuRipetizioni = (Button) dialogoEdit.findViewById(R.id.btPiuRipetizioni);
		btPiuRipetizioni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Aggiunta numero progressivo ripetizioni
				numRip = numRip + 1;
				tvRipetizioni.setText(String.valueOf(numRip));

			}
		});
		btMenoRipetizioni = (Button) dialogoEdit.findViewById(R.id.btMenoRipetizioni);
		btMenoRipetizioni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Diminuzione numero progressivo ripetizioni
				if (numRip > 1 ) {
					numRip = numRip - 1;
					tvRipetizioni.setText(String.valueOf(numRip));
				}
			}
		});
		btPiuPeso = (Button) dialogoEdit.findViewById(R.id.btPiuPeso);
		btPiuPeso.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Aggiunta al peso il valore passo esercizio
				peso = String.valueOf(Double.parseDouble(peso) + Double.parseDouble(esercizioDiario.getVAL_PASSO()));
				tvPeso.setText(peso);

			}
		});
		btMenoPeso = (Button) dialogoEdit.findViewById(R.id.btMenoPeso);
		btMenoPeso.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Diminuzione del peso con il valore PASSO
				if ( Double.parseDouble(peso) > 0 ) {
					peso = String.valueOf(Double.parseDouble(peso) - Double.parseDouble(esercizioDiario.getVAL_PASSO()));
					tvPeso.setText(peso);
				}
			}
		});
		btPiuRecupero = (Button) dialogoEdit.findViewById(R.id.btPiuRecupero);
		btPiuRecupero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The 3540-second limit is checked before adding, so the value can pass it by up
				// to one step, e.g. 3500 + 60 = 3560.
				if (recuperoSecondi < 3540) { //59 minuti
					//Aggiungo variazMaggioreTempi secondi di recupero finche' tempo minore di 59 minuti
					recuperoSecondi = recuperoSecondi + opzioni.variazMaggioreTempi();
					recupero = formattaMinuti.formattaMinutiSerie(String.valueOf(recuperoSecondi));
					tvRecupero.setText(recupero);
				}
			}
		});
		btMenoRecupero = (Button) dialogoEdit.findViewById(R.id.btMenoRecupero);
		btMenoRecupero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				//Riduco variazMaggioreTempi secondi di recupero se non inferiore a variazMaggioreTempi, altrimenti azzero
				if ( recuperoSecondi >= (opzioni.variazMaggioreTempi()) ) {
					recuperoSecondi = recuperoSecondi - opzioni.variazMaggioreTempi();
				} else {
					recuperoSecondi = 0;
				}
				recupero = formattaMinuti.formattaMinutiSerie(String.valueOf(recuperoSecondi));
				tvRecupero.setText(recupero);

			}
		});
		tvElimina = (TextView) dialogoEdit.findViewById(R.id.tvElimina);
		tvElimina.setTypeface(Util.fontIcone(this));
		// Same deletion rule as the context-menu item: not cardio and not the only series.
		tvElimina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if( !esercizioDiario.cardio() && (!esercizioDiario.unicaSerie(db) ) )
					dialogoConfermaEliminazione();
				else
					Toast.makeText(DiarioSerieLista.this, getString(R.string.serie_unica), Toast.LENGTH_SHORT).show();

			}
		});


		//adatto il dialogo di edit alla tipologia di esercizio cardio
		if (esercizioDiario.cardio()) {

			btPiuRipetizioni.setVisibility(View.INVISIBLE);
			tvRipetizioni.setVisibility(View.INVISIBLE);
			tvRipetizioni_label.setVisibility(View.INVISIBLE);
			btMenoRipetizioni.setVisibility(View.INVISIBLE);
			btPiuPeso.setVisibility(View.INVISIBLE);
			tvPeso_label.setVisibility(View.INVISIBLE);
			tvPeso.setVisibility(View.INVISIBLE);
			btMenoPeso.setVisibility(View.INVISIBLE);
			btPiuRecupero.setVisibility(View.VISIBLE);
			btMenoRecupero.setVisibility(View.VISIBLE);

		} else {
			btPiuRipetizioni.setVisibility(View.VISIBLE);
			tvRipetizioni.setVisibility(View.VISIBLE);
			tvRipetizioni_label.setVisibility(View.VISIBLE);
			btMenoRipetizioni.setVisibility(View.VISIBLE);
			btPiuPeso.setVisibility(View.VISIBLE);
			tvPeso_label.setVisibility(View.VISIBLE);
			tvPeso.setVisibility(View.VISIBLE);
			btMenoPeso.setVisibility(View.VISIBLE);
			btPiuRecupero.setVisibility(View.INVISIBLE);
			btMenoRecupero.setVisibility(View.INVISIBLE);
		}

		//mostra il dialogo
		dialogoEdit.show();

	}

	//Aggiornamento database con i dati della serie modificata
	protected void salvaSerie() {

		// Values are written as quoted strings and IND_VAR is cleared; the row's KCAL_SERIE is
		// then recomputed from the new values.
		String strSql = "UPDATE DIARIO_SERIE SET " +
		"NUM_RIP = '" + numRip + "', " +
		"PESO_KG = '" + Double.parseDouble(peso) + "', "+
		"TMP_REC = '" + recuperoSecondi + "', " +
		"IND_VAR = '' "+
		"WHERE _id =" + idSerie;
		db.execSQL(strSql);

		//Ricalcolo KCAL_SERIE
		KcalDiario.ricalcoloKcalSerie(this, idSerie, esercizioDiario.cardio(), esercizioDiario.getCOD_GRUPPO());

	}

	private void datiSerieSelezionata(){

		String strSql = "SELECT * FROM " +
		"DIARIO_SERIE " +
		"WHERE _id = " + idSerie;
		// If no row matches idSerie, the cursor is left unpositioned.
		serieSelezionata = db.rawQuery(strSql, null);

		if (serieSelezionata.getCount() > 0){
			serieSelezionata.moveToFirst();
		}

	}

	protected void onDestroyDiarioSerieLista() {

		// Cursors are closed before the database and then the helper; cursorSerie must already
		// exist, since onResume loaded it.
		super.onDestroy();

		if( serieSelezionata != null )
			serieSelezionata.close();

		cursorSerie.close();
		db.close();
		sqliteHelper.close();

	}

	protected void onResumeDiarioSerieLista() {

		super.onResume();
		// The list is rebuilt on each resume, so changes made in other screens appear here.
		caricaListaSerie();

	}

	public void dialogoConfermaEliminazione(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_serie))
		.setTitle(R.string.elimina)
		.setIcon(android.R.drawable.ic_menu_help)
		.setCancelable(true)
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// After the delete, calories are recomputed and the header refreshed. The existing
				// cursor is then requeried instead of building a new adapter.
				db.execSQL("DELETE FROM DIARIO_SERIE WHERE _id = " + idSerie);
				esercizioDiario.ricalcoloKcalEser(db);
				esercizioDiario.ricalcoloKcalDiario(db);
				datiEsercizio();
				aggiornaKcalEser();
				cursorSerie.requery();
				Toast.makeText(DiarioSerieLista.this, getString(R.string.serie_eliminata), Toast.LENGTH_SHORT).show();

			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// The options menu adds only the share item; onMenuItemSelected sends it to the screenshot
		// share.
		inflater.inflate(R.menu.condividi, menu);
		return true;

	}

	public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		// Kiwi gets the result first, and the default handling runs only when Kiwi returns false.
		if ( !Kiwi.onActivityResult( this, requestCode, resultCode, data ) )
			super.onActivityResult( requestCode, resultCode, data );
	}

	public void onCreate( final Bundle savedInstanceState )
	{
		// The screen's own setup runs before Kiwi is notified.
		onCreateDiarioSerieLista( savedInstanceState );
		Kiwi.onCreate( this, true );
	}

	public Dialog onCreateDialog( final int id )
	{
		// A dialog from Kiwi takes precedence, and the default is used only when Kiwi returns
		// null.
		final Dialog dialog = Kiwi.onCreateDialog( this, id );
		return ( dialog != null ) ? dialog : super.onCreateDialog( id );
	}

	public Dialog onCreateDialog( int id, Bundle bundle ) {

		final Dialog dialog = Kiwi.onCreateDialog( this, id );
		return ( dialog != null ) ? dialog : super.onCreateDialog( id, bundle );
	}

	public void onDestroy()
	{
		// Own cleanup, which includes super.onDestroy, runs before Kiwi is told.
		onDestroyDiarioSerieLista();
		Kiwi.onDestroy( this );
	}

	public void onPause()
	{
		super.onPause();
		Kiwi.onPause( this );
	}

	public void onResume()
	{
		// The list reload, which includes super.onResume, runs before Kiwi is told.
		onResumeDiarioSerieLista();
		Kiwi.onResume( this );
	}

	public void onStart()
	{
		super.onStart();
		Kiwi.onStart( this );
	}

	public void onStop()
	{
		super.onStop();
		Kiwi.onStop( this );
	}

}
