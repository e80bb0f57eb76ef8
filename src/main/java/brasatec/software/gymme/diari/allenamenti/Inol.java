package brasatec.software.gymme.diari.allenamenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.db.GymmeDB;

/**
 * Computes and describes INOL values for exercises. It keeps one writable connection open from
 * construction until chiudi. Weight, total reps and ratio are stored in fields, so two
 * calculations running on the same instance overwrite each other's inputs.
 */
public class Inol {
	private Context mContext;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private double percMassimale = 0.00;
	private int ripTot = 1;
    private int indiceInol;
    double peso;

	/*
	 * INOL (Intensity Number of Lifts) è un indice di intensità dell'allenamento
	 * calcolato dalle ripetizioni totali e dalla percentuale del massimale:
	 * 		ripTot= (n°Serie * n°Ripetizioni)
	 * 		percMassimale= (carico sollevato/massimale registrato)
	 * 		INOL= ripTot/(k - percMassimale)
	 * dove k dipende dalla fascia di percMassimale (vedi idx1 e inol).
	 */
	
	// Costruttore
	public Inol(Context context) {
		mContext = context;
		sqliteHelper = new GymmeDB(mContext);
		db = sqliteHelper.getWritableDatabase();
	}

	/**
	 * Ritorna l'indice di intensità (moltiplicato per 100)
	 * di un esercizio di un allenamento del diario
	 * @param prgDiario Stringa indicante il progressivo
	 * 					data dell'allenamento
	 * @param prgEser	int indicante il progressivo dell'eser.
	 * @return	int indicante il valore inol
	 */
    public int recuperaInolEser(String prgDiario, int prgEser) {
    	indiceInol = 0;
	    	// Rows with INOL 0 or NULL are dropped by WHERE, HAVING keeps only the requested
	    	// group, and the sum is rounded to 2 decimals.
	    	Cursor inolEser= db.rawQuery("SELECT PRG_DIARIO, PRG_ESER, Round(Sum(DIARIO_SERIE.INOL),2) AS INOL_ESER FROM DIARIO_SERIE"
	    			+ " WHERE INOL > 0"
                    +  " GROUP BY PRG_DIARIO, PRG_ESER"
                    +  " HAVING DIARIO_SERIE.PRG_DIARIO=? AND DIARIO_SERIE.PRG_ESER =" + prgEser,
                    new String[]{String.valueOf(prgDiario)});
	        if (inolEser.getCount()>0) {
	        	inolEser.moveToFirst();
	        	// Kept in hundredths and truncated: a sum of 1.25 gives 125. With no matching row
	        	// the result stays 0.
	        	indiceInol=(int)(inolEser.getDouble(inolEser.getColumnIndex("INOL_ESER"))*100);
	        }
        inolEser.close();
        return indiceInol;
    }
    
    /**
     * Ritorna descrizione del valore dell'indice INOL 
     * @param prgDiario
     * @param prgEser
     * @return 	String indicante il valore inol
     */
    public String recuperaInolEserDes(String prgDiario, int prgEser) {
    	// Zero means no data and is shown as an empty string.
    	String indiceInolDes="";
    	indiceInol = recuperaInolEser(prgDiario,  prgEser);
    	if (indiceInol>0) {
    		indiceInolDes = String.valueOf(indiceInol);
    	}
    	return indiceInolDes;
    }
    
	/**
	 * Passato come parametro l'esercizio
	 * ritorna l'indice di intensità
	 * @param esercizio
	 * @return INOL
	 */
	public int calcola (Esercizio esercizio) {
    	peso =esercizio.getPESO_TOT();
    	// NUM_RIP is parsed as an integer, so non-numeric text throws NumberFormatException. Five
    	// sets of "5" give 25.
    	ripTot=Integer.parseInt(esercizio.getNUM_RIP())*esercizio.getNUM_SERIE();
    	double massimale =recuperaMassimale(esercizio.getRISORSA());
    	// With no recorded maximal, massimale is 0 and the ratio is Infinity, or NaN if peso is
    	// also 0. Both paths end with inol returning 0.
    	percMassimale = peso/massimale; 
    	// Plain INOL truncated toward zero, not scaled by 100 as in recuperaInolEser. Example: 25
    	// reps at 75 of 100 kg gives 25/(0.94-0.75)=131.
    	return inol(idx1());
	}

	/**
	 * Passato come parametro l'esercizio diario
	 * ritorna l'indice di intensità
	 * @param esercizioDiario
	 * @return INOL
	 */
	public int calcola (EsercizioDiario esercizioDiario) {
		peso =esercizioDiario.getPESO_TOT();
		ripTot=Integer.parseInt(esercizioDiario.getNUM_RIP())*esercizioDiario.getNUM_SERIE();
		double massimale =recuperaMassimale(esercizioDiario.getRISORSA());
		percMassimale = peso/massimale;
		return inol(idx1());
	}
    
