/*
 * Tests the muscle group list and editor on the app database. One test checks that the list shows
 * every GRUPPI_MUSCOLARI row, opens a group in edit mode from its row, changes each editable field
 * with a single tap and reads the stored values back. The other creates a group, first blocked by
 * an empty description, then checks the values a new group gets, and that without the paid flag
 * the new button starts nothing.
 */
package brasatec.software.gymme.anagrafichedibase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class GruppiMuscolariListaTest {

	@Before
	public void setUp() {
		// The paid flag is needed for the new button to open the editor; tearDown clears it.
		Kiwi.setPagato(true);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	@Test
	public void listaEModificaDiUnGruppo() {
		GruppiMuscolariLista lista = Robolectric.buildActivity(GruppiMuscolariLista.class).setup().get();
		SQLiteDatabase db = new GymmeDB(lista).getWritableDatabase();
		// The list shows every row in the table, and the title shows the same count in brackets.
		int numGruppi = (int) android.database.DatabaseUtils.queryNumEntries(db, "GRUPPI_MUSCOLARI");
		assertEquals(numGruppi, lista.getListAdapter().getCount());
		assertTrue(((TextView) lista.findViewById(R.id.tvTitolo)).getText().toString().contains("(" + numGruppi + ")"));

		// La riga del Petto apre la modifica con quel gruppo
		int posPetto = -1;
		// The Petto row is found by its description, since its position in the list is not fixed.
		for (int i = 0; i < lista.getListAdapter().getCount(); i++) {
			Cursor c = (Cursor) lista.getListAdapter().getItem(i);
			if (c.getString(c.getColumnIndex("DES_GRUPPO")).equals("Petto")) posPetto = i;
		}
		long idPetto = lista.getListAdapter().getItemId(posPetto);
		shadowOf(lista.getListView()).performItemClick(posPetto);
		Intent i = shadowOf(lista).getNextStartedActivity();
		assertEquals(GruppoMuscolareEdit.class.getName(), i.getComponent().getClassName());
		// The group travels to the editor as a serialized object under "gruppo", with
		// TIPO_GESTIONE set to EDIT.
		GruppoMuscolare g = (GruppoMuscolare) i.getSerializableExtra("gruppo");
		assertEquals("EDIT", g.getTIPO_GESTIONE());
		assertEquals(idPetto, g.get_id());

		GruppoMuscolareEdit edit = Robolectric.buildActivity(GruppoMuscolareEdit.class, i).setup().get();
		assertEquals("Petto", ((EditText) edit.findViewById(R.id.tvDesGruppo)).getText().toString());
		((EditText) edit.findViewById(R.id.tvDesGruppo)).setText("Pettorali");
		// One tap each: one more recovery day, one step less of displacement, and the image tap
		// changes RISORSA.
		edit.findViewById(R.id.btPiuRecupero).performClick();
		edit.findViewById(R.id.btMenoSpostamento).performClick();
		edit.findViewById(R.id.ivImmagineGruppo).performClick();
		edit.findViewById(R.id.llSalva).performClick();
		assertTrue(edit.isFinishing());

		Cursor c = db.rawQuery("SELECT DES_GRUPPO, GG_RECUPERO, SPOSTAMENTO, RISORSA FROM GRUPPI_MUSCOLARI WHERE _id = " + idPetto, null);
		c.moveToFirst();
		assertEquals("Pettorali", c.getString(0));
		// Worked against the values the group had when opened: GG_RECUPERO grows by 1 and
		// SPOSTAMENTO drops by 0.1.
		assertEquals(g.getGG_RECUPERO() + 1, c.getInt(1));
		assertEquals(g.getSPOSTAMENTO() - 0.1, c.getDouble(2), 0.001);
		assertNotEquals(g.getRISORSA(), c.getString(3));
		c.close();
	}

	@Test
	public void nuovoGruppoSoloNellaVersionePro() {
		GruppiMuscolariLista lista = Robolectric.buildActivity(GruppiMuscolariLista.class).setup().get();
		SQLiteDatabase db = new GymmeDB(lista).getWritableDatabase();
		long prima = android.database.DatabaseUtils.queryNumEntries(db, "GRUPPI_MUSCOLARI");
		lista.findViewById(R.id.tvNuovo).performClick();
		Intent i = shadowOf(lista).getNextStartedActivity();
		GruppoMuscolareEdit edit = Robolectric.buildActivity(GruppoMuscolareEdit.class, i).setup().get();

		// Senza descrizione non si salva
		edit.findViewById(R.id.llSalva).performClick();
		// An empty description shows a toast and leaves the row count as it was.
		assertEquals(edit.getString(R.string.descrizione_vuota), ShadowToast.getTextOfLatestToast());
		assertEquals(prima, android.database.DatabaseUtils.queryNumEntries(db, "GRUPPI_MUSCOLARI"));

		((EditText) edit.findViewById(R.id.tvDesGruppo)).setText("Collo");
		edit.findViewById(R.id.llSalva).performClick();
		Cursor c = db.rawQuery("SELECT _id, COD_GRUPPO, GG_RECUPERO, RISORSA FROM GRUPPI_MUSCOLARI WHERE DES_GRUPPO = 'Collo'", null);
		assertTrue(c.moveToFirst());
		// A new group's COD_GRUPPO is the text of its own _id; it starts with 7 recovery days and
		// RISORSA "gruppi_custom".
		assertEquals(String.valueOf(c.getInt(0)), c.getString(1));
		assertEquals(7, c.getInt(2));
		assertEquals("gruppi_custom", c.getString(3));
		c.close();

		// Versione gratuita: niente nuovi gruppi
		Kiwi.setPagato(false);
		lista.findViewById(R.id.tvNuovo).performClick();
		assertNull(shadowOf(lista).getNextStartedActivity());
	}
}
