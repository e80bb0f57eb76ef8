/*
 * Stand-in for AChartEngine's XYSeriesRenderer: how one XY series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private static final long serialVersionUID = 1L;
	private boolean riempiSottoLinea = false;
	private int coloreRiempimento = 0x400000FF;
	private float spessoreLinea = 2;
	private transient Align allineamentoValori = Align.CENTER;

	/**
	 * Kept but never read: no area is filled below the line here.
	 */
	public void setFillBelowLine(boolean riempi) {
		riempiSottoLinea = riempi;
	}

	public void setFillBelowLineColor(int colore) {
		coloreRiempimento = colore;
	}

	public void setLineWidth(float spessore) {
		spessoreLinea = spessore;
	}

	public float getLineWidth() {
		return spessoreLinea;
	}

	public void setChartValuesTextAlign(Align allineamento) {
		allineamentoValori = allineamento;
	}

}
