/*
 * Shows a pie chart of the summed volume (weight × reps × SPOSTAMENTO) per muscle group for the
 * period passed in the "periodo" extra. The chart view is created once, on the first resume,
 * around serieDati and rendererS. estraiDati then runs on every resume: it clears both objects,
 * refills them from the query in place and repaints, so the chart follows the current diary data.
 * Rows whose VOLUME is null get no slice.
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
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Grafico a torta VOLUME PER GRUPPI MUSCOLARI
 * GPieChart
 * 
 */
public class GPieChartVolume extends Activity {
	/**
	 * The colour index counts the slices already added, not cursor rows, so skipped rows leave no
	 * gap: if row 0 is null and rows 1–2 are valid, they get COLORS[0] and COLORS[1].
	 */
	private static int[] COLORS = GraficiUtil.coloriTorta();
	public static final String TYPE = "type";
	// db
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	// dataset & renderers
	private CategorySeries serieDati = new CategorySeries("");
	private DefaultRenderer rendererS = new DefaultRenderer();
	private GraphicalView graficoView;
	private LinearLayout grafico, chart;
	// bundle
	private String periodo, desPeriodo, filtroPeriodo;
	// oggetti grafici
	private TextView tvTitolo, tvCondividi;
	// opzioni
	private Opzioni opzioni;

	// onCreate
	protected void onCreateGPieChartVolume(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		// db
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		// opzioni
		opzioni = new Opzioni(this);
		// view
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		// bundle
		bundle();
		// attività
		init();
	}

	private void bundle() {
		this.periodo = getIntent().getExtras().getString("periodo");
		this.desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		this.filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
	}

	/**
	 * The title carries the weight unit, which the slices themselves do not show.
	 */
	private void init() {
		// pie renderer
		rendererS = GraficiUtil.rendererSPie(this);
		// title
		tvTitolo.setText(getString(R.string.volumi) + "(" + opzioni.umPeso()
				+ ")" + " - " + desPeriodo);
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
		// On recreation this runs before onResume, so the view built there wraps the restored
		// objects, which estraiDati then clears and refills.
		serieDati = (CategorySeries) savedState.getSerializable("current_series");
		rendererS = (DefaultRenderer) savedState.getSerializable("current_renderer");
	}

	// onResume
	protected void onResumeGPieChartVolume() {
		super.onResume();
		// On the first resume the view is created around a still-empty series; it is filled by the
		// estraiDati call below.
		if (graficoView == null) {
			graficoView = ChartFactory.getPieChartView(this, serieDati, rendererS);
			rendererS.setClickEnabled(true);
			rendererS.setSelectableBuffer(10);
			graficoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			graficoView.repaint();
		}
		// Runs on every resume, so returning to this screen reflects any newly logged series.
		estraiDati();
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
				+ filtroPeriodo + "GROUP BY DIARIO_ESERCIZI.COD_GRUPPO ";
		// esegui
		Cursor c = db.rawQuery(strSql, null);
		// svuota i dati di una lettura precedente
		serieDati.clear();
		// Clearing both keeps exactly one renderer per slice; without this, each resume would
		// append duplicate slices and colours.
		rendererS.removeAllRenderers();
		// dati
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// A null VOLUME (no group or incomplete series) gives no slice.
				if (c.isNull(c.getColumnIndex("VOLUME"))) {
					c.moveToNext();
					continue;
				}
				// The query rounds VOLUME to 0 decimals, so this parses a whole number.
				double volume = Double.parseDouble(c.getString(c.getColumnIndex("VOLUME")));
				String gruppo = c.getString(c.getColumnIndex("DES_GRUPPO"));
				// aggiungi alla torta
				serieDati.add(gruppo, volume);
				// seleziona il colore
				SimpleSeriesRenderer rColor = new SimpleSeriesRenderer();
				rColor.setColor(getResources().getColor(
						COLORS[(serieDati.getItemCount() - 1) % COLORS.length]));
				rendererS.addSeriesRenderer(rColor);
				c.moveToNext();
			}
		}
		c.close();
		// aggiorna
		if (graficoView != null) {
			graficoView.repaint();
		}
	}

	// onDestroy
	protected void onDestroyGPieChartVolume() {
		super.onDestroy();
		// Closes the connection before its helper.
		db.close();
		sqliteHelper.close();
	}

	// condividi grafico
	public void condividi(View view) {
		// The share file name is built from the volume string and the period description.
		String path = Util.pathFile(
				brasatec.software.gymme.preferences.Opzioni.dirGymmeGrafici(), getString(R.string.volume),
				"", desPeriodo);
		// Captures the whole chart layout, title included; a null intent means nothing is shared.
		Intent i = Util.condividi(grafico, this, path);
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
		boolean result = Kiwi.onActivityResult(this, requestCode, resultCode, data);
		if (!result) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs the class's own creation step before Kiwi.
		onCreateGPieChartVolume(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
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
		onDestroyGPieChartVolume();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Builds the view and reloads the data before Kiwi runs.
		onResumeGPieChartVolume();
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
