/*
 * Lets the user edit an existing equipment entry or create a new one, storing its name in
 * TIPI_ATTREZZO and the user's weight settings (multiplier, bar weight, extra mass, step) in
 * SEGNAPESO_UTENTI. onCreate reads the serialized Attrezzo, binds the views, sets visibility and
 * fills the fields, in that order, because each step uses what the one before it set. salva
 * branches on TIPO_GESTIONE: "EDIT" updates both tables and then asks whether to copy the new
 * values into every exercise using this equipment, while "NEW" inserts rows into both tables and
 * closes. The two ContentValues fields are buffers shared by the save methods, and db and
 * sqliteHelper are inherited from GymmeActivity and closed in onDestroy.
 */
package brasatec.software.gymme.utente;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/** edit degli attrezzi dell'utente; se non è attrezzo custom si può modificare soltanto il moltiplicatore,il peso asta, il passo e la massa aggiuntiva; 
 * si può modificare anche il nome se l'attrezzo è custom */
public class AnUtenteAttrezzoEdit extends GymmeActivity {

	private TextView tvIconaOk,tvIconaAnnulla,tvTitolo,tvIconaSfondo,tvDescrizione,tvIcona,tvElimina;
	private Spinner spMoltiplicatore;
	private TextView tvAsta,tvPasso,tvMassa;
	/**
	 * Column buffer for TIPI_ATTREZZO, while cvSegna holds the SEGNAPESO_UTENTI columns;
	 * salvaModifiche clears both before filling them.
	 */
	private ContentValues cv = new ContentValues();
	private ContentValues cvSegna = new ContentValues();
	private Attrezzo attrezzo = new Attrezzo();
	/**
	 * Captured in initVal and used later as the WHERE key when the dialog propagates values to the
	 * exercise tables.
	 */
	private String indTipoAttrezzo;
	private View lledit;
	

