/*
 * Shows the series of one exercise and lets the user add more. The exercise comes from the intent,
 * and its sheet is loaded for the title. bundle() must run before initVal() and caricaSerie(),
 * which read both. A new series copies the exercise's defaults unless the exercise is cardio. The
 * sheet's duration is recomputed after each insert and every time the activity pauses. Lifecycle
 * overrides run the screen's own method, then the matching Kiwi hook.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

/*
	Classe per gestire l'elenco delle Serie per l'esercizio selezzionato
*/

public class All3Serie extends ListActivity {

    /**
     * Placeholder replaced in bundle() by the exercise from the intent.
     */
    private Esercizio eser = new Esercizio();
    private Scheda scheda = new Scheda();
    private GymmeDB sqliteHelper;
    private SQLiteDatabase db;
    /**
     * Series of the exercise ordered by PRG_SERIE; listaSerie stays null if this was empty when
     * loaded.
     */
    private Cursor cursorSerie;
    private AdapterAll3Serie listaSerie;
    /**
     * Recomputes the sheet's total duration from its id.
     */
    private DurataScheda durataScheda;
    private Serie serie;
    private boolean animaLista = true;
    private TextView tvTitolo, tvNuovo, tvSerie_label, tvEditEsercizio, numEsercizio, etDescrizioneEsercizio;
    private ImageView immagineEsercizio;
    private ImmagineEsercizio imgEsercizio;
    private Opzioni opzioni;
    private View rlPulsantiEdit, schermata;


    /**
     * Body of onCreate, which calls it before Kiwi.onCreate.
     */
    protected void onCreateAll3Serie(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Gestione Orientamento layout */
        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());

        setContentView(R.layout.all3serie);

        schermata = findViewById(R.id.llMaschera); // Elemento per Screenshot

        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();

        // Closed in onDestroy only when cursorSerie was created.
        serie = new Serie(this);

        // per aggiornare durata scheda
        durataScheda = new DurataScheda(this);

        // Must run before initVal(), which writes into the views found here.
        init();

        /* Creiamo un Bundle per Esercizi */
        bundle();

        // Prepara i controlli
        initVal();

        // Carica Serie Per Esercizio
        caricaSerie();

