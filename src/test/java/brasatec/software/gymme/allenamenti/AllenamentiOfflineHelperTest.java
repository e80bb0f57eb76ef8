/*
 * Checks AllenamentiOfflineHelper.esisteNuovo against ALLENAMENTI_DOWNLOAD, writing rows with
 * plain SQL on a GymmeDB opened in setUp and closed after each test.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class AllenamentiOfflineHelperTest {

	private Context ctx;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		sqliteHelper = new GymmeDB(ctx);
		db = sqliteHelper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		sqliteHelper.close();
	}

	@Test
	public void allenamentoOfflineNuovo() {
		// Emptying the table makes false the expected answer whatever rows the database starts
		// with.
		db.delete("ALLENAMENTI_DOWNLOAD", null, null);
		assertFalse(AllenamentiOfflineHelper.esisteNuovo(db));

		// un allenamento elencato e non importato e' nuovo; importato (come fa AllenamentiOfflineLista) non lo e' piu'
		db.execSQL("INSERT INTO ALLENAMENTI_DOWNLOAD (DES, NOME_FILE, DATA, FLG_DOWNLOAD, NUOVO) VALUES ('Forza', 'Forza.gymme', '2026-01-01', 0, 1)");
		assertTrue(AllenamentiOfflineHelper.esisteNuovo(db));
		// Marking the row downloaded and no longer new is enough for esisteNuovo to return false.
		db.execSQL("UPDATE ALLENAMENTI_DOWNLOAD SET FLG_DOWNLOAD = '1', NUOVO = '0'");
		assertFalse(AllenamentiOfflineHelper.esisteNuovo(db));
	}
}
