/*
 * Binds each UnaRipScaglione to a row of the layout passed to the constructor, showing its
 * repetitions followed by the rip label, its percentage and its weight.
 */
package brasatec.software.gymme.esecuzioneallenamento;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import brasatec.software.gymme.R;

/**
 * Righe della tabella delle percentuali del massimale: ripetizioni, percentuale e peso suggerito.
 */
public class AdapterScaglioni extends ArrayAdapter<UnaRipScaglione> {

	/**
	 * Kept as an Activity for its layout inflater and string resources.
	 */
	private Activity ctx;
	private int layoutRiga;

	public AdapterScaglioni(Activity context, int layoutRiga, List<UnaRipScaglione> scaglioni) {
		super(context, layoutRiga, scaglioni);
		this.ctx = context;
		this.layoutRiga = layoutRiga;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as is; every call sets all three texts, so nothing from
		// the previous item stays visible.
		View v = convertView;
		if (v == null) {
			v = ctx.getLayoutInflater().inflate(layoutRiga, parent, false);
		}
		UnaRipScaglione scaglione = getItem(position);
		((TextView) v.findViewById(R.id.tvRip)).setText(scaglione.getRip() + " " + ctx.getString(R.string.rip));
		((TextView) v.findViewById(R.id.tvPerc)).setText(scaglione.getPerc());
		((TextView) v.findViewById(R.id.tvPeso)).setText(scaglione.getPeso());
		return v;
	}
}
