/*
 * Event list adapter for search results that behaves exactly like EventAdapter over the given
 * resource.
 */
package nl.zalranix.uit.views.adapters;

import android.content.Context;

import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.services.InfiniteResource;

public class EventSearchAdapter extends EventAdapter {

	public EventSearchAdapter(Context context, InfiniteResource<Event> resource) {
		super(context, resource);
	}

}
