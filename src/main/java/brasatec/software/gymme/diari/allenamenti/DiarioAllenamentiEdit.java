/*
 * Shows one training-diary session taken from the intent extra "datiSchedaDiario": a header with
 * workout, plan, date, start/end times, duration, kcal and work time, up to two photos, and the
 * list of exercises logged for the session. onCreate wires the views, reads the session and fills
 * the header. Each onResume rereads the DIARIO_SCHEDA row and rebuilds the exercise cursor, and
 * onPause closes that cursor again. The selected exercise is held in esercizioDiario; an _id of 0
 * means nothing is selected, and the edit, replace and delete actions check that before acting.
 * Date, times, photo paths and deletions are written directly through the database opened in
 * onCreate and closed in onDestroy, and Kiwi is given first say on dialogs and activity results.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import brasatec.software.gymme.R;
import brasatec.software.gymme.anagrafichedibase.EserciziListaInserimentoInDiario;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.FormattaMinuti;
import brasatec.software.gymme.util.Util;

/**
 * Lifecycle callbacks are split in two: each framework override at the end of the class calls its
 * matching ...DiarioAllenamentiEdit method, which calls super, and then notifies Kiwi.
 */
public class DiarioAllenamentiEdit extends ListActivity {

	/**
	 * Query
	 */
	private static final int SOSTITUISCI_ESERCIZIO = 2;
	/**
	 * Cursor over the exercises of the current session; it is replaced on every reload, and the
	 * adapter reads its rows.
	 */
	private Cursor listaEsercizi;

	/**
	 * Liste 
	 */
	private AdapterListaDiarioEsercizi lista;

	/**
	 * Icone
	 */
	private TextView tvNote, tvNuovo, tvSostituisci, tvModifica, tvElimina,
			tvCancella, tvRiscatta, tvRuota, tvRiscattaR, tvCancellaR, tvRuotaR, dropdown;

	/**
	 * Calendario
	 */
	private Calendar data;
	/**
	 * Produces the yyyy-MM-dd text stored in DIARIO_SCHEDA.DATA; Date.valueOf reads the same shape
	 * back in the date click handler.
	 */
	private SimpleDateFormat formattaData;

	/**
	 * Oggetti condivisi
	 */
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	/**
	 * The session being shown; its fields feed the header and the queries, and onResume refreshes
	 * it from the database.
	 */
	private SchedaDiario schedaDiario = new SchedaDiario();
	private Bundle bundle, bundleAllenamento;
	private Opzioni opzioni;
	private Date dataDiario;
	private LinearLayout llData;
	private View schermata;

	/**
	 * Intervalli
	 */
	private Calendar oraInizioSessione = Calendar.getInstance();
	private Calendar oraFineSessione = Calendar.getInstance();
	private Calendar durataSessione = Calendar.getInstance();
	/**
	 * Start and end times are stored with this pattern, e.g. 18:50.
	 */
	private String FORMATO_ORA = "HH:mm";
	/**
	 * The quoted letters are literals, so a duration of 1 hour 20 minutes is stored as "01h20m";
	 * modificaDurata splits on "h" and "m" to read it back.
	 */
	private String FORMATO_ORA_DES = "HH'h'mm'm'";

	/**
	 * Foto
	 */
	private ImageView fotoFronte, fotoRetro;
	private TextView labelFoto;
	/**
	 * Request codes for the camera; scattaFoto passes the side directly as the request code, so
	 * these must stay 0 and 1 and stay distinct from SOSTITUISCI_ESERCIZIO.
	 */
	private static final int SCATTO_FRONTE = 0;
	private static final int SCATTO_RETRO = 1;
	private RelativeLayout bloccoFoto;
	/**
	 * File the camera is told to write; the result handler reads the photo back from this same
	 * URI.
	 */
	private Uri mUri;
	private Bitmap mPhoto;

	/**
	 * Dichiarazioni testo
	 */
	private TextView tvDescrizioneScheda, tvDescrizioneAllenamento, tvData,
			tvDurata, tvWorkTime, tvKcal;
	
	/**
	 * Dialogo modifica 
	 */
	private Dialog dialogoEdit;


	/** Istanze oggetti classi associate */
	private EsercizioDiario esercizioDiario = new EsercizioDiario();

