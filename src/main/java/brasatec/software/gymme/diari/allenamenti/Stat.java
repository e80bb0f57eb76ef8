/*
 * Computes a fixed set of training-diary statistics from the DIARIO_SCHEDA table (DATA,
 * ORA_INIZIO, ORA_FINE, WORKTIME) and the DIARIO_SERIE table (NUM_RIP, PESO_TOT), and keeps them
 * as display-ready strings. The constructor runs calcola once. calcola calls one private helper
 * per figure, and each helper issues a raw SQLite query, falls back to "0" when the cursor has no
 * row, and closes the cursor before returning. The public getters only return the stored strings,
 * so a Stat is a snapshot and must be rebuilt to reflect new diary rows.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.util.FormattaMinuti;

public class Stat 
{
	/**
	 * These fields are set only by calcola, and only when the diary has at least one date.
	 * Otherwise each one keeps Java's default null, and its getter returns null.
	 */
	private String FREQ_GG ;
	private String FREQ_SETT ;
	private String RIP_MEDIE ;
	private String VOL_MEDIO ;
	private String RIP_TOT ;
	private String VOL_TOT ;
	private String GG_TOT ;
	private String GG_ALL ;
	private String GG_ALL_PERC ;
	private String DURATA_TOT ;
	private String DURATA_MEDIA ;
	private String WT_TOT ;
	private String WT_MEDIO ;
	private String SESSIONE_MAX ;
	
	public Stat (SQLiteDatabase db)
	{
		calcola (db) ;
	}
	
	public String frequenzaGiorni ()
	{
		return FREQ_GG ;
	}

	public String frequenzaSettimanale ()
	{
		return FREQ_SETT ;
	}

	public String ripMediePerSessione ()
	{
		return RIP_MEDIE ;
	}
	
	public String volumeMedioPerSessione ()
	{
		return VOL_MEDIO ;
	}
	
	public String ripetizioniTotali ()
	{
		return RIP_TOT ;
	}
	public String volumeTotale ()
	{
		return VOL_TOT ;
	}
	
	public String giorniTotali ()
	{
		return GG_TOT ;
	}
	
	public String giorniAllenamento ()
	{
		return GG_ALL ;
	}
	
	public String giorniAllenamentoPerc ()
	{
		return GG_ALL_PERC ;
	}
	
	public String durataTotale ()
	{
		return DURATA_TOT ;
	}
	
	public String durataMedia ()
	{
		return DURATA_MEDIA ;
	}
	
	public String wtTotale ()
	{
		return WT_TOT ;
	}
	
	public String wtMedio ()
	{
		return WT_MEDIO ;
	}
	
	public String sessionePiuLunga ()
	{
		return SESSIONE_MAX ;
	}
	
	private void calcola (SQLiteDatabase db)
	{
		// The five base figures are read first because the ratios below are built from them. The
		// remaining queries run only inside the guarded block.
		String schede = schedeTotali (db) ;
		String ggTrascorsi = giorniTotali (db) ;
		String settimane = settimaneTotali (db) ;
		String ripTot = ripTotali (db) ;
		String volTot = volumeTotale (db) ;
		
		// The guard compares against the "0" default that schedeTotali and giorniTotali return
		// when their cursor is empty, so the divisions by schede never run on an empty diary.
		if (!ggTrascorsi.equals ("0") && !schede.equals ("0"))
		{
			// Example with 10 distinct dates, the first one 30 days ago: frequenzaGg = 30/10 =
			// 3.0, frequenzaSett = 10/(30/7 ≈ 4.29) ≈ 2.33, and giorniAll = 10/30*100 ≈ 33.33.
			double frequenzaGg = Double.valueOf (ggTrascorsi) / Double.valueOf (schede) ;
			double frequenzaSett = Double.valueOf (schede) / Double.valueOf (settimane) ;
			double ripMedie = Double.valueOf (ripTot) / Double.valueOf (schede) ;
			double volMedio = Double.valueOf (volTot) / Double.valueOf (schede) ;
			double giorniAll = (Double.valueOf (schede) / Double.valueOf (ggTrascorsi)) * 100 ;
			
			// String.format uses the default locale, so the decimal separator follows the device
			// language, for example "2,3" rather than "2.3".
			FREQ_GG = String.format ("%.1f", frequenzaGg) ;
			FREQ_SETT = String.format ("%.1f", frequenzaSett) ;
			RIP_MEDIE = String.format ("%.0f", ripMedie) ;
			VOL_MEDIO = String.format ("%.1f", volMedio) ;
			// RIP_TOT, GG_TOT and GG_ALL keep the raw strings from the queries, without
			// formatting.
			RIP_TOT = ripTot ;
			VOL_TOT = String.format ("%.1f", Double.parseDouble (volTot)) ;
			GG_TOT = ggTrascorsi ;
			GG_ALL = schede ;
			GG_ALL_PERC = String.format ("%.2f", giorniAll) ;
			DURATA_TOT = durataTotale (db) ;
			DURATA_MEDIA = durataMedia (db) ;
			WT_TOT = worktimeTotale (db) ;
			WT_MEDIO = worktimeMedio (db) ;
			SESSIONE_MAX = FormattaMinuti.durataHms (sessioneMax (db)) + "m" ;
		}
	}
	
	private String schedeTotali (SQLiteDatabase db)
	{
		String sch = "0" ;
		// The inner DISTINCT DATA makes several rows on the same date count as one training day.
		// count() always yields exactly one row.
		Cursor c = db.rawQuery ("SELECT count() AS SCHEDE FROM (SELECT DISTINCT DATA AS SCHEDE FROM DIARIO_SCHEDA)", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			sch = c.getString (c.getColumnIndex ("SCHEDE")) ;
		}
		c.close () ;
		return sch ;
	}
	
	private String giorniTotali (SQLiteDatabase db)
	{
		String sets = "0" ;
		// Gives the days between SQLite's CURRENT_DATE (a UTC date) and the row picked by ORDER BY
		// DATA LIMIT 1. That row is the earliest one as long as DATA values sort chronologically
		// as text. The value comes from julianday arithmetic, so it is real-valued text.
		Cursor c = db.rawQuery ("SELECT JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA) AS GG, " +
				"(JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA))/7 AS SETTIMANE " +
				"FROM DIARIO_SCHEDA ORDER BY DATA LIMIT 1", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			sets = c.getString (c.getColumnIndex ("GG")) ;
		}
		c.close () ;
		return sets ;
	}
	
	private String settimaneTotali (SQLiteDatabase db)
	{
		String sch = "0" ;
		// Runs the same query as giorniTotali but reads SETTIMANE, the day count divided by 7,
		// which serves as the divisor for the weekly frequency.
		Cursor c = db.rawQuery ("SELECT JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA) AS GG, " +
				"(JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA))/7 AS SETTIMANE " +
				"FROM DIARIO_SCHEDA ORDER BY DATA LIMIT 1", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			sch = c.getString (c.getColumnIndex ("SETTIMANE")) ;
		}
		c.close () ;
	
		return sch ;
	}
	
	private String ripTotali (SQLiteDatabase db)
	{
		String rip = "0" ;
		// Sets whose NUM_RIP is an empty string are skipped. ifnull turns the NULL that sum gives
		// over no rows into 0.
		Cursor c = db.rawQuery ("SELECT ifnull(sum(NUM_RIP),0) AS RIP_TOT " +
								"FROM DIARIO_SERIE WHERE NUM_RIP <> ''", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			rip = c.getString (c.getColumnIndex ("RIP_TOT")) ;
		}
		c.close () ;
		return rip ;
	}

	private String volumeTotale (SQLiteDatabase db)
	{
		String vol = "0" ;
		// Volume is the sum of NUM_RIP times PESO_TOT, divided by 1000. Example: ten sets of 10
		// reps at 50 give 5000, which becomes 5.
		Cursor c = db.rawQuery ("SELECT ifnull(sum(NUM_RIP * PESO_TOT),0)/1000 AS VOLUME_TOT " +
				"FROM DIARIO_SERIE WHERE NUM_RIP <> ''", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			vol = c.getString (c.getColumnIndex ("VOLUME_TOT")) ;
		}
		c.close () ;
		return vol ;
	}
	
	private String worktimeTotale (SQLiteDatabase db)
	{
		String dur = "0" ;
		// WORKTIME is summed and divided by 3600.0 to get hours, rounded to one decimal. Example:
		// 9000 in total gives "2.5h".
		Cursor c = db.rawQuery ("SELECT round(sum(WORKTIME)/3600.0 ,1) AS WT_TOT " +
				"FROM DIARIO_SCHEDA", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			dur = c.getString (c.getColumnIndex ("WT_TOT")) + "h" ;
		}
		c.close () ;
		return dur ;
	}
	
	private String worktimeMedio (SQLiteDatabase db)
	{
		String dur = "0" ;
		// The per-row average of WORKTIME is divided by 60.0 to get minutes. Example: an average
		// of 2700 gives "45.0m".
		Cursor c = db.rawQuery ("SELECT round(avg(WORKTIME)/60.0 ,1) AS WT_MEDIO " +
				"FROM DIARIO_SCHEDA", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			dur = c.getString (c.getColumnIndex ("WT_MEDIO")) + "m" ; 
		}
		c.close () ;
		return dur ;
	}
	
	private String durataTotale (SQLiteDatabase db)
	{
		String dur = "0" ;
		// Both timestamps are built from the same DATA plus HH:MM times. strftime('%s') gives
		// epoch seconds, and the difference is divided by 60 for minutes and by 60.0 again for
		// hours (a whole 60 would drop the fraction: 150 minutes must give 2.5h, not 2h).
		Cursor c = db.rawQuery ("SELECT round((sum((strftime('%s',DATA || ' ' || ORA_FINE || ':00') - strftime('%s',DATA || ' ' || ORA_INIZIO || ':00')) /60))/60.0 ,1) AS DURATA_TOT " +
				"FROM DIARIO_SCHEDA", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			dur = c.getString (c.getColumnIndex ("DURATA_TOT")) + "h" ;
		}
		
		c.close () ;
		return dur ;
	}
	
	private String durataMedia (SQLiteDatabase db)
	{
		String dur = "0" ;
		// Each row's end-minus-start seconds are divided by 60 before avg runs, so the average is
		// in minutes. It is rounded to one decimal and suffixed with "m".
		Cursor c = db.rawQuery ("SELECT round(avg((strftime('%s',DATA || ' ' || ORA_FINE || ':00') - strftime('%s',DATA || ' ' || ORA_INIZIO || ':00')) /60),1) AS DURATA_MEDIA " +
				"FROM DIARIO_SCHEDA", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			dur = c.getString (c.getColumnIndex ("DURATA_MEDIA")) + "m" ; 
		}
		c.close () ;
		return dur ;
	}
	
	private String sessioneMax (SQLiteDatabase db)
	{
		String dur = "0" ;
		// The same end-minus-start expression is sorted in descending order, so LIMIT 1 returns
		// the longest session in raw seconds. calcola hands that value to
		// FormattaMinuti.durataHms.
		Cursor c = db.rawQuery ("SELECT (strftime('%s',DATA || ' ' || ORA_FINE || ':00') - strftime('%s',DATA || ' ' || ORA_INIZIO || ':00')) AS SESSIONE_MAX " +
				"FROM DIARIO_SCHEDA " +
				"ORDER BY (strftime('%s',DATA || ' ' || ORA_FINE || ':00') - strftime('%s',DATA || ' ' || ORA_INIZIO || ':00')) DESC LIMIT 1", null) ;
		if (c.getCount () > 0)
		{
			c.moveToFirst () ;
			dur = c.getString (c.getColumnIndex ("SESSIONE_MAX")) ;
		}
		c.close () ;
		return dur ;
	}
}
