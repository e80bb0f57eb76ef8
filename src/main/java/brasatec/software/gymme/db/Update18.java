/*
 * Migrates the schema for the generator data: update adds an ESCLUDI_GEN flag column to ESERCIZI,
 * creates the GENERATOR table and fills it with twenty preset rows, all through execSQL on the
 * database handed in. The statements run one by one in the order written, so the caller must
 * supply an open, writable database at the schema this step expects.
 */
package brasatec.software.gymme.db;

import android.database.sqlite.SQLiteDatabase;

public class Update18 {

	/**
	 * Holds the handle passed to update; it is set on each call and stays referenced after the
	 * call returns.
	 */
	SQLiteDatabase db;
	
	/**
	 * Opens no transaction of its own, so if a statement throws SQLException the earlier ones stay
	 * applied unless the caller wraps the call in one. A second run stops at the first ALTER,
	 * since SQLite rejects adding a column that already exists.
	 */
	public void update(SQLiteDatabase dbGymme){
		
		db=dbGymme;
		
		// SQLite gives every existing row the column default, so all current exercises start with
		// ESCLUDI_GEN '0'.
		db.execSQL("ALTER TABLE ESERCIZI ADD COLUMN ESCLUDI_GEN VARCHAR(1) DEFAULT '0'");
		
		// IF NOT EXISTS guards only the table creation; the inserts below run whether or not the
		// table was new.
		db.execSQL("CREATE TABLE IF NOT EXISTS GENERATOR "+
		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
		"DES VARCHAR(60) DEFAULT ''"+ 
		" ,IND_SCHEDE VARCHAR(1) DEFAULT ''"+ 
		", IND_DURATA VARCHAR(1) DEFAULT ''"+
		",IND_OBBIETTIVO VARCHAR(1) DEFAULT ''"+
		",IND_LIVELLO  VARCHAR(1) DEFAULT ''"+
		",GRP_X_SCHEDA INTEGER "+
		", ESER_X_GRP INTEGER "+
		", RIP INTEGER "+
		", REC VARCHAR(5) DEFAULT '0'"+ ")");
		
		
		// Each row's indicators follow its DES text: IND_SCHEDE repeats the leading digit, 30min
		// pairs with IND_DURATA '0' and 60min with '1', Tonificazione with IND_OBBIETTIVO '1' and
		// Crescita with '0', Principiante with IND_LIVELLO '0' and Intermedio with '1'. REC has
		// TEXT affinity, so the number 1.5 is stored as the text '1.5'.
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('1Scheda/30min/Tonificazione/Principiante' , '1','0','1','0', 8 , 1 , 12 , 1.5 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('1Scheda/60min/Tonificazione/Principiante' , '1','1','1','0', 8 , 2 , 15 , 1   )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('1Scheda/30min/Crescita/Principiante' , '1','0','0','0', 8 , 1 , 10 , 1.5 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('1Scheda/60min/Crescita/Principiante' , '1','1','0','0', 8 , 2 , 10 , 1.5 )");
		
		// From here on IND_SCHEDE is '2' or '3' and GRP_X_SCHEDA is 3; only the four one-scheda
		// rows above use 8.
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/30min/Tonificazione/Principiante' , '2','0','1','0', 3 , 2 , 12 , 1.5 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/60min/Tonificazione/Principiante' , '2','1','1','0', 3 , 3 , 15 , 1.5   )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/30min/Crescita/Principiante' , '2','0','0','0', 3 , 2 , 10 , 2 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/60min/Crescita/Principiante' , '2','1','0','0', 3 , 3 , 10 , 2 )");
		
		// The four indicator values form a different combination on each of the twenty rows, so a
		// lookup on all four finds at most one preset, though no unique constraint enforces this.
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/30min/Tonificazione/Intermedio' , '2','0','1','1', 3 , 1 , 10 , 2 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/60min/Tonificazione/Intermedio' , '2','1','1','1', 3 , 2 , 12 , 2  )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/30min/Crescita/Intermedio' , '2','0','0','1', 3 , 1 , 8 , 2 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('2Schede/60min/Crescita/Intermedio' , '2','1','0','1', 3 , 2 , 8 , 2 )");
		
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/30min/Tonificazione/Principiante' , '3','0','1','0', 3 , 3 , 12 , 1.5 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/60min/Tonificazione/Principiante' , '3','1','1','0', 3 , 3 , 12 , 1.5   )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/30min/Crescita/Principiante' , '3','0','0','0', 3 , 2 , 10 , 2 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/60min/Crescita/Principiante' , '3','1','0','0', 3 , 4 , 10 , 2 )");
		
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/30min/Tonificazione/Intermedio' , '3','0','1','1', 3 , 2 , 10 , 1.5 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/60min/Tonificazione/Intermedio' , '3','1','1','1', 3 , 3 , 12 , 2 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/30min/Crescita/Intermedio' , '3','0','0','1', 3 , 2 , 8 , 2.5 )");
		db.execSQL("INSERT INTO GENERATOR (DES, IND_SCHEDE,IND_DURATA,IND_OBBIETTIVO, IND_LIVELLO, GRP_X_SCHEDA , ESER_X_GRP , RIP , REC) VALUES ('3Schede/60min/Crescita/Intermedio' , '3','1','0','1', 3 , 3 , 8 , 2.5 )");
		
		
		
		
	}
	
	
}
