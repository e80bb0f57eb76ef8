/*
 * Shows a landscape line chart of one user's right and left thigh measurements over a chosen
 * period, with the stored target values marked as extra Y-axis labels. `onCreate` hands off to
 * `onCreateMLineChartMisureCoscia`, which opens the database and reads the user and period from
 * the launching intent in `bundle`. It then builds the renderer and both series in `init` and
 * `creaDataset`, and adds the target labels in `target`. `onResume` creates the chart view once
 * and fills the series from `DIARIO_MISURE` through `estraiDati` and `yLimiti`. Every lifecycle
 * override runs the local work first and then forwards the same callback to Kiwi.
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

public class MLineChartMisureCoscia extends Activity {

	public static final String TYPE = "type"; 
	private String periodo;
	private String desPeriodo;
	private String filtroPeriodo;
	/**
	 * Replaced in `bundle` by the intent's `idUtente` extra; `Bundle.getInt` yields 0 when that
	 * extra is absent.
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
	 * This initial instance is discarded when `init` assigns the renderer built by
	 * `GraficiUtil.rendererMBar`.
	 */
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	// XYSeries = dataset
	private XYSeries datiCosciaDX;
	private XYSeries datiCosciaSX;
	// XYRenderer = renderer
	private XYSeriesRenderer rendererCosciaDX;
	private XYSeriesRenderer rendererCosciaSX;
	/**
	 * `xMin` and `yMin` stay 0 in this class, so both axes start at zero; x values are cursor
	 * positions, which also start at 0.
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
	 * The call order matters: `bundle` sets `idUtente` and `desPeriodo`, which `init` and `target`
	 * read. `target` must follow `init`, because `init` swaps in a new renderer and labels added
	 * before that would be lost.
	 */
	protected void onCreateMLineChartMisureCoscia(Bundle onsavedInstanceState) {
		super.onCreate(onsavedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		sqliteHelper = new GymmeDB(this);
		// The connection stays open for the activity's lifetime and is closed in
		// `onDestroyMLineChartMisureCoscia`.
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);  
		grafico = (LinearLayout)findViewById(R.id.grafico);
		chart = (LinearLayout)findViewById(R.id.chart);
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		immagine = (ImageView)findViewById(R.id.immagine);
		immagine.setImageResource(R.drawable.gruppi_gambe);
		bundle();	
		init();
		target();
	}

	private void target() {
		// Target rows are those with `TARGET ='1'`. The user filter starts with "AND", so it can
		// be appended straight after the WHERE condition. If several target rows match, only the
		// first one returned is used.
		Cursor c = db.rawQuery("SELECT COSCIA AS OB1, COSCIA_SX AS OB2 FROM DIARIO_MISURE WHERE COSCIA <> '' AND TARGET ='1' " + filtroUtente(), null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Each label sits at its target value on the Y axis. For example, a right target of 55
			// with unit string u is labelled "(55.0u Dx)" after the localized target word.
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB1")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB1")) + opzioni.umLunghezza() + " Dx)");
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB2")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB2")) + opzioni.umLunghezza() + " Sx)");
		}
		c.close();
	}

	private void bundle(){
		idUtente = getIntent().getExtras().getInt("idUtente"); 
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// The user filter begins with "AND", and `estraiDati` and `yLimiti` append this string
		// right after the table name, so the period part must open the WHERE clause itself.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente(); 
	}

	private String filtroUtente() {
		// The trailing space is needed because callers concatenate the next "AND ..." or "ORDER
		// BY" directly after it.
		return "AND _id_utente = " + idUtente + " ";
	}

	private void init() {
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(true);
		creaDataset();
		// With no numeric X labels, only the date text labels added in `estraiDati` appear along
		// the X axis.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.coscia) + " (" + opzioni.umLunghezza() + ")"); 
		tvTitolo.setText(getString(R.string.MLINEChart_Coscia));
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	private void creaDataset() {
		datiCosciaDX = new XYSeries(getString(R.string.coscia) + " Dx");
		datiCosciaSX = new XYSeries(getString(R.string.coscia) + " Sx");
		// Series and series renderers are matched by index, so right (index 0) and left (index 1)
		// must be added in the same order to the dataset and to `rendererM`.
		dataset.addSeries(datiCosciaDX); 
		dataset.addSeries(datiCosciaSX);
		rendererCosciaDX = new XYSeriesRenderer();
		rendererCosciaSX = new XYSeriesRenderer();
		rendererCosciaDX.setLineWidth(4);
		rendererCosciaSX.setLineWidth(4);
		rendererM.addSeriesRenderer(rendererCosciaDX);
		rendererM.addSeriesRenderer(rendererCosciaSX);
		rendererCosciaDX.setColor((getResources().getColor(R.color.grigio_medio)));
		rendererCosciaDX.setDisplayChartValues(true);
		rendererCosciaDX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererCosciaSX.setColor((getResources().getColor(R.color.rosso_grafico)));
		rendererCosciaSX.setDisplayChartValues(true);
		rendererCosciaSX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
	}

	protected void onResumeMLineChartMisureCoscia() {
		super.onResume();
		if (graficoView == null) {
			// The view is built from whatever `dataset` and `rendererM` hold at this point,
			// including objects restored by `onRestoreInstanceState`, which runs before
			// `onResume`.
			graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
			rendererM.setClickEnabled(true);
			// Touches within this many pixels of a point count as hitting it when
			// `getCurrentSeriesAndPoint` is called.
			rendererM.setSelectableBuffer(100);
			graficoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The long click is consumed only when the touch lands on a data point;
					// otherwise it returns false and the event passes on.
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
		// Both series are filled together, so checking the right one is enough. A restored or
		// already loaded series is not queried again, which avoids duplicate points on each
		// resume.
		if (datiCosciaDX.getItemCount() == 0) estraiDati();	
	}

	private void estraiDati() { 
		// Measurement rows in the period are selected when either side has a positive, non-empty
		// value. They are ordered by date, and the cursor position becomes the x value, so points
		// are evenly spaced whatever the gap between dates.
		Cursor c = db.rawQuery("SELECT DATA, COSCIA, COSCIA_SX FROM DIARIO_MISURE " + filtroPeriodo + "AND TARGET ='0' AND (COSCIA > 0 OR COSCIA_SX > 0) AND (COSCIA <> '' OR COSCIA_SX <> '') ORDER BY DATA", null); 
		if (c.getCount() > 0) {
			// With 5 rows, x runs from 0 to 4, so `xMax` is 4.
			xMax = c.getCount() - 1; 
			c.moveToFirst();
			while(!c.isAfterLast()) {
				datiCosciaDX.add(c.getPosition(), c.getDouble(c.getColumnIndex("COSCIA"))); 
				datiCosciaSX.add(c.getPosition(), c.getDouble(c.getColumnIndex("COSCIA_SX")));
				// For a `DATA` value in yyyy-MM-dd form, characters 5 to 9 are the MM-dd part. A
				// value shorter than 10 characters would make `substring` throw.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				c.moveToNext();
			}
			// The Y limit is computed only when rows exist; otherwise `yMax` keeps its previous
			// value, which is 0 on first load.
			yLimiti();
		}
		c.close();
		if(graficoView != null) graficoView.repaint();
		// The bounds are applied even when no rows were found, which then gives an empty 0..0
		// range on both axes.
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	private void yLimiti() {
		// Each `CASE` yields NULL for non-positive or empty values, so `max` skips them. Right and
		// left maxima are taken separately over the same period and user filter as `estraiDati`.
		Cursor c = db.rawQuery("SELECT max(CASE WHEN COSCIA > 0 AND COSCIA <> '' THEN COSCIA END) as MAX, max(CASE WHEN COSCIA_SX > 0 AND COSCIA_SX <> '' THEN COSCIA_SX END) as MAX_SX, min(CASE WHEN COSCIA > 0 AND COSCIA <> '' THEN COSCIA END) as MIN FROM DIARIO_MISURE " + filtroPeriodo + "AND TARGET ='0'", null);
		c.moveToFirst();
		// The larger of the right-side and left-side maxima sets the top of the axis, with 5% headroom: a maximum of 60
		// gives 63. yMin is never changed here, so the axis starts at 0.
		yMax = Math.max(c.getDouble(c.getColumnIndex("MAX")), c.getDouble(c.getColumnIndex("MAX_SX")))* 1.05;
		c.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The series and renderer objects are stored whole, so a recreated activity can redraw
		// without querying again.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		outState.putSerializable("current_series1", datiCosciaDX);
		outState.putSerializable("current_series2", datiCosciaSX);
		outState.putSerializable("current_renderer1", rendererCosciaDX);
		outState.putSerializable("current_renderer2", rendererCosciaSX);
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// These fields replace the ones `onCreate` just built. Because the restored right series
		// is not empty, `onResume` skips `estraiDati`.
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		datiCosciaDX = (XYSeries) savedState.getSerializable("current_series1");
		datiCosciaSX = (XYSeries) savedState.getSerializable("current_series2");
		rendererCosciaDX = (XYSeriesRenderer) savedState.getSerializable("current_renderer1");
		rendererCosciaSX = (XYSeriesRenderer) savedState.getSerializable("current_renderer2");
		formatoData = savedState.getString("date_format");
	}	

	// chiudi 
	protected void onDestroyMLineChartMisureCoscia() {
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	public void condividi(View v){
		// The image path is built from the charts directory, the measures and thigh names, and the
		// period description, so each period gets its own file name.
		String fileJPG = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.misure), getString(R.string.coscia), desPeriodo);
		// `Util.condividi` receives the whole `grafico` layout; when it returns null, no chooser
		// is shown.
		Intent i = Util.condividi(grafico, this, fileJPG);
		if (i != null) {
			startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
		// Kiwi gets the result first, and the superclass sees it only if Kiwi does not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateMLineChartMisureCoscia(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A dialog supplied by Kiwi takes precedence; the superclass is asked only when Kiwi
		// returns null.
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
		onDestroyMLineChartMisureCoscia();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeMLineChartMisureCoscia();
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
