/*
 * Edits the description and weekday of one session. onCreate sets up the views and the weekday
 * spinner, reads the two serialized extras, and fills the form. An existing session is loaded
 * through Scheda.val with the inherited db. salva writes DES_SCHEDA and GIORNO_ALL: a new session
 * gets a complete row, while an existing one only has those two columns updated. The screen then
 * closes. Lifecycle and dialog callbacks are forwarded to Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.util.DataFormattata;

/**
 * Una scheda (sessione) di un allenamento: descrizione e giorno della settimana.
 * Riceve "DatiScheda" (TIPO_GESTIONE "NEW", "EDIT" o "WIZARD") e "allenamento". Una scheda con
 * _id 0 e' nuova: si inserisce come ultima dell'allenamento; le altre si aggiornano.
 */
public class AllenamentoSchedaEdit extends GymmeActivity {

	private Scheda scheda;
	private AllenamentoDTO all;
	private EditText etDescrizioneScheda;
	private Spinner spGiorno;
	private TextView tvTitolo;

	protected void onCreateAllenamentoSchedaEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allenamento_scheda_edit);
		schermata = findViewById(R.id.llMaschera);
		// init must run before initVal, because initVal selects a position in the spinner's
		// adapter.
		init();
		bundle();
		initVal();
	}

	private void init() {
		etDescrizioneScheda = (EditText) findViewById(R.id.etDescrizioneScheda);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		spGiorno = (Spinner) findViewById(R.id.spGiorno);
		// posizione 0: nessun giorno; 1..7: da lunedi' a domenica, come GIORNO_ALL
		String[] giorni = new String[8];
		giorni[0] = getString(R.string.nessun_giorno);
		for (int g = 0; g < 7; g++) {
			// The spinner position is the value saved in GIORNO_ALL, so this array must keep
			// exactly this order and size.
			giorni[g + 1] = DataFormattata.giornoDellaSettimanaLungo(g, this);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, giorni);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGiorno.setAdapter(adapter);
	}

	private void bundle() {
		// Both extras must be present. all is read only when a new session has no workout of its
		// own.
		scheda = (Scheda) getIntent().getExtras().getSerializable("DatiScheda");
		all = (AllenamentoDTO) getIntent().getExtras().getSerializable("allenamento");
	}

	private void initVal() {
		if (scheda.get_id() == 0) {
			tvTitolo.setText(getString(R.string.nuova_scheda));
			etDescrizioneScheda.setText("");
			spGiorno.setSelection(0);
		} else {
			// scheda.val(db) runs before the getters, so title, description and day come from what
			// it loads.
			scheda.val(db);
			tvTitolo.setText(scheda.getPRG_SCHEDA() + " " + scheda.getDES_SCHEDA());
			etDescrizioneScheda.setText(scheda.getDES_SCHEDA());
			int giorno = scheda.getGIORNO_ALL();
			// A stored day below 0 or above 7 falls back to position 0 instead of an invalid
			// selection.
			spGiorno.setSelection(giorno >= 0 && giorno <= 7 ? giorno : 0);
		}
	}

	public void annulla(View view) {
		finish();
	}

	public void salva(View view) {
		String descrizione = etDescrizioneScheda.getText().toString().trim();
		if (descrizione.length() == 0) {
			Toast.makeText(this, getString(R.string.warn_compila_descrizione), Toast.LENGTH_LONG).show();
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("DES_SCHEDA", descrizione);
		// The selected position is stored as it is: 0 for no day, 1..7 for a weekday.
		cv.put("GIORNO_ALL", spGiorno.getSelectedItemPosition());
		if (scheda.get_id() == 0) {
			// l'allenamento della scheda: quello indicato nella scheda, altrimenti quello ricevuto
			int idAll = scheda.get_id_all() > 0 ? scheda.get_id_all() : all.get_id();
			// Only null falls back to the workout's PRG_ALL; an empty string in the session is
			// kept.
			String prgAll = scheda.getPRG_ALL() != null ? scheda.getPRG_ALL() : all.getPRG_ALL();
			cv.put("_id_all", idAll);
			cv.put("PRG_ALL", prgAll);
			// The progressive is computed for idAll, the same workout the row is attached to.
			cv.put("PRG_SCHEDA", sqliteHelper.prossimoPrgScheda(idAll));
			cv.put("KCAL_SCHEDA", 0);
			cv.put("FLG_DONE", 0);
			cv.put("TMP_DURATA_PREV_SEC", 0);
			cv.put("TMP_DURATA_PREV_DES", "0h0m0s");
			// The new rowid is stored in the Scheda object.
			scheda.set_id((int) db.insert("ALLENAMENTI_SCHEDE", null, cv));
		} else {
			// Only description and day change; progressive, calories and duration keep their
			// stored values.
			db.update("ALLENAMENTI_SCHEDE", cv, "_id = ?", new String[] { String.valueOf(scheda.get_id()) });
		}
		Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_SHORT).show();
		finish();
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
		onCreateAllenamentoSchedaEdit(savedInstanceState);
		// Kiwi.onCreate runs only after the form has been filled.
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
