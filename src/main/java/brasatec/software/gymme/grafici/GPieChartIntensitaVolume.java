/*
 * Shows a doughnut chart with two rings, both split by muscle group for the period named in the
 * intent extra "periodo": one ring sums INOL and the other sums weight × reps × SPOSTAMENTO. Each
 * lifecycle override first runs this class's own step and then hands the event to Kiwi. Creation
 * opens the database, reads the period and sets the title. The first resume loads the rows into
 * valCiambella and etichette through estraiDati and then builds the chart view from them; later
 * resumes only repaint. The database opened at creation is closed on destroy.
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

import java.util.ArrayList;
import java.util.List;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Grafico a torta INTENSITA/VOLUME
 * GPieChart
 * 
 */
public class GPieChartIntensitaVolume extends Activity {
	/**
	 * Each slice's colour comes from its cursor position modulo this array's length, so with 4
	 * colours the fifth group reuses COLORS[0].
	 */
	private static int[] COLORS = GraficiUtil.coloriTorta();
	public static final String TYPE = "type";
	// db
	private GymmeDB sqliteHelper;
	/**
	 * Opened in onCreate, read by estraiDati and closed in onDestroy.
	 */
	private SQLiteDatabase db;
	// opzioni
	private Opzioni opzioni;
	// dataset & renderers
	private MultipleCategorySeries serieDati = new MultipleCategorySeries("");
	private DefaultRenderer rendererS = new DefaultRenderer();
	private GraphicalView graficoView;
	private LinearLayout rootMotivazione, chart;
	/**
	 * Parallel arrays indexed by cursor position, with one entry per muscle-group row; valInt and
	 * valVol hold the ring values.
	 */
	private double[] valInt, valVol;
	// bundle
	private String periodo, desPeriodo, filtroPeriodo;
	// parametri grafico
	private List<double[]> valCiambella = new ArrayList<double[]>();
	/**
	 * Parallel to valCiambella: index 0 holds the intensity labels and index 1 the volume labels.
	 */
	private List<String[]> etichette = new ArrayList<String[]>();
	private String[] etiInt, etiVol;
	// oggetti grafici
	private TextView tvTitolo, tvCondividi;

	// onCreate
	protected void onCreateGPieChartIntensitaVolume(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		// db
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		// opzioni
		opzioni = new Opzioni(this);
		// view
		rootMotivazione = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		// bundle
		bundle();
		// attività
		init();
	}

	private void bundle() {
		// getExtras() must carry "periodo". desPeriodo feeds the title and the share file name,
		// and filtroPeriodo is pasted into the SQL directly before GROUP BY.
		this.periodo = getIntent().getExtras().getString("periodo");
		this.desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		this.filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
	}

	/**
	 * Replaces the renderer created at field initialisation, so any renderer set up before this
	 * point is discarded.
	 */
	private void init() {
		// pie renderer
		rendererS = GraficiUtil.rendererSPie(this);
		// title
		tvTitolo.setText(getString(R.string.intensita) + "/"
				+ getString(R.string.volumi) + " - " + desPeriodo);
		// condividi
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		serieDati = (MultipleCategorySeries) savedState
				.getSerializable("current_series");
		rendererS = (DefaultRenderer) savedState
				.getSerializable("current_renderer");
	}

