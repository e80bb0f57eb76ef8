/*
 * Shows a landscape line chart of contracted-biceps measurements, right and left, read from
 * DIARIO_MISURE for one user and period. onCreate reads the intent extras, builds the renderer and
 * the two series, and adds the goal values as Y-axis labels. onResume creates the chart view once
 * and fills the series from the database only while the right series is empty. Each lifecycle
 * override runs the matching ...MLineChartMisureBicCont method, then the Kiwi hook.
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

public class MLineChartMisureBicCont extends Activity {

    public static final String TYPE = "type";

    private LinearLayout grafico;

    private LinearLayout chart;
    /**
     * Null until the first onResume builds it; later resumes only repaint it.
     */
    GraphicalView graficoView;
    private TextView tvTitolo;

    private ImageView immagine;

    private XYSeries datiBicContDX;
    private XYSeries datiBicContSX;

    private SQLiteDatabase db;
    private GymmeDB sqliteHelper;
    private Opzioni opzioni;

    private XYSeriesRenderer rendererBicContDX;
    private XYSeriesRenderer rendererBicContSX;

    private TextView tvCondividi;

    /**
     * Series are added to this instance; the renderer below is replaced in init() before any
     * series renderer is added to it.
     */
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer rendererM = new XYMultipleSeriesRenderer();

    private String formatoData;

    private String filtroPeriodo;

    /**
     * Axis bounds applied in estraiDati; xMin and yMin stay 0, and with no rows all four stay 0.
     */
    private double xMin = 0;
    private double xMax = 0;
    private double yMin = 0;
    private double yMax = 0;

    private String periodo;
    private String desPeriodo;

    /**
     * Default only; bundle() overwrites it from the intent, before any query is built.
     */
    private int idUtente = 1;

    /**
     * bundle() must run before init(), which uses desPeriodo for the X title, and target() after
     * init(), because init() replaces rendererM and labels added earlier would be lost.
     */
    protected void onCreateMLineChartMisureBicCont(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xy_chart_light_immagine);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();

        opzioni = new Opzioni(this);

        grafico = (LinearLayout) findViewById(R.id.grafico);
        chart = (LinearLayout) findViewById(R.id.chart);
        tvTitolo = (TextView) findViewById(R.id.tvTitolo);
        immagine = (ImageView) findViewById(R.id.immagine);

        immagine.setImageResource(R.drawable.gruppi_bicipiti);

        bundle();
        init();
        target();
    }

    private void target() {
        // Reads goal rows (TARGET = '1') filtered by user only, with no period clause, and uses
        // just the first row returned.
        Cursor c = db.rawQuery("SELECT BICIPITE_CONT AS OB1, BICIPITE_CONT_SX AS OB2 FROM DIARIO_MISURE WHERE BICIPITE_CONT <> '' AND TARGET ='1' " + filtroUtente(), null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            // A Y text label is placed at the goal value itself, so the goal shows on the Y axis
            // at its own height with the length unit and side.
            rendererM.addYTextLabel(c.getDouble((c.getColumnIndex("OB1"))), (getString(R.string.obiettivo) + " (" + c.getDouble((c.getColumnIndex("OB1"))) + opzioni.umLunghezza() + " Dx)"));
            rendererM.addYTextLabel(c.getDouble((c.getColumnIndex("OB2"))), (getString(R.string.obiettivo) + " (" + c.getDouble((c.getColumnIndex("OB2"))) + opzioni.umLunghezza() + " Sx)"));
        }
        c.close();
    }

    private void bundle() {
        // getExtras() must be non-null; a missing int key gives 0 and a missing string key gives
        // null.
        idUtente = getIntent().getExtras().getInt("idUtente");
        periodo = getIntent().getExtras().getString("periodo");
        desPeriodo = GraficiUtil.descrizionePeriodo(this, periodo);
        // Goes straight after "FROM DIARIO_MISURE " in both data queries, which then append more
        // AND conditions, so it has to open the WHERE clause.
        filtroPeriodo = GraficiUtil.filtraPeriodo(periodo) + filtroUtente();
    }

    private String filtroUtente() {
        // The trailing space lets the next clause be concatenated directly.
        String filtro = "AND _id_utente = " + idUtente + " ";
        return filtro;
    }

    private void init() {
        // Replaces the field-initialised renderer; creaDataset must follow so the series renderers
        // land on this new instance.
        rendererM = GraficiUtil.rendererMBar(this);
        rendererM.setShowLegend(true);
        creaDataset();
        // Zero numeric X labels leaves only the date text labels added in estraiDati.
        rendererM.setXLabels(0);
        rendererM.setYLabels(10);
        rendererM.setXTitle(getString(R.string.periodo_temporale) + ": " + desPeriodo);
        rendererM.setYTitle(getString(R.string.bicipite_contratto) + " (" + opzioni.umLunghezza() + ")");
        tvTitolo.setText(getString(R.string.MLINEChart_BicCont));

        tvCondividi = (TextView) findViewById(R.id.tvCondividi);
        tvCondividi.setTypeface(Util.fontIcone(this));
    }

    private void creaDataset() {
        datiBicContDX = new XYSeries(getString(R.string.bicipite) + " Dx");
        datiBicContSX = new XYSeries(getString(R.string.bicipite) + " Sx");

        // Series and renderers are added in the same order, so index 0 is right and index 1 is
        // left; achartengine pairs them by index.
        dataset.addSeries(datiBicContDX);
        dataset.addSeries(datiBicContSX);

        rendererBicContDX = new XYSeriesRenderer();
        rendererBicContSX = new XYSeriesRenderer();

        rendererBicContDX.setLineWidth(4f);
        rendererBicContSX.setLineWidth(4f);

        rendererM.addSeriesRenderer(rendererBicContDX);
        rendererM.addSeriesRenderer(rendererBicContSX);

        rendererBicContDX.setColor(getResources().getColor(R.color.grigio_medio));
        rendererBicContDX.setDisplayChartValues(true);
        rendererBicContDX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));

        rendererBicContSX.setColor(getResources().getColor(R.color.rosso_grafico));
        rendererBicContSX.setDisplayChartValues(true);
        rendererBicContSX.setChartValuesTextSize(getResources().getDimension(R.dimen.valori_grafici));
    }

    protected void onResumeMLineChartMisureBicCont() {
        super.onResume();
        if (graficoView == null) {
            graficoView = ChartFactory.getLineChartView(this, dataset, rendererM);
            // Clicks must be enabled for getCurrentSeriesAndPoint to find a point.
            rendererM.setClickEnabled(true);
            // A press within 100 pixels of a point counts as selecting it.
            rendererM.setSelectableBuffer(100);

            graficoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            graficoView.setOnLongClickListener(new View.OnLongClickListener() {
                // Consumes the long click only when the press hits a data point.
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = graficoView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });

            chart.addView(graficoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            graficoView.repaint();
        }

        // Loads only while the right series is empty, so repeated resumes add no duplicate points;
        // if the query finds no rows it runs again on each resume.
        if (datiBicContDX.getItemCount() == 0) estraiDati();
    }

    private void estraiDati() {
        // Only real readings (TARGET = '0') with at least one positive, non-empty side, sorted by
        // date so X order matches time order.
        Cursor c = db.rawQuery("SELECT DATA, BICIPITE_CONT, BICIPITE_CONT_SX FROM DIARIO_MISURE " + filtroPeriodo + " AND TARGET ='0' AND (BICIPITE_CONT > 0 OR BICIPITE_CONT_SX > 0) AND (BICIPITE_CONT <> '' OR BICIPITE_CONT_SX <> '') ORDER BY DATA", null);
        if (c.getCount() > 0) {
            // X is the row position, not the date: three rows give x = 0, 1, 2 and xMax = 2.
            xMax = c.getCount() - 1;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                double x = c.getPosition();

                datiBicContDX.add(x, c.getDouble(c.getColumnIndex("BICIPITE_CONT")));
                datiBicContSX.add(x, c.getDouble(c.getColumnIndex("BICIPITE_CONT_SX")));

                // Characters 5 to 9 of DATA become the X label; a DATA value shorter than 10
                // characters makes substring throw.
                rendererM.addXTextLabel(c.getPosition(), c.getString((c.getColumnIndex("DATA"))).substring(5, 10));
            }

            // Only called when rows exist, so yMax stays 0 on an empty result.
            yLimiti();
        }
        c.close();

        if (graficoView != null) graficoView.repaint();
        // Axis limits are set after the points, overriding the automatic range.
        rendererM.setXAxisMin(xMin);
        rendererM.setXAxisMax(xMax);
        rendererM.setYAxisMin(yMin);
        rendererM.setYAxisMax(yMax);
    }

    private void yLimiti() {
        // Takes each side's maximum, skipping zero, negative and empty values.
        Cursor limiti = db.rawQuery("SELECT max(CASE WHEN BICIPITE_CONT > 0 AND BICIPITE_CONT <> '' THEN BICIPITE_CONT END) as MAX, max(CASE WHEN BICIPITE_CONT_SX > 0 AND BICIPITE_CONT_SX <> '' THEN BICIPITE_CONT_SX END) as MAX_SX FROM DIARIO_MISURE " + filtroPeriodo + "AND TARGET ='0' ", null);
        limiti.moveToFirst();
        // The larger side's maximum plus 5% headroom: maxima of 38 and 36.5 give yMax = 38 * 1.05
        // = 39.9.
        yMax = Math.max(limiti.getDouble(limiti.getColumnIndex("MAX")), limiti.getDouble(limiti.getColumnIndex("MAX_SX"))) * 1.05;
        limiti.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The achartengine model objects are stored as serializable values under fixed keys that
        // onRestoreInstanceState reads back.
        outState.putSerializable("dataset", dataset);
        outState.putSerializable("renderer", rendererM);
        outState.putSerializable("current_series1", datiBicContDX);
        outState.putSerializable("current_series2", datiBicContSX);
        outState.putSerializable("current_renderer1", rendererBicContDX);
        outState.putSerializable("current_renderer2", rendererBicContSX);
        outState.putString("date_format", formatoData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        // Runs after onCreate and before onResume, so onResume builds the view from these objects
        // and skips the query when the restored right series has points.
        super.onRestoreInstanceState(savedState);
        dataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
        rendererM = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
        datiBicContDX = (XYSeries) savedState.getSerializable("current_series1");
        datiBicContSX = (XYSeries) savedState.getSerializable("current_series2");
        rendererBicContDX = (XYSeriesRenderer) savedState.getSerializable("current_renderer1");
        rendererBicContSX = (XYSeriesRenderer) savedState.getSerializable("current_renderer2");
        formatoData = savedState.getString("date_format");
    }

    protected void onDestroyMLineChartMisureBicCont() {
        super.onDestroy();
        // The database handle is closed before its helper.
        db.close();
        sqliteHelper.close();
    }

    public void condividi(View view) {
        // The share file path combines the charts folder, the measures and biceps names and the
        // period description.
        String path = Util.pathFile(Opzioni.dirGymmeGrafici(), getString(R.string.misure), getString(R.string.bicipite_contratto), desPeriodo);
        // Util.condividi works from the grafico layout; a null intent means nothing is started.
        Intent i = Util.condividi(grafico, this, path);
        if (i != null) startActivity(Intent.createChooser(i, getString(R.string.condividi_grafico)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the superclass sees it only if Kiwi does not handle it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // All activity setup, including super.onCreate, happens in the delegate before Kiwi is
        // notified.
        onCreateMLineChartMisureBicCont(bundle);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        // Kiwi may supply the dialog for this id; otherwise the default handling applies.
        return (dialog != null) ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return (dialog != null) ? dialog : super.onCreateDialog(id, bundle);
    }

    @Override
    public void onDestroy() {
        // The delegate calls super.onDestroy and closes the database before Kiwi is notified.
        onDestroyMLineChartMisureBicCont();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        // The delegate calls super.onResume and builds or refreshes the chart before Kiwi is
        // notified.
        onResumeMLineChartMisureBicCont();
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
