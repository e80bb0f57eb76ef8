/*
 * Shows, as a landscape bar chart, the total repetitions logged on each diary date for one
 * exercise resource over a chosen period. onCreate reads the intent extras, builds the period
 * filter and the renderer, and opens the database. onResume creates the chart view once and, while
 * the series is still empty, runs estraiDati, which adds one bar per date and then asks yLimiti
 * for the Y range. onSaveInstanceState and onRestoreInstanceState carry the dataset, renderers and
 * series fields across recreation, and each lifecycle override also forwards to Kiwi.
 */
package brasatec.software.gymme.grafici;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * XYChart per visualizzare l'aumento spostamento complessive (somma ripetizioni)
 * Svolto da un determinato esercizio in tutte le volte che lo stesso esiste in una scheda
*/

public class EBarChartRip extends Activity {
	
	/**
	 * grafico is the layout handed to the share helper in condividi, while chart only hosts the
	 * chart view added in onResume.
	 */
	private LinearLayout grafico, chart;
	/**
	 * The chart view reads dataset and rendererM each time it draws, so points added or axis
	 * limits changed later show up on the next repaint.
	 */
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	private String formatoData;
    GraphicalView graficoView;
	
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	
	public static final String TYPE = "type";
	
	private String periodo;
	private String risorsa;
	private String desEser = "";
	private String desPeriodo;
	private String filtroPeriodo;
	/**
	 * Axis bounds written into rendererM at the end of estraiDati; they stay 0 when the query
	 * returns no rows, giving an X range of -0.5 to 0 and a Y range of 0 to 0.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	private TextView tvTitolo, tvCondividi;
	
	
	/**
	 * Called from onCreate below; requestWindowFeature has to come before setContentView, and the
	 * views are looked up before bundle and init, because init writes to tvTitolo.
	 */
	protected void onCreateEBarChartRip(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		sqliteHelper = new GymmeDB(this);
		// The database stays open for the life of the activity and is closed in
		// onDestroyEBarChartRip.
		db = sqliteHelper.getWritableDatabase();
		
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		
		bundle();
        init();
    }

//****ACTIVITY LIFE CYCLE**************************************************************************************************************************

    private void bundle() {
    	// getExtras() is used without a check, so the launching intent must carry periodo, risorsa
    	// and desEser.
    	periodo = getIntent().getExtras().getString("periodo");
    	risorsa = getIntent().getExtras().getString("risorsa");
    	desEser = getIntent().getExtras().getString("desEser");
    	desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
    	// filtroPeriodo is pasted straight into both SQL strings ahead of "AND
    	// DIARIO_ESERCIZI.RISORSA = ?", so it must open the WHERE clause itself and end in
    	// whitespace for the queries to parse.
    	filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
    	
	}
	
    private void init() {
		// rendererMBar replaces the renderer created when the field was initialised, so every
		// setting below has to come after this call.
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(false);
		// One unnamed series paired with one series renderer: index 0 in dataset matches index 0
		// in rendererM.
		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);
		rendererS = new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);
		rendererS.setDisplayChartValues(true);
		rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		// Turning off numeric X labels leaves only the MM-DD text labels that estraiDati adds for
		// each bar.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.ripetizioni));
		tvTitolo.setText(desEser);
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
    
    protected void onResumeEBarChartRip() {
		super.onResume();
		// Creo grafico e lo carico con i dati estrapolati
		if (graficoView == null) {
			// The view is built once per instance and later resumes only repaint it. The data
			// query runs only while the series is empty.
			graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);
            // With clicks enabled, a touch within the 100-pixel buffer of a bar makes
            // getCurrentSeriesAndPoint return that bar.
            rendererM.setClickEnabled(true);
            rendererM.setSelectableBuffer(100);
              graficoView.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View v) {
      			}
      		});
              graficoView.setOnLongClickListener(new View.OnLongClickListener() {
      			@Override
      			public boolean onLongClick(View v) {
      				// The long press is consumed only when it lands on a bar; returning false lets
      				// the view handle it as usual.
      				SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null) {
                      return true;
                    }
                    return false;
                  }
      		});
              chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
          } else {
        	  graficoView.repaint();
          }
       
        // After a restore the series already holds points, so the database is not queried again.
        if (serieDati.getItemCount() == 0) estraiDati();
	}
    
