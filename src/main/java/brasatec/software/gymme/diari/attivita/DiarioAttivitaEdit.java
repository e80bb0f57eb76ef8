/*
 * Edits one DIARIO_ATTIVITA row or creates a new one, chosen by the intent extra tipoGestione
 * ("EDIT" loads row idDiarioAttivita, "NEW" takes a Calendar extra "data"). The values live in the
 * on-screen widgets: the date picker (dialog id 1), the type list (request code 1) and the
 * duration dialog each rewrite those widgets. salva then copies their text into ContentValues and
 * updates or inserts the row before finishing. Each lifecycle callback, onCreateDialog and
 * onActivityResult also goes to Kiwi, and the local ...DiarioAttivitaEdit handlers carry the
 * screen's own logic.
 */
package brasatec.software.gymme.diari.attivita;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class DiarioAttivitaEdit extends Activity {
	
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor cAtt;
	
	private View schermata;
	
	private TextView tvIconaOk;
	private TextView tvIconaAnnulla;
	private TextView tvRicercaTipo;
	private Button tvData;
	private Button btOraInizio;
	private Button btOraFine;
	private Button btDurata;
	private ImageView ivTipo;
	private TextView tvTipo;
	private TextView tvDescrizione;
	
	/**
	 * The chosen date. dataNf is its SQL-form string, and that string is what gets saved to DATA,
	 * so both must change together.
	 */
	private Calendar data;
	private String dataNf;
	
	/**
	 * Filled by valContent and passed as-is to update or insert.
	 */
	private ContentValues datiAtt = new ContentValues();
	
	private SimpleDateFormat formattaData;

	private int idDiarioAttivita;
	private String tipoGestione;
	
	private Opzioni opzioni;

	/**
	 * Only the hour and minute of these three calendars are set and formatted. They carry the
	 * values picked in the duration dialog.
	 */
	private Calendar oraInizioSessione = Calendar.getInstance();
	private Calendar oraFineSessione = Calendar.getInstance();	
	private Calendar durataSessione = Calendar.getInstance();
	
	private Dialog dialogoEdit;
	
	
	/**
	 * Runs from onCreate before Kiwi.onCreate. requestWindowFeature has to come before
	 * setContentView. bundle must run before initVal, which branches on tipoGestione, and init
	 * must run before it, because initVal writes into the views.
	 */
	protected void onCreateDiarioAttivitaEdit(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    opzioni = new Opzioni(this);
	    
	    this.setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		
        setContentView(R.layout.diario_attivita_edit);
        schermata = findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		
		bundle();
		init();
        initVal(); 
        
        
	
	}

	private void bundle() {
    	// Needs the intent to carry extras. idDiarioAttivita is read only in EDIT mode.
    	idDiarioAttivita = getIntent().getExtras().getInt("idDiarioAttivita");
    	tipoGestione = getIntent().getExtras().getString("tipoGestione");
	}
    
	private void init() {
		tvIconaOk = (TextView) findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));
		tvIconaAnnulla = (TextView) findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));
		tvRicercaTipo = (TextView) findViewById(R.id.tvRicercaTipo);
		tvRicercaTipo.setTypeface(Util.fontIcone(this));  		
		
	    tvData = (Button) findViewById(R.id.tvData);
	    btOraInizio = (Button) findViewById(R.id.btOraInizio);
	    btOraFine = (Button) findViewById(R.id.btOraFine);
	    btDurata = (Button) findViewById(R.id.btDurata);
	    tvTipo = (TextView) findViewById(R.id.tvTipo);
	    ivTipo = (ImageView) findViewById(R.id.ivTipo);
	    tvDescrizione = (TextView) findViewById(R.id.tvDescrizione);
	    
	    tvData.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            // Dialog id 1 reaches showDatePicker through onCreateDialog, but only when Kiwi
	            // supplies no dialog for that id.
	            showDialog(1);
	        }
	    });  
	}
	
	private void initVal() {
        formattaData = new SimpleDateFormat(getString(R.string.FormatData));
        data = Calendar.getInstance();
        // Starts by showing today's date. NEW and EDIT then overwrite it. Any other tipoGestione
        // keeps today and leaves the time buttons without text.
        aggiornaData();
        if(tipoGestione.equals("EDIT")){
        	recuperaDiario();
        }
        if(tipoGestione.equals("NEW")){
        	datiNuovoDiario();
        }
	}
	
	
	protected Dialog onCreateDialogDiarioAttivitaEdit(int id) {
		Dialog dialog;

	    switch(id) {
	    case 1:
	    	dialog = showDatePicker();
	    	break; 	
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}	
	
	/**
	 * The picker opens on the current value of data. Confirming writes the year, month and day
	 * back and refreshes both the display and dataNf through aggiornaData.
	 */
	private DatePickerDialog showDatePicker(){
		DatePickerDialog datePicker = new DatePickerDialog(this,
		new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
		int monthOfYear, int dayOfMonth) {
		    data.set(Calendar.YEAR, year);
		    // DatePicker months are zero-based like Calendar.MONTH, so the value is copied with no
		    // offset.
		    data.set(Calendar.MONTH, monthOfYear);
		    data.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		    aggiornaData();
		}
		}, 
		data.get(Calendar.YEAR),
		data.get(Calendar.MONTH),
		data.get(Calendar.DAY_OF_MONTH));
		return datePicker;		
	}	
	
	private void aggiornaData(){
	    tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data,this),this));
	    dataNf = DataFormattata.dataSQL(data,this);
	}	
	
	private void datiNuovoDiario(){
		// Replaces the calendar created in initVal with the one passed in the "data" extra.
		data = (Calendar) getIntent().getExtras().getSerializable("data");
		dataNf = DataFormattata.dataSQL(data,this);
		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data,this),this));
		// These defaults use the same "HH:mm" and "HHhMMm" forms that modificaDurata later parses.
		btOraInizio.setText("12:00");
		btOraFine.setText("13:00");
		btDurata.setText("01h00m");
	}
	
	private void recuperaDiario(){
		// The id is an int, so it is joined directly into the query.
		cAtt = db.rawQuery("SELECT * FROM DIARIO_ATTIVITA" + 
				          " WHERE _id = " + idDiarioAttivita,null);
		   // If no row matches, the screen keeps today's date from initVal and the time buttons
		   // stay empty.
		   if (cAtt.getCount() > 0) {
			   cAtt.moveToFirst();
			   // DATA is parsed with java.sql.Date.valueOf, which expects yyyy-mm-dd. getYear
			   // counts years from 1900, hence the +1900. getMonth is zero-based like
			   // Calendar.MONTH.
			   Date dataDiario = Date.valueOf(cAtt.getString(cAtt.getColumnIndex("DATA")));
		   	   this.data.set(Calendar.YEAR, dataDiario.getYear() + 1900);
			   this.data.set(Calendar.MONTH, dataDiario.getMonth());
			   this.data.set(Calendar.DAY_OF_MONTH, dataDiario.getDate());
			   dataNf = DataFormattata.dataSQL(data,this);
			   tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data,this),this));
			   btOraInizio.setText(cAtt.getString(cAtt.getColumnIndex("ORA_INIZIO")));
			   btOraFine.setText(cAtt.getString(cAtt.getColumnIndex("ORA_FINE")));
			   btDurata.setText(cAtt.getString(cAtt.getColumnIndex("TMP_DURATA_DES")));
			   tvTipo.setText(cAtt.getString(cAtt.getColumnIndex("IND_TIPO_ATT")));
			   tvDescrizione.setText(cAtt.getString(cAtt.getColumnIndex("DES")));
			   // The stored icon is kept in idIcona so that valContent writes it back unchanged
			   // unless the type picker replaces it.
			   idIcona = cAtt.getInt(cAtt.getColumnIndex("ID_ICONA"));
			   ivTipo.setImageDrawable(Util.iconaTipoAttivita(idIcona,this));
		   }
		   cAtt.close();	
	}
	
	/**
	 * Only the EDIT and NEW modes write anything. The activity finishes in every case, so each
	 * open of the screen saves at most once.
	 */
	public void salva(View v){
		if(tipoGestione.equals("EDIT")){
			salvaModifiche();
		}
		if(tipoGestione.equals("NEW")){
			salvaNuovo();
		}		
		this.finish();
	}
	
	public void annulla(View v){
		this.finish();
	}
	
	public void salvaModifiche(){
		valContent();		
		Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();
		// The where clause matches the row by its _id alone. Every column set by valContent is
		// overwritten.
		db.update("DIARIO_ATTIVITA", datiAtt, "_id = " + idDiarioAttivita, null);
	}
	
	public void salvaNuovo(){
		valContent();		
		Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();	
        db.insert("DIARIO_ATTIVITA", null, datiAtt);		
	}
	
	private void valContent(){
		// Every value is taken from what the widgets show. The type is saved as the tvTipo text,
		// and the times are saved as the button texts.
		datiAtt.put("DATA", dataNf );
		datiAtt.put("ORA_INIZIO", btOraInizio.getText().toString());
		datiAtt.put("ORA_FINE", btOraFine.getText().toString());		
		datiAtt.put("IND_TIPO_ATT", tvTipo.getText().toString());
		datiAtt.put("DES", tvDescrizione.getText().toString());
		datiAtt.put("TMP_DURATA_DES", btDurata.getText().toString());
		// idIcona is the stored icon of an edited row, or the one the type picker returned.
		datiAtt.put("ID_ICONA",idIcona);
	}
	
    /**
     * The dialog cannot be dismissed with Back. Its OK handler is empty, so OK only closes it.
     */
    public void apriDialogoInfoWizard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage( getString(R.string.wiz_testata_allenamento))
				.setTitle( R.string.inserimento_nuovo_allenamento )
				.setIcon(R.drawable.icona_wizard)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
    }	
	
	/**
	 * Called by onDestroy before Kiwi.onDestroy. The database is closed before the helper that
	 * opened it.
	 */
	protected void onDestroyDiarioAttivitaEdit(){
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Stays 0 until recuperaDiario loads a row or the type list returns a choice.
	 */
	private int idIcona = 0;
	
	/**
	 * Request code 1 is the type list started by cercaTipo. Its result must carry extras. An empty
	 * TipoAttivita keeps the previous type and icon. Other request codes are ignored here.
	 */
	public void onActivityResultDiarioAttivitaEdit(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) { 
	    
	    case (1) :	         
	    	  String s = data.getExtras().getString("TipoAttivita");
	    	  if (!s.equals("")){
		    	  tvTipo.setText(s);
		    	  idIcona = data.getExtras().getInt("idIcona");
		    	  ivTipo.setImageDrawable(Util.iconaTipoAttivita(idIcona,this));
	    	  }
	    break;     
	    
	    } 
	   
	}	
	
	public void cercaTipo(View v){
		Intent i = new Intent(this, TipiAttivitaLista.class);
		// The extra "edit" is set to false when the type list is opened. The chosen type and
		// idIcona come back through onActivityResult with request code 1.
		i.putExtra("edit",false);
		startActivityForResult(i, 1);
	}
	
	/**
	 * Both pickers are filled from the button texts, so the start time must read "HH:mm" and the
	 * duration "HHhMMm" or "MMm". Nothing is stored in the database until salva.
	 */
	public void modificaDurata(View v) {
		dialogoEdit = new Dialog(this);
		dialogoEdit.setContentView(R.layout.dialogo_durata_diario_edit);
		
		final TimePicker tpOraInizio = (TimePicker) dialogoEdit.findViewById(R.id.tpOraInizio);
		tpOraInizio.setIs24HourView(true);
		String oraIni[] = btOraInizio.getText().toString().split(":");
		tpOraInizio.setCurrentHour(Integer.parseInt(oraIni[0]));
		tpOraInizio.setCurrentMinute(Integer.parseInt(oraIni[1]));
		
		final TimePicker tpDurata = (TimePicker) dialogoEdit.findViewById(R.id.tpDurata);
		tpDurata.setIs24HourView(true);
		// La durata e' nel formato "HHhMMm" oppure solo "MMm"
		String dur[]= btDurata.getText().toString().split("h");
		// "01h00m" splits on "h" into "01" and "00m", which gives 1 hour and 0 minutes. "45m" has
		// no "h", so it is split on "m" instead and gives 0 hours and 45 minutes.
		if (dur.length==1){
			String dur1[]= btDurata.getText().toString().split("m");
			tpDurata.setCurrentHour(0);
			tpDurata.setCurrentMinute(Integer.parseInt(dur1[0]));
		} else {			
			tpDurata.setCurrentHour(Integer.parseInt(dur[0]));
			String dur1[] = dur[1].split("m");
			tpDurata.setCurrentMinute(Integer.parseInt(dur1[0]));	
		}
		LinearLayout llSalva = (LinearLayout) dialogoEdit.findViewById(R.id.llSalva);
		llSalva.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The end time is the start plus the duration, field by field. Calendar is lenient
				// by default, so extra minutes roll into the hour: a start of 12:40 plus 00h30
				// sets MINUTE to 70, which reads back as 13:10.
				oraInizioSessione.set(Calendar.HOUR_OF_DAY, tpOraInizio.getCurrentHour());
				oraInizioSessione.set(Calendar.MINUTE,tpOraInizio.getCurrentMinute());
				oraFineSessione.set(Calendar.HOUR_OF_DAY, (tpOraInizio.getCurrentHour() + tpDurata.getCurrentHour()));
				oraFineSessione.set(Calendar.MINUTE,(tpOraInizio.getCurrentMinute() + tpDurata.getCurrentMinute()));
				durataSessione.set(Calendar.HOUR_OF_DAY, tpDurata.getCurrentHour());
				durataSessione.set(Calendar.MINUTE,tpDurata.getCurrentMinute());				
				aggiornaDurataMoficata(oraInizioSessione,oraFineSessione,durataSessione);
				dialogoEdit.dismiss();
			}
		});
		LinearLayout llAnnulla = (LinearLayout) dialogoEdit.findViewById(R.id.llAnnulla);
		llAnnulla.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialogoEdit.dismiss();
			}
		});		
		
		// These are the dialog's own views. They are local variables that hide the activity's
		// fields of the same name.
		TextView tvIconaOk = (TextView) dialogoEdit.findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));
		TextView tvIconaAnnulla = (TextView) dialogoEdit.findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));		

		dialogoEdit.show();	
	}
	
	private final String FORMATO_ORA = "HH:mm";	
	/**
	 * The quoted 'h' and 'm' are literal letters, so 1 hour 30 minutes formats as "01h30m", the
	 * same form modificaDurata parses.
	 */
	private final String FORMATO_ORA_DES = "HH'h'mm'm'";

	/**
	 * Formats only the hour and minute. For example, start 12:00, end 13:30 and duration 1:30 give
	 * "12:00", "13:30" and "01h30m". formattaData is switched to the HH:mm pattern here.
	 */
	private void aggiornaDurataMoficata(Calendar ini,Calendar fine,Calendar durata){
		
		formattaData = new SimpleDateFormat(FORMATO_ORA);
		SimpleDateFormat formattaOraDes = new SimpleDateFormat(FORMATO_ORA_DES);
		
		btOraInizio.setText(formattaData.format(ini.getTime()).toString());
		btOraFine.setText(formattaData.format(fine.getTime()).toString());
		btDurata.setText(formattaOraDes.format(durata.getTime()).toString());
		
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
	   boolean res;
	   switch (item.getItemId()) {	            
		  // Shares a screenshot of the llMaschera view, together with this class's name.
		  case R.id.invia_screenshot:
			  Util.condividiScreenshot(schermata,this.getClass().toString(),this);
			  res = true;
			  break;
   
			default:
				res = super.onMenuItemSelected(featureId, item);
				break;
	   }
	   return res;
	}
	
	
	/**
	 * Kiwi gets the result first. The type-picker handling runs only when Kiwi returns false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean shown = Kiwi.onActivityResult(this, requestCode, resultCode, data);
        if(!shown) {
        	onActivityResultDiarioAttivitaEdit(requestCode,resultCode,data);
        }

    }  
	
	/**
	 * The local setup, including super.onCreate, runs before Kiwi.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        onCreateDiarioAttivitaEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
    }
	
	/**
	 * A dialog from Kiwi takes precedence. Otherwise the local builder handles the id, and id 1
	 * gives the date picker.
	 */
	@Override
    public Dialog onCreateDialog(int id) {
        Dialog showIt = Kiwi.onCreateDialog(this, id);
        if(showIt != null) {
            return showIt;
        }
        
        return onCreateDialogDiarioAttivitaEdit(id);  

    }
	
    /**
     * When Kiwi returns null, this falls back to the framework method, whose default
     * implementation calls the one-argument onCreateDialog.
     */
    public Dialog onCreateDialog (int id, Bundle args) {
        Dialog showIt = Kiwi.onCreateDialog(this, id);
        if(showIt != null) {
            return showIt;
        }
        
        return super.onCreateDialog(id, args);
    }
	
    @Override
    public void onDestroy() {
        onDestroyDiarioAttivitaEdit();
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