	/**
	 * Recupera record massimale recente
	 * @param risorsa
	 * @return massimale, 0 se non presente
	 */
    private double recuperaMassimale(String risorsa) {
		// recupero massimale recente
		String massimaleRecord="";	
	    Cursor cursorMassimale= db.rawQuery("SELECT * FROM MASSIMALI_RECORD WHERE RISORSA= ?",
	    		new String[]{String.valueOf(risorsa)});
	        if (cursorMassimale.getCount()>0) {
	        	cursorMassimale.moveToFirst();
	        	massimaleRecord = cursorMassimale.getString(cursorMassimale.getColumnIndex("RECORD_MASSIMALE"));
	        	}
	        cursorMassimale.close();
	    double massimale=0.0;
	    // No row, NULL and empty text all mean no maximal and give 0.
	    if (massimaleRecord == null || massimaleRecord.equals("")) {	
	    	massimale=0.0;		
		}
		else massimale =Double.parseDouble(massimaleRecord);	        
	    return massimale;
	    
	}  

	public void chiudi() {
    	db.close();
    	sqliteHelper.close();
    }
    
	/**
	 * Fascia della percentuale del massimale che determina
	 * la formula usata per l'indice INOL
	 * @return valore della fascia
	 */
	private int idx1() {
    	int idx=0;
    	// Ratios up to 1e-4 count as no load. Any ratio matched by no band below also returns 0.
    	if (percMassimale<=1e-4) {
    		idx=0;
    	}
    	else if (percMassimale>0.0 && percMassimale <=0.6999) {
    		idx=30;	
    	}	
    	else if (percMassimale>0.6999 && percMassimale <=0.7999) {
    		idx=24;			
    	}
    	else if (percMassimale>0.8 && percMassimale <=0.8999) {
    		idx=20;
    	}
    	else if (percMassimale>0.9) {
    		idx=10;
    	}   	
    	return idx;
    }
	
	/**
	 * Valore indice INOL
	 * @param idx1
	 * @return inol
	 */
	private int inol(int idx1) {
		// Bands map to k: 30 to 0.90, 24 to 0.94, and 20, 10 and 0 to 1.0. Band 0 with a ratio of
		// 0 yields ripTot itself.
		int inol=0;
		if (idx1 == 30) {
			inol=(int)(ripTot/(0.90-percMassimale));
		}
		else if (idx1 == 24) {
			inol=(int)(ripTot/(0.94-percMassimale));
		}		
		else if(idx1 <= 20){
			inol=(int)(ripTot/(1.0-percMassimale));
		}		
		return inol;
	}
	
	/**
	 * Descrizione del livello di intensità di un esercizio:
	 * 0 non calcolabile
	 * tra 0 e 40 insufficiente
	 * tra 40 e 100 media
	 * tra 100 e 200 accumulo
	 * da 200 in su eccessiva
	 */
    public String livelloIntensitaDes(int inolValore){
		// Input is in hundredths; thresholds 40, 100, 200 mean INOL 0.4, 1.0, 2.0. Negative values
		// give an empty string.
		String desLivello="";
		String inolDes=inolFormattato(inolValore);

		if (inolValore==0) {
			desLivello = mContext.getString(R.string.intensita_non_calcolabile);
		}
		if (inolValore>0 && inolValore<40 ) {
			desLivello =mContext.getString(R.string.intensita_insufficiente)+" ("+ inolDes +")";
		}
		if (inolValore>=40 && inolValore<100) {
			desLivello = mContext.getString(R.string.intensita_media)+" ("+ inolDes +")";	
		}
		if(inolValore>=100 && inolValore<200) {
			desLivello = mContext.getString(R.string.intensita_accumulo)+" ("+ inolDes +")";
		}
		if (inolValore>=200){
			desLivello = mContext.getString(R.string.intensita_eccessiva)+" ("+ inolDes +")";
		}
		return desLivello;
	}
	
	/**
	 * Descrizione del livello di intensità di un gruppo muscolare:
	 * 0 non calcolabile
	 * tra 0 e 200 insufficiente
	 * tra 200 e 300 media
	 * tra 300 e 400 accumulo
	 * da 400 in su eccessiva
	 */
    public String livelloIntensitaGruppoDes(int inolValore){
		String desLivello="";
		String inolDes=inolFormattato(inolValore);
		
		if (inolValore==0) {
			desLivello = mContext.getString(R.string.intensita_non_calcolabile);
		}
		if (inolValore>0 && inolValore<200 ) {
			desLivello = mContext.getString(R.string.intensita_insufficiente)+" ("+ inolDes +")";
		}
		if (inolValore>=200 && inolValore<300) {
			desLivello = mContext.getString(R.string.intensita_media)+" ("+ inolDes +")";
		}
		if(inolValore>=300 && inolValore<400) {
			desLivello = mContext.getString(R.string.intensita_accumulo)+" ("+ inolDes +")";
		}
		if (inolValore>=400){
			desLivello = mContext.getString(R.string.intensita_eccessiva)+" ("+ inolDes +")";
		}
		return desLivello;
	}

	/**
	 * Locale.ENGLISH keeps the dot so parseDouble accepts the text. Trailing zeros are lost: 120
	 * becomes "1.2".
	 */
	private String inolFormattato(int inolValore) {
		Double inolFormattato;
		Double inolOrig=(double)(inolValore/100.00);
		inolFormattato = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", inolOrig));
		return String.valueOf(inolFormattato);
	}


}
