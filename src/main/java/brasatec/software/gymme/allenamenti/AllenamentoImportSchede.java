package brasatec.software.gymme.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * <b><u>IMPORTAZIONE SCHEDE DA FILE DB</u></b><br>
 * <br>
 * <i>Lo scopo del metodo<b>importaSoloSchede</b> è quello di copiare, nel
 * database allenamenti, una o più schede da un allenamento precedentemente esportato.</i><br>
 * <br>
 * Il metodo importa solo le schede appartenenti all'allenamento, accodandole
 * all'allenamento indicato.
 * 
 */

public class AllenamentoImportSchede {

	// DICHIRAZIONI VARIABILI DI CLASSE
	private GymmeDB sqliteHelper;
	private Context mContext;

	// SQL
	private SQLiteDatabase db;
	private SQLiteDatabase dbImport;

	// VARIABILI DI IDENTIFICAZIONE ALLENAMENTO ID E DB IMPORT
	private int idAllenamentoImportato; // Id allenamento (tabella
										// Allenamenti)
	private File fileDbDaImportare; // Db allenamenti da importare

	/**
	 * Opens the writable database at construction. importaSoloSchede closes it at the end, so an
	 * instance serves a single import.
	 */
	public AllenamentoImportSchede(Context context, File dbAllenamentoDaImportare, int idAllenamento) {
		// Recupera il DB
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();

		mContext = context;

		// Recupero il file di DB contenente l'allenamento da importare
		fileDbDaImportare = dbAllenamentoDaImportare;

		// Recupero l'id dell'allenamento di destinazione
		idAllenamentoImportato = idAllenamento;

	}

