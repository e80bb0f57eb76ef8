/*
 * setUp writes one session of four exercises and their series straight into ALLENAMENTI_ESERCIZI
 * and ALLENAMENTI_SERIE, all in session 1 and workout 1. Two exercises share superset code "1",
 * and the last one has equipment "6" with a 1800 s recovery on its first series. The tests call
 * Esercizio and Serie, which take a Context and reach the database through their own connections,
 * then check the rows with the test's db. After eliminaEsercizio and salva the test fetches the
 * database from the helper again before querying.
 */
package brasatec.software.gymme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.Serie;
import brasatec.software.gymme.allenamenti.SuperSet;

/**
 * Le descrizioni di serie e ripetizioni e i passi (esercizio precedente, successivo, ultimo) di
 * una scheda con un superset, come li usa l'esecuzione dell'allenamento.
 */
@RunWith(RobolectricTestRunner.class)
public class EsercizioTest {

	private Context ctx;
	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		helper = new GymmeDB(ctx);
		db = helper.getWritableDatabase();
		// scheda 1: Panca (3x10), superset 1 di Croci (10-8-6) e Pectoral (2x12), Cyclette (cardio 30')
		eser(1, 1, "Panca", "", "1", new int[] { 10, 10, 10 });
		eser(2, 2, "Croci", "1", "3", new int[] { 10, 8, 6 });
		eser(3, 3, "Pectoral", "1", "2", new int[] { 12, 12 });
		eser(4, 4, "Cyclette", "", "6", new int[] { 1, 1 });
		// 1800 s of recovery on the first series is what desSerieRip reports as 30 minutes (1800 /
		// 60).
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = 1800 WHERE _id_esercizio = 4 AND PRG_SERIE = 1");
	}

	/**
	 * Inserts one exercise with NUM_SERIE equal to rip.length and one series row per entry,
	 * numbered from 1 with 90 s of recovery; a non-empty sset puts the exercise in that superset.
	 */
	private void eser(int id, int prg, String des, String sset, String attrezzo, int[] rip) {
		db.execSQL("INSERT INTO ALLENAMENTI_ESERCIZI (_id, _id_scheda, _id_all, PRG_ESER, DES_ESER, SUPERSET_WNEXT, IND_TIPOATTREZZO, NUM_SERIE) "
				+ "VALUES (?, 1, 1, ?, ?, ?, ?, ?)", new Object[] { id, prg, des, sset, attrezzo, rip.length });
		for (int s = 0; s < rip.length; s++) {
			db.execSQL("INSERT INTO ALLENAMENTI_SERIE (_id_esercizio, _id_scheda, _id_all, PRG_ESER, PRG_SERIE, NUM_RIP, TMP_REC) VALUES (?, 1, 1, ?, ?, ?, 90)",
					new Object[] { id, prg, s + 1, rip[s] });
		}
	}

	@After
	public void tearDown() {
		helper.close();
	}

	private Esercizio carica(int id) {
		Esercizio e = new Esercizio();
		e.val(id, ctx);
		return e;
	}

	@Test
	public void descrizioniSerieRipetizioni() {
		// Equal reps give "3x10"; different reps are listed in order, as in "3x10-8-6"; an id with
		// no rows gives "".
		assertEquals("3x10", Esercizio.desSerieRip(ctx, 1));
		assertEquals("3x10-8-6", Esercizio.desSerieRip(ctx, 2));
		assertEquals(ctx.getString(brasatec.software.gymme.R.string.durata) + " 30'", Esercizio.desSerieRip(ctx, 4));
		assertEquals("", Esercizio.desSerieRip(ctx, 99));
		// Exercise 4, with equipment "6", counts as cardio; exercise 1 does not.
		assertTrue(carica(4).cardio());
		assertFalse(carica(1).cardio());

		db.execSQL("INSERT INTO DIARIO_ESERCIZI (PRG_DIARIO, PRG_ESER, IND_TIPOATTREZZO) VALUES ('d1', 1, '1')");
		db.execSQL("INSERT INTO DIARIO_SERIE (PRG_DIARIO, PRG_ESER, PRG_SERIE, NUM_RIP) VALUES ('d1', 1, 1, 8)");
		db.execSQL("INSERT INTO DIARIO_SERIE (PRG_DIARIO, PRG_ESER, PRG_SERIE, NUM_RIP) VALUES ('d1', 1, 2, 6)");
		// The diary version reads series by PRG_DIARIO and PRG_ESER: two series of 8 and 6 give
		// "2x8-6".
		assertEquals("2x8-6", Esercizio.desSerieRipDiario(ctx, "d1", "1"));
	}

	@Test
	public void passiDellEsecuzione_ilSupersetEUnSoloPasso() {
		Esercizio panca = carica(1);
		assertEquals("", panca.desEserPrecedente(db, ctx));
		// The two superset members form one step, with their names joined by a comma.
		assertEquals("Croci,Pectoral", panca.desEserSuccessivo(db, ctx));
		assertFalse(panca.ultimoEserScheda(db, ctx));

		Esercizio croci = carica(2);
		assertEquals("Panca", croci.desEserPrecedente(db, ctx));
		// From Croci the next step skips its partner Pectoral and goes straight to Cyclette.
		assertEquals("Cyclette", croci.desEserSuccessivo(db, ctx));

		Esercizio cyclette = carica(4);
		assertEquals("Croci,Pectoral", cyclette.desEserPrecedente(db, ctx));
		assertEquals("", cyclette.desEserSuccessivo(db, ctx));
		assertTrue(cyclette.ultimoEserScheda(db, ctx));
	}

	@Test
	public void serieDaFare_nelSupersetSiAlternanoGliEserciziESiSegnanoInsieme() {
		Esercizio croci = carica(2);
		Serie serie = new Serie(ctx);
		// Returns the _id of the first series of this exercise that is not done.
		int prima = croci.idSerieDaFare(db);
		serie.val(prima);
		assertEquals(1, serie.getPRG_SERIE());
		assertEquals("2", valore("SELECT _id_esercizio FROM ALLENAMENTI_SERIE WHERE _id = " + prima));
		// il giro 1 del superset: Croci e Pectoral serie 1 insieme
		serie.segnaFatto(croci.getSUPERSET_WNEXT());
		assertEquals("2", valore("SELECT count(*) FROM ALLENAMENTI_SERIE WHERE FLG_DONE = 1"));
		serie.val(croci.idSerieDaFare(db));
		assertEquals(2, serie.getPRG_SERIE());
		// serie now holds Croci's series 2, which was not done, so undoing it leaves the two
		// series-1 rows still marked.
		serie.annullaFatto(croci.getSUPERSET_WNEXT());
		assertEquals("2", valore("SELECT count(*) FROM ALLENAMENTI_SERIE WHERE FLG_DONE = 1"));
		// un esercizio singolo segna solo la sua serie; tutto fatto -> 0
		Esercizio panca = carica(1);
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE _id_esercizio = 1");
		// With every Panca series done, idSerieDaFare returns 0.
		assertEquals(0, panca.idSerieDaFare(db));
		serie.chiudiDb();
	}

	@Test
	public void serieEdEsercizi_eliminazioneRicompattaIProgressivi() {
		Serie serie = new Serie(ctx);
		// Croci has three series, so it is not the only one.
		assertFalse(serie.unicaSerie(2));
		int id = Integer.parseInt(valore("SELECT _id FROM ALLENAMENTI_SERIE WHERE _id_esercizio = 2 AND PRG_SERIE = 1"));
		serie.elimina(id);
		// After series 1 is deleted, the other two are renumbered 1 and 2, and NUM_SERIE goes from
		// 3 to 2.
		assertEquals("1,2", valore("SELECT group_concat(PRG_SERIE) FROM (SELECT PRG_SERIE FROM ALLENAMENTI_SERIE WHERE _id_esercizio = 2 ORDER BY PRG_SERIE)"));
		assertEquals("2", valore("SELECT NUM_SERIE FROM ALLENAMENTI_ESERCIZI WHERE _id = 2"));
		// id + 1 relies on eser inserting Croci's series one after another, so it names the old
		// series 2; a current value of "0" is flipped to "1".
		serie.invertiEsaurimento(id + 1, "0");
		assertEquals("1", valore("SELECT FLG_ESAURIMENTO FROM ALLENAMENTI_SERIE WHERE _id = " + (id + 1)));
		db.execSQL("INSERT INTO ALLENAMENTI_SERIE (_id_esercizio, _id_scheda, PRG_SERIE, FLG_TEMP) VALUES (1, 1, 4, 1)");
		// Removes the FLG_TEMP row, so Panca is back to its three series.
		serie.eliminaTemporanee();
		assertEquals("3", valore("SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = 1"));
		serie.chiudiDb();

		// Deleting Croci removes its series and renumbers the exercises from 1,2,4 to 1,2,3, also
		// in the series rows, where Cyclette's PRG_ESER goes from 4 to 3.
		carica(2).eliminaEsercizio(ctx);
		db = helper.getWritableDatabase();
		assertEquals("0", valore("SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = 2"));
		assertEquals("1,2,3", valore("SELECT group_concat(PRG_ESER) FROM (SELECT PRG_ESER FROM ALLENAMENTI_ESERCIZI ORDER BY PRG_ESER)"));
		assertEquals("3", valore("SELECT PRG_ESER FROM ALLENAMENTI_SERIE WHERE _id_esercizio = 4 LIMIT 1"));
	}

	@Test
	public void salva_inserisceUnNuovoEsercizioEPoiLoAggiorna() {
		Esercizio nuovo = new Esercizio();
		nuovo.set_id_scheda(1);
		// With four exercises in session 1, the next number is 5.
		nuovo.setPRG_ESER(helper.prossimoPrgEsercizio(1));
		nuovo.setDES_ESER("Dip");
		nuovo.setNUM_RIP("8");
		nuovo.salva(ctx);
		// The first salva inserts the row and sets its _id; the second updates that same row.
		assertTrue(nuovo.get_id() > 0);
		nuovo.setDES_ESER("Dip alle parallele");
		nuovo.setFLG_ESAURIMENTO(true);
		nuovo.salva(ctx);
		db = helper.getWritableDatabase();
		Esercizio letto = carica(nuovo.get_id());
		assertEquals("Dip alle parallele", letto.getDES_ESER());
		assertEquals(5, letto.getPRG_ESER());
		assertEquals("8", letto.getNUM_RIP());
		assertTrue(letto.getFLG_ESAURIMENTO_b());
		// SUPERSET_WNEXT is read back as "" when it was never set.
		assertEquals("", letto.getSUPERSET_WNEXT());
		// ogni superset ha il suo colore
		assertNotEquals(SuperSet.sfondoSset("1", ctx), SuperSet.sfondoSset("2", ctx));
	}

	private String valore(String sql) {
		Cursor c = db.rawQuery(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}
}
