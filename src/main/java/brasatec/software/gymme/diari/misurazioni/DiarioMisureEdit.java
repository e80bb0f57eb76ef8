/*
 * Form for one row of body measurements, used both for dated entries and, through target(), for
 * the single goal row of each user. onCreate runs bundle, init and initVal in that order. bundle
 * chooses NEW or EDIT and the row, init binds the fields and hides the rows turned off in the
 * options, and initVal fills the fields from the stored row. salva writes all fifteen columns and
 * then inserts or updates the row, while eliminaTarget removes the goal row.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.util.Calendar;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

/**
 * Inserisce o modifica una riga di DIARIO_MISURE: le circonferenze che le opzioni mis_* mostrano.
 * "tipoGestione" NEW riceve "idUtente" e "data" (Calendar); EDIT riceve "idDiarioMisure".
 * DiarioMisureTarget usa la stessa maschera per la riga obiettivo (TARGET = '1') dell'utente.
 */
public class DiarioMisureEdit extends GymmeActivity {

	/** colonne di DIARIO_MISURE, nello stesso ordine di CAMPI */
	static final String[] COLONNE = { "COLLO", "PETTO", "SPALLE", "BICIPITE_CONT", "BICIPITE_CONT_SX",
			"BICIPITE_RIL", "BICIPITE_RIL_SX", "AVAMBRACCIO", "AVAMBRACCIO_SX", "VITA", "GLUTEI",
			"COSCIA", "COSCIA_SX", "POLPACCIO", "POLPACCIO_SX" };
	/**
	 * Position i here and in COLONNE must name the same measure, because salva and initVal pair
	 * them by index.
	 */
	private static final int[] CAMPI = { R.id.etCollo, R.id.etPetto, R.id.etSpalle, R.id.etBicCont,
			R.id.etBicContSx, R.id.etBicRil, R.id.etBicRilSx, R.id.etAvambraccio, R.id.etAvambraccioSx,
			R.id.etVita, R.id.etGlutei, R.id.etCoscia, R.id.etCosciaSx, R.id.etPolpaccio, R.id.etPolpaccioSx };

	private Button tvData;
	private TextView tvTitolo;
	private TextView[] campi = new TextView[CAMPI.length];

	private Calendar data = Calendar.getInstance();
	protected String tipoGestione = "NEW";
	/**
	 * -1 means no row. idUtente starts at 1, the same value used when the extra is missing or 0.
	 */
	protected int idDiarioMisure = -1, idUtente = 1;

	/** true nella maschera dell'obiettivo */
	protected boolean target() {
		// Overridden in DiarioMisureTarget; every branch that treats the goal row differently asks
		// this method.
		return false;
	}

