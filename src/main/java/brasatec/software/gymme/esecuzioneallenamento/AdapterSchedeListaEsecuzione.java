/*
 * Binds each scheda row of the cursor to esecuzione_scelta_schede_riga, showing its number,
 * description and planned duration. Rows with FLG_DONE equal to 1 get the last-done label, and the
 * row whose _id matches the scheda stored in Selezioni gets a grey background. The cursor must
 * provide _id, PRG_SCHEDA, DES_SCHEDA, TMP_DURATA_PREV_DES and FLG_DONE.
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
import brasatec.software.gymme.allenamenti.Selezioni;

/**
 * Righe delle schede dell'allenamento da scegliere per l'esecuzione. La scheda scelta (quella
 * salvata in Selezioni) e' evidenziata, l'ultima fatta (FLG_DONE = 1) e' segnata.
 */
public class AdapterSchedeListaEsecuzione extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private Selezioni selezioni;

	public AdapterSchedeListaEsecuzione(Context context, Cursor c) {
		super(context, c);
		mLayoutInflater = LayoutInflater.from(context);
		// Created once; idSelezionato is then asked on every bindView.
		selezioni = new Selezioni(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.esecuzione_scelta_schede_riga, parent, false);
	}

	@Override
	public void bindView(View v, Context ctx, Cursor c) {
		// Read once here and compared with the selected scheda below.
		int idScheda = c.getInt(c.getColumnIndex("_id"));

		TextView tvPrgScheda = (TextView) v.findViewById(R.id.tvPrgScheda);
		tvPrgScheda.setText(c.getString(c.getColumnIndex("PRG_SCHEDA")));
		TextView tvDesScheda = (TextView) v.findViewById(R.id.tvDesScheda);
		tvDesScheda.setText(c.getString(c.getColumnIndex("DES_SCHEDA")));
		TextView tvDurata = (TextView) v.findViewById(R.id.tvDurata);
		tvDurata.setText(c.getString(c.getColumnIndex("TMP_DURATA_PREV_DES")));

		// ULTIMA SCHEDA FATTA
		TextView tvUltimaFatta = (TextView) v.findViewById(R.id.tvUltimaFatta);
		// The empty text in the other branch is needed because row views are recycled and would
		// otherwise keep the label of an earlier scheda.
		if (c.getInt(c.getColumnIndex("FLG_DONE")) == 1) {
			tvUltimaFatta.setText(ctx.getString(R.string.ultima_fatta));
		} else {
			tvUltimaFatta.setText("");
		}

		// SCHEDA SCELTA: entrambi i rami impostano lo sfondo, le righe sono riciclate
		if (idScheda == selezioni.idSelezionato(Selezioni.Elemento.SCHEDA.elemento())) {
			v.setBackgroundColor(ctx.getResources().getColor(R.color.grigio_medio));
		} else {
			v.setBackgroundColor(ctx.getResources().getColor(R.color.trasparente));
		}
	}
}
