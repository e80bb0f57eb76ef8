/*
 * Static helpers that insert diary rows for tests with fixed values in the columns not passed in.
 * A session is keyed by PRG_DIARIO; exercises reference it by PRG_DIARIO and are numbered by
 * PRG_ESER, and series reference both, so callers must pass the same PRG_DIARIO and PRG_ESER to
 * link them. Each method returns the new row's _id, or -1 if the insert failed.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Righe di diario scritte dai test: una sessione (DIARIO_SCHEDA), i suoi esercizi e le loro serie.
 */
public class DatiDiario {

	/** Data aaaa-mm-gg di giorniFa giorni prima di oggi. */
	public static String data(int giorniFa) {
		Calendar c = Calendar.getInstance();
		// Subtracting from the day of month lets Calendar roll over months and years, so 0 gives
		// today.
		c.add(Calendar.DAY_OF_MONTH, -giorniFa);
		// A fixed English locale keeps the digits in the yyyy-MM-dd form the diary queries compare
		// against.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
	}

	/** Inserisce una sessione e ne restituisce il _id. */
	public static int sessione(SQLiteDatabase db, String prgDiario, String data, String desScheda,
			String oraInizio, String oraFine) {
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", prgDiario);
		cv.put("DES_ALL", "Forza");
		cv.put("DES_SCHEDA", desScheda);
		cv.put("DATA", data);
		cv.put("ORA_INIZIO", oraInizio);
		cv.put("ORA_FINE", oraFine);
		cv.put("TMP_DURATA_EFFETTIVA_DES", "01h00m");
		cv.put("WORKTIME", 1800);
		cv.put("IND_STATO_EXPORT", "0");
		// SQLiteDatabase.insert returns -1 on failure, which this cast passes on unchanged.
		return (int) db.insert("DIARIO_SCHEDA", null, cv);
	}

	/** Inserisce un esercizio della sessione e ne restituisce il _id. */
	public static int esercizio(SQLiteDatabase db, String prgDiario, int prgEser, String desEser,
			String codGruppo, String risorsa, String attrezzo) {
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", prgDiario);
		cv.put("PRG_ESER", prgEser);
		cv.put("DES_ESER", desEser);
		// NUM_SERIE is left at 0 regardless of how many series the caller adds afterwards.
		cv.put("NUM_SERIE", 0);
		cv.put("NUM_RIP", "10");
		cv.put("TMP_REC", "60");
		cv.put("COD_GRUPPO", codGruppo);
		cv.put("RISORSA", risorsa);
		cv.put("IND_TIPOATTREZZO", attrezzo);
		cv.put("VAL_PASSO", "2.5");
		return (int) db.insert("DIARIO_ESERCIZI", null, cv);
	}

	/** Inserisce una serie e ne restituisce il _id. */
	public static int serie(SQLiteDatabase db, String prgDiario, int prgEser, int prgSerie,
			double pesoKg, int rip, double inol, double massimale) {
		ContentValues cv = new ContentValues();
		cv.put("PRG_DIARIO", prgDiario);
		cv.put("PRG_ESER", prgEser);
		cv.put("PRG_SERIE", prgSerie);
		cv.put("PESO_KG", pesoKg);
		// PESO_TOT is set equal to PESO_KG, with no bar weight added.
		cv.put("PESO_TOT", pesoKg);
		// Repetitions are stored as text, as NUM_RIP is written elsewhere in the diary.
		cv.put("NUM_RIP", String.valueOf(rip));
		cv.put("TMP_REC", "90");
		cv.put("INOL", inol);
		cv.put("MASSIMALE", massimale);
		return (int) db.insert("DIARIO_SERIE", null, cv);
	}
}
