/*
 * Shows a landscape bar chart of the daily total of INOL for one exercise over a chosen period,
 * drawn with AChartEngine. onCreate runs onCreateEBarChartIntensita, which reads the intent extras
 * and then sets up the renderers, before it hands control to Kiwi. onResume builds the chart view
 * the first time and loads data from SQLite only while the series is still empty. The other
 * lifecycle callbacks each run their own step and then forward to Kiwi. condividi shares the chart
 * layout through a chooser.
 */
package brasatec.software.gymme.grafici;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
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

public class EBarChartIntensita extends Activity {
	/**
	 * Bar Chart Inol.
	 * Inizializza database.
	 * Riceve 3 parametri dall'intent:  periodo - risorsa dell'esercizio - descrizione esercizio .
	 * Descrizione periodo e filtro periodo per la query in base al parametro periodo. 
	 */

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	/**
	 * periodo, risorsa and desEser come from the intent; desPeriodo and filtroPeriodo are derived
	 * from periodo.
	 */
	private String periodo, desPeriodo, filtroPeriodo, risorsa, desEser;
	private LinearLayout chart,grafico;
	private TextView tvTitolo,tvCondividi;	
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	GraphicalView graficoView;
	public static final String TYPE = "type";
	private String formatoData;
	
	/**
	 * xMin stays 0; estraiDati sets xMax, and yLimiti sets yMax and yMin.
	 */
	private double xMin = 0, xMax=0, yMin=0, yMax=0;

	protected void onCreateEBarChartIntensita(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		sqliteHelper = new GymmeDB(this);
		// The database stays open for the whole life of the activity and is closed in
		// onDestroyEBarChartIntensita.
		db = sqliteHelper.getWritableDatabase();

		grafico =  (LinearLayout) findViewById(R.id.grafico);
		chart =  (LinearLayout) findViewById(R.id.chart);
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);

		// bundle must run before init, because init reads desPeriodo and desEser.
		bundle(); 

