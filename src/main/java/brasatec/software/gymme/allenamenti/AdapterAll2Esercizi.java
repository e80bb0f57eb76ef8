/*
 * Cursor adapter for a scheda's exercises. bindView delegates the shared row data to
 * bindEsercizio, which the superset subclass reuses. It then highlights the progressive number of
 * the exercise that Selezioni holds as selected, and wires "Serie". The ImmagineEsercizio and
 * Selezioni helpers are created once per adapter and reused for every row. A tap on "Serie"
 * reloads the exercise from ALLENAMENTI_ESERCIZI and opens All3Serie.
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
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.ImmagineEsercizio;

/**
 * Righe degli esercizi di una scheda (All2Esercizi): progressivo (evidenziato se e' l'esercizio
 * scelto in Selezioni), immagine, descrizione, gruppo e attrezzo, serie e ripetizioni, e la banda
 * colorata del superset. "Serie" apre le serie dell'esercizio (All3Serie).
 */
public class AdapterAll2Esercizi extends CursorAdapter {

	protected LayoutInflater mLayoutInflater;
	protected Activity activity;
	private ImmagineEsercizio imgEsercizio;
	private Selezioni selezioni;

	public AdapterAll2Esercizi(Activity context, Cursor c) {
		super(context, c);
		activity = context;
		mLayoutInflater = LayoutInflater.from(context);
		imgEsercizio = new ImmagineEsercizio(context);
		selezioni = new Selezioni(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.all2esercizi_riga, parent, false);
	}

	@Override
	public void bindView(View v, Context ctx, Cursor c) {
		// Final, so the click listener keeps this row's id after the cursor moves on.
		final int idEsercizio = c.getInt(c.getColumnIndex("_id"));
		bindEsercizio(v, ctx, c);

		TextView tvPrg = (TextView) v.findViewById(R.id.tvPrgEsercizio);
		// The selection is read again on every bind, so rebinding reflects a change of selected
		// exercise.
		evidenzia(tvPrg, ctx, idEsercizio == selezioni.idSelezionato(Selezioni.Elemento.ESERCIZIO.elemento()));

		TextView tvSerie = (TextView) v.findViewById(R.id.tvSerie);
		tvSerie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				apriSerie(idEsercizio);
			}
		});
	}

	/**
	 * Dati comuni alle righe degli esercizi (anche nella lista dei superset).
	 */
	protected void bindEsercizio(View v, Context ctx, Cursor c) {
		// Columns are read by name, so the cursor must carry _id, PRG_ESER, DES_ESER, GRUPPO,
		// ATTREZZO, RISORSA and SUPERSET_WNEXT.
		int idEsercizio = c.getInt(c.getColumnIndex("_id"));
		((TextView) v.findViewById(R.id.tvPrgEsercizio)).setText(c.getString(c.getColumnIndex("PRG_ESER")));
		((TextView) v.findViewById(R.id.tvDesEsercizio)).setText(c.getString(c.getColumnIndex("DES_ESER")));
		// A null group or equipment is shown as empty text. A missing equipment leaves the group
		// followed by " - " and nothing after it.
		String gruppo = c.getString(c.getColumnIndex("GRUPPO"));
		String attrezzo = c.getString(c.getColumnIndex("ATTREZZO"));
		((TextView) v.findViewById(R.id.tvGruppoAttrezzo)).setText((gruppo == null ? "" : gruppo) + " - " + (attrezzo == null ? "" : attrezzo));
		((TextView) v.findViewById(R.id.tvSerieRip)).setText(Esercizio.desSerieRip(ctx, idEsercizio));
		((ImageView) v.findViewById(R.id.immagineEsercizio)).setImageDrawable(imgEsercizio.immagineEsercizio(c.getString(c.getColumnIndex("RISORSA"))));

		// banda colorata del gruppo superset, trasparente se l'esercizio non ne fa parte
		String sset = c.getString(c.getColumnIndex("SUPERSET_WNEXT"));
		TextView tvSuperset = (TextView) v.findViewById(R.id.tvBandaSuperset);
		// Both branches set a colour, so a recycled row never keeps another row's band.
		if (sset == null || sset.equals("")) {
			tvSuperset.setBackgroundColor(ctx.getResources().getColor(R.color.trasparente));
		} else {
			tvSuperset.setBackgroundColor(SuperSet.sfondoSset(sset, ctx));
		}
	}

	/**
	 * Both states set the background and the text colour, which resets recycled views.
	 */
	protected void evidenzia(TextView tv, Context ctx, boolean selezionato) {
		if (selezionato) {
			tv.setBackgroundColor(ctx.getResources().getColor(R.color.grigio_medio));
			tv.setTextColor(ctx.getResources().getColor(R.color.bianco));
		} else {
			tv.setBackgroundColor(ctx.getResources().getColor(R.color.grigio_chiaro));
			tv.setTextColor(ctx.getResources().getColor(R.color.grigio));
		}
	}

	// apre le serie dell'esercizio, letto dal DB al momento del tocco
	private void apriSerie(int idEsercizio) {
		// If the row no longer exists, the default Esercizio is still sent, marked EDIT.
		Esercizio eser = new Esercizio();
		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		// The id is passed as a bound parameter.
		Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id = ?", new String[] { String.valueOf(idEsercizio) });
		if (c.moveToFirst()) {
			eser.val(c);
		}
		c.close();
		db.close();
		sqliteHelper.close();
		eser.setTIPO_GESTIONE("EDIT");
		Intent i = new Intent(activity, All3Serie.class);
		i.putExtra("DatiEsercizio", eser);
		activity.startActivity(i);
	}
}
