/*
 * Formats the gap between the days since a muscle group's last workout and its recovery days as a
 * short signed label. The sign of the gap selects one of three localized strings.
 */
package brasatec.software.gymme.util;

import android.content.Context;

import brasatec.software.gymme.R;

/**
 * Giorni di recupero dei gruppi muscolari.
 */
public class RecuperoUtil {

	/**
	 * Etichetta di una differenza di giorni di recupero (giorni dall'ultimo allenamento del gruppo
	 * meno i suoi giorni di recupero): negativa, il gruppo e' ancora in recupero ("-2 gg in
	 * recupero"); zero, e' appena recuperato ("0 gg recuperato"); positiva, andava gia' allenato
	 * ("+3 gg da allenare").
	 */
	public static String warningGgRec(Context context, int ggDiff) {
		String gg = context.getString(R.string.gg_abbreviato);
		if (ggDiff < 0)
			return ggDiff + " " + gg + " " + context.getString(R.string.in_recupero);
		if (ggDiff == 0)
			return "0 " + gg + " " + context.getString(R.string.recuperato);
		// The "+" is added by hand because Java's string conversion of an int prints only the
		// minus sign.
		return "+" + ggDiff + " " + gg + " " + context.getString(R.string.da_allenare);
	}
}
