/*
 * Plots a user's POLPACCIO and POLPACCIO_SX measurements from DIARIO_MISURE as two line series,
 * labelled Dx and Sx in a legend, over the period passed in the intent. onCreate reads the extras,
 * builds the renderer and both series through creaDataset, then marks both goals as Y-axis labels.
 * onResume attaches the chart view once and loads the measurement rows while the Dx series is
 * empty. Both series share x positions taken from row order, and the Y axis runs from yMin, which
 * stays 0, up to the padded larger maximum. Each lifecycle callback runs the chart code first and
 * then forwards to the matching Kiwi hook.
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

public class MLineChartMisurePolpaccio extends Activity {

	public static final String TYPE = "type";
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private LinearLayout chart, grafico;

	private ImageView immagine;
	private TextView tvTitolo, tvCondividi;

	private Opzioni opzioni;
	private String periodo, filtroPeriodo, formatoData, desPeriodo;
	private int idUtente;

	GraphicalView chartView;

	/**
	 * Series are added Dx first, then Sx, and achartengine pairs each series with the renderer at
	 * the same index in rendererMulti.
	 */
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererMulti = new XYMultipleSeriesRenderer();

	private XYSeries datiPolpaccioDX, datiPolpaccioSX;
	private XYSeriesRenderer rendererPolpaccioDX, rendererPolpaccioSX;

	/**
	 * yMin is never assigned in this class, so the Y axis always starts at 0; xMin also stays 0,
	 * matching the first row position.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	

	protected void onCreateMLineChartMisurePolpaccio(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// disabilito la Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.xy_chart_light_immagine);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// apro il database
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);
	
		// bundle() overwrites this with the intent extra before any query uses it.
		idUtente = 1;
		
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		immagine = (ImageView) findViewById(R.id.immagine);
		
		immagine.setImageResource(R.drawable.gruppi_polpacci);
		
		// bundle() must set idUtente and the filters first, and target() must follow init(),
		// because init() replaces rendererMulti and an earlier goal label would be lost.
		bundle();
		init();
		target();
	}
	
	/**
	 * Etichette sull'asse Y con gli obiettivi dell'utente (destro e sinistro)
	 */	
	private void target() {
		// Only POLPACCIO is checked for non-empty here; POLPACCIO_SX is read as it stands, and
		// only the first goal row returned is used.
		String query = "SELECT POLPACCIO AS OB1, POLPACCIO_SX AS OB2 " + "FROM DIARIO_MISURE " + "WHERE POLPACCIO <> '' "
				+ "AND TARGET ='1' " + filtroUtente();

		Cursor misure = db.rawQuery(query, null);

		if (misure.getCount() > 0) {
			misure.moveToFirst();
			
			rendererMulti.addYTextLabel(misure.getDouble(misure.getColumnIndex("OB1")),
										getString(R.string.obiettivo) + " (" + misure.getDouble(misure.getColumnIndex("OB1")) + opzioni.umLunghezza() + " Dx)");
			
			// Both goals go on the same Y axis, so equal Dx and Sx goals put two labels at the
			// same height.
			rendererMulti.addYTextLabel(misure.getDouble(misure.getColumnIndex("OB2")),
										getString(R.string.obiettivo) + " (" + misure.getDouble(misure.getColumnIndex("OB2")) + opzioni.umLunghezza() + " Sx)");
		}
		
		misure.close();
	}
	
	private void bundle() {
		// getExtras() must be non-null; getInt returns 0 when the idUtente key is absent.
		idUtente = getIntent().getExtras().getInt("idUtente");
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// filtroPeriodo is spliced directly after FROM in both data queries; filtroUtente ends
		// with a space so the AND that follows joins correctly.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}
	
	private String filtroUtente() {
		return "AND _id_utente = " + idUtente + " ";
	}
	
	/**
	 * Nuovo MultipleSeriesRenderer
	 * Nuove Serie di dati
	 * Nuovi Renderer Serie
	 */
	private void init() {
		rendererMulti = GraficiUtil.rendererMBar(this);
		// The legend is shown because the two named series must be told apart.
		rendererMulti.setShowLegend(true);
				
		creaDataset();
		
		// Zero numeric X labels leaves only the date text labels added in estraiDati.
		rendererMulti.setXLabels(0);
		rendererMulti.setYLabels(10);

		rendererMulti.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererMulti.setYTitle(getString(R.string.polpaccio) + " (" + opzioni.umLunghezza() + ")");
		
		tvTitolo.setText(getString(R.string.MLINEChart_Polpaccio));

		
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
	
	private void creaDataset() {
		
		// These names are the legend entries.
		datiPolpaccioDX = new XYSeries(getString(R.string.polpaccio) + " Dx");
		datiPolpaccioSX = new XYSeries(getString(R.string.polpaccio) + " Sx");
				
		dataset.addSeries(datiPolpaccioDX);
		dataset.addSeries(datiPolpaccioSX);
		
		rendererPolpaccioDX = new XYSeriesRenderer();
		rendererPolpaccioSX = new XYSeriesRenderer();
		
		rendererPolpaccioDX.setLineWidth(4);
		rendererPolpaccioSX.setLineWidth(4);
		
			
		// Renderers must be added in the same order as the series: Dx first, then Sx.
		rendererMulti.addSeriesRenderer(rendererPolpaccioDX);
		rendererMulti.addSeriesRenderer(rendererPolpaccioSX);

		rendererPolpaccioDX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		// Different colours for Dx and Sx keep the two lines distinguishable.
		rendererPolpaccioDX.setColor(getResources().getColor(R.color.grigio_medio));
		rendererPolpaccioDX.setDisplayChartValues(true);
		
		rendererPolpaccioSX.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererPolpaccioSX.setDisplayChartValues(true);
		rendererPolpaccioSX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
	}
	
	protected void onResumeMLineChartMisurePolpaccio() {
		super.onResume();
		if (chartView == null) {
			// The view is built and attached only once. Later resumes repaint it; the
			// data is read only while the series is empty.
			chartView = ChartFactory.getLineChartView(this, dataset, rendererMulti);
			// Click handling and a selection buffer let the long-click handler look up the point
			// under the touch.
			rendererMulti.setClickEnabled(true);
			rendererMulti.setSelectableBuffer(100);
			
			chartView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {}
			});
			chartView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();
					// Returning true only when a point was hit consumes the long press; otherwise
					// it is passed on.
					boolean ok = seriesSelection != null;
					return ok;
				}
			});
			
			chart.addView(chartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else {
			chartView.repaint();
		}
		
		// Both series are filled in the same loop, so checking the Dx series alone shows whether
		// the data was loaded.
		if (datiPolpaccioDX.getItemCount() == 0) estraiDati();
	}
	
	private void estraiDati() {
		// A row qualifies when at least one side has a positive, non-empty value.
		String query = "SELECT DATA, POLPACCIO, POLPACCIO_SX " + 
					   "FROM DIARIO_MISURE " + filtroPeriodo + " AND TARGET ='0' " +
					   "AND (POLPACCIO > 0 OR POLPACCIO_SX > 0) " +
					   "AND (POLPACCIO <> '' OR POLPACCIO_SX <> '') " +
					   "ORDER BY DATA";
		
		Cursor misure = db.rawQuery(query, null);

		if (misure.getCount() > 0) {
			// Three qualifying rows give x = 0, 1, 2 for both series and xMax = 2.
			xMax = misure.getCount()-1;
			misure.moveToFirst();
			for(;;) {
				if(misure.isAfterLast()) {
					break;
				}
				
				double x = misure.getPosition();
				// Each row adds a point to both series at the same x, even when only one side was
				// recorded, so both series always have the same length.
				datiPolpaccioDX.add(x, misure.getDouble(misure.getColumnIndex("POLPACCIO")));
				datiPolpaccioSX.add(x, misure.getDouble(misure.getColumnIndex("POLPACCIO_SX")));
				
				// substring(5, 10) takes the characters at indexes 5 to 9 of DATA; a DATA value
				// shorter than 10 characters throws StringIndexOutOfBoundsException.
				rendererMulti.addXTextLabel(misure.getPosition(), 
        									misure.getString(misure.getColumnIndex("DATA")).
        									substring(5, 10));
				
				misure.moveToNext();
			} 
			// yMax is only recomputed when rows were found; with none, the earlier limits
			// (initially 0) are applied below.
			yLimiti();
		}
		
		misure.close();
		
		if (chartView != null) {
			chartView.repaint();
		}
		
		// limiti degli assi x e y
		rendererMulti.setXAxisMin(xMin); 
		rendererMulti.setXAxisMax(xMax);
		rendererMulti.setYAxisMin(yMin); 
		rendererMulti.setYAxisMax(yMax);
	}
	
	private void yLimiti() {
		// The upper bound comes from the larger of POLPACCIO and POLPACCIO_SX, and only yMax is set here. yMin keeps
		// its current value.
		String query = "SELECT max(CASE WHEN POLPACCIO > 0 AND POLPACCIO <> '' THEN POLPACCIO END) as MAX, " +
					   "max(CASE WHEN POLPACCIO_SX > 0 AND POLPACCIO_SX <> '' THEN POLPACCIO_SX END) as MAX_SX " +
					   "FROM DIARIO_MISURE " + filtroPeriodo + "AND TARGET ='0' " ;
	
		Cursor limiti = db.rawQuery(query, null);
			
		// An aggregate query without GROUP BY always returns exactly one row, so no count check is
		// needed.
		limiti.moveToFirst();
		
		// Example: maxima of 38 and 40 give yMax = 40 × 1.05 = 42. Each MAX counts only positive,
		// non-empty values of its own column.
		yMax = Math.max(limiti.getDouble(limiti.getColumnIndex("MAX")), limiti.getDouble(limiti.getColumnIndex("MAX_SX"))) * 1.05;
		
		limiti.close();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Key numbers must match those read in onRestoreInstanceState: 1 is Dx and 2 is Sx.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererMulti);
		outState.putSerializable("current_series1", datiPolpaccioDX);
		outState.putSerializable("current_series2", datiPolpaccioSX);
		outState.putSerializable("current_renderer1", rendererPolpaccioDX);
		outState.putSerializable("current_renderer2", rendererPolpaccioSX);
		outState.putString("date_format", formatoData);
	}
	
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Android calls this after onCreate and before onResume, so when the saved Dx series held
		// points, onResume skips the database read.
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererMulti = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		datiPolpaccioDX = (XYSeries) savedState.getSerializable("current_series1");
		datiPolpaccioSX = (XYSeries) savedState.getSerializable("current_series2");
		rendererPolpaccioDX = (XYSeriesRenderer) savedState.getSerializable("current_renderer1");
		rendererPolpaccioSX = (XYSeriesRenderer) savedState.getSerializable("current_renderer2");
		formatoData = savedState.getString("date_format");
	}

	protected void onDestroyMLineChartMisurePolpaccio() {
		// db and sqliteHelper are opened in onCreate; no query may run after this.
		super.onDestroy();
		// chiudo il database
		db.close();
		sqliteHelper.close();
	}
	
	public void condividi(View view) {
		String file = Util.pathFile(Opzioni.dirGymmeGrafici(),
				getString(R.string.misure),
				getString(R.string.polpaccio),
				desPeriodo);
	
		// A null intent means nothing is shared and no chooser appears.
		Intent intent = Util.condividi(grafico, this, file);
		if (intent != null) {
			startActivity(Intent.createChooser(
					intent,
					getString(R.string.condividi_grafico)));
		}
	}
	
	/* kiwi */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; when it reports it has handled it, the activity's own
		// handling is skipped.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle bundle) {
		// super.onCreate is called inside onCreateMLineChartMisurePolpaccio, so it runs before
		// Kiwi.onCreate.
		onCreateMLineChartMisurePolpaccio(bundle);
		Kiwi.onCreate(this, true);
	}
	
	public Dialog onCreateDialog(int i) {
		// The Kiwi dialog is used when one exists for this id; otherwise the default lookup runs.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		if (dialog != null) {
			return dialog;
		}

		return super.onCreateDialog(i);
	}

	public Dialog onCreateDialog(int i, Bundle bundle) {
		// Only the id is passed to Kiwi; the bundle reaches super alone.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		if (dialog != null) {
			return dialog;
		}
		
		return super.onCreateDialog(i, bundle);
	}

	public void onDestroy() {
		// super.onDestroy and the database close run inside onDestroyMLineChartMisurePolpaccio,
		// before Kiwi.onDestroy.
		onDestroyMLineChartMisurePolpaccio();
		Kiwi.onDestroy(this);
	}

	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// super.onResume runs inside onResumeMLineChartMisurePolpaccio, so the chart is attached
		// before Kiwi.onResume.
		onResumeMLineChartMisurePolpaccio();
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
