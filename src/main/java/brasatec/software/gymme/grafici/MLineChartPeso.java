/*
 * Shows a user's body-weight history for a chosen period as a filled line chart in landscape, and
 * lets the chart image be shared. onCreate reads the user id and period from the intent extras,
 * builds the SQL filter, sets up a renderer with one unnamed series and adds a y-axis label at the
 * target weight. onResume builds the chart view once and fills the series from DIARIO_PESO only
 * while the series is empty. The dataset, renderers and series are kept in the instance-state
 * bundle. The create, start, resume, pause, stop and destroy callbacks pass on to Kiwi after the
 * activity's own work.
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

public class MLineChartPeso extends Activity {
	public static final String TYPE = "type";

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * init replaces this with the renderer from GraficiUtil.rendererMBar, so anything set on this
	 * first instance is lost.
	 */
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	GraphicalView graficoView;
	private LinearLayout chart;

	private String periodo;
	private String desPeriodo;
	private String filtroPeriodo;
	/**
	 * xMin is never reassigned and stays 0; when the period has no rows the other three also stay
	 * 0.
	 */
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	private String formatoData;
	private int idUtente = 1;
	private Opzioni opzioni;
	private TextView tvTitolo;
	private LinearLayout grafico;
	private TextView tvCondividi;

	/**
	 * Called by onCreate before Kiwi.onCreate, and it calls super.onCreate itself as Android
	 * requires. The findViewById calls depend on setContentView having inflated the layout first.
	 */
	protected void onCreateMLineChartPeso(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Dichiaro l'oggetto del database
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		grafico = (LinearLayout) findViewById(R.id.grafico);
		opzioni = new Opzioni(this);
		chart = (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		// Order matters: bundle sets the id and period that init and target use, and target must
		// run after init because init replaces rendererM.
		bundle();
		init();
		target();
	}

	private void bundle() {
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, so a missing id selects user 0 and not
		// the field's default of 1.
		idUtente = bundle.getInt("idUtente");
		periodo = getIntent().getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// estraiDati and yLimiti put this right after the table name and then append "AND TARGET
		// ..." with no space of their own, so they rely on the trailing space from filtroUtente.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}

	private void target() {
		// Target
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_PESO WHERE TARGET ='1' "
				+ filtroUtente(), null);
		// Only the first target row becomes a label; with no target row nothing is added.
		if (c.getCount() > 0) {
			c.moveToFirst();
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("PESO")),
					getString(R.string.obiettivo_di_peso) + " ("
							+ c.getDouble(c.getColumnIndex("PESO")) + ")");
		}
		c.close();
	}

	private String filtroUtente() {
		// For idUtente 3 this gives "AND _id_utente = 3 "; the leading AND means it must follow an
		// existing condition.
		String filtro = "AND _id_utente = " + idUtente + " ";
		return filtro;
	}

	private void init() {
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(false);
		// Nessun nome per la serie del peso
		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);
		rendererS = new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);
		rendererS.setFillBelowLine(true);
		rendererS.setFillBelowLineColor(getResources().getColor(
				R.color.rosso_grafico));
		rendererS.setColor(getResources().getColor(R.color.grigio_label_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(
				R.dimen.valori_grafici));
		rendererS.setDisplayChartValues(true);
		// No numeric x labels are drawn, so the x axis shows only the text labels that estraiDati
		// adds for each row.
		rendererM.setXLabels(0);
		rendererM.setYLabels(5);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": "
				+ desPeriodo);
		rendererM.setYTitle(getString(R.string.peso_corporeo) + " ("
				+ opzioni.umPeso() + ")");
        tvTitolo.setText(getString(R.string.MLINEChart_Peso));
        tvCondividi = (TextView) findViewById(R.id.tvCondividi);
        tvCondividi.setTypeface(Util.fontIcone(this));
	}

	/**
	 * Called by onResume before Kiwi.onResume; only the first resume creates the view and attaches
	 * it, and later resumes just repaint it.
	 */
	protected void onResumeMLineChartPeso() {
		super.onResume();
		if (graficoView == null) {
			graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
			// Abilita l'evento click sul grafico
			rendererM.setClickEnabled(true);
			// Sets the touch tolerance that getCurrentSeriesAndPoint uses to match a touch to a
			// plotted point.
			rendererM.setSelectableBuffer(100);
			graficoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Nessuna azione al click sul grafico
				}
			});
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = graficoView
							.getCurrentSeriesAndPoint();
					// Evento gestito solo se e' stato selezionato un punto del grafico
					return seriesSelection != null;
				}
			});
			chart.addView(graficoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			graficoView.repaint();
		}
		// The data loads on the first resume, and loads again on later resumes if the query found
		// no rows. onRestoreInstanceState runs before onResume, so a restored series that is not
		// empty skips the query.
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	/**
	 * Plots non-target rows ordered by DATA. X is the row index, not the date, so points are
	 * evenly spaced: 5 rows give x = 0..4 and xMax = 4, whatever the gaps between dates. Runs on
	 * resume while the series is empty.
	 */
	private void estraiDati() {
		// Target rows are left out, so the goal weight appears only as the y label from target and
		// not as a point.
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_PESO " + filtroPeriodo
				+ "AND TARGET ='0' ORDER BY DATA", null);
		if (c.getCount() > 0) {
			xMax = c.getCount() - 1;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				double x = c.getPosition();
				double y = c.getDouble(c.getColumnIndex("PESO"));
				serieDati.add(x, y);
				// The label is characters 5 to 9 of DATA; a DATA shorter than 10 characters throws
				// StringIndexOutOfBoundsException.
				rendererM.addXTextLabel(c.getPosition(),
						c.getString(c.getColumnIndex("DATA")).substring(5, 10));

				c.moveToNext();
			}
			yLimiti();
		}		
		c.close();

		if (graficoView != null) {
			graficoView.repaint();
		}

		// These are set even when there are no rows, so an empty period gives axes from 0 to 0.
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}

	private void yLimiti() {
		Cursor c = db.rawQuery("SELECT max(PESO) as MAX, min(PESO) " + "as MIN "
				+ "FROM DIARIO_PESO " + filtroPeriodo
				+ "AND TARGET ='0' ORDER BY DATA", null);
		c.moveToFirst();
		// If the maximum is 80 and the minimum is 70, the y axis runs from 56 to 84, with more
		// room below the data than above it.
		yMax = c.getDouble(c.getColumnIndex("MAX")) * 1.05;
		yMin = c.getDouble(c.getColumnIndex("MIN")) * 0.8;
		c.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putSerializable("dataset", dataset);
		state.putSerializable("renderer", rendererM);
		state.putSerializable("current_series", serieDati);
		state.putSerializable("current_renderer", rendererS);
		state.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		// This runs after onStart and before onResume, so onResume builds the view from these
		// restored objects.
		super.onRestoreInstanceState(savedState);
		dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer) savedState
				.getSerializable("renderer");
		serieDati = (XYSeries) savedState.getSerializable("current_series");
		rendererS = (XYSeriesRenderer) savedState
				.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}

	protected void onDestroyMLineChartPeso() {
		super.onDestroy();
		// Closes the database before the helper that opened it.
		db.close();
		sqliteHelper.close();
	}
	
	/**
	 * Condivide il grafico
	 * @param view
	 */
	public void condividi(View view){
		// creo il path nella cartella specifica di share
		String name = getString(R.string.MLINEChart_Peso);
		String type = "";
		String data = desPeriodo;		
		// recupero il path
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), name, type, data);

		// Util.condividi works on the grafico layout and may return null, and then no chooser is
		// shown.
		Intent shareIntent = Util.condividi(grafico, this, path);
		if(shareIntent!=null){
			startActivity(Intent.createChooser(shareIntent, getString(R.string.condividi_grafico)));	
		}
	}

// INIZIO FUNZIONI BASE PER GESTIRE KIWI
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Kiwi sees the result first, and the superclass gets it only when Kiwi reports that it
	    // did not handle it.
	    if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateMLineChartPeso(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override      
	public Dialog onCreateDialog(int id) {
	    // Kiwi may supply the dialog for this id; if it returns null, the default handling is
	    // used.
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override      
	public Dialog onCreateDialog(int id, Bundle args) {
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		// The helper calls super.onDestroy and closes the database before Kiwi is notified.
		onDestroyMLineChartPeso();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    Kiwi.onPause(this);   
	}
	@Override
	public void onResume() {
		onResumeMLineChartPeso();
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
