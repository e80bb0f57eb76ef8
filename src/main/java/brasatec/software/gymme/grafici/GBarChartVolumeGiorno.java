/*
 * Shows, in landscape, a bar chart of daily training volume for one muscle group over a chosen
 * period, with one bar per diary date. onCreate reads the period and the muscle group from the
 * launching intent, opens the database and prepares the renderers. onResume builds the chart view
 * once and fills the single series from SQLite only while the series is empty. The dataset, series
 * and renderers are shared fields that save and restore carry across recreation, so a restored
 * activity redraws without querying again. The lifecycle overrides do the activity's own work
 * first and then call the matching Kiwi method.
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

public class GBarChartVolumeGiorno extends Activity {
	
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private Opzioni opzioni;
	private GruppoMuscolare gruppoMuscolare;	
	private String formatoData;
	public static final String TYPE = "type";
	private LinearLayout chart;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	GraphicalView graficoView;
	private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	private String periodo, desPeriodo, filtroPeriodo;
	private TextView tvTitolo, tvCondividi;
	private LinearLayout grafico;
	
	/**
	 * Body of onCreate; super.onCreate must run before any window or view setup.
	 */
	protected void onCreateGBarChartVolumeGiorno(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Window features have to be requested before setContentView, or the platform throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	    
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 

		sqliteHelper = new GymmeDB(this);
		// The writable connection is held for the activity's whole life and closed in
		// onDestroyGBarChartVolumeGiorno.
		db = sqliteHelper.getWritableDatabase();
		opzioni = new Opzioni(this);
		
		grafico = (LinearLayout) findViewById(R.id.grafico);
        chart = (LinearLayout) findViewById(R.id.chart);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);

        // bundle must run before init, because init reads desPeriodo and gruppoMuscolare for the
        // axis and chart titles.
        bundle();

		init();
	}
	
	private void bundle() {
		// The intent needs extras holding "periodo" and a Serializable "gruppoMuscolare"; without
		// extras, getExtras returns null and this line throws.
		periodo = getIntent().getExtras().getString("periodo");
		gruppoMuscolare = (GruppoMuscolare) getIntent().getExtras().getSerializable("gruppoMuscolare");
		// descrizione periodo
		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		// filtro periodo
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
	}
	
	private void init() {
		// chiamo la classe che contiene i parametri per il rendererM del grafico
		rendererM = GraficiUtil.rendererMBar(this);

        rendererM.setShowLegend(false);

        // aggiungo la serie al grafico
        serieDati = new XYSeries(null);
        // The series has a null title and is the only one in the dataset, which is why the legend
        // is hidden just above.
        dataset.addSeries(serieDati);

        // aggiungo il rendererS alla serie
        rendererS = new XYSeriesRenderer();
        // With automatic x labels turned off below, only the date text labels added in estraiDati
        // appear under the bars. The y title's x1000 matches the /1000 in the volume query.
        rendererM.addSeriesRenderer(rendererS);

        // mostra i valori
        rendererS.setDisplayChartValues(true);
        // imposto il colore della serie
        rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
        // dimensione dei valori
        rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));

        // num di etichette sulla X
		rendererM.setXLabels(0);
		
        // num di etichette sulla Y
		rendererM.setYLabels(5);

        //imposto il titolo della X
		rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);

        //imposto il titolo della Y
		rendererM.setYTitle(getString(R.string.volumi) + " (" + opzioni.umPeso() +" x1000)");
		
		// titolo del grafico
		tvTitolo.setText(getString(R.string.volumi) + " - " + gruppoMuscolare.getDES_GRUPPO());
		
		// Icona condividi
		tvCondividi = (TextView) findViewById(R.id.tvCondividi);
		tvCondividi.setTypeface(Util.fontIcone(this));
	}
	
	protected void onResumeGBarChartVolumeGiorno() {
		super.onResume();
	    // The view is created only on the first resume; later resumes repaint the existing view
	    // instead of adding a second one to the layout.
	    if (graficoView == null) {	    	
	      graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);
	      rendererM.setClickEnabled(true);
	      rendererM.setSelectableBuffer(100);
	      graficoView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        }
	      });
	      // Returning true consumes the long press only when a bar lies under the touch; otherwise
	      // the event is passed on.
	      graficoView.setOnLongClickListener(new View.OnLongClickListener() {
		        @Override
		        public boolean onLongClick(View v) {
		        SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
	        	return seriesSelection != null;			        
		      }

		  });
	      chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    } else {
	      graficoView.repaint();
	    }

	    // Querying only while the series is empty keeps a resume after a pause, or after a
	    // restore, from adding duplicate points.
	    if (serieDati.getItemCount() == 0) estraiDati();
	}
	
	private void estraiDati() {
		String sql;
		Cursor c;
		
		// Volume per date is sum(PESO_TOT × NUM_RIP × SPOSTAMENTO) / 1000, rounded to two
		// decimals; for example, 80 × 10 × 1 gives 800, which plots as 0.80. filtroPeriodo is
		// spliced in directly ahead of "AND", so it must end with a condition that the AND can
		// extend.
		sql = "SELECT " 
			+"DIARIO_SCHEDA.DATA, " 
			+"Round(sum((DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP * GRUPPI_MUSCOLARI.SPOSTAMENTO)/1000),2) AS VOLUME, " 
			+"GRUPPI_MUSCOLARI.COD_GRUPPO, GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO " 
			+"FROM DIARIO_SERIE "	
			+"LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) " 
			+"LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " 
			+"LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) " 
			+filtroPeriodo
			+"AND GRUPPI_MUSCOLARI.COD_GRUPPO=? "
			+"GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, DIARIO_SCHEDA.DATA "
			+"ORDER BY DATA";

        // The group code is bound as a parameter rather than concatenated into the SQL.
        c = db.rawQuery(sql, new String[] { String.valueOf(gruppoMuscolare.getCOD_GRUPPO()) });
		if (c.getCount()>0) {			
			// The visible x range grows with the row count up to 12.5: 5 rows give an axis from -1
			// to 5, while 20 rows still stop at 12.5, showing positions 0 to 12.
			xMax = c.getCount();
			if (xMax > 12) {
				xMax = 12.5;
			}
			
			c.moveToFirst();
			while (!c.isAfterLast()) {					
		        // x is the row index, not the date, so bars are evenly spaced whatever the gap
		        // between sessions.
		        double x = c.getPosition();

		        double y = Double.parseDouble(c.getString(c.getColumnIndex("VOLUME")));

	        	// Aggiungo il dato al grafico
		        serieDati.add(x,y);

				// The label sits at the same x as its bar. Characters 5 to 9 of a yyyy-MM-dd value
				// give the month and day, so DATA needs at least ten characters.
				rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
				
				c.moveToNext();						
			}
			
	 		// Called only when rows exist, which guarantees yLimiti's identical filter also finds
	 		// a row.
	 		yLimiti();
		}
			
    	c.close();

	    if (graficoView != null) {
	        graficoView.repaint();
	      }
	    
        // xMin is never changed, so the axis starts at -1 and leaves room before the first bar.
        // With no rows, every limit stays 0, giving x from -1 to 0 and y from 0 to 0.
        rendererM.setXAxisMin(xMin - 1);
        rendererM.setXAxisMax(xMax);
        
        rendererM.setYAxisMin(yMin);
        rendererM.setYAxisMax(yMax);
	}
	
	/**
	 * Sets the y range from the single row picked by raw weight times reps, without the
	 * SPOSTAMENTO factor. That row's VOLUME plus 10% becomes the top; for example, 4.5 gives 4.95.
	 */
	private void yLimiti() {
		String sql;
		Cursor yMassimo;
		
		// y Massimo
		
		sql = "SELECT " 
			+"DIARIO_SCHEDA.DATA, " 
			+"Round(sum((DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP * GRUPPI_MUSCOLARI.SPOSTAMENTO)/1000),2) AS VOLUME, " 
			+"GRUPPI_MUSCOLARI.COD_GRUPPO, GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO " 
			+"FROM DIARIO_SERIE "	
			+"LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) " 
			+"LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " 
			+"LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) " 
			+filtroPeriodo
			+"AND GRUPPI_MUSCOLARI.COD_GRUPPO=? "
			+"GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, DIARIO_SCHEDA.DATA "
			+"ORDER BY Round(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP),0) DESC LIMIT 1";
		
		yMassimo = db.rawQuery(sql, new String[] { String.valueOf(gruppoMuscolare.getCOD_GRUPPO()) });
		// The result of moveToFirst is not checked; a row exists only because estraiDati calls
		// this after finding data.
		yMassimo.moveToFirst();
		
		// Il massimo valore che la Y può raggiungere è il risultato della query + 10%
		yMax = yMassimo.getDouble(yMassimo.getColumnIndex("VOLUME")) * 1.1;

		yMin = 0;
		
    	yMassimo.close();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	    // The dataset and renderers go into the bundle as Serializable, so a recreated activity
	    // gets back the plotted points.
	    outState.putSerializable("dataset", dataset);
	    outState.putSerializable("renderer", rendererM);
	    outState.putSerializable("current_series", serieDati);
	    outState.putSerializable("current_renderer", rendererS);
	    outState.putString("date_format", formatoData);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		
	    // This runs after onCreate and before onResume, so these objects replace the ones built in
	    // init. The restored series is non-empty, so onResume skips the query.
	    dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
	    rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
	    serieDati = (XYSeries) savedState.getSerializable("current_series");
	    rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
	    formatoData = savedState.getString("date_format");
	}
	
	protected void onDestroyGBarChartVolumeGiorno() {
		super.onDestroy();
		
		// The database is closed before its helper.
		db.close();
		sqliteHelper.close();
	}
	
	public void condividi(View view) {
		Intent intent;
		String path;
		
		// The shared file's path combines the graphs folder, the volume label, the group and the
		// period description.
		path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.volumi), gruppoMuscolare.getDES_GRUPPO(), desPeriodo);
	
		intent = Util.condividi(grafico, this, path);
		
		// A null intent from Util.condividi means nothing is shared.
		if (intent != null) {
			startActivity(Intent.createChooser(intent, getString(R.string.condividi_grafico)));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Kiwi gets the result first; the superclass sees it only when Kiwi returns false.
	    if (!Kiwi.onActivityResult(this, requestCode, resultCode, intent)) {
	        super.onActivityResult(requestCode, resultCode, intent);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateGBarChartVolumeGiorno(savedInstanceState);
	    Kiwi.onCreate(this, true);   
	}

	@Override
	public Dialog onCreateDialog(int id) {
	    // A Kiwi dialog wins; otherwise the platform default builds the dialog.
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    if (dialog != null) {
	        return dialog;
	    } else {
	        return super.onCreateDialog(id);
	    }
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
	    // Only the id is passed to Kiwi; args reach only the superclass fallback.
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    if (dialog != null) {
	        return dialog;
	    } else {
	        return super.onCreateDialog(id, args);
	    }
	}


	@Override
	public void onDestroy() {
		// Closes the database through the helper, which calls super.onDestroy, before Kiwi is
		// told.
		onDestroyGBarChartVolumeGiorno();
	    Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeGBarChartVolumeGiorno();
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
