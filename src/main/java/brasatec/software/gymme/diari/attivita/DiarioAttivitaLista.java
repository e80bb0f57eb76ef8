/*
 * Shows the activity diary stored in DIARIO_ATTIVITA, newest first, and lets the user create,
 * edit, delete, flag as exported and export entries as CSV. On create the database is opened and
 * the widgets are wired. Each resume reloads the list through caricaDiari and recounts the title.
 * A long press stores the row's id and view in idRigaSelezionata and item, and the context menu
 * handlers act on that row. Deleting one row confirms first, then animates the row, and deletes it
 * only when the animation ends. Row updates requery cAtt so the adapter refreshes in place.
 */
package brasatec.software.gymme.diari.attivita;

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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import brasatec.software.gymme.util.ExportCsv;
import brasatec.software.gymme.util.Util;

public class DiarioAttivitaLista extends ListActivity {

	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private Cursor cAtt;
	/**
	 * Set by onCreateContextMenu or onListItemClick. The edit, mark and delete actions read it
	 * later, so it must be set before any of them runs.
	 */
	private int idRigaSelezionata;
	private Calendar dataCal;
	private TextView tvTitolo, tvNuovo, tvExport, tvOpzioni;
	private View item, schermata;
	private Spinner tvFiltro;
	private View llTarget;
	private TextView tvTarget_label;
	/**
	 * SQL suffix appended after ORDER BY in caricaDiari. It limits the list to the 10 newest
	 * entries until the spinner changes it.
	 */
	private String filtroDiari = "LIMIT 10";
	private Animation itemDelete;

