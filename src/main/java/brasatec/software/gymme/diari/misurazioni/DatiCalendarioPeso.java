/*
 * Looks up the body weight recorded for one date in DIARIO_PESO and returns it with the weight
 * unit appended, or an empty string if there is none. The constructor opens a readable database
 * and pesoCorporeo closes it, so each instance serves exactly one lookup.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;

public class DatiCalendarioPeso {
	
	private Context mContext;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Opzioni opzioni;
	
	public DatiCalendarioPeso(Context context) {
		this.mContext = context;
		sqliteHelper = new GymmeDB(mContext);
		db = sqliteHelper.getReadableDatabase();
		opzioni = new Opzioni(context);

	}

	/**
	 * Restituisce il peso corporeo per quella data
	 * */
	public String pesoCorporeo(String data) {
		String peso = "";
		// The date is bound as a parameter, and only the first matching row is read.
		Cursor scheda = db.rawQuery("SELECT PESO FROM DIARIO_PESO WHERE DATA = ? LIMIT 1", new String[]{String.valueOf(data)});
		
		if(scheda.getCount() > 0){
			scheda.moveToFirst();
			peso = scheda.getString(scheda.getColumnIndex("PESO")) + opzioni.umPeso();
		}
		
		scheda.close();
		
		// After this the database is closed, so a second call on the same instance cannot query
		// it; create a new instance per lookup.
		this.chiudi();
		
		return peso;
	}
	
	/**
	 * Chiude il DB
	 * */
	
	private void chiudi() {
		db.close();
		sqliteHelper.close();
	}
}
