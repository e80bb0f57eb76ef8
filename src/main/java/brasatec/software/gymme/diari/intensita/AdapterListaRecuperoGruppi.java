/*
 * Binds each cursor row of recovery data to a list row. Two progress bars show the group's
 * recovery days and the days since its last workout on one shared scale. Text labels repeat both
 * counts, and a difference label is colored by the sign of GG_DIFF.
 */
package brasatec.software.gymme.diari.intensita;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import brasatec.software.gymme.R;

public class AdapterListaRecuperoGruppi extends CursorAdapter {

	Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Shared maximum of both bars, taken from the constructor so a bar for the same number of days
	 * has the same length on every row.
	 */
	private int progressMax = 0;
	
	public AdapterListaRecuperoGruppi(Context context, Cursor c, int maxGg) {
		super(context, c);
		
		mContext = context;

		mLayoutInflater = LayoutInflater.from(context);
		
		progressMax = maxGg;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final View v = mLayoutInflater.inflate(R.layout.recupero_per_gruppi_lista_riga, parent, false);
		
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		int ggRecupero = c.getInt(c.getColumnIndex("GG_RECUPERO"));
		int ggDaUltimoAllenamento = c.getInt(c.getColumnIndex("GG"));
		String desGruppo = c.getString(c.getColumnIndex("DES_GRUPPO"));
		
		/* Gruppo */
		TextView tvDesGruppo = (TextView) v.findViewById(R.id.tvDesGruppo);
		tvDesGruppo.setText(desGruppo);
		
		/* Recupero */
		ProgressBar pbRecupero = (ProgressBar) v.findViewById(R.id.pbRecupero);
		// Setting the maximum before the progress keeps the value from being clipped to an
		// earlier, smaller maximum.
		pbRecupero.setMax(progressMax);
		pbRecupero.setProgress(ggRecupero);

		/* Giorni da ultimo allenamento */
		ProgressBar pbGiorniUltimoAllenamento = (ProgressBar) v.findViewById(R.id.pbGiorniUltimoAllenamento);
		pbGiorniUltimoAllenamento.setMax(progressMax);
		pbGiorniUltimoAllenamento.setProgress(ggDaUltimoAllenamento);

		/* Gg di recupero */
		TextView tvGgRecupero = (TextView) v.findViewById(R.id.tvGgRecupero);
		String desGgRecupero = ggRecupero + " " + mContext.getString(R.string.gg_di_recupero);
		tvGgRecupero.setText(desGgRecupero);
		
		/* Giorni da ultimo allenamento */
		TextView tvGgDaUltimo = (TextView) v.findViewById(R.id.tvGgDaUltimo);
		String desGgDaUltimo = ggDaUltimoAllenamento + " " + mContext.getString(R.string.giorni_da_ultimo_allenamento);
		tvGgDaUltimo.setText(desGgDaUltimo);

		/* Differenza gg di recupero e gg da ultimo allenamento */
		TextView tvDifferenza = (TextView) v.findViewById(R.id.tvDifferenza);
		String differenza = "";
		
		int diff = c.getInt(c.getColumnIndex("GG_DIFF"));
		// A positive difference gets a "+" and red text; zero or negative gets green, so 3 shows
		// "+3" and -2 shows "-2".
		if (diff > 0) {
			differenza = "+"+diff;
			tvDifferenza.setTextColor(Color.RED);
		} else {
			differenza = String.valueOf(diff);
			tvDifferenza.setTextColor(Color.GREEN);
		}
		
		tvDifferenza.setText(differenza);
		
	}
	
}
