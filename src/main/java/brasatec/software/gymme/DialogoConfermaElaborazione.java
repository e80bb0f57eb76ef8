/*
 * Shows a dialog that asks for the body weight and stores a positive entry as a DIARIO_PESO row
 * dated with the current day. The constructor opens a writable database and reads the
 * ask-for-weight option once. The dialog's checkbox starts from that value and writes every change
 * straight back to Opzioni. Pressing OK parses the typed weight and calls salvaDiarioPeso, which
 * inserts the row and then closes the database.
 */
package brasatec.software.gymme;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

public class DialogoConfermaElaborazione {

	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private Context mContext;
	
	/**
	 * Read once in the constructor. Later checkbox changes go to opzioni but do not update this
	 * field, so a second dialog from the same instance starts from the old value.
	 */
	private boolean richiediPeso;
	
	private Opzioni opzioni;
    /**
     * Pattern for the DATA column: year, month and day, zero-padded and joined by dashes, so text
     * order matches date order.
     */
    private String FORMATO_DATA = "yyyy-MM-dd";

	public DialogoConfermaElaborazione(Context context) {
		this.mContext = context;
		sqliteHelper = new GymmeDB(mContext);
    	db = sqliteHelper.getWritableDatabase();
    	opzioni = new Opzioni(mContext);
    	richiediPeso = opzioni.richiediPeso();
	}

    /**
     * Returned unshown; the caller must call show().
     */
    public Dialog dialogoRichiestaPeso() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialogo_richiesta_peso);
        dialog.setTitle(mContext.getString(R.string.diario_peso));

        Button btOk = (Button) dialog.findViewById(R.id.btOk);
        Button btAnnulla = (Button) dialog.findViewById(R.id.btAnnulla);

        TextView tvUmPeso = (TextView) dialog.findViewById(R.id.tvUmPeso);
        tvUmPeso.setText(opzioni.umPeso());

        CheckBox cbRichiediPeso = (CheckBox) dialog.findViewById(R.id.cbRichiediPeso);
        cbRichiediPeso.setChecked(richiediPeso);
        cbRichiediPeso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                opzioni.set_richiediPeso(isChecked);
            }
        });

        btAnnulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // legge il peso scritto
                TextView tvPeso = (TextView) dialog.findViewById(R.id.tvPeso);

                // Empty text stays 0 and unparsable text such as "abc" is caught and reset to 0,
                // so neither is saved; "72.5" parses to 72.5 and is saved.
                double pesoInserito = 0;
                try {
                    if (!tvPeso.getText().toString().equals("")) pesoInserito = Double.parseDouble(tvPeso.getText().toString());
                } catch (NumberFormatException e) {
                    pesoInserito = 0;
                }

                // Zero and negative weights are not stored, and the dialog closes either way.
                if (pesoInserito > 0) {
                    salvaDiarioPeso(pesoInserito);
                }

                dialog.dismiss();

            }
        });

        return dialog;
    }

    private void salvaDiarioPeso(double pesoInserito) {
        SimpleDateFormat formattaData = new SimpleDateFormat(FORMATO_DATA);
        Calendar data = Calendar.getInstance();

        ContentValues diarioPeso = new ContentValues();
        diarioPeso.put("DATA", formattaData.format(data.getTime()).toString());
        diarioPeso.put("PESO", pesoInserito);

        // After the insert, both the database and its helper are closed, so this instance cannot
        // write again; if the user cancels or enters no valid weight, they stay open.
        db.insert("DIARIO_PESO", null, diarioPeso);
        sqliteHelper.close();
        db.close();
    }

}
