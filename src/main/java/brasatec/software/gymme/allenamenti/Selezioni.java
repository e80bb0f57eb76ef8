package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Classe Selezioni
 * Questa classe serve a gestire la tabella delle selezioni. E' utile durante alcune operazioni, che non potrebbero
 * essere svolte in maniera agevole senza la presenza di una tabella "segnaposto".
 * Bisogna prestare particolare attenzione alle fasi di lavoro, perchè si rischia di non lavorare su dati corretti.
 * In ogni caso, è un uso utile.
 */
public class Selezioni {
	
	// DICHIARAZIONE VARIABILI
	// -----------------------------------
	// DICHIARAZIONE DELLA CONNESSIONE E DI ALTRE CLASSI UTILI
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;  
	// DICHIARAZIONE VARIABILI GENERICHE
	private Context mContext;
	
	// FUNZIONI
	// -----------------------------------
	/**
	 * Constructor
	 */
	public Selezioni(Context context) {
		// The connection stays open until chiudi is called.
		mContext = context;
		sqliteHelper = new GymmeDB(mContext);
		db = sqliteHelper.getWritableDatabase();   		
	}
	
	/**
	 * Funzione che si occupa di settare l'ID del gruppo muscolare scelto dall'utente
	 */
	public void setIdGruppo(int idGruppo) {
		// AGGIORNAMENTO CATEGORIE RELATIVE
		db.execSQL("UPDATE SELEZIONI SET ID = " + idGruppo + " WHERE ELEMENTO ='" + Elemento.GRUPPO.elemento() +"'");
	}
	
	/**
	 * Funzione che si occupa di settare l'ID della scheda scelta dall'utente
	 */
	public void setIdScheda(int idScheda) {
		// AGGIORNAMENTO CATEGORIE RELATIVE
		db.execSQL("UPDATE SELEZIONI SET ID = " + idScheda + " WHERE ELEMENTO ='" + Elemento.SCHEDA.elemento() +"'");
	}
	
	/**
	 * Funzione che si occupa di settare l'ID dell'esercizio scelto dall'utente
	 */
	public void setIdEsercizio(int idEsercizio) {
		// AGGIORNAMENTO CATEGORIE RELATIVE
		db.execSQL("UPDATE SELEZIONI SET ID = " + idEsercizio + " WHERE ELEMENTO ='" + Elemento.ESERCIZIO.elemento() +"'");
	}
	
	/**
	 * Funzione che si occupa di recuperare l'ID scelto dall'utente.
	 * Restituisce -1 se l'elemento non è presente.
	 * @see Elemento
	 */
	public int idSelezionato(String tipoElemento) {
    	// -1 is returned when no row has this ELEMENTO, and reset also writes -1. The caller
    	// therefore sees the same value for "missing" and for "nothing chosen".
    	int risultato = -1;
		Cursor c = null;
		String sql = "";
		// tipoElemento goes into the query between quotes; the expected values are those of
		// Elemento.elemento().
		sql = "SELECT * FROM SELEZIONI WHERE ELEMENTO = '" + tipoElemento + "'";
		c = db.rawQuery(sql, null);
		if(c.getCount()>0) {
			c.moveToFirst();
			risultato = c.getInt(c.getColumnIndex("ID"));	
		}
		// CHIUDO I CURSORI
		c.close();
		return risultato;
	}
	
	/**
	 * Funzione che pulisce i campi della tabella delle selezioni
	 */
	public void reset() {
		// This only updates existing rows. Like the setters above, it never creates a row for a
		// missing ELEMENTO.
		db.execSQL("UPDATE SELEZIONI SET ID = -1");   		
	}
	
	public void chiudi() {
	    // CHIUDO LA CONNESSIONE
		db.close();
		sqliteHelper.close();	
	}
	
	// ENUMERATORE DELLE TIPOLOGIE DI ELEMENTI SELEZIONABILI
	public enum Elemento {
		/**
		 * Each string must match the ELEMENTO value stored in the SELEZIONI table. SERIE has no
		 * setter in this class.
		 */
		SCHEDA("SCHEDA"),
		ESERCIZIO("ESERCIZIO"),
		SERIE("SERIE"),
		GRUPPO("GRUPPO");
		final String tipo;
		Elemento(String tipoIdSel) {
			this.tipo = tipoIdSel;
		}
		public String elemento(){
			return this.tipo;
		}	        
	}
}
