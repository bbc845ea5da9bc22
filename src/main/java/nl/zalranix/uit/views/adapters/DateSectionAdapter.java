/*
 * Groups events into list sections by their start date, formatted as weekday, day, month and year,
 * so that events on the same day share a header.
 */
package nl.zalranix.uit.views.adapters;

import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;

import nl.zalranix.uit.model.Event;

public class DateSectionAdapter extends SectionedAdapter {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM y");

	public DateSectionAdapter(BaseAdapter base) {
		super(base);
	}
	
	@Override
	public Object getSectionForItem(Object item) {
		// A null item gets a null key, which the sectioning loop ignores.
		String key = null;
		if (item != null) {
			Event event = (Event)item;
			key = dateFormat.format(event.getStartDatetime());
		}
		return key;
	}

}
