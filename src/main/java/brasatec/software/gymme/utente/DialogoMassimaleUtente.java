/*
 * Builds a dialog that edits one row of UTENTI_MASSIMALI: it shows the exercise name read from the
 * database, the weight unit and the current weight, and on OK writes the typed value to PESO.
 * dialogoRichiestaPeso only builds the Dialog; showing it is left to the caller. Every database
 * access opens and closes its own GymmeDB helper, and the list cursor passed in belongs to the
 * caller and is re-queried after the update.
 */
package brasatec.software.gymme.utente;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * Dialogo di modifica di un massimale dell'utente (riga _id di UTENTI_MASSIMALI): al salvataggio
 * scrive PESO e ricarica il cursore della lista, che cosi' mostra il nuovo valore.
 */
public class DialogoMassimaleUtente {

	private Activity activity;
	private int idMassimale;
	private Cursor lista;
	/**
	 * Only prefills the field; 0 or less leaves it empty, as in the list.
	 */
	private double peso;

	public DialogoMassimaleUtente(Activity activity, int idMassimale, Cursor lista, double peso) {
		this.activity = activity;
		this.idMassimale = idMassimale;
		this.lista = lista;
		this.peso = peso;
	}

	public Dialog dialogoRichiestaPeso() {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialogo_massimale_utente);
		dialog.setTitle(activity.getString(R.string.massimale));

		TextView tvDescrizione = (TextView) dialog.findViewById(R.id.tvDescrizione);
		// Read when the dialog is built; a missing row or NULL name gives an empty description.
		tvDescrizione.setText(descrizioneEsercizio());
		((TextView) dialog.findViewById(R.id.tvUmPeso)).setText(new Opzioni(activity).umPeso());
		final TextView tvPeso = (TextView) dialog.findViewById(R.id.tvPeso);
		if (peso > 0)
			tvPeso.setText(AdapterListaMassimali.formatta(peso));

		dialog.findViewById(R.id.btAnnulla).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btOk).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The text is read at click time and saved before the dialog closes.
				salva(tvPeso.getText().toString());
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private String descrizioneEsercizio() {
		String des = "";
		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT DES_ESER FROM UTENTI_MASSIMALI WHERE _id = ?",
				new String[] { String.valueOf(idMassimale) });
		if (c.moveToFirst() && c.getString(0) != null)
			des = c.getString(0);
		c.close();
		sqliteHelper.close();
		return des;
	}

	/** un campo vuoto azzera il massimale */
	private void salva(String testo) {
		ContentValues cv = new ContentValues();
		// The text becomes a number, with an empty field giving 0, and formatta stores it back as
		// text: 82.50 becomes 82.5 and 100.0 becomes 100.
		cv.put("PESO", AdapterListaMassimali.formatta(Util.nullDoubleToZero(testo)));
		GymmeDB sqliteHelper = new GymmeDB(activity);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// The _id is bound as a parameter; an unknown id matches no row and nothing changes.
		db.update("UTENTI_MASSIMALI", cv, "_id = ?", new String[] { String.valueOf(idMassimale) });
		// The write is done and its helper closed before the caller's cursor re-queries, so the
		// list reads the new PESO.
		sqliteHelper.close();
		// la lista della maschera rilegge i massimali
		lista.requery();
	}
}
