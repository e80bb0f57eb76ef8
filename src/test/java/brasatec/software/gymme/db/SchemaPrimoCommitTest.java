/*
 * Runs DuplicaScheda and SalvaDiario on a real database created by GymmeDB, to check that they
 * still fit its schema and helper methods. setUp writes one active allenamento with a scheda of
 * two exercises and three series each (80 kg, 10 repetitions, 20 kg bar); each test reads the
 * resulting rows back with valore. Both classes open the database through the context, so the test
 * takes its handle again from the helper before reading.
 */
package brasatec.software.gymme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.DuplicaScheda;
import brasatec.software.gymme.allenamenti.Scheda;
import brasatec.software.gymme.esecuzioneallenamento.SalvaDiario;

/**
 * Il codice del primo commit che copia una scheda e salva una sessione nel diario, sullo schema e
 * sui metodi di GymmeDB.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaPrimoCommitTest {

	private Context ctx;
	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		helper = new GymmeDB(ctx);
		db = helper.getWritableDatabase();
		db.execSQL("INSERT INTO ALLENAMENTI (_id, PRG_ALL, DES_ALL, NUM_FREQ, FLG_ATTIVO) VALUES (1, 'uuid-1', 'Forza', 3, 1)");
		db.execSQL("INSERT INTO ALLENAMENTI_SCHEDE (_id, _id_all, PRG_ALL, PRG_SCHEDA, DES_SCHEDA, DATA) VALUES (1, 1, 'uuid-1', 1, 'Gambe', '2026-03-02')");
		// Both exercises are named 'Squat' but differ in RISORSA, which the duplicate test uses to
		// tell the copies apart.
		for (int e = 1; e <= 2; e++) {
			db.execSQL("INSERT INTO ALLENAMENTI_ESERCIZI (_id, _id_scheda, _id_all, PRG_ALL, PRG_SCHEDA, PRG_ESER, DES_ESER, RISORSA, COD_GRUPPO, "
					+ "IND_TIPOATTREZZO, VAL_PESO_ASTA, FLG_DONE) VALUES (?, 1, 1, 'uuid-1', 1, ?, 'Squat', ?, '5', '1', '20', 1)",
					new Object[] { e, e, e == 1 ? "squat" : "squat_parziale" });
			for (int s = 1; s <= 3; s++) {
				db.execSQL("INSERT INTO ALLENAMENTI_SERIE (_id_esercizio, _id_scheda, _id_all, PRG_ALL, PRG_SCHEDA, PRG_ESER, PRG_SERIE, PESO_KG, NUM_RIP, TMP_REC, FLG_DONE) "
						+ "VALUES (?, 1, 1, 'uuid-1', 1, ?, ?, 80, 10, 90, 1)", new Object[] { e, e, s });
			}
		}
	}

	@After
	public void tearDown() {
		helper.close();
	}

	private String valore(String sql) {
		Cursor c = db.rawQuery(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	@Test
	public void duplicaScheda_copiaEserciziESerieSottoLaNuovaScheda() {
		Scheda scheda = new Scheda();
		scheda.val(1, ctx);
		// The scheda is loaded from the database first; the copy is expected to take the next
		// progressive, 2.
		new DuplicaScheda(ctx, scheda).duplicaScheda();
		db = helper.getWritableDatabase();
		String idCopia = valore("SELECT _id FROM ALLENAMENTI_SCHEDE WHERE PRG_SCHEDA = 2");
		// The copy's description adds its progressive to the original name.
		assertEquals("Gambe 2", valore("SELECT DES_SCHEDA FROM ALLENAMENTI_SCHEDE WHERE _id = " + idCopia));
		// Both exercises are copied, pointing to the new scheda's _id.
		assertEquals("2", valore("SELECT count(*) FROM ALLENAMENTI_ESERCIZI WHERE PRG_SCHEDA = 2 AND _id_scheda = " + idCopia));
		// le serie di ogni esercizio copiato puntano alla sua copia
		assertEquals("3", valore("SELECT count(*) FROM ALLENAMENTI_SERIE JOIN ALLENAMENTI_ESERCIZI E ON E._id = ALLENAMENTI_SERIE._id_esercizio "
				+ "WHERE E.RISORSA = 'squat_parziale' AND ALLENAMENTI_SERIE._id_scheda = " + idCopia));
	}

	@Test
	public void salvaDiario_scriveLaSessioneConMassimaliEInol() {
		AllenamentoDTO all = new AllenamentoDTO();
		all.val(1, db);
		Scheda scheda = new Scheda();
		scheda.val(1, ctx);
		// Two full saves of the same scheda, in the order SalvaDiario is used: week update,
		// session, exercises, series, performance data, then INOL.
		for (int volta = 1; volta <= 2; volta++) {
			SalvaDiario salva = new SalvaDiario(ctx, all, scheda, Calendar.getInstance(), "");
			salva.aggiornaSettimana();
			salva.inserisceDiarioScheda();
			salva.inserisceDiarioEsercizi();
			salva.inserisceDiarioSerie();
			salva.inserisciDatiPerformance();
			salva.inserisciInol();
			salva.chiudi();
		}
		db = helper.getWritableDatabase();
		assertEquals("2", valore("SELECT count(*) FROM DIARIO_SCHEDA"));
		// Two sessions of two exercises with three series each: 2 × 2 × 3 = 12 series rows.
		assertEquals("12", valore("SELECT count(*) FROM DIARIO_SERIE"));
		// 80 + 20 di asta = 100 kg per 10 ripetizioni: massimale stimato 133.4
		assertEquals("133.4", valore("SELECT max(MASSIMALE) FROM DIARIO_SERIE"));
		assertEquals(100.0, Double.parseDouble(valore("SELECT max(PESO_TOT) FROM DIARIO_SERIE")), 0.001);
		// alla seconda sessione c'e' il record e le serie ricevono l'INOL (10 / (100 - 75) circa 0.4)
		double inol = Double.parseDouble(valore("SELECT max(INOL) FROM DIARIO_SERIE"));
		assertTrue(String.valueOf(inol), inol > 0.39 && inol < 0.41);
		// Each save counts one cycle, so two saves give 2.
		assertEquals("2", valore("SELECT NUM_CICLI_TOT FROM ALLENAMENTI WHERE _id = 1"));
	}
}
