/*
 * Seeds GymmeDB in the constructor with one active plan: an ALLENAMENTI row, two
 * ALLENAMENTI_SCHEDE rows and three ALLENAMENTI_ESERCIZI rows. Each exercise gets one
 * ALLENAMENTI_SERIE row per planned set. The row ids are kept in fields, so tests can query with
 * them and build intents from them. The static helpers open and close their own GymmeDB on each
 * call.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/** Un allenamento attivo di prova: due schede; la prima con panca (2 serie) e curl (1 serie). */
class DatiProva {
	/**
	 * Row ids returned by insert, cast to int.
	 */
	int idAll, idScheda1, idScheda2, idPanca, idCurl;

	DatiProva(Context ctx) {
		GymmeDB h = new GymmeDB(ctx);
		SQLiteDatabase db = h.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("PRG_ALL", "A1"); cv.put("DES_ALL", "Forza"); cv.put("FLG_ATTIVO", 1);
		// NUM_CICLI_TOT starts at 0; finishing a scheda in EsecuzioneAllenamentoTest raises it to
		// 1.
		cv.put("NUM_SETT", 4); cv.put("NUM_FREQ", 2); cv.put("NUM_CICLI_TOT", 0); cv.put("NUM_SETT_ATT", 1);
		idAll = (int) db.insert("ALLENAMENTI", null, cv);
		// idAll must be set first, because scheda and esercizio copy it into every row.
		idScheda1 = scheda(db, 1, "Petto e braccia");
		idScheda2 = scheda(db, 2, "Gambe");
		// Bench: 2 sets of 10 at 20 kg with 90 s rest. With VAL_PASSO 2.5, one step up gives 22.5.
		idPanca = esercizio(db, idScheda1, 1, "Panca piana", "6", "1", "2", "20", "10", "90");
		idCurl = esercizio(db, idScheda1, 2, "Curl", "1", "3", "1", "8", "12", "60");
		esercizio(db, idScheda2, 1, "Squat", "5", "1", "1", "40", "8", "120");
		db.close();
		h.close();
	}

	private int scheda(SQLiteDatabase db, int prg, String des) {
		ContentValues cv = new ContentValues();
		cv.put("_id_all", idAll); cv.put("PRG_ALL", "A1"); cv.put("PRG_SCHEDA", prg); cv.put("DES_SCHEDA", des);
		cv.put("TMP_DURATA_PREV_DES", "45m");
		return (int) db.insert("ALLENAMENTI_SCHEDE", null, cv);
	}

	/**
	 * Numbers arrive as strings; only the set count and weight are parsed, and the rest are stored
	 * as text. RISORSA is the name in lower case with spaces turned to underscores, so "Panca
	 * piana" becomes "panca_piana".
	 */
	private int esercizio(SQLiteDatabase db, int idScheda, int prg, String des, String gruppo, String attrezzo,
			String numSerie, String peso, String rip, String rec) {
		ContentValues cv = new ContentValues();
		cv.put("_id_scheda", idScheda); cv.put("_id_all", idAll); cv.put("PRG_ALL", "A1"); cv.put("PRG_ESER", prg);
		cv.put("DES_ESER", des); cv.put("COD_GRUPPO", gruppo); cv.put("IND_TIPOATTREZZO", attrezzo);
		cv.put("NUM_SERIE", Integer.parseInt(numSerie)); cv.put("NUM_RIP", rip); cv.put("TMP_REC", rec);
		cv.put("PESO_KG", Double.parseDouble(peso)); cv.put("VAL_PASSO", "2.5"); cv.put("RISORSA", des.toLowerCase().replace(' ', '_'));
		cv.put("VAL_MOLT_PESO", "1"); cv.put("VAL_PESO_ASTA", "0"); cv.put("VAL_MASSA_AGGIUNTIVA", "0");
		int id = (int) db.insert("ALLENAMENTI_ESERCIZI", null, cv);
		for (int s = 1; s <= Integer.parseInt(numSerie); s++) {
			// The same ContentValues is reused, so it is cleared to keep exercise columns out of
			// the set rows.
			cv.clear();
			cv.put("_id_esercizio", id); cv.put("_id_scheda", idScheda); cv.put("_id_all", idAll); cv.put("PRG_ALL", "A1");
			cv.put("PRG_ESER", prg); cv.put("PRG_SERIE", s); cv.put("PESO_KG", Double.parseDouble(peso));
			// NUM_RIP_ORI starts equal to NUM_RIP.
			cv.put("NUM_RIP", rip); cv.put("NUM_RIP_ORI", rip); cv.put("TMP_REC", rec); cv.put("VAL_PASSO", "2.5");
			cv.put("IND_TIPOATTREZZO", attrezzo);
			db.insert("ALLENAMENTI_SERIE", null, cv);
		}
		return id;
	}

	static String valore(Context ctx, String sql, String... args) {
		GymmeDB h = new GymmeDB(ctx);
		Cursor c = h.getReadableDatabase().rawQuery(sql, args);
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		h.close();
		return r;
	}

	/**
	 * Fills the DTO from the plan row through val, before the helper is closed.
	 */
	static void carica(Context ctx, brasatec.software.gymme.allenamenti.AllenamentoDTO all, int id) {
		GymmeDB h = new GymmeDB(ctx);
		all.val(id, h.getReadableDatabase());
		h.close();
	}
}
