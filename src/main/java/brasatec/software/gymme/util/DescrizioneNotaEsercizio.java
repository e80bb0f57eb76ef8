/*
 * Resolves an exercise's execution note to localized text. Each public overload stores the note's
 * resource key in the shared risorsaNota field and then calls notaEsecuzione, which looks the key
 * up as a string resource in the app package. A null, empty or unknown key gives an empty string
 * rather than any fallback text.
 */
package brasatec.software.gymme.util;

import android.content.Context;

import brasatec.software.gymme.allenamenti.Esercizio;
import brasatec.software.gymme.anagrafichedibase.AnagEsercizio;

public class DescrizioneNotaEsercizio {

	private String descrizioneNotaInLingua = "";
	private Context ctx;
	private String risorsaNota;
	String nomePackage;
	
	
public DescrizioneNotaEsercizio(Context context) {
	
	   ctx = context;
	   nomePackage = ctx.getPackageName().toString();
	}


public String descrizioneNotaEsercizioInLingua(Esercizio esercizio) {
	
	risorsaNota = esercizio.getRISORSA_NOTA();
	
	return notaEsecuzione();
}


public String descrizioneNotaEsercizioInLingua(AnagEsercizio anagraficaEsercizio) {
	
	risorsaNota = anagraficaEsercizio.getRISORSA_NOTA();

	return notaEsecuzione();
}

public String descrizioneNotaEsercizioInLingua(String risorsa) {
	
	risorsaNota = risorsa;

	return notaEsecuzione();
}
	

private String notaEsecuzione(){
	
	if (risorsaNota != null && !risorsaNota.equals("")){

		int idRisorsa =0;	
		// getIdentifier yields 0 when no string matches the name, and that 0 leads to the empty
		// result below.
		idRisorsa = ctx.getResources().getIdentifier(risorsaNota, "string",ctx.getPackageName().toString());

		if(idRisorsa != 0){

			descrizioneNotaInLingua = ctx.getResources().getString(idRisorsa);

		}else{
			descrizioneNotaInLingua = "";
		}
	}else{
		descrizioneNotaInLingua = "";
	}
	
	return descrizioneNotaInLingua;
	
}

}
