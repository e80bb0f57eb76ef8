/*
 * Hosts the intensity diary as a TabActivity with four tabs: the intensity, recovery and volume
 * lists per muscle group, plus the monthly calendar. onCreate opens the database and applies the
 * preferred orientation. It then builds the calendar intent carrying today's date and adds the
 * tabs. Kiwi receives each lifecycle callback after the local work.
 */
package brasatec.software.gymme.diari.intensita;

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

public class DiarioIntensitaCompleto extends TabActivity
{
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Intent calendarioMensile;
	private Calendar oggi;
	private Opzioni opzioni;
	static final int PICK_DATE_REQUEST = 1;
	
	protected void onCreateDiarioIntensitaCompleto(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// apro db 
		sqliteHelper = new GymmeDB(this);
		// Closed again in onDestroyDiarioIntensitaCompleto.
		db = sqliteHelper.getWritableDatabase();
		// start preferenze
		opzioni = new Opzioni(this);
		// start orientamento
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
        //Richiediamo che l'applicazione abbia la finestra
        //in modo estensivo facendola iniziare dalla parte
        //superiore dello schermo fino a raggiungere la parte inferiore
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above runs before any content is inflated, as Android requires.
        // dataDiOggi must run before the tabs are added, because the fourth tab uses the intent it
        // builds.
        dataDiOggi();
        TabHost tabHost = getTabHost();
        // Inflates the tab layout and attaches it to the TabHost content area; the third argument
        // true does the attaching.
        LayoutInflater.from(this).inflate(R.layout.allenamento_completo_edit, tabHost.getTabContentView(), true);
        // Each tab runs its own activity, started from the intent given to setContent.
        tabHost.addTab(tabHost.newTabSpec("Lista").setIndicator( getString(R.string.intensita), getResources().getDrawable(R.drawable.ic_tab_schede)).setContent(new Intent(this, IntensitaPerGruppiLista.class)));
        tabHost.addTab(tabHost.newTabSpec("Recupero").setIndicator( getString(R.string.recupero), getResources().getDrawable(R.drawable.ic_tab_schede)).setContent(new Intent(this, RecuperoPerGruppiLista.class)));
        tabHost.addTab(tabHost.newTabSpec("Volume").setIndicator( getString(R.string.volumi), getResources().getDrawable(R.drawable.ic_tab_schede)).setContent(new Intent(this, VolumiPerGruppiLista.class)));
        tabHost.addTab(tabHost.newTabSpec("CalendarioMensile").setIndicator( getString(R.string.calendario), getResources().getDrawable(R.drawable.ic_tab_calendario)).setContent(calendarioMensile));
    }
    
    private void dataDiOggi()
    {
    	// Recupero la data corrente, configurata nel dispositivo.
		oggi = Calendar.getInstance();
        calendarioMensile = new Intent(this, CalendarioGruppi.class);
        // Builds "year-month-day" with Calendar's zero-based month and no padding, e.g. 5 March
        // 2024 becomes "2024-2-5", the form CalendarioGruppi.onNewIntent parses back into
        // Calendar.set.
        calendarioMensile.putExtra( "date", new StringBuilder().append( oggi.get(Calendar.YEAR)).append("-").append(oggi.get(Calendar.MONTH)).append("-").append(oggi.get(Calendar.DAY_OF_MONTH)).toString() );
    }
    
    protected void onDestroyDiarioIntensitaCompleto()
    {
        // Runs the base teardown first, then closes the database opened in
        // onCreateDiarioIntensitaCompleto.
        super.onDestroy();
        db.close();
        sqliteHelper.close();
    }
    
    /* AMAZON KIWI ----------------------------------------------------------------------------------------------------*/
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Kiwi gets first chance at the result; only results it leaves unhandled reach the base
        // class.
        if (!Kiwi.onActivityResult(this,requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onCreate(Bundle b)
    {
        // super.onCreate runs inside the local setup, before Kiwi.onCreate.
        onCreateDiarioIntensitaCompleto(b);
        Kiwi.onCreate(this, true);
    }
    
    @Override
    public Dialog onCreateDialog(int id)
    {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        // Kiwi's dialog wins when it is non-null; otherwise the base class builds it.
        return (dialog != null ? dialog:super.onCreateDialog(id));
    }
    
    @Override
    public Dialog onCreateDialog(int id, Bundle b)
    {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return (dialog != null ? dialog:super.onCreateDialog(id, b));
    }

    @Override
    public void onDestroy() 
    {
    	onDestroyDiarioIntensitaCompleto();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Kiwi.onStop(this);
    }
    
}//DiarioIntensitaCompleto
