/*
 * Runs a screen with four adjustable countdown timers, one of which is loaded into a single
 * countdown display with a circular progress wheel and an optional alarm sound before the end.
 * Start values come from Opzioni in onCreateCronometri, are scaled by 60 in tempiDefault and shown
 * on the four buttons by initVal. Tapping a timer button goes through valorizzaTimer, which sets
 * secondiContoAllaRovescia and the degrees-per-second ratio that aggiornaTimer then uses on every
 * GymmeTimer tick. start toggles between avviaCrono and fermaCrono using COUNTDOWN_STATE, and the
 * lifecycle callbacks are forwarded to Kiwi after the screen's own handling.
 */
package brasatec.software.gymme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.preferences.PreferencesCrono;
import brasatec.software.gymme.util.FormattaMinuti;
import brasatec.software.gymme.util.Util;

public class Cronometri extends Activity {
	
	private TextView tvTitolo;
	Button btCrono1, btCrono2, btCrono3, btCrono4;
	Button btPiuCrono1, btPiuCrono2, btPiuCrono3, btPiuCrono4;
	Button btMenoCrono1, btMenoCrono2, btMenoCrono3, btMenoCrono4;
	private TextView tvCronometro;
	private TextView tvOpzioni;
	private TextView tvIconaSfondo;
	private Typeface fontCrono;
	private Button btStart;
	private GymmeTimer contoAllaRovescia;
	private String crono1inMin, crono2inMin, crono3inMin, crono4inMin;
	private double crono1inSec, crono2inSec, crono3inSec, crono4inSec;
	/**
	 * Whole seconds of the currently selected timer; avviaCrono reads it, and only tempiDefault
	 * and valorizzaTimer write it.
	 */
	private int secondiContoAllaRovescia = 0;
	private FormattaMinuti formattaMinuti = new FormattaMinuti();
	private String cronoFormattato;
	private long secAllaFine, minAllaFine, secTotaliAllaFine;
	private final int COUNTDOWN_STOPPED = 0;
	private final int COUNTDOWN_STARTED = 1;
	/**
	 * Switches between the two constants above; start reads it to decide whether the Start/Stop
	 * button starts or stops the countdown.
	 */
	private int COUNTDOWN_STATE = COUNTDOWN_STOPPED;
	private Opzioni opzioni;
	private Ringtone suonoAllarme;
	private Vibrator vibrator;
	/**
	 * Degrees of the wheel per remaining second, set in valorizzaTimer so that the full duration
	 * maps to 360.
	 */
	private double progressSecCircular = 0;
	private ProgressWheel circularProgress1;
	private View schermata;
	private TextView conteggioFinale;
	private Animation pulseAnimation;