	/**
	 * bundle must run before init, initVis and initVal, since all three read this.attrezzo, and
	 * init must run before initVis and initVal because they use the views it binds.
	 */
	protected void onCreateAnUtenteAttrezzoEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.an_utente_attrezzo_edit);
		schermata = findViewById(R.id.llMaschera);
		opzioni = new Opzioni(this);
    	setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		bundle();
		init();		
		initVis();
		initVal();
	}

	/**  eredita l'oggetto attrezzo completo dall'activity chiamante */
	private void bundle(){
		// The caller must put a serialized Attrezzo under the key "attrezzo"; it replaces the
		// empty instance created at field initialisation.
		this.attrezzo = (Attrezzo) getIntent().getExtras().getSerializable("attrezzo");
	}

	/** nasconde la scritta modifica se non è il caso e la descrizione se l'attrezzo non è custom */
	private void initVis(){
		// The edit area appears only when an existing entry that is also custom is being edited,
		// so new entries and built-in equipment both hide it.
		if (this.attrezzo.getTIPO_GESTIONE().equals("EDIT")&&this.attrezzo.getCUSTOM()){
			this.lledit.setVisibility(View.VISIBLE);
		}else{
			this.lledit.setVisibility(View.GONE);
		}

		// Only custom equipment shows the name field, which matches salvaModifiche writing the
		// name only when getCUSTOM() is true.
		if (this.attrezzo.getCUSTOM()){
			this.tvDescrizione.setVisibility(View.VISIBLE);
		}else{
			 this.tvDescrizione.setVisibility(View.GONE);
		}
	}

	/** dichiara gli oggetti della view */
	private void init(){
		this.tvIconaOk = (TextView) findViewById(R.id.tvIconaOk);
		this.tvIconaOk.setTypeface(fontIcone);
		this.tvIconaAnnulla = (TextView) findViewById(R.id.tvIconaAnnulla);
		this.tvIconaAnnulla.setTypeface(fontIcone);
		this.tvAsta = (TextView) findViewById(R.id.tvAsta); 
		this.tvPasso = (TextView) findViewById(R.id.tvPasso); 
		this.tvMassa =(TextView) findViewById(R.id.tvMassa);
		this.spMoltiplicatore = (Spinner) findViewById(R.id.spMoltiplicatore);
		this.tvIconaSfondo = (TextView) findViewById(R.id.tvIconaSfondo);
		this.tvIconaSfondo.setTypeface(fontIcone);
		this.tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		this.tvElimina  =(TextView) findViewById(R.id.tvElimina); 
		this.tvElimina.setTypeface(fontIcone);
		this.lledit = findViewById(R.id.lledit);
		this.tvDescrizione = (TextView) findViewById(R.id.tvDescrizione); 
		this.tvIcona = (TextView) findViewById(R.id.tvIcona);
		this.tvIcona.setTypeface(fontIcone);
	 }	

	/** inserisce i valori dell'attrezzo nella view */
	private void initVal(){
		this.tvTitolo.setText(this.attrezzo.getDES_TIPOATTREZZO());
		// The stored multiplier string is parsed as the spinner position, so "2" selects the third
		// item; a non-numeric value makes Integer.parseInt throw NumberFormatException and stops
		// onCreate.
		this.spMoltiplicatore.setSelection(Integer.parseInt(this.attrezzo.getVAL_MOLT_PESO()));
		this.tvMassa.setText(this.attrezzo.getVAL_MASSA_AGGIUNTIVA());
		this.tvAsta.setText(this.attrezzo.getVAL_PESO_ASTA());
		this.tvPasso.setText(String.valueOf(this.attrezzo.getVAL_PASSO()));
		this.indTipoAttrezzo = this.attrezzo.getIND_TIPOATTREZZO();
		// The name field starts with the same text as the title, and whatever it holds at save
		// time is written back as DES_TIPOATTREZZO.
		this.tvDescrizione.setText(this.attrezzo.getDES_TIPOATTREZZO());
		this.tvIcona.setText(this.attrezzo.iconaTtf(this));
	}

	/** bottone che registra le modifiche nel database; le modifiche possono essere applicate a tutti gli esercizi che usano quell'attrezzo
	 * @param view */	
	public void salva(View view){	
		// The two checks are independent, so a TIPO_GESTIONE that is neither "EDIT" nor "NEW"
		// saves nothing, yet the toast below still reports the changes as saved.
		if (this.attrezzo.getTIPO_GESTIONE().equals("EDIT")) salvaModifiche();
		if (this.attrezzo.getTIPO_GESTIONE().equals("NEW")) salvaNuovo(); 	
		Toast.makeText(this, this.getString(R.string.modifiche_salvate), Toast.LENGTH_LONG ).show();	
	}

	/** registra nel db le modifiche */
	private void salvaModifiche(){
		this.cv.clear();
		this.cvSegna.clear();
		// The name is written only for custom equipment, both to its TIPI_ATTREZZO row (whose _id
		// is the IND_TIPOATTREZZO value) and to the user's SEGNAPESO_UTENTI row.
		if (this.attrezzo.getCUSTOM()){
			this.cvSegna.put("DES_TIPOATTREZZO", this.tvDescrizione.getText().toString());
			this.cv.put("DES_TIPOATTREZZO", this.tvDescrizione.getText().toString());
			this.db.update("TIPI_ATTREZZO",this.cv, "_id = " + Integer.parseInt(this.attrezzo.getIND_TIPOATTREZZO()), null);
		}
		// The spinner's selected item id is stored as text, which is the value initVal later
		// parses back into a selection.
		this.cvSegna.put("VAL_MOLT_PESO", String.valueOf(this.spMoltiplicatore.getSelectedItemId()));
		this.cvSegna.put("VAL_PESO_ASTA", Util.nullStringToZero(this.tvAsta.getText().toString()));
		this.cvSegna.put("VAL_MASSA_AGGIUNTIVA", Util.nullStringToZero(this.tvMassa.getText().toString()));
		this.cvSegna.put("VAL_PASSO", Util.nullStringToZero(this.tvPasso.getText().toString()));
		// The per-user settings row is located by the attrezzo's own _id, not by IND_TIPOATTREZZO.
		this.db.update("SEGNAPESO_UTENTI",this.cvSegna, "_id = " + this.attrezzo.get_id(), null);
		/** siccome le modifiche si possono applicare a tutti gli esercizi, le  variabili da modificare sono:
		 * per tabella allenamenti_esercizi: peso_asta, massa_aggiuntiva, moltiplicatore e passo; per tabella esercizi: passo */
		this.dialogoModificaTuttiEsercizi(3);
	}

	/** registra i nuovi record nel db */
	private void salvaNuovo(){
		// The new _id comes from prossimoIdSegna, and TIPO_GESTIONE switches to "EDIT" on the
		// in-memory object only.
		this.attrezzo.set_id(this.attrezzo.prossimoIdSegna(this.db));
		this.attrezzo.setTIPO_GESTIONE("EDIT");
		this.contentGruppoAnag();
		this.contentGruppoSegna();
		// The equipment row is inserted before the user's settings row that refers to it by
		// IND_TIPOATTREZZO.
		this.db.insert("TIPI_ATTREZZO", null, this.cv);
		this.db.insert("SEGNAPESO_UTENTI", null, this.cvSegna);
		
		// Unlike an edit, a new entry closes at once, without the propagation dialog.
		this.finish();
		
	}

	/** metto i dati per tabella tipi_attrezzo in cv */
	private void contentGruppoAnag(){
		// _id is set equal to IND_TIPOATTREZZO, which is why salvaModifiche and elimina can
		// address the TIPI_ATTREZZO row by parsing IND_TIPOATTREZZO.
		this.cv.put("_id", attrezzo.getIND_TIPOATTREZZO());
		this.cv.put("IND_TIPOATTREZZO", attrezzo.getIND_TIPOATTREZZO());
		this.cv.put("DES_TIPOATTREZZO", this.tvDescrizione.getText().toString());
		this.cv.put("PRG_ORD", 0);
		// RISORSA is written only for custom equipment, so a new non-custom entry leaves that
		// column out of the insert.
		if (attrezzo.getCUSTOM()) this.cv.put("RISORSA", "attrezzi_custom");
	}

	/** metto in cvSegna i dati per la tabella segnapeso_utenti */
	private void contentGruppoSegna(){
		// The settings row is always written for _id_user 1.
		this.cvSegna.put("_id_user", 1);
		this.cvSegna.put("IND_TIPOATTREZZO", attrezzo.getIND_TIPOATTREZZO());
		this.cvSegna.put("DES_TIPOATTREZZO", this.tvDescrizione.getText().toString());
		this.cvSegna.put("VAL_MOLT_PESO", String.valueOf(this.spMoltiplicatore.getSelectedItemId()));
		this.cvSegna.put("VAL_PESO_ASTA", Util.nullStringToZero(this.tvAsta.getText().toString()));
		this.cvSegna.put("VAL_MASSA_AGGIUNTIVA", Util.nullStringToZero(this.tvMassa.getText().toString()));
		this.cvSegna.put("VAL_PASSO", Util.nullStringToZero(this.tvPasso.getText().toString()));	
	}

	/** elimina l'attrezzo se cancellabile e termina l'activity */
	public void elimina(View view){
		// Deletion goes ahead only when attrezzoCancellabile approves this IND_TIPOATTREZZO;
		// otherwise the screen stays open and shows a refusal message.
		if(this.attrezzo.attrezzoCancellabile(this.sqliteHelper,Integer.parseInt(this.attrezzo.getIND_TIPOATTREZZO()))){
			this.attrezzo.eliminaAttrezzo(db);
			Toast.makeText(this, this.getString(R.string.attrezzo_eliminato), Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			Toast.makeText(this, this.getString(R.string.impossibile_cancellare_attrezzo), Toast.LENGTH_LONG).show();
		}
	}

	public void annulla(View view){
		 this.finish();
	}

	 /** dialogo di richiesta applicazione delle modifiche a tutti gli esercizi che usano l'attrezzo */
	 private void dialogoModificaTuttiEsercizi(double val_messaggio) {	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String txt = null;
			if (val_messaggio==3) txt = this.getString(R.string.modifica_esercizi_attrezzo);
			builder.setMessage(txt);
			builder
				.setTitle(R.string.modifica)
				.setIcon(R.drawable.icona_wizard)
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {				
						// On "yes", every ALLENAMENTI_ESERCIZI row with this IND_TIPOATTREZZO
						// receives the form's current mass, multiplier, bar weight and step, read
						// from the views at click time and passed as bound parameters.
						db.execSQL("UPDATE ALLENAMENTI_ESERCIZI" +
								" SET VAL_MASSA_AGGIUNTIVA = ?, VAL_MOLT_PESO = ?, VAL_PESO_ASTA = ?, VAL_PASSO = ?" +
								" WHERE IND_TIPOATTREZZO = ?",
								new Object[]{
									String.valueOf(Util.nullStringToZero(tvMassa.getText().toString())),
									String.valueOf(spMoltiplicatore.getSelectedItemId()),
									String.valueOf(Util.nullStringToZero(tvAsta.getText().toString())),
									String.valueOf(Util.nullStringToZero(tvPasso.getText().toString())),
									String.valueOf(indTipoAttrezzo)});
						// ESERCIZI stores only the step, so it is the only column copied there.
						db.execSQL("UPDATE ESERCIZI" +
								" SET VAL_PASSO = ?" +
								" WHERE IND_TIPOATTREZZO = ?",
								new Object[]{
									String.valueOf(Util.nullStringToZero(tvPasso.getText().toString())),
									String.valueOf(indTipoAttrezzo)});
						// The activity closes after both updates, just as it does on "no", so
						// every answer ends the screen.
						finish();
					}									
				})
				.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						finish();
					}
				});
			AlertDialog alertDialog = builder.create(); 
			alertDialog.show();
		}

	protected void onDestroyAnUtenteAttrezzoEdit() {		
		super.onDestroy();
		// Closes the inherited database before its helper.
		db.close();
		sqliteHelper.close();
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
		// Kiwi sees the result first, and the superclass is called only when Kiwi reports it did
		// not handle the result.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Runs this screen's setup before Kiwi's onCreate hook.
		onCreateAnUtenteAttrezzoEdit(bundle);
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
		// The database is closed by the screen's own cleanup before Kiwi's hook runs.
		onDestroyAnUtenteAttrezzoEdit();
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
