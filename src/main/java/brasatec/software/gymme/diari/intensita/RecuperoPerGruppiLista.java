/*
 * Ranks muscle groups by how far past their recovery time they are, based on each group's latest
 * logged session. The only query, in caricaDiari, works out days since that session and the
 * overrun against GRUPPI_MUSCOLARI.GG_RECUPERO. A preference from Opzioni can limit it to sessions
 * with INOL of at least 1.6. The days count of the top row goes to the adapter with the cursor. On
 * creation a help dialog is shown when Aiuti reports it active for this screen, and each lifecycle
 * callback also forwards to Kiwi.
 */
package brasatec.software.gymme.diari.intensita;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class RecuperoPerGruppiLista extends ListActivity{
	
	/* Grafica varia */
	private View schermata;
	
	/* Aiuti */
	private Aiuti aiuti;
	
	/* Lista */
	private AdapterListaRecuperoGruppi listaRecuperi;
	private Cursor c;
	
	/* Database */
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	
	/* Globali */
	private int ggMaxRecupero = 0;	// giorni max diari su recupero
	
	/**
	 * The layout and database come before caricaDiari(); super.onCreate is called here because
	 * onCreate delegates to this method.
	 */
	protected void onCreateRecuperoPerGruppiLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		this.schermata = findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
	    db = sqliteHelper.getWritableDatabase();
	    
	    this.aiuti = new Aiuti(this);
	    if(this.aiuti.aiutoAttivoMascheraAttuale()) this.aiuti.dialogoAiuto().show();
	    
	    caricaDiari();
	}
	
	private void caricaDiari(){
		// The inner query totals INOL per group per date and skips empty group codes. GG is days
		// from that date to today, and GG_DIFF is GG minus the group's recovery days; for example
		// 5 days since training with GG_RECUPERO 3 gives GG_DIFF 2. The outer query applies
		// intensitaMinima() and keeps one row per group. In SQLite, MAX(DATA) makes the other bare
		// columns come from the latest qualifying date. Sorting by GG_DIFF descending puts the
		// most overdue group first.
		c = db.rawQuery("SELECT ABS(RANDOM()) as _id, MAX(DATA) AS DATA, COD_GRUPPO, DES_GRUPPO, INOL, GG, GG_DIFF, GG_RECUPERO, FLG_WARNING " // _id Artificiale OBBLIGATORIO
		        +"FROM ( "
		        +"SELECT DIARIO_SCHEDA.DATA AS DATA, DIARIO_ESERCIZI.COD_GRUPPO AS COD_GRUPPO, GRUPPI_MUSCOLARI.DES_GRUPPO, GRUPPI_MUSCOLARI.GG_RECUPERO, round(sum(DIARIO_SERIE.INOL),2) AS INOL, GRUPPI_MUSCOLARI.FLG_WARNING, "
		        +"JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA) AS GG, "
		        +" (JULIANDAY(CURRENT_DATE)-JULIANDAY(DIARIO_SCHEDA.DATA))-GRUPPI_MUSCOLARI.GG_RECUPERO AS GG_DIFF "
		        +"FROM DIARIO_SERIE "
		        +"LEFT JOIN DIARIO_ESERCIZI ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER "
		        +"LEFT JOIN DIARIO_SCHEDA ON DIARIO_SCHEDA.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO "
		        +"LEFT JOIN GRUPPI_MUSCOLARI ON GRUPPI_MUSCOLARI.COD_GRUPPO = DIARIO_ESERCIZI.COD_GRUPPO "
		        +"WHERE DIARIO_ESERCIZI.COD_GRUPPO <> '' "
		        +"GROUP BY DIARIO_ESERCIZI.COD_GRUPPO, DIARIO_SCHEDA.DATA "
		        +"ORDER BY DIARIO_SCHEDA.DATA DESC "
		        +") WHERE "+this.intensitaMinima() 
		        +"GROUP BY COD_GRUPPO " // Serve per le creare le colonne DATA e GG relative ai max recuperi
		        +"ORDER BY GG_DIFF DESC", null); //Serve per ordinare per giorni max recuperi
	    this.recuperaMassimo();
		startManagingCursor(c);
		ggMaxRecupero = recuperaMassimo();
		listaRecuperi = new AdapterListaRecuperoGruppi(this, c, ggMaxRecupero);
		setListAdapter(listaRecuperi);
	}
	
	/**
	 * Reads GG from the first row, which is the most overdue group, not necessarily the one with
	 * the largest GG. getInt truncates the fractional JULIANDAY difference, and the cursor is left
	 * on its first row.
	 */
	private int recuperaMassimo(){
		int max = 0;// Se 0 nessun risultato
		if(c.getCount()>0){
			c.moveToFirst();
			max = c.getInt(c.getColumnIndex("GG"));
		}
		return max;
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row has no action beyond the default.
        super.onListItemClick(l, v, position, id);
    }
	
	/**
	 * Closes the cursor before the database and the database before its helper.
	 */
	protected void onDestroyRecuperoPerGruppiLista(){
		super.onDestroy();
		if(c!=null) c.close();
	    db.close();
	    this.sqliteHelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(this.schermata, this.getClass().toString(), this);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	/**
	 * Returns the body of the outer WHERE clause, padded with spaces so it joins cleanly to "GROUP
	 * BY". " 1=1 " keeps the clause valid when no intensity limit applies.
	 */
	private String intensitaMinima() {
    	Opzioni op = new Opzioni(this);
    	String where;
    	if(op.limita_intensita()){
    		where = " INOL >=1.6 ";
    	}else{
    		where = " 1=1 ";
    	}
    	return where;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass receives the result only when Kiwi does not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
			return;
	      }
	}
	@Override
	public void onCreate(Bundle bundle) {
		this.onCreateRecuperoPerGruppiLista(bundle);
		Kiwi.onCreate(this, true);
	}
	@Override
	public Dialog onCreateDialog(int kiwiDialog) {
		Dialog myDialog = Kiwi.onCreateDialog(this, kiwiDialog);
		// Uses the superclass dialog when Kiwi has none for this id.
		return myDialog != null ? myDialog : super.onCreateDialog(kiwiDialog);
	}
	@Override
	public Dialog onCreateDialog(int kiwiDialog, Bundle bundle) {
		Dialog myDialog = Kiwi.onCreateDialog(this, kiwiDialog);
		return myDialog != null ? myDialog : super.onCreateDialog(kiwiDialog, bundle);
	}
	@Override
	public void onDestroy() {
		this.onDestroyRecuperoPerGruppiLista();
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
