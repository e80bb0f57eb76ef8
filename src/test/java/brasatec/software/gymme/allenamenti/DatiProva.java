/*
 * Test helpers that write training plans straight into the app database and read single-column
 * results back as comma-joined strings. allenamento inserts the plan, then calls esercizio for
 * each scheda, and esercizio inserts the exercise with three series. Every child row carries both
 * the parent _id values and the PRG_* progressives, so the code under test can join either way.
 * valori and intero open and close their own helper on every call, so callers never hold a
 * connection between steps.
 */
package brasatec.software.gymme.allenamenti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Allenamenti di prova scritti nel DB dell'app: schede "S1".."Sn", ciascuna con esercizi "E1".."Em"
 * (gruppo 1, attrezzo 1, passo 2.5) di tre serie.
 */
final class DatiProva {

	private DatiProva() {
	}

	/**
	 * PRG_ALL is 'PRG-' plus the description, so the tests know its value (Forza gives PRG-Forza),
	 * and two plans with the same description share it.
	 */
	static int allenamento(Context ctx, String descrizione, String dataInizio, int schede, int esercizi) {
		GymmeDB helper = new GymmeDB(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		String prgAll = "PRG-" + descrizione;
		ContentValues all = new ContentValues();
		all.put("PRG_ALL", prgAll);
		all.put("DES_ALL", descrizione);
		all.put("FLG_ATTIVO", 0);
		all.put("DATA_INIZ", dataInizio);
		all.put("NUM_SETT", 4);
		all.put("NUM_FREQ", 3);
		all.put("NUM_CICLI_TOT", 0);
		all.put("NUM_CICLO_ATT", 0);
		all.put("NUM_SETT_ATT", 1);
		all.put("ID_UTENTE", 1);
		// insert returns the new rowid as a long, or -1 on failure. It is narrowed to int and used
		// as the parent key for schede, exercises and series.
		int idAll = (int) db.insert("ALLENAMENTI", null, all);
		// With schede = 0 the plan has no schede. With esercizi = 0 every scheda is empty, which
		// is the case the activation test uses.
		for (int s = 1; s <= schede; s++) {
			ContentValues scheda = new ContentValues();
			scheda.put("_id_all", idAll);
			scheda.put("PRG_ALL", prgAll);
			scheda.put("PRG_SCHEDA", s);
			scheda.put("DES_SCHEDA", "S" + s);
			scheda.put("KCAL_SCHEDA", 0);
			scheda.put("FLG_DONE", 0);
			scheda.put("TMP_DURATA_PREV_SEC", 0);
			scheda.put("TMP_DURATA_PREV_DES", "0h0m0s");
			scheda.put("GIORNO_ALL", 0);
			int idScheda = (int) db.insert("ALLENAMENTI_SCHEDE", null, scheda);
			for (int e = 1; e <= esercizi; e++) {
				esercizio(db, idAll, prgAll, idScheda, s, e, "E" + e);
			}
		}
		db.close();
		helper.close();
		return idAll;
	}

	/**
	 * Inserts one exercise at progressive prgEser inside scheda prgScheda, plus its series
	 * numbered 1..3, and returns the exercise _id.
	 */
	static int esercizio(SQLiteDatabase db, int idAll, String prgAll, int idScheda, int prgScheda, int prgEser, String descrizione) {
		ContentValues eser = new ContentValues();
		eser.put("_id_all", idAll);
		eser.put("_id_scheda", idScheda);
		eser.put("PRG_ALL", prgAll);
		eser.put("PRG_SCHEDA", prgScheda);
		eser.put("PRG_ESER", prgEser);
		eser.put("DES_ESER", descrizione);
		eser.put("NUM_SERIE", 3);
		eser.put("NUM_RIP", "8");
		eser.put("TMP_REC", "90");
		eser.put("TMP_RIP", "120");
		eser.put("COD_GRUPPO", "1");
		eser.put("COD_SUBGRUPPO", "");
		eser.put("VAL_PASSO", "2.5");
		eser.put("RISORSA", "");
		eser.put("IND_TIPOATTREZZO", "1");
		eser.put("VAL_MOLT_PESO", "1");
		eser.put("VAL_PESO_ASTA", "0");
		eser.put("VAL_MASSA_AGGIUNTIVA", "0");
		eser.put("PESO_KG", 40.0);
		eser.put("NOTA", "");
		eser.put("REG1", "");
		eser.put("REG2", "");
		eser.put("REG3", "");
		eser.put("DES_REG1", "");
		eser.put("DES_REG2", "");
		eser.put("DES_REG3", "");
		eser.put("FLG_TEMP", 0);
		eser.put("SUPERSET_WNEXT", "");
		eser.put("FLG_ESAURIMENTO", 0);
		int idEser = (int) db.insert("ALLENAMENTI_ESERCIZI", null, eser);
		for (int n = 1; n <= 3; n++) {
			ContentValues serie = new ContentValues();
			serie.put("_id_esercizio", idEser);
			serie.put("_id_scheda", idScheda);
			serie.put("_id_all", idAll);
			serie.put("PRG_ALL", prgAll);
			serie.put("PRG_SCHEDA", prgScheda);
			serie.put("PRG_ESER", prgEser);
			serie.put("PRG_SERIE", n);
			serie.put("PESO_KG", 40.0);
			serie.put("NUM_RIP", "8");
			serie.put("NUM_RIP_ORI", "8");
			// The last series gets 120 seconds of recovery and the first two get 90.
			serie.put("TMP_REC", n == 3 ? 120 : 90);
			serie.put("IND_VAR", "");
			serie.put("VAL_PASSO", "2.5");
			serie.put("IND_TIPOATTREZZO", "1");
			serie.put("FLG_DONE", 0);
			serie.put("FLG_TEMP", 0);
			serie.put("FLG_ESAURIMENTO", 0);
			db.insert("ALLENAMENTI_SERIE", null, serie);
		}
		return idEser;
	}

	/** Valori di una colonna, una riga per elemento, per una query con parametri. */
	static String valori(Context ctx, String sql, Object... parametri) {
		// rawQuery binds only strings, so every parameter goes through String.valueOf; an int 5
		// becomes "5".
		String[] args = new String[parametri.length];
		for (int i = 0; i < args.length; i++) args[i] = String.valueOf(parametri[i]);
		GymmeDB helper = new GymmeDB(ctx);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		StringBuilder s = new StringBuilder();
		// Rows are comma-joined in cursor order. No rows gives an empty string, and a NULL value
		// appends the text "null".
		while (c.moveToNext()) {
			if (s.length() > 0) s.append(",");
			s.append(c.getString(0));
		}
		c.close();
		db.close();
		helper.close();
		return s.toString();
	}

	static int intero(Context ctx, String sql, Object... parametri) {
		String v = valori(ctx, sql, parametri);
		// Only the first comma-separated value is used, parsed as a double and then truncated:
		// "12" gives 12 and "4.0" gives 4. An empty result gives 0.
		return v.length() == 0 ? 0 : (int) Double.parseDouble(v.split(",")[0]);
	}
}
