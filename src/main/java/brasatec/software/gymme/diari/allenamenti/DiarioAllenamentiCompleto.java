/*
 * Hosts the workout diary as two tabs: the list of entries (DiarioAllenamentiLista) and the
 * monthly calendar (CalendarioAllenamenti). Setup runs in onCreateDiarioAllenamentiCompleto. It
 * removes the title bar, applies the orientation from Opzioni and the window animation, builds the
 * calendar intent with today's date, inflates the edit layout into the tab content and adds the
 * tabs. The other lifecycle callbacks run the platform behaviour and then Kiwi.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TabHost;

import com.amazon.android.Kiwi;

import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

public class DiarioAllenamentiCompleto extends TabActivity {
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private Opzioni opzioni;
	private Intent calendarioMensile;
	private Calendar oggi;
	
	static final int PICK_DATE_REQUEST = 1;
	
	protected void onCreateDiarioAllenamentiCompleto(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // requestWindowFeature has to be called before content is added to the window, so it
		 // comes before the layout inflation and the tabs below.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 sqliteHelper = new GymmeDB(this);
		 db = sqliteHelper.getWritableDatabase();
		 opzioni = new Opzioni(this);
		 setRequestedOrientation(opzioni.orientamentoLayoutParametro()); // setta l'orientamento
		 getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		 
		 //Setta la data di oggi per il calendario mensile
		 dataDiOggi();
		 
		 // Avvia le tabs
		 TabHost tabHost = getTabHost();
		 
		 //Allenamento Completo Edit 
		 LayoutInflater.from(this).inflate(R.layout.allenamento_completo_edit, tabHost.getTabContentView(), true);
		 
		 // Activity Diario Scheda
		 tabHost.addTab(tabHost
				 .newTabSpec("Lista")
				 .setIndicator(getString(R.string.diari),getResources().getDrawable(R.drawable.ic_tab_schede))
				 .setContent(
						 new Intent(this, DiarioAllenamentiLista.class)));
		
		// Activity Allenamenti Edit Calendario
		tabHost.addTab(tabHost
				 .newTabSpec("CalendarioMensile")
				.setIndicator(getString(R.string.calendario),getResources().getDrawable(R.drawable.ic_tab_calendario))
				.setContent(calendarioMensile));
	}
	
	/**
	 * Builds the calendar tab's intent with a "date" extra of year-month-day, where the month is
	 * Calendar's zero-based value: 15 March 2024 gives "2024-2-15", which
	 * CalendarioAllenamenti.onNewIntent passes straight back to Calendar.set. It must run before
	 * the calendar tab is added, since that tab uses calendarioMensile.
	 */
	private void dataDiOggi(){		
		oggi = Calendar.getInstance();
		calendarioMensile = new Intent(this, CalendarioAllenamenti.class);
		calendarioMensile.putExtra("date", oggi.get(Calendar.YEAR) + "-" + oggi.get(Calendar.MONTH) + "-" + oggi.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Closes the database opened during setup after the platform teardown; onDestroy calls it.
	 */
	protected void onDestroyDiarioAllenamentiCompleto() {
		 super.onDestroy();
		 db.close();
		 sqliteHelper.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity's own setup runs first, then Kiwi.onCreate.
		onCreateDiarioAllenamentiCompleto(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi gets the first chance to build the dialog, and a null result falls back to the
		// platform.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyDiarioAllenamentiCompleto();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
