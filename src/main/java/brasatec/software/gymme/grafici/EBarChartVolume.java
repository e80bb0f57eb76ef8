/*
 * Shows, as a landscape bar chart, the training volume on each diary date for one exercise
 * resource over a chosen period, in thousands of the user's weight unit. onCreate reads the intent
 * extras, builds the period filter, the renderer and the Y title with the weight unit, and opens
 * the database. onResume creates the chart view once and fills the series through estraiDati while
 * it is empty; estraiDati then calls yLimiti to size the Y axis. The chart model fields survive
 * recreation through the instance-state callbacks, and each lifecycle override also forwards to
 * Kiwi.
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

public class EBarChartVolume extends Activity {
	
	/**
	 * grafico is passed to the share helper in condividi; chart is only the container for the
	 * chart view built in onResume.
	 */
	private LinearLayout grafico, chart;
	/**
	 * The chart view draws from dataset and rendererM, so later changes to points or axis limits
	 * appear once it repaints.
	 */
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	/**
	 * Supplies the weight unit shown in the Y axis title.
	 */
	private Opzioni opzioni;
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
	 * Filled in by estraiDati; they remain 0 if no rows match, so the X axis spans -0.5 to 0 and
	 * the Y axis 0 to 0.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	private TextView tvTitolo, tvCondividi;
	
	
	/**
	 * Invoked from onCreate; requestWindowFeature has to come before setContentView, and opzioni
	 * and the views must exist before init builds the titles.
	 */
	protected void onCreateEBarChartVolume(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		sqliteHelper = new GymmeDB(this);
		// Kept open until onDestroyEBarChartVolume closes it.
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);
		
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		
		bundle();
        init();
    }

//****ACTIVITY LIFE CYCLE**************************************************************************************************************************

    private void bundle() {
    	// getExtras() is used without a null check, so the starting intent must provide periodo,
    	// risorsa and desEser.
    	periodo = getIntent().getExtras().getString("periodo");
    	risorsa = getIntent().getExtras().getString("risorsa");
    	desEser = getIntent().getExtras().getString("desEser");
    	desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
    	// This string is inserted directly before "AND DIARIO_ESERCIZI.RISORSA = ?" in both
    	// queries, so it must start the WHERE clause and end with whitespace.
    	filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
    	
	}
	
    private void init() {
		// Overwrites the renderer from the field initialiser, so all renderer settings must follow
		// this line.
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(false);
		// One unnamed series and its renderer share index 0 in dataset and rendererM.
		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);
		rendererS = new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);
		rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererS.setDisplayChartValues(true);
		// No numeric X labels, only the MM-DD text labels that estraiDati attaches to each bar.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		// The x1000 in the title matches the division by 1000 in the volume query.
		rendererM.setYTitle(getString(R.string.volumi) + " (" + opzioni.umPeso() + " x1000)");
		tvTitolo.setText(desEser);
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
    
    protected void onResumeEBarChartVolume() {
		super.onResume();
		// Creo grafico e lo carico con i dati estrapolati
		if (graficoView == null) {
			// The view is built once per instance and later resumes only repaint it. The data
			// query runs only while the series is empty.
			graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);
            // Clicks must be enabled for getCurrentSeriesAndPoint to report a bar within 100
            // pixels of the touch.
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
		  				// Returning true consumes the long press only when a bar was hit;
		  				// otherwise the view's normal handling continues.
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
        // A restored series already has points, which skips a second database query.
        if (serieDati.getItemCount() == 0) estraiDati();
	}
        
