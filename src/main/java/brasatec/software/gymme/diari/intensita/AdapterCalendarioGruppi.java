/*
 * Supplies the cells of a month grid. refreshDays fills days with blank strings for the leading
 * cells and then the day numbers, so a month starting on Monday gets no blank and one starting on
 * Sunday gets six. setItems supplies the days that have entries, as two-digit strings. getView
 * uses them to choose each cell's background and to load two images for that day through
 * DatiCalendarioGruppo. The cell for the day of the calendar passed to the constructor gets its
 * own background.
 */
package brasatec.software.gymme.diari.intensita;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import brasatec.software.gymme.R;

/**
 * Adapter utilizzato per il calendario
 *
 */
public class AdapterCalendarioGruppi extends BaseAdapter {
	
	static final int FIRST_DAY_OF_WEEK = 1;
	private Context mContext;
	private Calendar month;
	/**
	 * Day numbers as two-digit strings, such as "07", matched against the padded day in getView.
	 */
	private ArrayList<String> items; // controlli gg con allenamenti x ev. sottolineatura
	public String[] days;
	private Calendar selectedDate;
	private DatiCalendarioGruppo datiCalendarioGruppi;

        
	/**
	 * The clone keeps the day of the passed calendar for highlighting, while the caller's own
	 * Calendar object is then moved to day 1.
	 */
	public AdapterCalendarioGruppi(Context c, Calendar monthCalendar) {
		this.month = monthCalendar;
		this.selectedDate = (Calendar) monthCalendar.clone();
		this.mContext = c;
		this.month.set(Calendar.DAY_OF_MONTH, 1);
		
		// The list must exist before refreshDays, which clears it.
		this.items = new ArrayList<String>();
		
		refreshDays();
        
	}

	/**
	 * Pads single-character entries in place in the caller's list, so "7" becomes "07" and matches
	 * the padded date in getView.
	 */
	public void setItems(ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// create a new view for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (convertView == null) { // se non esiste una vista riutilizzabile passata come prop.
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendario_mensile_gruppi_item, null);
		}
		TextView dayView = (TextView) v.findViewById(R.id.date);
		dayView.setText(days[position]);

		// giorno a due cifre
		String date = days[position];
		// Padding lets the cell text match the entries in items and build the date key for the
		// images; blank cells stay empty.
		if (date.length() == 1) {
			date = "0" + date;
		}
		
		// set selected date
		if (days[position].equals("")) { // gg esterni al mese
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundResource(0);
		} else {
			//marca il giorno di oggi
			if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
					month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
							days[position].equals(""+selectedDate.get(Calendar.DAY_OF_MONTH))) {
				v.setBackgroundResource(R.drawable.cassetto_calendari_oggi);
			}
			//evidenzia i gg. con allenamenti
			else if (items.contains(date)) {
				v.setBackgroundResource(R.drawable.list_item_background);
			} else{
				v.setBackgroundResource(R.drawable.cassetto_calendari_vuoto);
			}			
		}
		
		// MONTH is zero-based, so index 2 becomes "03".
		String mese = "" + (month.get(Calendar.MONTH)+1);
		if (mese.length() == 1)
			mese = "0" + mese;
		
		TextView tvTesto = (TextView) v.findViewById(R.id.tvTesto);
		tvTesto.setVisibility(View.GONE);
		
		// imposta l'icona al posto del testo
		ImageView ivImmagine = (ImageView) v.findViewById(R.id.ivImmagine);
		// The key is year, two-digit month and two-digit day joined by dashes; blank cells and
		// days without entries hide the image.
		if (date.length() > 0 && items != null && items.contains(date)) {
			datiCalendarioGruppi = new DatiCalendarioGruppo(this.mContext);
			ivImmagine.setImageDrawable(datiCalendarioGruppi
					.imgGruppo("" + month.get(Calendar.YEAR)
							+ "-" + mese + "-" + date, 1));
			ivImmagine.setVisibility(View.VISIBLE);
		} else {
			ivImmagine.setVisibility(View.INVISIBLE);
		}
		
		// imposta l'icona al posto del testo (elemento 2)
		ImageView ivImmagine2 = (ImageView) v.findViewById(R.id.ivImmagine2);
		if (date.length() > 0 && items != null && items.contains(date)) {
			datiCalendarioGruppi = new DatiCalendarioGruppo(this.mContext);
			ivImmagine2.setImageDrawable(datiCalendarioGruppi
					.imgGruppo("" + month.get(Calendar.YEAR)
							+ "-" + mese + "-" + date, 2)); 
			ivImmagine2.setVisibility(View.VISIBLE);
		} else {
			ivImmagine2.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

	public void refreshDays() {
		// clear items
		items.clear();
 
		// The month is already set to day 1, so DAY_OF_WEEK gives the weekday the month starts on,
		// with Sunday as 1.
		int lastDay = this.month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = (int) month.get(Calendar.DAY_OF_WEEK);
 
		// figure size of the array
		if (firstDay == 1) {
			// A Sunday start adds six leading blanks, so a 31-day month needs 37 cells.
			days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
		}
		else {
			// For Monday to Saturday the grid has firstDay - 2 leading blanks; a Wednesday (4)
			// start of a 30-day month gives 32 cells.
			days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
		}
		
		int j;
		// populate empty days before first real day
		if (firstDay > 1) {
			// This loop writes one blank more than needed; the fill loop starts at j - 1 and
			// overwrites it with day 1.
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				days[j] = "";
			}
		} else {
			for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
				days[j] = "";
			}
			// With the six blanks at 0..5, setting j to 7 makes the fill start at index 6.
			j = FIRST_DAY_OF_WEEK * 6 + 1;
		}
		
		// populate days
		int dayNumber = 1;
		// Fills day numbers up to the end of the array, which holds exactly lastDay more cells
		// after the blanks.
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;
			dayNumber++;
		}
	}
}
