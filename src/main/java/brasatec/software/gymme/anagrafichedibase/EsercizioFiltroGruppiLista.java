/*
 * Shows every row of one table as a checkable list and hands the checked rows back to the filter
 * that opened it. onCreate runs the query into a cursor that stays open for the life of the
 * activity. Both conferma and the back key turn the checked positions into a result Intent through
 * scelti. The cursor, database and helper are closed in onDestroy. Subclasses change only the
 * protected fields, which must hold their values before onCreate runs.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

/**
 * Scelta multipla dei record di GRUPPI_MUSCOLARI per il filtro avanzato degli esercizi
 * (EsercizioFiltroAttrezziLista fa lo stesso con TIPI_ATTREZZO).
 *
 *  - [INTENT EXTRA: ARRIVA]
 *    tipo = ESERCIZI o GENERATOR (il filtro che apre la lista)
 *
 *  - [INTENT EXTRA: RITORNA] (sempre RESULT_OK, anche con il tasto indietro)
 *    cvGruppi = ContentValues con chiavi "1", "2", ... (posizione in lista + 1) e valore
 *                 l'_id di ogni record scelto; vuoto se non si e' scelto nulla
 *    gruppi_scelti = descrizioni dei record scelti, separate da ", "
 */
public class EsercizioFiltroGruppiLista extends ListActivity {

	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	/**
	 * Cursor behind the adapter. scelti reads it again when building the result, so it stays open
	 * until onDestroy.
	 */
	private Cursor lista;
	/**
	 * Sent back unchanged in the result, so the caller can tell which filter asked. It stays empty
	 * when the extra is missing.
	 */
	private String tipo = "";

	// Cosa si sceglie: EsercizioFiltroAttrezziLista cambia solo questi
	protected int titolo = R.string.scegli_gruppi;
	protected String query = "SELECT _id, DES_GRUPPO FROM GRUPPI_MUSCOLARI ORDER BY _id";
	protected String colonna = "DES_GRUPPO";
	protected String chiaveCv = "cvGruppi";
	protected String chiaveScelti = "gruppi_scelti";

	protected void onCreateEsercizioFiltroGruppiLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(new Opzioni(this).orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.anag_filtro_scelta_lista);

		if (getIntent().getExtras() != null && getIntent().getExtras().getString("tipo") != null)
			tipo = getIntent().getExtras().getString("tipo");

		((TextView) findViewById(R.id.tvTitolo)).setText(getString(titolo));

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		lista = db.rawQuery(query, null);

		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, lista,
				new String[] { colonna }, new int[] { android.R.id.text1 }));
		// Multiple choice mode is what makes getCheckedItemPositions in scelti report the ticked
		// rows.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/** I record scelti, come li vuole EserciziFiltroAvanzato. */
	private Intent scelti() {
		ContentValues cv = new ContentValues();
		String descrizioni = "";
		// Walks every position rather than only the checked keys, and a position never touched
		// reads as false. Example: ticking positions 0 and 2, whose _id are 1 and 3, gives cv
		// {"1"=1, "3"=3} and descriptions "A, C".
		SparseBooleanArray selezionati = getListView().getCheckedItemPositions();
		for (int posizione = 0; posizione < lista.getCount(); posizione++) {
			if (selezionati.get(posizione)) {
				lista.moveToPosition(posizione);
				cv.put(String.valueOf(posizione + 1), lista.getInt(0));
				// The separator goes only between entries, so a single choice has no trailing
				// comma and no choice leaves an empty string.
				if (descrizioni.length() > 0) descrizioni += ", ";
				descrizioni += lista.getString(1);
			}
		}
		Intent risultato = new Intent();
		risultato.putExtra(chiaveCv, cv);
		risultato.putExtra(chiaveScelti, descrizioni);
		risultato.putExtra("tipo", tipo);
		return risultato;
	}

	/**
	 * Returns the checked rows with RESULT_OK and closes the list.
	 */
	public void conferma(View view) {
		setResult(RESULT_OK, scelti());
		finish();
	}

	@Override
	public void onBackPressed() {
		// Il filtro legge sempre il risultato: anche uscendo con indietro si restituisce la scelta
		setResult(RESULT_OK, scelti());
		// setResult has to come before super, which finishes the activity; a result set afterwards
		// would not reach the caller.
		super.onBackPressed();
	}

	/**
	 * Releases the cursor, then the database and its helper, so scelti can no longer run after
	 * this.
	 */
	protected void onDestroyEsercizioFiltroGruppiLista() {
		super.onDestroy();
		lista.close();
		db.close();
		sqliteHelper.close();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi handles the result first, and super only runs if Kiwi does not consume it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		this.onCreateEsercizioFiltroGruppiLista(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// If Kiwi supplies no dialog, the default dialog is used.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	public void onDestroy() {
		// The cleanup here calls super.onDestroy before the Kiwi hook runs.
		this.onDestroyEsercizioFiltroGruppiLista();
		Kiwi.onDestroy(this);
	}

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
