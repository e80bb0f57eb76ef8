/*
 * Lists the schede of one allenamento, which arrives as the serialized "DatiAllenamento" intent
 * extra, and offers new, edit, delete, reorder, move and copy actions for them. A writable
 * database and its GymmeDB helper stay open from onCreate until onDestroy. idScheda is the current
 * selection, and it is mirrored into Selezioni so the row adapter can highlight it. datiScheda
 * holds the loaded row for a scheda and is what gets passed to the edit, move, copy and
 * equal-times activities. Each lifecycle override runs this class's own handler, which calls
 * super, and then forwards the event to Kiwi.
 */
package brasatec.software.gymme.allenamenti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class All1Schede extends ListActivity {
	
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	
	private int idScheda;
	private AllenamentoDTO all;
	/**
	 * Can lag behind idScheda. verificaIdeValorizzaDTOseDiverso reloads it when the two differ.
	 */
	private Scheda datiScheda = new Scheda();
	/**
	 * Holds the intent extras. onResume also reads "posizione" from it to restore the scroll
	 * position.
	 */
	private Bundle bundle;
	private Licenza licenza = new Licenza();
    private View schermata;
	
	private Animation itemDelete;
	/**
	 * The last clicked row view. When it is null, a delete runs at once without the exit
	 * animation.
	 */
	private View item;

    private Opzioni opzioni;
	private Selezioni selezioni;

	private TextView tvDescrizioneAllenamento;
    private TextView tvModificaAll;
    private TextView tvModifica;
    private TextView tvElimina;
    private TextView tvNuovo;
    private TextView tvSpostaSu;
    private TextView tvSpostaGiu;
	private View rlPulsantiEdit;
	
	private Cursor schede;
	private AdapterAll1Schede listaSchede;

	/**
	 * The order matters: init opens the database that bundle queries, and bundle loads the
	 * allenamento whose _id initVis, caricaSchede and selzionaPrimaScheda all filter on.
	 */
	protected void onCreateAll1Schede(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        opzioni = new Opzioni(this);
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		setContentView(R.layout.all1schede);
		init();
		bundle();
		initVis();
		caricaSchede();
		selzionaPrimaScheda();
	}

	private void init() {
		all = new AllenamentoDTO();
		schermata = findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		selezioni = new Selezioni(this);
		
		tvDescrizioneAllenamento = (TextView) findViewById(R.id.tvDescrizioneAllenamento);
		
		tvModificaAll = (TextView) findViewById(R.id.tvModificaAll);
		tvModificaAll.setTypeface(Util.fontIcone(this));
		tvModifica = (TextView) findViewById(R.id.tvModifica);
		tvModifica.setTypeface(Util.fontIcone(this));
		tvElimina = (TextView) findViewById(R.id.tvElimina);
		tvElimina.setTypeface(Util.fontIcone(this));
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));
		tvSpostaSu = (TextView) findViewById(R.id.tvSpostaSu);
		tvSpostaSu.setTypeface(Util.fontIcone(this));
		tvSpostaGiu = (TextView) findViewById(R.id.tvSpostaGiu);
		tvSpostaGiu.setTypeface(Util.fontIcone(this));
		
		rlPulsantiEdit = findViewById(R.id.rlPulsantiEdit);
		
		// The deletion runs when the animation ends, so the row finishes animating out before its
		// data and the list change.
		itemDelete = Util.animItemDelete(this);
		itemDelete.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				eliminaScheda();
			}
		});

	}

	/**
	 * After deleting, the first remaining scheda by PRG_SCHEDA becomes the selection. If none
	 * remain, idScheda keeps the deleted id. item is cleared so that a later delete does not
	 * animate a stale view.
	 */
	private void eliminaScheda() {
		sqliteHelper.eliminaScheda(idScheda);
		// After a delete the first remaining scheda becomes the selection.
		Cursor c = db.rawQuery("SELECT _id FROM ALLENAMENTI_SCHEDE WHERE _id_all = ? ORDER BY PRG_SCHEDA LIMIT 1", new String[] { String.valueOf(all.get_id()) });
		if (c.moveToFirst()) {
			idScheda = c.getInt(c.getColumnIndex("_id"));
		}
		c.close();
		selezioni.setIdScheda(idScheda);
		valorizzaCampiDaCursore(idScheda);
		item = null;
		schede.requery();
		Toast.makeText(this, getString(R.string.scheda_eliminata), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Requires the "DatiAllenamento" extra. The row is reloaded by _id so its fields reflect the
	 * database, and if no row matches, the serialized values are kept.
	 */
	private void bundle() {
		bundle = getIntent().getExtras();
		all = (AllenamentoDTO) bundle.getSerializable("DatiAllenamento");
		Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI WHERE _id = " + all.get_id(), null);
		if(c.getCount()>0){
			c.moveToFirst();
			all.val(c);
		}
		c.close();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		bundle.putInt("posizione", getListView().getCheckedItemPosition());
	}

	private void initVis() {
		
		// The edit button bar is made visible only for the EDIT and NEW management types. Any
		// other type leaves the layout's default visibility.
		if (all.getTIPO_GESTIONE().equals("EDIT") || all.getTIPO_GESTIONE().equals("NEW")) {
			rlPulsantiEdit.setVisibility(View.VISIBLE);
		} 

		tvDescrizioneAllenamento.setText(all.getDES_ALL());

		// The initial selection is the lowest PRG_SCHEDA. When the allenamento has no schede,
		// idScheda stays 0.
		Cursor c = db.rawQuery("SELECT _id FROM ALLENAMENTI_SCHEDE WHERE _id_all = " + all.get_id() + " ORDER BY PRG_SCHEDA", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			idScheda = c.getInt(c.getColumnIndex("_id"));
		}
		c.close();

		selezioni.setIdScheda(idScheda);
		valorizzaCampiDaCursore(idScheda);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		item = v;

		item.startAnimation(Util.animItemSelected(v.getContext()));

		// For a CursorAdapter, id is the row's _id, so it is the scheda id. The requery afterwards
		// redraws the rows so the highlight follows the new selection.
		idScheda = (int) id;
		selezioni.setIdScheda(idScheda);

		valorizzaCampiDaCursore(idScheda);
		
		schede.requery();
	}

	/**
	 * If no row matches the id, datiScheda keeps whatever it held before.
	 */
	private void valorizzaCampiDaCursore(int id) {

		Cursor SchedaRow = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id = " + id, null);
		if (SchedaRow.getCount() > 0) {
			SchedaRow.moveToFirst();
			datiScheda.valorizzaDati(SchedaRow);
		}
		SchedaRow.close();
			
	}

	/**
	 * The cursor is ordered by PRG_SCHEDA and managed by the activity. Calling this again builds a
	 * new cursor and adapter, which is how the list is refreshed after a move or a copy.
	 */
	private void caricaSchede() {
		schede = db.rawQuery("SELECT * FROM ALLENAMENTI_SCHEDE WHERE _id_all = " + all.get_id() 
		+ " ORDER BY PRG_SCHEDA", null);
		startManagingCursor(schede);
		listaSchede = new AdapterAll1Schede(All1Schede.this, schede);
		setListAdapter(listaSchede);
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listlayout_controller);
		getListView().setLayoutAnimation(controller);

	}

	private void selzionaPrimaScheda() {
		Cursor c = db.rawQuery("SELECT _id FROM ALLENAMENTI_SCHEDE WHERE _id_all = " + all.get_id() + " ORDER BY PRG_SCHEDA LIMIT 1",	null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			valorizzaCampiDaCursore(c.getInt(c.getColumnIndex("_id")));
		}
		c.close();
	}
	
    /**
     * The DTO is first synced to the selection. The helper then returns the new PRG_SCHEDA, which
     * is stored back so that repeated moves start from the updated position.
     */
    private void spostaGiuScheda() {
		verificaIdeValorizzaDTOseDiverso();
        datiScheda.setPRG_SCHEDA(sqliteHelper.riordinaSchedaGiu(datiScheda));
        schede.requery();
    }
    
	private void spostaSuScheda(){
		verificaIdeValorizzaDTOseDiverso();
        datiScheda.setPRG_SCHEDA(sqliteHelper.riordinaSchedaSu(datiScheda));
		schede.requery();
	}

	public void apriDialogoConfermaEliminazione() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warning_elimina_scheda))
				.setTitle(R.string.elimina)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Deletion is refused while only one scheda remains. A clicked row
						// animates out first and is deleted in the animation listener.
						if (nonUltimaScheda()) {
							if (item == null) {
								eliminaScheda();
							} else {
								item.startAnimation(itemDelete);
							}
						} else {
							Toast.makeText(All1Schede.this, getString(R.string.ultima_scheda), Toast.LENGTH_SHORT).show();

						}

					}
				});
		builder.create().show();
	}

	/**
	 * Counts the allenamento's schede and returns true only for two or more.
	 */
	private boolean nonUltimaScheda() {
		boolean nonUltimaScheda = false;
		Cursor schede = db.rawQuery("SELECT _id FROM ALLENAMENTI_SCHEDE WHERE _id_all = " + all.get_id(), null);
		if (schede.getCount() > 1) {
			nonUltimaScheda = true;
		}
		schede.close();

		return nonUltimaScheda;
	}

	private void nuovaScheda() {
		// Free licences stop adding once the count reaches the per-allenamento maximum. Otherwise
		// datiScheda is turned into a NEW template with _id 0, the parent ids and a zero duration.
		if (licenza.getGYMME_FREE() && all.numeroSchede(this)>=licenza.getSCHEDE_MASSIME_X_ALLENAMENTO()) {
			licenza.dialogoPro(this, getString(R.string.licenza_aggiunta_schede)).show();
		} else {
			Intent b = new Intent(this, AllenamentoSchedaEdit.class);
			datiScheda.set_id(0);
			datiScheda.setTIPO_GESTIONE("NEW");
			datiScheda.set_id_all(all.get_id());
			datiScheda.setPRG_ALL(all.getPRG_ALL());
			datiScheda.setTMP_DURATA_PREV_DES("0m0s");
			datiScheda.setTMP_DURATA_PREV_SEC(0);
	        b.putExtra("DatiScheda",datiScheda);
			b.putExtra("allenamento", all);
			startActivity(b);
			// This runs right after the edit activity is launched. onResume requeries again when
			// this activity returns to the foreground.
			schede.requery();
		}
	}

	private void modificaScheda() {
		valorizzaCampiDaCursore(idScheda);
        Intent i = new Intent(this, AllenamentoSchedaEdit.class);
		datiScheda.setTIPO_GESTIONE("EDIT");
        i.putExtra("DatiScheda", datiScheda);
		i.putExtra("allenamento", all);
		startActivity(i);
			
	}

	/**
	 * An idScheda of 0 means nothing was selected, so no reload happens. Otherwise the row is read
	 * only when the DTO holds a different id.
	 */
	private void verificaIdeValorizzaDTOseDiverso() {
		if (idScheda != datiScheda.get_id() && idScheda != 0) {
			valorizzaCampiDaCursore(idScheda);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_schede_lista, menu);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
            
        // Handled items return true, and unknown ids go to the superclass.
        switch (item.getItemId()) {
        
            case R.id.invia_screenshot:
            	Util.condividiScreenshot(schermata, getClass().toString(), this);
                break;
                
            case R.id.sposta:
            	spostaScheda();
                break;
                
            case R.id.copia:
            	copiaScheda();
                break;
                
            case R.id.tempi_uguali:
                Intent i = new Intent(this, AllenamentoTempiUguali.class);
                i.putExtra("scheda", datiScheda);
                startActivity(i);
                break;
       
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    /**
     * Moving and copying are limited to non-free licences. Both reload the selected scheda into
     * datiScheda before handing it on, then rebuild the list.
     */
    private void spostaScheda() {
        if (licenza.getGYMME_FREE()) {
            licenza.dialogoPro(this, getString(R.string.licenza_sposta_scheda)).show();
        } else {
            valorizzaCampiDaCursore(idScheda);
        	Intent i = new Intent(this, AllenamentiListaSpostaScheda.class);
        	i.putExtra("datiScheda", datiScheda);
        	startActivity(i);
            caricaSchede();
        }
    }
    
	private void copiaScheda(){
		if (licenza.getGYMME_FREE()) {
			licenza.dialogoPro(this, getString(R.string.licenza_copia_scheda)).show();
		} else {
			valorizzaCampiDaCursore(idScheda);
			DuplicaScheda copiaScheda = new DuplicaScheda(this,datiScheda);
			copiaScheda.duplicaScheda();
			caricaSchede();
		}
	}

	/**
	 * These View-taking methods only delegate to the matching action.
	 */
	public void modifica(View v) {
		modificaScheda();
	}

	public void nuovo(View v) {
		nuovaScheda();
	}

	public void elimina(View v) {
		apriDialogoConfermaEliminazione();
	}

	public void su(View v) {
		spostaSuScheda();
	}

	public void giu(View v) {
		spostaGiuScheda();
	}

	public void editAllenamento(View v) {
		all.setTIPO_GESTIONE("EDIT");
		Intent b = new Intent(All1Schede.this, AllenamentoEdit.class);
		b.putExtra("DatiAllenamento", all);
		startActivity(b);
	}
	
    /**
     * Releases Selezioni, the list cursor, the database and the helper opened in init.
     */
    protected void onDestroyAll1Schede() {
    	super.onDestroy();
    	selezioni.chiudi();
    	schede.close();
    	db.close();
    	sqliteHelper.close();
    }

	/**
	 * Reloads the allenamento so edits made in AllenamentoEdit show up, then refreshes the list. A
	 * missing "posizione" reads as 0, which scrolls to the top.
	 */
	protected void onResumeAll1Schede() {
		super.onResume();
		all.val(db);
		tvDescrizioneAllenamento.setText(all.getDES_ALL());
		schede.requery();
        getListView().smoothScrollToPosition(bundle.getInt("posizione"));
	}

    /**
     * Brings datiScheda in line with the current selection before the activity leaves the
     * foreground.
     */
    protected void onPauseAll1Schede() {
        super.onPause();
        verificaIdeValorizzaDTOseDiverso();
    }

    // Lifecycle hooks forwarded to the Amazon Kiwi library
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first, and the superclass sees it only when Kiwi reports that it
        // did not handle it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This class's own setup runs, including super.onCreate, before Kiwi.onCreate.
        onCreateAll1Schede(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A dialog from Kiwi takes precedence, and the superclass builds the dialog only when Kiwi
        // returns null.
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
        // The activity's resources are closed first, then Kiwi is notified.
        onDestroyAll1Schede();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        // The DTO is synced during onPauseAll1Schede before Kiwi.onPause runs.
        onPauseAll1Schede();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        // The list is refreshed before Kiwi.onResume runs.
        onResumeAll1Schede();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        // onStart and onStop have no handler of their own and only add the Kiwi call after super.
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }

}
