/*
 * Shows an exercise's three adjustment values on seek bars from 0 to 10, along with its notes.
 * When the user presses back, it writes the values to the exercise's ALLENAMENTI_ESERCIZI row and
 * returns the updated Esercizio as the activity result under "DatiEsercizio". onCreate runs the
 * setup method, which prepares the window, opens a writable database, then calls init, bundle and
 * initVal in that order. Each lifecycle override does the activity's own work first and then
 * passes the same event to Kiwi.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DescrizioneNotaEsercizio;
import brasatec.software.gymme.util.Util;

/**
 * Classe che contiene la maschera per le regolazioni nell'esercizio
 *
 */
public class EsecuzioneEsercizioRegolazioni extends Activity {
	
	/**
	 * Replaced in bundle() by the exercise received from the caller; it is then edited in place
	 * and sent back as the result.
	 */
	private Esercizio esercizio = new Esercizio();

	private TextView tvTitolo;
	private TextView tvDesRegolazione1;
	private TextView tvDesRegolazione2;
	private TextView tvDesRegolazione3;
	
	private SeekBar barraRegolazione1;
	private SeekBar barraRegolazione2;
	private SeekBar barraRegolazione3;
	
	/**
	 * Starting values parsed from the exercise; they stay 0 when the stored text is null or empty,
	 * and are not updated when the bars move.
	 */
	private int regolazione1 = 0;
	private int regolazione2 = 0;
	private int regolazione3 = 0;
	
	/**
	 * Shared maximum for all three bars, so each saved adjustment lies between 0 and 10.
	 */
	private int regMassima = 10;
	
	private TextView tvReg1Numero;
	private TextView tvReg2Numero;
	private TextView tvReg3Numero;
	
	private TextView tvNote;
	private TextView tvNoteEsecuzione;

	private View rlNoteEsecuzione;
	
	/**
	 * Helper and database are opened in the setup method and closed in onDestroy.
	 */
	private GymmeDB sqliteHelper;
    private SQLiteDatabase db;
	
	/**
	 * Root view captured when the share-screenshot menu item is chosen.
	 */
	private View schermata;

	private Opzioni opzioni;
	
	/**
	 * requestWindowFeature must come before setContentView, or Android rejects the feature
	 * request; orientation is read from the user's options.
	 */
	protected void onCreateEsecuzioneEsercizioRegolazioni(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    opzioni = new Opzioni(this);
	    setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
	    setContentView(R.layout.esecuzione_esercizio_regolazioni_edit);
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    schermata = (View) findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		// Writable because salvaModificheEsercizioEsistente updates the exercise row through this
		// handle.
		db = sqliteHelper.getWritableDatabase();
	    Aiuti aiuti = new Aiuti(this);
		// Shows the help dialog only when help is enabled for this screen.
		if (aiuti.aiutoAttivoMascheraAttuale())
			aiuti.dialogoAiuto().show();
	    // Views must be found before initVal fills them, and the exercise must be read from the
	    // intent before its fields are used.
	    init();
	    bundle();
	    initVal();
	}
	
	/**
	 * Metodo che inizalizza le variabili
	 */
	private void init(){
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvDesRegolazione1 = (TextView) findViewById(R.id.tvDesRegolazione1);
		tvDesRegolazione2 = (TextView) findViewById(R.id.tvDesRegolazione2);
		tvDesRegolazione3 = (TextView) findViewById(R.id.tvDesRegolazione3);
		barraRegolazione1 = (SeekBar) findViewById(R.id.barraRegolazione1);
		barraRegolazione2 = (SeekBar) findViewById(R.id.barraRegolazione2);
		barraRegolazione3 = (SeekBar) findViewById(R.id.barraRegolazione3);
		tvReg1Numero = (TextView) findViewById(R.id.tvReg1Numero);
		tvReg2Numero = (TextView) findViewById(R.id.tvReg2Numero);
		tvReg3Numero = (TextView) findViewById(R.id.tvReg3Numero);
		tvNote = (TextView) findViewById(R.id.note);
		
		rlNoteEsecuzione = findViewById(R.id.rlNoteEsecuzione);
		tvNoteEsecuzione = (TextView) findViewById(R.id.tvNoteEsecuzione);
		
		// The execution note is only displayed, not edited.
		tvNoteEsecuzione.setEnabled(false);
		
	}
	
