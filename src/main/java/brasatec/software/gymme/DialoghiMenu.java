/*
 * Builds three menu dialogs (diaries and statistics, new workout, and charts) and opens the chosen
 * screen when a row is tapped. Each public method inflates its layout and puts the icon font on
 * the icon text views. It then wires every row so that a tap first dismisses the dialog and then
 * calls a private helper that starts an explicit Intent. The dialogs are returned unshown, so the
 * caller must call show(). menuDiariStat and menuNuovoAll store the passed database in a field
 * that the label-counting helpers read, and the wizard and builder paths fill one shared
 * AllenamentoDTO before handing it to the next screen.
 */
package brasatec.software.gymme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import brasatec.software.gymme.allenamenti.AllenamentiOfflineHelper;
import brasatec.software.gymme.allenamenti.AllenamentiOfflineLista;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.AllenamentoEdit;
import brasatec.software.gymme.builder.WobTestata;
import brasatec.software.gymme.diari.allenamenti.DiarioAllenamentiCompleto;
import brasatec.software.gymme.diari.attivita.DiarioAttivitaLista;
import brasatec.software.gymme.diari.intensita.DiarioIntensitaCompleto;
import brasatec.software.gymme.diari.misurazioni.DiarioMassaGrassaLista;
import brasatec.software.gymme.diari.misurazioni.DiarioMisureLista;
import brasatec.software.gymme.diari.misurazioni.DiarioPesoLista;
import brasatec.software.gymme.diari.prestazioni.MiglioriRisultati;
import brasatec.software.gymme.generatore.GeneratoreAllenamento;
import brasatec.software.gymme.grafici.GraficiEserciziMenu;
import brasatec.software.gymme.grafici.GraficiGruppiMenu;
import brasatec.software.gymme.grafici.GraficiMisureMenu;
import brasatec.software.gymme.grafici.GraficiSessioniMenu;
import brasatec.software.gymme.util.Util;

public class DialoghiMenu {

	/**
	 * Used to build dialogs, load strings and fonts, and start every activity; Android refuses
	 * startActivity from a non-Activity context unless FLAG_ACTIVITY_NEW_TASK is set, and no flag
	 * is set here, so an Activity is expected.
	 */
	private Context ctx;
	/**
	 * Set by menuDiariStat and menuNuovoAll, not by the constructor; the eti* label helpers query
	 * it, so they can only run after one of those calls has stored a database.
	 */
	private SQLiteDatabase db;
	/**
	 * One workout header object reused by every creaConWizard and creaConBuilder call;
	 * creaDatiTestata overwrites its fields each time instead of making a new object.
	 */
	private AllenamentoDTO all;
	
	/**
	 * Only apriPlicometria consults this licence check.
	 */
	private Licenza licenza = new Licenza();
	
	public DialoghiMenu(Context ctx) {
		this.ctx = ctx;
	    all = new AllenamentoDTO();
	}

