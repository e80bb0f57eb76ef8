/*
 * Lists the activity types in TIPI_ATTIVITA sorted by DES, in one of two modes chosen by the
 * boolean intent extra "edit". In edit mode a tap opens TipoAttivitaEdit for the row. Otherwise a
 * tap returns the type's description and icon id to the caller and closes. Taps and confirmed
 * deletes both start an animation on the row, and the animation's end listener does the work,
 * using refId and item stored by the tap or long press. The cursor is requeried on each resume so
 * edits made elsewhere appear.
 */
package brasatec.software.gymme.diari.attivita;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.Util;

public class TipiAttivitaLista extends ListActivity {
	private SQLiteDatabase db;
	private GymmeDB sqliteHelper;
	private Opzioni opzioni;
	private AdapterListaTipiAttivita lista;
	private Cursor cTipi;
	private TextView tvTitolo;
	private View item, schermata;
	/**
	 * Id of the row last tapped or long-pressed. It is -1 until one is.
	 */
	private int refId = -1;
	private TextView tvNuovo;
	/**
	 * false means picker mode, where a tap returns the chosen type as the activity result.
	 */
	private boolean edit = false;
	private Animation itemEdit, itemDelete;

	protected void onCreateTipiAttivitaLista(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		opzioni = new Opzioni(this);
		setRequestedOrientation(opzioni.orientamentoLayoutParametro());
		this.getWindow().getAttributes().windowAnimations = R.style.animMaschere;
		setContentView(R.layout.tipi_attivita_lista);
		schermata = findViewById(R.id.llMaschera);

		sqliteHelper = new GymmeDB(this);
		db = sqliteHelper.getWritableDatabase();

		// getExtras() must not be null, so callers have to send extras. A missing "edit" key reads
		// as false, which means picker mode.
		edit = this.getIntent().getExtras().getBoolean("edit");
		init();
		caricaLista();
		// Must follow caricaLista, because titolo reads the count from cTipi. With 5 types the
		// title ends in "(5)".
		titolo();

	}

	private void titolo() {
		tvTitolo.setText(getString(R.string.tipi_attivita) + " (" + cTipi.getCount() + ")");
		tvTitolo.setTypeface(Util.fontGymme(this));
		Util.gradTestoArancione(tvTitolo);
	}

	private void init() {
		tvNuovo = (TextView) findViewById(R.id.tvNuovo);
		tvNuovo.setTypeface(Util.fontIcone(this));
		tvTitolo = (TextView) findViewById(R.id.tvTitolo);

		itemEdit = Util.animItemEdit(this);
		itemEdit.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// Edit mode opens the editor for refId. Picker mode returns DES and ID_ICONA with
				// RESULT_OK and finishes.
				if (edit) {
					Intent b = new Intent(TipiAttivitaLista.this, TipoAttivitaEdit.class);
					b.putExtra("id", refId);
					startActivity(b);
				} else {
					Intent data = new Intent();
					data.putExtra("TipoAttivita", desAttivita(refId));
					data.putExtra("idIcona", idIcona(refId));
					setResult(RESULT_OK, data);
					finish();
				}

			}
		});

		itemDelete = Util.animItemDelete(this);
		itemDelete.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// Elimina tipo di attivita
				db.delete("TIPI_ATTIVITA", "_id" + "=" + refId, null);
				cTipi.requery();
				itemDelete.cancel();
				// Recounts after the requery so the title matches the remaining types.
				titolo();
			}
		});
	}

	private void caricaLista() {
		cTipi = db.rawQuery("SELECT * FROM TIPI_ATTIVITA ORDER BY DES", null);
		// As a managed cursor it follows the activity lifecycle, being deactivated on stop and
		// requeried on restart.
		startManagingCursor(cTipi);
		lista = new AdapterListaTipiAttivita(this, cTipi);
		setListAdapter(lista);
		registerForContextMenu(getListView());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only stores the row and starts the animation; the action happens in the itemEdit
		// listener.
		refId = (int) id;
		item = v;
		item.startAnimation(itemEdit);
	}

	private String desAttivita(int id) {
		// Returns an empty string when no row has this id; idIcona returns 0 in the same case.
		String az = "";
		Cursor c = db.rawQuery("SELECT DES FROM TIPI_ATTIVITA" + " WHERE _id = " + id, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			az = c.getString(c.getColumnIndex("DES"));
		}
		c.close();
		return az;
	}

	private int idIcona(int id) {
		int az = 0;
		Cursor c = db.rawQuery("SELECT ID_ICONA FROM TIPI_ATTIVITA" + " WHERE _id = " + id, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			az = c.getInt(c.getColumnIndex("ID_ICONA"));
		}
		c.close();
		return az;
	}

	@Override
	public void onBackPressed() {
		// Leaving with Back still reports RESULT_OK, with an empty TipoAttivita and no idIcona, so
		// the caller can tell nothing was chosen. This applies in edit mode too.
		Intent data = new Intent();
		data.putExtra("TipoAttivita", "");
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean az = true;
		switch (item.getItemId()) {
		case R.id.invia_screenshot:
			Util.condividiScreenshot(schermata, getClass().toString(), this);
			break;
		case R.id.elimina:
			confermaEliminazione();
			break;
		default:
			az = super.onMenuItemSelected(featureId, item);
		}
		return az;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_elimina, menu);
		AdapterContextMenuInfo rigaSelezionata = (AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(getString(R.string.tipo));
		// Stores the pressed row for confermaEliminazione, which animates item and deletes refId.
		refId = (int) rigaSelezionata.id;
		item = rigaSelezionata.targetView;
	}

	/**
	 * Closes the cursor, database and helper before the superclass destroy.
	 */
	protected void onDestroyTipiAttivitaLista() {
		cTipi.close();
		db.close();
		sqliteHelper.close();
		super.onDestroy();
	}

	public void confermaEliminazione() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.warn_elimina)).setTitle(R.string.elimina).setIcon(android.R.drawable.ic_menu_help).setCancelable(true).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		}).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Confirming only starts the animation; the itemDelete listener does the delete.
				item.startAnimation(itemDelete);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void nuovo(View view) {
		Intent b = new Intent(this, TipoAttivitaEdit.class);
		// Id -1 tells the editor to create a new type.
		b.putExtra("id", -1);
		startActivity(b);
	}

	protected void onResumeTipiAttivitaLista() {
		// Requeries before recounting so types added or edited in TipoAttivitaEdit show on return.
		cTipi.requery();
		titolo();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.condividi, menu);
		return true;
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Kiwi handles the result first, and the superclass only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		// The activity's own setup runs before Kiwi.onCreate.
		onCreateTipiAttivitaLista(bundle);
		Kiwi.onCreate(this, true);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		// A dialog from Kiwi takes precedence, and null falls back to the platform.
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onDestroy() {
		// Releases the database before Kiwi.onDestroy.
		onDestroyTipiAttivitaLista();
		Kiwi.onDestroy(this);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
   
	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onResume() {
		onResumeTipiAttivitaLista();
		Kiwi.onResume(this);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	/**
	 * Integrazione Kiwi
	 */
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
