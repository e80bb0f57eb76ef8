/*
 * Converts durations between seconds and the text forms "mm:ss", "m:ss", "hh:mm:ss" and "XmYs".
 * formattaMinutiSerie, formattaMinutiEsecAll and formattaWorktime split the seconds by 60 and
 * format them through a Calendar. Minutes there wrap at 60, so 4500 seconds gives 75 minutes,
 * which rolls into the hour and shows as "15:00".
 */
package brasatec.software.gymme.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

//metodi per formattare i tempi
public class FormattaMinuti {

	//da secondi durante lo sviluppo di una serie a formato mm:ss 
	public String formattaMinutiSerie(String secDes){
		Calendar minutiRiposo = Calendar.getInstance();

		// null counts as 0 and gives "00:00". A non-numeric string throws NumberFormatException.
		if(secDes == null){secDes = "0";}
		
		SimpleDateFormat formattaMinuti = new SimpleDateFormat("mm:ss");
		
		// Fractions are truncated: 125.7 gives 2 minutes and 5 seconds, shown as "02:05".
		int minuti = (int) (Double.parseDouble(secDes)/60);
		int secondi = (int) (Double.parseDouble(secDes)%60);
		
		minutiRiposo.set(Calendar.MINUTE, minuti);
		minutiRiposo.set(Calendar.SECOND, secondi);
		
		return formattaMinuti.format(minutiRiposo.getTime());
	}
	
	public String formattaMinutiEsecAll(String minutiDes){
		Calendar minutiRiposo = Calendar.getInstance();
		
		SimpleDateFormat formattaMinuti = new SimpleDateFormat("m:ss");
		
		// The pattern "m:ss" has no leading zero on minutes: 65 seconds gives "1:05".
		int minuti = (int) Double.parseDouble(minutiDes)/60;
		int secondi = (int) (Double.parseDouble(minutiDes)%60);
		
		minutiRiposo.set(Calendar.MINUTE, minuti);
		minutiRiposo.set(Calendar.SECOND, secondi);

		return formattaMinuti.format(minutiRiposo.getTime());
	}
	
	public static String formattaWorktime(String sec){
		Calendar minutiRiposo = Calendar.getInstance();
		
		SimpleDateFormat formattaMinuti = new SimpleDateFormat("m:ss");
		
		int minuti = (int) Double.parseDouble(sec)/60;
		// The value is cast to int before the remainder is taken, which for positive input gives
		// the same seconds as formattaMinutiEsecAll.
		int secondi = (int) Double.parseDouble(sec)%60;
		
		minutiRiposo.set(Calendar.MINUTE, minuti);
		minutiRiposo.set(Calendar.SECOND, secondi);

		return formattaMinuti.format(minutiRiposo.getTime());
	}
	
	//dal salvataggio sotto forma di tempo esecuzione hh:mm:ss a secondi
	public static  String secTotWorkTime(String wt){
		String s = "0";
		
		if(wt != null && !wt.equals("")){
			String[] splitWt = wt.split(":");
			int ore = 0;
			int minuti = 0;
			int secondi = 0;
			// "1:02:03" gives 3600 + 120 + 3 = 3723, and "2:03" gives 123. Any other number of
			// parts, such as "45", leaves every term at 0 and returns "0".
			if(splitWt.length == 3){
				ore = Integer.parseInt(splitWt[0])*3600;
				minuti = Integer.parseInt(splitWt[1])*60;
				secondi = Integer.parseInt(splitWt[2]);
			}
			if(splitWt.length == 2){
				minuti = Integer.parseInt(splitWt[0])*60;
				secondi = Integer.parseInt(splitWt[1]);
			}
			
			s = String.valueOf(ore + minuti + secondi);
		}
		
		return s;
	}
	
	//durata in hh:mm:ss
	public static String durataHms(String sec)
	{
		// Only whole numbers parse here. 3723 gives "01:02:03", and hours are not capped at 24.
		// Locale.ENGLISH keeps the digits ASCII.
		int i = Integer.parseInt(sec);
		int ore = (i / 3600);
		int minuti = (i - (ore*3600)) / 60;
		int secondi = i - (ore*3600) - (minuti * 60);

		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", ore, minuti, secondi);
	}

	//durata da secondi in formato XmYs
	public static  String durataDes(String sec){
		// Neither part is padded: 125 gives "2m5s" and 60 gives "1m0s".
		int minuti = (int) Double.parseDouble(sec)/60;
		int secondi = (int) (Double.parseDouble(sec)%60);
		
		return String.valueOf(minuti) + "m" + String.valueOf(secondi) + "s";
	}

}
