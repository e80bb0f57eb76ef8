/*
 * Computes training volume (total weight times repetitions, summed over DIARIO_SERIE) and session
 * length from the diary tables. volumeEserDiario is static and opens and closes its own database
 * through GymmeDB, so it needs only a Context. The instance methods use the SQLiteDatabase given
 * to the constructor and leave it open. livVolSessMensili groups one month's sessions by day and
 * scales each day against the month's highest volume and highest minutes.
 */
package brasatec.software.gymme.diari.allenamenti;

import java.util.Calendar;
import java.util.Locale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Volumi e durate dei diari di allenamento. Il volume e' il peso sollevato: la somma di peso totale
 * x ripetizioni delle serie (40 x 10 + 50 x 8 = 800). La durata di una sessione va da ORA_INIZIO a
 * ORA_FINE, in minuti.
 */
public class VolumiDurata {

	private SQLiteDatabase db;

	public VolumiDurata(SQLiteDatabase db) {
		this.db = db;
	}

	/** volume di un esercizio del diario (_id di DIARIO_ESERCIZI), arrotondato all'intero */
	public static int volumeEserDiario(int idEser, Context context) {
		GymmeDB sqliteHelper = new GymmeDB(context);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		// Joins on both PRG_DIARIO and PRG_ESER so only the sets of that one exercise are summed;
		// ifnull turns the NULL of an exercise without sets into 0.
		Cursor c = db.rawQuery("SELECT ifnull(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP), 0) FROM DIARIO_ESERCIZI "
				+ "JOIN DIARIO_SERIE ON DIARIO_SERIE.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO AND DIARIO_SERIE.PRG_ESER = DIARIO_ESERCIZI.PRG_ESER "
				+ "WHERE DIARIO_ESERCIZI._id = ?", new String[] { String.valueOf(idEser) });
		double volume = c.moveToFirst() ? c.getDouble(0) : 0;
		c.close();
		db.close();
		sqliteHelper.close();
		return (int) Math.round(volume);
	}

	/** volume totale dei diari del mese annoMese (aaaa-mm) */
	public String volumeTotMese(String annoMese) {
		// DIARIO_SCHEDA.DATA must begin with yyyy-mm for the Substr match to work.
		Cursor c = db.rawQuery("SELECT ifnull(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP), 0) FROM DIARIO_SERIE "
				+ "JOIN DIARIO_SCHEDA ON DIARIO_SCHEDA.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO WHERE Substr(DIARIO_SCHEDA.DATA, 1, 7) = ?",
				new String[] { annoMese });
		double volume = c.moveToFirst() ? c.getDouble(0) : 0;
		c.close();
		return String.valueOf(Math.round(volume));
	}

	/**
	 * Per ogni giorno del mese con diari, sotto la chiave del giorno a due cifre ("07"), quattro
	 * valori separati da ';': livello del volume, volume, livello della durata, minuti. I livelli
	 * vanno da 0 a 100 rispetto al giorno del mese con piu' volume e a quello con piu' minuti: con
	 * volumi 800 e 400 e durate 60 e 90 minuti i giorni valgono "100;800;67;60" e "50;400;100;90".
	 * Piu' sessioni nello stesso giorno si sommano.
	 */
	public ContentValues livVolSessMensili(Calendar mese) {
		// Calendar.MONTH counts from 0, hence the +1, so month index 2 gives "-03". Locale.ENGLISH
		// keeps the digits ASCII so the string can match DATA.
		String annoMese = String.format(Locale.ENGLISH, "%04d-%02d", mese.get(Calendar.YEAR), mese.get(Calendar.MONTH) + 1);
		// Per session, minutes are the difference in seconds between the two timestamps divided by
		// 60, so 18:00 to 19:30 gives 5400 / 60 = 90. A missing time makes the expression NULL,
		// which counts as 0. The volume subquery runs per session and is then summed by day.
		Cursor c = db.rawQuery("SELECT Substr(DATA, 9, 2) AS GIORNO, "
				+ "sum(ifnull((strftime('%s', DATA || ' ' || ORA_FINE || ':00') - strftime('%s', DATA || ' ' || ORA_INIZIO || ':00')) / 60, 0)) AS MINUTI, "
				+ "sum((SELECT ifnull(sum(DIARIO_SERIE.PESO_TOT * DIARIO_SERIE.NUM_RIP), 0) FROM DIARIO_SERIE WHERE DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO)) AS VOLUME "
				+ "FROM DIARIO_SCHEDA WHERE Substr(DATA, 1, 7) = ? GROUP BY GIORNO", new String[] { annoMese });
		String[] giorni = new String[c.getCount()];
		long[] volumi = new long[c.getCount()];
		long[] minuti = new long[c.getCount()];
		long volumeMax = 0, minutiMax = 0;
		while (c.moveToNext()) {
			int i = c.getPosition();
			giorni[i] = c.getString(0);
			// A day whose summed minutes come out negative is shown as 0.
			minuti[i] = Math.max(0, c.getLong(1));
			volumi[i] = Math.round(c.getDouble(2));
			volumeMax = Math.max(volumeMax, volumi[i]);
			minutiMax = Math.max(minutiMax, minuti[i]);
		}
		c.close();

		ContentValues cv = new ContentValues();
		for (int i = 0; i < giorni.length; i++) {
			cv.put(giorni[i], livello(volumi[i], volumeMax) + ";" + volumi[i] + ";" + livello(minuti[i], minutiMax) + ";" + minuti[i]);
		}
		return cv;
	}

	private static long livello(long valore, long massimo) {
		// A zero maximum gives level 0 for every day instead of dividing by zero. Otherwise 60
		// against 90 gives 6000 / 90 = 66.7, rounded to 67.
		return massimo > 0 ? Math.round(valore * 100d / massimo) : 0;
	}
}
