/*
 * Edits a GruppoMuscolare passed in the Intent and writes it back to GRUPPI_MUSCOLARI. onCreate
 * copies the group's values into ggRecupero, spostamento and risorsa. The plus/minus and image
 * buttons change these in memory, and every change goes through aggiornaValori to refresh the
 * screen. Nothing reaches the database until salva, which inserts with a fresh _id for "NEW" and
 * otherwise updates the row by _id. annulla and the back key discard the changes.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import java.util.ArrayList;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

/**
 * Modifica (o inserimento) di un gruppo muscolare: descrizione, giorni di recupero, fattore di
 * spostamento e immagine.
 *
 *  - [INTENT EXTRA: ARRIVA]
 *    gruppo = GruppoMuscolare, con TIPO_GESTIONE "EDIT" (riga esistente) o "NEW"
 */
public class GruppoMuscolareEdit extends Activity {

	private GruppoMuscolare gruppo;
	private GymmeDB sqliteHelper;
	private SQLiteDatabase db;
	private View schermata;

	private EditText tvDesGruppo;
	private TextView tvGgRecupero;
	private TextView tvSpostamento;
	private ImageView ivImmagineGruppo;

	/**
	 * Working copies of the group's values; the buttons never change the GruppoMuscolare object
	 * itself.
	 */
	private int ggRecupero;
	private double spostamento;
	private String risorsa;
	/** Le immagini tra cui scegliere: quelle dei gruppi esistenti piu' quella generica. */
	private ArrayList<String> immagini = new ArrayList<String>();

	protected void onCreateGruppoMuscolareEdit(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(new Opzioni(this).orientamentoLayoutParametro());
		setContentView(R.layout.gruppo_muscolare_edit);
		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		// The extra is required: without extras or without "gruppo" the getters below fail.
		gruppo = (GruppoMuscolare) getIntent().getExtras().getSerializable("gruppo");

		tvDesGruppo = (EditText) findViewById(R.id.tvDesGruppo);
		tvGgRecupero = (TextView) findViewById(R.id.tvGgRecupero);
		tvSpostamento = (TextView) findViewById(R.id.tvSpostamento);
		ivImmagineGruppo = (ImageView) findViewById(R.id.ivImmagineGruppo);
		((TextView) findViewById(R.id.tvIconaOk)).setTypeface(Util.fontIcone(this));
		((TextView) findViewById(R.id.tvIconaAnnulla)).setTypeface(Util.fontIcone(this));

		listaImmagini();

		tvDesGruppo.setText(gruppo.getDES_GRUPPO());
		ggRecupero = gruppo.getGG_RECUPERO();
		spostamento = gruppo.getSPOSTAMENTO();
		risorsa = gruppo.getRISORSA();
		aggiornaValori();
	}

	/**
	 * Offers only RISORSA names that resolve to a drawable through idImmagineGruppo, in _id order
	 * of first use, with "gruppi_custom" last. aggiungiImmagine drops repeats and names with no
	 * image.
	 */
	private void listaImmagini() {
		Cursor c = db.rawQuery("SELECT DISTINCT RISORSA FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		while (c.moveToNext()) {
			aggiungiImmagine(c.getString(0));
		}
		c.close();
		aggiungiImmagine("gruppi_custom");
	}

	private void aggiungiImmagine(String nome) {
		if (!immagini.contains(nome) && AdapterGruppiMuscolari.idImmagineGruppo(this, nome) != 0) {
			immagini.add(nome);
		}
	}

	private void aggiornaValori() {
		tvGgRecupero.setText(String.valueOf(ggRecupero));
		tvSpostamento.setText(String.valueOf(spostamento));
		// An id of 0 means no drawable has that name, so the image is cleared rather than left
		// showing the previous choice.
		int idImmagine = AdapterGruppiMuscolari.idImmagineGruppo(this, risorsa);
		if (idImmagine != 0) {
			ivImmagineGruppo.setImageResource(idImmagine);
		} else {
			ivImmagineGruppo.setImageDrawable(null);
		}
	}

