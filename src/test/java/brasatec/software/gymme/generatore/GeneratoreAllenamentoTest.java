/*
 * Tests the workout generator. The activity turns radio choices into a row of generator parameters
 * and writes a new training with its cards, exercises and sets. It then opens All1Schede in edit
 * mode on that training. The second test calls the static helpers preset, gruppi and esercizi on
 * the database to pin down the parameter lookup, the group order for a level, and the order and
 * filtering of exercises. One GymmeDB helper and writable database serve each test and are closed
 * in tearDown.
 */
package brasatec.software.gymme.generatore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.All1Schede;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.db.GymmeDB;

@RunWith(RobolectricTestRunner.class)
public class GeneratoreAllenamentoTest {

	private GymmeDB helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		helper = new GymmeDB(RuntimeEnvironment.getApplication());
		db = helper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		helper.close();
		Kiwi.setPagato(false);
	}

	/**
	 * Collects the first column of every row as strings; no rows give an empty list, and the
	 * cursor is closed before returning.
	 */
	private List<String> colonna(String sql, String... parametri) {
		List<String> valori = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, parametri);
		while (c.moveToNext()) valori.add(c.getString(0));
		c.close();
		return valori;
	}

	/**
	 * Looks names up one id at a time, keeping the order the generator returned; an id without an
	 * ESERCIZI row adds nothing.
	 */
	private List<String> desEsercizi(List<Integer> id) {
		List<String> des = new ArrayList<String>();
		for (int i : id) des.addAll(colonna("SELECT DES_ESER FROM ESERCIZI WHERE _id = ?", String.valueOf(i)));
		return des;
	}

	@Test
	public void generaAllenamentoEApreLeSchede() {
		GeneratoreAllenamento gen = Robolectric.buildActivity(GeneratoreAllenamento.class).setup().get();
		// 3 sessioni (proposte), 60 minuti, crescita, intermedio
		gen.findViewById(R.id.rbDurata60).performClick();
		gen.findViewById(R.id.rbCrescita).performClick();
		gen.findViewById(R.id.rbIntermedio).performClick();
		// The summary line is compared with the resource string filled with 3, 3, 8 and 2.5 for
		// these choices.
		assertEquals(gen.getString(R.string.wog_parametri, 3, 3, 8, "2.5"), ((TextView) gen.findViewById(R.id.tvParametri)).getText().toString());

		gen.findViewById(R.id.btGenera).performClick();

		// The highest id is taken as the training just generated.
		String id = colonna("SELECT max(_id) FROM ALLENAMENTI").get(0);
		// The name joins the generator title and the preset description; NUM_FREQ is 3 and
		// FLG_ATTIVO is 0, so the new training is not active.
		assertEquals(Arrays.asList(gen.getString(R.string.wog_nome_allenamento) + " 3Schede/60min/Crescita/Intermedio|3|0"),
				colonna("SELECT DES_ALL || '|' || NUM_FREQ || '|' || FLG_ATTIVO FROM ALLENAMENTI WHERE _id = ?", id));
		// gruppi per scheda 3, a partire dai piu' grandi: dorso, gambe, glutei | petto, bicipiti, spalle | trapezi, tricipiti, addome
		assertEquals(Arrays.asList("1|8", "2|9", "3|8"), colonna("SELECT S.PRG_SCHEDA || '|' || count(E._id) FROM ALLENAMENTI_SCHEDE S "
				+ "JOIN ALLENAMENTI_ESERCIZI E ON E._id_scheda = S._id WHERE S._id_all = ? GROUP BY S.PRG_SCHEDA ORDER BY S.PRG_SCHEDA", id));
		assertEquals(Arrays.asList("1|Lat machine presa neutra", "2|Rematore con manubrio", "3|Pulley stretto", "4|Squat parziale",
				"5|Pressa piedi in basso", "6|Squat al multipower", "7|Affondi laterali con bilanciere", "8|Good morning"),
				colonna("SELECT PRG_ESER || '|' || DES_ESER FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ? AND PRG_SCHEDA = 1 ORDER BY PRG_ESER", id));
		assertEquals(Arrays.asList("Trapezi", "Tricipiti", "Addome"),
				colonna("SELECT DISTINCT DES_GRUPPO FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ? AND PRG_SCHEDA = 3 ORDER BY PRG_ESER", id));
		// ripetizioni e recupero (2.5 minuti) della riga scelta, tre serie per esercizio
		assertEquals(Arrays.asList("3|8|150"), colonna("SELECT DISTINCT NUM_SERIE || '|' || NUM_RIP || '|' || TMP_REC FROM ALLENAMENTI_ESERCIZI WHERE _id_all = ?", id));
		// 8 + 9 + 8 = 25 exercises, times 3 sets, give the 75 set rows.
		assertEquals(Arrays.asList("75|8|150"), colonna("SELECT count(*) || '|' || min(NUM_RIP) || '|' || max(TMP_REC) FROM ALLENAMENTI_SERIE WHERE _id_all = ?", id));
		// No card is left with a zero predicted duration.
		assertEquals(Arrays.asList("0"), colonna("SELECT count(*) FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? AND TMP_DURATA_PREV_SEC = 0", id));

		// si apre la gestione dell'allenamento generato
		Intent aperta = shadowOf(gen).getNextStartedActivity();
		assertEquals(All1Schede.class.getName(), aperta.getComponent().getClassName());
		AllenamentoDTO all = (AllenamentoDTO) aperta.getSerializableExtra("DatiAllenamento");
		assertEquals(Integer.parseInt(id), all.get_id());
		assertEquals("EDIT", all.getTIPO_GESTIONE());
	}

	@Test
	public void rigaDelGeneratoreEdEserciziScelti() {
		// la riga della scelta; con una sola scheda non c'e' Intermedio: vale Principiante
		ContentValues p = GeneratoreAllenamento.preset(db, "2", "1", "1", "1");
		assertEquals("2Schede/60min/Tonificazione/Intermedio", p.getAsString("DES"));
		assertEquals("1Scheda/30min/Crescita/Principiante", GeneratoreAllenamento.preset(db, "1", "0", "0", "1").getAsString("DES"));
		// No row exists for 4 sessions, so preset returns null.
		assertNull(GeneratoreAllenamento.preset(db, "4", "0", "0", "0"));

		// principiante: niente esercizi da livello intermedio (glutei e trapezi non hanno altro)
		assertEquals(Arrays.asList("3", "4", "6", "2", "8", "11", "0", "1", "7", "9"), GeneratoreAllenamento.gruppi(db, "0"));
		// The last argument is an upper bound: 4 are asked for, but the beginner level returns
		// only 2 for this group.
		assertEquals(Arrays.asList("Pressa piedi in basso", "Squat al multipower"), desEsercizi(GeneratoreAllenamento.esercizi(db, "4", "0", 4)));
		// intermedio: anche quelli, dopo quelli di base
		assertEquals(Arrays.asList("Squat parziale", "Pressa piedi in basso", "Squat al multipower", "Squat"),
				desEsercizi(GeneratoreAllenamento.esercizi(db, "4", "1", 4)));
		// esercizi di base prima degli altri, esclusi dal generatore mai
		db.execSQL("UPDATE ESERCIZI SET ESCLUDI_GEN = '1' WHERE RISORSA = 'panca_piana_con_bilanciere'");
		db.execSQL("UPDATE ESERCIZI SET WOG_BASE = '0' WHERE RISORSA = 'chest_press'");
		assertEquals(Arrays.asList("Pectoral machine", "Croci su panca inclinata", "Panca inclinata con bilanciere", "Chest press"),
				desEsercizi(GeneratoreAllenamento.esercizi(db, "6", "0", 4)));
	}
}
