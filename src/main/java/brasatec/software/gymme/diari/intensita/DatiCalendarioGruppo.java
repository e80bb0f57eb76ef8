/*
 * Finds the picture of a muscle group trained on a given diary date, for use in calendar cells.
 * The constructor opens a readable database and imgGruppo closes it before returning, so each
 * instance serves a single imgGruppo call.
 */
package brasatec.software.gymme.diari.intensita;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import brasatec.software.gymme.anagrafichedibase.ImmagineGruppoAttrezzo;
import brasatec.software.gymme.db.GymmeDB;

public class DatiCalendarioGruppo
{
	private Context mContext;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	
	public DatiCalendarioGruppo(Context context)
	{
		mContext = context;
		// RIPRISTINO PUNTAMENTO AL DB
		sqliteHelper = new GymmeDB(mContext);
		db = sqliteHelper.getReadableDatabase();
	}

	public Drawable imgGruppo(String dataDiario, int numGruppo)
	{
		// RITORNO IMMAGINI GRUPPI PER CALENDARIO
		Drawable imgGruppo = null;
		// GROUP BY keeps one row per muscle group and LIMIT 2 keeps at most two; numGruppo 1 reads
		// the first row and 2 the second.
		Cursor gruppo = db.rawQuery("SELECT DIARIO_SCHEDA._id, DIARIO_ESERCIZI.COD_GRUPPO, GRUPPI_MUSCOLARI.RISORSA AS RISORSA FROM DIARIO_SCHEDA " +
			 "LEFT JOIN DIARIO_ESERCIZI ON DIARIO_SCHEDA.PRG_DIARIO = DIARIO_ESERCIZI.PRG_DIARIO " +
			 "LEFT JOIN GRUPPI_MUSCOLARI ON DIARIO_ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO " +
			 "WHERE DATA = '" + dataDiario + "' " +
			 "GROUP BY DIARIO_ESERCIZI.COD_GRUPPO " +
			 "ORDER BY DIARIO_SCHEDA._id LIMIT 2", null);
		// The result stays null when numGruppo is neither 1 nor 2, or when the date has fewer
		// groups than asked, e.g. one group with numGruppo 2.
		if(gruppo.getCount()>0 && numGruppo==1)
		{
			gruppo.moveToFirst();
			ImmagineGruppoAttrezzo immagineGruppo = new ImmagineGruppoAttrezzo(mContext);
			imgGruppo = immagineGruppo.immagine(gruppo.getString(gruppo.getColumnIndex("RISORSA")));
		}
		if(gruppo.getCount()>1 && numGruppo==2)
		{
			gruppo.moveToFirst();
			gruppo.moveToNext();
			ImmagineGruppoAttrezzo immagineGruppo = new ImmagineGruppoAttrezzo(mContext);
			imgGruppo = immagineGruppo.immagine(gruppo.getString(gruppo.getColumnIndex("RISORSA")));
		}
		gruppo.close();
		chiudi();
		return imgGruppo;
	}
	
	private void chiudi()
	{
		db.close();
		sqliteHelper.close();
	}
	
}//DatiCalendarioGruppo
