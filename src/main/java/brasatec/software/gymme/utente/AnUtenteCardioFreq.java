/*
 * Shows a user's estimated maximum heart rate and five training bands derived from it, with a
 * heart image that pulses without stopping. onCreate requests a title-less window, sets the
 * orientation and layout, reads the serialized Utente passed under the key "utente", then init
 * binds the views and starts the animation, and initVal computes and shows the values. Each
 * lifecycle callback forwards to the matching Kiwi hook after the superclass call.
 */
package brasatec.software.gymme.utente;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class AnUtenteCardioFreq extends Activity{

	private TextView tvNome,tvEtaAnni,tvLeggeraIndice,tvModerataIndice,
					 	tvFcMax,tvMediaIndice,tvIntensaIndice,tvMoltoIntensaIndice;
	private ImageView ivCuore;
	private Utente utente = new Utente();
	private View schermata;
	private Opzioni opzioni;
	/**
	 * Shared by init, which creates it, attaches a listener and starts it on the heart image.
	 */
	private Animation pulseAnimation;
	
	protected void onCreateAnUtenteCardioFreq(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android throws if a
		// feature is requested after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.opzioni = new Opzioni(this);
    	setRequestedOrientation(opzioni.orientamentoLayoutParametro());
  		setContentView(R.layout.an_utente_cardiofreq);
  		this.schermata = this.findViewById(R.id.llMaschera);
		// The caller must put a serialized Utente under the key "utente"; initVal relies on its
		// age and name.
		this.utente = (Utente) this.getIntent().getExtras().getSerializable("utente");
		this.init();
		this.initVal();
   }	

	/** inizializza gli oggetti */
	  private void init(){
		 	this.tvNome = (TextView)findViewById(R.id.tvNome);
		 	this.tvEtaAnni = (TextView)findViewById(R.id.tvEtaAnni);
		 	this.tvFcMax = (TextView)findViewById(R.id.tvFcMax);
			this.tvLeggeraIndice = (TextView)findViewById(R.id.tvLeggeraIndice);
			this.tvModerataIndice = (TextView)findViewById(R.id.tvModerataIndice);
			this.tvMediaIndice = (TextView)findViewById(R.id.tvMediaIndice);
			this.tvIntensaIndice = (TextView)findViewById(R.id.tvIntensaIndice);
			this.tvMoltoIntensaIndice = (TextView)findViewById(R.id.tvMoltoIntensaIndice);
			this.ivCuore = (ImageView) findViewById(R.id.ivCuore);
			this.pulseAnimation = Util.animPulsazioni(this);
			this.pulseAnimation.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
		            animation.reset();
		            animation.startNow();
				}
				
			});
			this.ivCuore.startAnimation(this.pulseAnimation);
		 }

	/** calcola l'eta cronologica in anni, la fc massima, i range di fc e la visualizza */
	private void initVal(){
		int eta = this.utente.etaAnni();
		// Maximum heart rate is 208 minus 0.7 times the age, truncated to an int: at age 30 this
		// gives 208 − 21 = 187, and at age 25 it gives 190.5, truncated to 190.
		int fcMassima = (int)(208-(double) 0.7*eta);
		this.tvNome.setText(this.utente.getDES_NOME());
		this.tvEtaAnni.setText(String.valueOf(eta));
		this.tvFcMax.setText(String.valueOf(fcMassima));
		// Each band shows the percentage range and then the beat range, both bounds rounded with
		// %.0f; for a maximum of 187 this band reads "50/60%-94/112bmp" (93.5 rounds up, and 112.2
		// rounds down).
		this.tvLeggeraIndice.setText("50/60%-"+String.format("%.0f",fcMassima*0.5)+"/"+String.format("%.0f",fcMassima*0.6)+"bmp");
		this.tvModerataIndice.setText("60/70%-"+String.format("%.0f",fcMassima*0.6)+"/"+String.format("%.0f",fcMassima*0.7)+"bmp");
		this.tvMediaIndice.setText("70/80%-"+String.format("%.0f",fcMassima*0.7)+"/"+String.format("%.0f",fcMassima*0.8)+"bmp");
		this.tvIntensaIndice.setText("80/90%-"+String.format("%.0f",fcMassima*0.8)+"/"+String.format("%.0f",fcMassima*0.9)+"bmp");
		// The top band's upper bound is the integer maximum itself, so it is not passed through
		// String.format.
		this.tvMoltoIntensaIndice.setText("90/100%-"+String.format("%.0f",fcMassima*0.9)+"/"+fcMassima+"bmp");
	}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.condividi, menu);
			return true;
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item){
			boolean ret=false;
			switch(item.getItemId())
			{
				case R.id.invia_screenshot:
					// Shares a screenshot of the llMaschera container, labelled with this class's
					// name.
					Util.condividiScreenshot(this.schermata, this.getClass().toString(), this);
					ret=true;
					break;
				default:
					ret = super.onMenuItemSelected(featureId, item);
					break;
				}
			return ret;
	    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi handles the result first, and the superclass is called only when Kiwi returns
		// false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		onCreateAnUtenteCardioFreq(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// A dialog supplied by Kiwi takes precedence, and the superclass builds the dialog only
		// when Kiwi returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i, bundle);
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
