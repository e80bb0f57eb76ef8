/*
 * Shows a landscape line chart of one user's glute measurements over a chosen period, with the
 * stored target value marked as an extra Y-axis label. `onCreate` hands off to
 * `onCreateMLineChartMisureGlutei`, which opens the database and reads the user and period from
 * the intent in `bundle`. It then builds a single filled series and its renderer in `init` and
 * adds the target label in `target`. `onResume` creates the chart view once, then loads points and
 * Y bounds from `DIARIO_MISURE` through `estraiDati` and `yLimiti` when the series is empty. Every
 * lifecycle override runs the local work first and then forwards the callback to Kiwi.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MLineChartMisureGlutei extends Activity {

	public static final String TYPE = "type"; 
	private String periodo;
	private String desPeriodo;
	private String filtroPeriodo;
	/**
	 * Replaced in `bundle` by the intent's `idUtente` extra, which is 0 when that extra is absent.
	 */
	private int idUtente = 1; 
	// database
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	// opzioni
	private Opzioni opzioni; 
	// grafici
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * This instance is discarded when `init` assigns the renderer from `GraficiUtil.rendererMBar`.
	 */
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	// XYSeries = dataset
	private XYSeries serieDati;  
	// XYRenderer = renderer
	private XYSeriesRenderer rendererS;
	/**
	 * `xMin` stays 0 because x values are cursor positions; `yMin` and `yMax` are set by `yLimiti`
	 * once rows exist.
	 */
	private double xMin = 0;
	private double xMax = 0;
	private double yMin = 0;
	private double yMax = 0;
	private String formatoData; 
	// layout 
	private LinearLayout chart;
	private LinearLayout grafico;
	private TextView tvTitolo;
	private ImageView immagine;
	private TextView tvCondividi;
	// grafici 
	GraphicalView graficoView;

	/**
	 * `bundle` must run first because `init` reads `desPeriodo` and `target` reads `idUtente`.
	 * `target` must follow `init`, which replaces the renderer that receives the label.
	 */
	protected void onCreateMLineChartMisureGlutei(Bundle onsavedInstanceState) {
		super.onCreate(onsavedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);  
		grafico = (LinearLayout)findViewById(R.id.grafico);
		chart = (LinearLayout)findViewById(R.id.chart);
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		immagine = (ImageView)findViewById(R.id.immagine);
		immagine.setImageResource(R.drawable.gruppi_glutei);
		bundle();	
		init();
		target();
	}

	private void target() {
		// Only the first target row is used when several match; the user filter's leading "AND"
		// extends the WHERE condition.
		Cursor c = db.rawQuery("SELECT GLUTEI AS OB FROM DIARIO_MISURE WHERE GLUTEI <> '' AND TARGET ='1' " + filtroUtente(), null);
		if (c.getCount() > 0) {
			c.moveToFirst(); 
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB")) + opzioni.umLunghezza() + ")"); 
		}
		c.close();
	}

	/**
	 * The user filter starts with "AND", and the combined string is appended right after the table
	 * name, so the period part must open the WHERE clause.
	 */
	private void bundle(){
		idUtente = getIntent().getExtras().getInt("idUtente"); 
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente(); 
	}

	private String filtroUtente() {
		return "AND _id_utente = " + idUtente + " ";
	}

	private void init() {
		rendererM = GraficiUtil.rendererMBar(this);
		// No legend is shown because there is one series, and its title is null.
		rendererM.setShowLegend(false);
		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);
		rendererS = new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);
		// The area under the line is filled with the red chart colour, while the line and its
		// values use the grey label colour.
		rendererS.setFillBelowLine(true);
		rendererS.setFillBelowLineColor(getResources().getColor(R.color.rosso_grafico));
		rendererS.setColor(getResources().getColor(R.color.grigio_label_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererS.setDisplayChartValues(true);
		// assi
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.glutei) + " (" + opzioni.umLunghezza() + ")"); 
		tvTitolo.setText(getString(R.string.MLINEChart_Glutei));
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	protected void onResumeMLineChartMisureGlutei() {
		super.onResume();
		if (graficoView == null) {
			// The view uses whatever `dataset` and `rendererM` hold now, which may be the objects
			// put back by `onRestoreInstanceState`.
			graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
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
					// The long click is consumed only when a data point lies under the touch,
					// within the 100-pixel buffer.
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					boolean longClick = false; 
					if (seriesSelection != null) {
						longClick = true;
					}
					return longClick;
				}
			});
			chart.addView(graficoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else {
			graficoView.repaint();
		}
		// A series that is already filled or restored is not queried again, so resuming never
		// duplicates points.
		if (serieDati.getItemCount() == 0) estraiDati();	
	}

	private void estraiDati() { 
		// Rows are ordered by date and numbered by cursor position, so the points are evenly
		// spaced; with 4 rows, x runs 0 to 3 and `xMax` is 3.
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_MISURE " + filtroPeriodo + "AND GLUTEI <> '' AND TARGET ='0' ORDER BY DATA", null); 
		if (c.getCount() > 0) {
			xMax = c.getCount() - 1; 
			c.moveToFirst();
			while(!c.isAfterLast()) {
				double col1 = c.getPosition();
				double col2 = c.getDouble(c.getColumnIndex("GLUTEI")); 
				serieDati.add(col1, col2); // x y data
				// For a `DATA` value in yyyy-MM-dd form, characters 5 to 9 give MM-dd. Shorter
				// values make `substring` throw.
				rendererM.addXTextLabel(c.getPosition(),  c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				c.moveToNext();
			}
			// Without rows, the Y bounds keep their previous values, 0 and 0 on first load.
			yLimiti();
		}
		c.close();
		if(graficoView != null) graficoView.repaint();
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	private void yLimiti() {
		// The extremes skip zero and non-positive values, although `estraiDati` plots any
		// non-empty value.
		Cursor c = db.rawQuery("SELECT max(GLUTEI) as MAX, min(GLUTEI) as MIN FROM DIARIO_MISURE " + filtroPeriodo + "AND TARGET ='0' AND GLUTEI > 0 AND GLUTEI <> ''", null);
		c.moveToFirst();
		// There is 10% headroom above and 5% room below: a maximum of 100 and a minimum of 90 give
		// an axis from 85.5 to 110.
		yMax = c.getDouble(c.getColumnIndex("MAX"))* 1.1;
		yMin = c.getDouble(c.getColumnIndex("MIN"))* 0.95;
		c.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		// The series and renderers are stored whole, so a recreated activity redraws without a new
		// query.
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// These replace the objects `onCreate` built; the restored non-empty series makes
		// `onResume` skip `estraiDati`.
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		serieDati = (XYSeries) savedState.getSerializable("current_series");
		rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}	

	// chiudi 
	protected void onDestroyMLineChartMisureGlutei() {
		// Closes the connection opened at creation, before Kiwi is told of the destroy.
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	public void condividi(View v){
		// The file name combines the measures name, the glutes name and the period description, so
		// each period gets its own image.
		String fileJPG = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.misure), getString(R.string.glutei), desPeriodo);
		Intent i = Util.condividi(grafico, this, fileJPG);
		if (i != null) {
			startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
		// Kiwi handles the result first, and the superclass sees only results that Kiwi declines.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateMLineChartMisureGlutei(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi's dialog wins when it is not null; otherwise the superclass builds one.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {        
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Only the id is passed to Kiwi; `args` reaches only the superclass fallback.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {        
			return dialog;
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyMLineChartMisureGlutei();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeMLineChartMisureGlutei();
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
