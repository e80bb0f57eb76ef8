/*
 * First-launch welcome screen. It builds the layout, and its single action marks the first launch
 * done through the inherited aiuti, opens the user's data and closes itself. Every lifecycle
 * callback also forwards to Kiwi; start, resume, pause, stop and destroy call the superclass
 * first.
 */
package brasatec.software.gymme;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.utente.AnUtenteEdit;
import brasatec.software.gymme.util.Util;

/**
 * Benvenuto del primo avvio. MascheraAvvio lo apre finche' Aiuti.primoAvvio() e' vero: avanti
 * segna il primo avvio come completato (cosi' non si vede piu') e porta ai dati dell'utente.
 */
public class WizPrimoAvvio extends GymmeActivity {

	/**
	 * Layout setup is kept apart from onCreate, which calls it and then Kiwi.onCreate.
	 */
	protected void onCreateWizPrimoAvvio(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wiz_primo_avvio);
		schermata = findViewById(R.id.llMaschera);

		TextView tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(fontGymme);
		Util.gradTestoArancione(tvTitolo);
	}

	// AVANTI: PRIMO AVVIO COMPLETATO, SI PASSA AI DATI DELL'UTENTE
	public void avanti(View view) {
		// The flag is saved before leaving, so later launches no longer open this screen. finish
		// removes this screen from the back stack.
		aiuti.primoAvvioCompletato();
		startActivity(new Intent(this, AnUtenteEdit.class));
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees every result first; only a result Kiwi does not handle reaches the superclass.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateWizPrimoAvvio(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// For ids Kiwi knows, its dialog is used; a null from Kiwi hands the id to the superclass.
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
