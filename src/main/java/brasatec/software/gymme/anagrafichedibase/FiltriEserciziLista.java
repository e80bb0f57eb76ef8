/*
 * Lists the saved filters of one type from FILTRI_AVANZATI and lets the user pick one or delete
 * one. The "tipo" extra drives both the query and the title, which shows the row count. A tap
 * plays an edit animation on the row and, when it ends, returns the row id as "id" and closes. A
 * long press records the row, and the delete menu item asks for confirmation before a delete
 * animation whose end removes the row and refreshes list and title. refId and item carry the
 * chosen row between these callbacks, and back returns an empty "TipoAttivita" instead.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class FiltriEserciziLista extends ListActivity {

	private Opzioni opzioni;
	private View schermata;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;

	private TextView tvNuovo;
	private TextView tvTitolo;
	/**
	 * Played on a tapped row; its end listener sends the result and closes the screen.
	 */
	private Animation itemEdit;

	/*
	 * (Codici campi parametro della lista) - [INTENT EXTRA: ARRIVA] 
	 * tipo = tipologia di filtri.
	 * 
	 * - [INTENT EXTRA: RITORNA] 
	 * id = identificativo del record selezionato 
	 * TipoAttivita = "" all'uscita con il tasto indietro
	 * [l'eliminazione di un record avviene sulla maschera attuale]
	 */

	private Cursor listaFiltri;
	private AdapterFiltriEsercizi lista;
	/**
	 * Id of the last tapped or long-pressed row, read by both animation end listeners; -1 until
	 * either event occurs.
	 */
	private int refId = -1;
	private Animation itemDelete;
	/**
	 * Row view to animate, set together with refId.
	 */
	private View item;
	/**
	 * Filter type from the intent, used as the query parameter and to choose the title.
	 */
	private String tipo = "";

	/**
	 * bundle runs first because the query in lista and the title need tipo; init and lista run
	 * before titolo, which uses tvTitolo and listaFiltri.
	 */
	protected void onCreateFiltriEserciziLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Nasconde titolo activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Recupera le opzioni utente
		opzioni = new Opzioni(this);

		// Imposta orientamento
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		// Imposta le animazioni di chiusura/apertura della maschera attuale
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;

		setContentView(R.layout.filtri_esercizi_lista);

		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		/*
		 * Recupero parametri
		 */

		bundle();

		init();

		lista();

		titolo();

	}

	// METODI PROPRI

	private void bundle() {
		// The extras must exist; a missing "tipo" gives null, which titolo then dereferences.
		tipo = this.getIntent().getExtras().getString("tipo");
	}

	private void titolo() {

		// Any type other than "ESERCIZI" gets the generator title; e.g. 3 matching rows give the
		// filtri_esercizi string followed by " (3)".
		if (tipo.equals("ESERCIZI")) {
			tvTitolo.setText(getString(R.string.filtri_esercizi) + " ("
					+ listaFiltri.getCount() + ")");

		} else { // TODO CASO GENERATOR
			tvTitolo.setText(getString(R.string.filtri_generator) + " ("
					+ listaFiltri.getCount() + ")");
		}

		// Imposta il carattere di default per il titolo
		tvTitolo.setTypeface(Util.fontGymme(this));

		// Gradiente di colore sul testo
		Util.gradTestoArancione(tvTitolo);

	}

	private void init() {

		// Imposta la selezione del TextView nuovo
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		Typeface iconFont4 = Util.fontIcone(this);
		tvNuovo.setTypeface(iconFont4);

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);

		itemEdit = Util.animItemEdit(this);
		itemEdit.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Runs only after the tap animation ends, so the id sent is the refId stored in
				// onListItemClick.
				Intent resultIntent = new Intent();
				// Riga da leggere
				resultIntent.putExtra("id", refId);
				setResult(RESULT_OK, resultIntent);
				finish();

			}
		});

		// Eliminazione della riga selezionata
		// l'animazione risolve il problema di selezione della riga errata, dato
		// che lo spostamento e eliminazione della linea avviene in successione
		// logica
		itemDelete = Util.animItemDelete(this);
		itemDelete.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Deletes the row recorded by the long press, then requeries the cursor and
				// redraws the title so its count drops, e.g. from 3 to 2.
				db.delete("FILTRI_AVANZATI", "_id=" + refId, null);
				listaFiltri.requery();

				itemDelete.cancel();

				titolo();
			}
		});
	}

	private void lista() {
		// Recupera lista filtri
		listaFiltri = db.rawQuery("SELECT * FROM FILTRI_AVANZATI WHERE TIPO = ?"
				+ " AND ULTIMO ='0' ORDER BY DES_FILTRO",
				new String[] { tipo });

		// The activity manages the cursor's lifecycle, deactivating it on stop and requerying it
		// on restart.
		startManagingCursor(listaFiltri);

		// Collega la colonna della tabella con il TextView specificato nel file
		// di formato.
		lista = new AdapterFiltriEsercizi(this, listaFiltri);

		setListAdapter(lista);

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		/*
		 * Recupero parametri della lista Controllo se selezionare o edit
		 * Recupera id
		 */

		refId = (int) id;
		item = v;

		item.startAnimation(itemEdit);

		lista.setIdSelezionato((int) id);

	}

	// CONTROLLI DI SISTEMA

	@Override
	public void onBackPressed() {

		Intent resultIntent = new Intent();

		// Back sets only an empty "TipoAttivita", so this result carries no "id" extra.
		resultIntent.putExtra("TipoAttivita", "");

		setResult(RESULT_OK, resultIntent);

		super.onBackPressed();
	}

	// Controlli sul tasto menu
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case R.id.elimina:

			// refId and item were set by onCreateContextMenu for the long-pressed row before this
			// item could be chosen.
			confermaEliminazione();

			return true;

		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata,
					this.getClass().toString(), this);

			return true;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	// Menu contestuale long click
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_elimina, menu);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		menu.setHeaderTitle(getString(R.string.tipo));

		// Records the pressed row for the later confirmation; a tap in between overwrites refId.
		refId = (int) info.id;

		item = info.targetView;
	}

	/**
	 * Closes the cursor, the database and the helper before the platform teardown.
	 */
	protected void onDestroyFiltriEserciziLista() {
		listaFiltri.close();
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}

	public void confermaEliminazione() {
		final AlertDialog.Builder b = new AlertDialog.Builder(this);

		// "No" does nothing; "Yes" only starts the delete animation on the recorded row, and the
		// delete itself happens when that animation ends.
		b.setMessage(getString(R.string.warn_elimina))
				.setTitle(R.string.elimina)
				.setIcon(android.R.drawable.ic_menu_help).setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								item.startAnimation(itemDelete);
							}
						});

		b.create().show();

	}

	/**
	 * Runs on every resume, including the first one after onCreate, so the list and the count are
	 * read again each time.
	 */
	protected void onResumeFiltriEserciziLista() {
		listaFiltri.requery();
		titolo();
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);

		return true;

	}

	// CONTROLLI SDK KIWI

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first; the platform default runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole screen setup, including super.onCreate, completes before Kiwi.onCreate is
		// called.
		onCreateFiltriEserciziLista(savedInstanceState);

		final boolean testing = true;
		Kiwi.onCreate(this, testing);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi may supply the dialog for this id; a null return falls back to the platform dialog.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Same fallback as the one-argument overload, with the args passed only to the platform
		// version.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id, args);
		}
	}

	@Override
	public void onDestroy() {
		// Cursor and database teardown runs before Kiwi is told of the destruction.
		onDestroyFiltriEserciziLista();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		// Pause, start and stop run the platform behaviour first and then notify Kiwi.
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// The list refresh, which also calls super.onResume, happens before Kiwi is notified.
		onResumeFiltriEserciziLista();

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
