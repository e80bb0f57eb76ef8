/*
 * Shows a list of body-measurement diary rows from the DIARIO_MISURE table for one user or for all
 * users, newest first. Target rows (TARGET '1') are left out, and the spinner sets how many rows
 * appear. Lifecycle methods run the activity's own create, resume and destroy routines and then
 * the matching Kiwi hook: create opens the database and reads the user, resume reloads the list
 * and the title count, and destroy closes the cursor and database. A long press stores the row id
 * and row view in fields, which the menu actions then use to edit, delete or mark the row's export
 * state. Toolbar handlers open a new entry, targets, preferences or a CSV export.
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
import brasatec.software.gymme.preferences.PreferencesMisure;
import brasatec.software.gymme.util.ExportCsv;
import brasatec.software.gymme.util.Util;

public class DiarioMisureLista extends ListActivity {

    /**
     * Set only when a new entry is started, so it holds the time the new diary was requested.
     */
    private Calendar dataCal;

    private SQLiteDatabase db;
    /**
     * Opened in onCreate and closed in onDestroy after the database it produced.
     */
    private brasatec.software.gymme.db.GymmeDB sqliteHelper;

    /**
     * Zero means no user filter; the new-entry and target screens change 0 to 1 before passing it
     * on.
     */
    private int idUtente = 0;
    /**
     * Replaced on every list load; updates and deletes call requery on it rather than building a
     * new one.
     */
    private Cursor cursorDiari;

    /**
     * Its end callback performs the actual row deletion, so the row animates out before it
     * disappears.
     */
    private Animation itemDelete;
    private Opzioni opzioni;
    /**
     * Appended verbatim after ORDER BY; the default matches spinner item 0.
     */
    private String filtroDiari = "LIMIT 10";
    /**
     * Ends with "AND " so it can be placed directly before the TARGET condition in caricaDiari.
     */
    private String filtroUtente = "";

    /**
     * Written by the context-menu builder and by a list click; read by edit, delete and mark
     * actions, so those must come after a row was chosen.
     */
    private int idRigaSelezionata;
    private View schermata;
    /**
     * Row view from the last long press, which the confirmed deletion animates.
     */
    private View item;
    
    private TextView tvNuovo;
    private TextView tvOpzioni;
    private TextView tvExport;
    private TextView tvTarget;
    private TextView tvTitolo;
    private Spinner tvFiltro;


    protected void onCreateDiarioMisureLista(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());
        getWindow().getAttributes().windowAnimations = R.style.animMaschere;
        setContentView(R.layout.diario_misure_lista);
        
        schermata = findViewById(R.id.llMaschera);
        
        sqliteHelper = new GymmeDB(this);
        // Every query and update in the activity goes through this one writable handle.
        db = sqliteHelper.getWritableDatabase();
        // Runs before the first onResume, which builds the list from the filter this sets.
        bundle();
        init();
    }


    /**
     * Reloads on every return to the screen, so changes made in the edit or target screens show
     * up.
     */
    protected void onResumeDiarioMisureLista() {
        super.onResume();
        caricaDiari();
        titolo();
    }


    private void bundle() {
        // A missing idUtente extra reads as 0 and so selects all users.
        idUtente = getIntent().getExtras().getInt("idUtente");
        if (idUtente != 0) {
            // For example, idUtente 3 gives "_id_utente = 3 AND ".
            filtroUtente = "_id_utente = " + idUtente + " AND ";
        } else {
            // With no user, any positive user id matches.
            filtroUtente = "_id_utente > 0 AND ";
        }
    }

    
    private void init() {
        tvTarget = (TextView)findViewById(R.id.tvTarget);
        tvTarget.setTypeface(Util.fontIcone(this));
        
        tvOpzioni = (TextView)findViewById(R.id.tvOpzioni);
        tvOpzioni.setTypeface(Util.fontIcone(this));
        
        tvNuovo = (TextView)findViewById(R.id.tvNuovo);
        tvNuovo.setTypeface(Util.fontIcone(this));
        

        tvExport = (TextView)findViewById(R.id.tvExport);
        tvExport.setTypeface(Util.fontIcone(this));
        
        tvTitolo = (TextView)findViewById(R.id.tvTitolo);
        tvTitolo.setTypeface(Util.fontGymme(this));
        Util.gradTestoArancione(tvTitolo);
        
        tvFiltro = (Spinner) findViewById(R.id.tvFiltro);
        tvFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // Compares the selected item id, not the position: id 0 keeps 10 rows, 1 keeps 30,
                // and 2 removes the limit.
                if (tvFiltro.getSelectedItemId() == 0) {
                    filtroDiari = "LIMIT 10";

                }

                if (tvFiltro.getSelectedItemId() == 1) {
                    filtroDiari = "LIMIT 30";
                }

                if (tvFiltro.getSelectedItemId() == 2) {
                    // A blank leaves the query ending at ORDER BY DATA DESC, with no LIMIT.
                    filtroDiari = " ";
                }

                caricaDiari();
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        itemDelete = Util.animItemDelete(this);
        itemDelete.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }


            public void onAnimationRepeat(Animation animation) {

            }


            // Uses idRigaSelezionata as it is when the animation ends.
            public void onAnimationEnd(Animation animation) {
                eliminaVoceDiario(idRigaSelezionata);

            }

        });
    }


    /**
     * Counts every row in the table, whatever the user, target or limit filters. With 25 rows and
     * LIMIT 10, the title still shows 25.
     */
    private void titolo() {
        Cursor totali = db
                .rawQuery("SELECT COUNT(_id) AS NUM_DIARI FROM DIARIO_MISURE",
                        null);
        // COUNT always returns exactly one row, so moving to the first row always succeeds.
        totali.moveToFirst();
        tvTitolo.setText(getString(R.string.diari_misurazioni) + " ("
                + totali.getInt(totali.getColumnIndex("NUM_DIARI")) + ")");
        totali.close();
    }


    /**
     * With idUtente 3 and spinner item 0 the query is SELECT * FROM DIARIO_MISURE WHERE _id_utente
     * = 3 AND TARGET = '0' ORDER BY DATA DESC LIMIT 10.
     */
    private void caricaDiari() {
        cursorDiari = db.rawQuery(
                "SELECT * FROM DIARIO_MISURE WHERE " + filtroUtente
                        + "TARGET = '0' ORDER BY DATA DESC " + filtroDiari,
                null);
        startManagingCursor(cursorDiari);
        AdapterListaDiarioMisure listaDiarioMisure = new AdapterListaDiarioMisure(
                this, cursorDiari);
        setListAdapter(listaDiarioMisure);

        // Makes a long press on a row call onCreateContextMenu, which records the row before any
        // context action runs.
        registerForContextMenu(getListView());
    }


    // Opzioni
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handles both options-menu and context-menu items. The edit, delete and single-mark cases
        // act on the row stored by the last long press.
        switch (item.getItemId()) {

            case R.id.invia_screenshot:
                Util.condividiScreenshot(schermata, getClass().toString(), this);
                return true;

            /* Elimina diario */
            case R.id.elimina:
                // Nothing is deleted here; deletion waits for the dialog's confirmation and then
                // for the animation to end.
                confermaEliminazione();
                return true;

            /* Modifica vocediario */
            case R.id.modifica:

                Intent i = new Intent(this, DiarioMisureEdit.class);
                i.putExtra("idDiarioMisure", idRigaSelezionata);
                i.putExtra("tipoGestione", "EDIT");
                startActivity(i);
                return true;

            /* Elimina diari esportati */
            case R.id.eliminaEsportati:
                confermaEliminazioneEsportati();
                return true;

            /* Marca tutti esportati */
            case R.id.marcaTuttiEsportati:
                marcaTuttiEsportati();
                return true;

            /* Marca tutti non esportati */
            case R.id.marcaTuttiNonEsportati:
                marcaTuttiNonEsportati();
                return true;

            /* Marca singolo esportato */
            case R.id.esportato:
                marcaEsportato();
                return true;

            /* Marca singolo non esportato */
            case R.id.non_esportato:
                marcaNonEsportato();
                return true;

            case R.id.nuovo:
                nuovoDiario();
                return true;

            default: {
                return super.onMenuItemSelected(featureId, item);
            }
        }

    }


    /**
     * Asks for confirmation; only the positive button deletes, and the negative button and cancel
     * do nothing.
     */
    private void confermaEliminazioneEsportati() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.warning_elimina_diari_esportati))
        // Finestra di dialogo
                .setTitle(R.string.elimina)
                .setIcon(android.R.drawable.ic_menu_help).setCancelable(true)
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                eliminaDiariEsportati();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Removes exported rows of every user, targets included, then refreshes the list and the
     * count.
     */
    private void eliminaDiariEsportati() {

        db.delete("DIARIO_MISURE", "IND_STATO_EXPORT = '1'", null);
        cursorDiari.requery();
        titolo();
    }


    /**
     * Marca singolo in esportato
     */
    public void marcaEsportato() {

        // The flag is '1' for exported and '0' for not exported; the row is matched by its _id.
        db.execSQL("UPDATE DIARIO_MISURE SET IND_STATO_EXPORT ='1' WHERE _id ="
                + idRigaSelezionata);
        cursorDiari.requery();
    }


    /**
     * Marca singolo in non esportato
     */
    public void marcaNonEsportato() {

        db.execSQL("UPDATE DIARIO_MISURE SET IND_STATO_EXPORT ='0' WHERE _id ="
                + idRigaSelezionata);
        cursorDiari.requery();
    }


    /**
     * Marca tutti in esportato
     */
    public void marcaTuttiEsportati() {

        // No WHERE clause, so this changes every row of every user, target rows too.
        db.execSQL("UPDATE DIARIO_MISURE SET IND_STATO_EXPORT ='1'");
        cursorDiari.requery();
    }


    /**
     * Marca tutti in non esportato
     */
    public void marcaTuttiNonEsportati() {

        // Same scope as marking all exported, resetting the flag to '0'.
        db.execSQL("UPDATE DIARIO_MISURE SET IND_STATO_EXPORT ='0'");
        cursorDiari.requery();
    }


    private void nuovoDiario() {
        // The change to idUtente stays for the rest of the activity, but the list filter was
        // already built in bundle and does not change.
        if (idUtente == 0) {
            idUtente = 1;
        }
        Intent c = new Intent(this, DiarioMisureEdit.class);
        dataCal = Calendar.getInstance();
        // Id -1 together with NEW tells the edit screen to create a row rather than load one.
        c.putExtra("idDiarioMisure", -1);
        c.putExtra("tipoGestione", "NEW");
        // Calendar is Serializable, so it can travel as an extra.
        c.putExtra("data", dataCal);
        c.putExtra("idUtente", idUtente);
        startActivity(c);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lista_diari, menu);
        AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(getString(R.string.diari_misurazioni));
        // The adapter's item id is what the delete and update statements compare with _id.
        idRigaSelezionata = (int) rigaSelezionata.id;
        item = (View) rigaSelezionata.targetView;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Only this menu is inflated for the options menu; its items are handled in
        // onMenuItemSelected.
        inflater.inflate(R.menu.menu_elimina_esportati, menu);

        return true;
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A tap skips the context menu and opens the editor for the row at once.
        idRigaSelezionata = (int) id;

        Intent i = new Intent(this, DiarioMisureEdit.class);
        i.putExtra("idDiarioMisure", idRigaSelezionata);
        i.putExtra("tipoGestione", "EDIT");
        startActivity(i);
    }


    /**
     * Closes the cursor before the database, and the database before its helper.
     */
    protected void onDestroyDiarioMisureLista() {
        super.onDestroy();
        cursorDiari.close();
        db.close();
        sqliteHelper.close();
    }


    public void confermaEliminazione() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.warning_elimina_diario))
        // Finestra di dialogo
                .setTitle(R.string.elimina)
                .setIcon(android.R.drawable.ic_menu_help).setCancelable(true)
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only starts the animation; its end listener deletes the row.
                                item.startAnimation(itemDelete);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void eliminaVoceDiario(int idVoceDiario) {

        // Deletes one row by _id, then requeries and recounts as the bulk delete does.
        db.delete("DIARIO_MISURE", "_id=" + idVoceDiario, null);
        cursorDiari.requery();
        titolo();
    }

    
    /**
     * Public and takes a View so the layout can bind it as a click handler, as it can the other
     * View handlers below.
     */
    public void nuovo(View view) {
        nuovoDiario();
    }

    
    public void exportCsv(View view) {
        // Left empty, so the export takes rows of all users, whatever their export flag.
        String filtroEsportati = "";
        String selectDiari = "SELECT DATA , PETTO , SPALLE , "
                + "BICIPITE_CONT , BICIPITE_CONT_SX , BICIPITE_RIL , BICIPITE_RIL_SX , "
                + "AVAMBRACCIO , AVAMBRACCIO_SX , " + "VITA , COSCIA , "
                + "COSCIA_SX , POLPACCIO , POLPACCIO_SX FROM DIARIO_MISURE";

        // The select list, campi and alias name the same fourteen columns in the same order; campi
        // and alias separate them with ';'.
        String campi = " DATA ; PETTO ; SPALLE ; BICIPITE_CONT ; "
                + "BICIPITE_CONT_SX ; BICIPITE_RIL ; BICIPITE_RIL_SX ; "
                + "AVAMBRACCIO ; AVAMBRACCIO_SX ; VITA ; COSCIA ; "
                + "COSCIA_SX ; POLPACCIO ; POLPACCIO_SX ";

        // The bracketed labels come from string resources; left-side columns reuse the base label
        // with "SX" appended.
        String alias = " DATA as [" + getString(R.string.data) + "] ; "
                + "PETTO as [" + getString(R.string.petto) + "] ;"
                + "SPALLE as [" + getString(R.string.spalle) + "] ;"
                + "BICIPITE_CONT as [" + getString(R.string.bicipite_contratto)
                + "] ;"
                + "BICIPITE_CONT_SX as ["
                + getString(R.string.bicipite_contratto) + "SX] ;"
                + "BICIPITE_RIL as [" + getString(R.string.bicipite_rilassato)
                + "] ;"
                + "BICIPITE_RIL_SX as ["
                + getString(R.string.bicipite_rilassato) + "SX] ;"
                + "AVAMBRACCIO as [" + getString(R.string.avambraccio) + "] ;"
                + "AVAMBRACCIO_SX as [" + getString(R.string.avambraccio)
                + "SX] ;" + "VITA as [" + getString(R.string.vita) + "] ;"
                + "COSCIA as [" + getString(R.string.coscia) + "] ;"
                + "COSCIA_SX as [" + getString(R.string.coscia) + "SX] ;"
                + "POLPACCIO as [" + getString(R.string.polpaccio) + "] ;"
                + "POLPACCIO_SX as [" + getString(R.string.polpaccio) + "SX] ";

        ExportCsv csv = new ExportCsv(this);
        // The WHERE clause goes after the rebuilt select, so the export skips rows with no date
        // and sorts them oldest first, unlike the list.
        selectDiari = csv.colonneInLingua(selectDiari, campi, alias)
                + filtroEsportati + " WHERE DATA NOT NULL ORDER BY DATA";

        DialogoExportCsv invioCsvInMail = new DialogoExportCsv(this,
                selectDiari, "MISURE");
        invioCsvInMail.dialogoInviaMail().show();
    }
    
    
    /**
     * Like a new entry, turns user 0 into 1 before opening the target screen.
     */
    public void dialogoTarget (View view) {
        Intent i = new Intent(this, DiarioMisureTarget.class);
        if (idUtente == 0) {
            idUtente = 1;
        }
        i.putExtra("idUtente", idUtente);
        startActivity(i);
    }
    
    public void opzioni (View view) {
        Intent i = new Intent(this, PreferencesMisure.class);
        startActivity(i);
    }

    
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super only when Kiwi reports the result as not handled.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Each lifecycle override below runs the activity's own routine or the super call first, then
     * the Kiwi hook of the same name.
     */
    public void onCreate(Bundle bundle) {
        onCreateDiarioMisureLista(bundle);
        Kiwi.onCreate(this, true);
    }
    public Dialog onCreateDialog(int i) {
        // A dialog supplied by Kiwi takes precedence; the framework default is used only when Kiwi
        // returns null.
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        if(dialog != null)
            return dialog;
        else
            return super.onCreateDialog(i);
    }
    public Dialog onCreateDialog(int i, Bundle bundle) {
        // Passes only the id to Kiwi; the bundle reaches only the super call.
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        if(dialog != null)
            return dialog;
        else
            return super.onCreateDialog(i, bundle);
    }
    public void onDestroy() {
        onDestroyDiarioMisureLista();
        Kiwi.onDestroy(this);
    }
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }
    public void onResume() {
        onResumeDiarioMisureLista();
        Kiwi.onResume(this);
    }
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