	private void chiudi() {
		// CHIUSURA DATABASE
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Runs synchronously on the caller's thread, which must be able to show a Toast. Attaching
	 * comes first because every later step reads WO_IMPORT. The import file is rewritten by
	 * aggiornaDatiTestata and is not deleted.
	 */
	public void importaSoloSchede() {

		// Collego il DB esterno
		accediAFileImport();

		// Aggiorno i dati della testata dell'import
		aggiornaDatiTestata(idAllenamentoImportato);

		// Recupero il progressivo scheda
		int schedaSuccessiva = sqliteHelper.prossimoPrgScheda(idAllenamentoImportato);

		// Aggiungo le schede
		aggiungiSchede(schedaSuccessiva);

		// Stacco il DB Dal Database esterno
		db.execSQL("DETACH DATABASE WO_IMPORT");

		// Messaggio di avviso
		Toast.makeText(mContext, mContext.getString(R.string.schede_importate), Toast.LENGTH_LONG).show();

		// Chiudo il database
		chiudi();

	}

	// *** PRIVATE METHODS ***

	// IMPORTAZIONE SCHEDE -> STESSA LOGICA IMPORTAZIONE ALLENAMENTO, MA
	// IL PROGRESSIVO SCHEDA DA CUI INIZIARE L'INSERIMENTO VIENE RECUPERATO
	// DAL DATABASE ALLENAMENTI
	private void aggiungiSchede(int prossimaScheda) {

		// Copio le schede
		Cursor schede;
		// ORDER BY keeps the original order while the schede are renumbered from prossimaScheda.
		schede = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_SCHEDE ORDER BY PRG_SCHEDA", null);
		schede.moveToFirst();
		int numeroSchede = schede.getCount();

		// Come parto con le schede?
		int contatore = prossimaScheda;

		// Come finisco con le schede?
		int prgFinaleSchede = contatore + numeroSchede - 1;

		// Se l'allenamento contiene schede allora procedo con il ciclo
		if (numeroSchede > 0) {

			// Each scheda gets contatore as its PRG_SCHEDA, and the same value locates its copy.
			// For example, prossimaScheda 4 with 3 imported schede gives 4, 5 and 6. NOTE_ALL and
			// GIORNO_ALL are not in this column list.
			do {

				// INSERIMENTO SCHEDA
				db.execSQL("INSERT INTO " + "ALLENAMENTI_SCHEDE "
						+ "(_id_all , PRG_ALL , PRG_SCHEDA , DES_SCHEDA , DATA , KCAL_SCHEDA , FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES) " + "SELECT "
						+ idAllenamentoImportato + ", PRG_ALL ," + contatore + " , DES_SCHEDA , DATA , KCAL_SCHEDA , FLG_DONE , TMP_DURATA_PREV_SEC , TMP_DURATA_PREV_DES "
						+ "FROM " + "WO_IMPORT.ALLENAMENTI_SCHEDE " + "WHERE _id = " + schede.getInt(schede.getColumnIndex("_id")));

				// DUPLICAZIONE ESERCIZI
				duplicaEsercizi(schede.getInt(schede.getColumnIndex("_id")), sqliteHelper.recuperaIdSchedaCopiata(idAllenamentoImportato, contatore));

				// Aumento il contatore, porto avanti il cursore
				schede.moveToNext();

				// Aumento il progressivo scheda e ricomincio il ciclo
				contatore = contatore + 1;

			} while (contatore <= prgFinaleSchede);
		}

		// DISMETTO IL CURSORE
		schede.close();
	}

	/**
	 * SQLite rejects attaching WO_IMPORT while it is already attached, so each call relies on the
	 * DETACH at the end of importaSoloSchede.
	 */
	private void accediAFileImport() {

		/* INFORMAZIONI SUL FILE DA IMPORTARE */

		// Recupero il file
		dbImport = SQLiteDatabase.openDatabase(fileDbDaImportare.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// ATTACH DATABASE
		db.execSQL("ATTACH DATABASE '" + dbImport.getPath().toString() + "' AS WO_IMPORT");
		// *******************************************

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
		// All import rows take the destination's PRG_ALL and id, so the copies below inherit them.
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_SCHEDE SET PRG_ALL = '" + prgAll + "', _id_all = " + idAllenamento);
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_ESERCIZI SET PRG_ALL = '" + prgAll + "', _id_all = " + idAllenamento);
		db.execSQL("UPDATE WO_IMPORT.ALLENAMENTI_SERIE SET PRG_ALL = '" + prgAll + "', _id_all = " + idAllenamento);

		allenamento.close();

	}

	// Esercizi duplicati nella scheda copiata
	private void duplicaEsercizi(int idScheda, int idSchedaCopiata) {

		Cursor esercizi;

		// Copio gli esercizi
		esercizi = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_ESERCIZI WHERE _id_scheda = " + idScheda + " ORDER BY PRG_ESER", null);
		esercizi.moveToFirst();
		int numeroEsercizi = esercizi.getCount();

		// Come parto con gli esercizi?
		int contatore = 1;

		// recuperaIdEsercizioCopiato searches by contatore, so the imported PRG_ESER must run
		// 1..n. No exception is caught here: a failed insert propagates out of importaSoloSchede,
		// skipping DETACH and chiudi.
		while (contatore <= numeroEsercizi) {

			/* INSERIMENTO ESERCIZI */
			db.execSQL("INSERT INTO "

			+ "ALLENAMENTI_ESERCIZI "

			+ "(_id_scheda, _id_all , PRG_ALL, PRG_SCHEDA, PRG_ESER , DES_ESER , NUM_SERIE , NUM_RIP , TMP_REC , TMP_RIP , DES_GRUPPO , COD_GRUPPO , VAL_PASSO "
					+ ", RISORSA , IND_TIPOATTREZZO , KCAL_ESER , VAL_MOLT_PESO , VAL_PESO_ASTA , VAL_MASSA_AGGIUNTIVA , "
					+ "PESO_KG , FLG_DONE , NOTA , REG1 , REG2 , REG3 , DES_REG1 , DES_REG2 , "
					+ "DES_REG3 , FLG_TEMP , COD_SUBGRUPPO , SUPERSET_WNEXT , FLG_ESAURIMENTO) "

					+ "SELECT " + idSchedaCopiata + " , " + idAllenamentoImportato

					+ " ,PRG_ALL, (SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = " + idSchedaCopiata + ") , PRG_ESER , DES_ESER , NUM_SERIE , NUM_RIP , TMP_REC , TMP_RIP , DES_GRUPPO , COD_GRUPPO , VAL_PASSO , RISORSA "
					+ ", IND_TIPOATTREZZO , KCAL_ESER , VAL_MOLT_PESO , VAL_PESO_ASTA , VAL_MASSA_AGGIUNTIVA , PESO_KG , FLG_DONE , NOTA , "
					+ "REG1 , REG2 , REG3 , DES_REG1 , DES_REG2 , DES_REG3  , FLG_TEMP , COD_SUBGRUPPO , SUPERSET_WNEXT , FLG_ESAURIMENTO" + " FROM "
					+ "WO_IMPORT.ALLENAMENTI_ESERCIZI " + "WHERE _id = " + esercizi.getInt(esercizi.getColumnIndex("_id")));

			// DUPLICAZIONE SERIE
			duplicaSerie(esercizi.getInt(esercizi.getColumnIndex("_id")), idSchedaCopiata, sqliteHelper.recuperaIdEsercizioCopiato(idSchedaCopiata, contatore));

			// Porto avanti il cursore
			esercizi.moveToNext();

			// Aumento il contatore
			contatore = contatore + 1;

		}

		// DISMETTO IL CURSORE, SE NON CI SONO PIU' ESERCIZI DA COPIARE
		esercizi.close();

	}

	// Serie duplicate nell'esercizio copiato
	private void duplicaSerie(int idEsercizio, int idSchedaCopiata, int idEsercizioCopiato) {
		Cursor serie;

		// Copio le serie
		serie = db.rawQuery("SELECT * FROM WO_IMPORT.ALLENAMENTI_SERIE WHERE _id_esercizio = " + idEsercizio + " ORDER BY PRG_SERIE", null);
		// An empty result leaves the cursor unpositioned, and the count check below prevents
		// reading it.
		serie.moveToFirst();
		int numeroSerie = serie.getCount();

		// Come parto con le serie?
		int contatore = 1;

		// Se l'allenamento contiene serie allora procedo con il ciclo
		if (numeroSerie > 0) {

			// Series keep PRG_SERIE and take the parent ids passed in. There is no lookup, so
			// their numbering need not be contiguous.
			do {

				// INSERIMENTO SERIE
				db.execSQL("INSERT INTO "
						+ "ALLENAMENTI_SERIE "
						+ "(_id_esercizio , _id_scheda , _id_all , PRG_ALL , PRG_SCHEDA , PRG_ESER , PRG_SERIE , PESO_KG , NUM_RIP , TMP_REC , IND_VAR , VAL_PASSO , KCAL_SERIE ,  IND_TIPOATTREZZO , FLG_DONE , NUM_RIP_ORI , FLG_TEMP "
						+ ", FLG_ESAURIMENTO) "

						+ "SELECT " + idEsercizioCopiato + " , " + idSchedaCopiata + " , " + idAllenamentoImportato + " ,PRG_ALL, (SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = " + idSchedaCopiata + ") , PRG_ESER , PRG_SERIE , PESO_KG , NUM_RIP , TMP_REC , IND_VAR , VAL_PASSO , KCAL_SERIE , IND_TIPOATTREZZO , FLG_DONE , NUM_RIP_ORI , FLG_TEMP "
						+ ", FLG_ESAURIMENTO" + " FROM " + "WO_IMPORT.ALLENAMENTI_SERIE " + "WHERE _id = " + serie.getInt(serie.getColumnIndex("_id")));

				// Aumento il contatore, porto avanti il cursore
				serie.moveToNext();

				contatore = contatore + 1;

			} while (contatore <= numeroSerie);
		}

		// DISMETTO IL CURSORE
		serie.close();
	}

}
