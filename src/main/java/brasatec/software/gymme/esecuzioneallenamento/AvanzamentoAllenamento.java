/*
 * Shows the progress of one scheda: a list with one row per exercise, each with a "done of total"
 * series text and a finished flag computed in SQL. A header shows the scheda's total series done,
 * the series total and an integer percentage. The scheda id arrives as "_id_scheda". The database
 * and the list cursor stay open while the activity lives and are closed in onDestroy. Rows are
 * drawn by AdapterAvanzamentoAllenamento from the cursor's columns.
 */
package brasatec.software.gymme.esecuzioneallenamento;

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
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * Avanzamento della scheda in esecuzione: un rigo per esercizio, con il fatto dell'esercizio e
 * quante delle sue serie sono state fatte. Riceve "_id_scheda".
 */
public class AvanzamentoAllenamento extends ListActivity {

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor esercizi;
	private AdapterAvanzamentoAllenamento listaEsercizi;
	private Opzioni opzioni;
	private View schermata;
	private TextView tvPercAvanzamento;
	private int idScheda;

	protected void onCreateAvanzamentoAllenamento(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.avanzamento_allenamento);
		schermata = findViewById(R.id.llMaschera);
		tvPercAvanzamento = (TextView) findViewById(R.id.tvPercAvanzamento);

		sqliteHelper = new GymmeDB(this);
		// Kept in a field because the cursor built from it feeds the list until onDestroy.
		db = sqliteHelper.getWritableDatabase();

		idScheda = getIntent().getExtras().getInt("_id_scheda");
		caricaEsercizi();
	}

	/**
	 * Bind arguments follow the placeholders in order: first the label text inside SERIE_DES, then
	 * the scheda id. SERIE_FINITE also requires at least one series, so an exercise with none
	 * never counts as finished, even though 0 equals 0.
	 */
	private void caricaEsercizi() {
		// SERIE_DES: "fatte serie_fatte_su totali"; SERIE_FINITE = '1' quando tutte le serie
		// dell'esercizio sono fatte
		esercizi = db.rawQuery("SELECT E._id, E.PRG_ESER, E.DES_ESER, E.FLG_DONE, "
				+ "(SELECT count(*) FROM ALLENAMENTI_SERIE S WHERE S._id_esercizio = E._id AND S.FLG_DONE = 1) "
				+ "|| ' ' || ? || ' ' || "
				+ "(SELECT count(*) FROM ALLENAMENTI_SERIE S WHERE S._id_esercizio = E._id) AS SERIE_DES, "
				+ "CASE WHEN (SELECT count(*) FROM ALLENAMENTI_SERIE S WHERE S._id_esercizio = E._id AND S.FLG_DONE = 1) "
				+ "= (SELECT count(*) FROM ALLENAMENTI_SERIE S WHERE S._id_esercizio = E._id) "
				+ "AND (SELECT count(*) FROM ALLENAMENTI_SERIE S WHERE S._id_esercizio = E._id) > 0 "
				+ "THEN '1' ELSE '0' END AS SERIE_FINITE "
				+ "FROM ALLENAMENTI_ESERCIZI E WHERE E._id_scheda = ? ORDER BY E.PRG_ESER",
				new String[] { getString(R.string.serie_fatte_su), String.valueOf(idScheda) });
		// The adapter keeps using the cursor, so it is closed only in
		// onDestroyAvanzamentoAllenamento.
		listaEsercizi = new AdapterAvanzamentoAllenamento(this, esercizi);
		setListAdapter(listaEsercizi);

		int totali = EsecuzioneUtil.serieTotaliScheda(db, idScheda);
		int fatte = EsecuzioneUtil.serieFatteScheda(db, idScheda);
		// Integer percentage, truncated: 7 of 12 series gives 700 / 12 = 58. A scheda with no
		// series shows 0 rather than dividing by zero.
		int perc = totali > 0 ? fatte * 100 / totali : 0;
		tvPercAvanzamento.setText(fatte + " " + getString(R.string.serie_fatte_su) + " " + totali + " (" + perc + getString(R.string.perc) + ")");
	}

	/**
	 * Called from onDestroy in place of super.onDestroy. The cursor is closed before the database
	 * it came from, and the database before the helper.
	 */
	protected void onDestroyAvanzamentoAllenamento() {
		super.onDestroy();
		if (esercizi != null) esercizi.close();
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
			// Shares a screenshot of the llMaschera view.
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that Kiwi handles is not passed on to the superclass.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateAvanzamentoAllenamento(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		// super.onDestroy is reached through onDestroyAvanzamentoAllenamento, before
		// Kiwi.onDestroy.
		onDestroyAvanzamentoAllenamento();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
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
