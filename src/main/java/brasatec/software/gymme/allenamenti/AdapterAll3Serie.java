/*
 * Shows each set of one exercise as an editable list row and writes every change back to the
 * database. The weight, repetition and recovery buttons update ALLENAMENTI_SERIE directly, while
 * deletion and the failure flag go through a Serie helper. Each applied change ends with requery
 * on the shared cursor, so the list redraws from the stored values. Tapping a weight stores that
 * row's id and view in fields, then opens a dialog of 100% down to 55% of a maximum. Picking one
 * is converted by arrotondaAlValPasso into a load rounded down to the weight step and saved on
 * that row. Cardio exercises hide the repetition, weight, last-session and failure controls.
 */
package brasatec.software.gymme.allenamenti;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.esecuzioneallenamento.PesoTotSerie;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.CaricoLavoro;
import brasatec.software.gymme.util.FormattaMinuti;
import brasatec.software.gymme.util.Util;

public class AdapterAll3Serie extends CursorAdapter {
	
	private Context ctx;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * The cursor the adapter was built with; every listener calls requery on it after a write, so
	 * the rows rebind with fresh values.
	 */
	public Cursor righeSerie;
	
	private SQLiteDatabase db;
	
	private GymmeDB sqliteHelper;
	
	private FormattaMinuti formattaMinuti;
	
	/**
	 * A new dialog is built each time a weight is tapped; the field lets the percentage listeners
	 * dismiss it after applying a value.
	 */
	private Dialog dialogoPesoPerc;
	
	/**
	 * These fields are shared by all rows, and bindView overwrites them for each row it binds.
	 * tvPeso is reassigned on click, so massimale reads the weight of the row that was tapped.
	 */
	private TextView desSerie, tvPeso, tvMassimale, tv100, tv95, tv90, tv85, tv80, tv75, tv70, tv65, tv60, tv55, tvElimina, tvRecupero, tvRecupero_label;
	
	private Button btPiuPeso, btMenoPeso, btPiuRipetizioni, btMenoRipetizioni, btPiuRecupero, btMenoRecupero, btPiuRecuperoSec, btMenoRecuperoSec;
	
	/**
	 * Set when a weight is tapped and read later by arrotondaAlValPasso, so the dialog's choice is
	 * written to that set.
	 */
	private int idSerieSelezionata;
	
	/**
	 * Weight increment used by the plus/minus weight buttons and as the rounding unit in
	 * arrotondaAlValPasso.
	 */
	private Double valorePassoPeso;
	
	/**
	 * Hold the one-decimal values last shown in the dialog, so a click applies exactly the number
	 * the user saw.
	 */
	private double max100, max95, max90, max85, max80, max75, max70, max65, max60, max55;
	
	private Serie serie;
	
	private Esercizio esercizio = new Esercizio();
	
	private Opzioni opzioni;
	