	protected void onCreateDiarioMisureEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diario_misure_edit);
		schermata = findViewById(R.id.llMaschera);

		bundle();
		init();
		initVal();
	}

	private void bundle() {
		Bundle bundle = getIntent().getExtras();
		idUtente = bundle.getInt("idUtente", 1);
		if (idUtente == 0) idUtente = 1;
		if (target()) {
			// l'obiettivo e' una sola riga per utente: se esiste si modifica
			Cursor c = db.rawQuery("SELECT _id FROM DIARIO_MISURE WHERE TARGET = '1' AND _id_utente = ?",
					new String[] { String.valueOf(idUtente) });
			// If the user already has a goal row, this becomes an EDIT of it, so saving updates
			// that row instead of adding another.
			tipoGestione = c.moveToFirst() ? "EDIT" : "NEW";
			if (c.getCount() > 0) idDiarioMisure = c.getInt(0);
			c.close();
		} else {
			// For dated entries the caller must pass "tipoGestione", because initVal and salva
			// call equals on it.
			tipoGestione = bundle.getString("tipoGestione");
			idDiarioMisure = bundle.getInt("idDiarioMisure", -1);
			if (bundle.getSerializable("data") != null) data = (Calendar) bundle.getSerializable("data");
		}
	}

	private void init() {
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		((TextView) findViewById(R.id.tvUm)).setText(opzioni.umLunghezza());
		for (int i = 0; i < CAMPI.length; i++) campi[i] = (TextView) findViewById(CAMPI[i]);

		// solo le misure attive nelle opzioni
		visibile(R.id.llCollo, opzioni.mis_collo());
		visibile(R.id.llPetto, opzioni.mis_petto());
		visibile(R.id.llSpalle, opzioni.mis_spalle());
		visibile(R.id.llBicCont, opzioni.mis_biccont());
		visibile(R.id.llBicRil, opzioni.mis_bicril());
		visibile(R.id.llAvambraccio, opzioni.mis_avambraccio());
		visibile(R.id.llVita, opzioni.mis_vita());
		visibile(R.id.llGlutei, opzioni.mis_glutei());
		visibile(R.id.llCoscia, opzioni.mis_coscia());
		visibile(R.id.llPolpaccio, opzioni.mis_polpaccio());

		tvData = (Button) findViewById(R.id.tvData);
		// The goal has no date to choose, so the date button is hidden. The delete button appears
		// only when a goal row already exists.
		if (target()) {
			tvData.setVisibility(View.GONE);
			tvTitolo.setText(R.string.mis_obiettivo_misure);
			if (tipoGestione.equals("EDIT")) findViewById(R.id.tvElimina).setVisibility(View.VISIBLE);
		}
		tvData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});
	}

	private void visibile(int id, boolean si) {
		findViewById(id).setVisibility(si ? View.VISIBLE : View.GONE);
	}

	private void initVal() {
		if (tipoGestione.equals("EDIT")) {
			Cursor c = db.rawQuery("SELECT * FROM DIARIO_MISURE WHERE _id = ?",
					new String[] { String.valueOf(idDiarioMisure) });
			if (c.moveToFirst()) {
				// The goal's stored date is not loaded, because salva stamps the goal with today's
				// date.
				if (!target()) data = DataFormattata.dataStringToCalendar(c.getString(c.getColumnIndex("DATA")));
				idUtente = c.getInt(c.getColumnIndex("_id_utente"));
				// Fields in hidden rows are filled too, so salva writes their values back
				// unchanged.
				for (int i = 0; i < COLONNE.length; i++)
					campi[i].setText(Util.nullToString(c.getString(c.getColumnIndex(COLONNE[i]))));
			}
			c.close();
		}
		// In ptMode the title names the owner of the row; when editing, that owner is read from
		// the row.
		if (opzioni.ptMode()) tvTitolo.setText(tvTitolo.getText() + " " + opzioni.nomeUtente(idUtente));
		aggiornaData();
	}

	private void aggiornaData() {
		// data goes through the SQL date string and then into the device's local format.
		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));
	}

	public void salva(View view) {
		ContentValues misure = new ContentValues();
		boolean compilato = false;
		// Every column is written, hidden ones included. A neck of 38.5 is stored as a number,
		// while a zero or negative value is treated like a blank field.
		for (int i = 0; i < COLONNE.length; i++) {
			double valore = Util.nullDoubleToZero(campi[i].getText().toString());
			// un campo vuoto resta '', come nel resto dell'app: liste e grafici lo saltano (<> '')
			if (valore > 0) {
				misure.put(COLONNE[i], valore);
				compilato = true;
			} else misure.put(COLONNE[i], "");
		}
		// At least one positive measure is required; otherwise nothing is saved and the form stays
		// open.
		if (!compilato) {
			Toast.makeText(this, getString(R.string.mis_dati_mancanti), Toast.LENGTH_LONG).show();
			return;
		}
		// l'obiettivo porta la data del giorno in cui e' fissato
		misure.put("DATA", DataFormattata.dataSQL(target() ? Calendar.getInstance() : data, this));
		misure.put("TARGET", target() ? "1" : "0");
		misure.put("_id_utente", idUtente);

		// EDIT updates by _id; for the goal, bundle found that _id.
		if (tipoGestione.equals("EDIT"))
			db.update("DIARIO_MISURE", misure, "_id = ?", new String[] { String.valueOf(idDiarioMisure) });
		else
			db.insert("DIARIO_MISURE", null, misure);

		Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();
		finish();
	}

	public void annulla(View view) {
		finish();
	}

	/** Elimina l'obiettivo delle misure dell'utente (solo in DiarioMisureTarget). */
	public void eliminaTarget(View view) {
		// Deletes by TARGET and user rather than by _id, so it removes every goal row the user
		// has.
		db.delete("DIARIO_MISURE", "TARGET = '1' AND _id_utente = ?", new String[] { String.valueOf(idUtente) });
		finish();
	}

	protected Dialog onCreateDialogDiarioMisureEdit(int id) {
		if (id != 1) return super.onCreateDialog(id);
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Changes the shared data Calendar in place. The month is 0-based in both the
				// picker and Calendar, so no shift is needed.
				data.set(year, monthOfYear, dayOfMonth);
				aggiornaData();
			}
		}, data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateDiarioMisureEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// Dialogs that Kiwi does not build go to onCreateDialogDiarioMisureEdit, which answers id
		// 1 with the date picker.
		return (dialog != null) ? dialog : onCreateDialogDiarioMisureEdit(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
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
