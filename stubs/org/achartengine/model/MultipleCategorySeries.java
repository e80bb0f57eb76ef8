/*
 * Stand-in for AChartEngine's MultipleCategorySeries: one ring of labelled values per category, as a
 * doughnut chart shows them.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one ring per category; unlike AChartEngine's class, it has no getTitles or getCategory, so
 * ring labels cannot be read back.
 */
public class MultipleCategorySeries implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String titolo;
	private final List<String> categorie = new ArrayList<String>();
	private final List<String[]> etichette = new ArrayList<String[]>();
	private final List<double[]> valori = new ArrayList<double[]>();

	public MultipleCategorySeries(String titolo) {
		this.titolo = titolo;
	}

	public void add(String categoria, String[] titoli, double[] valoriAnello) {
		categorie.add(categoria);
		etichette.add(titoli);
		valori.add(valoriAnello);
	}

	public String getTitle() {
		return titolo;
	}

	public int getCategoriesCount() {
		return categorie.size();
	}

	public double[] getValues(int categoria) {
		return valori.get(categoria);
	}
}
