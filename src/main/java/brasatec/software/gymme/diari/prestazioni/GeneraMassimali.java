/*
 * Runs in the background and copies computed values from MASSIMALI_DIARIO into DIARIO_SERIE for
 * rows whose INOL is 0 or null. The first pass writes MASSIMALE and PESO_TOT, and the second
 * writes INOL rounded to four decimals. onPreExecute opens a non-cancelable progress dialog. Each
 * pass publishes a percentage that onProgressUpdate shows next to its "1/2" or "2/2" label.
 * doInBackground closes the database after both passes, and onPostExecute dismisses the dialog and
 * requeries the caller's cursor so its list shows the new values.
 */
package brasatec.software.gymme.diari.prestazioni;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

/** Task parallelo per la generazione dei massimali
 */
public class GeneraMassimali extends AsyncTask<Void, Integer, Void> 
{
	private Context mContext;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	/**
	 * Written by the background passes and read on the UI thread in onProgressUpdate. It stays
	 * empty only when a pass has no rows, and then that pass publishes no progress.
	 */
	private String passaggio = "";		
	private ProgressDialog pd;
	
	/**
	 * Cursor owned by the caller. It may be null, in which case nothing is refreshed at the end.
	 */
	Cursor righeEsercizi;

	/** Constructor
	 * @param context - Contesto dove avviare il task
	 */
	public GeneraMassimali(Context context, Cursor c)
	{					
		this.mContext = context;
		this.sqliteHelper = new GymmeDB(mContext); // Inizializza database			
		// Opened when the task is built and closed at the end of doInBackground, so each instance
		// runs its work once.
		this.db = sqliteHelper.getWritableDatabase(); // Apre database
		this.righeEsercizi = c;
	}	
			
	/** Inserisce il massimale di riferimento e il peso totale calcolato con il carico
	 */
	private void inserisciDatiPerformance()
	{
		//Elenco serie non calcolate
		Cursor massimale = db.rawQuery("SELECT _id, MASSIMALE_CALC,PESO_TOT_CALC FROM MASSIMALI_DIARIO WHERE (INOL = 0 OR INOL is null)", null);
		final int numRighe = massimale.getCount();
		
		if (numRighe > 0)
		{	
			int contatore=1;
			massimale.moveToFirst();
			passaggio = "1/2";
			// The counter runs from 1 to numRighe, so the last update is exactly 100. With 3 rows,
			// the int cast gives 33, 66, then 100.
			while (contatore <= numRighe)
			{
				db.execSQL("UPDATE DIARIO_SERIE SET MASSIMALE = " + massimale.getDouble(massimale.getColumnIndex("MASSIMALE_CALC")) + ", " + 
																			"PESO_TOT = " + massimale.getDouble(massimale.getColumnIndex("PESO_TOT_CALC")) + 
																			" WHERE _id = " + massimale.getInt(massimale.getColumnIndex("_id")));
				massimale.moveToNext();
		        publishProgress(( int )((double) contatore / (double) numRighe * 100d));
		        contatore++;		        
			}				
		}		
		massimale.close();		
	}
	
	/** Inserisce l'INOL
	 */
	private void inserisciInol()
	{		
		Cursor massimale = db.rawQuery("SELECT _id, INOL_CALC FROM MASSIMALI_DIARIO WHERE (INOL = 0 OR INOL is null)", null);
		
		final int numRighe = massimale.getCount();
		
		if (numRighe > 0)
		{	
			int contatore=1;
			massimale.moveToFirst();
			passaggio = "2/2";
			while (contatore <= numRighe)
			{
				// SQLite's Round(x,4) keeps four decimals: 0.123456 is stored as 0.1235.
				db.execSQL("UPDATE DIARIO_SERIE SET INOL = Round(" + massimale.getDouble(massimale.getColumnIndex("INOL_CALC")) + ",4) WHERE _id = " + massimale.getInt(massimale.getColumnIndex("_id")));																																				
				massimale.moveToNext();
		        publishProgress(( int )((double) contatore / (double) numRighe * 100d));
		        contatore++;		        
			}			
		}		
		massimale.close();		
	}
	
	/** Chiude il database
	 */
	private void chiudi()
	{
		db.close();
		sqliteHelper.close();
	}	

	@Override
	protected Void doInBackground(Void... params) 
	{
		inserisciDatiPerformance();		
		inserisciInol();
		chiudi();
		return null;
	}
	
	@Override
    protected void onPreExecute() 
	{
        // The last argument makes the dialog non-cancelable, so it stays up until onPostExecute
        // dismisses it.
        pd = ProgressDialog.show(mContext, null, mContext.getString(R.string.attendere_recupero_nuovi_record), false, false);        
        super.onPreExecute();
    }
	
	@Override
    protected void onProgressUpdate(Integer... progress) 
	{            
        super.onProgressUpdate(progress);
        // Builds a message such as "<waiting text>... (2/2: 50%)". progress[0] is the percentage
        // published by the running pass.
        pd.setMessage(new StringBuilder().append(mContext.getString(R.string.attendere_recupero_nuovi_record)).append("... (").append(passaggio).append(": ").append(progress[0]).append("%)").toString());
    }
	
	@Override
    protected void onPostExecute(Void result) 
	{

        pd.dismiss();
        // Requerying reruns the caller's query on the same cursor, so an adapter bound to it picks
        // up the updated values.
        if (righeEsercizi != null)
        	righeEsercizi.requery();
        super.onPostExecute(result);
    }
}
