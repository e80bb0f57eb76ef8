/*
 * Shows each exercise row of a cursor as a list row with its 1-based number, a marker shown only
 * for base exercises, its description and its image. newView only inflates the row layout, and
 * bindView fills it from the cursor's DES_ESER, WOG_BASE and RISORSA columns. Each row view is
 * tagged with its RISORSA value, which the list screen reads back when a row is tapped or
 * long-pressed.
 */
package brasatec.software.gymme.diari.prestazioni;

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

public class AdapterListaPrestazioniEsercizi extends CursorAdapter 
{			
	/**
	 * Typeface from Util.fontIcone, loaded once in the constructor and applied to the base marker
	 * of every bound row.
	 */
	private Typeface fontIcone;
	private ImmagineEsercizio imgEsercizio;
	private LayoutInflater mLayoutInflater;
	private Context ctx;
	
	/** Public Constructor
	 * @param context
	 * @param c
	 */
	public AdapterListaPrestazioniEsercizi (Context context, Cursor c)
	{	
		super(context, c);
		this.ctx = context;        
        this.mLayoutInflater = LayoutInflater.from(context);  
        this.imgEsercizio = new ImmagineEsercizio(context);        
        fontIcone = Util.fontIcone(ctx);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{		
		View v = mLayoutInflater.inflate(R.layout.esercizi_prestazioni_lista_riga, parent, false);				
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) 
	{		
		// The number comes from the cursor position, not from a column, so it follows the query's
		// sort order: the row at position 0 shows "1".
		final String progressivoEsercizio = String.valueOf(c.getPosition() + 1);
		final String descrizioneEsercizio = c.getString(c.getColumnIndex("DES_ESER"));
		final String base = c.getString(c.getColumnIndex("WOG_BASE"));
		final String nomeImmagine = c.getString(c.getColumnIndex("RISORSA")); 
		
		// Whoever handles clicks or context menus reads the exercise's resource name from this
		// tag.
		v.setTag(nomeImmagine);
		
		// Progressivo esercizio
		TextView tvProgressivoEsercizio = (TextView)v.findViewById(R.id.tvProgressivoEsercizio);
		if (progressivoEsercizio != null)
		{
			tvProgressivoEsercizio.setText(progressivoEsercizio);
		}
		
		// Esercizio base
		TextView tvBase = (TextView)v.findViewById(R.id.tvBase);
		TextView tvBase_label = (TextView)v.findViewById(R.id.tvBase_label);
		// The typeface is set on every bind because row views are reused between cursor positions.
		tvBase.setTypeface(fontIcone);
		// Only the exact string "1" shows the marker. Both branches set visibility so that a
		// reused view does not keep the state of the row it showed before.
		if (base.equals("1"))
		{
			tvBase.setVisibility(View.VISIBLE);
			tvBase_label.setVisibility(View.VISIBLE);			
		}
		else
		{
			tvBase.setVisibility(View.GONE);
			tvBase_label.setVisibility(View.GONE);
		}
		
		// Nome esercizio
		TextView tvDescrizioneEsercizio = (TextView)v.findViewById(R.id.tvDescrizioneEsercizio);
		if (descrizioneEsercizio != null)
		{
			tvDescrizioneEsercizio.setText(descrizioneEsercizio);
		} else {
			// The text is cleared when there is no description, so a reused row does not show a
			// previous exercise's name.
			tvDescrizioneEsercizio.setText("");
		}
					
		// Immagine esercizio
		ImageView immagineEsercizio = (ImageView) v.findViewById(R.id.immagine);							
		// The drawable is looked up by resource name through the ImmagineEsercizio instance
		// created once per adapter.
		immagineEsercizio.setImageDrawable(imgEsercizio.immagineEsercizio(nomeImmagine));
	}
}
