/*
 * Stand-in for AChartEngine's SeriesSelection: the point of a chart that was touched.
 */
package org.achartengine.model;

public class SeriesSelection {
	private final int serie;
	private final int punto;

	public SeriesSelection(int serie, int punto) {
		this.serie = serie;
		this.punto = punto;
	}

	public int getSeriesIndex() {
		return serie;
	}

	public int getPointIndex() {
		return punto;
	}
}