//****ESTRAZIONE DATI**************************************************************************************************************************    
    
    private void estraiDati() {
    	// Returns one row per DATA and RISORSA pair, where RIPTOT sums NUM_RIP over every set of
    	// that exercise on that date; the bound ? keeps only the requested risorsa. Only DATA and
    	// RIPTOT are read below.
    	Cursor c = db.rawQuery(
    			"SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, max(MASSIMALE) AS MASSIMALE, sum(DIARIO_SERIE.NUM_RIP) AS RIPTOT, count(PRG_SERIE) AS SERIETOT, max(PESO_TOT) AS MAX, min(PESO_TOT) AS MIN " +
    			"FROM DIARIO_SERIE " +
    			"LEFT JOIN DIARIO_SCHEDA  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " +
    			"LEFT JOIN DIARIO_ESERCIZI  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER ) " +
    			 filtroPeriodo +
    			 "AND DIARIO_ESERCIZI.RISORSA = ? " +
    			"GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA", new String[] { String.valueOf(risorsa) });
	             
    	if (c.getCount() > 0) {
    		// Caps the visible X range. With 5 rows xMax is 5, so bars 0 to 4 fit; with 20 rows
    		// xMax becomes 12.5, so the initial range shows only positions 0 to 12.
    		xMax = c.getCount();
    		if (xMax > 12)
    			xMax = 12.5;
        	c.moveToFirst();
        	do {
        		// The cursor position is the X value, so bars sit at 0, 1, 2 and so on in result
        		// order, evenly spaced whatever the gaps between dates.
        		double i = (double)c.getPosition();
        		double d = c.getDouble(c.getColumnIndex("RIPTOT"));
        		serieDati.add(i, d);
        	    // Relies on DATA being text of at least ten characters laid out as YYYY-MM-DD;
        	    // characters 5 to 9 give the MM-DD label.
        	    rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
        	} while (c.moveToNext());
            // Only reached when rows exist, so the MAX that yLimiti reads is a real total and not
            // NULL.
            yLimiti();
    	}
    	c.close();
    	// The view may already be on screen from onResume, so it is redrawn to show the new
    	// points.
    	if (graficoView != null) {
    		graficoView.repaint();
    	}
    	// xMin stays 0, so the X axis starts at -0.5, half a bar width before the bar at position
    	// 0.
    	rendererM.setXAxisMin(xMin - .5);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
    }
    
    
    /**
     * cerco il valore massimo tra i dati estratti per calcolare il valore massimo di YAxis in modo da ottenere lo zoom ottimale
     */
    
    private void yLimiti() {        
		// Repeats the grouping of estraiDati inside a subquery and takes the largest and smallest
		// per-date total; only MAX is used.
		Cursor limiti = db.rawQuery(
				"SELECT max(RIPTOT) AS MAX, min(RIPTOT) AS MIN " +
    			"FROM (" +
    				"SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, sum(DIARIO_SERIE.NUM_RIP) AS RIPTOT " +
    				"FROM DIARIO_SERIE " +
        			"LEFT JOIN DIARIO_SCHEDA  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " +
        			"LEFT JOIN DIARIO_ESERCIZI  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) " +
        			 filtroPeriodo +
        			 "AND DIARIO_ESERCIZI.RISORSA = ? " +
        			"GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA " +
        		")", new String[] { String.valueOf(risorsa) });
    	limiti.moveToFirst();
    	// Leaves 10% of headroom above the tallest bar: a largest total of 50 gives a Y maximum of
    	// 55. The Y axis always starts at 0.
    	yMax = limiti.getDouble(limiti.getColumnIndex("MAX")) * 1.1;
    	yMin = 0;
    	limiti.close();
    }
    
//****INSTANCE STATE THIRD PARTY LIBRARY***********************************************************************************************************
	
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Storing the chart model objects lets a recreated activity show the same points without
        // querying the database again.
        outState.putSerializable("dataset", dataset);
        outState.putSerializable("renderer", rendererM);
        outState.putSerializable("current_series", serieDati);
        outState.putSerializable("current_renderer", rendererS);
        outState.putString("date_format", formatoData);
    }

    protected void onRestoreInstanceState(Bundle savedState) {
    	super.onRestoreInstanceState(savedState);
        // Runs after onCreate and before onResume, so these restored objects replace the ones
        // built in init and are the ones onResume wraps in the new chart view.
        dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
        rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
        serieDati = (XYSeries) savedState.getSerializable("current_series");
        rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
        formatoData = savedState.getString("date_format");
     }
	
//*ON DESTROY********************************************************************************************************************************
	
	protected void onDestroyEBarChartRip() {
		super.onDestroy();
		// Closes the database that was opened in onCreateEBarChartRip.
		db.close();
		sqliteHelper.close();
	}

//****ONCLICK***********************************************************************************************************************
	
	public void condividi(View view) {
		// The share file path is built from the chart kind, the exercise description and the
		// period description.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.ripetizioni), desEser, desPeriodo);

		// Util.condividi can return null; the chooser opens only for a non-null intent.
		Intent i = Util.condividi(grafico, this, path);

        if (i != null) {
            startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
        }
	}
	
//****AMAZON**************************************************************************************************************************	
	
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first, and the default handling runs only when it reports false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
	/**
	 * Each override below runs this activity's own step and then the matching Kiwi call; onCreate
	 * and onResume rely on the helpers above calling super.
	 */
	public void onCreate(Bundle state) {
		onCreateEBarChartRip(state);
		Kiwi.onCreate(this, true);
	}
	public Dialog onCreateDialog(int id) {
		// A dialog from Kiwi takes precedence; otherwise the platform default is returned.
		Dialog overlayDialog = Kiwi.onCreateDialog(this, id);
		return overlayDialog == null ? super.onCreateDialog(id) : overlayDialog;
	}			
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog overlayDialog = Kiwi.onCreateDialog(this, id);
		return overlayDialog == null ? super.onCreateDialog(id, args) : overlayDialog;
	}
	public void onDestroy() {
		onDestroyEBarChartRip();
		Kiwi.onDestroy(this);
	}	
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	public void onResume() {
		onResumeEBarChartRip();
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
