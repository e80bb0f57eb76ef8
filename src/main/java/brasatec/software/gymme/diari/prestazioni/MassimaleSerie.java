package brasatec.software.gymme.diari.prestazioni;

import java.util.Locale;

/** Questa classe calcola il massimale in base alle ripetizioni e al carico utilizzati.
 */
public class MassimaleSerie 
{
	// Restituisce il massimale (su 1 ripetizione) 
	public double calcolaMassimale(double pesoUtilizzato, int ripetizioni) 
	{				
		// Example: 100 kg for 10 reps gives 100 / 0.75 = 133.33, returned as 133.3.
		double pesoMassimale = (pesoUtilizzato / (1.0278 - 0.0278 * ripetizioni));		
		// Locale.ENGLISH keeps a dot separator so parseDouble reads it back.
		return (Double.parseDouble(String.format(Locale.ENGLISH, "%.1f", pesoMassimale)));
	}
}
