/*
 * Shows one user's body measurements over a chosen period as a landscape line chart of eight
 * series, read from the DIARIO_MISURE table with achartengine. onCreate runs
 * onCreateMLineChartMisure, which reads the Intent extras, builds the chart renderer and the eight
 * empty series, and adds target lines as Y-axis labels. onResume creates the chart view once and
 * fills the series from the database only while the chest series is still empty; that load also
 * sets the axis limits. Every lifecycle override does this class's own work first, then forwards
 * the same event to Kiwi.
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
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MLineChartMisure extends Activity {

	public static final String TYPE = "type";
	private LinearLayout grafico, chart;
	GraphicalView graficoView;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * Replaced in init by the renderer from GraficiUtil.rendererMBar; all series renderers are
	 * attached to that replacement, not to this first instance.
	 */
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	/**
	 * xMin and yMin are never changed here, so both axes start at 0; xMax comes from a row count
	 * minus one, and yMax comes from yLimiti.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	private XYSeriesRenderer rendererPetto, rendererBicCont, rendererBicRil,
			rendererAvambraccio, rendererSpalle, rendererVita, rendererCoscia,
			rendererPolpaccio;
	private XYSeries datiPetto, datiBicCont, datiBicRil, datiAvambraccio,
			datiSpalle, datiVita, datiCoscia, datiPolpaccio;
	private TextView tvTitolo, tvCondividi;
	/**
	 * Overwritten by bundle from the idUtente extra before any query runs.
	 */
	private int idUtente = 1;
	private String filtroPeriodo, desPeriodo, formatoData, periodo;
	private Opzioni opzioni;
	
	protected void onCreateMLineChartMisure(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws. bundle must come
		// before init and target, because they use desPeriodo and idUtente.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		sqliteHelper = new GymmeDB(this);
		// Stays open for the whole life of the activity and is closed in
		// onDestroyMLineChartMisure.
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);

		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);

		bundle();
		init();
		target();

	}

	/**
	 * For each target row of the user, adds a Y-axis text label at the row's PETTO value: PETTO
	 * 95.0 in cm gives the obiettivo text plus " (95.0cm)" at y=95. This query has no period
	 * filter, and it sets xMax to the number of target rows minus one; estraiDati overwrites xMax
	 * when measurement rows exist.
	 */
	private void target() {
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_MISURE WHERE TARGET ='1' "
				+ filtroUtente(), null);
		if (c.getCount() > 0) {
			xMax = c.getCount() - 1;
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				rendererM.addYTextLabel(
						c.getDouble(c.getColumnIndex("PETTO")),
						getString(R.string.obiettivo)
								+ " ("
								+ c.getDouble(c.getColumnIndex("PETTO"))
								+ opzioni.umLunghezza() + ")");
				c.moveToNext();
			}
		}
		c.close();

	}

	private void bundle() {
		// The launching Intent must carry extras, or getExtras() returns null here; a missing
		// idUtente key reads as 0.
		idUtente = getIntent().getExtras().getInt("idUtente");
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(MLineChartMisure.this,
				periodo);
		// The queries put this string right after the table name, so the fragment from
		// filtraPeriodo has to supply the WHERE keyword itself.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();

	}

	/**
	 * Starts with AND, so it can only follow an existing condition. The trailing space lets the
	 * next SQL fragment be appended directly. idUtente is an int, so only digits enter the SQL.
	 */
	private String filtroUtente() {
		return "AND _id_utente = " + idUtente + " ";
	}

	private void init() {
		/*
		 * IMPOSTO RENDERER
		 */
		rendererM = GraficiUtil.rendererMBar(MLineChartMisure.this);
		rendererM.setShowLegend(true);
		rendererM.setLegendHeight(65);
		creaDataset();
		// Zero numeric X labels, so only the text labels added in estraiDati appear under the
		// points.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM
				.setXTitle(getString(R.string.periodo_temporale) + ": "
						+ desPeriodo);
		rendererM.setYTitle(getString(R.string.misure) + " ("
				+ opzioni.umLunghezza() + ")");
		tvTitolo.setText(getString(R.string.andamento_misure));

		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(MLineChartMisure.this));

	}

	/**
	 * Series are drawn with renderers by index, so both add sequences keep the same order: Petto,
	 * Spalle, BicCont, BicRil, Avambraccio, Vita, Coscia, Polpaccio. Reordering one list without
	 * the other swaps the colours between body parts.
	 */
	private void creaDataset() {
		datiPetto = new XYSeries(getString(R.string.petto));
		datiSpalle = new XYSeries(getString(R.string.spalle));
		datiBicCont = new XYSeries(getString(R.string.bicipite_contratto));
		datiBicRil = new XYSeries(getString(R.string.bicipite_rilassato));
		datiAvambraccio = new XYSeries(getString(R.string.avambraccio));
		datiVita = new XYSeries(getString(R.string.vita));
		datiCoscia = new XYSeries(getString(R.string.coscia));
		datiPolpaccio = new XYSeries(getString(R.string.polpaccio));

		dataset.addSeries(datiPetto);
		dataset.addSeries(datiSpalle);
		dataset.addSeries(datiBicCont);
		dataset.addSeries(datiBicRil);
		dataset.addSeries(datiAvambraccio);
		dataset.addSeries(datiVita);
		dataset.addSeries(datiCoscia);
		dataset.addSeries(datiPolpaccio);

		rendererPetto = new XYSeriesRenderer();
		rendererSpalle = new XYSeriesRenderer();
		rendererBicCont = new XYSeriesRenderer();
		rendererBicRil = new XYSeriesRenderer();
		rendererAvambraccio = new XYSeriesRenderer();
		rendererVita = new XYSeriesRenderer();
		rendererCoscia = new XYSeriesRenderer();
		rendererPolpaccio = new XYSeriesRenderer();

		rendererPetto.setLineWidth(4f);
		rendererSpalle.setLineWidth(4f);
		rendererBicCont.setLineWidth(4f);
		rendererBicRil.setLineWidth(4f);
		rendererAvambraccio.setLineWidth(4f);
		rendererVita.setLineWidth(4f);
		rendererCoscia.setLineWidth(4f);
		rendererPolpaccio.setLineWidth(4f);

		rendererM.addSeriesRenderer(rendererPetto);
		rendererM.addSeriesRenderer(rendererSpalle);
		rendererM.addSeriesRenderer(rendererBicCont);
		rendererM.addSeriesRenderer(rendererBicRil);
		rendererM.addSeriesRenderer(rendererAvambraccio);
		rendererM.addSeriesRenderer(rendererVita);
		rendererM.addSeriesRenderer(rendererCoscia);
		rendererM.addSeriesRenderer(rendererPolpaccio);

		// Each series shows its point values on the chart, all at the same text size; only the
		// colour differs.
		rendererPetto.setColor(getResources().getColor(R.color.colore_grafico_0));
		rendererPetto.setDisplayChartValues(true);
		rendererPetto.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

		rendererSpalle.setColor(getResources().getColor(R.color.arancione));
		rendererSpalle.setDisplayChartValues(true);
		rendererSpalle.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

		rendererBicCont
				.setColor(getResources().getColor(R.color.rosso_scuro));
		rendererBicCont.setDisplayChartValues(true);
		rendererBicCont.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

		rendererBicRil.setColor(getResources().getColor(R.color.rosso));
		rendererBicRil.setDisplayChartValues(true);
		rendererBicRil.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

		rendererAvambraccio.setColor(getResources().getColor(
				R.color.verde_android_standard));
		rendererAvambraccio.setDisplayChartValues(true);
		rendererAvambraccio.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

		rendererVita.setColor(getResources().getColor(R.color.colore_grafico_2));
		rendererVita.setDisplayChartValues(true);
		rendererVita.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

		rendererCoscia.setColor(getResources().getColor(R.color.grigio_medio));
		rendererCoscia.setDisplayChartValues(true);
		rendererCoscia.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

		rendererPolpaccio.setColor(getResources().getColor(
				R.color.rosso_grafico));
		rendererPolpaccio.setDisplayChartValues(true);
		rendererPolpaccio.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));

	}

	protected void onResumeMLineChartMisure() {
		// Android requires super.onResume here, because the public onResume override does not call
		// it.
		super.onResume();
		// The view is built only on the first resume; later resumes just repaint. The empty-series
		// check below stops repeated resumes from adding duplicate points.
		if (graficoView == null) {
			graficoView = ChartFactory.getLineChartView(MLineChartMisure.this,
					dataset, rendererM);
			// Turns on point selection, with a 100-pixel tolerance around a touch for
			// getCurrentSeriesAndPoint.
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
					// Consumes the long press only when a point lies under the touch; otherwise
					// the event goes on to other handlers.
					SeriesSelection seriesSelection = graficoView
							.getCurrentSeriesAndPoint();

					boolean risultato = false;

					if (seriesSelection != null) {
						risultato = true;
					} else {
						risultato = false;
					}
					return risultato;
				}
			});

			chart.addView(graficoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

		} else {
			graficoView.repaint();
		}

		// Estraggo dati
		if (datiPetto.getItemCount() == 0) estraiDati();
	}

	/**
	 * X is the cursor position, not the date, so points are evenly spaced whatever the time gap:
	 * three rows give x = 0, 1, 2 and xMax = 2. The label takes characters 5 to 9 of DATA, so
	 * every DATA value needs at least 10 characters, or substring throws.
	 */
	private void estraiDati() {
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_MISURE " + filtroPeriodo
				+ "AND TARGET ='0' ORDER BY DATA", null);
		if (c.getCount() > 0) {
			xMax = c.getCount() - 1;
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				double count = (double) c.getPosition();
				datiPetto.add(count,
						c.getDouble(c.getColumnIndex("PETTO")));
				datiSpalle.add(count,
						c.getDouble(c.getColumnIndex("SPALLE")));
				datiBicCont.add(count,
						c.getDouble(c.getColumnIndex("BICIPITE_CONT")));
				datiBicRil.add(count,
						c.getDouble(c.getColumnIndex("BICIPITE_RIL")));
				datiAvambraccio.add(count,
						c.getDouble(c.getColumnIndex("AVAMBRACCIO")));
				datiVita.add(count,
						c.getDouble(c.getColumnIndex("VITA")));
				datiCoscia.add(count,
						c.getDouble(c.getColumnIndex("COSCIA")));
				datiPolpaccio.add(count,
						c.getDouble(c.getColumnIndex("POLPACCIO")));

				rendererM.addXTextLabel(
						c.getPosition(),
						c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				c.moveToNext();
			}
			// Called only when rows exist; if none has a PETTO, MAX is NULL and reads as 0.
			yLimiti();
		}
		c.close();
		// When no rows match, the series stay empty, and onResume will query again on the next
		// resume.
		if (graficoView != null) {
			graficoView.repaint();
		}
		// With no measurement rows, xMax keeps the value left by target, and yMax keeps its last
		// value.
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	/**
	 * The top of the Y axis is 10% above the largest chest value in the period: a MAX of 100 gives
	 * yMax 110. Only PETTO sets this ceiling. The aggregate always returns one row, so moveToFirst
	 * succeeds.
	 */
	private void yLimiti() {
		Cursor c = db.rawQuery("SELECT max(PETTO) as MAX, "
				+ "min(PETTO) as MIN FROM DIARIO_MISURE "
				+ filtroPeriodo + "AND TARGET ='0' AND PETTO <> '' ORDER BY DATA", null);
		c.moveToFirst();
		yMax = c.getDouble(c.getColumnIndex("MAX")) * 1.1;
		c.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// achartengine's dataset, series and renderer classes are Serializable, so they can go
		// into the Bundle.
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		outState.putSerializable("current_series", datiPetto);
		outState.putSerializable("current_renderer", rendererPetto);
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		// Runs after onCreate has rebuilt every field and before onResume. Only the dataset, the
		// main renderer, the chest series and its renderer are replaced; the other seven series
		// fields keep the objects made in onCreate.
		super.onRestoreInstanceState(savedState);
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer) savedState
				.getSerializable("renderer");
		datiPetto = (XYSeries) savedState.getSerializable("current_series");
		rendererPetto = (XYSeriesRenderer) savedState
				.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}

	protected void onDestroyMLineChartMisure() {
		super.onDestroy();
		// Closes the database before the helper that opened it.
		db.close();
		sqliteHelper.close();
	}

	public void condividi(View view) {
		// The file path is built from the charts directory, the chart title and the period
		// description; the chooser opens only when Util.condividi returns an Intent.
		String path = Util.pathFile(
				Opzioni.dirGymmeGrafici(),
				getString(R.string.andamento_misure),
				"", desPeriodo);
		Intent i = Util.condividi(grafico, MLineChartMisure.this, path);
		if (i != null) {
			startActivity(Intent.createChooser(i,
					getString(R.string.condividi_grafico)));
		}
	}

	// *************************************************************************
	// / KIWI
	// *************************************************************************
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi returns false for results it does not handle, and those go to the default handling.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		onCreateMLineChartMisure(bundle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// Kiwi supplies the dialogs it knows; any other id falls back to the default handling.
		Dialog d = Kiwi.onCreateDialog(this, i);
		if (d != null)
			return d;
		else
			return super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog d = Kiwi.onCreateDialog(this, i);
		if (d != null)
			return d;
		else
			return super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		onDestroyMLineChartMisure();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeMLineChartMisure();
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