	public AdapterAll3Serie (Context context, Cursor c, Esercizio eser, TextView des) {
		super(context, c);
		ctx = context;
		mLayoutInflater = LayoutInflater.from(context);
		righeSerie = c;
		formattaMinuti = new FormattaMinuti();
		// VAL_PASSO is read from the row the cursor is on when passed in. An empty cursor gives a
		// step of 0.0.
		if (c.getCount() > 0) {
			valorePassoPeso = Double.parseDouble(c.getString(c.getColumnIndex("VAL_PASSO")));
		}
		else {
			valorePassoPeso = 0.0;
		}
		sqliteHelper = new GymmeDB(ctx);
		// This writable database runs every UPDATE issued by the row buttons and by
		// arrotondaAlValPasso, and the query in massimale.
		db = sqliteHelper.getWritableDatabase();
		serie = new Serie(ctx);
		esercizio = eser;
		// Summary view owned by the caller; it is refreshed with Esercizio.desSerieRip whenever
		// repetitions change or a set is deleted.
		desSerie = des;
		opzioni = new Opzioni(ctx);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The icon font is set once when the row is inflated; recycled rows keep it, so bindView
		// does not set it again.
		View v = mLayoutInflater.inflate(R.layout.all3serie_riga, parent, false);
		tvElimina = (TextView) v.findViewById(R.id.tvElimina);
		tvElimina.setTypeface(Util.fontIcone(ctx));
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		// Captured as final so the listeners can refresh the summary for this exercise.
		final int idEser = c.getInt(c.getColumnIndex("_id_esercizio"));
		String progressivoSerie = c.getString(c.getColumnIndex("PRG_SERIE"));
		final String ripetizioni_ori = c.getString(c.getColumnIndex("NUM_RIP_ORI"));
		String ripetizioni_ultima_sessione = c.getString(c.getColumnIndex("NUM_RIP"));
		final String peso = c.getString(c.getColumnIndex("PESO_KG"));
		final String recupero = formattaMinuti.formattaMinutiSerie(c.getString(c.getColumnIndex("TMP_REC")));
		
		// Determino il peso totale della serie
		ContentValues cv = new ContentValues();
		// Weight, multiplier, bar and extra mass are passed to PesoTotSerie to get the set's
		// total, which also feeds the workload percentage below.
		cv.put("pesoSegnato", peso);
		cv.put("moltiplicatore", esercizio.getVAL_MOLT_PESO());
		cv.put("asta", esercizio.getVAL_PESO_ASTA());
		cv.put("massa", esercizio.getVAL_MASSA_AGGIUNTIVA());
		String pesoTot = PesoTotSerie.CalcolaPesoTotaleSerie(cv);
		TextView tvPesoTotale = (TextView) v.findViewById(R.id.tvPesoTotale);
		tvPesoTotale.setText("tot:" + pesoTot);
		// Carico di lavoro in percentuale
		TextView tvCaricoPerc = (TextView) v.findViewById(R.id.tvCaricoPerc);
		tvCaricoPerc.setText(CaricoLavoro.CaricoDiLavoro(esercizio.getRISORSA(), Double.parseDouble(pesoTot), ctx));
		// Snapshot of this row's columns, set as the tag of every control in the row. Listeners
		// read it instead of the cursor, whose position moves as other rows bind. Each requery
		// rebinds the rows, so the snapshot is taken again.
		ContentValues datiSeriePerModifiche = new ContentValues();
		datiSeriePerModifiche.put("_id", c.getString(c.getColumnIndex("_id")));
		datiSeriePerModifiche.put("_id_esercizio", c.getString(c.getColumnIndex("_id_esercizio")));
		datiSeriePerModifiche.put("NUM_RIP", c.getString(c.getColumnIndex("NUM_RIP")));
		datiSeriePerModifiche.put("NUM_RIP_ORI", c.getString(c.getColumnIndex("NUM_RIP_ORI")));
		datiSeriePerModifiche.put("TMP_REC", c.getString(c.getColumnIndex("TMP_REC")));
		datiSeriePerModifiche.put("PESO_KG", c.getString(c.getColumnIndex("PESO_KG")));
		datiSeriePerModifiche.put("FLG_ESAURIMENTO", c.getString(c.getColumnIndex("FLG_ESAURIMENTO")));
		tvPeso = (TextView) v.findViewById(R.id.tvPeso);
		tvPeso.setTag(datiSeriePerModifiche);
		tvPeso.setText(peso);
		tvPeso.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// The row id and the tapped view are stored before the dialog opens, because the
				// dialog's listeners act on these fields later.
				idSerieSelezionata = Integer.parseInt(valori.getAsString("_id"));
				tvPeso = (TextView) view;
				percentualiPeso();
			}
		});
		((TextView) v.findViewById(R.id.etProgressivoSerie)).setText(progressivoSerie);
		TextView tvRipetizioni = (TextView) v.findViewById(R.id.tvRipetizioni);
		tvRipetizioni.setText(ripetizioni_ori);
		TextView tvRipUltimaSessione = (TextView) v.findViewById(R.id.tvRipUltimaSessione);
		// The large figure is the planned NUM_RIP_ORI, and this line shows NUM_RIP from the last
		// session.
		tvRipUltimaSessione.setText(ctx.getString(R.string.ultima_volta) + ":" + ripetizioni_ultima_sessione);
		tvRecupero = (TextView) v.findViewById(R.id.tvRecupero);
		tvRecupero.setText(recupero);
		tvRecupero_label = (TextView) v.findViewById(R.id.tvRecupero_label);
		// For cardio, set 1 is labelled as duration and set 2 as recovery time.
		if (esercizio.cardio() && progressivoSerie.equals("1")) {
			tvRecupero_label.setText(ctx.getString(R.string.durata));
		}
		if (esercizio.cardio() && progressivoSerie.equals("2")) {
			tvRecupero_label.setText(ctx.getString(R.string.tempo_recupero_minuti));
		}
		TextView tvPeso_label = (TextView) v.findViewById(R.id.tvPeso_label);
		tvPeso_label.setText(ctx.getString(R.string.peso) + " (" + opzioni.umPeso() + ")");
		// Pulsante "incremento ripetizioni" non visibile se cardio
		btPiuRipetizioni = (Button) v.findViewById(R.id.btPiuRipetizioni);
		btPiuRipetizioni.setTag(datiSeriePerModifiche);
		btPiuRipetizioni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// Both the planned and the last-session repetitions are set to the new count. The
				// summary text is then rebuilt from the database.
				int ripModificate = Integer.parseInt(valori.getAsString("NUM_RIP_ORI")) + 1;
				db.execSQL("UPDATE ALLENAMENTI_SERIE SET NUM_RIP_ORI = '" + ripModificate + "', NUM_RIP = '" + ripModificate + "' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
				righeSerie.requery();
				desSerie.setText(Esercizio.desSerieRip(ctx, idEser));
			}
		});
		// Pulsante "decremento ripetizioni" non visibile se cardio
		btMenoRipetizioni = (Button) v.findViewById(R.id.btMenoRipetizioni);
		btMenoRipetizioni.setTag(datiSeriePerModifiche);
		btMenoRipetizioni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				int ripModificate = Integer.parseInt(valori.getAsString("NUM_RIP_ORI"));
				// Keeps at least one repetition: with 1 nothing is written, and with 8 both
				// columns become 7.
				if (ripModificate > 1) {
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET NUM_RIP_ORI = '" + (ripModificate - 1) + "', NUM_RIP = '" + (ripModificate - 1) + "' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
					righeSerie.requery();
					desSerie.setText(Esercizio.desSerieRip(ctx, idEser));
				}
			}
		});
		// Pulsante "incremento recupero"
		btPiuRecupero = (Button) v.findViewById(R.id.btPiuRecupero);
		btPiuRecupero.setTag(datiSeriePerModifiche);
		btPiuRecupero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// Limite superiore del recupero
				if (Double.parseDouble(valori.getAsString("TMP_REC")) < 3540 ) {
					// The limit is checked on the current value, before the larger step from
					// Opzioni is added.
					double tmpModificato = Double.parseDouble(valori.getAsString("TMP_REC")) + opzioni.variazMaggioreTempi();
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = '" + tmpModificato + "' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
					righeSerie.requery();
				}
			}
		});
		// Pulsante "decremento recupero"
		btMenoRecupero = (Button) v.findViewById(R.id.btMenoRecupero);
		btMenoRecupero.setTag(datiSeriePerModifiche);
		btMenoRecupero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				double tmpModificato;
				// Clamps at zero: 20 with a step of 30 gives 0. Unlike the seconds button, this
				// one writes to the database in both cases.
				if ( Double.parseDouble(valori.getAsString("TMP_REC")) >= opzioni.variazMaggioreTempi() ) {
					tmpModificato = Double.parseDouble(valori.getAsString("TMP_REC")) - opzioni.variazMaggioreTempi();
				}
				else {
					tmpModificato = 0;
				}
				db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = '" + tmpModificato + "' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
				righeSerie.requery();
			}
		});
		// Pulsante "incremento recupero secondi"
		btPiuRecuperoSec = (Button) v.findViewById(R.id.btPiuRecuperoSec);
		btPiuRecuperoSec.setTag(datiSeriePerModifiche);
		btPiuRecuperoSec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// Limite superiore del recupero
				if (Double.parseDouble(valori.getAsString("TMP_REC")) < 3540 ) {
					double tmpModificato = Double.parseDouble(valori.getAsString("TMP_REC")) + opzioni.variazMinoreTempi();
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = '" + tmpModificato + "' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
					righeSerie.requery();
				}
			}
		});
		// Pulsante "decremento recupero secondi"
		btMenoRecuperoSec = (Button) v.findViewById(R.id.btMenoRecuperoSec);
		btMenoRecuperoSec.setTag(datiSeriePerModifiche);
		btMenoRecuperoSec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// With less than one smaller step left, the click does nothing and nothing is
				// written.
				if ( Double.parseDouble(valori.getAsString("TMP_REC")) >= opzioni.variazMinoreTempi() ) {
					double tmpModificato = Double.parseDouble(valori.getAsString("TMP_REC")) - opzioni.variazMinoreTempi();
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET TMP_REC = '" + tmpModificato + "' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
					righeSerie.requery();
				}
			}
		});
		// Pulsante "incremento peso"
		btPiuPeso = (Button) v.findViewById(R.id.btPiuPeso);
		btPiuPeso.setTag(datiSeriePerModifiche);
		btPiuPeso.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// Adds one VAL_PASSO step and clears IND_VAR in the same UPDATE, as the decrement
				// does.
				double pesoModificato = Double.parseDouble(valori.getAsString("PESO_KG")) + valorePassoPeso;
				db.execSQL("UPDATE ALLENAMENTI_SERIE SET PESO_KG = '" + pesoModificato + "', IND_VAR = '' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));
				righeSerie.requery();
			}
		});
		// Pulsante "decremento peso"
		btMenoPeso = (Button) v.findViewById(R.id.btMenoPeso);
		btMenoPeso.setTag(datiSeriePerModifiche);
		btMenoPeso.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// The step is subtracted only while the current weight is above zero.
				if ( Double.parseDouble(valori.getAsString("PESO_KG")) > 0 ) {
					double pesoModificato = Double.parseDouble(valori.getAsString("PESO_KG")) - valorePassoPeso;
					db.execSQL("UPDATE ALLENAMENTI_SERIE SET PESO_KG = '" + pesoModificato + "', IND_VAR = '' WHERE _id =" + Integer.parseInt(valori.getAsString("_id")));	
					righeSerie.requery();
				}
			}
		});
		
		tvElimina = (TextView) v.findViewById(R.id.tvElimina);
		tvElimina.setTag(datiSeriePerModifiche);
		tvElimina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// Deletion is refused with a toast when serie.unicaSerie reports the exercise's
				// only set, or for any cardio exercise. Otherwise the set is removed and the
				// summary and list are refreshed.
				if (serie.unicaSerie(Integer.parseInt(valori.getAsString("_id_esercizio"))) || esercizio.cardio()) {
					Toast.makeText(ctx, ctx.getString(R.string.serie_unica), Toast.LENGTH_SHORT).show();
				}
				else {
					serie.elimina(Integer.parseInt(valori.getAsString("_id")));
					desSerie.setText(Esercizio.desSerieRip(ctx, idEser));
					righeSerie.requery();
					Toast.makeText(ctx, ctx.getString(R.string.serie_eliminata), Toast.LENGTH_SHORT).show();
				}
			}
		});
		TextView tvRipetizioni_label = (TextView) v.findViewById(R.id.tvRipetizioni_label);
		TextView tvEsaurimento = (TextView) v.findViewById(R.id.tvEsaurimento);
		tvEsaurimento.setTag(datiSeriePerModifiche);
		tvEsaurimento.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContentValues valori = (ContentValues) view.getTag();
				// The current flag is passed to serie.invertiEsaurimento together with the row id.
				// The list is then requeried to show the new state.
				String s = valori.getAsString("FLG_ESAURIMENTO");
				serie.invertiEsaurimento(Integer.parseInt(valori.getAsString("_id")), s);
				righeSerie.requery();
			}
		});
		CheckBox cbEsaurimento = (CheckBox) v.findViewById(R.id.cbEsaurimento);
		String esaurimento = c.getString(c.getColumnIndex("FLG_ESAURIMENTO"));
		// A flag of "0" shows grey text and an unchecked box. Any other value shows the dark
		// orange style with the box checked.
		if (esaurimento.equals("0")) {
			tvEsaurimento.setTextColor(ctx.getResources().getColor(R.color.grigio_label_grafico));
			tvEsaurimento.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pulsante_funzione_trasparente));
			cbEsaurimento.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pulsante_funzione_trasparente));
			cbEsaurimento.setChecked(false);
		}
		else {
			tvEsaurimento.setTextColor(ctx.getResources().getColor(R.color.bianco));
			tvEsaurimento.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pulsante_funzione_arancio_scuro));
			cbEsaurimento.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pulsante_funzione_arancio_scuro));
			cbEsaurimento.setChecked(true);
		}
		
		// Gestione dei cambiamenti in funzione del tipo di esercizio
		
		if (esercizio.cardio()) {
			// Rendi invisibili i pulsanti "incremento ripetizioni" e "decremento ripetizioni"
			btPiuRipetizioni.setVisibility(View.INVISIBLE);
			tvRipetizioni.setVisibility(View.INVISIBLE);
			tvRipetizioni_label.setVisibility(View.INVISIBLE);
			btMenoRipetizioni.setVisibility(View.INVISIBLE);
			
			// Rendi invisibili i pulsanti "incremento peso" e "decremento peso"
			btPiuPeso.setVisibility(View.INVISIBLE);
			tvPeso_label.setVisibility(View.INVISIBLE);
			tvPeso.setVisibility(View.INVISIBLE);
			btMenoPeso.setVisibility(View.INVISIBLE);
			
			// Rendi invisibili la label e il valore "ultima volta"
			tvRipUltimaSessione.setVisibility(View.INVISIBLE);
			
			// Rendi invisibile l'esaurimento
			tvEsaurimento.setVisibility(View.INVISIBLE);
			cbEsaurimento.setVisibility(View.INVISIBLE);
		}
		else {
			// Rows are recycled, so a non-cardio row must explicitly restore the controls a
			// previous cardio bind may have hidden.
			btPiuRipetizioni.setVisibility(View.VISIBLE);
			tvRipetizioni.setVisibility(View.VISIBLE);
			tvRipetizioni_label.setVisibility(View.VISIBLE);
			btMenoRipetizioni.setVisibility(View.VISIBLE);
			
			btPiuPeso.setVisibility(View.VISIBLE);
			tvPeso_label.setVisibility(View.VISIBLE);
			tvPeso.setVisibility(View.VISIBLE);
			btMenoPeso.setVisibility(View.VISIBLE);
			
			// Rendi visibili la label e il valore "ultima volta"
			tvRipUltimaSessione.setVisibility(View.VISIBLE);
			
			// Rendi visibile l'esaurimento
			tvEsaurimento.setVisibility(View.VISIBLE);
			cbEsaurimento.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void percentualiPeso() {
		dialogoPesoPerc = new Dialog(ctx);
		dialogoPesoPerc.setContentView(R.layout.dialogo_percentuali_peso);
		dialogoPesoPerc.setTitle(ctx.getString(R.string.perc_massimale));
		
		tvMassimale = (TextView) dialogoPesoPerc.findViewById(R.id.tvMassimale);
		// The maximum field starts from massimale(); valorizzaMassimali then fills the percentage
		// rows from it.
		tvMassimale.setText(massimale());
		
		tv100 = (TextView) dialogoPesoPerc.findViewById(R.id.tv100);
		tv95 = (TextView) dialogoPesoPerc.findViewById(R.id.tv95);
		tv90 = (TextView) dialogoPesoPerc.findViewById(R.id.tv90);
		tv85 = (TextView) dialogoPesoPerc.findViewById(R.id.tv85);
		tv80 = (TextView) dialogoPesoPerc.findViewById(R.id.tv80);
		tv75 = (TextView) dialogoPesoPerc.findViewById(R.id.tv75);
		tv70 = (TextView) dialogoPesoPerc.findViewById(R.id.tv70);
		tv65 = (TextView) dialogoPesoPerc.findViewById(R.id.tv65);
		tv60 = (TextView) dialogoPesoPerc.findViewById(R.id.tv60);
		tv55 = (TextView) dialogoPesoPerc.findViewById(R.id.tv55);
		
		valorizzaMassimali();
		
		Button btCalcola = (Button) dialogoPesoPerc.findViewById(R.id.btCalcola);
		// Recomputes the percentages from whatever is now in the maximum field.
		btCalcola.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				valorizzaMassimali();
			}
		});
				
		// A percentage view with text applies its stored value and closes the dialog. The view's
		// tag, set in the layout, is passed as the repetition count.
		tv100.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv100.getText().equals("")) {
					arrotondaAlValPasso(max100, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv95.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv95.getText().equals("")) {
					arrotondaAlValPasso(max95, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv90.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv95.getText().equals("")) {
					arrotondaAlValPasso(max90, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv85.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv85.getText().equals("")) {
					arrotondaAlValPasso(max85, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv80.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv80.getText().equals("")) {
					arrotondaAlValPasso(max80, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv75.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv75.getText().equals("")) {
					arrotondaAlValPasso(max75, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv70.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv70.getText().equals("")) {
					arrotondaAlValPasso(max70, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv65.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv65.getText().equals("")) {
					arrotondaAlValPasso(max65, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv60.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv60.getText().equals("")) {
					arrotondaAlValPasso(max60, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		tv55.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!tv55.getText().equals("")) {
					arrotondaAlValPasso(max55, (String) view.getTag());
					dialogoPesoPerc.dismiss();
				}
			}
		});
		dialogoPesoPerc.show();
	}
	
	private void valorizzaMassimali() {
		// Nothing is filled unless the maximum is positive, so a zero maximum leaves the
		// percentage rows empty.
		double max = Util.nullDoubleToZero(tvMassimale.getText().toString());
		if (max > 0) {
			tv100.setText(arrotondaPesoPerc(max) + " " + opzioni.umPeso());
			// Each value is formatted to one decimal and parsed back, so max100…max55 match the
			// text: a maximum of 100 gives 95.0 down to 55.0.
			max100 = Double.parseDouble(arrotondaPesoPerc(max));
			tv95.setText(arrotondaPesoPerc(max * 0.95) + " " + opzioni.umPeso());
			max95 = Double.parseDouble(arrotondaPesoPerc(max * 0.95));
			tv90.setText(arrotondaPesoPerc(max * 0.90) + " " + opzioni.umPeso());
			max90 = Double.parseDouble(arrotondaPesoPerc(max * 0.90));
			tv85.setText(arrotondaPesoPerc(max * 0.85) + " " + opzioni.umPeso());
			max85 = Double.parseDouble(arrotondaPesoPerc(max * 0.85));
			tv80.setText(arrotondaPesoPerc(max * 0.80) + " " + opzioni.umPeso());
			max80 = Double.parseDouble(arrotondaPesoPerc(max * 0.80));
			tv75.setText(arrotondaPesoPerc(max * 0.75) + " " + opzioni.umPeso());
			max75 = Double.parseDouble(arrotondaPesoPerc(max * 0.75));
			tv70.setText(arrotondaPesoPerc(max * 0.70) + " " + opzioni.umPeso());
			max70 = Double.parseDouble(arrotondaPesoPerc(max * 0.70));
			tv65.setText(arrotondaPesoPerc(max * 0.65) + " " + opzioni.umPeso());
			max65 = Double.parseDouble(arrotondaPesoPerc(max * 0.65));
			tv60.setText(arrotondaPesoPerc(max * 0.60) + " " + opzioni.umPeso());
			max60 = Double.parseDouble(arrotondaPesoPerc(max * 0.60));
			tv55.setText(arrotondaPesoPerc(max * 0.55) + " " + opzioni.umPeso());
			max55 = Double.parseDouble(arrotondaPesoPerc(max * 0.55));
		}
	}
	
	private String massimale() {
		String massimale = "0";
		// Looks up the highest MASSIMALE_CALC recorded for this exercise's RISORSA, taking the
		// most recent DATA on ties.
		Cursor performance = db.rawQuery("SELECT * FROM MASSIMALI_DIARIO WHERE RISORSA = ? AND MASSIMALE_CALC > 0 ORDER BY MASSIMALE_CALC DESC, DATA DESC LIMIT 1",
				new String[] { String.valueOf(esercizio.getRISORSA()) });
		// Imposta il massimale al valore ultimo della serie ...
		if (Double.parseDouble(tvPeso.getText().toString()) > 0) {
			// The tapped row's weight is the fallback when it is positive; otherwise the result
			// stays "0".
			massimale = tvPeso.getText().toString();
		}
		// ... poi prendi il massimale memorizzato più alto, se presente
		if (performance.getCount() > 0) {
			// A stored record replaces the fallback, because this check runs second; its MASSIMALE
			// column is returned.
			performance.moveToFirst();
			massimale = String.valueOf(performance.getDouble(performance.getColumnIndex("MASSIMALE")));
		}
		performance.close();
		return massimale;
	}
	
	/**
	 * Arrotonda il peso al valore di passo inferiore e ne imposta il valore nella serie selezionata
	 * @param peso peso totale scelto
	 * @param nRip numero di ripetizioni possibili
	 */
	private void arrotondaAlValPasso(double peso, String nRip) {
		// Removes the extra mass and the bar, then divides by the multiplier to get the value
		// stored in PESO_KG. Example: 82.5 total, 0 extra, 20 bar, multiplier 2 gives 31.25.
		double d = (peso - Double.parseDouble(esercizio.getVAL_MASSA_AGGIUNTIVA()) - Double.parseDouble(esercizio.getVAL_PESO_ASTA())) / Double.parseDouble(esercizio.getVAL_MOLT_PESO());
		// Rounds down to a whole number of steps: 31.25 with a step of 2.5 leaves 1.25, giving 2.5
		// × 12 = 30.
		if (d % valorePassoPeso > 0) {
			d = valorePassoPeso * ((d - (d % valorePassoPeso)) / valorePassoPeso);	
		}
		// NUM_RIP is changed only when the chosen view carries a non-empty repetition tag; the
		// weight is written in every case.
		if (!nRip.equals("")) {
			db.execSQL("UPDATE ALLENAMENTI_SERIE SET NUM_RIP = '" + nRip + "' WHERE _id =" + idSerieSelezionata);
		}
		db.execSQL("UPDATE ALLENAMENTI_SERIE SET PESO_KG = '" + d + "', IND_VAR = '' WHERE _id =" + idSerieSelezionata);
		righeSerie.requery();
	}
	
	private String arrotondaPesoPerc(double pesoDaArrotondare) {
		// Locale.ENGLISH keeps '.' as the decimal separator, which Double.parseDouble needs when
		// the text is read back.
		return String.format(Locale.ENGLISH, "%.1f", pesoDaArrotondare);
	}
	
	public void chiudiDb() {
		// Delegates to the Serie helper's chiudiDb.
		serie.chiudiDb();
	}

}
