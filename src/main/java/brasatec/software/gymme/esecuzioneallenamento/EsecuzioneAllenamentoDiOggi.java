/*
 * Runs one session of a workout card. It loads the card's exercises from SQLite, with each
 * superset folded into one step, and shows the series of the current step in the activity's list.
 * The user moves between steps with buttons or horizontal swipes. Pressing the chronometer marks
 * the next series as done and counts down its recovery time, with an alarm sound and vibration
 * near the end, while two chronometers track work time with recovery left out. Every step shares
 * the exercise cursor, the current exercise and series objects and one open database handle.
 * Leaving goes through a dialog that either saves the session to the diaries or discards it, and
 * each lifecycle callback runs the local handler and then Kiwi.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.ActionMenu;
import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.EserciziListaSostituisciInSchede;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.allenamenti.Serie;
import brasatec.software.gymme.allenamenti.SuperSet;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInSchede;
import brasatec.software.gymme.anagrafichedibase.GruppoMuscolare;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.prestazioni.RecordEsercizio;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.preferences.Preferences;
import brasatec.software.gymme.util.FormattaMinuti;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

/**
 * Extends ListActivity, so the series list is the activity's own ListView: caricaSerie fills it
 * with setListAdapter, and row clicks arrive in onListItemClick.
 */
@SuppressWarnings("deprecation")
public class EsecuzioneAllenamentoDiOggi extends ListActivity {
	
	/**
	 * Both patterns feed the single formattaData field, which is rebuilt right before each use:
	 * the hour pattern for the header times and the date pattern for the DATA column of
	 * ALLENAMENTI_SCHEDE.
	 */
	private String FORMATO_ORA = "HH:mm";
	private String FORMATO_DATA = "yyyy-MM-dd";
	/**
	 * Set to -1 while no position has been saved. onPause stores the exercise cursor position
	 * here, and onResume moves the cursor back only when the value is above -1.
	 */
	private int posizioneCursoreEsercizi = -1;
	/**
	 * Text typed in the diary note dialog. It stays empty when that dialog is skipped, and it is
	 * handed to SalvaDiario when the session is saved.
	 */
	private String notaDiario = "";
	
	/**
	 * Both objects are replaced during onCreate: the card comes from the launching intent's
	 * extras, and the exercise is filled from the current row of the exercises cursor.
	 */
	private Scheda scheda = new Scheda();
	private Esercizio esercizio = new Esercizio();
	
	private SQLiteDatabase db;
	/**
	 * One row per single exercise or per whole superset. Its position is the current step, and the
	 * previous and next navigation move it by one row.
	 */
	private Cursor esercizi;
	/**
	 * Series of the current step. caricaSerie rebuilds it on every step change, and it is
	 * requeried after any done flag changes so the list redraws.
	 */
	private Cursor serie;
	private AdapterListaSerie listaSerie;
	private Selettori selettori;
	private Opzioni opzioni;
	private ImmagineEsercizio imgEsercizio;
	
	private GestureDetector gestureDetector;
	
	private Animation dissolvenza;
	private Animation animazionePulse;
	
	private GymmeDB sqliteHelper;
	private SimpleDateFormat formattaData;
	private Vibrator vibratore;
	private Ringtone suonoAllarme;
	
	/**
	 * Null means no recovery countdown is running. startCronometro uses this to choose between
	 * starting and cancelling, and both timer classes set it back to null when they finish.
	 */
	private GymmeTimer contoAllaRovescia;
	/**
	 * The series the chronometer button acts on. It is loaded by id from the next series still to
	 * do, and at destroy it also clears temporary series and closes its own database handle.
	 */
	private Serie serieAttiva;
 
	private Chronometer tvWorkTimeTot;
	private Chronometer tvInfo4;
	private Chronometer workTime;
	
	private TextView iconaTtf;
	private TextView conteggioFinale;
	private TextView tvAsta;
	private TextView tvMassaAggiuntiva;
	private TextView tvDettaglioSuperset;
	private TextView tvDescrizioneEsercizio;
	private TextView tvDescrizioneEsercizioPrecedente;
	private TextView tvDescrizioneEsercizioSuccessivo;
	private TextView tvPercAvanzamento;
	private TextView tvInfo1;
	private TextView tvInfo2;
	private TextView tvInfo3;
	private TextView tvRegolazioni;
	private TextView tvRecupero;
	private TextView tvPopUpMenu;

	private ImageView ivImmagineEsercizio;
	private ProgressBar pbAvanzamento;
	private ProgressBar barraCountdown;
	private Button ivEsercizioPrecedente;
	private Button ivEsercizioSuccessivo;
	private Button btStartCronometro;
	
	/**
	 * Request codes for startActivityForResult; onActivityResultEsecuzioneAllenamentoDiOggi
	 * switches on them.
	 */
	private static final int REGOLAZIONI = 1;
	private static final int SOSTITUISCI_ESERCIZIO = 2;
	
	// UTILE PER LA GESTIONE MODIFICA ESERCIZIO IN ESECUZIONE
	private Dialog dialogoEdit;
	/**
	 * Set by the controls of the edit dialog and read by its save button, so only values the user
	 * touched are written to the database.
	 */
	private boolean passoModificato = false;
	private boolean recuperoModificato = false;
	private boolean astaModificata = false;
	private boolean riposoModificato = false;
	private boolean massaModificata = false;
	/**
	 * Count of every series in the card. It is the maximum of the progress bar and the divisor of
	 * the percentage in progressBarSerie.
	 */
	private int serieTotali;
	private Calendar oraInizio;
	private Calendar oraFine;
	private Licenza licenza = new Licenza();
	private GruppoMuscolare gruppo = new GruppoMuscolare();
	/**
	 * Recovery of the exercise's last series in seconds, held as a decimal string such as "90.0"
	 * while the edit dialog steps it up and down.
	 */
	private String riposo = "0";
	private View schermata;
	private Typeface fontIcone;
	private Typeface fontCrono;
	private Kcal ricalcoloKcal;
	private AllenamentoDTO all;
	/**
	 * Work time, negated, that the total chronometer showed when it was stopped. Resuming sets the
	 * base to now plus this value. Example: a base of 1000 stopped at 61000 gives -60000; resuming
	 * at 100000 sets the base to 40000, so the display continues from 60 s.
	 */
	private long tempoFermoWt = 0;
	private Attrezzo attrezzo = new Attrezzo();
	/**
	 * Number of exercises in the card, shown as the denominator of the step counter in the header.
	 */
	private int numeroEsercizi;
	
	/**
	 * Swipe thresholds in dp, turned into pixels by dp2px. A fling counts only when it travels
	 * more than 160 dp sideways, drifts no more than 400 dp vertically and moves faster than 50 dp
	 * horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 160;
	private static final int SWIPE_MAX_OFF_PATH = 400;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	
    /**
     * The order of calls matters. The extras must be read before the exercise query, since it
     * filters on the card id. The exercise row must be loaded before the series query, since it
     * filters on that exercise. The views are bound before anything writes into them.
     */
    protected void onCreateEsecuzioneAllenamentoDiOggi(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());
        // The title and fullscreen features are requested before setContentView, because the
        // platform does not allow window features to be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getAttributes().windowAnimations = R.style.animMaschere;
        setContentView(R.layout.esecuzione_allenamento); 

        schermata = findViewById(R.id.llMaschera);

        sqliteHelper = new GymmeDB(this);
        // One writable handle is shared by every query in this activity. It is closed in onDestroy
        // and in the closing paths of the end-of-session dialogs.
        db = sqliteHelper.getWritableDatabase();
        
        serieAttiva = new Serie(this);
		imgEsercizio = new ImmagineEsercizio(this);
		
		// Session start time. It is used for the header's start time, for the effective duration
		// and for the date stored with the card.
		oraInizio = Calendar.getInstance();
		ricalcoloKcal = new Kcal(this);
		selettori = new Selettori(this);
		all = new AllenamentoDTO();

