/*
 * Stand-in for AChartEngine's DefaultRenderer: the look of a whole chart and its series renderers.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean sfondo = false;
	private int coloreSfondo = 0xFFFFFFFF;
	/**
	 * Labels default to black and the background to white here, where AChartEngine uses light grey
	 * and black.
	 */
	private int coloreEtichette = 0xFF000000;
	private float dimEtichette = 10;
	private int[] margini = { 20, 30, 10, 20 };
	private boolean mostraLegenda = true;
	private boolean mostraValori = false;
	private int angoloIniziale = 0;
	private boolean click = false;
	private int bufferSelezione = 15;
	private boolean pulsantiZoom = false;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void removeAllRenderers() {
		renderers.clear();
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int indice) {
		return renderers.get(indice);
	}

	public void setApplyBackgroundColor(boolean applica) {
		sfondo = applica;
	}

	public boolean isApplyBackgroundColor() {
		return sfondo;
	}

	public void setBackgroundColor(int colore) {
		coloreSfondo = colore;
	}

	public int getBackgroundColor() {
		return coloreSfondo;
	}

	public void setLabelsColor(int colore) {
		coloreEtichette = colore;
	}

	public int getLabelsColor() {
		return coloreEtichette;
	}

	public void setLabelsTextSize(float dimensione) {
		dimEtichette = dimensione;
	}

	public float getLabelsTextSize() {
		return dimEtichette;
	}

	/** Top, left, bottom, right. */
	public void setMargins(int[] margini) {
		this.margini = margini;
	}

	public int[] getMargins() {
		return margini;
	}

	/**
	 * Legend, displayed-value and zoom-button settings are kept but never read here, while
	 * AChartEngine acts on them.
	 */
	public void setShowLegend(boolean mostra) {
		mostraLegenda = mostra;
	}

	public void setDisplayValues(boolean mostra) {
		mostraValori = mostra;
	}

	public void setStartAngle(int angolo) {
		angoloIniziale = angolo;
	}

	public int getStartAngle() {
		return angoloIniziale;
	}

	public void setClickEnabled(boolean attivo) {
		click = attivo;
	}

	public boolean isClickEnabled() {
		return click;
	}

	public void setSelectableBuffer(int buffer) {
		bufferSelezione = buffer;
	}

	public int getSelectableBuffer() {
		return bufferSelezione;
	}

	public void setZoomButtonsVisible(boolean visibili) {
		pulsantiZoom = visibili;
	}
}
