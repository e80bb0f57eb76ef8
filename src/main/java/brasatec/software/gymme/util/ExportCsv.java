/*
 * Writes the result of a caller-supplied SQL query as a semicolon-separated file on external
 * storage, then offers it through an ACTION_SEND chooser. The tipo code ("ALL", "PESO", "MISURE",
 * "PLICHE", "ATTIVITA", "UTENTI") picks the file name, the mail subject and the table that
 * marcaEsportati flags. The constructor opens the database and keeps it, together with the query
 * cursor, in fields the methods share. The expected order is creaFileCsv, then marcaEsportati if
 * needed, then chiudi.
 */
package brasatec.software.gymme.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;

//metodi per esportare in formato csv
public class ExportCsv {
	private Context mContext;
	/**
	 * Set by creaFileCsv and read afterwards by nomeFileCsv and inviaMail. It stays empty until
	 * then.
	 */
	private String TIPO = "";
	
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private Cursor c;

	public ExportCsv(Context context){
		mContext = context;
		//ATTENZIONE : OGNI DIRETTIVA AL DB DEVE A CASCATA CHIUDERE LA CONNESSIONE !!!!!!!!!
		sqliteHelper = new GymmeDB(context);
		db = sqliteHelper.getWritableDatabase();	

	}

	private String nomeFileCsv(){

		// An unknown tipo matches no branch and leaves the name empty.
		String nome = "";
		Calendar cal = Calendar.getInstance();

		if(TIPO.equals("ALL")){
			// The name is a localized label, "_", today's date in the SQL pattern, and ".csv".
			nome = mContext.getString(R.string.diari) + "_" + DataFormattata.dataSQL(cal, mContext) + ".csv";
		}
		if(TIPO.equals("PESO")){
			nome = mContext.getString(R.string.peso_corporeo) + "_" + DataFormattata.dataSQL(cal, mContext) + ".csv";
		}
		if(TIPO.equals("MISURE")){
			nome = mContext.getString(R.string.misure) + "_" + DataFormattata.dataSQL(cal, mContext) + ".csv";
		}
		if(TIPO.equals("PLICHE")){
			nome = mContext.getString(R.string.plicometria) + "_" + DataFormattata.dataSQL(cal, mContext) + ".csv";
		}
		if(TIPO.equals("ATTIVITA")){
			nome = mContext.getString(R.string.attivita) + "_" + DataFormattata.dataSQL(cal, mContext) + ".csv";
		}
		if(TIPO.equals("UTENTI")){
			nome = mContext.getString(R.string.utenti) + "_" + DataFormattata.dataSQL(cal, mContext) + ".csv";
		}


		return nome;
	}

	//crea fisicamente il file csv
	public void creaFileCsv(String select, String tipo){

		TIPO = tipo;

		String dirGymme = "Gymme/LOGS_EXPORT";
		String fileName = nomeFileCsv();
		// The query runs before the storage check, so c is assigned even when nothing gets
		// written. chiudi depends on that, because c is set only here.
		c = db.rawQuery(select, null);
		int numRighe = c.getCount();
		int numColonne = c.getColumnCount();

		BufferedWriter bfw;

		try {

			File sdCardDir = Environment.getExternalStorageDirectory();
			File saveFile = new File(sdCardDir + "//" + dirGymme, fileName);

			// On storage that can't be written, the method returns with no file and no mail. Any
			// exception while writing shows the sd_non_accessibile toast instead.
			if (sdCardDir.canWrite()){
				File dir = new File(sdCardDir, dirGymme);
				dir.mkdirs();
				FileWriter fw = new FileWriter(saveFile);
				bfw = new BufferedWriter(fw);

				//intestazioni
				c.moveToFirst();
				// The header joins column names with ';' and leaves no trailing separator: columns
				// A, B and C give "A;B;C".
				for (int i = 0; i < numColonne; i++) {

					if(i != numColonne-1){
						bfw.write(c.getColumnName(i) + ';');
					}else{
						bfw.write(c.getColumnName(i));
					}
				}
				bfw.newLine();

				//dettaglio
				for (int i = 0; i < numRighe; i++) {
					c.moveToPosition(i);
					for (int j = 0; j < numColonne; j++) {
						if(j != numColonne-1){
							// String concatenation turns a null column value into the text "null".
							// The last column uses String.valueOf, which does the same.
							bfw.write(c.getString(j) + ';');
						}else{
							bfw.write(String.valueOf(c.getString(j)));
						}
					}
					bfw.newLine();
				}

				bfw.close();
				// The mail is offered only after the writer is closed, so the attached file is
				// complete.
				inviaMail(saveFile);
			}

		} catch (Exception e) {
			Toast.makeText(mContext, mContext.getString(R.string.sd_non_accessibile), Toast.LENGTH_LONG).show();
		}
	}

