/*
 * Base screen for event lists. onCreate tracks an optional analytics URL, inflates the layout,
 * then calls initListView and handleIntent in that order. handleIntent reads an EventFilter and a
 * title from the intent. A non-null filter creates an EventAdapter bound to the list. Subclasses
 * override initListView, handleIntent or updateAdapter to add headers, another data source or
 * empty text. Tapping an event row opens EventActivity with that event.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.services.EventFilter;
import nl.zalranix.uit.markt.views.adapters.EventAdapter;
import nl.zalranix.uit.views.InfiniteListView;

public class EventListActivity extends ContextActivity {
	public static final String EVENT_FILTER = EventListActivity.class
			.getCanonicalName() + ".filter";
	public static final String TITLE = EventListActivity.class
			.getCanonicalName() + ".title";
	public static final String ANALYTICS_URL = EventListActivity.class
			.getCanonicalName() + ".analyticsUrl";

	protected EventFilter filter;
	protected String title;
	protected ListView listView = null;
	private EventAdapter adapter = null;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the current adapter when the activity returns from being stopped, such as
		// after an opened event closes. It does nothing if no adapter was ever set.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	protected void setAdapter(EventAdapter adapter) {
		this.adapter = adapter;
	}

	protected BaseAdapter getAdapter() {
		return adapter;
	}

	protected EventAdapter getEventAdapter() {
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String analyticsUrl = getIntent().getStringExtra(ANALYTICS_URL);
		if (analyticsUrl != null) {
			tracker.trackPageView(analyticsUrl);
		}
		setContentView(R.layout.event_list);
		// initListView must run before handleIntent, because updateAdapter sets the adapter on
		// listView.
		initListView();
		handleIntent(getIntent());
	}

	protected void initListView() {
		// The event_list view must be an InfiniteListView, or this cast throws.
		listView = (InfiniteListView) findViewById(R.id.event_list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows below the header count are header views and are skipped.
				// parent.getAdapter() is the header-aware wrapper ListView creates once headers
				// exist, so getItem(position) takes the headers into account.
				if (position >= listView.getHeaderViewsCount()) {
					Intent i = new Intent(EventListActivity.this,
							EventActivity.class);
					i.putExtra(
							EventActivity.EVENT,
							(Parcelable) parent.getAdapter()
									.getItem(position));
					startActivity(i);
				}
			}
		});
	}

	protected void handleIntent(Intent intent) {
		// If there is no filter, no adapter is created and the list stays empty. If there is no
		// title, getActivityTitle returns null.
		filter = (EventFilter) intent.getSerializableExtra(EVENT_FILTER);
		title = intent.getStringExtra(TITLE);

		if (filter != null) {
			updateAdapter(filter);
		}

		setTitle(getActivityTitle());
	}

	protected void updateAdapter(EventFilter filter) {
		adapter = new EventAdapter(this, filter);
		listView.setAdapter(adapter);
	}

	@Override
	protected String getActivityTitle() {
		return title;
	}
}
