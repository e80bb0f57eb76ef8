/*
 * Builds a one-line text that describes up to three machine adjustment settings of an exercise,
 * for use as notes. The public method stores the given exercise in the shared field, and the three
 * private helpers then read that field to pick each setting's label, so it must be set before they
 * run. Each setting appears only when its value is neither empty nor "0", and its label is the
 * exercise's own description or a localized fallback.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.Context;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;

public class Selettori {
	
	/**
	 * Shared with the label helpers and replaced on every call to desSelettoriNote.
	 */
	Esercizio esercizio;
	private Context mContext;
	
	public Selettori(Context context) {
		esercizio = new Esercizio();
		mContext=context;
	}

	/**
	 * Example: REG1 "3" with empty DES_REG1, REG2 "0" and REG3 "5" with DES_REG3 "Seat: " gives
	 * the sel text + "1: 3 - Seat: 5". If setting 1 is skipped, the result starts with " - ".
	 */
	public String desSelettoriNote(Esercizio eser) {
		String descrizione = "";
			esercizio = eser;
			// SELETTORE 1
				if(!esercizio.getREG1().equals("") && !esercizio.getREG1().equals(null) && !esercizio.getREG1().equals("0")) {
						descrizione = desRegolazione1()+esercizio.getREG1();
				}
			// SELETTORE 2
				if(!esercizio.getREG2().equals("") && !esercizio.getREG2().equals(null) && !esercizio.getREG2().equals("0")) {
					descrizione += " - "+desRegolazione2()+esercizio.getREG2();
				}
			// SELETTORE 3
				if(!esercizio.getREG3().equals("") && !esercizio.getREG3().equals(null) && !esercizio.getREG3().equals("0")) {
				    descrizione += " - "+desRegolazione3()+esercizio.getREG3();
				}
		return descrizione;
	}
	
	/**
	 * The custom description is used exactly as stored, so any separator must be part of it; only
	 * the fallback adds the index and ": ".
	 */
	private String desRegolazione1() {
		String descrizione;
		if(!esercizio.getDES_REG1().equals("") && !esercizio.getDES_REG1().equals(null)) {
			descrizione = esercizio.getDES_REG1();
		}
		else {
			descrizione = mContext.getString(R.string.sel)+"1: ";
		}
		return descrizione;
	}
	
	private String desRegolazione2() {
		String descrizione;
		if(!esercizio.getDES_REG2().equals("") && !esercizio.getDES_REG2().equals(null)) {
			descrizione = esercizio.getDES_REG2();
		}
		else {
			descrizione = mContext.getString(R.string.sel)+"2: ";
		}
		return descrizione;
	}
	
	private String desRegolazione3() {
		String descrizione;
		if(!esercizio.getDES_REG3().equals("") && !esercizio.getDES_REG3().equals(null)) {
			descrizione = esercizio.getDES_REG3();
		}
		else {
			descrizione = mContext.getString(R.string.sel)+"3: ";
		}
		return descrizione;
	}
}
