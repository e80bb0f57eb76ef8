package brasatec.software.gymme.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


/**
 * Il database dell'applicazione (file GYMMEPPC.sqlite).
 * onCreate costruisce lo schema com'era prima di Update18 e poi esegue gli stessi passi di
 * aggiornamento di onUpgrade, cosi' un database nuovo e uno aggiornato finiscono uguali.
 * Le viste vengono ricreate alla fine di ogni creazione o aggiornamento.
 */
public class GymmeDB extends SQLiteOpenHelper {

	public static final String NOME_DB = "GYMMEPPC.sqlite";
	// L'ultimo passo di aggiornamento e' Update58
	public static final int VERSIONE_DB = 58;
	// Versione dello schema prima di Update18
	static final int VERSIONE_BASE = 17;

	public GymmeDB(Context context) {
		super(context, NOME_DB, null, VERSIONE_DB);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		creaSchemaBase(db);
		aggiorna(db, VERSIONE_BASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		aggiorna(db, oldVersion);
	}

	/**
	 * Esegue in ordine ogni passo che il file alla versione vecchiaVersione non ha ancora avuto,
	 * poi ricrea le viste.
	 */
	private void aggiorna(SQLiteDatabase db, int vecchiaVersione) {
		if (vecchiaVersione < 18) new Update18().update(db);
		if (vecchiaVersione < 19) new Update19().update(db);
		if (vecchiaVersione < 20) new Update20().update(db);
		if (vecchiaVersione < 21) new Update21().update(db);
		if (vecchiaVersione < 58) new Update58().update(db, this);
		creaViste(db);
	}

	// ---------------------------------------------------
	// SCHEMA PRIMA DI UPDATE18
	static void creaSchemaBase(SQLiteDatabase db) {
		// ALLENAMENTI
		db.execSQL("CREATE TABLE ALLENAMENTI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRG_ALL VARCHAR(50) DEFAULT '', DES_ALL VARCHAR(100) DEFAULT '', "
				+ "FLG_ATTIVO INTEGER DEFAULT 0, FLG_INSMOB INTEGER DEFAULT 0, "
				+ "DATA_INIZ VARCHAR(10) DEFAULT '', DATA_FINE VARCHAR(10) DEFAULT '', "
				+ "NUM_SETT INTEGER DEFAULT 0, NUM_FREQ INTEGER DEFAULT 0, NUM_CICLI_TOT INTEGER DEFAULT 0, "
				+ "NUM_CICLO_ATT INTEGER DEFAULT 0, NUM_SETT_ATT INTEGER DEFAULT 0, "
				+ "NOTE_ALL VARCHAR DEFAULT '', IND_SYNC INTEGER DEFAULT 0, ID_UTENTE INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE ALLENAMENTI_SCHEDE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_all INTEGER, PRG_ALL VARCHAR(50) DEFAULT '', PRG_SCHEDA INTEGER DEFAULT 0, "
				+ "DES_SCHEDA VARCHAR(100) DEFAULT '', DATA VARCHAR(10) DEFAULT '', KCAL_SCHEDA FLOAT DEFAULT 0, "
				+ "FLG_DONE INTEGER DEFAULT 0, TMP_DURATA_PREV_SEC INTEGER DEFAULT 0, "
				+ "TMP_DURATA_PREV_DES VARCHAR(20) DEFAULT '', TMP_DURATA_EFFETTIVA_DES VARCHAR(20) DEFAULT '', "
				+ "NOTE_ALL VARCHAR DEFAULT '', GIORNO_ALL INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE ALLENAMENTI_ESERCIZI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_scheda INTEGER, _id_all INTEGER, PRG_ALL VARCHAR(50) DEFAULT '', PRG_SCHEDA INTEGER DEFAULT 0, "
				+ "PRG_ESER INTEGER DEFAULT 0, DES_ESER VARCHAR(150) DEFAULT '', NUM_SERIE INTEGER DEFAULT 0, "
				+ "NUM_RIP VARCHAR(10) DEFAULT '0', TMP_REC VARCHAR(10) DEFAULT '0', TMP_RIP VARCHAR(10) DEFAULT '0', "
				+ "DES_GRUPPO VARCHAR(50) DEFAULT '', COD_GRUPPO VARCHAR(10) DEFAULT '', VAL_PASSO VARCHAR(10) DEFAULT '0', "
				+ "RISORSA VARCHAR(100) DEFAULT '', IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', KCAL_ESER FLOAT DEFAULT 0, "
				+ "VAL_MOLT_PESO VARCHAR(10) DEFAULT '1', VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', PESO_KG FLOAT DEFAULT 0, FLG_DONE INTEGER DEFAULT 0, "
				+ "NOTA VARCHAR DEFAULT '', REG1 VARCHAR(20) DEFAULT '', REG2 VARCHAR(20) DEFAULT '', REG3 VARCHAR(20) DEFAULT '', "
				+ "DES_REG1 VARCHAR(50) DEFAULT '', DES_REG2 VARCHAR(50) DEFAULT '', DES_REG3 VARCHAR(50) DEFAULT '', "
				+ "FLG_TEMP INTEGER DEFAULT 0, COD_SUBGRUPPO VARCHAR(10) DEFAULT '', SUPERSET_WNEXT VARCHAR(10) DEFAULT '', "
				+ "FLG_ESAURIMENTO INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE ALLENAMENTI_SERIE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_esercizio INTEGER, _id_scheda INTEGER, _id_all INTEGER, PRG_ALL VARCHAR(50) DEFAULT '', "
				+ "PRG_SCHEDA INTEGER DEFAULT 0, PRG_ESER INTEGER DEFAULT 0, PRG_SERIE INTEGER DEFAULT 0, "
				+ "PESO_KG FLOAT DEFAULT 0, NUM_RIP VARCHAR(10) DEFAULT '0', TMP_REC VARCHAR(10) DEFAULT '0', "
				+ "IND_VAR VARCHAR(10) DEFAULT '', VAL_PASSO VARCHAR(10) DEFAULT '0', KCAL_SERIE FLOAT DEFAULT 0, "
				+ "IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', FLG_DONE INTEGER DEFAULT 0, NUM_RIP_ORI VARCHAR(10) DEFAULT '0', "
				+ "FLG_TEMP INTEGER DEFAULT 0, FLG_ESAURIMENTO INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE ALLENAMENTI_DOWNLOAD (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES VARCHAR(100) DEFAULT '', NOME_FILE VARCHAR(100) DEFAULT '', DATA VARCHAR(10) DEFAULT '', "
				+ "FLG_DOWNLOAD INTEGER DEFAULT 0, NUOVO INTEGER DEFAULT 1)");

		// ANAGRAFICHE
		db.execSQL("CREATE TABLE GRUPPI_MUSCOLARI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "COD_GRUPPO VARCHAR(10) DEFAULT '', DES_GRUPPO VARCHAR(50) DEFAULT '', RISORSA VARCHAR(100) DEFAULT '', "
				+ "GG_RECUPERO INTEGER DEFAULT 2, FLG_WARNING INTEGER DEFAULT 0, SPOSTAMENTO FLOAT DEFAULT 0.5, "
				+ "PRG_ORD INTEGER DEFAULT 0, PRG_ORD_WOG INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE TIPI_ATTREZZO (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', DES_TIPOATTREZZO VARCHAR(50) DEFAULT '', "
				+ "RISORSA VARCHAR(100) DEFAULT '', PRG_ORD INTEGER DEFAULT 0, PRG_ORD_WOG INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE SEGNAPESO_UTENTI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_user INTEGER DEFAULT 1, IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', DES_TIPOATTREZZO VARCHAR(50) DEFAULT '', "
				+ "VAL_MOLT_PESO VARCHAR(10) DEFAULT '1', VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', VAL_PASSO VARCHAR(10) DEFAULT '0')");
		db.execSQL("CREATE TABLE ESERCIZI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES_ESER VARCHAR(150) DEFAULT '', COD_GRUPPO VARCHAR(10) DEFAULT '', COD_SUBGRUPPO VARCHAR(10) DEFAULT '', "
				+ "RISORSA VARCHAR(100) DEFAULT '', VAL_PASSO FLOAT DEFAULT 0, IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', "
				+ "FLG_STANDARD VARCHAR(1) DEFAULT '0', NOTA VARCHAR DEFAULT '', "
				+ "REG1 VARCHAR(20) DEFAULT '', REG2 VARCHAR(20) DEFAULT '', REG3 VARCHAR(20) DEFAULT '', "
				+ "DES_REG1 VARCHAR(50) DEFAULT '', DES_REG2 VARCHAR(50) DEFAULT '', DES_REG3 VARCHAR(50) DEFAULT '', "
				+ "PREFERITO VARCHAR(1) DEFAULT '0', WOG_MULTIARTICOLARE VARCHAR(1) DEFAULT '0', "
				+ "MASSIMALE VARCHAR(10) DEFAULT '0', MASSIMALE_DATA VARCHAR(10) DEFAULT '')");
		db.execSQL("CREATE TABLE ESERCIZI_IN_LINGUA (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "RISORSA VARCHAR(100) DEFAULT '', LINGUA VARCHAR(5) DEFAULT '', DES_ESER_IN_LINGUA VARCHAR(150) DEFAULT '')");
		db.execSQL("CREATE TABLE FILTRI_AVANZATI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES_FILTRO VARCHAR(100) DEFAULT '', GRUPPI_SCELTI VARCHAR DEFAULT '', ID_GRUPPI_SCELTI VARCHAR DEFAULT '', "
				+ "ATTREZZI_SCELTI VARCHAR DEFAULT '', ID_ATTREZZI_SCELTI VARCHAR DEFAULT '', "
				+ "PREFERITO VARCHAR(1) DEFAULT '0', MULTIARTICOLARE VARCHAR(1) DEFAULT '0', BASE VARCHAR(1) DEFAULT '0', "
				+ "LIVELLO VARCHAR(1) DEFAULT '0', AND_OR VARCHAR(5) DEFAULT '', TIPO VARCHAR(20) DEFAULT '', "
				+ "ULTIMO VARCHAR(1) DEFAULT '0')");
		db.execSQL("CREATE TABLE SELEZIONI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ELEMENTO VARCHAR(20) DEFAULT '', ID INTEGER DEFAULT -1)");

		// UTENTI
		db.execSQL("CREATE TABLE UTENTI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES_NOME VARCHAR(100) DEFAULT '', DATA_NASCITA VARCHAR(10) DEFAULT '', "
				+ "ALTEZZA INTEGER DEFAULT 0, ALTEZZA_FT INTEGER DEFAULT 0, ALTEZZA_IN INTEGER DEFAULT 0, "
				+ "SESSO VARCHAR(1) DEFAULT '1', CIRC_POLSO VARCHAR(10) DEFAULT '', EMAIL VARCHAR(100) DEFAULT '', "
				+ "IND_LIV_ATT_FISICA VARCHAR(1) DEFAULT '0', ID_CONTATTO_RUBRICA VARCHAR(20) DEFAULT '', "
				+ "IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");

		// DIARI
		db.execSQL("CREATE TABLE DIARIO_SCHEDA (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRG_DIARIO VARCHAR(50) DEFAULT '', _id_all INTEGER DEFAULT 0, DES_ALL VARCHAR(100) DEFAULT '', "
				+ "DES_SCHEDA VARCHAR(100) DEFAULT '', PRG_SCHEDA INTEGER DEFAULT 0, DATA VARCHAR(10) DEFAULT '', "
				+ "ORA_INIZIO VARCHAR(5) DEFAULT '', ORA_FINE VARCHAR(5) DEFAULT '', "
				+ "TMP_DURATA_EFFETTIVA_DES VARCHAR(20) DEFAULT '', KCAL_SCHEDA FLOAT DEFAULT 0, WORKTIME INTEGER DEFAULT 0, "
				+ "NOTA VARCHAR DEFAULT '', FOTO_FRONTE VARCHAR DEFAULT '', FOTO_RETRO VARCHAR DEFAULT '', "
				+ "NUM_CICLO_ATT INTEGER DEFAULT 0, NUM_SETT_ATT INTEGER DEFAULT 0, IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");
		db.execSQL("CREATE TABLE DIARIO_ESERCIZI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRG_DIARIO VARCHAR(50) DEFAULT '', PRG_ESER INTEGER DEFAULT 0, DES_ESER VARCHAR(150) DEFAULT '', "
				+ "NUM_SERIE INTEGER DEFAULT 0, NUM_RIP VARCHAR(10) DEFAULT '0', TMP_REC VARCHAR(10) DEFAULT '0', "
				+ "COD_GRUPPO VARCHAR(10) DEFAULT '', VAL_PASSO VARCHAR(10) DEFAULT '0', RISORSA VARCHAR(100) DEFAULT '', "
				+ "IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', KCAL_ESER FLOAT DEFAULT 0, VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', VAL_MOLT_PESO VARCHAR(10) DEFAULT '1', "
				+ "COD_SUBGRUPPO VARCHAR(10) DEFAULT '', SUPERSET_WNEXT VARCHAR(10) DEFAULT '', FLG_ESAURIMENTO INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE DIARIO_SERIE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRG_DIARIO VARCHAR(50) DEFAULT '', PRG_ESER INTEGER DEFAULT 0, PRG_SERIE INTEGER DEFAULT 0, "
				+ "PESO_KG FLOAT DEFAULT 0, IND_VAR VARCHAR(10) DEFAULT '', KCAL_SERIE FLOAT DEFAULT 0, "
				+ "NUM_RIP VARCHAR(10) DEFAULT '0', NUM_RIP_TOT INTEGER DEFAULT 0, TMP_REC VARCHAR(10) DEFAULT '0', TMP_RIP VARCHAR(10) DEFAULT '0', "
				+ "VAL_PASSO VARCHAR(10) DEFAULT '0', VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', "
				+ "FLG_ESAURIMENTO INTEGER DEFAULT 0, PESO_TOT FLOAT DEFAULT 0, INOL FLOAT DEFAULT 0)");
		db.execSQL("CREATE TABLE DIARIO_PESO (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', PESO FLOAT DEFAULT 0, TARGET VARCHAR(1) DEFAULT '0', "
				+ "_id_utente INTEGER DEFAULT 1, IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");
		db.execSQL("CREATE TABLE DIARIO_MISURE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', COLLO FLOAT, PETTO FLOAT, SPALLE FLOAT, "
				+ "BICIPITE_CONT FLOAT, BICIPITE_CONT_SX FLOAT, BICIPITE_RIL FLOAT, BICIPITE_RIL_SX FLOAT, "
				+ "AVAMBRACCIO FLOAT, AVAMBRACCIO_SX FLOAT, VITA FLOAT, GLUTEI FLOAT, COSCIA FLOAT, COSCIA_SX FLOAT, "
				+ "POLPACCIO FLOAT, POLPACCIO_SX FLOAT, TARGET VARCHAR(1) DEFAULT '0', _id_utente INTEGER DEFAULT 1, "
				+ "IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");
		db.execSQL("CREATE TABLE DIARIO_PLICHE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', P1_PETTORALE FLOAT DEFAULT 0, P2_ADDOMINALE FLOAT DEFAULT 0, "
				+ "P3_COSCIA FLOAT DEFAULT 0, P4_TRICIPITE FLOAT DEFAULT 0, P5_SOPRAILIACA FLOAT DEFAULT 0, "
				+ "P6_SUBSCAPOLARE FLOAT DEFAULT 0, P7_ASCELLA FLOAT DEFAULT 0, PERC_LIV1 FLOAT DEFAULT 0, "
				+ "ID_UTENTE INTEGER DEFAULT 1, IND_STATO_EXPORT VARCHAR(1) DEFAULT '0', PER_MASSA_GRASSA FLOAT, "
				+ "IND_SESSO VARCHAR(1) DEFAULT '', ANNI INTEGER DEFAULT 0, _id_utente INTEGER DEFAULT 1, "
				+ "PER_MASSA_MAGRA FLOAT, MASSA_MAGRA FLOAT, MASSA_GRASSA FLOAT, PESO FLOAT DEFAULT 0, "
				+ "VITA FLOAT DEFAULT 0, ANCHE FLOAT DEFAULT 0, COLLO FLOAT DEFAULT 0)");
		db.execSQL("CREATE TABLE DIARIO_ATTIVITA (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', ORA_INIZIO VARCHAR(5) DEFAULT '', ORA_FINE VARCHAR(5) DEFAULT '', "
				+ "IND_TIPO_ATT VARCHAR(100) DEFAULT '', DES VARCHAR DEFAULT '', TMP_DURATA_DES VARCHAR(20) DEFAULT '', "
				+ "ID_ICONA INTEGER DEFAULT 0, IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");
		db.execSQL("CREATE TABLE TIPI_ATTIVITA (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES VARCHAR(100) DEFAULT '', ID_ICONA INTEGER DEFAULT 1, OBSOLETO INTEGER DEFAULT 0)");

		// OPZIONI (chiave/valore delle impostazioni salvate nel database) E AIUTI
		db.execSQL("CREATE TABLE OPZIONI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CHIAVE VARCHAR(100) UNIQUE, VALORE VARCHAR DEFAULT '', TIPO VARCHAR(10) DEFAULT '')");
		db.execSQL("CREATE TABLE AIUTI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "MASCHERA VARCHAR UNIQUE, FLG_VISTO INTEGER DEFAULT 0)");

		inserisciDatiIniziali(db);
	}

	// ---------------------------------------------------
	// VISTE: ricreate dopo ogni passo di aggiornamento, perche' leggono colonne aggiunte dagli Update
	static void creaViste(SQLiteDatabase db) {
		db.execSQL("DROP VIEW IF EXISTS ALLENAMENTI_VIEW");
		db.execSQL("DROP VIEW IF EXISTS ESERCIZI_VIEW");
		db.execSQL("DROP VIEW IF EXISTS MASSIMALI_DIARIO");
		db.execSQL("DROP VIEW IF EXISTS MASSIMALI_RECORD");
		db.execSQL("DROP VIEW IF EXISTS CAL_ATTIVITA");

		// Allenamenti con il numero di schede e il nome dell'utente
		db.execSQL("CREATE VIEW ALLENAMENTI_VIEW AS SELECT ALLENAMENTI.*, "
				+ "(SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE ALLENAMENTI_SCHEDE._id_all = ALLENAMENTI._id) AS NUM_SCHEDE, "
				+ "ifnull(UTENTI.DES_NOME, '') AS DES_NOME "
				+ "FROM ALLENAMENTI LEFT JOIN UTENTI ON UTENTI._id = ALLENAMENTI.ID_UTENTE");

		// Esercizi con le descrizioni di gruppo e attrezzo e l'immagine dell'attrezzo
		db.execSQL("CREATE VIEW ESERCIZI_VIEW AS SELECT ESERCIZI.*, "
				+ "ifnull(GRUPPI_MUSCOLARI.DES_GRUPPO, '') AS DES_GRUPPO, "
				+ "ifnull(TIPI_ATTREZZO.DES_TIPOATTREZZO, '') AS DES_TIPOATTREZZO, "
				+ "ifnull(TIPI_ATTREZZO.RISORSA, '') AS RISORSA_ATTREZZO "
				+ "FROM ESERCIZI LEFT JOIN GRUPPI_MUSCOLARI ON GRUPPI_MUSCOLARI.COD_GRUPPO = ESERCIZI.COD_GRUPPO "
				+ "LEFT JOIN TIPI_ATTREZZO ON TIPI_ATTREZZO.IND_TIPOATTREZZO = ESERCIZI.IND_TIPOATTREZZO");

		// Record (massimale stimato piu' alto) di ogni esercizio del diario, con la data in cui e' stato fatto
		db.execSQL("CREATE VIEW MASSIMALI_RECORD AS SELECT DIARIO_ESERCIZI.RISORSA AS RISORSA, "
				+ "DIARIO_SCHEDA.DATA AS DATA, max(DIARIO_SERIE.MASSIMALE) AS RECORD_MASSIMALE "
				+ "FROM DIARIO_SERIE JOIN DIARIO_ESERCIZI ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO "
				+ "AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER "
				+ "JOIN DIARIO_SCHEDA ON DIARIO_SCHEDA.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO "
				+ "WHERE DIARIO_SERIE.MASSIMALE > 0 GROUP BY DIARIO_ESERCIZI.RISORSA");

		// Ogni serie del diario con il peso totale, il massimale (Brzycki) e l'INOL calcolati.
		// PESO_TOT_CALC = peso segnato x moltiplicatore + asta + massa aggiuntiva;
		// MASSIMALE_CALC = PESO_TOT_CALC / (1.0278 - 0.0278 x ripetizioni), 0 per il cardio o oltre 36 ripetizioni;
		// INOL_CALC = ripetizioni / (100 - percentuale del record), 0 senza record o a carico pari o superiore al record.
		db.execSQL("CREATE VIEW MASSIMALI_DIARIO AS SELECT _id, PRG_DIARIO, PRG_ESER, PRG_SERIE, RISORSA, DES_ESER, "
				+ "IND_TIPOATTREZZO, DATA, NUM_RIP, PESO_KG, MASSIMALE, INOL, PESO_TOT_CALC, "
				+ "CASE WHEN IND_TIPOATTREZZO = '6' OR RIP < 1 OR RIP > 36 OR PESO_TOT_CALC <= 0 THEN 0 "
				+ "ELSE round(PESO_TOT_CALC / (1.0278 - 0.0278 * RIP), 1) END AS MASSIMALE_CALC, "
				+ "CASE WHEN IND_TIPOATTREZZO = '6' OR RECORD IS NULL OR RECORD <= 0 OR PESO_TOT_CALC >= RECORD THEN 0 "
				+ "ELSE RIP / (100 - (PESO_TOT_CALC * 100.0 / RECORD)) END AS INOL_CALC "
				+ "FROM (SELECT DIARIO_SERIE._id AS _id, DIARIO_SERIE.PRG_DIARIO AS PRG_DIARIO, "
				+ "DIARIO_SERIE.PRG_ESER AS PRG_ESER, DIARIO_SERIE.PRG_SERIE AS PRG_SERIE, "
				+ "DIARIO_ESERCIZI.RISORSA AS RISORSA, DIARIO_ESERCIZI.DES_ESER AS DES_ESER, "
				+ "DIARIO_ESERCIZI.IND_TIPOATTREZZO AS IND_TIPOATTREZZO, DIARIO_SCHEDA.DATA AS DATA, "
				+ "DIARIO_SERIE.NUM_RIP AS NUM_RIP, CAST(DIARIO_SERIE.NUM_RIP AS REAL) AS RIP, "
				+ "DIARIO_SERIE.PESO_KG AS PESO_KG, DIARIO_SERIE.MASSIMALE AS MASSIMALE, DIARIO_SERIE.INOL AS INOL, "
				+ "round(ifnull(DIARIO_SERIE.PESO_KG, 0) * CAST(ifnull(DIARIO_ESERCIZI.VAL_MOLT_PESO, '1') AS REAL) "
				+ "+ CAST(ifnull(DIARIO_SERIE.VAL_PESO_ASTA, '0') AS REAL) "
				+ "+ CAST(ifnull(DIARIO_SERIE.VAL_MASSA_AGGIUNTIVA, '0') AS REAL), 2) AS PESO_TOT_CALC, "
				+ "(SELECT RECORD_MASSIMALE FROM MASSIMALI_RECORD WHERE MASSIMALI_RECORD.RISORSA = DIARIO_ESERCIZI.RISORSA) AS RECORD "
				+ "FROM DIARIO_SERIE LEFT JOIN DIARIO_ESERCIZI ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO "
				+ "AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER "
				+ "LEFT JOIN DIARIO_SCHEDA ON DIARIO_SCHEDA.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO)");

		// Tutte le date con un elemento di diario (allenamenti, attivita', peso, misure, pliche) per utente
		db.execSQL("CREATE VIEW CAL_ATTIVITA AS "
				+ "SELECT _id, DATA, 1 AS _id_utente, 'ALLENAMENTO' AS TIPO FROM DIARIO_SCHEDA "
				+ "UNION ALL SELECT _id, DATA, 1 AS _id_utente, 'ATTIVITA' AS TIPO FROM DIARIO_ATTIVITA "
				+ "UNION ALL SELECT _id, DATA, _id_utente, 'PESO' AS TIPO FROM DIARIO_PESO WHERE TARGET = '0' "
				+ "UNION ALL SELECT _id, DATA, _id_utente, 'MISURE' AS TIPO FROM DIARIO_MISURE WHERE TARGET = '0' "
				+ "UNION ALL SELECT _id, DATA, _id_utente, 'PLICHE' AS TIPO FROM DIARIO_PLICHE");
	}

	// ---------------------------------------------------
	// DATI INIZIALI
	private static final String[][] GRUPPI = {
		// _id (= COD_GRUPPO), descrizione, risorsa, giorni di recupero, spostamento
		{ "1", "Addome", "gruppi_addome", "1", "0.3" },
		{ "2", "Avambracci", "gruppi_avambracci", "1", "0.3" },
		{ "3", "Bicipiti", "gruppi_bicipiti", "2", "0.4" },
		{ "4", "Dorso", "gruppi_dorso", "3", "0.6" },
		{ "5", "Gambe", "gruppi_gambe", "3", "0.6" },
		{ "6", "Glutei", "gruppi_glutei", "3", "0.5" },
		{ "7", "Petto", "gruppi_petto", "3", "0.5" },
		{ "8", "Polpacci", "gruppi_polpacci", "1", "0.2" },
		{ "9", "Aerobico", "gruppi_aerobico", "1", "0.5" },
		{ "10", "Spalle", "gruppi_spalle", "2", "0.5" },
		{ "11", "Trapezi", "gruppi_trapezi", "2", "0.3" },
		{ "12", "Tricipiti", "gruppi_tricipiti", "2", "0.4" } };

	private static final String[][] ATTREZZI = {
		// IND_TIPOATTREZZO (= _id), descrizione, risorsa, moltiplicatore, asta, passo
		{ "1", "Bilanciere", "attrezzi_bilanciere", "1", "20", "2.5" },
		{ "0", "Bilanciere Cambered", "attrezzi_cambered", "1", "10", "2.5" },
		{ "2", "Macchina", "attrezzi_macchina", "1", "0", "5" },
		{ "3", "Manubri", "attrezzi_manubri", "2", "0", "2" },
		{ "4", "Multipower", "attrezzi_multipower", "1", "15", "2.5" },
		{ "5", "Corpo libero", "attrezzi_corpo_libero", "1", "0", "0" },
		{ "6", "Cardio", "attrezzi_cardio", "1", "0", "0" },
		{ "7", "Kettlebell", "attrezzi_kettlebell", "1", "0", "4" } };

	private static final String[][] ESERCIZI = {
		// descrizione, COD_GRUPPO, risorsa, IND_TIPOATTREZZO, multiarticolare
		{ "Crunch alla panca", "1", "crunch_alla_panca", "5", "0" },
		{ "Sit up", "1", "sit_up", "5", "0" },
		{ "Crunch inverso su panca inclinata", "1", "crunch_inverso_su_inclinata", "5", "0" },
		{ "Avambracci con manubri", "2", "avambracci_con_manubri", "3", "0" },
		{ "Avambracci con manubri presa inversa", "2", "avambracci_con_manubri_presa_inversa", "3", "0" },
		{ "Curl in piedi con bilanciere", "3", "curl_in_piedi_con_bilanciere", "1", "0" },
		{ "Curl con manubri", "3", "curl_con_manubri", "3", "0" },
		{ "Curl alla panca Scott", "3", "curl_alla_panca_scott", "0", "0" },
		{ "Lat machine presa neutra", "4", "lat_larga_al_petto_presa_neutra", "2", "1" },
		{ "Rematore con manubrio", "4", "rematore_con_manubrio", "3", "1" },
		{ "Pulley stretto", "4", "pulley_stretto", "2", "1" },
		{ "Rematore con bilanciere", "4", "rematore_con_bilanciere", "1", "1" },
		{ "Squat parziale", "5", "squat_parziale", "1", "1" },
		{ "Pressa piedi in basso", "5", "pressa_alla_macchina_piedi_in_basso", "2", "1" },
		{ "Squat al multipower", "5", "squat_al_multypower", "4", "1" },
		{ "Squat", "5", "squat", "1", "1" },
		{ "Affondi laterali con bilanciere", "6", "affondi_laterali_con_bilanciere", "1", "1" },
		{ "Good morning", "6", "good_morning", "1", "1" },
		{ "Panca piana con bilanciere", "7", "panca_piana_con_bilanciere", "1", "1" },
		{ "Panca inclinata con bilanciere", "7", "panca_inclinata_con_bilanciere", "1", "1" },
		{ "Chest press", "7", "chest_press", "2", "1" },
		{ "Pectoral machine", "7", "pectoral_machine", "2", "0" },
		{ "Croci su panca inclinata", "7", "croci_su_inclinata", "3", "0" },
		{ "Polpacci alla pressa seduto", "8", "polpacci_alla_pressa_seduto", "2", "0" },
		{ "Polpacci in piedi con manubri", "8", "polpacci_in_piedi_con_manubri", "3", "0" },
		{ "Cyclette", "9", "cyclette", "6", "0" },
		{ "Tapis roulant", "9", "tapisroulant", "6", "0" },
		{ "Lento avanti", "10", "lento_avanti", "1", "1" },
		{ "Alzate laterali seduto", "10", "alzate_laterali_seduto", "3", "0" },
		{ "Lento avanti con manubri", "10", "lento_avanti_con_manubri", "3", "1" },
		{ "Scrollate con bilanciere", "11", "scrollate_con_bilanciere", "1", "0" },
		{ "Scrollate con bilanciere avanti", "11", "scrollate_con_bilanciere_avanti", "1", "0" },
		{ "Push down", "12", "push_down", "2", "0" },
		{ "French press con bilanciere", "12", "french_press_con_bilanciere", "0", "0" },
		{ "Panca piana presa stretta", "12", "panca_piana_presa_stretta", "1", "1" } };

	private static final String[][] TIPI_ATTIVITA = {
		{ "Corsa", "1" }, { "Bicicletta", "2" }, { "Nuoto", "3" }, { "Camminata", "4" },
		{ "Calcio", "5" }, { "Tennis", "6" }, { "Yoga", "7" }, { "Altro", "8" } };

	private static void inserisciDatiIniziali(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();

		// Utente 1
		cv.put("_id", 1);
		cv.put("DES_NOME", "Utente");
		db.insert("UTENTI", null, cv);

		for (String[] g : GRUPPI) {
			cv.clear();
			cv.put("_id", Integer.parseInt(g[0]));
			cv.put("COD_GRUPPO", g[0]);
			cv.put("DES_GRUPPO", g[1]);
			cv.put("RISORSA", g[2]);
			cv.put("GG_RECUPERO", Integer.parseInt(g[3]));
			cv.put("SPOSTAMENTO", Double.parseDouble(g[4]));
			db.insert("GRUPPI_MUSCOLARI", null, cv);
		}

		// I segnapeso dell'utente seguono l'ordine dei tipi di attrezzo (_id 1..8)
		for (String[] a : ATTREZZI) {
			cv.clear();
			cv.put("_id", Integer.parseInt(a[0]));
			cv.put("IND_TIPOATTREZZO", a[0]);
			cv.put("DES_TIPOATTREZZO", a[1]);
			cv.put("RISORSA", a[2]);
			db.insert("TIPI_ATTREZZO", null, cv);
			cv.clear();
			cv.put("_id_user", 1);
			cv.put("IND_TIPOATTREZZO", a[0]);
			cv.put("DES_TIPOATTREZZO", a[1]);
			cv.put("VAL_MOLT_PESO", a[3]);
			cv.put("VAL_PESO_ASTA", a[4]);
			cv.put("VAL_MASSA_AGGIUNTIVA", "0");
			cv.put("VAL_PASSO", a[5]);
			db.insert("SEGNAPESO_UTENTI", null, cv);
		}

		for (String[] e : ESERCIZI) {
			cv.clear();
			cv.put("DES_ESER", e[0]);
			cv.put("COD_GRUPPO", e[1]);
			cv.put("RISORSA", e[2]);
			cv.put("IND_TIPOATTREZZO", e[3]);
			cv.put("WOG_MULTIARTICOLARE", e[4]);
			cv.put("VAL_PASSO", Double.parseDouble(passoAttrezzo(e[3])));
			cv.put("FLG_STANDARD", "1");
			db.insert("ESERCIZI", null, cv);
		}

		for (String[] t : TIPI_ATTIVITA) {
			cv.clear();
			cv.put("DES", t[0]);
			cv.put("ID_ICONA", Integer.parseInt(t[1]));
			db.insert("TIPI_ATTIVITA", null, cv);
		}

		for (String elemento : new String[] { "SCHEDA", "ESERCIZIO", "SERIE", "GRUPPO" }) {
			cv.clear();
			cv.put("ELEMENTO", elemento);
			cv.put("ID", -1);
			db.insert("SELEZIONI", null, cv);
		}

		// Allenamento offline fornito con l'app (assets/wo/)
		cv.clear();
		cv.put("DES", "Total body principiante");
		cv.put("NOME_FILE", "Total_Body_Principiante.gymme");
		cv.put("DATA", "2026-01-01");
		cv.put("FLG_DOWNLOAD", 0);
		cv.put("NUOVO", 1);
		db.insert("ALLENAMENTI_DOWNLOAD", null, cv);
	}

	private static String passoAttrezzo(String indTipoAttrezzo) {
		for (String[] a : ATTREZZI) {
			if (a[0].equals(indTipoAttrezzo)) return a[5];
		}
		return "0";
	}
}
