/*
 * Builds an SQL filter over the ESERCIZI table from four three-way spinners, an operator radio
 * pair and chosen lists of muscle groups and equipment, and keeps a live count of matching
 * exercises in the title. The extra "tipoGestione" picks the mode. In ESERCIZI mode the filter
 * query is returned to the caller. In GENERATOR mode the matches are instead flagged in or out of
 * the generator through ESCLUDI_GEN updates. Filter state lives in the activity's fields and is
 * mirrored into a FiltroHelper, which restores the last filter per mode on start, saves it again
 * on destroy and also saves or loads named filters. Every lifecycle callback also forwards to
 * Kiwi.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.AdapterIconeTtf;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * One screen for both modes. The order init, initVal, conta in creation matters because values are
 * pushed into widgets that must already be bound, and counting reads those widgets.
 */
public class EserciziFiltroAvanzato extends  Activity {

    /**
     * titolo shows the live count; gruppi and attrezzi show the chosen descriptions; the other
     * four hold icon-font glyphs for the action buttons.
     */
    private TextView titolo, 
                    gruppi, 
                    attrezzi, tvCaricaFiltro, tvSalvaFiltro, tvFiltraGruppi,
                    tvFiltraAttrezzi;

    /**
     * Containers whose visibility init() switches by mode.
     */
    private LinearLayout llGruppi, llPulsanti_generatore;
    /**
     * Each spinner's tag holds the SQL condition for its current position, written by its
     * selection listener and read by where().
     */
    private Spinner spPreferito, spMultiarticolare,  
                spBase, spLivello;
    /**
     * Display labels for the four spinners, loaded from string arrays in init().
     */
    private String[] pref, multiArt, base, livello;
    /**
     * The checked button's tag supplies the operator text placed between the spinner conditions.
     */
    private RadioButton rbAnd, rbOr;
    private Button ivFiltra;

    private SQLiteDatabase db;
    
    /**
     * Request codes that tell apart results from the group picker, the equipment picker and the
     * saved-filter list.
     */
    private static final int SCEGLI_GRUPPI = 1; 
    private static final int SCEGLI_ATTREZZI = 2; 
    private static final int CARICA_FILTRO = 3;     
    
    private GymmeDB sqliteHelper;
    
    /**
     * contaEser is the base query whose WHERE seed op() rewrites; eserSelezionati keeps the last
     * count as text for messages; modificaEser holds the last update statement built in dialogo.
     */
    private String eserSelezionati, 
                    contaEser	      ="SELECT _id FROM ESERCIZI WHERE 1=1", 
                    modificaEser	  ="", 
                    tipoGestione  ="";
    
    /**
     * Ids turned into the OR lists of where(); initVal fills them with every row when there is no
     * last filter for the mode.
     */
    private Integer[] id_attrezzi_scelti, 
                      id_gruppi_scelti;
    
    /**
     * Result intent filled by filtra() and also passed, without those extras unless filtra() ran,
     * on back.
     */
    private Intent datiFiltro = new Intent();

    /**
     * Picker results keyed "1", "2" and so on, each value being a chosen id; the ordina methods
     * walk these keys in order.
     */
    private ContentValues cvG = new ContentValues(), 
                          cvA = new ContentValues();
    
    /**
     * Comma-separated names of the chosen items, saved with the filter.
     */
    private String des_gruppi_scelti ="", 
                    des_attrezzi_scelti="";
    /**
     * Shared with the whole activity; it holds the filter fields between datiUltimoFiltro() and
     * the save calls and is filled by the load calls.
     */
    private FiltroHelper filtroHelper;

	private Opzioni opzioni;

	private View schermata;

    /**
     * Called from onCreate() before Kiwi starts; it calls super.onCreate itself, which the
     * platform requires once per creation.
     */
    protected void onCreateEserciziFiltroAvanzato(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());
        getWindow().getAttributes().windowAnimations = R.style.animMaschere;
        setContentView(R.layout.esercizi_filtro_avanzato);
        schermata = findViewById(R.id.llMaschera);
        sqliteHelper = new GymmeDB(this);
        // The writable connection is kept for the activity's life and closed only in
        // onDestroyEserciziFiltroAvanzato().
        db = sqliteHelper.getWritableDatabase();
        filtroHelper = new FiltroHelper(db);
        // The mode has to be read before init(), which sets visibility from it, and before
        // initVal(), which looks up the last filter for it.
        bundle();
        
