/*
 * Spinner adapter that pairs an icon glyph with a description. The descriptions are the
 * ArrayAdapter items, and the icons are a parallel array read by the same position. The closed
 * view and the drop-down view both go through one row builder.
 */
package brasatec.software.gymme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import brasatec.software.gymme.util.Util;

/**
 * Adapter di spinner le cui voci hanno un'icona (carattere del font icone) e una descrizione:
 * la voce i mostra icone[i] e descrizioni[i]. Con tipo 1 si vedono icona e descrizione, con
 * qualunque altro valore solo l'icona.
 */
public class AdapterIconeTtf extends ArrayAdapter<String> {

	private String[] icone;
	private int tipo;
	private LayoutInflater inflater;

	public AdapterIconeTtf(Context context, int tipo, String[] descrizioni, String[] icone) {
		super(context, R.layout.adapter_icone_ttf_riga, descrizioni);
		this.icone = icone;
		this.tipo = tipo;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return riga(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return riga(position, convertView, parent);
	}

	private View riga(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call, visibility included, to
		// clear what the previous position left behind.
		View v = convertView != null ? convertView : inflater.inflate(R.layout.adapter_icone_ttf_riga, parent, false);
		TextView tvIcona = (TextView) v.findViewById(R.id.tvIcona);
		// The icon font is applied on every bind, so freshly inflated and recycled rows look the
		// same.
		tvIcona.setTypeface(Util.fontIcone(getContext()));
		// A position past the end of icone shows an empty icon instead of throwing. For example,
		// three descriptions with two icons leave the third row without an icon.
		tvIcona.setText(position < icone.length ? icone[position] : "");
		TextView tvDescrizione = (TextView) v.findViewById(R.id.tvDescrizione);
		tvDescrizione.setText(getItem(position));
		tvDescrizione.setVisibility(tipo == 1 ? View.VISIBLE : View.GONE);
		return v;
	}
}
