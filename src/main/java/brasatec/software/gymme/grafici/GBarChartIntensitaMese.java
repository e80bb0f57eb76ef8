/*
 * Shows, in a landscape activity, a bar chart of summed INOL intensity per month for one muscle
 * group, over a period passed in the launching intent. onCreate reads the intent extras, and init
 * then sets up a single-series achartengine renderer. onResume builds the chart view once and,
 * while the series is empty, estraiDati queries the diary tables, adds one bar and label per
 * month, and calls yLimiti to size the y axis. The dataset and renderers are kept in saved
 * instance state, so a recreated activity redraws without querying again. The main lifecycle
 * callbacks also forward to Kiwi.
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
import brasatec.software.gymme.anagrafichedibase.GruppoMuscolare;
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

public class GBarChartIntensitaMese extends Activity {

	public static final String TYPE = "type";

	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;

	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();

	/**
	 * Stays null until the first onResume, which uses the null check to build the view only once
	 * per instance.
	 */
	GraphicalView graficoView = null;

	private String desPeriodo;
	private String filtroPeriodo;

	private String formatoData;

	private LinearLayout grafico;
	private LinearLayout chart;

	private TextView tvTitolo;
	private TextView tvCondividi;

	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;

	/**
	 * Axis bounds applied in estraiDati; they stay 0 when the query returns no rows.
	 */
	private double xMin = 0;
	private double xMax = 0;

	private double yMin = 0;
	private double yMax = 0;

	private String periodo;
	private GruppoMuscolare gruppoMuscolare;

	protected void onCreateGBarChartIntensitaMese(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.xy_chart_light_immagine);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);

		// Must run before init, which reads desPeriodo and gruppoMuscolare.
		bundle();

		init();
	}

	private void bundle() {
		periodo = this.getIntent().getExtras().getString("periodo");
		gruppoMuscolare = (GruppoMuscolare) this.getIntent().getExtras().getSerializable("gruppoMuscolare");

		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);

		// The returned text is put into both SQL queries as written and is followed directly by
		// "AND", so it has to supply the WHERE clause and its trailing separator.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
	}

	private void init() {

		rendererM = GraficiUtil.rendererMBar(this);

		rendererM.setShowLegend(false);

		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);

		rendererS = new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);

		rendererS.setDisplayChartValues(true);
		rendererS.setColor(this.getResources().getColor(R.color.rosso_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));

		// Zero automatic x labels, so only the month labels added in estraiDati appear under the
		// bars.
		rendererM.setXLabels(0);
		rendererM.setYLabels(8);

		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.intensita) + " (INOL)");

		tvTitolo.setText(getString(R.string.intensita) + " - " + gruppoMuscolare.getDES_GRUPPO());

		tvCondividi = (TextView) findViewById(R.id.tvCondividi);

		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	protected void onResumeGBarChartIntensitaMese() {
		super.onResume();

		if (graficoView == null) {
			// Genera il grafico
			graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);

			rendererM.setClickEnabled(true);
			// Sets the touch tolerance around bars within which getCurrentSeriesAndPoint reports a
			// selection.
			rendererM.setSelectableBuffer(100);

			graficoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			// Azioni quando vieni cliccato un valore a lungo sul grafico
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					// Consumes the long press only when a bar is under the touch; otherwise it
					// passes on.
					return seriesSelection != null;
				}
			});

			// Agggiunge il grafico
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			graficoView.repaint();
		}

		// After a restore the series already holds the saved points, so the database is not
		// queried again.
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	private void estraiDati() {
		// Groups rows by the first seven characters of the diary date and sorts by the same
		// prefix. This gives one summed, rounded INOL value per prefix, in text order.
		String sql = "SELECT substr(DIARIO_SCHEDA.DATA,1,7) AS ANNOMESE," +
					 " Round(Sum(DIARIO_SERIE.INOL),2) AS INOL," +
					 " GRUPPI_MUSCOLARI.COD_GRUPPO," +
					 " GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO" +
		 			 " FROM DIARIO_SERIE" +
		 			 " LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER)" +
							" AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO)" +
		 			 " LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO)" +
		 			 " LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO)" +
		 			 " " + filtroPeriodo + "AND GRUPPI_MUSCOLARI.COD_GRUPPO=?" +
		 			 " GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, substr(DIARIO_SCHEDA.DATA,1,7)" +
		 			 " ORDER BY substr(DIARIO_SCHEDA.DATA,1,7)";

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(gruppoMuscolare.getCOD_GRUPPO()) });

		if (c.getCount() > 0) {
			// The bar count sets the right edge of the x axis. With 5 months the axis spans -1 to
			// 5 around bars 0 to 4. With 20 months it is capped at 12.5, so only bars 0 to 12 fit
			// in the initial view.
			xMax = c.getCount();
			if (xMax > 12) {
				xMax = 12.5;
			}

			c.moveToFirst();
			while (c.isAfterLast() == false) {

				// Estrai i dati
				double x = c.getPosition(), y = Double.parseDouble(c.getString(c.getColumnIndex("INOL")));

				// Inserisce i dati
				serieDati.add(x, y);

				String data = GraficiUtil.etiMeseAnno(c.getString(c.getColumnIndex("ANNOMESE")));

				// Assegna le etichette ad ogni sollecitazione
				rendererM.addXTextLabel(c.getPosition(), data);

				c.moveToNext();
			}

			// Only called when rows exist, so yLimiti's cursor always has a first row to read.
			yLimiti();
		}

		c.close();

		if (graficoView != null) {
			graficoView.repaint();
		}

		// Starting one unit left of the data gives the first bar, at position 0, room on its left.
		rendererM.setXAxisMin(xMin - 1);
		rendererM.setXAxisMax(xMax);

		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	private void yLimiti() {
		String sql = "SELECT substr(DIARIO_SCHEDA.DATA,6,2)-1 AS MESE," +
					 " Round(Sum(DIARIO_SERIE.INOL),2) AS INOL," +
					 " GRUPPI_MUSCOLARI.COD_GRUPPO," +
					 " GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO" +
					 " FROM DIARIO_SERIE" +
					 " LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER)" +
		 					" AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO)" +
					 " LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO)" +
		 			 " LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO)" +
		 			 " " + filtroPeriodo + "AND GRUPPI_MUSCOLARI.COD_GRUPPO=?" +
					 " GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, substr(DIARIO_SCHEDA.DATA,1,7)" +
					 " ORDER BY Round(Sum(DIARIO_SERIE.INOL),2) DESC LIMIT 1";

		Cursor yMassimo = db.rawQuery(sql, new String[] { String.valueOf(gruppoMuscolare.getCOD_GRUPPO()) });

		yMassimo.moveToFirst();

		// Takes the single highest monthly sum and adds 10% headroom above it, so a peak of 42.0
		// gives a y maximum of 46.2.
		yMax = yMassimo.getDouble(yMassimo.getColumnIndex("INOL")) * 1.1;

		yMin = 0;

		yMassimo.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Android calls onRestoreInstanceState after onCreate, so these objects replace the ones
		// built in init. onResume then sees a null graficoView and builds a new view from them.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
		
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		
		rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		serieDati = (XYSeries) savedState.getSerializable("current_series");
		rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}

	protected void onDestroyGBarChartIntensitaMese() {
		super.onDestroy();
		
		// Closes the connection opened in onCreate.
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Has the public void method(View) signature used by layout onClick handlers.
	 */
	public void condividi(View v) {
		// The share file path is built from the charts folder option, the intensity title, the
		// group name and the period description.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.intensita), gruppoMuscolare.getDES_GRUPPO(), desPeriodo);

		// Passes the grafico layout, which holds the title and chart. A null result means there is
		// nothing to share, so no chooser opens.
		Intent i = Util.condividi(grafico, this, path);

		if (i != null) {
			this.startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Kiwi gets the result first; the superclass handles it only when Kiwi reports it did not.
		if ( !Kiwi.onActivityResult( this, requestCode, resultCode, data ) ) { 
			super.onActivityResult( requestCode, resultCode, data ); 
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Runs the activity's own setup, including super.onCreate, before Kiwi is notified.
		onCreateGBarChartIntensitaMese(savedInstanceState);

		Kiwi.onCreate( this, true );
	}

	@Override
	public Dialog onCreateDialog( int id ) {
		// A dialog from Kiwi for this id takes precedence; otherwise the superclass builds it.
		Dialog result = Kiwi.onCreateDialog( this, id );
		if ( result != null ) { return result; } else { return super.onCreateDialog( id ); }
	}

	@Override
	public Dialog onCreateDialog( int id, Bundle args ) {
		// Only the id reaches Kiwi here; args are used only by the superclass fallback.
		Dialog result = Kiwi.onCreateDialog( this, id );
		if ( result != null ) { return result; } else { return super.onCreateDialog( id, args ); }
	}

	@Override
	public void onDestroy() {

		// Closes the database before Kiwi is told of the destruction.
		onDestroyGBarChartIntensitaMese();

		Kiwi.onDestroy( this );
	}

	@Override
	public void onPause() {
		super.onPause();

		Kiwi.onPause( this );
	}

	@Override
	public void onResume() {

		// Builds or repaints the chart and loads data before Kiwi is notified.
		onResumeGBarChartIntensitaMese();

		Kiwi.onResume( this );
	}

	@Override
	public void onStart() {
		super.onStart();

		Kiwi.onStart( this );
	}

	@Override
	public void onStop() {
		super.onStop();

		Kiwi.onStop( this );
	}
}
