/*
 * Holds one workout-sheet record of the training diary as a Serializable bean in which each field
 * mirrors the column of the same name. valorizzaCampiDaRecord fills every field at once from the
 * cursor's current row, reading columns by name. Numeric fields start at 0 and text fields at null
 * until they are set.
 */
package brasatec.software.gymme.diari.allenamenti;

import android.database.Cursor;

import java.io.Serializable;

public class SchedaDiario implements Serializable {
	/**
	 * Declared explicitly so Java serialization uses this fixed value instead of one computed from
	 * the class structure; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int _id = 0;	
	/**
	 * This is kept as text, matching the String prgDiario that Inol.recuperaInolEser takes.
	 */
	private String PRG_DIARIO=null;	
	private int PRG_SCHEDA=0;
	private String DES_ALL=null;
	private String DES_SCHEDA=null;
	/**
	 * The effective duration is held as a display string, not a number, so no arithmetic is done
	 * on it here.
	 */
	private String TMP_DURATA_EFFETTIVA_DES=null;
	private double KCAL_SCHEDA=0.0;
	private int IND_STATO_EXPORT=0;
	/**
	 * DATA, ORA_INIZIO and ORA_FINE keep the strings exactly as read, and this class neither
	 * parses nor validates them.
	 */
	private String DATA=null;
	private String ORA_INIZIO=null;
	private String ORA_FINE=null;
	private int NUM_CICLO_ATT=0;
	private int NUM_SETT_ATT=0;
	private String NOTA=null;
	/**
	 * The photo fields are only strings copied from their columns, and this class never opens or
	 * checks them.
	 */
	private String FOTO_FRONTE=null;
	private String FOTO_RETRO=null;
	/**
	 * This is independent of _id, and each is copied from its own column in
	 * valorizzaCampiDaRecord.
	 */
	private int _id_all=0;
	private String WORKTIME=null;

	// ID
	public void set_id(int idScheda) {
		this._id = idScheda;
	}

	public int get_id() {
		return this._id;
	}
	// id allenamento derivante dall'esercizio
	public void set_id_all(int idAllenamento) {
		this._id_all = idAllenamento;
	}

	public int get_id_all() {
		return this._id_all;
	}
	// PRG_DIARIO
	public void setPRG_DIARIO(String prgDiario) {
		this.PRG_DIARIO = prgDiario;
	}

	public String getPRG_DIARIO() {
		return this.PRG_DIARIO;
	}
	// PRG_SCHEDA
	public void setPRG_SCHEDA(int prgScheda) {
		this.PRG_SCHEDA = prgScheda;
	}

	public int getPRG_SCHEDA() {
		return this.PRG_SCHEDA;
	}
	// DES_ALL
	public void setDES_ALL(String desAll) {
		this.DES_ALL = desAll;
	}

	public String getDES_ALL() {
		return this.DES_ALL;
	}
	// DES_SCHEDA
	public void setDES_SCHEDA(String desScheda) {
		this.DES_SCHEDA = desScheda;
	}

	public String getDES_SCHEDA() {
		return this.DES_SCHEDA;
	}
	// KCAL_SCHEDA
	public void setKCAL_SCHEDA(double kiloCalorieScheda) {
		this.KCAL_SCHEDA = kiloCalorieScheda;
	}

	public double getKCAL_SCHEDA() {
		return this.KCAL_SCHEDA;
	}
	// IND_STATO_EXPORT
	public void setIND_STATO_EXPORT(int statoExport) {
		this.IND_STATO_EXPORT = statoExport;
	}

	public int getIND_STATO_EXPORT() {
		return this.IND_STATO_EXPORT;
	}
	// NUM_CICLO_ATT
	public void setNUM_CICLO_ATT(int cicloAttivo) {
		this.NUM_CICLO_ATT = cicloAttivo;
	}

	public int getNUM_CICLO_ATT() {
		return this.NUM_CICLO_ATT;
	}
	// DATA
	public void setDATA(String data) {
		this.DATA = data;
	}

	public String getDATA() {
		return this.DATA;
	}	
	// ORA_INIZIO
	public void setORA_INIZIO(String oraInizio) {
		this.ORA_INIZIO = oraInizio;
	}

	public String getORA_INIZIO() {
		return this.ORA_INIZIO;
	}	
	// ORA_FINE
	public void setORA_FINE(String oraFine) {
		this.ORA_FINE = oraFine;
	}