	/**
	 * Called from onCreate. requestWindowFeature must come before setContentView, and the database
	 * is opened before init because the spinner listener installed there reloads from db.
	 */
	protected void onCreateDiarioAttivitaLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.diario_misure_lista);
		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		init();
	}

	private void init() {

		tvOpzioni = (TextView) findViewById(R.id.tvOpzioni);
		tvOpzioni.setVisibility(View.GONE);
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));

		tvExport = (TextView) findViewById(R.id.tvExport);
		tvExport.setTypeface(Util.fontIcone(this));
		
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
		
		tvFiltro = (Spinner) findViewById(R.id.tvFiltro);
		llTarget = (View) findViewById(R.id.tvTarget);
		llTarget.setVisibility(View.GONE);
		tvTarget_label = (TextView) findViewById(R.id.tvTarget_label);
		tvTarget_label.setVisibility(View.GONE);

		tvFiltro.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selected item ids 0, 1 and 2 give 10 rows, 30 rows or all rows. The blank suffix
				// leaves the query ending in "ORDER BY DATA DESC".
				if (tvFiltro.getSelectedItemId() == 0) {
					filtroDiari = "LIMIT 10";
				}
				if (tvFiltro.getSelectedItemId() == 1) {
					filtroDiari = "LIMIT 30";
				}
				if (tvFiltro.getSelectedItemId() == 2) {
					filtroDiari = " ";
				}
				caricaDiari();
			}

			public void onNothingSelected(AdapterView<?> parent) {}

		});
		itemDelete = Util.animItemDelete(this);
		itemDelete.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// Reads idRigaSelezionata when the animation finishes, so the row is removed only
				// after it has visibly animated out.
				eliminaVoceDiario(idRigaSelezionata);
			}
		});
	}

	/**
	 * Builds a new cursor and adapter, then closes the previous cursor only after the new adapter
	 * is set, so the list never holds a closed cursor. With the 30 option the query is "SELECT *
	 * FROM DIARIO_ATTIVITA ORDER BY DATA DESC LIMIT 30".
	 */
	private void caricaDiari() {
		Cursor cVecchio = cAtt;
		cAtt = db.rawQuery("SELECT * FROM DIARIO_ATTIVITA ORDER BY DATA DESC " + filtroDiari, null);
		AdapterListaDiarioAttivita listaDiarioAttivita = new AdapterListaDiarioAttivita(this, cAtt);
		setListAdapter(listaDiarioAttivita);
		if (cVecchio != null) {
			cVecchio.close();
		}
		registerForContextMenu(getListView());
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// One switch serves both the options menu and the row context menu. Ids it does not handle
		// fall through to the superclass, whose result is returned.
		boolean az = true;
		Intent b;

		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			break;
		case R.id.elimina:
			apriDialogoConfermaEliminazione(false);
			break;
		case R.id.modifica:
			b = new Intent(this, DiarioAttivitaEdit.class);
			b.putExtra("idDiarioAttivita", idRigaSelezionata);
			b.putExtra("tipoGestione", "EDIT");
			startActivity(b);
			break;
		case R.id.eliminaEsportati:
			apriDialogoConfermaEliminazione(true);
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
			az = super.onMenuItemSelected(featureId, item);
		}
		return az;
	}

	public void marcaEsportato() {
		// Sets the flag to 1 on the stored row only; requery refreshes the current adapter without
		// replacing it.
		db.execSQL("UPDATE DIARIO_ATTIVITA SET IND_STATO_EXPORT ='" + 1 + "' " + "WHERE _id =" + idRigaSelezionata);
		cAtt.requery();
	}
	
	public void marcaNonEsportato() {
		db.execSQL("UPDATE DIARIO_ATTIVITA SET IND_STATO_EXPORT ='" + 0 + "' " + "WHERE _id =" + idRigaSelezionata);
		cAtt.requery();
	}
	
	public void marcaTuttiEsportati() {
		// Has no WHERE clause, so it changes every row in the table, including rows hidden by the
		// current limit.
		db.execSQL("UPDATE DIARIO_ATTIVITA SET IND_STATO_EXPORT ='" + 1 + "' ");
		cAtt.requery();
	}
	
	public void marcaTuttiNonEsportati() {
		db.execSQL("UPDATE DIARIO_ATTIVITA SET IND_STATO_EXPORT ='" + 0 + "' ");
		cAtt.requery();
	}

	private void nuovoDiario() {
		Intent c = new Intent(this, DiarioAttivitaEdit.class);
		// A new entry is sent with id -1, mode NEW and the current time as a Calendar extra.
		dataCal = Calendar.getInstance();
		c.putExtra("idDiarioAttivita", -1);
		c.putExtra("tipoGestione", "NEW");
		c.putExtra("data", dataCal);
		startActivity(c);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_lista_diari, menu);
		AdapterContextMenuInfo rigaSelezionata = (AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(getString(R.string.diari_attivita));
		// Stores the pressed row's id and view here, before the user picks a menu item.
		idRigaSelezionata = (int) rigaSelezionata.id;
		item = rigaSelezionata.targetView;
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_elimina_esportati, menu);
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// A plain tap skips the context menu and opens the editor in EDIT mode for that row.
		idRigaSelezionata = (int) id;
		Intent b = new Intent(this, DiarioAttivitaEdit.class);

		b.putExtra("idDiarioAttivita", idRigaSelezionata);
		b.putExtra("tipoGestione", "EDIT");
		startActivity(b);
	}

	protected void onDestroyDiarioAttivitaLista() {
		super.onDestroy();

		// Relies on cAtt having been set by caricaDiari during onResume.
		cAtt.close();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Reloading on every resume makes changes saved in DiarioAttivitaEdit appear on return.
	 */
	protected void onResumeDiarioAttivitaLista() {
		super.onResume();

		caricaDiari();
		titolo();
	}

	/**
	 * esportati picks the target. true deletes every row whose IND_STATO_EXPORT is 1. false
	 * deletes the row stored in idRigaSelezionata and item.
	 */
	public void apriDialogoConfermaEliminazione(final boolean esportati) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(esportati ? R.string.warning_elimina_diari_esportati : R.string.warning_elimina_diario)).setTitle(R.string.elimina).setIcon(android.R.drawable.ic_menu_help).setCancelable(true).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		}).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// For one row, confirming only starts the animation on the long-pressed row; the
				// animation listener does the delete. The exported rows are deleted at once.
				if (esportati) {
					db.delete("DIARIO_ATTIVITA", "IND_STATO_EXPORT = ?", new String[] { "1" });
					cAtt.requery();
					// Recounts after the bulk delete so the title matches the table.
					titolo();
				} else {
					item.startAnimation(itemDelete);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Deletes by _id, then requeries the list and recounts the title.
	 */
	private void eliminaVoceDiario(int idVoceDiario) {
		db.delete("DIARIO_ATTIVITA", "_id=" + idVoceDiario, null);
		cAtt.requery();
		titolo();

	}

	/**
	 * Counts the whole table, not only the shown rows. With 42 rows and the 10-row limit the list
	 * shows 10 and the title ends in "(42)". COUNT always yields one row, so moveToFirst has a row
	 * to read.
	 */
	private void titolo() {
		int totDiari = 0;
		Cursor totali = db.rawQuery(("SELECT COUNT(_id) AS NUM_DIARI FROM DIARIO_ATTIVITA"), null);
		totali.moveToFirst();
		totDiari = totali.getInt(totali.getColumnIndex("NUM_DIARI"));
		tvTitolo.setText(getString(R.string.diari_attivita) + " (" + totDiari + ")");
		totali.close();
	}

	/**
	 * Takes a View so it matches the android:onClick handler signature.
	 */
	public void nuovo(View view) {
		nuovoDiario();
	}

	/**
	 * filtroEsportati stays empty, so every row with a DATA is exported whatever its export flag.
	 */
	public void exportCsv(View view) {
		String filtroEsportati ="";
		
		String selectDiari = "SELECT"
				+" DATA , ORA_INIZIO , ORA_FINE , IND_TIPO_ATT , DES , TMP_DURATA_DES"
				+" FROM DIARIO_ATTIVITA";
		
		// The field list and the alias list are both semicolon-separated and must keep the same
		// six columns in the same order.
		String campi=" DATA ; ORA_INIZIO ; ORA_FINE ; IND_TIPO_ATT ; DES ; TMP_DURATA_DES ";
		
		String alias = " DATA as [" + getString(R.string.data) + "] ; "
		+ "ORA_INIZIO as [" + getString(R.string.ora_inizio) + "] ;"
		+ "ORA_FINE as [" + getString(R.string.ora_fine) + "] ;"
		+ "IND_TIPO_ATT as [" + getString(R.string.tipi_attivita) + "] ;"
		+ "DES as [" + getString(R.string.descrizione) + "] ;"
		+ "TMP_DURATA_DES as [" + getString(R.string.durata) + "] ";
		
		ExportCsv csv = new ExportCsv(this);
		// The WHERE and ORDER BY are appended after colonneInLingua has rewritten the column part.
		// Rows with null DATA are dropped and the rest come out oldest first.
		selectDiari = csv.colonneInLingua(selectDiari, campi, alias) + filtroEsportati
		+" WHERE DATA NOT NULL ORDER BY DATA";
		
		DialogoExportCsv invioCsvInMail = new DialogoExportCsv(this,selectDiari, "ATTIVITA");
		invioCsvInMail.dialogoInviaMail().show();	
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Kiwi gets the result first, and the platform handles it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		// The activity's own setup runs before Kiwi.onCreate.
		onCreateDiarioAttivitaLista(bundle);
		Kiwi.onCreate(this, true);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		// A dialog from Kiwi takes precedence, and null falls back to the platform.
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onDestroy() {
		// Closes the cursor and database before Kiwi is told of the destroy.
		onDestroyDiarioAttivitaLista();
		Kiwi.onDestroy(this);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
   
	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onResume() {
		// Reloads the list and title before Kiwi.onResume.
		onResumeDiarioAttivitaLista();
		Kiwi.onResume(this);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
   
}
