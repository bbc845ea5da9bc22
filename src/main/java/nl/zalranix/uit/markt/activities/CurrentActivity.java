/*
 * Shows the current events, grouped and ordered by zone once the device location is known.
 * onCreate uses a last known location if one is recent enough; otherwise it waits for the first
 * update from the best provider. setLocation loads the zones and gives each its distance to that
 * location. handleZones then gets the "current" filter from UitmarktService. updateAdapter sorts
 * the zones and the events, and shows them in a SectionedAdapter keyed by zone name. Until a
 * location arrives, handleIntent does nothing and the list stays empty.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.markt.model.Event;
import nl.zalranix.uit.markt.model.Zone;
import nl.zalranix.uit.markt.services.EventFilter;
import nl.zalranix.uit.markt.views.adapters.EventAdapter;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.adapters.SectionedAdapter;

public class CurrentActivity extends EventListActivity implements
		LocationListener {
	private static final int header = R.layout.list_header;
	private LocationManager locationManager;
	private List<Zone> zones;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/uitmarkt/nu_en_dichtbij");

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Passing false lets getBestProvider return a provider even if it is disabled. A null
		// result means no provider at all, and then the list is never filled.
		String provider = locationManager.getBestProvider(new Criteria(), false);

		if (provider != null) {
			Location lastKnownLocation = locationManager
					.getLastKnownLocation(provider);
			
			// Reuse the last known location only if it is less than ten minutes old
			if (lastKnownLocation != null && (new Date().getTime() - lastKnownLocation.getTime()) < 1000 * 60 * 10) {
				setLocation(lastKnownLocation);				
			}else{
				// Zero minimum time and distance give the first update as soon as possible.
				// onLocationChanged unregisters after that first one.
				locationManager.requestLocationUpdates(provider, 0, 0, this);				
			}
		}

		// The base handleIntent normally sets the title, but this subclass overrides it, so the
		// title is set here after super.onCreate.
		setTitle(getActivityTitle());
	}

	@Override
	protected void initListView() {
		super.initListView();

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		TextView headerView = (TextView) inflater.inflate(header, null);
		headerView.setText(getString(R.string.uitmarkt_current_label));
		listView.addHeaderView(headerView);
	}

	@Override
	protected void handleIntent(Intent intent) {
		// handleIntent is called from the base onCreate before any location is known. zones is
		// then null, so nothing is loaded and the intent's own filter is ignored.
		if (zones != null) {
			handleZones();
		}
	}

	@Override
	protected void updateAdapter(EventFilter filter) {
		List<Event> events = UitmarktService.getInstance().getEvents(filter);

		// Zones are sorted in Zone's natural order so their list positions can drive
		// ZoneComparator. Events whose zone is missing from the list get index -1 and sort first.
		Collections.sort(zones);
		Collections.sort(events, new ZoneComparator());

		// The EventAdapter is stored through setAdapter so the base onRestart can refresh it. The
		// wrapping sectioned adapter is what the list actually shows.
		setAdapter(new EventAdapter(this, events));

		SectionedAdapter sectionedAdapter = new SectionedAdapter(getAdapter()) {
			@Override
			public Object getSectionForItem(Object item) {
				return ((Event) item).stage.zone.name;
			}
		};

		listView.setAdapter(sectionedAdapter);
	}

	private void setLocation(Location location) {
		zones = UitmarktService.getInstance().getZones();

		for (Zone zone : zones) {
			zone.setDistanceToCurrent(location);
		}

		handleZones();
	}

	private void handleZones() {
		filter = UitmarktService.getInstance().getEventFilterCurrent();
		
		if (filter != null) {
			updateAdapter(filter);			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix that never came leaves this activity registered for updates.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Removing updates before using the location means later updates never rebuild the list.
		locationManager.removeUpdates(this);
		setLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.uitmarkt_current_title);
	}

	// Orders events by the position of their zone in the sorted zone list, then by start time
	private class ZoneComparator implements Comparator<Event> {
		@Override
		public int compare(Event o1, Event o2) {
			int i1 = zones.indexOf(o1.stage.zone);
			int i2 = zones.indexOf(o2.stage.zone);

			return (i1 == i2) ? o1.startDatetime.compareTo(o2.startDatetime)
					: Integer.compare(i1, i2);
		}
	}
}