	public String getORA_FINE() {
		return this.ORA_FINE;
	}		
	// TMP_DURATA_EFFETTIVA_DES
	public void setTMP_DURATA_EFFETTIVA_DES(String tmpDurataEffettivaDes) {
		this.TMP_DURATA_EFFETTIVA_DES = tmpDurataEffettivaDes;
	}

	public String getTMP_DURATA_EFFETTIVA_DES() {
		return this.TMP_DURATA_EFFETTIVA_DES;
	}

	// NUM_SETT_ATT
	public void setNUM_SETT_ATT(int settimanaAttiva) {
		this.NUM_SETT_ATT = settimanaAttiva;
	}

	public int getNUM_SETT_ATT() {
		return this.NUM_SETT_ATT;
	}

	// NOTA
	public void setNOTA(String nota) {
		this.NOTA = nota;
	}

	public String getNOTA() {
		return this.NOTA;
	}
	// FOTO_FRONTE
	public void setFOTO_FRONTE(String fotoFronte) {
		this.FOTO_FRONTE = fotoFronte;
	}

	public String getFOTO_FRONTE() {
		return this.FOTO_FRONTE;
	}

	// FOTO_RETRO
	public void setFOTO_RETRO(String fotoRetro) { this.FOTO_RETRO = fotoRetro; }

	public String getFOTO_RETRO() { return this.FOTO_RETRO; }

	// WORKTIME
	public void setWORKTIME(String worktime) {
		this.WORKTIME = worktime;
	}

	public String getWORKTIME() {
		return this.WORKTIME;
	}


	/**
	 * VALORIZZAZIONE CAMPI DA RECORD CURSOR
	 * @param schedaDiario
	 */
	public void valorizzaCampiDaRecord(Cursor schedaDiario) {
	    // The cursor must already be positioned on a row and contain every column read below; a
	    // missing column makes getColumnIndex return -1 and the read fails. The cursor is neither
	    // moved nor closed here, so the caller keeps ownership of it.
	    this._id = schedaDiario.getInt(schedaDiario.getColumnIndex("_id"));
	    this._id_all = schedaDiario.getInt(schedaDiario.getColumnIndex("_id_all"));
	    this.PRG_DIARIO = schedaDiario.getString(schedaDiario.getColumnIndex("PRG_DIARIO"));
	    this.PRG_SCHEDA = schedaDiario.getInt(schedaDiario.getColumnIndex("PRG_SCHEDA"));
	    this.DES_ALL = schedaDiario.getString(schedaDiario.getColumnIndex("DES_ALL"));
	    this.DES_SCHEDA = schedaDiario.getString(schedaDiario.getColumnIndex("DES_SCHEDA"));
	    this.KCAL_SCHEDA = schedaDiario.getDouble(schedaDiario.getColumnIndex("KCAL_SCHEDA"));
	    this.IND_STATO_EXPORT = schedaDiario.getInt(schedaDiario.getColumnIndex("IND_STATO_EXPORT"));
	    this.DATA = schedaDiario.getString(schedaDiario.getColumnIndex("DATA"));
	    this.ORA_INIZIO = schedaDiario.getString(schedaDiario.getColumnIndex("ORA_INIZIO"));
	    this.ORA_FINE = schedaDiario.getString(schedaDiario.getColumnIndex("ORA_FINE"));
	    this.TMP_DURATA_EFFETTIVA_DES = schedaDiario.getString(schedaDiario.getColumnIndex("TMP_DURATA_EFFETTIVA_DES"));
	    this.NUM_CICLO_ATT = schedaDiario.getInt(schedaDiario.getColumnIndex("NUM_CICLO_ATT"));
	    this.NUM_SETT_ATT = schedaDiario.getInt(schedaDiario.getColumnIndex("NUM_SETT_ATT"));
	    this.NOTA= schedaDiario.getString(schedaDiario.getColumnIndex("NOTA"));	
	    this.FOTO_FRONTE= schedaDiario.getString(schedaDiario.getColumnIndex("FOTO_FRONTE"));
	    this.FOTO_RETRO= schedaDiario.getString(schedaDiario.getColumnIndex("FOTO_RETRO"));
	    this.WORKTIME= schedaDiario.getString(schedaDiario.getColumnIndex("WORKTIME"));
	}

}
