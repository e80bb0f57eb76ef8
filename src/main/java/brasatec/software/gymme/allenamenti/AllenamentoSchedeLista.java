/*
 * Shows the sheets (rows of ALLENAMENTI_SCHEDE) belonging to one workout and lets the user pick,
 * add, edit, reorder, delete, copy or move them, with the layout chosen by the workout's
 * TIPO_GESTIONE: EDIT and NEW show the edit buttons, while WIZARD shows a forward button that
 * hands over to the exercise-insertion list. A click on a row stores its id in idScheda and loads
 * that row into datiScheda; later actions read those two fields. After each database change, the
 * activity refreshes the shared cursor schede. The Android lifecycle overrides at the bottom run
 * the screen's own *AllenamentoSchedeLista methods first, then pass the same callback to Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class AllenamentoSchedeLista extends ListActivity {

	/**
	 * Row id of the last clicked sheet; it stays 0 until a row is clicked, and the deletion
	 * callback does not reset it.
	 */
	private int idScheda;

	private Cursor schede;

	private SQLiteDatabase db;

	/**
	 * Row view of the last click; the delete confirmation does nothing while it is null, and the
	 * delete animation runs on it.
	 */
	private View item;

	private AdapterListaAllenamentiSchede listaSchede;
	private Bundle bundleAllenamento;
	private AllenamentoDTO all;
	/**
	 * Starts empty, is replaced from the extras outside wizard mode, and is overwritten in place
	 * by valorizzaCampiDaCursore whenever a sheet is loaded.
	 */
	private Scheda datiScheda = new Scheda();
	private Opzioni opzioni;
	private Selezioni selezioni;
	private Animation itemDelete;
	private GymmeDB sqliteHelper;
	private Licenza licenza = new Licenza();
	private View schermata; 
	
	// VISUALIZZAZIONI
	private TextView tvModifica, tvElimina, tvNuovo, tvSpostaSu, tvSpostaGiu,
			tvTestoWizard;
	private View bloccoPulsanteAvanti, bloccoTestoWizard, rlPulsantiEdit;
	private TextView tvTitolo, scalino;

	/**
	 * Order matters here: requestWindowFeature must come before setContentView, init must run
	 * before bundle because bundle writes to tvTitolo and tvTestoWizard, and bundle must run
	 * before initVis and caricaSchede because both read all.
	 */
	protected void onCreateAllenamentoSchedeLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		setContentView(R.layout.allenamento_schede_lista);
		schermata = findViewById(R.id.llMaschera);
		init();
		bundle();
		Aiuti aiuti = new Aiuti(this);
		// The help dialog is offered only when editing an existing workout and the help for this
		// screen is switched on.
		if (all.getTIPO_GESTIONE().equals("EDIT") && aiuti.aiutoAttivoMascheraAttuale()) 
			aiuti.dialogoAiuto().show();
		initVis();
		caricaSchede();
		avantiWizard();
	}

	/**
	 * Inizializzazioni
	 */
	private void init() {
		sqliteHelper = new GymmeDB(this);
		// One writable connection is kept open for the life of the activity and is closed in
		// onDestroyAllenamentoSchedeLista.
		db = sqliteHelper.getWritableDatabase();
		selezioni = new Selezioni(this);
		all = new AllenamentoDTO();
		tvModifica = (TextView) findViewById(R.id.tvModifica);
		tvModifica.setTypeface(Util.fontIcone(this));
		tvElimina = (TextView) findViewById(R.id.tvElimina);
		tvElimina.setTypeface(Util.fontIcone(this));
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));
		tvSpostaSu = (TextView) findViewById(R.id.tvSpostaSu);
		tvSpostaSu.setTypeface(Util.fontIcone(this));
		tvSpostaGiu = (TextView) findViewById(R.id.tvSpostaGiu);
		tvSpostaGiu.setTypeface(Util.fontIcone(this));
		bloccoPulsanteAvanti = findViewById(R.id.pulsanteAvanti);
		bloccoTestoWizard = findViewById(R.id.bloccoTestoWizard);
		rlPulsantiEdit = findViewById(R.id.rlPulsantiEdit);
		tvTestoWizard = (TextView) findViewById(R.id.tvTestoWizard);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		scalino = (TextView) findViewById(R.id.scalino);
		itemDelete = Util.animItemDelete(this);
		// The database delete is deferred until the row's delete animation finishes, so the row
		// animates out before the cursor is refreshed without it.
		itemDelete.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				sqliteHelper.eliminaScheda(idScheda);
				// Clears the shared selection after the deleted sheet is gone.
				selezioni.setIdScheda(-1);
				schede.requery();
				Toast.makeText(AllenamentoSchedeLista.this, getString(R.string.scheda_eliminata),
						Toast.LENGTH_SHORT).show();
			}
		});
	} 
 
	/**
	 * Bundle
	 */
	private void bundle() {
		// When the activity runs inside a parent, the extras come from the parent's intent, which
		// is also where onPause writes DatiScheda back.
		if (getParent() == null)
			bundleAllenamento = getIntent().getExtras();
		else
			bundleAllenamento = getParent().getIntent().getExtras();
		all = (AllenamentoDTO) bundleAllenamento.getSerializable("DatiAllenamento");
		// In wizard mode no DatiScheda is read, so datiScheda stays the empty Scheda created at
		// field initialisation.
		if (!all.getTIPO_GESTIONE().equals("WIZARD"))
			datiScheda = (Scheda) bundleAllenamento.getSerializable("DatiScheda");
		if (all.getTIPO_GESTIONE().equals("WIZARD")) {
			setTitle(all.getDES_ALL());
			tvTitolo.setText(all.getDES_ALL());
			animaWizardText();
		}
	}

	/**
	 * Fa l'amimazione del testo e del colore del testo del wizard
	 */
	public void animaWizardText() {
		Animation animazioneTestoWizard = AnimationUtils.loadAnimation(this,
				R.anim.animazione_testo_wizard);
		// A repeat count of 5 makes the hint text animate six times in total.
		animazioneTestoWizard.setRepeatCount(5);
		tvTestoWizard.startAnimation(animazioneTestoWizard);
	}

	/**
	 * Imposta la visibilità dei pulsanti di modifica e di quelli del wizard
	 * in base al tipo di gestione
	 */
	private void initVis() {
		// Any TIPO_GESTIONE other than EDIT, NEW or WIZARD leaves the layout's default visibility
		// untouched.
		if (all.getTIPO_GESTIONE().equals("EDIT")
				|| all.getTIPO_GESTIONE().equals("NEW")) {
			bloccoPulsanteAvanti.setVisibility(View.GONE);
			bloccoTestoWizard.setVisibility(View.GONE);
			rlPulsantiEdit.setVisibility(View.VISIBLE);
			// Copies the workout's mode onto the sheet so the editor opened later knows whether it
			// is editing or creating.
			datiScheda.setTIPO_GESTIONE(all.getTIPO_GESTIONE());
			tvTitolo.setVisibility(View.GONE);
			scalino.setVisibility(View.GONE);
		}
		if (all.getTIPO_GESTIONE().equals("WIZARD")) {
			bloccoPulsanteAvanti.setVisibility(View.VISIBLE);
			bloccoTestoWizard.setVisibility(View.VISIBLE);
			rlPulsantiEdit.setVisibility(View.GONE);
			tvTestoWizard.setText(getString(R.string.wiz_schede_allenamento));
		}
	}

	/**
	 * Gestore del clic sull'elemento di listview: anima l'elemento selezionato,
	 * carica i dati della scheda e, in modalità wizard, apre la modifica della scheda
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		item = v;
		item.startAnimation(Util.animItemSelected(v.getContext()));
		// The clicked row id is narrowed to int and also stored in selezioni, so edit, move and
		// delete act on this sheet.
		idScheda = (int) id;
		selezioni.setIdScheda(idScheda);
		valorizzaCampiDaCursore(idScheda);
		schede.requery();
		// In wizard mode a click goes straight to the sheet editor instead of only selecting the
		// row.
		if (all.getTIPO_GESTIONE().equals("WIZARD")) {
			Intent i = new Intent(this, AllenamentoSchedaEdit.class);
			datiScheda.setTIPO_GESTIONE("WIZARD");
			i.putExtra("DatiScheda", datiScheda);
			i.putExtra("allenamento", all);
			startActivity(i);
		}
	}

	/**
	 * valorizza i campi con i dati della scheda con l'ID indicato
	 * 
	 * @param id
	 *            intero: id della scheda da leggere
	 */
	private void valorizzaCampiDaCursore(int id) { 
		Cursor SchedaRow = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id = "
				+ id, null); 
		// When no row matches, for example when id is 0 because nothing was clicked, datiScheda
		// keeps whatever values it already had.
		if (SchedaRow.getCount() > 0) {
			SchedaRow.moveToFirst();
			datiScheda.valorizzaDati(SchedaRow);
		}
		SchedaRow.close();
	}

	private void avantiWizard() {
		Button btAvanti = (Button) findViewById(R.id.btAvanti);
		btAvanti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's animation repeats without limit, but the activity finishes right
				// after the wizard step opens.
				animaPulsante(v);
				apriWizardSchedePerInserimentoEsercizi();
			}
		}); 
	}

	// apre la lista delle schede dell'allenamento
	// per l'inserimento degli esercizi
	private void apriWizardSchedePerInserimentoEsercizi() {
		Intent i = new Intent(this, AllenamentoSchedeListaPerInserimentoEsercizi.class);
		i.putExtra("DatiAllenamento", all);
		startActivity(i);
		// Finishing removes this list from the back stack, so going back from the next step does
		// not return here.
		finish();
	}

	/**
	 * Anima un pulsante secondo il file animazione_pulsanti_menu.xml
	 */
	public void animaPulsante(View view) {
		Animation animazionePulsante = AnimationUtils.loadAnimation(this,
				R.anim.animazione_pulsanti_menu);
		animazionePulsante.setRepeatMode(-1);
		// INFINITE keeps the pressed-button animation running until the view goes away.
		animazionePulsante.setRepeatCount(Animation.INFINITE);
		animazionePulsante.reset();
		view.startAnimation(animazionePulsante);
	}

	/**
	 * creo la query, avvio la gestione del cursore e collego l'adapter alla lista
	 */
	private void caricaSchede() {
		// query
		schede = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = "
				+ all.get_id() + " ORDER BY PRG_SCHEDA", null); 
		// gestione cursore
		startManagingCursor(schede); 
		// creo l'adapter
		listaSchede = new AdapterListaAllenamentiSchede(this, schede);
		// collego l'adapter al ListView
		setListAdapter(listaSchede);

		// animo la listview
		LayoutAnimationController controller = AnimationUtils
				.loadLayoutAnimation(this, R.anim.listlayout_controller);
		// Rows animate in with the list layout controller as they are first laid out.
		getListView().setLayoutAnimation(controller);
	}
	
	/**
	 * Sposta la scheda con l'id corrente in basso nell'elenco relativo all'allenamento
	 */
	private void spostaGiuScheda() {
		// Makes sure datiScheda describes the selected sheet before the helper reorders it; the
		// returned value becomes the sheet's new PRG_SCHEDA, so a second move starts from the
		// updated position.
		verificaIdeValorizzaDTOseDiverso();
		datiScheda.setPRG_SCHEDA(sqliteHelper.riordinaSchedaGiu(datiScheda));
		schede.requery();
	}
	
	/**
	 * Sposta la scheda con l'id corrente in alto nell'elenco relativo all'allenamento
	 */
	private void spostaSuScheda() { 
		// Same as spostaGiuScheda but moves upward, again keeping the DTO's position in step with
		// the database.
		verificaIdeValorizzaDTOseDiverso();
		datiScheda.setPRG_SCHEDA(sqliteHelper.riordinaSchedaSu(datiScheda));
		schede.requery();
	}

	public void apriDialogoConfermaEliminazione() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_scheda))
				.setTitle(R.string.elimina)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With no row clicked yet, confirming the delete does nothing.
								if (item == null)
									return;
								// The last remaining sheet of a workout cannot be deleted; only
								// the animation is started here, and its listener performs the
								// delete.
								if (nonUltimaScheda())
									item.startAnimation(itemDelete);
								else
									Toast.makeText(AllenamentoSchedeLista.this,
											getString(R.string.ultima_scheda),
											Toast.LENGTH_SHORT).show();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// verifica che la scheda non è unica
	private boolean nonUltimaScheda() {
		// This local cursor hides the field of the same name and is closed here, so the list's
		// cursor is not affected.
		Cursor schede;
		boolean nonUltimaScheda = false;
		schede = db.rawQuery(
				"SELECT _id FROM ALLENAMENTI_SCHEDE WHERE _id_all = "
						+ all.get_id(), null);
		// True only when the workout has at least two sheets; with exactly one, the toast is shown
		// instead.
		if (schede.getCount() > 1)
			nonUltimaScheda = true;
		schede.close();
		return nonUltimaScheda;
	}

	// richiama l'activity per la creazione della nuova scheda
	private void nuovaScheda() {
		// In the free version, creation stops at the licence limit: with a limit of 3 and three
		// sheets already present, the upgrade dialog opens instead of the editor.
		if ((licenza.getGYMME_FREE())
				&& (all.numeroSchede(this) >= licenza.getSCHEDE_MASSIME_X_ALLENAMENTO())) {
			licenza.dialogoPro(this,getString(R.string.licenza_aggiunta_schede)).show();
		} else {
			Intent b = new Intent(this, AllenamentoSchedaEdit.class);
			// An _id of 0 together with NEW marks the reused DTO as a record to insert, tied to
			// this workout's id and PRG_ALL.
			datiScheda.set_id(0);
			datiScheda.setTIPO_GESTIONE("NEW");
			datiScheda.set_id_all(all.get_id());
			datiScheda.setPRG_ALL(all.getPRG_ALL());
			b.putExtra("DatiScheda", datiScheda);
			b.putExtra("allenamento", all);
			startActivity(b);
			// This requery runs before the editor has saved anything; the requery in onResume
			// picks up the new sheet on return.
			schede.requery();
		}
	}

	// richiama l'activity per la modifica della scheda
	private void modificaScheda() {
		// Reloads the selected sheet first so the editor gets current database values, not values
		// left over from an earlier selection.
		valorizzaCampiDaCursore(idScheda);
		Intent i = new Intent(this, AllenamentoSchedaEdit.class);
		datiScheda.setTIPO_GESTIONE("EDIT");
		i.putExtra("DatiScheda", datiScheda);
		i.putExtra("allenamento", all);
		startActivity(i);
	}

	/**
	 * Verifica che idScheda sia diverso da quello del DTO e valorizza il DTO con quello di selezione
	 */
	private void verificaIdeValorizzaDTOseDiverso() {
		// Reloads only when a row has been clicked (idScheda not 0) and the DTO still describes a
		// different sheet.
		if ((idScheda != datiScheda.get_id()) && idScheda != 0)
			valorizzaCampiDaCursore(idScheda);
	}
	
	/**
	 * Crea il menu selezionato
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_schede_lista, menu);
		return true;
	}

	/**
	 * Gestisce l'evento click sull'elemento del menu
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) { 
		// Handled items report true; all other items fall through to the superclass, whose result
		// is returned.
		boolean consumato = true;
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			// invio screenshot		
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			break;
		case R.id.copia:
			copiaScheda();
			break; 
		case R.id.sposta:
			spostaScheda();
			break;
		default:
			consumato = super.onMenuItemSelected(featureId, item);
		break;
		}
		return consumato;
	}

	private void spostaScheda() {
		// Moving a sheet to another workout is not available in the free version.
		if ((licenza.getGYMME_FREE()))
			licenza.dialogoPro(this, getString(R.string.licenza_sposta_scheda)).show();
		else {
			valorizzaCampiDaCursore(idScheda);
			Intent i = new Intent(this, AllenamentiListaSpostaScheda.class);
			i.putExtra("datiScheda",datiScheda);
			startActivity(i);
			// Builds a new cursor and adapter so the list reflects the change.
			caricaSchede();
		}	}

	private void copiaScheda() { 
		// Copying is also reserved for the non-free version; the copy is made by DuplicaScheda
		// from the freshly loaded selected sheet.
		if ((licenza.getGYMME_FREE()))
			licenza.dialogoPro(this, getString(R.string.licenza_copia_scheda)).show();
		else {
			valorizzaCampiDaCursore(idScheda);
			DuplicaScheda copiaScheda = new DuplicaScheda(this, datiScheda) ;
			copiaScheda.duplicaScheda();
			caricaSchede();
		} 
	}

	/**
	 * These public methods take a View, the form Android needs for click handlers named in a
	 * layout's onClick attribute.
	 */
	public void modifica(View view) {
		modificaScheda();
	}

	public void nuovo(View view) {
		nuovaScheda();
	}

	public void elimina(View view) {
		apriDialogoConfermaEliminazione();
	}

	public void su(View view) {
		spostaSuScheda();
	}

	public void giu(View view) {
		spostaGiuScheda();
	}

	/**
	 * Releases the selection helper, the list cursor, the database and its helper, in that order.
	 */
	protected void onDestroyAllenamentoSchedeLista() {
		super.onDestroy();
		selezioni.chiudi();
		schede.close();
		db.close();
		sqliteHelper.close();
	}

	protected void onResumeAllenamentoSchedeLista() {
		super.onResume();
		// mi assicuro che il cursore sia aggiornato
		schede.requery();
	}

	protected void onPauseAllenamentoSchedeLista() {
		super.onPause();
		// Brings datiScheda in line with the selected row before it is stored in the parent's
		// intent, where bundle reads DatiScheda on the next create.
		verificaIdeValorizzaDTOseDiverso();
		if (!all.getTIPO_GESTIONE().equals("WIZARD"))
			getParent().getIntent().putExtra("DatiScheda",	datiScheda);
	}
	
