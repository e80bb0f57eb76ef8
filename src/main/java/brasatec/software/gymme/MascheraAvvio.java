/*
 * Builds and drives the app's main screen: it opens one writable database handle, reads the active
 * training and the next sheet to perform, and fills a header and several count labels from it.
 * Each button handler starts another activity or a menu dialog, passing the shared `all` and
 * `DatiScheda` objects where execution needs them. When the activity is opened with a data URI, a
 * dialog offers to import a training or its sheets from a file. On destroy it can copy the
 * database file to external storage before closing the handle. The real lifecycle overrides at the
 * end call the `...MascheraAvvio` methods, which call `super` themselves, and then forward the
 * event to Kiwi.
 */
package brasatec.software.gymme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import brasatec.software.gymme.allenamenti.AllenamentiLista;
import brasatec.software.gymme.allenamenti.AllenamentiListaImportSchede;
import brasatec.software.gymme.allenamenti.AllenamentiOfflineHelper;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.AllenamentoImport;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.anagrafichedibase.EserciziLista;
import brasatec.software.gymme.anagrafichedibase.GruppiMuscolariLista;
import brasatec.software.gymme.calendario.CalendarioAttivita;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.StatisticheGenerali;
import brasatec.software.gymme.diari.attivita.TipiAttivitaLista;
import brasatec.software.gymme.esecuzioneallenamento.SchedeListaEsecuzione;
import brasatec.software.gymme.esecuzioneallenamento.UnaRipetizione;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.preferences.Preferences;
import brasatec.software.gymme.utente.AnUtenteAttrezziPesi;
import brasatec.software.gymme.utente.AnUtenteEdit;
import brasatec.software.gymme.utente.AnUtentiLista;
import brasatec.software.gymme.util.Util;

	// MASCHERA PRINCIPALE DI GYMME
	
    public class MascheraAvvio extends Activity {
	
    //CAMPI E OGGETTI
    private GymmeDB sqliteHelper;
    /**
     * Opened once in onCreateMascheraAvvio and shared by every query method and menu dialog; it
     * stays open until onDestroyMascheraAvvio closes it together with the helper.
     */
    private SQLiteDatabase db;
    private View rlEsecuzioneAllenamento;
    private TextView tvAllenamento;
    private TextView tvSettimana;
    private TextView tvProssimaScheda;
    private TextView tvDurataPrevista;
    private Animation animazioneEsecuzione;
    private TextView tvStatGenerali;
    private TextView tvCondividi;
    private TextView tvOpzioni;
    private TextView tvTitoloGymme;
    private TextView tvArchivioAllenamenti;
    private TextView tvArchivioAllenamenti_label;
    private TextView tvCronometri;
    private TextView tvEsercizi;
    private TextView tvEsercizi_label;
    private TextView tvGruppi;
    private TextView tvTipiAttivita;
    private TextView tvUtentiPt_label;
    private TextView tvUtentiPt;
    private Opzioni opzioni;
    private TextView tvNew;
    private TextView tvNuovoAllenamento;
    private TextView tvGrafici;
    private TextView tvDiari;
    private TextView tvCalendarioAttivita;
    private TextView tvMassimale;
    private TextView tvUtente;
    private TextView tvUtente_label;
    private Intent calendarioMensile;
    private Calendar oggi;
    private TextView tvAttrezzi;
    private TextView tvEsecuzione;
    /**
     * Written only by etiAllenamenti; infoAllenamentoAttivo reads it to decide whether an active
     * training exists, so its value is whatever the last count stored.
     */
    private int numeroAllenamenti;
	private int numeroEsercizi;
	private String descrizioneAllenamentoAttivo;
	private int settimanaAttuale;
	private int settimaneTotali;
	int idAllenamentoAttivo;
	/**
	 * Key of the active training, used to filter ALLENAMENTI_SCHEDE in every query of
	 * infoProssimaScheda; it is null until an active training has been read.
	 */
	private String prgAllAttivo;
	private String descrizioneProssimaScheda;
	/**
	 * Sheet number to run next, computed in infoProssimaScheda; it wraps back to 1 after the last
	 * sheet.
	 */
	private int prossimaScheda;
	private int ultimaSchedaFatta;
	private int numTotaleSchede;
	private String durataPrevistaProssimaScheda;
	/**
	 * True when no training was found; esecuzioneScheda then shows a toast instead of starting
	 * execution.
	 */
	private boolean nessunAllenamento = false;
	private View llUtentiPt;
	private Licenza licenza = new Licenza();
	private View schermata; // SCREENSHOT
	private Aiuti aiuti;
	/**
	 * Filled from the active training row and sent to the execution screen; openWoAllenamenti also
	 * changes fields on this same object before passing it on.
	 */
	private AllenamentoDTO all;
	/**
	 * Filled from the next sheet's row and passed as the "scheda" extra when execution starts.
	 */
	private Scheda DatiScheda= new Scheda();
	    
	   /**
	    * The window features are requested before setContentView, because Android rejects
	    * requestWindowFeature once content has been set.
	    */
	   public void onCreateMascheraAvvio(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);     
	        
	        opzioni =  new Opzioni(this); 
	        // Orientation comes from the saved options and is applied again in every resume, so a
	        // change made in the preferences takes effect on return.
	        this.setRequestedOrientation(opzioni.orientamentoLayoutParametro());
	        this.getWindow().getAttributes().windowAnimations = R.style.animMaschere;
	        setContentView(R.layout.maschera_avvio);
	        
	        schermata = findViewById(R.id.llMascheraPrincipale); // PER SCREENSHOT 
	                
	        sqliteHelper = new GymmeDB(this);	
	        // The handle is kept in a field rather than reopened, and every query below runs on
	        // it.
	        db = sqliteHelper.getWritableDatabase();
	        all = new AllenamentoDTO();
	        
	        aiuti = new Aiuti (this);
	        
	        // SE PRIMO AVVIO 
	        if (aiuti.primoAvvio()){
	        // The wizard is started, but onCreate keeps running, so this screen is still built
	        // behind it.
	        Intent i = new Intent(this, WizPrimoAvvio.class);
	        startActivity(i);
	        }
	        
	        // INIZIALIZZA LE VARIABILI
	        init();	        
	        
	        // INIZIALIZZA LE PREFERENZE DI DEFAULT
	        opzioni.inizializzaPreferenze();
	        
	        // INIZIO SUONO ALLARME
	        opzioni.suonoAllarme();
	        
	        // TROVA ALLENAMENTO ATTIVO
	       infoAllenamentoAttivo(); 
	       
	       // TROVA PROSSIMA SCHEDA
	       infoProssimaScheda();
	       
	       // INFO SULL'ALLENAMENTO ATTIVO
	       intestazione();
	       
	       // ETICHETTE ALLENAMENTI
	       etiAllenamenti();
	       
	       // ETICHETTE DI ESERCIZI E GRUPPI
	       etiEsercizi();
	       
	       //etichetta utenti
	       etiUtenti();
	       
	       // LANCIA IMPORTAZIONE DELL'ALLENAMENTO
	       importAllenamento();
	       
} //CORPO METODO ONCREATE
	   
	// INIZIALIZZA LE VARIABILI
	   private void init(){	

		   //  Recupero i campi e recupero da loro il valore
			   rlEsecuzioneAllenamento = findViewById(R.id.rlEsecuzioneAllenamento);
		       // Icon views get the icon font from Util.fontIcone; the label views only receive
		       // plain text with counts, so they keep the default typeface.
		       tvAllenamento = (TextView) findViewById (R.id.tvAllenamento);
		       tvSettimana = (TextView) findViewById (R.id.tvSettimana);
		       tvProssimaScheda = (TextView) findViewById (R.id.tvProssimaScheda);
		       tvDurataPrevista = (TextView) findViewById (R.id.tvDurataPrevista);
		       // Loaded once here; intestazione starts it on the header each time the header is
		       // refreshed.
		       animazioneEsecuzione =  AnimationUtils.loadAnimation(this, R.anim.esec_bell);
		       
		       tvStatGenerali = (TextView) findViewById (R.id.tvStatGenerali);
		       tvStatGenerali.setTypeface(Util.fontIcone(this));
		       
		       tvCondividi =  (TextView) findViewById (R.id.tvCondividi);
		       tvCondividi.setTypeface(Util.fontIcone(this));
		       
		       tvOpzioni = (TextView) findViewById (R.id.tvOpzioni);
		       tvOpzioni.setTypeface(Util.fontIcone(this));
		       
		       tvTitoloGymme = (TextView) findViewById (R.id.tvTitoloGymme);
		       tvTitoloGymme.setTypeface(Util.fontIcone(this));
		       Util.gradTestoArancione(tvTitoloGymme);
		        
		       tvNuovoAllenamento = (TextView) findViewById (R.id.tvNuovoAllenamento);
		       tvNuovoAllenamento.setTypeface(Util.fontIcone(this));
		       
		       tvArchivioAllenamenti = (TextView) findViewById (R.id.tvArchivioAllenamenti);
		       tvArchivioAllenamenti.setTypeface(Util.fontIcone(this));
		       
		       tvArchivioAllenamenti_label = (TextView) findViewById (R.id.tvArchivioAllenamenti_label);
		       
		       tvCalendarioAttivita = (TextView) findViewById (R.id.tvCalendarioAttivita);
		       tvCalendarioAttivita.setTypeface(Util.fontIcone(this));
		       
		       tvDiari = (TextView) findViewById (R.id.tvDiari);
		       tvDiari.setTypeface(Util.fontIcone(this));
		       
		       tvGrafici = (TextView) findViewById (R.id.tvGrafici);
		       tvGrafici.setTypeface(Util.fontIcone(this));
		       
		       tvMassimale = (TextView) findViewById (R.id.tvMassimale);
		       tvMassimale.setTypeface(Util.fontIcone(this));
		       
		       tvCronometri = (TextView) findViewById (R.id.tvCronometri);
		       tvCronometri.setTypeface(Util.fontIcone(this));	       
		       
		       tvEsercizi = (TextView) findViewById (R.id.tvEsercizi);
		       tvEsercizi.setTypeface(Util.fontIcone(this));
		       
		       tvEsercizi_label = (TextView) findViewById (R.id.tvEsercizi_label);	       
		       
		       tvGruppi = (TextView) findViewById (R.id.tvGruppi);
		       tvGruppi.setTypeface(Util.fontIcone(this));
		       
		       tvTipiAttivita = (TextView) findViewById (R.id.tvTipiAttivita);
		       tvTipiAttivita.setTypeface(Util.fontIcone(this));
		       
		       tvUtente = (TextView) findViewById (R.id.tvUtente);
		       tvUtente.setTypeface(Util.fontIcone(this));
		       
		       tvUtente_label = (TextView) findViewById (R.id.tvUtente_label);
		       
		       tvUtentiPt = (TextView) findViewById (R.id.tvUtentiPt);
		       tvUtentiPt.setTypeface(Util.fontIcone(this));
		       
		       tvUtentiPt_label = (TextView) findViewById (R.id.tvUtentiPt_label);
		       llUtentiPt = findViewById (R.id.llUtentiPt);		       
		       	       
		       tvNew = (TextView) findViewById (R.id.tvNew);
		       
		       tvAttrezzi = (TextView) findViewById (R.id.tvAttrezzi);
		       tvAttrezzi.setTypeface(Util.fontIcone(this));
		       
		       tvEsecuzione = (TextView) findViewById (R.id.tvEsecuzione);
		       tvEsecuzione.setTypeface(Util.fontIcone(this));		       
		       
		       // initVis runs last because it needs llUtentiPt, tvUtente_label and tvNew, which
		       // are bound above.
		       initVis();
	   }
	   
	   /**
	    * Called from init and again on every resume, so switching personal trainer mode or
	    * generating new plans shows up without recreating the activity.
	    */
	   private void initVis(){
		// SE IN PERSONAL TRAINER MODE
	       if (opzioni.ptMode()){
	    	   // In personal trainer mode the client list section appears, and the user label
	    	   // reads as the trainer's own data.
	    	   llUtentiPt.setVisibility(View.VISIBLE);   
	    	   tvUtente_label.setText(this.getString(R.string.dati_personal_trainer)); 
	       } else {
	    	   llUtentiPt.setVisibility(View.GONE);   
	    	   tvUtente_label.setText(this.getString(R.string.dati_utente_principale));
	       }
		   
		  // SE NON CI SONO ALLENAMENTI GENERATI DA PIANIFICAZIONI INVISIBILE 
	       if (AllenamentiOfflineHelper.esisteNuovo(db))
	       tvNew.setVisibility(View.VISIBLE);
	       else
	       tvNew.setVisibility(View.GONE);       
	   }
	   
	   // TROVA L'ALLENAMENTO ATTIVO 
       private void infoAllenamentoAttivo(){
    
        //CERCA L'allenamento ATTIVO
    	Cursor allenamentoAttivo = db.rawQuery( "SELECT * FROM ALLENAMENTI ORDER BY FLG_ATTIVO DESC", null);
    	
    	//allenamento ATTIVO TROVATO
    	if (numeroAllenamenti > 0) {
    	
    	// Sorting by FLG_ATTIVO descending puts the flagged row first. If no row is flagged, the
    	// first row is still read, as long as the count says trainings exist.
    	allenamentoAttivo.moveToFirst();
    	//valorizzo le variabili
    	idAllenamentoAttivo = allenamentoAttivo.getInt (allenamentoAttivo.getColumnIndex("_id"));
		// PRG_ALL is the key infoProssimaScheda uses next, so this method must run before it.
		prgAllAttivo = allenamentoAttivo.getString(allenamentoAttivo.getColumnIndex("PRG_ALL"));
		// The week columns are read as doubles and truncated by the cast, e.g. 3.0 becomes 3,
		// which intestazione then shows as "3/8".
		settimanaAttuale = (int) allenamentoAttivo.getDouble(allenamentoAttivo.getColumnIndex("NUM_SETT_ATT"));
   	    settimaneTotali = (int) allenamentoAttivo.getDouble(allenamentoAttivo.getColumnIndex("NUM_SETT"));
		descrizioneAllenamentoAttivo = allenamentoAttivo.getString(allenamentoAttivo.getColumnIndex("DES_ALL"));
		
		// PER PASSARE INFO UTILI IN ESECUZIONE
		all.val(allenamentoAttivo);
		// all.val reads the cursor while it sits on the first row, so the close has to come after
		// it.
		allenamentoAttivo.close();
		nessunAllenamento = false;
    	}// FINE SE ESISTE ALLENAMENTO ATTIVO
    	
    	// ALLENAMENTO ATTIVO NON TROVATO
    	else {	
    	allenamentoAttivo.close();
    	// In this branch the other fields keep their earlier values, which are null or 0 on the
    	// first run.
    	nessunAllenamento = true;
    	}   	
       }
        
       // TROVA LA PROSSIMA SCHEDA DA ESEGUIRE IN BASE ALL'UTLIMA SCHEDA FATTA
       private void infoProssimaScheda(){  
           
       // CERCA L'ULTIMA SCHEDA FATTA
       Cursor UltimaSchedaFatta = db.rawQuery( "SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE PRG_ALL='"+ 
   			prgAllAttivo+ "' AND FLG_DONE=1", null);
       
       //ESISTE ALMENO UNA SCHEDA FATTA
       		if (UltimaSchedaFatta.getCount()>0){
       			// Only the first matching row is taken; the query has no ORDER BY, so that row's
       			// order is whatever SQLite returns.
       			UltimaSchedaFatta.moveToFirst();
       			ultimaSchedaFatta = UltimaSchedaFatta.getInt(UltimaSchedaFatta.getColumnIndex("PRG_SCHEDA"));
       		}
       //NESSUNA SCHEDA FATTA
       		else {
       			// A value of 0 means no sheet is done yet, which makes the computation below
       			// choose sheet 1.
       			ultimaSchedaFatta = 0;

       		}
 		   // Closed before the next query so only one cursor from this method is open at a time.
 		   UltimaSchedaFatta.close();
       
       // CERCA IL NUMERO DI SCHEDE TOTALI
      Cursor NumTotaleSchedeRow = db.rawQuery("SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE PRG_ALL='"+ 
       		prgAllAttivo + "'", null);
       //ESISTE SCHEDE 
      if (NumTotaleSchedeRow.getCount()>0) {
       		NumTotaleSchedeRow.moveToFirst();
       		// The row count is the number of sheets. When the training has no sheets this is
       		// skipped, and numTotaleSchede keeps its earlier value (0 on the first run).
       		numTotaleSchede = NumTotaleSchedeRow.getCount();
      }
       
       // CALCOLO LA PROSSIMA SCHEDA
	       if (ultimaSchedaFatta == numTotaleSchede){
	    	   // Wraps around: with 4 sheets and sheet 4 done, the next is 1; with none done and 0
	    	   // sheets, 0 equals 0, so it is also 1.
	    	   prossimaScheda = 1;
	    	   }
	       else {
	       // For example, with 4 sheets and sheet 2 done, the next sheet is 3.
	       prossimaScheda = ultimaSchedaFatta +1;
	       }
       NumTotaleSchedeRow.close();
       
       // PRENDE I DATI SULLA PROSSIMA SCHEDA
       Cursor ProssimaSchedaRow = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE PRG_ALL='"+ 
       		prgAllAttivo + "'"+
       		" AND PRG_SCHEDA="+prossimaScheda,null);
       //ESISTE LA SCHEDA SU CUI SI STA LAVORANDO
       if (ProssimaSchedaRow.getCount()>0) {
            // The columns are read while the cursor sits on the single sheet that matches the
            // training key and prossimaScheda.
            ProssimaSchedaRow.moveToFirst();
       		descrizioneProssimaScheda = ProssimaSchedaRow.getString(ProssimaSchedaRow.getColumnIndex("DES_SCHEDA"));
       		durataPrevistaProssimaScheda = ProssimaSchedaRow.getString(ProssimaSchedaRow.getColumnIndex("TMP_DURATA_PREV_DES"));
       		// The Scheda object reads the same row so the execution screen gets the whole sheet,
       		// not just the two strings shown in the header.
       		DatiScheda.valorizzaDati(ProssimaSchedaRow);
       }
       // If no row matched, the description, the duration and DatiScheda keep their previous
       // values.
       ProssimaSchedaRow.close();
       }
       
       // SCRIVE LE INFO SULL'ALLENAMENTO ATTIVO NELL'INTESTAZIONE 
       private void intestazione(){    	   

           // Shows only what infoAllenamentoAttivo and infoProssimaScheda stored, so it must be
           // called after both.
           tvAllenamento.setText(descrizioneAllenamentoAttivo);
           
           tvSettimana.setText(settimanaAttuale+"/"+settimaneTotali);
           
           tvProssimaScheda.setText(descrizioneProssimaScheda);
          
           // The duration string is shown exactly as stored in TMP_DURATA_PREV_DES; it is not
           // reformatted here.
           tvDurataPrevista.setText(durataPrevistaProssimaScheda);
           
           // AVVIA L'ANIMAZIONE NELL'INTESTAZIONE
           rlEsecuzioneAllenamento.startAnimation(animazioneEsecuzione);
       }
       
       
       // GENERA L'ETICHETTA NEL STASTO SI GESTIONE
	    private void etiAllenamenti(){   	
	    
	    // Conteggio dalla tabella degli allenamenti
	    Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI", null);
	        	
	    // Only the row count is used; every column is selected but none is read.
	    numeroAllenamenti = c.getCount();
	    
	    c.close();
	    
	    // Produces the label followed by the count in brackets, e.g. "(5)" with five rows.
	    tvArchivioAllenamenti_label.setText(getString(R.string.allenamenti) +" ("+String.valueOf(numeroAllenamenti)+")"); 
	    	
	    }
	    
	 // GENERA LE ETICHETTE DEGLI ESERCIZI
	    private void etiEsercizi(){    	
	    
	  //conteggio esercizi dal DB
	    Cursor c = db.rawQuery("SELECT * FROM ESERCIZI", null);
	        	
	    // Same counting pattern as etiAllenamenti; the count is kept in numeroEsercizi.
	    numeroEsercizi = c.getCount();
	    
	    c.close();
	    
	    tvEsercizi_label.setText(getString(R.string.esercizi) +" ("+String.valueOf(numeroEsercizi)+")");	      	
	    }
	    
	 //GENERA L'ETICHETTA NELLA SEZIONE DATI PERSONIA TRAINER
	    private void etiUtenti(){
	    	
	    //Conteggio tabella utents
	    Cursor c = db.rawQuery("SELECT * FROM UTENTI", null);
	    
	    // Kept local because nothing else in this class needs the number of users.
	    int n = c.getCount();
	    	
	    c.close();
	    
	    // Only onCreate calls etiUtenti, so this label shows the count from when the activity was
	    // created.
	    tvUtentiPt_label.setText(getString(R.string.lista_utenti_personal) +" ("+String.valueOf(n)+")");	
	    }
	    
	    
