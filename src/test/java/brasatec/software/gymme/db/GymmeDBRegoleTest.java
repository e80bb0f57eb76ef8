/*
 * Tests GymmeDB's helper methods against a small fixture written with raw SQL: allenamento 1 with
 * three schede, exercises with two series each, and a second allenamento that is already active.
 * setUp rebuilds the fixture for every test, each test calls one group of helper methods, and
 * valore reads single values back to check progressives, swapped orders, cascaded deletes,
 * activation flags, copy lookups and recovery times. Many expected numbers assume that each
 * scheda's _id equals its PRG_SCHEDA, as the fixture sets them.
 */
package brasatec.software.gymme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.Scheda;

/**
 * Le regole dei metodi di GymmeDB: progressivi, riordino, copie, attivazione, eliminazione di una
 * scheda con esercizi e serie, recupero, aiuti.
 */
@RunWith(RobolectricTestRunner.class)
public class GymmeDBRegoleTest {

	/**
	 * Created fresh in every setUp and closed in tearDown, so no test sees another's rows.
	 */
	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		helper = new GymmeDB(RuntimeEnvironment.getApplication());
		// The raw SQL below and the helper's methods share this one connection, so inserts are
		// visible to the helper at once.
		db = helper.getWritableDatabase();
		// allenamento 1 con tre schede: la 1 ha gli esercizi 1 e 2 (due serie ciascuno), la 2
		// l'esercizio 3, la 3 nessuno
		db.execSQL("INSERT INTO ALLENAMENTI (_id, PRG_ALL, DES_ALL) VALUES (1, 'uuid-1', 'Forza')");
		db.execSQL("INSERT INTO ALLENAMENTI (_id, PRG_ALL, DES_ALL, FLG_ATTIVO) VALUES (2, 'uuid-2', 'Altro', 1)");
		// The loop passes s both as _id and as PRG_SCHEDA, so scheda 2 has progressive 2; the
		// expected values in the reorder and delete tests rely on this.
		for (int s = 1; s <= 3; s++) {
			db.execSQL("INSERT INTO ALLENAMENTI_SCHEDE (_id, _id_all, PRG_ALL, PRG_SCHEDA, FLG_DONE) VALUES (?, 1, 'uuid-1', ?, 1)", new Object[] { s, s });
		}
		// Scheda 1 gets exercises with PRG_ESER 1 and 2 and scheda 2 gets one with PRG_ESER 1;
		// scheda 3 stays empty, which is what makes allenamento 1 not activatable.
		esercizio(1, 1, 1);
		esercizio(2, 1, 2);
		esercizio(3, 2, 1);
	}

	/**
	 * The idScheda argument fills both _id_scheda and PRG_SCHEDA, valid only while the fixture
	 * keeps scheda ids equal to their progressives.
	 */
	private void esercizio(int id, int idScheda, int prg) {
		db.execSQL("INSERT INTO ALLENAMENTI_ESERCIZI (_id, _id_scheda, _id_all, PRG_SCHEDA, PRG_ESER, FLG_DONE) VALUES (?, ?, 1, ?, ?, 1)",
				new Object[] { id, idScheda, idScheda, prg });
		// Two series per exercise with TMP_REC 60 and 120, the values tempoRecSerieDaFare is
		// expected to return.
		for (int serie = 1; serie <= 2; serie++) {
			db.execSQL("INSERT INTO ALLENAMENTI_SERIE (_id_esercizio, _id_scheda, _id_all, PRG_SCHEDA, PRG_ESER, PRG_SERIE, TMP_REC) VALUES (?, ?, 1, ?, ?, ?, ?)",
					new Object[] { id, idScheda, idScheda, prg, serie, 60 * serie });
		}
	}

	@After
	public void tearDown() {
		helper.close();
	}

	private String valore(String sql) {
		Cursor c = db.rawQuery(sql, null);
		// Returns null when the query yields no row; aggregates such as count and max always yield
		// one row.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	@Test
	public void progressivi_sonoIlPiuAltoPiuUnoOUnoSeVuoto() {
		// Allenamento 1 has schede 1 to 3, so the next is 3 + 1 = 4; allenamento 2 has none, so
		// the answer is 1.
		assertEquals(4, helper.prossimoPrgScheda(1));
		assertEquals(1, helper.prossimoPrgScheda(2));
		// Scheda 1 holds PRG_ESER 1 and 2, giving 3; scheda 3 is empty, giving 1. Series follow
		// the same rule: esercizio 1 has series 1 and 2, an unknown id gives 1.
		assertEquals(3, helper.prossimoPrgEsercizio(1));
		assertEquals(1, helper.prossimoPrgEsercizio(3));
		assertEquals(3, helper.prossimoPrgSerie(1));
		assertEquals(1, helper.prossimoPrgSerie(99));
		// The ESERCIZI catalogue comes from the helper's own creation, so the expected id is read
		// from it rather than fixed.
		assertEquals(Integer.parseInt(valore("SELECT max(_id) FROM ESERCIZI")) + 1, helper.prossimoIdEsercizio());
		// The count comes back as a String, "0" for an empty scheda.
		assertEquals("2", helper.numeroEserciziScheda(1));
		assertEquals("0", helper.numeroEserciziScheda(3));
	}

	@Test
	public void riordino_scambiaIlProgressivoConIlVicinoAncheSuEserciziESerie() {
		Scheda seconda = new Scheda();
		seconda.set_id(2);
		// Scheda 2 moves up by swapping progressives with scheda 1, returning its new progressive
		// 1; the queries below check that the swap also reached exercises and series of both
		// schede.
		assertEquals(1, helper.riordinaSchedaSu(seconda));
		assertEquals("2", valore("SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = 1"));
		assertEquals("1", valore("SELECT PRG_SCHEDA FROM ALLENAMENTI_ESERCIZI WHERE _id = 3"));
		assertEquals("2", valore("SELECT max(PRG_SCHEDA) FROM ALLENAMENTI_SERIE WHERE _id_scheda = 1"));
		// gia' prima: resta dov'e'
		assertEquals(1, helper.riordinaSchedaSu(seconda));
		Scheda terza = new Scheda();
		terza.set_id(3);
		assertEquals(3, helper.riordinaSchedaGiu(terza));

		Esercizio primo = new Esercizio();
		primo.set_id(1);
		// Esercizio 1 swaps with esercizio 2 inside scheda 1 and returns 2; its series now carry
		// PRG_ESER 2.
		assertEquals(2, helper.riordinaEsercizioGiu(primo));
		assertEquals("1", valore("SELECT PRG_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id = 2"));
		assertEquals("2", valore("SELECT min(PRG_ESER) FROM ALLENAMENTI_SERIE WHERE _id_esercizio = 1"));
		// Now last in its scheda, it stays at 2; moving it up swaps back to 1.
		assertEquals(2, helper.riordinaEsercizioGiu(primo));
		assertEquals(1, helper.riordinaEsercizioSu(primo));
	}

	@Test
	public void eliminaScheda_toglieEserciziESerieEScalaLeSchedeSeguenti() {
		// Removes scheda 1 with its two exercises and four series, then shifts the following
		// schede down by one.
		helper.eliminaScheda(1);
		assertEquals("0", valore("SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id = 1"));
		assertEquals("0", valore("SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = 1"));
		assertEquals("0", valore("SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_scheda = 1"));
		// Scheda 2 becomes 1 and scheda 3 becomes 2, and the series of esercizio 3 follow with
		// PRG_SCHEDA 1; the next progressive drops from 4 to 3.
		assertEquals("1", valore("SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = 2"));
		assertEquals("2", valore("SELECT PRG_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = 3"));
		assertEquals("1", valore("SELECT PRG_SCHEDA FROM ALLENAMENTI_SERIE WHERE _id_esercizio = 3"));
		assertEquals(3, helper.prossimoPrgScheda(1));

		// la testata si cancella con tutto quello che contiene
		AllenamentoDTO all = new AllenamentoDTO();
		// The DTO is loaded from the same connection; after the delete above allenamento 1 has two
		// schede left.
		all.val(1, db);
		assertEquals(2, all.numeroSchede(RuntimeEnvironment.getApplication()));
		all.delete(RuntimeEnvironment.getApplication());
		// The handle is taken again from the helper after the DTO's delete, which opened its own
		// access through the context.
		db = helper.getWritableDatabase();
		assertEquals("0", valore("SELECT count(*) FROM ALLENAMENTI_SERIE WHERE _id_all = 1"));
		// Only allenamento 2 remains, and none of allenamento 1's series survive.
		assertEquals("1", valore("SELECT count(*) FROM ALLENAMENTI"));
	}

	@Test
	public void attivazione_soloSeNessunaSchedaVuotaEDaCapo() {
		// Allenamento 1 fails because scheda 3 has no exercises; allenamento 2 fails because it
		// has no schede at all.
		assertFalse(helper.allenamentoAttivabile(1));
		assertFalse(helper.allenamentoAttivabile(2));
		// Adding an exercise to scheda 3 leaves no empty scheda, so allenamento 1 becomes
		// activatable.
		esercizio(4, 3, 1);
		assertTrue(helper.allenamentoAttivabile(1));
		// Activation makes allenamento 1 the only active one (allenamento 2 was active before),
		// sets NUM_SETT_ATT to 1 and clears every FLG_DONE set in setUp.
		helper.attivaAllenamento(1);
		assertEquals("1", valore("SELECT group_concat(_id) FROM ALLENAMENTI WHERE FLG_ATTIVO = 1"));
		assertEquals("1", valore("SELECT NUM_SETT_ATT FROM ALLENAMENTI WHERE _id = 1"));
		assertEquals("0", valore("SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE FLG_DONE = 1"));
		assertEquals("0", valore("SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE FLG_DONE = 1"));
	}

	@Test
	public void copie_sonoTrovateDaAllenamentoEProgressivo() {
		// Lookups by PRG_ALL and by _id; not found gives 0 and an empty string respectively.
		assertEquals(1, helper.recuperaIdAllenamento("uuid-1"));
		assertEquals(0, helper.recuperaIdAllenamento("nessuno"));
		assertEquals("uuid-2", helper.recuperaPrgAllenamento(2));
		assertEquals("", helper.recuperaPrgAllenamento(99));
		// una copia della scheda 1 con lo stesso progressivo: vince la piu' recente
		db.execSQL("INSERT INTO ALLENAMENTI_SCHEDE (_id, _id_all, PRG_SCHEDA) VALUES (10, 1, 1)");
		// Two schede of allenamento 1 now have PRG_SCHEDA 1, ids 1 and 10, and the expected answer
		// is 10.
		assertEquals(10, helper.recuperaIdSchedaCopiata(1, 1));
		assertEquals(2, helper.recuperaIdSchedaCopiata(1, 2));
		assertEquals(0, helper.recuperaIdSchedaCopiata(2, 1));
		// Scheda 1's exercise with progressive 2 is esercizio 2; progressive 5 does not exist and
		// gives 0.
		assertEquals(2, helper.recuperaIdEsercizioCopiato(1, 2));
		assertEquals(0, helper.recuperaIdEsercizioCopiato(1, 5));
	}

	@Test
	public void recuperoEAiuti() {
		// prima serie da fare, poi l'ultima quando sono tutte fatte, "0" senza serie
		assertEquals("60", helper.tempoRecSerieDaFare(1));
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE _id_esercizio = 1 AND PRG_SERIE = 1");
		// With series 1 done the next undone series is series 2, with 120.
		assertEquals("120", helper.tempoRecSerieDaFare(1));
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE _id_esercizio = 1");
		// With all series done the last one's 120 is returned.
		assertEquals("120", helper.tempoRecSerieDaFare(1));
		assertEquals("0", helper.tempoRecSerieDaFare(99));

		db.execSQL("INSERT INTO AIUTI (MASCHERA, FLG_VISTO) VALUES ('PRIMO_AVVIO', 1)");
		db.execSQL("INSERT INTO AIUTI (MASCHERA, FLG_VISTO) VALUES ('AllenamentiLista', 1)");
		// Only the PRIMO_AVVIO row keeps FLG_VISTO 1; other screens' help flags return to 0.
		helper.ripristinaAiutiFineSessione();
		assertEquals("1", valore("SELECT FLG_VISTO FROM AIUTI WHERE MASCHERA = 'PRIMO_AVVIO'"));
		assertEquals("0", valore("SELECT FLG_VISTO FROM AIUTI WHERE MASCHERA = 'AllenamentiLista'"));
	}
}
