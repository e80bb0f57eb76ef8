/*
 * Lets the user view and edit, for each of seven equipment kinds, a bar weight, an added mass and
 * a multiplier choice, loaded from the SEGNAPESO_UTENTI table and written back to it whenever the
 * activity pauses or is destroyed. onCreate opens the database, finds the views, fills them from
 * the stored rows and only then attaches listeners, so loading values does not count as an edit.
 * After that, a text field that was edited and then loses focus, or a spinner moved to a new
 * position, opens a yes/no dialog. Answering yes copies that one value into every
 * ALLENAMENTI_ESERCIZI row whose IND_TIPOATTREZZO matches the equipment code. The open database,
 * the per-field edit flags and the last-seen spinner positions are shared by all the handlers.
 */
package brasatec.software.gymme.utente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.Util;

/**
 * Each equipment kind is tied to three numbers that differ from one another: the IND_TIPOATTREZZO
 * code sent to the dialogs, the cursor position read in initVal and the _id written in
 * salvaSegnaPesiUtente. Bilanciere uses code 1, position 0, _id 1; Cambered uses code 0, position
 * 1, _id 2; Macchine, Manubri, Squat and Trazioni use codes 2 to 5, positions 2 to 5 and _id 3 to
 * 6; Kettlebell uses code 7, position 7, _id 8.
 */
public class AnUtentePesiEdit extends Activity {
	/**
	 * Root view R.id.llMaschera, handed to the screenshot-sharing call in onMenuItemSelected.
	 */
	private View schermata;
	
	private GymmeDB sqliteHelper;
	/**
	 * Writable database opened in onCreate and kept open until onDestroy; every query, update and
	 * dialog callback in this class goes through it.
	 */
	private SQLiteDatabase db;
	/**
	 * Holds the rows read in initVal only; it is closed at the end of that method and not used
	 * again.
	 */
	private Cursor cursorSegnaPesi;

	private TextView tvAstaBilanciere, tvAstaCambered, tvAstaMacchine, tvAstaManubri, tvAstaSquat, tvAstaTrazioni, tvAstaKettlebell;
	private TextView tvMassaBilanciere, tvMassaCambered, tvMassaMacchine, tvMassaManubri, tvMassaSquat, tvMassaTrazioni, tvMassaKettlebell;

	private Spinner spMoltBilanciere, spMoltCambered, spMoltMacchine, spMoltManubri, spMoltSquat;
	private Spinner spMoltTrazioni, spMoltKettlebell;
	
	/**
	 * Edit flags for the bar-weight fields. A text change sets one to true and nothing sets it
	 * back, so once a field has been edited, every later loss of focus on it opens the dialog
	 * again.
	 */
	private boolean astaBil = false, astaBilCam = false, astaMac = false, astaManubri = false, 
			astaSquat = false, astaTraz = false, astaKettle = false;
	/**
	 * Edit flags for the added-mass fields, with the same one-way true behaviour as the bar-weight
	 * flags.
	 */
	private boolean massaBil = false, massaBilCam = false, massaMac = false, massaManubri = false, 
			massaSquat = false, massaTraz = false, massaKettle = false;
	/**
	 * Last-known spinner positions. A selection callback opens the dialog only when the new
	 * position differs from the stored one, and then stores the new position.
	 */
	private int spBil, spBilCam, spMac, spManubri, spSquat, spTraz, spKettle;
	
	/**
	 * Body of onCreate. The order of the last four calls matters: the views must exist before
	 * initVal fills them, and the listeners are attached after filling so that the setText and
	 * setSelection calls made while loading do not mark any field as edited.
	 */
	protected void onCreateAnUtentePesiEdit(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.an_utente_pesi_edit);
        schermata = findViewById(R.id.llMaschera);
        
		sqliteHelper = new GymmeDB(this);
		// Opened here and used by initVal, the dialog callbacks and the saves in onPause and
		// onDestroy.
		db = sqliteHelper.getWritableDatabase();

