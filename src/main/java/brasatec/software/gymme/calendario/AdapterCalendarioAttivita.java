/*
 * Feeds a month grid whose first column is Monday. refreshDays turns the month into blank strings
 * followed by "1" up to the last day, and getView colours each cell. The screen passes in the days
 * to highlight as two-digit strings through setItems, and their counts through setDatiAtt, keyed
 * the same way. refreshDays clears the highlighted days, so setItems must be called again after
 * it.
 */
package brasatec.software.gymme.calendario;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import brasatec.software.gymme.R;

/**
 * Griglia del mese per il calendario delle attivita': le colonne partono dal lunedi' e stringhe
 * vuote riempiono le celle prima del giorno 1. I giorni con elementi (setItems, giorni a due cifre)
 * sono evidenziati e mostrano il numero di attivita' che setDatiAtt associa al giorno.
 */
public class AdapterCalendarioAttivita extends BaseAdapter {

	static final int FIRST_DAY_OF_WEEK = 1;

	private Activity mContext;
	/**
	 * This is the caller's Calendar itself, not a copy, and the adapter moves it to day 1 of the
	 * month.
	 */
	private Calendar month;
	private Calendar selectedDate;
	public String[] days;
	private ArrayList<String> items = new ArrayList<String>();
	private ContentValues datiAtt = new ContentValues();

	/** idUtente: l'utente del calendario; i giorni e i conteggi li fornisce la maschera */
	public AdapterCalendarioAttivita(Activity c, Calendar monthCalendar, int idUtente) {
		mContext = c;
		month = monthCalendar;
		// copiato prima di portare il mese al giorno 1, per evidenziare il giorno scelto
		selectedDate = (Calendar) monthCalendar.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		refreshDays();
	}

	/**
	 * Pads one-digit days in place in the list passed in, so "7" becomes "07" and matches the keys
	 * getView looks up.
	 */
	public void setItems(ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}

	public void setDatiAtt(ContentValues cv) {
		this.datiAtt = cv;
	}

	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		return days[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.calendario_attivita_item, parent, false);
		}
		TextView dayView = (TextView) v.findViewById(R.id.date);
		TextView tvTesto = (TextView) v.findViewById(R.id.tvTesto);
		dayView.setText(days[position]);

		// Padded so each cell matches the two-digit form used by setItems and setDatiAtt.
		String giorno = days[position].length() == 1 ? "0" + days[position] : days[position];

		// Precedence: blank cell first, then the selected day of the selected month, then days
		// with items, then plain days.
		if (days[position].equals("")) {
			v.setBackgroundResource(0);
		} else if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
				&& month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
				&& days[position].equals(String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH)))) {
			v.setBackgroundResource(R.drawable.cassetto_calendari_oggi);
		} else if (items.contains(giorno)) {
			v.setBackgroundResource(R.drawable.list_item_background);
		} else {
			v.setBackgroundResource(R.drawable.cassetto_calendari_vuoto);
		}

		// il numero di attivita' del giorno, se ce ne sono
		Integer num = items.contains(giorno) ? datiAtt.getAsInteger(giorno) : null;
		// A missing count or 0 shows no number.
		tvTesto.setText(num != null && num > 0 ? String.valueOf(num) : "");
		return v;
	}

	/**
	 * Ricostruisce le celle del mese; svuota anche i giorni con elementi, da reimpostare con
	 * setItems.
	 */
	public void refreshDays() {
		items.clear();
		month.set(Calendar.DAY_OF_MONTH, 1);

		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// celle vuote prima del giorno 1: lunedi' 0, ..., domenica 6
		int vuote = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;

		days = new String[vuote + lastDay];
		for (int i = 0; i < vuote; i++) days[i] = "";
		for (int d = 1; d <= lastDay; d++) days[vuote + d - 1] = String.valueOf(d);
	}
}
