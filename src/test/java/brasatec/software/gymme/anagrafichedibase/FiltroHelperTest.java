/*
 * Tests FiltroHelper on the app database: the chosen muscle groups and equipment round-trip
 * between id arrays, display text and the "|"-joined values in its ContentValues; the AND/OR
 * switch; and how FILTRI_AVANZATI keeps one "last used" filter per type while each save of a named
 * filter adds a new row. gruppo is also used by EsercizioEditTest to find group ids.
 */
package brasatec.software.gymme.anagrafichedibase;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class FiltroHelperTest {

	private SQLiteDatabase db;
	private int PETTO, GAMBE;

	@Before
	public void setUp() {
		db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		PETTO = gruppo(db, "Petto");
		GAMBE = gruppo(db, "Gambe");
	}

	/** _id del gruppo muscolare con questa descrizione. */
	static int gruppo(SQLiteDatabase db, String des) {
		Cursor c = db.rawQuery("SELECT _id FROM GRUPPI_MUSCOLARI WHERE DES_GRUPPO = ?", new String[] { des });
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}


	@Test
	public void gruppiEAttrezziScelti() {
		FiltroHelper f = new FiltroHelper(db);
		f.salvaGruppiScelti(new Integer[] { PETTO, GAMBE });
		assertEquals("Petto, Gambe", f.gruppiScelti());
		assertArrayEquals(new Integer[] { PETTO, GAMBE }, f.id_gruppiScelti());
		f.salvaIdAttrezziScelti(new Integer[] { 1, 3 });
		f.salvaDesAttrezziScelti("Bilanciere, Manubri");
		assertArrayEquals(new Integer[] { 1, 3 }, f.id_attrezziScelti());
		// Ids are stored joined with "|", in the order they were given.
		assertEquals(PETTO + "|" + GAMBE, f.get_cv().getAsString("ID_GRUPPI_SCELTI"));
		assertEquals("1|3", f.get_cv().getAsString("ID_ATTREZZI_SCELTI"));

		// Nessuna scelta: stringhe vuote, che non si possono rileggere come id
		f.salvaGruppiScelti(new Integer[] {});
		assertEquals("", f.gruppiScelti());
		try {
			// An empty choice is stored as "", which cannot be parsed back as an integer, so
			// reading the ids throws.
			f.id_gruppiScelti();
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void andOr() {
		FiltroHelper f = new FiltroHelper(db);
		// Both flags are false until one is set; setAND_OR(true) sets AND, and setAND_OR(false)
		// sets OR and clears AND.
		assertFalse(f.getAND());
		assertFalse(f.getOR());
		f.setAND_OR(true);
		assertTrue(f.getAND());
		f.setAND_OR(false);
		assertTrue(f.getOR());
		assertFalse(f.getAND());
	}

	@Test
	public void unSoloUltimoPerTipoEFiltriConNomeSempreNuovi() {
		FiltroHelper f = new FiltroHelper(db);
		f.setTIPO(FiltroHelper.FILTRA_ESER);
		f.salvaGruppiScelti(new Integer[] { PETTO });
		f.salvaIdAttrezziScelti(new Integer[] { 1 });
		f.setBASE(1);
		assertFalse(f.esisteUltimo(FiltroHelper.FILTRA_ESER));
		// Saved twice with BASE 1 and then 2: the second save replaces the first, so only one
		// ULTIMO '1' row of type ESERCIZI remains.
		f.salvaUltimo();
		f.setBASE(2);
		f.salvaUltimo();
		assertTrue(f.esisteUltimo(FiltroHelper.FILTRA_ESER));
		assertFalse(f.esisteUltimo(FiltroHelper.FILTRA_WOG));
		assertEquals(1, conta("ULTIMO = '1' AND TIPO = 'ESERCIZI'"));

		FiltroHelper g = new FiltroHelper(db);
		// A fresh helper loads the last filter of that type and gets BASE 2 and the Petto group
		// back.
		g.valUltimo(FiltroHelper.FILTRA_ESER);
		assertEquals(2, g.getBASE());
		assertEquals("Petto", g.gruppiScelti());

		f.setDES_FILTRO("A");
		f.salva();
		int primo = f.get_id();
		// Saving a named filter twice inserts two rows with different ids, both with ULTIMO '0'.
		f.salva();
		assertNotEquals(primo, f.get_id());
		assertEquals(2, conta("ULTIMO = '0' AND DES_FILTRO = 'A'"));

		g.val(primo);
		assertEquals("A", g.getDES_FILTRO());
		assertEquals("0", g.getULTIMO());
		// Deletes only the row that g loaded, so one of the two 'A' filters remains.
		g.elimina();
		assertEquals(1, conta("DES_FILTRO = 'A'"));
	}

	private int conta(String where) {
		Cursor c = db.rawQuery("SELECT _id FROM FILTRI_AVANZATI WHERE " + where, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
