/*
 * Exercises three standalone tools: the Cronometri countdown timers, the UnaRipetizione
 * one-rep-max estimate with its percentage table, and the Convertitore kg/lb converter. Timer
 * presets and steps come from Opzioni, so the expected texts follow whatever the preferences hold.
 * Time is advanced with ShadowLooper instead of waiting. Each tool is built directly with
 * Robolectric and driven by clicks or editor actions.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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

import java.util.concurrent.TimeUnit;

import brasatec.software.gymme.Cronometri;
import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.FormattaMinuti;

@RunWith(RobolectricTestRunner.class)
public class StrumentiTest {

	private Context ctx;

	@Before
	public void setUp() {
		Kiwi.setPagato(true);
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Kiwi.setPagato(false);
	}

	/** I cronometri: il primo e' pronto, start conta alla rovescia fino a "finito" e torna a start, +/- cambiano il preset. */
	@Test
	public void cronometri() {
		Opzioni opzioni = new Opzioni(ctx);
		// The presets are minutes held as strings; multiplied by 60 and truncated, they give whole
		// seconds.
		int secondi1 = (int) (Double.parseDouble(opzioni.crono1()) * 60);
		int secondi2 = (int) (Double.parseDouble(opzioni.crono2()) * 60);
		Cronometri cr = Robolectric.buildActivity(Cronometri.class).setup().get();
		TextView display = (TextView) cr.findViewById(R.id.tvCronometro);
		// The display shows unpadded minutes and seconds padded to two digits, so 90 seconds reads
		// 1:30.
		assertEquals(secondi1 / 60 + ":" + String.format("%02d", secondi1 % 60), display.getText().toString());

		Button start = (Button) cr.findViewById(R.id.btStart);
		start.performClick();
		assertEquals(cr.getString(R.string.stop), start.getText().toString());
		// Advances the main looper one second past the preset so the countdown is sure to reach
		// zero.
		ShadowLooper.idleMainLooper(secondi1 + 1, TimeUnit.SECONDS);
		assertEquals(cr.getString(R.string.finito), display.getText().toString());
		assertEquals(cr.getString(R.string.start), start.getText().toString());
		// After finishing, start runs again and the button turns back to stop.
		start.performClick();
		assertEquals(cr.getString(R.string.stop), start.getText().toString());

		// + sul secondo cronometro, poi lo si sceglie
		Button crono2 = (Button) cr.findViewById(R.id.btCrono2);
		cr.findViewById(R.id.btPiuCrono2).performClick();
		// The + button adds the smaller time step, in seconds, to the second preset.
		int nuovi = secondi2 + opzioni.variazMinoreTempi();
		// The button label uses FormattaMinuti on the seconds written as a double.
		assertEquals(new FormattaMinuti().formattaMinutiSerie(String.valueOf((double) nuovi)), crono2.getText().toString());
		crono2.performClick();
		assertEquals(nuovi / 60 + ":" + String.format("%02d", nuovi % 60), display.getText().toString());
	}

	/** Il massimale stimato da una serie della sessione e la tabella delle percentuali. */
	@Test
	public void unaRipetizione() {
		Intent i = new Intent(ctx, UnaRipetizione.class);
		i.putExtra("ripetizioni", "8");
		i.putExtra("peso", 20.0);
		i.putExtra("moltiplicatore", "2");
		i.putExtra("asta", "10");
		i.putExtra("massa", "0");
		// The weight is a double extra and the other values are strings, the same types the
		// session's massimale Intent uses for peso and ripetizioni.
		UnaRipetizione ur = Robolectric.buildActivity(UnaRipetizione.class, i).setup().get();
		// 20 x 2 + 10 = 50 kg per 8 ripetizioni: massimale 50 / (1.0278 - 8 x 0.0278) = 62.1
		assertEquals("50.0", ((TextView) ur.findViewById(R.id.tvPesoRappresentativo)).getText().toString());
		ListView lista = (ListView) ur.findViewById(R.id.lista);
		// There are twelve rows; row 0 holds the estimated maximum and row 7 the input weight for
		// 8 repetitions.
		assertEquals(12, lista.getCount());
		assertEquals("62.1", ((UnaRipScaglione) lista.getItemAtPosition(0)).getPeso());
		assertEquals("50.0", ((UnaRipScaglione) lista.getItemAtPosition(7)).getPeso());
		assertEquals("75%", ((UnaRipScaglione) lista.getItemAtPosition(9)).getPerc());

		// una ripetizione in meno con lo stesso peso: massimale piu' basso
		ur.findViewById(R.id.btMenoRipetizioniRappr).performClick();
		assertEquals("7", ((TextView) ur.findViewById(R.id.tvRipetizioniRappresentativa)).getText().toString());
		assertEquals("60.0", ((UnaRipScaglione) lista.getItemAtPosition(0)).getPeso());
		// Measuring and laying out the list creates its child views, so the text actually shown
		// can be checked too.
		lista.measure(0, 0);
		lista.layout(0, 0, 1000, 3000);
		assertEquals("60.0", ((TextView) lista.getChildAt(0).findViewById(R.id.tvPeso)).getText().toString());
	}

	/** Il convertitore kg/lb nei due sensi. */
	@Test
	public void convertitore() {
		Convertitore cv = Robolectric.buildActivity(Convertitore.class).setup().get();
		TextView kg = (TextView) cv.findViewById(R.id.tvPesoKg);
		TextView lb = (TextView) cv.findViewById(R.id.tvPesoLbs);
		kg.setText("100");
		kg.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// 100 kg gives 220.5 lb and 45 lb gives 20.4 kg, both rounded to one decimal.
		assertEquals("220.5", lb.getText().toString());
		lb.setText("45");
		// Both IME_ACTION_DONE and IME_ACTION_NEXT trigger a conversion.
		lb.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals("20.4", kg.getText().toString());
		// A lone dot is not a number, so the kg field keeps its previous value.
		lb.setText(".");
		lb.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("20.4", kg.getText().toString());

		// The options link opens the preferences screen, checked by class name.
		cv.findViewById(R.id.tvOpzioni).performClick();
		assertEquals("brasatec.software.gymme.preferences.PreferencesEsecAll",
				shadowOf(cv).getNextStartedActivity().getComponent().getClassName());
	}
}