		Aiuti aiuti = new Aiuti(this);
		// Shows the help dialog only when Aiuti reports help as active for this screen; it is
		// shown before the fields are loaded.
		if (aiuti.aiutoAttivoMascheraAttuale()) {
			aiuti.dialogoAiuto().show();
		}

        init();
        initVal();
        listenerTextView();
        listenerSpinner();
        
	}

	/**
	 * Captures each spinner's current position before attaching its listener. Android reports the
	 * current selection to a newly attached listener once layout is done; because that position
	 * matches the stored one, that first callback opens no dialog.
	 */
	private void listenerSpinner() {
		spBil = spMoltBilanciere.getSelectedItemPosition();
		spBilCam = spMoltCambered.getSelectedItemPosition();
		spMac = spMoltMacchine.getSelectedItemPosition();
		spManubri  = spMoltManubri.getSelectedItemPosition();
		spSquat  = spMoltSquat.getSelectedItemPosition();
		spTraz = spMoltTrazioni.getSelectedItemPosition();
		spKettle = spMoltKettlebell.getSelectedItemPosition();
		
		spMoltBilanciere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View vista, int position, long id) {
				// Only a real change asks the user. For example, moving from position 0 to 2 calls
				// dialogoModificaMolt(1, id of the item at position 2). Reselecting position 0
				// later calls it with that item's id.
				if (spBil != position) {
					dialogoModificaMolt(1, (int)id);
				}
				// Updated whether or not a dialog was shown, so the next comparison uses the
				// newest position even when the user answered no.
				spBil = position;
			}

			public void onNothingSelected(AdapterView<?> parent) { }
			
		});
		
		spMoltCambered.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View vista, int position, long id) {
				if (spBilCam != position) {
					// Cambered sends equipment code 0, while Bilanciere above sends code 1.
					dialogoModificaMolt(0, (int)id);
				}
				spBilCam = position;
			}

			public void onNothingSelected(AdapterView<?> parent) { }
			
		});
		
		spMoltMacchine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View vista, int position, long id) {
				if (spMac != position) {
					dialogoModificaMolt(2, (int)id);
				}
				spMac = position;
			}

			public void onNothingSelected(AdapterView<?> parent) { }
		
		});
		
		spMoltManubri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View vista, int position, long id) {
				if (spManubri != position) {
					dialogoModificaMolt(3, (int)id);
				}
				spManubri = position;
			}

			public void onNothingSelected(AdapterView<?> parent) { }
		
		});
		
		spMoltSquat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View vista, int position, long id) {
				if (spSquat != position) {
					dialogoModificaMolt(4, (int)id);
				}
				spSquat = position;
			}

			public void onNothingSelected(AdapterView<?> parent) { }
		
		});
		
		spMoltTrazioni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View vista, int position, long id) {
				if (spTraz != position) {
					dialogoModificaMolt(5, (int)id);
				}
				spTraz = position;
			}

			public void onNothingSelected(AdapterView<?> parent) { }
		
		});
		
		spMoltKettlebell.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View vista, int position, long id) {
				if (spKettle != position) {
					// Kettlebell sends code 7. No spinner in this class sends code 6.
					dialogoModificaMolt(7, (int)id);
				}
				spKettle = position;
			}

			public void onNothingSelected(AdapterView<?> parent) { }
		
		});
	}

	/**
	 * Wires each of the fourteen text fields to a change watcher and a focus listener. The watcher
	 * only raises that field's edit flag. The focus listener acts when focus leaves the field and
	 * the flag is set, sending the field's number to the matching dialog. Mass fields go to
	 * dialogoModificaMassa and bar fields go to dialogoModificaAsta, each with its field's
	 * equipment code.
	 */
	private void listenerTextView() {
		tvMassaBilanciere.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change sets the flag, including typing a character and then deleting it
				// again, so the dialog can appear even when the final text equals the stored
				// value.
				massaBil = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvMassaBilanciere.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus is lost, so the dialog appears once after editing rather
				// than on each keystroke. An empty field reaches the dialog as 0.0 through
				// nullToZero.
				if (!hasFocus) {
					if (massaBil) {
						dialogoModificaMassa(1, nullToZero(tvMassaBilanciere.getText().toString()));
					}
				}
			}
			
		});
		
		tvMassaCambered.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				massaBilCam = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvMassaCambered.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (massaBilCam) {
						// Same equipment code 0 that the Cambered spinner uses.
						dialogoModificaMassa(0, nullToZero(tvMassaCambered.getText().toString()));
					}
				}
			}
			
		});
		
		tvMassaMacchine.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				massaMac = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvMassaMacchine.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (massaMac) {
						dialogoModificaMassa(2, nullToZero(tvMassaMacchine.getText().toString()));
					}
				}
			}
			
		});
		
		tvMassaManubri.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				massaManubri = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvMassaManubri.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (massaManubri) {
						dialogoModificaMassa(3, nullToZero(tvMassaManubri.getText().toString()));
					}
				}
			}
			
		});
		
		tvMassaSquat.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				massaSquat = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvMassaSquat.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (massaSquat) {
						dialogoModificaMassa(4, nullToZero(tvMassaSquat.getText().toString()));
					}
				}
			}
			
		});
		
		tvMassaTrazioni.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				massaTraz = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvMassaTrazioni.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (massaTraz) {
						dialogoModificaMassa(5, nullToZero(tvMassaTrazioni.getText().toString()));
					}
				}
			}
			
		});
		
		tvMassaKettlebell.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				massaKettle = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvMassaKettlebell.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (massaKettle) {
						// Kettlebell mass uses code 7, matching the Kettlebell spinner.
						dialogoModificaMassa(7, nullToZero(tvMassaKettlebell.getText().toString()));
					}
				}
			}
			
		});
		
		// Bar-weight fields follow the same pattern as the mass fields but call
		// dialogoModificaAsta, which writes VAL_PESO_ASTA instead of VAL_MASSA_AGGIUNTIVA.
		tvAstaBilanciere.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaBil = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvAstaBilanciere.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (astaBil) {
						dialogoModificaAsta(1, nullToZero(tvAstaBilanciere.getText().toString()));
					}
				}
			}
			
		});
		
		tvAstaCambered.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaBilCam = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvAstaCambered.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (astaBilCam) {
						dialogoModificaAsta(0, nullToZero(tvAstaCambered.getText().toString()));
					}
				}
			}
			
		});
		
		tvAstaMacchine.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaMac = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvAstaMacchine.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (astaMac) {
						dialogoModificaAsta(2, nullToZero(tvAstaMacchine.getText().toString()));
					}
				}
			}
			
		});
		
		tvAstaManubri.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaManubri = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvAstaManubri.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (astaManubri) {
						dialogoModificaAsta(3, nullToZero(tvAstaManubri.getText().toString()));
					}
				}
			}
			
		});
		
		tvAstaSquat.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaSquat = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvAstaSquat.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (astaSquat) {
						dialogoModificaAsta(4, nullToZero(tvAstaSquat.getText().toString()));
					}
				}
			}
			
		});
		
		tvAstaTrazioni.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaTraz = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvAstaTrazioni.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (astaTraz) {
						dialogoModificaAsta(5, nullToZero(tvAstaTrazioni.getText().toString()));
					}
				}
			}
			
		});
		
		tvAstaKettlebell.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaKettle = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) { }
			
		});
		
		tvAstaKettlebell.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (astaKettle) {
						dialogoModificaAsta(7, nullToZero(tvAstaKettlebell.getText().toString()));
					}
				}
			}
			
		});
	}

	/**
	 * Looks up the seven groups of bar field, mass field and multiplier spinner from the
	 * an_utente_pesi_edit layout. It must run after setContentView and before initVal and the
	 * listener setup, which all use these fields.
	 */
	private void init(){
		tvAstaBilanciere = (TextView) findViewById(R.id.tvAstaBilanciere);
		tvMassaBilanciere = (TextView) findViewById(R.id.tvMassaBilanciere);
		spMoltBilanciere = (Spinner) findViewById(R.id.spMoltBilanciere);
		
		tvAstaCambered = (TextView) findViewById(R.id.tvAstaCambered);
		tvMassaCambered = (TextView) findViewById(R.id.tvMassaCambered);
		spMoltCambered = (Spinner) findViewById(R.id.spMoltCambered);
		
		tvAstaMacchine = (TextView) findViewById(R.id.tvAstaMacchine);
		tvMassaMacchine = (TextView) findViewById(R.id.tvMassaMacchine);
		spMoltMacchine = (Spinner) findViewById(R.id.spMoltMacchine);

		tvAstaManubri = (TextView) findViewById(R.id.tvAstaManubri);
		tvMassaManubri = (TextView) findViewById(R.id.tvMassaManubri);
		spMoltManubri = (Spinner) findViewById(R.id.spMoltManubri);

		tvAstaSquat = (TextView) findViewById(R.id.tvAstaSquat);
		tvMassaSquat = (TextView) findViewById(R.id.tvMassaSquat);
		spMoltSquat = (Spinner) findViewById(R.id.spMoltSquat);

		tvAstaTrazioni = (TextView) findViewById(R.id.tvAstaTrazioni);
		tvMassaTrazioni = (TextView) findViewById(R.id.tvMassaTrazioni);
		spMoltTrazioni = (Spinner) findViewById(R.id.spMoltTrazioni);

		tvAstaKettlebell = (TextView) findViewById(R.id.tvAstaKettlebell);
		tvMassaKettlebell = (TextView) findViewById(R.id.tvMassaKettlebell);
		spMoltKettlebell = (Spinner) findViewById(R.id.spMoltKettlebell);
	
	}
	
	private void initVal(){
		// Reads the rows of user 1 ordered by _id. The code below addresses them by position, so
		// it depends on the row count and order: positions 0 to 5 and 7 are read, and position 6
		// is not shown on this screen.
		cursorSegnaPesi = db.rawQuery("SELECT * FROM SEGNAPESO_UTENTI WHERE _id_user = 1 ORDER BY _id", null);
		if (cursorSegnaPesi != null) {
			cursorSegnaPesi.moveToPosition(0);
			tvAstaBilanciere.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_PESO_ASTA")));
			tvMassaBilanciere.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			// VAL_MOLT_PESO is parsed as an integer and used as a spinner position. A stored "2"
			// selects the third entry, and text that is not an integer makes Integer.parseInt
			// throw NumberFormatException.
			spMoltBilanciere.setSelection(Integer.parseInt(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MOLT_PESO"))));
			
			cursorSegnaPesi.moveToPosition(1);
			tvAstaCambered.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_PESO_ASTA")));
			tvMassaCambered.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			spMoltCambered.setSelection(Integer.parseInt(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MOLT_PESO"))));
			
			cursorSegnaPesi.moveToPosition(2);
			tvAstaMacchine.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_PESO_ASTA")));
			tvMassaMacchine.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			spMoltMacchine.setSelection(Integer.parseInt(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MOLT_PESO"))));
			
			cursorSegnaPesi.moveToPosition(3);
			tvAstaManubri.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_PESO_ASTA")));
			tvMassaManubri.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			spMoltManubri.setSelection(Integer.parseInt(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MOLT_PESO"))));
			
			cursorSegnaPesi.moveToPosition(4);
			tvAstaSquat.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_PESO_ASTA")));
			tvMassaSquat.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			spMoltSquat.setSelection(Integer.parseInt(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MOLT_PESO"))));
			
			cursorSegnaPesi.moveToPosition(5);
			tvAstaTrazioni.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_PESO_ASTA")));
			tvMassaTrazioni.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			spMoltTrazioni.setSelection(Integer.parseInt(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MOLT_PESO"))));
			
			// Kettlebell jumps from position 5 to position 7, matching the _id = 8 row that
			// salvaSegnaPesiUtente writes.
			cursorSegnaPesi.moveToPosition(7);
			tvAstaKettlebell.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_PESO_ASTA")));
			tvMassaKettlebell.setText(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			spMoltKettlebell.setSelection(Integer.parseInt(cursorSegnaPesi.getString(cursorSegnaPesi.getColumnIndex("VAL_MOLT_PESO"))));
			
			// The cursor is closed once all seven groups are filled; the fields and spinners now
			// hold the only copy of the values.
			cursorSegnaPesi.close();
		}
		
	}
	
	/**
	 * Writes the current screen values back into SEGNAPESO_UTENTI with one update per equipment
	 * kind, keyed by _id alone. Numbers pass through nullToZero, so an empty field is stored as
	 * 0.0 and "20" is stored as 20.0. One ContentValues object is reused and cleared after each
	 * update so columns do not carry over from one row to the next.
	 */
	private void salvaSegnaPesiUtente () {
		ContentValues recordDatiSegnaPesiUtente = new ContentValues();
		
		// The selected item id is stored as text; initVal later reads it back as a position
		// through Integer.parseInt.
		recordDatiSegnaPesiUtente.put("VAL_MOLT_PESO", String.valueOf(spMoltBilanciere.getSelectedItemId()));
		recordDatiSegnaPesiUtente.put("VAL_PESO_ASTA", nullToZero(tvAstaBilanciere.getText().toString()));
		recordDatiSegnaPesiUtente.put("VAL_MASSA_AGGIUNTIVA", nullToZero(tvMassaBilanciere.getText().toString()));
		// The where clause names only _id, not _id_user, so it matches the row by its key alone.
		db.update("SEGNAPESO_UTENTI", recordDatiSegnaPesiUtente, "_id = 1", null);
		recordDatiSegnaPesiUtente.clear();
		
		recordDatiSegnaPesiUtente.put("VAL_MOLT_PESO", String.valueOf(spMoltCambered.getSelectedItemId()));
		recordDatiSegnaPesiUtente.put("VAL_PESO_ASTA", nullToZero(tvAstaCambered.getText().toString()));
		recordDatiSegnaPesiUtente.put("VAL_MASSA_AGGIUNTIVA", nullToZero(tvMassaCambered.getText().toString()));
		db.update("SEGNAPESO_UTENTI", recordDatiSegnaPesiUtente, "_id = 2", null);
		recordDatiSegnaPesiUtente.clear();
		
		recordDatiSegnaPesiUtente.put("VAL_MOLT_PESO", String.valueOf(spMoltMacchine.getSelectedItemId()));
		recordDatiSegnaPesiUtente.put("VAL_PESO_ASTA", nullToZero(tvAstaMacchine.getText().toString()));
		recordDatiSegnaPesiUtente.put("VAL_MASSA_AGGIUNTIVA", nullToZero(tvMassaMacchine.getText().toString()));
		db.update("SEGNAPESO_UTENTI", recordDatiSegnaPesiUtente, "_id = 3", null);
		recordDatiSegnaPesiUtente.clear();
		
		recordDatiSegnaPesiUtente.put("VAL_MOLT_PESO", String.valueOf(spMoltManubri.getSelectedItemId()));
		recordDatiSegnaPesiUtente.put("VAL_PESO_ASTA", nullToZero(tvAstaManubri.getText().toString()));
		recordDatiSegnaPesiUtente.put("VAL_MASSA_AGGIUNTIVA", nullToZero(tvMassaManubri.getText().toString()));
		db.update("SEGNAPESO_UTENTI", recordDatiSegnaPesiUtente, "_id = 4", null);
		recordDatiSegnaPesiUtente.clear();
		
		recordDatiSegnaPesiUtente.put("VAL_MOLT_PESO", String.valueOf(spMoltSquat.getSelectedItemId()));
		recordDatiSegnaPesiUtente.put("VAL_PESO_ASTA", nullToZero(tvAstaSquat.getText().toString()));
		recordDatiSegnaPesiUtente.put("VAL_MASSA_AGGIUNTIVA", nullToZero(tvMassaSquat.getText().toString()));
		db.update("SEGNAPESO_UTENTI", recordDatiSegnaPesiUtente, "_id = 5", null);
		recordDatiSegnaPesiUtente.clear();
		
		recordDatiSegnaPesiUtente.put("VAL_MOLT_PESO", String.valueOf(spMoltTrazioni.getSelectedItemId()));
		recordDatiSegnaPesiUtente.put("VAL_PESO_ASTA", nullToZero(tvAstaTrazioni.getText().toString()));
		recordDatiSegnaPesiUtente.put("VAL_MASSA_AGGIUNTIVA", nullToZero(tvMassaTrazioni.getText().toString()));
		db.update("SEGNAPESO_UTENTI", recordDatiSegnaPesiUtente, "_id = 6", null);
		recordDatiSegnaPesiUtente.clear();
		
		recordDatiSegnaPesiUtente.put("VAL_MOLT_PESO", String.valueOf(spMoltKettlebell.getSelectedItemId()));
		recordDatiSegnaPesiUtente.put("VAL_PESO_ASTA", nullToZero(tvAstaKettlebell.getText().toString()));
		recordDatiSegnaPesiUtente.put("VAL_MASSA_AGGIUNTIVA", nullToZero(tvMassaKettlebell.getText().toString()));
		// The Kettlebell values go to _id 8, the eighth row by _id, which is the row initVal reads
		// at position 7.
		db.update("SEGNAPESO_UTENTI", recordDatiSegnaPesiUtente, "_id = 8", null);
		recordDatiSegnaPesiUtente.clear();
		
	}
	
	/**
	 * Asks, through a dialog the user cannot dismiss by tapping outside it or pressing back,
	 * whether the new multiplier should also apply to exercises. Only the yes button changes data;
	 * no closes the dialog without writing.
	 */
	private void dialogoModificaMolt(int attrezzo, int valore){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.modifica_esercizi_attrezzo));
		builder.setTitle(R.string.modifica).setIcon(R.drawable.icona_wizard)
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Updates every ALLENAMENTI_ESERCIZI row with this equipment code. For
					// example, attrezzo 3 and valore 2 give UPDATE ALLENAMENTI_ESERCIZI SET
					// VAL_MOLT_PESO = '2' WHERE IND_TIPOATTREZZO = '3'. The value is stored as a
					// quoted literal.
					db.execSQL("UPDATE ALLENAMENTI_ESERCIZI" + 
										" SET VAL_MOLT_PESO = '" + valore + "' " +
										"WHERE IND_TIPOATTREZZO = '" + attrezzo + "'");
				}
		    	            
		       }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    	   // No runs nothing, but the screen keeps the new value, and salvaSegnaPesiUtente
		    	   // still saves it to SEGNAPESO_UTENTI on pause.
		    	   public void onClick(DialogInterface dialog, int which) { }
		    	 
		    	});
		
		builder.create().show();
	}
	
	/**
	 * Same yes/no flow as dialogoModificaMolt, applied to the added-mass column. The value arrives
	 * as a double from nullToZero.
	 */
	private void dialogoModificaMassa(int attrezzo, double valore){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.modifica_esercizi_attrezzo));
		builder.setTitle(R.string.modifica).setIcon(R.drawable.icona_wizard)
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The double is turned into text by string concatenation, so a field reading
					// "2.5" with code 1 gives SET VAL_MASSA_AGGIUNTIVA = '2.5' WHERE
					// IND_TIPOATTREZZO = '1', and "5" becomes '5.0'.
					db.execSQL("UPDATE ALLENAMENTI_ESERCIZI" + 
										" SET VAL_MASSA_AGGIUNTIVA = '" + valore + "' " +
										"WHERE IND_TIPOATTREZZO = '" + attrezzo + "'");
				}
		    	            
		       }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) { }
		    	 
		    	});
		
		builder.create().show();
	}
	
	/**
	 * Same yes/no flow, applied to the bar-weight column VAL_PESO_ASTA.
	 */
	private void dialogoModificaAsta(int attrezzo, double valore){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.modifica_esercizi_attrezzo));
		builder.setTitle(R.string.modifica).setIcon(R.drawable.icona_wizard)
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Example: tvAstaSquat holding "15" gives SET VAL_PESO_ASTA = '15.0' WHERE
					// IND_TIPOATTREZZO = '4'.
					db.execSQL("UPDATE ALLENAMENTI_ESERCIZI" + 
										" SET VAL_PESO_ASTA = '" + valore + "' " +
										"WHERE IND_TIPOATTREZZO = '" + attrezzo + "'");
				}
		    	            
		       }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) { }
		    	 
		    	});
		
		builder.create().show();
	}
	
	/**
	 * Body of onPause. Saves on every pause, so values typed since the last pause are stored even
	 * if the activity is never destroyed.
	 */
	protected void onPauseAnUtentePesiEdit() {
		super.onPause();
		
		salvaSegnaPesiUtente();
	}
	
	/**
	 * Body of onDestroy. It saves once more and only then closes the helper and the database,
	 * because the updates need the connection to still be open.
	 */
	protected void onDestroyAnUtentePesiEdit() {
		super.onDestroy();
		
		salvaSegnaPesiUtente();

		sqliteHelper.close();
		db.close();
	}
	
	/**
	 * Converts field text to a number: an empty string gives 0, and any other text is parsed with
	 * Double.parseDouble, which throws NumberFormatException on non-numeric text such as "abc".
	 */
	private double nullToZero(String valore) {
		double val = 0;
		
		// The equals call runs first, so a null argument would throw NullPointerException before
		// the null comparison is reached.
		if (!valore.equals("") && valore != null) {
			val = Double.parseDouble(valore);
		}
		
		return val;
	}
	
	/**
	 * Adds the items from R.menu.condividi to the options menu; returning true makes the menu
	 * show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		
		return true;
	}

	/**
	 * Handles only invia_screenshot here and passes every other item to the superclass, returning
	 * whatever it returns.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			// Passes the root view llMaschera, this class's name as text and this activity to
			// Util.condividiScreenshot.
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the superclass handles it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Runs the screen setup first, then notifies Kiwi, so Kiwi's hook sees a fully loaded screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateAnUtentePesiEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	/**
	 * Kiwi's dialog is used when it returns one for this id; otherwise the superclass creates it.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}
	
	/**
	 * The Bundle version follows the same rule but passes the saved state on to the superclass.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, savedInstanceState);
	}
	
	/**
	 * The save and close in onDestroyAnUtentePesiEdit happen before Kiwi is told of the destroy.
	 */
	@Override
	public void onDestroy() {
		onDestroyAnUtentePesiEdit();
		Kiwi.onDestroy(this);
	}
	
	/**
	 * The save in onPauseAnUtentePesiEdit happens before Kiwi is told of the pause.
	 */
	@Override
	public void onPause() {
		onPauseAnUtentePesiEdit();
		Kiwi.onPause(this);
	}

	/**
	 * Calls the superclass first and then forwards the event to Kiwi; onStart and onStop below use
	 * the same order.
	 */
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
