/*
 * Shows one workout sheet and its exercises, read from SQLite, and lets the user pick an exercise
 * to edit, replace, delete, move up or down, add new ones or open the superset screen. Startup
 * runs init, bundle, initVal and caricaEsercizi in that order, so the database and views exist
 * before the sheet from the intent extras is read and the list cursor is built. The clicked row id
 * in idEsercizio and the exercise DTO in eser are shared by every action, and the cursor is
 * requeried after each change so the adapter redraws. Each lifecycle callback runs the activity's
 * own logic and then the matching Kiwi hook.
 */
package brasatec.software.gymme.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInSchede;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

/**
 * 
 * <b>All2Esercizi</b><br>
 * Classe che gestisce la visualizzazione della scheda con annessi esercizi. 
 * Mostra i singoli esercizi che compongono la scheda con il gruppo muscolare 
 * e l'attrezzo, e permette di aggiungerli, modificarli, sostituirli, 
 * eliminarli e spostarli all'interno della scheda.<br>
 * 
 */

@SuppressWarnings("deprecation")
public class All2Esercizi extends ListActivity {
    
    private SQLiteDatabase              db;
    private DurataScheda                durataScheda;
    private GymmeDB                        sqliteHelper;
    /**
     * List cursor built in caricaEsercizi and handed to startManagingCursor; every action
     * requeries it rather than building a new adapter.
     */
    private Cursor                      esercizi;
    private AllenamentoDTO                all;
    /**
     * Both DTOs are overwritten in bundle() by the serialized intent extras; eser is later
     * replaced by valorizzaCampiDaCursore or nuovoEsercizio.
     */
    private Scheda                      scheda = new Scheda();
    private Esercizio                      eser = new Esercizio();
    /**
     * _id of the last clicked row. Zero means nothing is selected, and the modify, replace, delete
     * and move handlers then do nothing.
     */
    private int                         idEsercizio;
    private TextView                    tvEditScheda,
                                        tvModifica,
                                        tvElimina,
                                        tvNuovo,
                                        tvPrgScheda,
                                        etDescrizioneScheda,
                                        tvNumEsercizi,
                                        tvGiorno,
                                        tvDurataPrevista,
                                        tvSostituisci,
                                        tvTitolo,
                                        tvSpostaSu,
                                        tvSuperset,
                                        tvSpostaGiu;
    private AdapterAll2Esercizi         listaEsercizi;
    private Bundle                      bundle;
    /**
     * Row view of the last click, set in onListItemClick; the delete confirmation animates this
     * view.
     */
    private View                        item;
    private Licenza                     licenza = new Licenza();
    /**
     * Its end listener is where the exercise is actually deleted.
     */
    private Animation                   itemDelete;
    private Selezioni                   selezioni;
    private View                        schermata;
    private boolean                     animaLista = true; // solo la prima volta anima la lista
    private Opzioni                     opzioni;

