/*
 * Estimates kilocalories for every set of one workout exercise, stores them, and sums the stored
 * values per workout card. ricalcolo opens the database, loads the exercise row and its sets into
 * field cursors, computes each set's value and writes it to KCAL_SERIE, then closes cursors and
 * connection through chiudi. The private helpers use that same db field, so they only work inside
 * ricalcolo. kcalAttuali opens and closes its own connection.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import brasatec.software.gymme.db.GymmeDB;

public class Kcal {
	private Double pesoMassaAggiuntiva=0.0;
	private Double moltiplicatorePeso=0.0;
	private Double pesoAsta=0.0;
	private Double pesoTotaleSpostato=0.0;
	private Double kcalSerie=0.0;
	/**
	 * Travel per repetition used when the muscle group has no SPOSTAMENTO row; each value found
	 * replaces it, so a missing group reuses the last one found, or 0.5 on a fresh instance.
	 */
	private Double spostamento=0.5;
	private Double efficienza=0.7;
	private int RAPPORTO_KJ_KC=4188;
	private final Double KM_AL_MINUTO=.132;

		private GymmeDB sqliteHelper; 
		private SQLiteDatabase db;
		Cursor cEser;
		Cursor cSerie;
		public Kcal(Context ctx) {
			this.ctx=ctx;
		}
		
		private Context ctx;
		private boolean cardio = false;
		
		public void ricalcolo (int idEsercizio, String codGruppo){
			sqliteHelper = new GymmeDB(ctx);
			db = sqliteHelper.getWritableDatabase();
		    caricaEsercizio(idEsercizio);
		    caricaSerie(idEsercizio);
		    
		    // Positions run from 0 to count-1; with no sets nothing is written, but chiudi still
		    // runs.
		    for(int contatore =1;contatore <= cSerie.getCount();contatore++){
		    	cSerie.moveToPosition(contatore-1);
		    	
		    	if(cardio){
		    		// per il cardio si conteggia solo la prima serie
		    		if(cSerie.getInt(cSerie.getColumnIndex("PRG_SERIE"))==1){
		    			// Only set 1 counts: TMP_REC seconds become minutes, times KM_AL_MINUTO
		    			// and body weight, so 1800 s at 70 kg gives 30*0.132*70 = 277.2.
		    			kcalSerie=(Double.parseDouble(cSerie.getString(cSerie.getColumnIndex("TMP_REC")))/60 )* KM_AL_MINUTO *pesoCorporeoPerKcalCardio();
		    		}else{
		    			kcalSerie=0.0;
		    		}
		    	}else{
		    		pesoTotaleSpostato=cSerie.getDouble(cSerie.getColumnIndex("PESO_KG"))*moltiplicatorePeso + pesoAsta + pesoMassaAggiuntiva;
		    		// Load times repetitions times 2 times travel times 9.8, divided by
		    		// RAPPORTO_KJ_KC and efficienza: PESO_KG 20, multiplier 2, bar 10 and mass 0
		    		// give 50 kg, and with 10 reps and travel 0.5 that is 4900/4188/0.7 ≈ 1.67.
		    		kcalSerie= pesoTotaleSpostato* Double.parseDouble(cSerie.getString(cSerie.getColumnIndex("NUM_RIP")))*2*spostamentoGruppo(codGruppo)*9.8/RAPPORTO_KJ_KC/efficienza;
		    	}
				// Rounds to one decimal; Locale.ENGLISH keeps a dot separator so that parseDouble
				// and the SQL literal accept it, so 1.6714 is stored as 1.7.
				db.execSQL("UPDATE ALLENAMENTI_SERIE SET KCAL_SERIE = " + Double.parseDouble(String.format(Locale.ENGLISH, "%.1f",kcalSerie)) + " WHERE _id =" + cSerie.getInt(cSerie.getColumnIndex("_id")));
		    }
		    chiudi();
		}
		
		private double spostamentoGruppo(String codGruppo){

			Cursor c = db.rawQuery("SELECT SPOSTAMENTO FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO = ?", new String[]{String.valueOf(codGruppo)});
			if(c.getCount()>0){
				c.moveToFirst();
				spostamento=c.getDouble(c.getColumnIndex("SPOSTAMENTO"));
			}
			c.close();
			
			return spostamento;
		}
		
		private void caricaEsercizio(int idEsercizio){
			
			cEser = db.rawQuery("SELECT * " + " FROM ALLENAMENTI_ESERCIZI WHERE _id = " + idEsercizio, null);

			if (cEser.getCount() > 0) {
				cEser.moveToFirst();
				pesoMassaAggiuntiva= Double.parseDouble(cEser.getString(cEser.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
				moltiplicatorePeso =Double.parseDouble(cEser.getString(cEser.getColumnIndex("VAL_MOLT_PESO")));
				pesoAsta=Double.parseDouble(cEser.getString(cEser.getColumnIndex("VAL_PESO_ASTA")));
				// Only tipo attrezzo "6" switches the set loop to the time-based cardio formula.
				if (cEser.getString(cEser.getColumnIndex("IND_TIPOATTREZZO")).equals("6")){
					cardio=true;
				}else{
					cardio=false;
				}
				
			}

		}
		private void caricaSerie(int idEsercizio){
			
			cSerie = db.rawQuery("SELECT * " + " FROM ALLENAMENTI_SERIE WHERE _id_esercizio = " + idEsercizio, null);

			if (cSerie.getCount() > 0) {
				cSerie.moveToFirst();
			}
		}
		
		private void chiudi(){
			cEser.close();
			cSerie.close();
			db.close();
	        sqliteHelper.close();
	        
		}
		
	    /**
	     * Starts from 60 kg and takes the newest DIARIO_PESO weight if it is positive. Only when
	     * that table is empty does it fall back to the first SEGNAPESO_UTENTI row with tipo
	     * attrezzo '5', if its mass is positive, so a newest weight of 0 keeps 60.
	     */
	    private double pesoCorporeoPerKcalCardio(){
	    	double peso = 60;
		    Cursor c;

	    	c = db.rawQuery("SELECT * FROM DIARIO_PESO ORDER BY DATA DESC", null);
	    	
	    	if(c.getCount()>0){
	    		c.moveToFirst();
	    		if (c.getDouble(c.getColumnIndex("PESO"))>0){
	    			peso = c.getDouble(c.getColumnIndex("PESO"));
	    		}
	    	}else{
	    		Cursor pesoTrazioni = db.rawQuery("SELECT VAL_MASSA_AGGIUNTIVA FROM SEGNAPESO_UTENTI WHERE IND_TIPOATTREZZO ='5'", null);
	    		if (pesoTrazioni.getCount()>0){
	    			pesoTrazioni.moveToFirst();
	    			if(Double.parseDouble(pesoTrazioni.getString(pesoTrazioni.getColumnIndex("VAL_MASSA_AGGIUNTIVA")))>0){
	    				peso=Double.parseDouble(pesoTrazioni.getString(pesoTrazioni.getColumnIndex("VAL_MASSA_AGGIUNTIVA")));
	    			}
	    		}
	    		pesoTrazioni.close();
	    	}
	    	c.close();
    		return peso;
	    }
	    
		public String kcalAttuali(int idScheda){
			sqliteHelper = new GymmeDB(ctx);
			db = sqliteHelper.getWritableDatabase();
			String s="0 Kcal";
			Cursor cur = db.rawQuery("SELECT round(sum(KCAL_SERIE),1) AS KCAL FROM ALLENAMENTI_SERIE "
					+ "WHERE FLG_DONE = '1' "
					+ "AND _id_scheda = "+idScheda,null);

			// The aggregate query returns one row even with no done sets, but sum is then NULL, so
			// the default "0 Kcal" is kept.
			if (cur.getCount()>0){
				cur.moveToFirst();

				if(cur.getString(cur.getColumnIndex("KCAL")) != null){
					s=cur.getString(cur.getColumnIndex("KCAL"))+" Kcal";
				}
			}
			cur.close();
			db.close();
			sqliteHelper.close();
			return s;
		}
}
