/*
 * Adds a catalog exercise to an existing day through EsercizioDiarioNuovo. An EsercizioDiario is
 * filled by hand, numbered with prossimoEser and passed as an extra. It is adjusted with the
 * screen's buttons and saved via the dialog that back press opens. The checks read
 * DIARIO_ESERCIZI, DIARIO_SERIE and DIARIO_SCHEDA through testo. The save must create one series
 * row per set, with weight and kcal, and update the day's total.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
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

/** Un esercizio aggiunto al giorno dal catalogo. */
@RunWith(RobolectricTestRunner.class)
public class EsercizioDiarioTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		// Squat is exercise 1 of P1, so a new exercise gets number 2.
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	private String testo(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	@Test
	public void aggiungeUnEsercizioConLeSueSerieEKcal() {
		// la serie di un altro esercizio il cui _id coincide con quello del nuovo esercizio
		DatiDiario.serie(db, "P1", 1, 1, 100, 10, 0, 0);
		DatiDiario.serie(db, "P1", 1, 2, 100, 10, 0, 0);

		EsercizioDiario nuovo = new EsercizioDiario();
		nuovo.setPRG_DIARIO("P1");
		// Numbers the new exercise within P1; with exercise 1 already there it gets 2.
		nuovo.prossimoEser(db);
		assertEquals(2, nuovo.getPRG_ESER());
		nuovo.setDES_ESER("Panca piana con bilanciere");
		// setCOD_GRUPPO and setIND_TIPOATTREZZO take the database, and group code 6 shows up on
		// the screen as Petto.
		nuovo.setCOD_GRUPPO(db, "6");
		nuovo.setIND_TIPOATTREZZO(db, "1");
		nuovo.setRISORSA("panca_piana_con_bilanciere");
		nuovo.setVAL_PESO_ASTA("20");
		nuovo.setPESO_KG(60);
		nuovo.setNUM_SERIE(3);
		nuovo.setNUM_RIP("10");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EsercizioDiarioNuovo.class);
		i.putExtra("esercizioDiario", nuovo);
		EsercizioDiarioNuovo maschera = Robolectric.buildActivity(EsercizioDiarioNuovo.class, i).setup().get();
		assertEquals("Petto", ((TextView) maschera.findViewById(R.id.tvGruppoMuscolare)).getText().toString());

		// Raises the sets from 3 to 4 before saving.
		maschera.findViewById(R.id.btPiuSerie).performClick();
		// Back press does not leave the screen directly; it opens a dialog whose llSalva saves and
		// finishes.
		maschera.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.llSalva).performClick();
		assertTrue(maschera.isFinishing());

		assertEquals("4", testo("SELECT NUM_SERIE FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = 'P1' AND PRG_ESER = 2"));
		assertEquals("4", testo("SELECT count(*) FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1' AND PRG_ESER = 2"));
		// 60 kg + 20 di asta per serie: 10 x 80 x 2 x 0.5 x 9.8 / 4188 / 0.7 = 2.7 kcal, 10.8 le quattro serie
		assertEquals("80", testo("SELECT PESO_TOT FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1' AND PRG_ESER = 2 AND PRG_SERIE = 4"));
		assertEquals("2.7", testo("SELECT KCAL_SERIE FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1' AND PRG_ESER = 2 AND PRG_SERIE = 1"));
		// Day total 10.8 is four times 2.7, so the Squat series add nothing to it here.
		assertEquals("10.8", testo("SELECT KCAL_SCHEDA FROM DIARIO_SCHEDA WHERE PRG_DIARIO = 'P1'"));
		// le serie dell'altro esercizio restano
		assertEquals("2", testo("SELECT count(*) FROM DIARIO_SERIE WHERE PRG_DIARIO = 'P1' AND PRG_ESER = 1"));
	}

	/** La riga di percentuale scelta nel calcolo del peso salva anche le sue ripetizioni. */
	@Test
	public void laPercentualeSceltaSalvaLeSueRipetizioni() {
		// Unlike the first test, no group, equipment or bar weight is set.
		EsercizioDiario nuovo = new EsercizioDiario();
		nuovo.setPRG_DIARIO("P1");
		nuovo.prossimoEser(db);
		nuovo.setDES_ESER("Panca piana con bilanciere");
		nuovo.setRISORSA("panca_piana_con_bilanciere");
		nuovo.setPESO_KG(60);
		nuovo.setNUM_SERIE(3);
		nuovo.setNUM_RIP("10");
		EsercizioDiarioNuovo maschera = Robolectric.buildActivity(EsercizioDiarioNuovo.class,
				new Intent(RuntimeEnvironment.getApplication(), EsercizioDiarioNuovo.class).putExtra("esercizioDiario", nuovo)).setup().get();
		// Opens the load percentage dialog, whose rows carry their repetition count as a tag.
		maschera.findViewById(R.id.tvCaricoPerc).performClick();
		View riga = ShadowDialog.getLatestDialog().findViewById(R.id.tv85);
		riga.performClick();
		maschera.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.llSalva).performClick();
		// The saved NUM_RIP must equal the tag of the clicked tv85 row, not the 10 set before.
		assertEquals(riga.getTag(), testo("SELECT NUM_RIP FROM DIARIO_ESERCIZI WHERE PRG_DIARIO = 'P1' AND PRG_ESER = 2"));
	}
}
