/*
 * Lists the logged sets of one exercise, newest session first, in a list screen. onCreate runs
 * onCreateUltimeEsecEser, which opens the database, reads the exercise passed as the serializable
 * extra "DatiEsercizio", queries its sets, binds them to the adapter and sets the title. onDestroy
 * closes the cursor, database and helper. Every lifecycle callback also forwards to Kiwi after the
 * platform's handling.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

public class UltimeEsecEser extends ListActivity {
	private AdapterUltimeEsecEser listaDiari;
	private Cursor cursorDiari;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private Opzioni opzioni;
	private Esercizio esercizio = new Esercizio();
	private TextView tvTitolo;
	
	/**
	 * Order matters: the exercise must be read before caricaDiari, whose query filters on its
	 * RISORSA, and init must find tvTitolo before titolo writes to it. The launching intent must
	 * carry extras, or getExtras() is null here.
	 */
	protected void onCreateUltimeEsecEser(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		opzioni = new Opzioni(this);
	    setRequestedOrientation(opzioni.orientamentoLayoutParametro());
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.ultime_esec_lista);
		
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		
		esercizio = (Esercizio) getIntent().getExtras().getSerializable("DatiEsercizio");
		
		init();
		caricaDiari();

		titolo();
	}
	
	private void init() {
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
	}
	
	// Carica la lista dei diari
	private void caricaDiari() {
		// Each set row is joined to its exercise entry and that entry's session date. Because the
		// WHERE clause tests DIARIO_ESERCIZI.RISORSA, sets with no matching exercise row are
		// dropped despite the LEFT JOIN. Sorting by date descending, then exercise order, then set
		// number keeps each session's sets together and in order.
		cursorDiari = db.rawQuery("SELECT DIARIO_SERIE._id, DIARIO_SCHEDA.DATA, DIARIO_SERIE.PRG_SERIE, DIARIO_SERIE.NUM_RIP, DIARIO_SERIE.PESO_KG, DIARIO_SERIE.IND_VAR, " +
				"DIARIO_ESERCIZI.RISORSA " +
				"FROM DIARIO_SERIE " +
				"LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER) " +
				"LEFT JOIN DIARIO_SCHEDA ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO " +
				"WHERE DIARIO_ESERCIZI.RISORSA = ? " +
				"ORDER BY DIARIO_SCHEDA.DATA DESC, DIARIO_ESERCIZI.PRG_ESER, DIARIO_SERIE.PRG_SERIE",
				new String[] { String.valueOf(esercizio.getRISORSA()) });

		listaDiari = new AdapterUltimeEsecEser(this,cursorDiari);

		setListAdapter(listaDiari);
		registerForContextMenu(getListView());
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Called from onDestroy; the cursor is closed before the database it reads from, and is
	 * null-checked because it is only set by caricaDiari.
	 */
	protected void onDestroyUltimeEsecEser() {
		super.onDestroy();
		if (cursorDiari != null) {
			cursorDiari.close();
		}
		db.close();
		sqliteHelper.close();
	}
	
	private void titolo() {
		tvTitolo.setText(esercizio.getDES_ESER());
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Kiwi gets the result first; the platform handler runs only when Kiwi reports it did not
		// handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		onCreateUltimeEsecEser(bundle);
		Kiwi.onCreate(this, true);
		
	}
	
	@Override
	public Dialog onCreateDialog(final int id) {
		// Kiwi builds the dialogs whose ids it knows; any other id falls back to the platform.
		final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		return kiwiDialog != null ? kiwiDialog : super.onCreateDialog(id);
	}
	
	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		return kiwiDialog != null ? kiwiDialog : super.onCreateDialog(id, args);
	}
	
	@Override
	public void onDestroy() {
		// onDestroyUltimeEsecEser calls super.onDestroy and releases the database before Kiwi is
		// notified.
		onDestroyUltimeEsecEser();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Kiwi.onStop(this);
	}
}
