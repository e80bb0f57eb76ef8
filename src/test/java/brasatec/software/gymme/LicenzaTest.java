/*
 * Checks that the free licence trims workout diaries to the ten most recent ones and deletes their
 * exercise and series rows with them, while the paid state leaves every diary in place. setUp
 * seeds twelve diaries through GymmeDB, each linked to one DIARIO_ESERCIZI row and one
 * DIARIO_SERIE row by PRG_DIARIO. The tests count rows with conta, and tearDown resets the paid
 * flag set through Kiwi.setPagato.
 */
package brasatec.software.gymme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.db.GymmeDB;

/** Limiti della versione gratuita: quanti diari restano, e nessun limite nella versione Pro. */
@RunWith(RobolectricTestRunner.class)
public class LicenzaTest {

	private Context ctx;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		db = new GymmeDB(ctx).getWritableDatabase();
		// 12 diari, dal 1 al 12 gennaio, ciascuno con un esercizio e una serie
		for (int giorno = 1; giorno <= 12; giorno++) {
			String prg = "diario" + giorno;
			ContentValues cv = new ContentValues();
			cv.put("PRG_DIARIO", prg);
			// The zero-padded day keeps DATA as text that sorts in day order, which the later DATA
			// < comparison relies on.
			cv.put("DATA", String.format("2024-01-%02d", giorno));
			db.insert("DIARIO_SCHEDA", null, cv);
			cv = new ContentValues();
			cv.put("PRG_DIARIO", prg);
			cv.put("PRG_ESER", 1);
			db.insert("DIARIO_ESERCIZI", null, cv);
			// cv still holds PRG_DIARIO and PRG_ESER, so the series row repeats both keys and adds
			// PRG_SERIE.
			cv.put("PRG_SERIE", 1);
			db.insert("DIARIO_SERIE", null, cv);
		}
	}

	@After
	public void tearDown() {
		db.close();
		// The paid flag is set by a static call, so it is reset here to keep later tests on the
		// free version.
		Kiwi.setPagato(false);
	}

	/**
	 * Reads the first column of the first row; count(*) always returns exactly one row, so
	 * moveToFirst never lands on an empty cursor here.
	 */
	private int conta(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void versioneGratuitaConservaGliUltimiDieciDiari() {
		Licenza licenza = new Licenza();
		assertTrue(licenza.getGYMME_FREE());
		assertFalse(licenza.getUTENTE_SPECIALE(ctx));

		licenza.eliminaDiariFree(ctx);

		assertEquals(10, conta("SELECT count(*) FROM DIARIO_SCHEDA"));
		// Twelve diaries with ten kept means the two oldest days are the ones removed, along with
		// their series below.
		assertEquals(0, conta("SELECT count(*) FROM DIARIO_SCHEDA WHERE DATA < '2024-01-03'"));
		assertEquals(10, conta("SELECT count(*) FROM DIARIO_ESERCIZI"));
		assertEquals(0, conta("SELECT count(*) FROM DIARIO_SERIE WHERE PRG_DIARIO IN ('diario1','diario2')"));
		assertEquals(10, conta("SELECT count(*) FROM DIARIO_SERIE"));

		AlertDialog dialogo = (AlertDialog) licenza.dialogoPro(ctx, "Solo Pro");
		dialogo.show();
		assertEquals("Solo Pro", shadowOf(dialogo).getMessage().toString());
	}

	@Test
	public void versioneProNonEliminaDiari() {
		Kiwi.setPagato(true);
		Licenza licenza = new Licenza();
		assertFalse(licenza.getGYMME_FREE());
		licenza.eliminaDiariFree(ctx);
		assertEquals(12, conta("SELECT count(*) FROM DIARIO_SCHEDA"));
		assertEquals(12, conta("SELECT count(*) FROM DIARIO_SERIE"));
	}
}
