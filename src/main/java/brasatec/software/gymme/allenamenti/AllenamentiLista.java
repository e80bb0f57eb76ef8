/*
 * Shows the workouts in ALLENAMENTI_VIEW as a searchable list that can be sorted by name or by
 * start date, and opens a pop-up menu of actions for a tapped row: activate, share, print by mail,
 * duplicate, new workout and delete. Each change of search text or sort mode reruns caricaLista,
 * which builds a new cursor and adapter, so the list, the title count and the helpers that receive
 * allenamenti all use the same query. The AllenamentoDTO in all is first read from the launching
 * intent, where it sets the user filter, and is then reused as the current selection: a row tap
 * writes its id into it before any menu action reads it. Each lifecycle callback does the
 * activity's own work first and then forwards to Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.DialoghiMenu;
import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class AllenamentiLista extends ListActivity {
	
	/**
	 * Holds the launch data (its user id) and then the selected row; _id is overwritten on each
	 * tap and read by delete, duplicate, share, print and activate.
	 */
	private AllenamentoDTO all;
	
	private Bundle bundleAllenamento;

	private AdapterListaAllenamenti listaAllenamenti;
	/**
	 * Replaced on every caricaLista; the adapter, titolo(), the delete animation's requery and the
	 * activation and duplication helpers all read whichever cursor is current.
	 */
	private Cursor allenamenti;
	
	/**
	 * Either "DESC" (ordered by the DES_ALL column) or "DATA" (start date, newest first);
	 * ordinamento() turns it into the ORDER BY term.
	 */
	private String tipoOrdinamento="DESC";
	/**
	 * SQL fragment that always ends in "AND ", spliced in front of the LIKE condition; set once in
	 * bundle().
	 */
	private String filtroUtente="";
	
	//FILTRO RICERCA
	private String filtroRicerca="";
	private EditText tvTestoRicerca;
	private TextView tvPulisciRicerca;
	
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;

	private TextView tvOrdinaAlfabetico;
	private TextView tvOrdinaData;
	private View llOrdinaAlfabetico;
	private View llOrdinaData;
	private TextView tvTitolo;
	private Animation itemDelete;
	
	private View schermata;
	
	private Opzioni opzioni;
	
	/**
	 * Row view last tapped; EliminaAllenamento starts the removal animation on it once the
	 * background delete has finished.
	 */
	private View item;
	
	private Dialog dialogoEdit;
	
	private Licenza licenza=new Licenza();
	
	/**
	 * Called from onCreate. requestWindowFeature has to come before setContentView, otherwise the
	 * framework throws. bundle() has to run before caricaLista() so that the first query already
	 * uses the user filter.
	 */
	protected void onCreateAllenamentiLista(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        opzioni=new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		
        getWindow().getAttributes().windowAnimations=R.style.animMaschere;
		
        this.setContentView(R.layout.allenamenti_lista);
     
        schermata=(View)findViewById(R.id.llMaschera);
        
        Aiuti aiuti=new Aiuti(this);
		if(aiuti.aiutoAttivoMascheraAttuale()){
			aiuti.dialogoAiuto().show();
		}

        init();
        bundle();
        caricaLista();
	}
	
	//ELEMENTI GRAFICI
	private void init(){
		all=new AllenamentoDTO();
		
		// The writable database stays open for the activity's whole life and is closed in
		// onDestroyAllenamentiLista.
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		
		tvOrdinaAlfabetico = (TextView) findViewById(R.id.tvOrdinaAlfabetico);
		tvOrdinaAlfabetico.setTypeface(Util.fontIcone(this));
		tvOrdinaData = (TextView) findViewById(R.id.tvOrdinaData);
		tvOrdinaData.setTypeface(Util.fontIcone(this));
		tvPulisciRicerca = (TextView) findViewById(R.id.tvPulisciRicerca);
		tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		tvTestoRicerca = (EditText) findViewById(R.id.tvTestoRicerca);
		tvTitolo=(TextView)findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);

		//*************TESTO RICERCA (keypad) - filtra allenamenti con key
		tvTestoRicerca.addTextChangedListener(new TextWatcher() {
			@Override
	         public void onTextChanged(CharSequence s, int start, int before, int count) { 

				// Uses the whole field text, not the changed range, and requeries on every
				// keystroke; clearing the field also comes through here and reloads the full list.
				filtroRicerca=tvTestoRicerca.getText().toString();
				caricaLista();
	         }

			@Override
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	         }

	         @Override
	         public void afterTextChanged(Editable s) {
	         }

	         });

		//ICONE ORDINA ALLENAMENTI 
		llOrdinaData=findViewById(R.id.llOrdinaData);
		llOrdinaAlfabetico=findViewById(R.id.llOrdinaAlfabetico);
		
		// Only one of the two sort icons is visible, the one that switches to the other order.
		// init hides llOrdinaAlfabetico at the end because the list starts in name order; tapping
		// llOrdinaData switches to date order and swaps which icon is shown.
		llOrdinaAlfabetico.setOnClickListener(new View.OnClickListener() {            
        public void onClick(View v) {
        	tipoOrdinamento="DESC";
        	caricaLista();
        	llOrdinaData.setVisibility(View.VISIBLE);
        	llOrdinaAlfabetico.setVisibility(View.GONE);
        }
		});
		
		llOrdinaData.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View v) {
			tipoOrdinamento="DATA";
        	caricaLista();
        	
        	llOrdinaData.setVisibility(View.GONE);
        	llOrdinaAlfabetico.setVisibility(View.VISIBLE);
        }
		});
			
		itemDelete=Util.animItemDelete(this);
		itemDelete.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs when the removal animation on the tapped row ends: it calls all.delete,
				// requeries the current cursor in place (same filter and order) so the row
				// disappears, and recomputes the title count.
				all.delete(AllenamentiLista.this);
				allenamenti.requery();
				titolo();
				Toast.makeText(AllenamentiLista.this, getString(R.string.allenamento_cancellato), Toast.LENGTH_SHORT).show();
			}});
		
		llOrdinaAlfabetico.setVisibility(View.GONE);
	}
	
	//PULISCI RICERCA
	public void pulisciRicerca(View v) {
		// Setting empty text fires the TextWatcher, which reloads the list with an empty filter;
		// LIKE '%%' then matches every non-null DES_ALL.
		tvTestoRicerca.setText("");
	}

	//CARICA ELENCO ALLENAMENTI 
	private void caricaLista(){
		//il testo di ricerca viene passato come parametro della query
		allenamenti = db.rawQuery("SELECT * FROM ALLENAMENTI_VIEW WHERE " +filtroUtente+" DES_ALL LIKE ? ORDER BY FLG_ATTIVO DESC, "+ordinamento(), new String[]{"%"+filtroRicerca+"%"});
		
		// The cursor just built binds the search text as a parameter wrapped in % for a substring
		// match, and sorts FLG_ATTIVO DESC before the chosen order. For example, filter "ID_UTENTE
		// = 3 AND ", search "leg" and date order give WHERE ID_UTENTE = 3 AND DES_ALL LIKE '%leg%'
		// ORDER BY FLG_ATTIVO DESC, DATA_INIZ DESC.
		allenamenti.moveToFirst();
		// Ties this cursor to the activity lifecycle; a new one is registered on every reload.
		startManagingCursor(allenamenti);
		
		titolo();
		
		// A new adapter is built on each load rather than swapping the cursor, and the list is
		// registered for the context menu each time.
		listaAllenamenti = new AdapterListaAllenamenti(this,allenamenti);
		setListAdapter(listaAllenamenti);
		registerForContextMenu(getListView());
	}
	
	/**
	 * Reads the count from the current cursor, so after a requery it reflects deletions; for
	 * example, 12 rows give the label followed by " (12)".
	 */
	private void titolo(){
		//INSERISCE il NUMERO di ALLENAMENTI nel TITOLO
		tvTitolo.setText(getString(R.string.archivio_allenamenti_disponibili)+" ("+allenamenti.getCount()+")");
	}
	
	//ORDINAMENTO
	private String ordinamento(){
		// "DESC" gives ascending order by name, "DATA" gives the newest start date first; both
		// follow the FLG_ATTIVO DESC key.
		String orderBy="";
		if(tipoOrdinamento.equals("DESC")){
			orderBy="DES_ALL";
		}
		if(tipoOrdinamento.equals("DATA")){
			orderBy="DATA_INIZ DESC";
		}
		return orderBy;
	}
	
	private void bundle(){
		// The launching intent must carry extras with an AllenamentoDTO under "DatiAllenamento";
		// it replaces the empty DTO created in init.
		bundleAllenamento=getIntent().getExtras();
		all=(AllenamentoDTO) bundleAllenamento.getSerializable("DatiAllenamento");	
		
		// A user id of 0 means no single user: the filter becomes ID_UTENTE > 0 and lists every
		// user with a positive id. Id 5 gives "ID_UTENTE = 5 AND ".
		if(all.getID_UTENTE()!=0){
			filtroUtente="ID_UTENTE = "+all.getID_UTENTE()+" AND ";
		}else{
			filtroUtente="ID_UTENTE > 0 AND ";
		}
			
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The cursor row id becomes the selection on the shared DTO, marked EDIT, and the tapped
		// view is kept so that a later delete can animate it.
		all.set_id((int)id);
		all.setTIPO_GESTIONE("EDIT");
		
		item=v;
		v.startAnimation(Util.animItemSelected(v.getContext()));
		
		dialogoMenu();
	}
	
	//MENU
	private void dialogoMenu(){
		// A new dialog is built on every tap. Each button starts its action with all.get_id() from
		// that tap and then closes the dialog.
		dialogoEdit = new Dialog(this);
		dialogoEdit.getWindow().getAttributes().windowAnimations=R.style.animDialogoDaSx;
		dialogoEdit.setContentView(R.layout.allenamenti_lista_menu);
		dialogoEdit.setTitle(getString(R.string.allenamenti));
		
		Button btAttiva=(Button) dialogoEdit.findViewById(R.id.btAttiva);
		btAttiva.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			AttivazioneAllenamento attivazioneAllenamento;
			// Gets the current cursor. If allenamentoAttivabile() is false, the
			// warning_schede_vuote toast is shown instead of the activation dialog.
			attivazioneAllenamento=new AttivazioneAllenamento(AllenamentiLista.this, all.get_id(), allenamenti);
			
			if(attivazioneAllenamento.allenamentoAttivabile()){
				Dialog dialogoAllenamentoAttivato;
				
				dialogoAllenamentoAttivato=attivazioneAllenamento.dialogoAttivaAll();
				dialogoAllenamentoAttivato.show();
			}else{
			Toast.makeText(AllenamentiLista.this, getString(R.string.warning_schede_vuote), Toast.LENGTH_LONG).show();
			}
			//ATTIVA
			dialogoEdit.dismiss();
		}
		});
		
		Button btCondividi=(Button) dialogoEdit.findViewById(R.id.btCondividi);
		btCondividi.setOnClickListener(new View.OnClickListener() {
		//CONVIDIDI
		public void onClick(View v) {
			AllenamentoInvia export;
			export=new AllenamentoInvia(AllenamentiLista.this);
			export.inviaMailAllenamento(all.get_id());
			dialogoEdit.dismiss();
		}
		});
		
		Button btStampaAll=(Button) dialogoEdit.findViewById(R.id.btStampaAll);
		btStampaAll.setOnClickListener(new View.OnClickListener() {
		//STAMPA
		public void onClick(View v) {
			DialogoInvioAllMail invioStampaInMail=new DialogoInvioAllMail(AllenamentiLista.this,all.get_id());
			invioStampaInMail.dialogoInviaMail().show();
			dialogoEdit.dismiss();
		}
		});
		
		Button btDuplica=(Button) dialogoEdit.findViewById(R.id.btDuplica);
		btDuplica.setOnClickListener(new View.OnClickListener() {
		//DUPPLICA ALLENAMENTO
		public void onClick(View v) {
			duplicaAllenamento(all.get_id());	
			dialogoEdit.dismiss();
		}});
		
		Button btNuovo=(Button) dialogoEdit.findViewById(R.id.btNuovo);
		btNuovo.setOnClickListener(new View.OnClickListener() {
		//NUOVO ALLENAMENTO
		public void onClick(View v) {
			DialoghiMenu nuovoAll=new DialoghiMenu(AllenamentiLista.this);
			// The new-workout dialog uses this activity's open database.
			Dialog dialogoNuovoAll=nuovoAll.menuNuovoAll(db);
			dialogoNuovoAll.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialogoNuovoAll.show();
	        // The new-workout dialog is shown and this list is closed once it is dismissed.
			dialogoEdit.dismiss();
		}
		});
		
		Button btElimina=(Button) dialogoEdit.findViewById(R.id.btElimina);
		btElimina.setOnClickListener(new View.OnClickListener() {
		//ELIMINA
		public void onClick(View v) {
			// Nothing is deleted here; the delete only starts after the user confirms in the
			// alert.
			confermaEliminazione();
			dialogoEdit.dismiss();
		}});
		
		dialogoEdit.show();
	} 
	
	/**
	 * Called from onDestroy before Kiwi.onDestroy. It closes the current cursor, the database and
	 * the helper, then calls super.onDestroy.
	 */
	protected void onDestroyAllenamentiLista() {
		allenamenti.close();
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}
	
	protected void onResumeAllenamentiLista() {
		// Hides the soft keyboard for the focused view, then lets the framework resume.
		nascondiTastiera();
		super.onResume();
	}
	
	public void confermaEliminazione(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_allenamento))
			.setTitle(R.string.elimina)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(true)
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					EliminaAllenamento elimina=new EliminaAllenamento();
					// The id passed to execute is not read; doInBackground deletes whatever all
					// holds.
					elimina.execute(all.get_id());	
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Deletes in the background behind a progress dialog. onPostExecute runs on the UI thread,
	 * dismisses the dialog and starts itemDelete on the tapped row; that animation's end listener,
	 * set in init, refreshes the list.
	 */
	private class EliminaAllenamento extends AsyncTask<Object, Boolean, String>{
		private ProgressDialog pd;
		
		@Override
		protected String doInBackground(Object... arg0) {
			all.delete(AllenamentiLista.this);
			return "";
		}
		
		@Override
		protected void onPreExecute() {
			// Indeterminate false, cancelable false: the user can't dismiss the dialog while the
			// delete runs.
			pd=ProgressDialog.show(AllenamentiLista.this, null, getString(R.string.attendere), false, false);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			item.startAnimation(itemDelete);
			super.onPostExecute(result);
		}
	}
	
	//LICENZA
	public void duplicaAllenamento(int idAllenamento){
		// When licenza.getGYMME_FREE() is true, only licenza's dialogoPro dialog is shown and
		// nothing is duplicated. Otherwise DuplicaAllenamento runs with the current cursor and
		// gets the id both in its constructor and as the execute argument.
		if(licenza.getGYMME_FREE()){
			licenza.dialogoPro(this, getString(R.string.licenza_dupplica_allenamento)).show();
		}else{
			//DUPPLICA ALLENAMENTO
			DuplicaAllenamento dupplica=new DuplicaAllenamento(this, idAllenamento, allenamenti);
			dupplica.execute(idAllenamento);
		}
	}
	
	//OPZIONI MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		//SELEZIONE VOCE MENU
		switch (item.getItemId()){
		case R.id.invia_screenshot:
			// Shares a screenshot of the llMaschera root view, tagged with the class name; any
			// other item falls through to the framework.
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
    //KEYBOARD 
	private void nascondiTastiera(){
		// getCurrentFocus() returns null when no view has focus, and any exception from that is
		// swallowed, so hiding the keyboard is only attempted.
		try {
			InputMethodManager im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);	
		}catch (Exception e) {
			// NON FA NULLA
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees every result first; only results it does not claim reach the framework.
		boolean isKiwiEvent = Kiwi.onActivityResult(this, requestCode, resultCode, data);
		if (!isKiwiEvent) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper performs super.onCreate and the whole setup; Kiwi.onCreate runs after it.
		onCreateAllenamentiLista(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int dialogId) {
		// A null from Kiwi means the id is not one of its dialogs, so the framework builds it.
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, dialogId);
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(dialogId);
	}
	
	@Override
	public Dialog onCreateDialog(int dialogId, Bundle args) {
		Dialog kiwiDialog = Kiwi.onCreateDialog(this, dialogId);
		return (kiwiDialog != null) ? kiwiDialog : super.onCreateDialog(dialogId, args);
	}
	
	@Override
	public void onDestroy() {
		// The helper releases the database and calls super.onDestroy; Kiwi is notified last.
		onDestroyAllenamentiLista();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() {
		// The helper hides the keyboard and calls super.onResume before Kiwi is told.
		onResumeAllenamentiLista();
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
