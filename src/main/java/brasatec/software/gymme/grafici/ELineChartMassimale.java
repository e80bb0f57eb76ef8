/*
 * Shows, as a landscape line chart, the best MASSIMALE value logged for one exercise resource on
 * each training date in a chosen period, and lets the chart be shared as an image. onCreate opens
 * the database, reads the period, resource and exercise label from the launching Intent, and sets
 * up the renderers. onResume then builds the chart view once and fills the single series from the
 * database only while the series is still empty. The dataset, the series and both renderers are
 * held by the chart view, so the values and axis limits written into them show up on its next
 * draw. onCreate, onStart, onResume, onPause, onStop and onDestroy each do their own work and then
 * call the matching Kiwi hook.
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

public class ELineChartMassimale extends Activity {

	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	
	private Opzioni opzioni;
	
	/**
	 * Period code from the Intent; it becomes the readable desPeriodo for the axis title and the
	 * SQL fragment filtroPeriodo.
	 */
	private String periodo;
	private String desPeriodo;	
	
	/**
	 * SQL text placed right before "AND DIARIO_ESERCIZI.RISORSA = ?" in both queries, so it has to
	 * open the WHERE clause and end with a space.
	 */
	private String filtroPeriodo;

	private String desEser = "";
	private String risorsa;
	
	public static final String TYPE = "type"; 
	
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
	private XYSeries serieDati;
	private XYSeriesRenderer rendererS;
	
	/**
	 * Axis limits filled by estraiDati and yLimiti; xMin stays 0, and all four stay 0 when the
	 * query finds no rows.
	 */
	private double xMin = 0;
	private double xMax = 0;
	private double yMin = 0;
	private double yMax = 0;
	
	private String formatoData;
	
	private LinearLayout grafico;
	private LinearLayout chart;
	private TextView tvTitolo;
	private TextView tvCondividi;

	/**
	 * Created on the first onResume and kept afterwards; it is null until then, which is why
	 * estraiDati checks it before repainting.
	 */
	GraphicalView graficoView;
	
	/**
	 * Real body of onCreate; bundle must run before init because init uses desPeriodo and desEser
	 * for the titles.
	 */
	protected void onCreateELineChartMassimale(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Toglie il nome dell'applicazione dalla barra delle finestre
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
        sqliteHelper = new GymmeDB(this);
        // The connection stays open for the activity's lifetime and is closed in
        // onDestroyELineChartMassimale.
        db = sqliteHelper.getWritableDatabase();
		
		opzioni = new Opzioni(this);
		
		grafico = (LinearLayout) findViewById(R.id.grafico);
		chart = (LinearLayout) findViewById(R.id.chart);
		
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		
		bundle();
		init();
	}

	private void bundle() {
		
		// The launching Intent must carry extras; without them getExtras() returns null and this
		// line throws.
		periodo = getIntent().getExtras().getString("periodo");
		risorsa = getIntent().getExtras().getString("risorsa");
		desEser = getIntent().getExtras().getString("desEser");

		desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
		filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
	}
	
	private void init() {
		
		// Replaces the renderer made in the field initializer, so the series renderer below must
		// be added to this new object.
		rendererM = GraficiUtil.rendererMBar(this);
		rendererM.setShowLegend(false);
		
	    // One series with no title; the legend is turned off just above, so the missing title
	    // never shows.
	    serieDati = new XYSeries(null);
	    dataset.addSeries(serieDati);
        
        // 1st series's renderer
        rendererS = new XYSeriesRenderer();
	    rendererM.addSeriesRenderer(rendererS);
	    rendererS.setDisplayChartValues(true);
	    rendererS.setLineWidth(3);
	    rendererS.setFillBelowLine(true);
	    rendererS.setFillBelowLineColor(getResources().getColor(R.color.rosso_grafico));
	    rendererS.setColor(getResources().getColor(R.color.grigio_label_grafico));
	    rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
		
	    // No automatic X labels: estraiDati adds one date label per point instead.
	    rendererM.setXLabels(0);
	    rendererM.setYLabels(10);
	    
	    rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
	    rendererM.setYTitle(getString(R.string.peso) + "(" + opzioni.umPeso() + ")");
	    
	    tvTitolo.setText(desEser);   
	  
        //condividi
        tvCondividi=(TextView) findViewById(R.id.tvCondividi);
        tvCondividi.setTypeface(Util.fontIcone(this));

	}

	protected void onResumeELineChartMassimale() {
		super.onResume();

		// The view is built only once per instance; later resumes just repaint it.
		if (graficoView == null) {
			graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
	    	rendererM.setClickEnabled(true);
	        rendererM.setSelectableBuffer(100);

	        graficoView.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		          			}
	        				});

	        graficoView.setOnLongClickListener(new View.OnLongClickListener() {
	        	
		          @Override
		          public boolean onLongClick(View v) {
		           // The selection is non-null only when the press lands within the 100-pixel
		           // selectable buffer of a point; returning false lets the long press go on to
		           // other handlers.
		           SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
		              // no chart element was long pressed: let something else handle the event
		              return seriesSelection != null;
		          }
		        });
			
			chart.addView(graficoView, new ViewGroup.LayoutParams(
		            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		  } else {
			graficoView.repaint();
		    }	    
		
		// Querying only while the series is empty stops a resume after a pause from adding the
		// same points again.
		if (serieDati.getItemCount() == 0) estraiDati();
	}
	
	private void estraiDati() {

  		// Groups set rows by diary date and resource and keeps the highest MASSIMALE for each
  		// date; the resource is bound as the single ? parameter.
  		String selectSQL = "SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, "
				+ "max(MASSIMALE) AS MASSIMALE "
				+ "FROM DIARIO_SERIE "
				+ "LEFT JOIN DIARIO_SCHEDA "
				+ " ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "            
				+ "LEFT JOIN DIARIO_ESERCIZI "
				+ " ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO"
				+ " AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER ) "
				+ filtroPeriodo + "AND DIARIO_ESERCIZI.RISORSA = ? "
				+ "GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA";
		
  		Cursor c = db.rawQuery(selectSQL, new String[] { String.valueOf(risorsa) });
  		if(c.getCount()>0){
  			
  			// X runs from 0 to the row count. With 5 dates xMax is 5 and the points sit at 0 to 4.
  			// With 20 dates it is capped at 12.5, so about 13 points fit and the rest are reached
  			// by scrolling.
  			xMax = c.getCount();
  			if(xMax>12){
  				xMax=12.5; //alla 13° data mostrata, attiva lo scroll  				
  			}
  			
  			c.moveToFirst();
  			while(!c.isAfterLast()){ 				  				
  				
  				// The cursor position is the X value, so points are evenly spaced by row order,
  				// not by the real gaps between dates.
  				double x = c.getPosition();
  				double y = c.getDouble(c.getColumnIndex("MASSIMALE"));
  				
  	  			serieDati.add(x, y);
  	  			
  				//impostare le label x si puo fare in questo ciclo
  	  			rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DATA")).substring(5, 10));
  	  			c.moveToNext();
  			}  	  			
  				// Runs only when rows exist, so yLimiti can take for granted that its aggregate
  				// cursor has a row.
  				yLimiti();
		  		}	
	  		
  		c.close();
  		
  		if (graficoView != null) {
			graficoView.repaint();
		}
  		
  		// rendererM is the object the chart view draws with, so these limits take effect on its
  		// next draw.
  		rendererM.setXAxisMin(xMin);
  		rendererM.setXAxisMax(xMax);
  		rendererM.setYAxisMin(yMin);
  		rendererM.setYAxisMax(yMax);

	}

	// min e max valori di Y
  	private void yLimiti() {
  		
  		// Wraps the same per-date query as a subquery and takes its overall max and min, so the
  		// limits match the plotted points.
  		String selectSQL = "SELECT max(MASSIMALE) AS MAX, min(MASSIMALE) AS MIN "
				+ "FROM ("
				+ "SELECT DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA, "
				+ "max(MASSIMALE) AS MASSIMALE "
				+ "FROM DIARIO_SERIE "
				+ "LEFT JOIN DIARIO_SCHEDA "
				+ " ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "            
				+ "LEFT JOIN DIARIO_ESERCIZI "
				+ " ON (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO"
				+ " AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER ) "
				+ filtroPeriodo + "AND DIARIO_ESERCIZI.RISORSA = ? "
				+ "GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.RISORSA"
				+ ")";
  		Cursor limiti = db.rawQuery(selectSQL, new String[] { String.valueOf(risorsa) });
  		limiti.moveToFirst();		
  		// Adds headroom: a best of 80 gives yMax 88, and a lowest of 60 gives yMin 57, keeping the
  		// top labels and the lowest point off the edges.
  		yMax = limiti.getDouble(limiti.getColumnIndex("MAX")) * 1.1;
  		yMin = limiti.getDouble(limiti.getColumnIndex("MIN")) * 0.95;
  		
  		limiti.close();
  	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Because the restored series is not empty, the check in onResume skips the database query
		// after the activity is recreated.
		outState.putSerializable("dataset", dataset);
		outState.putSerializable("renderer", rendererM);
		outState.putSerializable("current_series", serieDati);
		outState.putSerializable("current_renderer", rendererS);
		outState.putString("date_format", formatoData);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
	  super.onRestoreInstanceState(savedState);
	  // Runs after onCreate and before onResume, so the view built in onResume uses these restored
	  // objects.
	  dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
	  rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
	  serieDati = (XYSeries) savedState.getSerializable("current_series");
	  rendererS = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
	  formatoData = savedState.getString("date_format");
	}
	
	protected void onDestroyELineChartMassimale() {		
		super.onDestroy();		
	    // The database is closed before its helper; nothing may query after this point.
	    db.close();
	    sqliteHelper.close();

	}

	public void condividi(View view){
		
		 // The file name is built from the chart directory plus the chart, exercise and period
		 // descriptions.
		 String path = Util.pathFile(Opzioni.dirGymmeGrafici(), 
				 					 getString(R.string.massimale_una_rip), 
				 					 desEser, 
				 					 desPeriodo);
		
		 // Util.condividi receives the whole grafico layout, title included; a null result means
		 // nothing is shared.
		 Intent i = Util.condividi(grafico, this, path);	 
		
		if(i != null){
			startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
		}	
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the default handling runs only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateELineChartMassimale(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi's dialog takes precedence; otherwise the platform default is used.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyELineChartMassimale();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		onResumeELineChartMassimale();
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
