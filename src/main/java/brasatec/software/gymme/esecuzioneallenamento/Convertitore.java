/*
 * Converts a weight between kilograms and pounds. When the keyboard's Done or Next action fires in
 * one of the two input fields, that field's text is parsed, converted through Opzioni, and written
 * to the other field with one decimal. Each lifecycle override runs the activity's own handling
 * first, through the ...Convertitore helpers or super, and then forwards the same event to Kiwi.
 * Views are bound once in init, after setContentView. The database and helper inherited from
 * GymmeActivity are closed on destroy.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amazon.android.Kiwi;

import java.util.Locale;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.preferences.PreferencesEsecAll;

public class Convertitore extends GymmeActivity {

	private TextView tvOpzioni;
	private TextView tvIconaSfondo;
	private Opzioni opzioni;
	private TextView tvPesoLbs;
	private TextView tvPesoKg;
	
	/**
	 * Called from onCreate before Kiwi.onCreate. setContentView must come before init, because
	 * init looks up views that only exist once the layout is inflated.
	 */
	protected void onCreateConvertitore(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.convertitore_kg_lbs);

		schermata = findViewById(R.id.llMaschera);
		
		opzioni = new Opzioni(this);
		
		init();
	}

	private void init() {
		// Stili font
        tvOpzioni = (TextView) findViewById(R.id.tvOpzioni);
        // Both icon TextViews use the fontIcone typeface inherited from GymmeActivity.
        tvOpzioni.setTypeface(fontIcone);
        tvIconaSfondo = (TextView) findViewById(R.id.tvIconaSfondo);
        tvIconaSfondo.setTypeface(fontIcone);
		
        // Pesi inseribili
        tvPesoLbs = (TextView) findViewById(R.id.tvPesoLbs);
        tvPesoKg = (TextView) findViewById(R.id.tvPesoKg);
        
        // Keyboard listener KG
        tvPesoKg.setOnEditorActionListener(new OnEditorActionListener() {
   	           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
   	        	   // Masking with IME_MASK_ACTION drops the IME option flag bits, so only the bare
   	        	   // action code is compared.
   	        	   int azione = (actionId & EditorInfo.IME_MASK_ACTION);
   	        	   
   	        	   switch(azione) {
   	        	   case EditorInfo.IME_ACTION_DONE:

   	        		   // An empty field is skipped, so the pounds field keeps its text. In this
   	        		   // branch, non-numeric text is caught and ignored too.
   	        		   if (!tvPesoKg.getText().toString().equals("")) {
   	        			   try {
   	        			   Double d = Double.parseDouble(tvPesoKg.getText().toString());
   	        			   d = opzioni.convertiInLbDaKg(d);
   	        			   // Locale.ENGLISH forces a dot as the decimal separator on any device
   	        			   // locale, and %.1f rounds to one decimal. For example, a converted
   	        			   // value of 22.046 is shown as "22.0".
   	        			   tvPesoLbs.setText(String.format(Locale.ENGLISH, "%.1f", d));
   	        			   } catch (NumberFormatException e) {
   	        				   // Testo non numerico: il campo libbre resta invariato
   	        			   }
   	        		   }
   	        		   break;
   	        	   case EditorInfo.IME_ACTION_NEXT:

   	        		   if (!tvPesoKg.getText().toString().equals("")) {
   	        			   Double d = Double.parseDouble(tvPesoKg.getText().toString());
   	        			   d = opzioni.convertiInLbDaKg(d);
   	        			   tvPesoLbs.setText(String.format(Locale.ENGLISH, "%.1f", d));
   	        		   }
   	        		   break;
   	        	   default:
   	        		   break;
   	        	   }
   	        	   
   	        	   // Returning false leaves the action unconsumed, so the TextView still runs its
   	        	   // default Done or Next handling after the conversion.
   	        	   return false;
   	           }
   	        });
        
        // Keyboard listener LBS
        tvPesoLbs.setOnEditorActionListener(new OnEditorActionListener() {
	           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	   // Mirrors the kilogram listener. The pounds text goes through convertiInKgDaLb
	        	   // and is written, in the same one-decimal English format, into the kilogram
	        	   // field.
	        	   int azione = (actionId & EditorInfo.IME_MASK_ACTION);
	        	   
	        	   switch(azione) {
	        	   case EditorInfo.IME_ACTION_DONE:

	        		   if (!tvPesoLbs.getText().toString().equals("")) {
	        			   try {
	        			   Double d = Double.parseDouble(tvPesoLbs.getText().toString());
	        			   d = opzioni.convertiInKgDaLb(d);
	        			   tvPesoKg.setText(String.format(Locale.ENGLISH, "%.1f", d));
	        			   } catch (NumberFormatException e) {
	        				   // Testo non numerico: il campo chili resta invariato
	        			   }
	        		   }
	        		   break;
	        	   case EditorInfo.IME_ACTION_NEXT:

	        		   if (!tvPesoLbs.getText().toString().equals("")) {
	        			   Double d = Double.parseDouble(tvPesoLbs.getText().toString());
	        			   d = opzioni.convertiInKgDaLb(d);
	        			   tvPesoKg.setText(String.format(Locale.ENGLISH, "%.1f", d));
	        		   }
	        		   break;
	        	   default:
	        		   break;
	        	   }
	        	   
	        	   return false;
	           }
	        });
	}

	private void initVal() {
	}
	
	/**
	 * Opens the execution preferences screen. A public void method taking a View matches the
	 * signature the framework needs for a click handler declared in a layout.
	 */
	public void opzioni(View v) {
		Intent intent = new Intent(this, PreferencesEsecAll.class);
		startActivity(intent);
	}
	
	/**
	 * Calls the superclass onDestroy first, then closes the inherited database and its helper.
	 */
	protected void onDestroyConvertitore()
    {
		super.onDestroy();
		// Chiusura db
		db.close();
		sqliteHelper.close();
    }
	
	protected void onResumeConvertitore()
    {
		super.onResume();
		initVal();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the first chance at the result; the superclass handles it only when Kiwi
		// returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateConvertitore(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A null dialog from Kiwi for this id falls back to the superclass dialog.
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
		onDestroyConvertitore();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeConvertitore();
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
