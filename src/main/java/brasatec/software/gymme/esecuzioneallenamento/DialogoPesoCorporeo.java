/*
 * Builds a dialog that asks for body weight during a workout and records it in DIARIO_PESO. The
 * constructor opens a writable database, reads whether weight should be requested, and stops the
 * two chronometers. Every way out of the dialog restarts both chronometers from the current time,
 * so timing resumes from zero rather than continuing: the save button, the cancel button, or a
 * framework cancel. The checkbox stores the request preference as soon as it changes.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class DialogoPesoCorporeo {
	
	private Context ctx;
	private Chronometer wt1;
	private Chronometer wtTot2;
	private Opzioni opzioni;
	private boolean richiediPeso;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	/**
	 * Pattern for the DATA column: four-digit year, month and day, separated by dashes.
	 */
	private String FORMATO_DATA = "yyyy-MM-dd";
	
	public DialogoPesoCorporeo(Context contesto, Chronometer wt, Chronometer wtTot) {
		ctx = contesto;
		
		//Gestione database
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();
		
		opzioni = new Opzioni(ctx);
		
		richiediPeso = opzioni.richiediPeso();
		
		// Both timers pause as soon as the object is created, before the dialog is even built.
		wt.stop();
	  	wtTot.stop();
	  	wt1 = wt;
	  	wtTot2 = wtTot;
	}
		
	public Dialog dialogoRichiestaPeso() {
		final Dialog dialog = new Dialog(ctx);
		
		dialog.setContentView(R.layout.dialogo_richiesta_peso);
		dialog.setTitle(ctx.getString(R.string.diario_peso));
		
		final TextView tvUmPeso = (TextView)dialog.findViewById(R.id.tvUmPeso);
			
		TextView tvIconaOk = (TextView)dialog.findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(ctx));
			
		TextView tvIconaAnnulla = (TextView)dialog.findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(ctx));
		
		TextView tvIcona = (TextView)dialog.findViewById(R.id.tvIcona);
		tvIcona.setTypeface(Util.fontIcone(ctx));
			
		View llSalva = dialog.findViewById(R.id.llSalva);
		View llAnnulla = dialog.findViewById(R.id.llAnnulla);

		// Um Peso
		tvUmPeso.setText(opzioni.umPeso());
		
		// Richiedi peso
		CheckBox cbRichiediPeso = (CheckBox)dialog.findViewById(R.id.cbRichiediPeso);
		// Shows the preference read in the constructor. Toggling writes it straight back through
		// opzioni without waiting for save.
		cbRichiediPeso.setChecked(richiediPeso);
		cbRichiediPeso.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				opzioni.set_richiediPeso(isChecked);
			}
		});
		
		llAnnulla.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener, so each button restarts the timers
				// itself.
				dialog.dismiss();
				//Timer ripristino
				wt1.setBase(SystemClock.elapsedRealtime());
				wt1.start();
				wtTot2.setBase(SystemClock.elapsedRealtime());
				wtTot2.start();
			}
		});
		
		llSalva.setOnClickListener(new OnClickListener() {
			 @Override
		     public void onClick(View v) {
				 TextView tvPeso = (TextView)dialog.findViewById(R.id.tvPeso);
				 
				 double pesoInserito = 0;
				 // Empty text keeps 0; otherwise Util.nullDoubleToZero converts the text. Only a
				 // value above 0 is saved, so 0 or a negative entry just closes the dialog.
				 if (!tvPeso.getText().toString().equals(""))
						 pesoInserito = Util.nullDoubleToZero(tvPeso.getText().toString());
				 
				 // Se maggiore 0, salva diario peso
				 if (pesoInserito > 0)
					 salvaDiarioPeso(pesoInserito);
				 
				 dialog.dismiss();
				 //Timer ripristino
				 wt1.setBase(SystemClock.elapsedRealtime());
				 wt1.start();
				 wtTot2.setBase(SystemClock.elapsedRealtime());
				 wtTot2.start();
			 }
		});
		
		// Reached when the dialog is cancelled by the framework, such as with the back key, rather
		// than through either button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				//Timer ripristino
				wt1.setBase(SystemClock.elapsedRealtime());
				wt1.start();
				wtTot2.setBase(SystemClock.elapsedRealtime());
				wtTot2.start();
			}
		});
		
		return dialog;
	}
	
	private void salvaDiarioPeso(double pesoInserito) {
		SimpleDateFormat formattaData = new SimpleDateFormat(FORMATO_DATA);
		// Calendar.getInstance() gives the current moment in the default time zone, so DATA holds
		// today's local date.
		Calendar data = Calendar.getInstance(); 
		
		ContentValues diarioPeso = new ContentValues();
		diarioPeso.put("DATA", formattaData.format(data.getTime()).toString());
		diarioPeso.put("PESO", pesoInserito);
		db.insert("DIARIO_PESO", null, diarioPeso);
		
		// Chiusura db
		sqliteHelper.close();
		db.close();
	}
}
