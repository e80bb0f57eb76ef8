/*
 * Row adapter for building supersets. It reuses bindEsercizio from the parent and replaces the
 * parent's selection highlight with membership in the caller's ContentValues. The map is kept by
 * reference, so the caller's changes appear on the next rebind, which setIdSelezionato triggers
 * through notifyDataSetChanged.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import brasatec.software.gymme.R;

/**
 * Righe degli esercizi nella creazione dei superset (All2EserciziSuperset). Gli esercizi scelti
 * per la sequenza in corso (le chiavi di cv sono i loro _id) sono evidenziati; la banda colorata
 * mostra i gruppi superset gia' creati.
 */
public class AdapterAll2EserciziSuperset extends AdapterAll2Esercizi {

	private ContentValues selezionati;
	private int idSelezionato = -1;

	public AdapterAll2EserciziSuperset(Activity context, Cursor c, ContentValues cv) {
		super(context, c);
		selezionati = cv;
	}

	/**
	 * Ultimo esercizio aggiunto alla sequenza (-1 quando se ne toglie uno); le righe si ridisegnano.
	 */
	public void setIdSelezionato(int id) {
		idSelezionato = id;
		notifyDataSetChanged();
	}

	@Override
	public void bindView(View v, Context ctx, Cursor c) {
		int idEsercizio = c.getInt(c.getColumnIndex("_id"));
		bindEsercizio(v, ctx, c);
		// The keys are string ids, so the int id is converted before the lookup.
		boolean scelto = selezionati.containsKey(String.valueOf(idEsercizio));
		evidenzia((TextView) v.findViewById(R.id.tvPrgEsercizio), ctx, scelto);
		// The whole row is tinted as well. Both branches set a colour, so recycled rows are reset.
		v.setBackgroundColor(ctx.getResources().getColor(scelto ? R.color.trasparenteGrigio : R.color.trasparente));
		// The parent's "Serie" listener is not set by this bindView, and the label is hidden while
		// choosing exercises.
		v.findViewById(R.id.tvSerie).setVisibility(View.GONE);
	}
}