//	    INTENT ESECUZIONE   
	    public void esecuzioneScheda (View view){
	    	// SE NON CI SONO ALLENAMENTI LANCIA L'AVVISO
	    	if (nessunAllenamento){
	    	// Shown instead of navigating, so the execution screen is never opened without an
	    	// active training.
	    	Toast.makeText(this, getString(R.string.nessun_allenamento), Toast.LENGTH_LONG).show();
	    	} // SE C'E' UN ALLENAMENTO ATTIVO LANCIA LA MASCHERA
	    	
	    	else{
	    	// The sheet and the training travel as extras, so the objects must be serializable or
	    	// parcelable for putExtra to accept them.
	    	Intent i = new  Intent(this, SchedeListaEsecuzione.class);
	    	i.putExtra("scheda", DatiScheda);
	    	i.putExtra("allenamento", all);
	    	startActivity(i);
	    	}
	    }
	    
//	    INTENT APRI ALLENAMENTI
	    public void openWoAllenamenti (View view){
	    	Intent i = new  Intent(this, AllenamentiLista.class);
	    	// These setters change the shared `all` object, so a later esecuzioneScheda call sends
	    	// it with TIPO_GESTIONE "EDIT" and ID_UTENTE 0.
	    	all.setTIPO_GESTIONE("EDIT");
	    	all.setID_UTENTE(0);
	    	i.putExtra("DatiAllenamento", all);
	    	startActivity(i);
	        }
	    
	    
