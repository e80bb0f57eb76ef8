/*
 * Binds each cursor row of intensity data to a list row, showing its formatted date, its group
 * description, a progress bar and an intensity label that both come from the row's INOL value
 * scaled to an integer.
 */
package brasatec.software.gymme.diari.intensita;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.diari.allenamenti.Inol;
import brasatec.software.gymme.util.DataFormattata;

public class AdapterListaIntensitaGruppi extends CursorAdapter {

	Context mContext;
	private LayoutInflater mLayoutInflater;

	Inol inol;

	public AdapterListaIntensitaGruppi(Context context, Cursor c) {
		super(context, c);
		
		mContext = context;

		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final View v = mLayoutInflater.inflate(R.layout.intesita_per_gruppi_lista_riga, parent, false);
		
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		/* DataDiario */
		String data = c.getString(c.getColumnIndex("DATA"));
		data = DataFormattata.dataLocale(data, mContext);
		
		// INOL is scaled by 100 and truncated, so 0.456 becomes 45; this integer feeds both the
		// bar and the label.
		int inolTot = (int)(c.getDouble(c.getColumnIndex("INOL")) * 100);
		
		String desGruppo = c.getString(c.getColumnIndex("DES_GRUPPO"));

		// A new Inol is created for every bound row and closed with chiudi once its label is read.
		inol = new Inol(mContext);
		
		/* DataDiario */
		TextView tvDataDiario = (TextView) v.findViewById(R.id.tvDataDiario);
		tvDataDiario.setText(data);
		
		/* Inol */
		ProgressBar pbInol = (ProgressBar) v.findViewById(R.id.pbInol);
		pbInol.setProgress(inolTot);

		/* Intensita' */
		TextView tvIntensita = (TextView) v.findViewById(R.id.tvIntensita);
		tvIntensita.setText(inol.livelloIntensitaGruppoDes(inolTot));
		
		/* Gruppo */
		TextView tvDesGruppo = (TextView) v.findViewById(R.id.tvDesGruppo);
		tvDesGruppo.setText(desGruppo);
		
		inol.chiudi();
		
	}
}
