/*
 * Builds a whole training plan from four radio choices. The choices become the IND_* codes of a
 * GENERATOR row, and preset picks that row or the nearest lower level. genera then writes an
 * ALLENAMENTI row, one scheda per session, the chosen exercises of each muscle group, and
 * NUM_SERIE series for each exercise. Every radio change calls parametri, which shows the row that
 * would be used. The static helpers take the database as an argument, and genera opens its own
 * GymmeDB. After saving, the activity opens All1Schede on the new plan and closes itself.
 */
package brasatec.software.gymme.generatore;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.All1Schede;
import brasatec.software.gymme.allenamenti.AllenamentoDTO;
import brasatec.software.gymme.allenamenti.DurataScheda;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * <b><u>GENERATORE DI ALLENAMENTI (WOG)</u></b><br>
 * <br>
 * L'utente sceglie sessioni a settimana, durata, obiettivo e livello. La riga di GENERATOR per
 * quella scelta da' gruppi per scheda, esercizi per gruppo, ripetizioni e recupero (minuti);
 * l'allenamento si costruisce con gli esercizi dell'anagrafica non esclusi dal generatore
 * (ESCLUDI_GEN) e adatti al livello (WOG_DA_LIVELLO non oltre il livello, prima quelli di base,
 * WOG_BASE, poi i multiarticolari). Salvato l'allenamento, si apre la sua gestione (All1Schede).
 */
public class GeneratoreAllenamento extends Activity {

	// Serie di ogni esercizio generato
	static final int NUM_SERIE = 3;
	// Settimane dell'allenamento generato (come il nuovo allenamento di DialoghiMenu)
	static final int NUM_SETT = 4;

	// Esercizio adatto al generatore e al livello (parametro: IND_LIVELLO)
	private static final String ESERCIZIO_ADATTO = "ifnull(ESCLUDI_GEN, '0') <> '1' AND ifnull(WOG_DA_LIVELLO, '0') <= ?";

	/**
	 * Root view used for the share-screenshot menu item.
	 */
	private View schermata;
	private GymmeDB sqliteHelper;
	/**
	 * Opened in onCreate and used by preset through presetScelto; closed in
	 * onDestroyGeneratoreAllenamento.
	 */
	private SQLiteDatabase db;
	private Opzioni opzioni;

	private TextView tvTitolo, tvParametri;
	private RadioGroup rgSchede, rgDurata, rgObbiettivo, rgLivello;

