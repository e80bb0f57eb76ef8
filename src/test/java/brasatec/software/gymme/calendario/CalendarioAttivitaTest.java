/*
 * Tests the activity calendar and the per-day list. setUp writes one DIARIO_SCHEDA workout and one
 * DIARIO_ATTIVITA run on the same day, with the workout starting earlier. The calendar's date
 * extra uses a 0-based month, while the day list receives a zero-padded 1-based date string. The
 * tests check the grid cells, the counts shown in them, the Intents to the list and to the
 * activity editor, and moving between months across a year boundary.
 */
package brasatec.software.gymme.calendario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.util.Calendar;
import org.robolectric.shadows.ShadowLooper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.attivita.DiarioAttivitaEdit;

@RunWith(RobolectricTestRunner.class)
public class CalendarioAttivitaTest {

	@Before
	public void pagato() {
		// The paid flag is set for the calendar screens; nonPagato clears it.
		Kiwi.setPagato(true);
		// il 10 marzo 2026: un allenamento e una corsa
		GymmeDB helper = new GymmeDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("DATA", "2026-03-10");
		cv.put("DES_SCHEDA", "Petto");
		cv.put("ORA_INIZIO", "09:00");
		db.insert("DIARIO_SCHEDA", null, cv);
		cv = new ContentValues();
		cv.put("DATA", "2026-03-10");
		cv.put("IND_TIPO_ATT", "Corsa");
		cv.put("ORA_INIZIO", "18:00");
		cv.put("ORA_FINE", "19:00");
		cv.put("ID_ICONA", 1);
		db.insert("DIARIO_ATTIVITA", null, cv);
		// The helper is closed before the activities open the database themselves.
		helper.close();
	}

	@After
	public void nonPagato() {
		Kiwi.setPagato(false);
	}

	/** Come dalla schermata principale: il mese (0-based), il giorno con il numero di attivita', la sua lista. */
	@Test
	public void meseGiornoELista() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CalendarioAttivita.class)
				.putExtra("date", "2026-2-15").putExtra("idUtente", 1);
		CalendarioAttivita cal = Robolectric.buildActivity(CalendarioAttivita.class, i).setup().get();
		GridView griglia = (GridView) cal.findViewById(R.id.gridview);
		AdapterCalendarioAttivita adapter = (AdapterCalendarioAttivita) griglia.getAdapter();
		// marzo 2026 comincia di domenica: sei celle vuote
		assertEquals("1", adapter.days[6]);
		// The grid position is found by the day's text in days, since leading blank cells shift
		// the positions.
		int pos = Arrays.asList(adapter.days).indexOf("10");
		View cella = adapter.getView(pos, null, griglia);
		// The cell text is the number of diary entries on that day, one from each table, so 2; a
		// day with none shows "" rather than "0".
		assertEquals("2", ((TextView) cella.findViewById(R.id.tvTesto)).getText().toString());
		assertEquals("", ((TextView) adapter.getView(pos + 1, null, griglia).findViewById(R.id.tvTesto)).getText().toString());

		griglia.performItemClick(cella, pos, pos);
		Intent giorno = shadowOf(cal).getNextStartedActivity();
		assertEquals(CalendarioAttivitaLista.class.getName(), giorno.getComponent().getClassName());
		// The list receives the date as a zero-padded string with a 1-based month, unlike the
		// calendar's own extra.
		assertEquals("2026-03-10", giorno.getStringExtra("data"));
		assertEquals(1, giorno.getIntExtra("idUtente", 0));

		CalendarioAttivitaLista lista = Robolectric.buildActivity(CalendarioAttivitaLista.class, giorno).setup().get();
		ListView l = lista.getListView();
		// Entries from both diary tables are merged into one list: 2 rows.
		assertEquals(2, l.getAdapter().getCount());
		// per ora di inizio: prima l'allenamento, poi la corsa, che si apre in modifica
		shadowOf(l).performItemClick(1);
		Intent modifica = shadowOf(lista).getNextStartedActivity();
		assertEquals(DiarioAttivitaEdit.class.getName(), modifica.getComponent().getClassName());
		// Opening an existing activity passes tipoGestione EDIT.
		assertEquals("EDIT", modifica.getStringExtra("tipoGestione"));

		lista.findViewById(R.id.tvNuovo).performClick();
		Intent nuova = shadowOf(lista).getNextStartedActivity();
		// A new activity gets tipoGestione NEW and a Calendar set to the clicked day.
		assertEquals("NEW", nuova.getStringExtra("tipoGestione"));
		Calendar data = (Calendar) nuova.getSerializableExtra("data");
		// Calendar.MONTH is 0-based, so 2 is the same month the cell was in.
		assertEquals(2, data.get(Calendar.MONTH));
		assertEquals(10, data.get(Calendar.DAY_OF_MONTH));
	}

	/** Mese successivo e precedente, anche a cavallo d'anno. */
	@Test
	public void cambioMese() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CalendarioAttivita.class)
				.putExtra("date", "2026-0-31").putExtra("idUtente", 1);
		CalendarioAttivita cal = Robolectric.buildActivity(CalendarioAttivita.class, i).setup().get();
		// From month 0 back to month 11 of the previous year; three steps forward return to month
		// 2.
		cal.findViewById(R.id.previous).performClick();
		assertEquals(2025, cal.mese.get(Calendar.YEAR));
		assertEquals(11, cal.mese.get(Calendar.MONTH));
		cal.findViewById(R.id.next).performClick();
		cal.findViewById(R.id.next).performClick();
		cal.findViewById(R.id.next).performClick();
		assertEquals(2, cal.mese.get(Calendar.MONTH));
		// Lets the grid rebuild its adapter for the new month before it is read.
		ShadowLooper.idleMainLooper();
		AdapterCalendarioAttivita adapter = (AdapterCalendarioAttivita) ((GridView) cal.findViewById(R.id.gridview)).getAdapter();
		// 31 days plus 6 leading blank cells, so 37 cells in the grid.
		assertEquals(31 + 6, adapter.getCount());
		int pos = Arrays.asList(adapter.days).indexOf("10");
		// The count on day 10 is still 2 after moving months, so entries are looked up for the
		// month now shown.
		assertEquals("2", ((TextView) adapter.getView(pos, null, null).findViewById(R.id.tvTesto)).getText().toString());
	}
}
