/*
 * Draws a circular progress indicator. setProgress clamps the angle and calls invalidate. onDraw
 * fits a square inside the padding, then draws a full ring with an arc of progress degrees over
 * it. Both paints use the same stroke width, so the arc sits exactly on the ring.
 */
package brasatec.software.gymme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Avanzamento circolare: un anello e, sopra, un arco di progress gradi (da 0 a 360) che parte
 * dall'alto in senso orario. Cronometri lo usa per il conto alla rovescia.
 */
public class ProgressWheel extends View {

	private int progress = 0;
	private final Paint anello = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arco = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF limiti = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp converted to pixels, for example 20 px at density 2.
		float spessore = 10 * getResources().getDisplayMetrics().density;
		anello.setStyle(Paint.Style.STROKE);
		anello.setStrokeWidth(spessore);
		anello.setColor(getResources().getColor(R.color.grigio_medio));
		arco.setStyle(Paint.Style.STROKE);
		arco.setStrokeWidth(spessore);
		arco.setStrokeCap(Paint.Cap.ROUND);
		arco.setColor(getResources().getColor(R.color.arancione));
	}

	/** gradi dell'arco, da 0 a 360 (i valori fuori sono portati nei limiti) */
	public void setProgress(int gradi) {
		// For example, 400 becomes 360 and -5 becomes 0.
		progress = Math.max(0, Math.min(360, gradi));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are inset by half the stroke so the stroke is not clipped at the view's
		// edges.
		float margine = anello.getStrokeWidth() / 2;
		float lato = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float sinistra = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - lato) / 2;
		float alto = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - lato) / 2;
		// Example with no padding, a 300 x 200 view and a 20 px stroke: side 200, left 50, top 0,
		// so limiti is 60, 10, 240, 190.
		limiti.set(sinistra + margine, alto + margine, sinistra + lato - margine, alto + lato - margine);
		canvas.drawArc(limiti, 0, 360, false, anello);
		// A start of -90 is twelve o'clock, because Canvas angles start at three o'clock and grow
		// clockwise.
		canvas.drawArc(limiti, -90, progress, false, arco);
	}
}
