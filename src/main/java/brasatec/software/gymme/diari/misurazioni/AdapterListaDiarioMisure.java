/*
 * Renders rows of the body-measurement diary. It joins the date, the user name in PT mode and an
 * export-state label with one summary line built from the measurements enabled in Opzioni. The
 * length unit is read once in the constructor, and the enabled set is read on every bind.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.Util;

public class AdapterListaDiarioMisure extends CursorAdapter{

	private LayoutInflater mLayoutInflater;
	private Context ctx;
	private Opzioni opzioni;
	private String umLung;


	public AdapterListaDiarioMisure(Context context, Cursor c) {
		super(context, c);
		this.ctx = context;
		mLayoutInflater = LayoutInflater.from(ctx);
		opzioni = new Opzioni(ctx);
		// Cached, so a unit changed in the settings shows only once a new adapter is built.
		umLung = opzioni.umLunghezza();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.diario_misure_lista_riga, parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

		// Every measurement column goes through Util.nullToString before it joins the summary.
		String collo 		= Util.nullToString(c.getString(c.getColumnIndex("COLLO")));
		String petto 		= Util.nullToString(c.getString(c.getColumnIndex("PETTO")));
		String spalle 		= Util.nullToString(c.getString(c.getColumnIndex("SPALLE")));
		String bicCont      = Util.nullToString(c.getString(c.getColumnIndex("BICIPITE_CONT")));
		String bicRil       = Util.nullToString(c.getString(c.getColumnIndex("BICIPITE_RIL")));
		String avambraccio  = Util.nullToString(c.getString(c.getColumnIndex("AVAMBRACCIO")));
		String vita         = Util.nullToString(c.getString(c.getColumnIndex("VITA")));
		String glutei       = Util.nullToString(c.getString(c.getColumnIndex("GLUTEI")));
		String coscia       = Util.nullToString(c.getString(c.getColumnIndex("COSCIA")));
		String polpaccio    = Util.nullToString(c.getString(c.getColumnIndex("POLPACCIO")));
		String data	= c.getString(c.getColumnIndex("DATA"));
		data = DataFormattata.dataLocale(data, ctx);

		String misureCompleto = "";

		String exp = c.getString(c.getColumnIndex("IND_STATO_EXPORT"));

		// Looked up on every row even when PT mode is off.
		String utente   = opzioni.nomeUtente(c.getInt(c.getColumnIndex("_id_utente")));

		TextView nomeUtente = (TextView) v.findViewById(R.id.nomeUtente);
		if (opzioni.ptMode()){
			nomeUtente.setVisibility(View.VISIBLE);
			nomeUtente.setText(utente);
		} else nomeUtente.setVisibility(View.GONE); 


		// Each segment appears only when its option is on, and every segment but the calf one ends
		// in " - ". For example, with only neck and waist on and unit u, the result is "<neck> 38u
		// - <waist> 80u - ".
		if(opzioni.mis_collo())		misureCompleto		+= ctx.getString(R.string.collo) 		+ " " + collo     		+ this.umLung + " - ";
		if(opzioni.mis_petto())		misureCompleto		+= ctx.getString(R.string.petto) 		+ " " + petto     		+ this.umLung + " - ";
		if(opzioni.mis_spalle())	misureCompleto		+= ctx.getString(R.string.spalle) 		+ " " + spalle    		+ this.umLung + " - ";
		if(opzioni.mis_biccont())	misureCompleto		+= ctx.getString(R.string.bicipite_contratto) + " " + bicCont       	+ this.umLung + " - ";
		if(opzioni.mis_bicril())	misureCompleto		+= ctx.getString(R.string.bicipite_rilassato) + " " + bicRil        	+ this.umLung + " - ";
		if(opzioni.mis_avambraccio())misureCompleto		+= ctx.getString(R.string.avambraccio)    + " " + avambraccio   	+ this.umLung + " - ";
		if(opzioni.mis_vita())		misureCompleto		+= ctx.getString(R.string.vita) 		+ " " + vita      		+ this.umLung + " - ";
		if(opzioni.mis_glutei())	misureCompleto		+= ctx.getString(R.string.glutei) 		+ " " + glutei    		+ this.umLung + " - ";
		if(opzioni.mis_coscia())	misureCompleto		+= ctx.getString(R.string.coscia) 		+ " " + coscia    		+ this.umLung + " - ";
		if(opzioni.mis_polpaccio())	misureCompleto 		+= ctx.getString(R.string.polpaccio) 	+ " " + polpaccio 		+ this.umLung;

		TextView tvMisure = (TextView) v.findViewById(R.id.tvMisure);
		tvMisure.setText(misureCompleto);

		TextView tvData = (TextView) v.findViewById(R.id.tvData);

		// A null date leaves the recycled view's previous text in place.
		if(data != null)tvData.setText(data);

		TextView tvEsportato = (TextView) v.findViewById(R.id.tvEsportato);
		// "0" shows green "new", and any other value shows plum "exported".
		if(exp.equals("0")){
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(R.color.label_verde));	
			tvEsportato.setText(R.string.nuovo);
		}else{
			tvEsportato.setBackgroundColor(ctx.getResources().getColor(R.color.label_prugna));	
			tvEsportato.setText(R.string.esportato);
		}
	}
}
