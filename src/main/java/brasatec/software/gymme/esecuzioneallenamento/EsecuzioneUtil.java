package brasatec.software.gymme.esecuzioneallenamento;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.preferences.Opzioni;

/**
 * Classe che contiene dei metodi di utilita' per effettuare cosi' operazioni di utilizzo a diverse schermate
 *
 */
public class EsecuzioneUtil {
	
	/**
	 * Metodo che formatta il tempo di recupero da secondi a formato minuti
	 */
	public static String formattaMinutiRecupero(String sec){
		// Converts seconds to "mm:ss". The cast binds before the division, so the minutes use
		// integer division: "125" gives 2 and 5, shown as "02:05", and a fractional part is
		// dropped. From 3600 seconds upward the extra minutes carry into the hour, which is not
		// printed. For example, 4500 seconds shows as "15:00". Null or non-numeric input throws.
		String FORMATO_RECUPERO = "mm:ss";
		
		Calendar calendarMinuti = Calendar.getInstance();
		SimpleDateFormat formattaMinuti = new SimpleDateFormat(FORMATO_RECUPERO);
		
		int m = (int) Double.parseDouble(sec) / 60;
	    int s = (int) (Double.parseDouble(sec) % 60);
		
		calendarMinuti.set(Calendar.MINUTE, m);
		calendarMinuti.set(Calendar.SECOND, s);
		
		return formattaMinuti.format(calendarMinuti.getTime());
	}

	/**
	 * Metodo che aggiorna il VAL_PASSO di quell'esercizio, sia su ALLENAMENTI_ESERCIZI che sulle sue serie
	 */
	public static void updatePassoEsercizioInEsecuzione(SQLiteDatabase db, int idEser, String valPasso){
		//update nella tabella esercizi
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET VAL_PASSO = ? WHERE _id = "+  idEser, new Object[]{valPasso});
		//update nella tabella serie
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET VAL_PASSO = ? WHERE _id_esercizio = "+  idEser, new Object[]{valPasso});
	}
	
	/**
	 * Metodo che aggiorna il TMP_REC di quell'esercizio, sia su ALLENAMENTI_ESERCIZI che sulle sue serie
	 */
	public static void updateRecuperoEsercizioInEsecuzione(SQLiteDatabase db, int idEser, String recupero){
		//update nella tabella esercizi
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET TMP_REC = ? WHERE _id = "+  idEser, new Object[]{recupero});
		//update nella tabella serie
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = ? WHERE _id_esercizio = "+  idEser, new Object[]{recupero});
	}
	
	/**
	 * Metodo che aggiorna il VAL_PESO_ASTA di quell'esercizio in ALLENAMENTI_ESERCIZI
	 */
	public static void updateAstaEsercizioInEsecuzione(SQLiteDatabase db, int idEser, String pesoAsta){
		//update nella tabella esercizi
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET VAL_PESO_ASTA = ? WHERE _id = "+  idEser, new Object[]{pesoAsta});
	}
	
	/**
	 * Metodo che aggiorna lo VAL_MASSA_AGGIUNTIVA di quell'esercizio in ALLENAMENTI_ESERCIZI
	 */
	public static void updateMassaEsercizioInEsecuzione(SQLiteDatabase db, int idEser, String pesoMassa){
		//update nella tabella esercizi
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET VAL_MASSA_AGGIUNTIVA = ? WHERE _id = "+  idEser, new Object[]{pesoMassa});
	}
	
	/**
	 * Metodo che segna come fatto l'esercizio
	 */
	public static void segnaFattoSuEsercizio(SQLiteDatabase db, int idEser){
		//update nella tabella esercizi
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = 1 WHERE _id =" + idEser + " AND FLG_DONE = 0");
	}
	
	/**
	 * Metodo che segna come fatto serie ed esercizio
	 */
	public static void segnaFattoSuTuttoEsercizio(SQLiteDatabase db, int idEser){
		//update nella tabella esercizi
		segnaFattoSuEsercizio(db, idEser);
		//update nella tabella serie
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE _id_esercizio = " + idEser + " AND FLG_DONE = 0");
	}
	
