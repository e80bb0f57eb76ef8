/*
 * Shows a bar chart of how long each diary session lasted over a chosen period, reading rows of
 * DIARIO_SCHEDA through GymmeDB and drawing them with achartengine. onCreate runs
 * onCreateSBarChartDurata, which opens the database, reads the "periodo" extra (bundle) and then
 * configures the renderers (init). onResume builds the chart view once and calls estraiDati only
 * while the series is empty; estraiDati fills the bars and labels, then asks yLimiti for the
 * vertical range. Every lifecycle override also forwards to Kiwi, and condividi shares the chart
 * as an image.
 */
package brasatec.software.gymme.grafici;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

public class SBarChartDurata extends Activity {
	
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	public static final String TYPE = "type";
	private LinearLayout chart;
	private LinearLayout grafico;
	private TextView tvTitolo;
	private TextView tvCondividi;
	private String formatoData;
	GraphicalView graficoView;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	private String periodo;
	private String desPeriodo;
	private String filtroPeriodo;
	private double xMin = 0;
	private double xMax = 0;
	private double yMin = 0;
	private double yMax = 0;
	
	protected void onCreateSBarChartDurata(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		// requestedOrientation = orizzontale
		this.setRequestedOrientation(0);
		
		sqliteHelper = new GymmeDB(this);
		// The database stays open for estraiDati and yLimiti until onDestroySBarChartDurata closes
		// it.
		db = sqliteHelper.getWritableDatabase();

		// crea un link al layout xml
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		// bundle must run before init, because init uses desPeriodo in the X axis title.
		bundle();
		init();
	}
	
