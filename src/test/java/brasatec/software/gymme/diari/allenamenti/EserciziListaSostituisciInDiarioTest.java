/*
 * Drives the screen that swaps an exercise already logged in a diary session for one picked from
 * the exercise catalogue. setUp seeds one session with a single exercise at position 1. The test
 * adds a set, opens the list with that exercise in edit mode, picks the replacement and confirms.
 * It then reads back the diary exercise, its set and the activity result.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.PropostaPesoEsercizio;

/** Un esercizio del giorno sostituito con uno del catalogo. */
@RunWith(RobolectricTestRunner.class)
public class EserciziListaSostituisciInDiarioTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/**
	 * Returns column 0 of the first row without checking moveToFirst, so the query must match at
	 * least one row.
	 */
	private String testo(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	@Test
	public void sostituisceUnEsercizio() {
		DatiDiario.serie(db, "P1", 1, 1, 100, 10, 0, 0);
		// Gives the replacement a maximum, so the weight proposed for it can be checked as
		// positive below.
		db.execSQL("UPDATE ESERCIZI SET MASSIMALE = '200' WHERE DES_ESER = 'Pressa piedi in basso'");
		EsercizioDiario vecchio = new EsercizioDiario();
		// Loads the diary exercise by its row id and marks it for editing; this is the state
		// passed to the list in the esercizioDiario extra.
		vecchio.val(Integer.parseInt(testo("SELECT _id FROM DIARIO_ESERCIZI WHERE PRG_ESER = 1")), db);
		vecchio.setTIPO_GESTIONE(EsercizioDiario.EDIT);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EserciziListaSostituisciInDiario.class);
		i.putExtra("esercizioDiario", vecchio);
		EserciziListaSostituisciInDiario lista = Robolectric.buildActivity(EserciziListaSostituisciInDiario.class, i).setup().get();
		ShadowLooper.idleMainLooper();

		lista.caricaEserciziGruppoSelezionato(4);
		ListView lv = lista.getListView();
		// The loop below scans rows from the top until the description matches, so the exercise
		// must appear in group 4's list.
		int pos = 0;
		while (!"Pressa piedi in basso".equals(((Cursor) lv.getItemAtPosition(pos)).getString(((Cursor) lv.getItemAtPosition(pos)).getColumnIndex("DES_ESER")))) pos++;
		// Clicking the row opens a confirmation dialog, and its positive button performs the swap.
		// Idling the looper lets posted work finish before the checks.
		lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("Pressa piedi in basso", testo("SELECT DES_ESER FROM DIARIO_ESERCIZI WHERE PRG_ESER = 1"));
		assertEquals("2", testo("SELECT IND_TIPOATTREZZO FROM DIARIO_SERIE WHERE PRG_ESER = 1"));
		// il peso proposto viene dal massimale e dal passo del nuovo esercizio, per 10 ripetizioni
		double peso = PropostaPesoEsercizio.recuperaPeso(db, testo("SELECT VAL_PASSO FROM ESERCIZI WHERE DES_ESER = 'Pressa piedi in basso'"), "10",
				testo("SELECT RISORSA FROM ESERCIZI WHERE DES_ESER = 'Pressa piedi in basso'"));
		assertTrue(peso > 0);
		// The set's stored weight must equal the proposal for the new exercise at the set's 10
		// repetitions, not the old 100 kg.
		assertEquals(peso, Double.parseDouble(testo("SELECT PESO_KG FROM DIARIO_SERIE WHERE PRG_ESER = 1")), 0.001);
		assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
		assertTrue(lista.isFinishing());
	}
}
