/*
 * Lets the user enter seven skinfold readings, age, sex and weight for a DiarioMassa, computes the
 * fat percentage with percentualeGrasso and hands the updated object back. onCreate reads the
 * extra, init finds the views, and initVal fills them in. salva validates the input, copies it
 * into diarioMassa and finishes with RESULT_OK. annulla and the back key return the same object
 * untouched. The CAMPI ids, the pliche views and the arrays passed to percentualeGrasso all share
 * one index order, from pettorale at 0 to ascellare at 6.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.util.Calendar;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

/**
 * Plicometria: riceve "diarioMassa" (DiarioMassa), calcola la massa grassa dalle sette pliche
 * (Jackson-Pollock a 7 pliche, o a 3 se mancano le altre; densita' corporea convertita con Siri)
 * e lo restituisce come risultato sotto la stessa chiave. Annulla e indietro lo restituiscono
 * invariato con RESULT_CANCELED.
 */
public class DiarioPlicheEdit extends GymmeActivity {

	/**
	 * Index i here is the same skinfold as index i of pliche, of valori in initVal and of p in
	 * salva and percentualeGrasso, so reordering one of them breaks the others.
	 */
	private static final int[] CAMPI = { R.id.etP1, R.id.etP2, R.id.etP3, R.id.etP4, R.id.etP5, R.id.etP6, R.id.etP7 };

	/**
	 * Only a default; onCreate replaces it with the object carried by the intent.
	 */
	private DiarioMassa diarioMassa = new DiarioMassa();
	private TextView[] pliche = new TextView[CAMPI.length];
	private TextView tvAnni, tvPeso;
	private RadioButton rbUomo, rbDonna;

	protected void onCreateDiarioPlicheEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diario_pliche_edit);
		schermata = findViewById(R.id.llMaschera);

		// The launching intent must carry a DiarioMassa under "diarioMassa".
		diarioMassa = (DiarioMassa) getIntent().getExtras().getSerializable("diarioMassa");
		// init has to run first, because initVal writes into the views that init looks up.
		init();
		initVal();
	}

	private void init() {
		for (int i = 0; i < CAMPI.length; i++) pliche[i] = (TextView) findViewById(CAMPI[i]);
		tvAnni = (TextView) findViewById(R.id.etAnni);
		tvPeso = (TextView) findViewById(R.id.etPeso);
		rbUomo = (RadioButton) findViewById(R.id.rbUomo);
		rbDonna = (RadioButton) findViewById(R.id.rbDonna);
	}

	private void initVal() {
		// The entry's own values are the defaults. For a "NEW" entry, sex always comes from
		// datiUtente, but its age replaces the entry's only when positive, so a user without a
		// birth date keeps the entry's age.
		int sesso = diarioMassa.getIND_SESSO();
		int anni = diarioMassa.getANNI();
		// un diario nuovo prende sesso ed eta' dall'anagrafica dell'utente
		if (diarioMassa.getTIPO_GESTIONE().equals("NEW")) {
			ContentValues utente = datiUtente(db, diarioMassa.get_id_utente());
			sesso = utente.getAsInteger("SESSO");
			if (utente.getAsInteger("ANNI") > 0) anni = utente.getAsInteger("ANNI");
		}
		// Any code other than 2, 0 included, checks the man button.
		rbUomo.setChecked(sesso != 2);
		rbDonna.setChecked(sesso == 2);
		tvAnni.setText(String.valueOf(anni));

		double[] valori = { diarioMassa.getP1_PETTORALE(), diarioMassa.getP2_ADDOMINALE(), diarioMassa.getP3_COSCIA(),
				diarioMassa.getP4_TRICIPITE(), diarioMassa.getP5_SOPRAILIACA(), diarioMassa.getP6_SUBSCAPOLARE(),
				diarioMassa.getP7_ASCELLA() };
		// Readings of zero or less leave their field blank instead of showing 0.0.
		for (int i = 0; i < valori.length; i++)
			if (valori[i] > 0) pliche[i].setText(String.valueOf(valori[i]));

		// A weight of zero or less counts as absent; db is the database inherited from
		// GymmeActivity.
		double peso = diarioMassa.getPESO() > 0 ? diarioMassa.getPESO() : diarioMassa.pesoCorporeo(db);
		tvPeso.setText(String.valueOf(peso));
	}

	/**
	 * Sesso (1 uomo, 2 donna), altezza in cm ed eta' dell'utente da UTENTI; sesso 1, altezza ed eta'
	 * 0 quando mancano.
	 */
	static ContentValues datiUtente(SQLiteDatabase db, int idUtente) {
		// Defaults go in first so all three keys are present even when no UTENTI row matches
		// idUtente.
		ContentValues cv = new ContentValues();
		cv.put("SESSO", 1);
		cv.put("ALTEZZA", 0);
		cv.put("ANNI", 0);
		Cursor c = db.rawQuery("SELECT SESSO, ALTEZZA, DATA_NASCITA FROM UTENTI WHERE _id = ?",
				new String[] { String.valueOf(idUtente) });
		if (c.moveToFirst()) {
			// SESSO is compared as text, so only a stored 2 gives a woman; any other value, null
			// included, keeps 1.
			if ("2".equals(c.getString(0))) cv.put("SESSO", 2);
			cv.put("ALTEZZA", c.getInt(1));
			String nascita = Util.nullToString(c.getString(2));
			// Birth-date strings shorter than ten characters leave ANNI at 0.
			if (nascita.length() >= 10) {
				Calendar oggi = Calendar.getInstance();
				Calendar nato = DataFormattata.dataStringToCalendar(nascita);
				int anni = oggi.get(Calendar.YEAR) - nato.get(Calendar.YEAR);
				// The year difference drops by one while this year's birthday is still ahead by
				// day of year: a difference of 34, with today on day 100 and the birthday on day
				// 150, gives 33. A birth date in the future is clamped to 0.
				if (oggi.get(Calendar.DAY_OF_YEAR) < nato.get(Calendar.DAY_OF_YEAR)) anni--;
				cv.put("ANNI", Math.max(anni, 0));
			}
		}
		c.close();
		return cv;
	}

	/**
	 * Percentuale di massa grassa (una cifra decimale) dalle pliche in mm, nell'ordine
	 * pettorale, addominale, coscia, tricipite, soprailiaca, subscapolare, ascellare.
	 * Con tutte e sette usa Jackson-Pollock a 7 pliche; altrimenti quella a 3 (uomo: pettorale,
	 * addominale, coscia; donna: tricipite, soprailiaca, coscia). Restituisce -1 se mancano le
	 * pliche o l'eta'.
	 */
	public static double percentualeGrasso(int sesso, int anni, double[] p) {
		// Age enters both density equations, so a non-positive age is rejected before any sum is
		// taken.
		if (anni <= 0) return -1;
		boolean donna = sesso == 2;
		double densita;
		boolean sette = true;
		// One missing reading moves from the seven-site to the three-site equation; p must hold at
		// least seven values.
		for (double v : p) if (v <= 0) sette = false;
		if (sette) {
			double s = p[0] + p[1] + p[2] + p[3] + p[4] + p[5] + p[6];
			densita = donna
					? 1.097 - 0.00046971 * s + 0.00000056 * s * s - 0.00012828 * anni
					: 1.112 - 0.00043499 * s + 0.00000055 * s * s - 0.00028826 * anni;
		} else {
			double[] tre = donna ? new double[] { p[3], p[4], p[2] } : new double[] { p[0], p[1], p[2] };
			// One missing reading among the three sites used for this sex makes the result -1.
			if (tre[0] <= 0 || tre[1] <= 0 || tre[2] <= 0) return -1;
			double s = tre[0] + tre[1] + tre[2];
			densita = donna
					? 1.0994921 - 0.0009929 * s + 0.0000023 * s * s - 0.0001392 * anni
					: 1.10938 - 0.0008267 * s + 0.0000016 * s * s - 0.0002574 * anni;
		}
		// formula di Siri
		double perc = 495 / densita - 450;
		// Example: a man of 30 with only 10, 20 and 15 mm at chest, abdomen and thigh gives s = 45
		// and a density of about 1.0677. Then 495 / 1.0677 - 450 is about 13.61. Results outside 0
		// to 100 become -1.
		if (perc <= 0 || perc >= 100) return -1;
		// Rounds to one decimal: 13.61 becomes 136 tenths, then 13.6.
		return Math.round(perc * 10) / 10.0;
	}

	public void salva(View view) {
		double[] p = new double[CAMPI.length];
		// Fields are read in CAMPI order, so p[i] lines up with the setters below.
		for (int i = 0; i < CAMPI.length; i++) p[i] = Util.nullDoubleToZero(pliche[i].getText().toString());
		int sesso = rbDonna.isChecked() ? 2 : 1;
		// The age text is parsed as a number and truncated to int.
		int anni = (int) Util.nullDoubleToZero(tvAnni.getText().toString());
		double peso = Util.nullDoubleToZero(tvPeso.getText().toString());

		double perc = percentualeGrasso(sesso, anni, p);
		// On failure nothing is copied into diarioMassa and the screen stays open, so a later
		// cancel still returns the object as it arrived.
		if (perc < 0 || peso <= 0) {
			Toast.makeText(this, getString(R.string.mis_dati_mancanti), Toast.LENGTH_LONG).show();
			return;
		}

		// Reached only with valid data, and the activity finishes right after, so back can never
		// return a half-updated object.
		diarioMassa.setIND_SESSO(sesso);
		diarioMassa.setANNI(anni);
		diarioMassa.setP1_PETTORALE(p[0]);
		diarioMassa.setP2_ADDOMINALE(p[1]);
		diarioMassa.setP3_COSCIA(p[2]);
		diarioMassa.setP4_TRICIPITE(p[3]);
		diarioMassa.setP5_SOPRAILIACA(p[4]);
		diarioMassa.setP6_SUBSCAPOLARE(p[5]);
		diarioMassa.setP7_ASCELLA(p[6]);
		diarioMassa.setPESO(peso);
		diarioMassa.setPER_MASSA_GRASSA(perc);

		Intent intent = new Intent();
		intent.putExtra("diarioMassa", diarioMassa);
		// The result has to be set before finish for the caller to receive RESULT_OK and the
		// extra.
		setResult(RESULT_OK, intent);
		finish();
	}

	public void annulla(View view) {
		// Cancelling takes the same path as the back key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// DiarioMassaEdit legge sempre l'oggetto restituito
		Intent intent = new Intent();
		intent.putExtra("diarioMassa", diarioMassa);
		// Set before super.onBackPressed, which finishes the activity.
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that Kiwi handles is not passed on to the superclass.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity's own setup, including super.onCreate, runs before Kiwi.onCreate.
		onCreateDiarioPlicheEdit(savedInstanceState);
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
