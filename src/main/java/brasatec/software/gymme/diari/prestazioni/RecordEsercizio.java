/*
 * Shows the best, second-best, worst and average recorded performance for one exercise, picked by
 * the "RISORSA" string extra. The figures are read from SQLite and drawn as four progress bars
 * that fill over one second. onCreate opens the database, binds the views, reads the extra and
 * queries the rows, in that order. It then fills the texts, bar maxima and per-tick steps that the
 * GymmeTimer inner class reads. Each onResume restarts the fill from zero. Every lifecycle
 * override runs the screen's own step and then the matching Kiwi call.
 */
package brasatec.software.gymme.diari.prestazioni;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.db.GymmeDB;
import brasatec.software.gymme.preferences.Opzioni;
import brasatec.software.gymme.util.DataFormattata;
import brasatec.software.gymme.util.ImmagineEsercizio;
import brasatec.software.gymme.util.Util;

public class RecordEsercizio extends Activity {

   private GymmeDB sqliteHelper;
   private SQLiteDatabase db;
   /**
    * performance holds every row for the exercise, best first; the fill methods move this one
    * shared cursor between rows.
    */
   private Cursor performance, media;
   private Opzioni opzioni;
   private ImmagineEsercizio imgEsercizio;

   private View schermata;
   private TextView tvTitolo, tvDesMigliore, tvDesMigliore2, tvDesPeggiore;
   private TextView tvMigliore, tvMigliore2, tvPeggiore, tvMedia; 
   private TextView tvDescrizioneEsercizio, tvMigliore2_label;
   private ImageView immagineEsercizio;
   private View rlDescrizioni, rlBarre;
   private ProgressBar barraMigliore, barraMigliore2, barraPeggiore, barraMedia;
   
   private String data, peso, rip, serie, desTotale;
   private String umPeso; 
   private String nomeRisorsa;
   
   private GymmeTimer animBarraStep;
   /**
    * vTick is the number of timer ticks (tempoAnim / tick = 1000 / 10 = 100) once rows exist, and
    * stays 0 otherwise; each step is how much a bar grows per tick.
    */
   private int vTick, stepMigliore, stepMigliore2, stepPeggiore, stepMedia;
   /**
    * Maxima kept as whole numbers, so 82.5 becomes 82 for the bars while the texts show the full
    * value; onFinish reads them for the final bar lengths.
    */
   private int massimale1 = 0, massimale2 = 0, massimalePeggiore = 0, massimaleMedio = 0;
   private final int tick = 10, tempoAnim = 1000;

   public RecordEsercizio() {
      super();
   }


