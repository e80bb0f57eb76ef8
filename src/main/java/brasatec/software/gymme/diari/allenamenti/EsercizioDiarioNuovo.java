package brasatec.software.gymme.diari.allenamenti;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.Locale;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.AnagEsercizio;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.esecuzioneallenamento.PesoTotSerie;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.CaricoLavoro;
import brasatec.software.gymme.util.FormattaMinuti;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

/**
 * Classe gestione esercizio diario
 * 
 */

public class EsercizioDiarioNuovo extends Activity {
	/**
	 * Instanza della classe EsercizioDiario
	 */
	private EsercizioDiario esercizioDiario = new EsercizioDiario();

	/**
	 * Opened writable in onCreate and closed in onDestroy. It is shared by the model's val, salva
	 * and massimaleDiario calls.
	 */
	private SQLiteDatabase db; // database sqlite
	private GymmeDB sqliteHelper; // helper database sqlite
	private ImmagineEsercizio imgEsercizio; // gestione immagini
	private Inol inol; // gestione inol
	private Opzioni opzioni;
	private Aiuti aiuti; // popup informativi sulla mascherera

	/**
	 * Set true on start and by nearly every change. It decides whether back shows the save dialog.
	 */
	private boolean mod; // esercizioDiario modificato
	private TextView iconaTtf; // icona attrezzo
	private TextView tvDescrizioneEsercizio;
	private TextView tvDescrizioneEsercizio_label;
	private TextView etProgressivoEsercizio;
	private TextView tvNumeroSerie;
	private TextView tvNumeroSerie_label;
	private TextView tvNumeroRipetizioni;
	private TextView tvNumeroRipetizioni_label;
	private TextView tvPesoIniziale;
	private TextView tvPesoIniziale_label;
	private TextView tvGruppoMuscolare; // gruppo muscolare
	private TextView tvAttrezzo;
	private ImageView immagineEsercizio; // immagine esercizio

	// min sec
	private TextView tvRecuperoMinuti; // minuti recupero

	private TextView tvValPasso;
	private TextView tvValPasso_label;
	private TextView tvPesoTotale; // peso totale
	private Button btPiuPeso;
	private Button tvMenoPeso;
	private TextView tvCaricoPerc; // percentuale di carico di lavoro
	private TextView tvX; // label moltiplicazione peso

	private Button btPiuSerie;
	private Button btMenoSerie;
	private Button btPiuRipetizioni;
	private Button btMenoRipetizioni;
	private Button btPiuValPasso;
	private Button btMenoValPasso;

	private ProgressBar pbInol; // progress bar inol
	private TextView tvIntensita; // label intensità
	private View llRecupero; // mostra recupero
	private RelativeLayout rlInol; // mostra inol
	private View schermata; // condividi screenshot maschera

	// dialogo percentuali peso
	private Dialog dialogoPesoPerc; // dialogo percentuali peso
	private TextView tvMassimale;
	private TextView tvMaxDa;
	private TextView tv100, tv95, tv90, tv85, tv80, tv75, tv70, tv65, tv60, tv55;
	/**
	 * Percentage weights, already rounded to one decimal, that are applied when a row is clicked.
	 */
	private double max100, max95, max90, max85, max80, max75, max70, max65, max60, max55;
	private int inolValore = 0; // valore motore inol
	
	private FormattaMinuti formattaMinuti;
	
	// attrezzo
	private Attrezzo attrezzo = new Attrezzo();
	private Licenza licenza = new Licenza(); // varsioni gymme
	private Typeface fontIcone;