        // Tramite il LongClick fai apparire il menu di scelta
        registerForContextMenu(getListView());
    }

    private void init() {
        tvEditEsercizio = (TextView) findViewById(R.id.tvEditEsercizio);
        tvEditEsercizio.setTypeface(Util.fontIcone(this));

        immagineEsercizio = (ImageView) findViewById(R.id.immagineEsercizio);

        tvTitolo = (TextView) findViewById(R.id.tvTitolo);
        tvNuovo = (TextView) findViewById(R.id.tvNuovo);
        tvNuovo.setTypeface(Util.fontIcone(this));

        rlPulsantiEdit = findViewById(R.id.rlPulsantiEdit);

        numEsercizio = (TextView) findViewById(R.id.numEsercizio);
        etDescrizioneEsercizio = (TextView) findViewById(R.id.etDescrizioneEsercizio);

        tvSerie_label = (TextView) findViewById(R.id.tvSerie_label);

        // Risorsa immagine dell'esercizio
        imgEsercizio = new ImmagineEsercizio(this);
    }

    /**
     * Loads the sheet through the exercise's _id_scheda, so the title reflects the stored sheet.
     */
    private void bundle() {
		/* Creiamo un Bundle che contiene i dati dell'esercizio in gestione */
        eser = (Esercizio) this.getIntent().getExtras().getSerializable("DatiEsercizio");

        // Carica i dati della scheda dell'esercizio
        scheda.val(eser.get_id_scheda(), this);
    }

    /**
     * Marks the exercise for editing and opens the edit screen; modificaEsercizio does the same.
     */
    public void editEsercizio(View view) {
        Intent i = new Intent(this, AllenamentoEsercizioEdit.class);

        eser.setTIPO_GESTIONE("EDIT");
        i.putExtra("DatiEsercizio", eser);

        this.startActivity(i);
    }

    private void initVal() {

        tvTitolo.setText(scheda.getPRG_SCHEDA() + " " + scheda.getDES_SCHEDA());

        numEsercizio.setText(String.valueOf(eser.getPRG_ESER()));
        etDescrizioneEsercizio.setText(eser.getDES_ESER());

        // The series and reps summary is built from the database by exercise id, and nuovaSerie
        // refreshes it.
        tvSerie_label.setText(Esercizio.desSerieRip(this, eser.get_id()));

        immagineEsercizio.setImageDrawable(imgEsercizio.immagineEsercizio(eser.getRISORSA()));
    }


    /*
	 * ++++++++++++++++++++ Gestione lista Serie ++++++++++++++++++++
	 */

    private void caricaSerie() {

        cursorSerie = db.rawQuery("SELECT * " +
                "FROM ALLENAMENTI_SERIE " +
                "WHERE _id_esercizio = " + eser.get_id() + " " +
                "ORDER BY PRG_SERIE", null);

        // The adapter and the managed cursor are set up only when series exist; otherwise the edit
        // buttons are hidden and no adapter is attached.
        if (cursorSerie.getCount() > 0) {
            startManagingCursor(cursorSerie);

            rlPulsantiEdit.setVisibility(View.VISIBLE);

            cursorSerie.moveToFirst();

            // Associa i dati al cursore
            listaSerie = new AdapterAll3Serie(this, cursorSerie, eser, tvSerie_label);
            setListAdapter(listaSerie);
        } else {
            rlPulsantiEdit.setVisibility(View.GONE);
        }
        // Crea l'animazione della lista
        if (animaLista == true) {
            // Set only on the first load, so a reload after the first insert does not animate
            // again.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listlayout_controller);
            getListView().setLayoutAnimation(controller);
            animaLista = false;
        }
    }

    // Click dell'elenco
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Recomputing here keeps the sheet duration current after any change made on this screen.
     */
    protected void onPauseAll3Serie() {
        super.onPause();

        // Ricalcola la durata della scheda ogni volta che si esce dall'activity
        durataScheda.ricalcola(eser.get_id_scheda());

    }

    /**
     * Inserts a series built from the exercise's own values. PRG_SERIE is the next number for this
     * exercise, NUM_RIP_ORI starts equal to NUM_RIP, IND_VAR is empty and FLG_TEMP is 0.
     */
    private void nuovaSerie() {
        ContentValues cv = new ContentValues();

        cv.put("_id_esercizio", eser.get_id());
        cv.put("_id_scheda", eser.get_id_scheda());
        cv.put("_id_all", eser.get_id_all());

        cv.put("PRG_ALL", eser.getPRG_ALL());
        cv.put("PRG_SCHEDA", eser.getPRG_SCHEDA());
        cv.put("PRG_ESER", eser.getPRG_ESER());
        cv.put("PRG_SERIE", sqliteHelper.prossimoPrgSerie(eser.get_id()));
        cv.put("PESO_KG", eser.getPESO_KG());
        cv.put("NUM_RIP", eser.getNUM_RIP());
        cv.put("NUM_RIP_ORI", eser.getNUM_RIP());
        cv.put("TMP_REC", eser.getTMP_REC());
        cv.put("IND_VAR", "");
        cv.put("VAL_PASSO", eser.getVAL_PASSO());
        cv.put("IND_TIPOATTREZZO", eser.getIND_TIPOATTREZZO());
        cv.put("FLG_TEMP", 0);

        // Inserisco nel DB
        db.insert("ALLENAMENTI_SERIE", null, cv);

        // With no adapter yet, the first series needs a full reload to create the adapter and show
        // the edit buttons; otherwise a requery is enough.
        if (listaSerie == null) {
            cursorSerie.close();
            caricaSerie();
        } else {
            cursorSerie.requery();
        }

        // Ricalcola la durata della scheda
        durataScheda.ricalcola(eser.get_id_scheda());

        // Aggiorna la descrizione di serie e ripetizioni
        tvSerie_label.setText(Esercizio.desSerieRip(this, eser.get_id()));
    }



    /*
	 * ++++++++++++++++++++ FINE - Gestione lista Serie ++++++++++++++++++++
	 */

    public void nuovo(View view) {
        // Cardio exercises get a message instead of a new series.
        if (eser.cardio()) {
            Toast.makeText(this, getString(R.string.serie_cardio), Toast.LENGTH_LONG).show();
        } else {
            nuovaSerie();
        }
    }

    /**
     * Closes the cursor, then the adapter's series cursor when an adapter exists, then the Serie
     * helper. The adapter's database is closed next, then this screen's own database and helper.
     */
    protected void onDestroyAll3Serie() {
        super.onDestroy();

        if (cursorSerie != null) {
            cursorSerie.close();
            // L'adapter esiste solo se l'esercizio ha delle serie
            if (listaSerie != null) {
                listaSerie.righeSerie.close();
            }
            serie.chiudiDb();
        }
        if (listaSerie != null) {
            listaSerie.chiudiDb();
        }

        db.close();
        sqliteHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

		/* Carichiamo il Menu definito nell'XML */
        getMenuInflater().inflate(R.menu.condividi, menu);

		/* Restituisce TRUE per visualizzare il menu */
        return true;
    }

    /**
     * Sharing captures the llMaschera view found at creation.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.invia_screenshot:
                Util.condividiScreenshot(schermata, this.getClass().toString(), this);
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public void modificaEsercizio(View view) {
        Intent i = new Intent(this, AllenamentoEsercizioEdit.class);

        eser.setTIPO_GESTIONE("EDIT");
        i.putExtra("DatiEsercizio", eser);

        this.startActivity(i);
    }

    /**
     * The superclass handles the result only when Kiwi does not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        onCreateAll3Serie(bundle);

        Kiwi.onCreate(this, true);
    }

    /**
     * Kiwi supplies the dialog when it returns one; otherwise the default is used.
     */
    @Override
    public Dialog onCreateDialog(int i) {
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
        onDestroyAll3Serie();

        Kiwi.onDestroy(this);
    }

    /**
     * Runs the duration recalculation, including super.onPause(), before Kiwi.
     */
    @Override
    public void onPause() {
        onPauseAll3Serie();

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
