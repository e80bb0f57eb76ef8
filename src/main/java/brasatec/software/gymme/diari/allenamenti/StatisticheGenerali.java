/*
 * Activity that shows the general training statistics screen. onCreate runs
 * onCreateStatisticheGenerali, which inflates the layout, binds and styles every label in init,
 * and then fills the labels in initVal. initVal fills them either with zeros behind a licence
 * dialog or with the strings of a freshly built Stat over the inherited db. Each lifecycle and
 * dialog callback also forwards to the Kiwi library, and onDestroy closes the inherited db and
 * sqliteHelper.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.GymmeActivity;
import brasatec.software.gymme.R;
import brasatec.software.gymme.util.Util;

public class StatisticheGenerali extends GymmeActivity 
{
	/**
	 * Each figure has two labels: an ...Ico label drawn with the icon font, and a plain label that
	 * receives the value.
	 */
	private TextView tvAllSettimanaIco ;
	private TextView tvAllSettimana ;
	private TextView tvGiorniTraIco ;
	private TextView tvGiorniTra ;
	private TextView tvRipMedieIco ;
	private TextView tvRipMedie ;
	private TextView tvRipTotIco ;
	private TextView tvRipTot ;
	private TextView tvVolMedioIco ;
	private TextView tvVolMedio ;
	private TextView tvVolTotIco ;
	private TextView tvVolTot ;
	private TextView tvGiorniTotIco ;
	private TextView tvGiorniTot ;
	private TextView tvGiorniAllIco ;
	private TextView tvGiorniAll ;
	private TextView tvGiorniPercIco ;
	private TextView tvGiorniPerc ;
	private TextView tvTitolo ;
	private TextView tvDurataMediaIco ;
	private TextView tvDurataMedia ;
	private TextView tvDurataTotIco ;
	private TextView tvDurataTot ;
	private TextView tvWtMedioIco ;
	private TextView tvWtMedio ;
	private TextView tvWtTotIco ;
	private TextView tvWtTot ;
	private TextView tvSessioneMaxIco ;
	private TextView tvSessioneMax ;

	protected void onCreateStatisticheGenerali (Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState) ;
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// window features once content has been set.
		requestWindowFeature (Window.FEATURE_NO_TITLE) ;
		setContentView (R.layout.statistiche_generali) ;
		schermata = findViewById (R.id.llMaschera) ;
		// init must run before initVal, since initVal writes into the TextView fields that init
		// assigns.
		init () ;
		initVal () ;
	}
	
	private void init ()
	{
		schermata = findViewById (R.id.llMaschera) ;

		tvTitolo = (TextView) findViewById (R.id.tvTitolo) ;
		// The title is the only label that gets fontGymme and the Util.gradTestoArancione styling.
		// The other labels use fontIcone or keep the layout's font.
		tvTitolo.setTypeface (fontGymme) ;
		Util.gradTestoArancione (tvTitolo) ;

		tvAllSettimanaIco = (TextView) findViewById (R.id.tvAllSettimanaIco) ;
		tvAllSettimanaIco.setTypeface (fontIcone) ;
		tvAllSettimana = (TextView) findViewById (R.id.tvAllSettimana) ;

		tvGiorniTraIco = (TextView) findViewById (R.id.tvGiorniTraIco) ;
		tvGiorniTraIco.setTypeface (fontIcone) ;
		tvGiorniTra = (TextView) findViewById (R.id.tvGiorniTra) ;

		tvRipMedieIco = (TextView) findViewById (R.id.tvRipMedieIco) ;
		tvRipMedieIco.setTypeface (fontIcone) ;
		tvRipMedie = (TextView) findViewById (R.id.tvRipMedie) ;

		tvRipTotIco = (TextView) findViewById (R.id.tvRipTotIco) ;
		tvRipTotIco.setTypeface (fontIcone) ;
		tvRipTot = (TextView) findViewById (R.id.tvRipTot) ;

		tvVolMedioIco = (TextView) findViewById (R.id.tvVolMedioIco) ;
		tvVolMedioIco.setTypeface (fontIcone) ;
		tvVolMedio = (TextView) findViewById (R.id.tvVolMedio) ;

		tvVolTotIco = (TextView) findViewById (R.id.tvVolTotIco) ;
		tvVolTotIco.setTypeface (fontIcone) ;
		tvVolTot = (TextView) findViewById (R.id.tvVolTot) ;
		
		tvGiorniTotIco = (TextView) findViewById (R.id.tvGiorniTotIco) ;
		tvGiorniTotIco.setTypeface (fontIcone) ;
		tvGiorniTot = (TextView) findViewById (R.id.tvGiorniTot) ;
		
		tvGiorniAllIco = (TextView) findViewById (R.id.tvGiorniAllIco) ;
		tvGiorniAllIco.setTypeface (fontIcone) ;
		tvGiorniAll = (TextView) findViewById (R.id.tvGiorniAll) ;
		
		tvGiorniPercIco = (TextView) findViewById (R.id.tvGiorniPercIco) ;
		tvGiorniPercIco.setTypeface (fontIcone) ;
		tvGiorniPerc = (TextView) findViewById (R.id.tvGiorniPerc) ;
		
		tvDurataMediaIco = (TextView) findViewById (R.id.tvDurataMediaIco) ;
		tvDurataMediaIco.setTypeface (fontIcone) ;
		tvDurataMedia = (TextView) findViewById (R.id.tvDurataMedia) ;
		
		tvDurataTotIco = (TextView) findViewById (R.id.tvDurataTotIco) ;
		tvDurataTotIco.setTypeface (fontIcone) ;
		tvDurataTot = (TextView) findViewById (R.id.tvDurataTot) ;

		tvWtMedioIco = (TextView) findViewById (R.id.tvWtMedioIco) ;
		tvWtMedioIco.setTypeface (fontIcone) ;
		tvWtMedio = (TextView) findViewById (R.id.tvWtMedio) ;

		tvWtTotIco = (TextView) findViewById (R.id.tvWtTotIco) ;
		tvWtTotIco.setTypeface (fontIcone) ;
		tvWtTot = (TextView) findViewById (R.id.tvWtTot) ;

		tvSessioneMaxIco = (TextView) findViewById (R.id.tvSessioneMaxIco) ;
		tvSessioneMaxIco.setTypeface (fontIcone) ;
		tvSessioneMax = (TextView) findViewById (R.id.tvSessioneMax) ;
	}
	
	private void initVal ()
	{
		// When the free licence is active, the pro-feature dialog is shown and every value label
		// is set to "0". No Stat is built, so no statistics query runs.
		if (licenza.getGYMME_FREE ())
		{
			licenza.dialogoPro (this, getString (R.string.licenza_funzione_dispo_in_pro)).show () ;
			
			tvAllSettimana.setText ("0") ;
			tvGiorniTra.setText ("0") ;
			tvRipMedie.setText ("0") ;
			tvRipTot.setText ("0") ;
			tvVolMedio.setText ("0") ;
			tvVolTot.setText ("0") ;
			tvGiorniTot.setText ("0") ;
			tvGiorniAll.setText ("0") ;
			tvGiorniPerc.setText ("0") ;
			tvDurataMedia.setText ("0") ;
			tvDurataTot.setText ("0") ;	
			tvWtMedio.setText ("0") ;
			tvWtTot.setText ("0") ;	
			tvSessioneMax.setText ("0") ;	
		}
		else
		{
			// Stat runs all of its queries synchronously in its constructor, here on the main
			// thread during onCreate. If the diary is empty, its getters return null, and
			// TextView.setText shows null as an empty label.
			Stat stats = new Stat (this.db) ;
			
			tvAllSettimana.setText (stats.frequenzaSettimanale ()) ;
			tvGiorniTra.setText (stats.frequenzaGiorni ()) ;
			tvRipMedie.setText (stats.ripMediePerSessione ()) ;
			tvRipTot.setText (stats.ripetizioniTotali ()) ;
			tvVolMedio.setText (stats.volumeMedioPerSessione ()) ;
			tvVolTot.setText (stats.volumeTotale ()) ;
			tvGiorniTot.setText (stats.giorniTotali ()) ;
			tvGiorniAll.setText (stats.giorniAllenamento ()) ;
			tvGiorniPerc.setText (stats.giorniAllenamentoPerc ()) ;
			tvDurataMedia.setText (stats.durataMedia ()) ;
			tvDurataTot.setText (stats.durataTotale ()) ;
			tvWtMedio.setText (stats.wtMedio ()) ;
			tvWtTot.setText (stats.wtTotale ()) ;
			tvSessioneMax.setText (stats.sessionePiuLunga ()) ;
		}
	}

	protected void onDestroyStatisticheGenerali ()
	{
		// Closes db before sqliteHelper. Both are inherited from GymmeActivity, and this screen
		// closes them when it is destroyed.
		super.onDestroy () ;
		db.close () ;
		sqliteHelper.close () ;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Kiwi gets the result first. super receives it only when Kiwi returns false.
		if (!Kiwi.onActivityResult (this, requestCode, resultCode, data))
		{
			super.onActivityResult (requestCode, resultCode, data) ;
		}
	}

	@Override
	public void onCreate (Bundle bundle)
	{
		// All of the screen setup, including super.onCreate, finishes before Kiwi.onCreate runs.
		onCreateStatisticheGenerali (bundle) ;
		Kiwi.onCreate (this, true) ;
	}

	@Override
	public Dialog onCreateDialog (int id)
	{
		// Kiwi gets the first chance to build the dialog for id. A null result falls back to the
		// superclass.
		Dialog dialog = Kiwi.onCreateDialog (this, id) ;
		return dialog != null ? dialog : super.onCreateDialog (id) ;
	}

	@Override
	public Dialog onCreateDialog (int id, Bundle bundle)
	{
		Dialog dialog = Kiwi.onCreateDialog (this, id) ;
		return dialog != null ? dialog : super.onCreateDialog (id, bundle) ;
	}

	@Override
	public void onDestroy ()
	{
		// onDestroyStatisticheGenerali calls super.onDestroy and closes the database, and then
		// Kiwi is notified.
		onDestroyStatisticheGenerali () ;
		Kiwi.onDestroy (this) ;
	}

	@Override
	public void onPause ()
	{
		// In each lifecycle callback, the superclass runs first and Kiwi is notified afterwards.
		super.onPause () ;
		Kiwi.onPause (this) ;
	}

	@Override
	public void onResume ()
	{
		super.onResume () ;
		Kiwi.onResume (this) ;
	}

	@Override
	public void onStart ()
	{
		super.onStart () ;
		Kiwi.onStart (this) ;
	}

	@Override
	public void onStop ()
	{
		super.onStop () ;
		Kiwi.onStop (this) ;
	}
}
