/*
 * Base activity that gives each subclass a title-less window, a writable database, the user
 * options, three asset typefaces and a share-screenshot menu entry. onCreate opens the database
 * and onDestroy closes it, so subclasses must call super in both and use db only between them.
 * Subclasses must assign schermata so the share item has a view to capture.
 */
package brasatec.software.gymme;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.FormattaMinuti;
import brasatec.software.gymme.util.Util;

public class GymmeActivity extends Activity {
		
	protected View schermata; // vista condivisa come screenshot
	
	protected GymmeDB sqliteHelper; // database
	protected SQLiteDatabase db;       // database
	
	
	protected Typeface fontIcone;						// typeface icone
	protected Typeface fontGymme;						// typeface titoli
	protected Typeface fontCrono;						// typeface cronometro gigante
	
	protected Opzioni opzioni; 								// opzioni preferences
	protected FormattaMinuti formattaMinuti = new FormattaMinuti();
	
	protected Aiuti aiuti;                           					// gestione aiuti contestuali
	protected Licenza licenza = new Licenza();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // This request works only because it runs before any setContentView; subclasses must call
	    // super.onCreate before setting their layout.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); // Activity costruita senza ActionBar
		// preferences
	    opzioni = new Opzioni(this);
	    // orientamento
        setRequestedOrientation(opzioni.orientamentoLayoutParametro());

		getWindow().getAttributes().windowAnimations = R.style.animMaschere; // animazione tra Activity

	    sqliteHelper = new GymmeDB(this);
	    db = sqliteHelper.getWritableDatabase();
	    
	    aiuti = new Aiuti(this);
	    
	    // typeface
	    fontGymme = Typeface.createFromAsset(getAssets(), "fonts/SHOWG.TTF");
	    fontCrono = Typeface.createFromAsset(getAssets(), "fonts/digital-clock.ttf");
	    fontIcone = Typeface.createFromAsset(getAssets(), "fonts/icone_mpz.ttf");
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The database is closed before the helper that opened it.
	    db.close();
	    sqliteHelper.close();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.condividi, menu);
		return true;
    }
    
	@Override
	public boolean onMenuItemSelected(int panel, MenuItem item) {
	    boolean result = true;
	    
	    switch (item.getItemId()) {
	    case R.id.invia_screenshot:
	    	// Shares whatever view schermata holds, passing the runtime class name as the second
	    	// argument; if a subclass never set it, null is passed.
	    	Util.condividiScreenshot(schermata, getClass().toString(), this);
	    	break;            
	    default:
	        // Items this class does not handle go to the default handling, and its result is
	        // returned.
	        result = super.onMenuItemSelected(panel, item);
	        break;
	    }
	    return result;
	}

	/**
	 * Hides the soft keyboard for the focused view. When nothing has focus, getCurrentFocus
	 * returns null and the resulting exception is swallowed, so the call then does nothing.
	 */
	public void nascondiTastiera(){
        try {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e){}
	}
	
}
