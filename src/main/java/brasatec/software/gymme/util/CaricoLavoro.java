/*
 * Turns a lifted weight into a percentage of the stored maximum for a resource. CaricoDiLavoro
 * asks massimaleDiRiferimento for that maximum, which opens the database, reads the first
 * MASSIMALI_RECORD row for the resource and closes the cursor, database and helper before
 * returning, so each call uses its own connection.
 */
package brasatec.software.gymme.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasatec.software.gymme.db.GymmeDB;

//metodi statici per il calcolo % carico
public class CaricoLavoro {
	
	static int ARROTONDAMENTO = 5;
	
	public static String CaricoDiLavoro(String risorsa, double pesoTot, Context context)
	{
		int carico = 0;
		//recupero il massimale di riferimento
		double massimale = massimaleDiRiferimento(risorsa, context);
		if(massimale>0){
			// The int cast truncates: 87.5 against a maximum of 100 gives 87, shown as "87%". A
			// missing maximum or a result under 1% leaves 0, which becomes an empty string.
			carico = (int)((pesoTot /massimale) *100);
		}
		return carico == 0?"":String.valueOf(carico) + "%";
	}

	public static double massimaleDiRiferimento(String risorsa, Context context)
	{
		double max = 0;
		
		brasatec.software.gymme.db.GymmeDB sqliteHelper = new brasatec.software.gymme.db.GymmeDB(context);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();	
		Cursor massimale = db.rawQuery("SELECT * FROM MASSIMALI_RECORD WHERE RISORSA = ?", new String[]{String.valueOf(risorsa)});
		// Only the first matching row is read. With no row the method returns 0, which
		// CaricoDiLavoro treats as having no maximum.
		if (massimale.getCount() > 0) {
			massimale.moveToFirst();
			max = massimale.getDouble(massimale.getColumnIndex("RECORD_MASSIMALE"));
		}
		massimale.close();
		db.close();
		sqliteHelper.close();
		
		return max;
	}
}
