/*
 * Owns the app's SQLite file. On first open it builds the base tables, inserts seed rows, runs the
 * same upgrade chain an older file would, and then rebuilds the views. The public helpers share
 * the helper's cached writable connection and leave it open. They read or rewrite the progressives
 * that order schede, esercizi and serie. Those progressives are copied down onto child rows, so a
 * change to a scheda's or esercizio's progressive rewrites every table that holds the copy. Edits
 * that touch several rows run in one transaction, so a failure leaves no half-applied reorder,
 * delete or reset.
 */
package brasatec.software.gymme.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.Scheda;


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

	/**
	 * No database is opened here. The first getReadableDatabase or getWritableDatabase call
	 * creates the file through onCreate, or calls onUpgrade when the stored version is below
	 * VERSIONE_DB.
	 */
	public GymmeDB(Context context) {
		super(context, NOME_DB, null, VERSIONE_DB);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Example: a fresh file first gets the version-17 tables and seed rows, then Update18
		// through Update58 in order, then the views. It ends in the same state as a file that was
		// upgraded from 17.
		creaSchemaBase(db);
		aggiorna(db, VERSIONE_BASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// newVersion is not read; aggiorna always brings the file to the last step, whatever
		// target was requested.
		aggiorna(db, oldVersion);
	}

	/**
	 * Esegue in ordine ogni passo che il file alla versione vecchiaVersione non ha ancora avuto,
	 * poi ricrea le viste.
	 */
	private void aggiorna(SQLiteDatabase db, int vecchiaVersione) {
		// Each test compares against the stored version, so steps run in ascending order and skip
		// what the file already has. Example: a file at version 20 runs only Update21 and
		// Update58. Any new step has to sit in this sequence, before creaViste.
		if (vecchiaVersione < 18) new Update18().update(db);
		if (vecchiaVersione < 19) new Update19().update(db);
		if (vecchiaVersione < 20) new Update20().update(db);
		if (vecchiaVersione < 21) new Update21().update(db);
		if (vecchiaVersione < 58) new Update58().update(db, this);
		// The views are dropped and rebuilt even when no step ran, so their definitions always
		// match the columns left by the steps above.
		creaViste(db);
	}

	// ---------------------------------------------------
	// FUNZIONI DI SERVIZIO: usano la connessione del helper e la lasciano aperta

	// Primo intero della prima riga, o valoreDefault se non ci sono righe o il valore e' NULL
	private int intero(String sql, int valoreDefault, String... parametri) {
		// Reads go through the writable connection too, so the first call of any helper can
		// trigger creation or upgrade. The parameters bind positionally to the ? marks.
		Cursor c = getWritableDatabase().rawQuery(sql, parametri);
		int risultato = valoreDefault;
		// An aggregate such as max() returns one row holding NULL when nothing matches. It is
		// therefore the isNull test, not moveToFirst, that sends the empty case to valoreDefault.
		if (c.moveToFirst() && !c.isNull(0)) risultato = c.getInt(0);
		c.close();
		return risultato;
	}

	/**
	 * Progressivo per una nuova scheda dell'allenamento: il piu' alto + 1, 1 se non ha schede.
	 */
	public int prossimoPrgScheda(int idAllenamento) {
		// Example: schede with PRG_SCHEDA 1, 2 and 5 give 6, because gaps are not filled. With no
		// schede, max is NULL and NULL + 1 is still NULL, so intero returns 1.
		return intero("SELECT max(PRG_SCHEDA) + 1 FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", 1, String.valueOf(idAllenamento));
	}

	/**
	 * Progressivo per un nuovo esercizio della scheda: il piu' alto + 1, 1 se non ha esercizi.
	 */
	public int prossimoPrgEsercizio(int idScheda) {
		return intero("SELECT max(PRG_ESER) + 1 FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ?", 1, String.valueOf(idScheda));
	}

	/**
	 * Progressivo per una nuova serie dell'esercizio: il piu' alto + 1, 1 se non ha serie.
	 */
	public int prossimoPrgSerie(int idEsercizio) {
		return intero("SELECT max(PRG_SERIE) + 1 FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ?", 1, String.valueOf(idEsercizio));
	}

	/**
	 * _id per un nuovo esercizio dell'anagrafica: il piu' alto + 1, 1 se l'anagrafica e' vuota.
	 */
	public int prossimoIdEsercizio() {
		// The caller gets the new _id before any insert; if the highest _id is 35, the result is
		// 36.
		return intero("SELECT max(_id) + 1 FROM ESERCIZI", 1);
	}

	/**
	 * Numero degli esercizi della scheda, come testo da mostrare.
	 */
	public String numeroEserciziScheda(int idScheda) {
		// count(*) always yields a number, so a scheda without esercizi gives "0".
		return String.valueOf(intero("SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ?", 0, String.valueOf(idScheda)));
	}

	/**
	 * Elimina la scheda con i suoi esercizi e le sue serie; le schede che la seguono
	 * nell'allenamento scalano di un progressivo, cosi' restano 1..n.
	 */
	public void eliminaScheda(int idScheda) {
		SQLiteDatabase db = getWritableDatabase();
		// _id_all and PRG_SCHEDA are read before deleting, because the row that carries them is
		// gone after the delete. An unknown idScheda finds no row, and the method does nothing.
		Cursor c = db.rawQuery("SELECT _id_all, PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = ?", new String[] { String.valueOf(idScheda) });
		if (c.moveToFirst()) {
			// Binds to the two ? marks of each UPDATE below, in that order: _id_all first, then
			// the progressive of the deleted scheda.
			Object[] seguenti = new Object[] { c.getInt(0), c.getInt(1) };
			db.beginTransaction();
			try {
				String[] id = new String[] { String.valueOf(idScheda) };
				// Serie and esercizi are deleted before the scheda, all in one transaction, so a
				// failure leaves the scheda, its esercizi and its serie all in place.
				db.delete("ALLENAMENTI_SERIE", "_id_scheda = ?", id);
				db.delete("ALLENAMENTI_ESERCIZI", "_id_scheda = ?", id);
				db.delete("ALLENAMENTI_SCHEDE", "_id = ?", id);
				// Example: with schede 1, 2, 3, 4, deleting 2 turns 3 and 4 into 2 and 3. The same
				// shift runs on esercizi and serie because they hold a copy of their scheda's
				// PRG_SCHEDA, filtered here by their copied _id_all.
				db.execSQL("UPDATE ALLENAMENTI_SCHEDE SET PRG_SCHEDA = PRG_SCHEDA - 1 WHERE _id_all = ? AND PRG_SCHEDA > ?", seguenti);
				db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET PRG_SCHEDA = PRG_SCHEDA - 1 WHERE _id_all = ? AND PRG_SCHEDA > ?", seguenti);
				db.execSQL("UPDATE ALLENAMENTI_SERIE SET PRG_SCHEDA = PRG_SCHEDA - 1 WHERE _id_all = ? AND PRG_SCHEDA > ?", seguenti);
				db.setTransactionSuccessful();
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached; otherwise
				// every delete and shift is rolled back.
				db.endTransaction();
			}
		}
		c.close();
	}

	/**
	 * Elimina un esercizio dall'anagrafica. Le schede e i diari che lo usano non cambiano.
	 */
	public void eliminaAnagraficaEsercizio(int idEsercizio) {
		// Only the ESERCIZI row goes. ALLENAMENTI_ESERCIZI keeps its own copies of DES_ESER,
		// RISORSA and the other fields, so schede that use the exercise still show it.
		getWritableDatabase().delete("ESERCIZI", "_id = ?", new String[] { String.valueOf(idEsercizio) });
	}

	/**
	 * Sposta la scheda un posto in su (scambia il progressivo con la precedente).
	 * Restituisce il nuovo progressivo; se e' gia' la prima resta com'e'.
	 */
	public int riordinaSchedaSu(Scheda scheda) {
		return spostaScheda(scheda.get_id(), -1);
	}

	/**
	 * Sposta la scheda un posto in giu' (scambia il progressivo con la successiva).
	 * Restituisce il nuovo progressivo; se e' gia' l'ultima resta com'e'.
	 */
	public int riordinaSchedaGiu(Scheda scheda) {
		return spostaScheda(scheda.get_id(), 1);
	}

	/**
	 * Shared by riordinaSchedaSu and riordinaSchedaGiu. Direzione -1 looks for the nearest lower
	 * PRG_SCHEDA in the same allenamento, and +1 for the nearest higher one; the two schede then
	 * swap progressives. Returns 0 if idScheda does not exist.
	 */
	private int spostaScheda(int idScheda, int direzione) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT _id_all, PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = ?", new String[] { String.valueOf(idScheda) });
		if (!c.moveToFirst()) {
			c.close();
			return 0;
		}
		int idAll = c.getInt(0);
		int prg = c.getInt(1);
		c.close();
		// The neighbour is the nearest progressive, not prg ± 1, so gaps are handled. Example:
		// with progressives 1, 3, 4, moving 3 up finds 1; the two swap and the method returns 1.
		String sqlVicina = direzione < 0
				? "SELECT _id, PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? AND PRG_SCHEDA < ? ORDER BY PRG_SCHEDA DESC LIMIT 1"
				: "SELECT _id, PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? AND PRG_SCHEDA > ? ORDER BY PRG_SCHEDA LIMIT 1";
		c = db.rawQuery(sqlVicina, new String[] { String.valueOf(idAll), String.valueOf(prg) });
		// Finding no neighbour means the scheda is already first (up) or last (down). Nothing
		// changes, and the current progressive is returned.
		if (!c.moveToFirst()) {
			c.close();
			return prg;
		}
		int idVicina = c.getInt(0);
		int prgVicina = c.getInt(1);
		c.close();
		// Both prgScheda calls share one transaction, so a failure between them cannot leave two
		// schede with the same progressive.
		db.beginTransaction();
		try {
			prgScheda(db, idScheda, prgVicina);
			prgScheda(db, idVicina, prg);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return prgVicina;
	}

	// La scheda porta il progressivo anche sui suoi esercizi e sulle sue serie
	private void prgScheda(SQLiteDatabase db, int idScheda, int prg) {
		// One array serves all three UPDATEs: prg binds SET and idScheda binds WHERE. On
		// ALLENAMENTI_SCHEDE it matches _id; on the child tables it matches _id_scheda.
		Object[] v = new Object[] { prg, idScheda };
		db.execSQL("UPDATE ALLENAMENTI_SCHEDE SET PRG_SCHEDA = ? WHERE _id = ?", v);
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET PRG_SCHEDA = ? WHERE _id_scheda = ?", v);
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET PRG_SCHEDA = ? WHERE _id_scheda = ?", v);
	}

	/**
	 * Sposta l'esercizio un posto in su nella scheda. Restituisce il nuovo progressivo; se e' gia'
	 * il primo resta com'e'.
	 */
	public int riordinaEsercizioSu(Esercizio esercizio) {
		return spostaEsercizio(esercizio.get_id(), -1);
	}

	/**
	 * Sposta l'esercizio un posto in giu' nella scheda. Restituisce il nuovo progressivo; se e'
	 * gia' l'ultimo resta com'e'.
	 */
	public int riordinaEsercizioGiu(Esercizio esercizio) {
		return spostaEsercizio(esercizio.get_id(), 1);
	}

	/**
	 * Performs the same swap as spostaScheda, but within one scheda (_id_scheda) and on PRG_ESER.
	 * Example: with esercizi 1, 2, 3, moving 3 down finds no higher one, so 3 is returned
	 * unchanged.
	 */
	private int spostaEsercizio(int idEsercizio, int direzione) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT _id_scheda, PRG_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id = ?", new String[] { String.valueOf(idEsercizio) });
		if (!c.moveToFirst()) {
			c.close();
			return 0;
		}
		int idScheda = c.getInt(0);
		int prg = c.getInt(1);
		c.close();
		String sqlVicino = direzione < 0
				? "SELECT _id, PRG_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? AND PRG_ESER < ? ORDER BY PRG_ESER DESC LIMIT 1"
				: "SELECT _id, PRG_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? AND PRG_ESER > ? ORDER BY PRG_ESER LIMIT 1";
		c = db.rawQuery(sqlVicino, new String[] { String.valueOf(idScheda), String.valueOf(prg) });
		if (!c.moveToFirst()) {
			c.close();
			return prg;
		}
		int idVicino = c.getInt(0);
		int prgVicino = c.getInt(1);
		c.close();
		db.beginTransaction();
		try {
			prgEsercizio(db, idEsercizio, prgVicino);
			prgEsercizio(db, idVicino, prg);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return prgVicino;
	}

	/**
	 * Serie carry their esercizio's PRG_ESER, so both tables are updated; serie are matched by
	 * _id_esercizio, not by _id.
	 */
	private void prgEsercizio(SQLiteDatabase db, int idEsercizio, int prg) {
		Object[] v = new Object[] { prg, idEsercizio };
		db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET PRG_ESER = ? WHERE _id = ?", v);
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET PRG_ESER = ? WHERE _id_esercizio = ?", v);
	}

	/**
	 * _id dell'allenamento con questo PRG_ALL (UUID), 0 se non c'e'.
	 */
	public int recuperaIdAllenamento(String prgAllenamento) {
		// PRG_ALL is not unique in the schema. ORDER BY _id DESC picks the most recently inserted
		// match, because AUTOINCREMENT ids only grow.
		return intero("SELECT _id FROM ALLENAMENTI WHERE PRG_ALL = ? ORDER BY _id DESC LIMIT 1", 0, String.valueOf(prgAllenamento));
	}

	/**
	 * PRG_ALL (UUID) dell'allenamento con questo _id, stringa vuota se non c'e'.
	 */
	public String recuperaPrgAllenamento(int idAllenamento) {
		Cursor c = getWritableDatabase().rawQuery("SELECT PRG_ALL FROM ALLENAMENTI WHERE _id = ?", new String[] { String.valueOf(idAllenamento) });
		String prg = "";
		// A NULL PRG_ALL is treated like a missing row; both give the empty string.
		if (c.moveToFirst() && !c.isNull(0)) prg = c.getString(0);
		c.close();
		return prg;
	}

	/**
	 * _id della scheda appena copiata nell'allenamento con quel progressivo (la piu' recente se ce
	 * n'e' piu' d'una), 0 se non c'e'.
	 */
	public int recuperaIdSchedaCopiata(int idAllenamento, int prgScheda) {
		// When several schede share this _id_all and PRG_SCHEDA, the one with the highest _id,
		// which is the last inserted, wins.
		return intero("SELECT _id FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? AND PRG_SCHEDA = ? ORDER BY _id DESC LIMIT 1", 0,
				String.valueOf(idAllenamento), String.valueOf(prgScheda));
	}

	/**
	 * _id dell'esercizio appena copiato nella scheda con quel progressivo (il piu' recente se ce
	 * n'e' piu' d'uno), 0 se non c'e'.
	 */
	public int recuperaIdEsercizioCopiato(int idScheda, int prgEsercizio) {
		// Uses the same newest-wins rule as recuperaIdSchedaCopiata, applied to _id_scheda and
		// PRG_ESER.
		return intero("SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? AND PRG_ESER = ? ORDER BY _id DESC LIMIT 1", 0,
				String.valueOf(idScheda), String.valueOf(prgEsercizio));
	}

	/**
	 * Rende attivo l'allenamento (e solo lui) e lo fa ripartire dall'inizio: prima settimana,
	 * nessuna sessione fatta, nessuna scheda, esercizio o serie segnati come fatti.
	 */
	public void attivaAllenamento(int idAllenamento) {
		SQLiteDatabase db = getWritableDatabase();
		Object[] id = new Object[] { idAllenamento };
		db.beginTransaction();
		try {
			// Clearing FLG_ATTIVO on every other allenamento first keeps at most one active. All
			// five updates share one transaction, so a failure leaves the previously active
			// allenamento as it was.
			db.execSQL("UPDATE ALLENAMENTI SET FLG_ATTIVO = 0 WHERE _id <> ?", id);
			// The counters restart at cycle 0 and week 1 on every activation, even when this
			// allenamento was already active.
			db.execSQL("UPDATE ALLENAMENTI SET FLG_ATTIVO = 1, NUM_CICLI_TOT = 0, NUM_CICLO_ATT = 0, NUM_SETT_ATT = 1 WHERE _id = ?", id);
			// Children are matched by their copied _id_all, so the FLG_DONE reset needs no join
			// through schede.
			db.execSQL("UPDATE ALLENAMENTI_SCHEDE SET FLG_DONE = 0 WHERE _id_all = ?", id);
			db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = 0 WHERE _id_all = ?", id);
			db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 0 WHERE _id_all = ?", id);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Un allenamento si puo' attivare se ha almeno una scheda e nessuna scheda vuota.
	 */
	public boolean allenamentoAttivabile(int idAllenamento) {
		String id = String.valueOf(idAllenamento);
		// Example: three schede where one has no row in ALLENAMENTI_ESERCIZI give schede = 3 and
		// schedeVuote = 1, so the result is false. No schede at all also gives false.
		int schede = intero("SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ?", 0, id);
		int schedeVuote = intero("SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? "
				+ "AND NOT EXISTS (SELECT _id FROM ALLENAMENTI_ESERCIZI WHERE ALLENAMENTI_ESERCIZI._id_scheda = ALLENAMENTI_SCHEDE._id)", 0, id);
		return schede > 0 && schedeVuote == 0;
	}

	/**
	 * Tempo di recupero (secondi, come testo) della prima serie ancora da fare dell'esercizio;
	 * se sono tutte fatte quello dell'ultima serie, "0" se l'esercizio non ha serie.
	 */
	public String tempoRecSerieDaFare(int idEsercizio) {
		String id = String.valueOf(idEsercizio);
		// ORDER BY FLG_DONE puts serie still to do (0) first. The CASE sorts those by ascending
		// PRG_SERIE, and sorts done serie by descending PRG_SERIE, because -PRG_SERIE grows as
		// PRG_SERIE falls. Example: with serie 1, 2, 3 and only 1 done, serie 2's TMP_REC is
		// returned; with all done, serie 3's is returned.
		Cursor c = getWritableDatabase().rawQuery("SELECT TMP_REC FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? "
				+ "ORDER BY FLG_DONE, CASE WHEN FLG_DONE = 0 THEN PRG_SERIE ELSE -PRG_SERIE END LIMIT 1", new String[] { id });
		String tempo = "0";
		if (c.moveToFirst() && !c.isNull(0)) tempo = c.getString(0);
		c.close();
		return tempo;
	}

	/**
	 * A fine sessione gli aiuti di contesto tornano da mostrare; resta solo il segno che il primo
	 * avvio e' stato completato (MASCHERA = 'PRIMO_AVVIO').
	 */
	public void ripristinaAiutiFineSessione() {
		// MASCHERA is UNIQUE, so each mask has a single FLG_VISTO flag to reset.
		getWritableDatabase().execSQL("UPDATE AIUTI SET FLG_VISTO = 0 WHERE MASCHERA <> 'PRIMO_AVVIO'");
	}

	// ---------------------------------------------------
	// SCHEMA PRIMA DI UPDATE18
	// Ripetizioni e tempi (NUM_RIP, TMP_REC, TMP_RIP) sono INTEGER: i valori scritti come testo o
	// decimali interi ('90', 90.0) restano interi, cosi' le loro somme si leggono come interi.
	static void creaSchemaBase(SQLiteDatabase db) {
		// ALLENAMENTI
		db.execSQL("CREATE TABLE ALLENAMENTI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRG_ALL VARCHAR(50) DEFAULT '', DES_ALL VARCHAR(100) DEFAULT '', "
				+ "FLG_ATTIVO INTEGER DEFAULT 0, FLG_INSMOB INTEGER DEFAULT 0, "
				+ "DATA_INIZ VARCHAR(10) DEFAULT '', DATA_FINE VARCHAR(10) DEFAULT '', "
				+ "NUM_SETT INTEGER DEFAULT 0, NUM_FREQ INTEGER DEFAULT 0, NUM_CICLI_TOT INTEGER DEFAULT 0, "
				+ "NUM_CICLO_ATT INTEGER DEFAULT 0, NUM_SETT_ATT INTEGER DEFAULT 0, "
				+ "NOTE_ALL VARCHAR DEFAULT '', IND_SYNC INTEGER DEFAULT 0, ID_UTENTE INTEGER DEFAULT 1)");
		// Schede, esercizi and serie copy their parents' keys and progressives (_id_all, PRG_ALL,
		// PRG_SCHEDA, PRG_ESER). Queries can therefore filter children without joins, but every
		// change to a parent's progressive must rewrite these copies too.
		db.execSQL("CREATE TABLE ALLENAMENTI_SCHEDE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_all INTEGER, PRG_ALL VARCHAR(50) DEFAULT '', PRG_SCHEDA INTEGER DEFAULT 0, "
				+ "DES_SCHEDA VARCHAR(100) DEFAULT '', DATA VARCHAR(10) DEFAULT '', KCAL_SCHEDA FLOAT DEFAULT 0, "
				+ "FLG_DONE INTEGER DEFAULT 0, TMP_DURATA_PREV_SEC INTEGER DEFAULT 0, "
				+ "TMP_DURATA_PREV_DES VARCHAR(20) DEFAULT '', TMP_DURATA_EFFETTIVA_DES VARCHAR(20) DEFAULT '', "
				+ "NOTE_ALL VARCHAR DEFAULT '', GIORNO_ALL INTEGER DEFAULT 0)");
		// An esercizio of a scheda holds its own copy of the anagrafica fields and segnapeso
		// values instead of a key into ESERCIZI. Removing an anagrafica row therefore leaves
		// schede intact.
		db.execSQL("CREATE TABLE ALLENAMENTI_ESERCIZI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_scheda INTEGER, _id_all INTEGER, PRG_ALL VARCHAR(50) DEFAULT '', PRG_SCHEDA INTEGER DEFAULT 0, "
				+ "PRG_ESER INTEGER DEFAULT 0, DES_ESER VARCHAR(150) DEFAULT '', NUM_SERIE INTEGER DEFAULT 0, "
				+ "NUM_RIP INTEGER DEFAULT 0, TMP_REC INTEGER DEFAULT 0, TMP_RIP INTEGER DEFAULT 0, "
				+ "DES_GRUPPO VARCHAR(50) DEFAULT '', COD_GRUPPO VARCHAR(10) DEFAULT '', VAL_PASSO VARCHAR(10) DEFAULT '0', "
				+ "RISORSA VARCHAR(100) DEFAULT '', IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', KCAL_ESER FLOAT DEFAULT 0, "
				+ "VAL_MOLT_PESO VARCHAR(10) DEFAULT '1', VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', PESO_KG FLOAT DEFAULT 0, FLG_DONE INTEGER DEFAULT 0, "
				+ "NOTA VARCHAR DEFAULT '', REG1 VARCHAR(20) DEFAULT '', REG2 VARCHAR(20) DEFAULT '', REG3 VARCHAR(20) DEFAULT '', "
				+ "DES_REG1 VARCHAR(50) DEFAULT '', DES_REG2 VARCHAR(50) DEFAULT '', DES_REG3 VARCHAR(50) DEFAULT '', "
				+ "FLG_TEMP INTEGER DEFAULT 0, COD_SUBGRUPPO VARCHAR(10) DEFAULT '', SUPERSET_WNEXT VARCHAR(10) DEFAULT '', "
				+ "FLG_ESAURIMENTO INTEGER DEFAULT 0)");
		// FLG_DONE on each serie drives tempoRecSerieDaFare and is cleared by attivaAllenamento.
		db.execSQL("CREATE TABLE ALLENAMENTI_SERIE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_esercizio INTEGER, _id_scheda INTEGER, _id_all INTEGER, PRG_ALL VARCHAR(50) DEFAULT '', "
				+ "PRG_SCHEDA INTEGER DEFAULT 0, PRG_ESER INTEGER DEFAULT 0, PRG_SERIE INTEGER DEFAULT 0, "
				+ "PESO_KG FLOAT DEFAULT 0, NUM_RIP INTEGER DEFAULT 0, TMP_REC INTEGER DEFAULT 0, "
				+ "IND_VAR VARCHAR(10) DEFAULT '', VAL_PASSO VARCHAR(10) DEFAULT '0', KCAL_SERIE FLOAT DEFAULT 0, "
				+ "IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', FLG_DONE INTEGER DEFAULT 0, NUM_RIP_ORI INTEGER DEFAULT 0, "
				+ "FLG_TEMP INTEGER DEFAULT 0, FLG_ESAURIMENTO INTEGER DEFAULT 0)");
		// Holds one row per downloadable allenamento file; inserisciDatiIniziali seeds the file
		// bundled with the app.
		db.execSQL("CREATE TABLE ALLENAMENTI_DOWNLOAD (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES VARCHAR(100) DEFAULT '', NOME_FILE VARCHAR(100) DEFAULT '', DATA VARCHAR(10) DEFAULT '', "
				+ "FLG_DOWNLOAD INTEGER DEFAULT 0, NUOVO INTEGER DEFAULT 1)");

		// ANAGRAFICHE
		db.execSQL("CREATE TABLE GRUPPI_MUSCOLARI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "COD_GRUPPO VARCHAR(10) DEFAULT '', DES_GRUPPO VARCHAR(50) DEFAULT '', RISORSA VARCHAR(100) DEFAULT '', "
				+ "GG_RECUPERO INTEGER DEFAULT 2, FLG_WARNING INTEGER DEFAULT 0, SPOSTAMENTO FLOAT DEFAULT 0.5, "
				+ "PRG_ORD INTEGER DEFAULT 0, PRG_ORD_WOG INTEGER DEFAULT 0)");
		// IND_TIPOATTREZZO is text, while _id holds the same number as an integer. ESERCIZI and
		// SEGNAPESO_UTENTI join on the text column.
		db.execSQL("CREATE TABLE TIPI_ATTREZZO (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', DES_TIPOATTREZZO VARCHAR(50) DEFAULT '', "
				+ "RISORSA VARCHAR(100) DEFAULT '', PRG_ORD INTEGER DEFAULT 0, PRG_ORD_WOG INTEGER DEFAULT 0)");
		// Stores per-user weight settings for each attrezzo type as text. ESERCIZI_VIEW reads only
		// the rows with _id_user 1.
		db.execSQL("CREATE TABLE SEGNAPESO_UTENTI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_id_user INTEGER DEFAULT 1, IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', DES_TIPOATTREZZO VARCHAR(50) DEFAULT '', "
				+ "VAL_MOLT_PESO VARCHAR(10) DEFAULT '1', VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', VAL_PASSO VARCHAR(10) DEFAULT '0')");
		// VAL_PASSO is FLOAT here but VARCHAR in the other tables, which is why the seed parses
		// the attrezzo's passo into a Double.
		db.execSQL("CREATE TABLE ESERCIZI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES_ESER VARCHAR(150) DEFAULT '', COD_GRUPPO VARCHAR(10) DEFAULT '', COD_SUBGRUPPO VARCHAR(10) DEFAULT '', "
				+ "RISORSA VARCHAR(100) DEFAULT '', VAL_PASSO FLOAT DEFAULT 0, IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', "
				+ "FLG_STANDARD VARCHAR(1) DEFAULT '0', NOTA VARCHAR DEFAULT '', "
				+ "REG1 VARCHAR(20) DEFAULT '', REG2 VARCHAR(20) DEFAULT '', REG3 VARCHAR(20) DEFAULT '', "
				+ "DES_REG1 VARCHAR(50) DEFAULT '', DES_REG2 VARCHAR(50) DEFAULT '', DES_REG3 VARCHAR(50) DEFAULT '', "
				+ "PREFERITO VARCHAR(1) DEFAULT '0', WOG_MULTIARTICOLARE VARCHAR(1) DEFAULT '0', "
				+ "MASSIMALE VARCHAR(10) DEFAULT '0', MASSIMALE_DATA VARCHAR(10) DEFAULT '')");
		// Translations are keyed by RISORSA and LINGUA, not by the esercizio's _id.
		db.execSQL("CREATE TABLE ESERCIZI_IN_LINGUA (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "RISORSA VARCHAR(100) DEFAULT '', LINGUA VARCHAR(5) DEFAULT '', DES_ESER_IN_LINGUA VARCHAR(150) DEFAULT '')");
		db.execSQL("CREATE TABLE FILTRI_AVANZATI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES_FILTRO VARCHAR(100) DEFAULT '', GRUPPI_SCELTI VARCHAR DEFAULT '', ID_GRUPPI_SCELTI VARCHAR DEFAULT '', "
				+ "ATTREZZI_SCELTI VARCHAR DEFAULT '', ID_ATTREZZI_SCELTI VARCHAR DEFAULT '', "
				+ "PREFERITO VARCHAR(1) DEFAULT '0', MULTIARTICOLARE VARCHAR(1) DEFAULT '0', BASE VARCHAR(1) DEFAULT '0', "
				+ "LIVELLO VARCHAR(1) DEFAULT '0', AND_OR VARCHAR(5) DEFAULT '', TIPO VARCHAR(20) DEFAULT '', "
				+ "ULTIMO VARCHAR(1) DEFAULT '0')");
		// Seeded with one row per ELEMENTO whose ID is -1, the same value as the column default.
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
		// Diary rows link through the PRG_DIARIO text they share with DIARIO_SCHEDA, and serie
		// also link by PRG_ESER. They hold copies, not keys into the allenamento tables, so later
		// edits to a scheda do not alter past diaries.
		db.execSQL("CREATE TABLE DIARIO_ESERCIZI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRG_DIARIO VARCHAR(50) DEFAULT '', PRG_ESER INTEGER DEFAULT 0, DES_ESER VARCHAR(150) DEFAULT '', "
				+ "NUM_SERIE INTEGER DEFAULT 0, NUM_RIP INTEGER DEFAULT 0, TMP_REC INTEGER DEFAULT 0, "
				+ "COD_GRUPPO VARCHAR(10) DEFAULT '', VAL_PASSO VARCHAR(10) DEFAULT '0', RISORSA VARCHAR(100) DEFAULT '', "
				+ "IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', KCAL_ESER FLOAT DEFAULT 0, VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', VAL_MOLT_PESO VARCHAR(10) DEFAULT '1', "
				+ "COD_SUBGRUPPO VARCHAR(10) DEFAULT '', SUPERSET_WNEXT VARCHAR(10) DEFAULT '', FLG_ESAURIMENTO INTEGER DEFAULT 0)");
		// PESO_TOT and INOL are stored values; the MASSIMALI_DIARIO view recomputes both from the
		// raw columns, as PESO_TOT_CALC and INOL_CALC.
		db.execSQL("CREATE TABLE DIARIO_SERIE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRG_DIARIO VARCHAR(50) DEFAULT '', PRG_ESER INTEGER DEFAULT 0, PRG_SERIE INTEGER DEFAULT 0, "
				+ "PESO_KG FLOAT DEFAULT 0, IND_VAR VARCHAR(10) DEFAULT '', KCAL_SERIE FLOAT DEFAULT 0, "
				+ "NUM_RIP INTEGER DEFAULT 0, NUM_RIP_TOT INTEGER DEFAULT 0, TMP_REC INTEGER DEFAULT 0, TMP_RIP INTEGER DEFAULT 0, "
				+ "VAL_PASSO VARCHAR(10) DEFAULT '0', VAL_PESO_ASTA VARCHAR(10) DEFAULT '0', "
				+ "VAL_MASSA_AGGIUNTIVA VARCHAR(10) DEFAULT '0', IND_TIPOATTREZZO VARCHAR(10) DEFAULT '', "
				+ "FLG_ESAURIMENTO INTEGER DEFAULT 0, PESO_TOT FLOAT DEFAULT 0, INOL FLOAT DEFAULT 0)");
		// CAL_ATTIVITA lists only the rows whose TARGET is '0'.
		db.execSQL("CREATE TABLE DIARIO_PESO (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', PESO FLOAT DEFAULT 0, TARGET VARCHAR(1) DEFAULT '0', "
				+ "_id_utente INTEGER DEFAULT 1, IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");
		// The body measurements have no DEFAULT, so a value left out stays NULL rather than 0.
		db.execSQL("CREATE TABLE DIARIO_MISURE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', COLLO FLOAT, PETTO FLOAT, SPALLE FLOAT, "
				+ "BICIPITE_CONT FLOAT, BICIPITE_CONT_SX FLOAT, BICIPITE_RIL FLOAT, BICIPITE_RIL_SX FLOAT, "
				+ "AVAMBRACCIO FLOAT, AVAMBRACCIO_SX FLOAT, VITA FLOAT, GLUTEI FLOAT, COSCIA FLOAT, COSCIA_SX FLOAT, "
				+ "POLPACCIO FLOAT, POLPACCIO_SX FLOAT, TARGET VARCHAR(1) DEFAULT '0', _id_utente INTEGER DEFAULT 1, "
				+ "IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");
		// Holds both ID_UTENTE and _id_utente; CAL_ATTIVITA reads _id_utente.
		db.execSQL("CREATE TABLE DIARIO_PLICHE (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', P1_PETTORALE FLOAT DEFAULT 0, P2_ADDOMINALE FLOAT DEFAULT 0, "
				+ "P3_COSCIA FLOAT DEFAULT 0, P4_TRICIPITE FLOAT DEFAULT 0, P5_SOPRAILIACA FLOAT DEFAULT 0, "
				+ "P6_SUBSCAPOLARE FLOAT DEFAULT 0, P7_ASCELLA FLOAT DEFAULT 0, PERC_LIV1 FLOAT DEFAULT 0, "
				+ "ID_UTENTE INTEGER DEFAULT 1, IND_STATO_EXPORT VARCHAR(1) DEFAULT '0', PER_MASSA_GRASSA FLOAT, "
				+ "IND_SESSO VARCHAR(1) DEFAULT '', ANNI INTEGER DEFAULT 0, _id_utente INTEGER DEFAULT 1, "
				+ "PER_MASSA_MAGRA FLOAT, MASSA_MAGRA FLOAT, MASSA_GRASSA FLOAT, PESO FLOAT DEFAULT 0, "
				+ "VITA FLOAT DEFAULT 0, ANCHE FLOAT DEFAULT 0, COLLO FLOAT DEFAULT 0)");
		// Has no user column, so CAL_ATTIVITA assigns its rows to user 1, and
		// DatiCalendarioAttivita counts them for every user.
		db.execSQL("CREATE TABLE DIARIO_ATTIVITA (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DATA VARCHAR(10) DEFAULT '', ORA_INIZIO VARCHAR(5) DEFAULT '', ORA_FINE VARCHAR(5) DEFAULT '', "
				+ "IND_TIPO_ATT VARCHAR(100) DEFAULT '', DES VARCHAR DEFAULT '', TMP_DURATA_DES VARCHAR(20) DEFAULT '', "
				+ "ID_ICONA INTEGER DEFAULT 0, IND_STATO_EXPORT VARCHAR(1) DEFAULT '0')");
		db.execSQL("CREATE TABLE TIPI_ATTIVITA (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "DES VARCHAR(100) DEFAULT '', ID_ICONA INTEGER DEFAULT 1, OBSOLETO INTEGER DEFAULT 0)");

		// OPZIONI (chiave/valore delle impostazioni salvate nel database) E AIUTI
		db.execSQL("CREATE TABLE OPZIONI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CHIAVE VARCHAR(100) UNIQUE, VALORE VARCHAR DEFAULT '', TIPO VARCHAR(10) DEFAULT '')");
		// Because MASCHERA is UNIQUE, a second insert of the same mask is rejected instead of
		// creating a duplicate.
		db.execSQL("CREATE TABLE AIUTI (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "MASCHERA VARCHAR UNIQUE, FLG_VISTO INTEGER DEFAULT 0)");

		// The seed rows go in only after every table exists, and before aggiorna runs.
		inserisciDatiIniziali(db);
	}

	// ---------------------------------------------------
	// VISTE: ricreate dopo ogni passo di aggiornamento, perche' leggono colonne aggiunte dagli Update
	static void creaViste(SQLiteDatabase db) {
		// Every view is dropped before it is created, so creaViste can run after each creation or
		// upgrade without errors about views that already exist. ALLENAMENTI_VIEW adds NUM_SCHEDE
		// through a correlated count. It uses a LEFT JOIN, so an allenamento whose ID_UTENTE has
		// no UTENTI row still appears, with DES_NOME ''.
		db.execSQL("DROP VIEW IF EXISTS ALLENAMENTI_VIEW");
		// ESERCIZI_VIEW takes segnapeso values from user 1 only. Its LEFT JOINs keep an esercizio
		// whose gruppo, attrezzo or segnapeso row is missing, filling '1', '0', '0' for the
		// multiplier, bar and extra mass.
		db.execSQL("DROP VIEW IF EXISTS ESERCIZI_VIEW");
		// MASSIMALI_DIARIO example: PESO_KG 50, multiplier 1, bar 20 and extra 0 give
		// PESO_TOT_CALC 70. With 5 reps the denominator is 1.0278 - 0.139 = 0.8888, so
		// MASSIMALE_CALC = round(70 / 0.8888, 1) = 78.8. With RECORD 100, INOL_CALC = 5 / (100 -
		// 70) ≈ 0.167. The 36-rep limit keeps the denominator positive; at 37 reps it would be
		// -0.0008. IND_TIPOATTREZZO '6' is Cardio in ATTREZZI.
		db.execSQL("DROP VIEW IF EXISTS MASSIMALI_DIARIO");
		// MASSIMALI_RECORD groups by RISORSA. In SQLite, a bare column next to max() takes its
		// value from the row holding the maximum, so DATA is the date of the record itself. Only
		// serie with MASSIMALE > 0 count.
		db.execSQL("DROP VIEW IF EXISTS MASSIMALI_RECORD");
		// CAL_ATTIVITA stacks every diary with UNION ALL and labels each row with a TIPO.
		// DIARIO_SCHEDA and DIARIO_ATTIVITA have no user column, so their rows are fixed to user
		// 1.
		db.execSQL("DROP VIEW IF EXISTS CAL_ATTIVITA");

		// Allenamenti con il numero di schede e il nome dell'utente
		db.execSQL("CREATE VIEW ALLENAMENTI_VIEW AS SELECT ALLENAMENTI.*, "
				+ "(SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE ALLENAMENTI_SCHEDE._id_all = ALLENAMENTI._id) AS NUM_SCHEDE, "
				+ "ifnull(UTENTI.DES_NOME, '') AS DES_NOME "
				+ "FROM ALLENAMENTI LEFT JOIN UTENTI ON UTENTI._id = ALLENAMENTI.ID_UTENTE");

		// Esercizi con le descrizioni di gruppo e attrezzo, l'immagine dell'attrezzo e i segnapeso dell'utente 1
		db.execSQL("CREATE VIEW ESERCIZI_VIEW AS SELECT ESERCIZI.*, "
				+ "ifnull(GRUPPI_MUSCOLARI.DES_GRUPPO, '') AS DES_GRUPPO, "
				+ "ifnull(TIPI_ATTREZZO.DES_TIPOATTREZZO, '') AS DES_TIPOATTREZZO, "
				+ "ifnull(TIPI_ATTREZZO.RISORSA, '') AS RISORSA_ATTREZZO, "
				+ "ifnull(SEGNAPESO_UTENTI.VAL_MOLT_PESO, '1') AS VAL_MOLT_PESO, "
				+ "ifnull(SEGNAPESO_UTENTI.VAL_PESO_ASTA, '0') AS VAL_PESO_ASTA, "
				+ "ifnull(SEGNAPESO_UTENTI.VAL_MASSA_AGGIUNTIVA, '0') AS VAL_MASSA_AGGIUNTIVA "
				+ "FROM ESERCIZI LEFT JOIN GRUPPI_MUSCOLARI ON GRUPPI_MUSCOLARI.COD_GRUPPO = ESERCIZI.COD_GRUPPO "
				+ "LEFT JOIN TIPI_ATTREZZO ON TIPI_ATTREZZO.IND_TIPOATTREZZO = ESERCIZI.IND_TIPOATTREZZO "
				+ "LEFT JOIN SEGNAPESO_UTENTI ON SEGNAPESO_UTENTI._id_user = 1 "
				+ "AND SEGNAPESO_UTENTI.IND_TIPOATTREZZO = ESERCIZI.IND_TIPOATTREZZO");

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
		// _id (= COD_GRUPPO = posizione negli spinner, Aerobico al 9), descrizione, risorsa, giorni di recupero, spostamento
		{ "0", "Addome", "gruppi_addome", "1", "0.3" },
		{ "1", "Avambracci", "gruppi_avambracci", "1", "0.3" },
		{ "2", "Bicipiti", "gruppi_bicipiti", "2", "0.4" },
		{ "3", "Dorso", "gruppi_dorso", "3", "0.6" },
		{ "4", "Gambe", "gruppi_gambe", "3", "0.6" },
		{ "5", "Glutei", "gruppi_glutei", "3", "0.5" },
		{ "6", "Petto", "gruppi_petto", "3", "0.5" },
		{ "7", "Polpacci", "gruppi_polpacci", "1", "0.2" },
		{ "8", "Spalle", "gruppi_spalle", "2", "0.5" },
		{ "9", "Aerobico", "gruppi_aerobico", "1", "0.5" },
		{ "10", "Trapezi", "gruppi_trapezi", "2", "0.3" },
		{ "11", "Tricipiti", "gruppi_tricipiti", "2", "0.4" } };

	/**
	 * Rows are not in _id order: "0" comes second. Anything keyed on IND_TIPOATTREZZO must
	 * therefore use the value, not the array position, and passoAttrezzo looks rows up by value.
	 */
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

	/**
	 * Each row's IND_TIPOATTREZZO should appear in ATTREZZI, or passoAttrezzo yields "0". Its
	 * COD_GRUPPO should match a GRUPPI _id for ESERCIZI_VIEW to find a DES_GRUPPO.
	 */
	private static final String[][] ESERCIZI = {
		// descrizione, COD_GRUPPO, risorsa, IND_TIPOATTREZZO, multiarticolare
		{ "Crunch alla panca", "0", "crunch_alla_panca", "5", "0" },
		{ "Sit up", "0", "sit_up", "5", "0" },
		{ "Crunch inverso su panca inclinata", "0", "crunch_inverso_su_inclinata", "5", "0" },
		{ "Avambracci con manubri", "1", "avambracci_con_manubri", "3", "0" },
		{ "Avambracci con manubri presa inversa", "1", "avambracci_con_manubri_presa_inversa", "3", "0" },
		{ "Curl in piedi con bilanciere", "2", "curl_in_piedi_con_bilanciere", "1", "0" },
		{ "Curl con manubri", "2", "curl_con_manubri", "3", "0" },
		{ "Curl alla panca Scott", "2", "curl_alla_panca_scott", "0", "0" },
		{ "Lat machine presa neutra", "3", "lat_larga_al_petto_presa_neutra", "2", "1" },
		{ "Rematore con manubrio", "3", "rematore_con_manubrio", "3", "1" },
		{ "Pulley stretto", "3", "pulley_stretto", "2", "1" },
		{ "Rematore con bilanciere", "3", "rematore_con_bilanciere", "1", "1" },
		{ "Squat parziale", "4", "squat_parziale", "1", "1" },
		{ "Pressa piedi in basso", "4", "pressa_alla_macchina_piedi_in_basso", "2", "1" },
		{ "Squat al multipower", "4", "squat_al_multypower", "4", "1" },
		{ "Squat", "4", "squat", "1", "1" },
		{ "Affondi laterali con bilanciere", "5", "affondi_laterali_con_bilanciere", "1", "1" },
		{ "Good morning", "5", "good_morning", "1", "1" },
		{ "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1", "1" },
		{ "Panca inclinata con bilanciere", "6", "panca_inclinata_con_bilanciere", "1", "1" },
		{ "Chest press", "6", "chest_press", "2", "1" },
		{ "Pectoral machine", "6", "pectoral_machine", "2", "0" },
		{ "Croci su panca inclinata", "6", "croci_su_inclinata", "3", "0" },
		{ "Polpacci alla pressa seduto", "7", "polpacci_alla_pressa_seduto", "2", "0" },
		{ "Polpacci in piedi con manubri", "7", "polpacci_in_piedi_con_manubri", "3", "0" },
		{ "Cyclette", "9", "cyclette", "6", "0" },
		{ "Tapis roulant", "9", "tapisroulant", "6", "0" },
		{ "Lento avanti", "8", "lento_avanti", "1", "1" },
		{ "Alzate laterali seduto", "8", "alzate_laterali_seduto", "3", "0" },
		{ "Lento avanti con manubri", "8", "lento_avanti_con_manubri", "3", "1" },
		{ "Scrollate con bilanciere", "10", "scrollate_con_bilanciere", "1", "0" },
		{ "Scrollate con bilanciere avanti", "10", "scrollate_con_bilanciere_avanti", "1", "0" },
		{ "Push down", "11", "push_down", "2", "0" },
		{ "French press con bilanciere", "11", "french_press_con_bilanciere", "0", "0" },
		{ "Panca piana presa stretta", "11", "panca_piana_presa_stretta", "1", "1" } };

	/**
	 * Each pair is a description and an ID_ICONA. _id is left to AUTOINCREMENT, so on an empty
	 * table Corsa gets 1 and Altro gets 8.
	 */
	private static final String[][] TIPI_ATTIVITA = {
		{ "Corsa", "1" }, { "Bicicletta", "2" }, { "Nuoto", "3" }, { "Camminata", "4" },
		{ "Calcio", "5" }, { "Tennis", "6" }, { "Yoga", "7" }, { "Altro", "8" } };

	/**
	 * Called only from creaSchemaBase, on freshly created tables, so the explicit _id values
	 * cannot collide with existing rows.
	 */
	private static void inserisciDatiIniziali(SQLiteDatabase db) {
		// One ContentValues is reused for every row. clear() before each row matters: otherwise
		// keys from the previous row, such as _id or _id_user, would carry into the next insert,
		// where the column may not exist or the _id may repeat.
		ContentValues cv = new ContentValues();

		// Utente 1
		cv.put("_id", 1);
		cv.put("DES_NOME", "Utente");
		db.insert("UTENTI", null, cv);

		for (String[] g : GRUPPI) {
			cv.clear();
			// _id is set to the same number as COD_GRUPPO, so either can identify these rows.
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
			// Each attrezzo gets a TIPI_ATTREZZO row and a SEGNAPESO_UTENTI row for user 1 holding
			// its multiplier, bar weight and passo. Extra mass starts at "0".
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
			// Example: IND_TIPOATTREZZO "3" (Manubri) finds passo "2", stored as 2.0; a type not
			// in ATTREZZI stores 0.0.
			cv.put("VAL_PASSO", Double.parseDouble(passoAttrezzo(e[3])));
			// Every seeded esercizio gets FLG_STANDARD "1", while any other insert falls back to
			// the column default "0".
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

	/**
	 * Searches ATTREZZI linearly by value and returns the passo text, or "0" when the type is not
	 * listed, which Double.parseDouble turns into 0.0.
	 */
	private static String passoAttrezzo(String indTipoAttrezzo) {
		for (String[] a : ATTREZZI) {
			if (a[0].equals(indTipoAttrezzo)) return a[5];
		}
		return "0";
	}
}
