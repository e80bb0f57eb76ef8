package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Classe DuplicaScheda
 * Questa classe serve a duplicare una scheda di allenamento, dichiarata in ingresso.
 * All'interno della scheda sono duplicati anche gli esercizi e le serie.
 * Quando si settano gli esercizi e le serie, sono chiamate delle funzioni per recuperare gli ID. 
 * Questi servono per settare correttamente i riferimenti, dai vari livelli, alle schede. 
 * Per esempio, si va a recuperare l'ID della scheda appena creata, e lo si usa per settare i riferimenti
 * all'interno dei dati degli esercizi.
 */
public class DuplicaScheda { 
	
	// DICHIARAZIONE VARIABILI
	// -----------------------------------
	// DICHIARAZIONE DELLA CONNESSIONE E DI ALTRE CLASSI UTILI
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;  
	// DICHIARAZIONE VARIABILI GENERICHE
	private Context mContext;
	
	// DICHIARAZIONE OGGETTI PER I FIELDS DEI DATI
	// -----------------------------------
	// "scheda" contiene i dati della scheda da duplicare,
	// "schedaNuova" i dati della copia creata.
	private Scheda scheda = new Scheda();
	private Scheda schedaNuova = new Scheda();
	
	// FUNZIONI
	// -----------------------------------
	/**
	 * Constructor
	 * @param context, il contesto per individuare il chiamante
	 * @param schedaDaDuplicare, la scheda da duplicare 
	 */
	public DuplicaScheda(Context context, Scheda schedaDaDuplicare) {
		// The connection opened here is closed at the end of duplicaScheda, so each instance can
		// perform one duplication only.
		mContext = context;
		sqliteHelper = new GymmeDB(mContext); 
		db = sqliteHelper.getWritableDatabase();  
		scheda = schedaDaDuplicare; 
	}

	/**
	 * Funzione che si occupa di duplicare la scheda scelta dall'utente
	 */
    public void duplicaScheda() {
    	Cursor schedeRow = null;
    	String sql = "";
    	
    	// LETTURA DATI PRINCIPALI DELLA TABELLA DELLE SCHEDE
		sql = "SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id = " + scheda.get_id();
		// SE LA SCHEDA DA COPIARE ESISTE, SETTIAMO I CAMPI E
		// COPIAMO I DATI DELLA TABELLA DEI MOVIMENTI
		schedeRow = db.rawQuery(sql, null);
		int numeroSchede = schedeRow.getCount();
		// SETTIAMO I DATI DELLA SCHEDA COPIATA
		// Impostiamo i dati della scheda nuova sulla base dei vecchi
		schedaNuova.setPRG_SCHEDA(sqliteHelper.prossimoPrgScheda(scheda.get_id_all()));
		// The new PRG_SCHEDA is requested even if the source row is missing, but the copy, its
		// exercises and its series are created only when the source row exists.
		if(numeroSchede>0) {
			schedaNuova.setDES_SCHEDA(scheda.getDES_SCHEDA()+" 2");
			schedeRow.moveToFirst();
			// _id is left out of the column list, so the database assigns the copy's key. The key
			// is then looked up by _id_all and the new PRG_SCHEDA. That lookup must come before
			// duplicaEsercizi, because every copied exercise and series points to it.
			sql = "INSERT INTO ALLENAMENTI_SCHEDE (_id_all , PRG_ALL , PRG_SCHEDA , DES_SCHEDA , DATA , KCAL_SCHEDA , " +
					"FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES , GIORNO_ALL) "
				+"SELECT _id_all , PRG_ALL , "+schedaNuova.getPRG_SCHEDA()+", ? , "
					+"DATA , KCAL_SCHEDA , FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES , GIORNO_ALL " 
					+"FROM ALLENAMENTI_SCHEDE WHERE _id = " + scheda.get_id();
			// La descrizione è passata come parametro per non alterare la query
			db.execSQL(sql, new Object[] { schedaNuova.getDES_SCHEDA() });
			// Recuperiamo il suo nuovo ID
			schedaNuova.set_id(sqliteHelper.recuperaIdSchedaCopiata(scheda.get_id_all(),schedaNuova.getPRG_SCHEDA()));	
			// DUPLICHIAMO GLI ESERCIZI DELLA SCHEDA SELEZIONATA
			duplicaEsercizi();
		}
		// chiudi closes the connection right after this, so the object cannot be reused.
		schedeRow.close();
		// CHIUSURA 
		chiudi();
    }
    
