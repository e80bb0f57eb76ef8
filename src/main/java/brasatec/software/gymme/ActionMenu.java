/*
 * Shows a popup menu next to a view. The constructor configures the PopupWindow once. Each
 * showLikeQuickAction call first lets a subclass build the content through onCreate and
 * setContentView, then measures that content and places it using the anchor's rectangle on screen.
 * root is the state shared by setContentView and showLikeQuickAction, so content must be set in
 * onCreate, or before showing, or the show fails.
 */
package brasatec.software.gymme;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Menu a comparsa ancorato a una vista, come una "quick action". La sottoclasse costruisce il
 * contenuto in onCreate con setContentView; showLikeQuickAction lo mostra sotto l'ancora (sopra se
 * sotto non c'e' posto), centrato su di essa e spostato degli scostamenti dati. Il menu si chiude
 * con dismiss o toccando fuori. animazione sceglie l'ingresso: 1 da sinistra, 2 da destra,
 * altrimenti quella di sistema.
 */
public class ActionMenu {

	protected final View anchor;
	private final PopupWindow window;
	private View root;

	public ActionMenu(View anchor, int animazione) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable together with outside-touchable lets a touch outside the popup close it.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(anchor.getContext().getResources().getColor(R.color.grigio)));
		// Any value other than 1 or 2 keeps the window's default animation style.
		if (animazione == 1)
			window.setAnimationStyle(R.style.animDialogoDaSx);
		if (animazione == 2)
			window.setAnimationStyle(R.style.animDialogoDaDx);
	}

	/** la sottoclasse costruisce qui il contenuto del menu, con setContentView */
	protected void onCreate() {
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void showLikeQuickAction(int xOffset, int yOffset) {
		// onCreate runs on every show, so a subclass rebuilds its content each time. root is still
		// null, and the exception fires, only if neither onCreate nor an earlier call set it.
		onCreate();
		if (root == null)
			throw new IllegalStateException("setContentView non chiamato in onCreate");

		int[] posizione = new int[2];
		anchor.getLocationOnScreen(posizione);
		Rect rettangoloAncora = new Rect(posizione[0], posizione[1], posizione[0] + anchor.getWidth(), posizione[1] + anchor.getHeight());

		// Measuring with UNSPECIFIED gives the content's natural size before the window is shown,
		// which is needed to centre it and keep it on screen.
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int larghezza = root.getMeasuredWidth();
		int altezza = root.getMeasuredHeight();
		int larghezzaSchermo = anchor.getRootView().getWidth();
		int altezzaSchermo = anchor.getRootView().getHeight();

		// Centred on the anchor, then clamped to the screen. Example: the anchor starts at x 100
		// and is 200 wide, so its centre is 200. A menu 300 wide with offset 0 gives 50. On a 1080
		// screen the right limit is 780, so x stays 50.
		int x = Math.max(0, Math.min(rettangoloAncora.centerX() - larghezza / 2 + xOffset, larghezzaSchermo - larghezza));
		int y = rettangoloAncora.bottom + yOffset;
		// The height check skips the flip while the root view has no height yet. Example: anchor
		// top 1700 and bottom 1800, menu 400 high, offset 10, screen 1920. 1810 + 400 overflows,
		// so y becomes 1700 - 400 - 10 = 1290, above the anchor.
		if (altezzaSchermo > 0 && y + altezza > altezzaSchermo)
			y = Math.max(0, rettangoloAncora.top - altezza - yOffset);

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
