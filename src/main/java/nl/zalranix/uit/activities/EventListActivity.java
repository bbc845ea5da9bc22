/*
 * Shows a scrolling list of events from an InfiniteResource handed over in the intent, and opens
 * EventActivity for the tapped row. onCreate records an optional page view, finds the list view,
 * then reads the resource, title and extras bundle in handleIntent, which builds the adapter. On a
 * state save the adapter's events are stored as a Parcelable list, and they are restored into the
 * new adapter once it exists. Subclasses can change the adapter through updateAdapter or
 * setAdapter.
 */
package nl.zalranix.uit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.zalranix.uit.R;
import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.services.InfiniteResource;
import nl.zalranix.uit.views.InfiniteListView;
import nl.zalranix.uit.views.adapters.EventAdapter;
import nl.zalranix.uit.views.adapters.ResourceAdapter;

public class EventListActivity extends RegionActivity
    {
    /**
     * Serializable InfiniteResource<Event> extra that supplies the list contents.
     */
    public static final String RESOURCE = EventListActivity.class.getCanonicalName()
        + ".resource";
    public static final String TITLE = EventListActivity.class.getCanonicalName()
        + ".title";
    /**
     * Bundle extra that is copied into each EventActivity intent started from this list.
     */
    public static final String EXTRAS = EventListActivity.class.getCanonicalName()
        + ".extras";
    /**
     * Optional page path; when it is absent, no page view is recorded.
     */
    public static final String ANALYTICS_URL = EventListActivity.class.getCanonicalName()
        + ".analyticsUrl";

    /**
     * Never null after handleIntent, which falls back to an empty bundle.
     */
    protected Bundle extras;
    protected InfiniteResource<Event> resource;

    protected String title;

    protected InfiniteListView listView = null;

    private ResourceAdapter<Event> adapter = null;

    @Override
    protected void onRestart()
        {
        super.onRestart();
        // Updates starred status when changed in EventActivity
        if (adapter != null)
            {
            adapter.notifyDataSetChanged();
            }
        }

    /**
     * Lets a subclass install its own adapter. That adapter is then the one used by state saving,
     * restoring and onRestart.
     */
    protected void setAdapter(ResourceAdapter<Event> adapter)
        {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        }

    protected BaseAdapter getAdapter()
        {
        return adapter;
        }

    protected ResourceAdapter<Event> getResourceAdapter()
        {
        return adapter;
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        String analyticsUrl = getIntent().getStringExtra(ANALYTICS_URL);
        if (analyticsUrl != null)
            {
            tracker.trackPageView(analyticsUrl);
            }

        setContentView(R.layout.event_list);

        initListView();
        // Must run before the restore below, because it creates the adapter that the saved events
        // go into.
        handleIntent(getIntent());

        if (savedInstanceState != null && adapter != null)
            {
            // The restored events replace what the freshly built adapter holds.
            loadEventList(savedInstanceState);
            }
        }

    @SuppressWarnings("unchecked")
    protected void loadEventList(Bundle savedInstanceState)
        {
        ArrayList<Parcelable> parcelables = savedInstanceState.getParcelableArrayList("events");
        if (parcelables != null)
            {
            ArrayList<Event> events = new ArrayList<Event>();
            // Each saved entry is cast back to Event.
            for (Parcelable p : parcelables)
                events.add((Event) p);
            adapter.setData(events);
            }
        }

    @Override
    protected void onSaveInstanceState(Bundle outState)
        {
        super.onSaveInstanceState(outState);
        // The cast requires getData to return an ArrayList. Without an adapter nothing is saved.
        if (adapter != null)
            {
            outState.putParcelableArrayList("events", (ArrayList<Event>) adapter.getData());
            }
        }

    @SuppressWarnings("deprecation")
    protected void initListView()
        {
        listView = (InfiniteListView) findViewById(R.id.event_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                    // Positions below the header count belong to header views, not events, so taps
                    // on them do nothing.
                    if (position < listView.getHeaderViewsCount())
                        {
                        return;
                        }

                    Intent i = new Intent(EventListActivity.this, EventActivity.class);
                    i.putExtra(EventActivity.EVENT,
                        (Parcelable) parent.getAdapter().getItem(position));
                    // Adds the list's extras bundle, such as SHOW_PLAYDATES_BTN set to false,
                    // alongside the event.
                    i.putExtras(extras);
                    startActivity(i);
                    }
            });
        }

    @SuppressWarnings("unchecked")
    protected void handleIntent(Intent intent)
        {
        // A null resource leaves the adapter unset, so the list stays empty and nothing is saved
        // or restored.
        resource = (InfiniteResource<Event>) intent.getSerializableExtra(RESOURCE);
        extras = intent.getBundleExtra(EXTRAS);
        title = intent.getStringExtra(TITLE);

        if (extras == null)
            {
            extras = new Bundle();
            }

        if (resource != null)
            {
            updateAdapter(resource);
            }

        // The title comes from the TITLE extra through getActivityTitle.
        setTitle(getActivityTitle());
        }

    protected void updateAdapter(InfiniteResource<Event> resource)
        {
        adapter = new EventAdapter(EventListActivity.this, resource);
        listView.setAdapter(adapter);
        }

    @Override
    protected String getActivityTitle()
        {
        return title;
        }
    }
