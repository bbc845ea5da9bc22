package nl.zalranix.uit.markt.model;

import android.content.Context;

import nl.zalranix.uit.R;
import nl.zalranix.uit.model.EventContext;

/**
 * The festival as the context the user is in, beside the regions.
 */
public class Uitmarkt implements EventContext {
	private static final long serialVersionUID = 1L;

	/**
	 * getTitle has no Context to read R.string.uitmarkt_title with, so it gives the name the
	 * festival's notifications use.
	 */
	@Override
	public String getTitle() {
		return "Uitmarkt";
	}

	@Override
	public int getColor(Context context) {
		return context.getResources().getColor(R.color.uitmarkt_color);
	}
}
