/*
 * Event list whose adapter also carries the favorites_empty text, set each time updateAdapter
 * builds a new adapter.
 */
package nl.zalranix.uit.markt.activities;

import nl.zalranix.uit.R;
import nl.zalranix.uit.markt.services.EventFilter;

public class FavoriteActivity extends EventListActivity {
	@Override
	protected void updateAdapter(EventFilter filter) {
		super.updateAdapter(filter);
		getEventAdapter().setEmptyText(getString(R.string.favorites_empty));
	}
}
