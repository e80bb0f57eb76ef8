/*
 * Stateless helpers shared across the app; most are one-line wrappers over assets, resources or
 * animations. Sharing is a chain: pathFile builds a PNG path under external storage, and salvaPng
 * draws a view into a bitmap and writes it there. intentImmagine then wraps the file in an
 * ACTION_SEND image Intent, which condividi returns and condividiScreenshot starts through a
 * chooser.
 */
package brasatec.software.gymme.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import brasatec.software.gymme.R;
import brasatec.software.gymme.preferences.Opzioni;

/**
 * Metodi statici di uso comune: font, conversioni dei valori nulli, animazioni, gradiente dei
 * titoli, icone dei tipi di attivita' e condivisione di schermate e grafici.
 */
public class Util {

	// Icone dei tipi di attivita' (ID_ICONA da 1 a 8)
	private static final int[] ICONE_ATTIVITA = { R.drawable.icona_attivita_1, R.drawable.icona_attivita_2,
			R.drawable.icona_attivita_3, R.drawable.icona_attivita_4, R.drawable.icona_attivita_5,
			R.drawable.icona_attivita_6, R.drawable.icona_attivita_7, R.drawable.icona_attivita_8 };

	// *** FONT (assets/fonts, gli stessi di GymmeActivity) ***

	public static Typeface fontIcone(Context ctx) {
		// Each call creates a new Typeface from the asset; nothing is cached here.
		return Typeface.createFromAsset(ctx.getAssets(), "fonts/icone_mpz.ttf");
	}

