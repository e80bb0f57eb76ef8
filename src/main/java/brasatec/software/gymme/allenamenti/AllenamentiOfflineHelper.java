/*
 * Checks whether ALLENAMENTI_DOWNLOAD still has a row flagged NUOVO 1 with FLG_DOWNLOAD 0. It runs
 * on the caller's open connection and does not close it.
 */
package brasatec.software.gymme.allenamenti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gli allenamenti offline: file di allenamento forniti con l'app in assets/wo/ (nel formato che
 * legge AllenamentoImport), elencati in ALLENAMENTI_DOWNLOAD. Un allenamento e' nuovo (NUOVO 1)
 * finche' non e' stato importato; AllenamentiOfflineLista lo importa e azzera NUOVO.
 */
public class AllenamentiOfflineHelper {

	/** vero se tra gli allenamenti offline ce n'e' uno nuovo, mai importato */
	public static boolean esisteNuovo(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT _id FROM ALLENAMENTI_DOWNLOAD WHERE NUOVO = 1 AND FLG_DOWNLOAD = 0 LIMIT 1", null);
		// With LIMIT 1 the count can only be 0 or 1.
		boolean nuovo = c.getCount() > 0;
		c.close();
		return nuovo;
	}
}
