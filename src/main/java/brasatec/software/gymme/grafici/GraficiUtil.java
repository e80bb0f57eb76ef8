/*
 * Static helpers shared by chart screens. They turn a period code (MESE, TREMESI, ANNO, TUTTO)
 * into a SQL WHERE prefix and a localized description, and format a month label from a date
 * string. They also build achartengine renderers preset with the app's colors, text sizes and
 * margins. Callers append their own "AND ..." conditions to the returned filter, and add series
 * renderers to the renderer that rendererMBar returns.
 */
package brasatec.software.gymme.grafici;

import android.content.Context;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.R;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraficiUtil {
	
	/**
	 * Takes the year from characters 0-3 and the month from characters 5-6 of a yyyy-MM-dd string,
	 * subtracting 1 because Calendar months start at 0. For example "2012-07-10" gives year 2012,
	 * month 6 and day 1, formatted in the default locale as a short month name followed by a
	 * two-digit year. A string shorter than 7 characters or with non-numeric parts throws.
	 */
	public static String etiMeseAnno(String data) {//'2012-07-10'
		String et = "";
		int a = Integer.parseInt(data.substring(0, 4));
		int m = Integer.parseInt(data.substring(5, 7)) - 1;
		SimpleDateFormat formattaData = new SimpleDateFormat("MMMyy");
		Calendar dataGraf = Calendar.getInstance();
		dataGraf.set(a,m,1);
		et = formattaData.format(dataGraf.getTime()).toString();
		return et;
	}

	/**
	 * Filters on the age in days of the DATA column: MESE keeps rows less than 31 days old,
	 * TREMESI less than 91, ANNO less than 366, and TUTTO any date not in the future. Codes are
	 * matched exactly and case-sensitively. The trailing space lets callers append "AND ..."
	 * straight after.
	 */
	public static String filtraPeriodo(String periodo) {
		String filPer = "WHERE JULIANDAY(CURRENT_DATE)-JULIANDAY(DATA) ";
		if (periodo.equals("MESE")) {
			filPer += "<31 ";
		}
		if (periodo.equals("TREMESI")) {
			filPer += "<91 ";
		}
		if (periodo.equals("ANNO")) {
			filPer += "<366 ";
		}
		if (periodo.equals("TUTTO")) {
			filPer += ">=0 ";
		}
		return filPer;
	}
	
	/**
	 * Maps the same period codes to string resources; an unrecognised code returns an empty
	 * string.
	 */
	public static String descrizionePeriodo(Context mContext, String per) {
		String desPeriodo = "";
		if (per.equals("MESE")) {
			desPeriodo = mContext.getString(R.string.ultimo_mese);
		}
		if (per.equals("TREMESI")) {
			desPeriodo = mContext.getString(R.string.ultimi_tre_mesi);
		}
		if (per.equals("ANNO")) {
			desPeriodo = mContext.getString(R.string.ultimo_anno);
		}
		if (per.equals("TUTTO")) {
			desPeriodo = mContext.getString(R.string.tutto);
		}
		return desPeriodo;
	}
	
	public static XYMultipleSeriesRenderer rendererMBar(Context context) {
		XYMultipleSeriesRenderer r = new XYMultipleSeriesRenderer();
	    // The margins are stored as string resources and parsed here, so a non-numeric value
	    // throws NumberFormatException.
	    int ma = Integer.parseInt(context.getResources().getString(R.string.margine_alto_grafici));
	    int mb = Integer.parseInt(context.getResources().getString(R.string.margine_basso_grafici));
	    int msx = Integer.parseInt(context.getResources().getString(R.string.margine_sx_grafici));
	    int mdx = Integer.parseInt(context.getResources().getString(R.string.margine_dx_grafici));
		
		r.setApplyBackgroundColor(true);
		r.setBackgroundColor(context.getResources().getColor(R.color.grigio_chiarissimo));
		r.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.label_grafici));
	    r.setLabelsTextSize(context.getResources().getDimension(R.dimen.valori_grafici));   
	    r.setGridColor(context.getResources().getColor(R.color.grigio_griglia_grafico));
	    r.setLabelsColor(context.getResources().getColor(R.color.grigio_medio));
		r.setShowGridX(true);
		r.setShowLabels(true);
		r.setZoomButtonsVisible(false);
		r.setZoomRate(0.1f);
		// Panning and zooming are horizontal only, so the Y scale stays fixed while the user
		// scrolls along the bars.
		r.setPanEnabled(true,false);
		r.setZoomEnabled(true,false);
		// achartengine takes margins in the order top, left, bottom, right, hence ma, msx, mb,
		// mdx.
		r.setMargins(new int[] { ma, msx, mb, mdx });
		r.setLegendHeight(Integer.parseInt(context.getResources().getString(R.string.altezza_legenda_grafici)));
		r.setLegendTextSize(context.getResources().getDimension(R.dimen.legenda_grafici));
		r.setXLabelsColor(context.getResources().getColor(R.color.grigio_medio));
		r.setYLabelsColor(0, context.getResources().getColor(R.color.grigio_label_grafico));
		r.setMarginsColor(context.getResources().getColor(R.color.grigio_chiarissimo));
		r.setYLabelsAlign(Paint.Align.RIGHT);
		r.setBarSpacing(0.2);
		return r;
	}
	
	/**
	 * Returns color resource IDs, not color values; callers must resolve them through
	 * getResources().getColor before use.
	 */
	public static int[] coloriTorta() {
		int colori[] = { R.color.rosso_grafico, R.color.colore_grafico_1, R.color.grigio_chiaro, R.color.colore_grafico_3 };
		return colori;
	}
		
	public static DefaultRenderer rendererSPie(Context context) {
		DefaultRenderer r = new DefaultRenderer();
		r.setApplyBackgroundColor(true);
		r.setBackgroundColor(context.getResources().getColor(R.color.grigio_chiarissimo));
	    r.setLabelsTextSize(context.getResources().getDimension(R.dimen.valori_grafici));   
	    r.setLabelsColor(context.getResources().getColor(R.color.grigio_medio));
		// Pie margins are fixed pixel values in the same top, left, bottom, right order, not
		// resources.
		int ma = 20;
	    int mb = 15;
	    int msx = 30;
	    int mdx = 0;
		r.setMargins(new int[] { ma, msx, mb, mdx });
		r.setZoomButtonsVisible(false);
		r.setStartAngle(90);
		r.setShowLegend(false);
		r.setDisplayValues(true);
		return r;
	}
	
	public static DefaultRenderer rendererSLine(Context context) {
		DefaultRenderer r = new DefaultRenderer();
		return r;
	}

}
