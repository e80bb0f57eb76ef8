/*
 * Stand-in for AChartEngine's ChartFactory: each call returns a GraphicalView that keeps the data
 * and renderer it was given and draws them plainly (see GraphicalView).
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {

	private ChartFactory() {
	}

	/**
	 * The type is ignored, so stacked and default bars draw alike; unlike AChartEngine, no check
	 * throws when the dataset and renderer differ in series count.
	 */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type tipo) {
		return new GraphicalView(context, GraphicalView.Tipo.BARRE, dataset, renderer, null, null);
	}

	public static GraphicalView getRangeBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type tipo) {
		return new GraphicalView(context, GraphicalView.Tipo.INTERVALLI, dataset, renderer, null, null);
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, GraphicalView.Tipo.LINEE, dataset, renderer, null, null);
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries serie, DefaultRenderer renderer) {
		return new GraphicalView(context, GraphicalView.Tipo.TORTA, null, renderer, serie, null);
	}

	public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries serie,
			DefaultRenderer renderer) {
		return new GraphicalView(context, GraphicalView.Tipo.CIAMBELLA, null, renderer, null, serie);
	}
}
