/*
 * Binds each training-diary cursor row to a list row showing the workout, plan, date, time span,
 * calories and export state. newView only inflates the row layout, and bindView sets its contents
 * from the current cursor row. The cursor must expose every column read in bindView, otherwise
 * getColumnIndex returns -1 and reading that column fails.
 */
package brasatec.software.gymme.diari.allenamenti;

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

public class AdapterListaDiarioAllenamenti extends CursorAdapter {
	private LayoutInflater li;
	private Context ctx;

	public AdapterListaDiarioAllenamenti(Context context, Cursor c) {
		super(context, c);
		ctx = context;
		li = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = li.inflate(R.layout.diario_allenamenti_lista_riga, parent,
				false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

		String allenamento = c.getString(c.getColumnIndex("DES_ALL"));
		String scheda = c.getString(c.getColumnIndex("DES_SCHEDA"));
		String exp = c.getString(c.getColumnIndex("IND_STATO_EXPORT"));
		// The stored DATA text is converted to the device's local date format through
		// DataFormattata; a null result is shown as empty text.
		String data = c.getString(c.getColumnIndex("DATA"));
		data = DataFormattata.dataLocale(data, ctx);

		String oraInizio = c.getString(c.getColumnIndex("ORA_INIZIO"));
		String oraFine = c.getString(c.getColumnIndex("ORA_FINE"));
		String durata = c.getString(c
				.getColumnIndex("TMP_DURATA_EFFETTIVA_DES"));
		String kcal = c.getString(c.getColumnIndex("KCAL_SCHEDA"));

		TextView tvDescrizioneAllenamento = (TextView) v
				.findViewById(R.id.tvDescrizioneAllenamento);
		tvDescrizioneAllenamento.setText(allenamento);

		TextView tvDescrizioneScheda = (TextView) v
				.findViewById(R.id.tvDescrizioneScheda);
		tvDescrizioneScheda.setText(scheda);

		TextView tvEsportato = (TextView) v.findViewById(R.id.tvEsportato);
		// equals is called on the export state, so the column must be non-null. "0" marks the
		// session as new in green; any other value shows the plum "exported" label.
		if (exp.equals("0")) {
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(
					R.color.label_verde));
			tvEsportato.setText(R.string.nuovo);
		} else {
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(
					R.color.label_prugna));
			tvEsportato.setText(R.string.esportato);
		}

		TextView tvData = (TextView) v.findViewById(R.id.tvData);
		if (data != null)
			tvData.setText(data);
		else
			tvData.setText("");

		TextView tvDurata = (TextView) v.findViewById(R.id.tvDurata);
		// The text reads "start > end (duration)", where the duration text is taken as stored, not
		// computed from the two times.
		tvDurata.setText(oraInizio + " > " + oraFine + " (" + durata + ")");

		TextView tvKcal = (TextView) v.findViewById(R.id.tvKcal);
		// The kcal text goes through Util.nullDoubleToZero, and String.valueOf renders the
		// returned number.
		tvKcal.setText(String.valueOf(Util.nullDoubleToZero(kcal)));
	}
}
