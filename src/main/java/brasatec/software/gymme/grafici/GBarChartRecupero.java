/*
 * Shows a landscape bar chart of how many days each muscle group is past (positive) or short of
 * (negative) its recovery time. On resume the chart view is built once, and then the single series
 * is filled from SQLite. estraiDati runs the per-group query and places one bar per row in
 * descending GG_DIFF order. It then calls yLimiti, which reruns the same query wrapped in MAX/MIN
 * to size the y axis. Both queries use the filter from intensitaMinima, so the bars and the axis
 * limits cover the same rows. Each lifecycle callback runs its own logic first and then the
 * matching Kiwi hook.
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
import brasatec.software.gymme.util.RecuperoUtil;
import brasatec.software.gymme.util.Util;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * GRAFICO GG DI RECUPERO
 */

public class GBarChartRecupero extends Activity {

    // aChartEngine -----------------------------------------------------
    public static final String TYPE = "type";

    /**
     * Holds exactly one series, serieDati, which init adds.
     */
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    /**
     * The instance built here is replaced in init by GraficiUtil.rendererMBar, so only that one is
     * drawn and saved.
     */
    private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();
    private XYSeries serieDati;
    private XYSeriesRenderer rendererS;

    private String formatoData;
    /**
     * xMin is not reassigned here, so the x axis starts at -0.5 and the first bar, at x = 0, is
     * not cut off at the edge.
     */
    private double xMin = 0, xMax = 0, yMin = 0, yMax = 0;

    /**
     * Both are opened in onCreateGBarChartRecupero and closed in onDestroyGBarChartRecupero; db
     * serves both chart queries.
     */
    private GymmeDB sqliteHelper ;
    private SQLiteDatabase db;

    /**
     * Stays null until the first onResume; that null check decides whether to build the view or
     * just repaint it.
     */
    GraphicalView graficoView;

    private TextView tvTitolo ;
    private LinearLayout chart;
    private LinearLayout grafico;
    private TextView tvCondividi;

    protected void onCreateGBarChartRecupero(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // LEVA LA BARRA DEL TITOLO
        setContentView(R.layout.xy_chart_light_immagine);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();

        grafico = (LinearLayout) findViewById(R.id.grafico);
        chart = (LinearLayout) findViewById(R.id.chart);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);

