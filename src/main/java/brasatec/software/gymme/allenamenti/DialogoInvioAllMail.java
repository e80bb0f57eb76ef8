/*
 * Turns a workout into plain text and passes it to a send chooser. dialogoInviaMail returns a
 * Dialog whose Invia button builds the text with testoAllenamento, passing the checkbox state to
 * choose whether set lines are included. Both buttons dismiss the dialog. testoAllenamento walks
 * header, sessions and exercises with nested cursors on a connection of its own, and closes it
 * before returning.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.FormattaMinuti;

/**
 * Invio dell'allenamento per mail come testo da leggere o stampare: per ogni scheda gli esercizi
 * con serie, ripetizioni e recupero e, se richiesto, il dettaglio di ogni serie (peso,
 * ripetizioni, recupero).
 */
public class DialogoInvioAllMail {

	private Activity ctx;
	private int idAllenamento;

	public DialogoInvioAllMail(Activity activity, int idAll) {
		ctx = activity;
		idAllenamento = idAll;
	}

	public Dialog dialogoInviaMail() {
		final Dialog dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.dialogo_invio_all_mail);
		dialog.setTitle(ctx.getString(R.string.stampa_allenamento));
		// Declared final so the click listener can read it; its state is taken at click time, not
		// when the dialog is built.
		final CheckBox cbDettaglioSerie = (CheckBox) dialog.findViewById(R.id.cbDettaglioSerie);
		dialog.findViewById(R.id.btInvia).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent invio = new Intent(Intent.ACTION_SEND);
				invio.setType("text/plain");
				invio.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + ": " + ctx.getString(R.string.allenamento));
				invio.putExtra(Intent.EXTRA_TEXT, testoAllenamento(cbDettaglioSerie.isChecked()));
				ctx.startActivity(Intent.createChooser(invio, ctx.getString(R.string.invia_allenamento)));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btAnnulla).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Il testo dell'allenamento, per esempio:
	 * "Forza\n4 Settimane, 3 Sessioni a settimana\n\n1 Petto\n  1. Panca piana: 3 x 8, 1:30\n     1) 60 kg x 8, 1:30\n..."
	 */
	public String testoAllenamento(boolean dettaglioSerie) {
		StringBuilder testo = new StringBuilder();
		FormattaMinuti formattaMinuti = new FormattaMinuti();
		// English symbols force a decimal point. The 0.## pattern drops trailing zeros: 62.5 gives
		// "62.5", 60.0 gives "60", and 62.456 gives "62.46".
		DecimalFormat formattaPeso = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		// The unit label is read once and appended after every weight.
		String umPeso = new Opzioni(ctx).umPeso();
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor all = db.rawQuery("SELECT * FROM ALLENAMENTI WHERE _id = ?", new String[] { String.valueOf(idAllenamento) });
		// If the header is missing, the text starts directly with the sessions.
		if (all.moveToFirst()) {
			testo.append(all.getString(all.getColumnIndex("DES_ALL"))).append("\n");
			testo.append(all.getInt(all.getColumnIndex("NUM_SETT"))).append(" ").append(ctx.getString(R.string.settimane)).append(", ")
				.append(all.getInt(all.getColumnIndex("NUM_FREQ"))).append(" ").append(ctx.getString(R.string.frequenza_settimanale)).append("\n");
		}
		all.close();
		Cursor schede = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA", new String[] { String.valueOf(idAllenamento) });
		while (schede.moveToNext()) {
			testo.append("\n").append(schede.getInt(schede.getColumnIndex("PRG_SCHEDA"))).append(" ")
				.append(schede.getString(schede.getColumnIndex("DES_SCHEDA"))).append("\n");
			// Exercises are matched by the session's _id and listed by PRG_ESER, under the
			// PRG_SCHEDA and description line.
			Cursor esercizi = db.rawQuery("SELECT * FROM ALLENAMENTI_ESERCIZI WHERE _id_scheda = ? ORDER BY PRG_ESER",
					new String[] { schede.getString(schede.getColumnIndex("_id")) });
			while (esercizi.moveToNext()) {
				// Each exercise line is indented two spaces: progressive, name, number of sets x
				// repetitions, then recovery formatted by FormattaMinuti.
				testo.append("  ").append(esercizi.getInt(esercizi.getColumnIndex("PRG_ESER"))).append(". ")
					.append(esercizi.getString(esercizi.getColumnIndex("DES_ESER"))).append(": ")
					.append(esercizi.getInt(esercizi.getColumnIndex("NUM_SERIE"))).append(" x ")
					.append(esercizi.getString(esercizi.getColumnIndex("NUM_RIP"))).append(", ")
					.append(formattaMinuti.formattaMinutiSerie(esercizi.getString(esercizi.getColumnIndex("TMP_REC")))).append("\n");
				if (dettaglioSerie) {
					// The sets are queried only when detail is requested, with one query per
					// exercise, ordered by PRG_SERIE.
					Cursor serie = db.rawQuery("SELECT * FROM ALLENAMENTI_SERIE WHERE _id_esercizio = ? ORDER BY PRG_SERIE",
							new String[] { esercizi.getString(esercizi.getColumnIndex("_id")) });
					while (serie.moveToNext()) {
						testo.append("     ").append(serie.getInt(serie.getColumnIndex("PRG_SERIE"))).append(") ")
							.append(formattaPeso.format(serie.getDouble(serie.getColumnIndex("PESO_KG")))).append(" ").append(umPeso).append(" x ")
							.append(serie.getString(serie.getColumnIndex("NUM_RIP_ORI"))).append(", ")
							.append(formattaMinuti.formattaMinutiSerie(serie.getString(serie.getColumnIndex("TMP_REC")))).append("\n");
					}
					serie.close();
				}
			}
			esercizi.close();
		}
		schede.close();
		// The connection is closed only after every nested cursor has been closed.
		db.close();
		sqliteHelper.close();
		return testo.toString();
	}
}
