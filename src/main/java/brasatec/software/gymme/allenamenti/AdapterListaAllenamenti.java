/*
 * Cursor adapter for training lists, shared by the main list and by destination pickers. bindView
 * fills each row from the cursor, using intero and testo where a column may be absent. The hosting
 * activity's intent decides whether "Apri" is shown; when shown, it starts All1Schede in EDIT mode
 * for the row's id.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;

/**
 * Righe della lista degli allenamenti (ALLENAMENTI_VIEW): descrizione, data di inizio, settimane e
 * frequenza, e il segno dell'allenamento attivo. Solo nella lista degli allenamenti (AllenamentiLista)
 * la riga offre "Apri", che porta alla gestione completa dell'allenamento (All1Schede); nelle liste
 * usate per scegliere un allenamento di destinazione (spostamento, import delle schede) il tocco
 * della riga basta.
 */
public class AdapterListaAllenamenti extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private Activity activity;

	public AdapterListaAllenamenti(Activity context, Cursor c) {
		super(context, c);
		activity = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.allenamenti_lista_riga, parent, false);
	}

	@Override
	public void bindView(View v, Context ctx, Cursor c) {
		// Final, so the "Apri" listener keeps this row's id. The weeks line below uses intero, so
		// with 8 and 3 it reads "8 " plus the lowercased weeks label, ", 3 " and the lowercased
		// frequency label, and a missing column shows 0.
		final int idAllenamento = c.getInt(c.getColumnIndex("_id"));

		((TextView) v.findViewById(R.id.tvDescrizioneAllenamento)).setText(c.getString(c.getColumnIndex("DES_ALL")));
		((TextView) v.findViewById(R.id.tvData)).setText(testo(c, "DATA_INIZ"));
		((TextView) v.findViewById(R.id.tvSettimane)).setText(intero(c, "NUM_SETT") + " " + ctx.getString(R.string.settimane).toLowerCase()
				+ ", " + intero(c, "NUM_FREQ") + " " + ctx.getString(R.string.frequenza_settimanale).toLowerCase());

		// l'allenamento attivo e' segnato in verde
		TextView tvAttivo = (TextView) v.findViewById(R.id.tvAttivo);
		// FLG_ATTIVO is read without the missing-column helper, so cursors given to this adapter
		// need that column. GONE, rather than INVISIBLE, also frees the label's space.
		tvAttivo.setVisibility(c.getInt(c.getColumnIndex("FLG_ATTIVO")) == 1 ? View.VISIBLE : View.GONE);

		TextView tvApri = (TextView) v.findViewById(R.id.tvApri);
		// la lista degli allenamenti riceve "DatiAllenamento"; le liste di scelta della
		// destinazione ricevono invece la scheda o il file da importare
		if (activity.getIntent().hasExtra("DatiAllenamento")) {
			tvApri.setVisibility(View.VISIBLE);
			tvApri.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Only the id and EDIT are set; All1Schede receives every other field at its
					// default value.
					AllenamentoDTO all = new AllenamentoDTO();
					all.set_id(idAllenamento);
					all.setTIPO_GESTIONE("EDIT");
					Intent i = new Intent(activity, All1Schede.class);
					i.putExtra("DatiAllenamento", all);
					activity.startActivity(i);
				}
			});
		} else {
			tvApri.setVisibility(View.GONE);
		}
	}

	// valore intero della colonna, 0 se la colonna manca
	private int intero(Cursor c, String colonna) {
		// getColumnIndex returns -1 for an unknown column, which is mapped to 0 here.
		int indice = c.getColumnIndex(colonna);
		return indice < 0 ? 0 : c.getInt(indice);
	}

	// valore della colonna come testo, vuoto se la colonna manca o e' nulla
	private String testo(Cursor c, String colonna) {
		int indice = c.getColumnIndex(colonna);
		// A null value is shown as an empty string rather than as the text null.
		if (indice < 0 || c.isNull(indice)) return "";
		return c.getString(indice);
	}
}