        // init reads tvTitolo and looks up tvCondividi, so it must follow setContentView and the
        // lookups above.
        init();
    }

    private void init() {

        // RENDERER MULTIPLO
        rendererM = GraficiUtil.rendererMBar(this);
        rendererM.setShowLegend(false); // legenda

        // DATI
        serieDati = new XYSeries(null);
        dataset.addSeries(serieDati);

        // RENDERER SINGOLO
        rendererS = new XYSeriesRenderer();
        rendererM.addSeriesRenderer(rendererS);
        rendererS.setDisplayChartValues(true);
        rendererS.setColor(getResources().getColor(R.color.rosso_grafico));
        rendererS.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));

        // Zero numeric x labels leaves only the text labels (group names) that estraiDati adds at
        // each bar position.
        rendererM.setXLabels(0);
        rendererM.setYLabels(20);

        rendererM.setXTitle(getString(R.string.gruppi));
        rendererM.setYTitle(getString(R.string.da_allenare));

        // Runs after the renderer swap above; labels added before it would be lost with the
        // discarded renderer.
        etiGiorni();

        tvTitolo.setText(getString(R.string.gg_di_recupero));
        tvCondividi = (TextView) findViewById(R.id.tvCondividi);
        tvCondividi.setTypeface(Util.fontIcone(this));
    }

    // etichette asse y
    private void etiGiorni() {
        rendererM.addYTextLabel(-5, RecuperoUtil.warningGgRec(this, -5));
        rendererM.addYTextLabel(-4, RecuperoUtil.warningGgRec(this, -4));
        rendererM.addYTextLabel(-3, RecuperoUtil.warningGgRec(this, -3));
        rendererM.addYTextLabel(-2, RecuperoUtil.warningGgRec(this, -2));
        rendererM.addYTextLabel(-1, RecuperoUtil.warningGgRec(this, -1));
        rendererM.addYTextLabel(0, RecuperoUtil.warningGgRec(this, 0));
        rendererM.addYTextLabel(1, RecuperoUtil.warningGgRec(this, 1));
        rendererM.addYTextLabel(2, RecuperoUtil.warningGgRec(this, 2));
        rendererM.addYTextLabel(3, RecuperoUtil.warningGgRec(this, 3));
        rendererM.addYTextLabel(4, RecuperoUtil.warningGgRec(this, 4));
        rendererM.addYTextLabel(5, RecuperoUtil.warningGgRec(this, 5));

    }

    /**
     * Called only from onResume, before the Kiwi hook; data is read only into an empty series.
     */
    protected void onResumeGBarChartRecupero() {
        super.onResume();

        if (graficoView == null) {
            graficoView = ChartFactory.getBarChartView(this, dataset, rendererM, BarChart.Type.DEFAULT);

            // Clicks must be enabled for getCurrentSeriesAndPoint in the long-click handler to
            // report a hit; the buffer widens the touch area that counts as one.
            rendererM.setClickEnabled(true);
            rendererM.setSelectableBuffer(100);

            graficoView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Handle clicks, if required.
                }
            });

            graficoView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returning true only when the touch lands on a bar consumes the long press
                    // there; elsewhere it passes on.
                    SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });

            chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
        {
            graficoView.repaint();
        }

        // Filling only an empty series stops later resumes from adding duplicate bars and x
        // labels.
        if (serieDati.getItemCount() == 0) estraiDati();
    }

    /**
     * The inner query sums INOL per group and session date and computes GG_DIFF = days since that
     * date minus GG_RECUPERO. The outer query keeps one row per group, and SQLite takes the bare
     * columns from the row with MAX(DATA), the latest session. Example: last session 5 days ago
     * with GG_RECUPERO 2 gives GG_DIFF 3.
     */
    private void estraiDati() {
        String query = "SELECT ABS(RANDOM()) as _id, MAX(DATA) AS DATA, COD_GRUPPO, DES_GRUPPO, INOL, GG, GG_DIFF, GG_RECUPERO, FLG_WARNING " +
                "FROM ( " +
                "SELECT DIARIO_SCHEDA.DATA AS DATA, DIARIO_ESERCIZI.COD_GRUPPO AS COD_GRUPPO, GRUPPI_MUSCOLARI.DES_GRUPPO, GRUPPI_MUSCOLARI.GG_RECUPERO, " +
                "round(sum(DIARIO_SERIE.INOL),2) AS INOL, GRUPPI_MUSCOLARI.FLG_WARNING, JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA) AS GG, " +
                " (JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA))-GRUPPI_MUSCOLARI.GG_RECUPERO AS GG_DIFF " +
                "FROM DIARIO_SERIE LEFT JOIN DIARIO_ESERCIZI ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER " +
                "LEFT JOIN DIARIO_SCHEDA ON DIARIO_SCHEDA.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO " +
                "LEFT JOIN GRUPPI_MUSCOLARI ON GRUPPI_MUSCOLARI.COD_GRUPPO = DIARIO_ESERCIZI.COD_GRUPPO " +
                "WHERE DIARIO_ESERCIZI.COD_GRUPPO <> '' " +
                "GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, DIARIO_SCHEDA.DATA " +
                "ORDER BY DIARIO_SCHEDA.DATA DESC " +
                ") WHERE " + intensitaMinima() +
                "GROUP BY COD_GRUPPO " +
                "ORDER BY GG_DIFF DESC";
        Cursor c = db.rawQuery(query, null);

        if (c.getCount()>0) {
            // Example: 15 rows give xMax 12.5, so the axis initially shows bars 0 to 12; with 4
            // rows it ends at 4.
            xMax = c.getCount();
            if (xMax>12) {xMax=12.5;}

            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The cursor position is the x value, so row 0 (largest GG_DIFF) is the leftmost
                // bar, and its label uses the same position.
                double x = c.getPosition();
                double y = Double.parseDouble(c.getString(c.getColumnIndex("GG_DIFF")));
                serieDati.add(x, y);
                rendererM.addXTextLabel(c.getPosition(), c.getString(c.getColumnIndex("DES_GRUPPO")));
                c.moveToNext();
            }
            // Runs only when rows exist, so the MAX/MIN query never returns nulls here; with no
            // rows the y limits stay 0.
            yLimiti();
        }
        c.close();

        if (graficoView != null) {
            graficoView.repaint();
        }

        rendererM.setXAxisMin(xMin - 0.5);
        rendererM.setXAxisMax(xMax);
        rendererM.setYAxisMin(yMin);
        rendererM.setYAxisMax(yMax);
    }

    /**
     * Wraps the estraiDati query unchanged so its extremes match the plotted bars.
     */
    private void yLimiti (){
        String query = "select max(GG_DIFF) AS MAX, min(GG_DIFF) AS MIN " +
                "FROM ( " +
                "SELECT ABS(RANDOM()) as _id, MAX(DATA) AS DATA, COD_GRUPPO, DES_GRUPPO, INOL, GG, GG_DIFF, GG_RECUPERO, FLG_WARNING " +
                "FROM ( " +
                "SELECT DIARIO_SCHEDA.DATA AS DATA, DIARIO_ESERCIZI.COD_GRUPPO AS COD_GRUPPO, GRUPPI_MUSCOLARI.DES_GRUPPO, GRUPPI_MUSCOLARI.GG_RECUPERO, " +
                "round(sum(DIARIO_SERIE.INOL),2) AS INOL, GRUPPI_MUSCOLARI.FLG_WARNING, JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA) AS GG, " +
                "(JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA))-GRUPPI_MUSCOLARI.GG_RECUPERO AS GG_DIFF " +
                "FROM DIARIO_SERIE LEFT JOIN DIARIO_ESERCIZI ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER " +
                "LEFT JOIN DIARIO_SCHEDA ON DIARIO_SCHEDA.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO " +
                "LEFT JOIN GRUPPI_MUSCOLARI ON GRUPPI_MUSCOLARI.COD_GRUPPO = DIARIO_ESERCIZI.COD_GRUPPO " +
                "WHERE DIARIO_ESERCIZI.COD_GRUPPO <> '' " +
                "GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, DIARIO_SCHEDA.DATA " +
                "ORDER BY DIARIO_SCHEDA.DATA DESC " +
                ") WHERE " + intensitaMinima() +
                "GROUP BY COD_GRUPPO " +
                "ORDER BY GG_DIFF DESC " +
                ")";
        Cursor yMassimo = db.rawQuery(query, null);
        yMassimo.moveToFirst();
        // Adds 1.1 of margin on each side; example: GG_DIFF from -2 to 3 gives a y axis from -3.1
        // to 4.1.
        yMax = yMassimo.getDouble(yMassimo.getColumnIndex("MAX")) + 1.1 ;
        yMin = yMassimo.getDouble(yMassimo.getColumnIndex("MIN")) - 1.1;
        yMassimo.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These achartengine objects are stored as Serializable so onRestoreInstanceState can put
        // back the series and renderers.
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

    protected void onDestroyGBarChartRecupero() {
        super.onDestroy();
        // The database is closed before its helper.
        db.close();
        sqliteHelper.close();
    }

    public void condividi (View view) {
        // Builds a file path for the chart under Opzioni.dirGymmeGrafici, named from the recupero
        // string.
        String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.recupero), "", "");
        Intent i = Util.condividi(grafico, this, path);
        // Util.condividi can return null; then no chooser is shown.
        if (i != null) {
            startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
        }
    }

    /**
     * The returned clause is spliced between "WHERE" and "GROUP BY" in both queries, so its
     * surrounding spaces are required. " 1=1 " keeps the clause valid when no limit is set.
     */
    private String intensitaMinima() {
        Opzioni opzioni = new Opzioni(this);
        String s;
        if (opzioni.limita_intensita()) {
            s=" INOL >=1.6 ";
        }
        else {
            s=" 1=1 ";
        }
        return s;
    }

    //Kiwi -----------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only when Kiwi does not handle the result does it reach the default handling.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Kiwi.onCreate runs only after super.onCreate and the layout setup done inside
        // onCreateGBarChartRecupero.
        onCreateGBarChartRecupero(bundle);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        // A dialog from Kiwi takes precedence; the framework default is used only when Kiwi
        // returns null.
        return dialog != null ? dialog : super.onCreateDialog(i);
    }

    @Override
    public Dialog onCreateDialog(int i, Bundle bundle) {
        Dialog dialog = Kiwi.onCreateDialog(this, i);
        return dialog != null ? dialog : super.onCreateDialog(i, bundle);
    }

    @Override
    public void onDestroy() {
        // The database is closed first, then Kiwi is notified.
        onDestroyGBarChartRecupero();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        onResumeGBarChartRecupero();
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
