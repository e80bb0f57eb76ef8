/*
 * Saves a day's note through DiarioAllenamentiNoteEdit. A session row is seeded and read back into
 * a SchedaDiario, which is passed as the datiSchedaDiario extra. After typing and pressing save,
 * the NOTA column must hold the text.
 */
package brasatec.software.gymme.diari.allenamenti;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** La nota di un giorno del diario. */
@RunWith(RobolectricTestRunner.class)
public class DiarioAllenamentiNoteEditTest {

	@Before
	public void setUp() {
		// Static paid flag turned on for the test and off again in tearDown.
		Kiwi.setPagato(true);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	@Test
	public void salvaLaNota() {
		SQLiteDatabase db = new GymmeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DatiDiario.sessione(db, "P1", "2026-03-05", "Scheda A", "18:00", "19:00");
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_SCHEDA", null);
		c.moveToFirst();
		// The SchedaDiario is filled from the stored row, so the extra matches what the database
		// holds for P1.
		SchedaDiario scheda = new SchedaDiario();
		scheda.valorizzaCampiDaRecord(c);
		c.close();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioAllenamentiNoteEdit.class);
		i.putExtra("datiSchedaDiario", scheda);
		DiarioAllenamentiNoteEdit nota = Robolectric.buildActivity(DiarioAllenamentiNoteEdit.class, i).setup().get();

		((TextView) nota.findViewById(R.id.note)).setText("Buone sensazioni");
		// Saving both writes the note and finishes the activity, as checked next.
		nota.findViewById(R.id.llSalva).performClick();

		assertTrue(nota.isFinishing());
		// Only one session exists, so the unfiltered query reads P1's note.
		c = db.rawQuery("SELECT NOTA FROM DIARIO_SCHEDA", null);
		c.moveToFirst();
		assertEquals("Buone sensazioni", c.getString(0));
		c.close();
	}
}
