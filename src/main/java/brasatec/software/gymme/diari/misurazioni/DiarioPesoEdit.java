/*
 * Form for a body weight entry on a chosen date. onCreate runs bundle, init and initVal in order:
 * bundle reads the extras, init binds the views and the date button, and initVal loads the row
 * when editing and shows the date. salva checks the weight and then updates or inserts the row.
 * The date picker for dialog 1 changes data in place, and lifecycle and dialog callbacks are also
 * forwarded to Kiwi.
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
 * Inserisce o modifica una riga di DIARIO_PESO (TARGET = '0').
 * "tipoGestione" NEW riceve "idUtente" e "data" (Calendar); EDIT riceve "idDiarioPeso".
 */
public class DiarioPesoEdit extends GymmeActivity {

	private Button tvData;
	private TextView tvPeso, tvUm, tvTitolo;

	private Calendar data = Calendar.getInstance();
	private String tipoGestione = "NEW";
	/**
	 * -1 marks no row, and 1 is the user used when "idUtente" is missing or 0.
	 */
	private int idDiarioPeso = -1, idUtente = 1;

	protected void onCreateDiarioPesoEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diario_peso_edit);
		schermata = findViewById(R.id.llMaschera);

		bundle();
		init();
		initVal();
	}

	private void bundle() {
		Bundle bundle = getIntent().getExtras();
		// Must be present, because initVal and salva call equals on it.
		tipoGestione = bundle.getString("tipoGestione");
		idDiarioPeso = bundle.getInt("idDiarioPeso", -1);
		idUtente = bundle.getInt("idUtente", 1);
		if (idUtente == 0) idUtente = 1;
		if (bundle.getSerializable("data") != null) data = (Calendar) bundle.getSerializable("data");
	}

	private void init() {
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvPeso = (TextView) findViewById(R.id.etPeso);
		tvUm = (TextView) findViewById(R.id.tvUm);
		tvUm.setText(opzioni.umPeso());

		tvData = (Button) findViewById(R.id.tvData);
		tvData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});
	}

	private void initVal() {
		// in modifica la data, il peso e l'utente vengono dalla riga
		if (tipoGestione.equals("EDIT")) {
			Cursor c = db.rawQuery("SELECT DATA, PESO, _id_utente FROM DIARIO_PESO WHERE _id = ?",
					new String[] { String.valueOf(idDiarioPeso) });
			if (c.moveToFirst()) {
				data = DataFormattata.dataStringToCalendar(c.getString(c.getColumnIndex("DATA")));
				tvPeso.setText(c.getString(c.getColumnIndex("PESO")));
				// If no row matches, the date and user from the extras stay and the weight field
				// stays empty.
				idUtente = c.getInt(c.getColumnIndex("_id_utente"));
			}
			c.close();
		}
		// The owner's name is read after idUtente may have been replaced from the row.
		if (opzioni.ptMode()) tvTitolo.setText(getString(R.string.diario_peso) + " " + opzioni.nomeUtente(idUtente));
		aggiornaData();
	}

	private void aggiornaData() {
		// data goes through the SQL date string and then into the device's local format.
		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));
	}

	public void salva(View view) {
		double peso = Util.nullDoubleToZero(tvPeso.getText().toString());
		// A blank, zero or negative weight shows a message and saves nothing, so "0" is rejected
		// while "72.5" is stored as 72.5.
		if (peso <= 0) {
			Toast.makeText(this, getString(R.string.mis_dati_mancanti), Toast.LENGTH_LONG).show();
			return;
		}

		ContentValues diarioPeso = new ContentValues();
		diarioPeso.put("DATA", DataFormattata.dataSQL(data, this));
		diarioPeso.put("PESO", peso);
		// Saved as a normal entry, never a goal, on both insert and update.
		diarioPeso.put("TARGET", "0");
		diarioPeso.put("_id_utente", idUtente);

		// EDIT updates the row by _id; NEW inserts a row whose _id the database assigns.
		if (tipoGestione.equals("EDIT"))
			db.update("DIARIO_PESO", diarioPeso, "_id = ?", new String[] { String.valueOf(idDiarioPeso) });
		else
			db.insert("DIARIO_PESO", null, diarioPeso);

		Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();
		finish();
	}

	public void annulla(View view) {
		finish();
	}

	protected Dialog onCreateDialogDiarioPesoEdit(int id) {
		if (id != 1) return super.onCreateDialog(id);
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Changes the shared data Calendar in place. Months are 0-based in both the picker
				// and Calendar.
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
		onCreateDiarioPesoEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// Dialog id 1 goes to the date picker unless Kiwi returns a dialog for it.
		return (dialog != null) ? dialog : onCreateDialogDiarioPesoEdit(id);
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
