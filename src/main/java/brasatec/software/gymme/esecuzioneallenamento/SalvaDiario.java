/*
 * Copies a finished workout card into the diary tables. The constructor opens a writable
 * connection that every later call uses. inserisceDiarioScheda must run first: it creates the
 * uuidDiario that links the DIARIO_SCHEDA row to the exercise and set rows copied by
 * inserisceDiarioEsercizi and inserisceDiarioSerie, and that the recalculation and performance
 * steps filter on. Without it, uuidDiario.toString() throws. Only rows flagged FLG_DONE='1' are
 * copied, and chiudi closes the connection.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.EsercizioDiario;

public class SalvaDiario {
	private AllenamentoDTO all;
	private Scheda scheda=new Scheda();
	private Context ctx;
	private GymmeDB sqliteHelper; 
	private SQLiteDatabase db;
	/**
	 * Regenerated on each inserisceDiarioScheda call, so a second call starts a separate diary
	 * entry.
	 */
	private UUID uuidDiario;
	private String FORMATO_ORA = "HH:mm"; 
    private SimpleDateFormat formattaData;
	private Calendar oraInizio;
	private String notaDiario="";
	
	public SalvaDiario(Context ctx, AllenamentoDTO all, Scheda scheda, Calendar oraInizio, String notaDiario){
		this.ctx= ctx;
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();
		this.all = all;
		this.scheda = scheda;
		this.oraInizio=oraInizio;
		this.notaDiario=notaDiario;

	}
	public void inserisceDiarioScheda(){
	    uuidDiario=UUID.randomUUID();
	    // Start and end are stored as hours and minutes only, as in "09:05" and "10:20". The day
	    // comes from scheda.getDATA(), and ORA_FINE is the moment this method runs.
	    formattaData = new SimpleDateFormat(FORMATO_ORA); 
	    Calendar oraAttuale = Calendar.getInstance();
	    ContentValues cv = new ContentValues();
	    cv.put("_id_all", all.get_id());
	    cv.put("PRG_DIARIO", uuidDiario.toString());
	    cv.put("PRG_SCHEDA", scheda.getPRG_SCHEDA());
	    cv.put("DES_ALL", all.getDES_ALL());
		cv.put("DES_SCHEDA", scheda.getDES_SCHEDA());
		cv.put("TMP_DURATA_EFFETTIVA_DES", scheda.getTMP_DURATA_EFFETTIVA_DES());
		cv.put("DATA", scheda.getDATA());
	    cv.put("ORA_INIZIO", formattaData.format(oraInizio.getTime()).toString());
	    cv.put("ORA_FINE", formattaData.format(oraAttuale.getTime()).toString());
	    cv.put("IND_STATO_EXPORT", "0");
	    cv.put("NUM_CICLO_ATT", all.getNUM_CICLO_ATT());
	    cv.put("NUM_SETT_ATT", all.getNUM_SETT_ATT());
	    cv.put("NOTA", notaDiario);
	    cv.put("WORKTIME", scheda.getWORKTIME());
	    
	    
	    
	    db.insert("DIARIO_SCHEDA", null, cv);

	    
	}
	
	/**
	 * A single INSERT ... SELECT copies all done exercises of the card, with the diary key
	 * embedded as a quoted literal so that each copied row carries it.
	 */
	public void inserisceDiarioEsercizi(){
		//inserisce gli esercizi della scheda nel database della performance
		db.execSQL(
				"INSERT INTO DIARIO_ESERCIZI "
				+ "( "
				+ "PRG_DIARIO, "
				+ "PRG_ESER, "
				+ "DES_ESER, "
				+ "NUM_SERIE,"
				+"NUM_RIP, "
				+"TMP_REC, "
				+"COD_GRUPPO, "
				+"VAL_PASSO, "
				+"RISORSA, "
				+"IND_TIPOATTREZZO, "
				+"KCAL_ESER, "
				+"VAL_PESO_ASTA, "
				+"VAL_MASSA_AGGIUNTIVA, "
				+"VAL_MOLT_PESO, "
				+"COD_SUBGRUPPO, "
				+"SUPERSET_WNEXT, "
				+"FLG_ESAURIMENTO) "
				+"SELECT " 
				+"'"+uuidDiario.toString()+"', "
				+"ALLENAMENTI_ESERCIZI.PRG_ESER, "
				+"ALLENAMENTI_ESERCIZI.DES_ESER, "
				+"ALLENAMENTI_ESERCIZI.NUM_SERIE, "
				+"ALLENAMENTI_ESERCIZI.NUM_RIP, "
				+"ALLENAMENTI_ESERCIZI.TMP_REC, "
				+"ALLENAMENTI_ESERCIZI.COD_GRUPPO, "
				+"ALLENAMENTI_ESERCIZI.VAL_PASSO, "
				+"ALLENAMENTI_ESERCIZI.RISORSA, "
				+"ALLENAMENTI_ESERCIZI.IND_TIPOATTREZZO, "
				+"ALLENAMENTI_ESERCIZI.KCAL_ESER , "
				+"ALLENAMENTI_ESERCIZI.VAL_PESO_ASTA, "
				+"ALLENAMENTI_ESERCIZI.VAL_MASSA_AGGIUNTIVA, "
				+"ALLENAMENTI_ESERCIZI.VAL_MOLT_PESO, "
				+"ALLENAMENTI_ESERCIZI.COD_SUBGRUPPO, "
				+"ALLENAMENTI_ESERCIZI.SUPERSET_WNEXT , "
				+"ALLENAMENTI_ESERCIZI.FLG_ESAURIMENTO "
				+"FROM ALLENAMENTI_ESERCIZI "
				+"WHERE ALLENAMENTI_ESERCIZI._id_scheda = " + scheda.get_id()
				+" AND FLG_DONE='1'");
	}
	
	/**
	 * Copies done sets the same way; bar weight and added mass are fetched from each set's parent
	 * exercise by correlated subqueries on _id_esercizio.
	 */
	public void inserisceDiarioSerie(){
		//inserisce le serie eseguite nel database della performance
		db.execSQL("INSERT INTO DIARIO_SERIE "
				+ "( "
				+ "PRG_DIARIO, "
				+ "PRG_ESER, "
				+ "PRG_SERIE, "
				+ "PESO_KG, "
				+ "IND_VAR, "
				+ "KCAL_SERIE, "
				+ "NUM_RIP, "
				+ "TMP_REC, "
				+ "VAL_PESO_ASTA, "
				+ "VAL_MASSA_AGGIUNTIVA "
				+ ", FLG_ESAURIMENTO "
				+ ") "
				+ "SELECT "
				+ "'"+uuidDiario.toString()+"', "
				+ "ALLENAMENTI_SERIE.PRG_ESER, "
				+"ALLENAMENTI_SERIE.PRG_SERIE, "
				+"ALLENAMENTI_SERIE.PESO_KG, "
				+"ALLENAMENTI_SERIE.IND_VAR, "
				+"ALLENAMENTI_SERIE.KCAL_SERIE, "
				+"ALLENAMENTI_SERIE.NUM_RIP, "
				+"ALLENAMENTI_SERIE.TMP_REC, "
				+"( "
				+"SELECT VAL_PESO_ASTA "
				+"FROM ALLENAMENTI_ESERCIZI "
				+"WHERE _id = ALLENAMENTI_SERIE._id_esercizio "
				+"), "
				+"( "
				+"SELECT VAL_MASSA_AGGIUNTIVA "
				+"FROM ALLENAMENTI_ESERCIZI "
				+"WHERE _id = ALLENAMENTI_SERIE._id_esercizio "
				+") "
				+ ", ALLENAMENTI_SERIE.FLG_ESAURIMENTO "
				+"FROM ALLENAMENTI_SERIE "
				+"WHERE ALLENAMENTI_SERIE._id_scheda = " + scheda.get_id() 
				+" AND FLG_DONE='1'");

	}
	
	/**
	 * Each exercise's kcal is the sum of its done sets, and the diary's the sum of its exercises.
	 */
	public void ricalcoloKcal(){
		// One EsercizioDiario is reused and only PRG_ESER changes per row; the diary-level
		// recalculation runs after the loop, once every exercise has been updated.
		EsercizioDiario esercizio = new EsercizioDiario();
		esercizio.setPRG_DIARIO(uuidDiario.toString());
		Cursor c = db.rawQuery("SELECT PRG_ESER FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = ?", new String[] { uuidDiario.toString() });
		while (c.moveToNext()) {
			esercizio.setPRG_ESER(c.getInt(0));
			esercizio.ricalcoloKcalEser(db);
		}
		c.close();
		esercizio.ricalcoloKcalDiario(db);
	}

	public void eliminaEserciziTemp(){
		// Deletes every temporary exercise in the table, not only those of this card.
		db.execSQL("DELETE FROM ALLENAMENTI_ESERCIZI WHERE FLG_TEMP = 1");

	}
	
	public void aggiornaSettimana(){
		//aggiorna iL contatore dei cicli totali e delle settimane
		all.setNUM_CICLI_TOT(all.getNUM_CICLI_TOT()+1);
		// The cycle counter is raised first, so the week is computed from the new total: total
		// cycles over NUM_FREQ, plus one.
		all.setNUM_SETT_ATT((all.getNUM_CICLI_TOT()/all.getNUM_FREQ()+1));
		
		
		//scrive i dati su db
				db.execSQL("UPDATE ALLENAMENTI SET "
							+ "NUM_CICLI_TOT = " +  all.getNUM_CICLI_TOT() 
							+ ", NUM_SETT_ATT = " + all.getNUM_SETT_ATT() 
							+ " WHERE _id =" + all.get_id());
		
	}
	
	public void inserisciDatiPerformance(){
		// Selects only rows of this diary whose INOL is 0 or null. Each row's _id is used as a
		// DIARIO_SERIE _id, so that set receives the computed maximum and total load.
		Cursor c = db.rawQuery("SELECT _id, MASSIMALE_CALC,PESO_TOT_CALC "
				+ "FROM MASSIMALI_DIARIO "
				+ "WHERE (INOL = 0 OR INOL is null) "
				+ "AND PRG_DIARIO = '"
				+ uuidDiario.toString()+"'", null);
		int numRighe = c.getCount();
		if (numRighe > 0){
			
			c.moveToFirst();
			for (int contatore =1;contatore<=numRighe;contatore++) {
				db.execSQL("UPDATE DIARIO_SERIE SET MASSIMALE = " + c.getDouble(c.getColumnIndex("MASSIMALE_CALC")) + ", "
						   + "PESO_TOT = " + c.getDouble(c.getColumnIndex("PESO_TOT_CALC")) 
						   + " WHERE _id = "+c.getInt(c.getColumnIndex("_id")));
				
				c.moveToNext();
			}
		}
		
		c.close();
	}

	public void inserisciInol(){
		Cursor c = db.rawQuery("SELECT _id, INOL_CALC "
				+ "FROM MASSIMALI_DIARIO "
				+ "WHERE (INOL = 0 OR INOL is null) "
				+ "AND PRG_DIARIO = '"
				+ uuidDiario.toString()+"'", null);
		int numRighe = c.getCount();
		if (numRighe > 0){
			
			c.moveToFirst();
			for (int contatore =1;contatore<=numRighe;contatore++) {
				// INOL_CALC is rounded to four decimals in SQL, so 0.123456 becomes 0.1235.
				db.execSQL("UPDATE DIARIO_SERIE SET INOL = Round(" + c.getDouble(c.getColumnIndex("INOL_CALC")) + ",4) "
						   + " WHERE _id = "+c.getInt(c.getColumnIndex("_id")));
				
				c.moveToNext();
			}
		}
		
		c.close();
	}
	public void chiudi(){
		// Closes the connection opened in the constructor; no further writes are possible through
		// this instance.
		db.close();
		sqliteHelper.close();

	}
}
