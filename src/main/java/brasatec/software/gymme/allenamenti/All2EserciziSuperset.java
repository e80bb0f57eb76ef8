/*
 * Lists the exercises of one workout sheet and lets the user group consecutive exercises into
 * supersets. The sheet arrives in the intent, and its id drives every query, so bundle() must run
 * before initVal() and caricaEsercizi(). Taps build a selection in cv, keyed by exercise _id with
 * PRG_ESER as value, that must stay one unbroken run between prgMinEser and prgMaxEser.
 * creaSequenzaSset writes the group number prgGruppoSset into SUPERSET_WNEXT and zeroes recovery
 * on every member after the first. It then gives the first member a recovery of 150 if it had
 * none. The lifecycle overrides run the screen's own method first, then the matching Kiwi hook.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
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

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/*
	Schermata per Creare sequenze di esercizi da eseguire in Superset
*/
public class All2EserciziSuperset extends ListActivity {

    /**
     * Placeholder until bundle() replaces it with the sheet passed in the intent.
     */
    private Scheda scheda = new Scheda();
    /**
     * Only used to reset its id to 0 when the sheet has no exercises.
     */
    private Esercizio eser = new Esercizio();
    private GymmeDB sqliteHelper;
    private SQLiteDatabase db;
    private Cursor esercizi;
    private Animation itemEdit;
    private AdapterAll2EserciziSuperset listaEsercizi;
    /**
     * Current selection: key is the exercise _id as a string, value its PRG_ESER. The same
     * instance is handed to the adapter.
     */
    private ContentValues cv;
    private boolean animaLista = true;
    private TextView tvCreaSset, tvPulisciSset;
    /**
     * Group number the next superset will get; initVal() sets it to the highest stored
     * SUPERSET_WNEXT plus one, creation increments it and clearing resets it to 1.
     */
    private int prgGruppoSset = 1;
    /**
     * Bounds of the selected run, meaningful only while cv is not empty. Selecting 3, then 4, then
     * 2 gives min=2 and max=4.
     */
    private int prgMaxEser = 0, prgMinEser = 0;
    private Opzioni opzioni;
    private View schermata, item;


    /**
     * Body of onCreate, which calls it before Kiwi.onCreate.
     */
    protected void onCreateAll2EserciziSuperset(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Gestione Orientamento layout */
        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());

        setContentView(R.layout.all2esercizi_superset);

        schermata = findViewById(R.id.llMaschera); // Elemento per Screenshot

        sqliteHelper = new GymmeDB(this);
        // The same writable handle serves all reads and the superset updates until onDestroy
        // closes it.
        db = sqliteHelper.getWritableDatabase();

        init();

        // Must precede initVal() and caricaEsercizi(), which both filter on scheda.get_id().
        bundle();

        // Prepara i controlli
        initVal();