	/**
	 * The five diary rows show record counts read from db while the dialog is being built, so the
	 * counts are a snapshot and do not refresh while the dialog stays open.
	 */
	public Dialog menuDiariStat(SQLiteDatabase db) {
		final Dialog dialog = new Dialog(ctx);

		// Must be stored before the eti* calls below, which read this field rather than the
		// parameter.
		this.db = db;
		
		// The no-title request has to come before setContentView, as Android requires; the window
		// then gets the animDialogoDaDx animation style.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.animDialogoDaDx;
		dialog.setContentView(R.layout.menu_diari_stat);

        LinearLayout llDiariAllenamenti = (LinearLayout) dialog.findViewById(R.id.llDiariAllenamenti);
    	TextView tvDiariAllenamenti_label = (TextView) dialog.findViewById(R.id.tvDiariAllenamenti_label);
        TextView tvDiariAllenamenti = (TextView) dialog.findViewById(R.id.tvDiariAllenamenti);
        // Only the icon text views get the icon font so their glyphs draw as icons; the label
        // views keep the default font.
        tvDiariAllenamenti.setTypeface(Util.fontIcone(ctx));
        
        LinearLayout llDiariPeso = (LinearLayout) dialog.findViewById(R.id.llDiariPeso);
    	TextView tvDiariPeso_label = (TextView) dialog.findViewById(R.id.tvDiariPeso_label);
        TextView tvDiariPeso = (TextView) dialog.findViewById(R.id.tvDiariPeso);
        tvDiariPeso.setTypeface(Util.fontIcone(ctx));
        
        LinearLayout llMisurazioni = (LinearLayout) dialog.findViewById(R.id.llMisurazioni);
    	TextView tvMisurazioni_label = (TextView) dialog.findViewById(R.id.tvMisurazioni_label);
        TextView tvMisurazioni = (TextView) dialog.findViewById(R.id.tvMisurazioni);
        tvMisurazioni.setTypeface(Util.fontIcone(ctx));

        LinearLayout llMassaGrassa = (LinearLayout) dialog.findViewById(R.id.llMassaGrassa);
    	TextView tvMassaGrassa_label = (TextView) dialog.findViewById(R.id.tvMassaGrassa_label);
        TextView tvMassaGrassa = (TextView) dialog.findViewById(R.id.tvMassaGrassa);
        tvMassaGrassa.setTypeface(Util.fontIcone(ctx));
        
        LinearLayout llAttivita = (LinearLayout) dialog.findViewById(R.id.llAttivita);
    	TextView tvAttivita_label = (TextView) dialog.findViewById(R.id.tvAttivita_label);
        TextView tvAttivita = (TextView) dialog.findViewById(R.id.tvAttivita);
        tvAttivita.setTypeface(Util.fontIcone(ctx));

        // The intensity and best-results rows have no label view, so they show no count.
        LinearLayout llAnalisiGruppi = (LinearLayout) dialog.findViewById(R.id.llAnalisiGruppi);
        TextView tvAnalisiGruppi = (TextView) dialog.findViewById(R.id.tvAnalisiGruppi);
        tvAnalisiGruppi.setTypeface(Util.fontIcone(ctx));

        LinearLayout llRisultati = (LinearLayout) dialog.findViewById(R.id.llRisultati);
        TextView tvRisultati = (TextView) dialog.findViewById(R.id.tvRisultati);
        tvRisultati.setTypeface(Util.fontIcone(ctx));
        
		// Each label is the localized name followed by the table's row count, e.g. 12 rows in
		// DIARIO_SCHEDA give the diari_allenamenti string plus " (12)".
		tvDiariAllenamenti_label.setText(etiDiariAllenamento());
		tvDiariPeso_label.setText(etiDiariPeso());
		tvMisurazioni_label.setText(etiMisurazioni());
		tvMassaGrassa_label.setText(etiPliche());
		tvAttivita_label.setText(etiAttivita());
        
		// Every row listener dismisses the menu before opening the screen, so the menu is gone
		// when the user comes back.
		llDiariAllenamenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            	apriDiariAllenamenti();
            }
       });
        
		llDiariPeso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            	apriDiariPesoCorporeo();
            }
       });

		llMisurazioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	apriDiariMisure();
            }
       });

		llMassaGrassa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	apriPlicometria();
            }
       });

		llAttivita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	apriAttivita();
            }
       });

		llAnalisiGruppi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	apriIntensita();
            }
       });

		llRisultati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	apriMiglioriRisultati();
            }
       });
		
		return dialog;
	}
	
	/**
	 * Unlike the weight, measurement and body-fat diaries, this screen and the intensity, activity
	 * and best-results screens get no idUtente extra.
	 */
	private void apriDiariAllenamenti() {
		Intent i = new Intent(ctx, DiarioAllenamentiCompleto.class);
        ctx.startActivity(i);
	}
	
	private void apriDiariMisure() {
		Intent i = new Intent(ctx, DiarioMisureLista.class);
		// idUtente is sent as the int 0; the receiving screen must read it as an int under this
		// same key.
		i.putExtra("idUtente", 0);
        ctx.startActivity(i);
	}
	
	private void apriDiariPesoCorporeo() {
		Intent i = new Intent(ctx, DiarioPesoLista.class);
		i.putExtra("idUtente", 0);
        ctx.startActivity(i);
	}
	
	private void apriIntensita() {
		Intent i = new Intent(ctx, DiarioIntensitaCompleto.class);
        ctx.startActivity(i);
	}
	
	private void apriPlicometria() {
		// When licenza.getGYMME_FREE() returns true, only the pro-version notice from
		// licenza.dialogoPro is shown and the body-fat diary is not opened.
		if (licenza.getGYMME_FREE()) licenza.dialogoPro(ctx, ctx.getString(R.string.licenza_funzione_dispo_in_pro)).show();
		else {
			Intent i = new Intent(ctx, DiarioMassaGrassaLista.class);
			i.putExtra("idUtente", 0);
	        ctx.startActivity(i);
		}
	}
	
	private void apriAttivita() {
		Intent i = new Intent(ctx, DiarioAttivitaLista.class);
        ctx.startActivity(i);
	}
	
	private void apriMiglioriRisultati() {
		Intent i = new Intent(ctx, MiglioriRisultati.class);
		ctx.startActivity(i);
	}
	
	/**
	 * Counts rows by selecting the whole DIARIO_SCHEDA table and reading the cursor size, closing
	 * the cursor before building the label; an empty table gives " (0)". The four helpers below
	 * repeat this pattern on their own tables.
	 */
	private String etiDiariAllenamento() {
		int numeroDiari = 0;
		Cursor diari = db.rawQuery("SELECT * FROM DIARIO_SCHEDA", null);
		numeroDiari = diari.getCount();
		diari.close();
		return new StringBuilder(String.valueOf(ctx.getString(R.string.diari_allenamenti))).append(" (").append(String.valueOf(numeroDiari)).append(")").toString();
	}

	private String etiDiariPeso() {
		int numeroDiariPeso = 0;
		// DIARIO_PESO is also the table DialogoConfermaElaborazione inserts into, so a saved
		// weight raises this count the next time the menu is built.
		Cursor diariPeso = db.rawQuery("SELECT * FROM DIARIO_PESO", null);
		numeroDiariPeso = diariPeso.getCount();
		diariPeso.close();
		return new StringBuilder(String.valueOf(ctx.getString(R.string.peso_corporeo))).append(" (").append(String.valueOf(numeroDiariPeso)).append(")").toString();
	}

	private String etiMisurazioni() {
		int n = 0;
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_MISURE", null);
		n = c.getCount();
		c.close();
		return new StringBuilder(String.valueOf(ctx.getString(R.string.misure))).append(" (").append(String.valueOf(n)).append(")").toString();
	}

	private String etiPliche() {
		int n = 0;
		// The DIARIO_PLICHE count is shown in the free version too, even though apriPlicometria
		// will not open that diary there.
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_PLICHE", null);
		n = c.getCount();
		c.close();
		return new StringBuilder(String.valueOf(ctx.getString(R.string.massa_grassa_magra))).append(" (").append(String.valueOf(n)).append(")").toString();
	}

	private String etiAttivita() {
		int n = 0;
		Cursor c = db.rawQuery("SELECT * FROM DIARIO_ATTIVITA", null);
		n = c.getCount();
		c.close();
		return new StringBuilder(String.valueOf(ctx.getString(R.string.altre_attivita))).append(" (").append(String.valueOf(n)).append(")").toString();
	}
	
	/**
	 * Offers four ways to get a new workout: wizard, generator, downloaded list and builder. db is
	 * stored here only for the check on new downloads. The workout header is prepared only when
	 * the wizard or builder row is tapped.
	 */
	public Dialog menuNuovoAll(SQLiteDatabase db) {
		final Dialog dialog = new Dialog(ctx);

		this.db = db;
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.animDialogoDaSx;
		dialog.setContentView(R.layout.menu_nuovo_all);

        LinearLayout llNuovoAllenamento = (LinearLayout) dialog.findViewById(R.id.llNuovoAllenamento);
        TextView tvNuovoAllenamento = (TextView) dialog.findViewById(R.id.tvNuovoAllenamento);
        tvNuovoAllenamento.setTypeface(Util.fontIcone(ctx));

        LinearLayout llWog = (LinearLayout) dialog.findViewById(R.id.llWog);
        TextView tvWog = (TextView) dialog.findViewById(R.id.tvWog);
        tvWog.setTypeface(Util.fontIcone(ctx));

        LinearLayout llAllDownload = (LinearLayout) dialog.findViewById(R.id.llAllDownload);
        TextView tvAllDownload = (TextView) dialog.findViewById(R.id.tvAllDownload);
        tvAllDownload.setTypeface(Util.fontIcone(ctx));

        // #begin builder
        LinearLayout llWob = (LinearLayout) dialog.findViewById(R.id.llWob);
        TextView tvWob = (TextView) dialog.findViewById(R.id.tvWob);
        tvWob.setTypeface(Util.fontIcone(ctx));
        // #end builder
        
        // verifico se ci sono allenamenti scaricati da Community mai visti
		TextView tvNew = (TextView) dialog.findViewById(R.id.tvNew);
		// Visibility is set explicitly in both branches, so the marker does not depend on the
		// layout's default.
		if (AllenamentiOfflineHelper.esisteNuovo(db)) tvNew.setVisibility(View.VISIBLE);
		else tvNew.setVisibility(View.GONE);

		// Wizard
		llNuovoAllenamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            	creaConWizard();
            }
       });

		// WOG (Workout Generator)
		llWog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            	creaConGeneratore();
            }
       });

		// Download da Community
		llAllDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            	listaDownload();
            }
       });

		// #begin builder
		llWob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dialog.dismiss();
            	creaConBuilder();
            }
       });
		// #end builder
		
		return dialog;
	}
	
	/**
	 * creaDatiTestata runs first so the extra carries a fresh id and the default header values.
	 */
	private void creaConWizard() { 	// confermata la scelta di creare un nuovo allenamento con il Wizard
										// lo preparo e lo invio alla Maschera AllenamentoEdit
        creaDatiTestata();
		Intent i = new Intent(ctx, AllenamentoEdit.class);
		// The wizard screen receives the header under DatiAllenamento, while the builder path uses
		// the key allenamento, so each receiver must read its own key.
		i.putExtra("DatiAllenamento", all);
        ctx.startActivity(i);
	}
	
	/**
	 * The generator and the download list get no extras; they start without a prepared header.
	 */
	private void creaConGeneratore() { // passo al Generatore di allenamenti
		Intent i = new Intent(ctx, GeneratoreAllenamento.class);
		ctx.startActivity(i);
	}
	
	private void listaDownload() {
		Intent i = new Intent(ctx, AllenamentiOfflineLista.class);
		ctx.startActivity(i);
	}

	/**
	 * Gives the shared DTO a new random UUID string as PRG_ALL on every call, plus defaults:
	 * FLG_ATTIVO 0, empty DES_ALL, NUM_SETT 4, NUM_FREQ 3 and TIPO_GESTIONE WIZARD. The builder
	 * path calls it too, so builder workouts also start with TIPO_GESTIONE WIZARD.
	 */
	private void creaDatiTestata() {
        // creo le informazioni testata

		// genero un codice univoco per identificare una volta per tutte l'allenamento
        UUID uuidAllenamento = UUID.randomUUID();
        all.setPRG_ALL(uuidAllenamento.toString());
        all.setFLG_ATTIVO(0);
        all.setDES_ALL("");
        all.setNUM_SETT(4);
        all.setNUM_FREQ(3);
        all.setTIPO_GESTIONE("WIZARD");
	}
	
	/**
	 * Unlike the other two menus this one takes no database. Its title gets the Gymme font and
	 * Util.gradTestoArancione before its four rows are wired to the chart screens.
	 */
	public Dialog menuChartGenerator() {
		final Dialog dialog = new Dialog(ctx);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.animDialogoDaSx;
		dialog.setContentView(R.layout.menu_chart_generator);

        TextView tvTitolo = (TextView) dialog.findViewById(R.id.tvTitolo);
        tvTitolo.setTypeface(Util.fontGymme(ctx));
        Util.gradTestoArancione(tvTitolo);
        
        LinearLayout llSessione = (LinearLayout) dialog.findViewById(R.id.llSessione);
        TextView tvSessione = (TextView) dialog.findViewById(R.id.tvSessione);
        tvSessione.setTypeface(Util.fontIcone(ctx));
        
        LinearLayout llEsercizi = (LinearLayout) dialog.findViewById(R.id.llEsercizi);
        TextView tvEsercizi = (TextView) dialog.findViewById(R.id.tvEsercizi);
        tvEsercizi.setTypeface(Util.fontIcone(ctx));
        
        LinearLayout llGruppi = (LinearLayout) dialog.findViewById(R.id.llGruppi);
        TextView tvGruppi = (TextView) dialog.findViewById(R.id.tvGruppi);
        tvGruppi.setTypeface(Util.fontIcone(ctx));
        
        LinearLayout llMisure = (LinearLayout) dialog.findViewById(R.id.llMisure);
        TextView tvMisure = (TextView) dialog.findViewById(R.id.tvMisure);
        tvMisure.setTypeface(Util.fontIcone(ctx));

		llSessione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	graficiSessioni();
            }
       });

		llEsercizi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	graficiEsercizi();
            }
       });

		llGruppi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	graficiGruppi();
            }
       });

		llMisure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	dialog.dismiss();
               	graficiMisure();
            }
       });
		return dialog;
	}
	
	/**
	 * The four chart helpers pass no extras to their screens.
	 */
	private void graficiSessioni() {
		Intent i = new Intent(ctx, GraficiSessioniMenu.class);
		ctx.startActivity(i);
	}

	private void graficiEsercizi() {
		Intent i = new Intent(ctx, GraficiEserciziMenu.class);
		ctx.startActivity(i);
	}

	private void graficiGruppi() {
		Intent i = new Intent(ctx, GraficiGruppiMenu.class);
		ctx.startActivity(i);
	}

	private void graficiMisure() {
		Intent i = new Intent(ctx, GraficiMisureMenu.class);
		ctx.startActivity(i);
	}
	
	// #begin builder
	private void creaConBuilder() { // prepara un nuovo allenamento con Workout Builder
		creaDatiTestata();
		Intent i = new Intent(ctx, WobTestata.class);
		i.putExtra("allenamento", all);
		ctx.startActivity(i);
	}
	// #end builder

}
