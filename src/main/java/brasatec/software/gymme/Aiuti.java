/*
 * Decides when each screen shows its help, and builds the help dialog, keyed by the activity's
 * simple class name. Both the help flags and the first-launch flag go through the private visto
 * and segnaVisto pair, which open and close their own GymmeDB connection on every call.
 * PRIMO_AVVIO is stored in AIUTI as one more screen name. A caller checks
 * aiutoAttivoMascheraAttuale, then shows dialogoAiuto, which marks the screen seen as soon as the
 * dialog is built.
 */
package brasatec.software.gymme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Aiuti contestuali. Con l'opzione "Aiuti" attiva, ogni maschera mostra il suo aiuto una sola
 * volta per sessione: la tabella AIUTI ricorda le maschere gia' viste (GymmeDB le azzera a fine
 * sessione), e la riga PRIMO_AVVIO ricorda che il primo avvio e' stato completato.
 */
public class Aiuti {

	/**
	 * Pseudo screen name for the first-launch row. It shares the AIUTI table with real screen
	 * names, so an activity with this simple name would share its flag.
	 */
	private static final String PRIMO_AVVIO = "PRIMO_AVVIO";

	// Testo dell'aiuto di ogni maschera
	private static final Map<String, Integer> TESTI = new HashMap<String, Integer>();
	static {
		TESTI.put("AllenamentiLista", R.string.aiuto_AllenamentiLista);
		TESTI.put("AllenamentoSchedeLista", R.string.aiuto_AllenamentoSchedeLista);
		TESTI.put("AllenamentoEsercizioEdit", R.string.aiuto_AllenamentoEsercizioEdit);
		TESTI.put("AllenamentoTempiUguali", R.string.aiuto_AllenamentoTempiUguali);
		TESTI.put("AnUtentePesiEdit", R.string.aiuto_AnUtentePesiEdit);
		TESTI.put("RecuperoPerGruppiLista", R.string.aiuto_RecuperoPerGruppiLista);
		TESTI.put("DiarioAllenamentiLista", R.string.aiuto_DiarioAllenamentiLista);
		TESTI.put("EsercizioDiarioNuovo", R.string.aiuto_EsercizioDiarioNuovo);
		TESTI.put("EserciziLista", R.string.aiuto_EserciziLista);
		TESTI.put("EsercizioEdit", R.string.aiuto_EsercizioEdit);
		TESTI.put("EsercizioNoteEdit", R.string.aiuto_EsercizioNoteEdit);
		TESTI.put("EsercizioRegolazioniEdit", R.string.aiuto_EsercizioRegolazioniEdit);
		TESTI.put("GruppiMuscolariLista", R.string.aiuto_GruppiMuscolariLista);
		TESTI.put("UnaRipetizione", R.string.aiuto_UnaRipetizione);
		TESTI.put("EsecuzioneEsercizioRegolazioni", R.string.aiuto_EsecuzioneEsercizioRegolazioni);
		TESTI.put("EsecuzioneAllenamentoDiOggi", R.string.aiuto_EsecuzioneAllenamentoDiOggi);
	}

	private Activity activity;
	private String maschera;	// nome della maschera attuale

	public Aiuti(Activity activity) {
		this.activity = activity;
		// The simple name, without package, is what TESTI keys and the MASCHERA column are matched
		// against.
		this.maschera = activity.getClass().getSimpleName();
	}

	/** True finche' il primo avvio non e' stato completato. */
	public boolean primoAvvio() {
		return !visto(PRIMO_AVVIO);
	}

	/** Segna come completato il primo avvio. */
	public void primoAvvioCompletato() {
		segnaVisto(PRIMO_AVVIO);
	}

	/** True se gli aiuti sono attivi e la maschera attuale non ha ancora mostrato il suo. */
	public boolean aiutoAttivoMascheraAttuale() {
		// The preference defaults to false, so with no stored value no help is shown.
		boolean aiutiAttivi = PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(activity.getString(R.string.pref_FLG_HELP_key), false);
		return aiutiAttivi && !visto(maschera);
	}

	/** Il dialogo d'aiuto della maschera attuale, che da qui risulta gia' vista. */
	public Dialog dialogoAiuto() {
		// null means this screen has no specific text in the static map.
		Integer testo = TESTI.get(maschera);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.aiuto)
				.setMessage(testo != null ? testo : R.string.aiuto_generico)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// The screen counts as seen when the dialog is built, not when it is shown or closed. A
		// dialog that is built but never displayed is still counted.
		segnaVisto(maschera);
		return builder.create();
	}

	private boolean visto(String nomeMaschera) {
		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT FLG_VISTO FROM AIUTI WHERE MASCHERA = ?", new String[] { nomeMaschera });
		// No row, or a flag other than 1, means not seen.
		boolean visto = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		sqliteHelper.close();
		return visto;
	}

	private void segnaVisto(String nomeMaschera) {
		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("MASCHERA", nomeMaschera);
		cv.put("FLG_VISTO", 1);
		// On a constraint conflict the insert replaces the existing row instead of failing, so
		// marking the same screen twice leaves the flag at 1.
		db.insertWithOnConflict("AIUTI", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		sqliteHelper.close();
	}
}
