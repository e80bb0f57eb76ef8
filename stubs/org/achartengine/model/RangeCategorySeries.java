/*
 * Stand-in for AChartEngine's RangeCategorySeries: a (min, max) range per category, as a range bar
 * chart shows them.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String titolo;
	private final List<double[]> intervalli = new ArrayList<double[]>();

	public RangeCategorySeries(String titolo) {
		this.titolo = titolo;
	}

	public synchronized void add(double minimo, double massimo) {
		intervalli.add(new double[] { minimo, massimo });
	}

	/** Two points per category k (from 1): (k, min) then (k, max). */
	public synchronized XYSeries toXYSeries() {
		XYSeries s = new XYSeries(titolo);
		for (int k = 0; k < intervalli.size(); k++) {
			s.add(k + 1, intervalli.get(k)[0]);
			s.add(k + 1, intervalli.get(k)[1]);
		}
		return s;
	}
}
