/*
 * Reads a short description of the diary entry on a given date for calendar cells. It opens a
 * readable database in the constructor and closes it after the lookup, so each instance serves one
 * desSchedaPerCalendario call.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

public class DatiCalendario {
	
	private Context mContext;
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;

	public DatiCalendario(Context ctx){
		mContext = ctx;
		sqliteHelper = new GymmeDB(mContext);
		db = sqliteHelper.getReadableDatabase();
	}
	
	/**
	 * Returns DES_SCHEDA of the lowest-_id record for the exact date, cut to lunghezza characters:
	 * "Petto tricipiti" with 5 gives "Petto". A date with no record gives "".
	 */
	public String desSchedaPerCalendario(String dataDiario, int lunghezza){
		String des = "";
		Cursor scheda = db.rawQuery("SELECT _id, DES_SCHEDA " +
				"FROM DIARIO_SCHEDA " +
				"WHERE DATA = '"+dataDiario+"' "+
				"ORDER BY _id "+
				"LIMIT 1"
				, null);

		if (scheda.getCount() > 0){
			scheda.moveToFirst();
			des = scheda.getString(scheda.getColumnIndex("DES_SCHEDA"));
			if(lunghezza < des.length()){ 
				des = des.substring(0, lunghezza);
			}

		}
		scheda.close();
		chiudi();
		return des;
	}
	public String volume(String dataDiario){
		return "";
	}
	
	private void chiudi() {
		db.close();
		sqliteHelper.close();
	}

}
