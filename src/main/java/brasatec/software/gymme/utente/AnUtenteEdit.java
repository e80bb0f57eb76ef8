/*
 * Edits one row of the UTENTI table and links to screens that show that user's workouts, diaries,
 * calendar and other data. Each lifecycle override first routes through the Kiwi library or to an
 * AnUtenteEdit-suffixed method that holds the screen logic. On creation, init looks up the views
 * and opens the database, then bundle fills the form from an existing row or with new-user
 * defaults, and numeroArchivi appends row counts to the buttons. The form is read back only on
 * back press: valContent copies the views, dataNascitaSQL and utente into cv, then the row is
 * inserted or updated.
 */
package brasatec.software.gymme.utente;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import brasatec.software.gymme.AdapterIconeTtf;
import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.AllenamentiLista;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.calendario.CalendarioAttivita;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.misurazioni.DiarioMassaGrassaLista;
import brasatec.software.gymme.diari.misurazioni.DiarioMisureLista;
import brasatec.software.gymme.diari.misurazioni.DiarioPesoLista;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

/**
 * Classe gestione utente
 */
public class AnUtenteEdit extends Activity {
	// Controllo Database
	private GymmeDB sqliteHelper;
	/**
	 * Writable handle opened in init and shared by every query, insert and update here; it is
	 * closed in onDestroyAnUtenteEdit.
	 */
	private SQLiteDatabase db;

	private Opzioni opzioni;

	// Altezza e Misura lineare tipo pollici
	private TextView altezzaFt;
	private TextView altezzaIn;
	private TextView tvUmFt;
	private TextView tvUmIn;
	private TextView altezzaFt_label;
	/**
	 * initVis shows exactly one of llAltezzaFt (feet and inches) and llAltezza (single value),
	 * depending on the length unit in opzioni.
	 */
	private View llAltezzaFt;
	private View llAltezza;
	// Selezione Genere
	private View llUomo;
	private View llDonna;
	private TextView tvUomo;
	private TextView tvDonna;
	// Layout principale
	private View schermata;

	// variabili tipo gestione apertura
	private String tipoGestione = "";
	// Contenitore dati dal form
	private ContentValues cv = new ContentValues();

	/**
	 * Primary key read back by caricaDatiUtente. It drives the update's WHERE clause, the count
	 * queries and every extra passed to child screens, and it stays at the int default 0 in NEW
	 * mode.
	 */
	private int idUtente;
	/**
	 * Handed to AllenamentiLista as a serialized extra after allenamenti sets its mode and user
	 * id.
	 */
	private AllenamentoDTO all;
	private TextView nome;
	private TextView altezza, circPolso, email;
	// Data di nascita, data di sistema
	private TextView btDataDiNascita;
	/**
	 * Birth date as yyyy-MM-dd text, or "" when unknown; valContent writes this field, not the
	 * button text, into DATA_NASCITA.
	 */
	private String dataNascitaSQL = "";
	private SimpleDateFormat formattaData;
	/**
	 * Birth date being edited; it seeds the date picker and is rewritten by onDateSet, by a stored
	 * row or by a picked contact.
	 */
	private Calendar data;
	/**
	 * Set only when the calendar is opened, to build its "date" extra.
	 */
	private Calendar oggi;
	private TextView altezza_label, circPolso_label;

	// Stringa Livello attivita
	private String[] livello;
	// Spinner Livello attivita
	private Spinner spLivelloAttivita;

	// Intent Calendario mensile
	private Intent calendarioMensile;

	// Intent id contatto
	private static final int SCEGLI_CONTATTO = 1;
	// Uri informazioni contatto
	private Uri contatto = null;
	// Dati utente
	private Utente utente = new Utente();

	// Pulsanti opzionali
	private Button btAllenamenti;
	/**
	 * Each button plays animPulsanti and opens its screen only when the animation ends; the button
	 * is then left INVISIBLE until onResumeAnUtenteEdit shows it again.
	 */
	private Button btPeso, btPlico, btMisure, btCalendario, btCardioFreq,
			btEmail, btMassimali;

