package brasatec.software.gymme.allenamenti;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gli allenamenti offline: file di allenamento forniti con l'app in assets/wo/ (nel formato che
 * legge AllenamentoImport), elencati in ALLENAMENTI_DOWNLOAD. Un allenamento e' nuovo (NUOVO 1)
 * finche' non e' stato importato; AllenamentiOfflineLista lo importa e azzera NUOVO.
 */
public class AllenamentiOfflineHelper {

	/** cartella degli allenamenti offline in assets */
	public static final String CARTELLA = "wo";

	/** vero se tra gli allenamenti offline ce n'e' uno nuovo, mai importato */
	public static boolean esisteNuovo(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT _id FROM ALLENAMENTI_DOWNLOAD WHERE NUOVO = 1 AND FLG_DOWNLOAD = 0 LIMIT 1", null);
		boolean nuovo = c.getCount() > 0;
		c.close();
		return nuovo;
	}

	/** i nomi dei file di allenamento forniti con l'app */
	public static String[] fileForniti(Context context) {
		try {
			String[] file = context.getAssets().list(CARTELLA);
			return file == null ? new String[0] : file;
		} catch (IOException e) {
			return new String[0];
		}
	}

	/**
	 * Confronta i file forniti con ALLENAMENTI_DOWNLOAD e vi aggiunge, come nuovi, quelli che non ci
	 * sono ancora (il nome del file si confronta senza maiuscole, come lo apre
	 * AllenamentiOfflineLista). La descrizione e' il nome del file senza estensione, con spazi al
	 * posto dei trattini bassi; la data e' quella di oggi. Restituisce quanti ne ha aggiunti.
	 */
	public static int aggiornaElenco(Context context, SQLiteDatabase db) {
		int aggiunti = 0;
		String oggi = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		for (String nomeFile : fileForniti(context)) {
			Cursor c = db.rawQuery("SELECT _id FROM ALLENAMENTI_DOWNLOAD WHERE lower(NOME_FILE) = lower(?)", new String[] { nomeFile });
			boolean elencato = c.getCount() > 0;
			c.close();
			if (elencato)
				continue;
			String descrizione = nomeFile.contains(".") ? nomeFile.substring(0, nomeFile.lastIndexOf('.')) : nomeFile;
			ContentValues cv = new ContentValues();
			cv.put("DES", descrizione.replace('_', ' '));
			cv.put("NOME_FILE", nomeFile);
			cv.put("DATA", oggi);
			cv.put("FLG_DOWNLOAD", 0);
			cv.put("NUOVO", 1);
			db.insert("ALLENAMENTI_DOWNLOAD", null, cv);
			aggiunti++;
		}
		return aggiunti;
	}
}
