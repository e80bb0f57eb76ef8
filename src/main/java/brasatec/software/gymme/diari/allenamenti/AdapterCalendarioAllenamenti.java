/*
 * Supplies the day cells of a monthly training calendar. refreshDays fills days with blank padding
 * followed by day numbers, and getView turns each entry into a cell whose background and progress
 * bars depend on items and cvVolumiDurate. Both of those are keyed by two-digit day text such as
 * "07". refreshDays also empties items, so setItems and setVolumiDurate must be called again after
 * each rebuild, and before any cell for a listed day is bound.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import brasatec.software.gymme.R;

public class AdapterCalendarioAllenamenti extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the caller's Calendar, not a copy. The constructor moves it to day 1, which
	 * refreshDays needs to find the weekday the month starts on.
	 */
	private Calendar month;
	/**
	 * Cloned before the move to day 1, so it keeps the original day that getView highlights, but
	 * only while month shows the same year and month.
	 */
	private Calendar selectedDate;
	public String[] days;
	/**
	 * Equal to Calendar.SUNDAY; refreshDays uses it to push a Sunday first day into the seventh
	 * column, giving a Monday-first grid.
	 */
	static final int FIRST_DAY_OF_WEEK = 1;
	private ArrayList<String> items;
	private ContentValues cvVolumiDurate;

	public AdapterCalendarioAllenamenti(Context c, Calendar monthCalendar) {
		month = monthCalendar;
		selectedDate = (Calendar) monthCalendar.clone();
		mContext = c;
		month.set(Calendar.DAY_OF_MONTH, 1);

		this.items = new ArrayList<String>();
		refreshDays();
	}

	/**
	 * Pads one-character entries in place, so "7" becomes "07" and matches the padded day text
	 * getView looks up. The caller's list is kept, not copied, and refreshDays will clear it.
	 */
	public void setItems(ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}

	public void setVolumiDurate(ContentValues cv) {
		this.cvVolumiDurate = cv;
	}

	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a new view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendario_mensile_all_item, null);
		}
		TextView dayView = (TextView) v.findViewById(R.id.date);
		dayView.setText(days[position]);

		String date = days[position];
		if (date.length() == 1) {
			date = "0" + date;
		}
		// Only one background applies, in this priority: a blank padding cell gets none, then the
		// selected day, then a day listed in items, then the empty style.
		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundResource(0);
		} else if ((month.get(Calendar.YEAR) == selectedDate
				.get(Calendar.YEAR))
				&& (month.get(Calendar.MONTH) == selectedDate
						.get(Calendar.MONTH))
				&& (days[position].equals(selectedDate
						.get(Calendar.DAY_OF_MONTH) + ""))) {
			v.setBackgroundResource(R.drawable.cassetto_calendari_oggi);
		} else if (items.contains(date)) {
			v.setBackgroundResource(R.drawable.list_item_background);
		} else {
			v.setBackgroundResource(R.drawable.cassetto_calendari_vuoto);
		}

		String dd = (month.get(Calendar.MONTH) + 1) + "";
		if (dd.length() == 1) {
			dd = "0" + dd;
		}

		TextView tvTesto = (TextView) v.findViewById(R.id.tvTesto);
		ProgressBar pbVolumi = (ProgressBar) v.findViewById(R.id.pbVolumi);

		TextView tvDurata = (TextView) v.findViewById(R.id.tvDurata);
		ProgressBar pbDurata = (ProgressBar) v.findViewById(R.id.pbDurata);

		if (date.length() > 0 && items != null && items.contains(date)) {
			// Each listed day needs an entry "volumeProgress;volumeText;durationProgress;minutes".
			// For example "40;3200;60;75" sets the bars to 40 and 60 and shows "3200" and "75
			// min". The first and third parts must be integers.
			String[] val = cvVolumiDurate.getAsString(date).split(";");

			pbVolumi.setVisibility(View.VISIBLE);
			tvTesto.setText(val[1]);
			pbVolumi.setProgress(Integer.parseInt(val[0]));

			pbDurata.setVisibility(View.VISIBLE);
			tvDurata.setText(val[3] + " min");
			pbDurata.setProgress(Integer.parseInt(val[2]));
		} else {
			pbVolumi.setVisibility(View.INVISIBLE);
			pbDurata.setVisibility(View.INVISIBLE);
			tvTesto.setText("");
			tvDurata.setText("");
		}
		return v;
	}

	/**
	 * Array size is lastDay plus the leading blanks. A month of 30 days starting on Wednesday (4)
	 * gets 32 cells: two blanks, then "1" to "30".
	 */
	public void refreshDays() {
		items.clear();

		int lastDay = month.getActualMaximum(month.DAY_OF_MONTH);
		int firstDay = 1;
		firstDay = month.get(Calendar.DAY_OF_WEEK);

		if (firstDay == FIRST_DAY_OF_WEEK) {
			days = new String[lastDay + 6];
		} else {
			days = new String[lastDay + firstDay - 2];
		}

		int j = FIRST_DAY_OF_WEEK;

		// l'inizio dei giorni del mese principali dela settimana
		if (firstDay > 1) {
			// This writes firstDay - 1 blanks, but the fill loop below starts at j - 1 and
			// overwrites the last one. For Monday (2), days[0] is blanked and then set to "1",
			// leaving no padding.
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				days[j] = "";
			}
		} else {
			for (j = 0; j < 7 - FIRST_DAY_OF_WEEK; j++) {
				days[j] = "";
			}
			// For a Sunday start there are six blanks, and j = 7 makes the fill begin at index 6.
			j = FIRST_DAY_OF_WEEK + 6;
		}

		int dayNumber = 1;
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;
			dayNumber++;
		}
	}
}
