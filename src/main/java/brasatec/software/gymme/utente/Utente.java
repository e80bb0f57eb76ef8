/*
 * Holds one UTENTI row as strings, with NULL cells turned into empty strings, and computes age in
 * whole years from the birth date text. valorizzaDati needs a cursor positioned on a row that has
 * all five columns. Setters store what they are given, so a null set through them is kept, and
 * etaAnni checks for it.
 */
package brasatec.software.gymme.utente;

import java.io.Serializable;
import java.util.Calendar;

import android.database.Cursor;

/**
 * Un utente (riga di UTENTI). Passa alla maschera delle frequenze cardiache in un Intent, per questo
 * e' Serializable.
 */
public class Utente implements Serializable {

	/**
	 * Fixed version id, so serialized instances keep matching as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int _id;
	private String DES_NOME = "";
	private String DATA_NASCITA = "";
	private String EMAIL = "";
	private String ID_CONTATTO_RUBRICA = "";

	/** valorizza l'utente dalla riga corrente del cursore (SELECT * FROM UTENTI) */
	public void valorizzaDati(Cursor c) {
		_id = c.getInt(c.getColumnIndex("_id"));
		DES_NOME = nonNullo(c.getString(c.getColumnIndex("DES_NOME")));
		DATA_NASCITA = nonNullo(c.getString(c.getColumnIndex("DATA_NASCITA")));
		EMAIL = nonNullo(c.getString(c.getColumnIndex("EMAIL")));
		ID_CONTATTO_RUBRICA = nonNullo(c.getString(c.getColumnIndex("ID_CONTATTO_RUBRICA")));
	}

	/**
	 * Anni compiuti ad oggi dalla data di nascita (aaaa-mm-gg): chi e' nato il 2000-06-15 ha 25 anni
	 * il 2026-06-14 e 26 il giorno dopo. 0 senza una data valida.
	 */
	public int etaAnni() {
		return etaAnni(Calendar.getInstance());
	}

	/**
	 * Takes the reference day as a parameter, so the age can be computed for any chosen day.
	 */
	int etaAnni(Calendar oggi) {
		// Needs a four-digit year and a one- or two-digit month and day, with anything after them;
		// text in another layout returns 0 instead of failing to parse.
		if (DATA_NASCITA == null || !DATA_NASCITA.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*"))
			return 0;
		// Only the first ten characters are split, which cuts most of any trailing time; with
		// short month or day some may remain, e.g. 2000-6-5 10:00 leaves a last part of 5 1, and
		// the pattern on the day strips everything from the first non-digit to give 5.
		String[] parti = DATA_NASCITA.substring(0, Math.min(10, DATA_NASCITA.length())).split("-");
		int anno = Integer.parseInt(parti[0]);
		int mese = Integer.parseInt(parti[1]);
		int giorno = Integer.parseInt(parti[2].replaceAll("\\D.*", ""));
		int eta = oggi.get(Calendar.YEAR) - anno;
		// Calendar.MONTH counts from 0, so 1 is added to compare it with the stored month.
		int meseOggi = oggi.get(Calendar.MONTH) + 1;
		// compleanno di quest'anno non ancora arrivato
		if (meseOggi < mese || (meseOggi == mese && oggi.get(Calendar.DAY_OF_MONTH) < giorno))
			eta--;
		// A birth date later than the reference day gives a negative difference, which is clamped
		// to 0.
		return Math.max(eta, 0);
	}

	private static String nonNullo(String s) {
		return s == null ? "" : s;
	}

	public int get_id() {
		return _id;
	}

	public String getDES_NOME() {
		return DES_NOME;
	}

	public void setDES_NOME(String desNome) {
		DES_NOME = desNome;
	}

	public String getDATA_NASCITA() {
		return DATA_NASCITA;
	}

	public void setDATA_NASCITA(String dataNascita) {
		DATA_NASCITA = dataNascita;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String email) {
		EMAIL = email;
	}

	public String getID_CONTATTO_RUBRICA() {
		return ID_CONTATTO_RUBRICA;
	}

	public void setID_CONTATTO_RUBRICA(String idContattoRubrica) {
		ID_CONTATTO_RUBRICA = idContattoRubrica;
	}
}
