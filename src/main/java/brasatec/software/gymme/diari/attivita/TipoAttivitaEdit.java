/*
 * Screen for creating or editing one row of TIPI_ATTIVITA, which holds a description and one of
 * eight icons. onCreate reads the "id" extra: -1 starts a new record with icon 1, and any other
 * value loads DES and ID_ICONA from the matching row. Tapping an icon changes the selection kept
 * in iconaSelezionata. salva checks the description, then inserts or updates the row and closes
 * the screen. The writable database opened in onCreate is shared by every method and closed in
 * onDestroy, and the lifecycle, dialog and activity-result callbacks also call into Kiwi.
 */
package brasatec.software.gymme.diari.attivita;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class TipoAttivitaEdit extends Activity {
	
	private SQLiteDatabase db;
	private Cursor cTipoAtt;
	private GymmeDB sqliteHelper;
	/**
	 * -1 marks a new record; any other value is the _id of the row being edited, and it chooses
	 * between insert and update in salva.
	 */
	private int idTipo = -1;
	/**
	 * Written by checkValori and read straight after it by salva, so it only reflects the
	 * description at the moment of saving.
	 */
	private boolean valoriCompilati = true;
	private View schermata;
	private Opzioni opzioni;
	
	/*GUI*/
	private TextView descrizione;
	private Button icona1, icona2, icona3, icona4, icona5, icona6, icona7, icona8;
	private TextView tvIconaOk, tvIconaAnnulla;
	
	/**
	 * Called from onCreate before Kiwi.onCreate, and it runs super.onCreate itself.
	 */
	protected void onCreateTipoAttivitaEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		opzioni = new Opzioni(this);
	    setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;

		setContentView(R.layout.tipo_attivita_edit);
		
		schermata = findViewById(R.id.llMaschera);
		
		sqliteHelper = new GymmeDB(this);
		// This one writable connection serves the load, insert and update, and stays open until
		// onDestroyTipoAttivitaEdit.
		db = sqliteHelper.getWritableDatabase();
		idTipo = getIntent().getExtras().getInt("id");
		// The views must be bound before selezionaIcona or initDati run, because both write to
		// them.
		init();	

		// A new record starts with the first icon highlighted, so a save without a tap stores
		// ID_ICONA 1.
		if (idTipo == -1) { /*Nuovo*/
			iconaSelezionata = 1;
			selezionaIcona(iconaSelezionata);
		} else { /*Edit*/
			initDati();
		}
	}
	
	/**
	 * Inizializza i controlli della schermata
	 */
	private void init() {
		descrizione = (TextView) findViewById(R.id.descrizione);
		icona1 = (Button) findViewById(R.id.icona1);
		icona2 = (Button) findViewById(R.id.icona2);
		icona3 = (Button) findViewById(R.id.icona3);
		icona4 = (Button) findViewById(R.id.icona4);
		icona5 = (Button) findViewById(R.id.icona5);
		icona6 = (Button) findViewById(R.id.icona6);
		icona7 = (Button) findViewById(R.id.icona7);
		icona8 = (Button) findViewById(R.id.icona8);
		
		tvIconaOk = (TextView) findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));
		tvIconaAnnulla = (TextView) findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));
	}
	
	/**
	 * Carica i valori dai campi della tabella
	 */
	private void initDati() {
		// The cursor stays in a field because onDestroyTipoAttivitaEdit closes it, and only in
		// edit mode, since only this method opens it.
		cTipoAtt = db.rawQuery("SELECT * FROM TIPI_ATTIVITA WHERE _id = " + idTipo, null);

		/*Caratteristiche*/
		if (cTipoAtt.getCount() > 0) {
			cTipoAtt.moveToFirst();
			descrizione.setText(cTipoAtt.getString(cTipoAtt.getColumnIndex("DES")));
		}

		// The stored icon number drives the highlight; a value outside 1..8 leaves every icon
		// unselected while keeping that number for the next save.
		iconaSelezionata = cTipoAtt.getInt(cTipoAtt.getColumnIndex("ID_ICONA"));
		selezionaIcona(iconaSelezionata);			

	}
	
	/**
	 * Icon number from 1 to 8, saved as ID_ICONA by cTipo; set by onCreate, initDati or
	 * premiIcona.
	 */
	private int iconaSelezionata = 0;
	
	/**
	 * Resets every button to the plain background, then highlights the button whose position
	 * matches id, for example id 3 highlights icona3.
	 */
	private void selezionaIcona(int id) {
		deselezionaTutteLeIcone();
		
		if (id == 1)
			icona1.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		if (id == 2)
			icona2.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		if (id == 3)
			icona3.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		if (id == 4)
			icona4.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		if (id == 5)
			icona5.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		if (id == 6)
			icona6.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		if (id == 7)
			icona7.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		if (id == 8)
			icona8.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
		
	}
	
	private void deselezionaTutteLeIcone() {
		icona1.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		icona2.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		icona3.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		icona4.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		icona5.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		icona6.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		icona7.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		icona8.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste));
		
	}
	
	/**
	 * The icon number comes from the tapped view's tag, so each icon button needs a numeric tag; a
	 * tag of "5" stores 5, and a non-numeric tag throws NumberFormatException.
	 */
	public void premiIcona(View view) {
		iconaSelezionata = Integer.parseInt( view.getTag().toString() );
		deselezionaTutteLeIcone();
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_liste_selezionato));
	}
	
	
	/**
	 * Modifica la tabella
	 */
	public void salva(View view) {

		// checkValori also hides the keyboard, so the keyboard closes even when the save is
		// refused.
		checkValori();
		if (valoriCompilati) {
			ContentValues recTipo = cTipo();
			
			if (idTipo == -1) { /*Nuovo*/
				db.insert("TIPI_ATTIVITA", null, recTipo);
			} else { /*Edit*/	
				// Only the row whose _id equals idTipo is changed; the values come from the
				// current description and selected icon.
				db.update("TIPI_ATTIVITA", recTipo, "_id = " + idTipo, null);
			}
			
			Toast.makeText(this, getString(R.string.modifiche_salvate),Toast.LENGTH_LONG).show();
			// The screen closes only after a save, so an empty description keeps the input.
			finish();
		} else {
			Toast.makeText(this, getString(R.string.warn_compila_descrizione),
					Toast.LENGTH_LONG).show();
		}

    }
	
	public void annulla(View view) {
		finish();
	}
	
	/**
	 * Controllo sulla correttezza della compilazione dei valori ricevuti dall'utente
	 */
	private void checkValori() {    	
    	
    	chiudiSoftKey();
    	
    	valoriCompilati = true;
    	
    	// Only a completely empty field is refused; a description of spaces passes and is saved as
    	// typed.
    	if (descrizione.getText().toString().equals("")) 
    		valoriCompilati = false;       
    }
	
    /**
     * Called from onDestroy, so super.onDestroy runs here, before Kiwi.onDestroy.
     */
    protected void onDestroyTipoAttivitaEdit() {
     	if (idTipo != -1) 
    		cTipoAtt.close();
    	db.close();
    	sqliteHelper.close();
    	super.onDestroy();
    }
    
    /**
	 * Chiude la softKey (se nessuna vista ha il fuoco non c'e' tastiera da chiudere)
	 */
	private void chiudiSoftKey() {
		InputMethodManager inputManager = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		if (getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Compila un contentValues per l'inserimento in tabella
	 */
	private ContentValues cTipo() {
		// Builds the two saved columns, the typed description and the selected icon number, used
		// for both insert and update.
		ContentValues recTipo = new ContentValues();
		recTipo.put("DES", descrizione.getText().toString());
		recTipo.put("ID_ICONA", iconaSelezionata);
		return recTipo;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.condividi, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
	    case R.id.invia_screenshot:
	        // Shares a capture of the llMaschera view, passing the class name as its label.
	        Util.condividiScreenshot(schermata, this.getClass().toString(), this);
	        return true;
	    default:
	        return super.onMenuItemSelected(featureId, item);
        }
    }
	
	/************************************************************************************
	 * ANNUNCI
	 ************************************************************************************/
	
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The result goes to the superclass only when Kiwi reports that it did not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		onCreateTipoAttivitaEdit(savedInstanceState);
		
		Kiwi.onCreate(this, true);
    }
	
	@Override
	public Dialog onCreateDialog(final int id) {
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		// Kiwi gets the first chance to build the dialog; a null return falls back to the default
		// dialog handling.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}
	
	/**
	 * Necessario per la gestione automatica delle finestre di dialogo 
	 */
	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyTipoAttivitaEdit();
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
