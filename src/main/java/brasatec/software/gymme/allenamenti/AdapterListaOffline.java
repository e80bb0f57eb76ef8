/*
 * Binds rows of an offline list from a cursor with the columns DES, FLG_DOWNLOAD, NUOVO and DATA.
 * The date string goes through DataFormattata.dataLocale before it is shown. Two integer flags,
 * each compared with 1, set the visibility of the "added" and "new" labels and the style of the
 * icon-font indicator.
 */
package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class AdapterListaOffline extends CursorAdapter{
	/**
	 * Holds the constructor's context, which bindView uses to load the icon font for the
	 * indicator.
	 */
	Context ctx;	
	private LayoutInflater mLayoutInflater;
	
	public AdapterListaOffline(Context context, Cursor c) {
		super(context, c);
		ctx=context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.allenamenti_offline_lista_riga, parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		String descrizione;
		int flagDownload;
		int nuovo;
		String data;
		
		descrizione = c.getString(c.getColumnIndex("DES")); 
		flagDownload = c.getInt(c.getColumnIndex("FLG_DOWNLOAD")); 
		nuovo = c.getInt(c.getColumnIndex("NUOVO")); 
		data = DataFormattata.dataLocale(c.getString(c.getColumnIndex("DATA")),context);
		
		TextView tvDescrizione = (TextView) v.findViewById(R.id.tvDescrizioneAllenamento);
		tvDescrizione.setText(descrizione);

		TextView tvData = (TextView) v.findViewById(R.id.tvData);
		tvData.setText(data);
		
		TextView indicatoreDl= (TextView) v.findViewById(R.id.indicatoreDl);
		TextView tvAggiunto = (TextView) v.findViewById(R.id.tvAggiunto);
		
		indicatoreDl.setTypeface(Util.fontIcone(ctx));
		
		// FLG_DOWNLOAD equal to 1 shows the added label and tints the indicator's text. Any other
		// value hides the label with INVISIBLE, which keeps its space in the row, and sets the
		// indicator's background instead.
		if(flagDownload == 1){
			tvAggiunto.setVisibility(TextView.VISIBLE);
			indicatoreDl.setTextColor(context.getResources().getColor(R.color.label_prugna));
		}else{
			tvAggiunto.setVisibility(TextView.INVISIBLE);
			indicatoreDl.setBackgroundColor(context.getResources().getColor(R.color.bianco));
		}
		
		TextView tvNew = (TextView) v.findViewById(R.id.tvNew);
		// Only NUOVO equal to 1 shows the badge. Otherwise GONE removes it from the layout
		// entirely.
		if(nuovo == 1){
			tvNew.setVisibility(TextView.VISIBLE);
		}else{
			tvNew.setVisibility(TextView.GONE);
		}

		
	}

}
