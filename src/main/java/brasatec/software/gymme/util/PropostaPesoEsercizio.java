/*
 * Computes the suggested weight through the single static method recuperaPeso, which reads the
 * reference max and the user's weight setup and applies the formula described on it. intero and
 * numero parse text columns and turn malformed or null values into 0. Bad data therefore yields a
 * zero suggestion instead of an exception.
 */
package brasatec.software.gymme.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Il peso da proporre per un esercizio quando lo si aggiunge a una scheda o a un diario.
 */
public class PropostaPesoEsercizio {

	/** IND_TIPOATTREZZO del cardio: non ha peso */
	static final String CARDIO = "6";

	/**
	 * Peso da segnare (PESO_KG) per fare numRip ripetizioni dell'esercizio con quella RISORSA.
	 * Il massimale di riferimento e' il record del diario (MASSIMALI_RECORD) o, se manca, quello
	 * scritto nell'anagrafica dell'esercizio. Il peso totale per numRip ripetizioni segue Brzycki
	 * (massimale x (1,0278 - 0,0278 x ripetizioni)); da questo si tolgono asta e massa aggiuntiva e
	 * si divide per il moltiplicatore del segnapeso dell'utente, poi si arrotonda per difetto al
	 * passo. Esempio: record 100, 8 ripetizioni, bilanciere (asta 20, passo 2,5): 100 x 0,8054 =
	 * 80,54, meno 20 = 60,54, arrotondato a 60. Senza massimale, per il cardio o con ripetizioni non
	 * valide il peso e' 0.
	 */
	public static double recuperaPeso(SQLiteDatabase db, String valPasso, String numRip, String risorsa) {
		int ripetizioni = intero(numRip);
		// Beyond 36 repetitions the factor turns negative: 1.0278 - 0.0278 x 37 = -0.0008. Zero or
		// unparsable repetitions also return 0.
		if (risorsa == null || ripetizioni < 1 || ripetizioni > 36)
			return 0;

		double massimale = 0;
		Cursor c = db.rawQuery("SELECT RECORD_MASSIMALE FROM MASSIMALI_RECORD WHERE RISORSA = ?", new String[] { risorsa });
		if (c.moveToFirst())
			massimale = c.getDouble(0);
		c.close();

		String indTipoAttrezzo = "";
		double molt = 1, asta = 0, massa = 0;
		c = db.rawQuery("SELECT ESERCIZI.IND_TIPOATTREZZO, ESERCIZI.MASSIMALE, SEGNAPESO_UTENTI.VAL_MOLT_PESO, "
				+ "SEGNAPESO_UTENTI.VAL_PESO_ASTA, SEGNAPESO_UTENTI.VAL_MASSA_AGGIUNTIVA FROM ESERCIZI "
				+ "LEFT JOIN SEGNAPESO_UTENTI ON SEGNAPESO_UTENTI.IND_TIPOATTREZZO = ESERCIZI.IND_TIPOATTREZZO AND SEGNAPESO_UTENTI._id_user = 1 "
				+ "WHERE ESERCIZI.RISORSA = ? LIMIT 1", new String[] { risorsa });
		if (c.moveToFirst()) {
			indTipoAttrezzo = c.getString(0);
			// The max from the exercise record is used only when no positive diary record was
			// found.
			if (massimale <= 0)
				massimale = numero(c.getString(1));
			// A null multiplier, as the LEFT JOIN gives when no weight row matches, keeps the
			// default 1. A null bar or extra mass becomes 0 through numero.
			if (!c.isNull(2))
				molt = numero(c.getString(2));
			asta = numero(c.getString(3));
			massa = numero(c.getString(4));
		}
		c.close();

		if (massimale <= 0 || CARDIO.equals(indTipoAttrezzo))
			return 0;
		// A zero or negative multiplier is reset to 1, so the division below is never by zero.
		if (molt <= 0)
			molt = 1;

		double peso = (massimale * (1.0278 - 0.0278 * ripetizioni) - asta - massa) / molt;
		if (peso <= 0)
			return 0;
		double passo = numero(valPasso);
		if (passo > 0) {
			// la piccola tolleranza evita che 60 diventi 57,5 per un errore di arrotondamento
			peso = passo * Math.floor(peso / passo + 1e-9);
		}
		// Keeps two decimals, so with no step 60.537 becomes 60.54.
		return Math.round(peso * 100) / 100d;
	}

	/**
	 * Any RuntimeException, including the one from a null string, yields 0.
	 */
	private static int intero(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Accepts a decimal comma, so "2,5" becomes 2.5. Null or unparsable text gives 0.
	 */
	private static double numero(String s) {
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
