/*
 * Shows a pie chart of summed INOL per muscle group over the period passed in the launching
 * intent. onCreate reads the period and loads the shared pie renderer; onResume builds the view
 * once and, while the series is empty, runs estraiDati, which adds one slice and one coloured
 * slice renderer per muscle group. The series and renderer are saved and restored across instance
 * state, so a restored chart is not queried again. Each lifecycle callback also forwards to Kiwi.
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

public class GPieChartIntensita extends Activity {

	public static final String TYPE = "type";

	private CategorySeries serieDati = new CategorySeries("");
	private DefaultRenderer rendererS = new DefaultRenderer();

	/**
	 * The palette is shared by every instance and used cyclically; if it held five colours, the
	 * sixth slice would reuse the first colour.
	 */
	private static int[] COLORS = GraficiUtil.coloriTorta();

	private GraphicalView graficoView;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private LinearLayout chart;
	private LinearLayout grafico;
	private TextView tvTitolo, tvCondividi;
	private String desPeriodo;
	private String periodo;
	private String filtroPeriodo;

	/**
	 * Layout lookups need setContentView first, and init() needs desPeriodo, which bundle() sets.
	 */
	protected void onCreateGPieChartIntensita(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		bundle();
		init();
	}

	private void bundle() {
		// The launching intent must carry the "periodo" extra.
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// The query appends "GROUP BY" right after this text, so the filter must end in
		// whitespace.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
	}

	private void init() {
		// Replaces the initial renderer; the per-slice renderers are added to this object later by
		// estraiDati.
		rendererS = GraficiUtil.rendererSPie(this);
		tvTitolo.setText(getString(R.string.intensita) + " - " + desPeriodo);
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The renderer is saved together with its slice renderers, so after a restore the slices
		// and colours still match and onResume skips the query.
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		serieDati = (CategorySeries) savedState.getSerializable("current_series");
		rendererS = (DefaultRenderer) savedState.getSerializable("current_renderer");
	}

	/**
	 * Crea il grafico e lo visualizza
	 */
	protected void onResumeGPieChartIntensita() {
		super.onResume();
		// The view is built once. Later resumes only repaint.
		if (graficoView == null) {
			graficoView = ChartFactory.getPieChartView(this, serieDati, rendererS);
			rendererS.setClickEnabled(true);
			// A selection tolerance of 10 around slices, tighter than the 100 used by the bar
			// chart.
			rendererS.setSelectableBuffer(10);
			graficoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}
		// Loading only into an empty series prevents duplicate slices on repeated resumes.
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	/**
	 * Estrae i dati dal DB
	 */
	private void estraiDati() {
		// Sums INOL per muscle group over the filtered sets, with no bound parameters.
		Cursor c = db.rawQuery("SELECT Round(Sum(DIARIO_SERIE.INOL),2) AS INOL, "
				+ "Round(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP),0) AS VOLUME, "
				+ "GRUPPI_MUSCOLARI.COD_GRUPPO, "
				+ "GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO "
				+ "FROM DIARIO_SERIE "
				+ "LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) "
				+ "LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "
				+ "LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) "
				+ filtroPeriodo + "GROUP BY DIARIO_ESERCIZI.COD_GRUPPO ", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				// INOL gives the slice size and DES_GRUPPO its label.
				double x = Double.parseDouble(c.getString(c.getColumnIndex("INOL")));
				String gruppo = c.getString(c.getColumnIndex("DES_GRUPPO"));
				serieDati.add(gruppo, x);
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				// The index comes from the count after the add, so the first slice gets COLORS[0],
				// the second COLORS[1], and so on, wrapping at the palette length.
				renderer.setColor(getResources().getColor(COLORS[(serieDati.getItemCount() - 1) % COLORS.length]));
				// Slice renderers are added in the same order as the slices, so slice i is drawn
				// with renderer i.
				rendererS.addSeriesRenderer(renderer);
				c.moveToNext();
			} while (!c.isAfterLast());
		}
		c.close();
		if (graficoView != null) {
			graficoView.repaint();
		}
	}

	protected void onDestroyGPieChartIntensita() {
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Condivide il grafico.
	 * Salva il grafico in un file e lo fornisce a possibili applicazioni client attraverso l'intent
	 * 
	 * @param view
	 */
	public void condividi(View view) {
		// The middle part of the name is empty because this chart covers all muscle groups.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(),
				getString(R.string.intensita),
				"", desPeriodo);
		Intent i = Util.condividi(grafico, this, path);
		if (i != null) {
			startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first; super runs only if Kiwi does not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		onCreateGPieChartIntensita(bundle);
		// Kiwi is notified after the activity's own setup.
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int i) {
		// Dialog ids that Kiwi builds are returned from Kiwi; otherwise the platform default is
		// used.
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i);
	}

	@Override
	public Dialog onCreateDialog(int i, Bundle bundle) {
		Dialog dialog = Kiwi.onCreateDialog(this, i);
		return dialog != null ? dialog : super.onCreateDialog(i, bundle);
	}

	@Override
	public void onDestroy() {
		// Closes the database before notifying Kiwi.
		onDestroyGPieChartIntensita();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		// Builds or repaints the chart and loads data before notifying Kiwi.
		onResumeGPieChartIntensita();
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
