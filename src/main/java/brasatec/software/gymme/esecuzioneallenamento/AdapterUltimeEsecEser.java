/*
 * Binds each series row of the cursor to ultime_esec_riga, with the session date, the series
 * number and repetitions with their labels, the weight with the unit from Opzioni, and the IND_VAR
 * memo. The date appears only where PRG_SERIE is the text "1". It reads as a session header only
 * when the cursor lists each session's series together.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;

/**
 * Righe delle serie registrate nel diario per un esercizio: data della sessione, serie,
 * ripetizioni, peso e memo (+/-).
 */
public class AdapterUltimeEsecEser extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private String umPeso;

	public AdapterUltimeEsecEser(Context context, Cursor c) {
		super(context, c);
		mLayoutInflater = LayoutInflater.from(context);
		// The unit is read once here, so this adapter's rows keep it even if the option changes
		// while the list is shown.
		umPeso = new Opzioni(context).umPeso();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.ultime_esec_riga, parent, false);
	}

	@Override
	public void bindView(View v, Context ctx, Cursor c) {
		TextView tvData = (TextView) v.findViewById(R.id.tvData);
		TextView tvSerie = (TextView) v.findViewById(R.id.tvSerie);
		TextView tvRipetizioni = (TextView) v.findViewById(R.id.tvRipetizioni);
		TextView tvPeso = (TextView) v.findViewById(R.id.tvPeso);
		TextView tvMemo = (TextView) v.findViewById(R.id.tvMemo);

		String prgSerie = c.getString(c.getColumnIndex("PRG_SERIE"));
		// La data compare solo sulla prima serie di ogni sessione
		if ("1".equals(prgSerie)) {
			tvData.setText(c.getString(c.getColumnIndex("DATA")));
		} else {
			// Cleared explicitly, because a recycled row would otherwise keep an earlier date.
			tvData.setText("");
		}
		tvSerie.setText(ctx.getString(R.string.serie) + " " + prgSerie);
		tvRipetizioni.setText(c.getString(c.getColumnIndex("NUM_RIP")) + " " + ctx.getString(R.string.rip));
		tvPeso.setText(c.getString(c.getColumnIndex("PESO_KG")) + " " + umPeso);
		String memo = c.getString(c.getColumnIndex("IND_VAR"));
		// A null memo is shown as an empty string.
		tvMemo.setText(memo == null ? "" : memo);
	}
}
