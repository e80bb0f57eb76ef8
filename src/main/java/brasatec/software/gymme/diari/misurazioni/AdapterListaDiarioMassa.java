/*
 * Renders rows of the body-fat diary. Each cursor row fills an inflated
 * diario_massa_grassa_lista_riga view with the localised date, the fat percentage and a summary
 * line of fat and lean values. It also shows the user name in PT mode and a label for the export
 * state. Opzioni supplies the weight unit, the PT-mode switch and user names.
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

public class AdapterListaDiarioMassa extends CursorAdapter{

	private LayoutInflater mLayoutInflater;
	private Context ctx;
	private Opzioni opzioni;

	public AdapterListaDiarioMassa(Context context, Cursor c) {
		super(context, c);
		this.ctx = context;
		mLayoutInflater = LayoutInflater.from(context);
		// Opzioni is queried on every bind, so the unit and PT mode are re-read per row.
		opzioni = new Opzioni(context); 
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.diario_massa_grassa_lista_riga, parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {


		String data	= c.getString(c.getColumnIndex("DATA"));
		data = DataFormattata.dataLocale(data, ctx);

		String perMassaGrassa = c.getString(c.getColumnIndex("PER_MASSA_GRASSA"));
		String massaGrassa 	  = c.getString(c.getColumnIndex("MASSA_GRASSA"));
		String perMassaMagra  = c.getString(c.getColumnIndex("PER_MASSA_MAGRA"));
		String massaMagra     = c.getString(c.getColumnIndex("MASSA_MAGRA"));

		// The name is looked up even when PT mode hides it.
		String utente   = opzioni.nomeUtente(c.getInt(c.getColumnIndex("_id_utente")));

		TextView nomeUtente = (TextView) v.findViewById(R.id.nomeUtente);
		if (opzioni.ptMode()){
			nomeUtente.setVisibility(View.VISIBLE);
			nomeUtente.setText(utente);
		} else nomeUtente.setVisibility(View.GONE); 


		// The summary includes only values that are not empty strings, so these columns must be
		// non-null. For example, fat mass 12 and lean percentage 80 with the mass unit u give
		// "<fat label>:12u - <lbm label>:80% - ".
		String misureCompleto = "";
		String exp = c.getString(c.getColumnIndex("IND_STATO_EXPORT"));

		// Plain assignment is safe here because this is the first segment; the next two append.
		if(!massaGrassa.equals(""))	 misureCompleto = ctx.getString(R.string.massa_grassa) + ":" + massaGrassa 	   	     + opzioni.umPeso() + " - ";	
		if(!perMassaMagra.equals(""))misureCompleto += ctx.getString(R.string.lbm)+ ":" + perMassaMagra + "% - ";
		if(!massaMagra.equals(""))	 misureCompleto +=  ctx.getString(R.string.lbm) + ":" + massaMagra    	 + opzioni.umPeso();

		TextView tvDatiMassaGrassa = (TextView) v.findViewById(R.id.tvDatiMassaGrassa);
		tvDatiMassaGrassa.setText(misureCompleto);

		TextView tvData = (TextView) v.findViewById(R.id.tvData);
		tvData.setText(data);

		TextView tvPercGrasso = (TextView) v.findViewById(R.id.tvPercGrasso);
		tvPercGrasso.setText(ctx.getString(R.string.massa_grassa) + " " + perMassaGrassa + "%");

		TextView tvEsportato = (TextView) v.findViewById(R.id.tvEsportato);
		// "0" marks a new entry with a green label, and any other value marks it exported in plum.
		if(exp.equals("0")){
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(R.color.label_verde));	
			tvEsportato.setText(R.string.nuovo);
		}else{
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(R.color.label_prugna));	
			tvEsportato.setText(R.string.esportato);
		}
	}
}
