/*
 * Shows a landscape bar chart of monthly training volume, in thousands of weight units, for one
 * muscle group over the period passed in the launching intent. onCreate reads the intent extras
 * and prepares the renderers; onResume builds the chart view once and, while the series is still
 * empty, runs estraiDati, which adds one bar and one text label per month and then calls yLimiti
 * to size the Y axis from the busiest month. The dataset, renderers and series are shared fields
 * that are saved and restored across instance state. Each lifecycle callback also forwards to
 * Kiwi.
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

public class GBarChartVolumeMese extends Activity {
    public static final String TYPE = "type";
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
    private XYSeries serieDati;
    private XYSeriesRenderer rendererS;
    GraphicalView graficoView;
    private String formatoData;
    private double xMin = 0;
    private double xMax = 0;
    private double yMin = 0;
    private double yMax = 0;
    private SQLiteDatabase db;
    private GymmeDB sqliteHelper;
    private LinearLayout chart;
    private LinearLayout grafico;
    private TextView tvTitolo, tvCondividi;
    private Opzioni opzioni;
    private GruppoMuscolare gruppoMuscolare;
    private String periodo;
    private String desPeriodo;
    private String filtroPeriodo;

    /**
     * Order matters: setContentView must come before the findViewById lookups, and bundle() must
     * run before init(), because init() reads desPeriodo and gruppoMuscolare.
     */
    protected void onCreateGBarChartVolumeMese(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xy_chart_light_immagine);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sqliteHelper = new GymmeDB(this);
        // This connection serves both queries for the activity's whole life and is closed in
        // onDestroyGBarChartVolumeMese.
        db = sqliteHelper.getWritableDatabase();
        opzioni = new Opzioni(this);
        grafico = (LinearLayout) findViewById(R.id.grafico);
        chart = (LinearLayout) findViewById(R.id.chart);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);
        bundle();
        init();
    }

    private void bundle() {
        // The launching intent must carry the extras "periodo" and "gruppoMuscolare"; init() and
        // both queries depend on them.
        periodo = getIntent().getExtras().getString("periodo");
        gruppoMuscolare = (GruppoMuscolare) getIntent().getExtras()
                .getSerializable("gruppoMuscolare");
        desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
        // Both queries append "AND ..." directly after this text, so the filter has to supply the
        // WHERE clause and end in whitespace.
        filtroPeriodo = GraficiUtil.filtraPeriodo(periodo);
    }

    /**
     * Inizializza il grafico.
     */
    private void init() {
        // This replaces the renderer created by the field initializer, while dataset keeps its
        // initial instance.
        rendererM = GraficiUtil.rendererMBar(this);
        rendererM.setShowLegend(false);
        serieDati = new XYSeries(null);
        dataset.addSeries(serieDati);
        rendererS = new XYSeriesRenderer();
        // achartengine pairs series renderers with series by index, so this single renderer styles
        // the single series added above.
        rendererM.addSeriesRenderer(rendererS);
        rendererS.setDisplayChartValues(true);
        rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
        rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
        // Passing 0 hides the numeric X labels, so only the month labels added in estraiDati
        // appear under the bars.
        rendererM.setXLabels(0);
        rendererM.setYLabels(5);
        rendererM.setXTitle(getString(R.string.periodo_temporale) + ": "
                + desPeriodo);
        // The title reports thousands because the query divides each set's weight × repetitions by
        // 1000.
        rendererM.setYTitle(getString(R.string.volumi) + " (" + opzioni.umPeso()
                + " x1000)");
        tvTitolo.setText(getString(R.string.volumi) + " - "
                + gruppoMuscolare.getDES_GRUPPO());
        tvCondividi = (TextView) findViewById(R.id.tvCondividi);
        tvCondividi.setTypeface(Util.fontIcone(this));
    }

    protected void onResumeGBarChartVolumeMese() {
        super.onResume();
        // The view is built once. Later resumes only repaint it.
        if (graficoView == null) {
            graficoView = ChartFactory.getBarChartView(this, dataset,
                    rendererM, BarChart.Type.DEFAULT);
            // Clicks are enabled with a selection tolerance of 100 so that
            // getCurrentSeriesAndPoint can find a bar near the touch.
            rendererM.setClickEnabled(true);
            rendererM.setSelectableBuffer(100);
            graficoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            graficoView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = graficoView
                            .getCurrentSeriesAndPoint();
                    // Returning true consumes the long press only when it lands on a bar;
                    // otherwise false lets the system handle it as usual.
                    if (seriesSelection != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            chart.addView(graficoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
            graficoView.repaint();
        }
        // Data is loaded only while the series is empty, so later resumes, or a series restored
        // from saved state, never query again or duplicate bars.
        if (serieDati.getItemCount() == 0) estraiDati();
    }

    /**
     * Costruisce la serie
     */
    private void estraiDati() {
        // Groups the filtered sets of the chosen muscle group by the first seven characters of the
        // session DATA and sums weight × repetitions / 1000 per group, in chronological order; for
        // example, two sets of 100 × 10 in one month give 1 + 1 = 2.
        Cursor c = db.rawQuery(
                "SELECT substr(DIARIO_SCHEDA.DATA,1,7) AS ANNOMESE, "
                        + "Round(sum((DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP)/1000),2) AS VOLUME, "
                        + "GRUPPI_MUSCOLARI.COD_GRUPPO, "
                        + "GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO "
                        + "FROM DIARIO_SERIE "
                        + "LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) "
                        + "LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "
                        + "LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) "
                        + filtroPeriodo
                        + "AND GRUPPI_MUSCOLARI.COD_GRUPPO=?"
                        + " GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, substr(DIARIO_SCHEDA.DATA,1,7) "
                        + "ORDER BY substr(DIARIO_SCHEDA.DATA,1,7)",
                new String[] { String.valueOf(gruppoMuscolare.getCOD_GRUPPO()) });
        // With no rows the series stays empty and the axes below end up at X -1..0 and Y 0..0.
        if (c.getCount() > 0) {
            xMax = c.getCount();
            // The initial X range is capped: 5 months give xMax 5, while 20 months give 12.5, so
            // at most about twelve bars fit the first view.
            if (xMax > 12) {
                xMax = 12.5;
            }
            c.moveToFirst();
            do {
                // X is the cursor row index, so bars sit one unit apart in query order no matter
                // how many months lie between them.
                double x = c.getPosition();
                double y = Double.parseDouble(c.getString(c
                        .getColumnIndex("VOLUME")));
                serieDati.add(x, y);
                String data = GraficiUtil.etiMeseAnno(c.getString(c.getColumnIndex("ANNOMESE")));
                // Each label uses the same X as its bar, so label and bar stay aligned.
                rendererM.addXTextLabel(c.getPosition(), data);
                c.moveToNext();
            } while (!c.isAfterLast());
            // yLimiti runs only when rows exist, which guarantees that its own query returns a
            // row.
            yLimiti();
        }
        c.close();
        if (graficoView != null) {
            graficoView.repaint();
        }
        // Starting the axis one unit below xMin (0 → -1) keeps the first bar, at X 0, inside the
        // plot rather than on its left edge.
        rendererM.setXAxisMin(xMin - 1);
        rendererM.setXAxisMax(xMax);
        rendererM.setYAxisMin(yMin);
        rendererM.setYAxisMax(yMax);
    }

    /**
     * Estra il valore massimo per Y e lo incrementa del 10%
     */
    private void yLimiti() {
        // Uses the same grouping, ordered by each month's unscaled total descending with LIMIT 1,
        // so the single row is the busiest month; its scaled VOLUME times 1.1 leaves headroom, for
        // example 4.2 → 4.62.
        Cursor yMassimo = db.rawQuery(
                "SELECT substr(DIARIO_SCHEDA.DATA,6,2)-1 AS MESE, "
                        + "Round(sum((DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP)/1000),2) AS VOLUME, "
                        + "GRUPPI_MUSCOLARI.COD_GRUPPO, "
                        + "GRUPPI_MUSCOLARI.DES_GRUPPO AS DES_GRUPPO "
                        + "FROM DIARIO_SERIE "
                        + "LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) "
                        + "LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "
                        + "LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) "
                        + filtroPeriodo
                        + "AND GRUPPI_MUSCOLARI.COD_GRUPPO=?"
                        + " GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, substr(DIARIO_SCHEDA.DATA,1,7) "
                        + "ORDER BY Round(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP),0) DESC LIMIT 1",
                new String[] { String.valueOf(gruppoMuscolare.getCOD_GRUPPO()) });
        yMassimo.moveToFirst();
        yMax = yMassimo.getDouble(yMassimo.getColumnIndex("VOLUME")) * 1.1;
        yMin = 0;
        yMassimo.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the chart objects lets onRestoreInstanceState swap them in before onResume, where
        // the restored non-empty series skips the query and the view is built from the restored
        // objects.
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
     * Releases the database and helper opened in onCreateGBarChartVolumeMese.
     */
    protected void onDestroyGBarChartVolumeMese() {
        super.onDestroy();
        db.close();
        sqliteHelper.close();
    }

    /**
     * Condivide il grafico.
     * Salva il grafico in un file e lo fornisce a possibili applicazioni client
     * attraverso l'intent
     * @param view 
     */
    public void condividi(View view) {
        // The file name is built from the volumes title, the muscle group name and the period
        // description, inside the app's charts directory.
        String path = Util.pathFile(Opzioni.dirGymmeGrafici(),
                getString(R.string.volumi), gruppoMuscolare.getDES_GRUPPO(),
                desPeriodo);
        // Util.condividi receives the grafico layout and the path; a null intent means no chooser
        // is shown.
        Intent i = Util.condividi(grafico, this, path);
        if (i != null) {
            startActivity(Intent.createChooser(i,
                    getString(R.string.condividi_grafico)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first, and super handles it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The activity's own setup runs before Kiwi.onCreate.
        onCreateGBarChartVolumeMese(bundle);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        // Dialog ids that Kiwi builds are returned from Kiwi; for any other id it returns null and
        // the platform default is used.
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
        // Closes the database first, then notifies Kiwi.
        onDestroyGBarChartVolumeMese();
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
        onResumeGBarChartVolumeMese();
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
