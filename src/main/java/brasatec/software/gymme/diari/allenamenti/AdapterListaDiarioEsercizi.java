/*
 * Binds each exercise row of a training diary to a list row. The row shows INOL intensity, a
 * volume bar coloured by size, the series summary, calories, an image or equipment icon, a
 * superset marker and a selection highlight. bindView reads the cursor columns and asks
 * VolumiDurata for the volume of the row's _id. coloreBarra picks the bar drawable for that
 * volume. setIdSelezionato stores the highlighted exercise _id and forces every visible row to
 * rebind, so the highlight moves.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.SuperSet;
import brasatec.software.gymme.anagrafichedibase.Attrezzo;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

public class AdapterListaDiarioEsercizi extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private Context ctx;
	private ImmagineEsercizio imgEsercizio;
	private Opzioni opzioni;
	private Attrezzo attrezzo = new Attrezzo();
	private Typeface fontIcone;
	/**
	 * Holds a row _id, not a list position; -1 highlights nothing until setIdSelezionato is
	 * called.
	 */
	private int idSelezionato = -1;
	private Inol inol;

	public AdapterListaDiarioEsercizi(Context context, Cursor c) {
		super(context, c);
		ctx = context;

		mLayoutInflater = LayoutInflater.from(ctx);

		imgEsercizio = new ImmagineEsercizio(ctx);
		opzioni = new Opzioni(ctx);
		fontIcone = Util.fontIcone(ctx);

		inol = new Inol(ctx);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.diario_esercizi_lista_riga,
				parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

		final int idEser = c.getInt(c.getColumnIndex("_id"));
		String prgDiario = c.getString(c.getColumnIndex("PRG_DIARIO"));
		String prgEser = c.getString(c.getColumnIndex("PRG_ESER"));
		String desEsercizio = c.getString(c.getColumnIndex("DES_ESER"));
		String kcal = c.getString(c.getColumnIndex("KCAL_ESER"));

		// inol
		int inolValore = (int) (c.getDouble(c.getColumnIndex("INOL_ESER")) * 100);

		ProgressBar pbInol = (ProgressBar) v.findViewById(R.id.pbInol);
		TextView tvIntensita = (TextView) v.findViewById(R.id.tvIntensita);

		pbInol.setProgress(0);
		pbInol.setProgress(inolValore);
		tvIntensita.setText(inol.livelloIntensitaDes(inolValore));

		// volume

		ProgressBar pbVolume = (ProgressBar) v.findViewById(R.id.pbVolume);
		// A drawable freshly loaded from resources has empty bounds. Copying the old drawable's
		// bounds onto the new one lets the bar draw at its size without waiting for a new layout.
		Rect limiti = pbVolume.getProgressDrawable().getBounds();
		int volume = VolumiDurata.volumeEserDiario(idEser, context);
		pbVolume.setProgressDrawable(coloreBarra(volume));
		pbVolume.getProgressDrawable().setBounds(limiti);
		pbVolume.setProgress(volume);

		TextView tvVolume = (TextView) v.findViewById(R.id.tvVolume);
		tvVolume.setText(context.getString(R.string.volume) + " >> "
				+ String.valueOf(volume) + " " + opzioni.umPeso());

		TextView numEsercizio = (TextView) v.findViewById(R.id.numEsercizio);
		numEsercizio.setText(prgEser);

		TextView tvDescrizioneEsercizio = (TextView) v
				.findViewById(R.id.tvDescrizioneEsercizio);
		tvDescrizioneEsercizio.setText(desEsercizio);

		TextView tvNumeroSerie = (TextView) v.findViewById(R.id.tvNumeroSerie);
		tvNumeroSerie.setText(Esercizio.desSerieRipDiario(ctx, prgDiario,prgEser));

		TextView tvKcal = (TextView) v.findViewById(R.id.tvKcal);
		if (kcal != null) {
			tvKcal.setText(context.getString(R.string.kcal) + ":" + kcal);
		}

		// Equipment type "6" hides the series/repetition summary while keeping its space in the
		// layout.
		if (c.getString(c.getColumnIndex("IND_TIPOATTREZZO")).equals("6")) {
			tvNumeroSerie.setVisibility(View.INVISIBLE);
		} else {
			tvNumeroSerie.setVisibility(View.VISIBLE);
		}

		// immagine
		Drawable img = imgEsercizio.immagineEsercizio(c.getString(c
				.getColumnIndex("RISORSA")));

		ImageView immagineEsercizio = (ImageView) v.findViewById(R.id.immagine);

		TextView iconaTtf = (TextView) v.findViewById(R.id.iconaTtf);
		iconaTtf.setTypeface(fontIcone);

		// With no image for RISORSA, the font icon for the equipment type takes its place. The
		// image stays INVISIBLE, keeping its space, while the icon is GONE when the image shows.
		if (img == null) {
			iconaTtf.setVisibility(View.VISIBLE);
			immagineEsercizio.setVisibility(View.INVISIBLE);
			iconaTtf.setText(attrezzo.iconaTtf(ctx,
					c.getString(c.getColumnIndex("IND_TIPOATTREZZO"))));
		} else {
			iconaTtf.setVisibility(View.GONE);
			immagineEsercizio.setVisibility(View.VISIBLE);
			immagineEsercizio.setImageDrawable(img);
		}

		View llItem = (View) v.findViewById(R.id.llItem);
		// This is compared on every bind, so the highlight follows the exercise id, not the
		// recycled view.
		if (idSelezionato == idEser) {
			llItem.setBackgroundColor(ctx.getResources().getColor(
					R.color.label_azzurra));
		} else {
			llItem.setBackgroundColor(ctx.getResources().getColor(
					R.color.grigio_chiarissimo));
		}

		TextView tvSuperset = (TextView) v.findViewById(R.id.tvSuperset);

		String sset = c.getString(c.getColumnIndex("SUPERSET_WNEXT"));

		// An empty SUPERSET_WNEXT hides the marker. Otherwise SuperSet.sfondoSset chooses its
		// colour, so exercises linked in a superset share a visible tag. The column must be
		// non-null for equals.
		if (sset.equals("")) {
			tvSuperset.setVisibility(View.GONE);
		} else {
			tvSuperset.setVisibility(View.VISIBLE);
			tvSuperset.setBackgroundColor(SuperSet.sfondoSset(sset, ctx));
		}
	}

	/**
	 * Ranges do not overlap, so exactly one drawable is chosen: below 2000 is light blue,
	 * 2000-4999 green, 5000-7999 yellow, and 8000 or more red. For example, a volume of 6500 gives
	 * yellow.
	 */
	private Drawable coloreBarra(int val) {
		Drawable barra = null;

		if (val < 2000) {
			barra = ctx.getResources().getDrawable(
					R.drawable.barra_orizzontale_azzurra);
		}
		if (val >= 2000 && val < 5000) {
			barra = ctx.getResources().getDrawable(
					R.drawable.barra_orizzontale_verde);
		}
		if (val >= 5000 && val < 8000) {
			barra = ctx.getResources().getDrawable(
					R.drawable.barra_orizzontale_gialla);
		}
		if (val >= 8000) {
			barra = ctx.getResources().getDrawable(
					R.drawable.barra_orizzontale_rossa);
		}

		return barra;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows, so the old row loses its highlight and the
	 * new one gains it.
	 */
	public void setIdSelezionato(int pos) {
		idSelezionato = pos;
		notifyDataSetChanged();
	}

	public int getIdSelezionato() {
		return idSelezionato;
	}

}