	public static Typeface fontGymme(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), "fonts/SHOWG.TTF");
	}

	public static Typeface fontCrono(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), "fonts/digital-clock.ttf");
	}

	// *** VALORI NULLI ***

	/** null diventa "". */
	public static String nullToString(String s) {
		return s == null ? "" : s;
	}

	/** null o vuoto diventa "0". */
	public static String nullStringToZero(String s) {
		// Also trims the result, so " 5 " becomes "5" and blank text becomes "0".
		return (s == null || s.trim().equals("")) ? "0" : s.trim();
	}

	/** Il numero intero del testo; 0 se vuoto o non numerico (i decimali sono troncati). */
	public static int nullIntToZero(String s) {
		// Parses through the double parser, so "7,9" becomes 7.9 and the cast truncates it to 7,
		// while "-2.5" becomes -2.
		return (int) nullDoubleToZero(s);
	}

	/** Il numero del testo (con punto o virgola decimale); 0 se vuoto o non numerico. */
	public static double nullDoubleToZero(String s) {
		if (s == null || s.trim().equals("")) return 0;
		try {
			// Null and blank text are handled above, so only malformed text reaches the catch.
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// *** ANIMAZIONI ***

	public static Animation animPulsanti(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.animazione_pulsanti_menu);
	}

	public static Animation animTestoWizard(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.animazione_testo_wizard);
	}

	public static Animation animItemSelected(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.pulsanti_maschera);
	}

	public static Animation animPulsazioni(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.crono_pulse);
	}

	public static Animation animEvidenzaTesto(Context ctx) {
		return AnimationUtils.loadAnimation(ctx, R.anim.esec_bell);
	}

	/**
	 * La riga esce a destra (chi la usa elimina il dato alla fine dell'animazione). E' una sola
	 * animazione, non un AnimationSet: chi la usa la annulla dentro onAnimationEnd, e un set
	 * richiamerebbe di nuovo la fine.
	 */
	public static Animation animItemDelete(Context ctx) {
		// Slides along X from 0 to 1 times the view's own width with Y fixed, so the row leaves
		// completely to the right in 300 ms.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		a.setDuration(300);
		return a;
	}

	/** La riga lampeggia prima di aprirsi in modifica. */
	public static Animation animItemEdit(Context ctx) {
		// Fades from 30% opacity to fully opaque in 300 ms.
		Animation a = new AlphaAnimation(0.3f, 1f);
		a.setDuration(300);
		return a;
	}

	// *** GRAFICA ***

	/** Testo con gradiente arancione dall'alto in basso. */
	public static void gradTestoArancione(TextView tv) {
		Context ctx = tv.getContext();
		int[] colori = { ctx.getResources().getColor(R.color.label_arancio_chiaro),
				ctx.getResources().getColor(R.color.arancione),
				ctx.getResources().getColor(R.color.arancione_scuro) };
		// The gradient runs from y 0 to the text size, with the three colors spaced evenly because
		// positions are null. CLAMP keeps the last color below that height.
		Shader shader = new LinearGradient(0, 0, 0, tv.getTextSize(), colori, null, Shader.TileMode.CLAMP);
		tv.getPaint().setShader(shader);
		// Redraws the view so the new shader shows at once.
		tv.invalidate();
	}

	/** Icona del tipo di attivita' (ID_ICONA 1-8; altrimenti la prima). */
	public static Drawable iconaTipoAttivita(int idIcona, Context ctx) {
		// Ids outside 1 to 8 fall back to index 0: 0 and 9 both give the first icon, while 3 gives
		// index 2.
		int indice = (idIcona >= 1 && idIcona <= ICONE_ATTIVITA.length) ? idIcona - 1 : 0;
		return ctx.getResources().getDrawable(ICONE_ATTIVITA[indice]);
	}

	// *** CONDIVISIONE ***

	/**
	 * Percorso del file PNG nella cartella dir (relativa alla memoria esterna), col nome fatto di
	 * nome, tipo e data (le parti vuote si saltano, i caratteri non validi diventano "_").
	 */
	public static String pathFile(String dir, String nome, String tipo, String data) {
		StringBuilder nomeFile = new StringBuilder();
		// Non-blank parts are trimmed and joined with "_". For example "Panca piana", "grafico"
		// and "" give "Panca piana_grafico", which the cleanup below turns into
		// "Panca_piana_grafico".
		for (String parte : new String[] { nome, tipo, data }) {
			if (parte != null && !parte.trim().equals("")) {
				if (nomeFile.length() > 0) nomeFile.append("_");
				nomeFile.append(parte.trim());
			}
		}
		// Each run of characters other than letters, digits, "_", "." and "-" collapses into one
		// "_".
		String nomePulito = nomeFile.toString().replaceAll("[^A-Za-z0-9_.-]+", "_");
		// A name left empty after cleanup becomes "gymme".
		if (nomePulito.equals("")) nomePulito = "gymme";
		return Environment.getExternalStorageDirectory() + "/" + dir + "/" + nomePulito + ".png";
	}

	/**
	 * Salva il grafico come PNG nel percorso dato e restituisce l'intent di condivisione, o null
	 * (con un avviso) se il file non si puo' scrivere.
	 */
	public static Intent condividi(LinearLayout layout, Activity activity, String path) {
		File file = new File(path);
		if (!salvaPng(layout, file)) {
			Toast.makeText(activity, activity.getString(R.string.sd_non_accessibile), Toast.LENGTH_LONG).show();
			return null;
		}
		// The share subject is the file name, including ".png".
		return intentImmagine(file, file.getName());
	}

	/**
	 * Salva la vista come PNG nella cartella dell'app e apre la scelta dell'app con cui
	 * condividerla. nome e' il nome della maschera (ad es. getClass().toString()).
	 */
	public static void condividiScreenshot(View view, String nome, Activity activity) {
		// A null view stands for the whole window's decor view.
		if (view == null) view = activity.getWindow().getDecorView();
		// Keeps the text after the last dot, so "class brasatec.software.gymme.MascheraAvvio"
		// gives "MascheraAvvio". With no dot, lastIndexOf returns -1 and the whole string stays.
		String nomeMaschera = nome == null ? "" : nome.substring(nome.lastIndexOf('.') + 1);
		// The empty date is skipped by pathFile, so every screenshot of the same screen overwrites
		// one file.
		File file = new File(pathFile(Opzioni.dirGymme(), "screenshot", nomeMaschera, ""));
		if (!salvaPng(view, file)) {
			Toast.makeText(activity, activity.getString(R.string.sd_non_accessibile), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = intentImmagine(file, nomeMaschera);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.condividi_schermata)));
	}

	private static Intent intentImmagine(File file, String oggetto) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Gymme - " + oggetto);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		return intent;
	}

	/** Disegna la vista in un PNG; false se non si riesce a scrivere il file. */
	private static boolean salvaPng(View view, File file) {
		if (view == null) return false;
		// Width and height are at least 1 because createBitmap rejects zero sizes, as with a view
		// that has not been laid out yet.
		int larghezza = Math.max(view.getWidth(), 1);
		int altezza = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(larghezza, altezza, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = null;
		try {
			// The mkdirs result is not checked. A folder that still cannot be written surfaces as
			// the IOException from FileOutputStream, and the method returns false.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// The bitmap is recycled on every path, success or failure, since it exists only for
			// this write.
			bitmap.recycle();
		}
	}
}
