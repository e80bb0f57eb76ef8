/*
 * Builds a dialog that exports the rows of a given SQL query to CSV through ExportCsv. Two
 * checkboxes, both checked by default like their fields, decide whether only rows not yet exported
 * are included and whether the exported rows are then marked. The save button applies both choices
 * in that order and closes the dialog, while the cancel button only closes it.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.util.ExportCsv;
import brasatec.software.gymme.util.Util;

public class DialogoExportCsv {

	private Context ctx;
	private String TIPO, selectSql;
	private boolean soloNuovi = true, marcaEsportati = true;
	public DialogoExportCsv(Context context, String _selectSql, String tipo){
		ctx = context;
		selectSql = _selectSql;
		TIPO = tipo;
	}
	
	public Dialog dialogoInviaMail(){
		final Dialog dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.dialogo_export_csv);
		dialog.setTitle(ctx.getString(R.string.invia_csv));
		
		TextView tvIconaOk = (TextView) dialog.findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(ctx));
		TextView tvIconaAnnulla = (TextView) dialog.findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(ctx));
		
		final CheckBox cbSoloNuovi = (CheckBox) dialog.findViewById(R.id.cbSoloNuovi);
		cbSoloNuovi.setChecked(true);
		cbSoloNuovi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				soloNuovi = arg1;
			}
		});
		
		final CheckBox cbMarcaEsportati = (CheckBox) dialog.findViewById(R.id.cbMarcaEsportati);
		cbMarcaEsportati.setChecked(true);
		cbMarcaEsportati.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				marcaEsportati = arg1;
			}
		});
		
		View llAnnulla =  dialog.findViewById(R.id.llAnnulla);
		llAnnulla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		View llSalva =  dialog.findViewById(R.id.llSalva);
		llSalva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExportCsv csv = new ExportCsv(ctx);
				if (soloNuovi == true) {
					// Inserts the IND_STATO_EXPORT='0' condition just before ORDER BY, so
					// selectSql must already have a WHERE clause and an ORDER BY. Without ORDER BY
					// the text stays the same and every row is exported.
					selectSql = selectSql.replace("ORDER BY", " AND IND_STATO_EXPORT='0' ORDER BY");
				}
				csv.creaFileCsv(selectSql, TIPO);
				// Marking runs after the file is written, so this export still includes the rows
				// it marks.
				if (marcaEsportati == true) {
					csv.marcaEsportati(TIPO);
				}
				csv.chiudi();
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
