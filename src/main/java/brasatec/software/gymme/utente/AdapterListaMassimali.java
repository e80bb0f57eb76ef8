/*
 * Binds a cursor over user maximums to list rows showing the equipment icon, the exercise name and
 * the weight followed by the weight unit. The unit is read once from Opzioni when the adapter is
 * built, so a unit change shows only in a new adapter. formatta is also used by
 * DialogoMassimaleUtente, both to fill its field and to build the value it saves.
 */
package brasatec.software.gymme.utente;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * Righe dei massimali dell'utente (UTENTI_MASSIMALI): icona dell'attrezzo, esercizio e peso; un
 * peso 0 e' un massimale non ancora inserito e si mostra vuoto.
 */
public class AdapterListaMassimali extends CursorAdapter {

	private String umPeso;
	private Attrezzo attrezzo = new Attrezzo();

	public AdapterListaMassimali(Activity activity, Cursor c) {
		super(activity, c, 0);
		// Read once here and reused for every row bound later.
		umPeso = new Opzioni(activity).umPeso();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.an_utente_massimali_riga, parent, false);
		((TextView) v.findViewById(R.id.tvIcona)).setTypeface(Util.fontIcone(context));
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		((TextView) view.findViewById(R.id.tvIcona)).setText(
				attrezzo.iconaTtf(context, c.getString(c.getColumnIndex("IND_TIPOATTREZZO"))));
		((TextView) view.findViewById(R.id.tvDescrizione)).setText(c.getString(c.getColumnIndex("DES_ESER")));
		// PESO is read as text and turned into a number; zero or a negative value leaves the
		// weight cell blank, otherwise 82.5 shows as 82.5 followed by the unit.
		double peso = Util.nullDoubleToZero(c.getString(c.getColumnIndex("PESO")));
		((TextView) view.findViewById(R.id.tvPeso)).setText(peso > 0 ? formatta(peso) + " " + umPeso : "");
	}

	/** 100 invece di 100.0, 82.5 resta 82.5 */
	static String formatta(double peso) {
		// A whole value is cast to long to drop the .0; any fraction keeps the default double
		// text.
		return peso == Math.floor(peso) ? String.valueOf((long) peso) : String.valueOf(peso);
	}
}
