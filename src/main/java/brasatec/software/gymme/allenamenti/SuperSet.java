/*
 * Maps a superset number in the SUPERSET_WNEXT form to a background colour taken from a fixed
 * six-colour cycle.
 */
package brasatec.software.gymme.allenamenti;

import android.content.Context;

import brasatec.software.gymme.R;

/**
 * Classe SuperSet
 * Gli esercizi di un superset hanno lo stesso SUPERSET_WNEXT (1, 2, 3...): ogni superset ha il suo
 * colore, cosi' nella scheda e nel diario si riconoscono gli esercizi che ne fanno parte.
 */
public class SuperSet {

	private static final int[] COLORI = { R.color.colore_grafico_0, R.color.colore_grafico_1,
		R.color.colore_grafico_2, R.color.colore_grafico_3, R.color.label_prugna, R.color.label_arancio_chiaro };

	/**
	 * Colore di sfondo del superset sset; i colori si ripetono ogni sei superset. Un valore vuoto o
	 * non numerico da' il primo colore.
	 */
	public static int sfondoSset(String sset, Context ctx) {
		int numero = 0;
		try {
			// A null sset throws inside the try and, like non-numeric text, falls back to 0.
			// Example: "7" gives 7 % 6 = 1, colore_grafico_1; "-2" gives index 2.
			numero = Integer.parseInt(sset.trim());
		} catch (RuntimeException e) {
			numero = 0;
		}
		int indice = Math.abs(numero) % COLORI.length;
		return ctx.getResources().getColor(COLORI[indice]);
	}
}
