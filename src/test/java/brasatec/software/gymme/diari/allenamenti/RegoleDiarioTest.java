/*
 * Checks two calculations directly, without any activity. Inol turns sets, repetitions and weight
 * into an intensity value measured against the best recorded for that resource, and gives text
 * levels for it. KcalDiario.ricalcoloKcalSerie recomputes a cardio series' kcal from body weight.
 * cinquePerCinque builds the 5 by 5 exercise the INOL cases share, and kcal reads one series'
 * stored value back.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Le regole dei diari: l'indice INOL e le kcal di una serie cardio. */
@RunWith(RobolectricTestRunner.class)
public class RegoleDiarioTest {

	private Context ctx;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		db = new GymmeDB(ctx).getWritableDatabase();
	}

	/**
	 * Five sets of five give 25 repetitions; only the resource and total weight change between
	 * cases.
	 */
	private EsercizioDiario cinquePerCinque(String risorsa, double pesoTot) {
		EsercizioDiario e = new EsercizioDiario();
		e.setRISORSA(risorsa);
		e.setNUM_SERIE(5);
		e.setNUM_RIP("5");
		e.setPESO_TOT(pesoTot);
		return e;
	}

	@Test
	public void inolPerFasciaDiCaricoERecordRegistrato() {
		// record di 100 per lo squat
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Squat", "4", "squat", "1");
		DatiDiario.serie(db, "P1", 1, 1, 90, 3, 0.25, 100);
		DatiDiario.serie(db, "P1", 1, 2, 90, 3, 0.5, 95);
		// Inol takes the context and is closed with chiudi once the test is done with it.
		Inol inol = new Inol(ctx);

		// 25 ripetizioni: al 60% 25/(0.90-0.60), al 75% 25/(0.94-0.75), al 95% 25/(1-0.95)
		assertEquals(83, inol.calcola(cinquePerCinque("squat", 60)));
		// 25 / 0.19 is 131.6, kept as 131, just as 25 / 0.30 = 83.3 gave 83.
		assertEquals(131, inol.calcola(cinquePerCinque("squat", 75)));
		// 25/(1-0.95) vale 499.99... e viene troncato
		assertEquals(499, inol.calcola(cinquePerCinque("squat", 95)));
		// senza record non si calcola
		assertEquals(0, inol.calcola(cinquePerCinque("panca_piana_con_bilanciere", 75)));

		// The level methods read their argument in hundredths, so 83 prints as 0.83 and 500 as
		// 5.0, while 0 means no value could be computed.
		assertEquals(ctx.getString(R.string.intensita_non_calcolabile), inol.livelloIntensitaDes(0));
		assertEquals(ctx.getString(R.string.intensita_insufficiente) + " (0.39)", inol.livelloIntensitaDes(39));
		assertEquals(ctx.getString(R.string.intensita_media) + " (0.83)", inol.livelloIntensitaDes(83));
		assertEquals(ctx.getString(R.string.intensita_accumulo) + " (1.31)", inol.livelloIntensitaDes(131));
		assertEquals(ctx.getString(R.string.intensita_eccessiva) + " (5.0)", inol.livelloIntensitaDes(500));
		// per un gruppo le soglie sono 2, 3 e 4
		assertEquals(ctx.getString(R.string.intensita_media) + " (2.5)", inol.livelloIntensitaGruppoDes(250));
		assertEquals(ctx.getString(R.string.intensita_eccessiva) + " (4.0)", inol.livelloIntensitaGruppoDes(400));

		// l'INOL salvato di un esercizio del diario e' la somma delle sue serie, in centesimi
		assertEquals(75, inol.recuperaInolEser("P1", 1));
		// PRG_ESER 2 has no rows in P1, which gives an empty description.
		assertEquals("", inol.recuperaInolEserDes("P1", 2));
		inol.chiudi();
	}

	@Test
	public void kcalDiUnaSerieCardioDalPesoCorporeo() {
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Cyclette", "9", "cyclette", "6");
		int id = DatiDiario.serie(db, "P1", 1, 1, 0, 1, 0, 0);
		// The cardio duration goes into TMP_RIP directly; it is the 30 the kcal formula
		// multiplies.
		db.execSQL("UPDATE DIARIO_SERIE SET TMP_RIP = '30' WHERE _id = " + id);

		// senza peso corporeo nel diario vale 60 kg: 30 x 0.132 x 60
		KcalDiario.ricalcoloKcalSerie(ctx, id, true, "9");
		assertEquals(237.6, kcal(id), 0.001);

		ContentValues peso = new ContentValues();
		peso.put("DATA", "2026-03-01");
		peso.put("PESO", 70);
		db.insert("DIARIO_PESO", null, peso);
		// With a 70 kg entry in DIARIO_PESO the same formula gives 30 x 0.132 x 70 = 277.2.
		KcalDiario.ricalcoloKcalSerie(ctx, id, true, "9");
		assertEquals(277.2, kcal(id), 0.001);
	}

	/**
	 * Reads the KCAL_SERIE stored for one series.
	 */
	private double kcal(int idSerie) {
		Cursor c = db.rawQuery("SELECT KCAL_SERIE FROM DIARIO_SERIE WHERE _id = " + idSerie, null);
		c.moveToFirst();
		double v = c.getDouble(0);
		c.close();
		return v;
	}
}
