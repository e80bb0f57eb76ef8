/*
 * Counts the training-diary and activity-diary rows for one calendar date. Each call opens its own
 * GymmeDB helper and closes it before returning, so an instance keeps no connection open between
 * calls.
 */
package brasatec.software.gymme.calendario;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Cio' che e' stato fatto in un giorno per il calendario delle attivita': diari di allenamento e
 * attivita' del diario. Ogni chiamata apre e chiude il proprio database, percio' un'istanza serve
 * per tutte le ricariche del calendario.
 */
public class DatiCalendarioAttivita {

	/**
	 * Used only to build a new GymmeDB helper on every call.
	 */
	private Activity mContext;
	/** utente del calendario: diari e attivita' non lo registrano, per ora non filtra */
	private int idUtente;

	public DatiCalendarioAttivita(Activity ctx, int idUtente) {
		this.mContext = ctx;
		this.idUtente = idUtente;
	}

	/**
	 * Numero di allenamenti e attivita' registrati nella data ("yyyy-MM-dd"). Diari di allenamento
	 * e attivita' non portano l'utente, quindi valgono per tutti.
	 */
	public int numAttivita(String data) {
		int num = 0;
		GymmeDB sqliteHelper = new GymmeDB(mContext);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		// Each scalar subquery always returns one number, so a date with no entries gives 0 + 0 =
		// 0. The date is bound twice because each subquery has its own placeholder. DATA is
		// matched as exact text, so the argument must use the same format that was stored.
		Cursor c = db.rawQuery("SELECT (SELECT COUNT(_id) FROM DIARIO_SCHEDA WHERE DATA = ?) "
				+ "+ (SELECT COUNT(_id) FROM DIARIO_ATTIVITA WHERE DATA = ?) AS NUM",
				new String[] { data, data });
		if (c.moveToFirst()) num = c.getInt(0);
		c.close();
		db.close();
		sqliteHelper.close();
		return num;
	}
}