	public void aumentaRecupero(View v) {
		// There is no upper limit.
		ggRecupero++;
		aggiornaValori();
	}

	public void diminuisciRecupero(View v) {
		// Almeno un giorno di recupero
		if (ggRecupero > 1) ggRecupero--;
		aggiornaValori();
	}

	public void aumentaSpostamento(View v) {
		// Rounding to one decimal keeps floating-point drift out of the stored value: 0.5 + 0.1 is
		// 0.6000000000000001, which times 10 rounds to 6 and gives 0.6.
		spostamento = Math.round((spostamento + 0.1) * 10) / 10.0;
		aggiornaValori();
	}

	/**
	 * The 0.15 threshold rather than 0.1 allows for drift: 0.2 steps down to 0.1, and from 0.1 the
	 * factor does not move, so 0.1 is the floor.
	 */
	public void diminuisciSpostamento(View v) {
		// Il fattore resta positivo: entra nel calcolo dei volumi
		if (spostamento > 0.15) spostamento = Math.round((spostamento - 0.1) * 10) / 10.0;
		aggiornaValori();
	}

	/** Passa all'immagine successiva tra quelle disponibili. */
	public void cambiaImmagine(View v) {
		if (immagini.size() == 0) return;
		// indexOf gives -1 when the current image is not in the list, so the first image is
		// chosen. After the last image it wraps to index 0 through the modulo.
		int posizione = immagini.indexOf(risorsa) + 1;
		risorsa = immagini.get(posizione % immagini.size());
		aggiornaValori();
	}

	public void salva(View v) {
		String descrizione = tvDesGruppo.getText().toString().trim();
		// A blank or spaces-only description stops the save and keeps the screen open.
		if (descrizione.length() == 0) {
			Toast.makeText(this, getString(R.string.descrizione_vuota), Toast.LENGTH_LONG).show();
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put("DES_GRUPPO", descrizione);
		cv.put("GG_RECUPERO", ggRecupero);
		cv.put("SPOSTAMENTO", spostamento);
		cv.put("RISORSA", risorsa);

		if ("NEW".equals(gruppo.getTIPO_GESTIONE())) {
			// Example: with rows _id 0 to 11 the new group gets 12 and COD_GRUPPO "12". The
			// warning flag and order come unchanged from the object passed in.
			int id = prossimoId();
			cv.put("_id", id);
			// I gruppi sono indicati negli esercizi con il loro _id
			cv.put("COD_GRUPPO", String.valueOf(id));
			cv.put("FLG_WARNING", gruppo.getFLG_WARNING());
			cv.put("PRG_ORD", gruppo.getPRG_ORD());
			db.insert("GRUPPI_MUSCOLARI", null, cv);
		} else {
			// Only the four edited columns are written, so COD_GRUPPO and the references from
			// exercises stay as they were.
			db.update("GRUPPI_MUSCOLARI", cv, "_id = ?", new String[] { String.valueOf(gruppo.get_id()) });
		}

		Toast.makeText(this, getString(R.string.modifiche_salvate), Toast.LENGTH_LONG).show();
		finish();
	}

	public void annulla(View v) {
		finish();
	}

	private int prossimoId() {
		// ifnull covers the empty table, where max is null, so the first group gets _id 0.
		Cursor c = db.rawQuery("SELECT ifnull(max(_id), -1) + 1 FROM GRUPPI_MUSCOLARI", null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	protected void onDestroyGruppoMuscolareEdit() {
		super.onDestroy();
		db.close();
		sqliteHelper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.invia_screenshot) {
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi handles the result first, and super only runs if Kiwi does not consume it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		this.onCreateGruppoMuscolareEdit(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// If Kiwi supplies no dialog, the default dialog is used.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	public void onDestroy() {
		// The cleanup here calls super.onDestroy before the Kiwi hook runs.
		this.onDestroyGruppoMuscolareEdit();
		Kiwi.onDestroy(this);
	}

	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
