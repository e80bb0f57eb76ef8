/*
 * Renders one list row per scheda from a cursor that has the columns _id, PRG_SCHEDA, DES_SCHEDA,
 * TMP_DURATA_PREV_DES and GIORNO_ALL. newView only inflates the row layout, and bindView fills it
 * from the cursor's current position. Each bind also opens a GymmeDB helper to fetch that scheda's
 * exercise count. The row whose _id equals the id that Selezioni stores for SCHEDA is drawn
 * highlighted, so the activity that sets that id and requeries moves the highlight.
 */
package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.DataFormattata;

public class AdapterListaAllenamentiSchede extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	
	private GymmeDB sqliteHelper;

	/**
	 * These hold values for the row being bound and are overwritten on every bindView call, so
	 * they mean nothing outside a single bind.
	 */
	private int idScheda;
	private String progressivo;
	private String descrizione;
	private String durataPrevista;
	private String numeroEsercizi;
	private Selezioni selezioni;
	
	public AdapterListaAllenamentiSchede(Context context, Cursor c) {
		super(context, c);
		mLayoutInflater = LayoutInflater.from(context);
		selezioni = new Selezioni(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.allenamento_schede_lista_riga, parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context ctx, Cursor c) {

		idScheda = c.getInt(c.getColumnIndex("_id"));
		progressivo = c.getString(c.getColumnIndex("PRG_SCHEDA"));
		descrizione = c.getString(c.getColumnIndex("DES_SCHEDA"));
		durataPrevista = c.getString(c.getColumnIndex("TMP_DURATA_PREV_DES"));
		
		// GIORNO_ALL is 1-based, so subtracting one gives a 0-based day index. For example, 3
		// becomes 2 for giornoDellaSettimanaLungo, while a stored 0 gives -1 and the day label is
		// hidden with GONE.
		int numGiorno = c.getInt(c.getColumnIndex("GIORNO_ALL"))-1;
		TextView tvGiorno = (TextView) v.findViewById(R.id.tvGiorno);
		if (numGiorno >= 0) {
			tvGiorno.setText(DataFormattata.giornoDellaSettimanaLungo(numGiorno,ctx));
			tvGiorno.setVisibility(TextView.VISIBLE);
		} else {
			tvGiorno.setVisibility(TextView.GONE);
		}

		// A helper is opened and closed for each bound row, so every row bind costs one
		// exercise-count query.
		sqliteHelper = new GymmeDB(ctx);
		numeroEsercizi = sqliteHelper.numeroEserciziScheda(c.getInt(c.getColumnIndex("_id")));
		sqliteHelper.close();

		TextView etDescrizioneScheda = (TextView) v.findViewById(R.id.etDescrizioneScheda);
		// Views are recycled, so a null description must clear the text or the previous row's
		// description would stay visible.
		if (descrizione != null) {
            etDescrizioneScheda.setText(descrizione);
		} else {
			etDescrizioneScheda.setText("");
		}
		
        TextView tvDurataPrevista = (TextView) v.findViewById(R.id.tvDurataPrevista);
        tvDurataPrevista.setText(durataPrevista);
		
        TextView tvNumEsercizi = (TextView) v.findViewById(R.id.tvNumEsercizi);
        tvNumEsercizi.setText(numeroEsercizi);

		TextView numScheda = (TextView) v.findViewById(R.id.numScheda);
		numScheda.setText(progressivo);
		// Both branches set all three style properties, because a recycled view that was
		// highlighted before would otherwise keep the selected colours and shadow.
		if(idScheda == selezioni.idSelezionato(Selezioni.Elemento.SCHEDA.tipo)){
			numScheda.setBackgroundColor(ctx.getResources().getColor(R.color.grigio_medio));
			numScheda.setTextColor(ctx.getResources().getColor(R.color.bianco));
			numScheda.setShadowLayer(1.5f, -3, 3, ctx.getResources().getColor(R.color.trasparenteGrigio));
		}else{
			numScheda.setBackgroundColor(ctx.getResources().getColor(R.color.grigio_chiaro));
			numScheda.setTextColor(ctx.getResources().getColor(R.color.grigio));
			numScheda.setShadowLayer(0, 0, 0, 0);
		}
	}

}
