package nl.zalranix.uit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import java.util.Date;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.views.CalendarDatePicker;
import nl.zalranix.uit.views.InfiniteListView;
import nl.zalranix.uit.views.adapters.DateSectionAdapter;
import nl.zalranix.uit.views.adapters.EventAdapter;

/**
 * The region's events from the day chosen in the picker on, sectioned by day and paged as the
 * list scrolls.
 */
public class CalendarActivity extends RegionActivity implements CalendarDatePicker.OnDateChangeListener {
	private InfiniteListView listView;
	private EventAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/kalender");

		setContentView(R.layout.event_list);
		listView = (InfiniteListView) findViewById(R.id.event_list);

		CalendarDatePicker picker = new CalendarDatePicker(this, eventContext.getColor(this));
		picker.setOnDateChangeListener(this);
		listView.addHeaderView(picker, null, false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < listView.getHeaderViewsCount())
					return;

				Intent i = new Intent(CalendarActivity.this, EventActivity.class);
				i.putExtra(EventActivity.EVENT, (Parcelable) parent.getAdapter().getItem(position));
				startActivity(i);
			}
		});

		// Selecting today builds the first list through onDateChange.
		picker.setDate(new Date());
	}

	@Override
	public void onDateChange(CalendarDatePicker view, Date day) {
		adapter = new EventAdapter(this, EventService.getInstance().getEvents(getRegion(), day));
		listView.setAdapter(new DateSectionAdapter(adapter));
		// The section adapter wraps the paged one, so the list is told which one to page.
		listView.setInfiniteListAdapter(adapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Updates starred status when changed in EventActivity
		adapter.notifyDataSetChanged();
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.main_calendar);
	}
}
