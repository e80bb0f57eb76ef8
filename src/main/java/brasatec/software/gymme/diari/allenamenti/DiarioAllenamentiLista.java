/*
 * Lists saved workout diary entries from DIARIO_SCHEDA, newest first, and lets the user open, flag
 * as exported, delete or export them. caricaDiari rebuilds the list cursor on each resume and on
 * each spinner change. The context menu records the pressed row's id and view in datiSchedaDiario
 * and item, and the row-level menu actions then read them. Deleting a single row first plays an
 * animation on that view and removes the records only when the animation ends. Each lifecycle
 * callback runs the matching screen method and then notifies Kiwi.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.util.ExportCsv;
import brasatec.software.gymme.util.Util;

public class DiarioAllenamentiLista extends ListActivity
{
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor cursorDiari;
	private AdapterListaDiarioAllenamenti listaDiari;
	/**
	 * Shared by the row actions: a tap fills it with the whole record, but the context menu sets
	 * only its id, so the row actions read just get_id.
	 */
	private SchedaDiario datiSchedaDiario = new SchedaDiario();
	/**
	 * View of the row whose context menu was opened last; the delete confirmation animates it.
	 */
	private View item;
	private Spinner tvFiltro;
	private TextView tvExport;
	/**
	 * Text appended after ORDER BY in caricaDiari; it starts at the ten newest entries, matching
	 * the first spinner choice.
	 */
	private String filtroDiari = "LIMIT 10";
	private View schermata;
	private Animation itemDelete;
	/**
	 * Opens a writable database kept for the activity's life and shows the help dialog when Aiuti
	 * reports it active for this screen, then wires the widgets; the list itself is first loaded
	 * in onResume.
	 */
	protected void onCreateDiarioAllenamentiLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.diario_allenamenti_lista);
		schermata = (View) findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		Aiuti aiuti = new Aiuti(this);
		  if (aiuti.aiutoAttivoMascheraAttuale())
		{
			  aiuti.dialogoAiuto().show();	  
		};
		init();
	}
	private void init()
	{
		tvExport = (TextView) findViewById(R.id.tvExport);
		tvExport.setTypeface(Util.fontIcone(this));
	
		tvFiltro = (Spinner) findViewById(R.id.tvFiltro);
		tvFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Choice 0 gives "... ORDER BY DATA DESC LIMIT 10" and choice 1 gives thirty rows;
				// choice 2 appends a lone space, so the query has no limit and returns every
				// entry.
				if (tvFiltro.getSelectedItemId()==0){filtroDiari = "LIMIT 10";}
				if (tvFiltro.getSelectedItemId()==1){filtroDiari = "LIMIT 30";}
				if (tvFiltro.getSelectedItemId()==2){filtroDiari = ""+" ";}
				caricaDiari();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		itemDelete = Util.animItemDelete(this);
		itemDelete.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// The id comes from the context menu that led to the confirmation, so the row is
				// deleted only after its removal animation finishes.
				eliminaVoceDiario(datiSchedaDiario.get_id());
			}
		});
	
	}
	
	private void caricaDiari() { 
		 // The old cursor is closed only after the new adapter is set, so the list is never bound
		 // to a closed cursor.
		 Cursor cVecchio = cursorDiari;
		 cursorDiari =  db.rawQuery("SELECT * FROM DIARIO_SCHEDA ORDER BY DATA DESC "+filtroDiari , null);
		 listaDiari = new AdapterListaDiarioAllenamenti(DiarioAllenamentiLista.this,cursorDiari);
		    //fangli puntare il cursore all'adapter
		 setListAdapter(listaDiari);
		 if (cVecchio != null) {
			 cVecchio.close();
		 }
		 registerForContextMenu(getListView()); 
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rereads the whole record by the row id and copies it into datiSchedaDiario, which goes
		// to DiarioAllenamentiEdit as the extra "datiSchedaDiario"; if no row matches, the object
		// keeps its previous values.
		Cursor diarioScheda = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE _id = "+(int) id,null);
		if (diarioScheda.getCount() > 0){diarioScheda.moveToFirst(); datiSchedaDiario.valorizzaCampiDaRecord(diarioScheda);}
		diarioScheda.close();
		Intent i = new Intent(DiarioAllenamentiLista.this,DiarioAllenamentiEdit.class);
		i.putExtra("datiSchedaDiario",datiSchedaDiario);
		startActivity(i);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.invia_screenshot :
			
				  Util.condividiScreenshot(schermata, getClass().toString(), this);
				  return true;
			
			// elimina, esportato and non_esportato act on the row recorded by onCreateContextMenu;
			// the other items change the whole table.
			case R.id.elimina :
				confermaEliminazione();
				return true;
				
			case R.id.eliminaEsportati :
				confermaEliminazioneEsportati();
				return true;
		
			case R.id.marcaTuttiEsportati :
				marcaTuttiEsportati();
				 return true;
				 
			case R.id.marcaTuttiNonEsportati :
				marcaTuttiNonEsportati();
				return true;
				
			case R.id.esportato :
				marcaEsportato();
				return true;
				
			case R.id.non_esportato :
				marcaNonEsportato();
				return true;
				

			default :
				 
				return super.onMenuItemSelected(featureId,item);
		}
	}
	@Override 
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_elimina_esportati, menu);
		return true;
	}
	private void confermaEliminazioneEsportati()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_diari_esportati)).setTitle(R.string.elimina).setIcon(android.R.drawable.ic_menu_help).setCancelable(true)
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

			}
		})

		.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				 // Removes every entry flagged as exported, including those the current LIMIT
				 // filter hides from the list.
				 eliminaDiariEsportati();

			}
		});
		AlertDialog dialogoConferma = builder.create();
		dialogoConferma.show();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{	
		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater().inflate(R.menu.menu_lista_diari, menu);
		AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(getString(R.string.diari_allenamenti));
		// Stores only the id, which marcaEsportato, marcaNonEsportato and the deletion after the
		// animation read back.
		datiSchedaDiario.set_id((int) rigaSelezionata.id);
		
		item = rigaSelezionata.targetView;
		
		
	}
	protected void onDestroyDiarioAllenamentiLista() {
		super.onDestroy();
		// Closes the list cursor before the database it reads from.
		if (this.cursorDiari != null) cursorDiari.close();
		db.close();
		sqliteHelper.close();
	}
 
	protected void onResumeDiarioAllenamentiLista() {
		super.onResume();
		
		// Reloading on each resume shows changes made in the edit screen on return, and titolo
		// needs cursorDiari to be already set.
		caricaDiari();
		titolo();
	} 
	
	public void marcaTuttiEsportati()
	{
	
	   // IND_STATO_EXPORT holds the text '1' for exported and '0' otherwise, and the deletion of
	   // exported entries matches '1'; requery then refreshes the list under the current filter.
	   db.execSQL("UPDATE DIARIO_SCHEDA SET IND_STATO_EXPORT ='1'");
	   cursorDiari.requery();
	}
	
	
	public void marcaTuttiNonEsportati()
	{
	
	   db.execSQL("UPDATE DIARIO_SCHEDA SET IND_STATO_EXPORT ='0'");
	   cursorDiari.requery();
	}
	public void marcaEsportato()
	{
	   // Acts on the id saved by the context menu.
	   db.execSQL("UPDATE DIARIO_SCHEDA SET IND_STATO_EXPORT ='1' WHERE _id ="+datiSchedaDiario.get_id());
	   cursorDiari.requery();
	}
	
	public void marcaNonEsportato()
	{
	   db.execSQL("UPDATE DIARIO_SCHEDA SET IND_STATO_EXPORT ='0' WHERE _id ="+datiSchedaDiario.get_id());
	   cursorDiari.requery();
	}
	
	public void confermaEliminazione()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_diario)).setTitle(R.string.elimina).setIcon(android.R.drawable.ic_menu_help).setCancelable(true)
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

			}
		})

		.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				item.startAnimation(itemDelete);

			}
		});
		AlertDialog dialogoConferma = builder.create();
		dialogoConferma.show();
	}
	
	private void eliminaVoceDiario(int idVoceDiario)
	{
		  // Removes the DIARIO_SCHEDA row with this _id together with its exercises and series,
		  // which would otherwise still count in the statistics and the intensity lists.
		  String[] diario = new String[] { String.valueOf(idVoceDiario) };
		  // Series and exercises go first because their subquery finds PRG_DIARIO through the
		  // DIARIO_SCHEDA row, which must still exist.
		  db.delete("DIARIO_SERIE", "PRG_DIARIO IN (SELECT PRG_DIARIO FROM DIARIO_SCHEDA WHERE _id = ?)", diario);
		  db.delete("DIARIO_ESERCIZI", "PRG_DIARIO IN (SELECT PRG_DIARIO FROM DIARIO_SCHEDA WHERE _id = ?)", diario);
		  db.delete("DIARIO_SCHEDA", "_id="+idVoceDiario, null);
		  cursorDiari.requery();
		  // The title count is taken from the requeried cursor.
		  titolo();
	}
	
	private void eliminaDiariEsportati()
	{
		  // Same order as eliminaVoceDiario: the children are deleted first, while the flagged
		  // DIARIO_SCHEDA rows still exist to be matched.
		  db.delete("DIARIO_SERIE", "PRG_DIARIO IN (SELECT PRG_DIARIO FROM DIARIO_SCHEDA WHERE IND_STATO_EXPORT = '1')", null);
		  db.delete("DIARIO_ESERCIZI", "PRG_DIARIO IN (SELECT PRG_DIARIO FROM DIARIO_SCHEDA WHERE IND_STATO_EXPORT = '1')", null);
		  db.delete("DIARIO_SCHEDA", "IND_STATO_EXPORT = '1'", null);
		  cursorDiari.requery();
		  titolo();
	}
	
	private void titolo()
	{
		// Counts the rows in the loaded cursor, not the table, so with 25 entries under the
		// default filter the title shows "(10)".
		setTitle(getString(R.string.diari_allenamenti)+" ("+cursorDiari.getCount()+")"); 
	}
	
	public void exportCsv(View view) 
	{
		String filtroEsportati = "";
		String campi;
		String alias;
		// Starts from DIARIO_ESERCIZI and left joins the diary header and its series, giving one
		// row per series with the header and exercise values repeated.
		String selectDiari = "SELECT DIARIO_SCHEDA.DATA , DIARIO_SCHEDA.DES_ALL , DIARIO_SCHEDA.DES_SCHEDA , TMP_DURATA_EFFETTIVA_DES , ROUND(KCAL_SCHEDA,1) , DIARIO_ESERCIZI.PRG_ESER , DES_ESER , PRG_SERIE , DIARIO_SERIE.NUM_RIP , PESO_KG , DIARIO_SERIE.TMP_REC , DIARIO_SERIE.PESO_TOT FROM DIARIO_ESERCIZI LEFT JOIN DIARIO_SCHEDA ON "+
                       "(DIARIO_ESERCIZI.PRG_DIARIO=DIARIO_SCHEDA.PRG_DIARIO) LEFT JOIN DIARIO_SERIE"+
		               " ON (DIARIO_ESERCIZI.PRG_DIARIO=DIARIO_SERIE.PRG_DIARIO AND DIARIO_ESERCIZI.PRG_ESER=DIARIO_SERIE.PRG_ESER )";
		//colonne da esportare
		campi = " DIARIO_SCHEDA.DATA ; DIARIO_SCHEDA.DES_ALL ; DIARIO_SCHEDA.DES_SCHEDA ; TMP_DURATA_EFFETTIVA_DES ; ROUND(KCAL_SCHEDA,1) ; DIARIO_ESERCIZI.PRG_ESER ; DES_ESER ; PRG_SERIE ; DIARIO_SERIE.NUM_RIP ; PESO_KG ; DIARIO_SERIE.TMP_REC ; DIARIO_SERIE.PESO_TOT ";
		//alias (titoli in lingua)
		alias = " DIARIO_SCHEDA.DATA as ["+getString(R.string.data)+"] ; DIARIO_SCHEDA.DES_ALL as ["+getString(R.string.allenamento)+"] ; DIARIO_SCHEDA.DES_SCHEDA as ["+getString(R.string.scheda)+"] ; TMP_DURATA_EFFETTIVA_DES as ["+getString(R.string.durata)+"] ; ROUND(KCAL_SCHEDA,1) as ["+getString(R.string.kcal)+"] ; DIARIO_ESERCIZI.PRG_ESER as ["+getString(R.string.n)+"] ; DES_ESER as ["+getString(R.string.esercizio)+"] ; PRG_SERIE as ["+getString(R.string.serie)+"] ; DIARIO_SERIE.NUM_RIP as ["+getString(R.string.rip)+"] ; PESO_KG as ["+getString(R.string.peso)+"] ; DIARIO_SERIE.TMP_REC as ["+getString(R.string.rec_min)+"] ; DIARIO_SERIE.PESO_TOT as ["+getString(R.string.peso)+"] "; 
		// campi and alias list the same twelve columns in the same order, separated by ' ; ';
		// alias adds a bracketed localized heading to each. Both go with the query to
		// ExportCsv.colonneInLingua.
		ExportCsv csv = new ExportCsv (this);
		// PRG_SERIE NOT NULL drops exercises with no joined series, and rows are sorted by date,
		// diary, exercise and series number; filtroEsportati is empty, so the export covers every
		// entry regardless of its flag or the list filter.
		selectDiari = csv.colonneInLingua(selectDiari, campi, alias)+filtroEsportati+" WHERE PRG_SERIE NOT NULL ORDER BY DATA, DIARIO_SCHEDA.PRG_DIARIO,DIARIO_ESERCIZI.PRG_ESER,PRG_SERIE" ;
		DialogoExportCsv invioCsvInMail = new DialogoExportCsv(this, selectDiari,"ALL");
		invioCsvInMail.dialogoInviaMail().show();
		
		
	 	
	}
	
	
	
	
	///////////
	//    Kiwi
	//////////
	
	  public void onCreate(Bundle savedInstanceState) {
	    // The screen setup, including super.onCreate, runs before Kiwi is notified.
	    onCreateDiarioAllenamentiLista(savedInstanceState);
	    Kiwi.onCreate(this,true);
	  }

	  public void onResume() {
	    onResumeDiarioAllenamentiLista();
	    Kiwi.onResume(this);
	  }

	  public void onPause() {
	    super.onPause();
	    Kiwi.onPause(this);
	  }

	  public void onDestroy() {
	    onDestroyDiarioAllenamentiLista();
	    Kiwi.onDestroy(this);
	  }

	  public void onActivityResult(int requestCode, int resultCode,
	      Intent data) {
	    // Kiwi gets the result first; only results it does not handle reach the superclass.
	    if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	      super.onActivityResult(requestCode, resultCode, data);
	    }
	  }
	  @Override
	  public Dialog onCreateDialog(int id) {
	    // Kiwi may supply the dialog for this id; otherwise the default one is built, and the
	    // overload with arguments below does the same.
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    return dialog != null ? dialog : super.onCreateDialog(id);
	  }
	  @Override
	  public Dialog onCreateDialog(int id, Bundle args) {
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    return dialog != null ? dialog : super.onCreateDialog(id, args);
	  }
	  public void onStart() {
		    super.onStart();
		    Kiwi.onStart(this);
		  }
	  public void onStop() {
		    super.onStop();
		    Kiwi.onStop(this);
		  }

}
