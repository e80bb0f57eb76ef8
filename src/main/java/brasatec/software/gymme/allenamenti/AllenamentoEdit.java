/*
 * Edits a workout header received in the "DatiAllenamento" extra. onCreate builds the views, reads
 * the DTO and then fills the form. In wizard mode the values come from the DTO; otherwise they
 * come from the ALLENAMENTI row with the DTO's _id. The counters numSett and numFreq are the only
 * form state not held in a view: the plus and minus buttons change them and aggiornaNumeri copies
 * them to their TextViews. salva turns the form into one ContentValues, used either for the insert
 * or for the update. Lifecycle and dialog callbacks are forwarded to Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;

/**
 * Testata di un allenamento: descrizione, settimane, sessioni a settimana e note.
 * Con TIPO_GESTIONE "WIZARD" (nuovo allenamento guidato da DialoghiMenu) il salvataggio inserisce
 * l'allenamento con tante schede quante le sessioni a settimana (nella versione free non oltre il
 * limite di schede per allenamento) e prosegue con le schede (AllenamentoSchedeLista); con "EDIT"
 * (da All1Schede) aggiorna la testata e torna indietro.
 */
public class AllenamentoEdit extends GymmeActivity {

	private AllenamentoDTO all;
	private EditText etDescrizioneAllenamento, etNote;
	private TextView tvNumSett, tvNumFreq, tvTestoWizard;
	// valori proposti se la testata ricevuta non li ha
	private int numSett = 4;
	private int numFreq = 3;

