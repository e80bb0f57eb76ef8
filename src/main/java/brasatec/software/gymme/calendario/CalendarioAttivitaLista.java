/*
 * Lists what happened on one day by merging DIARIO_SCHEDA and DIARIO_ATTIVITA rows into a single
 * cursor, tagged with TIPO so the adapter and the click handler can tell them apart. The cursor is
 * rebuilt on every onResume, so an activity added or changed in DiarioAttivitaEdit shows up on
 * return. Only activity rows open for editing; workout rows are shown but do nothing on click. The
 * database opened in onCreate and the current cursor are closed in onDestroy.
 */
package brasatec.software.gymme.calendario;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.attivita.DiarioAttivitaEdit;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

/**
 * Cio' che e' stato fatto in un giorno ("data", "yyyy-MM-dd", per "idUtente"), aperto dal
 * calendario delle attivita': i diari di allenamento e le attivita' del diario, per ora di inizio.
 * Un'attivita' si apre in DiarioAttivitaEdit; "nuovo" aggiunge un'attivita' in quel giorno.
 */
public class CalendarioAttivitaLista extends ListActivity {

	/** TIPO delle righe: allenamento (DIARIO_SCHEDA) o attivita' (DIARIO_ATTIVITA) */
	static final int ALLENAMENTO = 1, ATTIVITA = 2;

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	/**
	 * Replaced on each reload, and caricaGiorno closes the previous one first.
	 */
	private Cursor cGiorno;
	private Opzioni opzioni;
	private View schermata;
	private TextView tvTitolo, tvNuovo;

	private String data;
	private int idUtente;

	protected void onCreateCalendarioAttivitaLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;

		setContentView(R.layout.calendario_attivita_lista);
		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		// data must be present in the yyyy-MM-dd form, since it is both the query parameter and
		// the input to the date formatting.
		data = getIntent().getExtras().getString("data");
		// Defaults to 1 when absent.
		idUtente = getIntent().getExtras().getInt("idUtente", 1);

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		tvTitolo.setText(DataFormattata.dataLocale(data, this));
		Util.gradTestoArancione(tvTitolo);
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));
	}

	protected void onResumeCalendarioAttivitaLista() {
		super.onResume();
		caricaGiorno();
	}

	private void caricaGiorno() {
		if (cGiorno != null) cGiorno.close();
		// Both branches return the same seven columns in the same order, as UNION ALL needs;
		// workouts get ID_ICONA 0 and DES_SCHEDA as TITOLO. The ORDER BY applies to the merged
		// rows, so workouts and activities interleave by start time.
		cGiorno = db.rawQuery(
				"SELECT _id, " + ALLENAMENTO + " AS TIPO, DES_SCHEDA AS TITOLO, DES_ALL AS DETTAGLIO, "
				+ "ORA_INIZIO, ORA_FINE, 0 AS ID_ICONA FROM DIARIO_SCHEDA WHERE DATA = ? "
				+ "UNION ALL "
				+ "SELECT _id, " + ATTIVITA + " AS TIPO, IND_TIPO_ATT AS TITOLO, DES AS DETTAGLIO, "
				+ "ORA_INIZIO, ORA_FINE, ID_ICONA FROM DIARIO_ATTIVITA WHERE DATA = ? "
				+ "ORDER BY ORA_INIZIO",
				new String[] { data, data });
		// A new adapter each time, bound to the cursor just opened.
		setListAdapter(new AdapterGiorno(this, cGiorno));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter's item is the cursor moved to that row.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		if (c.getInt(c.getColumnIndex("TIPO")) == ATTIVITA) {
			Intent intent = new Intent(this, DiarioAttivitaEdit.class);
			intent.putExtra("idDiarioAttivita", c.getInt(c.getColumnIndex("_id")));
			intent.putExtra("tipoGestione", "EDIT");
			startActivity(intent);
		}
	}

	public void nuovo(View view) {
		Intent intent = new Intent(this, DiarioAttivitaEdit.class);
		// -1 marks that there is no existing row, and the date string is turned into a Calendar
		// for the new entry.
		intent.putExtra("idDiarioAttivita", -1);
		intent.putExtra("tipoGestione", "NEW");
		intent.putExtra("data", DataFormattata.dataStringToCalendar(data));
		startActivity(intent);
	}

	/** Righe del giorno: icona, titolo (con il dettaglio) e orario. */
	private static class AdapterGiorno extends CursorAdapter {

		AdapterGiorno(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.calendario_attivita_lista_riga, parent, false);
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			// nullToString keeps null columns from showing as text, and an empty detail adds
			// nothing.
			String titolo = Util.nullToString(c.getString(c.getColumnIndex("TITOLO")));
			String dettaglio = Util.nullToString(c.getString(c.getColumnIndex("DETTAGLIO")));
			boolean allenamento = c.getInt(c.getColumnIndex("TIPO")) == ALLENAMENTO;
			// Example: a workout row with TITOLO "A" and DETTAGLIO "B" reads as the workout label
			// followed by " A - B"; an activity row has no label.
			if (allenamento) titolo = context.getString(R.string.mis_allenamento) + " " + titolo;
			if (!dettaglio.equals("")) titolo = titolo + " - " + dettaglio;
			((TextView) v.findViewById(R.id.tvDescrizione)).setText(titolo);

			String ora = Util.nullToString(c.getString(c.getColumnIndex("ORA_INIZIO")));
			String fine = Util.nullToString(c.getString(c.getColumnIndex("ORA_FINE")));
			((TextView) v.findViewById(R.id.tvOrario)).setText(fine.equals("") ? ora : ora + " - " + fine);

			ImageView ivTipo = (ImageView) v.findViewById(R.id.ivTipo);
			// Workouts always use the app icon, while activities use the icon chosen by ID_ICONA.
			if (allenamento) ivTipo.setImageResource(R.drawable.icona_app);
			else ivTipo.setImageDrawable(Util.iconaTipoAttivita(c.getInt(c.getColumnIndex("ID_ICONA")), context));
		}
	}

	protected void onDestroyCalendarioAttivitaLista() {
		super.onDestroy();
		// cGiorno can still be null if the activity is destroyed before its first onResume.
		if (cGiorno != null) cGiorno.close();
		db.close();
		sqliteHelper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.invia_screenshot) {
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateCalendarioAttivitaLista(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyCalendarioAttivitaLista();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// The list is loaded here rather than in onCreate, so it is current after any screen
		// opened from it closes.
		onResumeCalendarioAttivitaLista();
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