	// onResume
	protected void onResumeGPieChartIntensitaVolume() {
		super.onResume();
		// Queries only while the lists are empty, so later resumes reuse the first result; a
		// period with no rows leaves them empty and re-queries on every resume.
		if (valCiambella.isEmpty()) estraiDati();
		if (graficoView == null) {
			// Built once; this runs after estraiDati, so the dataset passed here already holds
			// both rings.
			graficoView = ChartFactory.getDoughnutChartView(this,
					buildMultipleCategoryDataset("", etichette, valCiambella),
					rendererS);
			rendererS.setClickEnabled(true);
			rendererS.setSelectableBuffer(10);
			graficoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			chart.addView(graficoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			graficoView.repaint();
		}
	}

	private MultipleCategorySeries buildMultipleCategoryDataset(String title,
			List<String[]> titles, List<double[]> values) {
		MultipleCategorySeries series = new MultipleCategorySeries(title);
		int k = 0;
		for (double[] value : values) {
			// Integer addition happens before string concatenation, so the categories become
			// "2007", "2008"…; titles.get(k) must exist for every value array.
			series.add(2007 + k + "", titles.get(k), value);
			k++;
		}
		return series;
	}

	private void estraiDati() {
		// query
		String strSql = "SELECT Round(Sum(DIARIO_SERIE.INOL),2) AS INOL, "
				+ "Round(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP * GRUPPI_MUSCOLARI.SPOSTAMENTO),0) AS VOLUME, "
				+ "GRUPPI_MUSCOLARI.COD_GRUPPO, "
				+ "GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO "
				+ "FROM DIARIO_SERIE "
				+ "LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) "
				+ "AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) "
				+ "LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "
				+ "LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) "
				+ filtroPeriodo
				+ "GROUP BY DIARIO_ESERCIZI.COD_GRUPPO ";
		// esegui
		Cursor c = db.rawQuery(strSql, null);
		// dati
		int numRecord = c.getCount();
		// With no rows the arrays stay null and nothing is added to the lists or the renderer.
		if (numRecord > 0) {
			valInt = new double[numRecord];
			valVol = new double[numRecord];
			etiInt = new String[numRecord];
			etiVol = new String[numRecord];
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// estrai parametri grafico
				double inol = Double.parseDouble(c.getString(c
						.getColumnIndex("INOL")));
				// A null VOLUME counts as 0, for example when the LEFT JOIN finds no
				// GRUPPI_MUSCOLARI row and SPOSTAMENTO is null.
				double volume = c.isNull(c.getColumnIndex("VOLUME")) ? 0
						: Double.parseDouble(c.getString(c.getColumnIndex("VOLUME")));
				String gruppo = c.getString(c.getColumnIndex("DES_GRUPPO"));
				valInt[c.getPosition()] = inol;
				// The ring value is cast to int, but the label keeps the double, so a volume of
				// 1500 reads "(1500.0" followed by the weight unit.
				valVol[c.getPosition()] = (int) volume;
				etiInt[c.getPosition()] = gruppo + "(" + inol + ")";
				etiVol[c.getPosition()] = gruppo + "(" + volume
						+ opzioni.umPeso() + ")";
				// seleziona il colore
				SimpleSeriesRenderer rColor = new SimpleSeriesRenderer();
				// One renderer per row; both rings pick up the colours by slice position.
				rColor.setColor(getResources().getColor(
						COLORS[c.getPosition() % COLORS.length]));
				rendererS.addSeriesRenderer(rColor);
				c.moveToNext();
			}
			// valInt is added first and valVol second, matching the order of the labels added just
			// below.
			valCiambella.add(valInt);
			valCiambella.add(valVol);
			etichette.add(etiInt);
			etichette.add(etiVol);
		}
		c.close();
		// aggiorna
		if (graficoView != null) {
			graficoView.repaint();
		}
	}

	// onDestroy
	protected void onDestroyGPieChartIntensitaVolume() {
		super.onDestroy();
		// Closes the connection before its helper.
		db.close();
		sqliteHelper.close();
	}

	// condividi grafico
	public void condividi(View view) {
		// The share file name is built from the intensity string and the period description.
		String path = Util.pathFile(brasatec.software.gymme.preferences.Opzioni
				.dirGymmeGrafici(), getString(R.string.intensita), "",
				desPeriodo);
		// A null intent means there is nothing to share, so no chooser is shown.
		Intent i = Util.condividi(rootMotivazione, this, path);
		if (i != null) {
			startActivity(Intent.createChooser(i,
					getString(R.string.condividi_grafico)));
		}
	}

	// kiwi
	// onActivityResult
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the framework default runs only when Kiwi reports it
		// unhandled.
		boolean result = Kiwi.onActivityResult(this, requestCode, resultCode,
				data);
		if (!result) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs the class's own creation step before Kiwi, so Kiwi starts with the layout and
		// database already set up.
		onCreateGPieChartIntensitaVolume(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi's dialog takes precedence; otherwise the framework builds it.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return super.onCreateDialog(id, args);
		}
	}

	@Override
	public void onDestroy() {
		// Closes the database before Kiwi is notified.
		onDestroyGPieChartIntensitaVolume();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Loads the data and builds or repaints the chart before Kiwi runs.
		onResumeGPieChartIntensitaVolume();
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
