package brasatec.software.gymme.allenamenti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Classe DurataScheda
 * Questa classe serve a ricalcolare la durata della scheda, durante l'operazione di creazione, aggiornamento.
 * Viene sfruttata la funzione "ricalcola".   
 */
public class DurataScheda {
	
	// DICHIARAZIONE VARIABILI
	// -----------------------------------
	// DICHIARAZIONE DELLA CONNESSIONE E DI ALTRE CLASSI UTILI
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;  
	// DICHIARAZIONE VARIABILI GENERICHE
    private Context ctx;
	
	// FUNZIONI
	// -----------------------------------
	/**
	 * Constructor
	 */
	public DurataScheda(Context context) {
		// The connection stays open after ricalcola; the caller must call chiudi.
		ctx = context;
		// INIZIALIZZIAMO IL DATABASE
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();   	
	}
    
    /**
     * Funzione che si occupa di ricalcolare la durata prevista della scheda. 
     * Si vanno a sommare i secondi di recupero e i secondi previsti per le ripetizioni.
     */
    public void ricalcola(int filIDscheda) {
    	Cursor c = null;
    	String sql = "";
    	int totaleDurataSchedaInSecondi = 0;
    	int sommaRecuperiInSecondi = 0;
    	int sommaRipetizioniInSecondi = 0;
    	int sommaTMP_ARMI = 0;
    	// Fixed seconds counted for each repetition. Example: recoveries summing to 270 s and 30
    	// repetitions give 270 + 30*3 = 360 s, shown as "0h6m0s".
    	int tipicaRipetizione = 3;
		// Query per ottenere un record
		sql = "SELECT _id_all, _id_scheda, Sum(TMP_REC) AS SommaDiTMP_REC,Sum(NUM_RIP) AS SommaDiNUM_RIP FROM ALLENAMENTI_SERIE GROUP BY _id_scheda HAVING _id_scheda = "+filIDscheda;
		// GROUP BY with HAVING yields at most one row. A scheda without series yields none, and
		// its stored duration is left unchanged.
		c = db.rawQuery(sql, null);
		// CONTROLLO SE IL RECORD ESISTE
		if(c.getCount() > 0) {
			c.moveToFirst(); // SE CI SONO RECORD, VAI AL PRIMO
			// RECUPERO I SECONDI PREVISTI DI RECUPERO
			sommaRecuperiInSecondi = Integer.parseInt(c.getString(c.getColumnIndex("SommaDiTMP_REC")));			
			// RECUPERO I SECONDI PREVISTI DEL numero di RIPETIZIONI. Al momento si mette 3 fisso ripetizione
			sommaRipetizioniInSecondi = Integer.parseInt(c.getString(c.getColumnIndex("SommaDiNUM_RIP")))*tipicaRipetizione;  
    	    // CALCOLO LA DURATA TOTALE PREVISTA DELLA SCHEDA
			totaleDurataSchedaInSecondi = sommaRecuperiInSecondi + sommaTMP_ARMI + sommaRipetizioniInSecondi;
			// Example: 3725 s gives H=1, M=62-60=2, S=3725-3600-120=5, i.e. "1h2m5s". Minutes and
			// seconds are not zero-padded.
			int HPrevisto = totaleDurataSchedaInSecondi/3600;
			int MPrevisto = (totaleDurataSchedaInSecondi / 60) - HPrevisto * 60;
			int SPrevisto = (totaleDurataSchedaInSecondi - (HPrevisto * 3600)) - MPrevisto * 60;		
			String DurataPrevistaHHMMSS = "";
			DurataPrevistaHHMMSS = HPrevisto + "h" + MPrevisto + "m" + SPrevisto + "s";
			// AGGIORNAMENTO DEL VALORE DELLA DURATA DELLA SCHEDA
			ContentValues recordScheda = new ContentValues();
			recordScheda.put("TMP_DURATA_PREV_SEC", totaleDurataSchedaInSecondi);
			recordScheda.put("TMP_DURATA_PREV_DES", DurataPrevistaHHMMSS);
			db.update("ALLENAMENTI_SCHEDE", recordScheda, "_id = " + filIDscheda, null);
		}
	    // CHIUDO IL CURSORE
		c.close();
    }
    
	/**
	 * Must be called after the last ricalcola to release the connection.
	 */
	public void chiudi() {
	    // CHIUDO LA CONNESSIONE
		db.close();
		sqliteHelper.close();	
	}
	
    
}