    /**
     * Funzione che si occupa di duplicare gli esercizi
     */
    private void duplicaEsercizi() {
    	Cursor eserciziRow = null;
    	String sql = "";
    	int contatore;
    	
    	// LETTURA DATI PRINCIPALI DELLA TABELLA DEGLI ESERCIZI
		sql = "SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = " + scheda.get_id() + " ORDER BY PRG_ESER" ;
		// SE L'ESERCIZIO SCELTO ESISTE, COPIAMO I DATI RELATIVI AGLI ESERCIZI
		eserciziRow = db.rawQuery(sql, null);
		int numeroEsercizi = eserciziRow.getCount();
		if(numeroEsercizi>0) {
			eserciziRow.moveToFirst();
			// contatore counts copied exercises from 1 in PRG_ESER order. It is passed with the
			// new scheda id to recuperaIdEsercizioCopiato, so it must advance together with the
			// cursor.
			for(contatore = 1; contatore <= numeroEsercizi; contatore++) {
				// Copies one exercise row unchanged, except that _id_scheda and PRG_SCHEDA take
				// the new scheda's values; PRG_ESER is kept as it is.
				sql = "INSERT INTO ALLENAMENTI_ESERCIZI (_id_scheda, _id_all , PRG_ALL, PRG_SCHEDA, PRG_ESER , DES_ESER , NUM_SERIE , NUM_RIP , TMP_REC , TMP_RIP , "+
						"DES_GRUPPO , COD_GRUPPO , VAL_PASSO , RISORSA , IND_TIPOATTREZZO , KCAL_ESER , VAL_MOLT_PESO , VAL_PESO_ASTA , VAL_MASSA_AGGIUNTIVA , " +
						"PESO_KG , FLG_DONE , NOTA , REG1 , REG2 , REG3 , DES_REG1 , DES_REG2 , DES_REG3 , FLG_TEMP , COD_SUBGRUPPO , SUPERSET_WNEXT , FLG_ESAURIMENTO) "
					+"SELECT "+schedaNuova.get_id()+" , _id_all , PRG_ALL , "+schedaNuova.getPRG_SCHEDA()+",PRG_ESER , DES_ESER , NUM_SERIE , NUM_RIP , TMP_REC , " +
						"TMP_RIP , DES_GRUPPO , COD_GRUPPO , VAL_PASSO , " +
						"RISORSA , IND_TIPOATTREZZO , KCAL_ESER , VAL_MOLT_PESO , VAL_PESO_ASTA , VAL_MASSA_AGGIUNTIVA , " +
						"PESO_KG , FLG_DONE , NOTA , REG1 , REG2 , REG3 , DES_REG1 , DES_REG2 , DES_REG3 , FLG_TEMP , COD_SUBGRUPPO , SUPERSET_WNEXT , FLG_ESAURIMENTO" 
					+" FROM ALLENAMENTI_ESERCIZI WHERE _id = " + eserciziRow.getInt(eserciziRow.getColumnIndex("_id"));
				// The copied exercise must exist before recuperaIdEsercizioCopiato looks it up for
				// its series.
				db.execSQL(sql);
				
				// DUPLICHIAMO LE SERIE DELL'ESERCIZIO
				duplicaSerie(eserciziRow.getInt(eserciziRow.getColumnIndex("_id")),schedaNuova.get_id(),sqliteHelper.recuperaIdEsercizioCopiato(schedaNuova.get_id(), contatore));
				// The cursor advances once per pass and the loop stops at getCount, so no read
				// goes past the last row.
				eserciziRow.moveToNext(); 	
			}			
		}
		eserciziRow.close();
    }
    
    /**
     * Funzione che si occupa di duplicare le serie dell'esercizio
     */
    private void duplicaSerie(int _id_esercizioOriginario, int newid_scheda, int newid_esercizio) { 
    	// Copies every series of the original exercise under newid_esercizio. _id_scheda, _id_all,
    	// PRG_ALL and PRG_SCHEDA are set from the two schede; all other columns come from the
    	// source row.
    	Cursor serieRow = null;
    	String sql = "";

		// LETTURA DATI PRINCIPALI DELLA TABELLA DELLE SERIE
		sql = "SELECT * FROM ALLENAMENTI_SERIE WHERE _id_esercizio = " + _id_esercizioOriginario + " ORDER BY PRG_SERIE";
		serieRow = db.rawQuery(sql, null);
		// On an empty cursor moveToFirst just returns false, and the loop below is skipped.
		serieRow.moveToFirst();
		int numeroSerie = serieRow.getCount();
		if(numeroSerie>0) {
			// Settiamo i dati delle serie
			for(int contatore = 1; contatore <= numeroSerie; contatore++) {
				// INSERIMENTO DATI
				sql = "INSERT INTO ALLENAMENTI_SERIE (_id_esercizio , _id_scheda , _id_all , PRG_ALL , PRG_SCHEDA , PRG_ESER , PRG_SERIE , PESO_KG , " +
						"NUM_RIP , TMP_REC , IND_VAR , VAL_PASSO , KCAL_SERIE ,  IND_TIPOATTREZZO , FLG_DONE , NUM_RIP_ORI , FLG_TEMP , FLG_ESAURIMENTO)  " +
					"SELECT "+newid_esercizio+" , "+schedaNuova.get_id()+" , "+scheda.get_id_all()+", ? , "+
						schedaNuova.getPRG_SCHEDA()+" , PRG_ESER , PRG_SERIE , PESO_KG , NUM_RIP , TMP_REC , IND_VAR , VAL_PASSO , KCAL_SERIE , IND_TIPOATTREZZO , " +
						"FLG_DONE, NUM_RIP_ORI , FLG_TEMP , FLG_ESAURIMENTO FROM ALLENAMENTI_SERIE WHERE _id = "+serieRow.getInt(serieRow.getColumnIndex("_id"));
				// PRG_ALL is a String, so it is bound as a parameter rather than concatenated.
				// _id_all comes from the source because the copy keeps the same workout.
				db.execSQL(sql, new Object[] { scheda.getPRG_ALL() });	
				serieRow.moveToNext(); 
			}
		}
		// CHIUSURA CURSOR
		serieRow.close();	
    }
	
	/**
	 * Closes the connection and the helper opened in the constructor.
	 */
	private void chiudi() {
	    // CHIUDO LA CONNESSIONE
		db.close();
		sqliteHelper.close();	
	}

}
