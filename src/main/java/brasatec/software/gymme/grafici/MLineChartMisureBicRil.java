/*
 * Shows one user's relaxed right and left biceps measurements over a chosen period as a landscape
 * line chart, reading the rows from DIARIO_MISURE. onCreate reads the user id and period from the
 * Intent extras, builds the shared renderer and two series, and then adds the user's target values
 * as y-axis labels. onResume creates the chart view once. While the right-side series is still
 * empty, it fills both series from the database and sets the axis ranges. The dataset, renderer
 * and series survive recreation through the instance-state bundle, and the lifecycle overrides
 * also forward to Kiwi.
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

public class MLineChartMisureBicRil extends Activity {
	public static final String TYPE = "type";
	private LinearLayout chart, grafico;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private String desPeriodo, periodo, formatoData;
	private String filtroPeriodo;
	/**
	 * Placeholder only: bundle always overwrites it with the idUtente extra before any query runs.
	 */
	private int idUtente = 1;
		
	private TextView tvTitolo;

	private Opzioni opzioni; 
	
	private ImageView immagine;

	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * init replaces this instance with GraficiUtil.rendererMBar, so series renderers and labels
	 * must only be added after init has run.
	 */
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	/**
	 * xMin and yMin are never changed in this class, so both axes start at zero; xMax and yMax are
	 * set by estraiDati and yLimiti.
	 */
	private double xMin = 0;
	private double xMax = 0;
	private double yMin = 0;
	private double yMax = 0;

	private XYSeries datiBicRilDX;
	private XYSeries datiBicRilSX;
	private XYSeriesRenderer rendererBicRilDX;
	private XYSeriesRenderer rendererBicRilSX;
	
    /**
     * The chart view that displays the data.
     */
    GraphicalView graficoView;
    private TextView tvCondividi;

    protected void onCreateMLineChartMisureBicRil(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window features requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xy_chart_light_immagine);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();
        opzioni = new Opzioni(this);
        
        grafico = (LinearLayout) findViewById(R.id.grafico);

        // the top part of the graph
        chart = (LinearLayout) findViewById(R.id.chart);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);

        immagine = (ImageView)findViewById(R.id.immagine);
        immagine.setImageResource(R.drawable.gruppi_bicipiti);
        
        // Order matters: bundle sets idUtente, which filtroUtente needs, and init swaps in the
        // final renderer that target then labels.
        bundle();
        init();
        target();
    }

	/**
	 * Uses only the first row flagged TARGET='1' for this user, adding one y-axis label per side
	 * at the goal value. For example, OB1 = 38.5 with a unit of cm gives a label at y = 38.5 that
	 * reads the goal text followed by (38.5cm Dx).
	 */
	private void target() {
		Cursor c = db.rawQuery("SELECT BICIPITE_RIL AS OB1, BICIPITE_RIL_SX AS OB2 FROM DIARIO_MISURE " +
				"WHERE BICIPITE_RIL <> '' AND TARGET ='1' " + filtroUtente(),null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB1")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB1")) + opzioni.umLunghezza() + " Dx)");
			rendererM.addYTextLabel(c.getDouble(c.getColumnIndex("OB2")), getString(R.string.obiettivo) + " (" + c.getDouble(c.getColumnIndex("OB2")) + opzioni.umLunghezza() + " Sx)");
		}
		c.close();
	}

	/**
	 * Requires both idUtente and periodo extras; getExtras() returns null when the Intent carries
	 * none, and the calls here would then throw.
	 */
	private void bundle() {
		Intent intent = getIntent();
		idUtente = intent.getExtras().getInt("idUtente");
		periodo = intent.getExtras().getString("periodo");
		desPeriodo = GraficiUtil.descrizionePeriodo(this,periodo);
		// estraiDati and yLimiti append this directly after FROM DIARIO_MISURE, so the period
		// filter must open the WHERE clause, and the user filter is ANDed after it.
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
	}

	private String filtroUtente() {
		// The trailing space lets callers concatenate further SQL without a separator.
		return "AND _id_utente = " + idUtente + " ";
	}
	
    private void init() {
		rendererM = GraficiUtil.rendererMBar(this);
	
		rendererM.setShowLegend(true);

		creaDataset();
		// Zero numeric x labels leaves only the date text labels that estraiDati adds at each
		// point.
		rendererM.setXLabels(0);
		rendererM.setYLabels(10);
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
		rendererM.setYTitle(getString(R.string.bicipite_rilassato) + " (" + opzioni.umLunghezza()+ ")");
		
		tvTitolo.setText(getString(R.string.MLINEChart_BicRil));
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
    }
    
	private void creaDataset() {
		datiBicRilDX = new XYSeries(getString(R.string.bicipite) + " Dx");
		datiBicRilSX = new XYSeries(getString(R.string.bicipite) + " Sx");
		// achartengine pairs series and renderers by index, so the Dx and Sx series must be added
		// in the same order as their renderers.
		dataset.addSeries(datiBicRilDX);
		dataset.addSeries(datiBicRilSX);
		
		rendererBicRilDX = new XYSeriesRenderer();
		rendererBicRilSX = new XYSeriesRenderer();
		
		rendererBicRilDX.setLineWidth(4);
		rendererBicRilSX.setLineWidth(4);
		
		rendererM.addSeriesRenderer(rendererBicRilDX);
		rendererM.addSeriesRenderer(rendererBicRilSX);
		
		rendererBicRilDX.setColor(getResources().getColor(R.color.grigio_medio));
		rendererBicRilDX.setDisplayChartValues(true);
		rendererBicRilDX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		rendererBicRilSX.setColor(getResources().getColor(R.color.rosso_grafico));
		rendererBicRilSX.setDisplayChartValues(true);
		rendererBicRilSX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
	}

	protected void onResumeMLineChartMisureBicRil() {
		super.onResume();
		if (graficoView == null) {
			// The view is built only on the first resume; later resumes just repaint it.
			graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
			// enable the chart click events
			rendererM.setClickEnabled(true);
			// Lets a touch within this many pixels of a point count as selecting it.
			rendererM.setSelectableBuffer(100);
			
			graficoView.setOnClickListener(new View.OnClickListener() {
		        
				public void onClick(View v) {  }
			});
			 
			graficoView.setOnLongClickListener(new View.OnLongClickListener() {
		        
		        public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
					// Consumes the long press only when a data point lies under the touch.
					return seriesSelection != null;
				}
			});
			  
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}

		// Loads only while the right series is empty, so a resume after a restore with data does
		// not add duplicate points.
		if (datiBicRilDX.getItemCount() == 0) estraiDati();
	}
	/**
	 * Each point's x value is its row position in date order, not the date itself, so points are
	 * evenly spaced. For example, three matching rows give x = 0, 1 and 2, with xMax = 2. A row
	 * qualifies when at least one side is present and positive.
	 */
	private void estraiDati() {
		Cursor c = db.rawQuery("SELECT DATA, BICIPITE_RIL, BICIPITE_RIL_SX FROM DIARIO_MISURE " + filtroPeriodo +
				" AND TARGET ='0' AND (BICIPITE_RIL > 0 OR BICIPITE_RIL_SX > 0) AND (BICIPITE_RIL <> '' OR BICIPITE_RIL_SX <> '') " +
				"ORDER BY DATA", null);
		if (c.getCount() > 0) {
			xMax = (c.getCount()-1);
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				double xx = c.getPosition();
				datiBicRilDX.add(xx, c.getDouble(c.getColumnIndex("BICIPITE_RIL")));
				datiBicRilSX.add(xx, c.getDouble(c.getColumnIndex("BICIPITE_RIL_SX")));
				// The label text is characters 5 to 9 of the DATA string, placed at the same x as
				// the point.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				c.moveToNext();
			}
			yLimiti();
		}
		c.close();
		if (graficoView != null) {
			graficoView.repaint();
		}
		
		// Applied even when no rows match, leaving both axes at their defaults of 0.
		rendererM.setXAxisMin(xMin);
		rendererM.setXAxisMax(xMax);
		rendererM.setYAxisMin(yMin);
		rendererM.setYAxisMax(yMax);
	}
	
	private void yLimiti() {
		// NULLIF turns empty strings into NULL so that max ignores them. The top of the y-axis is
		// the larger side maximum plus 5%: for example, Dx 40 and Sx 38 give 42.
		Cursor limiti = db.rawQuery("SELECT max(NULLIF(BICIPITE_RIL,'')) as MAX, min(NULLIF(BICIPITE_RIL,'')) as MIN, max(NULLIF(BICIPITE_RIL_SX,'')) as MAX_SX " +
				"FROM DIARIO_MISURE "+ filtroPeriodo + "AND TARGET ='0' AND (BICIPITE_RIL > 0 OR BICIPITE_RIL_SX > 0) ", null);
		limiti.moveToFirst();
		yMax = Math.max(limiti.getDouble(limiti.getColumnIndex("MAX")), limiti.getDouble(limiti.getColumnIndex("MAX_SX")))*1.05;
		limiti.close();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onRestoreInstanceState.
        outState.putSerializable("dataset", dataset);
        outState.putSerializable("renderer", rendererM);
        outState.putSerializable("current_series1", datiBicRilDX);
        outState.putSerializable("current_series2", datiBicRilSX);
        outState.putSerializable("current_renderer1", rendererBicRilDX);
        outState.putSerializable("current_renderer2", rendererBicRilSX);
        outState.putString("date_format", formatoData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
        rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
        datiBicRilDX = (XYSeries) savedState.getSerializable("current_series1");
        datiBicRilSX = (XYSeries) savedState.getSerializable("current_series2");

        rendererBicRilDX = (XYSeriesRenderer) savedState.getSerializable("current_renderer1");
        rendererBicRilSX = (XYSeriesRenderer) savedState.getSerializable("current_renderer2");
        formatoData = savedState.getString("date_format");
    }
    
	protected void onDestroyMLineChartMisureBicRil() {
        super.onDestroy();
		db.close();
		sqliteHelper.close();
	 }
	
	public void condividi(View view) {
		// The file path is built from the graphs directory, the measurements and relaxed-biceps
		// strings, and the period description; the whole grafico layout is passed to
		// Util.condividi.
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(),getString(R.string.misure),getString(R.string.bicipite_rilassato), desPeriodo);
		Intent intent = Util.condividi(grafico, this, path);
		 // The chooser opens only when Util.condividi returned an Intent.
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
          // Runs this activity's setup first, including super.onCreate, and only then notifies
          // Kiwi.
          onCreateMLineChartMisureBicRil(bundle);
      Kiwi.onCreate(this, true);
    }

    @Override public Dialog onCreateDialog(int dialogID)
    {
      Dialog result = Kiwi.onCreateDialog(this, dialogID);
      // Kiwi is asked first; the superclass builds the dialog only when Kiwi returns null.
      return result != null ? result : super.onCreateDialog(dialogID);
    }

    @Override public Dialog onCreateDialog(int dialogID, Bundle args)
    {
      Dialog result = Kiwi.onCreateDialog(this, dialogID);
      return result != null ? result : super.onCreateDialog(dialogID,args);
    }

    @Override public void onDestroy()
    {
              // Closes the database and helper before Kiwi is notified.
              onDestroyMLineChartMisureBicRil();
      Kiwi.onDestroy(this);
    }

    @Override public void onPause()
    {
      super.onPause();
      Kiwi.onPause(this);
    }

    @Override public void onResume()
    {
          // Builds or repaints the chart and loads data before notifying Kiwi.
          onResumeMLineChartMisureBicRil();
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
