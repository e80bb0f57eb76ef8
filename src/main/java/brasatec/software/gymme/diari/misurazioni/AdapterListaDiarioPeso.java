/*
 * Renders rows of the body-weight diary. Each row shows the weight with the cached weight unit,
 * the localised date, the user name in PT mode, and a green or plum label for the export state.
 * Opzioni supplies the unit, the PT-mode switch and user names.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;

public class AdapterListaDiarioPeso extends CursorAdapter{

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private Opzioni opzioni;
	private String umPeso;
	
	public AdapterListaDiarioPeso(Context context, Cursor c) {
		super(context, c);
		
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		opzioni = new Opzioni(mContext);
		// Read once, so every row shows the unit in force when the adapter was created.
		umPeso = opzioni.umPeso();

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.diario_pesi_lista_riga, parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

			
	    	String peso     = c.getString(c.getColumnIndex("PESO"));
			String data		= c.getString(c.getColumnIndex("DATA"));
			data = DataFormattata.dataLocale(data, mContext);
			
			String exp = c.getString(c.getColumnIndex("IND_STATO_EXPORT"));

			String utente   = opzioni.nomeUtente(c.getInt(c.getColumnIndex("_id_utente")));

			TextView nomeUtente = (TextView) v.findViewById(R.id.nomeUtente);
			// The name view is hidden rather than emptied outside PT mode.
			if (opzioni.ptMode()){
				nomeUtente.setVisibility(View.VISIBLE);
				nomeUtente.setText(utente);
			} else nomeUtente.setVisibility(View.GONE); 
			
	    	TextView tvPesoCorporeo = (TextView) v.findViewById(R.id.tvPesoCorporeo);
	    	// Null values skip setText, so recycled views keep their old weight or date text.
	    	if(peso != null)tvPesoCorporeo.setText(peso);

	    	TextView tvData = (TextView) v.findViewById(R.id.tvData);
	    	if(data != null)tvData.setText(data);
	    	
	    	TextView tvUmPeso = (TextView) v.findViewById(R.id.tvUmPeso);
	    	// The unit sits in its own view next to the number.
	    	tvUmPeso.setText(this.umPeso);
	    	
	    	TextView tvEsportato = (TextView) v.findViewById(R.id.tvEsportato);
			// Only "0" counts as not yet exported.
			if(exp.equals("0")){
				tvEsportato.setBackgroundColor(mContext.getResources().getColor(R.color.label_verde));	
				tvEsportato.setText(R.string.nuovo);
			}else{
				tvEsportato.setBackgroundColor(mContext.getResources().getColor(R.color.label_prugna));	
				tvEsportato.setText(R.string.esportato);
			}
	}
}