	/**
	 * Calcola la durata, in secondi, di tutte le serie ancora da eseguire nella scheda e dei loro recuperi
	 * @return quanto manca per finire l'allenamento, in secondi
	 */
	public static int calcolaOraFinePrevista(SQLiteDatabase db, Context ctx, Esercizio esercizio){
        // The result is the remaining rest time plus the remaining repetitions times the average
        // seconds per repetition. For example, rests of 90+90+60 and 30 reps at 3 s each give
        // 240+90 = 330 s. Only the first group is read. The result is 0 when no series is pending.
        int durataSec = 0;
        int sommaRecuperiResiduiSec;
        int sommaRipetizioniResidue;
    	
    	Cursor c = db.rawQuery("SELECT Sum(TMP_REC) AS SOMMA_RECUPERI, Sum(NUM_RIP) AS SOMMA_RIPETIZIONI FROM ALLENAMENTI_SERIE WHERE FLG_DONE = 0 GROUP BY _id_all, _id_scheda HAVING _id_scheda = "+esercizio.get_id_scheda(),null);
        if (c.getCount()>0){
        	c.moveToFirst();
        	sommaRecuperiResiduiSec = c.getInt(c.getColumnIndex("SOMMA_RECUPERI"));
        	sommaRipetizioniResidue = c.getInt(c.getColumnIndex("SOMMA_RIPETIZIONI")) * Opzioni.secondiMediPerRipetizione();
        	durataSec = sommaRecuperiResiduiSec+sommaRipetizioniResidue;
        }
        c.close();
        return durataSec;
	}
	
	
	/**
	 * Resetta tutti i flag fatto di serie e esercizio per quell'allenamento
	 */
	public static void resettaFlagFatto(SQLiteDatabase db, int idAll){
        // Reopens the exercises and series of one workout so it can be done again. Rows already at
        // 0 are left untouched.
        db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = 0 WHERE FLG_DONE = 1 AND _id_all = " + idAll);
        db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 0 WHERE FLG_DONE = 1 AND _id_all = " + idAll);
	}
	
	
	/**
	 * Metodo che restituisce il valore del campo TMP_REC dell'ultima serie di un esercizio
	 */
	public static String recuperoUltimaSerie(SQLiteDatabase db, int idEser){
		// The last series is the one with the highest PRG_SERIE. If the exercise has no series,
		// the result is "0".
		final String SQL_QUERY_RECUPERO = "SELECT TMP_REC FROM ALLENAMENTI_SERIE WHERE _id_esercizio = "+idEser+" ORDER BY PRG_SERIE DESC LIMIT 1";
		String recuperoUltima = "0";
		int righe;
		
		Cursor c = db.rawQuery(SQL_QUERY_RECUPERO, null);
		
        righe = c.getCount();
        if (righe > 0){
            c.moveToFirst();
            recuperoUltima = c.getString(c.getColumnIndex("TMP_REC"));
        }
        c.close();
        
        return recuperoUltima;
	}
	
	
	/**
	 * Metodo che aggiorna il tempo di recupero residuo all'ultima serie di un esercizio
	 * @param tmp tempo di recupero da salvare
	 */
	public static void updateRecUltimaSerie(SQLiteDatabase db, int idEser, String tmp){
		final String SQL_QUERY_ULTIMA_SERIE = "SELECT _id FROM ALLENAMENTI_SERIE WHERE _id_esercizio = "+idEser+" ORDER BY PRG_SERIE DESC LIMIT 1";
		int righe;
		// -1 means no series was found, and in that case nothing is written.
		int idUltimaSerie = -1;
		
		Cursor c = db.rawQuery(SQL_QUERY_ULTIMA_SERIE, null);
		
        righe = c.getCount();
        if (righe > 0){
            c.moveToFirst();
            idUltimaSerie = c.getInt(c.getColumnIndex("_id"));
        }
        if (idUltimaSerie>-1){
        	db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = ? WHERE _id = "+  idUltimaSerie, new Object[]{tmp});
        }
        c.close();
	}
	
	
	
	/**
	 * Recupera l'ora di fine prevista dell'allenamento per la scheda
	 */
	
	public static String oraFinePrevista(SQLiteDatabase db, Context ctx, int idScheda){
        // Adds the remaining duration, computed as in calcolaOraFinePrevista, to the current time.
        // For example, 18:40 plus 330 s gives "18:45". Times past midnight wrap, because only
        // HH:mm is printed.
        int durataSec = 0;
        
        String FORMATO_ORA = "HH:mm";
    	
        Cursor c = db.rawQuery("SELECT ALLENAMENTI_SERIE.PRG_ALL, ALLENAMENTI_SERIE.PRG_SCHEDA, Sum(ALLENAMENTI_SERIE.TMP_REC) AS SOMMA_RECUPERI, Sum(ALLENAMENTI_SERIE.NUM_RIP) AS SOMMA_RIPETIZIONI" + 
        		" FROM ALLENAMENTI_SERIE" +
        		" WHERE ALLENAMENTI_SERIE.FLG_DONE = 0" +
        		" GROUP BY _id_all, _id_scheda" +
        		" HAVING _id_scheda = "+idScheda, null);
        		
        if (c.getCount()>0){
        	c.moveToFirst();

        	int sommaRecuperiResiduiSec = c.getInt(c.getColumnIndex("SOMMA_RECUPERI"));
        	int sommaRipetizioniResidue = c.getInt(c.getColumnIndex("SOMMA_RIPETIZIONI")) * Opzioni.secondiMediPerRipetizione();
        	
        	durataSec = sommaRecuperiResiduiSec+sommaRipetizioniResidue;
            
        }
        
        c.close();
        
        Calendar oraFineCal = Calendar.getInstance();
        oraFineCal.add(Calendar.SECOND, durataSec);
        
        
        SimpleDateFormat formattaData = new SimpleDateFormat(FORMATO_ORA);
        
        return formattaData.format(oraFineCal.getTime()).toString();
		
	}
	
	/**
	 * Metodo che calcola quante serie ci sono in totale per quella scheda
	 * @return serie totali della scheda
	 */
	public static int serieTotaliScheda(SQLiteDatabase db, int idScheda){
		// The count comes from the cursor's row count, so every series of the plan is one row.
		Cursor c = db.rawQuery("SELECT _ID FROM ALLENAMENTI_SERIE WHERE _id_scheda = "+idScheda, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Metodo che calcola quante serie della scheda sono state fatte, ossia impostate a 1 FLG_DONE
	 * @return serie fatte della scheda
	 */
	public static int serieFatteScheda(SQLiteDatabase db, int idScheda){
		// Counts the series with FLG_DONE = 1. Together with serieTotaliScheda it gives the
		// progress through the plan.
		Cursor c = db.rawQuery("SELECT _ID FROM ALLENAMENTI_SERIE WHERE FLG_DONE= '1' AND _id_scheda = "+idScheda, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
}
