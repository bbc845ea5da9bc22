package nl.zalranix.uit.activities;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Location;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.services.LocationService;
import nl.zalranix.uit.services.Resource;
import nl.zalranix.uit.views.SectionListView;
import nl.zalranix.uit.views.adapters.ResourceAdapter;
import nl.zalranix.uit.views.adapters.SectionedAdapter;

public class LocationListActivity extends RegionActivity
{
	/**
	 * Set in onCreate and read later by onSaveInstanceState and loadLocationList; both stay null
	 * until onCreate runs.
	 */
	private LocationAdapter locationAdapter = null;
	private SectionListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/locaties");

		listView = new SectionListView(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(lp);
		setContentView(listView);

		Resource<List<Location>> locations = LocationService.getInstance().getLocations(getRegion());

		locationAdapter = new LocationAdapter(this, locations);
		// SectionedAdapter wraps LocationAdapter. Each item's section key is getFirstCharacter
		// applied to its sort name rather than its display name, so locations whose sort names
		// share a first character share a section.
		listView.setAdapter(new SectionedAdapter(locationAdapter)
			{
				public Object getSectionForItem(Object item)
				{
					return getFirstCharacter(((Location)item).getSortName());
				}
			});
		// The observer is registered on the sectioned wrapper that the list holds. Whenever the
		// data changes, the section indexer is invalidated so it is rebuilt from the new rows.
		listView.getAdapter().registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					listView.invalidateSectionIndexer();
				}
			});
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(getResources().getDrawable(R.drawable.listdivider));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The position is resolved through the sectioned wrapper's getItem, which is
					// expected to return a Location for any clickable row.
					Location location = (Location)parent.getAdapter().getItem(position);

					Intent intent = new Intent(LocationListActivity.this, LocationActivity.class);
					intent.putExtra(LocationActivity.TITLE, getActivityTitle());
					intent.putExtra(LocationActivity.RESOURCE, EventService.getInstance().getEvents(getRegion(), location));
					intent.putExtra(LocationActivity.LOCATION, location);

					startActivity(intent);
				}
			});

		// With a saved bundle, the list is restored from the "locations" entry and load() is not
		// called. If that entry is missing, loadLocationList returns without setting any data.
		if (savedInstanceState != null && locationAdapter != null)
			loadLocationList(savedInstanceState);
		else
		// Fresh activity
			locationAdapter.load();
	}

	/**
	 * Copies the saved parcelables into a Location list and hands it to the adapter. Each entry
	 * must be a Location, or the cast throws ClassCastException. The "locations" key must match
	 * the one written in onSaveInstanceState.
	 */
	protected void loadLocationList(Bundle bundle)
	{
		ArrayList<Parcelable> parcels = bundle.getParcelableArrayList("locations");

		if (parcels == null)
			return;

		ArrayList<Location> locations = new ArrayList<Location>();

		for (Parcelable p : parcels)
			locations.add((Location)p);

		locationAdapter.setData(locations);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// getData() must return an ArrayList at run time, or this cast throws ClassCastException.
		// The saved list is what loadLocationList later reads back.
		outState.putParcelableArrayList("locations", (ArrayList<? extends Parcelable>)locationAdapter.getData());
		outState.putInt("locations_position", listView.getFirstVisiblePosition());
	}

	protected String getActivityTitle()
	{
		return getString(R.string.locations_label);
	}

	private class LocationAdapter extends ResourceAdapter<Location>
	{
		private static final int item = R.layout.list_item;

		public LocationAdapter(Context context, Resource<List<Location>> resource)
		{
			super(context, resource);
		}

		/**
		 * Follows the same reuse-or-inflate pattern as the genre rows, but writes the location's
		 * display name into child 0 while sections use the sort name.
		 */
		public View getItemView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout view;

			if (convertView == null)
			{
				view = new LinearLayout(getContext());
				LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(item, view, true);
			}
			else
				view = (LinearLayout)convertView;

			Location location = getItem(position);
			TextView name = (TextView)view.getChildAt(0);
			name.setText(location.getName());

			return view;
		}
	}
}
