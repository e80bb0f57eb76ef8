/*
 * Shows a full-screen landscape line chart of one user's VITA values from DIARIO_MISURE over a
 * chosen period, with the user's goal value marked as a Y-axis label. onCreate reads the Intent
 * extras, configures the renderers and adds the goal label. The first resume builds the chart
 * view, loads the series from the database and derives the axis ranges from the row count and the
 * padded min and max. One SQL filter string, built in bundle, is shared by both data queries, and
 * the chart model is carried through the saved-state Bundle. Most public lifecycle methods also
 * pass their calls on to Kiwi.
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

public class MLineChartMisureVita extends Activity {

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	private Opzioni opzioni;

	private String periodo;
	private String desPeriodo;
	private String filtroPeriodo;
	private String formatoData;

	private LinearLayout chart;
	private LinearLayout grafico;
	GraphicalView graficoView;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	/**
	 * Applied to the renderer in estraiDati; xMin is never assigned here, so the X axis starts at
	 * index 0, and with no matching rows all four remain 0.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;

	private TextView tvTitolo;
	private TextView tvCondividi;
	private ImageView immagine;

	/**
	 * Replaced by the Intent extra in bundle before any query runs.
	 */
	private int idUtente = 1;

	public static final String TYPE = "type";

	/**
	 * Called from onCreate. The order matters: init needs desPeriodo from bundle for the X title,
	 * and target must follow init because init swaps in a new rendererM, which would lose a goal
	 * label added before it.
	 */
	protected void onCreateMLineChartMisureVita(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		immagine = (ImageView) findViewById(R.id.immagine);
		immagine.setImageResource(R.drawable.gruppi_addome);

		bundle();
		init();
		target();
	}

	private void target() {
		// Just the first TARGET='1' row for this user is used; a stored 80 gives a Y-axis label at
		// y=80 reading the goal string, the value and the length unit.
		Cursor c = db.rawQuery("SELECT VITA AS OB FROM DIARIO_MISURE WHERE VITA <> '' AND TARGET ='1' " + filtroUtente(), null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB")), getString(R.string.obiettivo) + " (" +
					c.getDouble(c.getColumnIndex("OB")) + opzioni.umLunghezza() + ")");
		}
		c.close();
	}

	private void bundle() {
		// The Intent must carry both extras, since getExtras() is used without a null check.
		idUtente = getIntent().getExtras().getInt("idUtente");
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// Kept as a field so estraiDati and yLimiti can insert it after the table name and add
		// their own AND clauses.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}

	private String filtroUtente() {
		// Ends with a space so the caller's next AND clause can be appended directly.
		return "AND _id_utente = " + idUtente + " ";
	}

	private void init() {
		// Discards the renderer from the field initializer, so all renderer settings must follow
		// this assignment.
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(false);
		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);
		rendererS = new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);
		rendererS.setFillBelowLine(true);
		rendererS.setFillBelowLineColor(getResources().getColor(R.color.rosso_grafico));
		rendererS.setColor(getResources().getColor(R.color.grigio_label_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererS.setDisplayChartValues(true);
		// Automatic X labels are off, so only the date labels added per point in estraiDati
		// appear.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.vita) + " (" + opzioni.umLunghezza() + ")");
		tvTitolo.setText(getString(R.string.MLINEChart_Vita));
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	protected void onResumeMLineChartMisureVita() {
		super.onResume();
		// The view is created once per activity instance; later resumes repaint the existing one.
		if (graficoView == null) {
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
					// Consumes the long press only when a point is within the selectable buffer of
					// the touch.
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						return true;
					} else {
						return false;
					}
				}
			});

			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			graficoView.repaint();
		}
		// The empty check stops repeated resumes, and a restored series that already holds points,
		// from appending duplicate points.
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	private void estraiDati() {
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_MISURE " + filtroPeriodo + "AND VITA <> '' AND TARGET ='0' ORDER BY DATA", null);
		if (c.getCount() > 0) {
			// X values are cursor positions, not dates: four rows give x = 0 to 3 and xMax 3,
			// evenly spaced regardless of the time between measurements.
			xMax = c.getCount() - 1;
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				double x = c.getPosition();
				double y = c.getDouble(c.getColumnIndex("VITA"));
				serieDati.add(x, y);
				// Takes DATA's characters at indexes 5 to 9 as the label, so each DATA value must
				// have at least 10 characters.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				c.moveToNext();
			}
			// Only reached when rows exist, so the aggregates have data.
			yLimiti();
		}
		c.close();
		if (graficoView != null) {
			graficoView.repaint();
		}
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	private void yLimiti() {
		Cursor limiti = db.rawQuery("SELECT max(VITA) as MAX, min(VITA) as MIN FROM DIARIO_MISURE " + filtroPeriodo + "AND TARGET ='0' AND VITA > 0 AND VITA <> ''" , null);
		limiti.moveToFirst();
		// Adds headroom: a max of 90 and a min of 60 give a Y range from 57 to 99. This query also
		// requires VITA > 0, which the series query does not, so non-positive values do not shape
		// the limits.
		yMax = limiti.getDouble(limiti.getColumnIndex("MAX")) * 1.1;
		yMin = limiti.getDouble(limiti.getColumnIndex("MIN")) * .95;
		limiti.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The achartengine model and renderer objects are Serializable and go straight into the
		// Bundle.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Called after onCreate and before onResume, so the chart view is built from these
		// restored objects.
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		serieDati = (XYSeries) savedState.getSerializable("current_series");
		rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}

	protected void onDestroyMLineChartMisureVita() {
		// Releases the database and helper opened in creation; Kiwi.onDestroy follows once this
		// returns.
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	public void condividi(View view) {
		// The share path joins the charts directory, the measures and vita strings and the period
		// description; nothing is started when Util.condividi returns null.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.misure), getString(R.string.vita), desPeriodo);
		Intent intent = Util.condividi(grafico, this, path);
		if (intent != null) {
			startActivity(Intent.createChooser(intent, getString(R.string.condividi_grafico)));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi handles the result first; the default handling runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		onCreateMLineChartMisureVita(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	public Dialog onCreateDialog(int id) {
		// Kiwi's dialog for this id wins; the platform default is the fallback.
		Dialog dialog = Kiwi.onCreateDialog(this,id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this,id);
		return dialog != null ? dialog : super.onCreateDialog(id,args);
	}

	public void onDestroy() {
		onDestroyMLineChartMisureVita();
		Kiwi.onDestroy(this);
	}

	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	public void onResume() {
		onResumeMLineChartMisureVita();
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
