/*
 * Turns an exercise RISORSA into a Drawable. A value containing "/" is treated as a file path and
 * decoded; any other value is looked up as a drawable name in the app package. Both branches fall
 * back to the same placeholder, so only a null or blank RISORSA returns null.
 */
package brasatec.software.gymme.util;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import brasatec.software.gymme.R;

/**
 * L'immagine di un esercizio (o di un gruppo) dalla sua RISORSA: il drawable con quel nome, oppure
 * il file immagine scelto dall'utente quando la RISORSA e' un percorso. Se la RISORSA non porta a
 * nessuna immagine si ha il segnaposto; una RISORSA vuota da' null, e il chiamante mostra l'icona
 * dell'attrezzo al suo posto.
 */
public class ImmagineEsercizio {

	private Context mContext;

	public ImmagineEsercizio(Context context) {
		mContext = context;
	}

	public Drawable immagineEsercizio(String risorsa) {
		if (risorsa == null || risorsa.trim().equals(""))
			return null;
		// un percorso: immagine scelta dall'utente dalla galleria
		if (risorsa.contains("/")) {
			// A path that is not a regular file, or a file that decodeFile cannot read (it returns
			// null), ends in the placeholder.
			if (new File(risorsa).isFile()) {
				Bitmap bitmap = BitmapFactory.decodeFile(risorsa);
				if (bitmap != null)
					return new BitmapDrawable(mContext.getResources(), bitmap);
			}
			return segnaposto();
		}
		// un nome: drawable dell'applicazione
		int idRisorsa = mContext.getResources().getIdentifier(risorsa, "drawable", mContext.getPackageName());
		// getIdentifier returns 0 when no drawable has that name.
		if (idRisorsa != 0)
			return mContext.getResources().getDrawable(idRisorsa);
		return segnaposto();
	}

	private Drawable segnaposto() {
		return mContext.getResources().getDrawable(R.drawable.immagine_segnaposto);
	}
}
