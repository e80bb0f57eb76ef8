/*
 * Lets the user pick an exercise from the catalogue to replace one already in a training card,
 * then writes that choice over the card's exercise row and its series rows. The card and the
 * exercise to replace arrive as serializable extras. The list is refilled from three sources: the
 * muscle-group spinner, a text search of three or more characters, or the SQL string returned by
 * the advanced-filter activity. Tapping a row asks for confirmation; "yes" replaces, returns
 * RESULT_OK with extra "dati" = 1 and finishes, while "no" finishes with no result set. Each
 * lifecycle callback calls the superclass and also forwards to Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.AdapterGruppiMuscolariSpinner;
import brasatec.software.gymme.anagrafichedibase.AdapterListaEsercizi;
import brasatec.software.gymme.anagrafichedibase.AnagEsercizio;
import brasatec.software.gymme.anagrafichedibase.EserciziFiltroAvanzato;
import brasatec.software.gymme.anagrafichedibase.EsercizioEdit;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class EserciziListaSostituisciInSchede extends ListActivity {
	/**
	 * Replaced in bundle() by the "DatiScheda" extra; it supplies the title text and the card ids
	 * copied on a long press.
	 */
	private Scheda scheda = new Scheda();
	private AnagEsercizio anagraficaEsercizio = new AnagEsercizio();
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor gruppi;
	private AdapterListaEsercizi listaEsercizi;
	private TextView tvTitolo;
	private View bloccoPulsanteAvanti, bloccoTestoWizard;
	private Cursor cursorEsercizi;
	private EditText tvTestoRicerca;
	private TextView tvNuovo;
	private TextView tvPulisciRicerca;

	private Spinner spinnerGruppoMuscolare;
	/**
	 * Row id from the last list tap, cast to int; the confirm dialog passes it to
	 * sostituisciEsercizio as the catalogue _id.
	 */
	private int idAnagEserSelezionato;
	/**
	 * Replaced in bundle() by the "DatiEsercizio" extra; its get_id() selects the
	 * ALLENAMENTI_ESERCIZI row that gets overwritten. A long press overwrites its other fields but
	 * never its _id, so the replacement target stays the same.
	 */
	private Esercizio esercizio = new Esercizio();
	private String filtroRicerca = "";
	/**
	 * When true, the group query adds PREFERITO = '1'. It starts from the saved option and is
	 * flipped by the cbPreferiti click, which also saves it.
	 */
	boolean preferiti = false;
	private TextView cbPreferiti;
	private String queryRicerca = "";
	private String queryPreferiti = "";
	private Opzioni opzioni;
	private View schermata;
	private Licenza licenza = new Licenza();
	private TextView tvFiltro;
	/**
	 * Request code for the advanced filter; onActivityResultEserciziListaSostituisciInSchede
	 * handles only this code.
	 */
	private final int FILTRO_AVANZATO = 1;
	private int filtroRicevuto = 0;
	/**
	 * Complete SQL text returned by the filter activity and run as is with rawQuery.
	 */
	private String filtroSql = "";
	private TextView tvDesFiltro;

	/**
	 * requestWindowFeature has to come before setContentView, because the platform rejects it
	 * afterwards. init must run before bundle(), since titolo writes into tvTitolo found there.
	 * The database must be open before inizializzaRicerca queries the groups.
	 */
	protected void onCreateEserciziListaSostituisciInSchede(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // niente titolo
		setContentView(R.layout.esercizi_lista);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		schermata = (View) findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		// This single connection serves every query and update in the activity; it is closed in
		// onDestroyEserciziListaSostituisciInSchede.
		db = sqliteHelper.getWritableDatabase();
		init();
		bundle();
		oggettiVisibili();

		inizializzaRicerca();
	}

	private void inizializzaRicerca() {
		tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);
		spinnerGruppoMuscolare = (Spinner) findViewById(R.id.spinnerGruppoMuscolare);
		listaGruppi();
		// No list is loaded explicitly at startup; the first one comes from the selection event
		// that the spinner fires for its initial item, handled below.
		spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner(this, gruppi, preferiti));
		tvTestoRicerca.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only texts longer than 2 characters reload the list: "pan" triggers a search,
				// but "pa" does not. Deleting back to two characters therefore leaves the previous
				// results on screen.
				if (tvTestoRicerca.getText().length() > 2) {
					filtroRicerca = tvTestoRicerca.getText().toString();
					caricaEserciziFiltrati();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		spinnerGruppoMuscolare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// After an advanced filter result sets filtroRicevuto to 1, the next two selection
				// events leave the filtered list alone (1 becomes 2, then 2 becomes 0), and only
				// the third reloads by group; nascondiFiltro resets it to 0. The order of these
				// tests matters: checking 1 before 2 would drop the state to 0 in a single event.
				if (filtroRicevuto == 0)
					caricaEserciziGruppoSelezionato(spinnerGruppoMuscolare.getSelectedItemId());
				if (filtroRicevuto == 2)
					filtroRicevuto = 0;
				if (filtroRicevuto == 1) {
					filtroRicevuto = 2;
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private void listaGruppi() {
		// The cursor stays open and managed by the activity, because every new spinner adapter,
		// including the one built on each favourites toggle, reuses it.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();
		startManagingCursor(gruppi);
	}

	// caricaEserciziGruppoSelezionato
	public void caricaEserciziGruppoSelezionato(long idGruppo) {
		// pulisco la ricerca precedente
		pulisciRicerca(tvTestoRicerca);

		// recupero il codice gruppo muscolare dal _id
		String codiceGruppoEsercizi = String.valueOf(idGruppo);

		// Example: group id 4 with preferiti true gives "SELECT * FROM ESERCIZI WHERE COD_GRUPPO =
		// '4' AND PREFERITO = '1' ORDER BY DES_ESER".
		if (preferiti) {
			queryPreferiti = " AND PREFERITO = '1'";
		} else {
			queryPreferiti = "";
		}

		queryRicerca = "SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + codiceGruppoEsercizi + "'" + queryPreferiti
				+ " ORDER BY DES_ESER";

		cursorEsercizi = db.rawQuery(queryRicerca, null);
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
	}

	/**
	 * The view argument is not read; the method only empties the search box.
	 */
	public void pulisciRicerca(View view) {
		tvTestoRicerca.setText("");
	}

	public void caricaEserciziFiltrati() {
		// The text search ignores both the group and the favourites flag. The text is bound as a
		// parameter wrapped in % signs, so "pan" matches any DES_ESER that contains "pan".
		cursorEsercizi = db.rawQuery("SELECT * FROM ESERCIZI WHERE DES_ESER LIKE ? ORDER BY DES_ESER",
				new String[] { "%" + filtroRicerca + "%" });
		cursorEsercizi.moveToFirst();
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
		// The list view is registered for the long-press menu only here, so that menu exists from
		// the first text search onward.
		registerForContextMenu(getListView());
	}

	private void init() {
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvDesFiltro = (TextView) findViewById(R.id.tvDesFiltro);
		tvDesFiltro.setVisibility(View.GONE);
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));
		tvPulisciRicerca = (TextView) findViewById(R.id.tvPulisciRicerca);
		tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		bloccoPulsanteAvanti = findViewById(R.id.pulsanteAvanti);
		bloccoTestoWizard = findViewById(R.id.bloccoTestoWizard);
		tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);
		tvFiltro = (TextView) findViewById(R.id.tvFiltro);
		tvFiltro.setTypeface(Util.fontIcone(this));
		cbPreferiti = (TextView) findViewById(R.id.cbPreferiti);
		cbPreferiti.setTypeface(Util.fontIcone(this));
		gestionePreferiti();
		// Each click flips the flag and the icon colour, rebuilds the spinner adapter with the new
		// flag and saves the flag in the options.
		cbPreferiti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (preferiti) {
					preferiti = false;
					cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
				} else {
					preferiti = true;
					cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
				}
				spinnerGruppoMuscolare.setAdapter(new AdapterGruppiMuscolariSpinner(EserciziListaSostituisciInSchede.this,
						gruppi, preferiti));
				opzioni.set_preferiti(preferiti);
			}
		});
	}

	/**
	 * Restores the saved favourites flag; orange marks it as on and white as off.
	 */
	private void gestionePreferiti() {
		if (opzioni.preferiti()) {
			preferiti = true;
			cbPreferiti.setTextColor(getResources().getColor(R.color.label_arancio_chiaro));
		} else {
			cbPreferiti.setTextColor(getResources().getColor(R.color.bianco));
			preferiti = false;
		}
	}

	private void bundle() {
		// The starting intent must carry extras holding both "DatiScheda" and "DatiEsercizio", or
		// the casts and later calls fail.
		scheda = (Scheda) getIntent().getExtras().getSerializable("DatiScheda");
		esercizio = (Esercizio) getIntent().getExtras().getSerializable("DatiEsercizio");
		titolo();
	}

	private void oggettiVisibili() {
		// navigazione
		bloccoPulsanteAvanti.setVisibility(View.GONE);
		bloccoTestoWizard.setVisibility(View.GONE);
	}

	// caricaEserciziGruppoSelezionato
	public void caricaEserciziGruppoSelezionato(View view) {
		// recupero il valore selezionato
		String codiceGruppoEsercizi = view.getTag().toString();
		if (cursorEsercizi != null)
			cursorEsercizi.close();
		cursorEsercizi = db
				.rawQuery("SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + codiceGruppoEsercizi + "' ORDER BY DES_ESER",
						null);
		cursorEsercizi.moveToFirst();
		startManagingCursor(cursorEsercizi);
		listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
		setListAdapter(listaEsercizi);
	}

	private void titolo() {
		// Builds the title from the card label string, then ": ", then DES_SCHEDA, for example
		// "<label>: A" when the description is "A".
		tvTitolo.setText(new StringBuilder(String.valueOf(getString(R.string.scheda))).append(": ")
				.append(scheda.getDES_SCHEDA()).toString());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter row id is taken as the catalogue _id of the tapped exercise.
		idAnagEserSelezionato = (int) id;
		apriDialogoConfermaSostituzione();

	}

	/**
	 * The dialog is cancelable, so back or an outside touch only closes it and keeps this screen
	 * open. "No" instead finishes the activity without setting a result.
	 */
	public void apriDialogoConfermaSostituzione() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_sostituisci_esercizio)).setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(true).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The update runs before the result is set, so the caller receives
						// RESULT_OK only after the database write has been attempted.
						sostituisciEsercizio(idAnagEserSelezionato);
						Toast.makeText(EserciziListaSostituisciInSchede.this, getString(R.string.esercizio_sostituito),
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent();
						i.putExtra("dati", 1);
						setResult(RESULT_OK, i);
						finish();
					}
				});
		builder.create().show();
	}

	// CONTEXT MENU – tenere premuto
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_nuovo_preferito_elimina, menu);
		AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo;
		impostaDatiPerEsercizioSelezionato((int) rigaSelezionata.id);
		menu.setHeaderTitle(getString(R.string.esercizi));
	}

	/**
	 * Copies a catalogue row into esercizio: card ids from scheda, the next exercise sequence
	 * number from the helper, and fixed defaults of 3 series, "8" reps and "60" for both times. It
	 * assumes ESERCIZI_VIEW has a row for the id, since it reads from the first row directly.
	 */
	private void impostaDatiPerEsercizioSelezionato(int idAnagraficaEsercizio) {
		// carico i dati dell'esercizio selezionato dall'anagrafica
		Cursor eser = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = " + idAnagraficaEsercizio, null);
		eser.moveToFirst();
		esercizio.set_id_scheda(scheda.get_id());
		esercizio.set_id_all(scheda.get_id_all());
		esercizio.setPRG_ALL(scheda.getPRG_ALL());
		esercizio.setPRG_SCHEDA(scheda.getPRG_SCHEDA());
		esercizio.setPRG_ESER(sqliteHelper.prossimoPrgEsercizio(esercizio.get_id_scheda()));
		esercizio.setCOD_GRUPPO(eser.getString(eser.getColumnIndex("COD_GRUPPO")));
		esercizio.setCOD_SUBGRUPPO(eser.getString(eser.getColumnIndex("COD_SUBGRUPPO")));
		esercizio.setDES_GRUPPO(eser.getString(eser.getColumnIndex("DES_GRUPPO")));
		esercizio.setRISORSA(eser.getString(eser.getColumnIndex("RISORSA")));
		esercizio.setNUM_SERIE(3);
		esercizio.setNUM_RIP("8");
		esercizio.setTMP_REC("60");
		esercizio.setTMP_RIP("60");
		// The starting weight is ten times the step; for example VAL_PASSO "2.5" gives 25.0 kg.
		// VAL_PASSO must be a numeric string, or parseDouble throws.
		esercizio.setPESO_KG(Double.parseDouble(eser.getString(eser.getColumnIndex("VAL_PASSO"))) * 10);
		esercizio.setVAL_PASSO(eser.getString(eser.getColumnIndex("VAL_PASSO")));
		esercizio.setIND_TIPOATTREZZO(eser.getString(eser.getColumnIndex("IND_TIPOATTREZZO")));
		esercizio.setVAL_MOLT_PESO(eser.getString(eser.getColumnIndex("VAL_MOLT_PESO")));
		esercizio.setVAL_PESO_ASTA(eser.getString(eser.getColumnIndex("VAL_PESO_ASTA")));
		esercizio.setVAL_MASSA_AGGIUNTIVA(eser.getString(eser.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
		esercizio.set_id_anagrafica_esercizio(idAnagraficaEsercizio);
		esercizio.setDES_ESER(eser.getString(eser.getColumnIndex("DES_ESER")));
		esercizio.setREG1(eser.getString(eser.getColumnIndex("REG1")));
		esercizio.setREG2(eser.getString(eser.getColumnIndex("REG2")));
		esercizio.setREG3(eser.getString(eser.getColumnIndex("REG3")));
		esercizio.setDES_REG1(eser.getString(eser.getColumnIndex("DES_REG1")));
		esercizio.setDES_REG2(eser.getString(eser.getColumnIndex("DES_REG2")));
		esercizio.setDES_REG3(eser.getString(eser.getColumnIndex("DES_REG3")));
		esercizio.setNOTA(eser.getString(eser.getColumnIndex("NOTA")));
		eser.close();

	}

	// MENU – pulsante menu del dispositivo
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			break;
		case R.id.nuovo:
			// On the free licence only a toast is shown. Otherwise the editor opens with a new
			// record that takes its group, equipment type and step from esercizio.
			if (licenza.getGYMME_FREE()) {
				Toast.makeText(this, getString(R.string.licenza_dupplica_esercizio), Toast.LENGTH_LONG).show();
			} else {
				anagraficaEsercizio.setTIPO_GESTIONE("NEW");
				anagraficaEsercizio.set_id(0);
				anagraficaEsercizio.setCOD_GRUPPO(esercizio.getCOD_GRUPPO());
				anagraficaEsercizio.setIND_TIPOATTREZZO(esercizio.getIND_TIPOATTREZZO());
				// The stored step string is parsed back to a number, for example "2.5" becomes
				// 2.5; a non-numeric value throws here.
				anagraficaEsercizio.setVAL_PASSO(Double.parseDouble(esercizio.getVAL_PASSO()));
				anagraficaEsercizio.setRISORSA("");
				anagraficaEsercizio.setFLG_STANDARD("0");
				anagraficaEsercizio.setDES_ESER("");
				Intent i = new Intent(this, EsercizioEdit.class);
				i.putExtra("DatiAnagraficaEsercizio", anagraficaEsercizio);
				startActivity(i);
			}
			break;
		case R.id.preferito:
			// registro come preferito l'esercizio nell'anagrafica
			AnagEsercizio.segnaComePreferito(db, esercizio.get_id_anagrafica_esercizio());
			// Re-runs the list's current query, so the favourite mark shows without a new adapter.
			cursorEsercizi.requery();
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	/**
	 * Overwrites the card's exercise with the catalogue row chosen by id. When the view returns no
	 * row, nothing is written and only the cursor is closed.
	 */
	private void sostituisciEsercizio(int idAnagraficaEsercizio) {
		Cursor c = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = " + idAnagraficaEsercizio, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			ContentValues cv = new ContentValues();
			cv.put("DES_ESER", c.getString(c.getColumnIndex("DES_ESER")));
			cv.put("DES_GRUPPO", c.getString(c.getColumnIndex("DES_GRUPPO")));
			cv.put("COD_GRUPPO", c.getString(c.getColumnIndex("COD_GRUPPO")));
			cv.put("COD_SUBGRUPPO", c.getString(c.getColumnIndex("COD_SUBGRUPPO")));
			cv.put("RISORSA", c.getString(c.getColumnIndex("RISORSA")));
			cv.put("VAL_PASSO", c.getString(c.getColumnIndex("VAL_PASSO")));
			cv.put("VAL_MOLT_PESO", c.getString(c.getColumnIndex("VAL_MOLT_PESO")));
			cv.put("VAL_PESO_ASTA", c.getString(c.getColumnIndex("VAL_PESO_ASTA")));
			cv.put("VAL_MASSA_AGGIUNTIVA", c.getString(c.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
			cv.put("IND_TIPOATTREZZO", c.getString(c.getColumnIndex("IND_TIPOATTREZZO")));
			cv.put("NOTA", c.getString(c.getColumnIndex("NOTA")));
			cv.put("REG1", c.getString(c.getColumnIndex("REG1")));
			cv.put("REG2", c.getString(c.getColumnIndex("REG2")));
			cv.put("REG3", c.getString(c.getColumnIndex("REG3")));
			cv.put("DES_REG1", c.getString(c.getColumnIndex("DES_REG1")));
			cv.put("DES_REG2", c.getString(c.getColumnIndex("DES_REG2")));
			cv.put("DES_REG3", c.getString(c.getColumnIndex("DES_REG3")));
			// The weight restarts from the step of the new exercise: VAL_PASSO "1.25" gives
			// PESO_KG 12.5.
			cv.put("PESO_KG", Double.parseDouble(c.getString(c.getColumnIndex("VAL_PASSO"))) * 10);
			// Only the row whose _id equals esercizio.get_id() is changed; the series and reps
			// counts of the exercise are left untouched.
			db.update("ALLENAMENTI_ESERCIZI", cv, "_id = " + esercizio.get_id(), null);

			ContentValues cvSerie = new ContentValues();
			cvSerie.put("PESO_KG", Double.parseDouble(c.getString(c.getColumnIndex("VAL_PASSO"))) * 10);
			cvSerie.put("VAL_PASSO", c.getString(c.getColumnIndex("VAL_PASSO")));
			cvSerie.put("IND_TIPOATTREZZO", c.getString(c.getColumnIndex("IND_TIPOATTREZZO")));
			// Every series row linked to the exercise gets the same reset weight, step and
			// equipment type, so it stays consistent with the new exercise.
			db.update("ALLENAMENTI_SERIE", cvSerie, "_id_esercizio = " + esercizio.get_id(), null);
		}
		c.close();
	}

	// ANIMAZIONE PULSANTE
	public void animaPulsante(View view) {
		Animation animazionePulsante = AnimationUtils.loadAnimation(this, R.anim.animazione_pulsanti_menu);
		animazionePulsante.setRepeatMode(Animation.INFINITE);
		// The infinite repeat count keeps the animation running until it is cleared or replaced on
		// the view.
		animazionePulsante.setRepeatCount(Animation.INFINITE);
		animazionePulsante.reset();
		view.startAnimation(animazionePulsante);
	}

	/**
	 * Called from onDestroy. The list cursor, the database and the helper are closed after the
	 * superclass has been notified.
	 */
	protected void onDestroyEserciziListaSostituisciInSchede() {
		super.onDestroy();
		if (cursorEsercizi != null)
			cursorEsercizi.close();
		db.close();
		sqliteHelper.close();
	}

	// NUOVO ESERCIZIO
	public void nuovoEsercizio(View view) {
		creaNuovoEsercizio();
	}

	/**
	 * Free licence: shows the pro dialog. Otherwise it opens the editor on a blank record with all
	 * flags "0", equipment type "1" and group "0", copying nothing from the current exercise.
	 */
	public void creaNuovoEsercizio() {
		if (licenza.getGYMME_FREE()) {
			licenza.dialogoPro(this, getString(R.string.licenza_dupplica_esercizio)).show();
		} else {
			anagraficaEsercizio.setTIPO_GESTIONE("NEW");
			anagraficaEsercizio.set_id(0);
			anagraficaEsercizio.setRISORSA("0");
			anagraficaEsercizio.setFLG_STANDARD("0");
			anagraficaEsercizio.setDES_ESER("");
			anagraficaEsercizio.setIND_TIPOATTREZZO("1");
			anagraficaEsercizio.setCOD_GRUPPO("0");
			anagraficaEsercizio.setPREFERITO("0");
			anagraficaEsercizio.setESCLUDI_GEN("0");
			anagraficaEsercizio.setWOG_BASE("0");
			anagraficaEsercizio.setWOG_DA_LIVELLO("0");
			anagraficaEsercizio.setFLG_BENCHMARK("0");
			anagraficaEsercizio.setWOG_MULTIARTICOLARE("0");
			Intent i = new Intent(this, EsercizioEdit.class);
			i.putExtra("DatiAnagraficaEsercizio", anagraficaEsercizio);
			startActivity(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// The options menu only has the share items; "nuovo" and "preferito" come from the
		// long-press menu.
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}

	/**
	 * Opens the filter in "ESERCIZI" mode; its answer comes back through onActivityResult under
	 * FILTRO_AVANZATO.
	 */
	public void filtro(View view) {
		Intent i = new Intent(EserciziListaSostituisciInSchede.this, EserciziFiltroAvanzato.class);
		i.putExtra("tipoGestione", "ESERCIZI");
		startActivityForResult(i, FILTRO_AVANZATO);

	}

	/**
	 * Only the advanced filter's result is handled; a cancelled or failed filter leaves the list
	 * and the state as they are.
	 */
	public void onActivityResultEserciziListaSostituisciInSchede(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FILTRO_AVANZATO:
			if (resultCode == RESULT_OK) {
				// Setting 1 lets the spinner events that follow keep the filtered rows, as the
				// spinner listener's counter describes.
				filtroRicevuto = 1;
				filtroSql = data.getExtras().getString("filtroEsercizi");
				tvDesFiltro.setText(data.getExtras().getString("desFiltro"));
				tvDesFiltro.setVisibility(View.VISIBLE);
				spinnerGruppoMuscolare.setVisibility(View.GONE);
				cursorEsercizi = db.rawQuery(filtroSql, null);
				listaEsercizi = new AdapterListaEsercizi(this, cursorEsercizi, db);
				setListAdapter(listaEsercizi);
			}
			break;
		}
	}

	public void nascondiFiltro(View view) {
		// The list keeps the filtered rows until a spinner selection reloads it; with the
		// counter reset, the user's first pick does.
		filtroRicevuto = 0;
		tvDesFiltro.setVisibility(View.GONE);
		spinnerGruppoMuscolare.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees every result first; this activity handles a result only when Kiwi returns
		// false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultEserciziListaSostituisciInSchede(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The inner method calls super.onCreate, so the platform requirement is met before Kiwi is
		// told.
		onCreateEserciziListaSostituisciInSchede(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A dialog from Kiwi takes priority; only a null answer falls back to the default
		// handling.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, bundle);
	}

	@Override
	public void onDestroy() {
		// The inner method calls super.onDestroy and closes the database before Kiwi is notified.
		onDestroyEserciziListaSostituisciInSchede();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		// These four callbacks all call the superclass first and then forward the same event to
		// Kiwi.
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
