/*
 * Lists the workouts in ALLENAMENTI_DOWNLOAD, filtered by the search text and sorted, with the
 * title showing how many are still unimported. In the free version, tapping a row only shows the
 * pro-license dialog. Otherwise a confirmation dialog copies the matching asset file to external
 * storage, starts AllenamentoImport on it, and marks the row as downloaded. lista rebuilds the
 * cursor and adapter on every search edit or sort toggle, following the same pattern as the other
 * list screens.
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
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class AllenamentiOfflineLista extends ListActivity 
{
	private View schermata;
	private SQLiteDatabase db;
	private Cursor cAllOffline;
	private AdapterListaOffline lista;
	private TextView tvOrdinaAlfabetico, tvOrdinaData, tvTitolo, tvPulisciRicerca;
	private EditText tvTestoRicerca;
	private GymmeDB sqliteHelper;
	private View llOrdinaAlfabetico, llOrdinaData;
	private Opzioni opzioni;
	/**
	 * fileScaricato is set in the confirmation handler just before copiaFileDaAsset reads it as
	 * the output path. Those two steps must stay in that order.
	 */
	private String filtroRicerca = "", tipoOrdinamento = "DESC", fileScaricato;
	private Licenza licenza = new Licenza();
	
	protected void onCreateAllenamentiOfflineLista(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		this.setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.allenamenti_offline_lista);
		schermata = findViewById(R.id.llMaschera);
        sqliteHelper = new GymmeDB(this);
        db = sqliteHelper.getWritableDatabase();
		init();
		lista();	
	}
	
	private void init()
	{
		tvOrdinaAlfabetico = (TextView)findViewById(R.id.tvOrdinaAlfabetico);
		tvOrdinaAlfabetico.setTypeface(Util.fontIcone(this));

		tvOrdinaData = (TextView)findViewById(R.id.tvOrdinaData);
		tvOrdinaData.setTypeface(Util.fontIcone(this));

		tvPulisciRicerca = (TextView)findViewById(R.id.tvPulisciRicerca);
		tvPulisciRicerca.setTypeface(Util.fontIcone(this));
		
		tvTestoRicerca = (EditText)findViewById(R.id.tvTestoRicerca);

		tvTitolo = (TextView)findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);

		tvTestoRicerca.addTextChangedListener(new TextWatcher()
		{	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				filtroRicerca = tvTestoRicerca.getText().toString();
				lista();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		llOrdinaData = (View)findViewById(R.id.llOrdinaData);
		llOrdinaAlfabetico = (View)findViewById(R.id.llOrdinaAlfabetico);
		llOrdinaAlfabetico.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				tipoOrdinamento = "DESC";
				lista();
				llOrdinaData.setVisibility(View.VISIBLE);
				llOrdinaAlfabetico.setVisibility(View.GONE);
			}
		});
		llOrdinaData.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				tipoOrdinamento = "DATA";
				lista();
				llOrdinaData.setVisibility(View.GONE);
				llOrdinaAlfabetico.setVisibility(View.VISIBLE);
			}
		});
		llOrdinaAlfabetico.setVisibility(View.GONE);
	}
	public void pulisciRicerca(View v)
	{
		tvTestoRicerca.setText("");
	}
	private void lista()
	{
    	// New rows come first, then rows whose FLG_DOWNLOAD is '0' before those already imported
    	// ('1'), and then rows by name or date. The search text is a bound substring match, e.g.
    	// "ab" becomes "%ab%".
    	cAllOffline = db.rawQuery("SELECT * FROM ALLENAMENTI_DOWNLOAD WHERE DES LIKE ? ORDER BY NUOVO DESC, FLG_DOWNLOAD," +  ordinamento(), new String[] { "%" + filtroRicerca + "%" });
        lista = new AdapterListaOffline(this, cAllOffline);
        setListAdapter(lista);
        registerForContextMenu(getListView());
        // Example: with 3 unimported rows in the whole table and 10 rows matching the filter, the
        // title ends "3 / 10". The first number ignores the search filter, but the second one
        // doesn't.
        tvTitolo.setText(getString(R.string.allenamenti_offline) + " " + allDaImportare() + " / " + cAllOffline.getCount());
	}
	
	private String allDaImportare()
	{
		// Counts every row not yet imported, regardless of the current search text.
		Cursor c = db.rawQuery("SELECT _id FROM ALLENAMENTI_DOWNLOAD WHERE FLG_DOWNLOAD = '0'", null);
		return String.valueOf(c.getCount());
	}
	
	private String ordinamento()
	{
		String orderBy = "";
		if (tipoOrdinamento.equals("DESC"))
			orderBy = "DES";
		if (tipoOrdinamento.equals("DATA"))
			orderBy = "DATA DESC";
		return orderBy;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		// The free version cannot import; it only gets the dialog pointing to the pro version.
		if (licenza.getGYMME_FREE())
		{
			licenza.dialogoPro(this, getString(R.string.licenza_funzione_dispo_in_pro)).show();
		}
		else
		{
			dialogoConfermaDownload((int) id);
		}
		
	}
	protected void onDestroyAllenamentiOfflineLista() 
	{
		// super.onDestroy is called here, so Kiwi is notified only after the cursor, database and
		// helper are closed.
		cAllOffline.close();
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}
	public void dialogoConfermaDownload(int idAll)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		// Copied into a final local so the anonymous click listener below can capture it.
		final int idAllenamento = idAll;
		builder.setMessage(getString(R.string.warn_imp_all_offline))
				.setTitle(R.string.imp_offline_allenamento)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
							{}
						}
				).setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() 
 				{
 					@Override
 					public void onClick(DialogInterface dialog, int id) 
 					{
 				    	// Re-reads the tapped row by id to get its NOME_FILE. A count of zero
 				    	// skips the whole import.
 				    	Cursor c = db.rawQuery("SELECT * FROM ALLENAMENTI_DOWNLOAD WHERE _id = " + idAllenamento, null);
 				    	if (c.getCount() > 0)
 				    	{
 				    		c.moveToFirst();
 				    		try	
 				    		{
 				    			// The folder is created first because FileOutputStream cannot
 				    			// create missing parent directories.
 				    			creaDir();
 				    			String nomeFileDownload = Opzioni.dirGymme() + "//" + c.getString(c.getColumnIndex("NOME_FILE"));
 				    			// The destination is the external Downloads folder, then dirGymme,
 				    			// then the file name, with its original case kept. The asset is
 				    			// looked up by the lower-cased name, so a name containing capitals
 				    			// is read in lower case but written unchanged.
 				    			fileScaricato = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + nomeFileDownload;
 								copiaFileDaAsset(c.getString(c.getColumnIndex("NOME_FILE")).toLowerCase());
 				    			File file = new File(fileScaricato);
 				    			AllenamentoImport importazione = new AllenamentoImport(AllenamentiOfflineLista.this, file, false);
 				    			importazione.execute();
 							} 
 				    		catch (IOException e) 
 				    		{
 								e.printStackTrace();
 								c.close();
 								return;
 							}
 				    		// Marking the row imported and no longer new moves it down the sort
 				    		// order. requery refreshes the list, but the title counts stay as they
 				    		// were until lista runs again.
 				    		db.execSQL("UPDATE ALLENAMENTI_DOWNLOAD SET FLG_DOWNLOAD = '1', NUOVO = '0' WHERE _id = " + idAllenamento);
 				    		cAllOffline.requery(); 
 				    	}
 				    	c.close();
 	                }
 				}
				);				
		AlertDialog alerta = builder.create();
		alerta.show();
	}
	private void creaDir()
	{
		// mkdirs also creates any missing parent folders; its return value is not checked.
		String dirGymme = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + Opzioni.dirGymme();
		File directoryGymme = new File(dirGymme);
        directoryGymme.mkdirs(); 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case R.id.invia_screenshot:
	        	Util.condividiScreenshot(schermata, this.getClass().toString(), this);
	        	return true;
	        default:
	            return super.onMenuItemSelected(featureId, item);
	    }
	}
	private void copiaFileDaAsset(String nomeFileAll) throws IOException
	{
		// Assets are read from the wo folder. The loop copies in 1024-byte chunks until read
		// returns -1, the end of the stream.
		InputStream in = getAssets().open("wo/" + nomeFileAll);
		String outputFileName = fileScaricato;
		OutputStream out = new FileOutputStream(outputFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, length);
		}
		out.flush();
		out.close();
		in.close();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first. When it reports the result as handled, the default handling
		// is skipped.
		if(Kiwi.onActivityResult(this, requestCode, resultCode, data)) return;
		
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void onCreate(Bundle savedInstanceState) 
	{
		// The activity's own setup runs before Kiwi.onCreate.
		this.onCreateAllenamentiOfflineLista(savedInstanceState);
		Kiwi.onCreate(this, true);
	}


	public Dialog onCreateDialog(int id) {
		// A Kiwi dialog takes precedence, with the framework as fallback when Kiwi returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id));
	}


	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id, args));
	}


	public void onDestroy() 
	{
		this.onDestroyAllenamentiOfflineLista();
		Kiwi.onDestroy(this);
	}


	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}


	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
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
