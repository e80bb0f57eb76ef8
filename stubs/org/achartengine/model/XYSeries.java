/*
 * Stand-in for AChartEngine's XYSeries (no registry serves AChartEngine): a titled list of (x, y)
 * points, kept for real and Serializable so the chart screens can save it in a Bundle.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSeries implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String titolo;
	private final List<double[]> punti = new ArrayList<double[]>();

	public XYSeries(String titolo) {
		this.titolo = titolo;
	}

	public synchronized void add(double x, double y) {
		punti.add(new double[] { x, y });
	}

	public String getTitle() {
		return titolo;
	}

	public synchronized int getItemCount() {
		return punti.size();
	}

	public synchronized double getX(int indice) {
		return punti.get(indice)[0];
	}

	public synchronized double getY(int indice) {
		return punti.get(indice)[1];
	}
}
