/*
 * Builds WobTestata from an AllenamentoDTO header in WIZARD mode, enters a description in the
 * screen and saves. The new workout is then found in ALLENAMENTI by description and PRG_ALL, and a
 * subquery counts its ALLENAMENTI_SCHEDE rows. Finally the test checks that the builder goes on to
 * AllenamentoSchedeLista with the new workout's id.
 */
package brasatec.software.gymme.builder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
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
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.AllenamentoSchedeLista;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Costruttore di allenamenti: la testata ricevuta da DialoghiMenu ("allenamento", WIZARD) si
 * salva come nuovo allenamento con le sue schede e si prosegue con le schede.
 */
@RunWith(RobolectricTestRunner.class)
public class WobTestataTest {

	@Before
	public void setUp() {
		// The paid flag is set for the builder; tearDown clears it.
		Kiwi.setPagato(true);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	@Test
	public void costruisceAllenamento() {
		// la testata come la prepara DialoghiMenu.creaConBuilder
		AllenamentoDTO all = new AllenamentoDTO();
		all.setPRG_ALL("wob-1");
		// The description starts empty; the text typed in the screen is what gets saved.
		all.setDES_ALL("");
		all.setNUM_SETT(4);
		all.setNUM_FREQ(3);
		all.setTIPO_GESTIONE("WIZARD");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WobTestata.class);
		i.putExtra("allenamento", all);
		WobTestata wob = Robolectric.buildActivity(WobTestata.class, i).setup().get();
		// In WIZARD mode the title shows the builder's name.
		assertEquals(wob.getString(R.string.costruttore_allenamenti), ((TextView) wob.findViewById(R.id.tvTitolo)).getText().toString());

		((EditText) wob.findViewById(R.id.etDescrizioneAllenamento)).setText("Costruito");
		wob.findViewById(R.id.btSalva).performClick();

		GymmeDB helper = new GymmeDB(wob);
		// Exactly one match is required, so a second insert of the same header would fail the
		// test.
		Cursor c = helper.getWritableDatabase().rawQuery("SELECT A._id, A.NUM_SETT, A.NUM_FREQ, "
				+ "(SELECT count(*) FROM ALLENAMENTI_SCHEDE S WHERE S._id_all = A._id) FROM ALLENAMENTI A WHERE A.DES_ALL = 'Costruito' AND A.PRG_ALL = 'wob-1'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		int id = c.getInt(0);
		// 4 weeks and 3 per week are stored as given, and three session rows are created, the same
		// number as NUM_FREQ.
		assertEquals("4|3|3", c.getInt(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
		c.close();
		// The helper is closed before the started Intent is inspected, which does not touch the
		// database.
		helper.close();

		// il builder prosegue con le schede del nuovo allenamento
		Intent schede = shadowOf(wob).getNextStartedActivity();
		assertEquals(AllenamentoSchedeLista.class.getName(), schede.getComponent().getClassName());
		// The DTO passed on under "DatiAllenamento" carries the _id of the workout just inserted.
		assertEquals(id, ((AllenamentoDTO) schede.getSerializableExtra("DatiAllenamento")).get_id());
	}
}
