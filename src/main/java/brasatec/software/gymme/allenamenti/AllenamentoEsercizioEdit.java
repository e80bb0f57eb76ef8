package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.AnagEsercizio;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.anagrafichedibase.GruppoMuscolare;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.Inol;
import brasatec.software.gymme.esecuzioneallenamento.PesoTotSerie;
import brasatec.software.gymme.esecuzioneallenamento.UltimeEsecEser;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.CaricoLavoro;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

/**
 * Edits one exercise of a training plan. The exercise arrives in the intent under "DatiEsercizio".
 * On save it writes the exercise and rebuilds its rows in ALLENAMENTI_SERIE. The lifecycle
 * overrides delegate to the *AllenamentoEsercizioEdit methods and then to Kiwi.
 */
public class AllenamentoEsercizioEdit extends Activity {

	private Esercizio esercizio = new Esercizio(); // oggetto che contiene i campi dell'esercizio 
	private ImageView immagineEsercizio;
	private Aiuti aiuti;
	private ProgressBar pbInol;
	private RelativeLayout rlInol;
	private TextView tvIntensita;
	private Inol inol; // per calcolo e gestione inol
	private int inolValore=0;
	private GymmeDB sqliteHelper; // per operazioni sul DB
	private SQLiteDatabase db; // per operazioni sul DB
	private DurataScheda durataScheda; // per calcolo e aggiornamento durata scheda
	private TextView tvStorico, tvStile, iconaTtf;
	private Typeface fontIcone; // font icone personalizzato
	private Opzioni opzioni; // per opzioni generali e preferenze
	/**
	 * Upper bound of the three settings bars, so their values range from 0 to 10.
	 */
	private int regMassima = 10; // numero massimo nelle varie regolazioni (barre)
	private int regolazione1 = 0;
	private int regolazione2 = 0;
	private int regolazione3 = 0;
	private Dialog dialogoPesoPerc; // popup calcolo percentuali peso
	/**
	 * Decides whether back asks to save. It is reset in the first onStart.
	 */
	private boolean modificato; // indica se ci sono state modifiche 
	private boolean primoAvvio = true; // azzero modificato solo al primo avvio
	private Licenza licenza = new Licenza(); // gestione licenza
	private TextView tvDescrizioneEsercizio, tvDescrizioneEsercizio_label, tvNumeroSerie_label, tvNumeroRipetizioni_label, tvRecuperoMinuti_label, tvPesoIniziale_label, tvValPasso_label, tvNumeroRipetizioni, tvNumeroSerie,
	tvRecuperoMinuti, tvRiposoMinuti, tvPesoIniziale, tvGruppoMuscolare, tvGruppoMuscolareSecondario, tvAttrezzo, tvDesRegolazione1, tvDesRegolazione2, tvDesRegolazione3, tvNote, tvMassa, tvBarra, 
	tvValPasso, tvPesoTotale, tvX, tvCaricoPerc, tvSuperset;
	private TextView tvMassimale, tvMaxDa, tv100, tv95, tv90, tv85, tv80, tv75, tv70, tv65, tv60, tv55;
	private TextView etProgressivoEsercizio, tvValMoltPeso, tvReg1Numero, tvReg2Numero, tvReg3Numero;
	private Button btMenoSerie, btMenoRipetizioni, btMenoValPasso, tvMenoPeso, btPiuSerie, btPiuRipetizioni, btPiuValPasso, btPiuPeso;
	private SeekBar barraRegolazione1, barraRegolazione2, barraRegolazione3;
	/**
	 * max55..max100 are set only by valorizzaMassimali. valorePassoPeso is set in initVal and by the passo buttons.
	 */
	private double valorePassoPeso, max55, max60, max65, max70, max75, max80, max85, max90, max95, max100;
	private View schermata, llCalcoloPeso, llEserTemp, llValtMoltPeso;
	private ImmagineEsercizio imgEsercizio;
	private GruppoMuscolare gruppo = new GruppoMuscolare();
	/**
	 * Copy of FLG_TEMP taken in onCreate. Saving reads the checkbox instead.
	 */
	int soloQuestaVolta = 0;
	private CheckBox cbSoloQuestaVolta, cbEsaurimento;
	private Attrezzo attrezzo = new Attrezzo();
	private SimpleDateFormat formattaMinuti; // per formattare il timer riposo/recupero
	private Calendar calendarMinuti; // per gestire il timer e formattarlo
	private String minutiDes; // stringa per formattare i minuti
	
	protected void onCreateAllenamentoEsercizioEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro()); // visualizza layout con orientamento prestabilito in "Opzioni"
		setContentView(R.layout.allenamento_esercizio_edit);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // nasconde tastiera
		schermata = (View)findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		durataScheda = new DurataScheda( this );
		imgEsercizio = new ImmagineEsercizio(this);
		inol = new Inol(this);
		aiuti = new Aiuti(this);
		// se l'aiuto e' attivo, visualizza aiuto in finestra popup
		if (aiuti.aiutoAttivoMascheraAttuale()) {
			aiuti.dialogoAiuto().show();
		}
		init();
		// Must run before caricaDatiEsercizio, which needs the _id carried by the received object.
		// It replaces the esercizio created at field initialisation.
		bundle(); // recupera dati ricevuti
		// Only EDIT reloads from the DB. NEW and WIZARD use the passed object as it is.
		if(esercizio.getTIPO_GESTIONE().equals("EDIT")) { // se sta modificando un esercizio, carico i vari campi dal DB in base all'id
			caricaDatiEsercizio();
		}
		// Read after the optional DB reload, so in EDIT mode it reflects the stored FLG_TEMP
		// rather than the passed one.
		soloQuestaVolta = esercizio.getFLG_TEMP();
		initVal(); // utilizzato per caricare i valori nelle varie textview/campi/ecc
		// Runs after initVal, because it parses tvPesoIniziale and needs the exercise fields
		// already loaded.
		barraIntensita();
	}	

	// Aggiorna l'icona/immagine associata all'esercizio (se definita) 
	private void aggiornaImmagine() {
		Drawable drwExerciseImage = imgEsercizio.immagineEsercizio(esercizio.getRISORSA());
		if(drwExerciseImage == null) {
			iconaTtf.setVisibility(View.VISIBLE);
			immagineEsercizio.setVisibility(View.INVISIBLE);
			iconaTtf.setText(attrezzo.iconaTtf(this, esercizio.getIND_TIPOATTREZZO()));
		}
		else {
			iconaTtf.setVisibility(View.GONE);
			immagineEsercizio.setVisibility(View.VISIBLE);
			immagineEsercizio.setImageDrawable(drwExerciseImage);
		}
	}
	
	// recupero i dati passati da activity creatrice
	private void bundle() {
		// The launching intent must carry an Esercizio under "DatiEsercizio". Without extras,
		// getExtras() returns null and this line throws.
		esercizio = (Esercizio) this.getIntent().getExtras().getSerializable("DatiEsercizio");
	}

	// rilevo se ho salvato o modificato qualcosa, o no
	// se non lo faccio, quando torno indietro senza apportare modifiche sul DB, salva ugualmente
	protected void onStartAllenamentoEsercizioEdit() {
		if(primoAvvio) {
			modificato = false;
			primoAvvio = false;
		}
		// super.onStart() is called here and not in onStart, which only delegates. Dropping this
		// call makes Android throw SuperNotCalledException.
		super.onStart();
	}

	// carico i dati dell'esercizio selezionato, cosi da poterli eventualmente modificare (se si sta modificando)
	private void caricaDatiEsercizio() {
		// carico i dati dell'esercizio mediante query su db in base all'id
		Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id = " + esercizio.get_id(), null);
		// Only the first row is read. The id is expected to match exactly one row of
		// ALLENAMENTI_ESERCIZI.
		c.moveToFirst();
		esercizio.val(c);
		c.close();
	}

	private void init() {
		fontIcone = Util.fontIcone(this);
		iconaTtf = (TextView) findViewById(R.id.iconaTtf);
		iconaTtf.setTypeface(fontIcone);
		tvDescrizioneEsercizio = (TextView) findViewById(R.id.tvDescrizioneEsercizio);
		// Setting text from code also fires these watchers, which is why onStart clears the flag
		// afterwards.
		tvDescrizioneEsercizio.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	}
			@Override
			public void afterTextChanged(Editable s) {
				modificato = true;
			}
		});
		tvDescrizioneEsercizio_label = (TextView) findViewById(R.id.tvDescrizioneEsercizio_label);
		etProgressivoEsercizio = (TextView) findViewById(R.id.etProgressivoEsercizio);
		tvNumeroSerie_label = (TextView) findViewById(R.id.tvNumeroSerie_label);
		tvNumeroRipetizioni_label = (TextView) findViewById(R.id.tvNumeroRipetizioni_label);
		tvRecuperoMinuti = (TextView) findViewById(R.id.tvRecuperoMinuti);
		tvRecuperoMinuti_label = (TextView) findViewById(R.id.tvRecuperoMinuti_label);
		tvRiposoMinuti = (TextView) findViewById(R.id.tvRiposoMinuti);
		tvPesoIniziale = (TextView) findViewById(R.id.tvPesoIniziale);
		tvStorico = (TextView) findViewById(R.id.tvStorico);
		tvStorico.setTypeface(fontIcone); // associa l'icona al font personalizzato
		tvStile = (TextView) findViewById(R.id.tvStile);
		tvStile.setTypeface(fontIcone); // associa l'icona al font personalizzato
		tvPesoIniziale_label = (TextView) findViewById(R.id.tvPesoIniziale_label);
		tvGruppoMuscolare = (TextView) findViewById(R.id.tvGruppoMuscolare);
		tvGruppoMuscolareSecondario = (TextView) findViewById(R.id.tvGruppoMuscolareSecondario);
		tvAttrezzo = (TextView) findViewById(R.id.tvAttrezzo);
		immagineEsercizio = (ImageView) findViewById(R.id.immagineEsercizio);
		tvValPasso = (TextView) findViewById(R.id.tvValPasso);
		tvValPasso_label = (TextView) findViewById(R.id.tvValPasso_label);
		tvNumeroRipetizioni = (TextView) findViewById(R.id.tvNumeroRipetizioni);
		tvNumeroRipetizioni.addTextChangedListener(new TextWatcher() {						
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				esercizio.setNUM_RIP(s.toString());
				modificato = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	}
			@Override
			public void afterTextChanged(Editable s) {	}
		});		
		tvNumeroSerie = (TextView) findViewById(R.id.tvNumeroSerie);
		tvNumeroSerie.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				esercizio.setNUM_SERIE(Util.nullIntToZero(s.toString()));
				modificato = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	}
			@Override
			public void afterTextChanged(Editable s) {	}
		});		
		tvDesRegolazione1 = (TextView) findViewById(R.id.tvDesRegolazione1);
		tvDesRegolazione1.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			}
			@Override
			public void afterTextChanged(Editable s) {
				modificato = true;
			}
		});
		tvDesRegolazione2 = (TextView) findViewById(R.id.tvDesRegolazione2);
		tvDesRegolazione2.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			}
			@Override
			public void afterTextChanged(Editable s) {
				modificato = true;
			}
		});
		tvDesRegolazione3 = (TextView) findViewById(R.id.tvDesRegolazione3);
		tvDesRegolazione3.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			}
			@Override
			public void afterTextChanged(Editable s) {
				modificato = true;
			}
		});
		barraRegolazione1 = (SeekBar) findViewById(R.id.barraRegolazione1);
		barraRegolazione2 = (SeekBar) findViewById(R.id.barraRegolazione2);
		barraRegolazione3 = (SeekBar) findViewById(R.id.barraRegolazione3);
		tvReg1Numero = (TextView) findViewById(R.id.tvReg1Numero);
		tvReg2Numero = (TextView) findViewById(R.id.tvReg2Numero);
		tvReg3Numero = (TextView) findViewById(R.id.tvReg3Numero);
		tvNote = (TextView) findViewById(R.id.note);
		tvNote.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			}
			@Override
			public void afterTextChanged(Editable s) {
				modificato = true;
			}
		});
		btPiuSerie = (Button) findViewById(R.id.btPiuSerie);
		btMenoSerie = (Button) findViewById(R.id.btMenoSerie);
		btPiuRipetizioni = (Button) findViewById(R.id.btPiuRipetizioni);
		btMenoRipetizioni = (Button) findViewById(R.id.btMenoRipetizioni);
		btPiuValPasso = (Button) findViewById(R.id.btPiuValPasso);
		btMenoValPasso = (Button) findViewById(R.id.btMenoValPasso);
		btPiuPeso = (Button) findViewById(R.id.btPiuPeso);
		tvMenoPeso = (Button) findViewById(R.id.tvMenoPeso);
		tvX = (TextView) findViewById(R.id.tvX);
		tvPesoTotale = (TextView) findViewById(R.id.tvPesoTotale);
		tvCaricoPerc = (TextView) findViewById(R.id.tvCaricoPerc);
		llCalcoloPeso = (View) findViewById(R.id.llCalcoloPeso);
		tvMassa = (TextView)findViewById(R.id.tvMassa);
		// Mass and bar watchers recompute intensity and load instead of just flagging.
		// barraIntensita sets modificato.
		tvMassa.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			}
			@Override
			public void afterTextChanged(Editable s) {
				barraIntensita();
				valorizzaCaricoLavoro();
			}
		});
		tvBarra = (TextView)findViewById(R.id.tvBarra);
		tvBarra.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			}
			@Override
			public void afterTextChanged(Editable s) {
				barraIntensita();
				valorizzaCaricoLavoro();
			}
		});
		// per formattazione minuti/secondi
		formattaMinuti = new SimpleDateFormat("mm:ss");
		calendarMinuti = Calendar.getInstance(); // dichiarazione Calendar per usare il timer
		// se l'utente ha la versione free di Gymme
		if(licenza.getGYMME_FREE()) {
			tvDescrizioneEsercizio.setEnabled(false); // non consente modifica al testo
			tvDescrizioneEsercizio_label.setText(getString(R.string.descrizione_esercizio) + " (" + getString(R.string.editabile_in_pro) + ")");
		}
		else {
			tvDescrizioneEsercizio.setEnabled(true);
			tvDescrizioneEsercizio_label.setText(getString(R.string.descrizione_esercizio));
		}

		pbInol = (ProgressBar) findViewById(R.id.pbInol); // barra Inol
		tvIntensita = (TextView) findViewById(R.id.tvIntensita); // livello intensita (testualmente)
		rlInol = (RelativeLayout) findViewById(R.id.rlInol); // contenitore Inol
		llEserTemp = (View) findViewById(R.id.llEserTemp);
		cbSoloQuestaVolta  = (CheckBox) findViewById(R.id.cbSoloQuestaVolta);
		tvSuperset = (TextView) findViewById(R.id.tvSuperset);
		tvValMoltPeso = (TextView) findViewById(R.id.tvValMoltPeso);
		llValtMoltPeso = (View) findViewById(R.id.llValtMoltPeso);
		cbEsaurimento = (CheckBox) findViewById(R.id.cbEsaurimento);
	}

	// valorizzo maschera con dati esercizio 
	private void initVal() {
		tvDescrizioneEsercizio.setText(esercizio.getDES_ESER());
		etProgressivoEsercizio.setText(String.valueOf(esercizio.getPRG_ESER()));
		tvNumeroSerie.setText(String.valueOf(esercizio.getNUM_SERIE()));		
		tvNumeroRipetizioni.setText(esercizio.getNUM_RIP());
		formattaMinutiRecupero(); // formattazione a minuti e secondi
		formattaMinutiRiposo(); // formattazione a minuti secondi
		// Must be set before tvMassa and tvBarra below. Their watchers call barraIntensita, which
		// parses this field.
		tvPesoIniziale.setText(String.valueOf(esercizio.getPESO_KG()));
		gruppo.val(sqliteHelper, esercizio.getCOD_GRUPPO()); // Valorizzo l'oggetto con i dati del gruppo muscolare, in modo da avere la descrizione del gruppo in primis.
		tvGruppoMuscolare.setText(gruppo.getDES_GRUPPO()); // renderizzo a video la descrizione
		// Se non e' indicato un gruppo muscolare secondario
		if(esercizio.getCOD_SUBGRUPPO().equals("")) {
			tvGruppoMuscolareSecondario.setText(getResources().getString(R.string.nessun_gruppo));
		} 
		else {
			// A non-empty COD_SUBGRUPPO must parse as an integer, or parseInt throws.
			tvGruppoMuscolareSecondario.setText(GruppoMuscolare.descrizioneGruppo(Integer.parseInt(esercizio.getCOD_SUBGRUPPO()), db)); // renderizzo a video il gruppo muscolare secondario, senza istanziare nessun oggetto
		}
		// valorizzo l'oggetto attrezzo con i dati presi dal DB in modo da avere la descrizione dell'attrezzo
		attrezzo.val(sqliteHelper, esercizio.getIND_TIPOATTREZZO());
		tvAttrezzo.setText(attrezzo.getDES_TIPOATTREZZO()); // renderizzo la descrizione dell'attrezzo
		// This setText fires the tvMassa watcher, so intensity and load are recomputed here
		// already.
		tvMassa.setText(esercizio.getVAL_MASSA_AGGIUNTIVA());
		tvBarra.setText(esercizio.getVAL_PESO_ASTA());
		tvValPasso.setText(esercizio.getVAL_PASSO());
		tvValPasso_label.setText(getString(R.string.piu_meno_peso) + " " + opzioni.umPeso());
		// Read here and refreshed by the passo +/- buttons. arrotondaAlValPasso and rigeneraSerie
		// use this field.
		valorePassoPeso = Double.parseDouble(esercizio.getVAL_PASSO()); // per calcolo peso in precent.
		// Aggiorno l'immagine (se presente)
		aggiornaImmagine();
		impostaCardio(); //se attrezzo e' cardio
		valorizzaCaricoLavoro();
		// esercizio modificato solo per questa volta
		if (esercizio.getFLG_TEMP() == 1) {
			llEserTemp.setVisibility(View.VISIBLE);
			cbSoloQuestaVolta.setChecked(true);
		}	
		else {
			llEserTemp.setVisibility(View.GONE);
			cbSoloQuestaVolta.setChecked(false);
		}
		// super set 
		if(esercizio.getSUPERSET_WNEXT().equals("")) { // se non fa parte di alcun superset
			tvSuperset.setVisibility(View.GONE);
		}
		else { // altrimenti visualizzo il superset a cui fa parte
			tvSuperset.setVisibility(View.VISIBLE);
			tvSuperset.setText(getString(R.string.gruppo_superset) + ": " + esercizio.getSUPERSET_WNEXT());
			tvSuperset.setBackgroundColor(SuperSet.sfondoSset(esercizio.getSUPERSET_WNEXT(), this));
		}
		// note
		tvNote.setText(esercizio.getNOTA());
		// personalizzazione regolazioni
		tvDesRegolazione1.setText(esercizio.getDES_REG1());
		tvDesRegolazione2.setText(esercizio.getDES_REG2());
		tvDesRegolazione3.setText(esercizio.getDES_REG3());
		// prendo le variabili di regolazione in caso siano diverse da vuoto
		if(esercizio.getREG1().equals("") || esercizio.getREG1().equals(null)) {} else {
			regolazione1 = Integer.valueOf(esercizio.getREG1());			
		}
		if(esercizio.getREG2().equals("") || esercizio.getREG2().equals(null)) {} else {
			regolazione2 = Integer.valueOf(esercizio.getREG2());			
		}
		if(esercizio.getREG3().equals("") || esercizio.getREG3().equals(null)) {} else {
			regolazione3 = Integer.valueOf(esercizio.getREG3());			
		}
		// Valorizzo le barre di regolazione - setto anche il valore di default
		barraRegolazione1.setMax(regMassima);
		barraRegolazione2.setMax(regMassima);
		barraRegolazione3.setMax(regMassima);
		barraRegolazione1.setProgress(regolazione1);
		barraRegolazione2.setProgress(regolazione2);
		barraRegolazione3.setProgress(regolazione3);
		// imposto il valore relativo alla posizione nella barra
		tvReg1Numero.setText(String.valueOf(regolazione1));
		tvReg2Numero.setText(String.valueOf(regolazione2));
		tvReg3Numero.setText(String.valueOf(regolazione3));
		// Listeners are attached only after the initial setProgress calls above.
		barraRegolazione1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {			}
			public void onStartTrackingTouch(SeekBar seekBar) {			}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				tvReg1Numero.setText(String.valueOf(barraRegolazione1.getProgress())); // quando si sposta la barra seek vede la descrizione della regolazione
				modificato = true;
			}
		});	
		barraRegolazione2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {			}
			public void onStartTrackingTouch(SeekBar seekBar) {			}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				tvReg2Numero.setText(String.valueOf(barraRegolazione2.getProgress())); // quando si sposta la barra seek vede la descrizione della regolazione
				modificato = true;
			}
		});	
		barraRegolazione3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {			}
			public void onStartTrackingTouch(SeekBar seekBar) {			}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				tvReg3Numero.setText(String.valueOf(barraRegolazione3.getProgress())); // quando si sposta la barra seek vede la descrizione della regolazione
				modificato = true;
			}
		});	
		// Bottone per alternare il moltiplicatore del peso inserito tra 1 e 2
		tvValMoltPeso.setText(esercizio.getVAL_MOLT_PESO());
		llValtMoltPeso.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// quando premuto imposto il molt a 2 se vale 1, altrimenti a 1
				if(esercizio.getVAL_MOLT_PESO().equals("1")) {
					esercizio.setVAL_MOLT_PESO("2");
				}
				else {
					esercizio.setVAL_MOLT_PESO("1");
				}
				tvValMoltPeso.setText(esercizio.getVAL_MOLT_PESO());
				modificato = true;
			}
		});
		// "esaurimento" finale
		cbEsaurimento.setChecked(esercizio.getFLG_ESAURIMENTO_b());
		// Attached after setChecked, so loading the stored value does not fire it.
		cbEsaurimento.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				esercizio.setFLG_ESAURIMENTO(isChecked); // aggiorno valore nella classe esercizio
				modificato = true;
			}
		});
	}
	
	/**
	 * Valorizzo il peso totale e la percentuale di carico di lavoro. Per il peso totale,
	 * viene utilizzata la funzione che considera sia il moltiplicatore che la massa aggiuntiva impostati dall'utente
	 */
	private void valorizzaCaricoLavoro() {
		/**
		 * necessario per inserire il dato in un "ContentValues" perche' la funz. accetta 
		 * solo quel tipo di dato
		 */
		ContentValues cv = new ContentValues();
		// Totals are built from the esercizio fields, not from the text views. Callers must update
		// the model first, or the result uses the old values.
		cv.put("pesoSegnato", String.valueOf(esercizio.getPESO_KG()));
		cv.put("moltiplicatore", esercizio.getVAL_MOLT_PESO());
		cv.put("asta", esercizio.getVAL_PESO_ASTA());
		cv.put("massa", esercizio.getVAL_MASSA_AGGIUNTIVA());
		String pesoTot = String.valueOf(PesoTotSerie.pesoTotaleSerieConMassa(cv));
		tvPesoTotale.setText("tot:" + pesoTot);
		// pesoTot is parsed back to a double, because CaricoDiLavoro takes a number.
		tvCaricoPerc.setText(CaricoLavoro.CaricoDiLavoro(esercizio.getRISORSA(), Double.parseDouble(pesoTot), this));
	}

	// Gestione proprieta' relative all'attrezzo CARDIO
	private void impostaCardio() {
		// se l'attrezzo e' un attrezzo cardio
		if(esercizio.getIND_TIPOATTREZZO().equals("6")) {
			tvNumeroSerie.setText("2");
			tvNumeroSerie.setVisibility(View.GONE);
			tvNumeroSerie_label.setVisibility(View.GONE);
			esercizio.setNUM_SERIE(1);
			tvNumeroRipetizioni.setVisibility(View.GONE);
			tvNumeroRipetizioni.setText("1");
			tvNumeroRipetizioni_label.setVisibility(View.GONE);
			tvPesoIniziale.setVisibility(View.GONE);
			tvPesoIniziale_label.setVisibility(View.GONE);
			tvPesoTotale.setVisibility(View.GONE);
			tvValPasso.setVisibility(View.GONE);
			tvValPasso_label.setVisibility(View.GONE);
			tvX.setVisibility(View.GONE);
			btPiuSerie.setVisibility(View.GONE);
			btMenoSerie.setVisibility(View.GONE);
			btPiuRipetizioni.setVisibility(View.GONE);
			btMenoRipetizioni.setVisibility(View.GONE);
			btPiuValPasso.setVisibility(View.GONE);
			btMenoValPasso.setVisibility(View.GONE);
			btPiuPeso.setVisibility(View.GONE);
			tvMenoPeso.setVisibility(View.GONE);
			tvRecuperoMinuti_label.setText(getString(R.string.durata));
			llCalcoloPeso.setVisibility(View.GONE);
			tvSuperset.setVisibility(View.GONE);
		}
	}

	// formatta minuti/secondi di riposo
	private void formattaMinutiRiposo() {
		// The cast applies to the parsed value before the integer division. Example: 90.7 s gives
		// 90 / 60 = 1 minute and (int)(90.7 % 60) = 30 seconds, shown as "01:30".
		int minuti = (int) Double.parseDouble(esercizio.getTMP_RIP())/60;
		int secondi = (int) (Double.parseDouble(esercizio.getTMP_RIP()) %60);
		// Only minutes and seconds are set and shown ("mm:ss"). At 60 minutes or more the display
		// wraps, e.g. 3600 s shows "00:00"; hence the 3540 limit on the increase buttons.
		calendarMinuti.set(Calendar.MINUTE, minuti); // converte valori passati da decimali  a minuti
		calendarMinuti.set(Calendar.SECOND, secondi); // converte valori passati da decimali a secondi
		minutiDes = formattaMinuti.format(calendarMinuti.getTime());
		tvRiposoMinuti.setText(minutiDes.toString());
		// Always marks the screen as modified, including the calls made while initVal fills the
		// form.
		modificato = true;
	}

	// formatta minuti/secondi di recupero
	private void formattaMinutiRecupero() {
		// Same conversion as formattaMinutiRiposo. Example: 125 s gives 2 minutes and 5 seconds,
		// shown as "02:05".
		int minuti = (int) Double.parseDouble(esercizio.getTMP_REC())/60;
		int secondi = (int) (Double.parseDouble(esercizio.getTMP_REC()) %60);
		calendarMinuti.set(Calendar.MINUTE, minuti); // converte valori passati da decimali  a minuti
		calendarMinuti.set(Calendar.SECOND, secondi); // converte valori passati da decimali a secondi
		minutiDes = formattaMinuti.format(calendarMinuti.getTime());
		tvRecuperoMinuti.setText(minutiDes.toString());
		modificato = true;
	}

	// salva le modifiche e torna indietro
	public void salvaEdEsce() {
		// Empty numeric fields must get their defaults before rigeneraSerie parses them, because
		// parseInt("") throws.
		valNull();
		// An empty description only shows a message. Nothing is saved and the screen stays open.
		if(tvDescrizioneEsercizio.getText().toString().length() == 0) { // Se l'utente non ha inserito la descrzione dell'esercizio
			Toast.makeText(this, getString(R.string.descrizione_vuota), Toast.LENGTH_LONG).show();
		}
		else {
			esercizio.setDES_ESER(tvDescrizioneEsercizio.getText().toString()); // passo la descrizione al campo 
			esercizio.setREG1(String.valueOf(barraRegolazione1.getProgress())); // Impostiamo la prima barra di regolazione
			esercizio.setREG2(String.valueOf(barraRegolazione2.getProgress())); // Impostiamo la seconda barra di regolazione
			esercizio.setREG3(String.valueOf(barraRegolazione3.getProgress())); // Impostiamo la terza barra di regolazione	
			esercizio.setDES_REG1(tvDesRegolazione1.getText().toString()); // Impostiamo la descrizione della prima regolazione
			esercizio.setDES_REG2(tvDesRegolazione2.getText().toString()); // Impostiamo la descrizione della seconda regolazione
			esercizio.setDES_REG3(tvDesRegolazione3.getText().toString()); // Impostiamo la descrizione della terza regolazione			
			esercizio.setNOTA(tvNote.getText().toString());
			// The flag is taken from the checkbox at save time, not from the soloQuestaVolta field
			// set in onCreate.
			esercizio.setFLG_TEMP(soloQuestaVolta());
			// salvo nel DB
			esercizio.salva(this);
			Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();
			rigeneraSerie(); // serve per rigenerare le serie nella tabella delle serie
			this.finish(); // chiudo questa activity e torno indietro		
		}
	}

	/**
	 * Indica se la modifica appena effettuata vale solo per questa volta, oppure anche 
	 * per i successivi allenamenti.
	 * 
	 * @return 1 se vale solo per questa volta, altrimenti 0
	 */
	private int soloQuestaVolta() {
		int flag = 0;
		if(cbSoloQuestaVolta.isChecked()) {
			flag = 1;
		}
		return flag;
	}
	
	private int esaurimento() {
		int flg = 0;
		if(cbEsaurimento.isChecked()) {
			flg = 1;
		}
		return flg;
	}

	/**
	 * Fills only empty fields: massa and asta get "0", serie and ripetizioni get "1". Text and
	 * model are updated together.
	 */
	private void valNull() {
		if(tvMassa.getText().toString().equals("")) {
			tvMassa.setText("0");
			esercizio.setVAL_MASSA_AGGIUNTIVA("0");
		}
		if(tvBarra.getText().toString().equals("")) {
			tvBarra.setText("0");
			esercizio.setVAL_PESO_ASTA("0");
		}		
		if(tvNumeroSerie.getText().toString().equals("")) {
			tvNumeroSerie.setText("1");
			esercizio.setNUM_SERIE(1);
		}
		if(tvNumeroRipetizioni.getText().toString().equals("")) {
			tvNumeroRipetizioni.setText("1");
			esercizio.setNUM_RIP("1");
		}
	}

	private void rigeneraSerie() {
		// elimino le serie associate all'esercizio
		db.delete("ALLENAMENTI_SERIE", "_id_esercizio=" + esercizio.get_id(), null);
		ContentValues cv = new ContentValues();
		cv.put("_id_all", esercizio.get_id_all());
		cv.put("_id_scheda", esercizio.get_id_scheda());
		cv.put("_id_esercizio", esercizio.get_id());
		cv.put("PRG_ALL", esercizio.getPRG_ALL());
		cv.put("PRG_SCHEDA", esercizio.getPRG_SCHEDA());
		cv.put("PRG_ESER", esercizio.getPRG_ESER());
		// Weight, reps and series count come from the text views, not from esercizio.
		cv.put("PESO_KG", Double.parseDouble(tvPesoIniziale.getText().toString())); // riassocio il peso
		cv.put("NUM_RIP", Integer.parseInt(tvNumeroRipetizioni.getText().toString())); // riassocio il numero di ripetizioni
		cv.put("NUM_RIP_ORI", Integer.parseInt(tvNumeroRipetizioni.getText().toString())); // riassocio il numero di ripetizioni originale
		cv.put("TMP_REC", Double.parseDouble(esercizio.getTMP_REC())); // riassocio il tempo di recupero
		cv.put("VAL_PASSO", valorePassoPeso); // riassocio valore passo in oggetto
		cv.put("IND_TIPOATTREZZO", attrezzo.getIND_TIPOATTREZZO());
		cv.put("IND_VAR","");
		// Series rows are always written with FLG_TEMP 0, whatever the exercise flag is.
		cv.put("FLG_TEMP", 0);
		cv.put("FLG_ESAURIMENTO", esaurimento());
		// The same ContentValues is reused, so only PRG_SERIE and the last row's TMP_REC differ.
		// Example: 3 series, TMP_REC 90, TMP_RIP 180 gives rows 1 and 2 with TMP_REC 90 and row 3
		// with TMP_REC 180. A count of 0 inserts no rows.
		for(int contatore = 1; contatore <= Integer.parseInt(tvNumeroSerie.getText().toString()); contatore++) {
			if (contatore == Integer.parseInt(tvNumeroSerie.getText().toString())) { // solo per l'ultima serie, eredito il tempo di riposo associato
				cv.remove("TMP_REC");
				cv.put("TMP_REC", Double.parseDouble(esercizio.getTMP_RIP().toString())); // passo in tempo recupero (l'ultima serie) il tempo riposo.
			}
			cv.put("PRG_SERIE", contatore);
			// ----------------------
			// inserisco i dati nel DB
			// ----------------------
			db.insert("ALLENAMENTI_SERIE", null, cv);
		}
		// ricalcolo la durata della scheda indicata
		durataScheda.ricalcola(esercizio.get_id_scheda());
	}

	// permette di aumentare numero serie
	public void aumentaSerie(View view) {
		int conta = Util.nullIntToZero(tvNumeroSerie.getText().toString());
		conta += 1;
		tvNumeroSerie.setText(String.valueOf(conta));
		esercizio.setNUM_SERIE(conta);
		barraIntensita();
		chiudiSoftKey();
	}

	// permette di diminuire numero serie e NON permette scendere sotto 1
	public void diminuisciSerie(View view) {
		int conta = Util.nullIntToZero(tvNumeroSerie.getText().toString());
		// Any value up to 1 becomes 1, so the count never drops below one.
		if(conta>1) {
			tvNumeroSerie.setText(String.valueOf(conta-1));
			esercizio.setNUM_SERIE(conta-1);
		}
		else {
			tvNumeroSerie.setText(String.valueOf(1));
			esercizio.setNUM_SERIE(1);
		}
		barraIntensita();
		chiudiSoftKey();
	}

	// permette di aumentare numero ripetizioni
	public void aumentaRipetizioni(View view) {
		int conta = Util.nullIntToZero(tvNumeroRipetizioni.getText().toString());
		conta += 1;
		tvNumeroRipetizioni.setText(String.valueOf(conta));
		esercizio.setNUM_RIP(String.valueOf(conta));
		barraIntensita();
		chiudiSoftKey();
	}

	// permette di diminuire numero ripetizioni, e NON permette di scendere sotto 1
	public void diminuisciRipetizioni(View view) {
		int conta = Util.nullIntToZero(tvNumeroRipetizioni.getText().toString());
		// Same floor at 1 as for the series.
		if(conta>1) {
			tvNumeroRipetizioni.setText(String.valueOf(conta-1));
			esercizio.setNUM_RIP(String.valueOf(conta-1));
		}
		else {
			tvNumeroRipetizioni.setText(String.valueOf(1));
			esercizio.setNUM_RIP(String.valueOf(1));
		}
		barraIntensita();
		chiudiSoftKey();
	}

	// permette di aumentare il peso
	public void aumentaPeso(View view) {
		// aumenta in base al passo impostato dall'utente
		tvPesoIniziale.setText(String.valueOf(Double.parseDouble(tvPesoIniziale.getText().toString()) + Double.parseDouble(esercizio.getVAL_PASSO())));
		esercizio.setPESO_KG(Double.parseDouble(tvPesoIniziale.getText().toString()));
		barraIntensita();
		valorizzaCaricoLavoro();
		chiudiSoftKey();
	}

	// permette di diminuire il peso
	public void diminuisciPeso(View view) {
		// se ho il valore del peso maggiore di zero, permetto di diminuire in base al valore del passo
		if(Double.parseDouble(tvPesoIniziale.getText().toString()) > 0) {
			tvPesoIniziale.setText(String.valueOf(Double.parseDouble(tvPesoIniziale.getText().toString()) - Double.parseDouble(esercizio.getVAL_PASSO())));
			esercizio.setPESO_KG(Double.parseDouble(tvPesoIniziale.getText().toString()));
			barraIntensita();
			valorizzaCaricoLavoro();
			chiudiSoftKey();
		}
	}

	// permette di aumentare il tempo di recupero con la variazione maggiore impostata
	public void aumentaRecupero(View view) {
		// 3540 sono i secondi esattamente di 59 minuti, per non sforare il doppio valore tra minuti e secondi
		if(Double.parseDouble(esercizio.getTMP_REC())<3540) {
			esercizio.setTMP_REC(String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) + opzioni.variazMaggioreTempi())); 
			formattaMinutiRecupero();
		}
		chiudiSoftKey();
	}

	// permette di aumentare il tempo di recupero con la variazione minore impostata
	public void aumentaRecuperoSec(View view) {
		if(Double.parseDouble(esercizio.getTMP_REC())<3540) {
			esercizio.setTMP_REC(String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) + opzioni.variazMinoreTempi()));
			formattaMinutiRecupero();
		}
		chiudiSoftKey();
	}

	// permette di diminuire il tempo di recupero con la variazione maggiore impostata, impedendo di scendere sotto zero
	public void diminuisciRecupero(View view) {
		// A value smaller than the major step drops straight to 0. Example: step 60 and 45 s gives
		// 0 s.
		if( Double.parseDouble(esercizio.getTMP_REC()) >= opzioni.variazMaggioreTempi()) {
			esercizio.setTMP_REC(String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) - opzioni.variazMaggioreTempi()));
			formattaMinutiRecupero();			
		} // se il rec e' di un valore maggiore di zero
		else if(Double.parseDouble(esercizio.getTMP_REC()) > 0) { 
			esercizio.setTMP_REC("0");
			formattaMinutiRecupero();
		}
		chiudiSoftKey();
	}

	// permette di diminuire il tempo di recupero con la variazione minore impostata
	public void diminuisciRecuperoSec(View view) {
		// With the minor step, a value smaller than the step is left unchanged.
		if ( Double.parseDouble(esercizio.getTMP_REC()) >= opzioni.variazMinoreTempi() ) {
			esercizio.setTMP_REC(String.valueOf(Double.parseDouble(esercizio.getTMP_REC()) - opzioni.variazMinoreTempi()));
			formattaMinutiRecupero();
		}
		chiudiSoftKey();
	}

	// permette di aumentare il tempo di riposo con la variazione maggiore impostata
	public void aumentaRiposo(View view) {
		// 3540 sono i secondi esattamente di 59 minuti, per non sforare il doppio valore tra minuti e secondi
		if(Double.parseDouble(esercizio.getTMP_RIP())<3540) { 
			esercizio.setTMP_RIP(String.valueOf(Double.parseDouble(esercizio.getTMP_RIP()) + opzioni.variazMaggioreTempi()));
			formattaMinutiRiposo();
		}
		chiudiSoftKey();
	}

	// permette di aumentare il tempo di riposo con la variazione minore impostata
	public void aumentaRiposoSec(View view) {
		// 3540 sono i secondi esattamente di 59 minuti, per non sforare il doppio valore tra minuti e secondi
		if(Double.parseDouble(esercizio.getTMP_RIP())<3540) {
			esercizio.setTMP_RIP(String.valueOf(Double.parseDouble(esercizio.getTMP_RIP()) + opzioni.variazMinoreTempi()));
			formattaMinutiRiposo();
		}
		chiudiSoftKey();
	}

	// permette di diminuire il tempo di riposo arrivando di default a zero
	public void diminuisciRiposo(View view) {
		// Same rule as diminuisciRecupero: below the step the value is set to 0.
		if( Double.parseDouble(esercizio.getTMP_RIP()) >= opzioni.variazMaggioreTempi() ) { // Solo se ho ancora secondi di riposo
			esercizio.setTMP_RIP(String.valueOf(Double.parseDouble(esercizio.getTMP_RIP()) - opzioni.variazMaggioreTempi()));
			formattaMinutiRiposo();
		}
		else if( Double.parseDouble(esercizio.getTMP_RIP()) > 0 ) { // se il riposto e' di un valore maggiore di zero
			esercizio.setTMP_RIP("0");
			formattaMinutiRiposo();
		}
		chiudiSoftKey();
	}

	// permette di diminuire il tempo di riposto con variazioni esigue, impedendo di scendere sotto zero
	public void diminuisciRiposoSec(View view) {
		// Same rule as diminuisciRecuperoSec: below the step nothing changes.
		if( Double.parseDouble(esercizio.getTMP_RIP()) >= opzioni.variazMinoreTempi() ) { // Solo se ho ancora secondi di riposo
			esercizio.setTMP_RIP(String.valueOf(Double.parseDouble(esercizio.getTMP_RIP()) - opzioni.variazMinoreTempi()));
			formattaMinutiRiposo();			
		}
		chiudiSoftKey();
	}

	// permette di aumentare il valore del passo con variazioni di 0,25 al volo
	public void aumentaPasso(View view) {
		// The step changes by 0.25, e.g. 2.5 becomes 2.75.
		tvValPasso.setText(String.valueOf(Double.parseDouble(tvValPasso.getText().toString()) + 0.25));
		esercizio.setVAL_PASSO(tvValPasso.getText().toString());
		valorePassoPeso = Double.parseDouble(esercizio.getVAL_PASSO());
		chiudiSoftKey();
		modificato = true;
	}

	// permette di diminuire il valore del passo con variazioni di 0,25 solo se maggiore di zero
	public void diminuisciPasso(View view) {
		if(Double.parseDouble(tvValPasso.getText().toString()) > 0) { // Solo se ho ancora kg
			tvValPasso.setText(String.valueOf(Double.parseDouble(tvValPasso.getText().toString()) - 0.25));
			esercizio.setVAL_PASSO(tvValPasso.getText().toString());
			valorePassoPeso = Double.parseDouble(esercizio.getVAL_PASSO());
			modificato = true;
		}
		chiudiSoftKey();
	}
	
	public void aumentaMassa(View view) {
		// The tvMassa setText below fires the watcher while esercizio still holds the old mass.
		// The explicit valorizzaCaricoLavoro at the end recomputes with the new value. Each press
		// adds 0.5, e.g. 2.0 becomes 2.5.
		Double conta = Util.nullDoubleToZero(tvMassa.getText().toString());
		conta += 0.5;
		tvMassa.setText(String.valueOf(conta));
		esercizio.setVAL_MASSA_AGGIUNTIVA(String.valueOf(conta));
		barraIntensita();
		valorizzaCaricoLavoro();
	}
	
	public void diminuisciMassa(View view) {
		Double conta = Util.nullDoubleToZero(tvMassa.getText().toString());
		// Only values above 0 are decreased. At 0 or below, the value is written back unchanged.
		if(conta>0) {
			tvMassa.setText(String.valueOf(conta-0.5));
			esercizio.setVAL_MASSA_AGGIUNTIVA(String.valueOf(conta-0.5));
		}
		else {
			tvMassa.setText(String.valueOf(conta));
			esercizio.setVAL_MASSA_AGGIUNTIVA(String.valueOf(conta));
		}
		barraIntensita();
		valorizzaCaricoLavoro();
	}

	public void aumentaBarra(View view) {
		// Same pattern as aumentaMassa: the final call is needed because the watcher runs before
		// setVAL_PESO_ASTA.
		Double conta = Util.nullDoubleToZero(tvBarra.getText().toString());
		conta += 0.5;
		tvBarra.setText(String.valueOf(conta));
		esercizio.setVAL_PESO_ASTA(String.valueOf(conta));
		barraIntensita();
		valorizzaCaricoLavoro();
	}

	public void diminuisciBarra(View view) {
		Double conta = Util.nullDoubleToZero(tvBarra.getText().toString());
		if(conta>0) {
			tvBarra.setText(String.valueOf(conta-0.5));
			esercizio.setVAL_PESO_ASTA(String.valueOf(conta-0.5));
		}
		else {
			tvBarra.setText(String.valueOf(conta));
			esercizio.setVAL_PESO_ASTA(String.valueOf(conta));
		}
		barraIntensita();
		valorizzaCaricoLavoro();
	}

	// Popup percentuali peso
	public void percentualiPeso(View view) {
		// A new dialog is built on each call, and the tv55..tv100 fields are rebound to its views.
		dialogoPesoPerc = new Dialog(this);
		dialogoPesoPerc.setContentView(R.layout.dialogo_percentuali_peso);
		dialogoPesoPerc.setTitle(getString(R.string.perc_massimale));
		tvMassimale = (TextView)dialogoPesoPerc.findViewById(R.id.tvMassimale);
		tvMaxDa = (TextView) dialogoPesoPerc.findViewById(R.id.tvMaxDa);
		// The computed massimale is put in an editable field. btCalcola recomputes from whatever
		// the user types there.
		tvMassimale.setText(massimale());
		tv100 = (TextView) dialogoPesoPerc.findViewById(R.id.tv100);
		tv95 = (TextView) dialogoPesoPerc.findViewById(R.id.tv95);
		tv90 = (TextView) dialogoPesoPerc.findViewById(R.id.tv90);
		tv85 = (TextView) dialogoPesoPerc.findViewById(R.id.tv85);
		tv80 = (TextView) dialogoPesoPerc.findViewById(R.id.tv80);
		tv75 = (TextView) dialogoPesoPerc.findViewById(R.id.tv75);
		tv70 = (TextView) dialogoPesoPerc.findViewById(R.id.tv70);
		tv65 = (TextView) dialogoPesoPerc.findViewById(R.id.tv65);
		tv60 = (TextView) dialogoPesoPerc.findViewById(R.id.tv60);
		tv55 = (TextView) dialogoPesoPerc.findViewById(R.id.tv55);
		valorizzaMassimali();
		final Button btCalcola = (Button) dialogoPesoPerc.findViewById(R.id.btCalcola);
		btCalcola.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// valorizzaMassimali reads empty or non-numeric text in tvMassimale as 0.
				AllenamentoEsercizioEdit.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // nasconde tastiera se visibile
				valorizzaMassimali();
			}
		});
		tv100.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// An empty label means no percentages have been computed yet, so the tap is
				// ignored.
				if(!tv100.getText().equals("")) {
					arrotondaAlValPasso(max100);
					// The view tag must be a String holding the repetition count. rigeneraSerie
					// reads reps from this text field when saving.
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});		
		tv95.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv95.getText().equals("")) {
					arrotondaAlValPasso(max95);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv90.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv95.getText().equals("")) {
					arrotondaAlValPasso(max90);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv85.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv85.getText().equals("")) {
					arrotondaAlValPasso(max85);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv80.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv80.getText().equals("")) {
					arrotondaAlValPasso(max80);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv75.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv75.getText().equals("")) {
					arrotondaAlValPasso(max75);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv70.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv70.getText().equals("")) {
					arrotondaAlValPasso(max70);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv65.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv65.getText().equals("")) {
					arrotondaAlValPasso(max65);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv60.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv60.getText().equals("")) {
					arrotondaAlValPasso(max60);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		tv55.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!tv55.getText().equals("")) {
					arrotondaAlValPasso(max55);
					tvNumeroRipetizioni.setText((String)v.getTag()); // prendo numero di ripetizioni max
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss(); // chiudo dialogo
				}
			}
		});
		dialogoPesoPerc.show(); // mostro popup
	}
	
	/**
	 * Calcolo i pesi corrispondenti alle varie percentuali del massimale indicato nel dialogo.
	 */
	private void valorizzaMassimali() {
		double max = Util.nullDoubleToZero(tvMassimale.getText().toString()); // prendo il massimale indicato nel dialogo
		// At 0 or below, labels and max* values keep what they held before.
		if(max>0) { // in caso il massimale sia maggiore di zero
			tv100.setText(arrotondaPesoPerc(max) + " " + opzioni.umPeso());
			max100 = Double.parseDouble(arrotondaPesoPerc(max)); // per evitare che metta virgola al posto che il punto
			// Example: massimale 102.5 gives 102.5 * 0.95 = 97.375, shown as "97.4".
			tv95.setText(arrotondaPesoPerc(max*0.95) + " " + opzioni.umPeso());
			max95 = Double.parseDouble(arrotondaPesoPerc(max*0.95)); // per evitare che metta virgola al posto che il punto
			tv90.setText(arrotondaPesoPerc(max*0.9) + " " + opzioni.umPeso());
			max90 = Double.parseDouble(arrotondaPesoPerc(max*0.9)); // per evitare che metta virgola al posto che il punto
			tv85.setText(arrotondaPesoPerc(max*0.85) + " " + opzioni.umPeso());
			max85 = Double.parseDouble(arrotondaPesoPerc(max*0.85)); // per evitare che metta virgola al posto che il punto
			tv80.setText(arrotondaPesoPerc(max*0.8) + " " + opzioni.umPeso());
			max80 = Double.parseDouble(arrotondaPesoPerc(max*0.8)); // per evitare che metta virgola al posto che il punto
			tv75.setText(arrotondaPesoPerc(max*0.75) + " " + opzioni.umPeso());
			max75 = Double.parseDouble(arrotondaPesoPerc(max*0.75)); // per evitare che metta virgola al posto che il punto
			tv70.setText(arrotondaPesoPerc(max*0.7) + " " + opzioni.umPeso());
			max70 = Double.parseDouble(arrotondaPesoPerc(max*0.7)); // per evitare che metta virgola al posto che il punto
			tv65.setText(arrotondaPesoPerc(max*0.65) + " " + opzioni.umPeso());
			max65 = Double.parseDouble(arrotondaPesoPerc(max*0.65)); // per evitare che metta virgola al posto che il punto
			tv60.setText(arrotondaPesoPerc(max*0.6) + " " + opzioni.umPeso());
			max60 = Double.parseDouble(arrotondaPesoPerc(max*0.6)); // per evitare che metta virgola al posto che il punto
			tv55.setText(arrotondaPesoPerc(max*0.55) + " " + opzioni.umPeso());
			max55 = Double.parseDouble(arrotondaPesoPerc(max*0.55)); // per evitare che metta virgola al posto che il punto
		}
	}
	
	/**
	 * Arrotonda il peso passatogli al passo impostato.
	 * 
	 * @param peso
	 */
	private void arrotondaAlValPasso(double peso) {
		double val = 0;
		// innanzitutto si toglie il peso associato ai vari componenti (asta, massa, ...)
		peso = peso - Double.parseDouble(esercizio.getVAL_MASSA_AGGIUNTIVA()) - Double.parseDouble(esercizio.getVAL_PESO_ASTA());
		// divido il peso per il moltiplicatore.
		// se il risultato del modulo tra il peso e il val passo e' diverso da zero, il peso
		// non e' esatto al passo impostato, quindi si toglie il resto in modo da ottenere l'approssimazione
		// corretta al passo.
		val = peso/Double.parseDouble(esercizio.getVAL_MOLT_PESO()); // giusto in caso di divisione che ho il molt a 2 (ad es. bilanciere multiplo)			
		// Rounds down to a whole number of steps, never up. Example with peso 97.4, massa 0, asta
		// 20, molt "2" and passo 2.5: 97.4 - 20 = 77.4, then 77.4 / 2 = 38.7, and 38.7 % 2.5 =
		// 1.2, so the result is 2.5 * 15 = 37.5 (up to floating-point error). With a passo of 0
		// the remainder is NaN, the test fails, and val is kept unrounded.
		peso = (val%valorePassoPeso)>0 ? (valorePassoPeso * ((val-(val%valorePassoPeso))/valorePassoPeso)) : val;
		// scrivo nel pesoKG in base all'approssimazione calcolata
		tvPesoIniziale.setText(String.valueOf(peso));
	}

	private String arrotondaPesoPerc(double pesoDaArrotondare) { // permette di fare l'arrotondamento di double a 1 cifra dopo la virgola
		// Locale.ENGLISH forces a dot decimal separator, so parseDouble can read the result.
		// Halves round up, e.g. 48.75 gives "48.8".
		return String.format(Locale.ENGLISH, "%.1f",pesoDaArrotondare);
	}

	/**
	 * Later sources override earlier ones, so the order is diario > anagrafica esercizio > peso
	 * iniziale. Example: peso 60, anagrafica 0, diario 70 gives "70". With no source above 0 the
	 * result is "0" and no percentages are computed.
	 */
	private String massimale() { // dal peso iniziale, poi da esercizio, poi da diario
		AnagEsercizio anagEsercizio = new AnagEsercizio();
		anagEsercizio.valorizzaDati(esercizio.getRISORSA(), this); // valorizzo con i dati dell'eser
		String massimale = "0";
		
		// prendo il massimale dal peso iniziale
		if(Double.parseDouble(tvPesoIniziale.getText().toString()) > 0) {
			massimale = tvPesoIniziale.getText().toString();
			tvMaxDa.setVisibility(View.GONE);
		}
		// prendo il massimale definito nell'anagrafica dell'esercizio
		Double valMassimaleManuale = Double.parseDouble(anagEsercizio.getMASSIMALE());
		if(valMassimaleManuale > 0) {
			massimale = String.valueOf(valMassimaleManuale);
			tvMaxDa.setVisibility(View.VISIBLE);
			tvMaxDa.setText(getString(R.string.da_esercizio));
		}
		// prendo il massimale da diario indicato dall'utente, se indicato
		Double valMassimaleDiario = Double.parseDouble(anagEsercizio.massimaleDiario(db, this));
		if(valMassimaleDiario > 0) {
			massimale = String.valueOf(valMassimaleDiario);
			tvMaxDa.setVisibility(View.VISIBLE);
			tvMaxDa.setText(getString(R.string.da_diario));
		}
		return massimale;
	}

	@Override
	public void onBackPressed() {
		// Se sono nel wizard o sto aggiungendo un nuovo esercizio, considero sempre che ci siano modifiche
		if(esercizio.getTIPO_GESTIONE().equals("WIZARD") || esercizio.getTIPO_GESTIONE().equals("NEW")) {
			modificato = true;
		}
		// se ho fatto modifiche
		if(modificato) {
			// Defaults are filled before the dialog, so the form shows what would be saved.
			valNull();
			dialogoSalvaModifiche(); // chiedo permesso o meno per salvare
		}
		else {
			this.finish(); 			
		}
	}

	// popup salva 
	private void dialogoSalvaModifiche () {
		final Dialog dialog = new Dialog(this);
		// rendo visibile il popup a video
		dialog.setContentView(R.layout.dialogo_salva_esercizio);
		// titolo della finestra Salva modifiche
		dialog.setTitle(getString(R.string.salva));
		TextView tvIconaOk = (TextView) dialog.findViewById(R.id.tvIconaOk);		
		tvIconaOk.setTypeface(Util.fontIcone(this));
		TextView tvIconaAnnulla = (TextView) dialog.findViewById(R.id.tvIconaAnnulla);		
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));
		final CheckBox cbAggiungiAPreferiti = (CheckBox) dialog.findViewById(R.id.cbAggiungiAPreferiti);
		// se l'esercizio non e' nuovo, allora nascondo la cb associata.
		if(!esercizio.getTIPO_GESTIONE().equals("NEW")) {
			cbAggiungiAPreferiti.setVisibility(View.GONE);
		}
		cbAggiungiAPreferiti.setChecked(true);
		// dichiarazione OnCheckedChangeListener per checkBox (spunta/toglie spunta)
		cbAggiungiAPreferiti.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {	}
		});
		// bottone Salva
		View llSalva = dialog.findViewById(R.id.llSalva);
		llSalva.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Se e' spuntato e sto aggiungendo un nuovo esercizio
				if(cbAggiungiAPreferiti.isChecked() && esercizio.getTIPO_GESTIONE().equals("NEW")) {
					// aggiungo l'esercizio ai Preferiti
					db.execSQL("UPDATE ESERCIZI SET PREFERITO = '" + "1" + "' WHERE " + "_id" + " = " + esercizio.get_id_anagrafica_esercizio());
				}				
				// salvaEdEsce may keep the activity open (empty description), but the dialog is
				// dismissed either way.
				salvaEdEsce();
				dialog.dismiss();
			}
		});
		// bottone Annulla
		View llAnnulla = dialog.findViewById(R.id.llAnnulla);
		llAnnulla.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel closes the screen without saving anything.
				dialog.dismiss();
				finish();
			}
		});
		dialog.show(); // mostro popup
	}

	/**
	 * The database handles are closed here. Nothing in this activity may use db afterwards.
	 */
	protected void onDestroyAllenamentoEsercizioEdit() {
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}


	private void barraIntensita() {
		// se e' un esercizio cardio
		if(esercizio.cardio()) {
			rlInol.setVisibility(View.GONE);
		}
		else {
			// aggiorno il peso e valorizzo l'Inol
			esercizio.setPESO_KG(Double.parseDouble(tvPesoIniziale.getText().toString()));
			inolValore = inol.calcola(esercizio);
			tvIntensita.setText(inol.livelloIntensitaDes(inolValore));
			pbInol.setProgress(inolValore);
		}
		// Every caller, including the initial one in onCreate, marks the screen as modified.
		modificato = true;
	}

	// Chiudo tastiera se e' aperta 
	private void chiudiSoftKey() {
		// Without a focused view there is no window token, so the keyboard is left alone.
		if(getCurrentFocus()!=null) { // solo se c'e' una view con il focus
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); // Chiudo tastiera se aperta			
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// creo menu selezionando il layout desiderato
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate( R.menu.condividi, menu );
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean valorizzato = false;
		switch ( item.getItemId() ) { 
		case R.id.invia_screenshot: // invia screenshot
			// Shares a screenshot of the whole form (llMaschera).
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			valorizzato = true;
			break;
		default: valorizzato = super.onMenuItemSelected(featureId, item);
		}
		return valorizzato;
	}

	public void storico(View view) {
		Intent intent = new Intent(this, UltimeEsecEser.class );
		// Passes the current in-memory exercise, including unsaved edits.
		intent.putExtra("DatiEsercizio", esercizio);
		startActivity(intent);
	}
	
	public void stile(View view) {
		Toast.makeText(this, getString(R.string.funzione_in_costruzione), Toast.LENGTH_LONG).show();
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Kiwi gets the result first. The default handling only runs when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, result)) {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the activity's own setup, including super.onCreate, runs before
        // Kiwi.onCreate gets the activity.
        onCreateAllenamentoEsercizioEdit(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Any dialog Kiwi builds for this id takes precedence over the activity's own.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;
        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy() is called inside the helper, after the database is closed.
        // Kiwi.onDestroy comes last, and no database access is possible after this point.
        onDestroyAllenamentoEsercizioEdit();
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
        onStartAllenamentoEsercizioEdit();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
