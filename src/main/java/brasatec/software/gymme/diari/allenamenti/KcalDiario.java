/*
 * Recomputes and stores the energy estimate for one diary series. ricalcoloKcalSerie first copies
 * the computed max, total load and intensity values from MASSIMALI_DIARIO into the DIARIO_SERIE
 * row with the same _id. It then reads that row back through caricaSerie and writes KCAL_SERIE,
 * using the muscle group's displacement for weight work or the body weight from
 * pesoCorporeoPerKcalCardio for cardio. Each method opens its own GymmeDB helper and closes the
 * database before returning.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import brasatec.software.gymme.db.GymmeDB;

public class KcalDiario {
	/**
	 * Ricalcolo delle kcalorie consumate dalla serie
	 * @param context
	 * @param idSerie
	 */
	public static void ricalcoloKcalSerie(Context context, int idSerie, boolean cardio, String codGruppo) {
		GymmeDB sqliteHelper;
		SQLiteDatabase db;
		// SPOSTAMENTO keeps 0.5 when codGruppo has no GRUPPI_MUSCOLARI row; the other three are
		// fixed factors of the formulas below.
		double SPOSTAMENTO = 0.5;
		double EFFICIENZA = 0.7;
		int RAPPORTO_KJ_KC= 4188;
		double METRI_AL_MINUTO = 0.132;

		//Valorizzazione dati peculiari dell'esercizio
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();
		
	    // This copy must run before caricaSerie so the PESO_TOT used by the weight formula is the
	    // refreshed value; with no matching row the stored values are left unchanged.
	    Cursor massimale= db.rawQuery("SELECT _id, MASSIMALE_CALC,PESO_TOT_CALC FROM MASSIMALI_DIARIO"
                + " WHERE _id = " + idSerie, null);	    
	    if (massimale.getCount()>0) {
	    	massimale.moveToFirst();
	    	db.execSQL("UPDATE DIARIO_SERIE SET MASSIMALE = " + massimale.getDouble(massimale.getColumnIndex("MASSIMALE_CALC")) + 
	    		", PESO_TOT = " + massimale.getDouble(massimale.getColumnIndex("PESO_TOT_CALC")) +
	    		" WHERE _id = " + massimale.getInt(massimale.getColumnIndex("_id")) );
	    }
	    massimale.close();
	    
	    Cursor inol= db.rawQuery("SELECT _id, INOL_CALC FROM MASSIMALI_DIARIO"
                + " WHERE _id = " + idSerie, null);	    
	    if (inol.getCount()>0) {
	    	inol.moveToFirst();
	    	// SQLite's Round keeps four decimals; Inol.recuperaInolEser later sums these INOL
	    	// values per exercise.
	    	db.execSQL("UPDATE DIARIO_SERIE SET INOL = Round(" + inol.getDouble(inol.getColumnIndex("INOL_CALC")) + ",4)" + 
	    		" WHERE _id = " + inol.getInt(inol.getColumnIndex("_id")) );
	    }
	    inol.close();
	    
		Cursor spostamento = db.rawQuery("SELECT SPOSTAMENTO FROM GRUPPI_MUSCOLARI"
		 	       + " WHERE COD_GRUPPO = ?" , new String[]{String.valueOf(codGruppo)});
				  if (spostamento.getCount()>0) {
				  spostamento.moveToFirst();
				  SPOSTAMENTO = spostamento.getDouble(spostamento.getColumnIndex("SPOSTAMENTO"));
				  }
						
		spostamento.close();
		
		//calcolo kcal dispendio per serie
		double DISPENDIOKCAL=0;
		// The cursor arrives already positioned on the series row and is closed after the update
		// below.
		Cursor serieCur = caricaSerie(context, idSerie);
		if (cardio) {
						// Cardio: TMP_RIP × 0.132 × body weight, e.g. 30 × 0.132 × 60 = 237.6;
						// TMP_RIP is parsed from text, so a null value throws.
						DISPENDIOKCAL = Double.parseDouble(serieCur.getString(
										serieCur.getColumnIndex("TMP_RIP")))
										* METRI_AL_MINUTO
										* pesoCorporeoPerKcalCardio(context);									
		} else {
						double pesoTotaleSpostato = serieCur.getDouble(serieCur.getColumnIndex("PESO_TOT"));
						// Weight work: reps × load × 2 × displacement × 9.8 / 4188 / 0.7, e.g. 10
						// reps, load 100, displacement 0.5 gives 9800 / 4188 / 0.7 ≈ 3.34.
						DISPENDIOKCAL = (Double.parseDouble(serieCur.getString(
						serieCur.getColumnIndex("NUM_RIP"))))
						* pesoTotaleSpostato
	    	            * 2
	    	            * SPOSTAMENTO
    	                * 9.8
						/ RAPPORTO_KJ_KC
						/ EFFICIENZA;

		}		
        // Locale.ENGLISH keeps '.' as the decimal separator so parseDouble succeeds and the SQL
        // literal is valid; 3.34 is stored as 3.3.
        db.execSQL("UPDATE DIARIO_SERIE SET KCAL_SERIE = "
                        + Double.parseDouble(String.format(Locale.ENGLISH,"%.1f",DISPENDIOKCAL))
                        + " WHERE _id =" + idSerie);
	    serieCur.close();
	    db.close();
	    sqliteHelper.close();		  			
	}

	/**
	 * Recupero i dati della singola serie
	 * @param context
	 * @param idSerie
	 * @return cursore posizionato sulla serie
	 */
	public static Cursor caricaSerie(Context context, int idSerie) {
		GymmeDB sqliteHelper;
		SQLiteDatabase db;
		//recupero i dati della serie
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();
		
		Cursor cursorSerie= db.rawQuery("SELECT *  FROM DIARIO_SERIE"
				                  + " WHERE _id = " + idSerie, null);
		// The cursor is returned positioned on the first row, and the caller must close it.
		cursorSerie.moveToFirst();
		db.close();
	    sqliteHelper.close();
	    return cursorSerie;                	 
					
	}
	
	/**
	 * Recupero il peso corporeo più recente per il calcolo delle kcalorie
	 * @param context
	 * @return double pesoCorporeo
	 */
	public static double pesoCorporeoPerKcalCardio(Context context) {
		GymmeDB sqliteHelper;
		SQLiteDatabase db;
		//recupero il peso piu' recente dell'utente
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();
	    double PESO = 60;
		
		Cursor DiarioPeso= db.rawQuery("SELECT * FROM DIARIO_PESO"
                + " ORDER BY DATA DESC", null);
		// Only the newest DIARIO_PESO entry counts: if its PESO is not positive the result stays
		// 60 and the fallback below is not tried.
		if (DiarioPeso.getCount()>0) {
	    	  DiarioPeso.moveToFirst();
	    	  if(DiarioPeso.getDouble(DiarioPeso.getColumnIndex("PESO"))>0) {
	    			PESO=DiarioPeso.getDouble(DiarioPeso.getColumnIndex("PESO"));
	    	    }
    		}
		else {
			// This is reached only when DIARIO_PESO is empty; the first matching row is used if
			// its parsed value is positive, and a null value throws.
			Cursor pesoTrazioni= db.rawQuery("SELECT VAL_MASSA_AGGIUNTIVA FROM SEGNAPESO_UTENTI "
                    + "WHERE IND_TIPOATTREZZO ='5'", null);
			if (pesoTrazioni.getCount()>0) {
		    	  pesoTrazioni.moveToFirst();
		    	  if(Double.parseDouble(pesoTrazioni.getString(
			    	    	    		pesoTrazioni.getColumnIndex("VAL_MASSA_AGGIUNTIVA")))>0) {
		    			PESO = Double.parseDouble(pesoTrazioni.getString(
		    	    	    		pesoTrazioni.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
		    	    }
		    	 }
			pesoTrazioni.close();			
		}
	    DiarioPeso.close();
		db.close();
	    sqliteHelper.close();
	    return PESO;                	 
					
		
	}

}
