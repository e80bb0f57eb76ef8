/*
 * Renders one row per cursor record in a workout-progress list. Each row shows the exercise
 * description and sequence number, a done or not-done icon for the exercise, and a series
 * description with its own icon. newView inflates the row layout, and bindView fills it from the
 * DES_ESER, PRG_ESER, FLG_DONE, SERIE_DES and SERIE_FINITE columns. Done states are shown as glyph
 * strings drawn with the icon font, not as images. When SERIE_FINITE is "1" the whole row is
 * highlighted with a coloured background and white text.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.util.Util;

public class AdapterAvanzamentoAllenamento extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private Context ctx; 
	/**
	 * The same cursor handed to the superclass; bindView reads from this field instead of its c
	 * parameter, so it relies on the adapter having moved this cursor to the row being bound.
	 */
	private Cursor cur;
	/**
	 * Loaded once here and applied on every bind, because the done icons are characters that only
	 * render as glyphs with this typeface.
	 */
	private Typeface fontIcone;

	public AdapterAvanzamentoAllenamento(Context context, Cursor c) {
		super(context, c);
		ctx = context;
		mLayoutInflater = LayoutInflater.from(ctx);
		cur = c;
		fontIcone = Util.fontIcone(ctx);
	}	


	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		TextView tvDescrizione = (TextView) v.findViewById(R.id.tvDescrizione);
		tvDescrizione.setText(cur.getString(cur.getColumnIndex("DES_ESER")));
		TextView prgEser = (TextView) v.findViewById(R.id.prgEser);
		prgEser.setText(cur.getString(cur.getColumnIndex("PRG_ESER")));
		TextView tvFattoEser = (TextView) v.findViewById(R.id.tvFattoEser);
		tvFattoEser.setTypeface(fontIcone);
		
		// Any FLG_DONE value other than "1", for example "0", falls to the grey not-done icon.
		if (cur.getString(cur.getColumnIndex("FLG_DONE")).equals("1")) {
			tvFattoEser.setText(ctx.getString(R.string.icona_fatto));
			tvFattoEser.setTextColor(ctx.getResources().getColor(R.color.label_verde));
		} else {
			tvFattoEser.setText(ctx.getString(R.string.icona_non_fatto));
			tvFattoEser.setTextColor(ctx.getResources().getColor(R.color.grigio_medio));
		}	
		
		// DETTAGLIO SERIE
		TextView tvDesSerie = (TextView) v.findViewById(R.id.tvDesSerie);
		tvDesSerie.setText(cur.getString(cur.getColumnIndex("SERIE_DES")));
		TextView tvFattoSerie = (TextView) v.findViewById(R.id.tvFattoSerie);
		tvFattoSerie.setTypeface(fontIcone);
		
		// A finished series recolours the whole row, so the background and every text colour are
		// set here rather than just the icon.
		if (cur.getString(cur.getColumnIndex("SERIE_FINITE")).equals("1")) {
			tvFattoSerie.setText(ctx.getString(R.string.icona_fatto));
			tvFattoSerie.setTextColor(ctx.getResources().getColor(R.color.label_verde));
			
			v.setBackgroundColor(ctx.getResources().getColor(R.color.azzurro_info));
			tvDesSerie.setTextColor(ctx.getResources().getColor(R.color.bianco));
			prgEser.setTextColor(ctx.getResources().getColor(R.color.bianco));
			tvDescrizione.setTextColor(ctx.getResources().getColor(R.color.bianco));
			
		} else {			
			tvFattoSerie.setText(ctx.getString(R.string.icona_non_fatto));
			// The background and text colours are reset so that a recycled view that was
			// highlighted does not keep the finished look.
			v.setBackgroundColor(ctx.getResources().getColor(R.color.trasparente));
			tvDesSerie.setTextColor(ctx.getResources().getColor(R.color.grigio_medio));
			prgEser.setTextColor(ctx.getResources().getColor(R.color.grigio_medio));
			tvDescrizione.setTextColor(ctx.getResources().getColor(R.color.grigio_medio));
		}	
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.avanzamento_allenamento_riga, parent, false);
		return v;
	}
}
