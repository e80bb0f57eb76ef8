/*
 * Lists every row of GRUPPI_MUSCOLARI in _id order and shows the count in the title. Tapping a row
 * loads it into the shared GruppoMuscolare and opens GruppoMuscolareEdit in EDIT mode. The "new"
 * button opens the same screen in NEW mode with defaults, unless the license is free. A long press
 * loads the row and keeps its view; choosing delete plays an animation, and the row is removed and
 * the list requeried when the animation ends. Each lifecycle callback also forwards to the
 * matching Kiwi call.
 */
package brasatec.software.gymme.anagrafichedibase;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.Aiuti;
import brasatec.software.gymme.Licenza;
import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class GruppiMuscolariLista extends ListActivity {

	private SQLiteDatabase db;
	/**
	 * One shared instance, overwritten by both the row tap and the context menu. The delete done
	 * at the end of the animation uses whatever this object holds at that moment.
	 */
	private GruppoMuscolare gruppo = new GruppoMuscolare();
	private Cursor gruppi;
	private AdapterGruppiMuscolari listaGruppi;
	private GymmeDB sqliteHelper;
	private Licenza licenza = new Licenza();
	private Aiuti aiuti;
	private TextView tvNuovo;
	private TextView tvTitolo;
	private Animation itemDelete;
	/**
	 * The row view captured by the context menu, so the delete choice can animate that same row.
	 */
	private View item;
	private Opzioni opzioni;
	private View schermata;
	private int numGruppi = 0;

	/**
	 * The actual setup, run from onCreate before Kiwi.onCreate.
	 */
	protected void onCreateGruppiMuscolariLista(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gruppi_muscolari_lista);
		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		// This writable handle stays open for the activity's lifetime and is closed in
		// onDestroyGruppiMuscolariLista.
		db = sqliteHelper.getWritableDatabase();

		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		aiuti = new Aiuti(this);
		if (aiuti.aiutoAttivoMascheraAttuale())
			aiuti.dialogoAiuto().show();

		init();

		caricaGruppi();
		registerForContextMenu(getListView());

		titolo();
	}

	private void init() {

		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));

		tvTitolo = (TextView) findViewById(R.id.tvTitolo);
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);

		itemDelete = Util.animItemDelete(this);
		itemDelete.setAnimationListener(new Animation.AnimationListener() {

			// Deletion waits until the fade has finished so the row is seen going away. requery
			// then reloads the managed cursor, and the adapter refreshes from it.
			public void onAnimationEnd(Animation animation) {
				gruppo.eliminaGruppo(db, gruppo.get_id());
				Toast.makeText(GruppiMuscolariLista.this, getString(R.string.gruppo_eliminato), Toast.LENGTH_SHORT).show();
				gruppi.requery();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

	}

	public void caricaGruppi() {
		// The count is taken once here, so the title reflects the rows present at load time.
		gruppi = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI ORDER BY _id", null);
		gruppi.moveToFirst();
		numGruppi = gruppi.getCount();

		// The activity is handed the cursor's lifecycle, so it is deactivated and requeried along
		// with the activity's stop and restart.
		startManagingCursor(gruppi);
		listaGruppi = new AdapterGruppiMuscolari(this, gruppi);
		setListAdapter(listaGruppi);
	}

	private void titolo() {
		tvTitolo.setText(getString(R.string.gruppi_muscolari) + " (" + numGruppi + ")");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The list's row id is used as the group's _id.
		valorizzaGruppo((int) id);
		gruppo.setTIPO_GESTIONE("EDIT");
		Intent i = new Intent(this, GruppoMuscolareEdit.class);
		i.putExtra("gruppo", gruppo);
		startActivity(i);
	}

	private void valorizzaGruppo(int idGruppo) {
		// Assumes the row exists; moveToFirst on an empty result would leave the cursor without a
		// row to read.
		Cursor gruppoSelezionato = db.rawQuery("SELECT * FROM GRUPPI_MUSCOLARI WHERE _id = " + idGruppo, null);
		gruppoSelezionato.moveToFirst();
		gruppo.val(gruppoSelezionato);
		gruppoSelezionato.close();
	}

	// OnClick Bottone Nuovo
	public void nuovo(View view) {
		// Free licenses get the upgrade dialog instead of the editor, so custom groups can't be
		// added.
		if (licenza.getGYMME_FREE()) {
			licenza.dialogoPro(this, getString(R.string.impossibile_aggiugere_gruppi)).show();
		} else {
			gruppo.setTIPO_GESTIONE("NEW");
			// Defaults for a new group: ordering 1, 7 recovery days, no warning flag, resource
			// "gruppi_custom" and an offset of 0.5.
			gruppo.setPRG_ORD(1);
			gruppo.setDES_GRUPPO("");
			gruppo.setGG_RECUPERO(7);
			gruppo.setFLG_WARNING(0);
			gruppo.setRISORSA("gruppi_custom");
			gruppo.setSPOSTAMENTO(0.5);
			Intent i = new Intent(this, GruppoMuscolareEdit.class);
			i.putExtra("gruppo", gruppo);
			startActivity(i);
		}
	}

	protected void onDestroyGruppiMuscolariLista() {
		// Releases the cursor, then the database, then its helper.
		super.onDestroy();
		if (gruppi != null)
			gruppi.close();
		db.close();
		sqliteHelper.close();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_elimina, menu);

		AdapterView.AdapterContextMenuInfo idRiga = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row is loaded as soon as the menu opens, so gruppo already holds the target when
		// delete is chosen.
		valorizzaGruppo((int) idRiga.id);
		item = idRiga.targetView;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			break;
		case R.id.elimina:
			// Only groups that pass gruppoCancellabile are animated and deleted; the others just
			// show a toast.
			if (gruppo.gruppoCancellabile(sqliteHelper, gruppo.get_id())) {
				this.item.startAnimation(itemDelete);
			} else {
				Toast.makeText(this, getString(R.string.impossibile_cancellare_gruppo), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	// #############
	// Kiwi Methods
	// #############

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first; the superclass only gets it if Kiwi did not handle it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		this.onCreateGruppiMuscolariLista(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	public Dialog onCreateDialog(int id) {
		// Dialog ids that Kiwi creates take precedence; for any other id, Kiwi returns null and
		// the superclass builds the dialog.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	public void onDestroy() {
		this.onDestroyGruppiMuscolariLista();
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
