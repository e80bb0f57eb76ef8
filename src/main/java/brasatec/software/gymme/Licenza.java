/*
 * Holds the free-version checks. getGYMME_FREE asks Kiwi whether this copy is paid, and the other
 * methods build on that answer. They return the free limits, build the Pro notice dialog and trim
 * old training diaries. eliminaDiariFree opens its own GymmeDB connection and runs all of its
 * deletions in one transaction.
 */
package brasatec.software.gymme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.db.GymmeDB;

/**
 * Versione dell'app e limiti della versione gratuita. E' la versione gratuita finche' il negozio
 * (Kiwi) non dice che questa copia e' pagata; nessuna chiave o impostazione la sblocca.
 */
public class Licenza {

	// LIMITI DELLA VERSIONE GRATUITA
	private static final int SCHEDE_MASSIME_X_ALLENAMENTO = 3;	// schede per allenamento
	/**
	 * How many of the most recent diaries the free version keeps; eliminaDiariFree removes the
	 * older ones.
	 */
	private static final int DIARI_MASSIMI_FREE = 10;			// diari di allenamento conservati

	/** True nella versione gratuita: cioe' sempre, salvo copia pagata secondo il negozio. */
	public boolean getGYMME_FREE() {
		return !Kiwi.isPagato();
	}

	/** Utente con licenza speciale: nessuno (non esiste chiave che la dia). */
	public boolean getUTENTE_SPECIALE(Context ctx) {
		return false;
	}

	/** Numero massimo di schede per allenamento nella versione gratuita. */
	public int getSCHEDE_MASSIME_X_ALLENAMENTO() {
		return SCHEDE_MASSIME_X_ALLENAMENTO;
	}

	/** Dialogo che avvisa che la funzione e' disponibile nella versione Pro. */
	public Dialog dialogoPro(Context ctx, String messaggio) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.versione_pro)
				.setMessage(messaggio)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	/**
	 * Nella versione gratuita conserva solo gli ultimi DIARI_MASSIMI_FREE diari di allenamento ed
	 * elimina i piu' vecchi con i loro esercizi e serie. Nella versione Pro non fa nulla.
	 */
	public void eliminaDiariFree(Context ctx) {
		// Returns before opening any connection in the paid version.
		if (!getGYMME_FREE()) return;

		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Diari oltre il limite, dal piu' recente al piu' vecchio
		Cursor c = db.rawQuery("SELECT _id, PRG_DIARIO FROM DIARIO_SCHEDA ORDER BY DATA DESC, _id DESC LIMIT -1 OFFSET ?",
				new String[] { String.valueOf(DIARI_MASSIMI_FREE) });
		// The query above orders newest first and skips the newest ten; in SQLite, LIMIT -1 means
		// no limit. With 12 diaries the cursor holds the two oldest, and only those are deleted.
		db.beginTransaction();
		try {
			while (c.moveToNext()) {
				String[] prgDiario = new String[] { c.getString(1) };
				// A diary with a null PRG_DIARIO has no series or exercises to match, so only its
				// header row is removed.
				if (prgDiario[0] != null) {
					db.delete("DIARIO_SERIE", "PRG_DIARIO = ?", prgDiario);
					db.delete("DIARIO_ESERCIZI", "PRG_DIARIO = ?", prgDiario);
				}
				db.delete("DIARIO_SCHEDA", "_id = ?", new String[] { c.getString(0) });
			}
			db.setTransactionSuccessful();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached, so an exception
			// inside the loop rolls back every deletion.
			db.endTransaction();
		}
		c.close();
		sqliteHelper.close();
	}
}
