/*
 * Shows one month of workout diary entries in a grid, marking the days that have a DIARIO_SCHEDA
 * record and showing monthly totals. The shared Calendar mese holds the displayed month. It starts
 * from the "date" intent extra, and the previous and next buttons move it and then call
 * refreshCalendar. calendarUpdater, posted to the main thread, reloads the marked days and the
 * per-day volume data from the database into the adapter, while totali rewrites the summary line.
 * Tapping a day that has a record opens DiarioAllenamentiEdit for it, and lifecycle callbacks hand
 * over to Kiwi after the activity's own work.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.ArrayList;
import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class CalendarioAllenamenti extends Activity {
	SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	SchedaDiario datiSchedaDiario = new SchedaDiario();
	private VolumiDurata volumiDurata;
	private ContentValues cvDati;
	private TextView tvTotali, lun, mar, mer, gio, ven, sab, dom;
	private View schermata;

	public Calendar mese;
	public AdapterCalendarioAllenamenti adapter;
	public Handler handler;
	public ArrayList<String> dateSchede;
	/**
	 * Two-digit day-of-month strings such as "05" for the shown month that have at least one diary
	 * record; datiDiari fills it and the adapter receives it.
	 */
	public ArrayList<String> dateConElementi;

	/**
	 * Clears the previous month's data before datiDiari refills it, so days from the last shown
	 * month do not stay marked; datiDiari replaces cvDati with a fresh object, which the adapter
	 * receives afterwards.
	 */
	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			dateSchede.clear();
			dateConElementi.clear();
			cvDati.clear();
			datiDiari();
			adapter.setItems(dateConElementi);			
			adapter.setVolumiDurate(cvDati);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The order matters here. mese must exist before onNewIntent sets it from the intent, and
	 * cvDati, volumiDurata and the adapter must exist before calendarUpdater runs. handler.post
	 * defers that run until this method has returned on the main thread, so the grid fills after
	 * the listeners and totali are set up.
	 */
	public void onCreateCalendarioAllenamenti(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.calendario_mensile_all);
		 		 
		 schermata = findViewById(R.id.llMaschera);
		 
		 sqliteHelper = new GymmeDB(this);
		 db = sqliteHelper.getWritableDatabase();
		 
		 mese = Calendar.getInstance();
		 
		 onNewIntent(getIntent());
		 
		 dateConElementi = new ArrayList<String>();
		 dateSchede = new ArrayList<String>();
		 cvDati = new ContentValues();
		 volumiDurata = new VolumiDurata(db);
		 adapter = new AdapterCalendarioAllenamenti(this, mese);

		 GridView grigliaMese = (GridView) findViewById(R.id.calendario);
		 grigliaMese.setAdapter(adapter);
		 tvTotali = (TextView) findViewById(R.id.tvTotali);
		 handler = new Handler();
		 handler.post(calendarUpdater);

		 giorniSettimana();

		 TextView tvMeseVisualizzato = (TextView) findViewById(R.id.tvMeseVisualizzato);
		 tvMeseVisualizzato.setText(android.text.format.DateFormat.format("MMMM yyyy", mese));

		 TextView previous = (TextView) findViewById(R.id.previous);

		 previous.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // At the lowest month (January) the calendar wraps to the highest month of the
				 // year before, on day 1, so January 2024 becomes December 2023. Otherwise only
				 // the month field goes down by one.
				 if (mese.get(Calendar.MONTH) == mese.getActualMinimum(Calendar.MONTH)) {
					 mese.set(
							 (mese.get(Calendar.YEAR) - 1), mese.getActualMaximum(Calendar.MONTH), 1);
				 } else {
					 mese.set(Calendar.MONTH, mese.get(Calendar.MONTH) - 1);
				 }
				 refreshCalendar();
			 }
		 });

		 TextView next = (TextView) findViewById(R.id.next);
		 next.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Mirror of the previous button: December 2024 becomes January 2025, day 1.
				 if (mese.get(Calendar.MONTH) == mese.getActualMaximum(Calendar.MONTH)) {
					 mese.set(
							 (mese.get(Calendar.YEAR) + 1), mese.getActualMinimum(Calendar.MONTH), 1);
				 } else {
					 mese.set(Calendar.MONTH, mese.get(Calendar.MONTH) + 1);
				 }               
				 refreshCalendar();
			 }
		 });

		 grigliaMese.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				 TextView data = (TextView) v.findViewById(R.id.date);
				 // Blank cells, whose date text is empty, are ignored.
				 if (data instanceof TextView && !data.getText().equals("")) {
					 Cursor diarioScheda;
					 String giorno = data.getText().toString();
					 // Pads the day to two digits so the query matches the stored yyyy-MM-dd form:
					 // day "5" in March 2024 gives '2024-03-05'.
					 if (giorno.length() == 1) {
						 giorno = "0" + giorno;
					 }
					 diarioScheda = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE DATA = '" + android.text.format.DateFormat.format("yyyy-MM", mese) + "-" + giorno + "'", null);
					 // Only the first matching record is loaded, and nothing opens when the day
					 // has no record.
					 if (diarioScheda.getCount() > 0)
					 {
						 diarioScheda.moveToFirst();
						 datiSchedaDiario.valorizzaCampiDaRecord(diarioScheda);
						 // Apre Diario Edit

						 Intent i = new Intent(CalendarioAllenamenti.this, DiarioAllenamentiEdit.class);
						 i.putExtra("datiSchedaDiario", datiSchedaDiario);
						 startActivity(i);
					 }
					 diarioScheda.close();
				 }
			 }
		 });

		 totali();
	}

	/**
	 * Rebuilds the adapter's day cells for the new mese first. It then posts calendarUpdater to
	 * reload the marked days and volumes, and finally updates the title and the totals.
	 */
	public void refreshCalendar() {
		TextView tvMeseVisualizzato = (TextView) findViewById(R.id.tvMeseVisualizzato);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater);

		tvMeseVisualizzato.setText(android.text.format.DateFormat.format("MMMM yyyy", mese));
		totali();
	}

	/**
	 * Counts the records whose DATA starts with the shown "yyyy-MM" and turns the count into a
	 * percentage of a 30-day month: 6 records give 6/30*100, shown as 20.0 in the default locale's
	 * number format. The volume total comes from VolumiDurata for the same month prefix.
	 */
	private void totali(){
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE DATA LIKE '" + android.text.format.DateFormat.format("yyyy-MM", mese) + "%'", null);
		int numSchede = c.getCount();
		c.close();
		tvTotali.setText(String.valueOf(numSchede)
				+" "+ getString(brasatec.software.gymme.R.string.diari) +" = "+ String.format("%.1f", (numSchede/30.0)*100) + "%  "+ getString(brasatec.software.gymme.R.string.volume) +" = "+ volumiDurata.volumeTotMese(android.text.format.DateFormat.format("yyyy-MM", mese).toString()));
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Expects "year-month-day" with a zero-based month, the same numbering Calendar.set uses,
		// so "2024-2-15" sets 15 March 2024. A missing extra, or a string with fewer than three
		// parts, throws.
		String[] dateArr = intent.getStringExtra("date").split("-");
		mese.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
	}

	/**
	 * Replaces cvDati with the month's per-day volume data, then collects the two-character day
	 * (Substr(DATA,9,2)) of each record in the shown year and month. Rows come newest first, and a
	 * day with several records is added once per record.
	 */
	private void datiDiari(){
		cvDati = volumiDurata.livVolSessMensili(mese);

		int contatore = 1, dateConDiari;
		Cursor c3 = db.rawQuery("SELECT _id , DATA , Substr(DATA,9,2) AS GIORNO , Substr(DATA,6,2) AS MESE , Substr(DATA,1,4) AS ANNO " +
				" FROM DIARIO_SCHEDA " +
				" WHERE Substr(DATA,1,4)='"+ mese.get(Calendar.YEAR) +"' AND "+
				" Substr(DATA,6,2) = '"+ mese() 
				+"' ORDER BY DATA DESC", 
				null);

		dateConDiari = c3.getCount();

		if(dateConDiari>0){
			c3.moveToFirst();
			// contatore counts the rows read, so the loop stops after the last of the dateConDiari
			// rows.
			do {
				dateConElementi.add(c3.getString(c3.getColumnIndex("GIORNO")));
				c3.moveToNext();
				contatore += 1;
			}while (contatore<=dateConDiari);
		}
		c3.close();
	}
	
	/**
	 * Returns the shown month as a one-based, two-digit string for the SQL filter: Calendar.MONTH
	 * 2 (March) gives "03" and 10 gives "11".
	 */
	private String mese(){
		String numMese = String.valueOf(mese.get(Calendar.MONTH)+1);
		if (numMese.length()==1){
			numMese="0"+ numMese;
		}
		return numMese;
	}
	
	/**
	 * Fills the seven weekday headers from DataFormattata, using index 0 for lun through 6 for
	 * dom.
	 */
	private void giorniSettimana(){
		 lun = (TextView) findViewById(R.id.lun);
		 mar = (TextView) findViewById(R.id.mar);
		 mer = (TextView) findViewById(R.id.mer);
		 gio = (TextView) findViewById(R.id.gio);
		 ven = (TextView) findViewById(R.id.ven);
		 sab = (TextView) findViewById(R.id.sab);
		 dom = (TextView) findViewById(R.id.dom);

		 lun.setText(DataFormattata.giornoDellaSettimana(0, this));
		 mar.setText(DataFormattata.giornoDellaSettimana(1, this));
		 mer.setText(DataFormattata.giornoDellaSettimana(2, this));
		 gio.setText(DataFormattata.giornoDellaSettimana(3, this));
		 ven.setText(DataFormattata.giornoDellaSettimana(4, this));
		 sab.setText(DataFormattata.giornoDellaSettimana(5, this));
		 dom.setText(DataFormattata.giornoDellaSettimana(6, this));
	}
	
	/**
	 * Closes the database and its helper after the platform teardown; onDestroy calls it.
	 */
	protected void onDestroyCalendarioAllenamenti() {
		 super.onDestroy();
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
		boolean trovato = false;
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			trovato = true;
			break;

		default:
			trovato = super.onMenuItemSelected(featureId, item);
		}

		return trovato;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity's own setup runs first, then Kiwi.onCreate.
		onCreateCalendarioAllenamenti(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi gets the first chance to build the dialog, and a null result falls back to the
		// platform.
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
		onDestroyCalendarioAllenamenti();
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
