/*
 * Fills each row of an exercise spinner from a cursor row: a one-based row number, the exercise
 * description, a base marker, and an image looked up by resource name. Rows are inflated from one
 * layout and then filled in bindView, which reads the columns DES_ESER, WOG_BASE and RISORSA. The
 * image helper and the icon font are built once in the constructor and reused for every row.
 */
package brasatec.software.gymme.grafici;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

/**
 * Adapter per la spinner nella lista degli esercizi da visualizzare.
 */

public class AdapterListaPrestazioniEserciziSpinner extends CursorAdapter {
		
	private LayoutInflater mLayoutInflater;
	private Context ctx;
	private ImmagineEsercizio imgEsercizio;
	private Typeface fontIcone;
		
		public AdapterListaPrestazioniEserciziSpinner(Context context, Cursor c) {
			super(context, c);
			ctx = context;
			mLayoutInflater = LayoutInflater.from(ctx);
			// Created once per adapter so that each bindView call reuses the same image helper
			// instead of building a new one.
			imgEsercizio = new ImmagineEsercizio(context);     
			fontIcone = Util.fontIcone(ctx);
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mLayoutInflater.inflate(R.layout.esercizi_prestazioni_spinner, parent, false);
			return v;
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			// The cursor position is zero-based, so the first row shows "1". String.valueOf never
			// returns null, so the check below always passes.
			String progressivoEsercizio = String.valueOf(c.getPosition()+1);
			String descrizioneEsercizio  = c.getString(c.getColumnIndex("DES_ESER"));	
			String base = c.getString(c.getColumnIndex("WOG_BASE"));
		    final String nomeImmagine = c.getString(c.getColumnIndex("RISORSA"));
		    // The resource name is kept as the row view's tag so it can be read from the view
		    // later without the cursor.
		    v.setTag(nomeImmagine);

		    TextView tvProgressivoEsercizio = (TextView) v.findViewById(R.id.tvProgressivoEsercizio);
		    if(progressivoEsercizio !=null) tvProgressivoEsercizio.setText(progressivoEsercizio);
			
			TextView tvBase = (TextView) v.findViewById(R.id.tvBase);
		    TextView tvBase_label = (TextView) v.findViewById(R.id.tvBase_label);
		    tvBase.setTypeface(fontIcone);
		    // Both branches set visibility because CursorAdapter reuses row views, and a recycled
		    // row would otherwise keep the marker state of its previous exercise. WOG_BASE must
		    // not be null here, since equals is called on it.
		    if(base.equals("1")){
		    	tvBase.setVisibility(View.VISIBLE);
		    	tvBase_label.setVisibility(View.VISIBLE);
		    }else{
		    	tvBase.setVisibility(View.GONE);
		    	tvBase_label.setVisibility(View.GONE);
		    }

		    
		    TextView tvDescrizioneEsercizio = (TextView) v.findViewById(R.id.tvDescrizioneEsercizio);
		    if(descrizioneEsercizio !=null) tvDescrizioneEsercizio.setText(descrizioneEsercizio);
			
		    ImageView immagineEsercizio = (ImageView) v.findViewById(R.id.immagine);
		    immagineEsercizio.setImageDrawable(imgEsercizio.immagineEsercizio(nomeImmagine));  	
		}

	}
