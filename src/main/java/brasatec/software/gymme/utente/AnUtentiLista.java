/*
 * Shows every row of UTENTI ordered by _id with name and email, in one of two modes taken from the
 * tipoGestione extra. In EDIT, the default, tapping a user opens AnUtenteEdit for that id and a
 * button opens it for a new user; in PICK, the tap returns the id and name as the result and
 * finishes, and Back returns id 0 and an empty name. The database stays open from create to
 * destroy and the list is queried again on every resume, so changes made in AnUtenteEdit appear on
 * return. Each lifecycle override runs the screen's own helper and then the matching Kiwi hook.
 */
package brasatec.software.gymme.utente;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * Utenti della modalita' personal trainer. Con "tipoGestione" EDIT un utente si apre in
 * AnUtenteEdit; con PICK l'utente scelto torna al chiamante ("idUtente", "nomeUtente").
 */
public class AnUtentiLista extends ListActivity {

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor utenti;
	private SimpleCursorAdapter adapter;
	private Opzioni opzioni;
	private View schermata;
	private TextView tvTitolo;

	// EDIT o PICK
	private String tipoGestione = "EDIT";

	protected void onCreateAnUtentiLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.an_utenti_lista);
		schermata = findViewById(R.id.llMaschera);

		// Both checks are needed: getExtras is null when the intent carries no extras at all.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("tipoGestione") != null)
			tipoGestione = getIntent().getExtras().getString("tipoGestione");

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		if (tipoGestione.equals("PICK"))
			tvTitolo.setText(getString(R.string.utente_scegli));

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		listaUtenti();
	}

	/** lista degli utenti, il principale per primo */
	private void listaUtenti() {
		// _id is selected because SimpleCursorAdapter requires it; it is also the id the row click
		// receives.
		utenti = db.rawQuery("SELECT _id, DES_NOME, EMAIL FROM UTENTI ORDER BY _id", null);
		adapter = new SimpleCursorAdapter(this, R.layout.an_utenti_lista_riga, utenti,
				new String[] { "DES_NOME", "EMAIL" }, new int[] { R.id.tvNome, R.id.tvEmail }, 0);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (tipoGestione.equals("PICK")) {
			Intent data = new Intent();
			// The id passed to the click is the row's _id, narrowed to int; the name is read again
			// through the open db rather than from the cursor.
			data.putExtra("idUtente", (int) id);
			data.putExtra("nomeUtente", opzioni.nomeUtente((int) id, db));
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent i = new Intent(this, AnUtenteEdit.class);
			i.putExtra("tipoGestione", "EDIT");
			i.putExtra("idUtente", (int) id);
			startActivity(i);
		}
	}

	/** nuovo utente: AnUtenteEdit lo inserisce all'uscita */
	public void nuovoUtente(View view) {
		Intent i = new Intent(this, AnUtenteEdit.class);
		i.putExtra("tipoGestione", "NEW");
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// i chiamanti in PICK leggono sempre gli extra: nome vuoto e id 0 lasciano l'utente attuale
		if (tipoGestione.equals("PICK")) {
			Intent data = new Intent();
			data.putExtra("idUtente", 0);
			data.putExtra("nomeUtente", "");
			setResult(RESULT_CANCELED, data);
		}
		// super.onBackPressed finishes the activity, so setResult has to be called before it.
		super.onBackPressed();
	}

	protected void onResumeAnUtentiLista() {
		super.onResume();
		// al ritorno da AnUtenteEdit la lista mostra le modifiche e gli utenti nuovi (changeCursor
		// chiude il cursore precedente)
		utenti = db.rawQuery("SELECT _id, DES_NOME, EMAIL FROM UTENTI ORDER BY _id", null);
		// changeCursor also closes the cursor this replaces.
		adapter.changeCursor(utenti);
	}

	protected void onDestroyAnUtentiLista() {
		super.onDestroy();
		// Closed in order cursor, database, helper.
		utenti.close();
		db.close();
		sqliteHelper.close();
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
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			// Shares the llMaschera layout found when the screen was created.
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first; only when it returns false does the normal handling run.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		onCreateAnUtentiLista(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		// Kiwi may supply a dialog for this id; otherwise the platform default is used.
		return dialog != null ? dialog : super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		// Own cleanup, which calls super.onDestroy, runs before the Kiwi hook.
		onDestroyAnUtentiLista();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeAnUtentiLista();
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
