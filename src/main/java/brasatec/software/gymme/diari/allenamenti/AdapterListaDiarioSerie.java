/*
 * Binds each series row of a diary exercise to a list row showing the series number, reps, weight
 * with total, kcal, any memo, and a flag for FLG_ESAURIMENTO. The cardio flag passed at
 * construction switches every row to time-based text instead of reps and weight. All visibility is
 * set in both branches, so recycled rows never keep another row's state.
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
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.FormattaMinuti;

public class AdapterListaDiarioSerie extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	Context ctx;
	private Opzioni opzioni;
	private boolean esCardio;
	private FormattaMinuti formattaMinuti;

	public AdapterListaDiarioSerie(Context context, Cursor c, boolean cardio) {
		super(context, c);
		ctx = context;
		mLayoutInflater = LayoutInflater.from(context);
		esCardio = cardio;
		opzioni = new Opzioni(ctx);
		formattaMinuti = new FormattaMinuti();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.diario_serie_lista_riga,
				parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

		String progressivoSerie = c.getString(c.getColumnIndex("PRG_SERIE"));
		String numeroRipetizioni = c.getString(c.getColumnIndex("NUM_RIP"));
		String pesoKg = c.getString(c.getColumnIndex("PESO_KG"));
		// The kcal label is built once and reused by both suggestion branches below. For example,
		// KCAL_SERIE "12" gives the kcal string followed by ":12".
		String kcal = context.getString(R.string.kcal) + ":"
				+ c.getString(c.getColumnIndex("KCAL_SERIE"));
		String suggerimento = c.getString(c.getColumnIndex("IND_VAR"));
		String pesoTot = c.getString(c.getColumnIndex("PESO_TOT"));
		String durataCardio = c.getString(c.getColumnIndex("TMP_REC"));

		TextView tvProgressivoSerie = (TextView) v
				.findViewById(R.id.tvProgressivoSerie);
		tvProgressivoSerie.setText(progressivoSerie);

		TextView tvNumeroRipetizioni = (TextView) v
				.findViewById(R.id.tvNumeroRipetizioni);
		tvNumeroRipetizioni.setText(numeroRipetizioni + " "
				+ context.getString(R.string.rip) + " x");

		TextView tvPesoKg = (TextView) v.findViewById(R.id.tvPesoKg);
		// Weight, unit and total are joined. For example, PESO_KG "20" with PESO_TOT "200" reads
		// "20" + unit + " (Tot:200)".
		tvPesoKg.setText(pesoKg + opzioni.umPeso() + " (Tot:" + pesoTot + ")");

		TextView tvSuggerimento = (TextView) v
				.findViewById(R.id.tvSuggerimento);
		// A non-empty IND_VAR memo is prefixed to the kcal text; otherwise only the kcal text is
		// shown.
		if (suggerimento != null && !suggerimento.equals("")) {
			tvSuggerimento.setText(context.getString(R.string.memo) + " "
					+ suggerimento + " - " + kcal);
		} else {
			tvSuggerimento.setText(kcal);
		}

		TextView tvEsaurimento = (TextView) v.findViewById(R.id.tvEsaurimento);

		// A FLG_ESAURIMENTO of "0" hides the label and any other value shows it; the column must
		// be non-null.
		if (c.getString(c.getColumnIndex("FLG_ESAURIMENTO")).equals("0")) {
			tvEsaurimento.setVisibility(View.GONE);
		} else {
			tvEsaurimento.setVisibility(View.VISIBLE);
		}

		if (esCardio) {

			// TMP_REC is read as the duration for series "1" and as the recovery for later series.
			// The first series prepends the duration to the suggestion text already set above, so
			// that text must be set before this step. Later series replace the suggestion and kcal
			// text entirely.
			if (progressivoSerie.equals("1")) {
				tvSuggerimento.setText(context.getString(R.string.durata) + " "
						+ formattaMinuti.formattaMinutiSerie(durataCardio) + " "
						+ tvSuggerimento.getText());
			} else {
				tvSuggerimento.setText(context.getString(R.string.recupero)
						+ " " + formattaMinuti.formattaMinutiSerie(durataCardio));
			}
			tvNumeroRipetizioni.setVisibility(View.INVISIBLE);
			tvPesoKg.setVisibility(View.INVISIBLE);
		} else {
			tvNumeroRipetizioni.setVisibility(View.VISIBLE);
			tvPesoKg.setVisibility(View.VISIBLE);
		}

	}
}
