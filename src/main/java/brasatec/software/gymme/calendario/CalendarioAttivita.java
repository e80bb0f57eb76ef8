/*
 * Shows a month grid of the days that have rows in CAL_ATTIVITA for one user, and lets the user
 * move between months or open one day's list. onCreate runs onCreateCalendarioAttivita, which
 * opens the database, reads the start date and user from the launching intent, builds the adapter
 * and posts calendarUpdater. That runnable calls datiDiari to refill the shared day list and
 * per-day counts, then hands them to the adapter. The previous and next buttons change mese and
 * call refreshCalendar, which repeats this. Each lifecycle override runs the screen's own step and
 * then forwards the event to Kiwi.
 */
package brasatec.software.gymme.calendario;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.ArrayList;
import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class CalendarioAttivita extends Activity {
	
	private SQLiteDatabase db;
	/**
	 * Month on show; the query, the header text, the adapter and the tapped-day date all read this
	 * one shared instance.
	 */
	public Calendar mese;
	public AdapterCalendarioAttivita adapter;
	public Handler handler;
	/**
	 * dateConElementi holds the two-digit day strings of the shown month that have activity rows.
	 */
	public ArrayList<String> dateConElementi, dateAttivita; 
	private ContentValues cvDati;
	private DatiCalendarioAttivita datiCalendarioAttivita;
	private GymmeDB sqliteHelper;
	private Opzioni opzioni;
	private TextView lun, mar, mer, gio, ven, sab, dom;
	private View schermata;
	
	/**
	 * Starts at 1 and is replaced by the "idUtente" extra in onNewIntent, which also uses 1 when
	 * the extra is absent.
	 */
	int idUtente = 1;
	
	public void onCreateCalendarioAttivita(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
							
		opzioni = new Opzioni(this);
		
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		//transizione tra le attivita'
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.windowAnimations = R.style.animMaschere;
		
		setContentView(R.layout.calendario_attivita);
		
		schermata = findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		// Stays open for the whole life of the activity and is closed in
		// onDestroyCalendarioAttivita.
		db = sqliteHelper.getWritableDatabase();
		mese = Calendar.getInstance();
		
		// Must come after mese is assigned above, because onNewIntent writes the requested date
		// into it.
		onNewIntent(getIntent());
		
		dateConElementi = new ArrayList<String>();
		dateAttivita = new ArrayList<String>();
		
		cvDati = new ContentValues();
		
		datiCalendarioAttivita = new DatiCalendarioAttivita(this, idUtente);
				
		adapter = new AdapterCalendarioAttivita(this, mese, idUtente);

		GridView grigliaMese = (GridView) findViewById(R.id.gridview);
		grigliaMese.setAdapter(adapter);
			
		handler = new Handler();
		handler.post(calendarUpdater);
		giorniSettimana();
		
		TextView tvMeseVisualizzato = (TextView) findViewById(R.id.tvMeseVisualizzato);
		tvMeseVisualizzato.setText(android.text.format.DateFormat.format("MMMM yyyy", mese));
			    	
	
		TextView previous = (TextView) findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// From the first month the date wraps back a year: January 2024 becomes the last
				// month of 2023, day 1.
				if (mese.get(Calendar.MONTH) == mese.getActualMinimum(Calendar.MONTH)) {
					mese.set((mese.get(Calendar.YEAR) - 1), mese.getActualMaximum(Calendar.MONTH), 1);
				} else {
					mese.set(Calendar.MONTH, mese.get(Calendar.MONTH) - 1);
				}
				
				refreshCalendar();

			}
		});

		TextView next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mese.get(Calendar.MONTH) == mese.getActualMaximum(Calendar.MONTH)) {
					// From the last month the date wraps forward: December 2024 becomes January
					// 2025, day 1.
					mese.set((mese.get(Calendar.YEAR) + 1), mese.getActualMinimum(Calendar.MONTH), 1);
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
				
				// Blank cells, with empty date text, are skipped, and so is a cell where no date
				// view is found.
				if (data instanceof TextView && !data.getText().equals("")) {
					
					String giorno = data.getText().toString();
									
					// Pads the day to two digits, so tapping 7 in March 2024 sends "2024-03-07",
					// the same form the query reads from DATA.
					if(giorno.length() == 1) {
						 giorno = "0" + giorno;
					}
		
					Intent intent = new Intent(CalendarioAttivita.this, CalendarioAttivitaLista.class);
					intent.putExtra("idUtente", idUtente);
					intent.putExtra("data", mese.get(Calendar.YEAR) +  "-" + mese() + "-" + giorno);
					
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Fills the seven header labels from DataFormattata, passing indexes 0 to 6 in grid order.
	 */
	private void giorniSettimana() {
		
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
	 * refreshDays rebuilds the cells for the new mese, and the posted calendarUpdater later
	 * reloads which days have activities.
	 */
	public void refreshCalendar() {

		TextView tvMeseVisualizzato = (TextView) findViewById(R.id.tvMeseVisualizzato);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater);

		tvMeseVisualizzato.setText(android.text.format.DateFormat.format("MMMM yyyy", mese));

	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
		String date = intent.getStringExtra("date");
		
		idUtente = intent.getIntExtra("idUtente", 1);
		
		// Splits the "date" extra on dashes and puts its three parts into mese as year, month
		// field and day, unchanged.
		String[] dateArr = date.split("-");
		mese.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));

	}
	
	/**
	 * Runs on the main thread through handler. It first clears the collections so days from the
	 * previously shown month do not linger, then passes the same list and values objects to the
	 * adapter.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			
			dateAttivita.clear();
			dateConElementi.clear();
			cvDati.clear();
			
			datiDiari();
			
			adapter.setItems(dateConElementi);
			adapter.setDatiAtt(cvDati);
			adapter.notifyDataSetChanged();
		}
	};

	private void datiDiari() {
		
		// Reads DATA as year-month-day text: characters 1-4 give the year, 6-7 the month and 9-10
		// the day, so "2024-03-07" yields GIORNO "07". GROUP BY returns each date once, and HAVING
		// keeps only the shown year, month and user.
		Cursor c3 = db.rawQuery("SELECT DATA, Substr(DATA,9,2) AS GIORNO FROM CAL_ATTIVITA "
        		+ "GROUP BY DATA " 
        		+ "HAVING Substr(DATA,1,4)='" + mese.get(Calendar.YEAR) + "' " 
        		+ "AND Substr(DATA,6,2) = '" + mese() + "'"
        		+ " AND _id_utente = " + idUtente, null);
 
    	int dateConAttivita = c3.getCount();
    	
    	if (dateConAttivita > 0) {
    		
			c3.moveToFirst();
			
			// Walks exactly getCount rows. cvDati maps each two-digit day to the activity count
			// that numAttivita returns for the full date.
			for (int contatore = 1; contatore <= dateConAttivita; contatore++) {
				
				dateConElementi.add(c3.getString(c3.getColumnIndex("GIORNO")));
				cvDati.put(c3.getString(c3.getColumnIndex("GIORNO")), Integer.valueOf(datiCalendarioAttivita.numAttivita(c3.getString(c3.getColumnIndex("DATA")))));
				
				c3.moveToNext();
			}
    	}
			
        c3.close();
	}
	
	
	/**
	 * Calendar.MONTH counts from 0, so 1 is added and the result padded: MONTH 2 gives "03", which
	 * matches the query's month text.
	 */
	final String mese() {
		String numMese = String.valueOf(mese.get(Calendar.MONTH) + 1);
	    	
		if(numMese.length() == 1) {
			numMese = "0" + numMese;
		}
		
		return numMese;
	}
	
	/**
	 * Closes the database handle and then its helper after the base teardown.
	 */
	protected void onDestroyCalendarioAttivita() {
		
		super.onDestroy();

	   	db.close();
		sqliteHelper.close();
	}
	
	protected void onResumeCalendarioAttivita() {
		
		super.onResume();
		
		refreshCalendar();
		
	}
	@Override
    /**
     * Si occupa di inserire il menage relativo all'invio del rapporto in R.menu.condividi
     * 
     * @param menu oggetto <i>Menu</i>
     * 
     * @return boolean 
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.condividi, menu);
    	
    	return true;
    }
   
    /**
     * Genera l'azione relativa alla voce di menage attraverso un <i>case</i>
     * 
     * @see {@link Util#condividiScreenshot(View, String, android.content.Context)}
     * 
     * @param featureId
     * @param item voce attraverso cui invia il rapporto
     * 
     * @return boolean
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean gestito = true;
        
        switch (item.getItemId()) {
	        case R.id.invia_screenshot:
	            // Shares an image of the llMaschera view, labelled with this class's name.
	            Util.condividiScreenshot(schermata, getClass().toString(), this);
	            
	            break;
	            
	        default:
	        	gestito = super.onMenuItemSelected(featureId, item);
	        }
        
        return gestito;
    }
    
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first, and the base handler runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen before Kiwi.onCreate receives the activity.
		onCreateCalendarioAttivita(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Uses Kiwi's dialog for this id when it returns one, otherwise the default.
		if ((dialog = Kiwi.onCreateDialog(this, id)) != null)
			return dialog;
		else
			return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		if ((dialog = Kiwi.onCreateDialog(this, id)) != null)
			return dialog;
		else
			return super.onCreateDialog(id, bundle);
	}
	
	@Override
	public void onDestroy() {
		onDestroyCalendarioAttivita();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Refreshes the calendar on every resume, so returning from the day list shows updated
		// days.
		onResumeCalendarioAttivita();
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
