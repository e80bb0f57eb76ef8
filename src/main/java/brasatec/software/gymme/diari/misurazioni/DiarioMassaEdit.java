/*
 * Edits one body-composition diary entry, stored in the DIARIO_PLICHE table. Startup opens a
 * writable database, reads the intent extras into the DiarioMassa model, and then fills the form.
 * In "EDIT" mode it loads the stored row; in "NEW" mode it takes the date passed in. Three child
 * screens (manual insert, navy formula, skinfolds) receive the current model and return a
 * replacement, which redraws the result cells. The user picker only changes the user id, and
 * saving hands the model to DiarioMassa.salva. Lifecycle callbacks are forwarded to Kiwi, and
 * result and dialog callbacks reach the local handlers only when Kiwi returns nothing for them.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.sql.Date;
import java.util.Calendar;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.utente.AnUtenteEdit;
import brasatec.software.gymme.utente.AnUtentiLista;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class DiarioMassaEdit extends GymmeActivity {

	/**
	 * The model being edited. A child screen's result replaces the whole object, so a date or user
	 * id set earlier survives only if the child sends it back inside its copy.
	 */
	private DiarioMassa diarioMassa = new DiarioMassa();

	/**
	 * Kept as a field so onDestroy can still close it.
	 */
	private Cursor cur;
	private TextView tvNavy, tvInsert, tvPliche, tvIconaOk, tvIconaAnnulla, 
	tvRicercaUtente, tvModifica;
	private TextView tvPerMassaGrassa, tvPerMassaMagra, tvMassaGrassa, 
	tvGrasso_Labmdr, tvMassaMagra, 	tvLabmdr, utente;
	private View llUtente, schermata;
	private Button tvData;
	/**
	 * Backs both the date button and the date picker; each change is written back into diarioMassa
	 * as an SQL date string.
	 */
	private Calendar data;

	/**
	 * Request codes that tell onActivityResultDiarioMassaEdit which child screen returned.
	 */
	private final int UTENTE = 1;
	private final int INSERT = 2;
	private final int NAVY_FORMULA = 3;
	private final int PLICHE = 4;

	/**
	 * Order matters here. requestWindowFeature must precede setContentView, the database must be
	 * open before bundle() loads the record through it, and init() must bind the views before
	 * initVal() writes into them.
	 */
	protected void onCreateDiarioMassaEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		setContentView(R.layout.diario_massa_edit);
		schermata = (View) findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		bundle();
		init();
		initVal();		
	}

	private void bundle() {
		// The launching intent must carry extras; the record is loaded by id first (a new entry
		// carries no id and loads nothing), then the mode and user id from the extras are applied.
		diarioMassa.val(db, getIntent().getExtras().getInt("idDiarioPliche", -1));
		diarioMassa.setTIPO_GESTIONE(getIntent().getExtras().getString("tipoGestione"));
		diarioMassa.set_id_utente(getIntent().getExtras().getInt("idUtente"));
	}

	private void init() {	
		tvNavy = (TextView) findViewById(R.id.tvNavy);
		tvNavy.setTypeface(fontIcone);
		tvPliche = (TextView) findViewById(R.id.tvPliche);
		tvPliche.setTypeface(fontIcone);
		tvInsert = (TextView) findViewById(R.id.tvInsert);
		tvInsert.setTypeface(fontIcone);
		tvIconaOk = (TextView) findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(fontIcone);
		tvIconaAnnulla = (TextView) findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(fontIcone);
		tvModifica = (TextView) findViewById(R.id.tvModifica);
		tvModifica.setTypeface(fontIcone);
		tvRicercaUtente = (TextView)findViewById(R.id.tvRicercaUtente);
		tvRicercaUtente.setTypeface(fontIcone);
		tvPerMassaGrassa = (TextView)findViewById(R.id.tvGrassoPerc);
		tvPerMassaGrassa.setText("-");
		tvPerMassaMagra = (TextView)findViewById(R.id.tvLbmPerc);
		tvPerMassaMagra.setText("-");
		tvMassaGrassa = (TextView)findViewById(R.id.tvGrasso);					
		tvMassaGrassa.setText("-");

		/*
		 * label cella Massa Grassa
		 */
		tvGrasso_Labmdr = (TextView)findViewById(R.id.tvGrasso_label);					
		tvGrasso_Labmdr.setText(getString(R.string.grasso) + "(" + opzioni.umPeso() + ")");

		/*
		 * Massa Magra
		 */
		tvMassaMagra = (TextView)findViewById(R.id.tvLbm);					
		tvMassaMagra.setText("-");

		/*
		 * label cella Massa Magra
		 */
		tvLabmdr = (TextView)findViewById(R.id.tvLbm_label);					
		tvLabmdr.setText(getString(R.string.lbm) + "(" + opzioni.umPeso() + ")");

		/*
		 * dialog date picker
		 */
		tvData = (Button)findViewById(R.id.tvData);
		tvData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});

		utente = (TextView)findViewById(R.id.utente);
		llUtente = (View)findViewById(R.id.llUtente);
		// The user row is shown only in PT mode; otherwise the entry belongs to the single default
		// user.
		if(opzioni.ptMode()){
			llUtente.setVisibility(View.VISIBLE);

		}else{
			llUtente.setVisibility(View.GONE);
		}
	}

	private void initVal() {
		// getInt returns 0 when the "idUtente" extra is absent, so the entry then falls back to
		// user 1.
		if(diarioMassa.get_id_utente() == 0)
			diarioMassa.set_id_utente(1); // per la versione NO PT

		// Starts from today, so the picker has a value even when neither mode matches. "NEW" then
		// replaces this object with the Calendar from the extras.
		data = Calendar.getInstance();
		if(diarioMassa.getTIPO_GESTIONE().equals("EDIT")){
			recuperaDiarioMassa();
		}
		if(diarioMassa.getTIPO_GESTIONE().equals("NEW")){
			datiNuovoDiario();
		}		
	}

	/**
	 * Dialog id 1 is the date picker opened by the date button; any other id goes to the
	 * superclass.
	 */
	protected Dialog onCreateDialogDiarioMassaEdit(int id) {
		Dialog dialog = null;
		switch(id) {
		case 1:
			dialog = showDatePicker();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The picker opens on the current date. Its month is 0-based like Calendar's, so picked values
	 * copy straight across.
	 */
	private DatePickerDialog showDatePicker() {
		DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				data.set(Calendar.YEAR, year);
				data.set(Calendar.MONTH, monthOfYear);
				data.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				aggiornaData();
			}
		},
		data.get(Calendar.YEAR), // get year
		data.get(Calendar.MONTH), // get month
		data.get(Calendar.DAY_OF_MONTH) // get day
		);

		return datePicker;		
	}

	private void aggiornaData() {			
		// The date is converted to SQL form first and then to locale form, so the button shows the
		// same date that is stored in the model.
		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));

		diarioMassa.setDATA(DataFormattata.dataSQL(data, this));
	}

	private void datiNuovoDiario() {

		// "NEW" mode requires the "data" extra to hold a Calendar.
		data = (Calendar)getIntent().getExtras().getSerializable("data");
		diarioMassa.setDATA(DataFormattata.dataSQL(data, this));
		tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));

		utente.setText(opzioni.nomeUtente(diarioMassa.get_id_utente()));
	}

	private void recuperaDiarioMassa() {
		// Looks up the row whose id bundle() placed in the model.
		cur = db.rawQuery("SELECT * FROM DIARIO_PLICHE WHERE _id = " + diarioMassa.get_id(), null);
		if(cur.getCount() > 0){
			cur.moveToFirst();

			// getYear counts years since 1900, and getMonth is 0-based. So "2024-03-05" gives
			// 124+1900=2024, month 2 and day 5, which is what Calendar expects. Setting fields
			// keeps the same Calendar instance the picker reads.
			Date dataDiario = Date.valueOf(cur.getString(cur.getColumnIndex("DATA")));
			data.set(Calendar.YEAR, dataDiario.getYear() + 1900);
			data.set(Calendar.MONTH, dataDiario.getMonth());
			data.set(Calendar.DAY_OF_MONTH, dataDiario.getDate());

			diarioMassa.setDATA(DataFormattata.dataSQL(data, this));
			tvData.setText(DataFormattata.dataLocale(DataFormattata.dataSQL(data, this), this));

			// Stored values are shown as raw strings, without the "%" suffix or the one-decimal
			// format that compilaRisultati applies.
			tvPerMassaGrassa.setText(cur.getString(cur.getColumnIndex("PER_MASSA_GRASSA")));
			tvPerMassaMagra.setText(cur.getString(cur.getColumnIndex("PER_MASSA_MAGRA")));
			tvMassaGrassa.setText(cur.getString(cur.getColumnIndex("MASSA_GRASSA")));
			tvMassaMagra.setText(cur.getString(cur.getColumnIndex("MASSA_MAGRA")));

			// The row's user id is applied only in PT mode; otherwise the id from
			// bundle()/initVal() stays.
			if(opzioni.ptMode()){
				diarioMassa.set_id_utente(cur.getInt(cur.getColumnIndex("_id_utente")));
				utente.setText(opzioni.nomeUtente(diarioMassa.get_id_utente(), db));
			}
		}
		cur.close();
	}

	public void salva(View view) {				
		diarioMassa.salva(db);
		Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();
		finish();
	}

	public void annulla(View view) {			
		finish();
	}

	protected void onDestroyDiarioMassaEdit() {
		super.onDestroy();

		db.close();
		sqliteHelper.close();

		if(cur != null) cur.close();
	}

	/**
	 * Opens the user list in "PICK" mode; its answer arrives under the UTENTE request code.
	 */
	public void cercaUtente(View view){
		Intent intent = new Intent(this, AnUtentiLista.class);
		intent.putExtra("tipoGestione", "PICK");
		startActivityForResult(intent, UTENTE);
	}

	public void onActivityResultDiarioMassaEdit(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// INSERT, NAVY_FORMULA and PLICHE are handled the same way: the returned model replaces
		// the current one, and the result cells are redrawn.
		switch(requestCode){
		case INSERT:
			diarioMassa = (DiarioMassa) data.getExtras().getSerializable("diarioMassa");
			compilaRisultati();
			break;

		case UTENTE:
			String nomeUtente = data.getExtras().getString("nomeUtente");
			// An empty name or an id of 0 leaves the current value, so a pick that returns nothing
			// changes neither the label nor the id.
			if(!nomeUtente.equals(""))
				utente.setText(nomeUtente);

			int id = data.getExtras().getInt("idUtente");
			if(id != 0)
				diarioMassa.set_id_utente(id);
			break;

		case NAVY_FORMULA:
			diarioMassa = (DiarioMassa) data.getExtras().getSerializable("diarioMassa");
			compilaRisultati();
			break;

		case PLICHE:
			diarioMassa = (DiarioMassa) data.getExtras().getSerializable("diarioMassa");
			compilaRisultati();
			break;
		}
	}

	/**
	 * Percentages are printed as-is plus "%". Masses get one decimal in the default locale, so
	 * 72.46 becomes "72.5" (or "72,5" with a comma-decimal locale).
	 */
	private void compilaRisultati() {
		tvPerMassaGrassa.setText(String.valueOf(diarioMassa.getPER_MASSA_GRASSA()) + "%"); 
		tvPerMassaMagra.setText(String.valueOf(diarioMassa.getPER_MASSA_MAGRA()) + "%"); 

		tvMassaGrassa.setText(String.format("%.1f", Double.valueOf(diarioMassa.getMASSA_GRASSA()))); 
		tvMassaMagra.setText(String.format("%.1f", Double.valueOf(diarioMassa.getMASSA_MAGRA()))); 
	}

	/**
	 * Opens the editor for the current user in "EDIT" mode; no result is expected back.
	 */
	public void modificaUtente(View view) {
		Intent intent = new Intent(this, AnUtenteEdit.class);
		intent.putExtra("idUtente", diarioMassa.get_id_utente());
		intent.putExtra("tipoGestione", "EDIT");
		startActivity(intent);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);

		return true;
	}

	/**
	 * Shares a screenshot of the llMaschera view, labelled with the class name. Other items go to
	 * the superclass.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {		
		switch(item.getItemId()){
		case R.id.invia_screenshot:
			Util.condividiScreenshot(this.schermata, this.getClass().toString(), this);
			break;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;		    	 
	}

	/**
	 * Each of the three launchers passes the current model as an extra and waits for its
	 * replacement under its own request code.
	 */
	public void pliche(View view) {
		Intent intent = new Intent(this, DiarioPlicheEdit.class);
		intent.putExtra("diarioMassa", diarioMassa);
		startActivityForResult(intent, PLICHE);
	}

	public void insertManuale(View view) {
		Intent intent = new Intent(this, DiarioMassaInsert.class);
		intent.putExtra("diarioMassa", diarioMassa);
		startActivityForResult(intent, INSERT);
	}

	public void navyFormula(View view) {
		Intent intent = new Intent(this, DiarioMassaNavyFormula.class);
		intent.putExtra("diarioMassa", diarioMassa);
		startActivityForResult(intent, NAVY_FORMULA);
	}

	/**
	 * Kiwi gets the result first; the local handler runs only when Kiwi returns false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( !Kiwi.onActivityResult(this, requestCode, resultCode, data) ) {
			onActivityResultDiarioMassaEdit(requestCode, resultCode, data);
		}
	}

	/**
	 * Local setup runs before Kiwi.onCreate, so the layout and database already exist when Kiwi is
	 * called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateDiarioMassaEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : onCreateDialogDiarioMassaEdit(id);
	}

	/**
	 * If Kiwi has no dialog, this overload passes both arguments to the superclass rather than
	 * calling the local handler directly.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	}

	/**
	 * Local cleanup, which closes the database, the helper and the cursor, runs before
	 * Kiwi.onDestroy.
	 */
	@Override
	public void onDestroy() {
		onDestroyDiarioMassaEdit();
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
