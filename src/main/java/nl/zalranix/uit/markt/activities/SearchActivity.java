/*
 * Lists events matching a search query by reusing the event list from EventListActivity, with an
 * added header that echoes the query. Each search intent runs searchEvents on the service
 * singleton and installs a new adapter for the results.
 */
package nl.zalranix.uit.markt.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.markt.services.EventFilter;
import nl.zalranix.uit.markt.views.adapters.EventAdapter;
import nl.zalranix.uit.services.UitmarktService;

public class SearchActivity extends EventListActivity {

	private String query = null;
	private TextView queryResultLabel = null;

	@Override
	protected void initListView() {
		super.initListView();
		tracker.trackPageView("/uitmarkt/zoeken");

		final LinearLayout view = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.search_header, null);
		queryResultLabel = (TextView) view.findViewById(R.id.search_query_result);
		// The header is added in initListView, before this class sets any adapter on the list.
		listView.addHeaderView(view);
	}

	@Override
	protected void onNewIntent( final Intent intent ) {
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void handleIntent( final Intent intent ) {
		// Other actions keep the previous query and results and only refresh the label, which
		// relies on initListView having assigned queryResultLabel.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			final EventFilter eventFilter = UitmarktService.getInstance().searchEvents(query);
			setAdapter(new EventAdapter(this, eventFilter));
			listView.setAdapter(getAdapter());
		}
		queryResultLabel.setText("Resultaten voor '" + query + "'");
	}

	@Override
	public boolean onSearchRequested() {
		// Reopens the search box with the last query filled in and selected, as a local rather
		// than global search; returning true marks the request as handled.
		startSearch(query, true, null, false);
		return true;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.search_results);
	}
}