//****ESTRAZIONE DATI**************************************************************************************************************************    
    
    private void estraiDati() {
    	// Per DATA and RISORSA, VOLUME sums PESO_TOT times NUM_RIP times the muscle group's
    	// SPOSTAMENTO over every set, divides by 1000 and rounds to two decimals: one set of 80
    	// with 10 reps and SPOSTAMENTO 0.5 adds 0.4. A set whose group has no GRUPPI_MUSCOLARI row
    	// gets a NULL product, which sum skips.
    	Cursor c = db.rawQuery(
    			"SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, Round(sum((DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP * GRUPPI_MUSCOLARI.SPOSTAMENTO)/1000),2) AS VOLUME, max(PESO_TOT) AS MAX, min(PESO_TOT) AS MIN " +
    			"FROM DIARIO_SERIE " +
    			"LEFT JOIN DIARIO_SCHEDA  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " +
    			"LEFT JOIN DIARIO_ESERCIZI  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) " +
    		  	"LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) " +
    			 filtroPeriodo +
    			 "AND DIARIO_ESERCIZI.RISORSA = ? " +
    			"GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA", new String[] { String.valueOf(risorsa) });
           	    	             
    	if (c.getCount() > 0) {
    		// With 8 dates xMax is 8 and every bar fits; above 12 dates it is fixed at 12.5, so
    		// the initial view shows positions 0 to 12.
    		xMax = c.getCount();
    		if (xMax > 12)
    			xMax = 12.5;
        	c.moveToFirst();
        	do {
        		// Bars are placed at the cursor position, 0, 1, 2 and so on, evenly spaced
        		// regardless of how far apart the dates are.
        		double i = (double)c.getPosition();
        		double d = c.getDouble(c.getColumnIndex("VOLUME"));
        		serieDati.add(i, d);
        	    // Expects DATA as YYYY-MM-DD text of at least ten characters; substring(5, 10)
        	    // keeps MM-DD.
        	    rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
        	} while (c.moveToNext());
            // Called only when rows exist, so the MAX read by yLimiti is an actual volume.
            yLimiti();
    	}
    	c.close();
    	// estraiDati runs after the view is created in onResume, so a repaint is needed for the
    	// bars to appear.
    	if (graficoView != null) {
    		graficoView.repaint();
    	}
    	// With xMin at 0 the axis begins at -0.5, leaving half a bar of space before the first
    	// bar.
    	rendererM.setXAxisMin(xMin - .5);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
    }
    
    /**
     * cerco il valore massimo tra i dati estratti per calcolare il valore massimo di YAxis in modo da ottenere lo zoom ottimale
     */
    
    private void yLimiti() {        
		// Wraps the same per-date volume grouping as estraiDati in a subquery and takes its
		// maximum and minimum; only the maximum is used.
		Cursor limiti = db.rawQuery(
				"SELECT max(VOLUME) AS MAX, min(VOLUME) AS MIN " +
    			"FROM (" +
    				"SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, Round(sum((DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP * GRUPPI_MUSCOLARI.SPOSTAMENTO)/1000),2) AS VOLUME " +
    				"FROM DIARIO_SERIE " +
        			"LEFT JOIN DIARIO_SCHEDA  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " +
        			"LEFT JOIN DIARIO_ESERCIZI  ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER ) " +
        			"LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) " +
        			filtroPeriodo +
        			"AND DIARIO_ESERCIZI.RISORSA = ? " +
        			"GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA " +
        		")", new String[] { String.valueOf(risorsa) });
    	limiti.moveToFirst();
    	// Adds 10% above the largest volume: a largest value of 4.2 gives a Y maximum of 4.62,
    	// with the axis fixed to start at 0.
    	yMax = limiti.getDouble(limiti.getColumnIndex("MAX")) * 1.1;
    	yMin = 0;
    	limiti.close();
    }
    
//****INSTANCE STATE THIRD PARTY LIBRARY***********************************************************************************************************
	
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Saving the chart model objects lets the recreated activity redraw the same bars without
        // querying again.
        outState.putSerializable("dataset", dataset);
        outState.putSerializable("renderer", rendererM);
        outState.putSerializable("current_series", serieDati);
        outState.putSerializable("current_renderer", rendererS);
        outState.putString("date_format", formatoData);
    }

    protected void onRestoreInstanceState(Bundle savedState) {
    	super.onRestoreInstanceState(savedState);
        // Called between onCreate and onResume, so these objects take the place of those built in
        // init before onResume creates the chart view from them.
        dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
        rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
        serieDati = (XYSeries) savedState.getSerializable("current_series");
        rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
        formatoData = savedState.getString("date_format");
     }
	
//*ON DESTROY********************************************************************************************************************************
	
	protected void onDestroyEBarChartVolume() {
		super.onDestroy();
		
		// Closes the database opened during onCreateEBarChartVolume.
		db.close();
		sqliteHelper.close();
	}

//****ONCLICK***********************************************************************************************************************
	
	public void condividi(View view) {
		// The share file name combines the chart kind, the exercise description and the period
		// description.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.volumi), desEser, desPeriodo);
		
		// The chooser opens only when Util.condividi returns an intent.
		Intent i = Util.condividi(grafico, this, path);

        if (i != null) {
            startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
        }
	}
	
//****AMAZON**************************************************************************************************************************	
	
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first; the default handling runs only if it returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
	/**
	 * Each override below performs this activity's step and then calls Kiwi; onCreate and onResume
	 * depend on the helpers above to call super.
	 */
	public void onCreate(Bundle state) {
		onCreateEBarChartVolume(state);
		Kiwi.onCreate(this, true);
	}
	public Dialog onCreateDialog(int id) {
		// A Kiwi dialog is used if one is returned; otherwise the platform's default applies.
		Dialog overlayDialog = Kiwi.onCreateDialog(this, id);
		return overlayDialog == null ? super.onCreateDialog(id) : overlayDialog;
	}			
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog overlayDialog = Kiwi.onCreateDialog(this, id);
		return overlayDialog == null ? super.onCreateDialog(id, args) : overlayDialog;
	}
	public void onDestroy() {
		onDestroyEBarChartVolume();
		Kiwi.onDestroy(this);
	}	
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	public void onResume() {
		onResumeEBarChartVolume();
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
