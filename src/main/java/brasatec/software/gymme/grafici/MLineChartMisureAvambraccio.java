/*
 * Shows a landscape line chart of right and left forearm measurements for one user over a chosen
 * period, read from the DIARIO_MISURE table. Creation reads the user and period from the intent,
 * builds the renderer and two empty series, then adds the target values as y-axis labels. The
 * first resume builds the chart view and fills the series once, setting the axis limits from the
 * data. Every lifecycle callback also forwards to Kiwi, and the share action exports the chart
 * area through Util.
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

public class MLineChartMisureAvambraccio extends Activity {

	public static final String TYPE = "type";

	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	GraphicalView graficoView;
	private Opzioni opzioni;
	private String formatoData;
	private String periodo, desPeriodo, filtroPeriodo;
	/**
	 * Starts at 1 but is always overwritten by bundle() during creation, before any query uses it.
	 */
	private int idUtente = 1;

	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries datiAvambraccioDX;
	private XYSeries datiAvambraccioSX;
	private XYSeriesRenderer rendererAvambraccioDX;
	private XYSeriesRenderer rendererAvambraccioSX;

	/**
	 * xMin and yMin are never reassigned in the shown code, so both axes start at 0.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;

	private LinearLayout grafico, chart;
	private TextView tvTitolo, tvCondividi;
	private ImageView immagine;

	protected void onCreateMLineChartMisureAvambraccio(Bundle savedInstanceState) {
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
		immagine.setImageResource(R.drawable.gruppi_avambracci);

		// The order matters: bundle() sets idUtente and desPeriodo, which init() and the queries
		// use. target() must run after init(), because init() replaces rendererM and any labels
		// added earlier would be lost.
		bundle();
		init();
		target();
	}

	private void target() {
		// Only the first target row is used, and it gives two y-axis labels, one each for the
		// right and left target values.
		Cursor c = db.rawQuery("SELECT AVAMBRACCIO AS OB1, AVAMBRACCIO_SX AS OB2 FROM DIARIO_MISURE WHERE AVAMBRACCIO <> '' AND TARGET ='1' "
				+ filtroUtente(), null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			// The unit string follows the number directly, so a right target of 35.0 gives the
			// label text "(35.0" plus the unit plus " Dx)".
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB1")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB1"))
					+ opzioni.umLunghezza() + " Dx)");
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB2")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB2"))
					+ opzioni.umLunghezza() + " Sx)");
		}
		c.close();
	}

	private void bundle() {
		// getExtras() must not be null, so the starting intent has to carry these extras.
		idUtente = getIntent().getExtras().getInt("idUtente");
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// The period filter and the user filter are joined here once, and every data query appends
		// this string.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}

	private String filtroUtente() {
		// Begins with AND, so the query it is appended to must already have a WHERE clause. The
		// trailing space lets the next clause be joined without a separator.
		return "AND _id_utente = " + idUtente + " ";
	}

	private void init() {
		// Replaces the renderer created at field initialisation, so series renderers must be added
		// after this line, which creaDataset() does.
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(true);
		creaDataset();

		// With zero automatic x labels, only the text labels added in estraiDati() appear on the x
		// axis.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.avambraccio) + " (" + opzioni.umLunghezza() + ")");
		tvTitolo.setText(getString(R.string.MLINEChart_Avambraccio));
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	private void creaDataset() {
		// Dati
		datiAvambraccioDX = new XYSeries(getString(R.string.avambraccio) + " Dx");
		datiAvambraccioSX = new XYSeries(getString(R.string.avambraccio) + " Sx");
		// The dataset pairs series with renderers by position, so the right-side series and
		// renderer are both added first and the left-side ones second.
		dataset.addSeries(datiAvambraccioDX);
		dataset.addSeries(datiAvambraccioSX);

		// Serie Renderer
		rendererAvambraccioDX = new XYSeriesRenderer();
		rendererAvambraccioSX = new XYSeriesRenderer();
		rendererAvambraccioDX.setLineWidth(4);
		rendererAvambraccioSX.setLineWidth(4);
		rendererM.addSeriesRenderer(rendererAvambraccioDX);
		rendererM.addSeriesRenderer(rendererAvambraccioSX);

		rendererAvambraccioDX.setColor(getResources().getColor(R.color.grigio_medio));
		rendererAvambraccioDX.setDisplayChartValues(true);
		rendererAvambraccioDX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));

		rendererAvambraccioSX.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererAvambraccioSX.setDisplayChartValues(true);
		rendererAvambraccioSX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
	}

	protected void onResumeMLineChartMisureAvambraccio() {
		super.onResume();
		// The chart view is built only on the first resume. Later resumes just repaint it.
		if (graficoView == null) {
			graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
			rendererM.setClickEnabled(true);
			// Gives each point a touch tolerance, so getCurrentSeriesAndPoint() can find a point
			// near the long-press position.
			rendererM.setSelectableBuffer(100);

			graficoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					// Returning true consumes the long press only when a point lies under the
					// touch.
					return seriesSelection != null;
				}
			});

			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}
		// Data is loaded only while the right-side series is empty, so repeated resumes do not add
		// the same points again.
		if (datiAvambraccioDX.getItemCount() == 0) estraiDati();
	}

	private void estraiDati() {
		Cursor c = db.rawQuery("SELECT DATA, AVAMBRACCIO, AVAMBRACCIO_SX FROM DIARIO_MISURE " + filtroPeriodo
				+ " AND TARGET ='0' AND (AVAMBRACCIO > 0 OR AVAMBRACCIO_SX > 0) AND (AVAMBRACCIO <> '' OR AVAMBRACCIO_SX <> '') ORDER BY DATA", null);
		if (c.getCount() > 0) {
			// Points use the row position as x, not the date. For example, 4 rows give x values 0
			// to 3, so xMax is 3.
			xMax = c.getCount() - 1;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				double x = c.getPosition();
				datiAvambraccioDX.add(x, c.getDouble(c.getColumnIndex("AVAMBRACCIO")));
				datiAvambraccioSX.add(x, c.getDouble(c.getColumnIndex("AVAMBRACCIO_SX")));
				// Each label takes characters 5 to 9 of DATA, so every DATA value must have at
				// least 10 characters or substring throws.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				c.moveToNext();
			}
			yLimiti();
		}
		c.close();
		if (graficoView != null) {
			graficoView.repaint();
		}
		// These limits are applied even when no rows match, so the axes then keep their current
		// values.
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	private void yLimiti() {
		Cursor limiti = db.rawQuery("SELECT max(CASE WHEN AVAMBRACCIO > 0 AND AVAMBRACCIO <> '' THEN AVAMBRACCIO END) as MAX, max(CASE WHEN AVAMBRACCIO_SX > 0 AND AVAMBRACCIO_SX <> '' THEN AVAMBRACCIO_SX END) as MAX_SX FROM DIARIO_MISURE " + filtroPeriodo
				+ "AND TARGET ='0' ", null);
		limiti.moveToFirst();
		// The top of the y axis is 10% above the largest right-side or left-side value, leaving room for the
		// value labels. For example, a maximum of 30 gives 33. yMin is never changed here, so it
		// stays 0.
		yMax = Math.max(limiti.getDouble(limiti.getColumnIndex("MAX")), limiti.getDouble(limiti.getColumnIndex("MAX_SX"))) * 1.10;
		limiti.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The series and renderers are saved with the dataset and renderer, so
		// onRestoreInstanceState() can put the same objects back in the fields.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		outState.putSerializable("current_series1", datiAvambraccioDX);
		outState.putSerializable("current_series2", datiAvambraccioSX);
		outState.putSerializable("current_renderer1", rendererAvambraccioDX);
		outState.putSerializable("current_renderer2", rendererAvambraccioSX);
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		datiAvambraccioDX = (XYSeries) savedState.getSerializable("current_series1");
		datiAvambraccioSX = (XYSeries) savedState.getSerializable("current_series2");
		rendererAvambraccioDX = (XYSeriesRenderer) savedState.getSerializable("current_renderer1");
		rendererAvambraccioSX = (XYSeriesRenderer) savedState.getSerializable("current_renderer2");
		formatoData = savedState.getString("date_format");
	}

	protected void onDestroyMLineChartMisureAvambraccio() {
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	public void condividi(View view) {
		// The file path is built from the charts directory, the measurement and body-part names,
		// and the period description.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.misure), getString(R.string.avambraccio), desPeriodo);
		Intent i = Util.condividi(grafico, this, path);
		// When Util.condividi returns null, nothing happens and no chooser is shown.
		if (i != null) {
			startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)

	{
		// Kiwi sees the result first. When it reports the result as handled, the superclass is not
		// called.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data))
			return;
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The helper calls super.onCreate() itself, so Kiwi.onCreate runs after the activity has
		// its layout and data.
		onCreateMLineChartMisureAvambraccio(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A dialog from Kiwi takes priority. The superclass is asked only when Kiwi returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		// Same as the one-argument version, but the fallback passes the bundle on to the
		// superclass.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id, bundle);
		}
	}

	@Override
	public void onDestroy() {
		// The database is closed before the helper that opened it, then Kiwi is notified.
		onDestroyMLineChartMisureAvambraccio();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// The helper calls super.onResume() before building or refreshing the chart, and Kiwi is
		// notified after that.
		onResumeMLineChartMisureAvambraccio();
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
