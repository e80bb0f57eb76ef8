/*
 * Shows a pie chart of the estimated time spent on each exercise resource on one diary date, given
 * by the Intent's "dataDiario" extra. As in the bar chart activity, each public lifecycle method
 * runs its matching on...SPieChartDurataEser method and then the Kiwi hook. The first resume
 * builds the pie view from serieDati and rendererS, then fills both from one grouped query when
 * the series is empty, adding one slice and one coloured slice renderer per row. The series and
 * renderer pass through the instance-state Bundle, and condividi shares the grafico layout.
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
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class SPieChartDurataEser extends Activity {

	public static final String TYPE = "type";
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private String dataDiario;
	/**
	 * Static, so all instances share it; slice colours cycle through it by slice index.
	 */
	private static int[] COLORS = GraficiUtil.coloriTorta(); // definizione colori torta
	private CategorySeries serieDati = new CategorySeries("");
	private DefaultRenderer rendererS = new DefaultRenderer();
	private LinearLayout grafico, chart;
	private GraphicalView graficoView;
	private TextView tvCondividi;
	private TextView tvTitolo;
	
	/**
	 * bundle must run before init, because the title built in init uses dataDiario.
	 */
	protected void onCreateSPieChartDurataEser(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xy_chart_light_immagine);
		
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		grafico = (LinearLayout)findViewById(R.id.grafico);
		chart = (LinearLayout)findViewById(R.id.chart);
		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		bundle();
		init();
	}
	
	// Recupera i valori passati
	private void bundle(){
		// dataDiario is bound as the ? parameter in estraiDati and also appears in the title and
		// in the shared file's path.
		dataDiario=this.getIntent().getExtras().getString("dataDiario");
	}	

	private void init(){
		// Replaces the renderer made at field initialisation; the slice renderers added in
		// estraiDati go to this one.
		rendererS=GraficiUtil.rendererSPie(this);
		
		String tTorta = getString(R.string.SPIEChart_DurataEser)+" "+DataFormattata.dataLocale(dataDiario,this);
		tvTitolo.setText(tTorta); // imposta il titolo del grafico
		tvCondividi = (TextView)findViewById(R.id.tvCondividi);
		// imposta il font icone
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
		// Restored before onResume, so onResume builds the pie from these objects and skips the
		// query when the restored series already has slices.
		serieDati = (CategorySeries) savedState.getSerializable("current_series");
		rendererS = (DefaultRenderer) savedState.getSerializable("current_renderer");
	}
	
	protected void onResumeSPieChartDurataEser() {
		super.onResume();
		if (graficoView == null) {
			// Built once from the current serieDati and rendererS; later resumes only repaint, and
			// estraiDati runs only while the series is empty.
			graficoView = ChartFactory.getPieChartView(this, serieDati, rendererS);
			rendererS.setClickEnabled(true);
			// A tap is matched to a slice within this many pixels.
			rendererS.setSelectableBuffer(10);

			graficoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
			
			chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			graficoView.repaint();
		}
		if (serieDati.getItemCount() == 0) estraiDati();
	}

	// crea il dataset prelevando i dati presenti nel database
	private void estraiDati() {
		// One row per RISORSA on the date, with a duration of rest time plus 3 per repetition,
		// divided by 60. For example, TMP_REC totalling 120 and NUM_RIP totalling 20 give (120 +
		// 60) / 60 = 3. DES_ESER is a bare column in a grouped query, so SQLite takes it from one
		// row of each group.
		String query = "SELECT DATA, " +
				"DES_ESER, " +
				"(sum(DIARIO_SERIE.TMP_REC) + sum(DIARIO_SERIE.NUM_RIP)*3)/60 AS DURATA_ESER, " +
				"DIARIO_ESERCIZI.RISORSA, " +
				"GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO " +
				"FROM DIARIO_SERIE " +
			"LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) " +
			"AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) " +
			"LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " +
			"LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) "+
			"WHERE DATA = ? GROUP BY DATA, DIARIO_ESERCIZI.RISORSA";

		Cursor dDiario = db.rawQuery(query, new String[] { String.valueOf(dataDiario) });
		if (dDiario.getCount()>0) {
			dDiario.moveToFirst(); // sposta la posizione del cursore sulle righe estratte
			while (!dDiario.isAfterLast()) {
				// The value is parsed from the column's string form, so the label reads, for
				// example, "Name 3.0min".
				double quantita = Double.parseDouble(dDiario.getString(dDiario.getColumnIndex("DURATA_ESER"))); // recupera la stringa della durata
				String nomeEsercizio = dDiario.getString(dDiario.getColumnIndex("DES_ESER")) +" "+quantita+"min"; // recupera la descrizione dell'esercizio e aggiunge la durata
				serieDati.add(nomeEsercizio, quantita); // aggiunge il valore al dataset
				SimpleSeriesRenderer rendererGrafico = new SimpleSeriesRenderer();
				// recupera i colori dall'oggetto COLORS
				rendererGrafico.setColor(this.getResources().getColor(COLORS[(serieDati.getItemCount() - 1) % COLORS.length]));
				// aggiunge i colori personalizzati al renderer
				rendererS.addSeriesRenderer(rendererGrafico);
				dDiario.moveToNext();
			}
		}
		dDiario.close();
		// controlla se l'oggetto graficoView ha instanziato il grafico (quindi è visibile)
		if(graficoView!=null){
			graficoView.repaint(); // disegna la tabella con le modifiche apportate
		}
	}
	
	protected void onDestroySPieChartDurataEser(){
		super.onDestroy();
		// The database is closed before the helper that opened it.
		db.close();
		sqliteHelper.close();
	}
	
	public void condividi(View v){
		String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.SPIEChart_DurataEser), "", dataDiario);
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
		// is skipped.
		if(Kiwi.onActivityResult(this,p0,p1,p2))
		{
			return;

		}
		super.onActivityResult(p0,p1,p2);
	}

	public void onCreate(Bundle p0)

	{
		// The activity's own setup, including super.onCreate, runs before Kiwi's hook.
		onCreateSPieChartDurataEser(p0);
		Kiwi.onCreate(this,true);
	}

	public Dialog onCreateDialog(int p0)

	{
		// Kiwi may supply the dialog for this id; only a null from Kiwi falls back to the default.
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
	    // Closing the database and super.onDestroy happen before Kiwi's hook.
	    onDestroySPieChartDurataEser();
		Kiwi.onDestroy(this);
	}

	public void onPause()

	{
		super.onPause();
		Kiwi.onPause(this);
	}

	public void onResume()

	{
	    // The pie is built or repainted, and possibly filled, before Kiwi's hook runs.
	    onResumeSPieChartDurataEser();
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
