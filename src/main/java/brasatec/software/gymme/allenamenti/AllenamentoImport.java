package brasatec.software.gymme.allenamenti;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * <b><u>IMPORTAZIONE ALLENAMENTO DA FILE DB</u></b><br>
 * <br>
 * <i>Lo scopo del metodo<b>importaAllenamento</b> è quello di copiare, nel
 * database allenamenti, un allenamento precedentemente esportato.</i><br>
 * <br>
 * Ad ogni importazione si genera un nuovo UUID con il quale importare
 * l'allenamento nel database.<br>
 * <br>
 * Il metodo è strutturato per poter importare un allenamento sia per la
 * versione free di Gymme che per la versione Gold.
 * 
 */

public class AllenamentoImport extends AsyncTask<Void, Integer, Void> {

	// TEST DB
	private boolean VECCHIO_DB = false;
	// Import rifiutato dalla licenza: il messaggio si mostra in onPostExecute, sul thread della UI
	private boolean LICENZA_NEGATA = false;

	// DICHIRAZIONI VARIABILI DI CLASSE
	private GymmeDB sqliteHelper;
	private Licenza licenza = new Licenza();

	// SQL
	private SQLiteDatabase db;
	private SQLiteDatabase dbImport;

	// UUID
	private UUID nuovoUUID;

	// VARIABILI DI APPOGGIO
	private int idAllenamentoImportato; // Id allenamento (tabella
										// Allenamenti)
	boolean attivo; // Allenamento in uso
	/**
	 * Deleted in testata only after the header has been copied. A file without a header is kept.
	 */
	private File fileDbDaImportare; // DB allenamenti da importare
	private Context ctx;
	/**
	 * 1-based number of the scheda whose esercizi are being copied, read by onProgressUpdate. In
	 * importaSoloSchede it continues from the appended number.
	 */
	private int prgScheda = 1; // Tiene traccia della progressione delle schede

	// PROGRESS DIALOG
	private ProgressDialog pd;

	/**
	 * Opens the writable database on the calling thread. It stays open until onPostExecute calls
	 * chiudi, so an instance serves a single execution.
	 */
	public AllenamentoImport(Context context, File dbAllenamentoDaImportare,
			boolean allenamentoAttivo) {
		// Recupera il DB
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();

		// Recupero il file di DB contenente l'allenamento da importare
		ctx = context;
		fileDbDaImportare = dbAllenamentoDaImportare;
		attivo = allenamentoAttivo;

	}

	@Override
	protected Void doInBackground(Void... params) {
		// ESEGUO L'IMPORTAZIONE DELL'ALLENAMENTO
		importaAllenamento();
		return null;
	}

