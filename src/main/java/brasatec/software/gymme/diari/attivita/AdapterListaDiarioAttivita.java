/*
 * Shows each activity-diary row from a cursor as one list item. The item shows the activity type,
 * with the description joined after it when present, the date in the locale's format, a coloured
 * "new" or "exported" label and the type's icon. The cursor must provide the DATA, IND_TIPO_ATT,
 * DES, IND_STATO_EXPORT and ID_ICONA columns.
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
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class AdapterListaDiarioAttivita extends CursorAdapter {
	
	private LayoutInflater mLayoutInflater;
    Context ctx;
    String umPeso;
	
	public AdapterListaDiarioAttivita(Context context, Cursor c) {
		super(context, c);
		ctx = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		// Passing false keeps the row unattached, because the list view adds the row itself once
		// newView returns it.
		View v = mLayoutInflater.inflate(R.layout.diario_attivita_lista_riga, parent, false);
        return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		String data = Util.nullToString(c.getString(c.getColumnIndex("DATA")));
		String tipo = Util.nullToString(c.getString(c.getColumnIndex("IND_TIPO_ATT")));
		String des = Util.nullToString(c.getString(c.getColumnIndex("DES")));
		// An empty date skips locale formatting, so an empty DATA shows as empty text rather than
		// going through DataFormattata.
		if (!data.equals("")){
			data = DataFormattata.dataLocale(data,ctx);
		}
		String exp = c.getString(c.getColumnIndex("IND_STATO_EXPORT"));
		// A type of "Corsa" with description "parco" gives "Corsa - parco". An empty description
		// leaves only the type.
		if (!des.equals("")){
			tipo = tipo + " - "+des ;
		}
		TextView tvDescrizione = (TextView) v.findViewById(R.id.tvDescrizione);
		tvDescrizione.setText(tipo);
		TextView tvData = (TextView) v.findViewById(R.id.tvData);
		if (data != null){
			tvData.setText(data);
		}
		
		TextView tvEsportato = (TextView) v.findViewById(R.id.tvEsportato);
		// Only IND_STATO_EXPORT equal to "0" gets the green "nuovo" label. Any other value gets
		// the plum "esportato" label, so every recycled row has both its colour and its text
		// reset.
		if (exp.equals("0")){
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(R.color.label_verde));
			tvEsportato.setText(R.string.nuovo );  
		} else {
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(R.color.label_prugna));
			tvEsportato.setText(R.string.esportato);
		}
				
		ImageView ivTipo = (ImageView) v.findViewById(R.id.ivTipo);
        // The icon comes from the ID_ICONA number, mapped by Util.iconaTipoAttivita.
        ivTipo.setImageDrawable(Util.iconaTipoAttivita(c.getInt(c.getColumnIndex("ID_ICONA")),ctx));	
	}



}