	private String oggettoMail(String tipo){
		String tit = "";
		if(tipo.equals("ALL"))		{tit = mContext.getString(R.string.diari_allenamenti);}
		if(tipo.equals("PESO"))		{tit	=mContext.getString(R.string.peso_corporeo);}
		if(tipo.equals("MISURE"))	{tit	=mContext.getString(R.string.diari_misurazioni);}
		if(tipo.equals("PLICHE"))	{tit	=mContext.getString(R.string.plicometria);}
		if(tipo.equals("ATTIVITA")){tit	=mContext.getString(R.string.altre_attivita);}
		if(tipo.equals("UTENTI"))	{tit	=mContext.getString(R.string.utenti);}

		return tit;
	}

	
	public void inviaMail(File fileCsv){
		String mailDefaultInvio = "";
		String oggettoMail = oggettoMail(TIPO);


		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailDefaultInvio });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, oggettoMail);  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, oggettoMail); 

		emailIntent.setType("application/csv");
		Uri uriExportDb = Uri.fromFile(fileCsv);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uriExportDb);

		mContext.startActivity(Intent.createChooser(emailIntent, mailDefaultInvio));

	}
 
	/**
	 * Replaces each ';'-separated name in campi with the alias at the same position in alias, as
	 * plain text substitution across the whole query and in order. With campi "PESO;DATA" and
	 * alias "Weight;Date", every occurrence of PESO becomes Weight. alias needs at least as many
	 * entries as campi, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public String colonneInLingua(String selectSQL, String campi, String alias){

		String[] campiSplit = campi.split(";");
		String[] campiAlias = alias.split(";");

		for (int i = 0; i < campiSplit.length; i++) {

			selectSQL = selectSQL.replace(campiSplit[i], campiAlias[i]);
		}

		return selectSQL;

	}

	/**
	 * Must follow creaFileCsv, because c is null before then. After this call the shared database
	 * is closed, so marcaEsportati can no longer be used.
	 */
	public void chiudi(){
		c.close();
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Sets IND_STATO_EXPORT from '0' to '1' in the table matching tipo. For PESO, only rows with
	 * TARGET '0' change. An unknown tipo changes nothing.
	 */
	public void marcaEsportati(String tipo) {

		//marca come esportati i record non ancora esportati
		if(tipo.equals("ALL")){
			db.execSQL("UPDATE DIARIO_SCHEDA SET IND_STATO_EXPORT='1' WHERE IND_STATO_EXPORT='0'");
		}

		if(tipo.equals("PESO")){
			db.execSQL("UPDATE DIARIO_PESO SET IND_STATO_EXPORT='1' WHERE IND_STATO_EXPORT='0' AND TARGET ='0'");
		}
		if(tipo.equals("MISURE")){
			db.execSQL("UPDATE DIARIO_MISURE SET IND_STATO_EXPORT='1' WHERE IND_STATO_EXPORT='0'");
		}
		if(tipo.equals("PLICHE")){
			db.execSQL("UPDATE DIARIO_PLICHE SET IND_STATO_EXPORT='1' WHERE IND_STATO_EXPORT='0'");
		}
		if(tipo.equals("ATTIVITA")){
			db.execSQL("UPDATE DIARIO_ATTIVITA SET IND_STATO_EXPORT='1' WHERE IND_STATO_EXPORT='0'");
		}
		if(tipo.equals("UTENTI")){
			db.execSQL("UPDATE UTENTI SET IND_STATO_EXPORT='1' WHERE IND_STATO_EXPORT='0'");
		}
	}	

}
