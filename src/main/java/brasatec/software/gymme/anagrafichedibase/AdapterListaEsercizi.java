/*
 * Fills each row of an exercise list from a cursor over exercise rows. getView inflates the row
 * layout only when there is no recycled view, and caches the row's widgets in a ViewHolder stored
 * as the view's tag. It then moves the shared cursor to the row's position and copies the columns
 * into those widgets. Flag columns holding "1" show badge pairs, and the favourite star toggles
 * PREFERITO through AnagEsercizio and then requeries the same cursor. Equipment and muscle-group
 * descriptions are looked up through the database handle given to the constructor, which the click
 * handlers also use.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

public class AdapterListaEsercizi extends CursorAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Same cursor handed to the superclass; getView reads from it directly rather than from a
	 * cursor passed in by CursorAdapter.
	 */
	private Cursor cur;
	private SharedPreferences prefs;
	/**
	 * Weight unit read once in the constructor from the default shared preferences, "Kg" when
	 * unset, so a later preference change shows only in a new adapter.
	 */
	private String umPeso;
	private ImmagineEsercizio imgEsercizio;
	private Context ctx;
	private Typeface fontIcone;
	private SQLiteDatabase db;
	/**
	 * Used only for iconaTtf, which supplies the icon text shown when a row has no exercise image.
	 */
	private Attrezzo attrezzo = new Attrezzo();
	
	public AdapterListaEsercizi(Context context, Cursor c, SQLiteDatabase dbGymme) {
		super(context, c);
		mLayoutInflater = LayoutInflater.from(context);
		imgEsercizio = new ImmagineEsercizio(context);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		umPeso = prefs.getString(context.getString(R.string.pref_UM_PESO_key), "Kg");
		cur = c;
		fontIcone = Util.fontIcone(context);
		db = dbGymme;
		ctx = context;
	}
	
    /**
     * Not reached from the overridden getView below, which inflates and fills rows itself.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    public void bindView(View v, Context context, Cursor cursor) {
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Lookups and setTypeface calls run only for a freshly inflated row; a recycled view keeps
		// its holder and fonts through the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.esercizi_lista_riga, null);
			viewHolder = new ViewHolder();
			
			viewHolder.tvDescrizione = (TextView) convertView.findViewById(R.id.tvDescrizione);
			viewHolder.tvTipoAttrezzo = (TextView) convertView.findViewById(R.id.tvTipoAttrezzo);
			viewHolder.tvGruppoSecondario = (TextView) convertView.findViewById(R.id.tvGruppoSecondario);
			viewHolder.immagine = (ImageView) convertView.findViewById(R.id.immagine);
			viewHolder.tvUm = (TextView) convertView.findViewById(R.id.tvUm);
			viewHolder.tvValPasso = (TextView) convertView.findViewById(R.id.tvValPasso);
			viewHolder.tvPreferito = (TextView) convertView.findViewById(R.id.tvPreferito);
			viewHolder.tvPreferito.setTypeface(fontIcone);
			viewHolder.tvPreferito_label = (TextView) convertView.findViewById(R.id.tvPreferito_label);
			viewHolder.tvBase = (TextView) convertView.findViewById(R.id.tvBase);
			viewHolder.tvBase_label = (TextView) convertView.findViewById(R.id.tvBase_label);
			viewHolder.tvBase.setTypeface(fontIcone);
			viewHolder.tvMultiarticolare = (TextView) convertView.findViewById(R.id.tvMultiarticolare);
			viewHolder.tvMultiarticolare_label = (TextView) convertView.findViewById(R.id.tvMultiarticolare_label);
			viewHolder.tvMultiarticolare.setTypeface(fontIcone);
			viewHolder.tvAvanzato = (TextView) convertView.findViewById(R.id.tvAvanzato);
			viewHolder.tvAvanzato_label = (TextView) convertView.findViewById(R.id.tvAvanzato_label);
			viewHolder.tvAvanzato.setTypeface(fontIcone);
			viewHolder.tvIconaSelettori = (TextView) convertView.findViewById(R.id.tvIconaSelettori);
			viewHolder.tvIconaSelettori.setTypeface(fontIcone);
			viewHolder.iconaTtf = (TextView) convertView.findViewById(R.id.iconaTtf);
			viewHolder.iconaTtf.setTypeface(fontIcone);
			viewHolder.iconaTtfPreferito = (TextView) convertView.findViewById(R.id.iconaTtfPreferito);
			viewHolder.iconaTtfPreferito.setTypeface(fontIcone);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
    	
		// Every column read below depends on this positioning, because the cursor is shared across
		// rows.
		cur.moveToPosition(position);
    	
    	viewHolder.tvDescrizione.setText(cur.getString(cur.getColumnIndex("DES_ESER")));
    	viewHolder.tvTipoAttrezzo.setText(Attrezzo.descrizioneAttrezzo(cur.getInt(cur.getColumnIndex("IND_TIPOATTREZZO")), db));
		
		final String sg = cur.getString(cur.getColumnIndex("COD_SUBGRUPPO"));
		// An empty COD_SUBGRUPPO means no secondary group; otherwise it is parsed as an int code,
		// e.g. "4" looks up group 4 and prefixes the localized "sec" label.
		if (sg.equals("") == false) {
			viewHolder.tvGruppoSecondario.setText(ctx.getResources().getString(R.string.sec) + ": " + GruppoMuscolare.descrizioneGruppo(Integer.parseInt(sg), db));
		} else {
			// Cleared explicitly so a recycled row doesn't keep the previous row's group.
			viewHolder.tvGruppoSecondario.setText("");
		}
		
		// img can be null; the check near the end uses this to fall back to the equipment icon.
		Drawable img = imgEsercizio.immagineEsercizio(cur.getString(cur.getColumnIndex("RISORSA")));
		viewHolder.immagine.setImageDrawable(img);
		
		viewHolder.tvUm.setText(umPeso);
		viewHolder.tvValPasso.setText(String.valueOf(cur.getDouble(cur.getColumnIndex("VAL_PASSO"))));
		
		preferito(cur.getString(cur.getColumnIndex("PREFERITO")), viewHolder);
		
		// id and pref are captured now, so a later tap acts on this row's values and not on
		// wherever the shared cursor points at that moment.
		final int id = cur.getInt(cur.getColumnIndex("_id"));
		final String pref = cur.getString(cur.getColumnIndex("PREFERITO"));
		
		viewHolder.iconaTtfPreferito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored "1" removes the favourite and any other value sets it; requery then
				// reloads the cursor so the rows show the new star.
				if (pref.equals("1")) {
					AnagEsercizio.togliDaPreferiti(db, id);
				} else {
					AnagEsercizio.segnaComePreferito(db, id);
				}
				
				cur.requery();
			}
		});
		
		// Each badge and its label are shown together only for "1" and set to GONE otherwise, so a
		// recycled row never keeps the prior row's state.
		if (cur.getString(cur.getColumnIndex("WOG_BASE")).equals("1")) {
			viewHolder.tvBase.setVisibility(View.VISIBLE);
			viewHolder.tvBase_label.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvBase.setVisibility(View.GONE);
			viewHolder.tvBase_label.setVisibility(View.GONE);
		}
		
		if (cur.getString(cur.getColumnIndex("WOG_DA_LIVELLO")).equals("1")) {
			viewHolder.tvAvanzato.setVisibility(View.VISIBLE);
			viewHolder.tvAvanzato_label.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvAvanzato.setVisibility(View.GONE);
			viewHolder.tvAvanzato_label.setVisibility(View.GONE);
		}
		
	    if (cur.getString(cur.getColumnIndex("WOG_MULTIARTICOLARE")).equals("1")) {
	    	viewHolder.tvMultiarticolare.setVisibility(View.VISIBLE);
	    	viewHolder.tvMultiarticolare_label.setVisibility(View.VISIBLE);
		} else {
	    	viewHolder.tvMultiarticolare.setVisibility(View.GONE);
	    	viewHolder.tvMultiarticolare_label.setVisibility(View.GONE);
		}

	    // The selector icon appears only when REG1 is greater than zero.
	    if (cur.getInt(cur.getColumnIndex("REG1")) > 0) {
	    	viewHolder.tvIconaSelettori.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvIconaSelettori.setVisibility(View.GONE);
		}
	    
	    // The image is shown only if RISORSA is non-null, non-empty and resolved to a drawable;
	    // otherwise the image goes INVISIBLE, keeping its space, and the icon text is chosen by
	    // the equipment type code.
	    if (cur.getString(cur.getColumnIndex("RISORSA")) != null && cur.getString(cur.getColumnIndex("RISORSA")).equals("") == false && img != null) {
			viewHolder.iconaTtf.setVisibility(View.GONE);
			viewHolder.immagine.setVisibility(View.VISIBLE);
	    } else {
			viewHolder.iconaTtf.setVisibility(View.VISIBLE);
			viewHolder.immagine.setVisibility(View.INVISIBLE);
			viewHolder.iconaTtf.setText(attrezzo.iconaTtf(ctx, cur.getString(cur.getColumnIndex("IND_TIPOATTREZZO"))));
	    }
		
        return convertView;
   }
	
	/**
	 * "1" gives the filled star in its colour with the badge and label visible; any other value
	 * gives the empty star in the other colour and hides both. The value must be non-null.
	 */
	private void preferito(String valorePreferito, ViewHolder viewHolder) {
		if (valorePreferito.equals("1")) {
			viewHolder.tvPreferito.setVisibility(View.VISIBLE);
			viewHolder.tvPreferito_label.setVisibility(View.VISIBLE);
			viewHolder.iconaTtfPreferito.setText(ctx.getResources().getString(R.string.icona_stella));
			viewHolder.iconaTtfPreferito.setTextColor(ctx.getResources().getColor(R.color.label_arancio_chiaro_tr));
		} else {
			viewHolder.tvPreferito.setVisibility(View.GONE);	
			viewHolder.tvPreferito_label.setVisibility(View.GONE);
			viewHolder.iconaTtfPreferito.setText(ctx.getResources().getString(R.string.icona_stella_vuota));
			viewHolder.iconaTtfPreferito.setTextColor(ctx.getResources().getColor(R.color.trasparente_chiaro));
		}		
	}
	
   /**
    * Widget references looked up once per inflated row and reused through the view tag.
    */
   private class ViewHolder {
	      public TextView tvDescrizione;
	      public TextView tvTipoAttrezzo;
	      public TextView tvGruppoSecondario;
	      public ImageView immagine;
	      public TextView tvUm;
	      public TextView tvValPasso;
	      public TextView tvPreferito;
	      public TextView tvPreferito_label;
	      public TextView tvBase;
	      public TextView tvBase_label;
	      public TextView tvMultiarticolare;
	      public TextView tvMultiarticolare_label;
	      public TextView tvAvanzato;
	      public TextView tvAvanzato_label;
	      public TextView tvIconaSelettori;
	      public TextView iconaTtf;	
	      public TextView iconaTtfPreferito;	      
	      
	}
   
    
}