//	    INTENT APRI DIARI E STATISTICHE DAL MENU
	    public void apriMenuDiariStatistiche (View view){
	    	DialoghiMenu diariStat = new DialoghiMenu(this);
	    	// The menu is built with this activity's open database handle, so it relies on db not
	    	// being closed yet.
	    	diariStat.menuDiariStat(db).show();
	        }
	    
	  //INTENT OPZIONI
	    public void openPreferences (View view){
	    	Intent i = new  Intent(this, Preferences.class);
	    	startActivity(i);
	        }
	    
	  //INTENT CRONOMETRI
	    public void openCronometri (View view){
	    	Intent i = new  Intent(this, Cronometri.class);
	    	startActivity(i);
	        }
	    
	  //INTENT ESERCIZI
	    public void apriEsercizi (View view){
	    	Intent i = new  Intent(this, EserciziLista.class);
	    	startActivity(i);
	        }
	    
	    //INTENT MASSIMALE
	    public void apriMassimale (View view){
	    	// In the free edition a dialog from Licenza is shown instead of the one-rep-max
	    	// screen.
	    	if (licenza.getGYMME_FREE()) {
	            Dialog mDialogoAnteprima = licenza.dialogoPro(this, getString(R.string.licenza_massimali));
	            mDialogoAnteprima.show();
	        }
	        else {
	    	Intent i = new  Intent(this, UnaRipetizione.class);
	    	// Starting weight 0 is sent as an int extra.
	    	i.putExtra("peso", 0);
	    	startActivity(i);
	        }    	
	    }
	    	    
	    
	    //INTENT NUOVO ALLENAMENTO
	    public void inserisciNuovoAllenamentoWizard  (View view){
	    	DialoghiMenu nuovoAll = new DialoghiMenu(this);
	    	// Same pattern as the diaries menu: DialoghiMenu builds the dialog from the open
	    	// database.
	    	nuovoAll.menuNuovoAll(db).show();
	        }    
	   

	    //SI APRE QUESTO METODO NEL DISTRUGGERE L'ACTIVITY
	    protected void onDestroyMascheraAvvio() {
	    // super.onDestroy is called here, so the onDestroy override must not call it again.
	    super.onDestroy();   

	    //BACKUP AUTOMATICO SE IMPOSTATO
	    if (opzioni.autoBackup()){
	  
	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();

	        // If external storage is not writable, the backup is skipped with no toast.
	        if (sd.canWrite()) {
	          String percorsoDBAttuale = "//data//" + getPackageName().toString()
	              + "//databases//GYMMEPPC.sqlite";             
	          String dirGymme = "Gymme";
	          // The suffix from opzioni.nomeFileBackup sits between GYMMEPPC and .sqlite. Equal
	          // suffixes reuse a name, and FileOutputStream then overwrites that earlier file.
	          String percorsoDBBackup = "GYMMEPPC"+ opzioni.nomeFileBackup() +".sqlite";
	          File directoryGymme = new File(sd, dirGymme);
	         
	          // Creo la directory se non esiste
	          directoryGymme.mkdirs();

	          // The database is where the app keeps it, not under a fixed /data/data path.
	          File dbAttuale = getDatabasePath("GYMMEPPC.sqlite");
	          // The backup goes into the Gymme folder created just above on external storage.
	          File dbBackup = new File(sd +"//"+ dirGymme, percorsoDBBackup);

	          FileChannel src = new FileInputStream(dbAttuale).getChannel();
	          FileChannel dst = new FileOutputStream(dbBackup).getChannel();
	          // Copies src.size() bytes from the live database file into the backup, starting at
	          // position 0.
	          dst.transferFrom(src, 0, src.size());
	          src.close();
	          dst.close();

	          // The toast includes the full backup path so the user can find the file.
	          Toast.makeText(this, getString(R.string.backup_creato) + dbBackup.toString(), Toast.LENGTH_LONG).show();
	        }
	      } catch (Exception e) {
	        // Any failure while copying ends here, and the exception text is added to the message.
	        Toast.makeText(this, getString(R.string.sd_non_accessibile)+ " "+ e.toString(), Toast.LENGTH_LONG).show();
	      }    
	    }   
	    //FINE BACKUP AUTOMATICO
	    
	  	sqliteHelper.ripristinaAiutiFineSessione();
	    // The handle and the helper are closed last, after the copy and after
	    // ripristinaAiutiFineSessione has used the still-open helper.
	    db.close();
	    sqliteHelper.close();
	}
	 // SI APRE QUESTO METODO ALL',AVVIO DELL'ACTIVITY
	 protected void onResumeMascheraAvvio() {
		// super.onResume is called here, so the onResume override forwards only to Kiwi.
		super.onResume();
		// ORIENTATION
		this.setRequestedOrientation(opzioni.orientamentoLayoutParametro()); 
		// AGGIORNAMENTI METODI
		etiAllenamenti();
		infoAllenamentoAttivo();
		infoProssimaScheda();
		intestazione();
		etiEsercizi();
		// Rerun so personal trainer mode and the "new" marker follow any change made in other
		// screens.
		initVis();
	}
	 
	// INTENT OPZIONI E IMPOSTAZIONI
	 public void apriOpzioni(View view){
		 // Opens the same Preferences screen as openPreferences.
		 Intent i = new  Intent(this, Preferences.class);
		 startActivity(i);
	 }
	 
	 // IMPORT DELL'ALLENAMENTO SE LANCIATO DA ESTERNO 
	 private void importAllenamento(){
		    Intent importAllenamento = getIntent();
		    // A URI is present only when the activity was opened with data, such as a shared
		    // training file; a normal launch has none and shows no dialog.
		    if (importAllenamento.getData() != null)
		    	dialogoImportAllenamento();
		    				
	 }
	 
	 //DIALOGO IMPORT ALLENAMENTO
	 private void dialogoImportAllenamento(){
		 // All controls below come from the importa_allenamento layout, and the listeners close
		 // over this dialog to dismiss it.
		 final Dialog dialog = new Dialog (this);
		 dialog.setContentView(R.layout.importa_allenamento);
		 dialog.setTitle(getString(R.string.importazione));
		 
		 final TextView tvIconaOk = (TextView) dialog.findViewById(R.id.tvIconaOk);
		 tvIconaOk.setTypeface(Util.fontIcone(this));
		 View llSalva = dialog.findViewById(R.id.llSalva);
		 TextView tvTestoImport = (TextView) dialog.findViewById(R.id.tvTestoImport);
		 final CheckBox cbAttivaAllenamento = (CheckBox) dialog.findViewById(R.id.cbAttivaAllenamento);
		 cbAttivaAllenamento.setChecked(false);
		 
		 // STUDIO COME RECUPERARE IL FILE
		 String percorsoFileDaImportare = getIntent().getData().getEncodedPath();
		 // The URI's path is first tried directly as a local file, which works when it points to a
		 // readable file.
		 File allImportAttach = new File(percorsoFileDaImportare);
		 File allImport; 
		
		 // CONTROLLO SE E' UN ALLEGATO O DA SD
		 if (allImportAttach.isFile() && allImportAttach.canRead()){
			 // A readable attachment path is used as is, and the fallback below is skipped.
			 allImport = allImportAttach;
		 }	 
		 else {
		 // Otherwise the file is looked for as WOSHARE.gymme in the Download folder on external
		 // storage, whether or not it exists there.
		 File sd = Environment.getExternalStorageDirectory();
         String dirGymme = "Download";
         File directoryGymme = new File(sd, dirGymme);
         String percorsoDBBackup = "WOSHARE.gymme";
         File allDaImportare = new File(directoryGymme, percorsoDBBackup);
         allImport = allDaImportare;
		 }
		 // IMPORTA ALLENAMENTO
		 final View llImportaAllenamento = dialog.findViewById(R.id.llImportaAllenamento);
		 final TextView tvImportaAllenamento = (TextView) dialog.findViewById(R.id.tvImportaAllenamento);
		 tvImportaAllenamento.setTypeface(Util.fontIcone(this));
		 // A final copy is needed because the anonymous listeners below can capture only final or
		 // effectively final locals.
		 final File file = allImport;
		 llImportaAllenamento.setOnClickListener(new View.OnClickListener() {	 
		        public void onClick(View v) {
		        	// The checkbox is read at click time, so its state when tapped decides whether
		        	// the imported training becomes active.
		        	AllenamentoImport importazione = new AllenamentoImport(MascheraAvvio.this, file, cbAttivaAllenamento.isChecked());
		        	importazione.execute();
		        	// The count label is refreshed right after execute() returns.
		        	etiAllenamenti();
		        	dialog.dismiss();
		        	}
		      });	
		 // IMPORTA SCHEDE
		 View llImportaSchede = dialog.findViewById(R.id.llImportaSchede);
		 final TextView tvImportaSchede = (TextView) dialog.findViewById(R.id.tvImportaSchede);
		 tvImportaSchede.setTypeface(Util.fontIcone(this));     
	        llImportaSchede.setOnClickListener(new View.OnClickListener() {	 
	            public void onClick(View v) {  
	            	// SE FREE E NON HA SBLOCCATO SCHEDE
	            	if (licenza.getGYMME_FREE() && (!licenza.getUTENTE_SPECIALE(MascheraAvvio.this))) {
	                    Toast.makeText(MascheraAvvio.this, getString(R.string.licenza_solo_schede), Toast.LENGTH_LONG).show();
	                }
	                else {
			    	Intent i = new  Intent(MascheraAvvio.this, AllenamentiListaImportSchede.class);
			    	// A File can be put in an extra because it is Serializable.
			    	i.putExtra("allImport", file);
			    	startActivity(i);
			    	etiAllenamenti();
	                }
			    	// The dialog is dismissed on both branches, including when the import is
			    	// refused.
			    	dialog.dismiss();
	            }
	        });	
	        
	     // ANNULLA
		 View llAnnulla = dialog.findViewById(R.id.llAnnulla);
		 final TextView tvAnnulla = (TextView) dialog.findViewById(R.id.tvAnnulla);
		 tvAnnulla.setTypeface(Util.fontIcone(this));
		 llAnnulla.setOnClickListener(new View.OnClickListener() {	 
	            public void onClick(View v) {
	            	dialog.dismiss();
	            }
	        });	     
	     // OK
		 llSalva.setOnClickListener(new View.OnClickListener() {	 
	            public void onClick(View v) {
	            	// The OK button only closes the dialog; it is visible only when the file
	            	// cannot be read.
	            	dialog.dismiss();
	            }
	        });	
		 
		 // SE IL FILE NON FUNZIONA
		    if (allImport.isFile() && allImport.canRead()){
		    	// With a readable file, the import choices stay visible and only OK is hidden.
		    	llSalva.setVisibility(View.GONE);
		    }
		    else {
		    	// With no readable file, only the warning text and OK remain.
		    	llImportaAllenamento.setVisibility(View.GONE);
		    	llImportaSchede.setVisibility(View.GONE);
		    	cbAttivaAllenamento.setVisibility(View.GONE);
		    	llAnnulla.setVisibility(View.GONE);
		    	tvTestoImport.setText(getString(R.string.warning_file_inesistente));
		    }
		    
		 // Shown after the visibility choices, so the user never sees the wrong set of buttons.
		 dialog.show();	
	 }
	 
	 // INTENT APRI GRAFICI
	 public void apriGrafici(View view){
		 DialoghiMenu chart = new DialoghiMenu(this);
		 // Unlike the other menus, this one is built without the database handle.
		 chart.menuChartGenerator().show();	        
	 }
	 
	 // INTENT CALENDARIO ATTIVITA
	 public void apriCalendarioAttivita (View view){
		 // CALENDARIO MENSILE
         oggi =  Calendar.getInstance();
         // Calendar.MONTH is zero-based, so the middle part of the "date" extra is one less than
         // the usual month number, e.g. 2 for the third month.
         calendarioMensile = new Intent(this, CalendarioAttivita.class);
         calendarioMensile.putExtra("date", new StringBuilder().append(oggi.get(Calendar.YEAR)).append("-")
                .append(oggi.get(Calendar.MONTH)).append("-").append(oggi.get(Calendar.DAY_OF_MONTH)).toString());
         // The user id is fixed at 1, whatever the personal trainer mode.
         calendarioMensile.putExtra("idUtente", 1);
         startActivity(calendarioMensile);
	 }
	 
	// INTENT UTENTI PT
	 public void apriUtentiPt(View view){
	    	Intent b = new Intent(this, AnUtentiLista.class);
	        // "EDIT" selects the editing behaviour of the user list.
	        b.putExtra("tipoGestione", "EDIT");
	        startActivity(b);
	        
	 }
	 
	// INTENT DATI UTENTE PRINCIPALE
	 public void apriDatiUtente(View view){
	    	Intent b = new Intent(this, AnUtenteEdit.class);
	    	startActivity(b);
	        
	 }
	 
	 // INTENT GRUPPI MUSCOLARI
	 public void apriGruppiMuscolari (View view){
	    	Intent i = new  Intent(this, GruppiMuscolariLista.class);
	    	startActivity(i);
	 }
	 
	 // INTENT ATTREZZI
	 public void apriAttrezzi (View view){
	    	Intent i = new  Intent(this, AnUtenteAttrezziPesi.class);
	    	startActivity(i);
	 }	 
	 
	 // INTENT TIPI ATTIVITA
	 public void apriTipiAttivita (View view){
	    	Intent i = new  Intent(this, TipiAttivitaLista.class);
	    	// The flag opens the activity types list in edit mode.
	    	i.putExtra("edit", true);
	    	startActivity(i);
	 }
	    
		// INVITA UN AMICO
		public void condividiPro (View view){
			Intent i = new Intent(Intent.ACTION_SEND);
	        i.setType("text/plain");
	        // If Opzioni.store() returns neither 1 nor 2, this empty string is what gets shared.
	        String s = "";
	        
	        // Store 1 shares the message with both store links.
	        if (Opzioni.store() == 1) {
	        s = getString(R.string.share_gymme)+"\n"+
        			"Google Play: "+
        			getString(R.string.link_googleplay)+" \n"+        			
        			"Amazon AppStore: "+ 
        			getString(R.string.link_amazonstore);
	        }
	        
	        // Store 2 shares the message with only the second store link.
	        if (Opzioni.store() == 2) {
	        s = getString(R.string.share_gymme)+"\n"+	        			
        			"Amazon AppStore: "+ 
        			getString(R.string.link_amazonstore);
	        }
			// The text goes in as EXTRA_TEXT of a text/plain send, so the system lets the user
			// pick the target app.
			i.putExtra(android.content.Intent.EXTRA_TEXT, s);
	        startActivity(i);
		}
		
		// INTENT STATISTICHE GENERALI
		public void statGenerali (View view){
			Intent b = new Intent(this, StatisticheGenerali.class);
        	startActivity(b);
		}
		
		// MENU
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The condividi menu holds the screenshot item handled in onMenuItemSelected.
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
		}
		
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item)
		{ boolean result;
		switch (item.getItemId())
		{
		case R.id.invia_screenshot:
        	// Shares an image of the main layout bound in onCreateMascheraAvvio, tagged with this
        	// class's name.
        	Util.condividiScreenshot(schermata, this.getClass().toString(), this);
		return true;
		
		default:
	    // Any other item is passed to the superclass, whose result is returned.
	    result = super.onMenuItemSelected(featureId, item);
	    break;
		}	
		return result;
		}
		
		/////////////////////////////////////////////////////PARTE LICENZE
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Kiwi gets the result first; the superclass handles it only when Kiwi returns false.
            if ( !Kiwi.onActivityResult(this, requestCode, resultCode, data)) { super.onActivityResult(requestCode, resultCode, data); }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        	
        	// The screen's own setup calls super.onCreate, and Kiwi is initialised after the
        	// layout and database are ready.
        	onCreateMascheraAvvio(savedInstanceState);

            Kiwi.onCreate(this, true);
        }

        @Override
        public Dialog onCreateDialog(int id) {
            // Kiwi may supply a dialog for this id; otherwise the platform default is used.
            Dialog dialog = Kiwi.onCreateDialog(this, id);
            return dialog != null ? dialog : super.onCreateDialog(id);
        }

        @Override
        public Dialog onCreateDialog(int id, Bundle args) {
            // Same fallback as the single-argument overload, but the superclass receives the
            // arguments too.
            Dialog dialog = Kiwi.onCreateDialog(this, id);
            return dialog != null ? dialog : super.onCreateDialog(id, args);
        }

        @Override
        public void onDestroy() {
  
        	// The backup and closing of the database run before Kiwi is told of the destroy.
        	onDestroyMascheraAvvio();

            Kiwi.onDestroy(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            // No screen-specific work is done on pause; only super and Kiwi are called.
            Kiwi.onPause(this);
        }

        @Override
        public void onResume() {

        	// Screen data is refreshed before Kiwi is notified.
        	onResumeMascheraAvvio();

            Kiwi.onResume(this);
        }

        @Override
        public void onStart() {
            // Start and stop only pair super with the matching Kiwi call.
            super.onStart();
            Kiwi.onStart(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            // Kiwi is notified after the superclass has handled the stop.
            Kiwi.onStop(this);
        }
  }//END CLASS
