/*
 * Checks RecuperoPerGruppiLista. For each muscle group it compares the days since the last counted
 * session with the group's recovery days, and shows the signed difference in a colour set by its
 * sign. setUp writes a heavy chest session five days ago, and light chest and biceps sessions
 * yesterday. One test counts every session; the other turns on the intensity-limit preference so
 * that light sessions are ignored.
 */
package brasatec.software.gymme.diari.intensita;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.diari.allenamenti.DatiDiario;

/** Giorni dall'ultima sessione di ogni gruppo contro i suoi giorni di recupero. */
@RunWith(RobolectricTestRunner.class)
public class RecuperoPerGruppiListaTest {

	private Context ctx;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		ctx = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new GymmeDB(ctx).getWritableDatabase();
		// petto (3 giorni di recupero): sessione intensa 5 giorni fa, leggera ieri
		DatiDiario.sessione(db, "P1", DatiDiario.data(5), "Scheda A", "18:00", "19:00");
		DatiDiario.esercizio(db, "P1", 1, "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1");
		// Two sets at 1.0 give this session an INOL of 2.0.
		DatiDiario.serie(db, "P1", 1, 1, 80, 8, 1.0, 0);
		DatiDiario.serie(db, "P1", 1, 2, 80, 8, 1.0, 0);
		DatiDiario.sessione(db, "P2", DatiDiario.data(1), "Scheda B", "18:00", "19:00");
		DatiDiario.esercizio(db, "P2", 1, "Panca piana con bilanciere", "6", "panca_piana_con_bilanciere", "1");
		DatiDiario.serie(db, "P2", 1, 1, 60, 8, 0.5, 0);
		// bicipiti (2 giorni di recupero): sessione leggera ieri
		DatiDiario.esercizio(db, "P2", 2, "Curl con manubri", "2", "curl_con_manubri", "3");
		// Biceps are group 2, with a single set at 0.4.
		DatiDiario.serie(db, "P2", 2, 1, 12, 10, 0.4, 0);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
		// commit writes synchronously, so the preferences are cleared before the next test builds
		// its activity.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
	}

	private ListView lista() {
		RecuperoPerGruppiLista r = Robolectric.buildActivity(RecuperoPerGruppiLista.class).setup().get();
		// Idles the main looper after setup, so posted work has run before the rows are read.
		ShadowLooper.idleMainLooper();
		return r.getListView();
	}

	private static String testo(View riga, int id) {
		return ((TextView) riga.findViewById(id)).getText().toString();
	}

	@Test
	public void ogniSessioneConta() {
		ListView lv = lista();
		// One row per group: chest and biceps.
		assertEquals(2, lv.getAdapter().getCount());
		// prima il gruppo piu' vicino alla fine del recupero: bicipiti 1 giorno su 2, poi petto 1 su 3
		assertEquals("Bicipiti", testo(lv.getChildAt(0), R.id.tvDesGruppo));
		assertEquals("-1", testo(lv.getChildAt(0), R.id.tvDifferenza));
		assertEquals("Petto", testo(lv.getChildAt(1), R.id.tvDesGruppo));
		assertEquals("-2", testo(lv.getChildAt(1), R.id.tvDifferenza));
		// A negative difference, still inside recovery, is green.
		assertEquals(Color.GREEN, ((TextView) lv.getChildAt(1).findViewById(R.id.tvDifferenza)).getCurrentTextColor());
	}

	@Test
	public void conIlLimiteDiIntensitaContanoSoloLeSessioniIntense() {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean(ctx.getString(R.string.pref_LIMITA_INTENSITA_key), true).commit();
		ListView lv = lista();
		// resta solo la sessione di petto di 5 giorni fa (INOL 2.0): 2 giorni oltre il recupero, in rosso
		assertEquals(1, lv.getAdapter().getCount());
		View riga = lv.getChildAt(0);
		assertEquals("Petto", testo(riga, R.id.tvDesGruppo));
		assertEquals("+2", testo(riga, R.id.tvDifferenza));
		// A positive difference, past recovery, is red.
		assertEquals(Color.RED, ((TextView) riga.findViewById(R.id.tvDifferenza)).getCurrentTextColor());
		// The day counts open the label texts, followed by a unit word.
		assertTrue(testo(riga, R.id.tvGgDaUltimo).startsWith("5 "));
		assertTrue(testo(riga, R.id.tvGgRecupero).startsWith("3 "));
	}
}
