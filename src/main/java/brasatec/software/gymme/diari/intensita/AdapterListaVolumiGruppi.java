/*
 * Binds each cursor row of training volume to a list row, showing the formatted date, the group
 * description and the total series weight. The weight appears as text with the unit from Opzioni
 * and as a progress bar. coloreBarra picks the bar's drawable from the weight's band.
 */
package brasatec.software.gymme.diari.intensita;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;

/**
 * Lista dei volumi di allenamento per gruppo
 */
public class AdapterListaVolumiGruppi extends CursorAdapter {

		Context ctx;
		private LayoutInflater mLayoutInflater;
		Opzioni opzioni;
		
		public AdapterListaVolumiGruppi(Context context, Cursor c) {
			super(context, c);
			
			ctx = context;

			mLayoutInflater = LayoutInflater.from(context);
			
			opzioni = new Opzioni(ctx);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			final View v = mLayoutInflater.inflate(R.layout.volume_per_gruppi_lista_riga, parent, false);
			
			return v;
		}
		
		@Override
		public void bindView(View v, Context context, Cursor c) {
			
			/* DataDiario */
			String data = c.getString(c.getColumnIndex("DATA"));
			data = DataFormattata.dataLocale(data, ctx);
			
			// The weight is truncated to an int, so 1999.9 counts as 1999 for both the bar and the
			// color band.
			int pesoTotSerie = (int) c.getDouble(c.getColumnIndex("PESO_TOT_SERIE"));
			
			String desGruppo = c.getString(c.getColumnIndex("DES_GRUPPO"));
			
			/* DataDiario */
			TextView tvDataDiario = (TextView) v.findViewById(R.id.tvDataDiario);
			tvDataDiario.setText(data);
			
			/* Volume */
			ProgressBar pbVolume = (ProgressBar) v.findViewById(R.id.pbVolume);
			// salva limiti della prg.bar nel caso abbia già "drawable"  
			Rect limiti = pbVolume.getProgressDrawable().getBounds();
			// A freshly loaded drawable has empty bounds, so copying the old bar's bounds lets the
			// new one draw at the same size straight away.
			pbVolume.setProgressDrawable(coloreBarra(pesoTotSerie));
			pbVolume.getProgressDrawable().setBounds(limiti);
			pbVolume.setProgress(pesoTotSerie);
			
			/* Descrizione */
			TextView tvDescrizione = (TextView) v.findViewById(R.id.tvDescrizione);
			tvDescrizione.setText(pesoTotSerie+" "+opzioni.umPeso());

			/* Gruppo */
			TextView tvDesGruppo = (TextView) v.findViewById(R.id.tvDesGruppo);
			tvDesGruppo.setText(desGruppo);
			
		}
		
		/**
		 * The four bands cover every int, so a drawable is always chosen: below 2000 light blue,
		 * 2000 to 4999 green, 5000 to 7999 yellow, 8000 and up red; for example 4999 is green and
		 * 5000 is yellow.
		 */
		private Drawable coloreBarra(int val) {
			Drawable barra = null;
			if (val < 2000)
				barra = ctx.getResources().getDrawable(R.drawable.barra_orizzontale_azzurra);
			if (val >= 2000 && val < 5000)
				barra = ctx.getResources().getDrawable(R.drawable.barra_orizzontale_verde);
			if (val >= 5000 && val < 8000)
				barra = ctx.getResources().getDrawable(R.drawable.barra_orizzontale_gialla);
			if (val >= 8000)
				barra = ctx.getResources().getDrawable(R.drawable.barra_orizzontale_rossa);
			
			return barra;
		}
		
}