		// RECUPERO IL DATO INVIATO DALLA MASCHERA CHIAMANTE
		bundle();
		// SPOSTO I VALORI NELLE VARIABILI DI CLASSE, SETTO ICONE E LISTENER
        init();
        // LEGGO LE SELEZIONI DALLE OPZIONI GENERALI
        preferenze();
        // CARICO I DATI DI TUTTI GLI ESERCIZIO DELLA SCHEDA
        caricaEsercizi();
        // CARICO I DATI DI TUTTE LE SERIE DELLO STESSO SSET DELL'ESERCIZIO CORRENTE
        caricaSerie();
        // SI PASSA UN CURSOR, MA SI MAPPA L'OGGETTO IN DTO
        if(serie.getCount() > 0) valorizzaDTOSerie(serie);
        // SCRIVO L'ETICHETTA CORRETTA SUL CRO
        btStartCronometro.setText(etiCronometro());
        // INFO IN TESTATA
        infoTestata();
        // VALORIZZO I DATI DELL'ESERCIZIO CORRENTE
      	initEsercizioCorrente();
        // CHIEDO IL PESO CORPOREO SE RICHIESTO DALLE PREF
      	pesoCorporeo();
        // CONSIGLIO FINALE
      	Aiuti aiuti = new Aiuti(this);
        // The help dialog appears only when help is turned on for this screen.
        if (aiuti.aiutoAttivoMascheraAttuale()) {
        	aiuti.dialogoAiuto().show();
        }
    }
    
    /**
     * Both extras must be present. An intent without extras makes getExtras() return null, and the
     * cast chain then fails before any view is shown.
     */
    private void bundle(){
    	// RECUPERO GLI EXTRA
    	scheda = (Scheda)getIntent().getExtras().getSerializable("DatiScheda");
    	all = (AllenamentoDTO)getIntent().getExtras().getSerializable("DatiAllenamento");
    }

    /**
     * Binds every view, sets the icon and chronometer fonts and wires the popup listeners. It must
     * run before any method that writes to these fields.
     */
    private void init(){
    	
    	fontIcone = Util.fontIcone(this);
    	fontCrono = Util.fontCrono(this);
    	
    	// This detector only sees events that onTouchEvent passes to it.
    	gestureDetector = new GestureDetector(new SwipeEsercizi());
    	
    	conteggioFinale = (TextView)findViewById(R.id.conteggioFinale);
    	// Hidden until pulseConteggio writes the last seconds of a countdown into it.
    	conteggioFinale.setText(" ");
    	conteggioFinale.setVisibility(View.INVISIBLE);
    	
    	tvInfo1 = (TextView)findViewById(R.id.tvInfo1);
    	tvInfo2 = (TextView)findViewById(R.id.tvInfo2);
    	tvInfo3 = (TextView)findViewById(R.id.tvInfo3);
    	tvInfo4 = (Chronometer)findViewById(R.id.tvInfo4);
        
        ivEsercizioPrecedente = (Button)findViewById(R.id.ivEsercizioPrecedente);
        ivEsercizioSuccessivo = (Button)findViewById(R.id.ivEsercizioSuccessivo);
        
        ivImmagineEsercizio = (ImageView)findViewById(R.id.ivImmagineEsercizio);
        
        tvDescrizioneEsercizio = (TextView)findViewById(R.id.tvDescrizioneEsercizio);
        
        tvDescrizioneEsercizioPrecedente = (TextView)findViewById(R.id.tvDescrizioneEsercizioPrecedente);
        tvDescrizioneEsercizioSuccessivo = (TextView)findViewById(R.id.tvDescrizioneEsercizioSuccessivo);
        
        btStartCronometro = (Button)findViewById(R.id.btStartCronometro);
        
        tvDettaglioSuperset = (TextView)findViewById(R.id.tvDettaglioSuperset);
        tvDettaglioSuperset.setTypeface(fontIcone);
        iconaTtf = (TextView)findViewById(R.id.iconaTtf);
        iconaTtf.setTypeface(fontIcone);
        
        barraCountdown = (ProgressBar)findViewById(R.id.barraCountdown); 
        btStartCronometro.setTypeface(fontCrono);
        // The countdown bar starts full at 100 of 100. startCronometro later sets its maximum to
        // the recovery seconds.
        barraCountdown.setMax(100);
        barraCountdown.setProgress(100);
        
        tvRegolazioni = (TextView)findViewById(R.id.tvRegolazioni);
        
        // IL VIBRATORE
    	vibratore = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	animazionePulse = AnimationUtils.loadAnimation(this, R.anim.crono_pulse);
    	
    	// PROGRESS BAR DI AVANZAMENTO DELL'ALLENAMENTO
    	pbAvanzamento = (ProgressBar)findViewById(R.id.pbAvanzamento);
    	pbAvanzamento.setProgress(0);
    	tvPercAvanzamento = (TextView)findViewById(R.id.tvPercAvanzamento);
    	tvPercAvanzamento.setText("0%");
    	
    	workTime = (Chronometer)findViewById(R.id.tvWorkTime);
    	workTime.setTypeface(fontCrono);

    	tvWorkTimeTot = (Chronometer)findViewById(R.id.tvWorkTimeTot);
    	tvWorkTimeTot.setTypeface(fontCrono);
    	// At this point tempoFermoWt is still 0, so the base is the current clock and the total
    	// work time starts from zero.
    	tvWorkTimeTot.setBase(SystemClock.elapsedRealtime() + tempoFermoWt);

    	dissolvenza = AnimationUtils.loadAnimation(this, R.anim.esec_dissolvenza_immagine_eser);

        tvPopUpMenu = (TextView)findViewById(R.id.tvPopUpMenu);
        tvPopUpMenu.setTypeface(fontIcone);
        // The menu icon, the exercise image and the fallback icon all open the same popup,
        // anchored to the menu icon with a vertical offset of -30.
        tvPopUpMenu.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) {
         		new PopupActionMenu(v).showLikeQuickAction(0, -30);
         	} 
        });	
        ivImmagineEsercizio.setOnClickListener(new OnClickListener() { 
        	public void onClick(View v) {
        		new PopupActionMenu(tvPopUpMenu).showLikeQuickAction(0, -30);
        	} 
        });	
        iconaTtf.setOnClickListener(new OnClickListener() { 
        	public void onClick(View v) {
        		new PopupActionMenu(tvPopUpMenu).showLikeQuickAction(0, -30);
        	} 
        });	
    }
    
    //*** OPZIONI
    //LEGGO LE OPZIONI
    private void preferenze(){
        // Keeping two of the views on-screen stops the display from sleeping during the session.
        if(opzioni.impedisciStandby()){
        	tvDescrizioneEsercizio.setKeepScreenOn(true);
        	ivImmagineEsercizio.setKeepScreenOn(true);
        }
        //IL SUONO DI ALLARME
    	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	// A sound is loaded only when the options hold a non-empty sound name. Otherwise
    	// suonoAllarme stays null, and the countdown then neither plays a sound nor vibrates,
    	// because both happen inside the null check in GymmeTimer.onTick.
    	if(opzioni.nomeSuonoAllarme() != null && !opzioni.nomeSuonoAllarme().equals("")){
    		notification = Uri.parse(opzioni.nomeSuonoAllarme());
    		suonoAllarme = RingtoneManager.getRingtone(getApplicationContext(), notification);
    		// getRingtone returns null when the chosen sound can't be played (e.g. it was removed)
    		if(suonoAllarme != null) suonoAllarme.setStreamType(opzioni.streamVolumeAllarme());
    	}
    	// The hardware volume keys then adjust the same stream that the alarm plays on.
    	setVolumeControlStream(opzioni.streamVolumeAllarme());

    }
    
    //*** ESERCIZI
    private void initEsercizioCorrente(){
    	// BOTTONI ESERCIZIO PRECEDENTE E SUCCESSIVO
        if(esercizio.getPRG_ESER() > 1){
        	// The previous button is clickable only after the first step. The next button is made
        	// clickable below when this is not the last step, and this method never disables it.
        	ivEsercizioPrecedente.setClickable(true);
        }else{
        	ivEsercizioPrecedente.setClickable(false);
        	tvDescrizioneEsercizioPrecedente.setText("");
        }
        if(!esercizio.ultimoEserScheda(db, this)){
        	ivEsercizioSuccessivo.setClickable(true);
        }
        // ESERCIZIO CORRENTE
    	dissolvenzaEsercizio();
        
        // Selector settings and notes are shown only outside the free licence, although iconaNote
        // writes the same text without this check.
        if(!licenza.getGYMME_FREE()){
        	tvRegolazioni.setText(selettori.desSelettoriNote(esercizio) + " " + esercizio.getNOTA());
        }

        // ETICHETTA CRONOMETRO
        btStartCronometro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        btStartCronometro.setText(etiCronometro());
        
    }

    /**
     * Fades the image and description out, then writes the new exercise's data when the animation
     * ends, so the content swaps while it is hidden.
     */
    private void dissolvenzaEsercizio(){
		// IMMAGINE DELL'ESERCIZIO
    	dissolvenza.setRepeatMode(Animation.REVERSE);
    	dissolvenza.setRepeatCount(0);
    	dissolvenza.reset();
    	ivImmagineEsercizio.startAnimation(dissolvenza);
    	tvDescrizioneEsercizio.startAnimation(dissolvenza);
    	
      	// The listener is replaced on every call and reads the esercizio field only when the
      	// animation ends. The values shown are therefore those of the exercise current at that
      	// moment, not at the start of the fade.
      	dissolvenza.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
                // With no drawable for the exercise resource, the image is hidden and an icon-font
                // glyph for the equipment type is shown in its place.
                Drawable drw =  imgEsercizio.immagineEsercizio(esercizio.getRISORSA());
                if(drw == null){
                 	iconaTtf.setVisibility(View.VISIBLE);
                 	ivImmagineEsercizio.setVisibility(View.INVISIBLE);
                    iconaTtf.setText(attrezzo.iconaTtf(EsecuzioneAllenamentoDiOggi.this, esercizio.getIND_TIPOATTREZZO()));
                }else{
                 	iconaTtf.setVisibility(View.GONE);
                 	ivImmagineEsercizio.setVisibility(View.VISIBLE);
                    ivImmagineEsercizio.setImageDrawable(drw);
                }

    			// A non-empty superset code shows the superset badge, coloured from that code.
    			if(!esercizio.getSUPERSET_WNEXT().equals("")){
	     			tvDettaglioSuperset.setVisibility(View.VISIBLE);
	     			tvDettaglioSuperset.setTextColor(SuperSet.sfondoSset(esercizio.getSUPERSET_WNEXT(), EsecuzioneAllenamentoDiOggi.this));
    			}else{
	     			tvDettaglioSuperset.setVisibility(View.GONE);
    			}
    	 				
     			// Example: a single non-cardio exercise with 4 rows in the series list gets "4x "
     			// before its description. Supersets and cardio exercises get no prefix.
     			tvDescrizioneEsercizio.setText(serieEser() + esercizio.getDES_ESER()); 
			}
		private String serieEser(){
			String s = "";
			if(listaSerie != null && esercizio.getSUPERSET_WNEXT().equals("") && !esercizio.cardio()){
				s = String.valueOf(listaSerie.getCount()) + "x ";
			}
			return s;
		}
		});
    }
    
    /**
     * Slides the previous and next descriptions and writes their new text when each slide ends.
     * Callers run it before moving the cursor, so the text shows the neighbours of the step they
     * move to.
     */
    private void animaDescrizioniEsercizi(){
    	// ANIMAZIONE DELLE DESCRIZIONI DEGLI ESERCIZI PRECEDENTE E SUCCESSIVO
		Animation spostaEserPrecedente = AnimationUtils.loadAnimation(this, R.anim.esec_animsucc_des_precedente);
    	spostaEserPrecedente.setRepeatMode(Animation.REVERSE);
    	spostaEserPrecedente.setRepeatCount(0);
    	spostaEserPrecedente.reset();
    	tvDescrizioneEsercizioPrecedente.startAnimation(spostaEserPrecedente);
    	spostaEserPrecedente.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
		     	tvDescrizioneEsercizioPrecedente.setText(esercizio.desEserPrecedente(db, EsecuzioneAllenamentoDiOggi.this));
		     			}
		});
      	 
		Animation spostaEserSuccessivo = AnimationUtils.loadAnimation(this, R.anim.esec_animsucc_des_successivo);
    	spostaEserSuccessivo.setRepeatMode(Animation.REVERSE);
    	spostaEserSuccessivo.setRepeatCount(0);
      	spostaEserSuccessivo.reset();
    	tvDescrizioneEsercizioSuccessivo.startAnimation(spostaEserSuccessivo);
    	spostaEserSuccessivo.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
		     	tvDescrizioneEsercizioSuccessivo.setText(esercizio.desEserSuccessivo(db, EsecuzioneAllenamentoDiOggi.this));
		     			}
		});
    	
    }
    
    /**
     * When body weight is requested, the two chronometers are handed to the weight dialog instead
     * of being started here. Otherwise both start at once.
     */
    private void pesoCorporeo(){
        if(opzioni.richiediPeso()){
        	DialogoPesoCorporeo dialogoPesoCorporeo = new DialogoPesoCorporeo(EsecuzioneAllenamentoDiOggi.this, workTime, tvWorkTimeTot);
        	dialogoPesoCorporeo.dialogoRichiestaPeso().show();
        }else{
        	workTime.start();
    		tvWorkTimeTot.start();
        }
    	
    }
    
    /**
     * Rebuilds the header. The planned end is now plus the card's planned seconds, so 2700 s at
     * 18:10 shows "18:10 >> 18:55". The series total and the progress bar maximum are recomputed
     * on each call.
     */
    private void infoTestata(){
     	attrezzo.val(sqliteHelper, esercizio.getIND_TIPOATTREZZO());
     	// ORA FINE PREVISTA DELL'ALLENAMENTO
		oraFine  = Calendar.getInstance();
		oraFine.add(Calendar.SECOND, scheda.getTMP_DURATA_PREV_SEC());
		gruppo.val(sqliteHelper, esercizio.getCOD_GRUPPO());
		formattaData = new SimpleDateFormat(FORMATO_ORA);
     	tvInfo1.setText(getString(R.string.inizio) + ":" + formattaData.format(oraInizio.getTime()).toString() + " >> " + getString(R.string.fine) + ":" + formattaData.format(oraFine.getTime()).toString());
		// COD_GRUPPO must hold an integer string; anything else makes parseInt throw.
		tvInfo2.setText(getString(R.string.esercizio) + " " + String.valueOf(esercizio.getPRG_ESER()) + "/" + numeroEsercizi +  " -" + GruppoMuscolare.descrizioneGruppoPrimSec(Integer.parseInt(esercizio.getCOD_GRUPPO()), esercizio.getCOD_SUBGRUPPO(), db) + " -" + attrezzo.getDES_TIPOATTREZZO());
    	tvInfo3.setText(ricalcoloKcal.kcalAttuali(scheda.get_id()));
    	serieTotali = EsecuzioneUtil.serieTotaliScheda(db, scheda.get_id());
    	pbAvanzamento.setMax(serieTotali);
    	iconaNote();
    }
    
    /**
     * Loads one row per step. Rows with an empty SUPERSET_WNEXT each form their own group by _id.
     * Rows sharing a superset code collapse into one row, which keeps the lowest PRG_ESER, the
     * distinct descriptions joined together and the resources joined with '-PIPE-'. Rows are
     * ordered by PRG_ESER.
     */
    private void caricaEsercizi(){
    	// ESERCIZI CON INNTERRUZIONI SUPERSET
    	esercizi = db.rawQuery("SELECT "
    			+ " _id, _id_scheda, _id_all, PRG_ALL, PRG_SCHEDA, min(PRG_ESER) as PRG_ESER, group_concat(DISTINCT DES_ESER) AS DES_ESER, "
    			+ " group_concat(RISORSA,'-PIPE-') AS RISORSA_SSET, TMP_REC, TMP_RIP, COD_GRUPPO, DES_GRUPPO, VAL_PASSO, RISORSA, IND_TIPOATTREZZO, KCAL_ESER, VAL_MOLT_PESO, VAL_PESO_ASTA, VAL_MASSA_AGGIUNTIVA, PESO_KG, FLG_DONE, NUM_SERIE, NUM_RIP, "
    			+ " NOTA, REG1, REG2, REG3, DES_REG1, DES_REG2, DES_REG3, FLG_TEMP, COD_SUBGRUPPO, SUPERSET_WNEXT , FLG_ESAURIMENTO FROM ALLENAMENTI_ESERCIZI "
    			+ " WHERE _id_scheda = " + scheda.get_id() + " "
    			+ " GROUP BY (CASE WHEN SUPERSET_WNEXT = '' THEN _id ELSE SUPERSET_WNEXT END) ORDER BY ALLENAMENTI_ESERCIZI.PRG_ESER", null);
     	// A managed cursor has its deactivation and requery driven by the activity lifecycle
     	// through this deprecated API.
     	startManagingCursor(esercizi);
     	
     	// With an empty card, the cursor is left unpositioned and esercizio keeps its default
     	// values.
     	if(esercizi.getCount() > 0){
     		numeroEsercizi = scheda.numeroEserciziDellaScheda(db);
     		esercizi.moveToFirst();
     		// DA CURSOR MAPPO IN ESERCIZIO
            valorizzaDTOEsercizio(esercizi);
     	}

     	// ESERCIZIO PRECEDENTE E SUCCESSIVO
        if(esercizio.getPRG_ESER() > 1){
        	ivEsercizioPrecedente.setClickable(true);
        }else{
        	ivEsercizioPrecedente.setClickable(false);
        	tvDescrizioneEsercizioPrecedente.setText("");
        }
        // On the last step, the next-exercise label shows the end text instead of a description.
        if(esercizio.ultimoEserScheda(db, this)){
        	tvDescrizioneEsercizioSuccessivo.setText(getString(R.string.fine));
        }else{
        	ivEsercizioSuccessivo.setClickable(true);
        	tvDescrizioneEsercizioSuccessivo.setText(esercizio.desEserSuccessivo(db, this));
        }
        
        // This header chronometer starts when the exercises load and is never stopped in this
        // class.
        tvInfo4.start();

    }
    
    private void iconaNote(){
    	tvRegolazioni.setText(selettori.desSelettoriNote(esercizio) + " " + esercizio.getNOTA());
    }
    
    /**
     * Copies the current row of the given cursor into serieAttiva; the caller must have positioned
     * the cursor first.
     */
    private void valorizzaDTOSerie(Cursor serieEsercizio){
    	serieAttiva.val(serieEsercizio);
    }
    
    /**
     * Copies the current row of the given cursor into the shared esercizio object. Every caller
     * moves or positions the cursor just before this call.
     */
    private void valorizzaDTOEsercizio(Cursor eserciziScheda){
    	esercizio.val(eserciziScheda);
    }
    
    //*** SERIE
    private void caricaSerie(){
		 // WORK_TIME is estimated per series as repetitions times the average seconds per
		 // repetition, plus 5. For example, 10 reps at 3 s each give 35.
		 serie = db.rawQuery("SELECT ALLENAMENTI_SERIE.*, "
		 		+ "((ALLENAMENTI_SERIE.NUM_RIP*" + Opzioni.secondiMediPerRipetizione() + ")+5) AS WORK_TIME, "
		 		+ "DES_ESER, SUPERSET_WNEXT, "
		 		+ "ALLENAMENTI_ESERCIZI.VAL_PASSO FROM ALLENAMENTI_SERIE "
		 		+ "LEFT JOIN ALLENAMENTI_ESERCIZI "
		 		+ "ON ALLENAMENTI_SERIE._id_esercizio = ALLENAMENTI_ESERCIZI._id "
		 		+ "WHERE ALLENAMENTI_SERIE._id_scheda = " + esercizio.get_id_scheda() + serieSuperset() + " "
		 		+ "ORDER BY SUPERSET_WNEXT, ALLENAMENTI_SERIE.PRG_SERIE, ALLENAMENTI_ESERCIZI.PRG_ESER", null);
		 startManagingCursor(serie);
		 if(serie.getCount() > 0){
			 serie.moveToFirst();
			 // A result of 0 means no series is left to do. Otherwise the first pending series
			 // becomes the selected one.
			 if(esercizio.idSerieDaFare(db) != 0){
				 serieAttiva.setTMP_REC(sqliteHelper.tempoRecSerieDaFare(esercizio.get_id()));
				 idSerieSelezionata = esercizio.idSerieDaFare(db);
			 }
			 serieAttiva.setTMP_REC(sqliteHelper.tempoRecSerieDaFare(esercizio.get_id()));
			 startManagingCursor(serie);
			 // A new adapter is built on each call, so after every step change the list shows the
			 // freshly loaded cursor.
			 listaSerie = new AdapterListaSerie(this, serie, esercizio, tvInfo3);
			 setListAdapter(listaSerie);
		     registerForContextMenu(getListView());
		 }
    }

    /**
     * Builds the extra WHERE clause: " AND _id_esercizio = 12" for a single exercise with id 12,
     * or " AND SUPERSET_WNEXT = 'A'" for every member of the superset with code A.
     */
    private String serieSuperset(){
    	String where;
    	if(esercizio.getSUPERSET_WNEXT().equals("")){
    		where = " AND _id_esercizio = " + esercizio.get_id();
    	}else	where = " AND SUPERSET_WNEXT = '" + esercizio.getSUPERSET_WNEXT() + "'";
    	
    	return where;
    }

    //*** NAVIGAZIONI
    //ESERCIZIO SUCCESSIVO
    public void esercizioSuccessivo(View view){

    	// The pulse animation runs on the pressed view before anything else.
    	animaPulsante(view);

        // On the last step, "next" opens the end-of-session dialog instead of moving.
        if(esercizio.ultimoEserScheda(db, this)){
       		dialogoFineAllenamento();
		}else{
			animaDescrizioniEsercizi();
			// Calories are recalculated for the exercise being left, so this runs before the
			// cursor moves. Then the cursor advances, the row is copied in, the view and series
			// are rebuilt, and the header is redrawn with the new planned duration.
			ricalcoloKcal.ricalcolo(esercizio.get_id(), esercizio.getCOD_GRUPPO());
			esercizi.moveToNext();
	        // RECUPERO I VALORI CORRENTI DELL'ESERCIZIO
	        valorizzaDTOEsercizio(esercizi);
	        // DATI DELL'ESERCIZIO CORRENTE
	     	initEsercizioCorrente();
	     	//RISEGNO LE SERIE
	     	caricaSerie();
	    	// RICALCOLO L'ORA DI FINE ALLENAMENTO PREVISTA
	     	scheda.setTMP_DURATA_PREV_SEC(EsecuzioneUtil.calcolaOraFinePrevista(db, this, esercizio));
	     	// RIEMPIO IL LAYOUT IN TESTATA
	     	infoTestata();
		}
    }
    
 
    //ESERCIZIO PRECEDENTE
    public void esercizioPrecedente(View view){

    	animaPulsante(view);

    	// The same guard as the button's clickability, so a swipe cannot move before the first
    	// step.
    	if(esercizio.getPRG_ESER() > 1){
			animaDescrizioniEsercizi();
	     	ricalcoloKcal.ricalcolo(esercizio.get_id(), esercizio.getCOD_GRUPPO());
			esercizi.moveToPrevious();
	        // RECUPERO I VALORI CORRENTI DELL'ESERCIZIO
	        valorizzaDTOEsercizio(esercizi);
	        // DATI DELL'ESERCIZIO CORRENTE
	     	initEsercizioCorrente();
	     	//RISEGNO LE SERIE
	     	caricaSerie();
	    	// RICALCOLO L'ORA DI FINE ALLENAMENTO PREVISTA
	     	scheda.setTMP_DURATA_PREV_SEC(EsecuzioneUtil.calcolaOraFinePrevista(db, this, esercizio));
	     	// RIEMPIO IL LAYOUT IN TESTATA
	     	infoTestata();
    	}
    }
    
    /**
     * The animation is set to repeat without end and is started on the given view at the top of
     * the Z order.
     */
    public void animaPulsante(View view){

    	Animation animazionePulsante = AnimationUtils.loadAnimation(this, R.anim.animazione_pulsanti_menu);
    	animazionePulsante.setRepeatMode(Animation.INFINITE);
    	animazionePulsante.setRepeatCount(Animation.INFINITE);
    	animazionePulsante.setZAdjustment(Animation.ZORDER_TOP);
    	animazionePulsante.reset();
      	view.startAnimation(animazionePulsante);
    }
    
    //*** IL DESTROY
    protected void onDestroyEsecuzioneAllenamentoDiOggi(){
        // Tears down in order: alarm sound, the adapter's database, both cursors, any running
        // countdown, then temporary series through serieAttiva, and only then the shared database
        // and its helper.
        super.onDestroy();
        //GESTIONE DEL SUONO DI ALLARME
	    if(suonoAllarme != null && suonoAllarme.isPlaying()){
	    	suonoAllarme.stop();
		}
        if(listaSerie != null){
        	listaSerie.chiudiDb();
        }
        if(esercizi != null){
        	esercizi.close();
        }
        if(serie != null){
        	serie.close();
         }
        if(contoAllaRovescia != null){
    		contoAllaRovescia.cancel();
    	}
        serieAttiva.eliminaTemporanee();
        serieAttiva.chiudiDb();
        db.close();
        sqliteHelper.close();
      }
    
    // GESTIONE DEL CRONOMETRO
    public class GymmeTimer extends CountDownTimer{
		/**
		 * Recovery countdown: each tick shows minutes and seconds on the chronometer button, fills
		 * the bar and drives the alarm. The finish resumes the work chronometers.
		 */
		public GymmeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		 /**
		  * Split of the remaining time from the latest tick, recomputed on each one.
		  */
		 long secTotaliAllaFine;
	     long minAllaFine;
	     long secAllaFine;
    	 @Override
		 public void onFinish() {
    		// Clearing the field lets the next press of the button start a new countdown instead
    		// of cancelling one.
    		contoAllaRovescia.cancel();
    		contoAllaRovescia = null;
           	// ETICHETTA CRONOMETRO
    		btStartCronometro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    		btStartCronometro.setText(etiCronometro());
    		barraCountdown.setProgress(0);
			pulseConteggio("0");
            //GESTIONE DEL SUONO DI ALLARME
		    if(suonoAllarme != null && suonoAllarme.isPlaying()){
		    	suonoAllarme.stop();
			}
         	// AVVIO IL CRONOMETRO
      		workTime.setBase(SystemClock.elapsedRealtime());
    		// Work time restarts from zero for the new series, while the total resumes from the
    		// value saved in tempoFermoWt.
    		workTime.start();
     		tvWorkTimeTot.setBase(SystemClock.elapsedRealtime() + tempoFermoWt);
    		tvWorkTimeTot.start();
		} 

		@Override
		public void onTick(long millisecAllaFine) {
			    // Example: 75400 ms gives 75 s, so 1 minute and 15 seconds, shown as "1:15". For
			    // 65000 ms the seconds are 5, a single digit, so a zero is added to give "1:05".
			    secTotaliAllaFine = millisecAllaFine/1000; 
	            minAllaFine = secTotaliAllaFine/60;
	            secAllaFine = (secTotaliAllaFine - (secTotaliAllaFine/60*60));
                if(String.valueOf(secAllaFine).length() == 2){
                	btStartCronometro.setText(String.valueOf(minAllaFine) + ":" + String.valueOf(secAllaFine)); 
                	
                }else{
                	btStartCronometro.setText(String.valueOf(minAllaFine) + ":" + "0" + String.valueOf(secAllaFine)); 
                }
        		btStartCronometro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 29);
                // The bar's maximum was set to the full recovery seconds, so the progress falls by
                // one each second.
                barraCountdown.setProgress( (int) secTotaliAllaFine);
	            //GESTIONE DEL SUONO DI ALLARME
	            if(suonoAllarme != null){
	            	// With a lead of 5 seconds, the sound starts and the phone vibrates for one
	            	// second on the tick at 6 s remaining. From 5 s down, each remaining second is
	            	// pulsed on screen, and at 1 s or less the sound and vibration stop.
	            	if(secTotaliAllaFine == (opzioni.secondiAnticipoAllarme()+1) && !suonoAllarme.isPlaying()){
	            		suonoAllarme.play();
	            		//VIBRAZIONE
	        	        vibratore.vibrate(1000);
	            	}
	            	if(secTotaliAllaFine <= 1){
	            		suonoAllarme.stop();
		        	    vibratore.cancel();
	            	}
	            	if(secTotaliAllaFine < (opzioni.secondiAnticipoAllarme()+1)){
	   			 		pulseConteggio(String.valueOf(secTotaliAllaFine));
	            	}
         	    }
    	}
    	
    }
    
    // CONTO ALLA ROVESCIA CHE AGGIORNA SOLO L'ETICHETTA DEL CRONOMETRO
    public class GymmeTimerWt extends CountDownTimer{
		/**
		 * A countdown that only updates the chronometer label, using the same minute and second
		 * split as GymmeTimer, with no bar, alarm or chronometer restart. Its finish clears the
		 * shared contoAllaRovescia.
		 */
		public GymmeTimerWt(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		 long secTotaliAllaFine;
	     long minAllaFine;
	     long secAllaFine;
    	 @Override
		 public void onFinish() {
    		contoAllaRovescia.cancel();
    		contoAllaRovescia = null;
    		btStartCronometro.setText(etiCronometro());
		} 

		@Override
		public void onTick(long millisecAllaFine) {
			    secTotaliAllaFine = millisecAllaFine/1000; 
	            minAllaFine = secTotaliAllaFine/60;
	            secAllaFine = (secTotaliAllaFine - (secTotaliAllaFine/60*60));
                if(String.valueOf(secAllaFine).length() == 2){
                	btStartCronometro.setText(String.valueOf(minAllaFine) + ":" + String.valueOf(secAllaFine)); 
                }else{
                	btStartCronometro.setText(String.valueOf(minAllaFine) + ":" + "0" + String.valueOf(secAllaFine)); 
                }
    	}
    }
    
    // ETICHETTA DEL CRONOMETRO
    private int etiCronometro(){
    	// Returns a string resource id: the start-exercise label for the first series of a cardio
    	// exercise, and the start-recovery label otherwise.
    	int risEti;
    	if(esercizio.cardio() && serieAttiva.getPRG_SERIE() == 1){
    		risEti = R.string.inizia_esercizio;
    	}else{
    		risEti = R.string.inizia_recupero;
    	}
    	return risEti;
    }
    
    /**
     * Toggles the recovery countdown. While one runs, a press undoes the last done mark, cancels
     * the countdown and restarts the work chronometers. Otherwise a press marks the next series
     * done and starts the countdown.
     */
    public void startCronometro(View view){
		//FACCIO PARTIRE L'ORARIO DI RECUPERO
		String s = String.valueOf(Double.parseDouble(serieAttiva.getTMP_REC()));
    	// TMP_REC is normalised through a double and cut at the decimal point: "90" becomes 90.0,
    	// then "90.0", then 90.
    	int secondiContoAllaRovescia = Integer.parseInt(s.substring(0, String.valueOf(s).indexOf("."))); 
    	
        if(contoAllaRovescia != null){
            // The done mark is undone before the timer is cancelled, and the list is requeried and
            // the position reset inside that call.
            annullaFattoSullaSerie();
        	contoAllaRovescia.cancel();
         	contoAllaRovescia = null;
        	btStartCronometro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
           	btStartCronometro.setText(etiCronometro());
           	workTime.setBase(SystemClock.elapsedRealtime());
			workTime.start();
     		tvWorkTimeTot.setBase(SystemClock.elapsedRealtime() + tempoFermoWt);
    		tvWorkTimeTot.start();
          }else{
           	// The series to mark is reloaded from the next pending one, so the mark lands on it
           	// whatever row is selected.
           	serieAttiva.val(esercizio.idSerieDaFare(db));
           	segnaFattoSullaSerie();
    		// UNA PROGRESS BAR ALTERNATIVA
    		barraCountdown.setMax(secondiContoAllaRovescia);
    		barraCountdown.setProgress(secondiContoAllaRovescia);
			contoAllaRovescia = new GymmeTimer(secondiContoAllaRovescia*1000, 1000);
			contoAllaRovescia.start();
	    	// FERMO IL CRONOMETRO
	    	workTime.stop();
  			// Saves the negated elapsed total so a later restart can resume from it, as described
  			// for tempoFermoWt.
  			tempoFermoWt = tvWorkTimeTot.getBase() - SystemClock.elapsedRealtime();
    		tvWorkTimeTot.stop();
	     }
    	
    }
    

     // CLICK SULLA SINGOLA LISTA DELLE SERIE
    int idSerieSelezionata;
    /**
     * Keeps the id of the clicked series row in idSerieSelezionata, which caricaSerie also sets to
     * the next pending series.
     */
    @Override
  	protected void onListItemClick(ListView l, View v, int position, long id) {
    	idSerieSelezionata = (int) id ;
  		super.onListItemClick(l, v, position, id);
  	}
    
    // DIALOGO CHE CHIEDE CONFERMA DI TERMINE ALLENAMENTO E SALVATAGGIO DEI DATI
    private void dialogoFineAllenamento(){
        // The message differs for the free licence. The dialog cannot be dismissed by touching
        // outside, so one of the three buttons must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(licenza.getGYMME_FREE()){
            builder.setMessage(getString(R.string.salva_dati_fine_allenamento_free));
        }else{
            builder.setMessage(getString(R.string.salva_dati_fine_allenamento));
        }
  		builder.setTitle(R.string.fine_allenamento)
          .setIcon(R.drawable.icona_wizard)
          .setCancelable(false)
          .setNeutralButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
       	        // Cancel just closes the dialog and leaves the session running.
       	        public void onClick(DialogInterface dialog, int id) {
          	   }
        })
          .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                 // NON SALVANDO I DATI RESETTO I FLAG FATTO
        	     public void onClick(DialogInterface dialog, int id) {
        	     	// Discard path: the done flags are cleared, the cursors, database and
        	     	// countdown are shut down, and the activity finishes without writing any
        	     	// diary.
        	     	resettaFlagFatto();
                  	if(esercizi != null){
                   	esercizi.close();
                    }
                  	if(serie != null){
                   	serie.close();
                   	}
                   	db.close();
          	    	sqliteHelper.close();
          	    	if(contoAllaRovescia != null){
          	    		contoAllaRovescia.cancel();
          	    	}
         	    	finish();
         	   }
          })
          .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                 // SALVO SUL DIARIO DI ALLEMAMENTO E CHIUDO L'ACTIVITY
        	     public void onClick(DialogInterface dialog, int id) {
        			// Save path: with automatic notes on, the note dialog takes over saving and
        			// closing. Otherwise the session is saved and the activity finishes at once.
        			if(opzioni.notaDiarioAuto()){
        				dialogoNotaDiario();
        			}else{
	        	     	salvaSchedaDiOggi();
	        	    	if(contoAllaRovescia != null){
	        	    		contoAllaRovescia.cancel();
	        	    	}
	        	     	finish();
        			}
          	   }
             });
  		AlertDialog alert = builder.create();
  	    alert.show();
    }
    
    // DIARIO DI ALLENAMENTO
    protected void dialogoNotaDiario(){
        // Both buttons save the session with the text typed so far and then close the cursors, the
        // database and the activity.
        final Dialog dialog = new Dialog(EsecuzioneAllenamentoDiOggi.this);
        dialog.setContentView(R.layout.diario_nota_edit);
        dialog.setTitle(getString(R.string.note_diario));
  	 	// LE VARIABILI
       	final TextView tvNote = (TextView)dialog.findViewById(R.id.note);
        TextView tvIconaOk = (TextView)dialog.findViewById(R.id.tvIconaOk);
        tvIconaOk.setTypeface(Util.fontIcone(this));
        TextView tvIconaAnnulla = (TextView)dialog.findViewById(R.id.tvIconaAnnulla);
        tvIconaAnnulla.setTypeface(Util.fontIcone(this));
     	
       	CheckBox cbRichiediNota = (CheckBox)dialog.findViewById(R.id.cbRichiediNota);
        cbRichiediNota.setChecked(opzioni.notaDiarioAuto());
        cbRichiediNota.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox writes the automatic-note option as soon as it changes, so turning
				// it off here skips this dialog next time.
				opzioni.set_notaDiarioAuto(isChecked);
			}
		});
	    View llSalva = dialog.findViewById(R.id.llSalva);
        llSalva.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
             	notaDiario= tvNote.getText().toString();
            	salvaSchedaDiOggi();
                if(esercizi != null){
                    esercizi.close();
                }
                if(serie != null){
                    serie.close();
                }
                finish();
                db.close();
                sqliteHelper.close();
                dialog.dismiss();
         }
      });  
	    View llAnnulla = dialog.findViewById(R.id.llAnnulla);
	    llAnnulla.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 notaDiario= tvNote.getText().toString();
	            	 salvaSchedaDiOggi();
	                 if(esercizi != null){
	                     	esercizi.close();
	                 }
	                 if(serie != null){
	                     	serie.close();
	                  }
	                 db.close();
	         	    sqliteHelper.close();
		             finish();
	    	     dialog.dismiss();
	         }
	  });  	  
        dialog.show();
  
    }
    
    // ICONA REGOLAZIONI
    public void regolazioniEsercizio(View view){
      	//APRO IL DIALOGO
        Intent i = new Intent(this, EsecuzioneEsercizioRegolazioni.class);
        // The current exercise is sent to the settings screen, and the edited copy comes back
        // under the REGOLAZIONI request code.
        i.putExtra ("DatiEsercizio", esercizio );
        startActivityForResult(i, REGOLAZIONI);
     }
    
    // ANIMAZIONE
    private void pulseConteggio(String secDes){
    	// Restarts the pulse on the countdown text and writes the remaining seconds into it.
    	animazionePulse.setZAdjustment(Animation.ZORDER_TOP);
    	conteggioFinale.startAnimation(animazionePulse);
		conteggioFinale.setText(secDes);
    }
    
    // SALVATAGGIO SUL DATABASE
    private void annullaFattoSullaSerie(){
    	// Undoes the mark for the current exercise or superset, requeries so the list redraws, and
    	// then reselects the next pending series.
    	serieAttiva.annullaFatto(esercizio.getSUPERSET_WNEXT());
    	// RI-GENERO I VALORI DELLA TABELLA
    	serie.requery();
    	posizionaSuSerieDaFare();
    }
    private void segnaFattoSullaSerie(){
    	// Marks the series done, redraws the list, flags the exercise or superset done and moves
    	// to the next pending series. The last step may move to the next exercise when automatic
    	// advance is on.
    	serieAttiva.segnaFatto(esercizio.getSUPERSET_WNEXT());
    	// RI-GENERO I VALORI DELLA TABELLA
    	serie.requery();
    	segnaFattoSuEsercizio();
    	posizionaSuSerieDaFare();
    }
    
    private void posizionaSuSerieDaFare(){
     	// POSIZIONAMENTO SULLA PROSSIMA SERIE DA FARE, O SULL'ESERCIZIO SUCCESSIVO SE IMPOSTATO NELLE OPZIONI
     	int i = esercizio.idSerieDaFare(db);
     	// A result of 0 means the step has no series left. Then, only when automatic advance is
     	// on, the next step is loaded as if the next button had been pressed.
     	if(i != 0){
     		serieAttiva.val(i);
     	}else if(opzioni.avanzamentoEserciziAuto()){
     		esercizioSuccessivo(this.ivEsercizioSuccessivo);
     	}
     	
		progressBarSerie();
    }
    
    // PROGRESS BAR AVANZAMENTO PROGRAMMA
    private void progressBarSerie(){
    	// Example: 12 series done out of 40 gives 0.3, times 100, so "30" followed by the percent
    	// string.
    	int s = EsecuzioneUtil.serieFatteScheda(db, scheda.get_id());
     	double s2 = Double.parseDouble(String.valueOf(s));
    	int sPerc = (int) ((s2/serieTotali)*100);
    	pbAvanzamento.setProgress(s);
    	tvPercAvanzamento.setText(String.valueOf(sPerc) + getString(R.string.perc));
    	// DATI IN TESTATA
       	tvInfo3.setText(ricalcoloKcal.kcalAttuali(scheda.get_id()));
    }
   
    
    // ESERCIZIO FATTO
    private void segnaFattoSuEsercizio(){
    	// A single exercise is flagged by its id. A superset flags every exercise of the card that
    	// shares its code.
    	if(esercizio.getSUPERSET_WNEXT().equals("")){
        	db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = '1' WHERE _id =" + esercizio.get_id());
    	}else	db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = '1' WHERE _id_scheda = " + esercizio.get_id_scheda() + " AND SUPERSET_WNEXT ='" + esercizio.getSUPERSET_WNEXT() + "'");
    }
 

    // SE SUPERSET LI SEGNA FATTI TUTTI
    private void segnaFattoSuTuttoEsercizio(){
    	// L'ESERCIZIO NEL SUO COMPLESSIVO
    	segnaFattoSuEsercizio();
    	// LE SUE SERIE
    	if(esercizio.getSUPERSET_WNEXT().equals("")){
        	// Marks every pending series of the step done: by exercise id for a single exercise,
        	// or through a correlated EXISTS on the superset code within the same card. The list
        	// and progress bar are then refreshed.
        	db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = '1' WHERE _id_esercizio = " + esercizio.get_id() + " AND FLG_DONE = '0'");
    	}else	db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = '1' WHERE FLG_DONE = '0' AND EXISTS (SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE SUPERSET_WNEXT = '" + esercizio.getSUPERSET_WNEXT() + "' "
				+ " AND _id = ALLENAMENTI_SERIE._id_esercizio) AND _id_scheda = " + esercizio.get_id_scheda());
    	serie.requery();
 		progressBarSerie();
     }
  

    /**
     * The order follows the data flow: calories for the current exercise first, then the card's
     * real date and duration, then the diary rows for card, exercises and series, then calories,
     * performance and cleanup of temporary rows. The done flags are cleared and the current card
     * is flagged only after all diary steps have run.
     */
    private void salvaSchedaDiOggi(){
    	ricalcoloKcal.ricalcolo(esercizio.get_id(), esercizio.getCOD_GRUPPO());
    	// AGGIORNO LA SCHEDA COI VALORI REALI DI DATA, TEMPI
    	aggiornaAnagraficaScheda();
    	
    	// INSERISCO NEI DIARI
    	SalvaDiario salvaDiario = new SalvaDiario(this,all,scheda, oraInizio, notaDiario);
    	// AGGIORNO LA SETTIMANA E L'ANAGRAFICA DELLA SCHEDA ORIGINALE
    	salvaDiario.aggiornaSettimana();
    	// INSERISCO LA SCHEDA
    	salvaDiario.inserisceDiarioScheda();
		// INSERISCO GLI ESERCIZI
    	salvaDiario.inserisceDiarioEsercizi();
		// INSERISCO LE SERIE
    	salvaDiario.inserisceDiarioSerie();
    	// RICALCOLO LE KCAL DEGLI ESERCIZI E DEL DIARIO
    	salvaDiario.ricalcoloKcal();
    	// INSERISCO LA PERFORMANCE
    	salvaDiario.inserisciDatiPerformance();
    	// INSERISCO L'INOL
    	salvaDiario.inserisciInol();
    	// DISTRUGGO GLI ESERCIZI/ALLENAMENTI TEMPORANEI
    	salvaDiario.eliminaEserciziTemp();
    	// MSG
    	
    	Toast toast =  Toast.makeText(this, getString(R.string.diario_allenamento_salvato), Toast.LENGTH_LONG);
        toast.show();
        // SE SONO LA LICENZA FREE CANCELLO I DIARI VECCHI
        licenza.eliminaDiariFree(this);
        // CHIUDO IL SALVATAGGIO DEL DIARIO
        salvaDiario.chiudi();
        // RIPARTO CO I FLAG TUTTI A ZERO
        resettaFlagFatto();
        // SEGNO COME FATTA LA SCHEDA CORRENTE
        flagFattoSuProssimaScheda();
    }
    
    /**
     * Example: 3725000 ms elapsed gives 1 hour, 62 - 60 = 2 minutes and 3725 - 120 - 3600 = 5
     * seconds, so "1h2m5s". Under an hour the hour part is left out, as in "0m45s".
     */
    private void aggiornaAnagraficaScheda(){
    	formattaData = new SimpleDateFormat(FORMATO_DATA);
     	Calendar oraAttuale  = Calendar.getInstance();
    	long millisOraAttuale = oraAttuale.getTimeInMillis();
    	long millisOraInizio = oraInizio.getTimeInMillis();
    	long differenza = millisOraAttuale - millisOraInizio;
    	long differenzaOre = (differenza/1000/60/60);
    	long differenzaMinuti = ((differenza/1000/60) - 60*differenzaOre);
    	long differenzaSecondi = ((differenza/1000) - 60*differenzaMinuti - 3600*differenzaOre);
    	String durataEffettiva = String.valueOf(differenzaSecondi) + "s";
       	durataEffettiva = String.valueOf(differenzaMinuti)+ "m" + durataEffettiva;
    	if(differenzaOre > 0){
    		durataEffettiva = String.valueOf(differenzaOre)+ "h" + durataEffettiva;
    	}
    	scheda.setTMP_DURATA_EFFETTIVA_DES(durataEffettiva);
    	scheda.setDATA(formattaData.format(oraInizio.getTime()).toString());
    	// The date stored is the session start, not the save time. WORKTIME comes from the text on
    	// the total work chronometer.
    	db.execSQL("UPDATE ALLENAMENTI_SCHEDE SET DATA = '" + scheda.getDATA() + "', TMP_DURATA_EFFETTIVA_DES = '" + scheda.getTMP_DURATA_EFFETTIVA_DES() + "' WHERE _id =" + esercizio.get_id_scheda());
    	// IL TEMPO DI ESECUZIONE IN SECONDI
    	scheda.setWORKTIME(FormattaMinuti.secTotWorkTime(tvWorkTimeTot.getText().toString()));
    }

    // RESET DEI FLAG FATTO SU ESERCIZI E SERIE
    private void resettaFlagFatto(){
    	// Clears the done flags on every exercise and series of the whole programme, not just this
    	// card.
    	db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = 0 WHERE FLG_DONE = 1 AND _id_all = " + all.get_id());
    	db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 0 WHERE FLG_DONE = 1 AND _id_all = " + all.get_id());
    } 
    
    // FLAG FATTO SOLO SULLA SCHEDA CORRENTE
    private void flagFattoSuProssimaScheda(){
    	// Clears the done flag on every card of the programme, then flags the current card when
    	// the programme has any cards.
    	db.execSQL("UPDATE ALLENAMENTI_SCHEDE SET FLG_DONE = 0 WHERE FLG_DONE = 1 AND _id_all = " + all.get_id());
    	// FLAGGO SULLA SCHEDA INIZIALE
    	Cursor numeroSchede = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = " + all.get_id(), null);
    	if(numeroSchede.getCount() > 0){
	    	db.execSQL("UPDATE ALLENAMENTI_SCHEDE SET FLG_DONE = 1 WHERE _id = " + scheda.get_id());
    	}
    	numeroSchede.close();
    } 
    
    // MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_esecuzione_all, menu);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
  
    	// Each handled item returns true. Anything else goes to the superclass.
    	switch (item.getItemId()) {
    	
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			return true;
		
    	case R.id.cambia_esercizio:
               // Cardio exercises have nothing to edit, so only a short toast is shown.
               if(esercizio.cardio()){
            	   Toast.makeText(this, getString(R.string.nulla_da_modificare_in_cardio), Toast.LENGTH_SHORT).show();
            	}else{
            		dialogoEditEsercizio();
            	}
         return true;
    		
            //nuovo esercizio
        case R.id.aggiungi_esercizio:
    		   // The new exercise is flagged temporary and given the card's next progressive
    		   // number, and the card is sent in "NEW" mode.
    		   Intent n = new Intent(this, EserciziListaInserimentoInSchede.class);
    		   scheda.setTIPO_GESTIONE("NEW");
    		   Esercizio esercizioAggiunto = new Esercizio();
    		   esercizioAggiunto.setTIPO_GESTIONE("NEW");
    		   esercizioAggiunto.setFLG_TEMP(1);
    		   esercizioAggiunto.setPRG_ESER(sqliteHelper.prossimoPrgEsercizio(scheda.get_id()));
    		   n.putExtra ("DatiEsercizio", esercizioAggiunto );
    		   n.putExtra ("DatiScheda", scheda );
    		   startActivity(n);
        	return true;
        	
        case R.id.segna_fatto_esercizio:
            segnaFattoSuTuttoEsercizio();
        	return true;
        	
        	//cambia esercizio
        case R.id.sostituisci_esercizio:
    		sostituisciEsercizio();
        	return true;
        	//le opzioni
     	case R.id.opzioni:
     		Intent b = new Intent(this, Preferences.class);
    		startActivity(b);
    		return true;
    		// calcola 1RM
     	case R.id.massimale:
     		if(licenza.getGYMME_FREE()){
     			licenza.dialogoPro(this, getString(R.string.licenza_massimali)).show();
     		}else{
     			Intent i = new Intent(this, UnaRipetizione.class );
     			// Assumes the active series row exists, since the column reads follow moveToFirst
     			// without a check.
     			Cursor datiSeriePerMassimali = db.rawQuery("SELECT NUM_RIP, PESO_KG FROM ALLENAMENTI_SERIE WHERE _id = " + serieAttiva.get_id(), null);
     			datiSeriePerMassimali.moveToFirst();
     			i.putExtra ("ripetizioni",datiSeriePerMassimali.getString(datiSeriePerMassimali.getColumnIndex("NUM_RIP"))); 
     			i.putExtra ("peso",datiSeriePerMassimali.getDouble(datiSeriePerMassimali.getColumnIndex("PESO_KG"))); 
     			i.putExtra ("moltiplicatore",esercizio.getVAL_MOLT_PESO()); 
     			i.putExtra ("asta",esercizio.getVAL_PESO_ASTA()); 
     			i.putExtra ("massa",esercizio.getVAL_MASSA_AGGIUNTIVA()); 
     			i.putExtra ("posizioneCursoreEsercizi",esercizi.getPosition()); 
          		datiSeriePerMassimali.close();
     			startActivity(i);
     		}
    		return true;
    		
    		// RECORD DEL SINGOLO ESERCIZIO
         case R.id.record:
         		Intent c = new Intent(this, RecordEsercizio.class );
         		// Reads RISORSA from the current row of the exercises cursor, so the cursor must
         		// be on a valid step.
         		c.putExtra ("RISORSA",esercizi.getString(esercizi.getColumnIndex("RISORSA")));
        		startActivity(c);
     		return true;
    		
    	}
          return super.onMenuItemSelected(featureId, item);
       }
    
    // FUNZIONI PER IL MENU
    // CAMBIA ESERCIZIO RISPETTANDO I SUPERSET (INTERI)
    private void sostituisciEsercizio(){
		   // CHIAMATA INTENT PER RICERCA RAPIDA SOSTITUZIONE
  		   Intent n = new Intent(this, EserciziListaSostituisciInSchede.class);
  		   // Both objects switch to "EDIT" mode before the replacement list opens. The result
  		   // comes back under SOSTITUISCI_ESERCIZIO.
  		   esercizio.setTIPO_GESTIONE("EDIT");
  		   scheda.setTIPO_GESTIONE("EDIT");
  		   n.putExtra ("DatiEsercizio", esercizio );
  		   n.putExtra ("DatiScheda", scheda );
  		   startActivityForResult(n, SOSTITUISCI_ESERCIZIO);
     }
    
    // CLICK SUL TASTO INDIETRO
    @Override
    public void onBackPressed() {
    	// Back never leaves directly; it opens the same end-of-session dialog as the last step.
    	dialogoFineAllenamento();
    }
    
    // SOSPESAZIONE O INATTIVITA' TELEFONO
  	protected void onPauseEsecuzioneAllenamentoDiOggi() {
        // The cursor position is saved before pausing, because onResume moves the cursor back to
        // it.
        posizioneCursoreEsercizi = esercizi.getPosition();
  		super.onPause();
  	}
    
    // USATO PER SPEGNERE L'ALLARME, FATTO STANDO NELLA MASCHERA
  	@Override
  	protected void onRestart() {
      	//GESTIONE DEL SUONO DI ALLARME
  	    if(suonoAllarme != null && suonoAllarme.isPlaying()){
  	    	// Coming back to the screen silences any alarm that is still playing.
  	    	suonoAllarme.stop();
  		}
  	    super.onRestart();
  	}
  	
  	// RIPRISTINO DOPO INATTIVITA'
  	protected void onResumeEsecuzioneAllenamentoDiOggi() {
   		// Restores the saved step and recounts the exercises. Then the alarm is silenced, the
   		// options are reloaded and the header and notes are redrawn.
   		if(posizioneCursoreEsercizi >-1){
    		esercizi.moveToPosition(posizioneCursoreEsercizi);
    		numeroEsercizi = scheda.numeroEserciziDellaScheda(db);
    	}
   		//GESTIONE DEL SUONO DI ALLARME
  	    if(suonoAllarme != null && suonoAllarme.isPlaying()){
  	    	suonoAllarme.stop();
  		}
  	    animaDescrizioniEsercizi();
    	preferenze();
    	infoTestata();
    	iconaNote();
  		super.onResume();
  	}
  	
  	//GESTIONE DEI RISULTATI
  	protected void onActivityResultEsecuzioneAllenamentoDiOggi(int requestCode, int resultCode, Intent data){
  	       // Relies on each child returning the exercise in its extras for REGOLAZIONI. For
  	       // SOSTITUISCI_ESERCIZIO, the row is reread by the current exercise id, so it picks up
  	       // what the replacement screen wrote there.
  	       super.onActivityResult(requestCode, resultCode, data);
  	       switch (requestCode) {
  	         case REGOLAZIONI:
  	        	 esercizio = (Esercizio)data.getExtras().getSerializable ("DatiEsercizio");
  	    	    tvRegolazioni.setText(selettori.desSelettoriNote(esercizio));
  	          break;  
  	          case SOSTITUISCI_ESERCIZIO:
  	        	Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id = " + esercizio.get_id(), null);
  				 c.moveToFirst();
  			     valorizzaDTOEsercizio(c);
  			     dissolvenzaEsercizio();
  			     caricaSerie();
          	     c.close();
  			  break;
  	       }
  	 }
  	
    // MODIFICA DI DATI DELL'ESERCIZIO DIRETTAMENTE IN ESECUZIONE
  	private void dialogoEditEsercizio(){
		// Each control writes to the dialog's fields or to esercizio and sets a modified flag. The
		// save button writes only the flagged values and then reloads the series.
		dialogoEdit = new Dialog(EsecuzioneAllenamentoDiOggi.this);
		dialogoEdit.setContentView(R.layout.dialogo_modifica_esercizio_in_esecuzione);
      	dialogoEdit.setTitle(getString(R.string.modifica_esercizio));
  	 	// LE VARIABILI
        TextView tvIconaOk = (TextView)dialogoEdit.findViewById(R.id.tvIconaOk);
        tvIconaOk.setTypeface(Util.fontIcone(this));
        TextView tvIconaAnnulla = (TextView)dialogoEdit.findViewById(R.id.tvIconaAnnulla);
        tvIconaAnnulla.setTypeface(Util.fontIcone(this));
     	TextView tvPrgEsercizio = (TextView)dialogoEdit.findViewById(R.id.tvPrgEsercizio);
      	tvPrgEsercizio.setText(String.valueOf(esercizio.getPRG_ESER()));
      	
      	TextView tvPasso_label = (TextView)dialogoEdit.findViewById(R.id.tvPasso_label);
       	tvPasso_label.setText(getString(R.string.piu_meno_peso) + " " + opzioni.umPeso());
       	
      	tvMassaAggiuntiva = (TextView)dialogoEdit.findViewById(R.id.tvMassaAggiuntiva);
      	tvAsta = (TextView)dialogoEdit.findViewById(R.id.tvAsta);
      	final TextView tvPasso = (TextView)dialogoEdit.findViewById(R.id.tvPasso);
   	    final TextView tvRecuperoUltima = (TextView)dialogoEdit.findViewById(R.id.tvRecuperoUltima);
	    // The recovery buttons change esercizio directly, so this copy lets the cancel button put
	    // the old value back.
	    final String recNonModificato = esercizio.getTMP_REC();
  	    
        View llSalva = dialogoEdit.findViewById(R.id.llSalva);
        llSalva.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                 // The step is read back from its field before being saved.
                 if(passoModificato ){
                	 esercizio.setVAL_PASSO(tvPasso.getText().toString());
                 	EsecuzioneUtil.updatePassoEsercizioInEsecuzione(db, esercizio.get_id(), esercizio.getVAL_PASSO());
                 }
                 if(recuperoModificato){
                 	// A changed exercise recovery also writes the current last-series recovery, so
                 	// both are saved together.
                 	EsecuzioneUtil.updateRecuperoEsercizioInEsecuzione(db, esercizio.get_id(), esercizio.getTMP_REC());
                 	EsecuzioneUtil.updateRecUltimaSerie(db, esercizio.get_id(), riposo);
                }
                 if(astaModificata ){
  	                // An empty field is stored as "0" instead of an empty string.
  	                if(!tvAsta.getText().toString().equals("")){
  	                   	esercizio.setVAL_PESO_ASTA(tvAsta.getText().toString());
  	                }else{
  	                   	esercizio.setVAL_PESO_ASTA("0");
  	                }
                 	EsecuzioneUtil.updateAstaEsercizioInEsecuzione(db, esercizio.get_id(), esercizio.getVAL_PESO_ASTA());
                }
                 if(massaModificata){
  	                if(!tvMassaAggiuntiva.getText().toString().equals("")){
  	                   	esercizio.setVAL_MASSA_AGGIUNTIVA(tvMassaAggiuntiva.getText().toString());
  	                }else{
  	                   	esercizio.setVAL_MASSA_AGGIUNTIVA("0");
  	                }
                 	EsecuzioneUtil.updateMassaEsercizioInEsecuzione(db, esercizio.get_id(), esercizio.getVAL_MASSA_AGGIUNTIVA());
                }
                 if(riposoModificato ){
                  	EsecuzioneUtil.updateRecUltimaSerie(db, esercizio.get_id(), riposo);
                }
             	 caricaSerie();
                 dialogoEdit.dismiss();
             }
          });  
    	    View llAnnulla = dialogoEdit.findViewById(R.id.llAnnulla);
    	    llAnnulla.setOnClickListener(new View.OnClickListener() {
    	             public void onClick(View view) {
    	            	 // Only the recovery value is restored; the other fields were not yet
    	            	 // copied into esercizio.
    	            	 esercizio.setTMP_REC(recNonModificato);
    	    	     	 dialogoEdit.dismiss();
    	    	     	}
    	  });  	  
      	  
        
  		// MODIFICA MASSA AGGIUNTIVA O KG MACCHINA DALLA MODALITA'  ESECUZIONE)

     	tvMassaAggiuntiva.setText(esercizio.getVAL_MASSA_AGGIUNTIVA());
     	tvMassaAggiuntiva.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				massaModificata = true;
             }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
   			public void afterTextChanged(Editable s) {
  			}
  		});

     	Button btPiuMassa = (Button)dialogoEdit.findViewById(R.id.btPiuMassa);
     	btPiuMassa.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			// The added mass steps by 0.5 per press. The minus button acts only while the
     			// value is above 0.
     			double massa = Util.nullDoubleToZero(tvMassaAggiuntiva.getText().toString());
     			tvMassaAggiuntiva.setText(String.valueOf(massa+0.5));
     			massaModificata = true;
     		}
     	});

     	Button btMenoMassa = (Button)dialogoEdit.findViewById(R.id.btMenoMassa);
     	btMenoMassa.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			double massa = Util.nullDoubleToZero(tvMassaAggiuntiva.getText().toString());
     			if(massa > 0){
     				tvMassaAggiuntiva.setText(String.valueOf(massa-0.5));
         			massaModificata = true;
     			}
     		}
     	});

     	// CAMBIO IL TEMPO DI RECUPERO ULTIMA SINGOLA SERIE
     	riposo = EsecuzioneUtil.recuperoUltimaSerie(db, esercizio.get_id());
     	tvRecuperoUltima.setText(EsecuzioneUtil.formattaMinutiRecupero(riposo));
     	Button btPiuRecuperoUltima = (Button)dialogoEdit.findViewById(R.id.btPiuRecuperoUltima);
        btPiuRecuperoUltima.setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			// Growth is allowed only while the value is below 3540 s, which is 59 minutes. A
    			// value just under the limit can therefore still grow by one full step past it.
    			if(Double.parseDouble(riposo) < 3540.0){
    				String tmpModificato = String.valueOf(Double.parseDouble(riposo) + opzioni.variazMaggioreTempi());
        			riposo = tmpModificato;
        			tvRecuperoUltima.setText(EsecuzioneUtil.formattaMinutiRecupero(tmpModificato));
        			riposoModificato = true;
       			}
        	}
    	});  	
    	Button btMenoRecuperoUltima = (Button)dialogoEdit.findViewById(R.id.btMenoRecuperoUltima);
    	btMenoRecuperoUltima.setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			String tmpModificato;
        		// A value below one major step drops to "0" instead of going negative.
        		if(Double.parseDouble(riposo) >= opzioni.variazMaggioreTempi()){
        			tmpModificato = String.valueOf(Double.parseDouble(riposo) - opzioni.variazMaggioreTempi());
        		}else{
        			tmpModificato = "0";
        		}
        		riposoModificato = true;
    			riposo = tmpModificato;
    			tvRecuperoUltima.setText(EsecuzioneUtil.formattaMinutiRecupero(tmpModificato));
        	}
    	});  	
    	
    	Button btPiuRecuperoUltimaSec = (Button)dialogoEdit.findViewById(R.id.btPiuRecuperoUltimaSec);
        btPiuRecuperoUltimaSec.setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			if(Double.parseDouble(riposo) < 3540.0){
    				String tmpModificato = String.valueOf(Double.parseDouble(riposo) + opzioni.variazMinoreTempi());
        			riposo = tmpModificato;
        			tvRecuperoUltima.setText(EsecuzioneUtil.formattaMinutiRecupero(tmpModificato));
    				riposoModificato = true;
       			}
        	}
    	});  	
    	Button btMenoRecuperoUltimaSec = (Button)dialogoEdit.findViewById(R.id.btMenoRecuperoUltimaSec);
    	btMenoRecuperoUltimaSec.setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			// The minor step applies only when the value is at least one step, otherwise the
    			// press does nothing.
    			if(Double.parseDouble(riposo) >= opzioni.variazMinoreTempi()){
    				String tmpModificato = String.valueOf(Double.parseDouble(riposo) - opzioni.variazMinoreTempi());
        			riposo = tmpModificato;
        			tvRecuperoUltima.setText(EsecuzioneUtil.formattaMinutiRecupero(tmpModificato));
    				riposoModificato = true;
       			}
        	}
    	});  	
  
     	// CAMBIO IL PESO DELL'ASTA
     	tvAsta.setText(esercizio.getVAL_PESO_ASTA());
     	tvAsta.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				astaModificata = true;
             }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
   			public void afterTextChanged(Editable s) {
  			}
  		});

     	Button btPiuAsta = (Button)dialogoEdit.findViewById(R.id.btPiuAsta);
     	btPiuAsta.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			// The bar weight steps by 0.25 per press. The minus button acts only while the
     			// value is above 0.
     			double asta = Util.nullDoubleToZero(tvAsta.getText().toString());
     			tvAsta.setText(String.valueOf(asta+0.25));
     			astaModificata = true;
     		}
     	});
     	
     	Button btMenoAsta = (Button)dialogoEdit.findViewById(R.id.btMenoAsta);
     	btMenoAsta.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			double asta = Util.nullDoubleToZero(tvAsta.getText().toString());
     			if(asta > 0){
     				tvAsta.setText(String.valueOf(asta-0.25));
         			astaModificata = true;
     			}
     		}
     	});

     	// CAMBIO IL PASSO
     	tvPasso.setText(esercizio.getVAL_PASSO());
     	Button btPiuPasso = (Button)dialogoEdit.findViewById(R.id.btPiuPasso);
     	btPiuPasso.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			// The weight step is parsed straight from the text, so the field must hold a
     			// number. It changes by 0.25 per press.
     			double passo =  Double.parseDouble(tvPasso.getText().toString());
     			tvPasso.setText(String.valueOf(passo+0.25));
     			passoModificato = true;
     		}
     	});
     	Button btMenoPasso = (Button)dialogoEdit.findViewById(R.id.btMenoPasso);
     	btMenoPasso.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			double passo =  Double.parseDouble(tvPasso.getText().toString());
     			if(passo > 0){
     				tvPasso.setText(String.valueOf(passo-0.25));
         			passoModificato = true;
     			}
     		}
     	});

     	// CAMBIO IL TEMPO DI RECUPERO
    	tvRecupero = (TextView)dialogoEdit.findViewById(R.id.tvRecupero);
    	tvRecupero.setText(EsecuzioneUtil.formattaMinutiRecupero(esercizio.getTMP_REC()));
     	Button btPiuRecupero = (Button)dialogoEdit.findViewById(R.id.btPiuRecupero);
     	btPiuRecupero.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			// The same 59-minute limit and step rules as for the last series, applied to the
     			// exercise recovery through refreshRecuperoEdit.
     			if(Double.parseDouble(esercizio.getTMP_REC()) < 3540.0){
     				String tmpModificato = String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) + opzioni.variazMaggioreTempi());
         			refreshRecuperoEdit(tmpModificato);
        			}
         	}
     	});  	
     	Button btMenoRecupero = (Button)dialogoEdit.findViewById(R.id.btMenoRecupero);
     	btMenoRecupero.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			String tmpModificato;
         		if(Double.parseDouble(esercizio.getTMP_REC()) >= opzioni.variazMaggioreTempi()){
         			tmpModificato = String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) - opzioni.variazMaggioreTempi());
         		}else{
         			tmpModificato = "0";
         		}
          		refreshRecuperoEdit(tmpModificato);
         	}
     	});  	

     	Button btPiuRecuperoSec = (Button)dialogoEdit.findViewById(R.id.btPiuRecuperoSec);
     	btPiuRecuperoSec.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
     			if(Double.parseDouble(esercizio.getTMP_REC()) < 3540.0){
     				String tmpModificato = String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) + opzioni.variazMinoreTempi());
         			refreshRecuperoEdit(tmpModificato);
       			}
         	}
     	});  	
     	Button btMenoRecuperoSec = (Button)dialogoEdit.findViewById(R.id.btMenoRecuperoSec);
     	btMenoRecuperoSec.setOnClickListener(new OnClickListener() {
     		public void onClick(View view) {
         		if(Double.parseDouble(esercizio.getTMP_REC()) >= opzioni.variazMinoreTempi()){
         			String tmpModificato = String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) - opzioni.variazMinoreTempi());
              		refreshRecuperoEdit(tmpModificato);
         		}
         	}
     	});  	
     	
      	
   	    dialogoEdit.show();
        
  	}
  	
  	/**
  	 * Writes the new recovery into esercizio, shows it formatted and flags it for saving.
  	 */
  	private void refreshRecuperoEdit(String tmpModificato){
			esercizio.setTMP_REC(tmpModificato);
			tvRecupero.setText(EsecuzioneUtil.formattaMinutiRecupero(tmpModificato));
			recuperoModificato = true;
 	}
    
	@Override
	public boolean onTouchEvent(MotionEvent me) {
	     // Every touch that the views don't consume goes to the swipe detector.
	     return gestureDetector.onTouchEvent(me);
	}
	
	/**
	 * Converts dp to pixels with the screen density. At density 2, 160 dp gives 320.5; the added
	 * 0.5 rounds when the result is cast to an integer.
	 */
	public float dp2px(int dip) {
		float scala = getResources().getDisplayMetrics().density;
		return dip * scala + 0.5f;
	}

       class SwipeEsercizi extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	        try {
	            // Too much vertical drift rejects the fling. A right-to-left fling goes to the
	            // next step, and a left-to-right one goes to the previous step. Any exception is
	            // swallowed, and false is always returned.
	            if (Math.abs(e1.getY() - e2.getY()) > dp2px(SWIPE_MAX_OFF_PATH))
	                return false;
	            
	            // right to left swipe
	            if(e1.getX() - e2.getX() > dp2px(SWIPE_MIN_DISTANCE) && Math.abs(velocityX) > dp2px(SWIPE_THRESHOLD_VELOCITY)) {
	        		esercizioSuccessivo(ivEsercizioSuccessivo);
	            }  else if (e2.getX() - e1.getX() > dp2px(SWIPE_MIN_DISTANCE) && Math.abs(velocityX) > dp2px(SWIPE_THRESHOLD_VELOCITY)) {
	        		esercizioPrecedente(ivEsercizioPrecedente);
	            }
	        } catch (Exception e) {
	            // nothing
	        }
	        	return false;
	    }
	}
       
    // VISUALIZZA I DETTAGLI DEL SUPERSET
    public void dettagliSuperset(View view){
    	// "NO" as the mode opens the superset details without a specific action.
    	Intent i = new Intent(EsecuzioneAllenamentoDiOggi.this, DettagliSuperset.class);
    	i.putExtra ("esercizio", esercizio );
    	i.putExtra ("TIPO_GESTIONE", "NO" );
    	startActivity(i);
    }
    
    /**
     * Opens the progress screen for the current card.
     */
    public void avanzamenti(View view){
    	Intent i = new Intent(this, AvanzamentoAllenamento.class );
    	i.putExtra("_id_scheda", esercizio.get_id_scheda());
    	startActivity(i);
    }
    
    // CICLO DI VITA DELEGATO ANCHE A KIWI
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the first look at each result, and only results it does not handle reach the
        // local handler.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            onActivityResultEsecuzioneAllenamentoDiOggi(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The local setup runs first, so the content view is in place before Kiwi is called.
        onCreateEsecuzioneAllenamentoDiOggi(bundle);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        // A dialog from Kiwi is used when it provides one; otherwise the default is used.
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
        onDestroyEsecuzioneAllenamentoDiOggi();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        onPauseEsecuzioneAllenamentoDiOggi();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        onResumeEsecuzioneAllenamentoDiOggi();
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
    
    /**
     * Quick-action popup for the current exercise. onCreate shows five actions by their tags, and
     * onClick dispatches on the same tags and then closes the popup.
     */
    private class PopupActionMenu extends ActionMenu implements OnClickListener {

    	  public PopupActionMenu(View anchor) {
    		super(anchor, 2);
    	}

    	@Override
    	protected void onCreate() {
    		LayoutInflater inflater =
    			(LayoutInflater) anchor.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);

    		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup_action_menu, null); 
    		
	        TextView tvSelettoriNote = (TextView)root.findViewById(R.id.tvSelettoriNote);
	        tvSelettoriNote.setTypeface(fontIcone);
	        TextView tvYoutube = (TextView)root.findViewById(R.id.tvYoutube);
	        tvYoutube.setTypeface(fontIcone);
	        TextView tvYoutube_sfondo = (TextView)root.findViewById(R.id.tvYoutube_sfondo);
	        tvYoutube_sfondo.setTypeface(fontIcone);
	        TextView tvConversione = (TextView)root.findViewById(R.id.tvConversione);
	        tvConversione.setTypeface(fontIcone);
	        TextView tvUltimiDiari = (TextView)root.findViewById(R.id.tvUltimiDiari);
	        tvUltimiDiari.setTypeface(fontIcone);
    		
	        // Walks only the direct rows of the inflated layout. Each RelativeLayout child gets
	        // this listener and stays visible only when its tag is one of the five actions, and
	        // each LinearLayout child is hidden.
	        int icount = root.getChildCount();
	        for (int i = 0; i < icount; i++) {
	            View v = root.getChildAt(i);
	            if (v instanceof TableRow) {
	                TableRow row = (TableRow)v;
	                
	                int jcount = row.getChildCount();
	                for (int j = 0; j < jcount; j++) {
	                    View item = row.getChildAt(j);
	                    if (item instanceof RelativeLayout) {
	                    	RelativeLayout b = (RelativeLayout)item;
	                    	b.setOnClickListener(this);
	         		       	// Every RelativeLayout in the rows must carry a tag, because it is
	         		       	// read without a null check.
	         		       	if(b.getTag().toString().equals("SELETTORI") || b.getTag().toString().equals("YOUTUBE") || b.getTag().toString().equals("DIARI")
	        		       			 || b.getTag().toString().equals("CONVERSIONE") || b.getTag().toString().equals("ADDSERIE")){
	         		       		b.setVisibility(View.VISIBLE);
	         		       	}else{
	         		       		b.setVisibility(View.GONE);
	         		       	}
	                    }
	                    if (item instanceof LinearLayout) {
	                    	LinearLayout b = (LinearLayout)item;
	         		       	b.setVisibility(View.GONE);
	                    }
	                }
	            }
	        }   
    		
    		setContentView(root);
    	}
    	
    	public void onClick(View v) {  
    	     // For a superset, the settings, video and diary actions open the superset details,
    	     // with the action name passed as the mode.
    	     RelativeLayout b = (RelativeLayout)v;
    	     if(b.getTag().toString().equals("SELETTORI")){
    				if(esercizio.getSUPERSET_WNEXT().equals("")){
    			        Intent i = new Intent(EsecuzioneAllenamentoDiOggi.this, EsecuzioneEsercizioRegolazioni.class);
    			        i.putExtra ("DatiEsercizio", esercizio );
    			        startActivityForResult(i, REGOLAZIONI);
    				}else{
    			        Intent i = new Intent(EsecuzioneAllenamentoDiOggi.this, DettagliSuperset.class);
    			        i.putExtra ("esercizio", esercizio );
    			        i.putExtra ("TIPO_GESTIONE", "SELETTORI" );
    			    	startActivity(i);
    				}
    			}
    			if(b.getTag().toString().equals("YOUTUBE")){
    				if(esercizio.getSUPERSET_WNEXT().equals("")){
    		            // Only spaces are encoded before the description goes into the search URL.
    		            String desEser = esercizio.getDES_ESER().replace(" ", "%20");
    		            String url = "http://m.youtube.com/results?q=" + desEser + "&sm=1";
    		            Intent link = new Intent(Intent.ACTION_VIEW); 
    		            link.setData(Uri.parse(url)); 
    		            startActivity(link); 
    				}else{
    			        Intent i = new Intent(EsecuzioneAllenamentoDiOggi.this, DettagliSuperset.class);
    			        i.putExtra ("esercizio", esercizio );
    			        i.putExtra ("TIPO_GESTIONE", "YOUTUBE" );
    			    	startActivity(i);
    				}
    			}
    			if(b.getTag().toString().equals("DIARI")){
    				if(esercizio.getSUPERSET_WNEXT().equals("")){
	            		Intent i = new Intent(EsecuzioneAllenamentoDiOggi.this, UltimeEsecEser.class);
	    		    	i.putExtra ("DatiEsercizio", esercizio);
	    		    	startActivity(i);
    				}else{
    			        Intent i = new Intent(EsecuzioneAllenamentoDiOggi.this, DettagliSuperset.class);
    			        i.putExtra ("esercizio", esercizio );
    			        i.putExtra ("TIPO_GESTIONE", "DIARI" );
    			    	startActivity(i);
    				}
    			}
    			if(b.getTag().toString().equals("CONVERSIONE")){
			        Intent i = new Intent(EsecuzioneAllenamentoDiOggi.this, Convertitore.class);
			    	startActivity(i);
    			}
    			if(b.getTag().toString().equals("ADDSERIE")){
    	    	    // AGGIUNGO UNA SERIE TEMPORANEA ALL'ESERCIZIO CORRENTE
    		        ContentValues cv = new ContentValues();
            		// Adds a temporary series to the current exercise, copying its weight,
            		// repetitions, recovery and step, with the next series number. The series
            		// cursor is then requeried so the new row appears.
            		cv.put("_id_esercizio", esercizio.get_id()); 
 	   				cv.put("_id_scheda", esercizio.get_id_scheda());
 	   				cv.put("_id_all", esercizio.get_id_all());
 	   				cv.put("PRG_ALL", esercizio.getPRG_ALL());	
 	   				cv.put("PRG_SCHEDA", esercizio.getPRG_SCHEDA());
 	   				cv.put("PRG_ESER", esercizio.getPRG_ESER());
 	   				cv.put("PRG_SERIE", sqliteHelper.prossimoPrgSerie(esercizio.get_id()));
 	   				cv.put("PESO_KG", Double.valueOf(esercizio.getPESO_KG()));
 	   				cv.put("NUM_RIP", esercizio.getNUM_RIP());
 	   				cv.put("NUM_RIP_ORI", esercizio.getNUM_RIP());
 	   				cv.put("TMP_REC", esercizio.getTMP_REC());
 	   				cv.put("IND_VAR", "");
 	   				cv.put("VAL_PASSO", esercizio.getVAL_PASSO());
 	   				cv.put("IND_TIPOATTREZZO", esercizio.getIND_TIPOATTREZZO());
 	   				cv.put("FLG_TEMP", 1); 
   	    	        db.insert("ALLENAMENTI_SERIE", null, cv);
   	    	        // REQUERY CON CLAUSOLA SUPERSET
   	    	     	serie.requery();
   					}	
    		  	// The popup closes after any action, including a tap on a tag that matched
    		  	// nothing.
    		  	dismiss();
    	}
    }
}