// funzioni per Amazon
	@Override  
	public void onActivityResult(int requestCode, int resultCode, final android.content.Intent data) {
		// Kiwi gets the result first; the superclass handles it only when Kiwi returns false.
		if(!Kiwi.onActivityResult(this,requestCode,resultCode,data))
			super.onActivityResult(requestCode, resultCode, data);
	} 
	@Override
	public void onCreate(final Bundle savedInstanceState) { 
		// Screen setup runs before Kiwi.onCreate, so the views and database exist when Kiwi is
		// called.
		onCreateAllenamentoSchedeLista(savedInstanceState);
		Kiwi.onCreate(this,true); 
	} 
	@Override
	public Dialog onCreateDialog(final int id) {

		// Kiwi may supply the dialog for this id; when it returns null, dialog creation falls back
		// to the superclass.
		final Dialog dialog = Kiwi.onCreateDialog(this,id);

		return (null != dialog) ? dialog : super.onCreateDialog(id); 

	} 
	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) { 

		// Same fallback as the one-argument version, passing the bundle to the superclass.
		final Dialog dialog = Kiwi.onCreateDialog(this,id);

		return (null != dialog) ? dialog : super.onCreateDialog(id,args);

	} 
	@Override
	public void onDestroy() {
		// The screen's own destroy method calls super.onDestroy and closes resources before Kiwi
		// is notified.
		onDestroyAllenamentoSchedeLista(); 
		Kiwi.onDestroy(this); 
	} 
  @Override
	public void onPause() {
		// The screen's pause step, which writes DatiScheda to the parent, runs before
		// Kiwi.onPause.
		onPauseAllenamentoSchedeLista();
		Kiwi.onPause(this); 
	} 
	@Override
	public void onResume() {
		// Requeries the list before Kiwi is told the activity resumed.
		onResumeAllenamentoSchedeLista();
		Kiwi.onResume(this);
	}
	@Override
	public void onStart() {
		// onStart and onStop have no screen-specific step, so they call the superclass directly
		// and then Kiwi.
		super.onStart();
		Kiwi.onStart(this);
	} 
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}

}
