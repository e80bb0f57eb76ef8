/*
 * Estimates a one-rep max from a reference set (reps and weight) and lists suggested weights for 1
 * to 12 reps. The two reference text views are the shared state: pesoPerRip parses them on every
 * calculation, and the buttons, plus the weight field losing focus, edit them and rebuild the
 * list. Launch extras can supply a starting weight with reps, multiplier, bar and extra mass;
 * otherwise 8 reps and 50 are shown. Each lifecycle callback also forwards to Kiwi.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class UnaRipetizione extends Activity {
	
	private ListView lista;
	/**
	 * Replaced with a new list, and a new adapter, on each calcola.
	 */
	private List<UnaRipScaglione> scaglioni;
	private TextView tvTitolo;
	private TextView tvSpazio;
	private TextView tvRipetizioniRappresentativa;
    private TextView tvPesoRappresentativo;
	private TextView tvPeso_label;
	private Opzioni opzioni;
	/**
	 * These launch strings are read only when a nonzero weight was passed.
	 */
	private String ripetizioni;
	private String moltiplicatore;
	private String asta;
	private String massa;
	/**
	 * Starts as the raw weight from the intent; initVal replaces it with the total load.
	 */
	private double peso;
	private View schermata;
	
	/**
	 * Order matters: init finds the views, bundle reads the extras, initVal fills the reference
	 * fields, and only then can calcola parse them.
	 */
	protected void onCreateUnaRipetizione(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
	    setRequestedOrientation(opzioni.orientamentoLayoutParametro());
	    getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.una_ripetizione);
		schermata = (View) findViewById(R.id.llMaschera);
		Aiuti aiuti = new Aiuti(this);
	    if(aiuti.aiutoAttivoMascheraAttuale()) aiuti.dialogoAiuto().show();
		init();
		bundle();
		initVal();
		calcola();
	}

	private void init() {
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
		tvTitolo.setText(getString(R.string.quanto_peso_posso_mettere));
		
		tvSpazio = (TextView) findViewById(R.id.tvSpazio);
		tvSpazio.setText(" ");
		
		tvRipetizioniRappresentativa = (TextView) findViewById(R.id.tvRipetizioniRappresentativa);
		tvPesoRappresentativo = (TextView) findViewById(R.id.tvPesoRappresentativo);
		tvPeso_label = (TextView) findViewById(R.id.tvPeso_label);
		
		lista = (ListView) findViewById(R.id.lista);
		
		// Typing a weight does not recompute; the table refreshes only when the field loses focus.
		tvPesoRappresentativo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(!hasFocus) {
	            	calcola();
	            }
	        }
	    });
	}
	
	// Calcola il peso per scaglione
	private void calcola() {
		// The percentage strings are fixed labels; the weights come only from pesoPerRip.
		scaglioni = new LinkedList<UnaRipScaglione>();
		
		scaglioni.add(new UnaRipScaglione("1", "100%",  pesoPerRip(1)));
		scaglioni.add(new UnaRipScaglione("2",  "95%",  pesoPerRip(2)));
		scaglioni.add(new UnaRipScaglione("3",  "90%",  pesoPerRip(3)));
		scaglioni.add(new UnaRipScaglione("4",  "88%",  pesoPerRip(4)));
		scaglioni.add(new UnaRipScaglione("5",  "86%",  pesoPerRip(5)));
		scaglioni.add(new UnaRipScaglione("6",  "83%",  pesoPerRip(6)));
		scaglioni.add(new UnaRipScaglione("7",  "80%",  pesoPerRip(7)));
		scaglioni.add(new UnaRipScaglione("8",  "78%",  pesoPerRip(8)));
		scaglioni.add(new UnaRipScaglione("9",  "76%",  pesoPerRip(9)));
		scaglioni.add(new UnaRipScaglione("10", "75%",  pesoPerRip(10)));
		scaglioni.add(new UnaRipScaglione("11", "72%",  pesoPerRip(11)));
		scaglioni.add(new UnaRipScaglione("12", "70%",  pesoPerRip(12)));
		
		AdapterScaglioni adapter = new AdapterScaglioni(this, R.layout.una_ripetizione_lista_riga, scaglioni);
		
		lista.setAdapter(adapter);
		// The layout animation is reapplied on every recalculation, so the list animates after
		// each change.
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listlayout_controller);
		lista.setLayoutAnimation(controller);
	}
	
	private void bundle() {
		// Bundle.getDouble returns 0 when the key is absent, so 0 means no reference weight was
		// supplied.
		peso = this.getIntent().getExtras().getDouble("peso");
		if (peso!=0) {
			ripetizioni = this.getIntent().getExtras().getString("ripetizioni");
			moltiplicatore = this.getIntent().getExtras().getString("moltiplicatore");
			asta = this.getIntent().getExtras().getString("asta");
			massa = this.getIntent().getExtras().getString("massa");
		}
	}
	
	private void initVal() {
		if(peso!=0){
			// Total load = weight × multiplier + bar + mass; e.g. 20 × 2 + 10 + 0 = 50. The three
			// strings must parse as numbers.
			peso=((peso*Double.parseDouble(moltiplicatore))+Double.parseDouble(asta)+Double.parseDouble(massa));
			tvRipetizioniRappresentativa.setText(ripetizioni);
			tvPesoRappresentativo.setText(String.valueOf(peso));
		}
		else{
			tvRipetizioniRappresentativa.setText("8");
			tvPesoRappresentativo.setText("50");
		}
		// The label shows the unit chosen in the app options.
		tvPeso_label.setText(getString(R.string.peso)+" ("+opzioni.umPeso()+")");
	}
	
	/**
	 * Calcola il peso massimale e ne ridimensiona il
	 * valore in relazione alle ripetizioni che si sono
	 * effettuate nella serie
	 */
	private String pesoPerRip(int rip) {
		// One-rep max = weight / (1.0278 − 0.0278 × reps done), then scaled by (1.0278 − 0.0278 ×
		// rip). Example: 50 at 8 reps gives 50 / 0.8054 ≈ 62.08, so rip 1 gives 62.1 and rip 12
		// gives 62.08 × 0.6942 ≈ 43.1; when rip equals the reps done, the reference weight comes
		// back.
		double pesoUtilizzato = Util.nullDoubleToZero(tvPesoRappresentativo.getText().toString());
		int ripEffettuate = Integer.parseInt(tvRipetizioniRappresentativa.getText().toString());
		double pesoMassimale = pesoUtilizzato / (1.0278 - (ripEffettuate * 0.0278));
		
		double pesoSuggerito = pesoMassimale * (1.0278 - (rip * 0.0278));
		
		// Locale.ENGLISH forces a '.' decimal separator, so parseDouble accepts the one-decimal
		// text on any device locale.
		return String.valueOf(Double.parseDouble(String.format(Locale.ENGLISH, "%.1f", pesoSuggerito)));
	}
	
	// Pulsanti
	public void piuRipetizioniRappr(View view) {
		// An empty weight field is filled with "0" so it shows a number before the table is
		// rebuilt.
		if (tvPesoRappresentativo.getText().toString().equals("")) {
			tvPesoRappresentativo.setText("0");
		}
		
		int ripetizioniSerieRappresentativa = Integer.parseInt(tvRipetizioniRappresentativa.getText().toString());
		ripetizioniSerieRappresentativa++;
		tvRipetizioniRappresentativa.setText(String.valueOf(ripetizioniSerieRappresentativa));
		calcola();
	}
	
	public void menoRipetizioniRappr(View view) {
		if (tvPesoRappresentativo.getText().toString().equals("")) {
			tvPesoRappresentativo.setText("0");
		}
		
		int ripetizioniSerieRappresentativa = Integer.parseInt(tvRipetizioniRappresentativa.getText().toString());
		// The reference reps never go below 1.
		if (ripetizioniSerieRappresentativa > 1) {
			ripetizioniSerieRappresentativa--;
			tvRipetizioniRappresentativa.setText(String.valueOf(ripetizioniSerieRappresentativa));
			calcola();
		}
	}
	
	public void piuPesoRappr(View view) {
		if (tvPesoRappresentativo.getText().toString().equals("")) {
			tvPesoRappresentativo.setText("0");
		}
		double peso = Double.parseDouble(tvPesoRappresentativo.getText().toString()) + 5d;
		tvPesoRappresentativo.setText(String.valueOf(peso));
		calcola();
	}
	
	public void menoPesoRappr(View view) {
		if(tvPesoRappresentativo.getText().toString().equals("")){
			tvPesoRappresentativo.setText("0");
		}
		double peso = Double.parseDouble(tvPesoRappresentativo.getText().toString());
		// The weight drops only when above 5, so it stays positive: 7.5 becomes 2.5, but 5 stays
		// 5.
		if (peso > 5d) {
			peso = peso - 5d;
			tvPesoRappresentativo.setText(String.valueOf(peso));
			calcola();
		}
	}
	
	private void chiudiSoftKey() {
		// Focus moves to the weight field first, so the keyboard is hidden from that field's
		// window.
		tvPesoRappresentativo.requestFocus();
		if(this.getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Runs from onResume, so the keyboard is hidden each time the screen returns.
	 */
	protected void onResumeUnaRipetizione() {
		super.onResume();
		chiudiSoftKey();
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
		boolean idOggetto;
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			// Shares a screenshot of the root layout found in onCreateUnaRipetizione.
			Util.condividiScreenshot(schermata, this.getClass().toString(),this);
			idOggetto = true;
			break;
		default:
			idOggetto = super.onMenuItemSelected(featureId, item);
		}
		return idOggetto;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Kiwi gets the result first; the platform handler runs only if Kiwi did not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		onCreateUnaRipetizione(bundle);
		Kiwi.onCreate(this, true);
		
	}
	
	@Override
	public Dialog onCreateDialog(final int id) {
		final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		return kiwiDialog != null ? kiwiDialog : super.onCreateDialog(id);
	}
	
	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		return kiwiDialog != null ? kiwiDialog : super.onCreateDialog(id, args);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume()
	{
		// onResumeUnaRipetizione calls super.onResume and hides the keyboard before Kiwi is
		// notified.
		onResumeUnaRipetizione();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Kiwi.onStop(this);
	}
}
