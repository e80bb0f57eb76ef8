/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: axes, labels and ranges of an XY chart.
 * An axis bound left unset (NaN) is taken from the data.
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private static final long serialVersionUID = 1L;
	private final Map<Double, String> etichetteX = new LinkedHashMap<Double, String>();
	private final Map<Double, String> etichetteY = new LinkedHashMap<Double, String>();
	private String titoloX = "";
	private String titoloY = "";
	private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
	private int numEtichetteX = 5, numEtichetteY = 5;
	private int coloreAssi = 0xFF888888;
	private int coloreGriglia = 0xFFCCCCCC;
	private int coloreMargini = 0x00000000;
	private int coloreEtichetteX = 0xFF000000;
	private int coloreEtichetteY = 0xFF000000;
	private float dimTitoliAssi = 12;
	private float dimLegenda = 12;
	private int altezzaLegenda = 0;
	private double spaziaturaBarre = 0;
	private boolean grigliaX = false;
	private boolean mostraEtichette = true;
	private Align allineamentoY = Align.CENTER;
	private boolean panX, panY, zoomX, zoomY;
	private float passoZoom = 1.5f;

	public void addXTextLabel(double x, String testo) {
		etichetteX.put(x, testo);
	}

	public Map<Double, String> getXTextLabels() {
		return etichetteX;
	}

	public void addYTextLabel(double y, String testo) {
		etichetteY.put(y, testo);
	}

	public Map<Double, String> getYTextLabels() {
		return etichetteY;
	}

	public void setXTitle(String titolo) {
		titoloX = titolo;
	}

	public void setYTitle(String titolo) {
		titoloY = titolo;
	}

	public void setXAxisMin(double valore) {
		xMin = valore;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double valore) {
		xMax = valore;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double valore) {
		yMin = valore;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double valore) {
		yMax = valore;
	}

	public double getYAxisMax() {
		return yMax;
	}

	/**
	 * Kept but never read here; AChartEngine draws about this many numeric labels on the axis.
	 */
	public void setXLabels(int numero) {
		numEtichetteX = numero;
	}

	public void setYLabels(int numero) {
		numEtichetteY = numero;
	}

	public void setAxesColor(int colore) {
		coloreAssi = colore;
	}

	public int getAxesColor() {
		return coloreAssi;
	}

	public void setGridColor(int colore) {
		coloreGriglia = colore;
	}

	public void setMarginsColor(int colore) {
		coloreMargini = colore;
	}

	public void setXLabelsColor(int colore) {
		coloreEtichetteX = colore;
	}

	public int getXLabelsColor() {
		return coloreEtichetteX;
	}

	/**
	 * The axis index is ignored, so all Y axes share one colour; AChartEngine keeps one per axis.
	 */
	public void setYLabelsColor(int asse, int colore) {
		coloreEtichetteY = colore;
	}

	public int getYLabelsColor() {
		return coloreEtichetteY;
	}

	public void setAxisTitleTextSize(float dimensione) {
		dimTitoliAssi = dimensione;
	}

	public void setLegendTextSize(float dimensione) {
		dimLegenda = dimensione;
	}

	public void setLegendHeight(int altezza) {
		altezzaLegenda = altezza;
	}

	public void setBarSpacing(double spaziatura) {
		spaziaturaBarre = spaziatura;
	}

	public double getBarSpacing() {
		return spaziaturaBarre;
	}

	public void setShowGridX(boolean mostra) {
		grigliaX = mostra;
	}

	public void setShowLabels(boolean mostra) {
		mostraEtichette = mostra;
	}

	public void setYLabelsAlign(Align allineamento) {
		allineamentoY = allineamento;
	}

	/**
	 * Pan, zoom, grid, title and legend settings are kept but never read: this chart does not move
	 * on touch.
	 */
	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public void setZoomRate(float passo) {
		passoZoom = passo;
	}
}
