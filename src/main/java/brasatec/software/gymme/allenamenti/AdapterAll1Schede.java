/*
 * Extends the schede list adapter with its own row layout. bindView lets the superclass fill the
 * shared fields, then wires the row's "Esercizi" label. A tap reloads the scheda from the database
 * by id and starts All2Esercizi with it in EDIT mode, together with an empty Esercizio.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Righe delle schede di un allenamento in gestione completa (All1Schede). Mostra gli stessi dati
 * della lista schede (con l'evidenza della scheda selezionata) e in piu' "Esercizi", che apre gli
 * esercizi della scheda (All2Esercizi).
 */
public class AdapterAll1Schede extends AdapterListaAllenamentiSchede {

	private LayoutInflater mLayoutInflater;
	private Activity activity;

	public AdapterAll1Schede(Activity context, Cursor c) {
		super(context, c);
		activity = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.all1schede_riga, parent, false);
	}

	@Override
	public void bindView(View v, Context ctx, Cursor c) {
		super.bindView(v, ctx, c);
		// Captured as a final value, so each listener opens its own row's scheda even after the
		// cursor has moved on.
		final int idScheda = c.getInt(c.getColumnIndex("_id"));
		TextView tvEsercizi = (TextView) v.findViewById(R.id.tvEsercizi);
		tvEsercizi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				apriEsercizi(idScheda);
			}
		});
	}

	// apre gli esercizi della scheda, letta dal DB al momento del tocco
	private void apriEsercizi(int idScheda) {
		// Only the id is set before val(db), which receives the open connection. The connection
		// and helper are closed right after, before the activity starts.
		Scheda scheda = new Scheda();
		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		scheda.set_id(idScheda);
		scheda.val(db);
		db.close();
		sqliteHelper.close();
		// EDIT is set after loading, so the receiving screen treats the scheda as existing data.
		scheda.setTIPO_GESTIONE("EDIT");
		Intent i = new Intent(activity, All2Esercizi.class);
		i.putExtra("DatiScheda", scheda);
		// The exercise extra is a fresh default Esercizio.
		i.putExtra("DatiEsercizio", new Esercizio());
		activity.startActivity(i);
	}
}