		init();
	}
	private void bundle(){
		// The intent must carry the extras "periodo", "risorsa" and "desEser".
		Bundle bundle= getIntent().getExtras();   
		periodo = bundle.getString("periodo"); 
		risorsa = bundle.getString("risorsa"); 
		desEser = bundle.getString("desEser"); 
		
		desPeriodo =GraficiUtil.descrizionePeriodo(this,periodo);
		// filtroPeriodo is spliced into both queries right before "AND DIARIO_ESERCIZI.RISORSA
		// =?", so it has to supply the clause that this condition extends.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);		
	}
	
	private void init(){
		// This replaces the renderer created in the field initializer, so the series renderer
		// below is attached to the renderer from GraficiUtil.
		rendererM =GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(false);
		
		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);
		
		rendererS=new XYSeriesRenderer();
		rendererM.addSeriesRenderer(rendererS);
		rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererS.setDisplayChartValues(true);
		rendererS.setChartValuesTextAlign(Paint.Align.RIGHT);

		// Numeric x labels are turned off; estraiDati adds one text label per bar. The y axis also
		// gets text labels at 0.5, 1 and 2.
		rendererM.setXLabels(0);
		rendererM.setYLabels(5);
		rendererM.addYTextLabel(0.5, "0.5 " +getString(R.string.mantenimento));
		rendererM.addYTextLabel(1.0, "1 "+getString(R.string.accumulo));
		rendererM.addYTextLabel(2.0, "2 "+getString(R.string.eccessiva));

		rendererM.setXTitle(getString(R.string.periodo_temporale)+ ": "+desPeriodo);
		rendererM.setYTitle(getString(R.string.intensita));
		tvTitolo.setText(desEser);
		
		tvCondividi =(TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}

	protected void onResumeEBarChartIntensita() {
		super.onResume();

		// The chart view is created and attached only once; on later resumes it is only repainted.
		if (graficoView == null) {
			graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);
			rendererM.setClickEnabled(true);
			rendererM.setSelectableBuffer(100);
			graficoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The long click is consumed only when a bar lies under the touch point.
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					return seriesSelection != null;
				}
			});
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		} else {
			graficoView.repaint();
		}

		// Data is loaded only while the series is empty, so later resumes do not add the same
		// points again.
		if (serieDati.getItemCount() == 0) estraiDati();
	}
	/** Estrae i dati dal db. Aggiunge serie di valori - etichette ascisse.
	* Setta max/min dell'asse x in base al numero di elementi del cursore.
	* Se il numero degli elementi supera un valore fissato, setta il max a 12.5.
	* Repaint del grafico */
	private void estraiDati(){
		// Adds up INOL over the series of each date for the chosen exercise, rounded to two
		// decimals, giving one row and one bar per DATA value.
		Cursor c=db.rawQuery("SELECT "
				+ "DIARIO_SCHEDA.DATA, " 
				+ "DIARIO_ESERCIZI.RISORSA, " 
				+ "Round(Sum(DIARIO_SERIE.INOL),2) AS INOL FROM " +
				"DIARIO_SERIE LEFT JOIN DIARIO_SCHEDA  ON (" +
				"DIARIO_SERIE.PRG_DIARIO = " + 
				"DIARIO_SCHEDA.PRG_DIARIO) LEFT JOIN " +
				"DIARIO_ESERCIZI  ON (" + 
				"DIARIO_SERIE.PRG_DIARIO = " +
				"DIARIO_ESERCIZI.PRG_DIARIO AND " + 
				"DIARIO_SERIE.PRG_ESER = " +
				"DIARIO_ESERCIZI.PRG_ESER ) " +
				filtroPeriodo + "AND " +
				"DIARIO_ESERCIZI.RISORSA =? " +
				"GROUP BY " + 
				"DIARIO_SCHEDA.DATA, " +
				"DIARIO_ESERCIZI.RISORSA" 				
				, new String[]{String.valueOf(risorsa)});		
		if (c.getCount() > 0) {
			// Bars sit at x = 0..n-1. With 5 rows the axis spans -0.5 to 5. With 20 rows xMax is
			// clamped to 12.5, so the axis spans -0.5 to 12.5 and shows the bars at positions 0 to
			// 12.
			xMax = c.getCount();
			if(xMax > 12){
				xMax = 12.5;
			}
			c.moveToFirst();
			while (c.isAfterLast() == false) {
					double x =c.getPosition();	
					double y =c.getDouble(c.getColumnIndex("INOL"));
					serieDati.add(x, y);

				// Characters 5 to 9 of DATA become the bar label, so DATA must be at least 10
				// characters long.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
			c.moveToNext();
			}	
			// This runs only when rows exist, so with no data yMax stays 0.
			yLimiti();

		} 
		c.close();

		if (graficoView != null){
			graficoView.repaint();
		}		
		rendererM.setXAxisMin(xMin -0.5);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);							
	}
	// Cursore limiti asse Y
	private void yLimiti(){
		// Runs the same grouped query as a subquery and takes the largest daily total.
		Cursor limiti=db.rawQuery("SELECT max(INOL) " +
				"AS MAX, min(INOL) AS MIN FROM (SELECT " 
				+ "DIARIO_SCHEDA.DATA, " 
				+ "DIARIO_ESERCIZI.RISORSA, " 
				+ "Round(Sum(DIARIO_SERIE.INOL),2) AS INOL FROM " +
				"DIARIO_SERIE LEFT JOIN DIARIO_SCHEDA  ON (" +
				"DIARIO_SERIE.PRG_DIARIO = " + 
				"DIARIO_SCHEDA.PRG_DIARIO) LEFT JOIN " +
				"DIARIO_ESERCIZI  ON (" + 
				"DIARIO_SERIE.PRG_DIARIO = " +
				"DIARIO_ESERCIZI.PRG_DIARIO AND " + 
				"DIARIO_SERIE.PRG_ESER = " +
				"DIARIO_ESERCIZI.PRG_ESER ) " +
				filtroPeriodo + "AND " +
				"DIARIO_ESERCIZI.RISORSA =? " +
				"GROUP BY " + 
				"DIARIO_SCHEDA.DATA, " +
				"DIARIO_ESERCIZI.RISORSA)"
						, new String[]{String.valueOf(risorsa)});
		limiti.moveToFirst();
		// Adds 10% headroom above the highest bar: a maximum of 1.8 gives a top of 1.98. The axis
		// always starts at 0.
		yMax = limiti.getDouble(limiti.getColumnIndex("MAX"))*1.1;
		yMin = 0;
		limiti.close();
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Stores the chart model objects so that onRestoreInstanceState can put them back into the
      // fields.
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
	/**
	 * The database handle is closed before its helper.
	 */
	protected void onDestroyEBarChartIntensita() {
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}
	public void condividi(View view) {
		// The file path is built from the charts directory, the intensity title, the exercise
		// description and the period description.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(),getString(R.string.intensita),desEser,desPeriodo);
		Intent i = Util.condividi(grafico,this,path);
		// When Util.condividi returns null, no chooser is shown.
		if(i != null)startActivity(Intent.createChooser(i,getString(R.string.condividi_grafico)));
	}
	
	
	// Kiwi
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the first chance at each result; super handles it only when Kiwi returns
        // false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
    	// super.onCreate is called inside onCreateEBarChartIntensita, and Kiwi.onCreate runs after
    	// the layout and the chart setup.
    	onCreateEBarChartIntensita(bundle);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        // Falls back to the default dialog when Kiwi returns none for this id.
        return dialog != null? dialog: super.onCreateDialog(i);
    }

    @Override
    public Dialog onCreateDialog(int i, Bundle bundle) {
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        return dialog != null? dialog: super.onCreateDialog(i, bundle);
    }

    @Override
    public void onDestroy() {
    	// super.onDestroy and the database close run inside onDestroyEBarChartIntensita, before
    	// Kiwi is notified.
    	onDestroyEBarChartIntensita();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        // The chart is built or repainted, and loaded if empty, before Kiwi.onResume runs.
        onResumeEBarChartIntensita();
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