	// bundle
	private void bundle() {
		// The starting intent must carry extras with "periodo"; without extras getExtras returns
		// null and this line throws.
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, this.periodo);
		// This string is pasted straight after "FROM DIARIO_SCHEDA" in both estraiDati and
		// yLimiti, so it has to be valid SQL at that spot in each query.
		filtroPeriodo = GraficiUtil.filtraPeriodo(this.periodo);
	}
	
	// init
	private void init() {
		// chiamo la regola riutilizzabile x i grafici a barre
		rendererM = GraficiUtil.rendererMBar(this);
		
		// nascondo la legenda
		rendererM.setShowLegend(false);
		
		// --------------------------------------------------------------------------------------------------
		// grafico
		// --------------------------------------------------------------------------------------------------
		// dataset serie grafico
		serieDati = new XYSeries(null);
		// Series and renderers are paired by index, so this series (index 0) is drawn with
		// rendererS added below.
		dataset.addSeries(serieDati);
		// renderer serie grafico
		rendererS = new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);
		// visualizza etichette valori
		rendererS.setDisplayChartValues(true);
		rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));
		// Zero numeric X labels leaves only the month-day text labels added in estraiDati.
		rendererM.setXLabels(0);
		rendererM.setYLabels(7);
		// The Y values are minutes, so these text labels mark 60 as "1h" and 90 as "1h30m".
		rendererM.addYTextLabel(10, "10m");
		rendererM.addYTextLabel(20, "20m");
		rendererM.addYTextLabel(30, "30m");
		rendererM.addYTextLabel(40, "40m");
		rendererM.addYTextLabel(50, "50m");
		rendererM.addYTextLabel(60, "1h");
		rendererM.addYTextLabel(90, "1h30m");
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": "
				+ desPeriodo);
		rendererM.setYTitle(getString(R.string.durata) + " (min)");
		
		// -----------------------------------------------------------------------------------------------------
		// titolo del grafico
		// -----------------------------------------------------------------------------------------------------
		tvTitolo.setText(getString(R.string.SBARChart_DurataSessioni));
		// -----------------------------------------------------------------------------------------------------
		// icona condividi - imposto il font con le icone
		// -----------------------------------------------------------------------------------------------------
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
	
	// on resume
	protected void onResumeSBarChartDurata() {
		super.onResume();
		// The view is built and added to the layout only once; later resumes just repaint, so the
		// chart is never added twice.
		if (graficoView == null) {
			graficoView = ChartFactory.getBarChartView(this, dataset,
					rendererM, BarChart.Type.DEFAULT);
			rendererM.setClickEnabled(true);
			rendererM.setSelectableBuffer(100);
			// disabilito il click 
			graficoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// click lungo: gestito solo se c'e' un punto selezionato
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// SeriesSelection = Questa classe rappresenta un punto selezio in un grafico di serie. E 'caratterizzato dall'indice del punto selezionato, che serie ha fatto parte del, e il valore reale del punto.
					SeriesSelection seriesSelection = graficoView
							.getCurrentSeriesAndPoint();
					// The long press is consumed only when a bar lies under the touch; otherwise
					// it is passed on.
					return seriesSelection != null;
				}
			});
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}
		// chiamo il metodo che estrae i dati dal database x il grafico
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	private void estraiDati() {
		// Joining DATA with each time and ":00" gives a full timestamp, and strftime('%s') turns
		// it into seconds, so 18:30 to 19:45 gives 4500 seconds and DURATA 75 minutes.
		String sql = "SELECT DATA, TMP_DURATA_EFFETTIVA_DES,ORA_INIZIO, ORA_FINE, (strftime('%s',DATA || ' ' || ORA_FINE || ':00') - strftime('%s',DATA || ' ' || ORA_INIZIO || ':00')) /60 AS DURATA "
				+ "FROM DIARIO_SCHEDA " + filtroPeriodo + " ORDER BY DATA";
		// estraggo i dati con un cursore
		Cursor c = db.rawQuery(sql, null);
		// se ci sono dati
		if (c.getCount() > 0) {
			// assegno al massimo x  c.getCount
			xMax = c.getCount();
			// se xMax e' > 12
			if (xMax > 12) {
				xMax = 12.5;
			}
			// imposto il cursore al primo record
			c.moveToFirst();
			// ciclo sui record
			while (c.isAfterLast() == false) {
				// The row position is the x value, so bars are spaced evenly in date order,
				// whatever the gap between sessions.
				double x = c.getPosition();
				double y = c.getDouble(c.getColumnIndex("DURATA"));
				// dataset serie grafico
				serieDati.add(x, y);
				// Taking characters 5 to 10 of DATA drops the year and its dash and leaves
				// month-day; DATA needs at least 10 characters for substring to succeed.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c
						.getColumnIndex("DATA")).substring(5, 10));
				
				// record successivo
				c.moveToNext();
			}
			// yLimiti runs only when rows exist; with no rows yMin and yMax stay 0 and the X axis
			// runs from -0.5 to 0.
			yLimiti();
		}
		c.close();
		// On the normal path onResume has already created the view before estraiDati runs, so this
		// repaints the new bars.
		if (graficoView != null) {
			graficoView.repaint();
		}
		// x
		rendererM.setXAxisMin(xMin - 0.5); // offset sx asse x
		rendererM.setXAxisMax(xMax);
		// y
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	private void yLimiti() {
		// The same minute expression and the same filter as in estraiDati are used, so the range
		// fits exactly the bars that are drawn.
		String sql = "SELECT max((strftime('%s',DATA || ' ' || ORA_FINE || ':00') - strftime('%s',DATA || ' ' || ORA_INIZIO || ':00'))/60) AS MAX, min((strftime('%s',DATA || ' ' || ORA_FINE || ':00') - strftime('%s',DATA || ' ' || ORA_INIZIO || ':00'))/60) AS MIN "
				+ "FROM DIARIO_SCHEDA " + filtroPeriodo;
		// estraggo i dati con un cursore
		Cursor limiti = db.rawQuery(sql, null);
		// imposto il cursore al primo record
		limiti.moveToFirst();
		// 10% headroom above the tallest bar, so a longest session of 80 minutes gives yMax 88.
		yMax = limiti.getDouble(limiti.getColumnIndex("MAX")) * 1.1;
		// The axis starts at zero, or lower only if the shortest duration is negative.
		yMin = Math.min(0, limiti.getDouble(limiti.getColumnIndex("MIN")));
		limiti.close();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// These replace the fields before onResume; in a recreated activity graficoView is still
		// null, so the view is built from the restored objects and a restored non-empty series
		// makes onResume skip estraiDati.
		dataset = (XYMultipleSeriesDataset) savedState
				.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer) savedState
				.getSerializable("renderer");
		serieDati = (XYSeries) savedState
				.getSerializable("current_series");
		rendererS = (XYSeriesRenderer) savedState
				.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}
	
	protected void onDestroySBarChartDurata() {
		super.onDestroy();
		// The database is closed before its helper.
		db.close();
		sqliteHelper.close();
	}
	
	// condividi grafico
	public void condividi(View view) {
		// creo il path del file immagine del grafico
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), 
				getString(R.string.SBARChart_DurataSessioni), "",desPeriodo);
		// ottengo l'intent
		Intent i = Util.condividi(grafico, this, path);
		// oggetto != da null
		if (i != null) {
			startActivity(Intent.createChooser(i,
					getString(R.string.condividi_grafico)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// gestione amazon appstore (Kiwi)
		boolean fixAppstore = Kiwi.onActivityResult(this, requestCode, resultCode, data);
		if (!fixAppstore) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		// The activity is fully set up by the wrapper before Kiwi.onCreate runs.
		onCreateSBarChartDurata (savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// A dialog from Kiwi for this id takes precedence over the superclass one.
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, bundle);
	}

	@Override
	public void onDestroy () {
		onDestroySBarChartDurata();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause () {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume () {
		// The wrapper calls super.onResume and loads the data, and only then is Kiwi notified.
		onResumeSBarChartDurata();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart () {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop () {
		super.onStop();
		Kiwi.onStop(this);
	}
}
