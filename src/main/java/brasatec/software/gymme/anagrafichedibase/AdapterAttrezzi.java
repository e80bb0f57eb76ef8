/*
 * Binds each TIPI_ATTREZZO row to a single TextView inflated from anag_riga_spinner, showing
 * DES_TIPOATTREZZO. CursorAdapter takes each item's id from the cursor's _id column, so the cursor
 * must include it.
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
 * Voci dello spinner dei tipi di attrezzo (TIPI_ATTREZZO): la descrizione dell'attrezzo; l'id di
 * ogni voce e' il _id della riga.
 */
public class AdapterAttrezzi extends CursorAdapter {

	private LayoutInflater inflater;

	public AdapterAttrezzi(Activity activity, Cursor c) {
		// false turns auto-requery off; the adapter shows the cursor as given.
		super(activity, c, false);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.anag_riga_spinner, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("DES_TIPOATTREZZO")));
	}
}
