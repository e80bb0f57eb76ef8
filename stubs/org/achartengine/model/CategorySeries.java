/*
 * Stand-in for AChartEngine's CategorySeries: labelled values, as a pie chart shows them.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps parallel lists of labels and values; unlike AChartEngine's class, it has no set, remove or
 * toXYSeries.
 */
public class CategorySeries implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String titolo;
	private final List<String> categorie = new ArrayList<String>();
	private final List<Double> valori = new ArrayList<Double>();

	public CategorySeries(String titolo) {
		this.titolo = titolo;
	}

	public synchronized void add(String categoria, double valore) {
		categorie.add(categoria);
		valori.add(valore);
	}

	public synchronized void clear() {
		categorie.clear();
		valori.clear();
	}

	public String getTitle() {
		return titolo;
	}

	public synchronized int getItemCount() {
		return valori.size();
	}

	public synchronized String getCategory(int indice) {
		return categorie.get(indice);
	}

	public synchronized double getValue(int indice) {
		return valori.get(indice);
	}
}
