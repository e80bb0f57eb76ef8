/*
 * Holds one row of the DIARIO_PLICHE table (skinfold readings, body-fat data, weight and girths)
 * as a serializable object that loads itself from a Cursor or by id and writes itself back through
 * ContentValues. Lean percentage and the two masses are computed from PESO and PER_MASSA_GRASSA
 * inside their getters, which also store the result in their fields. get_cv writes those fields as
 * they currently stand, so the derived getters must run before saving for the stored columns to
 * match. salva chooses insert or update from TIPO_GESTIONE, and pesoCorporeo reads the DIARIO_PESO
 * weight nearest to this row's date.
 */
package brasatec.software.gymme.diari.misurazioni;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class DiarioMassa implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int _id = 0;
	/**
	 * This default date doubles as a "no date set" marker: pesoCorporeo swaps it for 3000-12-31,
	 * so the weight nearest the far future, normally the latest one, is used.
	 */
	private String DATA = "2000-01-01";
	private double P1_PETTORALE = 0;							
	private double P2_ADDOMINALE = 0;							
	private double P3_COSCIA = 0;		
	private double P4_TRICIPITE = 0;						
	private double P5_SOPRAILIACA = 0;						
	private double P6_SUBSCAPOLARE = 0;		
	private double P7_ASCELLA = 0;		
	private double PERC_LIV1 = 0;						
	private int ID_UTENTE = 1;							
	private String IND_STATO_EXPORT = "0";				
	
	private double PER_MASSA_GRASSA = 0;
	private int IND_SESSO = 1;
	private int ANNI = 30;

	/**
	 * Kept apart from ID_UTENTE and stored in its own column; salva and pesoCorporeo use only this
	 * one.
	 */
	private int _id_utente = 1;
	/**
	 * These three are caches: their getters overwrite them from PESO and PER_MASSA_GRASSA, and
	 * otherwise they keep whatever val loaded.
	 */
	private double PER_MASSA_MAGRA = 0;
	private double MASSA_MAGRA = 0;
	private double MASSA_GRASSA = 0;
	private double PESO = 0;
	private double VITA = 0;
	private double ANCHE = 0;
	private double COLLO = 0;
	
	/**
	 * "NEW" makes salva insert and "EDIT" makes it update; the match is case-sensitive, and any
	 * other value makes salva do nothing.
	 */
	private String TIPO_GESTIONE = "NEW";
	
	public void set_id( int _id )
	{
		this._id = _id;
	}

	public int get_id()
	{
		return _id;
	}

	public void setDATA( String DATA )
	{
		this.DATA = DATA;
	}

	public String getDATA()
	{
		return DATA;
	}

	public void setP1_PETTORALE(double P1_PETTORALE) {
		this.P1_PETTORALE = P1_PETTORALE;
	}

	public double getP1_PETTORALE() {
		return P1_PETTORALE;
	}


	public void setP2_ADDOMINALE(double P2_ADDOMINALE) {
		this.P2_ADDOMINALE = P2_ADDOMINALE;
	}

	public double getP2_ADDOMINALE() {
		return P2_ADDOMINALE;
	}

 
	public void setP3_COSCIA(double P3_COSCIA) {
		this.P3_COSCIA = P3_COSCIA;
	}

	public double getP3_COSCIA() {
		return P3_COSCIA;
	}

	public void setP4_TRICIPITE(double P4_TRICIPITE) {
		this.P4_TRICIPITE = P4_TRICIPITE;
	}

	public double getP4_TRICIPITE() {
		return P4_TRICIPITE;
	}


	public void setP5_SOPRAILIACA(double P5_SOPRAILIACA) {
		this.P5_SOPRAILIACA = P5_SOPRAILIACA;
	}

	public double getP5_SOPRAILIACA() {
		return P5_SOPRAILIACA;
	}


	public void setP6_SUBSCAPOLARE(double P6_SUBSCAPOLARE) {
		this.P6_SUBSCAPOLARE = P6_SUBSCAPOLARE;
	}

	public double getP6_SUBSCAPOLARE() {
		return P6_SUBSCAPOLARE;
	}

	public void setP7_ASCELLA(double P7_ASCELLA) {
		this.P7_ASCELLA = P7_ASCELLA;
	}

	public double getP7_ASCELLA() {
		return P7_ASCELLA;
	}


	public void setPERC_LIV1(double PERC_LIV1) {
		this.PERC_LIV1 = PERC_LIV1;
	}

	public double getPERC_LIV1() {
		return PERC_LIV1;
	}

	public void setID_UTENTE(int ID_UTENTE) {
		this.ID_UTENTE = ID_UTENTE;
	}

	public int getID_UTENTE() {
		return ID_UTENTE;
	}

	public void setIND_STATO_EXPORT(String IND_STATO_EXPORT) {
		this.IND_STATO_EXPORT = IND_STATO_EXPORT;
	}

	public String getIND_STATO_EXPORT() {
		return IND_STATO_EXPORT;
	}


	public void setPER_MASSA_GRASSA(double PER_MASSA_GRASSA) {
		this.PER_MASSA_GRASSA = PER_MASSA_GRASSA;
	}

	public double getPER_MASSA_GRASSA() {
		return PER_MASSA_GRASSA;
	}

	public void setIND_SESSO(int IND_SESSO) {
		this.IND_SESSO = IND_SESSO;
	}

	public int getIND_SESSO() {
		return IND_SESSO;
	}

	public void setANNI(int ANNI) {
		this.ANNI = ANNI;
	}

	public int getANNI() {
		return ANNI;
	}

	public void set_id_utente(int _id_utente) {
		this._id_utente = _id_utente;
	}

	public int get_id_utente() {
		return _id_utente;
	}

	public void setPER_MASSA_MAGRA(double PER_MASSA_MAGRA) {
		this.PER_MASSA_MAGRA = PER_MASSA_MAGRA;
	}

	public double getPER_MASSA_MAGRA() {
		// Ignores any value given to the setter: a fat percentage of 18 always yields 82 here and
		// stores it back into the field.
		PER_MASSA_MAGRA = (100-PER_MASSA_GRASSA);
		return PER_MASSA_MAGRA;
	}

	public double getMASSA_MAGRA() {
		// Goes through getPER_MASSA_MAGRA, so the lean percentage is refreshed first; PESO 80 with
		// 18% fat gives 80 × 0.82 = 65.6.
		MASSA_MAGRA = PESO*(getPER_MASSA_MAGRA()/100);
		return MASSA_MAGRA;
	}

	public double getMASSA_GRASSA() {
		// PESO 80 with 18% fat gives 80 × 0.18 = 14.4, cached in MASSA_GRASSA.
		MASSA_GRASSA = PESO*(getPER_MASSA_GRASSA()/100);
		return MASSA_GRASSA;
	}

	public void setPESO(double PESO) {
		this.PESO = PESO;
	}

	public double getPESO() {
		return PESO;
	}

	public void setVITA(double VITA) {
		this.VITA = VITA;
	}

	public double getVITA() {
		return VITA;
	}

	public void setANCHE(double ANCHE) {
		this.ANCHE = ANCHE;
	}

	public double getANCHE() {
		return ANCHE;
	}

	public void setCOLLO(double COLLO) {
		this.COLLO = COLLO;
	}

	public double getCOLLO() {
		return COLLO;
	}

	public void setTIPO_GESTIONE(String TIPO_GESTIONE) {
		this.TIPO_GESTIONE = TIPO_GESTIONE;
	}

	public String getTIPO_GESTIONE() {
		return TIPO_GESTIONE;
	}

	/**
	 * Reads the row the cursor is already on, so the caller must position it first. Every column
	 * is looked up by name, so the query must return all of them, as SELECT * on DIARIO_PLICHE
	 * does. Derived values are taken as stored, not recomputed.
	 */
	public void val( Cursor cursor )
	{
		_id 					= cursor.getInt(cursor.getColumnIndex("_id"));
		DATA 					= cursor.getString(cursor.getColumnIndex("DATA"));
		P1_PETTORALE			= cursor.getDouble(cursor.getColumnIndex("P1_PETTORALE"));
		P2_ADDOMINALE			= cursor.getDouble(cursor.getColumnIndex("P2_ADDOMINALE"));
		P3_COSCIA				= cursor.getDouble(cursor.getColumnIndex("P3_COSCIA"));
		P4_TRICIPITE			= cursor.getDouble(cursor.getColumnIndex("P4_TRICIPITE"));
		P5_SOPRAILIACA			= cursor.getDouble(cursor.getColumnIndex("P5_SOPRAILIACA"));
		P6_SUBSCAPOLARE			= cursor.getDouble(cursor.getColumnIndex("P6_SUBSCAPOLARE"));
		P7_ASCELLA				= cursor.getDouble(cursor.getColumnIndex("P7_ASCELLA"));
		PERC_LIV1				= cursor.getDouble(cursor.getColumnIndex("PERC_LIV1"));
		ID_UTENTE 				= cursor.getInt(cursor.getColumnIndex("ID_UTENTE"));
		IND_STATO_EXPORT 		= cursor.getString(cursor.getColumnIndex("IND_STATO_EXPORT"));
		
		PER_MASSA_GRASSA 		= cursor.getDouble(cursor.getColumnIndex("PER_MASSA_GRASSA"));
		IND_SESSO 				= cursor.getInt(cursor.getColumnIndex("IND_SESSO"));
		ANNI 					= cursor.getInt(cursor.getColumnIndex("ANNI"));

		_id_utente 				= cursor.getInt(cursor.getColumnIndex("_id_utente"));
		PER_MASSA_MAGRA 		= cursor.getDouble(cursor.getColumnIndex("PER_MASSA_MAGRA"));
		MASSA_MAGRA 			= cursor.getDouble(cursor.getColumnIndex("MASSA_MAGRA"));
		MASSA_GRASSA 			= cursor.getDouble(cursor.getColumnIndex("MASSA_GRASSA"));
		PESO 					= cursor.getDouble(cursor.getColumnIndex("PESO"));
		VITA 					= cursor.getDouble(cursor.getColumnIndex("VITA"));
		ANCHE 					= cursor.getDouble(cursor.getColumnIndex("ANCHE"));
		COLLO 					= cursor.getDouble(cursor.getColumnIndex("COLLO"));
	}


	/**
	 * When no row has this id, nothing is assigned and the object keeps its earlier or default
	 * values.
	 */
	public void val(SQLiteDatabase db, int ID)
	{
		Cursor curDettaglio = db.rawQuery("SELECT * FROM DIARIO_PLICHE WHERE _id = " + ID, null);
		if (curDettaglio.getCount() > 0)
		{
			curDettaglio.moveToFirst();
			val(curDettaglio);
		}
		curDettaglio.close();
	}


	/**
	 * Returns max(_id) + 1, so ids 1 to 5 give 6. On an empty table max is NULL, which getInt
	 * reads as 0, so res stays 0 and the first row gets _id 0.
	 */
	public int prossimoIdGruppo(SQLiteDatabase db)
	{
		int res = 0;
		Cursor curMaxRif = db.rawQuery(
				"SELECT max(_id) + 1 as ULTIMO_PRG FROM DIARIO_PLICHE",
				null);
		curMaxRif.moveToFirst();
		if( curMaxRif.getInt(curMaxRif.getColumnIndex("ULTIMO_PRG")) != 0 )
		{
			res = curMaxRif.getInt(curMaxRif.getColumnIndex("ULTIMO_PRG"));
		}
		curMaxRif.close();

		return res;
	}

	
	/**
	 * _id is included, so an update also rewrites _id with its current value. The cached lean and
	 * mass fields go in as they are, without being recomputed here.
	 */
	public ContentValues get_cv()
	{		
		ContentValues cv = new ContentValues();
		
		cv.put("_id", 				_id);		
		cv.put("DATA", 				DATA);
		cv.put("P1_PETTORALE", 		P1_PETTORALE);
		cv.put("P2_ADDOMINALE", 	P2_ADDOMINALE);
		cv.put("P3_COSCIA", 		P3_COSCIA);
		cv.put("P4_TRICIPITE", 		P4_TRICIPITE);
		cv.put("P5_SOPRAILIACA", 	P5_SOPRAILIACA);
		cv.put("P6_SUBSCAPOLARE", 	P6_SUBSCAPOLARE);
		cv.put("P7_ASCELLA", 		P7_ASCELLA);
		cv.put("PERC_LIV1", 		PERC_LIV1);
		cv.put("ID_UTENTE", 		ID_UTENTE);
		cv.put("IND_STATO_EXPORT", 	IND_STATO_EXPORT);
		
		cv.put("PER_MASSA_GRASSA", 	PER_MASSA_GRASSA);
		cv.put("IND_SESSO", 		IND_SESSO);
		cv.put("ANNI", 				ANNI);		

		cv.put("_id_utente",		_id_utente);
		cv.put("PER_MASSA_MAGRA",	PER_MASSA_MAGRA);
		cv.put("MASSA_MAGRA",		MASSA_MAGRA);
		cv.put("MASSA_GRASSA",		MASSA_GRASSA);
		cv.put("PESO",				PESO);
		cv.put("VITA",				VITA);
		cv.put("ANCHE",				ANCHE);
		cv.put("COLLO",				COLLO);
		
		return cv;
	}


	public double pesoCorporeo(SQLiteDatabase db)
	{
		double res = 0;
		String dataSrc = (DATA.equals("2000-01-01") ? "3000-12-31" : DATA );
		// Picks this user's DIARIO_PESO row with TARGET '0' whose date is fewest days from
		// dataSrc. For DATA 2020-03-10, a weight on 03-15 (5 days) wins over one on 03-01 (9
		// days). The date is bound as a parameter, while the user id is concatenated into the SQL.
		Cursor cursorPeso = db.rawQuery(
				"SELECT PESO "
						+ "FROM DIARIO_PESO "
						+ "WHERE 1 = 1 "
						+ "AND _id_utente = " + _id_utente + " "
						+ "AND TARGET = '0' "
						+ "ORDER BY abs(julianday(DATA) - julianday(?)) "
						+ "LIMIT 1", 
						new String[] { dataSrc });
		if (cursorPeso.getCount() > 0)
		{
			cursorPeso.moveToFirst();
			// A stored weight of zero or less is ignored, so the method returns 0 in that case
			// just as it does when no row is found.
			if( cursorPeso.getDouble(cursorPeso.getColumnIndex("PESO")) > 0 )
				res = cursorPeso.getDouble(cursorPeso.getColumnIndex("PESO"));
		}
		cursorPeso.close();

		return res;
	}

	
	public void salva( SQLiteDatabase db )
	{
		// A user id of 0 is mapped to 1 before either save path writes it.
		if( _id_utente == 0 )
			_id_utente = 1;
		
		// Both checks run one after the other, but the two strings are different, so at most one
		// save path executes.
		if( TIPO_GESTIONE.equals("EDIT") )
			salvaModifiche( db );
		
		if( TIPO_GESTIONE.equals("NEW") )
			salvaNuovo(db);
	}

	
	private void salvaNuovo( SQLiteDatabase db )
	{
		// The id is assigned before building the ContentValues, so the inserted row carries the
		// computed _id and this object keeps it for later edits.
		set_id( prossimoIdGruppo( db ) );
		db.insert("DIARIO_PLICHE", 
				null, 
				get_cv());
	}

	
	private void salvaModifiche( SQLiteDatabase db )
	{
		// Matches on the current _id, so val or set_id must have set the id of an existing row
		// first.
		db.update("DIARIO_PLICHE", 
				get_cv(), 
				"_id = " + get_id(), 
				null);			
	}

}
