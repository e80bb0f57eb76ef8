/*
 * Checks that choosing a training in the import list appends the sheets of a shared file to it.
 * The test writes the second of two trainings to a file with AllenamentoInvia and passes that File
 * as the "allImport" extra. It then clicks the first row and reads the database back with its own
 * GymmeDB helper. The expected counts assume FileAllenamento.crea gives two exercises and four
 * series per sheet.
 */
package brasatec.software.gymme.allenamenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.amazon.android.Kiwi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Le schede di un file condiviso (scritto da AllenamentoInvia) accodate all'allenamento scelto
 * nella lista.
 */
@RunWith(RobolectricTestRunner.class)
public class AllenamentiListaImportSchedeTest {

	@Before
	public void setUp() {
		// Paid mode on, so the import is not limited to one sheet; tearDown turns it off for later
		// tests.
		Kiwi.setPagato(true);
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	@Test
	public void importaSchedeInUnAltroAllenamento() {
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The destination has one sheet and the source two; the source id is used only to write
		// the file.
		int destinazione = FileAllenamento.crea(activity, "Destinazione", 1);
		File file = new AllenamentoInvia(activity).scriviFile(FileAllenamento.crea(activity, "Sorgente", 2));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), AllenamentiListaImportSchede.class);
		i.putExtra("allImport", file);
		AllenamentiListaImportSchede lista = Robolectric.buildActivity(AllenamentiListaImportSchede.class, i).setup().get();
		ListView lv = lista.getListView();
		// in ordine di nome: Destinazione, Sorgente
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(destinazione, lv.getAdapter().getItemId(0));
		// The click passes the destination's id with a null view; the activity must then show the
		// imported toast and finish.
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));

		assertEquals(lista.getString(R.string.schede_importate), ShadowToast.getTextOfLatestToast());
		assertTrue(lista.isFinishing());
		GymmeDB helper = new GymmeDB(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> schede = new ArrayList<String>();
		// Each row is PRG_SCHEDA|DES_SCHEDA|exercises|series of one destination sheet, counting
		// only series whose exercise and own sheet id both point at that sheet.
		Cursor c = db.rawQuery("SELECT S.PRG_SCHEDA || '|' || S.DES_SCHEDA || '|' || "
				+ "(SELECT count(*) FROM ALLENAMENTI_ESERCIZI E WHERE E._id_scheda = S._id AND E._id_all = S._id_all) || '|' || "
				+ "(SELECT count(*) FROM ALLENAMENTI_SERIE R JOIN ALLENAMENTI_ESERCIZI E ON E._id = R._id_esercizio WHERE E._id_scheda = S._id AND R._id_scheda = S._id) "
				+ "FROM ALLENAMENTI_SCHEDE S WHERE S._id_all = ? ORDER BY S.PRG_SCHEDA", new String[] { String.valueOf(destinazione) });
		while (c.moveToNext()) schede.add(c.getString(0));
		c.close();
		// esercizi e serie copiati hanno il PRG_SCHEDA rinumerato della loro scheda
		c = db.rawQuery("SELECT (SELECT count(*) FROM ALLENAMENTI_ESERCIZI E JOIN ALLENAMENTI_SCHEDE S ON S._id = E._id_scheda "
				+ "WHERE E._id_all = ? AND E.PRG_SCHEDA <> S.PRG_SCHEDA), (SELECT count(*) FROM ALLENAMENTI_SERIE R "
				+ "JOIN ALLENAMENTI_SCHEDE S ON S._id = R._id_scheda WHERE R._id_all = ? AND R.PRG_SCHEDA <> S.PRG_SCHEDA)",
				new String[] { String.valueOf(destinazione), String.valueOf(destinazione) });
		c.moveToFirst();
		// Both counts must be zero: no copied exercise or series keeps its file number, e.g. the
		// source's sheet 1 becomes sheet 2 here.
		assertEquals("0|0", c.getInt(0) + "|" + c.getInt(1));
		c.close();
		helper.close();
		// accodate dopo la scheda che c'era, con i loro esercizi e serie
		assertEquals(Arrays.asList("1|Destinazione scheda 1|2|4", "2|Sorgente scheda 1|2|4", "3|Sorgente scheda 2|2|4"), schede);
	}
}
