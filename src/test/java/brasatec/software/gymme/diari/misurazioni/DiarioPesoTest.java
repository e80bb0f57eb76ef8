/*
 * Robolectric tests for the weight diary and its goal, plus the static query helpers valore and
 * numero, which DiarioMisureTest also imports. Each test starts from the list or the edit screen,
 * types into the fields and saves with the OK icon or the back key. It then checks DIARIO_PESO
 * directly. Rows with TARGET '0' are diary entries shown in the list; the single TARGET '1' row
 * per user is the goal and never appears there.
 */
package brasatec.software.gymme.diari.misurazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class DiarioPesoTest {

	@Before
	public void pagato() {
		Kiwi.setPagato(true);
	}

	@After
	public void nonPagato() {
		Kiwi.setPagato(false);
	}

	/**
	 * Opens a new GymmeDB helper and runs the query with args bound to its ? placeholders. It
	 * returns column 0 of the first row as text, or null when there are no rows. The cursor and
	 * helper are closed before returning, so each call reads the database afresh. Numbers come
	 * back as text, so COUNT(*) gives "1" and a weight gives "72.5".
	 */
	static String valore(String sql, String... args) {
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		helper.close();
		return v;
	}

	/**
	 * Parses the text from valore. The query must return a row, because a null result makes
	 * parseDouble throw.
	 */
	static double numero(String sql, String... args) {
		return Double.parseDouble(valore(sql, args));
	}

	private DiarioPesoLista lista() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioPesoLista.class).putExtra("idUtente", 0);
		return Robolectric.buildActivity(DiarioPesoLista.class, i).setup().get();
	}

	/** Dalla lista: nuovo peso, salvato e poi elencato; la modifica aggiorna la stessa riga. */
	@Test
	public void nuovoPesoEModifica() {
		DiarioPesoLista lista = lista();
		lista.findViewById(R.id.tvNuovo).performClick();
		Intent nuovo = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioPesoEdit.class.getName(), nuovo.getComponent().getClassName());

		DiarioPesoEdit edit = Robolectric.buildActivity(DiarioPesoEdit.class, nuovo).setup().get();
		((TextView) edit.findViewById(R.id.etPeso)).setText("72.5");
		edit.findViewById(R.id.tvIconaOk).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(72.5, numero("SELECT PESO FROM DIARIO_PESO WHERE TARGET = '0' AND _id_utente = 1"), 0.001);

		lista = lista();
		assertEquals(1, lista.getListView().getAdapter().getCount());
		// The row id is kept so the update below can be checked on the same row.
		long id = lista.getListView().getAdapter().getItemId(0);
		// Clicking the first row starts the edit screen in EDIT mode for that entry.
		shadowOf(lista.getListView()).performItemClick(0);
		Intent modifica = shadowOf(lista).getNextStartedActivity();
		assertEquals("EDIT", modifica.getStringExtra("tipoGestione"));

		edit = Robolectric.buildActivity(DiarioPesoEdit.class, modifica).setup().get();
		assertEquals(72.5, Double.parseDouble(((TextView) edit.findViewById(R.id.etPeso)).getText().toString()), 0.001);
		((TextView) edit.findViewById(R.id.etPeso)).setText("71");
		edit.findViewById(R.id.tvIconaOk).performClick();
		// The count is still 1 and the same _id now holds 71, so editing updates the row rather
		// than adding one.
		assertEquals("1", valore("SELECT COUNT(*) FROM DIARIO_PESO"));
		assertEquals(71.0, numero("SELECT PESO FROM DIARIO_PESO WHERE _id = ?", String.valueOf(id)), 0.001);
	}

	/** Un peso vuoto non si salva. */
	@Test
	public void pesoVuotoNonSalvato() {
		// Opens the edit screen directly in NEW mode for user 1, without going through the list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiarioPesoEdit.class)
				.putExtra("tipoGestione", "NEW").putExtra("idUtente", 1);
		DiarioPesoEdit edit = Robolectric.buildActivity(DiarioPesoEdit.class, i).setup().get();
		edit.findViewById(R.id.tvIconaOk).performClick();
		// An empty weight keeps the screen open and writes nothing.
		assertTrue(!edit.isFinishing());
		assertEquals("0", valore("SELECT COUNT(*) FROM DIARIO_PESO"));
	}

	/** Obiettivo di peso: salvato con indietro, riaperto in modifica, eliminato. */
	@Test
	public void obiettivoDiPeso() {
		DiarioPesoLista lista = lista();
		lista.findViewById(R.id.tvTarget).performClick();
		Intent target = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioPesoTarget.class.getName(), target.getComponent().getClassName());
		// The list was opened with idUtente 0 but passes 1 to the goal screen.
		assertEquals(1, target.getIntExtra("idUtente", 0));

		DiarioPesoTarget t = Robolectric.buildActivity(DiarioPesoTarget.class, target).setup().get();
		((TextView) t.findViewById(R.id.tvPeso)).setText("68");
		// The goal screen saves on the back key; this test never clicks an OK icon.
		t.onBackPressed();
		assertEquals(68.0, numero("SELECT PESO FROM DIARIO_PESO WHERE TARGET = '1' AND _id_utente = 1"), 0.001);
		// l'obiettivo non compare tra i diari
		assertEquals(0, lista().getListView().getAdapter().getCount());

		t = Robolectric.buildActivity(DiarioPesoTarget.class, target).setup().get();
		assertEquals(68.0, Double.parseDouble(((TextView) t.findViewById(R.id.tvPeso)).getText().toString()), 0.001);
		((TextView) t.findViewById(R.id.tvPeso)).setText("66");
		t.onBackPressed();
		// The second save replaced the goal instead of adding a second TARGET '1' row.
		assertEquals("1", valore("SELECT COUNT(*) FROM DIARIO_PESO WHERE TARGET = '1'"));
		assertEquals(66.0, numero("SELECT PESO FROM DIARIO_PESO WHERE TARGET = '1'"), 0.001);

		t = Robolectric.buildActivity(DiarioPesoTarget.class, target).setup().get();
		// Delete removes the goal row.
		t.findViewById(R.id.tvElimina).performClick();
		assertEquals("0", valore("SELECT COUNT(*) FROM DIARIO_PESO WHERE TARGET = '1'"));
	}
}