	/**
	 * Metodo che estrae il bundle esercizio
	 */
	private void bundle(){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// The caller must supply extras with a serialized Esercizio under "DatiEsercizio"; with no
		// extras, getExtras returns null and this line throws.
		esercizio = (Esercizio) extras.getSerializable("DatiEsercizio");
	}
	
	/**
	 * Metodo che intializza i widget con i valori
	 */
	private void initVal(){
		tvTitolo.setText(esercizio.getDES_ESER() + " - " + esercizio.getNUM_SERIE() + "X" + esercizio.getNUM_RIP());
		tvNote.setText(esercizio.getNOTA());
		
		DescrizioneNotaEsercizio descrizioneNotaEsercizio = new DescrizioneNotaEsercizio(this);
		String notaEsecuzione = descrizioneNotaEsercizio.descrizioneNotaEsercizioInLingua(esercizio);
		// An empty translated note hides the whole note block instead of showing a blank row.
		if (notaEsecuzione.equals(""))
			rlNoteEsecuzione.setVisibility(View.GONE);
		else{
			rlNoteEsecuzione.setVisibility(View.VISIBLE);
			tvNoteEsecuzione.setText(notaEsecuzione);
		}
		
		tvDesRegolazione1.setText(esercizio.getDES_REG1());
		tvDesRegolazione2.setText(esercizio.getDES_REG2());
		tvDesRegolazione3.setText(esercizio.getDES_REG3());
		
		// Integer.valueOf throws NumberFormatException on non-numeric text; for example, "7" gives
		// 7, while null or "" keeps 0.
		if (esercizio.getREG1() != null && !esercizio.getREG1().equals(""))
			regolazione1 = Integer.valueOf(esercizio.getREG1());
		if (esercizio.getREG2() != null && !esercizio.getREG2().equals(""))
			regolazione2 = Integer.valueOf(esercizio.getREG2());
		if (esercizio.getREG3() != null && !esercizio.getREG3().equals(""))
			regolazione3 = Integer.valueOf(esercizio.getREG3());
		
		barraRegolazione1.setMax(regMassima);
		barraRegolazione2.setMax(regMassima);
		barraRegolazione3.setMax(regMassima);
		
		barraRegolazione1.setProgress(regolazione1);
		barraRegolazione2.setProgress(regolazione2);
		barraRegolazione3.setProgress(regolazione3);
		
		// Labels are set explicitly because the listeners are attached only after the initial
		// progress.
		tvReg1Numero.setText(String.valueOf(regolazione1));
		tvReg2Numero.setText(String.valueOf(regolazione2));
		tvReg3Numero.setText(String.valueOf(regolazione3));
		
		// Each listener copies the bar's current progress into its number label on every change,
		// whether from the user or from code.
		barraRegolazione1.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
				tvReg1Numero.setText(String.valueOf(barraRegolazione1.getProgress()));
			}
			public void onStartTrackingTouch(SeekBar seekbar){}
			public void onStopTrackingTouch(SeekBar seekbar){}
		});
		
		barraRegolazione2.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
				tvReg2Numero.setText(String.valueOf(barraRegolazione2.getProgress()));
			}
			public void onStartTrackingTouch(SeekBar seekbar){}
			public void onStopTrackingTouch(SeekBar seekbar){}
		});
		
		barraRegolazione3.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
				tvReg3Numero.setText(String.valueOf(barraRegolazione3.getProgress()));
			}
			public void onStartTrackingTouch(SeekBar seekbar){}
			public void onStopTrackingTouch(SeekBar seekbar){}
		});
	
	}
	
	
	/**
	 * Metodo che salva lo stato delle regolazioni dell'esercizio modificato e lo restituisce come risultato
	 */
	private void salvaModificheEsercizioEsistente(){
	    
	    // Builds the database row and mirrors the same values into esercizio, so the stored row
	    // and the returned object agree; for example, a bar at 4 is saved as the string "4".
	    final ContentValues recordDatiEsercizio = new ContentValues();

	    recordDatiEsercizio.put("REG1", String.valueOf(barraRegolazione1.getProgress()));
	    recordDatiEsercizio.put("REG2", String.valueOf(barraRegolazione2.getProgress()));
	    recordDatiEsercizio.put("REG3", String.valueOf(barraRegolazione3.getProgress()));
	    recordDatiEsercizio.put("DES_REG1", tvDesRegolazione1.getText().toString());
	    recordDatiEsercizio.put("DES_REG2", tvDesRegolazione2.getText().toString());
	    recordDatiEsercizio.put("DES_REG3", tvDesRegolazione3.getText().toString());

	    // The note is saved back as displayed; this screen does not change it.
	    recordDatiEsercizio.put("NOTA", tvNote.getText().toString());

	    esercizio.setREG1(String.valueOf(barraRegolazione1.getProgress()));
	    esercizio.setREG2(String.valueOf(barraRegolazione2.getProgress()));
	    esercizio.setREG3(String.valueOf(barraRegolazione3.getProgress()));
	    esercizio.setDES_REG1(tvDesRegolazione1.getText().toString());
	    esercizio.setDES_REG2(tvDesRegolazione2.getText().toString());
	    esercizio.setDES_REG3(tvDesRegolazione3.getText().toString());
	    esercizio.setNOTA(tvNote.getText().toString());
	    
	    // Updates only the row whose _id equals the exercise id; the number of rows affected is
	    // not checked.
	    db.update("ALLENAMENTI_ESERCIZI", recordDatiEsercizio, "_id = " + esercizio.get_id() , null);
	    Intent data = new Intent();
	    data.putExtra("DatiEsercizio", esercizio);
	    // The result reaches the caller only because this runs before the activity finishes.
	    setResult(RESULT_OK, data);
	}
	
	protected void onPauseEsecuzioneEsercizioRegolazioni(){
		super.onPause();
	}
	
	@Override
	public void onBackPressed(){
		// Saving must precede super.onBackPressed, which finishes the activity and delivers the
		// result.
		salvaModificheEsercizioEsistente();
		super.onBackPressed();
	}
	
	protected void onDestroyEsecuzioneEsercizioRegolazioni(){
		super.onDestroy();
		// Releases the connection opened in the setup method.
		sqliteHelper.close();
		db.close();
	}
	
	
	/**
	 * Inflates the share menu; returning true makes the menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.condividi, menu);
	    return true;
	}

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean restituisci;
        switch (item.getItemId()) {
        case R.id.invia_screenshot:
            // Shares a capture of the root view, labelled with this class's name.
            Util.condividiScreenshot(schermata,this.getClass().toString(),this);        
            restituisci = true;
        break;
        default:
            restituisci = super.onMenuItemSelected(featureId, item);
        }
        return restituisci;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            android.content.Intent data) {
        // Kiwi handles the result first; the default handling runs only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs this screen's setup before notifying Kiwi.
        onCreateEsecuzioneEsercizioRegolazioni(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A dialog from Kiwi takes precedence; otherwise the default dialog creation is used.
        Dialog d = Kiwi.onCreateDialog(this, id);
        return (d != null) ? d : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog d = Kiwi.onCreateDialog(this, id);
        return (d != null) ? d : super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        // Closes the database before Kiwi is notified.
        onDestroyEsecuzioneEsercizioRegolazioni();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        // Pause has no screen-specific work beyond the default.
        onPauseEsecuzioneEsercizioRegolazioni();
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
