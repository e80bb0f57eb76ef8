/*
 * Adds the FLG_BENCHMARK column to ESERCIZI with default '0', then sets it to '1' for seven
 * RISORSA names.
 */
package brasatec.software.gymme.db;

import android.database.sqlite.SQLiteDatabase;

public class Update21 {

	SQLiteDatabase db;
		
	public void update(SQLiteDatabase dbGymme){
			
		db=dbGymme;
		
		db.execSQL("ALTER TABLE ESERCIZI ADD COLUMN FLG_BENCHMARK VARCHAR(1) DEFAULT '0'");
		
		
		// Must run after the ALTER, which creates the column this statement writes.
		db.execSQL("UPDATE ESERCIZI SET FLG_BENCHMARK = '1' WHERE RISORSA= 'curl_alla_panca_scott'"+
				" OR RISORSA= 'lat_larga_al_petto_presa_neutra'"+
				" OR RISORSA= 'squat_parziale' OR RISORSA= 'panca_piana_con_bilanciere' OR RISORSA= 'panca_inclinata_con_bilanciere'"+
				" OR RISORSA= 'lento_avanti' OR RISORSA= 'french_press_con_bilanciere' "); 
	}
		
}
