/*
 * Holds one row of the rep table: repetition count, percentage label and suggested weight, all
 * kept as display-ready strings.
 */
package brasatec.software.gymme.esecuzioneallenamento;

public class UnaRipScaglione {

	private String rip;
	private String perc;
	private String peso;
	
	public UnaRipScaglione (String nRip, String nPerc, String nPeso) {
		rip = nRip;
		perc = nPerc;
		peso = nPeso;
	}
	
	public String getRip() {
		return rip;
	}

	public void setRip(String nRip) {
		this.rip = nRip;
	}

	public String getPerc() {
		return perc;
	}

	public void setPerc(String nPerc) {
		this.perc = nPerc;
	}
	
	public String getPeso() {
		return peso;
	}
	
	public void setPeso(String nPeso) {
		this.peso = nPeso;
	}
}
