/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset: the XY series of one chart.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps series in the order they were added; unlike AChartEngine's class, none can be removed.
 */
public class XYMultipleSeriesDataset implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<XYSeries> serie = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		serie.add(s);
	}

	public synchronized int getSeriesCount() {
		return serie.size();
	}

	public synchronized XYSeries getSeriesAt(int indice) {
		return serie.get(indice);
	}
}
