/*
 * Estimates body fat percentage from height, neck, waist and, for women, hips, and writes the
 * result into the DiarioMassa the activity was started with. onCreate loads the layout, reads the
 * passed object, binds the views and prefills them from that object and the user's stored data.
 * salva converts the entered lengths to centimetres only for percentualeGrasso and stores them as
 * typed, then returns the object to the caller. Every lifecycle and dialog callback is also
 * forwarded to Kiwi.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.util.Util;

/**
 * Massa grassa con la formula della U.S. Navy da altezza, collo, vita e (per la donna) fianchi.
 * Riceve "diarioMassa" (DiarioMassa) e lo restituisce come risultato sotto la stessa chiave;
 * annulla e indietro lo restituiscono invariato con RESULT_CANCELED.
 */
public class DiarioMassaNavyFormula extends GymmeActivity {

	private static final double CM_PER_POLLICE = 2.54;

	private DiarioMassa diarioMassa = new DiarioMassa();
	private TextView tvAltezza, tvCollo, tvVita, tvAnche, tvPeso;
	private RadioButton rbUomo, rbDonna;
	/**
	 * True for any length unit other than "cm". The inputs are then taken as inches and multiplied
	 * by CM_PER_POLLICE before the formula.
	 */
	private boolean pollici;

	protected void onCreateDiarioMassaNavyFormula(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diario_massa_navy);
		schermata = findViewById(R.id.llMaschera);

		// The starting intent must carry "diarioMassa". It replaces the default object before init
		// and initVal read from it.
		diarioMassa = (DiarioMassa) getIntent().getExtras().getSerializable("diarioMassa");
		init();
		initVal();
	}

	private void init() {
		tvAltezza = (TextView) findViewById(R.id.etAltezza);
		tvCollo = (TextView) findViewById(R.id.etCollo);
		tvVita = (TextView) findViewById(R.id.etVita);
		tvAnche = (TextView) findViewById(R.id.etAnche);
		tvPeso = (TextView) findViewById(R.id.etPeso);
		rbUomo = (RadioButton) findViewById(R.id.rbUomo);
		rbDonna = (RadioButton) findViewById(R.id.rbDonna);
		((TextView) findViewById(R.id.tvUm)).setText(opzioni.umLunghezza());
		// le misure si inseriscono nell'unita' delle opzioni; la formula lavora in cm
		pollici = !opzioni.umLunghezza().equals("cm");
	}

	private void initVal() {
		ContentValues utente = DiarioPlicheEdit.datiUtente(db, diarioMassa.get_id_utente());
		// A new entry takes the sex from the user's data, while an existing one keeps the sex
		// saved in it. Only 2 checks the woman button; any other value checks the man button.
		int sesso = diarioMassa.getTIPO_GESTIONE().equals("NEW") ? utente.getAsInteger("SESSO") : diarioMassa.getIND_SESSO();
		rbUomo.setChecked(sesso != 2);
		rbDonna.setChecked(sesso == 2);

		// The user's height is in cm and is the only value converted for display, so 180 cm shows
		// as 70.9 in inches. Neck, waist and hips are shown as they were saved.
		double altezza = utente.getAsInteger("ALTEZZA");
		if (altezza > 0) tvAltezza.setText(formatta(pollici ? altezza / CM_PER_POLLICE : altezza));
		if (diarioMassa.getCOLLO() > 0) tvCollo.setText(formatta(diarioMassa.getCOLLO()));
		if (diarioMassa.getVITA() > 0) tvVita.setText(formatta(diarioMassa.getVITA()));
		if (diarioMassa.getANCHE() > 0) tvAnche.setText(formatta(diarioMassa.getANCHE()));

		// An entry with no weight of its own shows the weight from pesoCorporeo.
		double peso = diarioMassa.getPESO() > 0 ? diarioMassa.getPESO() : diarioMassa.pesoCorporeo(db);
		tvPeso.setText(String.valueOf(peso));
	}

	private String formatta(double valore) {
		// Rounds to one decimal: 70.25 becomes round(702.5) / 10 = 70.3.
		return String.valueOf(Math.round(valore * 10) / 10.0);
	}

	/**
	 * Percentuale di massa grassa (una cifra decimale) con la formula U.S. Navy, misure in cm:
	 * uomo 495 / (1.0324 - 0.19077 log10(vita - collo) + 0.15456 log10(altezza)) - 450;
	 * donna 495 / (1.29579 - 0.35004 log10(vita + fianchi - collo) + 0.22100 log10(altezza)) - 450.
	 * Restituisce -1 con misure mancanti o incoerenti.
	 */
	public static double percentualeGrasso(int sesso, double altezza, double collo, double vita, double anche) {
		// For a man of 180 cm with neck 38 and waist 85: log10(47) = 1.672 and log10(180) = 2.255,
		// so 495 / (1.0324 - 0.3190 + 0.3486) - 450 = 16.1. Non-positive logarithm arguments
		// return -1 before Math.log10 is called.
		if (altezza <= 0 || collo <= 0 || vita <= 0) return -1;
		double perc;
		if (sesso == 2) {
			if (anche <= 0 || vita + anche - collo <= 0) return -1;
			perc = 495 / (1.29579 - 0.35004 * Math.log10(vita + anche - collo) + 0.22100 * Math.log10(altezza)) - 450;
		} else {
			if (vita - collo <= 0) return -1;
			perc = 495 / (1.0324 - 0.19077 * Math.log10(vita - collo) + 0.15456 * Math.log10(altezza)) - 450;
		}
		// A result at or below 0, or at or above 100, is treated as coming from inconsistent
		// measures.
		if (perc <= 0 || perc >= 100) return -1;
		return Math.round(perc * 10) / 10.0;
	}

	public void salva(View view) {
		int sesso = rbDonna.isChecked() ? 2 : 1;
		double altezza = Util.nullDoubleToZero(tvAltezza.getText().toString());
		double collo = Util.nullDoubleToZero(tvCollo.getText().toString());
		double vita = Util.nullDoubleToZero(tvVita.getText().toString());
		double anche = Util.nullDoubleToZero(tvAnche.getText().toString());
		double peso = Util.nullDoubleToZero(tvPeso.getText().toString());
		double f = pollici ? CM_PER_POLLICE : 1;

		double perc = percentualeGrasso(sesso, altezza * f, collo * f, vita * f, anche * f);
		// A missing or inconsistent measure, or no weight, leaves the screen open with a message
		// and leaves diarioMassa untouched.
		if (perc < 0 || peso <= 0) {
			Toast.makeText(this, getString(R.string.mis_dati_mancanti), Toast.LENGTH_LONG).show();
			return;
		}

		diarioMassa.setIND_SESSO(sesso);
		diarioMassa.setCOLLO(collo);
		diarioMassa.setVITA(vita);
		diarioMassa.setANCHE(anche);
		diarioMassa.setPESO(peso);
		diarioMassa.setPER_MASSA_GRASSA(perc);

		// The caller gets the same object back under "diarioMassa", now holding sex, measures,
		// weight and percentage.
		Intent intent = new Intent();
		intent.putExtra("diarioMassa", diarioMassa);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void annulla(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// DiarioMassaEdit legge sempre l'oggetto restituito
		Intent intent = new Intent();
		intent.putExtra("diarioMassa", diarioMassa);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity's own setup runs before Kiwi.onCreate, so the layout is already set when
		// Kiwi is called.
		onCreateDiarioMassaNavyFormula(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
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
