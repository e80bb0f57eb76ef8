/*
 * Drives the body-weight dialog on a bare Activity with automatic weight and pounds set in
 * preferences. It then checks the unit label, that the ask-again checkbox writes through to
 * Opzioni, and the single DIARIO_PESO row saved by OK.
 */
package brasatec.software.gymme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

/** Il dialogo del peso corporeo salva il peso scritto nel diario e ricorda se chiederlo ancora. */
@RunWith(RobolectricTestRunner.class)
public class DialogoConfermaElaborazioneTest {

	@Test
	public void salvaIlPesoNelDiario() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both preferences are committed before the dialog is built: the label must then read
		// "lb", and the checkbox must start checked.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("FLG_PESO_AUTO", true).putString("UM_PESO", "lb").commit();

		Dialog dialogo = new DialogoConfermaElaborazione(activity).dialogoRichiestaPeso();
		dialogo.show();
		assertEquals("lb", ((TextView) dialogo.findViewById(R.id.tvUmPeso)).getText().toString());
		CheckBox richiedi = (CheckBox) dialogo.findViewById(R.id.cbRichiediPeso);
		assertTrue(richiedi.isChecked());
		// A single click unchecks the box, and Opzioni must already read false before OK is
		// pressed.
		richiedi.performClick();
		assertFalse(new Opzioni(activity).richiediPeso());

		((TextView) dialogo.findViewById(R.id.tvPeso)).setText("72.5");
		dialogo.findViewById(R.id.btOk).performClick();
		assertFalse(dialogo.isShowing());

		SQLiteDatabase db = new GymmeDB(activity).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT PESO, DATA FROM DIARIO_PESO", null);
		// Exactly one row shows that OK saved once; DATA must use the yyyy-MM-dd form.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(72.5, c.getDouble(0), 1e-9);
		assertTrue(c.getString(1).matches("\\d{4}-\\d{2}-\\d{2}"));
		c.close();
		db.close();
	}
}
