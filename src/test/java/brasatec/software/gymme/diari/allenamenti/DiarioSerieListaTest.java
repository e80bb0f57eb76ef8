/*
 * Exercises DiarioSerieLista on one diary exercise. setUp seeds session P1 with two bench series
 * and session P0 with a heavier record entry. It rebuilds SchedaDiario and EsercizioDiario from
 * the tables and opens the list with both as extras. Tests then drive the list and its edit
 * dialog. Through valore they read the series, exercise and session rows to check counts, weights
 * and the kcal totals that carry upward.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Le serie di un esercizio del diario: aggiunta, modifica con il carico di lavoro, eliminazione. */
@RunWith(RobolectricTestRunner.class)
public class DiarioSerieListaTest {

	private SQLiteDatabase db;
	private DiarioSerieLista lista;
	/**
	 * _id of P1's first series, used both as the list item id to click and to read that row back.
	 */
	private int idSerie1;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		int idEser = DatiDiario.esercizio(db, "P1", 1, "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1");
		idSerie1 = DatiDiario.serie(db, "P1", 1, 1, 80, 10, 0, 0);
		DatiDiario.serie(db, "P1", 1, 2, 80, 8, 0, 0);
		// un record di 100 per la panca, in un'altra sessione
		DatiDiario.sessione(db, "P0", "2026-03-01", "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P0", 1, "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1");
		// The record sits in a different session, so the edit dialog must find it outside P1.
		DatiDiario.serie(db, "P0", 1, 1, 90, 4, 0, 100);

		Cursor c = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'", null);
		c.moveToFirst();
		SchedaDiario scheda = new SchedaDiario();
		scheda.valorizzaCampiDaRecord(c);
		c.close();
		EsercizioDiario eser = new EsercizioDiario();
		// val loads the exercise by its _id from the database.
		eser.val(idEser, db);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioSerieLista.class);
		i.putExtra("schedaDiario", scheda);
		i.putExtra("esercizioDiario", eser);
		lista = Robolectric.buildActivity(DiarioSerieLista.class, i).setup().get();
		// Lets the list's loading posted to the main looper finish before any test counts rows.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Reads the first column as a double; used for counts and kcal alike.
	 */
	private double valore(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		double v = c.getDouble(0);
		c.close();
		return v;
	}

	@Test
	public void aggiungeUnaSerie() {
		assertEquals(2, lista.getListAdapter().getCount());
		lista.findViewById(R.id.tvNuovo).performClick();
		// The new series is numbered one past the current highest, giving 3, and the list shows it
		// at once.
		assertEquals(3, lista.getListAdapter().getCount());
		assertEquals(3, (int) valore("SELECT max(PRG_SERIE) FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1'"));
	}

	@Test
	public void modificaUnaSerieConKcalECarico() {
		ListView lv = lista.getListView();
		// Clicking with the row's id opens the edit dialog for that series.
		lv.performItemClick(null, 0, idSerie1);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// 80 kg con un record di 100: carico dell'80%
		assertEquals("80%", ((TextView) dialogo.findViewById(R.id.tvCaricoPerc)).getText().toString());
		// One press each: repetitions go from 10 to 11 and weight from 80 to 82.5, a 2.5 kg step.
		dialogo.findViewById(R.id.btPiuRipetizioni).performClick();
		dialogo.findViewById(R.id.btPiuPeso).performClick();
		dialogo.findViewById(R.id.btOk).performClick();

		assertEquals(11, (int) valore("SELECT NUM_RIP FROM DIARIO_SERIE WHERE _id = " + idSerie1));
		assertEquals(82.5, valore("SELECT PESO_KG FROM DIARIO_SERIE WHERE _id = " + idSerie1), 0.001);
		// 11 x 82.5 x 2 x 0.5 (petto) x 9.8 / 4188 / 0.7 = 3.03
		assertEquals(3.0, valore("SELECT KCAL_SERIE FROM DIARIO_SERIE WHERE _id = " + idSerie1), 0.001);
		// le kcal dell'esercizio e del giorno sono ricalcolate (la seconda serie vale 0)
		assertEquals(3.0, valore("SELECT KCAL_ESER FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = 'P1'"), 0.001);
		// The day total equals the exercise total because P1 has only this exercise.
		assertEquals(3.0, valore("SELECT KCAL_SCHEDA FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'"), 0.001);
	}

	/** Il cestino del dialogo di modifica non elimina l'unica serie rimasta. */
	@Test
	public void nonEliminaLUnicaSerieDalDialogo() {
		// Dropping series 2 with plain SQL leaves series 1 as the only row in the table.
		db.execSQL("DELETE FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1' AND PRG_SERIE = 2");
		lista.getListView().performItemClick(null, 0, idSerie1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvElimina).performClick();
		ShadowLooper.idleMainLooper();
		// The refusal shows as a toast with serie_unica, and no confirmation is answered.
		assertEquals(lista.getString(R.string.serie_unica), ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) valore("SELECT count(*) FROM DIARIO_SERIE WHERE _id = " + idSerie1));
	}

	@Test
	public void eliminaUnaSerie() {
		// Gives series 1 and 2 kcal of 2.1 and 3.1, so after series 1 is deleted the totals must
		// fall to 3.1.
		db.execSQL("UPDATE DIARIO_SERIE SET KCAL_SERIE = 1.1 + PRG_SERIE WHERE PRG_DIARIO = 'P1'");
		lista.getListView().performItemClick(null, 0, idSerie1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvElimina).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Only series 2 remains, in the table and in the list.
		assertEquals(1, (int) valore("SELECT count(*) FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1'"));
		assertEquals(1, lista.getListAdapter().getCount());
		// le kcal dell'esercizio e del giorno restano la somma di cio' che resta
		assertEquals(3.1, valore("SELECT KCAL_ESER FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = 'P1'"), 0.001);
		assertEquals(3.1, valore("SELECT KCAL_SCHEDA FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'"), 0.001);
	}
}
