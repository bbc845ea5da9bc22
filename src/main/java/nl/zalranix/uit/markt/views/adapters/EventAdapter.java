/*
 * Turns festival events into list rows; the events are given directly or fetched from
 * UitmarktService through an EventFilter. Each row shows a thumbnail, the title, the stage label,
 * the time range with the genre, and a star. When the list is empty, the adapter reports one
 * disabled row and returns its prebuilt empty view. setEmptyText can rebuild that view with other
 * text.
 */
package nl.zalranix.uit.markt.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import nl.zalranix.uit.R;
import nl.zalranix.uit.markt.model.Event;
import nl.zalranix.uit.markt.services.EventFilter;
import nl.zalranix.uit.services.UitmarktService;

/**
 * Rows of festival events. With no events it holds one row, the empty view.
 */
public class EventAdapter extends BaseAdapter {
	private final static int itemResource = R.layout.event_item;
	private final static int emptyResource = R.layout.list_empty;
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

	/**
	 * The ImageLoader singleton, which UitApplication initialises in onCreate.
	 */
	private final ImageLoader downloader = ImageLoader.getInstance();
	private Context context;
	private List<Event> events;
	/**
	 * Built once in the constructor and reused for every empty bind, so setEmptyText must replace
	 * it to change the text.
	 */
	private View emptyView;

	public EventAdapter(Context context, EventFilter filter) {
		this(context, UitmarktService.getInstance().getEvents(filter));
	}

	public EventAdapter(Context context, List<Event> events) {
		this.context = context;
		this.events = events;
		// With null text, the text from the layout stays.
		emptyView = createEmptyView(null);
	}

	private View createEmptyView(String text) {
		LinearLayout view = new LinearLayout(context);
		LayoutInflater.from(context).inflate(emptyResource, view, true);
		// FILL_PARENT in both directions, so the empty message fills the list area.
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));

		if (text != null) {
			((TextView) view.findViewById(R.id.list_empty_text)).setText(text);
		}
		return view;
	}

	public void setEmptyText(String text) {
		emptyView = createEmptyView(text);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so the empty view gets drawn; getItem then returns
		// null for that row.
		return events.isEmpty() ? 1 : events.size();
	}

	@Override
	public Event getItem(int position) {
		return events.isEmpty() ? null : events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False for an empty list, so the list does not treat the empty row as selectable.
		return !events.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		// The empty row opens nothing.
		return !events.isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (events.isEmpty()) {
			return emptyView;
		}

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		Event event = events.get(position);

		// A recycled row may still be loading or showing another event's thumbnail.
		ImageView thumb = (ImageView) view.findViewById(R.id.event_item_thumb);
		downloader.cancelDisplayTask(thumb);
		// Blanks the row first, so an event without an image never keeps the picture of the event
		// that used the row before.
		thumb.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (event.image != null) {
			downloader.displayImage("file://" + event.image, thumb);
		}

		((TextView) view.findViewById(R.id.event_item_title)).setText(event.getTitle());
		((TextView) view.findViewById(R.id.event_item_subtitle1)).setText(event.stage.getLabel());
		// e.g. "20:30 - 21:15, Pop"
		((TextView) view.findViewById(R.id.event_item_subtitle2)).setText(
				timeFormat.format(event.startDatetime) + " - " + timeFormat.format(event.endDatetime) + ", " + event.genre.label);

		// Read on every bind, so the star follows the stored favourites after a return from an
		// event page.
		view.findViewById(R.id.event_item_starred).setVisibility(event.isFavorite() ? View.VISIBLE : View.GONE);

		return view;
	}
}
