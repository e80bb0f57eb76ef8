/*
 * Checks GymmeDB's schema in two ways: a fresh database must answer the queries the screens run
 * and hold the seed data, and an old version-17 database must be upgraded until its tables and
 * views match a fresh one column by column. Other tests write rows the way the screens do and
 * check the derived values computed by DurataScheda and by the MASSIMALI_DIARIO view. Each test
 * creates its own helper; tearDown closes it only if one was made.
 */
package brasatec.software.gymme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.allenamenti.DurataScheda;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.allenamenti.Selezioni;

/**
 * Lo schema del database: quello nuovo risponde alle query delle maschere, quello vecchio si
 * aggiorna con gli Update e finisce uguale al nuovo.
 */
@RunWith(RobolectricTestRunner.class)
public class GymmeDBTest {

	private Context ctx;
	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The helper stays null in a test that fails before creating it.
		if (helper != null) helper.close();
	}

	/**
	 * Returns the row count; many calls ignore it and only make sure the query compiles against
	 * the schema, since a missing table or column makes rawQuery throw.
	 */
	private int conta(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	private String valore(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	@Test
	public void nuovoDatabase_rispondeAlleQueryDelleMaschereEHaIDatiIniziali() {
		helper = new GymmeDB(ctx);
		db = helper.getWritableDatabase();
		// A fresh database is created directly at the current version, not by running the
		// upgrades.
		assertEquals(GymmeDB.VERSIONE_DB, db.getVersion());
		assertTrue(ctx.getDatabasePath("GYMMEPPC.sqlite").exists());

		// home e allenamenti
		conta("SELECT * FROM ALLENAMENTI ORDER BY FLG_ATTIVO DESC");
		// The pattern "%%" matches any non-null description, as an empty search box would.
		conta("SELECT * FROM ALLENAMENTI_VIEW WHERE ID_UTENTE > 0 AND DES_ALL LIKE ? ORDER BY FLG_ATTIVO DESC, DATA_INIZ DESC", "%%");
		assertEquals(1, conta("SELECT * FROM ALLENAMENTI_DOWNLOAD WHERE DES LIKE ? ORDER BY NUOVO DESC, FLG_DOWNLOAD, DES", "%%"));
		// catalogo: ogni gruppo ha esercizi, il gruppo 9 e' l'aerobico con l'Ellittica di Update19
		Cursor gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		// Twelve muscle groups, each of which must have at least two exercises; the group code is
		// the assertion message so a failure names the group.
		assertEquals(12, gruppi.getCount());
		while (gruppi.moveToNext()) {
			String cod = gruppi.getString(gruppi.getColumnIndex("COD_GRUPPO"));
			assertTrue(cod, conta("SELECT * FROM ESERCIZI WHERE COD_GRUPPO = '" + cod + "' ORDER BY DES_ESER") >= 2);
		}
		gruppi.close();
		assertEquals("gruppi_aerobico", valore("SELECT RISORSA FROM GRUPPI_MUSCOLARI WHERE COD_GRUPPO = '9'"));
		assertEquals("9", valore("SELECT COD_GRUPPO FROM ESERCIZI WHERE RISORSA = 'elliptical_machine'"));
		Cursor panca = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE RISORSA = ?", new String[] { "panca_piana_con_bilanciere" });
		assertTrue(panca.moveToFirst());
		// The ESERCIZI_VIEW row for the bench press joins exercise flags, group description and
		// bar weight.
		assertEquals("1", panca.getString(panca.getColumnIndex("WOG_BASE")));
		assertEquals("1", panca.getString(panca.getColumnIndex("FLG_BENCHMARK")));
		assertEquals("0", panca.getString(panca.getColumnIndex("ESCLUDI_GEN")));
		assertEquals("Petto", panca.getString(panca.getColumnIndex("DES_GRUPPO")));
		assertEquals("20", panca.getString(panca.getColumnIndex("VAL_PESO_ASTA")));
		panca.close();
		assertEquals(20, conta("SELECT * FROM GENERATOR"));
		// utente 1, i suoi otto segnapeso (AnUtentePesiEdit legge le posizioni 0-7), tipi di attivita'
		assertEquals("1", valore("SELECT _id FROM UTENTI"));
		// Exactly eight rows are required because the screen reads positions 0 to 7; row 6 must
		// carry IND_TIPOATTREZZO 5.
		assertEquals(8, conta("SELECT * FROM SEGNAPESO_UTENTI WHERE _id_user = 1 ORDER BY _id"));
		assertEquals("5", valore("SELECT IND_TIPOATTREZZO FROM SEGNAPESO_UTENTI WHERE _id = 6"));
		assertEquals(8, conta("SELECT * FROM TIPI_ATTIVITA ORDER BY DES"));
		// diari, prestazioni, intensita', misure, calendario
		conta("SELECT DIARIO_SCHEDA._id, DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.COD_GRUPPO, Round(Sum(DIARIO_SERIE.INOL),2) AS INOL, "
				+ "GRUPPI_MUSCOLARI.RISORSA AS RISORSA FROM DIARIO_SERIE LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER) "
				+ "AND (DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO) LEFT JOIN DIARIO_SCHEDA ON (DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) "
				+ "LEFT JOIN GRUPPI_MUSCOLARI ON (DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO) GROUP BY DIARIO_SCHEDA.DATA, DIARIO_ESERCIZI.COD_GRUPPO");
		conta("SELECT * FROM MASSIMALI_DIARIO WHERE RISORSA = ? AND MASSIMALE_CALC > 0 ORDER BY MASSIMALE_CALC DESC, DATA DESC", "squat");
		conta("SELECT DATA, RECORD_MASSIMALE FROM MASSIMALI_RECORD WHERE RISORSA = ?", "squat");
		conta("SELECT * FROM DIARIO_MISURE WHERE TARGET = '0' ORDER BY DATA DESC");
		conta("SELECT * FROM DIARIO_PLICHE WHERE _id_utente = 1");
		conta("SELECT * FROM DIARIO_PESO WHERE TARGET = '1' AND _id_utente = 1");
		conta("SELECT * FROM DIARIO_ATTIVITA ORDER BY DATA DESC");
		// Only checks the query runs: the year in HAVING is a fixed literal.
		conta("SELECT DATA, Substr(DATA,9,2) AS GIORNO FROM CAL_ATTIVITA GROUP BY DATA HAVING Substr(DATA,1,4)='2026' AND _id_utente = 1");
		conta("SELECT * FROM FILTRI_AVANZATI WHERE TIPO = ? AND ULTIMO ='0' ORDER BY DES_FILTRO", "ESERCIZI");
		conta("SELECT * FROM UTENTI_MASSIMALI WHERE _id_utente = 1 ORDER BY RISORSA");
		conta("SELECT * FROM OPZIONI");
		conta("SELECT * FROM ESERCIZI_IN_LINGUA");

		// classi del primo commit che leggono lo schema
		Selezioni selezioni = new Selezioni(ctx);
		// Selected ids start at -1 and reset returns them there.
		selezioni.setIdScheda(7);
		assertEquals(7, selezioni.idSelezionato(Selezioni.Elemento.SCHEDA.elemento()));
		selezioni.reset();
		assertEquals(-1, selezioni.idSelezionato(Selezioni.Elemento.SCHEDA.elemento()));
		selezioni.chiudi();
	}

	@Test
	public void durataScheda_sommaRecuperiERipetizioniScritteDalleMaschere() {
		helper = new GymmeDB(ctx);
		db = helper.getWritableDatabase();
		// Only the scheda row is needed: DurataScheda reads series by _id_scheda.
		db.execSQL("INSERT INTO ALLENAMENTI_SCHEDE (_id, _id_all, PRG_SCHEDA) VALUES (1, 1, 1)");
		// come AllenamentoEsercizioEdit.rigeneraSerie: tempo come Double, ripetizioni come intero
		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put("_id_scheda", 1);
		cv.put("_id_esercizio", 1);
		cv.put("NUM_RIP", 10);
		cv.put("TMP_REC", 90.0);
		// The same ContentValues is reused, so the second row differs only in TMP_REC stored as
		// text; both forms must be summed.
		db.insert("ALLENAMENTI_SERIE", null, cv);
		cv.put("TMP_REC", "90");
		db.insert("ALLENAMENTI_SERIE", null, cv);
		DurataScheda durata = new DurataScheda(ctx);
		durata.ricalcola(1);
		durata.chiudi();
		Scheda scheda = new Scheda();
		scheda.val(1, ctx);
		// 180 is the two recoveries of 90 and 20 the two series' 10 repetitions; 240 seconds gives
		// the description "0h4m0s".
		assertEquals(180 + 20 * 3, scheda.getTMP_DURATA_PREV_SEC());
		assertEquals("0h4m0s", scheda.getTMP_DURATA_PREV_DES());
	}

	@Test
	public void massimaliDiario_pesoTotaleMassimaleStimatoEInol() {
		helper = new GymmeDB(ctx);
		db = helper.getWritableDatabase();
		db.execSQL("INSERT INTO DIARIO_SCHEDA (PRG_DIARIO, DATA) VALUES ('d1', '2026-03-01')");
		// VAL_MOLT_PESO '1' leaves the weight unchanged before the bar is added.
		db.execSQL("INSERT INTO DIARIO_ESERCIZI (PRG_DIARIO, PRG_ESER, RISORSA, IND_TIPOATTREZZO, VAL_MOLT_PESO) VALUES ('d1', 1, 'squat', '1', '1')");
		// 80 kg segnati + 20 di asta = 100 kg per 10 ripetizioni, poi 100 kg per 5
		db.execSQL("INSERT INTO DIARIO_SERIE (PRG_DIARIO, PRG_ESER, PRG_SERIE, PESO_KG, NUM_RIP, VAL_PESO_ASTA) VALUES ('d1', 1, 1, 80, '10', '20')");
		db.execSQL("INSERT INTO DIARIO_SERIE (PRG_DIARIO, PRG_ESER, PRG_SERIE, PESO_KG, NUM_RIP, VAL_PESO_ASTA) VALUES ('d1', 1, 2, 80, '5', '20')");
		Cursor c = db.rawQuery("SELECT PESO_TOT_CALC, MASSIMALE_CALC, INOL_CALC FROM MASSIMALI_DIARIO WHERE PRG_DIARIO = ? ORDER BY PRG_SERIE", new String[] { "d1" });
		assertTrue(c.moveToFirst());
		assertEquals(100.0, c.getDouble(0), 0.001);
		// PESO_TOT_CALC adds the bar weight: 80 + 20 = 100; 133.4 is the view's estimate for 100
		// kg done 10 times.
		assertEquals(133.4, c.getDouble(1), 0.001);
		// senza record l'INOL non si calcola
		assertEquals(0.0, c.getDouble(2), 0.001);
		c.close();
		// come SalvaDiario: il massimale stimato diventa il record dell'esercizio
		db.execSQL("UPDATE DIARIO_SERIE SET MASSIMALE = (SELECT MASSIMALE_CALC FROM MASSIMALI_DIARIO WHERE MASSIMALI_DIARIO._id = DIARIO_SERIE._id)");
		// The record is the first series' 133.4 with its session's date.
		assertEquals("133.4", valore("SELECT RECORD_MASSIMALE FROM MASSIMALI_RECORD WHERE RISORSA = ?", "squat"));
		assertEquals("2026-03-01", valore("SELECT DATA FROM MASSIMALI_RECORD WHERE RISORSA = ?", "squat"));
		// 10 ripetizioni al 75% del record: 10 / (100 - 75) = 0.4
		assertEquals(0.4, Double.parseDouble(valore("SELECT INOL_CALC FROM MASSIMALI_DIARIO WHERE PRG_SERIE = 1")), 0.01);
	}

	// nome tabella -> colonne, per confrontare due database
	private static Map<String, String> schema(SQLiteDatabase d) {
		// A TreeMap orders tables by name so two maps built from different databases compare equal
		// regardless of creation order.
		Map<String, String> m = new TreeMap<String, String>();
		// Internal sqlite_ tables and android_metadata are left out; only the app's tables and
		// views count.
		Cursor t = d.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		while (t.moveToNext()) {
			Cursor c = d.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null);
			StringBuilder col = new StringBuilder();
			while (c.moveToNext()) col.append(c.getString(1)).append(' ').append(c.getString(2)).append(',');
			c.close();
			m.put(t.getString(0), col.toString());
		}
		t.close();
		return m;
	}

	@Test
	public void databaseVersione17_siAggiornaConGliUpdateEFinisceComeUnoNuovo() {
		// un database com'era prima di Update18, con un esercizio cardio da una sola serie in scheda
		File file = ctx.getDatabasePath("GYMMEPPC.sqlite");
		file.getParentFile().mkdirs();
		SQLiteDatabase vecchio = SQLiteDatabase.openOrCreateDatabase(file, null);
		GymmeDB.creaSchemaBase(vecchio);
		// A cardio exercise with one series, used to check that the upgrades raise NUM_SERIE to 2.
		vecchio.execSQL("INSERT INTO ALLENAMENTI_ESERCIZI (_id_scheda, COD_GRUPPO, NUM_SERIE, RISORSA) VALUES (1, '9', 1, 'cyclette')");
		// Version 17 makes the helper run every upgrade from 18 up; GENERATOR must not exist yet,
		// as the next line checks.
		vecchio.setVersion(17);
		assertEquals(0, vecchio.rawQuery("SELECT * FROM sqlite_master WHERE name = 'GENERATOR'", null).getCount());
		vecchio.close();

		helper = new GymmeDB(ctx);
		db = helper.getWritableDatabase();
		// The upgrades end at version 58, the same as a newly created database.
		assertEquals(58, db.getVersion());
		assertEquals(20, conta("SELECT * FROM GENERATOR"));
		assertEquals("2", valore("SELECT NUM_SERIE FROM ALLENAMENTI_ESERCIZI WHERE RISORSA = 'cyclette'"));
		assertEquals("1", valore("SELECT WOG_BASE FROM ESERCIZI WHERE RISORSA = 'cyclette'"));
		assertEquals("1", valore("SELECT WOG_DA_LIVELLO FROM ESERCIZI WHERE RISORSA = 'squat'"));
		assertEquals("1", valore("SELECT FLG_BENCHMARK FROM ESERCIZI WHERE RISORSA = 'lento_avanti'"));
		assertEquals(1, conta("SELECT * FROM ESERCIZI WHERE RISORSA = 'elliptical_machine'"));
		// These only have to run: they fail if the upgrades did not add MASSIMALE and PESO.
		conta("SELECT MASSIMALE FROM DIARIO_SERIE");
		conta("SELECT PESO FROM UTENTI_MASSIMALI");
		Map<String, String> aggiornato = schema(db);
		helper.close();

		// Deleting the file makes the next helper create a fresh database, whose schema must equal
		// the upgraded one.
		assertTrue(ctx.deleteDatabase("GYMMEPPC.sqlite"));
		helper = new GymmeDB(ctx);
		db = helper.getWritableDatabase();
		assertEquals(schema(db), aggiornato);
	}
}
