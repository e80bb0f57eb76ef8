/*
 * Shows a landscape bar chart of session durations from DIARIO_SCHEDA for the period named in the
 * launching Intent's "periodo" extra. Each public lifecycle method first calls its matching
 * on...SBarChartWorktime method and then the Kiwi hook. Creation reads the extra and sets up the
 * shared renderer. The first resume builds the chart view and, if the series is empty, fills it
 * from the database, which also sets the axis limits. Series, dataset and renderers go through the
 * instance-state Bundle, and condividi hands the grafico layout to Util.condividi for sharing.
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
import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SBarChartWorktime extends Activity {

	public static final String TYPE = "type";
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private String formatoData, filtroPeriodo, desPeriodo, periodo;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	private LinearLayout grafico, chart;
	GraphicalView graficoView;
	private TextView tvCondividi;
	private TextView tvTitolo;
	/**
	 * Axis limits worked out by estraiDati and yLimiti; they stay 0 when the period has no rows.
	 */
	private double xMin=0, xMax=0, yMin=0, yMax=0;
	
	/**
	 * bundle must run before init, because init puts desPeriodo into the X axis title.
	 */
	protected void onCreateSBarChartWorktime(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		sqliteHelper = new GymmeDB(this);
		// The connection stays open for the activity's whole life and is closed in
		// onDestroySBarChartWorktime.
		db = sqliteHelper.getWritableDatabase();
		grafico = (LinearLayout)findViewById(R.id.grafico);
		chart = (LinearLayout)findViewById(R.id.chart);
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		bundle();
		init();
	}
		
	// Recupera e gestisce i valori passati
	private void bundle(){
		// getExtras() must not be null, so the Intent needs a "periodo" extra. filtroPeriodo is
		// pasted into the SQL of both estraiDati and yLimiti, so both queries read the same rows.
		periodo=this.getIntent().getExtras().getString("periodo");
		desPeriodo=GraficiUtil.descrizionePeriodo(this, periodo);
		filtroPeriodo=GraficiUtil.filtraPeriodo(periodo);
	}	
	
	private void init(){
		// Replaces the renderer made at field initialisation, so every setting below goes to the
		// one built by GraficiUtil.
		rendererM=GraficiUtil.rendererMBar(this);
				
		rendererM.setShowLegend(false); // nasconde la legenda
		serieDati = new XYSeries(null); // instanzio la serie dati
		dataset.addSeries(serieDati); // aggiungo la serie al dataset
		// -----------IMPOSTO visualizzazione e colori della serie
		rendererS = new XYSeriesRenderer();
		// A single series and a single series renderer, so renderer index 0 pairs with series
		// index 0.
		rendererM.addSeriesRenderer(rendererS);
		rendererS.setDisplayChartValues(true); // mostra i valori della serie
		rendererS.setColor(this.getResources().getColor(R.color.rosso_grafico)); // definisco il colore della serie
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		
		// ------------------ Opzioni Render Multiplo
		// imposta il numero delle etichette sugli assi e la formattazione del valore
		rendererM.setXLabels(0);
		// setXLabels(0) turns off numeric X labels, so only the date text labels added in
		// estraiDati appear; the Y axis gets fixed text labels at 5 to 25.
		rendererM.setYLabels(5);
		rendererM.addYTextLabel((double)5, "5m");
		rendererM.addYTextLabel((double)10, "10m");
		rendererM.addYTextLabel((double)15, "15m");
		rendererM.addYTextLabel((double)20, "20m");
		rendererM.addYTextLabel((double)25, "25m");
	
		rendererM.setXTitle(getString(R.string.periodo_temporale)+": "+desPeriodo); // definisce il titolo asse x
		rendererM.setYTitle(getString(R.string.durata)+" (min)");
		
		// ------------------------------
		// imposta il titolo del grafico
		tvTitolo.setText(getString(R.string.SBARChart_WorktimeSessioni));
		tvCondividi = (TextView)findViewById(R.id.tvCondividi);
		// imposta il font icone
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
	
	
	protected void onResumeSBarChartWorktime() {
		super.onResume();
		// The chart view is built and attached only once; later resumes only repaint it, and
		// estraiDati runs only while the series is empty.
		if (graficoView == null) {
			// The view keeps dataset and rendererM, so points that estraiDati adds later appear on
			// repaint.
			graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);
			rendererM.setClickEnabled(true);
			rendererM.setSelectableBuffer(100);

			graficoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
				
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						return true;
					}
					return false; 
				} 
			}); 
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	// crea il dataset prelevando i dati presenti nel database
	private void estraiDati(){
		// One bar per row in date order. The X value is the cursor position, not the date, so the
		// bars are evenly spaced even when days are skipped.
		String query = "SELECT DATA, WORKTIME/60 as WORKTIME FROM DIARIO_SCHEDA " +
				filtroPeriodo+" ORDER BY DATA";
		
		Cursor cDiario = db.rawQuery(query, null);
		
		if (cDiario.getCount()>0) {
			// With 5 rows, xMax is 5, and with xMin at -0.5 the axis runs from -0.5 to 5 around
			// bars 0 to 4. With 20 rows, xMax is capped at 12.5, so the first 13 bars fill the
			// first view.
			xMax=cDiario.getCount();
			if (xMax>12){
				xMax=12.5;
			}
			
			// sposta la posizione del cursore sulle righe estratte
			cDiario.moveToFirst(); 
			while (!cDiario.isAfterLast()) {
				double xGiorno = cDiario.getPosition(); // recupera la posizione
				double yDurata = cDiario.getDouble(cDiario.getColumnIndex("WORKTIME")); // recupera la durata
				serieDati.add(xGiorno, yDurata);
				// The label is characters 5 to 9 of DATA, so DATA must have at least 10 characters
				// or substring throws.
				rendererM.addXTextLabel(cDiario.getPosition(), cDiario.getString(cDiario.getColumnIndex("DATA")).substring(5, 10));
				cDiario.moveToNext();
			}
			// Called only when rows exist, so the MAX and MIN it reads come from at least one row.
			yLimiti();
		}
		cDiario.close();
		
		// controlla se l'oggetto graficoView ha instanziato il grafico (quindi è visibile)
		if(graficoView!=null){
			graficoView.repaint(); // disegna la tabella con le modifiche apportate
		}		
		// With no rows every limit stays 0, so the X range is -0.5 to 0 and the Y range is empty.
		rendererM.setXAxisMin(xMin-0.5);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}
	
	private void yLimiti(){
		String query = "SELECT max(WORKTIME/60) AS MAX, min(WORKTIME/60) AS MIN FROM DIARIO_SCHEDA "+filtroPeriodo;
		
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
	
		// The 10% headroom keeps the tallest bar and its value text below the top edge; a MAX of
		// 30 gives a yMax of 33.
		yMax = cursor.getDouble(cursor.getColumnIndex("MAX")) * 1.1;
		// The Y axis starts at 0, so even the shortest session shows a visible bar.
		yMin = Math.min(0, cursor.getDouble(cursor.getColumnIndex("MIN")));
		cursor.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// When the activity is recreated, Android calls onRestoreInstanceState before onResume.
		// onResume then builds the chart from the restored objects and skips the query, because
		// the restored series is not empty.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
		outState.putString("date_format", formatoData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		dataset = (XYMultipleSeriesDataset)savedState.getSerializable("dataset");
		rendererM = (XYMultipleSeriesRenderer)savedState.getSerializable("renderer");
		serieDati = (XYSeries)savedState.getSerializable("current_series");
		rendererS = (XYSeriesRenderer)savedState.getSerializable("current_renderer");
		formatoData = savedState.getString("date_format");
	}
	
	protected void onDestroySBarChartWorktime(){
		super.onDestroy();
		// The database is closed before the helper that opened it.
		db.close();
		sqliteHelper.close();
	}
	
	public void condividi(View v){
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.SBARChart_DurataSessioni), "", desPeriodo);
		Intent inShare = Util.condividi(grafico, this, path);
		// When Util.condividi returns null, no chooser is shown.
		if (inShare!=null){
			startActivity(Intent.createChooser(inShare, getString(R.string.condividi_grafico)));
		}
	}
    
    
