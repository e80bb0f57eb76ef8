/*
 * Shows each activity type from a cursor as one list item: its DES text, an "obsolete" label and
 * the icon for its ID_ICONA. DiarioAttivitaEdit opens the list that uses this adapter when the
 * user picks a type for a diary entry.
 */
package brasatec.software.gymme.diari.attivita;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.util.Util;

public class AdapterListaTipiAttivita extends CursorAdapter {
	
	private LayoutInflater mLayoutInflater;
    Context mContext;
	
	public AdapterListaTipiAttivita(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.tipi_attivita_lista_riga, parent, false);
        return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		String descrizione = c.getString(c.getColumnIndex("DES"));
		int obsoleto = c.getInt(c.getColumnIndex("OBSOLETO"));
		int idIcona = c.getInt(c.getColumnIndex("ID_ICONA"));
		TextView tvDescrizione = (TextView) v.findViewById(R.id.tvDescrizione);
		tvDescrizione.setText(descrizione);
		TextView cbObsoleto = (TextView) v.findViewById(R.id.cbObsoleto);
		String obs;
		// Only OBSOLETO equal to 1 shows the label. Every other value sets empty text, which
		// clears a label left over from a recycled row.
		if (obsoleto==1)	obs = context.getString(R.string.obsoleto); else obs = "";
		cbObsoleto.setText(obs);
		ImageView ivTipo = (ImageView) v.findViewById(R.id.ivTipo); 
        ivTipo.setImageDrawable(Util.iconaTipoAttivita(idIcona,mContext));	
	}
 
	

}
