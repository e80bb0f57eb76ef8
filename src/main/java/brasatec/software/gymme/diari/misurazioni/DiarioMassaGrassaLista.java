/*
 * Lists the skinfold diary rows of table DIARIO_PLICHE, newest first, for one user or for all, and
 * lets the user open, create, delete, flag and export them. bundle fixes the user filter from the
 * launching intent, the spinner picks a row limit, and caricaDiari rebuilds the query from both
 * filters. A row chosen by click or long press stores its id in idRigaSelezionata, and the
 * row-level menu actions read that id. Each lifecycle callback runs this screen's own step first
 * and then the matching Kiwi hook.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.DialogoExportCsv;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.ExportCsv;
import brasatec.software.gymme.util.Util;

public class DiarioMassaGrassaLista extends ListActivity {
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;

	private Opzioni opzioni;

	private TextView tvNuovo;	private TextView tvExport;
	private TextView tvTitolo;
	private Spinner tvFiltro;

	/**
	 * Cursor behind the list adapter; the mark and delete actions requery it in place, while
	 * caricaDiari replaces it with a new one.
	 */
	private Cursor cursorDiari;
	/**
	 * Row view captured on long press; the delete animation plays on this view.
	 */
	private View item;
	private View schermata;
	private Animation itemDelete;

	private int idUtente = 0;
	/**
	 * _id of the last clicked or long-pressed row; every row-level menu action and the end of the
	 * delete animation act on this value.
	 */
	private int idRigaSelezionata;

	/**
	 * Tail appended after ORDER BY in caricaDiari; it starts as the first spinner choice, showing
	 * at most 10 rows.
	 */
	private String filtroDiari = "LIMIT 10";
	/**
	 * WHERE condition set once in bundle; it ends in a space because caricaDiari appends ORDER BY
	 * directly after it.
	 */
	private String filtroUtente = "";

	/**
	 * The database is opened before bundle and init, so that any list load triggered after setup
	 * can already query db.
	 */
	protected void onCreateDiarioMassaGrassaLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.diario_massa_grassa_lista);

		schermata = (View) findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		bundle();
		init();
	} // onCreate

	private void bundle() {
		// getExtras() must return non-null, so the launching intent has to carry extras; a missing
		// idUtente key reads as 0, the all-users case.
		idUtente = getIntent().getExtras().getInt("idUtente");

		// idUtente 0 means all users
		if (idUtente != 0) {
			// Example: idUtente 3 makes caricaDiari run SELECT * FROM DIARIO_PLICHE WHERE
			// _id_utente = 3 ORDER BY DATA DESC LIMIT 10.
			filtroUtente = "_id_utente = " + idUtente + " ";
		} else {
			filtroUtente = "_id_utente > 0 ";
		}
	}// bundle

	private void init() {
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));

		tvExport = (TextView) findViewById(R.id.tvExport);
		tvExport.setTypeface(Util.fontIcone(this));

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);

		tvFiltro = (Spinner) findViewById(R.id.tvFiltro);
		tvFiltro.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> vista,
					View elemento, int posizione, long id) {

				// The selected item id picks the row limit: 0 gives LIMIT 10, 1 gives LIMIT 30, 2
				// gives a blank tail with no limit; any other id keeps the previous limit.
				if (tvFiltro.getSelectedItemId() == 0) {
					filtroDiari = "LIMIT 10";
				}
				if(tvFiltro.getSelectedItemId() == 1) {
					filtroDiari = "LIMIT 30";
				}
				if(tvFiltro.getSelectedItemId() == 2) {
					filtroDiari = " ";
				}
				
				// Every spinner selection reloads the list with the chosen limit.
				caricaDiari();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
		
		// Deletion waits for this animation: its end, not the dialog button, removes the row, so
		// the row view animates before the cursor is requeried.
		itemDelete = Util.animItemDelete(this);
		itemDelete
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						eliminaVoceDiario(idRigaSelezionata);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
	} // init

	private void titolo() {
		// Counts every row in DIARIO_PLICHE, with neither the user filter nor the spinner limit,
		// so the title total can differ from the number of rows listed.
		Cursor totali = db.rawQuery("SELECT COUNT(_id) AS NUM_DIARI " +
				"FROM DIARIO_PLICHE", null);
		totali.moveToFirst();
		tvTitolo.setText(getString(R.string.diari_massa_grassa) + " ("
				+ totali.getInt(totali.getColumnIndex("NUM_DIARI")) + ")");
		totali.close();
	}// titolo

	private void caricaDiari() {
		// The old cursor is kept aside and closed only after the new adapter is set, so the list
		// never points at a closed cursor.
		Cursor cVecchio = cursorDiari;
		cursorDiari = db.rawQuery(
				"SELECT * FROM DIARIO_PLICHE " +
						"WHERE " + filtroUtente +
						"ORDER BY DATA DESC " +
						filtroDiari, null);

		AdapterListaDiarioMassa listaDiarioPliche = new AdapterListaDiarioMassa(DiarioMassaGrassaLista.this,
				cursorDiari);
		setListAdapter(listaDiarioPliche);
		if (cVecchio != null) {
			cVecchio.close();
		}
		// Enables the long-press menu whose onCreateContextMenu fills idRigaSelezionata and item.
		registerForContextMenu(getListView());
	} // caricaDiari

	/**
	 * elimina, modifica, esportato and non_esportato act on the row stored in idRigaSelezionata;
	 * the other handled items act on the whole table or a new entry, and unmatched items go to the
	 * superclass.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			break;

		case R.id.elimina:
			confermaEliminazione();
			break;

		case R.id.modifica:
			// Opens the editor in EDIT mode for the stored row and passes the current user
			// through.
			Intent intent = new Intent(DiarioMassaGrassaLista.this,
					DiarioMassaEdit.class);
			intent.putExtra("idDiarioPliche", idRigaSelezionata);
			intent.putExtra("tipoGestione", "EDIT");
			intent.putExtra("idUtente", idUtente);
			startActivity(intent);
			break;

		case R.id.eliminaEsportati:
			confermaEliminazioneEsportati();
			break;

		case R.id.marcaTuttiEsportati:
			marcaTuttiEsportati();
			break;

		case R.id.marcaTuttiNonEsportati:
			marcaTuttiNonEsportati();
			break;

		case R.id.esportato:
			marcaEsportato();
			break;

		case R.id.non_esportato:
			marcaNonEsportato();
			break;

		case R.id.nuovo:
			nuovoDiario();
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}// onMenuItemSelected

	public void marcaEsportato() {
		// IND_STATO_EXPORT holds '1' for exported and '0' for not exported; requery refreshes the
		// visible list without building a new adapter.
		db.execSQL("UPDATE DIARIO_PLICHE SET IND_STATO_EXPORT ='1' WHERE _id ="
				+ idRigaSelezionata);
		cursorDiari.requery();
	} // marcaEsportato

	public void marcaNonEsportato() {
		db.execSQL("UPDATE DIARIO_PLICHE SET IND_STATO_EXPORT ='0' WHERE _id ="
				+ idRigaSelezionata);
		cursorDiari.requery();
	} // marcaNonEsportato

	public void marcaTuttiEsportati() {
		// No WHERE clause: every row of every user is flagged, whatever the current user filter.
		db.execSQL("UPDATE DIARIO_PLICHE SET IND_STATO_EXPORT ='1'");
		cursorDiari.requery();
	} // marcaTuttiEsportati

	public void marcaTuttiNonEsportati() {
		db.execSQL("UPDATE DIARIO_PLICHE SET IND_STATO_EXPORT ='0'");
		cursorDiari.requery();
	}

	private void nuovoDiario() {
		// A new entry needs a concrete user, so the all-users value 0 becomes 1; the field keeps 1
		// afterwards, so later edit intents pass 1 while the list filter stays unchanged.
		if (idUtente == 0) {
			idUtente = 1;
		}

		Intent intent = new Intent(DiarioMassaGrassaLista.this,
				DiarioMassaEdit.class);
		intent.putExtra("tipoGestione", "NEW");
		intent.putExtra("idUtente", idUtente);
		Calendar dataCal = Calendar.getInstance();
		// The current date and time travel as a serializable Calendar extra.
		intent.putExtra("data", dataCal);
		startActivity(intent);
	}// nuovoDiario

	private void confermaEliminazioneEsportati() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_diari_esportati))
				.setTitle(R.string.elimina).setIcon(
						android.R.drawable.ic_menu_help).setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Deletion runs only on the positive button; the negative one just
								// closes the dialog.
								eliminaDiariEsportati();
							}
						});
		builder.create().show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lista_diari, menu);
		AdapterContextMenuInfo rigaSelezionata = (AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(getString(R.string.plicometria));
		// Records the long-pressed row id and view for the context menu action that follows.
		idRigaSelezionata = (int) rigaSelezionata.id;
		item = rigaSelezionata.targetView;
	}// onCreateContextMenu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_elimina_esportati, menu);
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A plain click also updates idRigaSelezionata and opens the same editor as the modifica
		// action.
		idRigaSelezionata = (int) id;

		Intent intent = new Intent(DiarioMassaGrassaLista.this,
				DiarioMassaEdit.class);
		intent.putExtra("idDiarioPliche", idRigaSelezionata);
		intent.putExtra("tipoGestione", "EDIT");
		intent.putExtra("idUtente", idUtente);
		startActivity(intent);
	}

	/**
	 * Reloads list and title on each resume, so changes made in DiarioMassaEdit show up on return.
	 */
	protected void onResumeDiarioMassaGrassaLista() {
		super.onResume();
		caricaDiari();
		titolo();
	}

	protected void onDestroyDiarioMassaGrassaLista() {
		super.onDestroy();
		// Closes the cursor before the database it reads from, then the helper.
		cursorDiari.close();
		db.close();
		sqliteHelper.close();
	}

	public void confermaEliminazione() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_diario))
				.setTitle(R.string.elimina).setIcon(
						android.R.drawable.ic_menu_help).setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Only starts the row animation; the listener set in init deletes
								// the row when the animation ends.
								item.startAnimation(itemDelete);
							}
						});
		builder.create().show();
	}

	private void eliminaVoceDiario(int idVoceDiario) {
		// Deletes by _id, then requeries the list and recounts the title total.
		db.delete("DIARIO_PLICHE", "_id=" + idVoceDiario, null);
		cursorDiari.requery();
		titolo();
	} // eliminaVoceDiario

	private void eliminaDiariEsportati() {
		// Removes every row flagged '1', for all users, not only the rows listed.
		db.delete("DIARIO_PLICHE", "IND_STATO_EXPORT = '1'", null);
		cursorDiari.requery();
		titolo();
	} // eliminaDiariEsportati
	
	/**
	 * Click handler bound from the layout; does the same as the nuovo menu item.
	 */
	public void nuovo(View view) {
		nuovoDiario();
	}// nuovo

	/**
	 * campi and alias below are parallel semicolon-separated lists, one entry per selected column
	 * in the same order, with alias giving each column a header taken from string resources.
	 */
	public void exportCsv(View view) {
		String filtroEsportati = "";

		String selectDiari = "SELECT DATA , IND_SESSO , ANNI , " +
								"P1_PETTORALE , P2_ADDOMINALE , P3_COSCIA , P4_TRICIPITE , " +
								"P5_SOPRAILIACA , P6_SUBSCAPOLARE , P7_ASCELLA , " +
								"PERC_LIV1 , PER_MASSA_GRASSA " +
								"FROM DIARIO_PLICHE";

		String campi = " DATA ; " +
						"IND_SESSO ; " +
						"ANNI ; " +
						"P1_PETTORALE ; " +
						"P2_ADDOMINALE ; " +
						"P3_COSCIA ; " +
						"P4_TRICIPITE ; " +
						"P5_SOPRAILIACA ; " +
						"P6_SUBSCAPOLARE ; " +
						"P7_ASCELLA ; " +
						"PERC_LIV1 ; " +
						"PER_MASSA_GRASSA ";

		String alias = " DATA as [" + getString(R.string.data) +"] ; " +
						"IND_SESSO as [" + getString(R.string.sesso) + "] ;" +
						"ANNI as [" + getString(R.string.eta) + "] ;" +
						"P1_PETTORALE as [" + getString(R.string.pettorale1) + "] ;" +
						"P2_ADDOMINALE as [" + getString(R.string.addominale2) + "] ;" +
						"P3_COSCIA as [" + getString(R.string.coscia3) + "] ;" +
						"P4_TRICIPITE as [" + getString(R.string.tricipite4) + "] ;" +
						"P5_SOPRAILIACA as [" + getString(R.string.soprailiaca5) + "] ;" +
						"P6_SUBSCAPOLARE as [" + getString(R.string.subscapolare6) + "] ;" +
						"P7_ASCELLA as [" + getString(R.string.ascellare7)+ "] ;" +
						"PERC_LIV1 as [" + getString(R.string.livello_ottimo) + "] ;" +
						"PER_MASSA_GRASSA as [" + getString(R.string.massa_grassa) + "] ;";


		ExportCsv csv = new ExportCsv(this);
		// WHERE DATA NOT NULL and ORDER BY DATA are appended to what colonneInLingua returns, so
		// the export runs oldest first, unlike the list, and covers every user regardless of
		// filtroUtente.
		selectDiari = csv.colonneInLingua(selectDiari, campi, alias)+filtroEsportati+" WHERE DATA NOT NULL " +
				"ORDER BY DATA";
		
		DialogoExportCsv invioCsvInMail =
					new DialogoExportCsv(this, selectDiari,"PLICHE");

		invioCsvInMail.dialogoInviaMail().show();
	}// exportCsv()

	// ###########################################################

	// ################ KIWI ENGININEERED ################
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets first chance at the result; the default handling runs only when it returns
		// false.
		boolean b = Kiwi.onActivityResult(this, requestCode, resultCode, data);
		if (!b) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen setup, including super.onCreate, runs before the Kiwi hook.
		onCreateDiarioMassaGrassaLista(savedInstanceState);

		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		// A non-null Kiwi dialog for this id is used; otherwise the platform builds the dialog.
		Dialog kd = Kiwi.onCreateDialog(this, dialogId);
		if (null != kd)
			return kd;
		else
			return super.onCreateDialog(dialogId);
	}

	@Override
	public Dialog onCreateDialog(int dialogId, Bundle args) {
		Dialog kd = Kiwi.onCreateDialog(this, dialogId);
		if (null != kd)
			return kd;
		else
			return super.onCreateDialog(dialogId, args);
	}

	@Override
	public void onDestroy() {
		// The cursor and database are closed before the Kiwi hook runs.
		onDestroyDiarioMassaGrassaLista();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// super.onResume is called inside onResumeDiarioMassaGrassaLista before the list reloads.
		onResumeDiarioMassaGrassaLista();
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
	// ###########################################################
} // DiarioMassaGrassaLista class
