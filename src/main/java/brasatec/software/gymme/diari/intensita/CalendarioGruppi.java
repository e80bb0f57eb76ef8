/*
 * Shows a month grid of the training diary, marks the days that have DIARIO_SCHEDA records, and
 * opens the diary editor when one of those days is tapped. The starting date comes from the
 * launching intent's "date" extra, which is parsed into the shared Calendar field mese. The grid
 * adapter, the header text and the diary queries all read mese. The previous and next buttons move
 * mese by one month and call refreshCalendar, which rebuilds the adapter's days and posts
 * calendarUpdater to reload the marked days from the database. Each lifecycle callback runs the
 * local setup or teardown, then forwards to Kiwi.
 */
package brasatec.software.gymme.diari.intensita;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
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
import brasatec.software.gymme.diari.allenamenti.DiarioAllenamentiEdit;
import brasatec.software.gymme.diari.allenamenti.SchedaDiario;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class CalendarioGruppi extends Activity
{
    /**
     * Month currently shown; the adapter receives it at construction, and the header, the
     * day-click query and recuperaDateDiari all read it.
     */
    public Calendar mese;
	public AdapterCalendarioGruppi adapter;
	public Handler handler;
	/**
	 * Two-digit day numbers such as "05" in the shown month that have at least one diary record,
	 * refilled by calendarUpdater and handed to the adapter.
	 */
	public ArrayList<String> dateConElementi;
	public ArrayList<String> dateSchede;
	private GridView grigliaMese;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private SchedaDiario datiSchedaDiario = new SchedaDiario();
	private TextView lun;
	private TextView mar;
	private TextView mer;
	private TextView gio;
	private TextView ven;
	private TextView sab;
	private TextView dom;
	private View schermata;
	
	public void onCreateCalendarioGruppi(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.calendario_mensile_gruppi);
		schermata = (View) findViewById(R.id.llMaschera);
		// apro db
		sqliteHelper = new GymmeDB(this);
		// Stays open for the activity's life and is closed in onDestroyCalendarioGruppi.
		db = sqliteHelper.getWritableDatabase();
		// start calendario corrente
		mese = Calendar.getInstance();
		onNewIntent(getIntent());
		dateConElementi = new ArrayList<String>();
		dateSchede = new ArrayList<String>();
		adapter = new AdapterCalendarioGruppi(this, mese);
		grigliaMese = (GridView) findViewById(R.id.calendario);
		grigliaMese.setAdapter(adapter);
		giorniSettimana();
		init();
    }
	
	private void init()
    {
		// start handler
		handler = new Handler();
		// Posting defers the first load of marked days to the main thread's message queue, so it
		// runs after onCreate returns.
		handler.post(calendarUpdater);
		TextView tvMeseVisualizzato = (TextView) findViewById(R.id.tvMeseVisualizzato);
		tvMeseVisualizzato.setText(android.text.format.DateFormat.format("MMMM yyyy",mese)); 		
		TextView previous = (TextView) findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// January wraps to day 1 of December of the previous year, e.g. January 2024
				// becomes 1 December 2023.
				if(mese.get(Calendar.MONTH) == mese.getActualMinimum(Calendar.MONTH)) 
				{				
				    mese.set((mese.get(Calendar.YEAR)-1),mese.getActualMaximum(Calendar.MONTH),1);	
				    
				} 
				else 
				{				
				    mese.set(Calendar.MONTH,mese.get(Calendar.MONTH)-1);
				}
				refreshCalendar();
			}			
		});
		
		TextView next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				// December wraps to day 1 of January of the next year, e.g. December 2023 becomes
				// 1 January 2024.
				if(mese.get(Calendar.MONTH) == mese.getActualMaximum(Calendar.MONTH)) 
				{				
				    mese.set((mese.get(Calendar.YEAR)+1),mese.getActualMinimum(Calendar.MONTH),1);	
				    
				} 
				else 
				{				
				    mese.set(Calendar.MONTH, mese.get(Calendar.MONTH)+1);
				}
				refreshCalendar();
			}			
		});
		
		//
		// QUESTO SERVE PER LA CLIKABILITA' DELLE DATE FORZANDO IL LISTENER SPECIFICO SULLE TEXTVIEW
		//
		grigliaMese.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
				TextView data = (TextView) v.findViewById(R.id.date);
				// add leading 0 to day
				String giorno;
				// Cells whose date view is missing are ignored, because instanceof is false for
				// null; cells with empty text are also ignored.
				if (data instanceof TextView && !data.getText().equals("")) 
				{	
					giorno = data.getText().toString();
					// Pads the day so the query matches the yyyy-MM-dd text in DATA: day "5" of
					// March 2024 gives '2024-03-05'.
					if( giorno.length() == 1 ) giorno = "0" + giorno;
					// CONTROLLO LOCALIZZAZIONE DATA!!!
					Cursor diarioScheda = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE DATA = '" + android.text.format.DateFormat.format("yyyy-MM", mese) + "-" + giorno + "'", null);
	                // Only the first matching record is loaded into datiSchedaDiario; a day with
	                // no record opens nothing.
	                if(diarioScheda.getCount()>0)
		            {
	                	diarioScheda.moveToFirst();
	                	datiSchedaDiario.valorizzaCampiDaRecord(diarioScheda);
					    Intent intent = new Intent( CalendarioGruppi.this, DiarioAllenamentiEdit.class );
					    intent.putExtra("datiSchedaDiario",datiSchedaDiario);
					    startActivity(intent);			
		            } 
	                diarioScheda.close();
				}
            }
		});
    }
	
	/**
	 * Rebuilds the days for the new mese first, then queues the reload of marked days, then
	 * updates the header text.
	 */
	public void refreshCalendar()
	{
		TextView tvMeseVisualizzato = (TextView) findViewById(R.id.tvMeseVisualizzato);
		// refresh calendar
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items 
		tvMeseVisualizzato.setText(android.text.format.DateFormat.format("MMMM yyyy",mese)); 
	}
	
	/**
	 * Clears the lists before reloading so days from the previously shown month don't stay marked.
	 */
	public Runnable calendarUpdater = new Runnable() 
	{		
		public void run() 
	    { 
			dateSchede.clear();
	       	// print events on the calendar				
			dateConElementi.clear();
			recuperaDateDiari();
			adapter.setItems(dateConElementi);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onNewIntent(Intent intent)
    {
		// Expects "year-month-day" with Calendar's zero-based month, e.g. "2024-2-5" for 5 March
		// 2024; the three parts go straight into Calendar.set.
		String[] data = intent.getStringExtra("date").split("-");
        mese.set(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
    }
	
	/**
	 * Reads DATA as yyyy-MM-dd text: SQL Substr is 1-based, so characters 1-4 are the year, 6-7
	 * the month and 9-10 the day. Adds one entry per record, newest first, so a day with two
	 * diaries appears twice.
	 */
	private void recuperaDateDiari()
	{
		String meseOdierno = mese();
		Cursor cursorDiariAllenamenti = db.rawQuery("SELECT _id , DATA , Substr(DATA,9,2) AS GIORNO , Substr(DATA,6,2) AS MESE , Substr(DATA,1,4) AS ANNO FROM DIARIO_SCHEDA WHERE Substr(DATA,1,4)='" + mese.get(Calendar.YEAR) + "' AND Substr(DATA,6,2) = '" + meseOdierno + "' ORDER BY DATA DESC", null);
	    int dateConDiari = cursorDiariAllenamenti.getCount();
	    if(dateConDiari>0)
	    {
	    	cursorDiariAllenamenti.moveToFirst();
	    	int contatore = 1;
		    while(contatore <= dateConDiari)
		    {
		    	dateConElementi.add(cursorDiariAllenamenti.getString(cursorDiariAllenamenti.getColumnIndex("GIORNO"))); // aggiungo data identificata dal numero del giorno
		    	cursorDiariAllenamenti.moveToNext();
		    	contatore++;
		    }
	    }
	    cursorDiariAllenamenti.close();
	}
	
	/**
	 * Turns Calendar's zero-based month into the two-digit text the query compares: MONTH 2 gives
	 * "03", MONTH 11 gives "12".
	 */
	private String mese()
	{
		String numMese;
		numMese = String.valueOf(mese.get(Calendar.MONTH)+1);
		if(numMese.length() == 1) numMese = "0" + numMese;
		return numMese;
	}
	
	
	
	/**
	 * Fills the seven header labels with DataFormattata.giornoDellaSettimana indices 0 to 6, in
	 * the field order lun to dom.
	 */
	private void giorniSettimana()
	{
		lun = (TextView) findViewById(R.id.lun);
		mar = (TextView) findViewById(R.id.mar);
		mer = (TextView) findViewById(R.id.mer);
		gio = (TextView) findViewById(R.id.gio);
		ven = (TextView) findViewById(R.id.ven);
		sab = (TextView) findViewById(R.id.sab);
		dom = (TextView) findViewById(R.id.dom);
		
		lun.setText( DataFormattata.giornoDellaSettimana(0, this) );
		mar.setText( DataFormattata.giornoDellaSettimana(1, this) );
		mer.setText( DataFormattata.giornoDellaSettimana(2, this) );
		gio.setText( DataFormattata.giornoDellaSettimana(3, this) );
		ven.setText( DataFormattata.giornoDellaSettimana(4, this) );
		sab.setText( DataFormattata.giornoDellaSettimana(5, this) );
		dom.setText( DataFormattata.giornoDellaSettimana(6, this) );
	}
	
	/**
	 * Runs the base teardown, then closes the database opened in onCreateCalendarioGruppi.
	 */
	protected void onDestroyCalendarioGruppi()
	{
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	//Qui richiamiamo lo switch per capire quale voce del menu "options" e stata premuta
    	switch (item.getItemId())
		{
		case R.id.invia_screenshot:
			// Passes the layout root found at creation, the class name string and this activity to
			// Util.condividiScreenshot.
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
    }
	
	/* AMAZON KIWI **************************************************************************************************/
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the base handling runs only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onCreate(Bundle b)
    {
        // The local setup runs first and calls super.onCreate itself; Kiwi.onCreate comes after
        // the layout is ready.
        onCreateCalendarioGruppi(b);
        Kiwi.onCreate(this, true);
    }
    
    @Override
    public Dialog onCreateDialog(int id)
    {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        // A non-null dialog from Kiwi takes precedence; otherwise the base class builds it.
        return (dialog != null ? dialog : super.onCreateDialog(id));
    }
    
    @Override
    public Dialog onCreateDialog(int id, Bundle b)
    {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return (dialog != null ? dialog : super.onCreateDialog(id, b));
    }
    
    @Override
    public void onDestroy() 
    {
    	// onDestroyCalendarioGruppi calls super.onDestroy and closes the database before Kiwi is
    	// notified.
    	onDestroyCalendarioGruppi();  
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
    
}//CalendarioGruppi
