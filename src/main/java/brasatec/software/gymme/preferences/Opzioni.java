/*
 * Wraps the app's default SharedPreferences: each getter resolves a string-resource key and
 * returns the stored value or a hard-coded default, and a few setters write booleans back. Numeric
 * options are kept as text and parsed through intero, so unreadable text yields the default
 * instead of an error. The two key arrays drive a round trip with the database:
 * salvaOpzioniInTabella copies every stored value into the OPZIONI table before a backup, and
 * ripristinaOpzioniDaTabella writes them back after a restore, choosing putBoolean or putString by
 * the array that lists the key. User names are read from UTENTI through GymmeDB, either with a
 * helper opened for the call or with a database the caller already holds.
 */
package brasatec.software.gymme.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.DataFormattata;

/**
 * Opzioni dell'app: legge (e per alcune scrive) le preferenze di default, sotto le stesse chiavi
 * R.string.pref_*_key che scrivono le maschere delle preferenze (res/xml/preferences*.xml).
 * Ogni metodo restituisce il valore memorizzato o, se manca, lo stesso default dell'xml.
 */
public class Opzioni {

	// COSTANTI DI CONVERSIONE
	private static final double LB_PER_KG = 2.20462262;
	/**
	 * Exact inch and foot lengths in centimetres; 182.88 cm divided by them gives 72 in and 6 ft.
	 */
	private static final double CM_PER_POLLICE = 2.54;
	private static final double CM_PER_PIEDE = 30.48;

	// Chiavi booleane e chiavi stringa: servono a salvare e ripristinare le opzioni nella tabella OPZIONI
	private static final int[] CHIAVI_BOOLEANE = {
			R.string.pref_FLG_NOSTANDBY_key, R.string.pref_FLG_HELP_key, R.string.pref_PTMODE_key,
			R.string.pref_AUTOBACKUPDB_key, R.string.pref_NOTADIARIO_key, R.string.pref_FLG_PESO_AUTO_key,
			R.string.pref_AVAUTO_key, R.string.pref_PREFERITI_key, R.string.pref_LIMITA_INTENSITA_key,
			R.string.pref_MIS_COLLO_key, R.string.pref_MIS_SPALLE_key, R.string.pref_MIS_PETTO_key,
			R.string.pref_MIS_BICRIL_key, R.string.pref_MIS_BICCONT_key, R.string.pref_MIS_AVAMBRACCIO_key,
			R.string.pref_MIS_VITA_key, R.string.pref_MIS_GLUTEI_key, R.string.pref_MIS_COSCIA_key,
			R.string.pref_MIS_POLPACCIO_key };
	/**
	 * Keys whose values are saved and restored as text, numeric ones included. A key that also
	 * appeared in CHIAVI_BOOLEANE would be restored as a boolean, because
	 * ripristinaOpzioniDaTabella checks that array first; a key in neither array is never saved or
	 * restored.
	 */
	private static final int[] CHIAVI_STRINGA = {
			R.string.pref_ORIENTAMENTO_key, R.string.pref_DIM_PULSANTI_key, R.string.pref_VOLUME_key,
			R.string.pref_ALARM_SOUND_key, R.string.pref_EST_BACKUP_key, R.string.pref_TMP_ALARM_key,
			R.string.pref_UM_PESO_key, R.string.pref_UM_LUNG_key, R.string.pref_REST_MINORE_key,
			R.string.pref_REST_MAGGIORE_key, R.string.pref_TIMER1_key, R.string.pref_TIMER2_key,
			R.string.pref_TIMER3_key, R.string.pref_TIMER4_key };

	// File xml delle preferenze, per i default del primo avvio
	private static final int[] XML_PREFERENZE = { R.xml.preferences, R.xml.preferences_esecall,
			R.xml.preferences_crono, R.xml.preferences_db, R.xml.preferences_misure,
			R.xml.preferences_performance };

	/**
	 * Resolves every resource id to its key text on each read, and also opens GymmeDB for the
	 * table and user methods.
	 */
	private Context ctx;
	private SharedPreferences pref;
	/**
	 * Read only by ptMode.
	 */
	private Licenza licenza = new Licenza();

