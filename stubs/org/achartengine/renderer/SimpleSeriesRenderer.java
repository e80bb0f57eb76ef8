/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer: how one series is drawn (colour, values shown).
 */
package org.achartengine.renderer;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int colore = 0xFF0000FF;
	private boolean mostraValori = false;
	private float dimValori = 10;
	private float spaziaturaValori = 0;
	private boolean gradiente = false;
	private double inizioGradiente;
	private int coloreInizioGradiente;
	private double fineGradiente;
	private int coloreFineGradiente;

	public void setColor(int colore) {
		this.colore = colore;
	}

	public int getColor() {
		return colore;
	}

	public void setDisplayChartValues(boolean mostra) {
		mostraValori = mostra;
	}

	public boolean isDisplayChartValues() {
		return mostraValori;
	}

	public void setChartValuesTextSize(float dimensione) {
		dimValori = dimensione;
	}

	public void setChartValuesSpacing(float spaziatura) {
		spaziaturaValori = spaziatura;
	}

	public float getChartValuesSpacing() {
		return spaziaturaValori;
	}

	public void setGradientEnabled(boolean attivo) {
		gradiente = attivo;
	}

	public void setGradientStart(double valore, int colore) {
		inizioGradiente = valore;
		coloreInizioGradiente = colore;
	}

	public void setGradientStop(double valore, int colore) {
		fineGradiente = valore;
		coloreFineGradiente = colore;
	}

	/** The colour of a value: the gradient's colour nearer to it when the gradient is on. */
	public int coloreDi(double valore) {
		if (!gradiente || fineGradiente == inizioGradiente) {
			return colore;
		}
		// AChartEngine blends the gradient across a bar; here the whole bar takes the nearer end
		// colour: start 0, stop 10, value 4 gives t 0.4, the start colour.
		double t = (valore - inizioGradiente) / (fineGradiente - inizioGradiente);
		return t < 0.5 ? coloreInizioGradiente : coloreFineGradiente;
	}
}
