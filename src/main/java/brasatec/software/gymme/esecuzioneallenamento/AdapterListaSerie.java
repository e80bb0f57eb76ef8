/*
 * Lists the series of one exercise during a workout and lets the user edit them in place. Each
 * bound row shows reps, weight, total load, memo, rest and work time. Its buttons run UPDATE
 * statements on ALLENAMENTI_SERIE (and ALLENAMENTI_ESERCIZI) through a writable database opened in
 * the constructor. They then requery the list cursor, so bindView runs again with the stored
 * values. At bind time the row's values are copied into a ContentValues tag, so each click handler
 * acts on the row it belongs to; chiudiDb closes the database helper.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.allenamenti.SuperSet;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.CaricoLavoro;
import brasatec.software.gymme.util.FormattaMinuti;

public class AdapterListaSerie extends CursorAdapter   {

	private LayoutInflater mLayoutInflater;
	/**
	 * Requeried after every write so the list redraws from the database; this is the cursor handed
	 * to the superclass.
	 */
	private Cursor righeAllenamento;
	private GymmeDB sqliteHelper;
	/**
	 * Opened writable once in the constructor and shared by all click handlers; it is closed only
	 * through chiudiDb.
	 */
	private SQLiteDatabase db;
	private Context ctx;
	private FormattaMinuti formattaMinuti;
	private TextView tvInfo3;
	/**
	 * Replaced in the constructor by the exercise passed in. Its multiplier, bar weight, extra
	 * mass, RISORSA and IND_TIPOATTREZZO apply to every row.
	 */
	private Esercizio datiEsercizio = new Esercizio();
	private Opzioni opzioni;
	private Kcal ricalcoloKcal;

	private String umPeso;
	/**
	 * Static, so each new adapter sets them again; they hold resolved colour ints for the not-done
	 * and done states.
	 */
	private static int AZZURRO;
	private static int BIANCO;

	
	public AdapterListaSerie(Context context, Cursor c, Esercizio esercizio, TextView tv) {
		super(context, c);
		mLayoutInflater = LayoutInflater.from(context);
		opzioni = new Opzioni(context);
		ricalcoloKcal = new Kcal(context);
		// Weight label built once: the localized weight word followed by the weight unit from the
		// options, in brackets.
		umPeso = context.getString(R.string.peso) + "(" + opzioni.umPeso() + ")"; 
		righeAllenamento = c;
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();
		ctx = context;
		formattaMinuti = new FormattaMinuti();
		datiEsercizio = esercizio;
		AZZURRO = context.getResources().getColor(R.color.azzurro_standard);
		BIANCO = context.getResources().getColor(R.color.bianco);
		tvInfo3 = tv; // mi serve per aggiornare le kcal attuali dopo che ho cliccato su done
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;
		
		// Any value other than "NORMALI" picks the large-button layout. bindView looks up the same
		// view ids in both layouts, so both must define them.
		if (opzioni.dimensionePulsanti().equals("NORMALI")) {
			v = mLayoutInflater.inflate(R.layout.esecuzione_allenamento_riga, parent, false);
		} else {
			v = mLayoutInflater.inflate(R.layout.esecuzione_allenamento_riga_pgrandi, parent, false);
		}
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

		
		// Values are read once up front. TMP_REC and WORK_TIME are turned into display text by
		// FormattaMinuti, while the others are shown as stored.
		String PRG_SERIE = c.getString(c.getColumnIndex("PRG_SERIE"));
		String NUM_RIP = c.getString(c.getColumnIndex("NUM_RIP"));
		String NUM_RIP_ORI = c.getString(c.getColumnIndex("NUM_RIP_ORI"));
		String PESO_KG = c.getString(c.getColumnIndex("PESO_KG"));
		String IND_VAR = c.getString(c.getColumnIndex("IND_VAR"));
		String TMP_REC = formattaMinuti.formattaMinutiEsecAll(c.getString(c.getColumnIndex("TMP_REC")));
		String fatto = c.getString(c.getColumnIndex("FLG_DONE"));
		String WORK_TIME = FormattaMinuti.formattaWorktime(c.getString(c.getColumnIndex("WORK_TIME")));
		String desEserSuperset = c.getString(c.getColumnIndex("DES_ESER"));

		
		TextView tvSuperset = (TextView) v.findViewById(R.id.tvSuperset);
		// An empty SUPERSET_WNEXT hides the banner. Otherwise it shows the superset label and
		// DES_ESER on a background chosen by SuperSet.sfondoSset from that column value.
		if (c.getString(c.getColumnIndex("SUPERSET_WNEXT")).equals("")) {
			tvSuperset.setVisibility(View.GONE);
		} else {
			tvSuperset.setVisibility(View.VISIBLE);
			tvSuperset.setText(ctx.getString(R.string.superset) + "> " + desEserSuperset);	
			tvSuperset.setBackgroundColor(SuperSet.sfondoSset(c.getString(c.getColumnIndex("SUPERSET_WNEXT")), ctx));
		}
		
		
		// oscuro o mostro la scritta Esaurimento
		TextView tvEsaurimento = (TextView) v.findViewById(R.id.tvEsaurimento);
		// The exhaustion label is shown for any FLG_ESAURIMENTO value other than "0".
		if (c.getString(c.getColumnIndex("FLG_ESAURIMENTO")).equals("0")) {
			tvEsaurimento.setVisibility(View.GONE);
		} else {
			tvEsaurimento.setVisibility(View.VISIBLE);
		}		
		
		// Salvo l'id della serie in questione per avere disponibili informazioni sullo specifico oggetto
		ContentValues datiSeriePerModifiche = new ContentValues();
		// The tag is a snapshot of this row taken at bind time. Handlers read it from the clicked
		// view, so they work on the right record even though the shared cursor has since moved to
		// other rows.
		datiSeriePerModifiche.put("_id", c.getString(c.getColumnIndex("_id")));
		datiSeriePerModifiche.put("_id_esercizio", c.getString(c.getColumnIndex("_id_esercizio")));
		datiSeriePerModifiche.put("_id_scheda", c.getString(c.getColumnIndex("_id_scheda")));
		datiSeriePerModifiche.put("PESO_KG", c.getString(c.getColumnIndex("PESO_KG")));
		datiSeriePerModifiche.put("IND_VAR", c.getString(c.getColumnIndex("IND_VAR")));
		datiSeriePerModifiche.put("NUM_RIP", c.getString(c.getColumnIndex("NUM_RIP")));
		datiSeriePerModifiche.put("FLG_DONE", c.getString(c.getColumnIndex("FLG_DONE")));
		// Serve lo step per modificare i pesi
		datiSeriePerModifiche.put("VAL_PASSO", c.getString(c.getColumnIndex("VAL_PASSO")));
		
		// Inputs for the total load: the weight entered for the series plus the exercise's
		// multiplier, bar weight and additional mass, combined by
		// PesoTotSerie.pesoTotaleSerieConMassa.
		ContentValues cv = new ContentValues();
        cv.put("pesoSegnato", PESO_KG);
        cv.put("moltiplicatore", datiEsercizio.getVAL_MOLT_PESO());
        cv.put("asta", datiEsercizio.getVAL_PESO_ASTA());
        cv.put("massa", datiEsercizio.getVAL_MASSA_AGGIUNTIVA());
		String pesoTot = String.valueOf(PesoTotSerie.pesoTotaleSerieConMassa(cv));
		
		// Numero serie
		TextView etProgressivoSerie = (TextView) v.findViewById(R.id.etProgressivoSerie);
		etProgressivoSerie.setTag(datiSeriePerModifiche);
		// Click sul numero serie: segna o toglie la serie come fatta
		etProgressivoSerie.setText(PRG_SERIE);
		etProgressivoSerie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();			    		
				// Se segnato come fatto lo tolgo
				if (valori.getAsString("FLG_DONE").equals("1")) {
					// Both checks read the snapshot, not the updated row, so only one of them runs
					// per click: "1" becomes 0 here, and "0" becomes 1 below.
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 0 WHERE _id = " + Integer.parseInt(valori.getAsString("_id")));
				}	            		
				// Se non e' segnato come fatto lo segno come fatto
				if (valori.getAsString("FLG_DONE").equals("0")) {
					// Marking a series done also sets the exercise's FLG_DONE to 1. Unmarking a
					// series leaves the exercise flag as it is.
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET FLG_DONE = 1 WHERE _id = " + Integer.parseInt(valori.getAsString("_id")));	
					// Se serie fatta lo segno anche nell'esercizio
					db.execSQL("UPDATE ALLENAMENTI_ESERCIZI SET FLG_DONE = 1 WHERE _id = " + Integer.parseInt(valori.getAsString("_id_esercizio")));	
				}
				// Kcal are recomputed for the whole scheda after the update. requery then redraws
				// every row, which replaces the tags with fresh snapshots.
				tvInfo3.setText(ricalcoloKcal.kcalAttuali(Integer.parseInt(valori.getAsString("_id_scheda"))));
				righeAllenamento.requery();            		
			}
		});
		
		
		// Ripetizioni
		TextView tvRipetizioni = (TextView) v.findViewById(R.id.tvRipetizioni);
		tvRipetizioni.setText(NUM_RIP);

		TextView tvRipOri = (TextView) v.findViewById(R.id.tvRipOri);
		tvRipOri.setText(ctx.getString(R.string.rip_previste) + ":" + NUM_RIP_ORI);

		// Peso
		TextView tvPesoSuggerito = (TextView) v.findViewById(R.id.tvPesoSuggerito);
		tvPesoSuggerito.setText(PESO_KG);

		
		// Peso totale
		TextView tvPesoTot = (TextView) v.findViewById(R.id.tvPesoTot);
		// The total is followed by the workload class that CaricoLavoro derives from the
		// exercise's RISORSA and this total.
		if (pesoTot != null) tvPesoTot.setText("tot:" + pesoTot + " (" + CaricoLavoro.CaricoDiLavoro(datiEsercizio.getRISORSA(), Double.parseDouble(pesoTot), ctx )  + ")");
	
		// Memo
		TextView tvMemo = (TextView) v.findViewById(R.id.tvMemo);
		tvMemo.setText(IND_VAR);

		// Recupero
		TextView tvRecupero = (TextView) v.findViewById(R.id.tvRecupero);
		tvRecupero.setText(TMP_REC);

		TextView tvWorktime = (TextView) v.findViewById(R.id.tvWorktime);
		tvWorktime.setText(WORK_TIME);

		// Label Memo / Rip / Pesp / Rec
		TextView tvRipetizioni_label = (TextView) v.findViewById(R.id.tvRipetizioni_label);
		TextView tvPeso_label = (TextView) v.findViewById(R.id.tvPeso_label);
		tvPeso_label.setText(umPeso);
		TextView tvMemo_label = (TextView) v.findViewById(R.id.tvMemo_label);
		TextView tvRecupero_label = (TextView) v.findViewById(R.id.tvRecupero_label);
		TextView tvWorktime_label = (TextView) v.findViewById(R.id.tvWorktime_label);
		
		// Immagine
		ImageView fattoTrasparente = (ImageView) v.findViewById(R.id.fattoTrasparente);
		// Sfondo della riga
		View bloccoRiga = (View) v.findViewById(R.id.bloccoRiga);

		// Segno o tolgo la spunta 
		if (fatto.equals("0")) {

			// Both states set the same group of views, so a recycled row is fully repainted. Not
			// done uses blue text on the selector background with no overlay. Done uses white text
			// on the dark blue rectangle with the check overlay.
			fattoTrasparente.setImageDrawable(null);
			tvRipetizioni.setTextColor(AZZURRO);
			tvPesoSuggerito.setTextColor(AZZURRO);
			tvMemo.setTextColor(AZZURRO);
			tvRecupero.setTextColor(AZZURRO);
			bloccoRiga.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_serie_riga));
			tvRipetizioni_label.setTextColor(AZZURRO);
			tvPeso_label.setTextColor(AZZURRO);
			tvMemo_label.setTextColor(AZZURRO);
			tvRecupero_label.setTextColor(AZZURRO);
			tvPesoTot.setTextColor(AZZURRO);
			tvRipOri.setTextColor(AZZURRO);
			tvWorktime.setTextColor(AZZURRO);
			tvWorktime_label.setTextColor(AZZURRO);
		} 

		if (fatto.equals("1")) {
			fattoTrasparente.setImageResource(R.drawable.fatto_on_trasp);
			tvRipetizioni.setTextColor(BIANCO);
			tvPesoSuggerito.setTextColor(BIANCO);
			tvMemo.setTextColor(BIANCO);
			tvRecupero.setTextColor(BIANCO);					
			bloccoRiga.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rettangolo_azzurro_scuro));
			tvRipetizioni_label.setTextColor(BIANCO);
			tvPeso_label.setTextColor(BIANCO);
			tvMemo_label.setTextColor(BIANCO);
			tvRecupero_label.setTextColor(BIANCO);
			tvPesoTot.setTextColor(BIANCO);
			tvRipOri.setTextColor(BIANCO);
			tvWorktime.setTextColor(BIANCO);
			tvWorktime_label.setTextColor(BIANCO);
		} 
		
		
		// Pulsante +1 rip.
		Button btPiuRipetizioni = (Button) v.findViewById(R.id.btPiuRipetizioni);
		btPiuRipetizioni.setTag(datiSeriePerModifiche);
		btPiuRipetizioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();			    		
				// For example, NUM_RIP "10" is stored as '11'. Every button edit clears IND_VAR,
				// the suggestion shown as the memo.
				int ripModificate = Integer.parseInt(valori.getAsString("NUM_RIP"));
				ripModificate = ripModificate + 1; 
				db.execSQL("UPDATE ALLENAMENTI_SERIE SET NUM_RIP = '" +  ripModificate + "', IND_VAR = '' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
				righeAllenamento.requery();			    		
			}
		});	

		// Pulsante -1 rip.
		Button btMenoRipetizioni = (Button) v.findViewById(R.id.btMenoRipetizioni);
		btMenoRipetizioni.setTag(datiSeriePerModifiche);
		btMenoRipetizioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();			    		
				// Reps never go below 1: at "2" the click stores '1', and at "1" it does nothing.
				if (Integer.parseInt(valori.getAsString("NUM_RIP"))  > 1) {
					int ripModificate = Integer.parseInt(valori.getAsString("NUM_RIP"));
					ripModificate = ripModificate - 1; 
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET NUM_RIP = '" +  ripModificate + "', IND_VAR = '' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
					righeAllenamento.requery();	
				}
			}
		});	

		// Pulsante + peso (di VAL_PASSO)
		Button btPiuPesoRiga = (Button) v.findViewById(R.id.btPiuPesoRiga);
		btPiuPesoRiga.setTag(datiSeriePerModifiche);
		btPiuPesoRiga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();			    		
				// Adds one step: 20 with a VAL_PASSO of 2.5 stores '22.5'. The double is
				// concatenated, so a whole result is written as, for example, '25.0'.
				double pesoModificato = Double.parseDouble(valori.getAsString("PESO_KG")) + valori.getAsDouble("VAL_PASSO");
				db.execSQL("UPDATE ALLENAMENTI_SERIE SET PESO_KG = '" +  pesoModificato + "', IND_VAR = '' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
				righeAllenamento.requery();			    		
			}
		});	

		// Pulsante - peso (di VAL_PASSO)
		Button btMenoPesoRiga = (Button) v.findViewById(R.id.btMenoPesoRiga);
		btMenoPesoRiga.setTag(datiSeriePerModifiche);
		btMenoPesoRiga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();			    		
				// Posso modificare il peso solo se e' maggiore di zero
				if (Double.parseDouble(valori.getAsString("PESO_KG"))  > 0) {
					// Runs only while the weight is above zero, and clamps at zero. For example,
					// 1.5 minus a step of 2.5 gives -1.0, which is stored as 0.0; after that,
					// further clicks do nothing.
					double pesoModificato = Double.parseDouble(valori.getAsString("PESO_KG")) - valori.getAsDouble("VAL_PASSO");
					if (pesoModificato < 0) pesoModificato = 0;
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET PESO_KG = '" +  pesoModificato + "', IND_VAR = '' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
					righeAllenamento.requery();	
				}
			}

		});	

		// Pulsante suggerimento
		Button btSuggerimentoRiga = (Button) v.findViewById(R.id.btSuggerimentoRiga);
		btSuggerimentoRiga.setTag(datiSeriePerModifiche);
		btSuggerimentoRiga.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ContentValues valori = (ContentValues) view.getTag();			    		
				String suggerimentoPrima = valori.getAsString("IND_VAR");
				String suggerimentoDopo = "";

				// Cycles empty, then "+", then "-", then back to empty. Each test reads the
				// original value, so one click moves one step, and any other value resets to
				// empty.
				if (suggerimentoPrima.equals(""))                 
					suggerimentoDopo = "+";
				if (suggerimentoPrima.equals("+"))
					suggerimentoDopo = "-";
				if (suggerimentoPrima.equals("-"))
					suggerimentoDopo = "";

				db.execSQL("UPDATE ALLENAMENTI_SERIE SET IND_VAR = '" +  suggerimentoDopo + "' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
				righeAllenamento.requery();

			}
		});	
		
		
		// Attrezzo 6: nascondo ripetizioni, pesi e pulsanti
		if (datiEsercizio.getIND_TIPOATTREZZO().equals("6")) {
			
			// For equipment type "6", reps, weights, memo, work time and every edit button are
			// hidden, which leaves only the rest value visible, enlarged to 18 sp.
			tvRipetizioni.setVisibility(View.INVISIBLE);
			tvRipetizioni_label.setVisibility(View.INVISIBLE);
			tvRipOri.setVisibility(View.INVISIBLE);
			tvMemo.setVisibility(View.INVISIBLE);
			tvMemo_label.setVisibility(View.INVISIBLE);
			tvPesoSuggerito.setVisibility(View.INVISIBLE);
			tvPeso_label.setVisibility(View.INVISIBLE);						
			tvPesoTot.setVisibility(View.INVISIBLE);
									
			btPiuPesoRiga.setVisibility(View.INVISIBLE);
			btMenoPesoRiga.setVisibility(View.INVISIBLE);
			btSuggerimentoRiga.setVisibility(View.INVISIBLE);
			btPiuRipetizioni.setVisibility(View.INVISIBLE);
			btMenoRipetizioni.setVisibility(View.INVISIBLE);

			tvRecupero.setTextSize(18);
			tvWorktime.setVisibility(View.INVISIBLE);
			tvWorktime_label.setVisibility(View.INVISIBLE);
		}
		
		
		// Fisso le label in automatico
		if (datiEsercizio.getIND_TIPOATTREZZO().equals("6") && PRG_SERIE.equals("1")) {
			// For type "6", series 1 labels its rest field as a duration and series 2 labels it as
			// rest in minutes; other series keep the layout's label.
			tvRecupero_label.setText(ctx.getString(R.string.durata));
		}
		if (datiEsercizio.getIND_TIPOATTREZZO().equals("6") && PRG_SERIE.equals("2")) {
			tvRecupero_label.setText(ctx.getString(R.string.rec_min));
		}
		
		
	}

	/**
	 * Closes the helper opened in the constructor. Click handlers write through db, so call this
	 * only once the list no longer receives clicks.
	 */
	public void chiudiDb() {
		sqliteHelper.close();
	}

	
}
