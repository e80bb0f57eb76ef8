/*
 * Shows one exercise's weights over a chosen period as a range bar chart: each bar spans the
 * lowest to the highest total weight recorded on one date. onCreate reads the intent extras and
 * styles the renderers, then onResume runs the database query and builds the chart view on first
 * display. The query fills the shared serieDati and rendererM, and yLimiti sizes the Y axis and
 * gradient from the same period filter. Every lifecycle callback also forwards to Kiwi, and a
 * share action exports the chart layout as an image.
 */
package brasatec.software.gymme.grafici;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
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
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class EBarChartPesiMinMax extends Activity{
	private String periodo;	
	private String desPeriodo;	
	private String filtroPeriodo;	
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;	
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();	
	private XYSeriesRenderer rendererS;
	public static final String TYPE = "type";
	private RangeCategorySeries serieDati;
	GraphicalView graficoView;
	private String formatoData;
	/**
	 * Axis bounds computed in estraiDati and yLimiti; they stay 0 when the query returns no rows.
	 */
	private double xMin = 0;
	private double xMax = 0;
	private double yMin = 0;
	private double yMax = 0;
	private String desEser = "";
	private TextView tvTitolo;	
	private SimpleSeriesRenderer barRenderer;	
	private String risorsa;	
	private LinearLayout chart;
	private LinearLayout grafico;
	private TextView tvCondividi;
	private Opzioni opzioni;
		
	/**
	 * Called from onCreate; bundle must run before init because init puts desPeriodo into the X
	 * axis title.
	 */
	protected void onCreateEBarChartPesiMinMax(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		
		bundle();
		init();
	}
	
	private void bundle(){
		// The "periodo", "risorsa" and "desEser" extras are required, since getExtras() is
		// dereferenced directly.
		periodo = getIntent().getExtras().getString("periodo");	
		risorsa = getIntent().getExtras().getString("risorsa");
		desEser = getIntent().getExtras().getString("desEser");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// The SQL in estraiDati and yLimiti appends " AND ..." straight after this text, so it
		// must end with a condition that AND can follow.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo); 
	}
	
    private void init() {    	
		rendererM.setApplyBackgroundColor(true);		
	    rendererM.setBackgroundColor(getResources().getColor(R.color.grigio_chiarissimo));
		rendererM.setAxesColor(getResources().getColor(R.color.grigio_chiarissimo));
	    rendererM.setAxisTitleTextSize(getResources().getDimension(R.dimen.label_grafici));
	    rendererM.setLabelsTextSize(getResources().getDimension(R.dimen.valori_grafici));
	    rendererM.setGridColor(getResources().getColor(R.color.grigio_griglia_grafico));
	    rendererM.setLabelsColor(getResources().getColor(R.color.grigio_medio));
	    rendererM.setShowGridX(true);
	    rendererM.setShowLabels(true);
	    rendererM.setMargins(new int[] {20, 50, 40, 0});	    
        rendererM.setZoomButtonsVisible(false);
        rendererM.setZoomRate(0.1f);
        rendererM.setPanEnabled(true, false);
        rendererM.setZoomEnabled(true, false);
        rendererM.setShowLegend(false);
        
        serieDati = new RangeCategorySeries("Temperature");
		rendererS = new XYSeriesRenderer();
		rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererS.setDisplayChartValues(true);
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererM.addSeriesRenderer(rendererS);
		
        rendererM.setXTitle(getString(R.string.periodo_temporale)+": "+desPeriodo);
        rendererM.setYTitle(getString(R.string.peso)+"("+opzioni.umPeso()+")");
        tvTitolo.setText(desEser);
		rendererM.setBarSpacing(0.2);
		// No automatic X labels, because estraiDati adds one date label per bar.
		rendererM.setXLabels(0);
		rendererM.setYLabels(20);
		rendererM.setYLabelsAlign(Paint.Align.RIGHT);
		rendererM.setMarginsColor(getResources().getColor(R.color.grigio_chiarissimo));
		rendererM.setXLabelsColor(getResources().getColor(R.color.grigio_medio));
		rendererM.setYLabelsColor(0, getResources().getColor(R.color.grigio_label_grafico));
		// The renderer just added is index 0, so this is rendererS again; yLimiti later sets its
		// gradient, so init must run before any data is loaded.
		barRenderer = rendererM.getSeriesRendererAt(0);
		barRenderer.setDisplayChartValues(true);
		barRenderer.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		barRenderer.setChartValuesSpacing((float) 3);
		barRenderer.setGradientEnabled(true);
		
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	  }

	protected void onResumeEBarChartPesiMinMax() {
        super.onResume();
         	
    	// The query runs only while the dataset is empty, so resuming again or restoring a saved
    	// dataset never adds a duplicate series.
    	if (dataset.getSeriesCount() == 0) estraiDati();
    	    	
        if (graficoView == null) {
        	graficoView = ChartFactory.getRangeBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);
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
					// Consumes the long press only when the touch lands on a bar.
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
				}
			});            
            chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
        	graficoView.repaint();
        }
    }
		
	private void estraiDati(){
		Cursor c = db.rawQuery("SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, "+
				"max(MASSIMALE) AS MASSIMALE, sum(DIARIO_SERIE.NUM_RIP) AS RIPTOT, "+
				"count(PRG_SERIE) AS SERIETOT, max(PESO_TOT) AS MAX, min(PESO_TOT) AS MIN "+
				"FROM DIARIO_SERIE " +
				"LEFT JOIN DIARIO_SCHEDA " +
				" ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "+
				"LEFT JOIN DIARIO_ESERCIZI " +
				" ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO "+
					"AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER ) "+
				filtroPeriodo+"AND DIARIO_ESERCIZI.RISORSA =? " +
				"GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA", new String[] {String.valueOf(risorsa)});
		
		// Rows come one per date, and bar i is placed at x = i+1.
		if (c.getCount()>0){
			xMax = c.getCount();
			// Caps the initial view at twelve bars; more are reached by horizontal panning. For
			// example, 5 rows give an X axis of 0.5 to 5, and 20 rows give 0.5 to 12.5.
			if (xMax>12) xMax=12.5;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				double min = c.getDouble(c.getColumnIndex("MIN"));
				double max = c.getDouble(c.getColumnIndex("MAX"));
				serieDati.add(min,max);
				// Characters 5 to 9 of the DATA text become the bar label.
				rendererM.addXTextLabel(c.getPosition()+1, c.getString(c.getColumnIndex("DATA")).substring(5,10));
				c.moveToNext();
			}
			// Called only when rows exist, so with no data the Y axis stays 0 to 0.
			yLimiti();
		}
		c.close();
		
		if (graficoView!=null){
			graficoView.repaint();
		}
		
		// Starting at 0.5 leaves half a slot before the first bar at x = 1.
		rendererM.setXAxisMin(xMin+0.5);
        rendererM.setXAxisMax(xMax);
        rendererM.setYAxisMin(yMin);
        rendererM.setYAxisMax(yMax);
		
		// Adding the series here, after the loop, makes the dataset count nonzero, which stops
		// onResume from querying again.
		dataset.addSeries(serieDati.toXYSeries());
	}
	
	private void yLimiti(){
		// The inner query groups by resource only, so the outer max/min reduce a single row to the
		// overall extremes for the period.
		Cursor limiti = db.rawQuery("SELECT "+
				"max(PESO_TOT_MAX) AS MAX, min(PESO_TOT_MIN) AS MIN "+
				"FROM (SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, "+
					"max(PESO_TOT) AS PESO_TOT_MAX, min(PESO_TOT) AS PESO_TOT_MIN "+
					"FROM DIARIO_SERIE LEFT JOIN DIARIO_SCHEDA "+
						" ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "+
					"LEFT JOIN DIARIO_ESERCIZI "+
						" ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO "+
							"AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER ) "+
					filtroPeriodo+"AND DIARIO_ESERCIZI.RISORSA =? "+
					"GROUP BY DIARIO_ESERCIZI.RISORSA)", new String[] {String.valueOf(risorsa)});
		
			// The inner query is grouped and has no date grouping, so the cursor is expected to
			// have one row; estraiDati only calls this after finding rows.
			limiti.moveToFirst();
			
			// Pads the axis by 3 units on each side. For example, MIN 40 and MAX 80 give a Y axis
			// of 37 to 83.
			yMax = limiti.getDouble(limiti.getColumnIndex("MAX"))+3;
			yMin = limiti.getDouble(limiti.getColumnIndex("MIN"))-3;
			
			// The bar gradient runs from light grey at the period minimum to red at the period
			// maximum, using the unpadded values.
			barRenderer.setGradientStop(limiti.getDouble(limiti.getColumnIndex("MAX")), getResources().getColor(R.color.rosso_grafico));
			barRenderer.setGradientStart(limiti.getDouble(limiti.getColumnIndex("MIN")), getResources().getColor(R.color.grigio_chiarissimo));
			
			limiti.close();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Keeps the chart data and renderers across recreation, so onResume can skip the query.
	    outState.putSerializable("dataset", dataset);
	    outState.putSerializable("renderer", rendererM);
	    outState.putSerializable("current_series", serieDati);
	    outState.putSerializable("current_renderer", rendererS);
	    outState.putString("date_format", formatoData);
	}

	/**
	 * Runs before onResume, so the new chart view is built from these restored objects.
	 */
	protected void onRestoreInstanceState(Bundle savedState) {
	    super.onRestoreInstanceState(savedState);
	    dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
	    rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
	    serieDati = (RangeCategorySeries) savedState.getSerializable("current_series");
	    rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
	    formatoData = savedState.getString("date_format");
	}

	protected void onDestroyEBarChartPesiMinMax() {
      super.onDestroy();
      // The database is closed before its helper.
      db.close();
      sqliteHelper.close();
    } 
	
	public void condividi(View v) {
		// Provo a salvare il file sotto forma di immagine 
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.massimale), desEser, desPeriodo);
		Intent intent = Util.condividi(grafico, this, path);
	    // A null intent means no image was produced, so no chooser is shown.
	    if (intent!=null){
	      startActivity(Intent.createChooser (intent, getString(R.string.condividi_grafico)));
	    }    	
	}
	
	
	/**
	 * Kiwi
	 */
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity result goes to the superclass only when Kiwi does not handle it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    
	public void onCreate(Bundle bundle) {
		// Builds the activity first, then notifies Kiwi.
		onCreateEBarChartPesiMinMax(bundle);
		Kiwi.onCreate(this, true);
	}

    
	public Dialog onCreateDialog(int id) {
		// A dialog supplied by Kiwi takes precedence over the activity's own dialogs.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog!=null) return dialog;

	    return super.onCreateDialog(id);
	}

	public Dialog onCreateDialog(int id, Bundle bundle) {
        // Same precedence as the single-argument version; the bundle is passed only to the
        // superclass.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog!=null) return dialog;
        
	    return super.onCreateDialog(id, bundle);
	}
	
    public void onDestroy() {
    	// Closes the database before Kiwi is notified.
    	onDestroyEBarChartPesiMinMax();
    	Kiwi.onDestroy(this);
    }

    public void onPause() {
		super.onPause();
		Kiwi.onPause(this);    	
    }

    public void onResume() {
    	// Loads and draws the chart before Kiwi is notified.
    	onResumeEBarChartPesiMinMax();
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
    
    /**
     * End Kiwi
     */

}
