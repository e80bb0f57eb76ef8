/*
 * Binds each muscle-group row to a view with its description, GG_RECUPERO and SPOSTAMENTO. It also
 * shows the drawable named in RISORSA. idImmagineGruppo resolves that name to a resource id and is
 * public static, so it works without an adapter.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brasatec.software.gymme.R;

/**
 * Righe della lista dei gruppi muscolari: immagine del gruppo (la risorsa drawable indicata da
 * RISORSA), descrizione, giorni di recupero e fattore di spostamento.
 */
public class AdapterGruppiMuscolari extends CursorAdapter {

	private LayoutInflater inflater;

	public AdapterGruppiMuscolari(Activity activity, Cursor c) {
		super(activity, c, false);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.anag_riga_gruppo, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.tvDesGruppo)).setText(cursor.getString(cursor.getColumnIndex("DES_GRUPPO")));
		((TextView) view.findViewById(R.id.tvDettaglioGruppo)).setText(
				context.getString(R.string.gg_di_recupero) + ": " + cursor.getInt(cursor.getColumnIndex("GG_RECUPERO"))
				+ "   " + context.getString(R.string.spostamento) + ": " + cursor.getDouble(cursor.getColumnIndex("SPOSTAMENTO")));
		ImageView immagine = (ImageView) view.findViewById(R.id.ivImmagineGruppo);
		int idImmagine = idImmagineGruppo(context, cursor.getString(cursor.getColumnIndex("RISORSA")));
		// 0 means no drawable was found; the image is cleared so a recycled row doesn't show the
		// previous group's picture.
		if (idImmagine != 0) {
			immagine.setImageResource(idImmagine);
		} else {
			immagine.setImageDrawable(null);
		}
	}

	/** L'id della drawable di nome risorsa, 0 se non esiste. */
	public static int idImmagineGruppo(Context context, String risorsa) {
		if (risorsa == null || risorsa.equals("")) return 0;
		// getIdentifier returns 0 when no drawable has that name in this package.
		return context.getResources().getIdentifier(risorsa, "drawable", context.getPackageName());
	}
}
