/*
 * Activates a workout from the list in three steps. The list calls allenamentoAttivabile, then
 * shows dialogoAttivaAll. The dialog's positive button calls attiva, which delegates the change to
 * GymmeDB.attivaAllenamento and refreshes the list cursor. Each database step opens and closes its
 * own GymmeDB.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Attivazione di un allenamento dalla lista: l'allenamento attivo e' quello che la schermata
 * iniziale propone (settimana e prossima scheda). Si attiva solo un allenamento che GymmeDB
 * considera attivabile (con schede non vuote).
 */
public class AttivazioneAllenamento {

	private Activity ctx;
	private int idAllenamento;
	private Cursor allenamenti;

	/**
	 * @param allenamenti il cursore della lista, rieseguito dopo l'attivazione
	 */
	public AttivazioneAllenamento(Activity activity, int idAll, Cursor cursoreAllenamenti) {
		ctx = activity;
		idAllenamento = idAll;
		allenamenti = cursoreAllenamenti;
	}

	public boolean allenamentoAttivabile() {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		// The dialog does not repeat this check, so it has to be asked before the dialog is shown.
		boolean attivabile = sqliteHelper.allenamentoAttivabile(idAllenamento);
		sqliteHelper.close();
		return attivabile;
	}

	// dialogo di conferma: con "si" l'allenamento diventa quello attivo
	public Dialog dialogoAttivaAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(ctx.getString(R.string.attiva_allenamento_domanda))
			.setTitle(R.string.attiva_allenamento)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(true)
			.setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
				// "No" does nothing; the AlertDialog closes on its own.
				public void onClick(DialogInterface dialog, int id) {}
			})
			.setPositiveButton(ctx.getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					attiva();
				}
			});
		return builder.create();
	}

	private void attiva() {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		sqliteHelper.attivaAllenamento(idAllenamento);
		sqliteHelper.close();
		// requery refreshes the caller's list so the new active workout shows. With a null cursor,
		// only the toast appears.
		if (allenamenti != null) allenamenti.requery();
		Toast.makeText(ctx, ctx.getString(R.string.allenamento_attivato), Toast.LENGTH_SHORT).show();
	}
}