// this is your Activity flow through Kiwi,
// override to allow Kiwi to handle activity results

public void onActivityResult(int p0, int p1, Intent p2)

	{
		// Kiwi sees the result first; when it reports that it handled the result, the superclass
		// is not called.
		if(Kiwi.onActivityResult(this,p0,p1,p2))
		{
			return;

		}
		super.onActivityResult(p0,p1,p2);
	}

	public void onCreate(Bundle p0)

	{
		// Runs all of the activity's own setup, including super.onCreate, before Kiwi's hook.
		onCreateSBarChartWorktime(p0);
		Kiwi.onCreate(this,true);
	}

	public Dialog onCreateDialog(int p0)

	{
		// Kiwi gets the first chance to build the dialog for this id; only a null from Kiwi falls
		// back to the default.
		Dialog ret = Kiwi.onCreateDialog(this,p0);
		return(ret != null ? ret : super.onCreateDialog(p0));
	}

	public Dialog onCreateDialog(int p0, Bundle p1)

	{
		// Only the id reaches Kiwi; the Bundle is used only by the superclass fallback.
		Dialog ret = Kiwi.onCreateDialog(this,p0);
		return(ret != null ? ret : super.onCreateDialog(p0,p1));
	}

	public void onDestroy()

	{
	    // The activity's own cleanup, including super.onDestroy and closing the database, runs
	    // before Kiwi's hook.
	    onDestroySBarChartWorktime();
		Kiwi.onDestroy(this);
	}

	public void onPause()

	{
		super.onPause();
		Kiwi.onPause(this);
	}

	public void onResume()

	{
	    // The chart is built or repainted, and possibly filled, before Kiwi's hook runs.
	    onResumeSBarChartWorktime();
		Kiwi.onResume(this);
	}

	public void onStart()

	{
		super.onStart();
		Kiwi.onStart(this);
	}

	public void onStop()

	{
		super.onStop();
		Kiwi.onStop(this);
	}

}
