/*
 * Picks the display name of an exercise. For a standard exercise with a resource key, it looks up
 * a string resource of that name in the app package, so the text follows the device language.
 * Otherwise, or when the key matches no resource, it falls back to the stored description. Three
 * overloads share this lookup, taking either a full exercise record, loose fields, or just a key
 * and a fallback.
 */
package brasatec.software.gymme.util;

import android.content.Context;

import brasatec.software.gymme.anagrafichedibase.AnagEsercizio;

//metodi per la traduzione della descrizione dell'esercizio
public class DescrizioneEsercizio {
	private Context mContext; 
	String nomePackage; 
	
	public DescrizioneEsercizio (Context context) 
	{
	   mContext = context;
	   nomePackage = mContext.getPackageName().toString();
	}
	
	/**
	 * Per gli esercizi standard controlla la validità della RISORSA: se valida restituisce
	 * la stringa corrispondente alla lingua del device, altrimenti la descrizione inserita dall'utente (DES_ESER).
	 */

	public String descrizioneEsercizioInLingua(AnagEsercizio DatiAnagraficaEsercizio){

		String descrizioneInLingua = "";

		// Only the exact text "1" marks a standard exercise. A null FLG_STANDARD throws
		// NullPointerException here.
		if (DatiAnagraficaEsercizio.getFLG_STANDARD().equals("1")){

			if (DatiAnagraficaEsercizio.getRISORSA() != null && !DatiAnagraficaEsercizio.getRISORSA().equals("")){

				int idRisorsa =0;	
				// getIdentifier returns 0 when no string resource of that name exists, and that 0
				// is what sends the code to the DES_ESER fallback.
				idRisorsa = mContext.getResources().getIdentifier(DatiAnagraficaEsercizio.getRISORSA(), "string", mContext.getPackageName().toString());

				if(idRisorsa != 0){

					descrizioneInLingua = mContext.getResources().getString(idRisorsa);

				}else{
					descrizioneInLingua = DatiAnagraficaEsercizio.getDES_ESER();
				}
			}else{
				descrizioneInLingua = DatiAnagraficaEsercizio.getDES_ESER();
			}
		}else{
			descrizioneInLingua = DatiAnagraficaEsercizio.getDES_ESER();
		}


		return descrizioneInLingua;
	}

	public String descrizioneEsercizioInLingua(String risorsaEsercizio, String descrizioneDefault, String eserStandard) {
		String descrizioneInLingua = "";

		// eserStandard is dereferenced, so it must not be null. risorsaEsercizio and
		// descrizioneDefault may be null.
		if (eserStandard.equals("1")){

			if (risorsaEsercizio != null && !risorsaEsercizio.equals("")){

				int idRisorsa =0;	
				idRisorsa = mContext.getResources().getIdentifier(risorsaEsercizio, "string", mContext.getPackageName().toString());

				if(idRisorsa != 0){

					descrizioneInLingua = mContext.getResources().getString(idRisorsa);

				}else{
					descrizioneInLingua = descrizioneDefault;
				}
			}else{
				descrizioneInLingua = descrizioneDefault;
			}
		}else{
			descrizioneInLingua = descrizioneDefault;
		}
		return descrizioneInLingua;
	}

	/**
	 * Unlike the other overloads, there is no standard-flag check: any non-empty key is tried.
	 * desOri is returned when the key is null, empty or unmatched.
	 */
	public String descrizioneEsercizioInLingua(String ris, String desOri){
		String des = desOri;
		if (ris != null && !ris.equals("")){

			int idRisorsa =0;	
			idRisorsa = mContext.getResources().getIdentifier(ris, "string", mContext.getPackageName().toString());

			if(idRisorsa != 0){
				des = mContext.getResources().getString(idRisorsa);
			}

		}else{
			des = desOri;
		}
		return des;
	}


}
