/*
 * Shows one user's PETTO measurements from DIARIO_MISURE over the period passed in the intent, as
 * a line chart with the area below the line filled, in a landscape activity. onCreate reads the
 * user id and period from the extras, builds the renderer and the single series, then adds the
 * user's goal as a Y-axis label. onResume attaches the chart view once and loads the measurement
 * rows while the series is empty. Rows with TARGET '1' are goals and rows with TARGET '0' are
 * measurements, and points are spaced by row order rather than by date. Each lifecycle callback
 * runs the chart code first and then forwards to the matching Kiwi hook.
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

public class MLineChartMisurePetto extends Activity {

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
	 * init() replaces this initial renderer, so anything added to rendererMulti before init() runs
	 * would be lost.
	 */
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererMulti = new XYMultipleSeriesRenderer();

	private XYSeries datiSeries;
	private XYSeriesRenderer rendererSeries;

	/**
	 * xMin is never reassigned, so the X axis starts at 0, which is the first cursor position; all
	 * four stay 0 when no measurement rows are found.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	

	protected void onCreateMLineChartMisurePetto(Bundle savedInstanceState) {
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
		
		immagine.setImageResource(R.drawable.gruppi_petto);
		
		// Order matters: bundle() must set idUtente and the filters first, init() replaces
		// rendererMulti, and target() must come after init() or its goal label would land on the
		// discarded renderer.
		bundle();
		init();
		target();
	}
	
	/**
	 * Etichetta sull'asse Y con l'obiettivo dell'utente
	 */	
	private void target() {
		// Without ORDER BY, if a user has several goal rows, any one of them may come first, and
		// only the first row is used.
		String query = "SELECT PETTO AS OB " + "FROM DIARIO_MISURE " + "WHERE PETTO <> '' "
				+ "AND TARGET ='1' " + filtroUtente();

		Cursor misure = db.rawQuery(query, null);

		if (misure.getCount() > 0) {
			misure.moveToFirst();
			
			// The label sits at the goal value on the Y axis, and its text repeats that value
			// followed by the length unit from Opzioni.
			rendererMulti.addYTextLabel(misure.getDouble(misure.getColumnIndex("OB")),
										getString(R.string.obiettivo) + " (" + misure.getDouble(misure.getColumnIndex("OB")) + opzioni.umLunghezza() + ")");
		}
		
		misure.close();
	}
	
	private void bundle() {
		// getExtras() must be non-null; getInt returns 0 when the idUtente key is absent.
		idUtente = getIntent().getExtras().getInt("idUtente");
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// filtroPeriodo is spliced directly after FROM in both data queries; filtroUtente ends
		// with a space, so the AND that follows joins correctly.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}
	
	private String filtroUtente() {
		return "AND _id_utente = " + idUtente + " ";
	}
	
	/**
	 * Nuovo MultipleSeriesRenderer
	 * Nuova Serie di dati
	 * Nuovo Renderer Serie
	 */
	private void init() {
		rendererMulti = GraficiUtil.rendererMBar(this);
		rendererMulti.setShowLegend(false);
				
		datiSeries = new XYSeries(null);
		dataset.addSeries(datiSeries);
		
		rendererSeries = new XYSeriesRenderer();
		rendererMulti.addSeriesRenderer(rendererSeries);
		
		rendererSeries.setFillBelowLine(true);
		rendererSeries.setFillBelowLineColor(getResources().getColor(R.color.rosso_grafico));

		rendererSeries.setColor(getResources().getColor(R.color.grigio_label_grafico));
		rendererSeries.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererSeries.setDisplayChartValues(true);
	
		// Zero numeric X labels leaves only the date text labels added in estraiDati.
		rendererMulti.setXLabels(0);
		rendererMulti.setYLabels(10);

		rendererMulti.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererMulti.setYTitle(getString(R.string.petto) + " (" + opzioni.umLunghezza() + ")");
		
		tvTitolo.setText(getString(R.string.MLINEChart_Petto));

		
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
	
	/**
	 * The chart view is created and attached once. Later resumes only repaint it; the
	 * data is read only while the series is empty.
	 */
	protected void onResumeMLineChartMisurePetto() {
		super.onResume();
		if (chartView == null) {
			chartView = ChartFactory.getLineChartView(this, dataset, rendererMulti);
			// Click handling and a selection buffer let the long-click handler look up the point
			// under the touch.
			rendererMulti.setClickEnabled(true);
			rendererMulti.setSelectableBuffer(100);
			
			chartView.setOnClickListener(new View.OnClickListener() {
				// The empty listener still makes the view clickable.
				public void onClick(View v) {}
			});
			chartView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();
					// Returning true only when a point was hit consumes the long press; otherwise
					// the press is passed on.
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
		
		if (datiSeries.getItemCount() == 0) estraiDati();
	}
	
	private void estraiDati() {
		String query = "SELECT * " + 
					   "FROM DIARIO_MISURE " + filtroPeriodo + "AND PETTO <> '' "  + "AND TARGET ='0' " +
					   "ORDER BY DATA";
		
		Cursor misure = db.rawQuery(query, null);

		if (misure.getCount() > 0) {
			// X values come from row position, so four rows give x = 0..3 and xMax = 3, whatever
			// the gaps between their dates.
			xMax = misure.getCount()-1;
			misure.moveToFirst();
			for(;;) {
				if(misure.isAfterLast()) {
					break;
				}
				
				double x = misure.getPosition();
				double y = misure.getDouble(misure.getColumnIndex("PETTO"));
				datiSeries.add(x, y);
				
				// substring(5, 10) takes the characters at indexes 5 to 9 of DATA; a DATA value
				// shorter than 10 characters throws StringIndexOutOfBoundsException.
				rendererMulti.addXTextLabel(misure.getPosition(), 
        									misure.getString(misure.getColumnIndex("DATA")).
        									substring(5, 10));
				
				misure.moveToNext();
			} 
			// Y limits are only recomputed when rows were found; with none, the previous limits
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
		String query = "SELECT max(PETTO) as MAX, min(PETTO) as MIN " +	
					   "FROM DIARIO_MISURE " + filtroPeriodo + "AND TARGET ='0' " + 
					   "AND PETTO > 0 AND PETTO <> ''" ;
	
		Cursor limiti = db.rawQuery(query, null);
			
		// An aggregate query without GROUP BY always returns exactly one row, so no count check is
		// needed.
		limiti.moveToFirst();
		
		// Padding example: max 100 and min 90 give yMax = 110 and yMin = 85.5. Only positive PETTO
		// values count here, while estraiDati plots any non-empty value.
		yMax = limiti.getDouble(limiti.getColumnIndex("MAX")) * 1.1;
		yMin = limiti.getDouble(limiti.getColumnIndex("MIN")) * 0.95;
		
		limiti.close();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each key must match the one read back in onRestoreInstanceState.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererMulti);
		outState.putSerializable("current_series", datiSeries);
		outState.putSerializable("current_renderer", rendererSeries);
		outState.putString("date_format", formatoData);
	}
	
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Android calls this after onCreate and before onResume, so when the saved series held
		// points, onResume finds it non-empty and skips the database read.
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererMulti = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		datiSeries = (XYSeries) savedState.getSerializable("current_series");
		rendererSeries = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}

	protected void onDestroyMLineChartMisurePetto() {
		// db and sqliteHelper are opened in onCreate; no query may run after this.
		super.onDestroy();
		// chiudo il database
		db.close();
		sqliteHelper.close();
	}
	
	public void condividi(View view) {
		String file = Util.pathFile(Opzioni.dirGymmeGrafici(),
				getString(R.string.misure),
				getString(R.string.petto),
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
		// super.onCreate is called inside onCreateMLineChartMisurePetto, so it runs before
		// Kiwi.onCreate.
		onCreateMLineChartMisurePetto(bundle);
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
		// super.onDestroy and the database close run inside onDestroyMLineChartMisurePetto, before
		// Kiwi.onDestroy.
		onDestroyMLineChartMisurePetto();
		Kiwi.onDestroy(this);
	}

	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// super.onResume runs inside onResumeMLineChartMisurePetto, so the chart is attached
		// before Kiwi.onResume.
		onResumeMLineChartMisurePetto();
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