	/**
	 * Order matters: init must find the views before initVal fills them, and bundle must load
	 * schedaDiario before initVal reads it.
	 */
	protected void onCreateDiarioAllenamentiEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diario_allenamenti_edit);

		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		// Kept open for the activity's whole life; onDestroy closes it.
		db = sqliteHelper.getWritableDatabase();
		data = Calendar.getInstance();
		formattaData = new SimpleDateFormat("yyyy-MM-dd");

		init();
		bundle();
		initVis();
		initVal();
		// The camera may outlive this activity: the file it writes is the one chosen before it.
		if (savedInstanceState != null)
			mUri = savedInstanceState.getParcelable("mUri");
	}

	private void initVis() {
	}

	/**
	 * Inizializzazione variabili
	 */
	private void init() {

		// The date picker reads its starting date from this calendar and writes the chosen date
		// back into it.
		data = Calendar.getInstance();
		tvDescrizioneAllenamento = (TextView) findViewById(R.id.tvDescrizioneAllenamento);
		tvDescrizioneScheda = (TextView) findViewById(R.id.tvDescrizioneScheda);
		tvKcal = (TextView) findViewById(R.id.tvKcal);
		
		bloccoFoto = (RelativeLayout) findViewById(R.id.bloccoFoto); 
		bloccoFoto.setVisibility(View.GONE);
		dropdown = (TextView) findViewById(R.id.dropdown);
		
		fotoFronte = (ImageView) findViewById(R.id.fotoFronte);
		fotoRetro = (ImageView) findViewById(R.id.fotoRetro);
		labelFoto = (TextView) findViewById(R.id.labelFoto);
		
		tvWorkTime = (TextView) findViewById(R.id.tvWorkTime);

		tvNote = (TextView) findViewById(R.id.tvNote);
		tvNote.setTypeface(Util.fontIcone(this));

		tvModifica = (TextView) findViewById(R.id.tvModifica);
		tvModifica.setTypeface(Util.fontIcone(this));

		tvElimina = (TextView) findViewById(R.id.tvElimina);
		tvElimina.setTypeface(Util.fontIcone(this));

		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));

		tvSostituisci = (TextView) findViewById(R.id.tvSostituisci);
		tvSostituisci.setTypeface(Util.fontIcone(this));
		
		llData = (LinearLayout) findViewById(R.id.llData);
		
		tvCancella = (TextView) findViewById(R.id.tvCancella);
		tvCancella.setTypeface(Util.fontIcone(this));
		
		tvRiscatta = (TextView) findViewById(R.id.tvRiscatta);
		tvRiscatta.setTypeface(Util.fontIcone(this));
		
		tvRuota = (TextView) findViewById(R.id.tvRuota);
		tvRuota.setTypeface(Util.fontIcone(this));
		
		tvCancellaR = (TextView) findViewById(R.id.tvCancellaR);
		tvCancellaR.setTypeface(Util.fontIcone(this));
		
		tvRiscattaR = (TextView) findViewById(R.id.tvRiscattaR);
		tvRiscattaR.setTypeface(Util.fontIcone(this));
		
		tvRuotaR = (TextView) findViewById(R.id.tvRuotaR);
		tvRuotaR.setTypeface(Util.fontIcone(this));
	}

	/**
	 * Lettura bundle intent precedente
	 */
	private void bundle() {
		// Throws if the activity was started without extras, since the session cannot be read
		// otherwise.
		bundleAllenamento = getIntent().getExtras();
		schedaDiario = (SchedaDiario) bundleAllenamento
				.getSerializable("datiSchedaDiario");
	}

	/**
	 * Inizializzazione valori
	 */
	private void initVal() {
		// Also holds the list position that onSaveInstanceState stores and onResume scrolls to.
		bundle = this.getIntent().getExtras();

		tvDurata = (TextView) findViewById(R.id.tvDurata);
		tvData = (TextView) findViewById(R.id.tvData);

		// Tapping the date row opens the date picker, with the calendar first set to the session's
		// stored date.
		llData.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Date.valueOf needs the stored text in yyyy-[m]m-[d]d form and throws
				// IllegalArgumentException otherwise.
				dataDiario = Date.valueOf(schedaDiario.getDATA());
				// java.sql.Date counts years from 1900, hence the +1900; its month is zero-based
				// like Calendar.MONTH, so it is copied as is.
				data.set(Calendar.YEAR, dataDiario.getYear() + 1900);
				data.set(Calendar.MONTH, dataDiario.getMonth());
				data.set(Calendar.DAY_OF_MONTH, dataDiario.getDate());
				showDialog(1);
			}
		});

		tvDescrizioneAllenamento.setText(getString(R.string.allenamento) + ":"
				+ schedaDiario.getDES_ALL());
		tvDescrizioneScheda.setText(schedaDiario.getDES_SCHEDA());
		tvData.setText(DataFormattata.dataLocale(schedaDiario.getDATA(), this));
		tvDurata.setText(schedaDiario.getORA_INIZIO() + " > "
				+ schedaDiario.getORA_FINE() + " - "
				+ schedaDiario.getTMP_DURATA_EFFETTIVA_DES());
		// Locale.ENGLISH forces a dot as decimal separator and one decimal, so 123.46 shows as
		// "123.5".
		tvKcal.setText(String.format(Locale.ENGLISH, "%.1f", Double.valueOf(schedaDiario.getKCAL_SCHEDA())));
		tvWorkTime.setText(FormattaMinuti.formattaWorktime(schedaDiario.getWORKTIME()));
		
		// Runs on every initVal call, so after a deletion the photos are reloaded from the stored
		// paths as well.
		recuperaFoto();
		etiFoto();

	}
 
	
	/**
	 * Conto le foto registrate
	 */
	private void etiFoto() {
		// Counts the photo slots holding a non-empty path, giving a label such as "Foto (1/2)".
		int numFoto = 0;
		if (!schedaDiario.getFOTO_FRONTE().equals("") && schedaDiario.getFOTO_FRONTE() != null) {
			numFoto ++;
		}
		if (!schedaDiario.getFOTO_RETRO().equals("") && schedaDiario.getFOTO_RETRO() != null) {
			numFoto ++;
		}
		labelFoto.setText(getString(R.string.foto)+" ("+numFoto+"/2)");
	}

	/**
	 * Caricamento dati
	 */
	private void caricaListaEsercizi() {
		// One row per exercise; the LEFT JOIN on DIARIO_SERIE sums INOL over that exercise's
		// series, so an exercise without series still appears, with a null INOL_ESER.
		listaEsercizi = db
				.rawQuery(
						"SELECT DIARIO_ESERCIZI._id AS _id, "
								+ "DIARIO_ESERCIZI.PRG_DIARIO, "
								+ "DIARIO_ESERCIZI.PRG_ESER, "
								+ "DIARIO_ESERCIZI.IND_TIPOATTREZZO, "
								+ "DIARIO_ESERCIZI.TMP_REC, "
								+ "DES_ESER, NUM_SERIE, "
								+ "DIARIO_ESERCIZI.NUM_RIP, "
								+ "DIARIO_ESERCIZI.RISORSA AS RISORSA, "
								+ "KCAL_ESER, "
								+ "GRUPPI_MUSCOLARI.DES_GRUPPO , "
								+ "Round(Sum(DIARIO_SERIE.INOL),2) AS INOL_ESER "
								+ ", SUPERSET_WNEXT "
								+ "FROM DIARIO_ESERCIZI "
								+ "LEFT JOIN GRUPPI_MUSCOLARI "
								+ "ON DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO "
								+ "LEFT JOIN DIARIO_SERIE "
								+ "ON DIARIO_ESERCIZI.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO "
								+ "AND DIARIO_ESERCIZI.PRG_ESER = DIARIO_SERIE.PRG_ESER "
								+ "WHERE DIARIO_ESERCIZI.PRG_DIARIO = ? "
								+ "GROUP BY DIARIO_ESERCIZI._id "
								+ "ORDER BY DIARIO_ESERCIZI.PRG_ESER",
						new String[] { String.valueOf(schedaDiario.getPRG_DIARIO()) });
		// onPause stops managing and closes the cursor, and onResume builds a new one.
		startManagingCursor(listaEsercizi);

		// A new adapter is built on each reload because the previous cursor was closed in onPause.
		lista = new AdapterListaDiarioEsercizi(this, listaEsercizi);
		setListAdapter(lista);
		// Long-pressing a row opens the delete context menu.
		registerForContextMenu(getListView());
	}

	/**
	 * Attribuisco come esercizio selezionato il primo
	 */
	private void selezionaPrimoEsercizio() {
		// Keeps an existing selection after a reload; with none, picks the first row by PRG_ESER
		// order, and with an empty list leaves the id at 0.
		if (esercizioDiario.get_id() == 0) {
			if (listaEsercizi.getCount() > 0) {
				listaEsercizi.moveToFirst();
				esercizioDiario.set_id(listaEsercizi.getInt((listaEsercizi
						.getColumnIndex("_id"))));
				lista.setIdSelezionato(esercizioDiario.get_id());
			}
		} else {
			lista.setIdSelezionato(esercizioDiario.get_id());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row id is DIARIO_ESERCIZI._id, aliased as _id in the query, so the selection stores
		// the database key directly.
		lista.setIdSelezionato((int) id);
		esercizioDiario.set_id((int) id);
	}

	/**
	 * The share and delete items are handled here; the delete item opens the same confirmation
	 * dialog as the toolbar button, and other items go to the framework.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean f;
		switch (item.getItemId()) {

		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			f = true;
			break;

		case R.id.elimina:
			dialogoConfermaEliminazione();
			f = true;
			break;

		default:
			f = super.onMenuItemSelected(featureId, item);
			break;
		}
		return f;
	}

	/**
	 * Long-pressing a row also makes it the selection, so the delete chosen from this menu removes
	 * that row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_elimina, menu);

		AdapterView.AdapterContextMenuInfo rigaSelezionata = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(getString(R.string.elimina));
		esercizioDiario.set_id((int) rigaSelezionata.id);
	}

	/**
	 * Releases the cursor and the database opened in onCreate.
	 */
	protected void onDestroyDiarioAllenamentiEdit() {
		super.onDestroy();
		if (listaEsercizi != null)
			listaEsercizi.close();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Stops managing the cursor before closing it, so the framework does not try to requery a
	 * closed cursor when the activity comes back.
	 */
	protected void onPauseDiarioAllenamentiEdit() {
		if (listaEsercizi != null) {
			stopManagingCursor(listaEsercizi);
			listaEsercizi.close();
		}
		super.onPause();

	}

	/**
	 * mUri is saved so a camera result arriving in a recreated activity still finds its file.
	 */
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		icicle.putParcelable("mUri", mUri);
		// The checked position goes into the extras bundle held by this activity; onResume reads
		// it back to scroll.
		bundle.putInt("posizione", getListView().getCheckedItemPosition());
	}

	/**
	 * Called on first show and on every return from the notes, series, insert or replace screens,
	 * so changes made there appear here.
	 */
	protected void onResumeDiarioAllenamentiEdit() {
		super.onResume();

		// Reloads the session row by PRG_DIARIO so values edited in other screens replace the copy
		// passed in the intent.
		Cursor diario = db.rawQuery("SELECT * FROM DIARIO_SCHEDA WHERE PRG_DIARIO = ?",
				new String[] { String.valueOf(schedaDiario.getPRG_DIARIO()) });
		diario.moveToFirst();
		schedaDiario.valorizzaCampiDaRecord(diario);
		diario.close();

		caricaListaEsercizi();

		// Must follow caricaListaEsercizi because it reads the new cursor and sets the selection
		// on the new adapter.
		selezionaPrimoEsercizio();

		// Bundle.getInt gives 0 when no position was saved, so the list then scrolls to the top.
		getListView().smoothScrollToPosition(bundle.getInt("posizione"));

	}

	/**
	 * Choosing No or cancelling the dialog changes nothing; Yes deletes the exercise in
	 * esercizioDiario.
	 */
	public void dialogoConfermaEliminazione() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.warning_elimina_esercizio))
				.setTitle(R.string.elimina)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// The list must be reloaded before the id is reset to 0. That way
								// selezionaPrimoEsercizio picks the first row that still exists,
								// not the deleted one.
								// The exercise's series go with it.
								db.execSQL("DELETE FROM DIARIO_SERIE WHERE EXISTS (SELECT 1 FROM DIARIO_ESERCIZI E WHERE E._id = ? "
										+ "AND E.PRG_DIARIO = DIARIO_SERIE.PRG_DIARIO AND E.PRG_ESER = DIARIO_SERIE.PRG_ESER)",
										new Object[] { esercizioDiario.get_id() });
								// Runs after the series delete, because the subquery there finds
								// the series through this exercise row.
								db.execSQL("DELETE FROM DIARIO_ESERCIZI WHERE _id = "
										+ esercizioDiario.get_id());
								// and the day's kcal total follows
								esercizioDiario.setPRG_DIARIO(schedaDiario.getPRG_DIARIO());
								// ricalcoloKcalDiario needs PRG_DIARIO set on the exercise object
								// so it recomputes the total of this session.
								schedaDiario.setKCAL_SCHEDA(esercizioDiario.ricalcoloKcalDiario(db));

								// Eseguire aggiornamenti vari
								initVal();
								caricaListaEsercizi();

								// Eliminata la riga; adesso non ho niente
								// selezionato
								esercizioDiario.set_id(0);
								selezionaPrimoEsercizio();
							}
						});
		builder.create().show();

	}

	/**
	 * The notes screen gets the current session; onResume then reloads the row so its edits show
	 * here.
	 */
	public void noteDiario(View view) {
		Intent i = new Intent(this, DiarioAllenamentiNoteEdit.class);
		i.putExtra("datiSchedaDiario", schedaDiario);
		startActivity(i);
	}

	/**
	 * Id 1 is the date picker, shown from the date row click handler.
	 */
	protected Dialog onCreateDialogDiarioAllenamentiEdit(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = selettoreData();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The picker's start date is taken from data when the dialog is created; showDialog reuses an
	 * already created dialog afterwards.
	 */
	private DatePickerDialog selettoreData() {
		DatePickerDialog datePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					// Updates the calendar first so aggiornaCampoData formats the new date, then
					// stores it in the database.
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						data.set(Calendar.YEAR, year);
						data.set(Calendar.MONTH, monthOfYear);
						data.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						aggiornaCampoData();
						salvaDataDiario();
					}

				}, data.get(Calendar.YEAR), data.get(Calendar.MONTH),
				data.get(Calendar.DAY_OF_MONTH));

		return datePicker;
	}

	/**
	 * The same yyyy-MM-dd text is shown in local form and kept in schedaDiario for
	 * salvaDataDiario.
	 */
	private void aggiornaCampoData() {
		String dataSql = formattaData.format(data.getTime());
		tvData.setText(DataFormattata.dataLocale(dataSql, this));
		schedaDiario.setDATA(dataSql);
	}

	/**
	 * The update is keyed by PRG_DIARIO, the same key onResume uses to reload the row.
	 */
	private void salvaDataDiario() {
		db.execSQL("UPDATE DIARIO_SCHEDA SET DATA = ? WHERE PRG_DIARIO = ?",
				new Object[] { schedaDiario.getDATA(), String.valueOf(schedaDiario.getPRG_DIARIO()) });
	}

	/**
	 * With a stored front photo, opens it in an external viewer; otherwise starts the camera for
	 * the front.
	 */
	public void fotoFronte(View view) {
		/**
		 * Verifica se è presente una foto, e in quel caso lancia una activity
		 * che la visualizza
		 */
		if (schedaDiario.getFOTO_FRONTE() != null
				&& !schedaDiario.getFOTO_FRONTE().equals("")) {
			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);
			File f = new File(schedaDiario.getFOTO_FRONTE());
			i.setDataAndType(Uri.fromFile(f), "image/jpeg");
			startActivity(i);
		} else {
			scattaFoto(SCATTO_FRONTE);
		}
	}

	public void fotoRetro(View view) {
		/**
		 * Verifica se è presente una foto, e in quel caso lancia una activity
		 * che la visualizza
		 */
		if (schedaDiario.getFOTO_RETRO() != null
				&& !schedaDiario.getFOTO_RETRO().equals("")) {
			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);
			File f = new File(schedaDiario.getFOTO_RETRO());
			i.setDataAndType(Uri.fromFile(f), "image/jpeg");
			startActivity(i);
		} else {
			scattaFoto(SCATTO_RETRO);
		}
	}

	/**
	 * Names the file from the session date, its _id and the side label, so each side of a session
	 * has one fixed file and a new shot overwrites the old one.
	 */
	private void scattaFoto(int lato){
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String nomeLato;
		if (lato == 0) {  //fronte
			nomeLato = getString(R.string.fronte);
		} else {  // retro
			nomeLato = getString(R.string.retro);
		}
		// The photo folder lives under Gymme/LOGS_IMG in external storage; if it cannot be
		// written, a toast is shown and the camera is not started.
		File sd = Environment.getExternalStorageDirectory();
		String dirGymme = "Gymme/LOGS_IMG";
		if (sd.canWrite()) {
			File directoryGymme = new File(sd, dirGymme);
			directoryGymme.mkdirs();
			String nomeFile = schedaDiario.getDATA() + "_"+ schedaDiario.get_id() + "_" + nomeLato +".jpg";
			File f = new File(sd + "//" + dirGymme, nomeFile);
						
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			// Remembered because the camera returns no path; the result handler reads the photo
			// from this URI.
			mUri = Uri.fromFile(f);
			
			// The side, 0 or 1, doubles as request code so the result handler knows which slot to
			// fill.
			startActivityForResult(i, lato);
		} else {
			Toast.makeText(getBaseContext(),
					getString(R.string.sd_non_accessibile), Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * SOSTITUISCI_ESERCIZIO results fall to default and need no work here, since onResume reloads
	 * the list on return.
	 */
	public void onActivityResultDiarioAllenamentiEdit(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case SCATTO_FRONTE:  /** FRONTE **/

			// A cancelled shot leaves the stored path and image unchanged.
			if (resultCode == Activity.RESULT_OK) {

				getContentResolver().notifyChange(mUri, null);
				ContentResolver cr = getContentResolver();

				try {
					mPhoto = MediaStore.Images.Media.getBitmap(cr, mUri);
					fotoFronte.setImageBitmap(mPhoto);
					
					// The file path is stored in the session, not the URI, and salvaFoto then
					// writes both photo columns and refreshes the count.
					schedaDiario.setFOTO_FRONTE(mUri.getPath()); 
					salvaFoto();
					
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
			
		case SCATTO_RETRO:  /** RETRO **/

			if (resultCode == Activity.RESULT_OK) {

				getContentResolver().notifyChange(mUri, null);
				ContentResolver cr = getContentResolver();

				try {
					mPhoto = MediaStore.Images.Media.getBitmap(cr, mUri);
					fotoRetro.setImageBitmap(mPhoto);
					schedaDiario.setFOTO_RETRO(mUri.getPath()); 
					salvaFoto();
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;			

		// Also reached for the replace-exercise result.
		default:
			break;
		}
	}

	/**
	 * Each side is loaded separately, so a missing or unreadable file only skips that image, and
	 * the layout's default image stays.
	 */
	private void recuperaFoto() {

		File f1 = new File(schedaDiario.getFOTO_FRONTE());
		File f2 = new File(schedaDiario.getFOTO_RETRO());
		// mUri is pointed at the front photo here; onCreate replaces it afterwards if a saved
		// value exists.
		mUri = Uri.fromFile(f1);
		Uri mUri2 = Uri.fromFile(f2);
		ContentResolver cr = getContentResolver();

		try {
			mPhoto = MediaStore.Images.Media.getBitmap(cr, mUri);
			fotoFronte.setImageBitmap(mPhoto);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			mPhoto = MediaStore.Images.Media.getBitmap(cr, mUri2);
			fotoRetro.setImageBitmap(mPhoto);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the photo panel, which init hides, and switches the arrow label between the dropdown
	 * and dropup strings.
	 */
	public void dropdownFoto (View view) {
		if (bloccoFoto.getVisibility() == View.GONE) {
			bloccoFoto.setVisibility(View.VISIBLE);
			dropdown.setText(getString(R.string.dropup));
		} else {
			bloccoFoto.setVisibility(View.GONE);
			dropdown.setText(getString(R.string.dropdown));
		}
	}
	
	/**
	 * Assegna la foto all'oggetto
	 */
	private void salvaFoto() {
		// Both columns are always written, so a clear or a new shot on one side resaves the other
		// side unchanged.
		ContentValues cv = new ContentValues();
		cv.put("FOTO_FRONTE", schedaDiario.getFOTO_FRONTE());
		cv.put("FOTO_RETRO", schedaDiario.getFOTO_RETRO());
		// Keyed by _id, while the date update uses PRG_DIARIO.
		db.update("DIARIO_SCHEDA", cv, "_id = " + schedaDiario.get_id(),
				null);
		etiFoto();
	}

	public void riscattaF(View view) {
		scattaFoto(SCATTO_FRONTE);
	}

	public void riscattaR(View view) {
		scattaFoto(SCATTO_RETRO);
	}

	/**
	 * Clears only the stored path and shows the placeholder image; the file on storage is left in
	 * place.
	 */
	public void eliminaF(View view) {
		schedaDiario.setFOTO_FRONTE("");
		fotoFronte.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
		salvaFoto();
	}

	public void eliminaR(View view) {
		schedaDiario.setFOTO_RETRO("");
		fotoRetro.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
		salvaFoto();
	}

	public void ruotaF(View view) throws NumberFormatException, FileNotFoundException, IOException {
		ruotaFoto(SCATTO_FRONTE);
	}

	public void ruotaR(View view) throws NumberFormatException, FileNotFoundException, IOException {
		ruotaFoto(SCATTO_RETRO);
	}
	
	/**
	 * Rotation works on the stored file: an empty path does nothing, and a valid one is read,
	 * turned, written back and shown.
	 */
	private void ruotaFoto(int lato) throws FileNotFoundException, IOException{
		String nomeFile;
		if(lato == 0) { //0 = fronte 
			nomeFile = schedaDiario.getFOTO_FRONTE();
		} else { //1 = retro
			nomeFile = schedaDiario.getFOTO_RETRO();
		}
		if (!nomeFile.equals("")) {
			File f = new File(nomeFile);
			getContentResolver().notifyChange(mUri, null);
			ContentResolver cr = getContentResolver();
			// mUri now points at the photo being rotated.
			mUri = Uri.fromFile(f);
			mPhoto = MediaStore.Images.Media.getBitmap(cr, mUri);
			if (mPhoto != null){
				Matrix matrix = new Matrix();
				// A positive angle turns the image 90 degrees clockwise; four presses bring it
				// back to its first orientation.
				matrix.postRotate(90);
				// Width and height of the new bitmap are swapped by the rotation.
				mPhoto = Bitmap.createBitmap(mPhoto, 0, 0, mPhoto.getWidth(),mPhoto.getHeight(), matrix,
	                       true);
				try {
					FileOutputStream fOut = new FileOutputStream(f);
					// The rotated image overwrites the original file at JPEG quality 50, so each
					// rotation re-encodes the photo.
					mPhoto.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
				}
				if (lato == 0) {
					fotoFronte.setImageBitmap(mPhoto);
				} else {
					fotoRetro.setImageBitmap(mPhoto);
				}
			}
		}
	}
	
	/**
	 * Opens a dialog with a start-time picker and a duration picker, both filled from the stored
	 * values; Save writes start, end and duration, Cancel just closes it.
	 */
	public void modificaDurata(View view) {

		dialogoEdit = new Dialog(this);
		dialogoEdit.setTitle(getString(R.string.modifica));
		dialogoEdit.setContentView(R.layout.dialogo_durata_diario_edit);
		
		TextView tvIconaOk = (TextView) dialogoEdit.findViewById(R.id.tvIconaOk);
		tvIconaOk.setTypeface(Util.fontIcone(this));
		TextView tvIconaAnnulla = (TextView) dialogoEdit.findViewById(R.id.tvIconaAnnulla);
		tvIconaAnnulla.setTypeface(Util.fontIcone(this));

		
		final TimePicker tpOraInizio = (TimePicker)dialogoEdit.findViewById(R.id.tpOraInizio);
		tpOraInizio.setIs24HourView(true);
		// The start time must be in HH:mm form, e.g. "18:50" splits into 18 and 50.
		String[] oraIni = schedaDiario.getORA_INIZIO().split(":");
		tpOraInizio.setCurrentHour(Integer.parseInt(oraIni[0]));
		tpOraInizio.setCurrentMinute(Integer.parseInt(oraIni[1]));

		final TimePicker tpDurata = (TimePicker)dialogoEdit.findViewById(R.id.tpDurata);
		tpDurata.setIs24HourView(true);
		// Reads the duration back from the FORMATO_ORA_DES text: "01h20m" splits on "h" into "01"
		// and "20m", giving 1 hour and 20 minutes.
		String[] dur = schedaDiario.getTMP_DURATA_EFFETTIVA_DES().split("h");
		// With no "h", e.g. "45m", the split gives a single part, so hours are 0 and minutes come
		// from the text before "m".
		if(dur.length == 1){
			dur = schedaDiario.getTMP_DURATA_EFFETTIVA_DES().split("m");
			tpDurata.setCurrentHour(0);
			tpDurata.setCurrentMinute(Integer.parseInt(dur[0]));
		} else {
			tpDurata.setCurrentHour(Integer.parseInt(dur[0]));
			dur = dur[1].split("m");
			tpDurata.setCurrentMinute(Integer.parseInt(dur[0]));
		}
		
		View llSalva = dialogoEdit.findViewById(R.id.llSalva);
		llSalva.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				oraInizioSessione.set(Calendar.HOUR_OF_DAY, tpOraInizio.getCurrentHour());
				oraInizioSessione.set(Calendar.MINUTE, tpOraInizio.getCurrentMinute());
				
				// The end time is start plus duration, field by field; Calendar is lenient by
				// default and carries overflow, so 18:50 plus 1h20m gives hour 19, minute 70,
				// normalised to 20:10, and 23:30 plus 1h shows as 00:30.
				oraFineSessione.set(Calendar.HOUR_OF_DAY, tpOraInizio.getCurrentHour()+tpDurata.getCurrentHour());
				oraFineSessione.set(Calendar.MINUTE, tpOraInizio.getCurrentMinute()+tpDurata.getCurrentMinute());
				
				// Only hour and minute of this calendar are used; formatted with FORMATO_ORA_DES
				// they give e.g. "01h20m".
				durataSessione.set(Calendar.HOUR_OF_DAY, tpDurata.getCurrentHour());
				durataSessione.set(Calendar.MINUTE, tpDurata.getCurrentMinute());
				
				aggiornaDurataMoficata(oraInizioSessione, oraFineSessione, durataSessione);
				dialogoEdit.dismiss();
				
			}
		});
		View llAnnulla = dialogoEdit.findViewById(R.id.llAnnulla);
		llAnnulla.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialogoEdit.dismiss();
				
			}
		});
		dialogoEdit.show();
	}
		
	/**
	 * Stores the new times in the session, refreshes the duration text, then writes all three
	 * columns to the row with this session's _id.
	 */
	private void aggiornaDurataMoficata(Calendar ini, Calendar fine, Calendar durata){
		// Only hour and minute are formatted, so any day change from the end-time overflow is not
		// kept.
		SimpleDateFormat formattaOra = new SimpleDateFormat(FORMATO_ORA);
		SimpleDateFormat formattaOraDes = new SimpleDateFormat(FORMATO_ORA_DES);
		schedaDiario.setORA_INIZIO(formattaOra.format(ini.getTime()).toString());
		schedaDiario.setORA_FINE(formattaOra.format(fine.getTime()).toString());
		schedaDiario.setTMP_DURATA_EFFETTIVA_DES(formattaOraDes.format(durata.getTime()).toString());
		tvDurata.setText(schedaDiario.getORA_INIZIO()+" > "+schedaDiario.getORA_FINE()+" - "+schedaDiario.getTMP_DURATA_EFFETTIVA_DES());
		
		db.execSQL("UPDATE DIARIO_SCHEDA SET ORA_INIZIO = '"+schedaDiario.getORA_INIZIO()+"', ORA_FINE ='"+schedaDiario.getORA_FINE()+"' , TMP_DURATA_EFFETTIVA_DES ='"+schedaDiario.getTMP_DURATA_EFFETTIVA_DES()+"' WHERE _id = "+schedaDiario.get_id());
	}
	
	/**
	 * Adds the share menu; its item is handled in onMenuItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}

	/**
	 * Kiwi sees each result first; only results it does not consume reach the camera and replace
	 * handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!Kiwi.onActivityResult(this, requestCode,resultCode, data)) {
			onActivityResultDiarioAllenamentiEdit(requestCode,resultCode, data);
		}
	}
	/**
	 * Loads the whole exercise by id before passing it, together with the session, to the series
	 * screen; with no selection a toast is shown instead.
	 */
	public void modifica(View view) {
		if(esercizioDiario.get_id() != 0) {
		esercizioDiario.val(esercizioDiario.get_id(),db); //richiamo l'oggetto intero usando l'id
		Intent i = new Intent(this, DiarioSerieLista.class);
		i.putExtra("schedaDiario", schedaDiario);
		i.putExtra("esercizioDiario", esercizioDiario);
		startActivity(i);
		} else {
		Toast.makeText(getBaseContext(), getString(R.string.nessun_esercizio_selezionato), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A new object replaces the selection holder, marked as insert (0) with this session's
	 * PRG_DIARIO and the next exercise progressive, and is passed to the exercise picker.
	 */
	public void nuovo(View view) {
		Intent i = new Intent(this, EserciziListaInserimentoInDiario.class);

		//inizializzo l'oggetto della classe EsercizioDiario
		esercizioDiario = new EsercizioDiario();
		esercizioDiario.setTIPO_GESTIONE(0); //0 = inserimento nuovo
		esercizioDiario.setPRG_DIARIO(schedaDiario.getPRG_DIARIO());
		esercizioDiario.prossimoEser(db); //set prossimo numero progressivo esercizio
		i.putExtra("esercizioDiario", esercizioDiario);
		
		startActivity(i);
	}

	/**
	 * Marks the loaded exercise as replace (1) and starts the picker for a result with code
	 * SOSTITUISCI_ESERCIZIO; with no selection a toast is shown.
	 */
	public void sostituisci(View view) {
		if(esercizioDiario.get_id() != 0) {
		Intent n = new Intent(this, EserciziListaSostituisciInDiario.class);
		esercizioDiario.val(esercizioDiario.get_id(),db); //richiamo l'oggetto intero usando l'id
		esercizioDiario.setTIPO_GESTIONE(1);
		n.putExtra("esercizioDiario", esercizioDiario);
		startActivityForResult(n, SOSTITUISCI_ESERCIZIO);
		} else {
		Toast.makeText(getBaseContext(), getString(R.string.nessun_esercizio_selezionato), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Toolbar delete; like the menu item it goes through the confirmation dialog, but first checks
	 * that an exercise is selected.
	 */
	public void elimina(View view) {
		
		if(esercizioDiario.get_id() != 0) {
		dialogoConfermaEliminazione();
		} else {
		Toast.makeText(getBaseContext(), getString(R.string.nessun_esercizio_selezionato), Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * The activity's own setup runs before Kiwi is notified.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateDiarioAllenamentiEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	/**
	 * Kiwi may supply the dialog for an id; only when it returns null is the date picker, or the
	 * framework default, used.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : onCreateDialogDiarioAllenamentiEdit(id);
	}

	/**
	 * The framework's two-argument default calls the one-argument version, so the date picker is
	 * reached through either path.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id, args);
	}

	/**
	 * Closes the cursor and database first, then notifies Kiwi.
	 */
	@Override
	public void onDestroy() {
		onDestroyDiarioAllenamentiEdit();
		Kiwi.onDestroy(this);
	}

	/**
	 * The cursor is closed before Kiwi is notified.
	 */
	@Override
	public void onPause() {
		onPauseDiarioAllenamentiEdit();
		Kiwi.onPause(this);
	}

	/**
	 * The session and list are reloaded before Kiwi is notified.
	 */
	@Override
	public void onResume() {
		onResumeDiarioAllenamentiEdit();
		Kiwi.onResume(this);
	}

	/**
	 * No own work here; these only notify Kiwi after the framework step.
	 */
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
