/*
 * Tests the body-fat diary. DiarioMassaGrassaLista opens DiarioMassaEdit, which starts
 * DiarioPlicheEdit or DiarioMassaNavyFormula for a result. The edit screen shows the returned fat
 * percentage before saving a DIARIO_PLICHE row. Each child screen is built from the intent the
 * edit screen started, then filled in and confirmed or cancelled. Its result goes back through
 * restituisci, and the stored values are read with numero from DiarioPesoTest.
 */
package brasatec.software.gymme.diari.misurazioni;

import static brasatec.software.gymme.diari.misurazioni.DiarioPesoTest.numero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class DiarioMassaTest {

	@Before
	public void pagato() {
		Kiwi.setPagato(true);
	}

	@After
	public void nonPagato() {
		Kiwi.setPagato(false);
	}

	private static void scrivi(Activity a, int id, String testo) {
		((TextView) a.findViewById(id)).setText(testo);
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Dalla lista un nuovo diario di massa grassa con la formula indicata dal pulsante. */
	private DiarioMassaEdit nuovoDiario() {
		// The list is opened for user 0.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioMassaGrassaLista.class).putExtra("idUtente", 0);
		DiarioMassaGrassaLista lista = Robolectric.buildActivity(DiarioMassaGrassaLista.class, i).setup().get();
		lista.findViewById(R.id.tvNuovo).performClick();
		Intent nuovo = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioMassaEdit.class.getName(), nuovo.getComponent().getClassName());
		return Robolectric.buildActivity(DiarioMassaEdit.class, nuovo).setup().get();
	}

	/** Restituisce a DiarioMassaEdit il risultato della maschera che ha aperto. */
	private static void restituisci(DiarioMassaEdit edit, Activity figlia) {
		// Pops the edit screen's pending for-result intent and passes the child's code and data to
		// it. Callers that inspect that intent first use peekNextStartedActivityForResult, which
		// leaves it queued for this pop.
		ShadowActivity ombra = shadowOf(figlia);
		Intent aperta = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(aperta, ombra.getResultCode(), ombra.getResultIntent());
	}

	/** Plicometria: le sette pliche danno la massa grassa, che il diario salva. */
	@Test
	public void massaGrassaDallePliche() {
		DiarioMassaEdit edit = nuovoDiario();
		edit.findViewById(R.id.tvPliche).performClick();
		// peek, not getNext, so restituisci can still take this intent.
		Intent pliche = shadowOf(edit).peekNextStartedActivityForResult().intent;
		assertEquals(DiarioPlicheEdit.class.getName(), pliche.getComponent().getClassName());

		DiarioPlicheEdit p = Robolectric.buildActivity(DiarioPlicheEdit.class, pliche).setup().get();
		int[] campi = { R.id.etP1, R.id.etP2, R.id.etP3, R.id.etP4, R.id.etP5, R.id.etP6, R.id.etP7 };
		// Seven equal folds summing to 7 × 14.2857142857 ≈ 100.
		for (int id : campi) scrivi(p, id, "14.2857142857");
		scrivi(p, R.id.etAnni, "30");
		scrivi(p, R.id.etPeso, "80");
		p.findViewById(R.id.tvIconaOk).performClick();
		// Confirming sets RESULT_OK on the fold screen, which is then passed back.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		restituisci(edit, p);

		// With a total of 100, age 30 and weight 80, the edit screen shows 14.6 percent fat and
		// 100 − 14.6 = 85.4 percent lean mass.
		assertEquals("14.6%", testo(edit, R.id.tvGrassoPerc));
		assertEquals("85.4%", testo(edit, R.id.tvLbmPerc));
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertEquals(14.6, numero("SELECT PER_MASSA_GRASSA FROM DIARIO_PLICHE"), 0.001);
		// Fat mass is weight times the percentage: 80 × 0.146 = 11.68.
		assertEquals(80 * 0.146, numero("SELECT MASSA_GRASSA FROM DIARIO_PLICHE"), 0.001);
		// Two stored folds of 14.2857142857 sum to about 28.5714285714, and adding 1.4285714286
		// gives 30, so the folds are kept to within the 0.001 tolerance.
		assertEquals(30, numero("SELECT P3_COSCIA + P4_TRICIPITE + 1.4285714286 FROM DIARIO_PLICHE"), 0.001);
	}

	/** Formula Navy: annullare non cambia nulla, salvare porta la percentuale nel diario. */
	@Test
	public void massaGrassaConFormulaNavy() {
		DiarioMassaEdit edit = nuovoDiario();
		edit.findViewById(R.id.tvNavy).performClick();
		Intent navy = shadowOf(edit).peekNextStartedActivityForResult().intent;
		assertEquals(DiarioMassaNavyFormula.class.getName(), navy.getComponent().getClassName());

		DiarioMassaNavyFormula n = Robolectric.buildActivity(DiarioMassaNavyFormula.class, navy).setup().get();
		n.findViewById(R.id.tvIconaAnnulla).performClick();
		// Cancelling returns RESULT_CANCELED, and the edit screen keeps 0.0 percent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(n).getResultCode());
		restituisci(edit, n);
		assertEquals("0.0%", testo(edit, R.id.tvGrassoPerc));

		edit.findViewById(R.id.tvNavy).performClick();
		// The second click queues a new for-result intent. The child is built from the earlier
		// intent, which has the same target, and restituisci pops the new one.
		n = Robolectric.buildActivity(DiarioMassaNavyFormula.class, navy).setup().get();
		scrivi(n, R.id.etAltezza, "180");
		scrivi(n, R.id.etCollo, "38");
		scrivi(n, R.id.etVita, "85");
		scrivi(n, R.id.etPeso, "75");
		n.findViewById(R.id.tvIconaOk).performClick();
		restituisci(edit, n);
		// Height 180, neck 38, waist 85 and weight 75 give 16.1 percent.
		assertEquals("16.1%", testo(edit, R.id.tvGrassoPerc));
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertEquals(16.1, numero("SELECT PER_MASSA_GRASSA FROM DIARIO_PLICHE"), 0.001);
		// The waist is stored as well, in VITA.
		assertEquals(85, numero("SELECT VITA FROM DIARIO_PLICHE"), 0.001);
	}

	/** Il primo diario prende _id 0: un nuovo diario parte vuoto e non ne copia i valori. */
	@Test
	public void nuovoDiarioVuotoDopoIlPrimo() {
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		// Seeds a diary row with _id 0, so the next row gets _id 1.
		helper.getWritableDatabase().execSQL("INSERT INTO DIARIO_PLICHE (_id, DATA, PER_MASSA_GRASSA, PER_MASSA_MAGRA, MASSA_GRASSA, MASSA_MAGRA, PESO) VALUES (0, '2026-01-10', 14.6, 85.4, 9.2, 53.6, 62.8)");
		helper.close();
		nuovoDiario().findViewById(R.id.tvIconaOk).performClick();
		// PESO plus the fat percentage, taken as 0 when null, must be 0, so the new row copied
		// neither value from row 0.
		assertEquals(0, numero("SELECT PESO + ifnull(PER_MASSA_GRASSA, 0) FROM DIARIO_PLICHE WHERE _id = 1"), 0.001);
	}

	/** Le pliche propongono il peso corporeo della data piu' vicina, non di quella con lo stesso giorno del mese. */
	@Test
	public void pesoCorporeoDellaDataPiuVicina() {
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		// Two weights for user 1. The 80 is on an older date with the same day of month as the one
		// picked below; the 70 is a few days before that day.
		helper.getWritableDatabase().execSQL("INSERT INTO DIARIO_PESO (DATA, PESO, TARGET, _id_utente) VALUES ('2025-01-15', 80, '0', 1), ('2026-03-10', 70, '0', 1)");
		helper.close();
		DiarioMassaEdit edit = nuovoDiario();
		edit.findViewById(R.id.tvData).performClick();
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 is the third month, and the positive button
		// applies the date.
		data.updateDate(2026, 2, 15);
		data.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Lets the date change finish before the fold screen is opened.
		ShadowLooper.idleMainLooper();
		edit.findViewById(R.id.tvPliche).performClick();
		DiarioPlicheEdit p = Robolectric.buildActivity(DiarioPlicheEdit.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
		// The fold screen proposes 70, from the closer date, rather than 80.
		assertEquals(70, Double.parseDouble(testo(p, R.id.etPeso)), 0.001);
	}
}
