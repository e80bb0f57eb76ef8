/*
 * Static helpers that compute a set's total load from string values in a ContentValues:
 * pesoSegnato times moltiplicatore plus asta, with massa also added in pesoTotaleSerieConMassa.
 * For example 20, 2 and 10 give 50.0. A missing or non-numeric key makes parseDouble throw.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.content.ContentValues;

public class PesoTotSerie {
	/**
	 * Serve a calcolare il peso totale pesoSegnato x Moltiplicatore + Asta
	 * @return il peso TOTALE SERIE
	 */
	public static String CalcolaPesoTotaleSerie(ContentValues cv){
		double pesoTotale=0;
		pesoTotale= Double.parseDouble(cv.getAsString("pesoSegnato"))*Double.parseDouble(cv.getAsString("moltiplicatore"))+ Double.parseDouble(cv.getAsString("asta"));
		return String.valueOf(pesoTotale);
	}
	
	public static double pesoTotaleSerieConMassa(ContentValues cv){
		double pesoTotale=0;
		pesoTotale= Double.parseDouble(cv.getAsString("pesoSegnato"))*Double.parseDouble(cv.getAsString("moltiplicatore"))+ Double.parseDouble(cv.getAsString("asta"))+ Double.parseDouble(cv.getAsString("massa"));
		return pesoTotale;
	}
}