        // Carica gli esercizi della scheda
        caricaEsercizi();
    }

    private void init() {
        cv = new ContentValues();

        tvCreaSset = (TextView) findViewById(R.id.tvCreaSset);
        tvCreaSset.setTypeface(Util.fontIcone(this));
        tvPulisciSset = (TextView) findViewById(R.id.tvPulisciSset);
        tvPulisciSset.setTypeface(Util.fontIcone(this));

        // Imposta l'animazione dell'item
        itemEdit = Util.animItemSelected(this);

        // All three callbacks are empty; the animation only plays on the tapped row.
        itemEdit.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
    }

    /**
     * Computes the next free group number for this sheet. For example, if the highest stored group
     * is 2, prgGruppoSset becomes 3.
     */
    private void initVal() {
        Cursor c = db.rawQuery("SELECT max(SUPERSET_WNEXT)+1 AS MAX_SSET " +
                "FROM ALLENAMENTI_ESERCIZI" +
                " WHERE _id_scheda = " + scheda.get_id(), null);

        // An aggregate query yields one row even when the sheet has no matching rows.
        if (c.getCount() > 0) {
            c.moveToFirst();

            prgGruppoSset = c.getInt(c.getColumnIndex("MAX_SSET"));
        }
        c.close();
    }

    private void bundle() {
		/* Creiamo un Bundle che contiene i dati di scheda in gestione */
        scheda = (Scheda) this.getIntent().getExtras().getSerializable("DatiScheda");
    }

    /*
     * ++++++++++++++++++++ Gestione lista Esercizi ++++++++++++++++++++
     */
    private void caricaEsercizi() {

        // Seleziona gli Esercizi
        esercizi = db.rawQuery("SELECT " +
                "GRUPPI_MUSCOLARI.DES_GRUPPO AS GRUPPO, " +
                "TIPI_ATTREZZO.DES_TIPOATTREZZO AS ATTREZZO, " +
                "ALLENAMENTI_ESERCIZI." + BaseColumns._ID + " as _id, " +
                "ALLENAMENTI_ESERCIZI.DES_ESER AS DES_ESER, " +
                "ALLENAMENTI_ESERCIZI.PRG_ESER AS PRG_ESER, " +
                "ALLENAMENTI_ESERCIZI.RISORSA AS RISORSA, " +
                "ALLENAMENTI_ESERCIZI.SUPERSET_WNEXT, " +
                "ALLENAMENTI_ESERCIZI.IND_TIPOATTREZZO AS IND_TIPOATTREZZO, " +
                "ALLENAMENTI_ESERCIZI.TMP_REC AS TMP_REC " +

                "FROM ALLENAMENTI_ESERCIZI " +

                "LEFT JOIN GRUPPI_MUSCOLARI ON " +
                "ALLENAMENTI_ESERCIZI.COD_GRUPPO = " +
                "GRUPPI_MUSCOLARI.COD_GRUPPO " +

                "LEFT JOIN TIPI_ATTREZZO ON " +
                "ALLENAMENTI_ESERCIZI.IND_TIPOATTREZZO = " +
                "TIPI_ATTREZZO.IND_TIPOATTREZZO " +

                "WHERE _id_scheda = " + (scheda.get_id()) + " " +
                "ORDER BY PRG_SCHEDA, PRG_ESER", null);
        // The activity manages this cursor across its lifecycle; onResume and the create and clear
        // actions also requery it by hand.
        startManagingCursor(esercizi);
        if (esercizi.getCount() > 0) {
            esercizi.moveToFirst();
        } else {
            // Azzera l'id dell'esercizio se la lista è vuota
            eser.set_id(0);
        }

        // Associa i dati al cursore
        listaEsercizi = new AdapterAll2EserciziSuperset(this, esercizi, cv);
        // The adapter receives cv, so it can see which rows are selected.
        setListAdapter(listaEsercizi);

        // Tramite il LongClick fai apparire il menu di scelta
        registerForContextMenu(getListView());

        // Crea l'animazione della lista
        if (animaLista == true) {
            // The layout animation is set only on the first load; animaLista stays false
            // afterwards.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listlayout_controller);
            getListView().setLayoutAnimation(controller);
            animaLista = false;
        }

    }

    // Click dell'elenco
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Anima l'elemento selezionato dall'elenco
        item = v;
        item.startAnimation(itemEdit);

        // An already selected row is a removal attempt; a row already in a saved superset is
        // refused; anything else is tried as an addition. The row id is cast to int for every
        // lookup.
        if (cv.containsKey(String.valueOf((int) id))) {
            soloEserciziAiLimiti((int) id);
        } else if (esercizioPresenteInGruppo((int) id)) {

            Toast.makeText(this, getString(R.string.sset_gia_in_gruppo), Toast.LENGTH_SHORT).show();

        } else {
            aggiungiEserSeInSequenza((int) id);
        }

    }

    /**
     * Removes a tapped exercise only if it sits at either end of the run, so the run never splits.
     * With run 2..4, tapping 3 changes nothing, while tapping 4 removes it and max becomes 3. With
     * a single selected exercise at 3, it is removed and min becomes 4 and max 2. That does no
     * harm, because the next add sees an empty cv and resets both.
     */
    private void soloEserciziAiLimiti(int id) {

        int prgEsercizio = progressivoEsercizio(id);

        // Se l'esercizio è al limite della scalettatura
        // Cancellare solo gli esercizi ai limiti della scalettatura del gruppo
        if (prgEsercizio == prgMinEser || prgEsercizio == prgMaxEser) {
            // Toglie l'animazione del Background
            listaEsercizi.setIdSelezionato(-1);

            // Tolgo l'esercizio al superset
            cv.remove(String.valueOf(id));
        }

        // Aggiusta i limiti al gruppo
        if (prgEsercizio == prgMinEser) {
            // Checked separately from the max case, so a one-item run moves both bounds.
            prgMinEser++;
        }
        if (prgEsercizio == prgMaxEser) {
            prgMaxEser--;
        }
    }

    /**
     * True when the row has a non-empty SUPERSET_WNEXT. A NULL value fails the <> '' test in SQL,
     * so it counts as not grouped.
     */
    private boolean esercizioPresenteInGruppo(int id) {
        boolean b = false;
        Cursor c = db.rawQuery("SELECT SUPERSET_WNEXT " +
                "FROM ALLENAMENTI_ESERCIZI " +
                "WHERE  SUPERSET_WNEXT <> '' AND " + BaseColumns._ID + " = " + id, null);
        if (c.getCount() > 0) {
            b = true;
        }
        c.close();

        return b;
    }

    /**
     * Accepts a tap only if it extends the run by one at either end. progressivoEsercizio returns
     * -1 for a missing row, so such taps, and PRG_ESER values of 0 or less, are ignored silently.
     */
    private void aggiungiEserSeInSequenza(int id) {
        int progressivoEser = progressivoEsercizio(id);

        if (progressivoEser > 0) {
            // Prima selezione
            if (cv.size() == 0) {

                prgMaxEser = progressivoEser;
                prgMinEser = progressivoEser;

                // Attiva l'animazione del Background
                listaEsercizi.setIdSelezionato(id);

                cv.put(String.valueOf(id), progressivoEser);

            }
            // Seleziona solo gli esercizi in sequenza
            else if (progressivoEser == prgMaxEser + 1 || progressivoEser == prgMinEser - 1) {

                // Limiti al gruppo
                if (progressivoEser == prgMaxEser + 1) {
                    prgMaxEser = progressivoEser;
                }
                if (progressivoEser == prgMinEser - 1) {
                    prgMinEser = progressivoEser;
                }

                // Attiva l'animazione del Background
                listaEsercizi.setIdSelezionato(id);

                cv.put(String.valueOf(id), progressivoEser);

            } else {
                Toast.makeText(this, getString(R.string.sset_controllo_sequenza), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns the exercise's PRG_ESER, or -1 when no row has that _id.
     */
    private int progressivoEsercizio(int id) {
        int i = -1;
        Cursor c = db.rawQuery("SELECT PRG_ESER " +
                "FROM ALLENAMENTI_ESERCIZI " +
                "WHERE " + BaseColumns._ID + " = " + id, null);
        if (c.getCount() > 0) {
            c.moveToFirst();

            i = c.getInt(c.getColumnIndex("PRG_ESER"));
        }
        c.close();
        return i;
    }

    /*
     * ++++++++++++++++++++ FINE - Gestione lista Esercizi ++++++++++++++++++++
     */


    protected void onResumeAll2EserciziSuperset() {
        super.onResume();

        // Reloads the sheet, then recomputes the next group number so that groups saved since
        // creation are not reused.
        scheda.val(db);
        initVal();

        // esercizi exists here because onCreate always runs before the first onResume.
        esercizi.requery();
    }

    /**
     * Closes the cursor before the database it reads from, then the helper.
     */
    protected void onDestroyAll2EserciziSuperset() {
        super.onDestroy();
        if (esercizi != null) {
            esercizi.close();
        }
        db.close();
        sqliteHelper.close();
    }

    /**
     * Runs only when controlliOk() passes. Each selected id gets the current group number and,
     * unless it is the first of the run, zeroed recovery. The first exercise then gets its
     * recovery filled. prgMinEser and prgMaxEser are not reset here; the next first selection
     * overwrites them.
     */
    public void creaSequenzaSset(View view) {
        if (controlliOk()) {

            int id;

            // valueSet() yields the map entries; only the keys (exercise ids) are used.
            Set s = cv.valueSet();
            for (Iterator itr = s.iterator(); itr.hasNext(); ) {
                Map.Entry me = (Map.Entry) itr.next();

                id = Integer.parseInt(me.getKey().toString());

                // Crea il gruppo Superset agli esercizi in sequenza
                impostaGruppoSuperset(id);

                // Azzera i recuperi suglli ultimi esercizi del Gruppo
                azzeraRecuperiSuUltimiEsercizi(id);
            }

            // Se il recupero sul primo esercizio del superset è zero lo imposta a 150
            impostaRecuperoSuPrimoEsercizioSeZero();

            // Pulisce i valori cv
            cv.clear();

            // Aggiorna la lista
            esercizi.requery();
            // Requerying alone leaves the list showing old SUPERSET_WNEXT values until the adapter
            // is notified.
            listaEsercizi.notifyDataSetChanged();


            // Incrementa il numero di Superset Creati
            prgGruppoSset++;
        }
    }

    /**
     * Stores the group number as a quoted literal, the same text form that
     * esercizioPresenteInGruppo compares against ''.
     */
    private void impostaGruppoSuperset(int id) {
        db.execSQL("UPDATE ALLENAMENTI_ESERCIZI " +
                "SET SUPERSET_WNEXT ='" + prgGruppoSset + "' " +
                "WHERE " + BaseColumns._ID + " = " + id);
    }

    /**
     * The PRG_ESER > prgMinEser guard skips the first exercise of the run. With run 2..4,
     * exercises 3 and 4 lose their recovery and 2 keeps it. Both the exercise row and its series
     * rows are zeroed.
     */
    private void azzeraRecuperiSuUltimiEsercizi(int id) {
        // Azzerare i recuperi di esercizi e serie
        db.execSQL("UPDATE ALLENAMENTI_ESERCIZI " +
                "SET TMP_REC = 0, TMP_RIP = 0 " +
                "WHERE " + BaseColumns._ID + " = " + id + " AND PRG_ESER >" + prgMinEser);

        db.execSQL("UPDATE ALLENAMENTI_SERIE " +
                "SET TMP_REC = 0 " +
                "WHERE _id_esercizio = " + id + " AND PRG_ESER >" + prgMinEser);
    }

    /**
     * Looks up the first exercise of the run by sheet and PRG_ESER. If its TMP_REC is 0, or no row
     * matches, it writes 150 to that exercise's TMP_REC and TMP_RIP and to its series' TMP_REC.
     */
    private void impostaRecuperoSuPrimoEsercizioSeZero() {
        // Mettere il recupero del primo esercizio ad un valore se è zero
        Cursor c = db.rawQuery("SELECT TMP_REC " +
                "FROM ALLENAMENTI_ESERCIZI " +
                "WHERE _id_scheda = " + scheda.get_id() + " AND PRG_ESER = " + prgMinEser, null);

        // Stays 0 when no row matches, so the update still runs but changes nothing.
        double d = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            d = c.getDouble(c.getColumnIndex("TMP_REC"));
        }
        c.close();

        // Se il recupero è uguale a zero imposta un recupero di 150
        if (d == 0) {
            db.execSQL("UPDATE ALLENAMENTI_ESERCIZI " +
                    "SET TMP_REC = " + 150 + ", TMP_RIP = " + 150 + " " +
                    "WHERE _id_scheda = " + scheda.get_id() + " AND PRG_ESER = " + prgMinEser);

            db.execSQL("UPDATE ALLENAMENTI_SERIE " +
                    "SET TMP_REC = " + 150 + " " +
                    "WHERE _id_scheda = " + scheda.get_id() + " AND PRG_ESER = " + prgMinEser);
        }
    }

    /**
     * Requires at least two selected exercises. Because && short-circuits, noCardio() and its
     * warning run only when that count passes.
     */
    private boolean controlliOk() {

        // almeno Due esercizi selezionati per creare una serie da coppie in su
        boolean numDiSelezionati = false;
        if (cv.size() > 1) {
            numDiSelezionati = true;
        } else {
            Toast.makeText(this, getString(R.string.sset_due_esercizi), Toast.LENGTH_SHORT).show();
        }

        // Esclusione esercizi cardio
        return (numDiSelezionati && noCardio()) ? true : false;
    }

    /**
     * Rejects the selection if any selected exercise has IND_TIPOATTREZZO "6". A warning is shown
     * for each such exercise.
     */
    private boolean noCardio() {
        boolean noCardio = true;

        Cursor c = null;

        // SELEZIONARE TUTTI L'ELENCO
        Set s = cv.valueSet();
        for (Iterator itr = s.iterator(); itr.hasNext(); ) {
            Map.Entry me = (Map.Entry) itr.next();

            int id = Integer.parseInt(me.getKey().toString());

            c = db.rawQuery("SELECT IND_TIPOATTREZZO " +
                    "FROM ALLENAMENTI_ESERCIZI " +
                    "WHERE " + BaseColumns._ID + " = " + id, null);

            c.moveToFirst();

            if (c.getString(c.getColumnIndex("IND_TIPOATTREZZO")).equals("6")) {
                noCardio = false;
                Toast.makeText(this, getString(R.string.sset_no_cardio), Toast.LENGTH_SHORT).show();
            }
        }
        c.close();

        return noCardio;
    }

    /**
     * Clears every group in the sheet through Scheda, then puts the counters and selection back to
     * their starting values.
     */
    public void pulisciSequenzeSset(View view) {
        // Pulisci tutte le sequenze
        scheda.pulisciSequenzeSset(db);

        // Resetta le variabili per il conteggio delle scalettature
        prgGruppoSset = 1;
        prgMaxEser = 0;
        prgMinEser = 0;

        // Pulisce le selezioni
        cv.clear();

        // Aggiorna la lista
        esercizi.requery();
        listaEsercizi.notifyDataSetChanged();
    }

    /**
     * The menu has the screenshot share entry.
     */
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
        onCreateAll2EserciziSuperset(bundle);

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
        onDestroyAll2EserciziSuperset();

        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Kiwi.onPause(this);
    }

    /**
     * Runs the screen's resume logic, including super.onResume(), before Kiwi.
     */
    @Override
    public void onResume() {
        onResumeAll2EserciziSuperset();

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
