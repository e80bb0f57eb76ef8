/*
 * Edits the note of one workout diary entry passed in the launching intent and writes it back to
 * DIARIO_SCHEDA. onCreate binds the widgets, then reads the entry from the extras, then shows its
 * NOTA; caricaNotaScheda needs both tvNote and schedaDiario, so this order matters. Saving updates
 * only NOTA for the entry's _id and closes the screen, and cancelling closes it without writing.
 * The checkbox stores the notaDiarioAuto option as soon as it is toggled, whether the note is
 * later saved or not.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class DiarioAllenamentiNoteEdit extends Activity{
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private SchedaDiario schedaDiario = new SchedaDiario();
	private TextView tvIconaOk;
	private TextView tvIconaAnnulla;
	private TextView tvNote;
	private Opzioni opzioni;
	private View schermata;
	
	protected void onCreateDiarioAllenamentiNoteEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//rimuovo la barra del titolo 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.diario_nota_edit);
 		schermata = (View) findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni (this);
		init();
		bundle();
		caricaNotaScheda();
		
	}
	
	/**
	 * The launching intent must carry a SchedaDiario under "datiSchedaDiario"; it replaces the
	 * empty instance the field starts with.
	 */
	private void bundle()
	{
		Intent i = getIntent();
		Bundle parametro = i.getExtras();	
		schedaDiario = (SchedaDiario) parametro.getSerializable("datiSchedaDiario");	
	}
	
	private void init(){
		
		tvIconaOk = (TextView) findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));
		
		tvIconaAnnulla = (TextView) findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));
		
		tvNote = (TextView) findViewById(R.id.note);
		
		CheckBox cbRichiediNota = (CheckBox) findViewById(R.id.cbRichiediNota);
		// The box is set before the listener is attached, so showing the current value does not
		// write the option again.
		cbRichiediNota.setChecked(opzioni.notaDiarioAuto());
		cbRichiediNota.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				opzioni.set_notaDiarioAuto(isChecked);
			}
		});
		
		
		View llAnnulla = findViewById(R.id.llAnnulla);
		llAnnulla.setOnClickListener (new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Leaves without saving the note; a checkbox change made meanwhile is already
					// stored.
					finish();
				}
			});
			
		View llSalva = findViewById(R.id.llSalva);
		llSalva.setOnClickListener (new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							 // The update runs before finish, so the note is written while the
							 // database is still open.
							 salvaNota();
							 finish();
						}
					});
	}
	//////carico campi 
	private void caricaNotaScheda()
	{
		tvNote.setText(schedaDiario.getNOTA());
	}
	//////Salvataggio nota
		private void salvaNota(){
			ContentValues diario = new ContentValues(); 
		
			// Sets only NOTA, so the row's other columns stay unchanged; an empty field stores an
			// empty string.
			diario.put("NOTA", tvNote.getText().toString());
		
			// The row is chosen by the _id received in the extras; if no row matches, nothing
			// changes.
			db.update("DIARIO_SCHEDA",diario, "_id = "+schedaDiario.get_id(), null);
	 
			 
		}

		protected void onDestroyDiarioAllenamentiNoteEdit()
		{
			  super.onDestroy();
			  sqliteHelper.close();
			  db.close();
			
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			super.onCreateOptionsMenu(menu);
			getMenuInflater().inflate(R.menu.condividi, menu);
			return true;
		}
		
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item)
		{
			switch (item.getItemId())
			{
				    case R.id.invia_screenshot :
				
					  Util.condividiScreenshot(schermata, getClass().toString(), this);
				
					  return true;
					 default :
					 
						return super.onMenuItemSelected(featureId,item);
			}
		}
		
		//////////////////////////////////////
		//  Kiwi.onCreate() - onResume() - onPause() 
		//////////////////////////////////////
		
		   public void onCreate(Bundle savedInstanceState) {
		        onCreateDiarioAllenamentiNoteEdit(savedInstanceState);
		        Kiwi.onCreate(this,true);
		    }

		    public void onResume() {
		    	// The note is read once in onCreate, so it is not reloaded on resume.
		    	super.onResume();
		        Kiwi.onResume(this);
		    }

		    public void onPause() {
		        super.onPause();
		        Kiwi.onPause(this);
		    }

		    public void onDestroy() {
		        onDestroyDiarioAllenamentiNoteEdit();
		        Kiwi.onDestroy(this);
		    }


		    public void onActivityResult(int requestCode, int resultCode,
		            Intent data) {
		        // Kiwi gets the result first; only results it does not handle reach the
		        // superclass.
		        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
		            super.onActivityResult(requestCode, resultCode, data);
		        }
		    }

		    @Override
		    public Dialog onCreateDialog(int id) {
		        Dialog dialog = Kiwi.onCreateDialog(this, id);
		        return dialog != null ? dialog : super.onCreateDialog(id);
		    }


		    @Override
		    public Dialog onCreateDialog(int id, Bundle args) {
		    	 Dialog dialog = Kiwi.onCreateDialog(this, id);
		        return dialog != null ? dialog : super.onCreateDialog(id, args);
		    }
		    public void onStart() {
			    super.onStart();
			    Kiwi.onStart(this);
			  }
			  public void onStop() {
			    super.onStop();
			    Kiwi.onStop(this);
			  }

}
