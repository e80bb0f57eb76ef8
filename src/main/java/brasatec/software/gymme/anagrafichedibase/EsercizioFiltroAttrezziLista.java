/*
 * Reuses the muscle-group multiple-choice screen for equipment types by swapping its query,
 * display column, title and result keys.
 */
package brasatec.software.gymme.anagrafichedibase;

import brasatec.software.gymme.R;

/**
 * Scelta multipla dei record di TIPI_ATTREZZO per il filtro avanzato degli esercizi: come
 * EsercizioFiltroGruppiLista, ma ritorna cvAttrezzi e attrezzi_scelti.
 */
public class EsercizioFiltroAttrezziLista extends EsercizioFiltroGruppiLista {

	/**
	 * The fields are set here because the constructor finishes before onCreate builds the list
	 * from them.
	 */
	public EsercizioFiltroAttrezziLista() {
		titolo = R.string.scegli_attrezzi;
		query = "SELECT _id, DES_TIPOATTREZZO FROM TIPI_ATTREZZO ORDER BY _id";
		colonna = "DES_TIPOATTREZZO";
		chiaveCv = "cvAttrezzi";
		chiaveScelti = "attrezzi_scelti";
	}
}
