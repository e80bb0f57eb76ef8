/*
 * Shows one user's neck measurements over a chosen period as a landscape line chart with the area
 * below the line filled, reading the rows from DIARIO_MISURE. onCreate reads the user id and
 * period from the Intent extras, builds the renderer and the single series, and then adds the
 * target value as a y-axis label. onResume creates the chart view once and fills the series from
 * the database while it is still empty, after which yLimiti sets the vertical range. State is
 * saved and restored through the instance-state bundle, and the lifecycle overrides also forward
 * to Kiwi.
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

public class MLineChartMisureCollo extends Activity {
	public static final String TYPE = "type";
	private LinearLayout chart, grafico;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private String desPeriodo, periodo, formatoData;
	private String filtroPeriodo;
	/**
	 * Placeholder only: bundle overwrites it with the idUtente extra before any query runs.
	 */
	private int idUtente = 1;
		
	private TextView tvTitolo;

	private Opzioni opzioni; 
	
	private ImageView immagine;
	
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * Replaced by GraficiUtil.rendererMBar in init, so anything added to it before init would be
	 * lost.
	 */
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	/**
	 * xMin stays 0; xMax, yMin and yMax are set once rows are loaded.
	 */
	private double xMin = 0;
	private double xMax = 0;
	private double yMin = 0;
	private double yMax = 0;

	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	
	/**
	 * The chart view that displays the data.
	 */
	GraphicalView graficoView;
	private TextView tvCondividi;

    protected void onCreateMLineChartMisureCollo(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.xy_chart_light_immagine);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();
        opzioni = new Opzioni(this);
        
        // the top part of the graph
        grafico = (LinearLayout) findViewById(R.id.grafico);
        chart = (LinearLayout) findViewById(R.id.chart);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);
        immagine = (ImageView)findViewById(R.id.immagine);
        immagine.setImageResource(R.drawable.gruppi_trapezi);
        
        // bundle must run first, because filtroUtente in target reads idUtente; target must follow
        // init so its label lands on the final renderer.
        bundle();
        init();
        target();
    }

    
	private void target() {
		// Only the first row flagged TARGET='1' with a non-empty COLLO is used, placing a goal
		// label at that y value. For example, 40 with a unit of cm reads the goal text followed by
		// (40.0cm).
		Cursor c = db.rawQuery("SELECT COLLO AS OB FROM DIARIO_MISURE " +
				"WHERE COLLO <> '' AND TARGET ='1' " + filtroUtente(),null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB"))+ opzioni.umLunghezza() + ")");
		}
		c.close();
	}
	
	
	private void bundle() {
		Intent intent = getIntent();
		// Both extras are required; getExtras() returns null when the Intent has none.
		idUtente = intent.getExtras().getInt("idUtente");
		periodo = intent.getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this,periodo);
		// The period filter must open the WHERE clause, since queries append this right after the
		// table name.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}

	private String filtroUtente() {
		// The trailing space keeps later concatenated SQL, such as AND COLLO, separated.
		return "AND _id_utente = " + idUtente + " ";
	}
	
	private void init() {
		rendererM = GraficiUtil.rendererMBar(this);
	
		// The legend is hidden because the series is created with a null title.
		rendererM.setShowLegend(false);

		serieDati = new XYSeries(null);
		dataset.addSeries(serieDati);
		rendererS = new XYSeriesRenderer();
		// The renderer is added right after its series so that achartengine pairs them at the same
		// index.
		rendererM.addSeriesRenderer(rendererS);
		//cambia colore area sottostante alla linea
		rendererS.setFillBelowLine(true);
		rendererS.setFillBelowLineColor(getResources().getColor(R.color.rosso_grafico));
		//cambia colore linea
		rendererS.setColor(getResources().getColor(R.color.grigio_label_grafico));
		rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererS.setDisplayChartValues(true);
		
		// No numeric x labels are drawn; only the date text labels added in estraiDati appear.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.collo) + " (" + opzioni.umLunghezza()+ ")");
		
		tvTitolo.setText(getString(R.string.MLINEChart_Collo));
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
	
	protected void onResumeMLineChartMisureCollo() {
		super.onResume();
		if (graficoView == null) {
			// Created once per activity instance; later resumes only repaint.
			graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
			// enable the chart click events
			rendererM.setClickEnabled(true);
			// A touch within this many pixels of a point selects it.
			rendererM.setSelectableBuffer(100);
			
			graficoView.setOnClickListener(new View.OnClickListener() {
		        
				public void onClick(View v) {  }
			
			});
			 
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
		        
		        public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					// The long press is consumed only when a point is under the touch.
					return seriesSelection != null;
				}
			});
			    
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}

		// Data is loaded only into an empty series, so repeated resumes do not duplicate points.
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	private void estraiDati() {
		// x is the row's position in date order, so n matching rows span x = 0 to n − 1 evenly,
		// whatever the gaps between dates.
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_MISURE " + filtroPeriodo +
				"AND COLLO <> '' AND TARGET ='0' ORDER BY DATA", null);
		if (c.getCount() > 0) {
			xMax = (c.getCount()-1);
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				double xx = c.getPosition();
				double yy = c.getDouble(c.getColumnIndex("COLLO"));
				serieDati.add(xx, yy);
				// Characters 5 to 9 of DATA become the x label for that point.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				c.moveToNext();
			}
			yLimiti();
			}
		c.close();
		if (graficoView != null) {
			graficoView.repaint();
		}
		
		// Set even with no rows, in which case every limit stays 0.
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}
	
	private void yLimiti() {
		// The range uses only positive, non-empty readings. For example, a minimum of 36 and a
		// maximum of 40 give yMin = 34.2 (95%) and yMax = 44 (110%), leaving margin below and
		// above the line.
		Cursor limiti = db.rawQuery("SELECT max(COLLO) as MAX, min(COLLO) as MIN " +
				"FROM DIARIO_MISURE "+ filtroPeriodo + "AND TARGET ='0' AND COLLO > 0 AND COLLO <> ''", null);
		limiti.moveToFirst();
		yMax = limiti.getDouble(limiti.getColumnIndex("MAX"))*1.1;
		yMin = limiti.getDouble(limiti.getColumnIndex("MIN"))*0.95;
		limiti.close();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read back in onRestoreInstanceState.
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
    
	protected void onDestroyMLineChartMisureCollo() {
        super.onDestroy();
		db.close();
		sqliteHelper.close();
	 }
	
	public void condividi(View view) {
		// The share path combines the graphs directory, the measurements and neck strings, and the
		// period description; Util.condividi captures the grafico layout.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(),getString(R.string.misure),getString(R.string.collo), desPeriodo);
		Intent intent = Util.condividi(grafico, this, path);
		 // Nothing is shown when Util.condividi returns null.
		 if (intent != null) {
		    startActivity(Intent.createChooser(intent, getString(R.string.condividi_grafico)));
		 }
	}
	

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      // Kiwi handles onActivityResult, possibly processing received data.
      if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
      {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }

    @Override public void onCreate(Bundle bundle)
    {
          // Setup, including super.onCreate, completes before Kiwi is notified.
          onCreateMLineChartMisureCollo(bundle);
      Kiwi.onCreate(this, true);
    }

    @Override public Dialog onCreateDialog(int dialogID)
    {
      Dialog result = Kiwi.onCreateDialog(this, dialogID);
      // The superclass builds the dialog only when Kiwi returns null.
      return result != null ? result : super.onCreateDialog(dialogID);
    }

    @Override public Dialog onCreateDialog(int dialogID, Bundle args)
    {
      Dialog result = Kiwi.onCreateDialog(this, dialogID);
      return result != null ? result : super.onCreateDialog(dialogID,args);
    }

    @Override public void onDestroy()
    {
              // The database and helper are closed before Kiwi is notified.
              onDestroyMLineChartMisureCollo();
      Kiwi.onDestroy(this);
    }

    @Override public void onPause()
    {
      super.onPause();
      Kiwi.onPause(this);
    }

    @Override public void onResume()
    {
          // The chart is built or repainted and data loaded before notifying Kiwi.
          onResumeMLineChartMisureCollo();
      Kiwi.onResume(this);
    }

    @Override public void onStart()
    {
      super.onStart();
      Kiwi.onStart(this);
    }

    @Override public void onStop()
    {
      super.onStop();
      Kiwi.onStop(this);
    }

}