	protected void onCreateGeneratoreAllenamento(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.generatore_allenamento);
		schermata = findViewById(R.id.llMaschera);
		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();
		init();
		// Called once here because the listeners fire only on changes, so the initial selection
		// would otherwise show no parameters.
		parametri();
	}

	private void init() {
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
		tvParametri = (TextView) findViewById(R.id.tvParametri);
		rgSchede = (RadioGroup) findViewById(R.id.rgSchede);
		rgDurata = (RadioGroup) findViewById(R.id.rgDurata);
		rgObbiettivo = (RadioGroup) findViewById(R.id.rgObbiettivo);
		rgLivello = (RadioGroup) findViewById(R.id.rgLivello);
		// ad ogni scelta si mostrano i parametri della riga GENERATOR che verra' usata
		RadioGroup.OnCheckedChangeListener scelta = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				parametri();
			}
		};
		// One listener serves all four groups, since a change in any of them can select a
		// different GENERATOR row.
		rgSchede.setOnCheckedChangeListener(scelta);
		rgDurata.setOnCheckedChangeListener(scelta);
		rgObbiettivo.setOnCheckedChangeListener(scelta);
		rgLivello.setOnCheckedChangeListener(scelta);
	}

	// CODICI DELLE SCELTE (colonne IND_* di GENERATOR)
	private String indSchede() {
		// Only the first two buttons map to "1" and "2"; any other id, including -1 when nothing
		// is checked, gives "3".
		int id = rgSchede.getCheckedRadioButtonId();
		return id == R.id.rbSchede1 ? "1" : id == R.id.rbSchede2 ? "2" : "3";
	}

	private String indDurata() {
		// Only rbDurata60 gives "1"; every other state, nothing checked included, gives "0".
		return rgDurata.getCheckedRadioButtonId() == R.id.rbDurata60 ? "1" : "0";
	}

	private String indObbiettivo() {
		// Here the first button maps to "0": rbCrescita is "0" and anything else is "1".
		return rgObbiettivo.getCheckedRadioButtonId() == R.id.rbCrescita ? "0" : "1";
	}

	private String indLivello() {
		// Only two levels can be requested: rbIntermedio as "1", anything else as "0".
		return rgLivello.getCheckedRadioButtonId() == R.id.rbIntermedio ? "1" : "0";
	}

	private ContentValues presetScelto() {
		return preset(db, indSchede(), indDurata(), indObbiettivo(), indLivello());
	}

	private void parametri() {
		ContentValues p = presetScelto();
		// With no matching row the text is cleared, so no stale parameters stay on screen.
		if (p == null) {
			tvParametri.setText("");
			return;
		}
		// REC is passed as its stored text and the other three as integers to the wog_parametri
		// format.
		tvParametri.setText(getString(R.string.wog_parametri, p.getAsInteger("GRP_X_SCHEDA"), p.getAsInteger("ESER_X_GRP"),
				p.getAsInteger("RIP"), p.getAsString("REC")));
	}

	// GENERA L'ALLENAMENTO E LO APRE
	public void genera(View v) {
		ContentValues p = presetScelto();
		// The same message covers both a missing GENERATOR row and a plan with no suitable
		// exercise.
		if (p == null) {
			Toast.makeText(this, getString(R.string.wog_nessun_esercizio), Toast.LENGTH_LONG).show();
			return;
		}
		int idAllenamento = genera(this, p);
		// genera gives 0 when no muscle group has a suitable exercise, before any row is written.
		if (idAllenamento == 0) {
			Toast.makeText(this, getString(R.string.wog_nessun_esercizio), Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.wog_allenamento_generato), Toast.LENGTH_SHORT).show();
		// come la lista allenamenti: la gestione completa dell'allenamento
		AllenamentoDTO all = new AllenamentoDTO();
		all.set_id(idAllenamento);
		all.setTIPO_GESTIONE("EDIT");
		Intent i = new Intent(this, All1Schede.class);
		i.putExtra("DatiAllenamento", all);
		startActivity(i);
		// finish closes the generator, so going back from the new plan does not return here.
		finish();
	}

	public void annulla(View v) {
		finish();
	}

	// *** REGOLE DEL GENERATORE ***

	/**
	 * Riga di GENERATOR per la scelta. Se il livello scelto non ha una riga (con una sola scheda
	 * c'e' solo Principiante) vale quella del livello piu' vicino sotto. Null se non c'e' nessuna
	 * riga.
	 */
	static ContentValues preset(SQLiteDatabase db, String schede, String durata, String obbiettivo, String livello) {
		// IND_LIVELLO <= ? with DESC and LIMIT 1 takes the highest level not above the requested
		// one: asking for "1" when only a "0" row exists returns the "0" row.
		Cursor c = db.rawQuery("SELECT DES, IND_LIVELLO, GRP_X_SCHEDA, ESER_X_GRP, RIP, REC FROM GENERATOR "
				+ "WHERE IND_SCHEDE = ? AND IND_DURATA = ? AND IND_OBBIETTIVO = ? AND IND_LIVELLO <= ? ORDER BY IND_LIVELLO DESC LIMIT 1",
				new String[] { schede, durata, obbiettivo, livello });
		ContentValues p = null;
		if (c.moveToFirst()) {
			p = new ContentValues();
			// IND_SCHEDE is the requested value, stored here because genera needs it. IND_LIVELLO
			// is the level of the row found, so after a fallback genera filters exercises by the
			// lower level.
			p.put("IND_SCHEDE", schede);
			p.put("DES", c.getString(0));
			p.put("IND_LIVELLO", c.getString(1));
			p.put("GRP_X_SCHEDA", c.getInt(2));
			p.put("ESER_X_GRP", c.getInt(3));
			p.put("RIP", c.getInt(4));
			p.put("REC", c.getString(5));
		}
		c.close();
		return p;
	}

	/**
	 * Gruppi muscolari con almeno un esercizio adatto, nell'ordine del generatore: PRG_ORD_WOG,
	 * poi i gruppi che chiedono piu' giorni di recupero (i piu' grandi).
	 */
	static List<String> gruppi(SQLiteDatabase db, String livello) {
		List<String> gruppi = new ArrayList<String>();
		// EXISTS drops groups with no exercise passing ESERCIZIO_ADATTO at this level. _id as the
		// last key keeps the order fixed when the other keys tie.
		Cursor c = db.rawQuery("SELECT COD_GRUPPO FROM GRUPPI_MUSCOLARI WHERE EXISTS (SELECT _id FROM ESERCIZI "
				+ "WHERE ESERCIZI.COD_GRUPPO = GRUPPI_MUSCOLARI.COD_GRUPPO AND " + ESERCIZIO_ADATTO + ") "
				+ "ORDER BY PRG_ORD_WOG, GG_RECUPERO DESC, _id", new String[] { livello });
		while (c.moveToNext()) gruppi.add(c.getString(0));
		c.close();
		return gruppi;
	}

	/**
	 * I primi quanti esercizi adatti del gruppo: prima quelli di base, poi i multiarticolari.
	 */
	static List<Integer> esercizi(SQLiteDatabase db, String codGruppo, String livello, int quanti) {
		List<Integer> esercizi = new ArrayList<Integer>();
		// Bind order matches the placeholders: the group, the level inside ESERCIZIO_ADATTO, then
		// the LIMIT. Fewer than quanti ids come back when the group has fewer suitable exercises.
		Cursor c = db.rawQuery("SELECT _id FROM ESERCIZI WHERE COD_GRUPPO = ? AND " + ESERCIZIO_ADATTO
				+ " ORDER BY WOG_BASE DESC, WOG_MULTIARTICOLARE DESC, _id LIMIT ?",
				new String[] { codGruppo, livello, String.valueOf(quanti) });
		while (c.moveToNext()) esercizi.add(c.getInt(0));
		c.close();
		return esercizi;
	}

	/**
	 * Salva l'allenamento generato (testata, una scheda per sessione, esercizi e serie) e ne
	 * restituisce l'_id; 0 se nessun esercizio e' adatto. La scheda s prende i gruppi dalla
	 * posizione s x gruppi per scheda in poi, ricominciando dal primo quando finiscono.
	 */
	static int genera(Context ctx, ContentValues preset) {
		GymmeDB sqliteHelper = new GymmeDB(ctx);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		String livello = preset.getAsString("IND_LIVELLO");
		List<String> gruppi = gruppi(db, livello);
		// Nothing has been inserted yet; the helper is closed before returning 0.
		if (gruppi.isEmpty()) {
			sqliteHelper.close();
			return 0;
		}
		int numSchede = Integer.parseInt(preset.getAsString("IND_SCHEDE"));
		// Clamped to the number of groups so that, with the modulo below, one scheda never holds
		// the same group twice.
		int gruppiXScheda = Math.min(preset.getAsInteger("GRP_X_SCHEDA"), gruppi.size());
		int eserXGruppo = preset.getAsInteger("ESER_X_GRP");
		int rip = preset.getAsInteger("RIP");
		// REC e' in minuti (es. '1.5'), i tempi dell'allenamento in secondi
		int recupero = (int) Math.round(Double.parseDouble(preset.getAsString("REC")) * 60);

		// The random PRG_ALL identifies the new row and is passed to recuperaIdAllenamento to get
		// its _id. It is also copied into every scheda, exercise and series.
		String prgAll = UUID.randomUUID().toString();
		ContentValues cv = new ContentValues();
		cv.put("PRG_ALL", prgAll);
		cv.put("DES_ALL", ctx.getString(R.string.wog_nome_allenamento) + " " + preset.getAsString("DES"));
		cv.put("FLG_ATTIVO", 0);
		cv.put("FLG_INSMOB", 0);
		// DATA_INIZ is today, written in the FormatDataSQL pattern.
		cv.put("DATA_INIZ", new SimpleDateFormat(ctx.getString(R.string.FormatDataSQL)).format(new Date()));
		cv.put("NUM_SETT", NUM_SETT);
		cv.put("NUM_FREQ", numSchede);
		cv.put("NUM_CICLI_TOT", 0);
		cv.put("NUM_CICLO_ATT", 0);
		cv.put("NUM_SETT_ATT", 1);
		cv.put("NOTE_ALL", preset.getAsString("DES"));
		cv.put("ID_UTENTE", 1);
		db.insert("ALLENAMENTI", null, cv);
		int idAll = sqliteHelper.recuperaIdAllenamento(prgAll);

		List<Integer> schede = new ArrayList<Integer>();
		for (int s = 0; s < numSchede; s++) {
			int prgScheda = sqliteHelper.prossimoPrgScheda(idAll);
			// cv is reused; clear keeps the ALLENAMENTI columns out of the scheda insert.
			cv.clear();
			cv.put("_id_all", idAll);
			cv.put("PRG_ALL", prgAll);
			cv.put("PRG_SCHEDA", prgScheda);
			cv.put("DES_SCHEDA", ctx.getString(R.string.scheda) + " " + prgScheda);
			cv.put("FLG_DONE", 0);
			// The returned row id serves the exercises below and the duration pass after the loop.
			int idScheda = (int) db.insert("ALLENAMENTI_SCHEDE", null, cv);
			schede.add(idScheda);
			for (int g = 0; g < gruppiXScheda; g++) {
				// Groups are taken round-robin: with 5 groups, 2 per scheda and 3 schede, scheda 0
				// gets groups 0 and 1, scheda 1 gets 2 and 3, and scheda 2 gets 4 and 0.
				String codGruppo = gruppi.get((s * gruppiXScheda + g) % gruppi.size());
				for (int idEsercizio : esercizi(db, codGruppo, livello, eserXGruppo)) {
					inserisciEsercizio(db, sqliteHelper, idAll, prgAll, idScheda, prgScheda, idEsercizio, rip, recupero);
				}
			}
		}
		// Durations are computed only after every scheda has its exercises and series. That is
		// done through a separate DurataScheda, closed with chiudi.
		sqliteHelper.close();

		// durata prevista di ogni scheda
		DurataScheda durata = new DurataScheda(ctx);
		for (int idScheda : schede) durata.ricalcola(idScheda);
		durata.chiudi();
		return idAll;
	}

	// Esercizio dell'anagrafica (con i segnapeso dell'utente) in coda alla scheda, con le sue serie
	private static void inserisciEsercizio(SQLiteDatabase db, GymmeDB sqliteHelper, int idAll, String prgAll, int idScheda, int prgScheda,
			int idEsercizio, int rip, int recupero) {
		Cursor e = db.rawQuery("SELECT * FROM ESERCIZI_VIEW WHERE _id = ?", new String[] { String.valueOf(idEsercizio) });
		// An exercise missing from ESERCIZI_VIEW is skipped without error, leaving the scheda with
		// fewer exercises.
		if (!e.moveToFirst()) {
			e.close();
			return;
		}
		// PRG_ESER comes from prossimoPrgEsercizio for this scheda and is repeated on each of its
		// series.
		int prgEser = sqliteHelper.prossimoPrgEsercizio(idScheda);
		ContentValues cv = new ContentValues();
		cv.put("_id_scheda", idScheda);
		cv.put("_id_all", idAll);
		cv.put("PRG_ALL", prgAll);
		cv.put("PRG_SCHEDA", prgScheda);
		cv.put("PRG_ESER", prgEser);
		cv.put("NUM_SERIE", NUM_SERIE);
		cv.put("NUM_RIP", rip);
		cv.put("TMP_REC", recupero);
		// TMP_RIP gets the same seconds as TMP_REC.
		cv.put("TMP_RIP", recupero);
		for (String colonna : new String[] { "DES_ESER", "DES_GRUPPO", "COD_GRUPPO", "COD_SUBGRUPPO", "VAL_PASSO", "RISORSA", "IND_TIPOATTREZZO",
				"VAL_MOLT_PESO", "VAL_PESO_ASTA", "VAL_MASSA_AGGIUNTIVA", "NOTA", "REG1", "REG2", "REG3", "DES_REG1", "DES_REG2", "DES_REG3" }) {
			cv.put(colonna, e.getString(e.getColumnIndex(colonna)));
		}
		// Read before the cursor is closed, because every series row below needs them.
		String indTipoAttrezzo = e.getString(e.getColumnIndex("IND_TIPOATTREZZO"));
		String valPasso = e.getString(e.getColumnIndex("VAL_PASSO"));
		e.close();
		int idEserScheda = (int) db.insert("ALLENAMENTI_ESERCIZI", null, cv);

		// Each series gets the generated repetitions as both NUM_RIP and NUM_RIP_ORI, a weight of
		// 0 and FLG_DONE 0.
		for (int serie = 0; serie < NUM_SERIE; serie++) {
			cv.clear();
			cv.put("_id_esercizio", idEserScheda);
			cv.put("_id_scheda", idScheda);
			cv.put("_id_all", idAll);
			cv.put("PRG_ALL", prgAll);
			cv.put("PRG_SCHEDA", prgScheda);
			cv.put("PRG_ESER", prgEser);
			// Numbered by the helper for this exercise row, after the previous series insert.
			cv.put("PRG_SERIE", sqliteHelper.prossimoPrgSerie(idEserScheda));
			cv.put("PESO_KG", 0);
			cv.put("NUM_RIP", rip);
			cv.put("NUM_RIP_ORI", rip);
			cv.put("TMP_REC", recupero);
			cv.put("IND_VAR", "");
			cv.put("VAL_PASSO", valPasso);
			cv.put("IND_TIPOATTREZZO", indTipoAttrezzo);
			cv.put("FLG_DONE", 0);
			db.insert("ALLENAMENTI_SERIE", null, cv);
		}
	}

	protected void onDestroyGeneratoreAllenamento() {
		// The database is closed before its helper, and both before the activity's own teardown.
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, this.getClass().toString(), this);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that Kiwi handles stops here.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data)) return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity's setup, including super.onCreate, runs before Kiwi.onCreate.
		this.onCreateGeneratoreAllenamento(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id));
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null ? dialog : super.onCreateDialog(id, args));
	}

	@Override
	public void onDestroy() {
		// super.onDestroy is called inside onDestroyGeneratoreAllenamento, before Kiwi.onDestroy.
		this.onDestroyGeneratoreAllenamento();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
