/*
 * Fills the rows of a superset detail list from a cursor. Each row shows a series and repetition
 * summary followed by the exercise name, and a 1-based sequence number. It also shows either the
 * exercise image or, when none is found, an equipment icon drawn with the icon font. newView
 * inflates the row layout, and bindView resolves the image through ImmagineEsercizio and the
 * fallback glyph through Attrezzo, both created once per adapter.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

public class AdapterDettagliSuperset extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private Context ctx; 
	private ImmagineEsercizio imgEsercizio;
	private Attrezzo attrezzo = new Attrezzo();
	private Cursor cur;
	private Typeface fontIcone;

	public AdapterDettagliSuperset(Context context, Cursor c) {
		super(context, c);
		ctx = context;
		mLayoutInflater = LayoutInflater.from(ctx);
		// Created once per adapter and reused for every row's image lookup by its RISORSA value.
		imgEsercizio = new ImmagineEsercizio(ctx);
		cur = c;
		fontIcone = Util.fontIcone(ctx);
	}	


	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		TextView tvDescrizione = (TextView) v.findViewById(R.id.tvDescrizione);
		TextView prgEser = (TextView) v.findViewById(R.id.prgEser);
		ImageView immagineEsercizio = (ImageView) v.findViewById(R.id.immagineEsercizio);
		TextView iconaTtf = (TextView) v.findViewById(R.id.iconaTtf);
		iconaTtf.setTypeface(fontIcone);
			
		// Descrizione serie/ripetizioni seguita dal nome dell'esercizio
		String des = Esercizio.desSerieRip(ctx, cur.getInt(cur.getColumnIndex("_id"))) + " " + cur.getString(cur.getColumnIndex("DES_ESER"));
		tvDescrizione.setText(des);
		// Rows are numbered from the cursor position, not from a column: the first row, at
		// position 0, shows "1".
		prgEser.setText(String.valueOf(c.getPosition() + 1));

		// Metto l'immagine
		Drawable img = imgEsercizio.immagineEsercizio(cur.getString(cur.getColumnIndex("RISORSA")));
		immagineEsercizio.setImageDrawable(img);
		
		
		// With no image for RISORSA, the image view goes INVISIBLE so it keeps its space while the
		// equipment glyph is shown. With an image, the glyph is set GONE. Both branches set both
		// visibilities because row views are recycled.
		if (img == null) {
			iconaTtf.setVisibility(View.VISIBLE);
			immagineEsercizio.setVisibility(View.INVISIBLE);
			iconaTtf.setText(attrezzo.iconaTtf(ctx, cur.getString(cur.getColumnIndex("IND_TIPOATTREZZO"))));
		} else {
			iconaTtf.setVisibility(View.GONE);
			immagineEsercizio.setVisibility(View.VISIBLE);
		} 
	
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.dettaglio_superset_riga, parent, false);
		return v;
	}
}