	// animazioni pulsanti
	private Animation animPulsanti;

	/**
	 * Screen setup called from onCreate; Kiwi.onCreate runs only after this returns.
	 */
	protected void onCreateAnUtenteEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		// RIMUOVE BARRA TITOLO
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature must come before setContentView, or the platform rejects the
		// title-bar request.
		setContentView(R.layout.an_utente_edit);

		schermata = (View) findViewById(R.id.llMaschera);

		// The order matters: bundle writes into views and queries db that init prepares, initVis
		// needs the label views, and numeroArchivi needs the idUtente set by bundle.
		init();
		bundle();
		initVis();
		listenerDataDiNascita();
		numeroArchivi();
		chiudiSoftKey();
	}

	/**
	 * Picks the height inputs by unit. When umLunghezza is "cm", only the single-value row is
	 * shown; any other unit shows the feet and inches pair.
	 */
	private void initVis() {
		tvUmFt.setText(opzioni.umLunghezzaPiedi());
		tvUmIn.setText("in.");

		if (opzioni.umLunghezza().equals("cm")) {
			altezzaFt_label.setVisibility(View.GONE);
			llAltezzaFt.setVisibility(View.GONE);
			llAltezza.setVisibility(View.VISIBLE);
		} else {
			altezzaFt_label.setVisibility(View.VISIBLE);
			llAltezzaFt.setVisibility(View.VISIBLE);
			llAltezza.setVisibility(View.GONE);
		}

	}

	/**
	 * With no extras, row 1 is loaded and tipoGestione stays "", so neither branch below runs and
	 * a later back press updates that row. "EDIT" loads the row whose id is in the extras, while
	 * "NEW" only fills in defaults.
	 */
	private void bundle() {
		// Se utente non registrato passa come id 1
		if (getIntent().getExtras() == null)
			caricaDatiUtente(1);
		else
			tipoGestione = getIntent().getExtras().getString("tipoGestione");
		// Verifica se la vista è aperta in modalita edit
		if (tipoGestione.equals("EDIT")) {
			caricaDatiUtente(getIntent().getExtras().getInt("idUtente"));
		}
		// Verifica se la vista è aperta in modalita insert
		if (tipoGestione.equals("NEW")) {
			caricaDatiNuovoUtente();
		}

		//controllo numero utenti
		if (this.utente.get_id() == 1){
			// Same rule as onResumeAnUtenteEdit: the massimali button is hidden for the user whose
			// id is 1.
			this.btMassimali.setVisibility(View.GONE);
		} else {
			this.btMassimali.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches every view reference that the other methods use, then installs one click listener per
	 * optional button. It must run before any method that touches a view.
	 */
	private void init() {
		// RIFERIMENTO AL CONTROLLO DEL DATABASE
		sqliteHelper = new GymmeDB(this);
		// One connection is kept for the whole lifetime of the activity rather than opened per
		// query.
		db = sqliteHelper.getWritableDatabase();

		// alloco un nuovo riferimento agli allenamenti
		all = new AllenamentoDTO();
		// Riferimento a altezzaFt
		altezzaFt = (TextView) findViewById(R.id.altezzaFt);
		// Riferimento a altezzaIn
		altezzaIn = (TextView) findViewById(R.id.altezzaIn);

		// Riferimento a tvUmFt
		tvUmFt = (TextView) findViewById(R.id.tvUmFt);
		// Riferimento a tvUmIn
		tvUmIn = (TextView) findViewById(R.id.tvUmIn);

		// Riferimento al label altezzaFt_label
		altezzaFt_label = (TextView) findViewById(R.id.altezzaFt_label);
		// Riferimento al layout llAltezzaFt
		llAltezzaFt = (View) findViewById(R.id.llAltezzaFt);
		// Riferimento al layout llAltezza
		llAltezza = (View) findViewById(R.id.llAltezza);

		// Riferimento al layout Selezione Uomo
		llUomo = (View) findViewById(R.id.llUomo);

		// Riferimento al layout Selezione Donna
		llDonna = (View) findViewById(R.id.llDonna);

		// Riferimento al TextView tvUomo
		tvUomo = (TextView) findViewById(R.id.tvUomo);
		tvUomo.setTypeface(Util.fontIcone(this));

		// Riferimento al TextView tvDonna
		tvDonna = (TextView) findViewById(R.id.tvDonna);
		tvDonna.setTypeface(Util.fontIcone(this));

		// Riferimento alla Edit della Nome
		nome = (TextView) findViewById(R.id.nome);
		// Riferimento alala Edit della Altezza
		altezza = (TextView) findViewById(R.id.altezza);
		// Riferimento alala Edit della CircPolso
		circPolso = (TextView) findViewById(R.id.circPolso);
		// Riferimento alla stringa Id della Data di nascita
		btDataDiNascita = (TextView) findViewById(R.id.btDataDiNascita);
		// Riferimento a altezza_label
		altezza_label = (TextView) findViewById(R.id.altezza_label);
		// Riferimento a circPolso_label
		circPolso_label = (TextView) findViewById(R.id.circPolso_label);
		// Formato data SQL
		formattaData = new SimpleDateFormat("yyyy-MM-dd");
		// Starts at the current date, so the picker opens on today unless a stored row, the
		// new-user defaults or a contact change it.
		data = Calendar.getInstance();
		// The labels put the unit in parentheses after the text, for example "(cm)" when
		// umLunghezza returns cm.
		altezza_label.setText(getString(R.string.altezza) + "("
				+ opzioni.umLunghezzaPiedi() + ")");
		circPolso_label.setText(getString(R.string.circonferenza_polso) + "("
				+ opzioni.umLunghezza() + ")");

		// Riferimento alala Edit della Email
		email = (TextView) findViewById(R.id.email);
		// Riferimento alla Stringa livello
		livello = getResources().getStringArray(R.array.livello_attivita);
		// Riferimento allo Spinner spLivelloAttivita
		spLivelloAttivita = (Spinner) findViewById(R.id.spLivelloAttivita);
		// Impostazione Adapter Livello attivita
		spLivelloAttivita.setAdapter(new AdapterIconeTtf(this, 1, livello,
				new String[] { getString(R.string.icona_attivita_leggera),
						getString(R.string.icona_attivita_moderata),
						getString(R.string.icona_attivita_pesante) }));

		// animazioni pulsanti
		animPulsanti = AnimationUtils.loadAnimation(this, R.anim.pulsanti_maschera);
		
		// The eight listeners below all follow one pattern: a click calls the matching anim
		// method, which defers the real action until the animation ends.
		btAllenamenti = (Button) findViewById(R.id.btAllenamenti); 
		btAllenamenti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animAllenamenti();
			}
		});
		btPeso = (Button) findViewById(R.id.btPeso); 
		btPeso.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animPeso();
			}
		});
		btPlico = (Button) findViewById(R.id.btPlico); 
		btPlico.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animPlico();
			}
		});
		btMisure = (Button) findViewById(R.id.btMisure); 
		btMisure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animMisure();
			}
		});
		btCalendario = (Button) findViewById(R.id.btCalendario); 
		btCalendario.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animCalendario();
			}
		});
		btCardioFreq = (Button) findViewById(R.id.btCardioFreq); 
		btCardioFreq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animCardio();
			}
		});
		btEmail = (Button) findViewById(R.id.btEmail); 
		btEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animEmail();
			}
		});
		btMassimali = (Button) findViewById(R.id.btMassimali); 
		btMassimali.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				animMassimali();
			}
		});

	}
	
	/**
	 * animPulsanti is one object shared by all buttons, and each anim method replaces its
	 * listener. The action that runs at the end is therefore the one set by the most recent click.
	 */
	private void animAllenamenti(){
		btAllenamenti.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	// Hiding the button stops a second tap while the new screen opens;
		    	// onResumeAnUtenteEdit makes it visible again.
		    	btAllenamenti.setVisibility(View.INVISIBLE);
		    	allenamenti();
		    }
		});
	}
	
	private void animPeso(){
		btPeso.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	btPeso.setVisibility(View.INVISIBLE);
		    	pesoCorporeo();
		    }
		});
	}
	
	private void animPlico(){
		btPlico.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	btPlico.setVisibility(View.INVISIBLE);
		    	pliche();
		    }
		});
	}
	
	private void animMisure(){
		btMisure.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	btMisure.setVisibility(View.INVISIBLE);
		    	misure();
		    }
		});
	}
	
	private void animCardio(){
		btCardioFreq.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	btCardioFreq.setVisibility(View.INVISIBLE);
		    	cardioFreq();
		    }
		});
	}
	
	private void animEmail(){
		btEmail.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	btEmail.setVisibility(View.INVISIBLE);
		    	emailDatiUtente();
		    }
		});
	}
	
	private void animMassimali(){
		btMassimali.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	btMassimali.setVisibility(View.INVISIBLE);
		    	massimali();
		    }
		});
	}
	
	private void animCalendario(){
		btCalendario.startAnimation(animPulsanti);//avvia l'animazione
		animPulsanti.setAnimationListener(new AnimationListener() {// avvia l'ascolto del evento
			public void onAnimationStart(Animation animation) {//all'inizio dell'animazione
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {//alla fine dell'animazione
		    	btCalendario.setVisibility(View.INVISIBLE);
		    	apriCalendarioAttivita();
		    }
		});
	}

	/**
	 * The id 1 given to showDialog is the one that onCreateDialogAnUtenteEdit maps to the date
	 * picker.
	 */
	private void listenerDataDiNascita() {
		// Evento click display picker
		btDataDiNascita.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});
	}

	/**
	 * Reached from onCreateDialog(int) only when Kiwi returns no dialog. Id 1 builds the
	 * birth-date picker, and any other id goes to the platform default.
	 */
	protected Dialog onCreateDialogAnUtenteEdit(int id) {
		Dialog dialog;
		switch (id) {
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
	 * The picker opens on the date held in data. Its callback writes the chosen day back into
	 * data, with a 0-based month as Calendar uses, and then refreshes the text.
	 */
	private DatePickerDialog showDatePicker() {
		DatePickerDialog datePicker = new DatePickerDialog(AnUtenteEdit.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// Only year, month and day are changed; the time fields keep whatever
						// Calendar.getInstance gave.
						data.set(Calendar.YEAR, year);
						data.set(Calendar.MONTH, monthOfYear);
						data.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						aggiornaData();
					}
				}, data.get(Calendar.YEAR), data.get(Calendar.MONTH),
				data.get(Calendar.DAY_OF_MONTH));
		return datePicker;
	}

	/**
	 * Keeps the stored and shown forms in step. For example, a Calendar set to year 1980, month
	 * index 2 and day 7 gives dataNascitaSQL "1980-03-07", and the button shows that date in the
	 * device's locale format.
	 */
	private void aggiornaData() {

		dataNascitaSQL = formattaData.format(data.getTime());
		btDataDiNascita.setText(DataFormattata.dataLocale(dataNascitaSQL, this));
	}

	/**
	 * Defaults for NEW mode: wrist 18 and height 175 in cm, or those values passed through
	 * opzioni's converters and shown with one decimal. It also sets male, the second activity
	 * level, and year 1980 keeping today's month and day.
	 */
	private void caricaDatiNuovoUtente() {
		String polsoDefault;
		String altezzaDefault;
		if (opzioni.umLunghezza().equals("cm")) {
			polsoDefault = "18";
			altezzaDefault = "175";
		} else {
			// Locale.ENGLISH forces a dot as the decimal separator whatever the device locale is.
			polsoDefault = String.format(Locale.ENGLISH, "%.1f",
					opzioni.convertiInPollici(18.0));
			altezzaDefault = String.format(Locale.ENGLISH, "%.1f",
					opzioni.convertiInPiedi(175.0));
		}

		altezza.setText(altezzaDefault);
		circPolso.setText(polsoDefault);
		
		llUomo.setVisibility(View.VISIBLE);
		llDonna.setVisibility(View.GONE);
		
		// Position 1 is the second entry of R.array.livello_attivita.
		spLivelloAttivita.setSelection(1);
		data.set(Calendar.YEAR, 1980);
		aggiornaData();
	}

	/**
	 * The id is an int, so concatenating it into the SQL only ever produces a number. The method
	 * fills every form field from the row, copies the birth date into data and hands the cursor to
	 * utente before closing it.
	 */
	private void caricaDatiUtente(int id) {

		// creoil cursore con la query dei dati per popolare la vista
		Cursor c = db.rawQuery("SELECT * FROM UTENTI WHERE _id = " + id, null);

		if (c != null) {
			// The boolean from moveToFirst is not checked; the reads below assume the row exists.
			c.moveToFirst();

			idUtente = c.getInt(c.getColumnIndex("_id"));

			nome.setText(c.getString(c.getColumnIndex("DES_NOME")));

			altezza.setText(c.getString(c.getColumnIndex("ALTEZZA")));
			altezzaFt.setText(c.getString(c.getColumnIndex("ALTEZZA_FT")));
			altezzaIn.setText(c.getString(c.getColumnIndex("ALTEZZA_IN")));

			circPolso.setText(c.getString(c.getColumnIndex("CIRC_POLSO")));
			// A NULL DATA_NASCITA becomes "" through Util.nullToString, which is the "unknown"
			// marker tested below.
			dataNascitaSQL = Util.nullToString(c.getString(c
					.getColumnIndex("DATA_NASCITA")));
			email.setText(c.getString(c.getColumnIndex("EMAIL")));
			// The raw yyyy-MM-dd text is shown first and replaced by the locale form only when it
			// is not empty.
			btDataDiNascita.setText(dataNascitaSQL);

			if (!dataNascitaSQL.equals("")) {
				btDataDiNascita.setText(DataFormattata.dataLocale(
						dataNascitaSQL, this));
				// Date.valueOf accepts yyyy-[m]m-[d]d. getYear counts from 1900, hence the +1900,
				// and getMonth is 0-based like Calendar.MONTH.
				Date dataDiNascita = Date.valueOf(c.getString(c
						.getColumnIndex("DATA_NASCITA")));
				data.set(Calendar.YEAR, dataDiNascita.getYear() + 1900);
				data.set(Calendar.MONTH, dataDiNascita.getMonth());
				data.set(Calendar.DAY_OF_MONTH, dataDiNascita.getDate());
			}
			// Videata Genere
			if ((int) c.getDouble(c.getColumnIndex("SESSO")) == 1) {
				llUomo.setVisibility(View.VISIBLE);
				llDonna.setVisibility(View.GONE);
			} else {
				llUomo.setVisibility(View.GONE);
				llDonna.setVisibility(View.VISIBLE);
			}

			// The stored level is the spinner position saved by valContent, so it must parse as an
			// int within the array's range.
			spLivelloAttivita.setSelection(Integer.parseInt(c.getString(c
					.getColumnIndex("IND_LIV_ATT_FISICA"))));

			// Must run before c.close(), since utente reads from the same open cursor.
			utente.valorizzaDati(c);

			c.close();
		}
	}

	// salvo utenti modificati
	private void salvaModifiche() {
		// The row is chosen by idUtente, which caricaDatiUtente set.
		db.update("UTENTI", cv, "_id = " + idUtente, null);
		Toast.makeText(this, getString(R.string.modifiche_salvate),
				Toast.LENGTH_SHORT).show();
	}

	// salvo nuovi utenti
	private void salvaNuovo() {
		// The id of the new row is not read back, so idUtente is not changed.
		db.insert("UTENTI", null, cv);
		Toast.makeText(this, getString(R.string.modifiche_salvate),
				Toast.LENGTH_SHORT).show();
	}

	// raccolgo dati dal form
	private void valContent() {
		// string
		cv.put("DES_NOME", nome.getText().toString());
		// An unset date is saved as "".
		cv.put("DATA_NASCITA", dataNascitaSQL);
		// In cm mode only ALTEZZA is written. Otherwise feet times 12 and inches are each
		// converted and cut to int on their own before being added; 5 ft 10 in converts 60 and 10
		// separately. ALTEZZA_FT and ALTEZZA_IN are also kept so the same input can be shown
		// again.
		if (opzioni.umLunghezza().equals("cm")) {
			cv.put("ALTEZZA",
					Integer.valueOf(Util.nullIntToZero(altezza.getText()
							.toString())));
		} else {
			int in = (int) opzioni.convertiInCmDaPollici(Util.nullIntToZero(altezzaIn.getText().toString()));
			// a foot is 12 inches
			int ft = (int) opzioni.convertiInCmDaPollici(12 * Util.nullIntToZero(altezzaFt.getText().toString()));
			cv.put("ALTEZZA", Integer.valueOf(ft + in));
			cv.put("ALTEZZA_FT", Integer.valueOf(Util.nullIntToZero(altezzaFt.getText().toString())));
			cv.put("ALTEZZA_IN", Integer.valueOf(Util.nullIntToZero(altezzaIn.getText().toString())));
		}

		// Genere
		if (llUomo.getVisibility() == View.VISIBLE)
			cv.put("SESSO", "1");
		else
			cv.put("SESSO", "2");

		// Wrist and email are stored as the raw text typed, with no parsing.
		cv.put("CIRC_POLSO", circPolso.getText().toString());
		cv.put("EMAIL", email.getText().toString());
		cv.put("IND_LIV_ATT_FISICA",
				String.valueOf(spLivelloAttivita.getSelectedItemPosition()));

		// contatto rubrica
		cv.put("ID_CONTATTO_RUBRICA", utente.getID_CONTATTO_RUBRICA());
	}

	// SCELTA DALLA RUBRICA: nome, e-mail e data di nascita arrivano in onActivityResultAnUtenteEdit
	public void scegliContatto(View view) {
		// The picked contact comes back through onActivityResult with request code
		// SCEGLI_CONTATTO.
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), SCEGLI_CONTATTO);
	}

	// MODIFICA LOGICA PER CLICK;UOMO, DONNA
	public void selezionaGenere(View view) {
		// Only one of the two gender layouts is visible, and that one is the current choice.
		// Tapping it hides it and shows the other, so each tap flips the gender that valContent
		// will save as "1" or "2".
		switch (view.getId()) { 
		case R.id.llUomo:
			llUomo.setVisibility(View.GONE);
			llDonna.setVisibility(View.VISIBLE);
			break;
		case R.id.llDonna:
			llUomo.setVisibility(View.VISIBLE);
			llDonna.setVisibility(View.GONE);
			break;
		default: 
			break; 
		}
	}

	/**
	 * The DTO goes in as the "DatiAllenamento" extra, carrying mode "EDIT" and the current user's
	 * id.
	 */
	private void allenamenti() {
		Intent i = new Intent(this, AllenamentiLista.class);
		all.setTIPO_GESTIONE("EDIT");
		all.setID_UTENTE(idUtente);
		i.putExtra("DatiAllenamento", all);
		startActivity(i);
	}

	private void pesoCorporeo() {
		Intent i = new Intent(this, DiarioPesoLista.class);
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}

	private void misure() {
		Intent i = new Intent(this, DiarioMisureLista.class);
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}

	private void pliche() {
		Intent i = new Intent(this, DiarioMassaGrassaLista.class);
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}

	// keyboard
	private void chiudiSoftKey() {
		// With no focused view there is no window token, so there is nothing to hide.
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Runs only when Kiwi did not consume the result. For a picked contact, three content-provider
	 * queries fill the name and contact id, then the email, then the birthday, and each of these
	 * is optional.
	 */
	public void onActivityResultAnUtenteEdit(int requestCode, int resultCode,
			Intent datiContatto) {
		// The platform's own handling runs first, whatever the request code.
		super.onActivityResult(requestCode, resultCode, datiContatto);
		switch (requestCode) {
		case SCEGLI_CONTATTO:
			if (resultCode == Activity.RESULT_OK) {
				Cursor c = null;
				// Contact URI returned by the picker; its first row gives the _ID used as a key by
				// the next two queries.
				contatto = datiContatto.getData();
				String id = "";

				c = getContentResolver().query(contatto, null, null, null, null);
				// If no row matches, id stays "", and the email and birthday queries then match on
				// an empty contact id.
				if (c.moveToFirst()) {
					id = c.getString(c.getColumnIndex(BaseColumns._ID));
					String nomeContatto = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					nome.setText(nomeContatto);
					utente.setDES_NOME(nomeContatto);
					utente.setID_CONTATTO_RUBRICA(id);
				}
				;

				// Only the first email row is used when a contact has several.
				c = getContentResolver()
						.query(Email.CONTENT_URI, null,
								Email.CONTACT_ID + " = ?", new String[] { id }, null);
				if (c.moveToFirst()) {
					String emailContatto = c.getString(c
							.getColumnIndex(Email.DATA1));
					email.setText(emailContatto);
					utente.setEMAIL(emailContatto);
				}
				;

				// DATA1 holds the date text and DATA2 the event type, which the WHERE clause
				// limits to birthdays.
				final String[] columns = new String[] { Data.DATA1, Data.DATA2,
						Data.MIMETYPE };

				// data di nascita del contatto
				String where = Data.DATA2 + "=" + Event.TYPE_BIRTHDAY
						+ " and " + Data.MIMETYPE + " = '" + Event.CONTENT_ITEM_TYPE
						+ "' and " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
				// The birthday is looked up in the generic Data table by mimetype, event type and
				// contact id.
				c = getContentResolver().query(
						ContactsContract.Data.CONTENT_URI, columns, where,
						new String[] { id }, null);
				if (c.moveToFirst()) {

					String dataNascitaContatto = c.getString(c
							.getColumnIndex(Data.DATA1));

					// Only a birthday in yyyy-mm-dd form is read by Date.valueOf below; one saved
					// without a year (--mm-dd) is skipped. aggiornaData then rewrites dataNascitaSQL.
					if (dataNascitaContatto.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
						btDataDiNascita.setText(DataFormattata.dataLocale(
								dataNascitaContatto, this));
						Date dataDiNascita = Date
								.valueOf(dataNascitaContatto);
						data.set(Calendar.YEAR,
								dataDiNascita.getYear() + 1900);
						data.set(Calendar.MONTH, dataDiNascita.getMonth());
						data.set(Calendar.DAY_OF_MONTH, dataDiNascita.getDate());
						aggiornaData();
					}
					// utente receives the contact's raw text in either form, while dataNascitaSQL,
					// which is what gets saved, changes only on the matched path above.
					utente.setDATA_NASCITA(dataNascitaContatto);
				}
				// Only the cursor from the last query is closed here.
				c.close();
			}
			break;
		}
	}

	/**
	 * Called from onDestroy. It closes both the helper and the handle taken from it in init.
	 */
	public void onDestroyAnUtenteEdit() {
		super.onDestroy();
		sqliteHelper.close();
		this.db.close();
	}

	public void onResumeAnUtenteEdit() {
		super.onResume();
		// visibilita pulsanti
		this.btAllenamenti.setVisibility(View.VISIBLE);
		this.btPeso.setVisibility(View.VISIBLE);
		this.btPlico.setVisibility(View.VISIBLE);
		this.btMisure.setVisibility(View.VISIBLE);
		this.btCalendario.setVisibility(View.VISIBLE);
		this.btCardioFreq.setVisibility(View.VISIBLE);
		this.btEmail.setVisibility(View.VISIBLE);
		// The same id-1 rule as in bundle, applied again because the buttons may have been hidden
		// by a click.
		if (this.utente.get_id() == 1){
			this.btMassimali.setVisibility(View.GONE);
		} else {
			this.btMassimali.setVisibility(View.VISIBLE);
		}
	}

	// Evento back
	@Override
	public void onBackPressed() {
		// Leaving the screen is the only save path: the form is read into cv, then inserted for
		// "NEW" and updated for any other mode, "" included.
		valContent();
		if (tipoGestione.equals("NEW"))
			salvaNuovo();
		else
			salvaModifiche();
		// The caller gets idUtente, which is 0 in NEW mode, plus an "altezza" extra that is always
		// the constant 100.
		Intent data = new Intent();
		data.putExtra("idUtente", idUtente);
		data.putExtra("altezza", 100);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	/**
	 * Opens the activity calendar for this user on today's date.
	 */
	private void apriCalendarioAttivita() {
		// Recupera la data di sistema
		oggi = Calendar.getInstance();
		calendarioMensile = new Intent(this, CalendarioAttivita.class);
		// The month part is Calendar's 0-based value and no part is zero-padded, so the fifth day
		// of the third month gives year-2-5.
		calendarioMensile
				.putExtra("date", oggi.get(Calendar.YEAR) + "-"
						+ oggi.get(Calendar.MONTH) + "-"
						+ oggi.get(Calendar.DAY_OF_MONTH));
  		calendarioMensile.putExtra("idUtente", idUtente);
		startActivity(calendarioMensile);
	}

	/**
	 * Runs once from onCreate and appends "(n)" to each label. A second call would append another
	 * count. Weight and measurement rows count only where TARGET is '0'.
	 */
	private void numeroArchivi() {
		Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI WHERE ID_UTENTE = "
				+ idUtente, null);
		// Only getCount is used, so the rows themselves are never read.
		btAllenamenti.setText(btAllenamenti.getText().toString() + "("
				+ c.getCount() + ")");

		c = db.rawQuery(
				"SELECT * FROM DIARIO_PESO WHERE TARGET = '0' AND _id_utente = "
						+ idUtente, null);
		btPeso.setText(btPeso.getText().toString() + "(" + c.getCount() + ")");

		c = db.rawQuery("SELECT * FROM DIARIO_PLICHE WHERE _id_utente = "
				+ idUtente, null);
		btPlico.setText(btPlico.getText().toString() + "(" + c.getCount() + ")");

		c = db.rawQuery(
				"SELECT * FROM DIARIO_MISURE WHERE TARGET = '0' AND _id_utente = "
						+ idUtente, null);
		btMisure.setText(btMisure.getText().toString() + "(" + c.getCount()
				+ ")");
	}

	private void cardioFreq() {
		Intent i = new Intent(this, AnUtenteCardioFreq.class);
		// Passes the whole Utente filled by caricaDatiUtente or by a contact pick, not only its
		// id.
		i.putExtra("utente", this.utente);
		startActivity(i);
	}

	/**
	 * Sending is left to UtenteEmailInvioDati, which receives only the user's id.
	 */
	private void emailDatiUtente() {
		UtenteEmailInvioDati invioMailDati = new UtenteEmailInvioDati(this);
		invioMailDati.inviaMailDati(this.idUtente);
	}

	private void massimali() {
		Intent i = new Intent(this, AnUtenteMassimali.class);
		i.putExtra("idUtente", idUtente);
		startActivity(i);
	}

	// Menu functions
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the share menu, whose screenshot item is handled in onMenuItemSelected.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			// Captures the main layout found in onCreateAnUtenteEdit and shares it, tagged with
			// this class's name.
			Util.condividiScreenshot(schermata, this.getClass().toString(),
					this);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the contact-pick handling runs only when Kiwi reports it did
		// not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultAnUtenteEdit(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen setup, which includes super.onCreate, runs before Kiwi is notified.
		onCreateAnUtenteEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi is asked first; only when it returns null does the date-picker mapping in
		// onCreateDialogAnUtenteEdit apply.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : onCreateDialogAnUtenteEdit(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// showDialog enters through this form. When Kiwi returns null, the platform default passes
		// the id on to onCreateDialog(int) above.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		// The database is closed before Kiwi is told the activity is being destroyed.
		onDestroyAnUtenteEdit();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Button visibility is restored before Kiwi.onResume, so buttons hidden by an earlier
		// click show again on return.
		onResumeAnUtenteEdit();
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
