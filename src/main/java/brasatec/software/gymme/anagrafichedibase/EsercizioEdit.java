/*
 * Shows one exercise record, received as a serialized AnagEsercizio in the launching intent, as an
 * editable form and writes it back to the ESERCIZI table. Startup runs in a fixed order: init
 * binds views and listeners and opens the group and equipment cursors, bundle replaces the record
 * and locks the fields of standard exercises, initVal copies record values into the widgets, and
 * abilitaCampi sets which panels show. Widget listeners write straight into the shared record and
 * raise the modificato flag, which back navigation checks before offering to save, inserting a NEW
 * record or updating an EDIT one. Notes, adjustments and maximum are edited in child screens whose
 * returned record replaces the current one, and a picked picture is copied, scaled and repointed
 * in workout rows. Lifecycle callbacks are also passed on to Kiwi.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.esecuzioneallenamento.UltimeEsecEser;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

public class EsercizioEdit extends Activity {

	/**
	 * The record being edited; this placeholder is replaced in bundle and again by each
	 * child-screen result, and the listeners read the field at call time, so they write to
	 * whichever record is current.
	 */
	private AnagEsercizio anagEsercizio = new AnagEsercizio();

	private Typeface fontIcone;
	private TextView iconaTtf;
	private TextView tvMassimale_label;
	private TextView tvMassimale;
	private TextView tvStorico;
	
	private TextView tvNote;
	private TextView tvYoutube;
	private TextView tvRegolazioni;
	
	private LinearLayout llYoutube;
	private LinearLayout llNote;
	private LinearLayout llRegolazioni;
	private LinearLayout llMassimale;
	private LinearLayout llStorico;
	
	private TextView tvValPasso;
	private TextView tvValPasso_label;
	private TextView tvDescrizioneEsercizio;
	private TextView tvPreferito;
	private TextView tvDescrizioneEsercizio_label;
	private ImageView immagineEsercizio;
	private ImageView ivGalleria;
	private ImageView ivPulisci;
	private ImageView ivRuota;
	private Button btPiuValPasso;
	private Button btMenoValPasso;
	private CheckBox cbEsclusoGen;
	private CheckBox cbBenchmark;
	private CheckBox cbBase;
	private CheckBox cbAvanzato;
	private CheckBox cbMultiarticolare;
	private LinearLayout llPreferito;
	
	private View schermata;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResultEsercizioEdit
	 * to tell the picture picker and the three child screens apart.
	 */
	private final int SELECT_PICTURE = 1;
	private final int INPUT_MASSIMALE = 2;
	private final int NOTE = 3;
	private final int REGOLAZIONI = 4;

	private Spinner spinnerGruppoMuscolare;
	private Spinner spinnerGruppoSecondario;
	private Spinner spinnerAttrezzo;

	/**
	 * Path of the picture being attached: first the path the picker resolved, then, once
	 * copiaRiduciImmagine has copied it, the path of the scaled copy; it ends up in RISORSA.
	 */
	private String pathImmagine = "";
	/**
	 * Path resolved by getPath from the picker's URI; copiaRiduciImmagine reads the source file
	 * from it.
	 */
	private String percorsoImmagine;

	private String idTipoAttrezzo;

	private Opzioni opzioni;	
	/**
	 * Set by the edit listeners and cleared at the end of initVal; onBackPressed asks whether to
	 * save only while it is true.
	 */
	private boolean modificato;
	/**
	 * Shared by all three spinner listeners; starts at 0, or at -1 when the secondary group row is
	 * shown.
	 */
	private int mod = 0;
	
	/**
	 * Cursors over GRUPPI_MUSCOLARI and TIPI_ATTREZZO ordered by _id; they back the spinner
	 * adapters, both group spinners share the same one, and the position lookups walk them, so
	 * they stay open until onDestroyEsercizioEdit.
	 */
	private Cursor gruppi;
	private Cursor attrezzi;

	/**
	 * Holds only the equipment id of the current spinner choice, set by the equipment listener, so
	 * aggiornaImmagine can pick the matching icon.
	 */
	private Attrezzo attrezzo = new Attrezzo();
	private ImmagineEsercizio imgEsercizio;

	/**
	 * Bitmap and file URI of the last rotated picture; mUri is also set in initVal for custom
	 * pictures.
	 */
	private Bitmap mPhoto;
	private Uri mUri;

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private View rlGruppoSecondario;

	/** Called when the activity is first created. */
	protected void onCreateEsercizioEdit(Bundle savedInstanceState) {

		// Android reaches this through onCreate below; the window feature is requested before
		// setContentView, as the platform requires, and init must run before bundle and initVal,
		// which use the views and cursors it sets up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		setContentView(R.layout.esercizio_edit);
		schermata = findViewById(R.id.llMaschera);
		
		sqliteHelper = new GymmeDB(this);
		// One writable database stays open for the life of the screen and serves lookups, inserts
		// and updates alike.
		db = sqliteHelper.getWritableDatabase();

		imgEsercizio = new ImmagineEsercizio(this);

		// Apertura automatica dialogo di aiuto se attivo
		Aiuti aiuti = new Aiuti(this);
		if (aiuti.aiutoAttivoMascheraAttuale()) {
			Dialog dialog = aiuti.dialogoAiuto();
			dialog.show();
		}

		init();
		bundle();
		initVal();
		abilitaCampi();
		// With the secondary group shown, three spinners report their first selection once laid
		// out, not two: the count starts one lower.
		if (rlGruppoSecondario.getVisibility() == View.VISIBLE) mod = -1;

	}

	/**
	 * Sets which controls are usable and which panels show from FLG_STANDARD and TIPO_GESTIONE,
	 * and refreshes the picture. The TIPO_GESTIONE checks come last, so a NEW record hides notes,
	 * adjustments, video and history even when it is standard, while the maximum panel shows only
	 * for standard records.
	 */
	private void abilitaCampi() {
		
		aggiornaImmagine();
		
		if (anagEsercizio.getFLG_STANDARD().equals("1")) {
			
			cbMultiarticolare.setEnabled(false);
			cbBenchmark.setEnabled(true);
			
			llMassimale.setVisibility(View.VISIBLE);
			llNote.setVisibility(View.VISIBLE);
			llRegolazioni.setVisibility(View.VISIBLE);
			llYoutube.setVisibility(View.VISIBLE);
			
			// For a standard record the secondary group row shows only when it has a secondary
			// group; non-standard records leave its visibility unchanged here.
			if (anagEsercizio.getCOD_SUBGRUPPO().equals("")) {
				
				rlGruppoSecondario.setVisibility(View.GONE);
			
			} else {
				
				rlGruppoSecondario.setVisibility(View.VISIBLE);
			}
			
		} else {
			
			cbMultiarticolare.setEnabled(true);
			// Unchecking runs the benchmark listener, so the record's FLG_BENCHMARK becomes "0"
			// and modificato is raised as well.
			cbBenchmark.setChecked(false);
			cbBenchmark.setEnabled(false);
			
			llMassimale.setVisibility(View.GONE);
		}
		
		if (anagEsercizio.getTIPO_GESTIONE().equals("EDIT")) {

			llNote.setVisibility(View.VISIBLE);
			llRegolazioni.setVisibility(View.VISIBLE);
			llYoutube.setVisibility(View.VISIBLE);
			llStorico.setVisibility(View.VISIBLE);
			
		}
		
		if (anagEsercizio.getTIPO_GESTIONE().equals("NEW")) {
			
			llNote.setVisibility(View.GONE);
			llRegolazioni.setVisibility(View.GONE);
			llYoutube.setVisibility(View.GONE);
			llStorico.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the step value, its label and both step buttons together.
	 */
	private void gestioneCardio(int visibility) {
		
		tvValPasso.setVisibility(visibility);
		tvValPasso_label.setVisibility(visibility);
		btPiuValPasso.setVisibility(visibility);
		btMenoValPasso.setVisibility(visibility);
		
	}

	/**
	 * Reads the record from the "DatiAnagraficaEsercizio" extra; for standard records
	 * (FLG_STANDARD "1") it locks the description and both group spinners and hides the picture
	 * tools, for others it enables them. The equipment spinner stays editable in both cases.
	 */
	private void bundle() {
		
		anagEsercizio = (AnagEsercizio) getIntent().getExtras().getSerializable("DatiAnagraficaEsercizio");
		
		if (anagEsercizio.getFLG_STANDARD().equals("1")) {

			tvDescrizioneEsercizio.setEnabled(false);
			tvDescrizioneEsercizio.setFocusable(false);
			tvDescrizioneEsercizio_label.setText(getString(R.string.descrizione_esercizio) + " - " + getString(R.string.descrizione_non_editabile));
			
			spinnerGruppoMuscolare.setEnabled(false);
			spinnerGruppoMuscolare.setFocusable(false);
			spinnerGruppoSecondario.setEnabled(false);
			spinnerGruppoSecondario.setFocusable(false);
			
			ivGalleria.setVisibility(View.INVISIBLE);
			ivPulisci.setVisibility(View.INVISIBLE);
			ivRuota.setVisibility(View.INVISIBLE);
			
		} else {
			
			tvDescrizioneEsercizio.setEnabled(true);
			
			spinnerGruppoMuscolare.setEnabled(true);
			spinnerGruppoSecondario.setEnabled(true);
			
			ivGalleria.setVisibility(View.VISIBLE);
			ivPulisci.setVisibility(View.VISIBLE);
			ivRuota.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Binds views, applies the icon font to the icon text views and registers the listeners. Each
	 * checkbox listener maps its checked state to "1" or "0" in one record field and raises
	 * modificato.
	 */
	private void init() {
		
		rlGruppoSecondario = findViewById(R.id.rlGruppoSecondario);

		fontIcone = Util.fontIcone(this);

		iconaTtf = (TextView) findViewById(R.id.iconaTtf);
		iconaTtf.setTypeface(fontIcone);

		llNote = (LinearLayout) findViewById(R.id.llNote);
		llRegolazioni = (LinearLayout) findViewById(R.id.llRegolazioni);
		llYoutube = (LinearLayout) findViewById(R.id.llYoutube);
		llMassimale = (LinearLayout) findViewById(R.id.llMassimale);
		llStorico = (LinearLayout) findViewById(R.id.llStorico);
		

		tvMassimale_label = (TextView) findViewById(R.id.tvMassimale_label);
		tvMassimale = (TextView) findViewById(R.id.tvMassimale);
		tvMassimale.setTypeface(fontIcone);
		
		tvStorico = (TextView) findViewById(R.id.tvStorico);
		tvStorico.setTypeface(fontIcone);
		
		tvYoutube = (TextView) findViewById(R.id.tvYoutube);
		tvYoutube.setTypeface(fontIcone);
		
		tvNote = (TextView) findViewById(R.id.tvNote);
		tvNote.setTypeface(fontIcone);

		tvRegolazioni = (TextView) findViewById(R.id.tvRegolazioni);
		tvRegolazioni.setTypeface(fontIcone);

		tvDescrizioneEsercizio = (TextView) findViewById(R.id.tvDescrizioneEsercizio);
		// Any change to the description text marks the form modified, including the setText in
		// initVal, which is why initVal clears the flag afterwards.
		tvDescrizioneEsercizio.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				modificato = true;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		tvValPasso = (TextView) findViewById(R.id.tvValPasso);
		tvValPasso_label = (TextView) findViewById(R.id.tvValPasso_label);
		tvDescrizioneEsercizio_label = (TextView) findViewById(R.id.tvDescrizioneEsercizio_label);
		immagineEsercizio = (ImageView) findViewById(R.id.immagineEsercizio);

		ivGalleria = (ImageView) findViewById(R.id.ivGalleria);
		ivPulisci = (ImageView) findViewById(R.id.ivPulisci);
		ivRuota = (ImageView) findViewById(R.id.ivRuota);

		btPiuValPasso = (Button) findViewById(R.id.btPiuValPasso);
		btMenoValPasso = (Button) findViewById(R.id.btMenoValPasso);

		tvPreferito = (TextView) findViewById(R.id.tvPreferito);
		tvPreferito.setTypeface(fontIcone);
		llPreferito = (LinearLayout) findViewById(R.id.llPreferito);
		
		cbMultiarticolare = (CheckBox) findViewById(R.id.cbMultiarticolare);
		cbMultiarticolare.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					
					anagEsercizio.setWOG_MULTIARTICOLARE("1");
					
				} else {
					
					anagEsercizio.setWOG_MULTIARTICOLARE("0");
					
				}
				
				modificato = true;
				
			}

		});
		
		cbBase = (CheckBox) findViewById(R.id.cbBase);
		cbBase.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					
					anagEsercizio.setWOG_BASE("1");
					
				} else {
					
					anagEsercizio.setWOG_BASE("0");
					
				}
				
				modificato = true;
				
			}

		});
		
		cbAvanzato = (CheckBox) findViewById(R.id.cbAvanzato);
		cbAvanzato.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					
					anagEsercizio.setWOG_DA_LIVELLO("1");
					
				} else {
					
					anagEsercizio.setWOG_DA_LIVELLO("0");
					
				}
				
				modificato = true;
				
			}

		});
		
		cbBenchmark = (CheckBox) findViewById(R.id.cbBenchmark);
		cbBenchmark.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					
					anagEsercizio.setFLG_BENCHMARK("1");
					
				} else {
					
					anagEsercizio.setFLG_BENCHMARK("0");
					
				}
				
				modificato = true;
				
			}

		});
		
		// Tapping the favourite row toggles PREFERITO: "0" becomes "1", and any other value
		// becomes "0", with the icon colour following.
		llPreferito.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View V) {

				if (anagEsercizio.getPREFERITO().equals("0")) {

					anagEsercizio.setPREFERITO("1");
					tvPreferito.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));

				} else {

					anagEsercizio.setPREFERITO("0");
					tvPreferito.setTextColor(getResources().getColor(R.color.grigio));
				}

				modificato = true;

			}

		});
		
		cbEsclusoGen = (CheckBox) findViewById(R.id.cbEsclusoGen);
		cbEsclusoGen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					
					anagEsercizio.setESCLUDI_GEN("1");
					
				} else {
					
					anagEsercizio.setESCLUDI_GEN("0");
					
				}
				
				modificato = true;
				
			}

		});

		spinnerGruppoMuscolare = (Spinner) findViewById(R.id.spinnerGruppoMuscolare);

		// The cursors must exist before the adapters below are built.
		listaSpinner();

		spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinnerSemplice(this, gruppi));

		spinnerGruppoMuscolare.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// Group id 9 and equipment id 6 are paired: selecting either hides the step
				// controls and selects the other in its spinner.
				if (spinnerGruppoMuscolare.getSelectedItemId() == 9) {

					gestioneCardio(View.INVISIBLE);
					spinnerAttrezzo.setSelection(posizioneAttrezzo(6));

				} else {

					gestioneCardio(View.VISIBLE);
				}


				// The first two selection callbacks (three with the secondary group shown), counted
				// across all three spinners, leave modificato untouched, so the selections made
				// while the record loads do not count as user edits. Past that count, choosing a
				// primary group also selects the same id in the secondary spinner and writes it to
				// COD_SUBGRUPPO.
				if (mod < 2) {

					mod = mod + 1;

				} else {

					modificato = true;
					// The selected id is turned into its spinner position, since group ids need
					// not run from zero without gaps.
					spinnerGruppoSecondario.setSelection(posizioneGruppo(String.valueOf(spinnerGruppoMuscolare.getSelectedItemId())));
					anagEsercizio.setCOD_SUBGRUPPO(String.valueOf(spinnerGruppoMuscolare.getSelectedItemId()));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerGruppoSecondario = (Spinner) findViewById(R.id.spinnerGruppoSecondario);
		spinnerGruppoSecondario.setAdapter(new AdapterGruppiMuscolariSpinnerSemplice(this, gruppi));

		spinnerGruppoSecondario.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				if (mod < 2) {
					mod = mod + 1;
				} else {
					modificato = true;
				}
				
				// The secondary group code is stored on every callback, also while loading; only
				// modificato waits for the load count.
				anagEsercizio.setCOD_SUBGRUPPO(String.valueOf(spinnerGruppoSecondario.getSelectedItemId()));
				
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		spinnerAttrezzo = (Spinner) findViewById(R.id.spinnerAttrezzo);
		spinnerAttrezzo.setAdapter(new AdapterAttrezzi(this, attrezzi));

		spinnerAttrezzo.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The selected id is kept as text to compare with the record's IND_TIPOATTREZZO.
				idTipoAttrezzo = String.valueOf(spinnerAttrezzo.getSelectedItemId());

				// Only when the equipment differs from the record's own is the step shown replaced
				// by the VAL_PASSO stored for that equipment in SEGNAPESO_UTENTI; the record's
				// VAL_PASSO is not changed here.
				if (!idTipoAttrezzo.equals(anagEsercizio.getIND_TIPOATTREZZO())) {

					String selectImg = "SELECT VAL_PASSO FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO = '" + idTipoAttrezzo + "'";
					Cursor c = db.rawQuery(selectImg, null);
					c.moveToFirst();

					tvValPasso.setText(String.valueOf(c.getDouble(c.getColumnIndex("VAL_PASSO"))));

					c.close();
				}

				// The id goes to attrezzo before aggiornaImmagine so the fallback icon matches the
				// new equipment.
				attrezzo.setIND_TIPOATTREZZO(idTipoAttrezzo);

				aggiornaImmagine();
					
				// Equipment 6 mirrors the group 9 case in the primary group listener.
				if (spinnerAttrezzo.getSelectedItemId() == 6) {

					gestioneCardio(View.INVISIBLE);
					spinnerGruppoMuscolare.setSelection(posizioneGruppo("9"));
					
				} else {

					gestioneCardio(View.VISIBLE);
				}
				
				if (mod < 2) {

					mod = mod + 1;

				} else {

					modificato = true;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void listaSpinner() {

		// Both are ordered by _id, and posizioneGruppo, posizioneAttrezzo and selezioneAttrezzo
		// turn an _id into a row position by walking them.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		attrezzi = db.rawQuery("SELECT * FROM TIPI_ATTREZZO ORDER BY _id", null);

	}

	/**
	 * Shows the record's picture when ImmagineEsercizio resolves RISORSA to a drawable; otherwise
	 * the picture view becomes INVISIBLE and the font icon for the equipment held in attrezzo is
	 * shown instead.
	 */
	private void aggiornaImmagine() {

		Drawable drw = imgEsercizio.immagineEsercizio(anagEsercizio.getRISORSA());
		
		if (drw == null) {

			iconaTtf.setVisibility(View.VISIBLE);
			immagineEsercizio.setVisibility(View.INVISIBLE);
			iconaTtf.setText(attrezzo.iconaTtf(this));

		} else {

			iconaTtf.setVisibility(View.GONE);
			immagineEsercizio.setVisibility(View.VISIBLE);
			immagineEsercizio.setImageDrawable(imgEsercizio.immagineEsercizio(anagEsercizio.getRISORSA()));
		}
	}

	/**
	 * Copies the record into the widgets. setChecked and setText here fire their listeners, which
	 * raise modificato; the reset at the end clears that, while the spinner callbacks, which
	 * arrive later, are absorbed by the mod count.
	 */
	private void initVal() {

		tvDescrizioneEsercizio.setText(anagEsercizio.getDES_ESER());
		tvValPasso.setText(String.valueOf(anagEsercizio.getVAL_PASSO()));

		selezioneAttrezzo();

		// Group codes are matched to positions like the equipment ids in selezioneAttrezzo.
		spinnerGruppoMuscolare.setSelection(posizioneGruppo(anagEsercizio.getCOD_GRUPPO()));

		// A recorded secondary group is selected; with none, a non-standard record shows the
		// primary group in the secondary spinner, and a standard record keeps the spinner's
		// default position.
		if (!anagEsercizio.getCOD_SUBGRUPPO().equals("")) {

			spinnerGruppoSecondario.setSelection(posizioneGruppo(anagEsercizio.getCOD_SUBGRUPPO()));
		}

		if (anagEsercizio.getCOD_SUBGRUPPO().equals("") && anagEsercizio.getFLG_STANDARD().equals("0")) {

			spinnerGruppoSecondario.setSelection(posizioneGruppo(anagEsercizio.getCOD_GRUPPO()));
		}

		if (anagEsercizio.getRISORSA().equals("") || anagEsercizio.getRISORSA() == null || imgEsercizio.immagineEsercizio(anagEsercizio.getRISORSA()) == null) {
			
			iconaTtf.setVisibility(View.VISIBLE);
			immagineEsercizio.setVisibility(View.INVISIBLE);
			
			// attrezzo has no id yet because the equipment listener has not fired, so the icon is
			// looked up from the record's IND_TIPOATTREZZO directly.
			iconaTtf.setText(attrezzo.iconaTtf(this, anagEsercizio.getIND_TIPOATTREZZO()));

		} else {

			iconaTtf.setVisibility(View.GONE);
			immagineEsercizio.setVisibility(View.VISIBLE);
			immagineEsercizio.setImageDrawable(imgEsercizio.immagineEsercizio(anagEsercizio.getRISORSA()));
		}

		if (!anagEsercizio.getRISORSA().equals("") && anagEsercizio.getFLG_STANDARD() != "1") {

			File f = new File(anagEsercizio.getRISORSA());
			mUri = Uri.fromFile(f);

		}

		if (anagEsercizio.getPREFERITO().equals("1")) {

			tvPreferito.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));

		} else {

			tvPreferito.setTextColor(getResources().getColor(R.color.grigio));

		}
		
		if (anagEsercizio.getESCLUDI_GEN().equals("1")) {

			cbEsclusoGen.setChecked(true);

		} else {

			cbEsclusoGen.setChecked(false);
			
		}
		
		if (anagEsercizio.getFLG_BENCHMARK().equals("1")) {

			cbBenchmark.setChecked(true);

		} else {

			cbBenchmark.setChecked(false);
			
		}
		
		if (anagEsercizio.getWOG_BASE().equals("1")) {

			cbBase.setChecked(true);

		} else {

			cbBase.setChecked(false);
			
		}
		
		if (anagEsercizio.getWOG_DA_LIVELLO().equals("1")) {

			cbAvanzato.setChecked(true);

		} else {

			cbAvanzato.setChecked(false);
			
		}
		
		if (anagEsercizio.getWOG_MULTIARTICOLARE().equals("1")) {

			cbMultiarticolare.setChecked(true);

		} else {

			cbMultiarticolare.setChecked(false);
			
		}
		
		// The label shows MASSIMALE followed by the weight unit from Opzioni in parentheses on a
		// second line; a maximum of 80 is shown as 80 followed by the unit text.
		tvMassimale_label.setText(getString(R.string.massimale) + "\n (" + anagEsercizio.getMASSIMALE() + opzioni.umPeso() + ")");

		modificato = false;

	}

	/** Position in the group spinners of the group with this _id; the first one if none matches. */
	private int posizioneGruppo(String idGruppo) {
		// The _id is compared in decimal text form, so code "9" matches _id 9, while a code such
		// as "09" would fall back to position 0.
		for (int i = 0; i < gruppi.getCount(); i++) {
			gruppi.moveToPosition(i);
			if (String.valueOf(gruppi.getInt(gruppi.getColumnIndex("_id"))).equals(idGruppo)) return i;
		}
		return 0;
	}

	/** Position in the equipment spinner of the equipment with this _id; the current one if none matches. */
	private int posizioneAttrezzo(int idAttrezzo) {
		// Unlike posizioneGruppo, a miss keeps the current selection instead of jumping to the
		// first row.
		for (int i = 0; i < attrezzi.getCount(); i++) {
			attrezzi.moveToPosition(i);
			if (attrezzi.getInt(attrezzi.getColumnIndex("_id")) == idAttrezzo) return i;
		}
		return spinnerAttrezzo.getSelectedItemPosition();
	}

	/**
	 * Selects the row whose _id equals the record's IND_TIPOATTREZZO parsed as an integer; a
	 * non-numeric value throws NumberFormatException, and no match leaves the spinner where it is.
	 */
	private void selezioneAttrezzo() {

		for (int i = 0; i < attrezzi.getCount(); i++) {

			attrezzi.moveToPosition(i);
			int id = attrezzi.getInt(attrezzi.getColumnIndex("_id"));

			if (id == Integer.parseInt(anagEsercizio.getIND_TIPOATTREZZO())) {

				spinnerAttrezzo.setSelection(i);
			}
		}
	}

	/**
	 * Dispatches on TIPO_GESTIONE and closes the screen. The EDIT check runs first because
	 * salvaNuovoEsercizio switches the record to EDIT after inserting; in the reverse order a new
	 * record would be inserted and then updated. finish() also runs when the save was refused for
	 * an empty description.
	 */
	public void salvaEdEsce() {
		
		if (anagEsercizio.getTIPO_GESTIONE().equals("EDIT")) {
			
			salvaModifiche();
			
		} 
		
		if (anagEsercizio.getTIPO_GESTIONE().equals("NEW")) {
			
			salvaNuovoEsercizio();
		}
		
		finish();

	}

	/**
	 * Inserts the form as a new ESERCIZI row. The _id comes from GymmeDB.prossimoIdEsercizio,
	 * FLG_STANDARD is written as "0", VAL_PASSO is parsed from the displayed text, and notes and
	 * adjustments are not written, as a NEW record keeps those panels hidden.
	 */
	private void salvaNuovoEsercizio() {
		
		if (tvDescrizioneEsercizio.getText().toString().length() == 0) {

			Toast.makeText(this, getString(R.string.descrizione_vuota), Toast.LENGTH_LONG).show();

		} else {

			ContentValues cv = new ContentValues();
			
			anagEsercizio.set_id(sqliteHelper.prossimoIdEsercizio());
			cv.put("_id", anagEsercizio.get_id());
			
			if (anagEsercizio.getFLG_STANDARD().equals("0")) {
				
				cv.put("DES_ESER", tvDescrizioneEsercizio.getText().toString());
			}
			
			cv.put("VAL_PASSO", Double.parseDouble(tvValPasso.getText().toString()));
			cv.put("RISORSA", anagEsercizio.getRISORSA());
			cv.put("IND_TIPOATTREZZO", String.valueOf(spinnerAttrezzo.getSelectedItemId()));
			cv.put("COD_GRUPPO", String.valueOf(spinnerGruppoMuscolare.getSelectedItemId()));
			
			// An empty secondary code is left out, so the insert does not set that column.
			if (!anagEsercizio.getCOD_SUBGRUPPO().equals("")) {
				
				cv.put("COD_SUBGRUPPO", anagEsercizio.getCOD_SUBGRUPPO());
			}
			
			cv.put("FLG_STANDARD", "0");
			cv.put("PREFERITO", anagEsercizio.getPREFERITO());
			cv.put("ESCLUDI_GEN", anagEsercizio.getESCLUDI_GEN());
			cv.put("FLG_BENCHMARK", anagEsercizio.getFLG_BENCHMARK());
			cv.put("WOG_BASE", anagEsercizio.getWOG_BASE());
			cv.put("WOG_DA_LIVELLO", anagEsercizio.getWOG_DA_LIVELLO());
			cv.put("WOG_MULTIARTICOLARE", anagEsercizio.getWOG_MULTIARTICOLARE());
			
			db.insert("ESERCIZI", null, cv);
			
			// The row is read back through ESERCIZI_VIEW to refill the record from what was
			// stored.
			Cursor c = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = " +anagEsercizio.get_id(), null);
			c.moveToFirst();
			
			anagEsercizio.valorizzaDati(c);
			
			c.close();

			Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();
				
			// Switching to EDIT makes any later save on this screen update the row just inserted.
			anagEsercizio.setTIPO_GESTIONE("EDIT");
		}
	}

	/**
	 * Updates the existing row by _id, including notes, adjustment values and their descriptions
	 * gathered from the child screens. VAL_PASSO comes from the record field, which aumentaPasso
	 * and diminuisciPasso keep in step with the text. An empty description blocks the save and
	 * only shows a message.
	 */
	private void salvaModifiche() {

		if (tvDescrizioneEsercizio.getText().toString().length() == 0) {

			Toast.makeText(this, getString(R.string.descrizione_vuota), Toast.LENGTH_LONG).show();

		} else {

			ContentValues cv = new ContentValues();
			
			// DES_ESER is written only for non-standard records, whose description field bundle
			// leaves editable.
			if (anagEsercizio.getFLG_STANDARD().equals("0")) {
				
				cv.put("DES_ESER", tvDescrizioneEsercizio.getText().toString());
			}
			
			cv.put("VAL_PASSO", anagEsercizio.getVAL_PASSO());
			cv.put("IND_TIPOATTREZZO", String.valueOf(spinnerAttrezzo.getSelectedItemId()));
			cv.put("COD_GRUPPO", String.valueOf(spinnerGruppoMuscolare.getSelectedItemId()));
			
			if (!anagEsercizio.getCOD_SUBGRUPPO().equals("")) {
				
				cv.put("COD_SUBGRUPPO", anagEsercizio.getCOD_SUBGRUPPO());
			}
			
			cv.put("RISORSA", anagEsercizio.getRISORSA());
			cv.put("PREFERITO", anagEsercizio.getPREFERITO());
			cv.put("ESCLUDI_GEN", anagEsercizio.getESCLUDI_GEN());
			cv.put("FLG_BENCHMARK", anagEsercizio.getFLG_BENCHMARK());
			cv.put("WOG_BASE", anagEsercizio.getWOG_BASE());
			cv.put("WOG_DA_LIVELLO", anagEsercizio.getWOG_DA_LIVELLO());
			cv.put("WOG_MULTIARTICOLARE", anagEsercizio.getWOG_MULTIARTICOLARE());
			cv.put("NOTA", anagEsercizio.getNOTA());
			
			cv.put("REG1", anagEsercizio.getREG1());
			cv.put("REG2", anagEsercizio.getREG2());
			cv.put("REG3", anagEsercizio.getREG3());
			
			cv.put("DES_REG1", anagEsercizio.getDES_REG1());
			cv.put("DES_REG2", anagEsercizio.getDES_REG2());
			cv.put("DES_REG3", anagEsercizio.getDES_REG3());
			
			
			Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();

			db.update("ESERCIZI", cv, "_id = " + anagEsercizio.get_id(), null);
			
			finish();
		}
	}

	/**
	 * Adds 0.25 to the shown step and copies it into the record; for example 2.5 becomes 2.75.
	 */
	public void aumentaPasso(View v) {
		
		tvValPasso.setText(String.valueOf(Double.parseDouble(tvValPasso.getText().toString()) + 0.25));
		anagEsercizio.setVAL_PASSO(Double.parseDouble(tvValPasso.getText().toString()));
		modificato = true;
	}

	public void diminuisciPasso(View v) {
		
		// Lowering is allowed only while the current value is above zero; 0.25 steps down to 0.0,
		// which then blocks further steps.
		if (Double.parseDouble(tvValPasso.getText().toString()) > 0) {

			tvValPasso.setText(String.valueOf(Double.parseDouble(tvValPasso.getText().toString()) - 0.25));
			anagEsercizio.setVAL_PASSO(Double.parseDouble(tvValPasso.getText().toString()));
			modificato = true;
		}
	}

	/**
	 * Leaving with unsaved edits asks first; otherwise the screen just closes.
	 */
	@Override
	public void onBackPressed() {

		if (modificato) {

			dialogoSalvaModifiche();

		} else {

			finish();
		}
	}

	/**
	 * Save runs salvaEdEsce, which finishes the screen; Cancel dismisses and finishes without
	 * writing. The dialog's icons use the same icon font as the form.
	 */
	private void dialogoSalvaModifiche() {
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialogo_salva_an_esercizio);
		dialog.setTitle(getString(R.string.salva));

		TextView tvIconaOk = (TextView) dialog.findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));

		TextView tvIconaAnnulla = (TextView) dialog.findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));

		View llSalva = (View) dialog.findViewById(R.id.llSalva);
		llSalva.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				salvaEdEsce();
				dialog.dismiss();
			}
		});

		View llAnnulla = (View) dialog.findViewById(R.id.llAnnulla);
		llAnnulla.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Closes both cursors behind the spinner adapters, then the helper and the database opened in
	 * onCreateEsercizioEdit; Android reaches this through onDestroy.
	 */
	protected void onDestroyEsercizioEdit() {
		
		super.onDestroy();
		gruppi.close();
		attrezzi.close();
		
		sqliteHelper.close();
		db.close();
	}

	/**
	 * Only non-standard records can take a picture of their own; the chooser is limited to image
	 * types, and modificato is raised as soon as it opens, before any picture is chosen.
	 */
	public void associaImmagine(View v) {
		
		if (anagEsercizio.getFLG_STANDARD().equals("0")) {
			
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.scegli_immagine)), SELECT_PICTURE);
			modificato = true;
		}
	}

	/**
	 * Handles the results Kiwi did not consume; anything but RESULT_OK is ignored. The child
	 * screens return the whole record under "anagraficaEsercizio", which replaces the current one.
	 */
	public void onActivityResultEsercizioEdit(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			
			if (requestCode == SELECT_PICTURE) {

				Uri uriImmagineSelezionata = data.getData();
				percorsoImmagine = getPath(uriImmagineSelezionata);

				if (percorsoImmagine != null) {

					pathImmagine = percorsoImmagine.toString();
					// The prior RISORSA is put back after the copy so aggiornaRisorsaInAllenamenti
					// matches workout rows on the old path, and only then is the new path stored.
					// If external storage cannot be written, no copy is made and pathImmagine
					// stays the picked file's own path.
					String risorsaPrecedente = anagEsercizio.getRISORSA();
					copiaRiduciImmagine();
					anagEsercizio.setRISORSA(risorsaPrecedente);
					aggiornaRisorsaInAllenamenti(pathImmagine);
					anagEsercizio.setRISORSA(pathImmagine);
					idTipoAttrezzo = String.valueOf(spinnerAttrezzo.getSelectedItemId());

					aggiornaImmagine();

				}
			}
			
			// After the maximum screen, the record is replaced and the panels and label are
			// refreshed; modificato is left as it was.
			if (requestCode == INPUT_MASSIMALE) {
				
				anagEsercizio = (AnagEsercizio) data.getExtras().getSerializable("anagraficaEsercizio");
				
				abilitaCampi();
				
				tvMassimale_label.setText(getString(R.string.massimale) + "\n (" + anagEsercizio.getMASSIMALE() + opzioni.umPeso() + ")");
				
			}
			
			// Notes and adjustments are written only by salvaModifiche, so returning from those
			// screens marks the form modified to prompt a save on back.
			if (requestCode == NOTE) {
				
				anagEsercizio = (AnagEsercizio) data.getExtras().getSerializable("anagraficaEsercizio");
				
				modificato = true;
				
			}
			
			if (requestCode == REGOLAZIONI) {
				
				anagEsercizio = (AnagEsercizio) data.getExtras().getSerializable("anagraficaEsercizio");
				
				modificato = true;
				
			}
		}
	}

	private void aggiornaRisorsaInAllenamenti(String nuovaRisorsa) {
		
		// A NEW record is skipped as well.
		if (anagEsercizio.getTIPO_GESTIONE().equals("EDIT") && !"".equals(anagEsercizio.getRISORSA())) {

			// Rows of ALLENAMENTI_ESERCIZI that point at the record's current RISORSA are
			// repointed; an exercise without a picture has no rows of its own to repoint. Both values are passed as bound arguments.
			db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET RISORSA = ? WHERE RISORSA = ?", new Object[] { nuovaRisorsa, anagEsercizio.getRISORSA() });
		}
	}

	/**
	 * Copies the picked file into Gymme/EXER_IMG on external storage and scales it with
	 * ridimensiona, storing the copy's path in pathImmagine and RISORSA. The name joins _id and
	 * description with spaces as underscores, e.g. _id 120 and "Panca piana" give
	 * 120_Panca_piana.jpg, and an existing file of that name is deleted first. Any exception shows
	 * a message with its text.
	 */
	private File copiaRiduciImmagine() {
		
		File immCopiata = null;

		try {
			
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {

				String dirImmEser = "Gymme//EXER_IMG";
				String fileImmEser = anagEsercizio.get_id() + "_" + anagEsercizio.getDES_ESER().replace(" ", "_") + ".jpg";

				File directoryGymme = new File(sd, dirImmEser);
				directoryGymme.mkdirs();

				File immOriginale = new File(percorsoImmagine);
				immOriginale.exists();

				immCopiata = new File(sd + "//" + dirImmEser, fileImmEser);
				if (immCopiata.exists()) {
					
					immCopiata.delete();
				}
				
				// The bytes go through file channels in one transferFrom of the source's full
				// size.
				FileChannel src = new FileInputStream(immOriginale).getChannel();
				FileChannel dst = new FileOutputStream(immCopiata).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();

				pathImmagine = immCopiata.getPath();
				anagEsercizio.setRISORSA(pathImmagine);
				
				ridimensiona();
			}
			
		} catch (Exception e) {
			
			Toast.makeText(getBaseContext(), getString(R.string.sd_non_accessibile) + " " + e.toString(), Toast.LENGTH_LONG).show();
		}
		
		return immCopiata;
	}

	/**
	 * Decodes the file in RISORSA, scales it keeping its aspect ratio, and overwrites it as JPEG
	 * at quality 90; errors while writing are ignored.
	 */
	public void ridimensiona() {

		File imgFile = new File(anagEsercizio.getRISORSA());
		
		if (imgFile.exists()) {
			
			Bitmap imgRidimensionata = null;

			Options opts = new Options();
			imgRidimensionata = BitmapFactory.decodeFile(imgFile.getPath(), opts);

			// Scala l'immagine a una larghezza di 210 pixel
			double molt = ((double) imgRidimensionata.getWidth() / 210);
			
			// With a 1050 by 700 picture molt is 5, giving 210 by 140; smaller pictures are
			// enlarged the same way, e.g. 105 pixels wide gives molt 0.5.
			imgRidimensionata = Bitmap.createScaledBitmap(imgRidimensionata, (int) (imgRidimensionata.getWidth() / molt),	(int) (imgRidimensionata.getHeight() / molt), true);
			// The original is deleted before the scaled bitmap is written to the same path.
			imgFile.delete();
			
			try {
				final FileOutputStream out = new FileOutputStream(imgFile);
				imgRidimensionata.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Removes the picture at once: RISORSA is cleared in the record and in the row straight away
	 * rather than at save time, and the equipment icon takes its place.
	 */
	public void pulisciFoto(View v) {
		
		anagEsercizio.setRISORSA("");
		ContentValues cv = new ContentValues();
		cv.put("RISORSA", "");
		db.update("ESERCIZI", cv, "_id = " + anagEsercizio.get_id(), null);
		
		aggiornaImmagine();
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column of its first row;
	 * returns null when the query yields no cursor. managedQuery leaves the cursor to the activity
	 * to manage.
	 */
	public String getPath(Uri uri) {

		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		if (cursor != null) {
			
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			
		}

		return path;
	}

	/**
	 * Turns a custom picture 90 degrees clockwise and writes it back over the same file as JPEG at
	 * quality 50, so each press adds another quarter turn and recompresses the image. An empty
	 * RISORSA or a missing file leaves everything as it is.
	 */
	public void ruotaFoto(View v) throws FileNotFoundException, IOException {

		if (!anagEsercizio.getRISORSA().equals("") && anagEsercizio.getFLG_STANDARD() != "1") {

			File f = new File(anagEsercizio.getRISORSA());

			if (f.exists()) {

				mUri = Uri.fromFile(f);
				getContentResolver().notifyChange(mUri, null);
				ContentResolver cr = getContentResolver();
				mPhoto = android.provider.MediaStore.Images.Media.getBitmap(cr, mUri);

				if (mPhoto != null) {
					
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					
					mPhoto = Bitmap.createBitmap(mPhoto, 0, 0, mPhoto.getWidth(), mPhoto.getHeight(), matrix, true);
					
					try {
						final FileOutputStream fOut = new FileOutputStream(f);
						mPhoto.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
						fOut.flush();
						fOut.close();
					} catch (Exception e) {
					}
					
					immagineEsercizio.setImageBitmap(mPhoto);
				}
			}
		}

	}

	/**
	 * The menu holds the share-screenshot entry handled in onMenuItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		boolean result;

		// Sharing captures the whole form view bound in onCreateEsercizioEdit and passes the class
		// name along; other items get the default handling.
		switch (item.getItemId()) {

		case R.id.invia_screenshot:
			
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}

		return result;

	}
	
	/**
	 * The notes and adjustments screens get the record under "DatiAnagraficaEsercizio" and the
	 * maximum screen under "anagraficaEsercizio"; all three reply through
	 * onActivityResultEsercizioEdit.
	 */
	public void note(View v) {
		
		Intent i = new Intent(this, EsercizioNoteEdit.class);
		i.putExtra("DatiAnagraficaEsercizio",  anagEsercizio);
		startActivityForResult(i, NOTE);
	}
	
	public void regolazioni(View v) {
		
		Intent i = new Intent(this, EsercizioRegolazioniEdit.class);
		i.putExtra("DatiAnagraficaEsercizio",  anagEsercizio);
		startActivityForResult(i, REGOLAZIONI);
	}
	
	public void modificaMassimale(View v) {
		
		Intent i = new Intent(this, EsercizioMassimaleEdit.class);
		i.putExtra("anagraficaEsercizio", anagEsercizio);
		startActivityForResult(i, INPUT_MASSIMALE);
		
	}
	
	/**
	 * History opens without waiting for a result and receives an Esercizio that has only RISORSA
	 * copied from the record.
	 */
	public void storico(View v) {
		
		Intent i = new Intent(this, UltimeEsecEser.class);
		Esercizio esercizio = new Esercizio();
		esercizio.setRISORSA(anagEsercizio.getRISORSA());
		i.putExtra("DatiEsercizio", esercizio);
		startActivity(i);
		
	}
	
	/**
	 * Opens a YouTube mobile search for the description, with spaces written as %20 and other
	 * characters passed as they are.
	 */
	public void youtube(View v) {

		String desEser = anagEsercizio.getDES_ESER().replace(" ", "%20");

		String url = "http://m.youtube.com/results?q=" + desEser + "&sm=1";
		Intent link = new Intent(Intent.ACTION_VIEW);
		link.setData(Uri.parse(url));
		startActivity(link);

	}

	/*
	 * Kiwi
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees each result first; the screen's own handler runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultEsercizioEdit(requestCode, resultCode, data);
		}
	}

	/**
	 * The screen is set up fully before Kiwi.onCreate runs.
	 */
	public void onCreate(Bundle bundle) {
		onCreateEsercizioEdit(bundle);
		Kiwi.onCreate(this, true);
	}

	/**
	 * Dialog ids that Kiwi does not handle fall back to the default implementation.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, bundle);
	}

	/**
	 * onDestroyEsercizioEdit already calls super.onDestroy, so it is not called again here.
	 */
	public void onDestroy() {
		onDestroyEsercizioEdit();
		Kiwi.onDestroy(this);
	}

	/**
	 * The remaining lifecycle callbacks call the framework first and then Kiwi.
	 */
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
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