	/**
	 * The order matters: init must find the views before initVal writes to them, and suonoAllarme
	 * must be set before valorizzaTimer, because aggiornaTimer checks it. The first timer is
	 * preselected at the end.
	 */
	protected void onCreateCronometri(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		// opzioni orientamento
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.cronometri);
		schermata = findViewById(R.id.llCronometri);
		init();
		tempiDefault();
		initVal();
		suonoAllarme = opzioni.suonoAllarme();
		// The flag is set on the countdown view, so the screen stays on while that view is shown.
		if (opzioni.impedisciStandby()) tvCronometro.setKeepScreenOn(true);
		valorizzaTimer(btCrono1);
	}

	private void init(){
		circularProgress1 = (ProgressWheel) findViewById(R.id.circularProgress1);
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
		btStart = (Button)findViewById(R.id.btStart);
		btCrono1 = (Button)findViewById(R.id.btCrono1);
		btCrono2 = (Button)findViewById(R.id.btCrono2);
		btCrono3 = (Button)findViewById(R.id.btCrono3);
		btCrono4 = (Button)findViewById(R.id.btCrono4);
		btPiuCrono1 = (Button)findViewById(R.id.btPiuCrono1);
		btPiuCrono2 = (Button)findViewById(R.id.btPiuCrono2);
		btPiuCrono3 = (Button)findViewById(R.id.btPiuCrono3);
		btPiuCrono4 = (Button)findViewById(R.id.btPiuCrono4);
		btMenoCrono1 = (Button)findViewById(R.id.btMenoCrono1);
		btMenoCrono2 = (Button)findViewById(R.id.btMenoCrono2);
		btMenoCrono3 = (Button)findViewById(R.id.btMenoCrono3);
		btMenoCrono4 = (Button)findViewById(R.id.btMenoCrono4);
		tvCronometro = (TextView)findViewById(R.id.tvCronometro);
		fontCrono = Util.fontCrono(this);
		tvCronometro.setTypeface(fontCrono);
		btCrono1.setTypeface(fontCrono);
		btCrono2.setTypeface(fontCrono);
		btCrono3.setTypeface(fontCrono);
		btCrono4.setTypeface(fontCrono);
		tvOpzioni= (TextView)findViewById(R.id.tvOpzioni);
		tvOpzioni.setTypeface(Util.fontIcone(this));
		tvIconaSfondo = (TextView)findViewById(R.id.tvIconaSfondo);
		tvIconaSfondo.setTypeface(Util.fontIcone(this));
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		conteggioFinale = (TextView)findViewById(R.id.conteggioFinale);
		conteggioFinale.setText(" ");
		conteggioFinale.setVisibility(View.INVISIBLE);
		pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.crono_pulse);
	}

	private void pulseConteggio(String secDes){
		// 1 is Animation.ZORDER_TOP, which draws the pulsing digit above the other views during
		// the animation.
		pulseAnimation.setZAdjustment(1);
		conteggioFinale.startAnimation(pulseAnimation);
		conteggioFinale.setText(secDes);
	}

	
	/**
	 * Each preference string is parsed, multiplied by 60 and stored back as a string, for example
	 * "1.5" becomes 90.0 and then "90.0". The integer countdown is taken from the text before the
	 * '.', so 90.0 gives 90.
	 */
	private void tempiDefault(){
		crono1inMin = String.valueOf(Double.parseDouble(opzioni.crono1()) * 60);
		crono1inSec = Double.parseDouble(crono1inMin);
		crono2inMin = String.valueOf(Double.parseDouble(opzioni.crono2()) * 60);
		crono2inSec = Double.parseDouble(crono2inMin);
		crono3inMin = String.valueOf(Double.parseDouble(opzioni.crono3()) * 60);
		crono3inSec = Double.parseDouble(crono3inMin);
		crono4inMin = String.valueOf(Double.parseDouble(opzioni.crono4()) * 60);
		crono4inSec = Double.parseDouble(crono4inMin);
		secondiContoAllaRovescia = Integer.parseInt(String.valueOf(crono1inSec)
				.substring(0, (String.valueOf(crono1inSec)).indexOf(".")));
	}
	
	/**
	 * All four labels are rebuilt from the string values on each call, which is why every plus and
	 * minus handler ends here.
	 */
	private void initVal(){
		tvTitolo.setText(getText(R.string.gymme) + " " + getText(R.string.cronometri));
		cronoFormattato = formattaMinuti.formattaMinutiSerie(crono1inMin);
		btCrono1.setText(cronoFormattato);
		cronoFormattato = formattaMinuti.formattaMinutiSerie(crono2inMin);
		btCrono2.setText(cronoFormattato);
		cronoFormattato = formattaMinuti.formattaMinutiSerie(crono3inMin);
		btCrono3.setText(cronoFormattato);
		cronoFormattato = formattaMinuti.formattaMinutiSerie(crono4inMin);
		btCrono4.setText(cronoFormattato);
	}

	/**
	 * Any running timer is cancelled and cleared first. Because of that, the fermaCrono call below
	 * only resets the state and the button label. A 90-second timer gives 360/90 = 4 degrees per
	 * second, and aggiornaTimer(90000) draws 1:30 with a full wheel.
	 */
	private void valorizzaTimer(View crono) {
		if (contoAllaRovescia != null) {
			contoAllaRovescia.cancel();
			contoAllaRovescia = null;
		}
		if (crono.getId() == R.id.btCrono1) {
			secondiContoAllaRovescia = Integer.parseInt(String.valueOf(crono1inSec)
					.substring(0, String.valueOf(crono1inSec).indexOf(".")));
		}
		if (crono.getId() == R.id.btCrono2) {
			secondiContoAllaRovescia = Integer.parseInt(String.valueOf(crono2inSec)
					.substring(0, String.valueOf(crono2inSec).indexOf(".")));
		}
		if (crono.getId() == R.id.btCrono3) {
			secondiContoAllaRovescia = Integer.parseInt(String.valueOf(crono3inSec)
					.substring(0, String.valueOf(crono3inSec).indexOf(".")));
		}
		if (crono.getId() == R.id.btCrono4) {
			secondiContoAllaRovescia = Integer.parseInt(String.valueOf(crono4inSec)
					.substring(0, String.valueOf(crono4inSec).indexOf(".")));
		}
		progressSecCircular = 360d/ secondiContoAllaRovescia;
		aggiornaTimer(secondiContoAllaRovescia * 1000);
		// Selecting a timer while a countdown runs leaves the screen stopped, so the next Start
		// begins from the newly selected value.
		if (COUNTDOWN_STATE == COUNTDOWN_STARTED) {
			fermaCrono();
		}
	}
	
	/**
	 * The milliseconds are reduced to whole seconds by integer division, for example 125000 gives
	 * 125 s, which is 2 min 5 s. The single-digit check below then pads this to "2:05". For a 90 s
	 * timer with 45 s left, the wheel progress is 4 * 45 = 180.
	 */
	private void aggiornaTimer(long millisecAllaFine){
		secTotaliAllaFine = millisecAllaFine / 1000;
		minAllaFine = secTotaliAllaFine / 60;
		secAllaFine = secTotaliAllaFine - (secTotaliAllaFine / 60)
				* 60;
		// progressSecCircular * numero secondi alla fine
		circularProgress1.setProgress((int)(progressSecCircular * secTotaliAllaFine));
		if (String.valueOf(secAllaFine).length() == 2) {
			tvCronometro.setText(String.valueOf(minAllaFine) + ":"
					+ String.valueOf(secAllaFine));
		} else {
			tvCronometro.setText(String.valueOf(minAllaFine) + ":" + "0"
					+ String.valueOf(secAllaFine));
		}
		// All alarm and final-count behaviour happens only when a ringtone was configured,
		// including the pulsing digits.
		if(suonoAllarme != null){
			// With a lead of 5 seconds, the sound and a one-second vibration start at 6 seconds
			// remaining. They are not restarted if the sound is already playing.
			if (secTotaliAllaFine == opzioni.secondiAnticipoAllarme()+1) {
				if (!suonoAllarme.isPlaying()){
					suonoAllarme.play();
					vibrator.vibrate(1000);
				}
			}
			// Sound and vibration are cut off on the last second, just before onFinish.
			if (secTotaliAllaFine <= 1) {
				suonoAllarme.stop();
				vibrator.cancel();
			}
			// Each second below the trigger point shows its number in the pulsing overlay, for
			// example 5, 4, 3 and so on.
			if (secTotaliAllaFine < opzioni.secondiAnticipoAllarme()+1){
				pulseConteggio(String.valueOf(secTotaliAllaFine));
			}
		}
	}
	
	/**
	 * Click handler for the four timer buttons; it only forwards to valorizzaTimer.
	 */
	public void animaPulsante(View v){
		valorizzaTimer(v);
	}

	public void start(View button) {
		animPulsante(button);
		if (COUNTDOWN_STATE == COUNTDOWN_STOPPED) {
			avviaCrono();
		} else {
			fermaCrono();
		}
	}
	
	private void fermaCrono(){
		if (contoAllaRovescia != null) {
			contoAllaRovescia.cancel();
			contoAllaRovescia = null;
		}
		COUNTDOWN_STATE = COUNTDOWN_STOPPED;
		btStart.setText(getText(R.string.start));
	}
	
	/**
	 * The timer is built from secondiContoAllaRovescia at this moment and ticks every 1000 ms.
	 * Later plus or minus taps do not change a running countdown.
	 */
	private void avviaCrono(){
		contoAllaRovescia = new GymmeTimer(secondiContoAllaRovescia * 1000,
				1000);
		contoAllaRovescia.start();
		COUNTDOWN_STATE = COUNTDOWN_STARTED;
		btStart.setText(getText(R.string.stop));
	}

	/**
	 * The step from variazMinoreTempi is added to the stored value, which tempiDefault already
	 * scaled by 60. secondiContoAllaRovescia is not updated, so the new value only takes effect
	 * after the timer button is tapped again.
	 */
	public void piuCrono1(View button) {
		animPulsante(button);
		crono1inMin = String.valueOf(Double.parseDouble(crono1inMin)
				+ opzioni.variazMinoreTempi());
		crono1inSec = Double.parseDouble(crono1inMin);
		initVal();
	}

	public void menoCrono1(View button) {
		animPulsante(button);
		// The value is decreased only while it is strictly greater than one step, for example 30
		// with a step of 30 stays at 30.
		if (Double.parseDouble(crono1inMin) > (opzioni.variazMinoreTempi())) {
			crono1inMin = String.valueOf(Double.parseDouble(crono1inMin)
					- opzioni.variazMinoreTempi());
			crono1inSec = Double.parseDouble(crono1inMin);
			initVal();
		}
	}

	public void piuCrono2(View button) {
		animPulsante(button);
		crono2inMin = String.valueOf(Double.parseDouble(crono2inMin)
				+ (opzioni.variazMinoreTempi()));
		crono2inSec = Double.parseDouble(crono2inMin);
		initVal();
	}

	public void menoCrono2(View button) {
		animPulsante(button);
		if (Double.parseDouble(crono2inMin) > (opzioni.variazMinoreTempi())) {
			crono2inMin = String.valueOf(Double.parseDouble(crono2inMin)
					- (opzioni.variazMinoreTempi()));
			crono2inSec = Double.parseDouble(crono2inMin);
			initVal();
		}
	}

	public void piuCrono3(View button) {
		animPulsante(button);
		crono3inMin = String.valueOf(Double.parseDouble(crono3inMin)
				+ (opzioni.variazMinoreTempi()));
		crono3inSec = Double.parseDouble(crono3inMin);
		initVal();
	}

	public void menoCrono3(View button) {
		animPulsante(button);
		if (Double.parseDouble(crono3inMin) > (opzioni.variazMinoreTempi())) {
			crono3inMin = String.valueOf(Double.parseDouble(crono3inMin)
					- (opzioni.variazMinoreTempi()));
			crono3inSec = Double.parseDouble(crono3inMin);
			initVal();
		}
	}

	public void piuCrono4(View button) {
		animPulsante(button);
		crono4inMin = String.valueOf(Double.parseDouble(crono4inMin)
				+ (opzioni.variazMinoreTempi()));
		crono4inSec = Double.parseDouble(crono4inMin);
		initVal();
	}

	public void menoCrono4(View button) {
		animPulsante(button);
		if (Double.parseDouble(crono4inMin) > (opzioni.variazMinoreTempi())) {
			crono4inMin = String.valueOf(Double.parseDouble(crono4inMin)
					- (opzioni.variazMinoreTempi()));
			crono4inSec = Double.parseDouble(crono4inMin);
			initVal();
		}
	}

	/**
	 * Inner class, so its callbacks update this activity's views and state directly.
	 */
	public class GymmeTimer extends CountDownTimer {

		public GymmeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvCronometro.setText(R.string.finito);
			pulseConteggio("0");
			fermaCrono();
		}

		@Override
		public void onTick(long millisecAllaFine) {
			aggiornaTimer(millisecAllaFine);
		}
	}

	/**
	 * Called by onDestroy, and it performs the super call itself, so the override must not call
	 * super again.
	 */
	protected void onDestroyCronometri() {
		super.onDestroy();
		if (suonoAllarme != null) {
			if ((suonoAllarme.isPlaying())) suonoAllarme.stop();
		}
	}

	/**
	 * An alarm still sounding is stopped when the user comes back to the screen.
	 */
	protected void onRestart() {
		super.onRestart();
		if (suonoAllarme != null) {
			if ((suonoAllarme.isPlaying())) suonoAllarme.stop();
		}
	};

	/**
	 * Called by onPause, which relies on it for the super.onPause call; a playing alarm is stopped
	 * when the screen leaves the foreground.
	 */
	protected void onPauseCronometri() {
		super.onPause();
		if (suonoAllarme != null) {
			if ((suonoAllarme.isPlaying())) suonoAllarme.stop();
		}
	}

	public void apriOpzioni(View view) {
		Intent intent = new Intent(this, PreferencesCrono.class);
		startActivity(intent);
	}

	
	/**
	 * Adds the share menu, whose item is handled in onMenuItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.invia_screenshot:
				// The screenshot is taken of the root layout found in onCreateCronometri, and the
				// class name string is passed along with it.
				Util.condividiScreenshot(schermata, this.getClass().toString(),this);
				return true;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
	}

	private void animPulsante(View view){
		view.startAnimation(Util.animPulsanti(this));	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first, and the default handling runs only when Kiwi reports that it
		// did not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * onCreateCronometri makes the super.onCreate call, so the activity is set up before
	 * Kiwi.onCreate runs.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		onCreateCronometri(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi may supply the dialog for this id; otherwise the default creation is used.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, bundle);
	}

	/**
	 * The ringtone cleanup and the super call happen inside onDestroyCronometri, before Kiwi is
	 * notified.
	 */
	@Override
	public void onDestroy() {
		onDestroyCronometri();
		Kiwi.onDestroy(this);
	}

	/**
	 * Same pattern as onDestroy: the screen's own pause handling, including super.onPause, runs
	 * before Kiwi.onPause.
	 */
	@Override
	public void onPause() {
		onPauseCronometri();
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