	/**
	 * The dialog is determinate and not cancelable, so the import cannot be interrupted from the
	 * UI.
	 */
	@Override
	protected void onPreExecute() {
		// Progress Dialog
		pd = ProgressDialog.show(ctx, null, ctx.getString(R.string.importazione), false, false);

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		// VECCHIO_DB is set only when an esercizio insert throws in duplicaEsercizi. The training
		// already written under idAllenamentoImportato is then deleted through AllenamentoDTO, and
		// the user is shown the previous-version message.
		if (VECCHIO_DB) {
			// CANCELLO L'ALLENAMENTO IMPORTATO DA UNA VERSIONE PRECEDENTE
			AllenamentoDTO all = new AllenamentoDTO();
			all.set_id(idAllenamentoImportato);
			all.delete(ctx);
			Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.allenamento_da_versione_precedente),
					Toast.LENGTH_LONG).show();
		}
		if (LICENZA_NEGATA) {
			Toast.makeText(ctx, ctx.getString(R.string.licenza_import_una_scheda), Toast.LENGTH_LONG).show();
		}
		// Dismetto il Progress Dialog
		pd.dismiss();

		chiudi();

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		
		// Example: "... (2- 75%)" is the scheda number taken from prgScheda, followed by the
		// percentage of its esercizi already copied.
		if (pd != null) {
			pd.setMessage(ctx.getString(R.string.importazione) + "... (" + prgScheda + "- " + progress[0] + "%)");
		}
		
	}

	private void chiudi() {
		// CHIUSURA OGGETTI
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Order matters here. The file must be attached first because the licence check reads
	 * WO_IMPORT. rigeneraUUID must run before testata, which looks up the new header by nuovoUUID,
	 * and attivaAllenamento needs the id that testata sets. DETACH runs on both branches, so
	 * WO_IMPORT is free for the next ATTACH.
	 */
	public void importaAllenamento() {

		// 1 RECUPERA IL FILE DI DB CONTENENTE L'ALLENAMENTO DA IMPORTARE
		accediAFileImport();

		// 2 MI ASSICURO CHE L'ALLENAMENTO CHE SI STA IMPORTANDO SIA
		// IMPORTABILE SULLA BASE DELLA LICENZA UTENTE
		if (testLicenzaNumeroSchede()) {

			// 3 GENERAZIONE NUOVO UUID E AGGIORNAMENTO NUOVO UUID SUI RECORD DA
			// IMPORTARE
			rigeneraUUID();

			// 4 IMPORTAZIONE TESTATA
			testata();

			// 5 SE E' STATO RICHIESTO LO FACCIO DIVENTARE L'ALLENAMENTO ATTIVO
			attivaAllenamento(attivo);

		} else {
			LICENZA_NEGATA = true;
		}

		// STACCA IL DATABASE IMPORT DAL DATABASE ATTIVO
		db.execSQL("DETACH DATABASE WO_IMPORT");

	}

	/**
	 * Runs synchronously on the caller's thread and replaces the helper and db opened by the
	 * constructor. The schede are appended to the existing training idAllenamento, no new header
	 * is created, and the import file is not deleted.
	 */
	public void importaSoloSchede(Context context, File dbAllenamentoDaImportare, int idAllenamento) {

		// Recupero il DB allenamento
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();

		// Recupero il file di DB contenente l'allenamento da importare
		ctx = context;
		fileDbDaImportare = dbAllenamentoDaImportare;
		idAllenamentoImportato = idAllenamento;

		// Collego il DB esterno
		accediAFileImport();

		// One transaction: an esercizio that fails (VECCHIO_DB) leaves no scheda of the file in
		// the training, and the user gets the previous-version message.
		db.beginTransaction();
		try {
			// Aggiorno i dati della testata dell'import
			aggiornaDatiTestata(idAllenamento);

			// Recupero il progressivo scheda
			int schedaSuccessiva = sqliteHelper.prossimoPrgScheda(idAllenamento);

			// Aggiungo le schede
			aggiungiSchede(schedaSuccessiva);
			if (!VECCHIO_DB) db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (VECCHIO_DB) Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.allenamento_da_versione_precedente),
				Toast.LENGTH_LONG).show();

		// Stacco il DB Dal Database esterno
		db.execSQL("DETACH DATABASE WO_IMPORT");

	}

	// *** PRIVATE METHODS ***

	// IMPORTAZIONE SCHEDE -> STESSA LOGICA IMPORTAZIONE ALLENAMENTO, MA
	// IL PROGRESSIVO SCHEDA DA CUI INIZIARE L'INSERIMENTO VIENE RECUPERATO
	// DAL DATABASE ALLENAMENTI
	private void aggiungiSchede(int prossimaScheda) {

		// Copio le schede
		Cursor schede;
		// ORDER BY keeps the original sequence while the schede are renumbered.
		schede = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_SCHEDE ORDER BY PRG_SCHEDA", null);
		schede.moveToFirst();
		int numeroSchede = schede.getCount();

		// Come parto con le schede?
		int contatore = prossimaScheda;

		// Come finisco con le schede?
		int prgFinaleSchede = contatore + numeroSchede - 1;

		// Se l'allenamento contiene schede allora procedo con il ciclo
		if (numeroSchede > 0) {

			// Each scheda is written with contatore as its new PRG_SCHEDA, and the same value
			// locates the copy's id. For example, prossimaScheda 4 with 3 imported schede gives 4,
			// 5 and 6, and the loop stops when contatore reaches 7.
			do {

				// INSERIMENTO SCHEDA
				db.execSQL("INSERT INTO " + "ALLENAMENTI_SCHEDE "
						+ "(_id_all , PRG_ALL , PRG_SCHEDA , DES_SCHEDA , DATA , KCAL_SCHEDA , FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES, NOTE_ALL, GIORNO_ALL) "
						+ "SELECT " + idAllenamentoImportato + ", PRG_ALL ," + contatore
						+ " , DES_SCHEDA , DATA , KCAL_SCHEDA , FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES, NOTE_ALL, GIORNO_ALL " + " FROM "
						+ "WO_IMPORT.ALLENAMENTI_SCHEDE " + "WHERE _id = " + schede.getInt(schede.getColumnIndex("_id")));

				// DUPLICAZIONE ESERCIZI
				duplicaEsercizi(schede.getInt(schede.getColumnIndex("_id")),
						sqliteHelper.recuperaIdSchedaCopiata(idAllenamentoImportato, contatore));

				// Aumento il contatore, porto avanti il cursore
				schede.moveToNext();

				contatore = contatore + 1;

				// Tengo traccia del prgScheda per l'aggiornamento della
				// progress Dialog
				prgScheda = contatore;

			} while (contatore <= prgFinaleSchede);
		}

		// DISMETTO IL CURSORE
		schede.close();
	}

	/**
	 * WO_IMPORT is attached to db's connection, so every later query and UPDATE on the import file
	 * goes through db. SQLite rejects attaching an alias that is already in use, so each call
	 * needs a DETACH before the next one.
	 */
	private void accediAFileImport() {

		/* INFORMAZIONI SUL FILE DA IMPORTARE */

		// Recupero il file
		dbImport = SQLiteDatabase.openDatabase(fileDbDaImportare.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// ATTACH DATABASE
		db.execSQL("ATTACH DATABASE '" + dbImport.getPath().toString() + "' AS WO_IMPORT");
		// *******************************************

	}

	// Verifica numero schede allenamento da importare se si usa la versione
	// free e l'utente non ha una licenza speciale
	private boolean testLicenzaNumeroSchede() {

		// Only the free version without a special licence is limited: files with zero or one
		// scheda pass, two or more are refused. Everyone else always passes.
		boolean allenamentoImportabile = false;

		// SE NON SONO UTENTE SPECIALE E SE STO USANDO LA VERSIONE FREE DI GYMME
		if (licenza.getGYMME_FREE() && !licenza.getUTENTE_SPECIALE(ctx)) {

			Cursor numeroSchede = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_SCHEDE", null);

			// SE HO ALMENO 2 SCHEDE NON PROCEDO E VISUALIZZO UN MESSAGGIO
			if (numeroSchede.getCount() > 1) {
				allenamentoImportabile = false;
			} else {
				allenamentoImportabile = true;
			}

		} else {
			allenamentoImportabile = true;
		}

		return allenamentoImportabile;
	}

	// Genera nuovo UUID e aggiorna tutti i prgAll nelle tabelle
	// dell'allenamento da import
	private void rigeneraUUID() {

		// GENERO UUID
		nuovoUUID = UUID.randomUUID();
		// **************************

		// Genera un nuovo UUID per l'allenamento
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI SET PRG_ALL = '" + nuovoUUID.toString() + "'");
		// These updates rewrite the attached import file itself, with the same fresh UUID on every
		// row. Importing the same file twice therefore produces two distinct trainings.
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_SCHEDE SET PRG_ALL = '" + nuovoUUID.toString() + "'");
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_ESERCIZI SET PRG_ALL = '" + nuovoUUID.toString() + "'");
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_SERIE SET PRG_ALL = '" + nuovoUUID.toString() + "'");

	}

	// Aggiorna i campi relativi al prg e all'id allenamento per ogni record
	// presente nel database da importare
	private void aggiornaDatiTestata(int idAllenamento) {

		// EFFETTUA LA RECUPERA DEL PROGRESSIVO ALLENAMENTO
		Cursor allenamento = db.rawQuery("SELECT * FROM ALLENAMENTI WHERE _id = " + idAllenamento, null);
		// The destination training must exist. On an empty cursor getString throws before any row
		// of the import file is changed.
		allenamento.moveToFirst();
		String prgAll = allenamento.getString(allenamento.getColumnIndex("PRG_ALL"));
		// *************************************************************************

		// I prgAll importati vengono sostituiti con il prgAll dell'allenamento
		// di destinazione
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI SET PRG_ALL = '" + prgAll + "', _id = " + idAllenamento);
		// Every row of the import file takes the destination's PRG_ALL and id, so the later INSERT
		// ... SELECT copies carry them unchanged.
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_SCHEDE SET PRG_ALL = '" + prgAll + "', _id_all = "
				+ idAllenamento);
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_ESERCIZI SET PRG_ALL = '" + prgAll + "', _id_all = "
				+ idAllenamento);
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_SERIE SET PRG_ALL = '" + prgAll + "', _id_all = "
				+ idAllenamento);

		allenamento.close();

	}

	// Importa la testata dell'allenamento nel database (si procede con
	// l'inserimento solo se è stata rilevata la testata nel database
	// importato)
	private void testata() {
		// RECUPERO TESTATA ALLENAMENTO
		Cursor c = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI", null);

		// Procedo solo se il database importato contiene la testata
		if (c.getCount() > 0) {
			// DISMETTO IL CURSORE
			c.close();

			// INSERISCO IN ARCHIVIO LA TESTATA DELL'ALLENAMENTO IMPORTATO
			db.execSQL("INSERT INTO "
					+ "ALLENAMENTI (PRG_ALL , DES_ALL , FLG_ATTIVO , FLG_INSMOB , DATA_INIZ , DATA_FINE , NUM_SETT , NUM_FREQ , NUM_CICLI_TOT , NUM_CICLO_ATT ,  NUM_SETT_ATT , NOTE_ALL , IND_SYNC, ID_UTENTE) "
					+ "SELECT PRG_ALL, DES_ALL, 0, 0, DATA_INIZ, DATA_FINE, NUM_SETT, NUM_FREQ, NUM_CICLI_TOT, 0, 0, NOTE_ALL, 1, 1 FROM WO_IMPORT.ALLENAMENTI");

			// RECUPERO ID ALLENAMENTO IMPORTATO PER USO NELLE COPIE SUCCESSIVE

			idAllenamentoImportato = sqliteHelper.recuperaIdAllenamento(nuovoUUID.toString());

			// DUPLICO LE SCHEDE DELL'ALLENAMENTO IMPORTATO
			duplicaSchede();

			// CANCELLA IL FILE TEMPORANEO DA IMPORTARE, LO FACCIO SOLO SE HO
			// MANDATO IN ARCHIVIO LA TESTATA
			fileDbDaImportare.delete();

		}

		// DISMETTO IL CURSORE
		c.close();
	}

	// Schede duplicate nell'allenamento importato
	private void duplicaSchede() {

		Cursor schede;

		// Copio le schede
		schede = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_SCHEDE ORDER BY PRG_SCHEDA", null);
		// On an empty result moveToFirst leaves the cursor unpositioned, and the count check below
		// keeps it from being read.
		schede.moveToFirst();
		int numeroSchede = schede.getCount();

		// Come parto con le schede?
		int contatore = 1;

		// Se l'allenamento contiene schede allora procedo con il ciclo
		if (numeroSchede > 0) {

			// Lookup rule: PRG_SCHEDA is copied unchanged, but recuperaIdSchedaCopiata searches by
			// contatore (1..n). The imported schede must therefore be numbered 1..n in PRG_SCHEDA
			// order for each scheda's esercizi to land in the right copy.
			do {

				// INSERIMENTO SCHEDA
				db.execSQL("INSERT INTO "
						+ "ALLENAMENTI_SCHEDE "
						+ "(_id_all , PRG_ALL , PRG_SCHEDA , DES_SCHEDA , DATA , KCAL_SCHEDA , FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES, GIORNO_ALL) "
						+ "SELECT " + idAllenamentoImportato
						+ ", PRG_ALL , PRG_SCHEDA , DES_SCHEDA , DATA , KCAL_SCHEDA , FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES, GIORNO_ALL " + " FROM "
						+ "WO_IMPORT.ALLENAMENTI_SCHEDE " + "WHERE _id = " + schede.getInt(schede.getColumnIndex("_id")));

				// DUPLICAZIONE ESERCIZI
				duplicaEsercizi(schede.getInt(schede.getColumnIndex("_id")), sqliteHelper.recuperaIdSchedaCopiata(idAllenamentoImportato, contatore));

				// Aumento il contatore, porto avanti il cursore
				schede.moveToNext();

				// Now the number of the next scheda, which is the one the following progress
				// updates refer to.
				contatore = contatore + 1;

				// Tengo traccia del prgScheda per l'aggiornamento della
				// progress Dialog
				prgScheda = contatore;

			} while (contatore <= numeroSchede);
		}

		// DISMETTO IL CURSORE
		schede.close();
	}

	// Esercizi duplicati nella scheda copiata dell'allenamento importato
	private void duplicaEsercizi(int idScheda, int idSchedaCopiata) {
	
		Cursor esercizi;
	
		// Copio gli esercizi
		esercizi = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_ESERCIZI WHERE _id_scheda = " + idScheda + " ORDER BY PRG_ESER", null);
		esercizi.moveToFirst();
		// Progress is measured per scheda, e.g. 3 of 4 esercizi publishes 75. The double cast
		// avoids integer division, which would give 0 until the last esercizio.
		int numeroEsercizi = esercizi.getCount();
	
		// Come parto con gli esercizi?
		int contatore = 1;
	
		// INSERIMENTO ESERCIZIO
		while (contatore <= numeroEsercizi)
	
		{
	
			// A failure on one esercizio is caught so the loop goes on. The only effect is the
			// VECCHIO_DB flag, which makes onPostExecute remove the imported training, or
			// importaSoloSchede roll back its schede.
			try {
	
				// Same rule as for schede: recuperaIdEsercizioCopiato searches by contatore, so
				// the imported PRG_ESER values must run 1..n in order.
				db.execSQL("INSERT INTO "
																					+ "ALLENAMENTI_ESERCIZI "
	
																					+ "(_id_scheda, _id_all , PRG_ALL, PRG_SCHEDA, PRG_ESER , DES_ESER , NUM_SERIE , NUM_RIP , TMP_REC , TMP_RIP , DES_GRUPPO , COD_GRUPPO , VAL_PASSO , RISORSA , IND_TIPOATTREZZO , KCAL_ESER , VAL_MOLT_PESO , VAL_PESO_ASTA , VAL_MASSA_AGGIUNTIVA , PESO_KG , FLG_DONE , NOTA , REG1 , REG2 , REG3 , DES_REG1 , DES_REG2 , DES_REG3 , FLG_TEMP , COD_SUBGRUPPO , SUPERSET_WNEXT , FLG_ESAURIMENTO) "
	
																					+ "SELECT "
																					+ idSchedaCopiata
																					+ " , "
																					+ idAllenamentoImportato
	
																					+ " ,PRG_ALL, PRG_SCHEDA , PRG_ESER , DES_ESER , NUM_SERIE , NUM_RIP , TMP_REC , TMP_RIP , DES_GRUPPO , COD_GRUPPO , VAL_PASSO , RISORSA , IND_TIPOATTREZZO , KCAL_ESER , VAL_MOLT_PESO , VAL_PESO_ASTA , VAL_MASSA_AGGIUNTIVA , PESO_KG , FLG_DONE , NOTA , REG1 , REG2 , REG3 , DES_REG1 , DES_REG2 , DES_REG3  , FLG_TEMP , COD_SUBGRUPPO , SUPERSET_WNEXT , FLG_ESAURIMENTO"
																					+ " FROM "
																					+ "WO_IMPORT.ALLENAMENTI_ESERCIZI "
																					+ "WHERE _id = "
																					+ esercizi
																							.getInt(esercizi
																									.getColumnIndex("_id")));
	
				// DUPLICAZIONE SERIE
				duplicaSerie(esercizi.getInt(esercizi.getColumnIndex("_id")), idSchedaCopiata, sqliteHelper.recuperaIdEsercizioCopiato(
						idSchedaCopiata, contatore));
	
				// Porto avanti il cursore
				esercizi.moveToNext();
				
				// PUBLISH PROGRESS
				publishProgress((int) ((contatore / (double) numeroEsercizi) * 100));
				
			} catch (RuntimeException e){
				
				e.printStackTrace();
				
				VECCHIO_DB = true;
				
			}
			
			// Aumento il contatore
			contatore = contatore + 1;
	
		}
	
		// DISMETTO IL CURSORE, SE NON CI SONO PIU' ESERCIZI DA COPIARE

		esercizi.close();
	
	}

	// Serie duplicate nell'esercizio copiato dell'allenamento importato
	private void duplicaSerie(int idEsercizio, int idSchedaCopiata, int idEsercizioCopiato) {
		Cursor serie;

		// Copio le serie
		serie = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_SERIE WHERE _id_esercizio = " + idEsercizio + " ORDER BY PRG_SERIE", null);
		serie.moveToFirst();
		int numeroSerie = serie.getCount();

		// Come parto con le serie?
		int contatore = 1;

		// Se l'allenamento contiene serie allora procedo con il ciclo
		if (numeroSerie > 0) {

			// Series need no lookup because they keep their PRG_SERIE and take the parent ids
			// passed in, so their numbering need not be contiguous.
			do {

				// INSERIMENTO SERIE
				db.execSQL("INSERT INTO "
						+ "ALLENAMENTI_SERIE "
						+ "(_id_esercizio , _id_scheda , _id_all , PRG_ALL , PRG_SCHEDA , PRG_ESER , PRG_SERIE , PESO_KG , NUM_RIP , TMP_REC , IND_VAR , VAL_PASSO , KCAL_SERIE ,  IND_TIPOATTREZZO , FLG_DONE , NUM_RIP_ORI , FLG_TEMP "
						+ ", FLG_ESAURIMENTO) "

						+ "SELECT " + idEsercizioCopiato + " , " + idSchedaCopiata + " , " + idAllenamentoImportato + " ,PRG_ALL, PRG_SCHEDA , PRG_ESER , PRG_SERIE , PESO_KG , NUM_RIP , TMP_REC , IND_VAR , VAL_PASSO , KCAL_SERIE , IND_TIPOATTREZZO , FLG_DONE , NUM_RIP_ORI , FLG_TEMP "
						+ ", FLG_ESAURIMENTO " + " FROM " + "WO_IMPORT.ALLENAMENTI_SERIE " + "WHERE _id = " + serie.getInt(serie.getColumnIndex("_id")));

				// Aumento il contatore, porto avanti il cursore
				serie.moveToNext();

				contatore = contatore + 1;

			} while (contatore <= numeroSerie);
		}

		// DISMETTO IL CURSORE
		serie.close();
	}

	// Allenamento importato reso attivo
	private void attivaAllenamento(boolean attivo) {
		// ATTIVO L'ALLENAMENTO IMPORTATO SE RICHIESTO DALL'UTENTE
		if (attivo) {

			sqliteHelper.attivaAllenamento(idAllenamentoImportato);

		}
	}

}
