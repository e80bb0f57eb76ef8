/*
 * Switches DiarioMisureEdit into goal mode through target(), which changes how the row is found,
 * saved and deleted.
 */
package brasatec.software.gymme.diari.misurazioni;

/**
 * Obiettivo delle misure di un utente ("idUtente"): la sua riga di DIARIO_MISURE con TARGET = '1',
 * come DiarioPesoTarget per il peso. Usa la maschera di DiarioMisureEdit.
 */
public class DiarioMisureTarget extends DiarioMisureEdit {

	@Override
	protected boolean target() {
		return true;
	}
}
