/*
 * Shows a landscape bar chart of one user's fat and lean mass percentages from DIARIO_PLICHE over
 * a chosen period. onCreate reads the user id and period from the intent extras, then builds the
 * SQL filter and the chart renderers. onResume attaches the chart view once and fills the two
 * series from the database while the first series is still empty. Each row becomes one x position,
 * its cursor index, with one bar per series and a MM-dd label. The lifecycle overrides delegate to
 * the long-named methods and also call Kiwi, and the state bundle carries the dataset and
 * renderers across recreation.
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

public class MBarChartMassaGrassaTotale extends Activity {

	public static final String TYPE = "type";

	private XYSeries serieDati; 
	private XYSeries serieDati2; 
	private XYMultipleSeriesRenderer rendererM; 
	private XYMultipleSeriesDataset dataset; 
	private XYSeriesRenderer rendererS; 
	private XYSeriesRenderer rendererS2; 
	/**
	 * xMin is never changed from 0, so the x axis always starts at -0.5.
	 */
	private double xMin, xMax, yMin, yMax;
	private String desPeriodo;
	private int idUtente;
	private String filtroPeriodo;
	private String periodo;
	private String formatoData; 
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private LinearLayout grafico;
	private TextView tvCondividi;
	private LinearLayout chart;
    private TextView tvTitolo;
    GraphicalView graficoView;
	
    
	/**
	 * Called from onCreate rather than overriding it, and calls super.onCreate itself.
	 * requestWindowFeature has to come before setContentView or Android throws.
	 */
	protected void onCreateMBarChartMassaGrassaTotale(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		dataset = new XYMultipleSeriesDataset();
		rendererM = new XYMultipleSeriesRenderer();
		xMin = 0.0;
		xMax = 0.0;
		yMin = 0.0;
		yMax = 0.0;
		idUtente = 1;
		sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();
        grafico = (LinearLayout) findViewById(R.id.grafico);
        chart = (LinearLayout) findViewById(R.id.chart);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);
        // bundle must run before init, because init puts desPeriodo into the x-axis title.
        bundle();
        init();
	}

	private void bundle() {
		// getExtras() must not be null. A missing periodo yields null, and descrizionePeriodo then
		// fails on equals.
		idUtente = getIntent().getExtras().getInt("idUtente");
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// Yields for example "WHERE ... <31 AND _id_utente = 5 ". The trailing space lets the
		// queries append "AND ..." directly.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}
	
	private void init() {
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(false);
	    serieDati = new XYSeries (null);
	    serieDati2 = new XYSeries (null);
	    dataset.addSeries(serieDati);
	    dataset.addSeries(serieDati2);
	    rendererS = new XYSeriesRenderer();
	    rendererS2 = new XYSeriesRenderer();
	    // Series renderers pair with dataset series by order: rendererS draws serieDati (fat, red)
	    // and rendererS2 draws serieDati2 (lean, green).
	    rendererM.addSeriesRenderer(rendererS);
	    rendererM.addSeriesRenderer(rendererS2);
		rendererS.setDisplayChartValues(true);
		rendererS2.setDisplayChartValues(true);
		rendererS.setColor(this.getResources().getColor(R.color.rosso_grafico));
		rendererS2.setColor(this.getResources().getColor(R.color.label_verde));
		rendererS.setChartValuesTextSize(this.getResources().getDimension(R.dimen.label_media_lista));
		rendererS2.setChartValuesTextSize(this.getResources().getDimension(R.dimen.label_media_lista));
		// Zero numeric x labels leaves only the date text labels added in estraiDati.
		rendererM.setXLabels(0);
	    rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
	    rendererM.setYTitle(getString(R.string.grasso) + "%/" + getString(R.string.lbm) + "%");
	    tvTitolo.setText(getString(R.string.massa_grassa_magra));
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	protected void onResumeMBarChartMassaGrassaTotale() {
		super.onResume();
		// The chart view is built only once per Activity instance; later resumes just repaint it.
		if (graficoView == null) {
			graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);
			rendererM.setClickEnabled(true);
			// A touch within this buffer of a bar counts as selecting it.
			rendererM.setSelectableBuffer(100);
			graficoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					// A long click is consumed only when a bar lies under the touch point; nothing
					// else happens.
					return  seriesSelection != null;
				}
			});
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}
		// Loading only while the series is empty stops points being added again on every resume.
		if (serieDati.getItemCount() == 0) estraiDati();
	}
	
	private void estraiDati() {
		// Rows are limited to the period and user, exclude empty or '0' fat values, and come
		// oldest first.
		Cursor cursor = db.rawQuery("SELECT PER_MASSA_GRASSA, PER_MASSA_MAGRA, DATA FROM DIARIO_PLICHE " +
				filtroPeriodo + 
				"AND PER_MASSA_GRASSA <> '' AND PER_MASSA_GRASSA <> '0' ORDER BY DATA", null);
		double x;
		double y;
		double z;
		if (cursor.getCount() > 0) {
        	// The visible window follows the row count. With 5 rows the x range is -0.5 to 5; with
        	// 30 rows it is -0.5 to 12.5, about 13 bars, and the rest is reached by panning.
        	xMax = cursor.getCount();
        	// limita la finestra visibile a circa 12 barre
        	if (xMax > 12){
        		xMax = 12.5;
        	}
        	cursor.moveToFirst();
	        while (!cursor.isAfterLast()){
	        	x = cursor.getPosition();
	        	y = cursor.getDouble(cursor.getColumnIndex("PER_MASSA_GRASSA"));
	        	z = cursor.getDouble(cursor.getColumnIndex("PER_MASSA_MAGRA"));
	        	serieDati.add(x, y);
	        	serieDati2.add(x, z);
	        	// The label is characters 5-9 of DATA, so "2012-07-10" becomes "07-10"; DATA must
	        	// be at least 10 characters long.
	        	rendererM.addXTextLabel(cursor.getPosition(), cursor.getString(cursor.getColumnIndex("DATA")).substring(5,10));
				cursor.moveToNext();
			}
			// Runs only when rows exist; with no rows the y axis stays 0 to 0.
			yLimiti();
        }
		cursor.close();
		if (graficoView != null){
			graficoView.repaint();
		}
		// Starting at xMin - 0.5 leaves half a bar of space before the first bar, which sits at x
		// = 0.
		rendererM.setXAxisMin(xMin-0.5);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}
	
	private String filtroUtente() {
		String filUtente = "AND _id_utente = " + idUtente + " ";
		return filUtente;
	}

	// Serve solo per sgrassare un po' tra il minimo e il massimo
	private void yLimiti() {
		// Uses the same filter as estraiDati. The top is the highest lean value plus 10% and the
		// bottom is the lowest fat value minus 5%, so both series fit. For example, lean 80 and
		// fat 12 give a y range of 11.4 to 88.
		Cursor cursor = db.rawQuery("SELECT max(PER_MASSA_MAGRA) as MAX, min(PER_MASSA_GRASSA) as MIN FROM DIARIO_PLICHE " +
			filtroPeriodo + 
			"AND PER_MASSA_GRASSA <> '' AND PER_MASSA_GRASSA <> '0'", null);
    	double ymax = 0;
		double ymin = 0;
		cursor.moveToFirst();
		ymax = cursor.getDouble(cursor.getColumnIndex("MAX")) * 1.1;
		ymin = cursor.getDouble(cursor.getColumnIndex("MIN")) * 0.95;
		yMax = ymax;
		yMin = ymin;
		cursor.close();
	}
	
    /**
     * The dataset, renderers and series are stored as Serializable so that onRestoreInstanceState
     * can put them back after recreation.
     */
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable("dataset", dataset);
    	outState.putSerializable("renderer", rendererM);
    	outState.putSerializable("current_series", serieDati);
    	outState.putSerializable("current_series2", serieDati2);
    	outState.putSerializable("current_renderer", rendererS);
    	outState.putSerializable("current_renderer2", rendererS2);
    	outState.putString("date_format", formatoData);
    }
    
    /**
     * Runs after onCreate and before onResume, so the restored dataset is the one handed to the
     * chart view. If the saved series had points, estraiDati is skipped.
     */
    protected void onRestoreInstanceState(Bundle savedState) {
    	super.onRestoreInstanceState(savedState);
    	dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
    	rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
    	serieDati = (XYSeries) savedState.getSerializable("current_series");
    	serieDati2 = (XYSeries) savedState.getSerializable("current_series2");
    	rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
    	rendererS2 = (XYSeriesRenderer) savedState.getSerializable("current_renderer2");
    	formatoData = savedState.getString("date_format");
    }

    /**
     * super.onDestroy is called here, followed by closing the database and then its helper.
     */
    protected void onDestroyMBarChartMassaGrassaTotale() {
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}
    
	public void condividi(View view){
		// The file path is built from the charts directory, a chart name string and the period
		// description. A chooser is shown only when Util.condividi returns an intent.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.SBARChart_VolumeSessioni), "", desPeriodo);
		Intent intent = Util.condividi(grafico, this, path);
		if (intent != null) {
			startActivity(Intent.createChooser(intent, getString(R.string.condividi_grafico)));
		} 
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
	  	      // Kiwi handles the result first; super is called only when Kiwi returns false.
	  	      if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
	          super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // super.onCreate is reached through onCreateMBarChartMassaGrassaTotale, which runs before
	    // Kiwi.onCreate.
	    onCreateMBarChartMassaGrassaTotale(savedInstanceState);
	    Kiwi.onCreate(this,true);
	}
	
	public Dialog onCreateDialog(int id) {
	  // Uses the dialog from Kiwi if it supplies one, otherwise the default.
	  Dialog toaster = Kiwi.onCreateDialog(this,id);
	  return toaster != null?toaster:super.onCreateDialog(id);
	}
	
	public Dialog onCreateDialog(int id, Bundle args) {
	  Dialog toaster = Kiwi.onCreateDialog(this,id);
	  return toaster != null?toaster:super.onCreateDialog(id, args);
	}
	
	@Override
	public void onDestroy() {
		// super.onDestroy is called inside onDestroyMBarChartMassaGrassaTotale, before
		// Kiwi.onDestroy.
		onDestroyMBarChartMassaGrassaTotale();
	  Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
	  	super.onPause();
	    Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// super.onResume and the chart setup both run inside onResumeMBarChartMassaGrassaTotale,
		// before Kiwi.onResume.
		onResumeMBarChartMassaGrassaTotale();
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