    /** Called when the activity is first created. */
    protected void onCreateAll2Esercizi(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());
        setContentView(R.layout.all2esercizi);
        schermata = (View) findViewById(R.id.llMaschera);
        // Order matters: bundle() needs db and all from init(), initVal() reads the scheda loaded
        // by bundle(), and caricaEsercizi filters on that scheda id.
        init();
        bundle();
        initVal();
        caricaEsercizi();
    }

	private void init() {
		sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();
        durataScheda = new DurataScheda(this);
        selezioni = new Selezioni(this);
        all = new AllenamentoDTO();
        tvEditScheda = (TextView) findViewById(R.id.tvEditScheda);
        tvEditScheda.setTypeface(Util.fontIcone(this));
        tvPrgScheda = (TextView) findViewById(R.id.tvPrgScheda);
        etDescrizioneScheda = (TextView) findViewById(R.id.etDescrizioneScheda);
        tvDurataPrevista = (TextView) findViewById(R.id.tvDurataPrevista);
        tvNumEsercizi = (TextView) findViewById(R.id.tvNumEsercizi);
        tvGiorno = (TextView) findViewById(R.id.tvGiorno);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);
        tvModifica = (TextView) findViewById(R.id.tvModifica);
        tvModifica.setTypeface(Util.fontIcone(this));
        tvElimina = (TextView) findViewById(R.id.tvElimina);
        tvElimina.setTypeface(Util.fontIcone(this));
        tvNuovo = (TextView) findViewById(R.id.tvNuovo);
        tvNuovo.setTypeface(Util.fontIcone(this));
        tvSostituisci = (TextView) findViewById(R.id.tvSostituisci);
        tvSostituisci.setTypeface(Util.fontIcone(this));
        tvSuperset = (TextView) findViewById(R.id.tvSuperset);
        tvSuperset.setTypeface(Util.fontIcone(this));
        tvSpostaSu = (TextView) findViewById(R.id.tvSpostaSu);
        tvSpostaSu.setTypeface(Util.fontIcone(this));
        tvSpostaGiu = (TextView) findViewById(R.id.tvSpostaGiu);
        tvSpostaGiu.setTypeface(Util.fontIcone(this));
        itemDelete = Util.animItemDelete(this);
        itemDelete.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// Makes eser match the selected row before it is deleted, in case eser still holds
				// another exercise.
				verificaIdeValorizzaDTOseDiverso();
				eser.eliminaEsercizio(All2Esercizi.this);
				// Clears the selection, so the delete and move buttons do nothing until another
				// row is tapped.
				idEsercizio = 0;
				selezioni.setIdEsercizio(-1);
				esercizi.requery();
				// Recomputes the sheet duration and reloads scheda so the duration label shows the
				// value without the deleted exercise.
				durataScheda.ricalcola(scheda.get_id());
				scheda.val(db);
				tvDurataPrevista.setText(scheda.getTMP_DURATA_PREV_DES());
				Toast.makeText(All2Esercizi.this, 
						   getString(R.string.esercizio_eliminato), 
						   Toast.LENGTH_SHORT).show();
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
    	});
	}

    private void initVal() {
    	tvTitolo.setText(all.getDES_ALL());
    	tvPrgScheda.setText(String.valueOf(scheda.getPRG_SCHEDA()));
    	etDescrizioneScheda.setText(scheda.getDES_SCHEDA());
    	tvDurataPrevista.setText(scheda.getTMP_DURATA_PREV_DES());
    	tvNumEsercizi.setText(sqliteHelper.numeroEserciziScheda(scheda.get_id()));
    	// GIORNO_ALL is treated as 1-based: a value of 3 passes index 2 to
    	// giornoDellaSettimanaLungo, while 0 or less hides the day label.
    	if(scheda.getGIORNO_ALL() - 1 >= 0){
    		tvGiorno.setText(DataFormattata.giornoDellaSettimanaLungo(scheda.getGIORNO_ALL() - 1, this));
    		tvGiorno.setVisibility(TextView.VISIBLE);
    	} else tvGiorno.setVisibility(TextView.GONE);
    	// Preselects the exercise with the lowest PRG_ESER. For a sheet with no exercises idEser
    	// stays 0.
    	Cursor c = db.rawQuery(" SELECT _id" +
								 " FROM ALLENAMENTI_ESERCIZI" +
								" WHERE _id_scheda = " + scheda.get_id() +
							 " ORDER BY PRG_ESER", 
							 null);
        int idEser = 0; // gestione scheda senza esercizi
        if(c.getCount() > 0) {
            c.moveToFirst();
            idEser = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
    	selezioni.setIdEsercizio(idEser);
    }

    private void bundle() {
        // The same Bundle object is reused later to hold the saved list position.
        bundle = this.getIntent().getExtras();
        scheda = (Scheda)bundle.getSerializable("DatiScheda");
        eser = (Esercizio)bundle.getSerializable("DatiEsercizio");        
        all.val(scheda.get_id_all(), db);
    }

    @SuppressWarnings("static-access")
	private void caricaEsercizi(){
    	// LEFT JOINs keep exercises that have no muscle group or equipment type, and ifnull turns
    	// those missing names into empty strings.
    	esercizi = db.rawQuery("SELECT " +
								       "ifnull(GRUPPI_MUSCOLARI.DES_GRUPPO, '') AS GRUPPO " +
			                           ",ifnull(TIPI_ATTREZZO.DES_TIPOATTREZZO, '') AS ATTREZZO " +
			                           ",ALLENAMENTI_ESERCIZI._id as _id " +
			                           ",ALLENAMENTI_ESERCIZI.DES_ESER AS DES_ESER " +
			                           ",ALLENAMENTI_ESERCIZI.PRG_ESER AS PRG_ESER " +
			                           ",ALLENAMENTI_ESERCIZI.RISORSA AS RISORSA " +
			                           ",ALLENAMENTI_ESERCIZI.IND_TIPOATTREZZO AS IND_TIPOATTREZZO " +
			                           ",ALLENAMENTI_ESERCIZI.TMP_REC AS TMP_REC " +
			                           ",ALLENAMENTI_ESERCIZI.SUPERSET_WNEXT " +
			                     " FROM ALLENAMENTI_ESERCIZI " +
		                          " LEFT JOIN GRUPPI_MUSCOLARI " +
			                         " ON ALLENAMENTI_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO " +
			                        "LEFT JOIN TIPI_ATTREZZO " +
			                       " ON ALLENAMENTI_ESERCIZI.IND_TIPOATTREZZO = TIPI_ATTREZZO.IND_TIPOATTREZZO " +
			                    " WHERE _id_scheda = " + scheda.get_id() +
			                 " ORDER BY PRG_SCHEDA, PRG_ESER", 
			                 null);
		startManagingCursor(esercizi);
		if(esercizi.getCount() > 0){
			esercizi.moveToFirst();
		} else eser.set_id(0);
        listaEsercizi = new AdapterAll2Esercizi(this, esercizi);
        setListAdapter(listaEsercizi);
        registerForContextMenu(getListView());
        // The layout animation is applied only on the first load; later loads skip it.
        if(animaLista) { 
        	LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listlayout_controller);
    	    getListView().setLayoutAnimation(controller);
    	    animaLista = false;
        }
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		item = v;
		item.startAnimation(Util.animItemSelected(v.getContext()));
		// Every tap reloads eser from the database. If the row tapped is already selected, the
		// edit screen opens: tapping id 7 with idEsercizio 0 selects it, and tapping 7 again calls
		// modificaEsercizio.
		valorizzaCampiDaCursore((int)id);
		selezioni.setIdEsercizio((int) id);
		esercizi.requery();
		if(idEsercizio == (int) id) modificaEsercizio();
		else idEsercizio = (int) id;
	}

	private void verificaIdeValorizzaDTOseDiverso() {
		// Reloads only when a row is selected and eser holds a different id. For example, after
		// nuovoEsercizio eser is a blank DTO while idEsercizio may still be 7, so row 7 is read
		// again.
		if(idEsercizio != eser.get_id() && idEsercizio != 0){
			valorizzaCampiDaCursore(idEsercizio);
		}
	}

	private void valorizzaCampiDaCursore(int id) {
		// Reads the whole ALLENAMENTI_ESERCIZI row into a fresh Esercizio through Esercizio.val.
		Cursor esercizio = db.rawQuery(" SELECT * " +
									     " FROM ALLENAMENTI_ESERCIZI" +
									    " WHERE _id = " + id, 
									   null);
		esercizio.moveToFirst();
        eser = new Esercizio();
    	eser.val(esercizio);
    	esercizio.close();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // Stores the checked position in the intent-extras bundle, not in icicle. onResume reads
        // it back from there.
        bundle.putInt("posizione", getListView().getCheckedItemPosition());
    }
	
    protected void onResumeAll2Esercizi(){
    	super.onResume();
    	// Reloads the sheet and header labels from the database because the edit and replace
    	// screens may have changed them.
    	scheda.val(db);
    	initVal();
    	esercizi.requery();
		// If "posizione" was never stored, getInt returns 0 and the list scrolls to the top.
		getListView().smoothScrollToPosition(bundle.getInt("posizione"));
    }
    
    protected void onDestroyAll2Esercizi() {
    	// Releases the selection store, the cursor, the database and the helper.
    	super.onDestroy();
		selezioni.chiudi();
    	if(esercizi != null) esercizi.close();
        db.close();
        sqliteHelper.close();
    }

    private void spostaGiuEsercizio(){
		verificaIdeValorizzaDTOseDiverso();
		
		// riordinaEsercizioGiu returns the new progressive, which is copied into eser so a second
		// move starts from the updated position.
		eser.setPRG_ESER(sqliteHelper.riordinaEsercizioGiu(eser));
		esercizi.requery();
	}

	private void spostaSuEsercizio(){
		verificaIdeValorizzaDTOseDiverso();
		
		// Mirrors spostaGiuEsercizio, using the upward reorder.
		eser.setPRG_ESER(sqliteHelper.riordinaEsercizioSu(eser));
		esercizi.requery();
	}

	public void confermaEliminazione(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.warning_elimina_esercizio))
    	        .setTitle(R.string.elimina)
    	        .setIcon(android.R.drawable.ic_menu_help)
    	        .setCancelable(true)
    	        .setNegativeButton(getString(R.string.no),
    	                new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int id) {
    	                    }
    	                })
    	        .setPositiveButton(getString(R.string.si),
    	                new DialogInterface.OnClickListener() {
    	                	public void onClick(DialogInterface dialog, int id) {
    	                    	// Only starts the delete animation; the row is removed in
    	                    	// itemDelete's end listener.
    	                    	item.startAnimation(itemDelete);
    	                    }
    	                });
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();
    }

	private void nuovoEsercizio(){
		Intent i = new Intent(this, EserciziListaInserimentoInSchede.class);
    	// A blank DTO marked "NEW", given the next progressive for this sheet, so the insertion
    	// screen appends it at the end.
    	eser = new Esercizio();
    	eser.setTIPO_GESTIONE("NEW");
    	scheda.setTIPO_GESTIONE("NEW");
    	eser.setPRG_ESER(sqliteHelper.prossimoPrgEsercizio(scheda.get_id()));
    	i.putExtra("DatiEsercizio", eser);
    	i.putExtra("DatiScheda", scheda);
    	startActivity(i);
		// The list is also requeried in onResume when the user returns from the insertion screen.
		esercizi.requery();
	}

	private void sostituisciEsercizio() {
    	verificaIdeValorizzaDTOseDiverso();
    	Intent i = new Intent(this, EserciziListaSostituisciInSchede.class);
    	// Both DTOs are marked "EDIT" so the replace screen overwrites the selected exercise.
    	eser.setTIPO_GESTIONE("EDIT");
    	scheda.setTIPO_GESTIONE("EDIT");
    	i.putExtra("DatiEsercizio", eser);
    	i.putExtra("DatiScheda", scheda);
    	startActivity(i);
		esercizi.requery();
    }

	private void modificaEsercizio() {
    	verificaIdeValorizzaDTOseDiverso();
    	Intent i = new Intent(this, AllenamentoEsercizioEdit.class);
    	// Only the exercise is passed; the sheet is not sent to the edit screen.
    	eser.setTIPO_GESTIONE("EDIT");
        i.putExtra("DatiEsercizio", eser);
        startActivity(i);
	}

	/**
	 * Button handlers below need a selected row, except nuovo, superset and editScheda.
	 */
	public void modifica(View view){
    	if(idEsercizio != 0)modificaEsercizio();
    }

    public void nuovo(View view){
    	nuovoEsercizio();
    }

	public void sostituisci(View view){
    	if(idEsercizio != 0)sostituisciEsercizio();
    }
	
	public void superset(View view){
		superset();
	}
	
	public void elimina(View view){
    	if(idEsercizio != 0)confermaEliminazione();
    }

	public void su(View view){
		if(idEsercizio != 0)spostaSuEsercizio();
	}

	public void giu(View view){
		if(idEsercizio != 0)spostaGiuEsercizio();
	}
	
	public void editScheda(View view){
		// Opens the sheet editor in "EDIT" mode, passing both the sheet and its workout.
		Intent i = new Intent(this, AllenamentoSchedaEdit.class);
		scheda.setTIPO_GESTIONE("EDIT");
		i.putExtra("DatiScheda", scheda);
		i.putExtra("allenamento", all);
		startActivity(i);
	}
	
	private void superset(){
		// The free edition shows the upgrade dialog; otherwise the superset screen opens for this
		// sheet.
		if (licenza.getGYMME_FREE()) 
			licenza.dialogoPro(this, getString(R.string.licenza_funzione_dispo_in_pro)).show();
		else{
			Intent i = new Intent(this, All2EserciziSuperset.class);
	    	i.putExtra("DatiScheda", scheda);
	    	startActivity(i);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // Only the screenshot-sharing item is handled here. It captures the llMaschera view and
	    // tags it with this class's name.
	    switch(item.getItemId()) {
	    case R.id.invia_screenshot:
	    	Util.condividiScreenshot(schermata, this.getClass().toString(), this);
	        return true;
	    }
	    return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the default handling runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public void onCreate(Bundle bundle) {
		// Runs the activity's own setup, which calls super.onCreate, before the Kiwi hook.
		onCreateAll2Esercizi(bundle);
	    Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// Uses Kiwi's dialog for this id when it returns one, otherwise the default.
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
		// Own cleanup, including super.onDestroy, runs before Kiwi's hook.
		onDestroyAll2Esercizi();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Own refresh, including super.onResume, runs before Kiwi's hook.
		onResumeAll2Esercizi();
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
