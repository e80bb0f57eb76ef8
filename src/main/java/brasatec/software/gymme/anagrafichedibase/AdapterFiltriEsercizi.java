/*
 * Binds each saved filter row to a three-line view showing name, groups and equipment. One row,
 * whose _id equals idSelezionato, gets a highlighted background. setIdSelezionato changes that id
 * and redraws the list; bindView compares each row against it.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;

/**
 * Righe della lista dei filtri salvati (FILTRI_AVANZATI): nome del filtro, gruppi e attrezzi
 * scelti. La riga del filtro selezionato e' evidenziata.
 */
public class AdapterFiltriEsercizi extends CursorAdapter {

	private LayoutInflater inflater;
	/**
	 * -1 leaves every row unhighlighted unless a row has _id -1.
	 */
	private int idSelezionato = -1;

	public AdapterFiltriEsercizi(Activity activity, Cursor c) {
		super(activity, c, false);
		inflater = LayoutInflater.from(activity);
	}

	public void setIdSelezionato(int id) {
		idSelezionato = id;
		// Forces the visible rows to rebind, so the highlight moves right away.
		notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.anag_riga_filtro, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.tvDesFiltro)).setText(cursor.getString(cursor.getColumnIndex("DES_FILTRO")));
		((TextView) view.findViewById(R.id.tvGruppiFiltro)).setText(context.getString(R.string.gruppi) + ": "
				+ testo(cursor.getString(cursor.getColumnIndex("GRUPPI_SCELTI")), context));
		((TextView) view.findViewById(R.id.tvAttrezziFiltro)).setText(context.getString(R.string.attrezzi) + ": "
				+ testo(cursor.getString(cursor.getColumnIndex("ATTREZZI_SCELTI")), context));
		boolean selezionato = cursor.getInt(cursor.getColumnIndex("_id")) == idSelezionato;
		// Both branches set a colour, because recycled views would otherwise keep the previous
		// row's highlight.
		view.setBackgroundColor(context.getResources().getColor(selezionato ? R.color.label_arancio_chiaro_tr : R.color.trasparente));
	}

	/** Un elenco vuoto vuol dire nessuna restrizione: tutti. */
	private String testo(String elenco, Context context) {
		return (elenco == null || elenco.equals("")) ? context.getString(R.string.tutti) : elenco;
	}
}