	/**
	 * The order matters: init must find the views before initVal writes to them, and bundle must
	 * set all before wizard() reads it.
	 */
	protected void onCreateAllenamentoEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allenamento_edit);
		schermata = findViewById(R.id.llMaschera);
		init();
		bundle();
		initVal();
	}

	private void init() {
		etDescrizioneAllenamento = (EditText) findViewById(R.id.etDescrizioneAllenamento);
		etNote = (EditText) findViewById(R.id.etNote);
		tvNumSett = (TextView) findViewById(R.id.tvNumSett);
		tvNumFreq = (TextView) findViewById(R.id.tvNumFreq);
		tvTestoWizard = (TextView) findViewById(R.id.tvTestoWizard);
	}

	private void bundle() {
		// The caller must always put an AllenamentoDTO under "DatiAllenamento"; without extras,
		// getExtras() returns null and the screen cannot start.
		all = (AllenamentoDTO) getIntent().getExtras().getSerializable("DatiAllenamento");
	}

	private void initVal() {
		if (wizard()) {
			tvTestoWizard.setVisibility(View.VISIBLE);
			etDescrizioneAllenamento.setText(all.getDES_ALL());
			// A DTO value of 0 or less keeps the proposed default: for example NUM_SETT 0 shows 4
			// weeks.
			if (all.getNUM_SETT() > 0) numSett = all.getNUM_SETT();
			if (all.getNUM_FREQ() > 0) numFreq = all.getNUM_FREQ();
		} else {
			// in modifica i valori si leggono dal DB
			Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI WHERE _id = ?", new String[] { String.valueOf(all.get_id()) });
			// If no row has that _id, the text fields stay empty and the counters keep 4 and 3.
			if (c.moveToFirst()) {
				etDescrizioneAllenamento.setText(c.getString(c.getColumnIndex("DES_ALL")));
				etNote.setText(c.getString(c.getColumnIndex("NOTE_ALL")));
				numSett = c.getInt(c.getColumnIndex("NUM_SETT"));
				numFreq = c.getInt(c.getColumnIndex("NUM_FREQ"));
			}
			c.close();
		}
		// Runs in both branches, so the TextViews always show the counters the buttons will
		// change.
		aggiornaNumeri();
	}

	private boolean wizard() {
		return "WIZARD".equals(all.getTIPO_GESTIONE());
	}

	private void aggiornaNumeri() {
		tvNumSett.setText(String.valueOf(numSett));
		tvNumFreq.setText(String.valueOf(numFreq));
	}

	public void aumentaSettimane(View view) {
		// Weeks have no upper limit here.
		numSett++;
		aggiornaNumeri();
	}

	public void diminuisciSettimane(View view) {
		// The number of weeks never goes below 1.
		if (numSett > 1) numSett--;
		aggiornaNumeri();
	}

	public void aumentaFrequenza(View view) {
		// The weekly frequency stays within 1..7, whichever button is pressed.
		if (numFreq < 7) numFreq++;
		aggiornaNumeri();
	}

	public void diminuisciFrequenza(View view) {
		if (numFreq > 1) numFreq--;
		aggiornaNumeri();
	}

	public void annulla(View view) {
		finish();
	}

	public void salva(View view) {
		String descrizione = etDescrizioneAllenamento.getText().toString().trim();
		// A description that is empty or only spaces is rejected with a toast, and nothing is
		// written.
		if (descrizione.length() == 0) {
			Toast.makeText(this, getString(R.string.warn_compila_descrizione), Toast.LENGTH_LONG).show();
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("DES_ALL", descrizione);
		cv.put("NUM_SETT", numSett);
		cv.put("NUM_FREQ", numFreq);
		cv.put("NOTE_ALL", etNote.getText().toString());
		// The DTO gets the same values, so the next screen receives them without reading the
		// table.
		all.setDES_ALL(descrizione);
		all.setNUM_SETT(numSett);
		all.setNUM_FREQ(numFreq);
		if (wizard()) {
			// inserisciAllenamento also sets the DTO's _id and PRG_ALL, so it must run before the
			// DTO is put in the Intent.
			inserisciAllenamento(cv);
			// il wizard prosegue con le schede dell'allenamento
			Intent i = new Intent(this, AllenamentoSchedeLista.class);
			i.putExtra("DatiAllenamento", all);
			startActivity(i);
		} else {
			// Description, weeks, frequency and notes are overwritten; the other columns of the
			// row keep their values.
			db.update("ALLENAMENTI", cv, "_id = ?", new String[] { String.valueOf(all.get_id()) });
			Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_SHORT).show();
		}
		// Runs in both branches; in the wizard this screen is closed after AllenamentoSchedeLista
		// has been started.
		finish();
	}

	/**
	 * Nuovo allenamento, non attivo, dalla prima settimana, con le sue schede vuote numerate 1..n.
	 */
	private void inserisciAllenamento(ContentValues cv) {
		// A PRG_ALL already in the DTO is kept. Otherwise a random UUID becomes the key that the
		// header and all its sessions share.
		if (all.getPRG_ALL() == null || all.getPRG_ALL().length() == 0) all.setPRG_ALL(UUID.randomUUID().toString());
		cv.put("PRG_ALL", all.getPRG_ALL());
		cv.put("FLG_ATTIVO", 0);
		cv.put("FLG_INSMOB", 0);
		// The start date is today, formatted with the pattern held in the FormatDataSQL string
		// resource.
		cv.put("DATA_INIZ", new SimpleDateFormat(getString(R.string.FormatDataSQL)).format(new Date()));
		cv.put("NUM_CICLI_TOT", 0);
		cv.put("NUM_CICLO_ATT", 0);
		cv.put("NUM_SETT_ATT", 1);
		cv.put("IND_SYNC", 0);
		// senza un utente indicato l'allenamento e' dell'utente principale
		cv.put("ID_UTENTE", all.getID_UTENTE() > 0 ? all.getID_UTENTE() : 1);
		// db.insert returns the new rowid, cast to int. It becomes the DTO's _id and the _id_all
		// of every session inserted below.
		all.set_id((int) db.insert("ALLENAMENTI", null, cv));

		// One session per weekly frequency. In the free version the count is capped: numFreq 5
		// with a limit of 3 gives sessions 1, 2 and 3.
		int numeroSchede = numFreq;
		if (licenza.getGYMME_FREE() && numeroSchede > licenza.getSCHEDE_MASSIME_X_ALLENAMENTO()) {
			numeroSchede = licenza.getSCHEDE_MASSIME_X_ALLENAMENTO();
		}
		for (int prg = 1; prg <= numeroSchede; prg++) {
			ContentValues scheda = new ContentValues();
			scheda.put("_id_all", all.get_id());
			scheda.put("PRG_ALL", all.getPRG_ALL());
			scheda.put("PRG_SCHEDA", prg);
			// The description is the scheda string resource plus a space and the number, for
			// example the resource text followed by " 2".
			scheda.put("DES_SCHEDA", getString(R.string.scheda) + " " + prg);
			scheda.put("KCAL_SCHEDA", 0);
			scheda.put("FLG_DONE", 0);
			scheda.put("TMP_DURATA_PREV_SEC", 0);
			scheda.put("TMP_DURATA_PREV_DES", "0h0m0s");
			scheda.put("GIORNO_ALL", 0);
			db.insert("ALLENAMENTI_SCHEDE", null, scheda);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; super sees it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kiwi.onCreate runs only after the form has been completely built and filled.
		onCreateAllenamentoEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