	/**
	 * Instanza la classe esercizio diario, inizializza oggetti, mostra dati
	 * esercizio e prepara alcune viste
	 */
	protected void onCreateEsercizioDiarioNuovo(Bundle savedInstanceState) {
		// The public onCreate delegates here, so this is where the mandatory super.onCreate call
		// happens.
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.esercizio_diario_nuovo);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		schermata = findViewById(R.id.llMaschera);
		this.sqliteHelper = new GymmeDB(this);
		this.db = sqliteHelper.getWritableDatabase();
		this.imgEsercizio = new ImmagineEsercizio(this);
		this.inol = new Inol(this);
		this.opzioni = new Opzioni(this);
		this.aiuti = new Aiuti(this);
		this.formattaMinuti = new FormattaMinuti();
		if (this.aiuti.aiutoAttivoMascheraAttuale()) this.aiuti.dialogoAiuto().show(); 
		// init must run first so the views exist. bundle must run before initVal so the shown data
		// is the one from the Intent. barraIntensita runs last because it parses tvPesoIniziale,
		// which initVal fills.
		init();
		bundle();
		initVal();
		barraIntensita();
	}

	private void aggiornaImmagine() {
		// carica l'immagine dell'esercizio
		Drawable drw = imgEsercizio.immagineEsercizio(this.esercizioDiario.getRISORSA());
		// With no image the attrezzo icon glyph is shown in the icon font set in init. The image
		// becomes INVISIBLE and keeps its space, while the glyph view uses GONE when an image
		// exists.
		if (drw == null) {
			this.iconaTtf.setVisibility(View.VISIBLE);
			this.immagineEsercizio.setVisibility(View.INVISIBLE);
			this.iconaTtf.setText(this.attrezzo.iconaTtf(this, this.esercizioDiario.getIND_TIPOATTREZZO()));
		} else {
			this.iconaTtf.setVisibility(View.GONE);
			this.immagineEsercizio.setVisibility(View.VISIBLE);
			this.immagineEsercizio.setImageDrawable(drw);
		}
	}
	
	private void bundle() {
		// The launching Intent must carry a serializable "esercizioDiario" extra. Without any
		// extras, getExtras() returns null and the activity fails here.
		this.esercizioDiario = (EsercizioDiario) getIntent().getExtras().getSerializable("esercizioDiario");
		// With TIPO_GESTIONE 1 the record is reloaded from the database by its id, replacing the
		// serialized values from the Intent.
		if (this.esercizioDiario.getTIPO_GESTIONE() == 1) this.esercizioDiario.val(this.esercizioDiario.get_id(), db);
	}
	/**
	 * All'avvio segna l'esercizio come modificato
	 */
	protected void onStartEsercizioDiarioNuovo() {
		// Android requires super.onStart; the public onStart reaches it only through this method.
		mod = true;
		super.onStart();
	}

	/**
	 * Inizializza le viste della maschera
	 */
	private void init() {
		// inizializza le viste per i dati dell'esercizio
		fontIcone = Util.fontIcone(this);
		this.iconaTtf = (TextView) findViewById(R.id.iconaTtf);
		this.iconaTtf.setTypeface(fontIcone);
		this.tvDescrizioneEsercizio = (TextView) findViewById(R.id.tvDescrizioneEsercizio);
		// Only afterTextChanged is used, to flag the record as modified when the description text
		// changes.
		this.tvDescrizioneEsercizio.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				mod = true;
			}
		});
		this.tvDescrizioneEsercizio_label = (TextView) findViewById(R.id.tvDescrizioneEsercizio_label);
		this.etProgressivoEsercizio = (TextView) findViewById(R.id.etProgressivoEsercizio);
		this.tvNumeroSerie = (TextView) findViewById(R.id.tvNumeroSerie);
		this.tvNumeroSerie_label = (TextView) findViewById(R.id.tvNumeroSerie_label);
		this.tvNumeroRipetizioni = (TextView) findViewById(R.id.tvNumeroRipetizioni);
		this.tvNumeroRipetizioni_label = (TextView) findViewById(R.id.tvNumeroRipetizioni_label);
		this.tvPesoIniziale = (TextView) findViewById(R.id.tvPesoIniziale);
		this.tvPesoIniziale_label = (TextView) findViewById(R.id.tvPesoIniziale_label);
		this.tvGruppoMuscolare = (TextView) findViewById(R.id.tvGruppoMuscolare);
		this.tvAttrezzo = (TextView) findViewById(R.id.tvAttrezzo);
		this.immagineEsercizio = (ImageView) findViewById(R.id.immagineEsercizio);
		this.tvValPasso = (TextView) findViewById(R.id.tvValPasso);
		this.tvValPasso_label = (TextView) findViewById(R.id.tvValPasso_label);
		this.btPiuSerie = (Button) findViewById(R.id.btPiuSerie);
		this.btMenoSerie = (Button) findViewById(R.id.btMenoSerie);
		this.btPiuRipetizioni = (Button) findViewById(R.id.btPiuRipetizioni);
		this.btMenoRipetizioni = (Button) findViewById(R.id.btMenoRipetizioni);
		this.btPiuValPasso = (Button) findViewById(R.id.btPiuValPasso);
		this.btMenoValPasso = (Button) findViewById(R.id.btMenoValPasso);
		this.btPiuPeso = (Button) findViewById(R.id.btPiuPeso);
		this.tvMenoPeso = (Button) findViewById(R.id.tvMenoPeso);
		this.tvX = (TextView) findViewById(R.id.tvX);
		this.tvPesoTotale = (TextView) findViewById(R.id.tvPesoTotale);
		this.tvCaricoPerc = (TextView) findViewById(R.id.tvCaricoPerc);
		// disabilita la modifica della descrizione di esercizio per le versioni free
		if (licenza.getGYMME_FREE()) {
			this.tvDescrizioneEsercizio.setEnabled(false);
			this.tvDescrizioneEsercizio_label.setText(new StringBuilder(String.valueOf(getString(R.string.descrizione_esercizio))).append(" ").append("(").append(getString(R.string.editabile_in_pro)).append(")").toString());
		} else {
			this.tvDescrizioneEsercizio.setEnabled(true);
			this.tvDescrizioneEsercizio_label.setText(getString(R.string.descrizione_esercizio));
		}
		// intensità
		this.pbInol = (ProgressBar) findViewById(R.id.pbInol);
		this.tvIntensita = (TextView) findViewById(R.id.tvIntensita);
		this.rlInol = (RelativeLayout) findViewById(R.id.rlInol);
		this.tvRecuperoMinuti = (TextView) findViewById(R.id.tvRecuperoMinuti);
		this.llRecupero = findViewById(R.id.llRecupero);
	}

	/**
	 * Valorizza i dati delle viste della maschera
	 */
	private void initVal() {
		// mostra i dati dell'esercizio
		this.tvDescrizioneEsercizio.setText(this.esercizioDiario.getDES_ESER());
		this.etProgressivoEsercizio.setText(String.valueOf(this.esercizioDiario.getPRG_ESER()));
		this.tvNumeroSerie.setText(String.valueOf(this.esercizioDiario.getNUM_SERIE()));
		this.tvNumeroRipetizioni.setText(this.esercizioDiario.getNUM_RIP());
		this.tvPesoIniziale.setText(String.valueOf(this.esercizioDiario.getPESO_KG()));
		this.tvGruppoMuscolare.setText(this.esercizioDiario.getDES_GRUPPO());
		this.tvAttrezzo.setText(this.esercizioDiario.getDES_TIPOATTREZZO());
		this.tvValPasso.setText(this.esercizioDiario.getVAL_PASSO());
		this.tvValPasso_label.setText(new StringBuilder(String.valueOf(getString(R.string.piu_meno_peso))).append(" ").append(this.opzioni.umPeso()).toString());
		
		aggiornaImmagine();
		
		initVis();
		// calcola il peso totale e la percentuale di carico dell'esercizio
		valorizzaCaricoLavoro();
		formattaMinutiRecupero();
	}

	/**
	 * Calcola e valorizza il peso totale e la percentuale di carico di lavoro
	 */
	private void valorizzaCaricoLavoro() {
		ContentValues cv = new ContentValues();
		// The weight goes in as a string; the other three values are already the record's strings.
		cv.put("pesoSegnato", String.valueOf(this.esercizioDiario.getPESO_KG()));
		cv.put("moltiplicatore", this.esercizioDiario.getVAL_MOLT_PESO());
		cv.put("asta", this.esercizioDiario.getVAL_PESO_ASTA());
		cv.put("massa", this.esercizioDiario.getVAL_MASSA_AGGIUNTIVA());
		String pesoTot = PesoTotSerie.CalcolaPesoTotaleSerie(cv);
		this.tvPesoTotale.setText("tot:" + pesoTot);
		// The total returned by PesoTotSerie must be a dot-decimal number string, because it is
		// parsed here and stored in the model.
		this.esercizioDiario.setPESO_TOT(Double.parseDouble(pesoTot));
		this.tvCaricoPerc.setText(CaricoLavoro.CaricoDiLavoro(this.esercizioDiario.getRISORSA(), Double.parseDouble(pesoTot), this));
	}

	/**
	 * Nasconde alcuni dati in base al tipo di esercizio
	 */
	private void initVis() {
		// nasconde i dati di peso, ripetizioni ecc... in base al tipo di
		// esercizio
		if (this.esercizioDiario.cardio() == true) {
			this.tvNumeroSerie.setText("2");// tempo
			this.tvNumeroSerie.setVisibility(View.GONE);
			this.tvNumeroSerie_label.setVisibility(View.GONE);
			this.esercizioDiario.setNUM_SERIE(1);
			this.tvNumeroRipetizioni.setVisibility(View.GONE);
			this.tvNumeroRipetizioni.setText("1");
			this.tvNumeroRipetizioni_label.setVisibility(View.GONE);
			this.tvPesoIniziale.setVisibility(View.GONE);
			this.tvPesoIniziale_label.setVisibility(View.GONE);
			this.tvPesoTotale.setVisibility(View.GONE);
			this.tvValPasso.setVisibility(View.GONE);
			this.tvValPasso_label.setVisibility(View.GONE);
			this.tvX.setVisibility(View.GONE);
			this.btPiuSerie.setVisibility(View.GONE);
			this.btMenoSerie.setVisibility(View.GONE);
			this.btPiuRipetizioni.setVisibility(View.GONE);
			this.btMenoRipetizioni.setVisibility(View.GONE);
			this.btPiuValPasso.setVisibility(View.GONE);
			this.btMenoValPasso.setVisibility(View.GONE);
			this.btPiuPeso.setVisibility(View.GONE);
			this.tvMenoPeso.setVisibility(View.GONE);
			this.llRecupero.setVisibility(View.VISIBLE);
		} else {
			this.llRecupero.setVisibility(View.GONE);
		}
	}

	/**
	 * Incrementa il numero di serie
	 * 
	 * @param view vista pulsante "+"
	 */
	public void aumentaSerie(View view) {
		this.tvNumeroSerie.setText(String.valueOf(Integer.parseInt(this.tvNumeroSerie.getText().toString()) + 1));
		this.esercizioDiario.setNUM_SERIE(Integer.parseInt(this.tvNumeroSerie.getText().toString()));
		barraIntensita();
		chiudiSoftKey(); // chiudi soft key se aperta
	}

	/**
	 * Decrementa il numero di serie
	 * 
	 * @param view vista pulsante "-"
	 */
	public void diminuisciSerie(View view) {
		// The series count never goes below 1. The view text is the source of the value and must
		// hold an integer.
		if (Integer.parseInt(this.tvNumeroSerie.getText().toString()) > 1) {
			this.tvNumeroSerie.setText(String.valueOf(Integer.parseInt(this.tvNumeroSerie.getText().toString()) - 1));
			this.esercizioDiario.setNUM_SERIE(Integer.parseInt(this.tvNumeroSerie.getText().toString()));
			barraIntensita();
		}
		chiudiSoftKey(); // chiudi soft key se aperta
	}

	/**
	 * Incrementa le ripetizioni
	 * 
	 * @param view vista pulsante "+"
	 */
	public void aumentaRipetizioni(View view) {
		this.tvNumeroRipetizioni.setText(String.valueOf(Integer.parseInt(this.tvNumeroRipetizioni.getText().toString()) + 1));
		this.esercizioDiario.setNUM_RIP(this.tvNumeroRipetizioni.getText().toString());
		barraIntensita();
		chiudiSoftKey(); // chiudi soft key se aperta
	}

	/**
	 * Decrementa il numero di ripetizioni
	 * 
	 * @param view vista pulsante "-"
	 */
	public void diminuisciRipetizioni(View view) {
		// Repetitions never go below 1. NUM_RIP is kept as a string, so the view text must parse
		// as an integer.
		if (Integer.parseInt(this.tvNumeroRipetizioni.getText().toString()) > 1) {
			this.tvNumeroRipetizioni.setText(String.valueOf(Integer.parseInt(this.tvNumeroRipetizioni.getText().toString()) - 1));
			this.esercizioDiario.setNUM_RIP(this.tvNumeroRipetizioni.getText().toString());
			barraIntensita();
		}
		chiudiSoftKey(); // chiudi soft key se aperta
	}

	/**
	 * Incrementa il peso di una quantita pari al valore passo, poi ricalcola
	 * il peso totale e la percentuale di carico di lavoro
	 * 
	 * @param view vista pulsante "+"
	 */
	public void aumentaPeso(View view) {
		// The weight moves by VAL_PASSO, the record's step string. The model is updated from the
		// new view text before the intensity and load are recalculated.
		this.tvPesoIniziale.setText(String.valueOf(Double.parseDouble(this.tvPesoIniziale.getText().toString()) + Double.parseDouble(this.esercizioDiario.getVAL_PASSO())));
		this.esercizioDiario.setPESO_KG(Double.parseDouble(this.tvPesoIniziale.getText().toString()));
		barraIntensita();
		valorizzaCaricoLavoro();
		chiudiSoftKey(); // chiudi soft key se aperta
	}

	/**
	 * Decrementa il peso di una quantita pari al valore passo, poi ricalcola
	 * il peso totale e la percentuale di carico di lavoro
	 * 
	 * @param view vista pulsante "-"
	 */
	public void diminuisciPeso(View view) {
		// A decrease is applied only while the shown weight is above 0.
		if (Double.parseDouble(this.tvPesoIniziale.getText().toString()) > 0) {
			this.tvPesoIniziale.setText(String.valueOf(Double.parseDouble(this.tvPesoIniziale.getText().toString()) - Double.parseDouble(this.esercizioDiario.getVAL_PASSO())));
			this.esercizioDiario.setPESO_KG(Double.parseDouble(this.tvPesoIniziale.getText().toString()));
			barraIntensita();
			valorizzaCaricoLavoro();
			chiudiSoftKey(); // chiudi soft key se aperta
		}
	}

	/**
	 * Incrementa il valore passo per il peso
	 * 
	 * @param view vista pulsante "+"
	 */
	public void aumentaPasso(View view) {
		// 0.25 is exact in binary, so repeated presses from a multiple of 0.25 do not add rounding
		// noise to the shown value.
		this.tvValPasso.setText(String.valueOf(Double.parseDouble(this.tvValPasso.getText().toString()) + 0.25));
		this.esercizioDiario.setVAL_PASSO(this.tvValPasso.getText().toString());
		chiudiSoftKey(); // chiudi soft key se aperta
		mod = true;
	}

	/**
	 * Decrementa il valore passo di quantita fissa di 0.25
	 * 
	 * @param view vista pulsante "-"
	 */
	public void diminuisciPasso(View view) {
		// Lowering is allowed only while the step is above 0, so the step does not go below 0.
		if (Double.parseDouble(this.tvValPasso.getText().toString()) > 0) {
			this.tvValPasso.setText(String.valueOf(Double.parseDouble(this.tvValPasso.getText().toString()) - 0.25));
			this.esercizioDiario.setVAL_PASSO(this.tvValPasso.getText().toString());
			mod = true;
		}
		chiudiSoftKey(); // chiudi soft key se aperta
	}

	/**
	 * Dialogo percentuali peso di lavoro
	 * 
	 * @param view vista pulsante percentuali peso di lavoro
	 */
	public void percentualiPeso(View view) {
		// A new dialog is built on each call and the tv/max fields are rebound to it. The click
		// handlers read the maxNN fields when clicked, so values recalculated by Calcola are the
		// ones applied.
		dialogoPesoPerc = new Dialog(this); // dialogo x percentuale peso
		dialogoPesoPerc.setContentView(R.layout.dialogo_percentuali_peso);
		dialogoPesoPerc.setTitle(getString(R.string.perc_massimale));
		
		
		// imposta dialogo percentuali peso di lavoro
		this.tvMassimale = (TextView) dialogoPesoPerc.findViewById(R.id.tvMassimale);
		this.tvMaxDa = (TextView) dialogoPesoPerc.findViewById(R.id.tvMaxDa);
		this.tvMassimale.setText(massimale());

		this.tv100 = (TextView) dialogoPesoPerc.findViewById(R.id.tv100);
		this.tv95 = (TextView) dialogoPesoPerc.findViewById(R.id.tv95);
		this.tv90 = (TextView) dialogoPesoPerc.findViewById(R.id.tv90);
		this.tv85 = (TextView) dialogoPesoPerc.findViewById(R.id.tv85);
		this.tv80 = (TextView) dialogoPesoPerc.findViewById(R.id.tv80);
		this.tv75 = (TextView) dialogoPesoPerc.findViewById(R.id.tv75);
		this.tv70 = (TextView) dialogoPesoPerc.findViewById(R.id.tv70);
		this.tv65 = (TextView) dialogoPesoPerc.findViewById(R.id.tv65);
		this.tv60 = (TextView) dialogoPesoPerc.findViewById(R.id.tv60);
		this.tv55 = (TextView) dialogoPesoPerc.findViewById(R.id.tv55);
		valorizzaMassimali();

		Button btCalcola = (Button) dialogoPesoPerc.findViewById(R.id.btCalcola);
		btCalcola.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				valorizzaMassimali();
			}
		});

		// si attiva cliccando su una delle percentuali del massimale
		this.tv100.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv100.getText().equals("")) {
					// Order matters here: arrotondaAlValPasso writes tvPesoIniziale,
					// barraIntensita copies that text into PESO_KG, and valorizzaCaricoLavoro
					// reads PESO_KG. Swapping the last two would compute the total from the old
					// weight.
					arrotondaAlValPasso(max100);
					// Each percentage view carries its repetition count as a String tag. The cast
					// needs a String tag in the layout.
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv95.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv95.getText().equals("")) {
					arrotondaAlValPasso(max95);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv90.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv95.getText().equals("")) {
					arrotondaAlValPasso(max90);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv85.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv85.getText().equals("")) {
					arrotondaAlValPasso(max85);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv80.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv80.getText().equals("")) {
					arrotondaAlValPasso(max80);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv75.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv75.getText().equals("")) {
					arrotondaAlValPasso(max75);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv70.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv70.getText().equals("")) {
					arrotondaAlValPasso(max70);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv65.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv65.getText().equals("")) {
					arrotondaAlValPasso(max65);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv60.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv60.getText().equals("")) {
					arrotondaAlValPasso(max60);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});

		this.tv55.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv55.getText().equals("")) {
					arrotondaAlValPasso(max55);
					// metti ripetizioni da tag id 1 ... 25 ecc
					tvNumeroRipetizioni.setText((String) view.getTag());
					esercizioDiario.setNUM_RIP(tvNumeroRipetizioni.getText().toString());
					barraIntensita();
					valorizzaCaricoLavoro();
					dialogoPesoPerc.dismiss();
				}
			}
		});
		dialogoPesoPerc.show();
	}

	
	private void valorizzaMassimali() {
		// calcola e valorizza le percentuali del peso
		// dal 55% al 100% del massimale
		double max = Util.nullDoubleToZero(this.tvMassimale.getText().toString());
		// For a maximum of 0 or less nothing is written, so the rows keep their previous text. The
		// click handlers skip a row whose text is empty.
		if (max > 0) {
			this.tv100.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(max))).append(" ").append(this.opzioni.umPeso()).toString());
			// Each maxNN value is parsed back from the one-decimal string, so it matches what the
			// row shows. Example: max 72.5 at 85% gives 61.625, shown as "61.6" and stored as
			// 61.6.
			this.max100 = Double.parseDouble(arrotondaPesoPerc(max));
			this.tv95.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc((0.95 * max)))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max95 = Double.parseDouble(arrotondaPesoPerc((0.95 * max)));
			this.tv90.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.90 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max90 = Double.parseDouble(arrotondaPesoPerc(0.90 * max));
			this.tv85.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.85 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max85 = Double.parseDouble(arrotondaPesoPerc(0.85 * max));
			this.tv80.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.8 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max80 = Double.parseDouble(arrotondaPesoPerc(0.8 * max));
			this.tv75.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.75 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max75 = Double.parseDouble(arrotondaPesoPerc(0.75 * max));
			this.tv70.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.7 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max70 = Double.parseDouble(arrotondaPesoPerc(0.7 * max));
			this.tv65.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.65 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max65 = Double.parseDouble(arrotondaPesoPerc(0.65 * max));
			this.tv60.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.6 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max60 = Double.parseDouble(arrotondaPesoPerc(0.6 * max));
			this.tv55.setText(new StringBuilder(String.valueOf(arrotondaPesoPerc(0.55 * max))).append(" ").append(this.opzioni.umPeso()).toString());
			this.max55 = Double.parseDouble(arrotondaPesoPerc(0.55 * max));
		}
	}

	/**
	 * Arrotonda il peso in base al valore passo
	 * 
	 * @param peso peso esercizio
	 */
	private void arrotondaAlValPasso(double peso) {
		// arrotonda il peso in base ai passi, esempio: 64kg con passo 2,5kg
		// va a diventare di peso 62,5kg

		// sottraie alla percentuale del peso la massa aggiuntiva e il peso
		// dell'asta
		double pesoNetto = (peso - Double.parseDouble(this.esercizioDiario.getVAL_MASSA_AGGIUNTIVA()) - Double.parseDouble(this.esercizioDiario.getVAL_PESO_ASTA())) / Double.parseDouble(this.esercizioDiario.getVAL_MOLT_PESO());
		double passo = Double.parseDouble(this.esercizioDiario.getVAL_PASSO());
		double pesoArrotondato = 0;
		// Only a positive remainder triggers rounding, so a net weight that is exact or negative
		// is written back unchanged.
		if (pesoNetto % passo > 0) {
			double p = (pesoNetto - pesoNetto % passo) / passo; // numero di passi interi
			pesoArrotondato = passo * p;
		} else
			pesoArrotondato = pesoNetto;
		this.tvPesoIniziale.setText(String.valueOf(pesoArrotondato));
	}

	/**
	 * Formatta la percentuale del peso con un decimale poi sarà la funzione
	 * arrotondaAlValPasso ad arrotondarle in base ai passi disponibili
	 * 
	 * @param pesoDaArrotondare peso da formattare con una sola cifra decimale
	 * @return peso con una sola cifra decimale
	 */
	private String arrotondaPesoPerc(double pesoDaArrotondare) {
		// Locale.ENGLISH forces a dot as the decimal separator, so Double.parseDouble can read the
		// result back whatever the device locale is.
		return (String.format(Locale.ENGLISH, "%.1f", pesoDaArrotondare)); // puntini
																			// come
																			// separatori
	}

	/**
	 * Determina il massimale dell'esercizio scelto: dal peso iniziale, dal
	 * massimale dell'esercizio o dal diario allenamenti
	 * 
	 * @return massimale
	 */
	private String massimale() {
		AnagEsercizio anagEsercizio = new AnagEsercizio();
		anagEsercizio.valorizzaDati(this.esercizioDiario.getRISORSA(), this);
		// calcola il massimale
		String massimale = "0";
		// massimale dal basso verso l'alto, nell'ultimo caso mostra come origine
		// del massimale il diario allenamenti
		if (Double.parseDouble(tvPesoIniziale.getText().toString()) > 0) {
			massimale = tvPesoIniziale.getText().toString();
			// A maximum taken from the starting weight shows no origin label. If every source is
			// 0, tvMaxDa keeps its layout visibility.
			tvMaxDa.setVisibility(View.GONE);
		}
		Double valMassimaleManuale = Double.parseDouble(anagEsercizio.getMASSIMALE());
		if (valMassimaleManuale > 0) {
			massimale = String.valueOf(valMassimaleManuale);
			tvMaxDa.setVisibility(View.VISIBLE);
			tvMaxDa.setText(getString(R.string.da_esercizio));
		}
		// The three sources are checked in increasing priority, and each positive value overwrites
		// the previous one. Diary beats the exercise record, which beats the starting weight. If
		// none is positive the result stays "0" and valorizzaMassimali leaves the rows untouched.
		Double valMassimaleDiario = Double.parseDouble(anagEsercizio.massimaleDiario(this.db, this));
		if (valMassimaleDiario > 0) {
			massimale = String.valueOf(valMassimaleDiario);
			tvMaxDa.setVisibility(View.VISIBLE);
			tvMaxDa.setText(getString(R.string.da_diario));
		}
		return massimale;
	}

	@Override
	public void onBackPressed() {
		// con tipo gestione 0 chiede sempre il salvataggio
		if (this.esercizioDiario.getTIPO_GESTIONE() == 0) mod = true;
		// mod is set true in onStart and is never reset to false in this class, so the save dialog
		// is shown whenever the back key is pressed.
		if (mod) dialogoSalvaModifiche();
		else finish();
	}
	
	private void dialogoSalvaModifiche() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogo_salva_esercizio_diario);
		dialog.setTitle(getString(R.string.salva));
		TextView tvIconaOk = (TextView) dialog.findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));
		TextView tvIconaAnnulla = (TextView) dialog.findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));
		
		View llSalva = dialog.findViewById(R.id.llSalva);
		llSalva.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The record is saved through the writable database opened in onCreate before the
				// activity finishes. Cancel finishes without saving.
				esercizioDiario.salva(db, EsercizioDiarioNuovo.this);
				dialog.dismiss();
				finish();
			}
		});
		
		View llAnnulla = dialog.findViewById(R.id.llAnnulla);
		llAnnulla.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	

	/**
	 * Chiude database sqlite
	 */
	protected void onDestroyEsercizioDiarioNuovo() {
		// The database is closed before its helper. super.onDestroy is reached through this
		// method, and Kiwi.onDestroy runs after it.
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}

	/**
	 * Ricalcola intensità
	 */
	private void barraIntensita() {
		if (this.esercizioDiario.cardio()) {
			this.rlInol.setVisibility(View.GONE);
		} else {
			// The weight shown on screen is copied into the model before the score is computed, so
			// the model always follows the view.
			this.esercizioDiario.setPESO_KG(Double.parseDouble(this.tvPesoIniziale.getText().toString()));
			inolValore = inol.calcola(this.esercizioDiario);
			tvIntensita.setText(inol.livelloIntensitaDes(inolValore));
			pbInol.setProgress(inolValore);
		}
		// Every recalculation marks the record as modified. This includes the one made at the end
		// of onCreate.
		mod = true;
	}
	
	
	/**
	 * Chiudi la soft keyboard
	 */
	private void chiudiSoftKey() {
		// hideSoftInputFromWindow needs a window token, which is only available when some view
		// holds focus.
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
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
		boolean retValue;
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			// The screenshot covers the llMaschera layout, and the class name goes with it.
			Util.condividiScreenshot(this.schermata, getClass().toString(), this);
			retValue = true;
			break;
		default:
			retValue = super.onMenuItemSelected(featureId, item);
		}
		return retValue;
	}

	public void aumentaRecupero(View view) {
		// The limit is checked before adding, so one press can leave the stored value above 3540
		// by up to one step.
		if (Double.parseDouble(this.esercizioDiario.getTMP_REC()) < 3540) { 
			this.esercizioDiario.setTMP_REC(String.valueOf(Double.parseDouble(this.esercizioDiario.getTMP_REC()) + this.opzioni.variazMaggioreTempi()));
			formattaMinutiRecupero();
		}
		chiudiSoftKey();
	}
	
	public void aumentaRecuperoSec(View view) {
		if (Double.parseDouble(this.esercizioDiario.getTMP_REC()) < 3540) { 
			this.esercizioDiario.setTMP_REC(String.valueOf(Double.parseDouble(this.esercizioDiario.getTMP_REC()) + this.opzioni.variazMinoreTempi()));
			formattaMinutiRecupero();
		}
		chiudiSoftKey();
	}

	public void diminuisciRecupero(View view) {
		// A whole step is subtracted when at least one step remains. Otherwise the value is
		// clamped to 0, so it never goes negative. Example: step 30 with 20 remaining gives 0.
		if (Double.parseDouble(this.esercizioDiario.getTMP_REC()) >= this.opzioni.variazMaggioreTempi()) {
			this.esercizioDiario.setTMP_REC(String.valueOf(Double.parseDouble(this.esercizioDiario.getTMP_REC()) - this.opzioni.variazMaggioreTempi()));
		} else {
			if (Double.parseDouble(this.esercizioDiario.getTMP_REC()) > 0) {
				this.esercizioDiario.setTMP_REC("0");
			}
		}
		formattaMinutiRecupero();
		chiudiSoftKey();
	}

	public void diminuisciRecuperoSec(View view) {
		// Same rule as diminuisciRecupero, using the smaller step from Opzioni.
		if (Double.parseDouble(this.esercizioDiario.getTMP_REC()) >= this.opzioni.variazMinoreTempi()) {
			this.esercizioDiario.setTMP_REC(String.valueOf(Double.parseDouble(this.esercizioDiario.getTMP_REC()) - this.opzioni.variazMinoreTempi()));
		} else {
			if (Double.parseDouble(this.esercizioDiario.getTMP_REC()) > 0) {
				this.esercizioDiario.setTMP_REC("0");
			}
		}
		formattaMinutiRecupero();
		chiudiSoftKey();
	}

	/**
	 * Mostra il tempo di recupero formattato in minuti
	 */
	private void formattaMinutiRecupero() {
		this.tvRecuperoMinuti.setText(this.formattaMinuti.formattaMinutiSerie(this.esercizioDiario.getTMP_REC()));
		mod = true;
	}
	
	
	/***************************************************
	 * AMAZON - ANDROID KIWI
	 ***************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateEsercizioDiarioNuovo(savedInstanceState);
		Kiwi.onCreate(this, true); /* NON CAMBIARE true -> resta a true */
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first. The platform handler runs only when Kiwi does not consume
		// it.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data) == false) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		/* Ask Kiwi Dialog Manager for native dialog first */
		Dialog res = Kiwi.onCreateDialog(this, id);
		/* In case Kiwi Dialog Manager returns null continue */
		if (res != null)
			return res;
		return super.onCreateDialog(id, args);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		/* Ask Kiwi Dialog Manager for native dialog first */
		Dialog res = Kiwi.onCreateDialog(this, id);
		/* In case Kiwi Dialog Manager returns null continue */
		if (res != null)
			return res;
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		onDestroyEsercizioDiarioNuovo();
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
		onStartEsercizioDiarioNuovo();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