	public Opzioni(Context context) {
		this.ctx = context;
		// The default preferences file, so the entries read here are the ones the preference
		// screens write.
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// LETTURA DI BASE
	private boolean booleano(int chiave, boolean predefinito) {
		return pref.getBoolean(ctx.getString(chiave), predefinito);
	}

	private String stringa(int chiave, String predefinito) {
		String valore = pref.getString(ctx.getString(chiave), predefinito);
		// Never returns null, so callers can call equals on the result without a check.
		return valore == null ? predefinito : valore;
	}

	private int intero(int chiave, int predefinito) {
		try {
			// The default is passed in as text so a missing key parses back to it; text such as
			// 1.5 or abc fails parseInt and also returns the default, e.g. 5 for
			// secondiAnticipoAllarme.
			return Integer.parseInt(stringa(chiave, String.valueOf(predefinito)));
		} catch (NumberFormatException e) {
			return predefinito;
		}
	}

	private void scriviBooleano(int chiave, boolean valore) {
		// apply writes to disk in the background, but later reads on this SharedPreferences see
		// the new value at once.
		pref.edit().putBoolean(ctx.getString(chiave), valore).apply();
	}

	/**
	 * Al primo avvio scrive i default degli xml delle preferenze; i valori gia' presenti restano.
	 */
	public void inizializzaPreferenze() {
		for (int xml : XML_PREFERENZE) {
			// With readAgain true the xml defaults are read on every call, but setDefaultValues
			// only fills keys that have no value yet, so choices the user already made are kept.
			PreferenceManager.setDefaultValues(ctx, xml, true);
		}
	}

	// *** GENERALI ***

	/** Orientamento scelto: verticale (default) o orizzontale. */
	public int orientamentoLayoutParametro() {
		// Any value other than ORIZZONTALE, unknown text included, gives portrait.
		if (stringa(R.string.pref_ORIENTAMENTO_key, "VERTICALE").equals("ORIZZONTALE")) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/** "NORMALI" o "GRANDI". */
	public String dimensionePulsanti() {
		return stringa(R.string.pref_DIM_PULSANTI_key, "NORMALI");
	}

	public boolean impedisciStandby() {
		return booleano(R.string.pref_FLG_NOSTANDBY_key, false);
	}

	/** Modalita' personal trainer: solo nella versione Pro. */
	public boolean ptMode() {
		// The license is checked first, so on the free version the stored flag is not read and the
		// mode stays off even if it was set.
		return !licenza.getGYMME_FREE() && booleano(R.string.pref_PTMODE_key, false);
	}

	public boolean italiano(Context context) {
		// Compares only the language part of the locale of the context passed in, not of ctx, so
		// any Italian-language locale counts whatever its country.
		return context.getResources().getConfiguration().locale.getLanguage()
				.equals(Locale.ITALIAN.getLanguage());
	}

	/** Filtro "solo preferiti" delle liste esercizi. */
	public boolean preferiti() {
		return booleano(R.string.pref_PREFERITI_key, false);
	}

	public void set_preferiti(boolean valore) {
		scriviBooleano(R.string.pref_PREFERITI_key, valore);
	}

	// *** ALLARME ***

	/** "NOTIFICHE", "ALLARMI" o "CHIAMATE". */
	public String volumeAllarme() {
		return stringa(R.string.pref_VOLUME_key, "ALLARMI");
	}

	/** Stream audio che corrisponde al volume scelto. */
	public int streamVolumeAllarme() {
		String volume = volumeAllarme();
		// Unknown values fall through to the alarm stream, the same as the ALLARMI default.
		if (volume.equals("NOTIFICHE")) return AudioManager.STREAM_NOTIFICATION;
		if (volume.equals("CHIAMATE")) return AudioManager.STREAM_RING;
		return AudioManager.STREAM_ALARM;
	}

	/** Uri del suono scelto (default: quello di notifica; "" se silenzioso). */
	public String nomeSuonoAllarme() {
		return stringa(R.string.pref_ALARM_SOUND_key, "content://settings/system/notification_sound");
	}

	/** Il suono d'allarme scelto, sullo stream scelto; null se silenzioso o non disponibile. */
	public Ringtone suonoAllarme() {
		// Checked before Uri.parse, so a silent choice never reaches RingtoneManager.
		if (nomeSuonoAllarme().equals("")) return null;
		Ringtone suono = RingtoneManager.getRingtone(ctx, Uri.parse(nomeSuonoAllarme()));
		// getRingtone can return null when the sound cannot be found, so the stream is set only on
		// a real object and the null is passed on.
		if (suono != null) suono.setStreamType(streamVolumeAllarme());
		return suono;
	}

	/** Secondi prima della fine del recupero in cui suona l'allarme. */
	public int secondiAnticipoAllarme() {
		return intero(R.string.pref_TMP_ALARM_key, 5);
	}

	// *** ESECUZIONE ALLENAMENTO ***

	public boolean notaDiarioAuto() {
		return booleano(R.string.pref_NOTADIARIO_key, false);
	}

	public void set_notaDiarioAuto(boolean valore) {
		scriviBooleano(R.string.pref_NOTADIARIO_key, valore);
	}

	/** Richiesta del peso corporeo all'inizio dell'allenamento. */
	public boolean richiediPeso() {
		return booleano(R.string.pref_FLG_PESO_AUTO_key, false);
	}

	public void set_richiediPeso(boolean valore) {
		scriviBooleano(R.string.pref_FLG_PESO_AUTO_key, valore);
	}

	public boolean avanzamentoEserciziAuto() {
		return booleano(R.string.pref_AVAUTO_key, false);
	}

	/** Passo minore (in secondi) dei pulsanti +/- sui tempi. */
	public int variazMinoreTempi() {
		return intero(R.string.pref_REST_MINORE_key, 5);
	}

	/** Passo maggiore (in secondi) dei pulsanti +/- sui tempi. */
	public int variazMaggioreTempi() {
		return intero(R.string.pref_REST_MAGGIORE_key, 30);
	}

	/** Durata media in secondi di una ripetizione, per le stime dei tempi di lavoro. */
	public static int secondiMediPerRipetizione() {
		// A constant, not backed by any preference key.
		return 3;
	}

	// *** UNITA' DI MISURA ***

	/** "kg" o "lb". */
	public String umPeso() {
		return stringa(R.string.pref_UM_PESO_key, "kg");
	}

	/** "cm" o "in". */
	public String umLunghezza() {
		return stringa(R.string.pref_UM_LUNG_key, "cm");
	}

	/** Unita' dell'altezza: "cm" oppure "ft" se le lunghezze sono in pollici. */
	public String umLunghezzaPiedi() {
		// Any stored value other than cm, such as in, gives ft.
		return umLunghezza().equals("cm") ? "cm" : "ft";
	}

	public double convertiInLbDaKg(Double kg) {
		// Example: 100 kg gives about 220.46 lb; convertiInKgDaLb divides by the same factor, so
		// the pair round-trips up to floating-point error.
		return kg * LB_PER_KG;
	}

	public double convertiInKgDaLb(Double lb) {
		return lb / LB_PER_KG;
	}

	public double convertiInPollici(double cm) {
		return cm / CM_PER_POLLICE;
	}

	public double convertiInPiedi(double cm) {
		return cm / CM_PER_PIEDE;
	}

	public double convertiInCmDaPollici(double pollici) {
		return pollici * CM_PER_POLLICE;
	}

	// *** CRONOMETRI (minuti) ***

	public String crono1() {
		// The four timers are returned as text, such as 1.5, with no check that they are numbers;
		// callers do the parsing.
		return stringa(R.string.pref_TIMER1_key, "1");
	}

	public String crono2() {
		return stringa(R.string.pref_TIMER2_key, "1.5");
	}

	public String crono3() {
		return stringa(R.string.pref_TIMER3_key, "2");
	}

	public String crono4() {
		return stringa(R.string.pref_TIMER4_key, "3");
	}

	// *** MISURE DA MOSTRARE ***

	public boolean mis_collo() { return booleano(R.string.pref_MIS_COLLO_key, true); }
	public boolean mis_spalle() { return booleano(R.string.pref_MIS_SPALLE_key, true); }
	public boolean mis_petto() { return booleano(R.string.pref_MIS_PETTO_key, true); }
	public boolean mis_bicril() { return booleano(R.string.pref_MIS_BICRIL_key, true); }
	public boolean mis_biccont() { return booleano(R.string.pref_MIS_BICCONT_key, true); }
	public boolean mis_avambraccio() { return booleano(R.string.pref_MIS_AVAMBRACCIO_key, true); }
	public boolean mis_vita() { return booleano(R.string.pref_MIS_VITA_key, true); }
	public boolean mis_glutei() { return booleano(R.string.pref_MIS_GLUTEI_key, true); }
	public boolean mis_coscia() { return booleano(R.string.pref_MIS_COSCIA_key, true); }
	public boolean mis_polpaccio() { return booleano(R.string.pref_MIS_POLPACCIO_key, true); }

	// *** PERFORMANCE ***

	/** Conta per il recupero solo le sessioni con INOL di almeno 1.6. */
	public boolean limita_intensita() {
		return booleano(R.string.pref_LIMITA_INTENSITA_key, false);
	}

	// *** BACKUP ***

	public boolean autoBackup() {
		return booleano(R.string.pref_AUTOBACKUPDB_key, false);
	}

	/** Suffisso del file di backup: "" (NOME), "_data" (DATA) o "_data_ora" (DATA_ORA). */
	public String nomeFileBackup() {
		// Any value other than DATA or DATA_ORA, such as NOME, gives the empty suffix and the
		// plain file name.
		String formato = stringa(R.string.pref_EST_BACKUP_key, "DATA");
		Calendar adesso = Calendar.getInstance();
		if (formato.equals("DATA")) {
			return "_" + DataFormattata.dataSQL(adesso, ctx);
		}
		if (formato.equals("DATA_ORA")) {
			return "_" + DataFormattata.oraBackup(adesso, ctx);
		}
		return "";
	}

	/** Cartella dell'app nella memoria esterna. */
	public static String dirGymme() {
		return "Gymme";
	}

	/** Cartella dei grafici condivisi, dentro quella dell'app. */
	public static String dirGymmeGrafici() {
		return dirGymme() + "/Grafici";
	}

	/** Negozio dei link condivisi: 1 = Google Play e Amazon, 2 = solo Amazon (build con Kiwi). */
	public static int store() {
		return 2;
	}

	// *** UTENTI ***

	public String nomeUtente(int idUtente) {
		// Opens its own helper and closes it before returning, for callers with no open database;
		// the overload below reuses one that is already open.
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		String nome = nomeUtente(idUtente, db);
		sqliteHelper.close();
		return nome;
	}

	public String nomeUtente(int idUtente, SQLiteDatabase db) {
		String nome = "";
		// The id is bound as a parameter; an unknown id or a NULL name leaves the empty string.
		Cursor c = db.rawQuery("SELECT DES_NOME FROM UTENTI WHERE _id = ?",
				new String[] { String.valueOf(idUtente) });
		if (c.moveToFirst() && !c.isNull(0)) {
			nome = c.getString(0);
		}
		c.close();
		return nome;
	}

	// *** OPZIONI NELLA TABELLA (viaggiano col backup del database) ***

	/**
	 * Copia tutte le opzioni memorizzate nella tabella OPZIONI, che cosi' entra nel backup.
	 * Alla fine porta nel file del database le scritture ancora nel log (WAL), perche' il backup
	 * copia il file.
	 */
	public void salvaOpzioniInTabella() {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Delete and inserts share one transaction: if anything throws, endTransaction runs
		// without setTransactionSuccessful and everything is rolled back, the delete included, so
		// the table is never left half filled.
		db.beginTransaction();
		try {
			// Clearing first makes the table an exact copy; keys with no stored value are skipped
			// and so disappear from it.
			db.delete("OPZIONI", null, null);
			for (int chiave : CHIAVI_BOOLEANE) {
				salvaOpzione(db, ctx.getString(chiave), "BOOLEANO");
			}
			for (int chiave : CHIAVI_STRINGA) {
				salvaOpzione(db, ctx.getString(chiave), "STRINGA");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// rawQuery does not run the statement until the cursor is read, so moveToFirst is what
		// performs the checkpoint.
		Cursor c = db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null);
		c.moveToFirst();
		c.close();
		sqliteHelper.close();
	}

	private void salvaOpzione(SQLiteDatabase db, String chiave, String tipo) {
		// Reads the raw value from getAll so its own type is kept; String.valueOf turns a Boolean
		// into true or false, which Boolean.parseBoolean reads back on restore.
		Object valore = pref.getAll().get(chiave);
		// A key never written has no entry and gets no row.
		if (valore == null) return;
		ContentValues cv = new ContentValues();
		cv.put("CHIAVE", chiave);
		cv.put("VALORE", String.valueOf(valore));
		cv.put("TIPO", tipo);
		db.insert("OPZIONI", null, cv);
	}

	/**
	 * Riporta nelle preferenze le opzioni della tabella OPZIONI (dopo il ripristino di un
	 * backup). Le opzioni assenti dalla tabella restano come sono.
	 */
	public void ripristinaOpzioniDaTabella() {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		SharedPreferences.Editor editor = pref.edit();
		// The TIPO column is not read back; the type comes from the array that contains the key.
		Cursor c = db.rawQuery("SELECT CHIAVE, VALORE FROM OPZIONI", null);
		while (c.moveToNext()) {
			String chiave = c.getString(0);
			String valore = c.getString(1);
			// Null cells are skipped, as are keys in neither array, so the matching preferences
			// stay as they are.
			if (chiave == null || valore == null) continue;
			if (contiene(CHIAVI_BOOLEANE, chiave)) {
				// parseBoolean gives true only for the text true, in any letter case; any other
				// text becomes false.
				editor.putBoolean(chiave, Boolean.parseBoolean(valore));
			} else if (contiene(CHIAVI_STRINGA, chiave)) {
				editor.putString(chiave, valore);
			}
		}
		c.close();
		// commit writes synchronously, so the restored values are on disk when the method returns.
		editor.commit();
		sqliteHelper.close();
	}

	private boolean contiene(int[] chiavi, String chiave) {
		for (int k : chiavi) {
			// Linear scan that resolves every id again; with 19 and 14 keys it runs once per table
			// row.
			if (ctx.getString(k).equals(chiave)) return true;
		}
		return false;
	}
}
