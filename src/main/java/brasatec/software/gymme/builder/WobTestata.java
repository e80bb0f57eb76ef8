/*
 * Starts the workout builder by running the workout edit screen on the builder's own Intent. It
 * first copies the workout under the key that screen reads, then replaces the screen's title.
 */
package brasatec.software.gymme.builder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import brasatec.software.gymme.R;
import brasatec.software.gymme.allenamenti.AllenamentoEdit;

/**
 * <b><u>WORKOUT BUILDER: TESTATA</u></b><br>
 * <br>
 * Primo passo del costruttore di allenamenti: descrizione, settimane, sessioni a settimana e
 * note. E' la testata del nuovo allenamento guidato (AllenamentoEdit in modalita' "WIZARD"): il
 * salvataggio inserisce l'allenamento con le sue schede e prosegue con le schede.<br>
 * DialoghiMenu passa la testata come "allenamento"; AllenamentoEdit la legge come
 * "DatiAllenamento".
 */
public class WobTestata extends AllenamentoEdit {

	protected void onCreateWobTestata(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Copied only when absent, so an Intent that already carries DatiAllenamento keeps it.
		// This has to happen before onCreateAllenamentoEdit reads the extra.
		if (!intent.hasExtra("DatiAllenamento")) {
			intent.putExtra("DatiAllenamento", intent.getSerializableExtra("allenamento"));
		}
		onCreateAllenamentoEdit(savedInstanceState);
		((TextView) findViewById(R.id.tvTitolo)).setText(getString(R.string.costruttore_allenamenti));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra is copied before the parent setup runs, and Kiwi.onCreate is called once here.
		onCreateWobTestata(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
}
