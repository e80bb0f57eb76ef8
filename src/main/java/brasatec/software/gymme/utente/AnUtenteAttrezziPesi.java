/*
 * Lists the equipment of the user with _id 1 from SEGNAPESO_UTENTI, joined to TIPI_ATTREZZO for
 * the standard description, showing bar weight, added mass, multiplier and step in the chosen
 * unit. Tapping a row loads the full Attrezzo and opens AnUtenteAttrezzoEdit in EDIT mode; buttons
 * open the default-weights screen or start a NEW custom item. One writable connection opened in
 * create stays open until destroy and is queried again on every resume, so edits made in the other
 * screens show on return. Each lifecycle override runs the screen's own helper, which calls super,
 * and then the matching Kiwi hook.
 */
package brasatec.software.gymme.utente;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * Attrezzi dell'utente principale con i loro segnapeso: ogni attrezzo si apre in
 * AnUtenteAttrezzoEdit, i pesi predefiniti in AnUtentePesiEdit, e se ne possono aggiungere di
 * personalizzati.
 */
public class AnUtenteAttrezziPesi extends ListActivity {

	/**
	 * LEFT JOIN keeps custom items that have no TIPI_ATTREZZO row, and ifnull then falls back to
	 * the description stored in SEGNAPESO_UTENTI. The _id alias is there because CursorAdapter
	 * requires a column with that name.
	 */
	private static final String QUERY = "SELECT SEGNAPESO_UTENTI._id AS _id, SEGNAPESO_UTENTI.IND_TIPOATTREZZO AS IND_TIPOATTREZZO, "
			+ "ifnull(TIPI_ATTREZZO.DES_TIPOATTREZZO, SEGNAPESO_UTENTI.DES_TIPOATTREZZO) AS DES_TIPOATTREZZO, "
			+ "SEGNAPESO_UTENTI.VAL_MOLT_PESO AS VAL_MOLT_PESO, SEGNAPESO_UTENTI.VAL_PESO_ASTA AS VAL_PESO_ASTA, "
			+ "SEGNAPESO_UTENTI.VAL_MASSA_AGGIUNTIVA AS VAL_MASSA_AGGIUNTIVA, SEGNAPESO_UTENTI.VAL_PASSO AS VAL_PASSO "
			+ "FROM SEGNAPESO_UTENTI LEFT JOIN TIPI_ATTREZZO ON TIPI_ATTREZZO.IND_TIPOATTREZZO = SEGNAPESO_UTENTI.IND_TIPOATTREZZO "
			+ "WHERE SEGNAPESO_UTENTI._id_user = 1 ORDER BY SEGNAPESO_UTENTI._id";

	private GymmeDB sqliteHelper;
	/**
	 * Opened in create and kept until onDestroy; every resume queries through it.
	 */
	private SQLiteDatabase db;
	private Cursor attrezzi;
	private AdapterAttrezzi adapter;
	private Opzioni opzioni;
	/**
	 * Root layout handed to the screenshot share action.
	 */
	private View schermata;

	/**
	 * Called from onCreate before Kiwi.onCreate; it calls super.onCreate itself, so onCreate must
	 * not call it again.
	 */
	protected void onCreateAnUtenteAttrezziPesi(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		// Must come before setContentView, which the platform enforces by throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.an_utente_attrezzi_pesi);
		schermata = findViewById(R.id.llMaschera);
		TextView tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		// First cursor; onResume runs right after create and replaces it, and changeCursor closes
		// this one.
		attrezzi = db.rawQuery(QUERY, null);
		adapter = new AdapterAttrezzi(this, attrezzi);
		setListAdapter(adapter);
	}

	/** apre l'attrezzo toccato in modifica */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getItem returns the adapter's cursor moved to the tapped row, so it must be read before
		// any requery.
		Cursor c = (Cursor) adapter.getItem(position);
		Attrezzo attrezzo = new Attrezzo();
		// The row carries only the type code; Attrezzo.val gets that code and the helper before
		// the object travels in the Intent.
		attrezzo.val(sqliteHelper, c.getString(c.getColumnIndex("IND_TIPOATTREZZO")));
		attrezzo.setTIPO_GESTIONE("EDIT");
		Intent i = new Intent(this, AnUtenteAttrezzoEdit.class);
		i.putExtra("attrezzo", attrezzo);
		startActivity(i);
	}

	/** pesi predefiniti degli attrezzi standard */
	public void pesiPredefiniti(View view) {
		startActivity(new Intent(this, AnUtentePesiEdit.class));
	}

	/** nuovo attrezzo personalizzato: riceve tipo e _id al salvataggio */
	public void nuovoAttrezzo(View view) {
		Attrezzo attrezzo = new Attrezzo();
		attrezzo.setRISORSA("attrezzi_custom");
		attrezzo.setTIPO_GESTIONE("NEW");
		Intent i = new Intent(this, AnUtenteAttrezzoEdit.class);
		i.putExtra("attrezzo", attrezzo);
		startActivity(i);
	}

	/**
	 * Runs on every return to this screen, including right after onCreate.
	 */
	protected void onResumeAnUtenteAttrezziPesi() {
		super.onResume();
		// al ritorno dalle modifiche (changeCursor chiude il cursore precedente)
		attrezzi = db.rawQuery(QUERY, null);
		adapter.changeCursor(attrezzi);
	}

	protected void onDestroyAnUtenteAttrezziPesi() {
		super.onDestroy();
		// Cursor first, then database, then helper, which releases the connection last.
		attrezzi.close();
		db.close();
		sqliteHelper.close();
	}

	/** riga: icona, descrizione e segnapeso dell'attrezzo */
	private class AdapterAttrezzi extends CursorAdapter {

		AdapterAttrezzi(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.an_utente_attrezzi_pesi_riga, parent, false);
			((TextView) v.findViewById(R.id.tvIcona)).setTypeface(Util.fontIcone(context));
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			String ind = c.getString(c.getColumnIndex("IND_TIPOATTREZZO"));
			((TextView) view.findViewById(R.id.tvIcona)).setText(new Attrezzo().iconaTtf(context, ind));
			((TextView) view.findViewById(R.id.tvDescrizione)).setText(c.getString(c.getColumnIndex("DES_TIPOATTREZZO")));
			// Read per row rather than cached, so the unit follows the stored option. The values
			// are shown as stored, with the unit placed right after each number, e.g. 20kg.
			String um = opzioni.umPeso();
			((TextView) view.findViewById(R.id.tvPesi)).setText(
					getString(R.string.peso_asta) + " " + c.getString(c.getColumnIndex("VAL_PESO_ASTA")) + um
					+ ", " + getString(R.string.massa_aggiuntiva) + " " + c.getString(c.getColumnIndex("VAL_MASSA_AGGIUNTIVA")) + um
					+ ", x" + c.getString(c.getColumnIndex("VAL_MOLT_PESO"))
					+ ", " + getString(R.string.passo) + " " + c.getString(c.getColumnIndex("VAL_PASSO")) + um);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// The condividi menu holds the screenshot action handled in onMenuItemSelected.
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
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
		onCreateAnUtenteAttrezziPesi(bundle);
		// The screen is set up before the Kiwi hook runs.
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// Kiwi may supply a dialog for this id; otherwise the platform default is used.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		// Own cleanup, which calls super.onDestroy and closes the database, runs before the Kiwi
		// hook.
		onDestroyAnUtenteAttrezziPesi();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Requery and cursor swap happen before the Kiwi hook.
		onResumeAnUtenteAttrezziPesi();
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
