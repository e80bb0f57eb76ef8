/*
 * Returns a muscle group or equipment image as a Drawable by handing its RISORSA name to
 * ImmagineEsercizio, so the rules for exercise images apply unchanged.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.content.Context;
import android.graphics.drawable.Drawable;

import brasatec.software.gymme.util.ImmagineEsercizio;

/**
 * L'immagine di un gruppo muscolare o di un attrezzo dalla sua RISORSA (es. "gruppi_petto"), con
 * le stesse regole delle immagini degli esercizi: il drawable con quel nome, il file scelto
 * dall'utente, oppure il segnaposto.
 */
public class ImmagineGruppoAttrezzo {

	private ImmagineEsercizio immagini;

	public ImmagineGruppoAttrezzo(Context context) {
		// One ImmagineEsercizio per instance, reused for every call.
		immagini = new ImmagineEsercizio(context);
	}

	public Drawable immagine(String risorsa) {
		return immagini.immagineEsercizio(risorsa);
	}
}
