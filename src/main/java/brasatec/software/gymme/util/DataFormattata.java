/*
 * Converts dates and times between stored text ("year-month-day", "hour:minute") and display or
 * SQL strings. Text is first parsed into a Calendar by dataStringToCalendar or
 * oraStringToCalendar. It is then formatted with a SimpleDateFormat whose pattern comes from an
 * app string resource, so the output follows those resources and the device locale. Fields the
 * input does not give keep the values of the current moment.
 */
package brasatec.software.gymme.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.R;

//metodi statici per formattazione delle date secondo vari formati
public class DataFormattata {

	//dalla data arrivo sotto forma di anno-mese-giorno da arrivare in formato giorno/mese/anno locale
	public static String dataLocale(String data, Context context)
	{
		String valore = "";
		
		String f = context.getResources().getString(R.string.FormatData);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		// An empty input must skip parsing: dataStringToCalendar would fail on the first part,
		// catch the error and hand back today's date.
		if(!data.equals("")){
			valore = formattaData.format(dataStringToCalendar(data).getTime()).toString();
		}
	
		return valore;
	}
	
	public static String dataLetterale(String data, Context context)
	{
		String valore = "";
		
		String f = context.getResources().getString(R.string.FormatDataLetteraleLungo);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		if(!data.equals("")){
			valore = formattaData.format(dataStringToCalendar(data).getTime()).toString();
		}
	
		return valore;
	}
		
	//dalla data sotto forma di anno-mese-giorno verso la data in formato SQL
	public static String dataSQL(String data, Context context)
	{
		String valore = "";
		
		String f = context.getResources().getString(R.string.FormatDataSQL);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		
		// The same empty-input guard is used here, so "" maps to "" rather than to today's date in
		// SQL form.
		if(!data.equals("")){
			valore = formattaData.format(dataStringToCalendar(data).getTime()).toString();
		}
	
		return valore;
	}
	
	//dalla data sotto forma di calendario ad una formattata secondo il formato SQL
	public static String dataSQL(Calendar cal, Context context)
	{
		String f = context.getResources().getString(R.string.FormatDataSQL);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		// This overload formats a Calendar as it is. ExportCsv uses it to put the current date
		// into file names.
		return formattaData.format(cal.getTime()).toString();
	}
	
	public static String oraBackup(Calendar cal, Context context)
	{
		String f = context.getResources().getString(R.string.ora_backup);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		return formattaData.format(cal.getTime()).toString();
	}
	
	public static String ora(Calendar cal, Context context)
	{
		String f = context.getResources().getString(R.string.ora24);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		return formattaData.format(cal.getTime()).toString();
	}
	
	public static String oraLocale(String ora, Context context)
	{
		String f = context.getResources().getString(R.string.ora_locale);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		// The time text goes through oraStringToCalendar, so it must hold two numeric parts
		// separated by ':', or an exception escapes.
		return formattaData.format(oraStringToCalendar(ora).getTime()).toString();
	}


	
	public static Calendar dataStringToCalendar(String data)
	{
		// The parts are read in year, month, day order. The text month is 1-based and Calendar's
		// is 0-based, hence the -1: text month 3 becomes Calendar month 2. Fewer than three parts
		// throws ArrayIndexOutOfBoundsException, which is not caught.
		String[] dataSplit = data.split("-");
		Calendar calendar = Calendar.getInstance();
		
		try{
			calendar.set(Calendar.YEAR, Integer.parseInt(dataSplit[0]));
			calendar.set(Calendar.MONTH, Integer.parseInt(dataSplit[1])-1);
			calendar.set(Calendar.DATE , Integer.parseInt(dataSplit[2]));
		}catch(NumberFormatException nfe){
			
			
		}
    
		return calendar;
	}

		
	public static Calendar oraStringToCalendar(String ora)
	{
		String[] dataSplit = ora.split(":");
		Calendar calendar = Calendar.getInstance();
		
    	calendar.set(Calendar.HOUR , Integer.parseInt(dataSplit[0]));
    	// HOUR_OF_DAY is set after HOUR, so it takes precedence and "14:30" yields 14:30 on a
    	// 24-hour basis. Bad or missing parts throw here, because nothing is caught.
    	calendar.set(Calendar.HOUR_OF_DAY , Integer.parseInt(dataSplit[0]));
    	calendar.set(Calendar.MINUTE , Integer.parseInt(dataSplit[1]));
    		
		return calendar;
	}
	
	
	public static String giornoDellaSettimana(int giorno, Context context)
	{
		Calendar c = Calendar.getInstance();
		// A fixed reference day (Calendar months are 0-based) makes the weekday depend only on
		// giorno. Each step of 1 moves one weekday, so giorno 0 and 7 give the same name.
		c.set(2011, 7, 1, 0, 0, 0);
		c.add(Calendar.DATE, giorno);
		
	
		String f = context.getResources().getString(R.string.FormatGiornoSettimanaBreve);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		return formattaData.format(c.getTime()).toString();
	}
	
	public static String giornoDellaSettimanaLungo(int giorno, Context context)
	{
		Calendar c = Calendar.getInstance();
		// The same fixed reference day is used as in giornoDellaSettimana, but the result is
		// formatted with the long weekday pattern.
		c.set(2011, 7, 1, 0, 0, 0);
		c.add(Calendar.DATE, giorno);
		
	
		String f = context.getResources().getString(R.string.FormatGiornoSettimanaLungo);
		SimpleDateFormat formattaData = new SimpleDateFormat(f);
		return formattaData.format(c.getTime()).toString();
	}
}
