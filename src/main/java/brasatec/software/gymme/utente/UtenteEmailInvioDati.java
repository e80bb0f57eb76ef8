/*
 * Builds a plain-text summary of one user's data and hands it to a share chooser aimed at that
 * user's email address. inviaMailDati runs three queries in a fixed order: the UTENTI row, the
 * weight diary without goals, and the maxes with a positive weight. Each block is appended to one
 * StringBuilder through riga, and the database is closed before the Intent is built. The Utente
 * filled by the first query also supplies the recipient and the name in the subject.
 */
package brasatec.software.gymme.utente;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

/**
 * Invia per e-mail i dati dell'utente (anagrafica, diario del peso, massimali) con un Intent di
 * condivisione indirizzato alla sua e-mail.
 */
public class UtenteEmailInvioDati {

	private Activity activity;
	/**
	 * Supplies the length and weight units written after every measurement in the text.
	 */
	private Opzioni opzioni;

	public UtenteEmailInvioDati(Activity activity) {
		this.activity = activity;
		this.opzioni = new Opzioni(activity);
	}

	public void inviaMailDati(int idUtente) {
		// The helper is opened readable and closed after the last cursor, before the chooser is
		// started.
		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		String[] id = new String[] { String.valueOf(idUtente) };
		Utente utente = new Utente();
		StringBuilder testo = new StringBuilder();

		// If no row matches idUtente, the profile block is left out and the Utente keeps its
		// initial values, which later feed the subject and the recipient check.
		Cursor c = db.rawQuery("SELECT * FROM UTENTI WHERE _id = ?", id);
		if (c.moveToFirst()) {
			utente.valorizzaDati(c);
			riga(testo, R.string.utente_nome, utente.getDES_NOME());
			// Birth date and age are written only when DATA_NASCITA is not empty. The stored date
			// passes through DataFormattata.dataLocale.
			if (!utente.getDATA_NASCITA().equals("")) {
				riga(testo, R.string.utente_data_nascita, DataFormattata.dataLocale(utente.getDATA_NASCITA(), activity));
				riga(testo, R.string.eta, String.valueOf(utente.etaAnni()));
			}
			// Label 0 makes riga write only the value. SESSO "2" picks the woman string, and any
			// other value picks the man string.
			riga(testo, 0, activity.getString("2".equals(c.getString(c.getColumnIndex("SESSO")))
					? R.string.utente_donna : R.string.utente_uomo));
			// With "cm", the single ALTEZZA column is used. Any other unit writes two columns, so
			// 5 and 11 give "5 ft 11 in.".
			if (opzioni.umLunghezza().equals("cm"))
				riga(testo, R.string.altezza, c.getString(c.getColumnIndex("ALTEZZA")) + " cm");
			else
				riga(testo, R.string.altezza, c.getString(c.getColumnIndex("ALTEZZA_FT")) + " ft "
						+ c.getString(c.getColumnIndex("ALTEZZA_IN")) + " in.");
			// nullToString turns a missing wrist value into an empty string, so the line shows
			// only the unit instead of "null".
			riga(testo, R.string.circonferenza_polso, Util.nullToString(c.getString(c.getColumnIndex("CIRC_POLSO")))
					+ " " + opzioni.umLunghezza());
			riga(testo, R.string.utente_email, utente.getEMAIL());
		}
		c.close();

		// diario del peso (gli obiettivi hanno TARGET diverso da '0')
		c = db.rawQuery("SELECT DATA, PESO FROM DIARIO_PESO WHERE TARGET = '0' AND _id_utente = ? ORDER BY DATA", id);
		if (c.moveToFirst()) {
			// Each block header is written only when its query returns at least one row, with a
			// blank line before it.
			testo.append("\n").append(activity.getString(R.string.utente_mail_diario_peso)).append("\n");
			do {
				riga(testo, 0, DataFormattata.dataLocale(c.getString(0), activity) + ": "
						+ AdapterListaMassimali.formatta(c.getDouble(1)) + " " + opzioni.umPeso());
			} while (c.moveToNext());
		}
		c.close();

		// massimali inseriti
		c = db.rawQuery("SELECT DES_ESER, PESO FROM UTENTI_MASSIMALI WHERE _id_utente = ? AND CAST(PESO AS REAL) > 0 ORDER BY RISORSA", id);
		if (c.moveToFirst()) {
			testo.append("\n").append(activity.getString(R.string.utente_mail_massimali)).append("\n");
			do {
				// Maxes left empty or at zero were dropped by CAST(PESO AS REAL) > 0. The weight
				// text is written as stored, unlike the diary weights, which go through
				// AdapterListaMassimali.formatta.
				riga(testo, 0, c.getString(0) + ": " + c.getString(1) + " " + opzioni.umPeso());
			} while (c.moveToNext());
		}
		c.close();
		sqliteHelper.close();

		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("text/plain");
		// The recipient is set only for a non-empty address; otherwise the mail app leaves the
		// field for the user.
		if (!utente.getEMAIL().equals(""))
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { utente.getEMAIL() });
		mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.utente_mail_oggetto, utente.getDES_NOME()));
		mail.putExtra(Intent.EXTRA_TEXT, testo.toString());
		activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.utente_mail_scegli)));
	}

	/** "etichetta: valore" a capo; senza etichetta solo il valore */
	private void riga(StringBuilder testo, int etichetta, String valore) {
		// Resource id 0 means no label, so only the value and the newline are written.
		if (etichetta != 0)
			testo.append(activity.getString(etichetta)).append(": ");
		testo.append(valore).append("\n");
	}
}