   protected void onCreateRecordEsercizio(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.esercizio_prestazioni_edit);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      schermata = findViewById(R.id.llMaschera);
      sqliteHelper = new GymmeDB(this);
      db = sqliteHelper.getWritableDatabase();
      opzioni = new Opzioni(this);
      imgEsercizio = new ImmagineEsercizio(this);
      umPeso = opzioni.umPeso();
      // The order matters: bundle must set nomeRisorsa before initVal queries with it, and initVal
      // must set vTick and the cursor before prestazioniEsercizio divides by vTick and reads rows.
      init();
      bundle();
      initVal();
      prestazioniEsercizio();
   }

   
   protected void onResumeRecordEsercizio() {
      super.onResume();
      animaBarra();      
   }


   private void bundle() {
      Bundle extras = getIntent().getExtras();
      // The activity must be started with extras, or getExtras returns null and this line throws.
      nomeRisorsa = extras.getString("RISORSA");
   }


   private void init() {
      tvTitolo = (TextView) findViewById(R.id.tvTitolo); 
      tvTitolo.setTypeface(Util.fontGymme(this));
      Util.gradTestoArancione(tvTitolo);
      tvDesMigliore = (TextView) findViewById(R.id.tvDesMigliore);
      tvDesMigliore2 = (TextView) findViewById(R.id.tvDesMigliore2);
      tvDesPeggiore = (TextView) findViewById(R.id.tvDesPeggiore);
      barraMigliore = (ProgressBar) findViewById(R.id.barraMigliore);
      barraMigliore2 = (ProgressBar) findViewById(R.id.barraMigliore2);
      barraPeggiore= (ProgressBar) findViewById(R.id.barraPeggiore);
      barraMedia = (ProgressBar) findViewById(R.id.barraMedia);
      tvMigliore = (TextView) findViewById(R.id.tvMigliore);
      tvMigliore2 = (TextView) findViewById(R.id.tvMigliore2);
      tvPeggiore = (TextView) findViewById(R.id.tvPeggiore);
      tvMedia = (TextView) findViewById(R.id.tvMedia);
      tvDescrizioneEsercizio = (TextView) findViewById(R.id.tvDescrizioneEsercizio);
      tvMigliore2_label = (TextView) findViewById(R.id.tvMigliore2_label);
      immagineEsercizio = (ImageView) findViewById(R.id.immagineEsercizio);
      rlDescrizioni = findViewById(R.id.rlDescrizioni);
      rlBarre = findViewById(R.id.rlBarre);
      tvDesMigliore.setEnabled(false);
      tvDesMigliore2.setEnabled(false);
      tvDesPeggiore.setEnabled(false);               
      tvMigliore.setEnabled(false);
      tvMigliore2.setEnabled(false);
      tvPeggiore.setEnabled(false);               
      tvMedia.setEnabled(false);
      tvDescrizioneEsercizio.setEnabled(false);
   }


   private void initVal() {
      // Rows come sorted by MASSIMALE_CALC descending, with newer dates first among ties. The
      // first row is therefore the best, the second the runner-up, and the last the lowest (oldest
      // among ties).
      performance = db.rawQuery("SELECT * FROM MASSIMALI_DIARIO WHERE RISORSA = ? AND MASSIMALE_CALC > 0 ORDER BY MASSIMALE_CALC DESC, DATA DESC", new String[] { String.valueOf(nomeRisorsa) });
      if (performance.getCount() > 0) {
         performance.moveToFirst();
         tvDescrizioneEsercizio.setText(performance.getString(performance.getColumnIndex("DES_ESER")));
         immagineEsercizio.setImageDrawable(imgEsercizio.immagineEsercizio(nomeRisorsa));
         // Only set when rows exist; with no rows vTick stays 0, which media relies on to skip its
         // division.
         vTick = 100;
      } else {
         tvDescrizioneEsercizio.setText(getString(R.string.nessuna_performance));
         // With no performance only the message remains visible; the description and bar areas
         // stay laid out but hidden.
         rlDescrizioni.setVisibility(RelativeLayout.INVISIBLE);
         rlBarre.setVisibility(RelativeLayout.INVISIBLE);
      }
   }


   private void prestazioniEsercizio() {
      // migliore must run before seconda, because seconda moves to the next row from the first,
      // and before the others, because all bars use massimale1 as their maximum.
      migliore();
      seconda();
      peggiore();
      media();
   }
   
   
  
   private void migliore() {
      if (performance.getCount() > 0) {
         performance.moveToFirst();

         // percentuale migliore
         massimale1 = (int) performance.getDouble(performance.getColumnIndex("MASSIMALE")); 
         // The best value scaled by 1000 is the full length shared by all four bars, so each bar
         // shows its value relative to the best. Example: a maximum of 80 gives a bar maximum of
         // 80000 and a step of 80000 / 100 = 800.
         barraMigliore.setMax(massimale1 * 1000);
         stepMigliore = (int) (massimale1 * 1000 / vTick);
         
         // testo migliore
         tvMigliore.setText(String.valueOf(performance.getDouble(performance.getColumnIndex("MASSIMALE"))) + umPeso);
         // Reads the row the cursor is on now and leaves the text in desTotale, which the next
         // line uses.
         descrizionePrestazione();
         
         // descrizione migliore
         tvDesMigliore.setText(getString(R.string.migliore) + ": " + desTotale);
      } else {
         tvMigliore.setText("");
      }
   }


   private void seconda() {
      // serve una seconda riga per la seconda prestazione
      if (performance.getCount() > 1) {
         // The cursor is on the first row left by migliore, so this reaches the second-best row.
         performance.moveToNext();

         // percentuale migliore2
         massimale2 = (int) performance.getDouble(performance.getColumnIndex("MASSIMALE")); 
         // Scaled to the best value, so a second best of 60 against a best of 80 fills three
         // quarters of the bar.
         barraMigliore2.setMax(massimale1 * 1000);
         stepMigliore2 = (int) (massimale2 * 1000 / vTick);
         
         // testo migliore2
         tvMigliore2.setText(String.valueOf(performance.getDouble(performance.getColumnIndex("MASSIMALE"))) + umPeso);
         descrizionePrestazione();
         
         // descrizione migliore2
         tvDesMigliore2.setText(getString(R.string.seconda_migliore) + ": " + desTotale);
         tvMigliore2_label.setText(getString(R.string.seconda_migliore));
      } else {
         tvMigliore2.setText("");
      }
   }


   private void peggiore() {
      if (performance.getCount() > 0) {
         // The last row in the query order is the lowest MASSIMALE_CALC; with a single row it is
         // the same as the best.
         performance.moveToLast();

         // percentuale
         massimalePeggiore = (int) performance.getDouble(performance.getColumnIndex("MASSIMALE"));
         barraPeggiore.setMax(massimale1 * 1000);
         stepPeggiore = (int) (massimalePeggiore * 1000 / vTick);

         // testo peggiore
         tvPeggiore.setText(String.valueOf(performance.getDouble(performance.getColumnIndex("MASSIMALE"))) + umPeso);
         descrizionePrestazione();

         // descrizione peggiore
         tvDesPeggiore.setText(getString(R.string.peggiore) + ": " + desTotale);
      } else {
         tvPeggiore.setText("");
      }
   }


   private void media() {
      // Averages MASSIMALE over every series in the diary whose exercise row has this RISORSA,
      // rounded to one decimal, and returns one row.
      String sql = "SELECT ROUND(AVG(DIARIO_SERIE.MASSIMALE),1) AS MEDIA" +
                   " FROM (DIARIO_SERIE" +
                   " LEFT JOIN DIARIO_SCHEDA ON  DIARIO_SERIE.PRG_DIARIO = DIARIO_SCHEDA.PRG_DIARIO) " +
                   " LEFT JOIN DIARIO_ESERCIZI ON (DIARIO_SERIE.PRG_ESER = " +
                   " DIARIO_ESERCIZI.PRG_ESER)" +
                   " AND (DIARIO_SERIE.PRG_DIARIO = " +
                   " DIARIO_ESERCIZI.PRG_DIARIO) " +
                   " WHERE DIARIO_ESERCIZI.RISORSA = ?";
      media = db.rawQuery(sql, new String[] { String.valueOf(nomeRisorsa) });
      media.moveToFirst();

      // percentuale media
      massimaleMedio = (int) media.getDouble(media.getColumnIndex("MEDIA")); 
      
      // The vTick check keeps the step from dividing by zero when there are no rows; a zero
      // average leaves the text empty and the bar unset.
      if (massimaleMedio > 0 && vTick > 0) {
         barraMedia.setMax(massimale1 * 1000);
         stepMedia = (int) (massimaleMedio * 1000 / vTick);
         
         // testo media
         tvMedia.setText(String.valueOf(media.getDouble(media.getColumnIndex("MEDIA"))) + umPeso);
      } else {
         tvMedia.setText("");
      }
   }


   private void descrizionePrestazione() {
      // Builds a line such as date - total weight - repetitions - series number from the cursor's
      // current row; the date goes through DataFormattata.dataLocale first.
      data = performance.getString(performance.getColumnIndex("DATA"));      
      data = DataFormattata.dataLocale(data, this);
      peso = performance.getString(performance.getColumnIndex("PESO_TOT_CALC")) + umPeso;
      rip = performance.getString(performance.getColumnIndex("NUM_RIP")) + " " + getString(R.string.rip);
      serie = getString(R.string.serie) + " " + performance.getString(performance.getColumnIndex("PRG_SERIE")); 
      desTotale = data + " - " + peso + " - " + rip + " - " + serie;
   }

   
   protected void onDestroyRecordEsercizio() {
      super.onDestroy();
      // The timer is cancelled last, and only if one is still running, since onFinish sets it to
      // null.
      performance.close();
      db.close();
      sqliteHelper.close();
      if (animBarraStep!= null) animBarraStep.cancel();
   }


   @Override public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      MenuInflater infl = getMenuInflater();
      infl.inflate(R.menu.condividi, menu);
      return true;
   }


   @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
      boolean result = true;
      switch (item.getItemId()) {
         case R.id.invia_screenshot:
            // Shares a screenshot of the whole screen view, using the class name as the second
            // argument.
            Util.condividiScreenshot(schermata, this.getClass().toString(), this);
            break;
         default:
            result = super.onMenuItemSelected(featureId, item);
      }
      return result;
   }


   /**
    * Every resume resets all bars to zero and starts a new timer of 1000 ms with a tick every 10
    * ms.
    */
   private void animaBarra() {
      barraMigliore.setProgress(0);
      barraMigliore2.setProgress(0);
      barraPeggiore.setProgress(0);
      barraMedia.setProgress(0);
      animBarraStep = new GymmeTimer(tempoAnim,tick);
      animBarraStep.start();
   }

   /* classe customizzata per progress bar a step */
   public class GymmeTimer extends CountDownTimer {
      public GymmeTimer(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override public void onFinish() {
         // Clearing the field lets onDestroyRecordEsercizio skip cancel when no animation is
         // running.
         animBarraStep.cancel();
         animBarraStep = null;
         // Sets the exact final lengths, because the tick steps can stop short of the full value.
         barraMigliore.setProgress(massimale1 * 1000);
         barraMigliore2.setProgress(massimale2 * 1000);
         barraPeggiore.setProgress(massimalePeggiore * 1000);
         barraMedia.setProgress(massimaleMedio * 1000);
      }

      @Override public void onTick(long millisecAllaFine) {
         // Progress is the elapsed tick count times the step. Example: with 500 ms left, 500 / 10
         // = 50 and 100 - 50 = 50 ticks, so a step of 800 gives 40000, half of an 80000 bar.
         barraMigliore.setProgress((int ) ((vTick - (millisecAllaFine / tick)) * stepMigliore));
         barraMigliore2.setProgress((int ) (vTick - (millisecAllaFine / tick)) * stepMigliore2);
         barraPeggiore.setProgress((int ) (vTick - (millisecAllaFine / tick)) * stepPeggiore);
         barraMedia.setProgress((int ) (vTick - (millisecAllaFine / tick)) * stepMedia);
      }
   }
     

   /* Routine per Amazon Kiwi */
   @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // Kiwi gets the result first; the default handling runs only if Kiwi reports it did not
      // handle it.
      boolean handled = Kiwi.onActivityResult(this, requestCode, resultCode, intent);
      if (!handled) {
         super.onActivityResult(requestCode, resultCode, intent);
      }
   }


   @Override public void onCreate(Bundle savedInstanceState) {
      // The screen is fully built before Kiwi.onCreate runs.
      onCreateRecordEsercizio(savedInstanceState);
      Kiwi.onCreate(this, true);
   }


   @Override public Dialog onCreateDialog(int id) {
      Dialog d = Kiwi.onCreateDialog(this, id);
      // A dialog id Kiwi does not create falls back to the default handling.
      return null != d ? d : super.onCreateDialog(id);
   }


   @Override public Dialog onCreateDialog(int id, Bundle args) {
      Dialog d = Kiwi.onCreateDialog(this, id);
      return null != d ? d : super.onCreateDialog(id, args);
   }


   @Override public void onDestroy() {
      // Database and timer are released before Kiwi.onDestroy runs.
      onDestroyRecordEsercizio();
      Kiwi.onDestroy(this);
   }


   @Override public void onPause() {
      super.onPause();
      Kiwi.onPause(this);
   }


   @Override public void onResume() {
      // The bar animation restarts before Kiwi.onResume runs.
      onResumeRecordEsercizio();
      Kiwi.onResume(this);
   }


   @Override public void onStart() {
      super.onStart();
      Kiwi.onStart(this);
   }


   @Override public void onStop() {
      super.onStop();
      Kiwi.onStop(this);
   }
}
