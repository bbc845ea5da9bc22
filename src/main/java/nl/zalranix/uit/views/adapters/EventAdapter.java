/*
 * Renders each event as a list row showing a thumbnail, title, location, date line and favourite
 * star, loading further events page by page through InfiniteListAdapter. New rows are inflated
 * from the event item layout and recycled rows are refilled. In both cases the favourite flag is
 * refreshed from EventService and the thumbnail download starts in the shared ImageLoader.
 */
package nl.zalranix.uit.views.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.zalranix.uit.R;
import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.model.Media;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.services.InfiniteResource;

public class EventAdapter extends InfiniteListAdapter<Event> {
	private final static int itemResource = R.layout.event_item;
	private final ImageLoader downloader = ImageLoader.getInstance();
	
	public EventAdapter(Context context, InfiniteResource<Event> resource) {
		super(context, resource);
		
		// Configures the shared loader singleton with default settings for this context before any
		// row asks it for an image.
		downloader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	private void updateEventView(View layout, Event event) {
		updateEventView(layout, event, false);
	}

	/**
	 * When reset is true the row is being recycled, so the old thumbnail is cleared before the new
	 * event's image is requested.
	 */
	private void updateEventView(View layout, Event event, boolean reset) {
		ImageView thumb = (ImageView)layout.findViewById(R.id.event_item_thumb);
		// Syncs the event's favourite flag with EventService so the star shown below matches the
		// current favourites.
		event.setFavorite(EventService.getInstance().isFavorite(event), false);
		
		Media.Image image = event.getImage();

		// Cancels any download still bound to this ImageView, so a slow image for the row's
		// previous event cannot land on it after it is reused.
		downloader.cancelDisplayTask(thumb);
		// Without this, a recycled row would keep the previous event's picture until the new one
		// arrives, or keep it for good when the event has no image.
		if (reset) {
			thumb.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		
		if (image != null)
			downloader.displayImage(image.getSource().toString(), thumb);
		
		TextView title = (TextView) layout.findViewById(R.id.event_item_title);
		title.setText(Html.fromHtml(event.getTitle()));
		
		TextView subtitle1 = (TextView) layout.findViewById(R.id.event_item_subtitle1);
		subtitle1.setText(event.getLocation().getName());
		
		TextView subtitle2 = (TextView) layout.findViewById(R.id.event_item_subtitle2);
		// Start and end are compared at day precision; US locale keeps the month abbreviations
		// fixed, for example "5 Mar".
		SimpleDateFormat date_format = new SimpleDateFormat("d MMM", Locale.US);
		String startDateString = date_format.format(event.getStartDatetime());
		String endDateString = date_format.format(event.getEndDatetime());
		
		// A single-day event that is neither a group nor a festival also gets its start time, for
		// example "5 Mar 20:30, Concert".
		if (startDateString.equals(endDateString) &&
			!event.isGroup() &&
			!event.getMainGenre().getLabel().equals("Festival")) {
			date_format = new SimpleDateFormat("d MMM H:mm", Locale.US);
			subtitle2.setText(date_format.format(event.getStartDatetime()) + ", " + event.getMainGenre().getLabel());
		} else if (event.isGroup() && !startDateString.equals(endDateString)) {
			subtitle2.setText(date_format.format(event.getStartDatetime()).replace(".", "") + " - " + date_format.format(event.getEndDatetime()).replace(".", "") + ", " + event.getMainGenre().getLabel());
		} else {
			subtitle2.setText(date_format.format(event.getStartDatetime()).replace(".", "") + ", " + event.getMainGenre().getLabel());
		}
		
		ImageView favorite = (ImageView) layout.findViewById(R.id.event_item_starred);
		
		int visibility = ImageView.GONE;
		if (event.isFavorite()) {
			visibility = ImageView.VISIBLE;
		}
		favorite.setVisibility(visibility);
	}
	
	@Override
	public View getItemView(int position, View view, ViewGroup parent) {
		Event event = getItem(position);
		LinearLayout layout;
		
		// Recycled views are always item rows, because ResourceAdapter gives progress and empty
		// rows the ignored view type and the ListView never passes them back here.
		if (view == null) {
			layout = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(itemResource, layout, true);
			
			updateEventView(layout, event);
		} else {
			layout = (LinearLayout)view;
			updateEventView(layout, event, true);
		}
		
		return layout;
	}

}
