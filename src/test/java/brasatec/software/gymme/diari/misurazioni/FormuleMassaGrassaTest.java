/*
 * Calls the static percentualeGrasso methods directly, with no activity. Each check expects an
 * exact one-decimal result, or -1 when the inputs cannot give a value.
 */
package brasatec.software.gymme.diari.misurazioni;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Le formule della massa grassa: U.S. Navy e pliche (Jackson-Pollock con Siri). */
@RunWith(RobolectricTestRunner.class)
public class FormuleMassaGrassaTest {

	/** Formula U.S. Navy (cm), uomo e donna, e misure incoerenti. */
	@Test
	public void formulaNavy() {
		// The arguments are sex code, height, neck, waist and hips. Code 1 gets a result with hips
		// 0, while the same zero for code 2 below returns -1.
		assertEquals(16.1, DiarioMassaNavyFormula.percentualeGrasso(1, 180, 38, 85, 0), 0.0001);
		assertEquals(24.9, DiarioMassaNavyFormula.percentualeGrasso(2, 165, 32, 70, 95), 0.0001);
		// vita non maggiore del collo, fianchi mancanti per la donna, altezza mancante
		assertEquals(-1, DiarioMassaNavyFormula.percentualeGrasso(1, 180, 40, 40, 0), 0.0001);
		assertEquals(-1, DiarioMassaNavyFormula.percentualeGrasso(2, 165, 32, 70, 0), 0.0001);
		assertEquals(-1, DiarioMassaNavyFormula.percentualeGrasso(1, 0, 38, 85, 0), 0.0001);
	}

	/** Pliche: Jackson-Pollock a 7, a 3 (diverse per sesso) e dati mancanti. */
	@Test
	public void formulaPliche() {
		double[] sette = { 10, 20, 15, 12, 18, 15, 10 };
		// The second argument is age; all seven folds are filled here.
		assertEquals(14.6, DiarioPlicheEdit.percentualeGrasso(1, 30, sette), 0.0001);
		double[] setteDonna = { 12, 20, 22, 20, 18, 16, 12 };
		assertEquals(24.3, DiarioPlicheEdit.percentualeGrasso(2, 40, setteDonna), 0.0001);
		// uomo: pettorale, addominale, coscia; donna: tricipite, soprailiaca, coscia
		assertEquals(13.6, DiarioPlicheEdit.percentualeGrasso(1, 30, new double[] { 10, 20, 15, 0, 0, 0, 0 }), 0.0001);
		// Only indices 2, 3 and 4 are filled. At age 30 this gives 19.8, the value PlicheNavyTest
		// expects from the screen.
		assertEquals(19.8, DiarioPlicheEdit.percentualeGrasso(2, 30, new double[] { 0, 0, 20, 15, 12, 0, 0 }), 0.0001);
		// For code 2, filling the first three sites leaves indices 3 and 4 empty, so the result is
		// -1.
		assertEquals(-1, DiarioPlicheEdit.percentualeGrasso(2, 30, new double[] { 10, 20, 15, 0, 0, 0, 0 }), 0.0001);
		assertEquals(-1, DiarioPlicheEdit.percentualeGrasso(1, 0, sette), 0.0001);
	}
}
