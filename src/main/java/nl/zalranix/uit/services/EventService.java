/*
 * Builds event-list queries against one events endpoint and keeps the user's starred event ids.
 * Each getEvents, search and last-minute method turns its arguments into a query string,
 * URL-encodes free text, and passes it to createResource. createResource prefixes BASE_URL and
 * wraps the URL in an InfiniteResource with an EventParser, which the caller then pages through.
 * The favourite ids live in a list held by the singleton and mirrored to shared preferences, and
 * prefs is set only by loadFavorites, so that method must run before setFavorite.
 */
package nl.zalranix.uit.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.model.Genre;
import nl.zalranix.uit.model.Location;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.parsers.EventParser;

/**
 * Builds the paged event lists of the guide and keeps the starred events.
 */
public class EventService {
	/**
	 * Ends in '?', so queries are appended directly; InfiniteResource then adds its paging
	 * parameters with '&'.
	 */
	private final static String BASE_URL = "http://api.uit-regio.example/events?";
	private final static String FAVORITE_PREFERENCE_KEY = "events.favorites";

	private static class SingletonHolder {
		public final static EventService instance = new EventService();
	}

	public static EventService getInstance() {
		return SingletonHolder.instance;
	}

	private SharedPreferences prefs = null;
	private List<String> favorites = new ArrayList<String>();

	private EventService() {
	}

	/**
	 * Reads the stored favourites; to be called once when the application starts.
	 */
	public void loadFavorites(Context context) {
		prefs = context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE);
		// TextUtils.split takes a regex, hence the escaped pipe; an empty stored value gives no
		// ids, and duplicates in storage are dropped below.
		String[] ids = TextUtils.split(prefs.getString(FAVORITE_PREFERENCE_KEY, ""), "\\|");
		favorites.clear();
		for (String id : ids) {
			if (!favorites.contains(id)) {
				favorites.add(id);
			}
		}
	}

	public boolean isFavorite(String id) {
		return favorites.contains(id);
	}

	public boolean isFavorite(Event event) {
		return isFavorite(event.getId());
	}

	/**
	 * Adds or removes the event from the favourites and stores them.
	 */
	public void setFavorite(Event event, boolean favorite) {
		String id = event.getId();
		if (favorite && !favorites.contains(id)) {
			favorites.add(id);
		} else if (!favorite && favorites.contains(id)) {
			favorites.remove(id);
		}
		// The whole list is rewritten each time with ids joined by '|', so ids A and B are stored
		// as "A|B"; commit writes before returning.
		prefs.edit().putString(FAVORITE_PREFERENCE_KEY, TextUtils.join("|", favorites)).commit();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private InfiniteResource<Event> createResource(String query, EventParser parser) {
		try {
			return new InfiniteResource<Event>(new URL(BASE_URL + query), parser);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	private InfiniteResource<Event> createResource(String query) {
		return createResource(query, new EventParser());
	}

	public InfiniteResource<Event> getEvents(Region region, Genre genre) {
		return createResource("region=" + region.id + "&genre=" + encode(genre.getLabel()));
	}

	public InfiniteResource<Event> getEvents(Region region, Location location) {
		return createResource("region=" + region.id + "&location=" + encode(location.getCidn()));
	}

	/**
	 * The region's events from the given day on.
	 */
	public InfiniteResource<Event> getEvents(Region region, Date date) {
		// Day only, in the US locale so the date text does not follow the device's locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return createResource("region=" + region.id + "&from=" + format.format(date));
	}

	/**
	 * The play dates of a production. The API lists a group's dates by its production as well.
	 */
	public InfiniteResource<Event> getEvents(String productionCidn, boolean isGroup) {
		return createResource("production=" + encode(productionCidn));
	}

	/**
	 * Today's last minute events until the end of today, from the region's search start time; a
	 * start time that is not fixed gives way to the current time once that has passed.
	 */
	public InfiniteResource<Event> getLastMinuteEvents(Region region) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
		Date now = new Date();
		Date from = now;

		// Without a configured start time the search starts now.
		if (region.lmtsSearchStartTime != null) {
			// Expects hours and minutes separated by a colon, with spaces allowed around either
			// part; text in another form makes parseInt or the index throw.
			String[] time = region.lmtsSearchStartTime.split(":");
			Calendar start = Calendar.getInstance();
			start.setTime(now);
			start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0].trim()));
			start.set(Calendar.MINUTE, Integer.parseInt(time[1].trim()));
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);

			// With a start of 19:30: at 18:00 the search starts at 19:30; at 20:15 it starts at
			// 20:15, unless the start is fixed, in which case it stays at 19:30.
			if (region.lmtsSearchUseFixedStartTime || now.before(start.getTime())) {
				from = start.getTime();
			}
		}

		// Midnight at the start of tomorrow, given to the parser as the end of the window.
		Calendar endOfDay = Calendar.getInstance();
		endOfDay.setTime(now);
		endOfDay.set(Calendar.HOUR_OF_DAY, 0);
		endOfDay.set(Calendar.MINUTE, 0);
		endOfDay.set(Calendar.SECOND, 0);
		endOfDay.set(Calendar.MILLISECOND, 0);
		endOfDay.add(Calendar.DAY_OF_MONTH, 1);

		return createResource("region=" + region.id + "&lastminute=1&from=" + encode(format.format(from)),
				new EventParser(endOfDay.getTime()));
	}

	public InfiniteResource<Event> getFavorites() {
		// Ids are joined with commas and then encoded, so A and B become ids=A%2CB; with no
		// favourites the ids value is empty.
		return createResource("ids=" + encode(TextUtils.join(",", favorites)));
	}

	public InfiniteResource<Event> searchEvents(Region region, String query) {
		return createResource("region=" + region.id + "&q=" + encode(query));
	}

	public InfiniteResource<Event> searchEvents(String query) {
		return createResource("q=" + encode(query));
	}
}