        init();
        initVal();
        conta();
    }

	/**
	 * Reads the mode from the launching intent's extras. Both mode checks in this class compare
	 * against "GENERATOR" and "ESERCIZI".
	 */
	private void bundle() {
		tipoGestione = getIntent().getExtras().getString("tipoGestione");
		
	}
    /**
     * Without a stored last filter for this mode, every equipment and group id is selected, so the
     * first count covers all exercises. Otherwise the last filter is loaded and shown under the
     * "ultimo" description.
     */
    private void initVal() {
    	if (!filtroHelper.esisteUltimo(tipoGestione)){
            //memorizzo tutti gli id dei gruppi e degli attrezzi
            Cursor c = db.rawQuery("SELECT * FROM TIPI_ATTREZZO", null);
            // The loop walks exactly getCount() rows from the first, so an empty table yields a
            // zero-length array.
            c.moveToFirst();
            int size = c.getCount();
            id_attrezzi_scelti = new Integer[size];
            for(int contatore = 1; contatore<=size; contatore++){
                id_attrezzi_scelti[contatore-1]=c.getInt(c.getColumnIndex("_id"));
                c.moveToNext();
            }
            
            c = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI", null);
            c.moveToFirst();
            size = c.getCount();
            id_gruppi_scelti = new Integer[size];
            for(int contatore = 1; contatore<=size; contatore++){
                id_gruppi_scelti[contatore-1]=c.getInt(c.getColumnIndex("_id"));
                c.moveToNext();
            }
            c.close();
        	desTutti();
    	}else {
    		filtroHelper.valUltimo(tipoGestione);
    		filtroHelper.setDES_FILTRO(getResources().getString(R.string.ultimo));
    		valFiltro();
    	}
	}
	
	/**
	 * Copies FiltroHelper's loaded values into the fields and widgets. It runs after init()
	 * because the spinners and radio buttons must already exist; setting a spinner selection can
	 * fire its listener, which rewrites the tag and recounts.
	 */
	private void valFiltro() {
        des_gruppi_scelti = filtroHelper.gruppiScelti();
        gruppi.setText(des_gruppi_scelti);
        
        des_attrezzi_scelti = filtroHelper.attrezziScelti();
        attrezzi.setText(des_attrezzi_scelti);

        id_attrezzi_scelti = filtroHelper.id_attrezziScelti();
        id_gruppi_scelti = filtroHelper.id_gruppiScelti();
        spPreferito.setSelection(filtroHelper.getPREFERITO());
        spMultiarticolare.setSelection(filtroHelper.getMULTIARTICOLARE());
        spBase.setSelection(filtroHelper.getBASE());
        spLivello.setSelection(filtroHelper.getLIVELLO());
        // Both buttons are set from the helper so the pair matches the saved operator.
        rbAnd.setChecked(filtroHelper.getAND());
        rbOr.setChecked(filtroHelper.getOR());

	}

	/**
	 * Shows the "all" label when every group and equipment id is selected by default.
	 */
	private void desTutti() {
        gruppi.setText(getString(R.string.tutti));
        attrezzi.setText(getString(R.string.tutti));
	}

	/**
	 * Binds the views, shows the controls of the current mode and wires each spinner so a new
	 * choice rewrites its SQL tag and recounts. A mode other than the two checked leaves the
	 * layout's own visibility.
	 */
	private void init() {
		tvCaricaFiltro = (TextView) findViewById(R.id.tvCaricaFiltro);
		tvCaricaFiltro.setTypeface(Util.fontIcone(this));
		tvSalvaFiltro = (TextView) findViewById(R.id.tvSalvaFiltro);
		tvSalvaFiltro.setTypeface(Util.fontIcone(this));
		tvFiltraGruppi = (TextView) findViewById(R.id.tvFiltraGruppi);		
		tvFiltraGruppi.setTypeface(Util.fontIcone(this));
		tvFiltraAttrezzi = (TextView) findViewById(R.id.tvFiltraAttrezzi);
		tvFiltraAttrezzi.setTypeface(Util.fontIcone(this));
                titolo = (TextView) findViewById(R.id.titolo);
                spPreferito = (Spinner) findViewById(R.id.spPreferito);
                spMultiarticolare = (Spinner) findViewById(R.id.spMultiarticolare);
                spBase = (Spinner) findViewById(R.id.spBase);
                spLivello = (Spinner) findViewById(R.id.spLivello);   
                gruppi = (TextView) findViewById(R.id.gruppi);
                attrezzi = (TextView)findViewById(R.id.attrezzi);
                rbAnd = (RadioButton) findViewById(R.id.rbAnd);
                rbOr = (RadioButton) findViewById(R.id.rbOr);
                llPulsanti_generatore = (LinearLayout) findViewById(R.id.llPulsanti_generatore);
                llGruppi = (LinearLayout) findViewById(R.id.llGruppi);
                ivFiltra = (Button) findViewById(R.id.ivFiltra); 
                // Generator mode hides the group section and the filter button and shows the
                // include and exclude buttons; where() also drops the group condition in this
                // mode.
                if (tipoGestione.equals("GENERATOR")) {
                	llPulsanti_generatore.setVisibility(View.VISIBLE);
                	llGruppi.setVisibility(View.GONE);
                	ivFiltra.setVisibility(View.GONE);
                } 
                
                if (tipoGestione.equals("ESERCIZI")) {
                	llPulsanti_generatore.setVisibility(View.GONE);
                	llGruppi.setVisibility(View.VISIBLE);
                	ivFiltra.setVisibility(View.VISIBLE);
                } 
                
                pref = getResources().getStringArray(R.array.filtro_preferiti);
                // Each adapter gets three labels and three icon glyphs, which line up with
                // positions 0 to 2 used by the listener.
                spPreferito.setAdapter(new AdapterIconeTtf(this,
                        1, pref,
                        new String[] {getString(R.string.icona_tutto),
                            getString(R.string.icona_stella),
                            getString(R.string.icona_stella_vuota)}));
                
                spPreferito.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                            int i, long l) {
                        // Position 0 uses LIKE '%%', which in SQL matches any non-NULL value, so
                        // "all" still drops rows where the column is NULL.
                        if(i == 0 ) spPreferito.setTag("PREFERITO LIKE '%%'");
                        if(i == 1 ) spPreferito.setTag("PREFERITO ='1'");
                        if(i == 2 ) spPreferito.setTag("PREFERITO ='0'");
                        conta();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                multiArt = getResources().getStringArray(R.array.filtro_multiarticolare);
                spMultiarticolare.setAdapter(new AdapterIconeTtf(this,
                        1, multiArt,
                        new String[] {getString(R.string.icona_tutto),
                            getString(R.string.icona_multiarticolare),
                            getString(R.string.icona_monoarticolare)}));

                spMultiarticolare.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                            int i, long l) {
                        if(i == 0 ) spMultiarticolare.setTag("WOG_MULTIARTICOLARE LIKE '%%'");
                        if(i == 1 ) spMultiarticolare.setTag("WOG_MULTIARTICOLARE ='1'");
                        if(i == 2 ) spMultiarticolare.setTag("WOG_MULTIARTICOLARE ='0'");
                        conta();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                base = getResources().getStringArray(R.array.filtro_es_base);
                spBase.setAdapter(new AdapterIconeTtf(this,
                        1, base,
                        new String[] {getString(R.string.icona_tutto),
                            getString(R.string.icona_base),
                            getString(R.string.icona_non_base)}));

                spBase.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                            int i, long l) {
                        if(i == 0 ) spBase.setTag("WOG_BASE LIKE '%%'");
                        if(i == 1 ) spBase.setTag("WOG_BASE ='1'");
                        if(i == 2 ) spBase.setTag("WOG_BASE ='0'");
                        conta();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                livello = getResources().getStringArray(R.array.filtro_livello);
                spLivello.setAdapter(new AdapterIconeTtf(this,
                        1, livello,
                        new String[] {getString(R.string.icona_tutto),
                            getString(R.string.icona_principianti),
                            getString(R.string.icona_avanzati)}));

                spLivello.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                            int i, long l) {
                        // Unlike the other three spinners, position 1 selects the value '0' and
                        // position 2 selects '1'.
                        if(i == 0 ) spLivello.setTag("WOG_DA_LIVELLO LIKE '%%'");
                        if(i == 1 ) spLivello.setTag("WOG_DA_LIVELLO ='0'");
                        if(i == 2 ) spLivello.setTag("WOG_DA_LIVELLO ='1'");
                        conta();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        
                    }
                });


	}
        
        /**
         * Runs the count query against the current conditions, puts the total before the
         * "esercizi" label in the title and keeps it in eserSelezionati for the generator dialog
         * and the filter description.
         */
        private void conta(){
        Cursor c = db.rawQuery(contaEser + where(), null);
        titolo.setText(String.valueOf(c.getCount())+ " "+ getString(R.string.esercizi));
        eserSelezionati = String.valueOf(c.getCount());
        c.close();
        }
        
        /**
         * Builds the condition tail appended to the WHERE seed. The four spinner tags are joined
         * by the operator from op(), and the group and equipment lists are each appended as a
         * parenthesised OR list joined with a literal " AND ". For example, with groups 3 and 5
         * and equipment 2, the tail ends with " AND (COD_GRUPPO = '3' OR COD_GRUPPO = '5') AND
         * (IND_TIPOATTREZZO = '2')".
         */
        private String where() {
        String gr = " AND (",
               at = " AND ("; 
        String operatore = op();
        String pref = spPreferito.getTag().toString();
        String multiArt = spMultiarticolare.getTag().toString();
        String base = spBase.getTag().toString();
        String livello = spLivello.getTag().toString();
        
        int i;
        // The last id closes the parenthesis, and every earlier one is followed by " OR ".
        for(i=0; i<id_gruppi_scelti.length; i++) {
            if(i<id_gruppi_scelti.length-1){
            gr = gr +"COD_GRUPPO = '"+id_gruppi_scelti[i]+"'" +" OR ";
            }else{
            gr = gr +"COD_GRUPPO = '"+id_gruppi_scelti[i]+"'"+")";
            }
        }
        
        // se il tipo e' generator non filtro per gruppo
        if(tipoGestione.equals("GENERATOR")) gr = "";
        
        for(i=0; i<id_attrezzi_scelti.length; i++) {
            if(i<id_attrezzi_scelti.length-1){
            at = at +"IND_TIPOATTREZZO = '"+id_attrezzi_scelti[i]+"'" +" OR ";
            }else{
            at = at +"IND_TIPOATTREZZO = '"+id_attrezzi_scelti[i]+"'"+")";
            }
        }
        
        // The operator also comes before the first spinner condition, so it joins that condition
        // to the seed in contaEser.
        return operatore + pref + operatore + multiArt + operatore + base + 
                    operatore + livello + gr + at;
    }

    /**
     * Returns the checked button's operator text and, as a side effect, resets contaEser's seed to
     * the neutral term for it. 1=1 leaves an AND chain to the conditions, and 1=2 leaves an OR
     * chain to them. Callers that read contaEser after calling where() get a matching seed.
     */
    private String op() {
        String s; 
        if(rbAnd.isChecked()) {
            s = rbAnd.getTag().toString();
            contaEser = "SELECT _id FROM ESERCIZI WHERE 1=1";
        }
        else 
        {
            s = rbOr.getTag().toString();
            contaEser = "SELECT _id FROM ESERCIZI WHERE 1=2";
        }
        
        return s;
    }

    /**
     * Copies the widget state into the helper and saves it as the last filter before the database
     * is closed, since saving needs the open connection; it then calls super.onDestroy as the
     * platform requires.
     */
    protected void onDestroyEserciziFiltroAvanzato() {
    	datiUltimoFiltro();
    	filtroHelper.salvaUltimo();
        db.close();
        sqliteHelper.close();
        super.onDestroy();
    }
    
    /**
     * Kept so that onResume() still calls through to super, which the platform checks.
     */
    protected void onResumeEserciziFiltroAvanzato() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    /**
     * Opens the group picker, passing "ESERCIZI" or, for any other mode, "GENERATOR" as its
     * "tipo".
     */
    public void gruppi(View view) {
    	Intent i = new Intent (this, EsercizioFiltroGruppiLista.class);
    	if (tipoGestione.equals("ESERCIZI")) i.putExtra("tipo", "ESERCIZI");
    	else i.putExtra("tipo", "GENERATOR");
    	startActivityForResult(i,SCEGLI_GRUPPI);
    	
    }
    
    /**
     * Same as gruppi() but for the equipment picker, whose answer arrives under SCEGLI_ATTREZZI.
     */
    public void attrezzi(View view) {
    	Intent i = new Intent (this, EsercizioFiltroAttrezziLista.class);
    	if (tipoGestione.equals("ESERCIZI")) i.putExtra("tipo", "ESERCIZI");
    	else i.putExtra("tipo", "GENERATOR");
    	startActivityForResult(i,SCEGLI_ATTREZZI);
    }
    
    /**
     * Reached only when Kiwi does not handle the result. A picker result with an empty
     * ContentValues keeps the previous selection. Either way the count is refreshed.
     */
    public void onActivityResultEserciziFiltroAvanzato(
            final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCEGLI_GRUPPI:
            	if (((ContentValues) data.getExtras().get("cvGruppi")).size()>0){
            		// This label is then replaced by the list ordinaGruppi() builds from the
            		// database.
            		gruppi.setText(data.getExtras().getString("gruppi_scelti"));
            		cvG = (ContentValues) data.getExtras().get("cvGruppi");
            		// The array is sized to the number of picks before ordinaGruppi() fills it
            		// slot by slot.
            		id_gruppi_scelti = new Integer [(cvG.size())];
            		ordinaGruppi();
            	}
            	conta();
                break;
                      
            case SCEGLI_ATTREZZI:                
            	if (((ContentValues) data.getExtras().get("cvAttrezzi")).size()>0){
            		attrezzi.setText(data.getExtras().getString("attrezzi_scelti"));
            		cvA = (ContentValues) data.getExtras().get("cvAttrezzi");
            		id_attrezzi_scelti = new Integer [(cvA.size())];
            		ordinaAttrezzi();
            	}
            	conta();
                break;
                
            // Loads the saved filter chosen in the list by its "id", then pushes it into the
            // widgets. Leaving the list with back returns no "id" and changes nothing.
            case CARICA_FILTRO:                
            	if (data == null || !data.hasExtra("id")) break;
            	filtroHelper.val(data.getExtras().getInt("id"));
            	valFiltro();
            	conta();
                break;
             
            default:
            break;
        }
    }

	/**
	 * Walks keys "1", "2" and so on until every entry of cvA has been found, copying each value
	 * into the id array in key order and building the names list. For example, with {"2": 7, "5":
	 * 9}: key 1 misses; key 2 stores 7 in slot 0 and adds a comma; keys 3 and 4 miss; key 5 stores
	 * 9 in slot 1 with no comma because count is no longer below size minus 1. The remaining count
	 * is then 0, so the loop ends. It is called only with at least one entry, since the do-while
	 * always runs once.
	 */
	private void ordinaAttrezzi() {
    	//Devo scorrere tutto il content values e inserire gli attrezzi nell'array Integer da usare della query rimuovendo gli attrezzi non scelti
        int count = 0,
        	totAttr =  cvA.size(),
        	i = 1;
        des_attrezzi_scelti = "";
    	do {
    		if(cvA.containsKey(String.valueOf(i))){
    			id_attrezzi_scelti[count] = cvA.getAsInteger(String.valueOf(i));
    			des_attrezzi_scelti += Attrezzo.descrizioneAttrezzo(id_attrezzi_scelti[count], db);
    			if(count<cvA.size()-1) des_attrezzi_scelti += ", ";
    			count++;
    			totAttr--;
    		}	
    		i++;
    	}while (totAttr>0);
    	attrezzi.setText(des_attrezzi_scelti);
    }

	/**
	 * Same walk as ordinaAttrezzi() over cvG, filling the group ids and the group names list.
	 */
	private void ordinaGruppi() {
		//Devo scorrere tutto il content values e inserire i gruppi nell'array Integer da usare della query rimuovendo i gruppi non scelti
        int count = 0,
        	totGruppi = cvG.size(), 
        	i = 1;
        des_gruppi_scelti = "";
        do {
    		if(cvG.containsKey(String.valueOf(i))){
    			id_gruppi_scelti[count] = cvG.getAsInteger(String.valueOf(i));
    			des_gruppi_scelti += GruppoMuscolare.descrizioneGruppo(id_gruppi_scelti[count], db);
        		if(count<cvG.size()-1) des_gruppi_scelti += ", ";
        		count++;
    			totGruppi--;
    		}	
    		i++;
    	}while (totGruppi>0);
        gruppi.setText(des_gruppi_scelti);
	}

        /**
         * Generator actions; each asks for confirmation first. The number passed selects the
         * update run in dialogo().
         */
        public void includi(View view) {
        dialogo(R.string.includi_generatore, R.string.warn_includi_generatore, 1);
        }
        
        public void escludi(View view) {
        dialogo(R.string.escludi_generatore, R.string.warn_escludi_generatore, 2);
        }
        public void includiSolo(View view) {
        dialogo(R.string.includi_solo_generatore, R.string.warn_includi_solo_generatore, 3);
        }
        
        /**
         * Asks for confirmation with the current match count in the message. The cancel button
         * only closes the dialog.
         */
        private void dialogo(int idTitolo, int idTesto, final int idElab) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(idTitolo).
                setIcon(R.drawable.icona_wizard).
                setMessage(getString(idTesto, eserSelezionati)).
                setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 1 includes the filtered exercises in the generator, 2 excludes them, and
                        // 3 includes only them. The activity closes after any of the three.
                        // where() runs first so that op() sets the seed fitting the operator.
                        String w = where();
                        // Keeps the seed from " WHERE " on, so cond reads " WHERE 1=1…" or " WHERE
                        // 1=2…" followed by the tail from where().
                        String cond = contaEser.substring(contaEser.indexOf(" WHERE ")) + w;
                        if(idElab== 1){
                            modificaEser="UPDATE ESERCIZI SET ESCLUDI_GEN = '0'" + cond;
                            db.execSQL(modificaEser);
                        }
                        if(idElab== 2){
                            modificaEser="UPDATE ESERCIZI SET ESCLUDI_GEN = '1'" + cond;
                            db.execSQL(modificaEser);
                        }
                        if(idElab== 3){
                            // First every exercise is excluded, then the matching ones are
                            // cleared, so afterwards only the filter's matches are included.
                            modificaEser="UPDATE ESERCIZI SET ESCLUDI_GEN = '1'";
                            db.execSQL(modificaEser);
                            modificaEser="UPDATE ESERCIZI SET ESCLUDI_GEN = '0'" + cond;
                            db.execSQL(modificaEser);
                        }
                        finish();
                    }
                }).
                setNeutralButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                }); 
        final AlertDialog alert = builder.create();
        alert.show();

        }
        
        /**
         * Returns the filter to the caller as a SELECT * query plus a readable description built
         * from the filter name, the last count and a hint, then closes.
         */
        public void filtra(View view) {
            // where() runs first: op() sets in contaEser the seed (1=1 or 1=2) that fits the
            // chosen operator, so the list matches the count shown.
            String w = where();
            String s = contaEser.replace("SELECT _id FROM", "SELECT * FROM") + w;
            String d = getResources().getString(R.string.filtro) + ":" + filtroHelper.getDES_FILTRO()+ " " +eserSelezionati+ " " +getResources().getString(R.string.esercizi).toLowerCase() + "\n (" +getResources().getString(R.string.tocca_per_filtrare_gruppi)+ ")";
            datiFiltro.putExtra("filtroEsercizi", s);
            datiFiltro.putExtra("desFiltro", d);
            setResult(RESULT_OK, datiFiltro);
            finish();
            
        }
        /**
         * Copies the current selections, spinner positions, operator and mode into the helper. It
         * must run before salvaUltimo() or salva() so that they store the screen's state.
         */
        private void datiUltimoFiltro() {
    		filtroHelper.salvaGruppiScelti(id_gruppi_scelti);
    		filtroHelper.salvaDesAttrezziScelti(des_attrezzi_scelti);
    		filtroHelper.salvaIdAttrezziScelti(id_attrezzi_scelti);
            filtroHelper.setPREFERITO(spPreferito.getSelectedItemPosition());
            filtroHelper.setMULTIARTICOLARE(spMultiarticolare.getSelectedItemPosition());
            filtroHelper.setBASE(spBase.getSelectedItemPosition());
            filtroHelper.setLIVELLO(spLivello.getSelectedItemPosition());
            filtroHelper.setAND_OR(rbAnd.isChecked());
            filtroHelper.setTIPO(tipoGestione);
		}

    @Override
	public void onBackPressed() {
		// Sets the result to cancelled before the default back handling finishes the activity.
		setResult(RESULT_CANCELED, datiFiltro);
		super.onBackPressed();
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.invia_screenshot:
    		Util.condividiScreenshot(schermata,getClass().toString(), this);
            return true;
        }
       
        return super.onMenuItemSelected(featureId, item);        
    }

    /**
     * Asks for a name and, on confirmation, stores the current filter as a named saved filter.
     */
    public void salvaFiltro(View view) {
        dialogoDescrizioneFiltro().show();
    }
    
    /**
     * The list is told the mode so the chosen filter's id comes back under CARICA_FILTRO.
     */
    public void caricaFiltro(View view) {
    	Intent i = new Intent (this, FiltriEserciziLista.class);
    	i.putExtra("tipo", tipoGestione);
    	startActivityForResult(i,CARICA_FILTRO);
    }
    
    /**
     * Builds a dialog with icon-font buttons. Save copies the typed name into the helper, gathers
     * the current state and calls salva(); cancel just dismisses.
     */
    private Dialog dialogoDescrizioneFiltro(){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogo_des_filtro);
        dialog.setTitle(getString(R.string.salva_filtro));
        TextView tvIcona = (TextView) dialog.findViewById(R.id.tvIcona);
        tvIcona.setTypeface(Util.fontIcone(this));
        TextView tvIconaOk = (TextView) dialog.findViewById(R.id.tvIconaOk);
        tvIconaOk.setTypeface(Util.fontIcone(this));
        TextView tvIconaAnnulla = (TextView) dialog.findViewById(R.id.tvIconaAnnulla);
        tvIconaAnnulla.setTypeface(Util.fontIcone(this));
        View llSalva = dialog.findViewById(R.id.llSalva);
        View llAnnulla = dialog.findViewById(R.id.llAnnulla);
        
        llAnnulla.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
            }
        });
        llSalva.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TextView tvDescrizione = (TextView) dialog.findViewById(R.id.tvDescrizione);
                filtroHelper.setDES_FILTRO(tvDescrizione.getText().toString());
                datiUltimoFiltro();;
                filtroHelper.salva();
                dialog.dismiss();
            }
        });

        return dialog;
    }
    
	/**
	 * Kiwi sees each result first; a false return means it did not take the result, and only then
	 * does the filter handling run.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultEserciziFiltroAvanzato(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateEserciziFiltroAvanzato(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int arg0) {
		Dialog dialog = Kiwi.onCreateDialog(this, arg0);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(arg0);
		}
	}

	@Override
	public Dialog onCreateDialog(int arg0, Bundle arg1) {
		Dialog dialog = Kiwi.onCreateDialog(this, arg0);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(arg0, arg1);
		}
	}

	@Override
	public void onDestroy() {
		onDestroyEserciziFiltroAvanzato();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() {
		onResumeEserciziFiltroAvanzato();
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
