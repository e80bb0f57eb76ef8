/*
 * Stand-in for AChartEngine's GraphicalView (it stands in for a chart renderer): a plain View that
 * keeps the dataset and renderer it was given and draws them simply, as bars, range bars, lines,
 * pie slices or doughnut rings, with the X/Y text labels. repaint() draws again with the current
 * data; getCurrentSeriesAndPoint() returns the point nearest to the last touch, or null.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {

	enum Tipo {
		BARRE, INTERVALLI, LINEE, TORTA, CIAMBELLA
	}

	private static final int[] COLORI = { 0xFFFF9800, 0xFF03A9F4, 0xFF8BC34A, 0xFFE91E63, 0xFF9C27B0 };

	private final Tipo tipo;
	private final XYMultipleSeriesDataset dataset;
	private final DefaultRenderer renderer;
	private final CategorySeries categorie;
	private final MultipleCategorySeries anelli;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SeriesSelection selezione;

	GraphicalView(Context context, Tipo tipo, XYMultipleSeriesDataset dataset, DefaultRenderer renderer,
			CategorySeries categorie, MultipleCategorySeries anelli) {
		super(context);
		this.tipo = tipo;
		this.dataset = dataset;
		this.renderer = renderer;
		this.categorie = categorie;
		this.anelli = anelli;
	}

	public void repaint() {
		invalidate();
	}

	public SeriesSelection getCurrentSeriesAndPoint() {
		return selezione;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the touched point is recorded here; unlike AChartEngine, the view never pans or
		// zooms on touch, whatever the renderer allows.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selezione = renderer.isClickEnabled() ? puntoVicino(event.getX(), event.getY()) : null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		paint.setTextSize(renderer.getLabelsTextSize());
		// No legend, grid, axis titles or numeric axis labels are drawn here, though AChartEngine
		// draws them when the renderer asks for them.
		if (tipo == Tipo.TORTA) {
			disegnaTorta(canvas);
		} else if (tipo == Tipo.CIAMBELLA) {
			disegnaCiambella(canvas);
		} else {
			disegnaXY(canvas);
		}
	}

	private int colore(int i) {
		return i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i).getColor() : COLORI[i % COLORI.length];
	}

	private RectF area() {
		int[] m = renderer.getMargins();
		return new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
	}

	private void disegnaTorta(Canvas canvas) {
		double totale = 0;
		for (int i = 0; i < categorie.getItemCount(); i++) {
			totale += categorie.getValue(i);
		}
		RectF a = area();
		float lato = Math.min(a.width(), a.height());
		RectF cerchio = new RectF(a.centerX() - lato / 2, a.centerY() - lato / 2, a.centerX() + lato / 2, a.centerY() + lato / 2);
		float angolo = renderer.getStartAngle();
		for (int i = 0; i < categorie.getItemCount() && totale > 0; i++) {
			float ampiezza = (float) (360 * categorie.getValue(i) / totale);
			paint.setColor(colore(i));
			canvas.drawArc(cerchio, angolo, ampiezza, true, paint);
			double medio = Math.toRadians(angolo + ampiezza / 2);
			paint.setColor(renderer.getLabelsColor());
			// Labels sit inside the pie, a third of its width from the centre, not outside with
			// leader lines as AChartEngine draws them.
			canvas.drawText(categorie.getCategory(i), (float) (cerchio.centerX() + lato / 3 * Math.cos(medio)),
					(float) (cerchio.centerY() + lato / 3 * Math.sin(medio)), paint);
			angolo += ampiezza;
		}
	}

	private void disegnaCiambella(Canvas canvas) {
		RectF a = area();
		float lato = Math.min(a.width(), a.height());
		int n = anelli.getCategoriesCount();
		// No ring titles or slice labels are drawn here, unlike AChartEngine's doughnut chart.
		for (int c = 0; c < n; c++) {
			double[] valori = anelli.getValues(c);
			double totale = 0;
			for (double v : valori) {
				totale += v;
			}
			float r = lato / 2 * (n - c) / n;
			RectF cerchio = new RectF(a.centerX() - r, a.centerY() - r, a.centerX() + r, a.centerY() + r);
			float angolo = renderer.getStartAngle();
			for (int i = 0; i < valori.length && totale > 0; i++) {
				float ampiezza = (float) (360 * valori[i] / totale);
				paint.setColor(colore(i));
				canvas.drawArc(cerchio, angolo, ampiezza, true, paint);
				angolo += ampiezza;
			}
		}
	}

	/** The data's bounds (Y from 0 at least), with the renderer's axis bounds where it gives them. */
	private double[] limiti() {
		XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) renderer;
		double[] l = { Double.MAX_VALUE, -Double.MAX_VALUE, 0, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries serie = dataset.getSeriesAt(s);
			for (int i = 0; i < serie.getItemCount(); i++) {
				l[0] = Math.min(l[0], serie.getX(i));
				l[1] = Math.max(l[1], serie.getX(i));
				l[2] = Math.min(l[2], serie.getY(i));
				l[3] = Math.max(l[3], serie.getY(i));
			}
		}
		if (!Double.isNaN(r.getXAxisMin())) l[0] = r.getXAxisMin();
		if (!Double.isNaN(r.getXAxisMax())) l[1] = r.getXAxisMax();
		if (!Double.isNaN(r.getYAxisMin())) l[2] = r.getYAxisMin();
		if (!Double.isNaN(r.getYAxisMax())) l[3] = r.getYAxisMax();
		if (l[0] >= l[1]) { l[0] -= 1; l[1] += 1; }
		if (l[2] >= l[3]) { l[3] = l[2] + 1; }
		return l;
	}

	private float px(double x, double[] l, RectF a) {
		return (float) (a.left + (x - l[0]) / (l[1] - l[0]) * a.width());
	}

	private float py(double y, double[] l, RectF a) {
		return (float) (a.bottom - (y - l[2]) / (l[3] - l[2]) * a.height());
	}

	private void disegnaXY(Canvas canvas) {
		XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) renderer;
		RectF a = area();
		double[] l = limiti();
		paint.setColor(r.getAxesColor());
		canvas.drawLine(a.left, a.bottom, a.right, a.bottom, paint);
		canvas.drawLine(a.left, a.top, a.left, a.bottom, paint);
		paint.setColor(r.getXLabelsColor());
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			canvas.drawText(e.getValue(), px(e.getKey(), l, a), a.bottom + paint.getTextSize(), paint);
		}
		paint.setColor(r.getYLabelsColor());
		for (Map.Entry<Double, String> e : r.getYTextLabels().entrySet()) {
			canvas.drawText(e.getValue(), a.left + 2, py(e.getKey(), l, a), paint);
		}
		float larghezza = a.width() / (float) Math.max(1, (l[1] - l[0]) * 2 + 2) * (float) (1 - r.getBarSpacing());
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries serie = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = s < r.getSeriesRendererCount() ? r.getSeriesRendererAt(s) : null;
			paint.setColor(colore(s));
			if (sr instanceof XYSeriesRenderer) {
				paint.setStrokeWidth(((XYSeriesRenderer) sr).getLineWidth());
			}
			int passo = tipo == Tipo.INTERVALLI ? 2 : 1;
			for (int i = 0; i + passo - 1 < serie.getItemCount(); i += passo) {
				float x = px(serie.getX(i), l, a);
				float y = py(serie.getY(i + passo - 1), l, a);
				if (tipo == Tipo.LINEE) {
					if (i > 0) {
						canvas.drawLine(px(serie.getX(i - 1), l, a), py(serie.getY(i - 1), l, a), x, y, paint);
					}
					canvas.drawCircle(x, y, 3, paint);
				} else {
					float base = tipo == Tipo.INTERVALLI ? py(serie.getY(i), l, a) : py(Math.max(0, l[2]), l, a);
					if (sr != null) {
						paint.setColor(sr.coloreDi(serie.getY(i + passo - 1)));
					}
					canvas.drawRect(x - larghezza / 2, Math.min(y, base), x + larghezza / 2, Math.max(y, base), paint);
				}
				if (sr != null && sr.isDisplayChartValues()) {
					canvas.drawText(String.valueOf(serie.getY(i + passo - 1)), x, y - sr.getChartValuesSpacing(), paint);
				}
			}
		}
	}

	/** The point whose drawn position is within the selectable buffer of (x, y), or null. */
	private SeriesSelection puntoVicino(float x, float y) {
		if (dataset == null) {
			return null;
		}
		RectF a = area();
		double[] l = limiti();
		int buffer = renderer.getSelectableBuffer();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries serie = dataset.getSeriesAt(s);
			for (int i = 0; i < serie.getItemCount(); i++) {
				if (Math.abs(px(serie.getX(i), l, a) - x) <= buffer && Math.abs(py(serie.getY(i), l, a) - y) <= buffer) {
					// The selection holds no series, point or value here, unlike AChartEngine's,
					// and the first point within the buffer on both axes wins, not the nearest.
					return new SeriesSelection();
				}
			}
		}
		return null;
	}
}
