/*
 * Drives the guide's screens the way a user would. Each flow starts at the region picker and moves
 * between activities with performClick and next, which starts the intent the last screen fired.
 * Screens are read back as compact strings: names for region grids, texts for visible text and
 * titles for event ids, so one assertion compares a whole list. Failures are staged by pointing
 * http.proxyPort at a port nothing listens on. Each such test calls StubServer.start() in a
 * finally block so that later tests reach the stub again.
 */
package nl.zalranix.uit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nl.zalranix.uit.AppTestCase;
import nl.zalranix.uit.R;
import nl.zalranix.uit.UitApplication;
import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.model.Genre;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.stubs.StubServer;
import nl.zalranix.uit.views.CalendarDatePicker;
import nl.zalranix.uit.views.CalendarDayButton;
import nl.zalranix.uit.views.RegionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The regional guide's screens, each from the region picker against the stub server, and the rules
 * they rest on.
 */
public class RegionalGuideTest extends AppTestCase {

	/**
	 * Each row starts with '|' and cells in a row are joined by ',';
	 * "|Amsterdam,Groningen,Rotterdam|Utrecht" is a row of three, then a row of one.
	 */
	static String names(TableLayout table) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				s.append(i == 0 ? "|" : ",").append(((RegionButton) row.getChildAt(i)).getRegion().name);
			}
		}
		return s.toString();
	}

	static String texts(View view) {
		StringBuilder s = new StringBuilder();
		// A view that is not VISIBLE hides its whole subtree, so hidden buttons drop out of the
		// text; each text, button labels included, ends in a newline.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				s.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					s.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return s.toString();
	}

	SwitchActivity picker() {
		return start(SwitchActivity.class, new Intent(app, SwitchActivity.class));
	}

	/** The picker, then a region from the all-regions grid. */
	MainActivity home(String name) {
		SwitchActivity picker = picker();
		TableLayout all = (TableLayout) picker.findViewById(R.id.region_all);
		for (int r = 0; r < all.getChildCount(); r++) {
			TableRow row = (TableRow) all.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				// There is no break: every button with the name is clicked and next opens the last
				// started intent. The name must be present, or next has no intent to start.
				if (((RegionButton) row.getChildAt(i)).getRegion().name.equals(name)) {
					row.getChildAt(i).performClick();
				}
			}
		}
		return (MainActivity) next(picker);
	}

	static Activity open(Activity from, int button) {
		from.findViewById(button).performClick();
		return next(from);
	}

	static void layout(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// A fixed 480 by 800 pass gives views real sizes and lets lists create their row views,
		// which widths, getChildAt and empty views depend on.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.event_list);
	}

	static List<Event> events(ListView list) {
		List<Event> events = new ArrayList<Event>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Non-event rows such as headers are skipped; only Event items count.
			if (list.getAdapter().getItem(i) instanceof Event) {
				events.add((Event) list.getAdapter().getItem(i));
			}
		}
		return events;
	}

	static String titles(ListView list) {
		StringBuilder s = new StringBuilder();
		for (Event e : events(list)) {
			// Ids with a trailing comma, for example "P101-0,P101-1,"; an empty list gives "".
			s.append(e.getId()).append(',');
		}
		return s.toString();
	}

	static Activity click(ListView list, int position) {
		// The view is null and the id 0; the list's context is the activity that fires the next
		// intent.
		list.performItemClick(null, position, 0);
		return next((Activity) list.getContext());
	}

	/** Position of the event, genre or location with the given id, label or name. */
	static int position(ListView list, String wanted) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Events match on id, genres on label and locations on name; any other item is
			// compared with null and never matches.
			if (wanted.equals(item instanceof Event ? ((Event) item).getId() : item instanceof Genre ? ((Genre) item).getLabel()
					: item instanceof nl.zalranix.uit.model.Location ? ((nl.zalranix.uit.model.Location) item).getName() : null)) {
				return i;
			}
		}
		throw new AssertionError(wanted + " not in list");
	}

	static Intent started(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// Returns the intent without starting it, so its data can be checked.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String day(int fromToday, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		// Formats with the default locale; day(1, "yyyyMMdd") is tomorrow's date.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	static WebView web(Activity page) {
		// The page's first content child is taken to be the WebView.
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	SearchActivity search(String words) {
		// A region is chosen first so the search has a region context; the search activity is then
		// started directly with ACTION_SEARCH and the query extra.
		home("Amsterdam");
		return start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, words));
	}

	@Test
	public void regionPicker() {
		SwitchActivity picker = picker();
		// All regions sit in rows of three; the nearby row holds three regions, ordered by
		// distance from the device's location fix.
		assertEquals("|Amsterdam,Groningen,Rotterdam|Utrecht", names((TableLayout) picker.findViewById(R.id.region_all)));
		TableLayout nearby = (TableLayout) picker.findViewById(R.id.region_nearby);
		assertEquals("|Amsterdam,Utrecht,Rotterdam", names(nearby));
		layout(picker);
		View row = nearby.getChildAt(0);
		// The third cell should take a third of the row, within 2 pixels for rounding.
		assertEquals(row.getWidth() / 3, ((ViewGroup) row).getChildAt(2).getWidth(), 2);

		((TableRow) row).getChildAt(1).performClick();
		MainActivity home = (MainActivity) next(picker);
		assertEquals("Utrecht", home.getRegion().name);

		SwitchActivity again = picker();
		// With a region already chosen, the picker finishes at once and forwards to the home
		// screen, carrying that region.
		assertTrue(again.isFinishing());
		Intent forward = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("Utrecht", ((Region) forward.getSerializableExtra(ContextActivity.CHANGE_CONTEXT)).name);
	}

	@Test
	public void failedRegionLoadAlertsAndCloses() throws Exception {
		// Every request now fails to connect, so the region load fails.
		System.setProperty("http.proxyPort", "" + closedPort());
		try {
			SwitchActivity picker = picker();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			// Confirming the alert closes the picker; idle runs the work the click posted.
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(picker.isFinishing());
		} finally {
			StubServer.start();
		}
	}

	/** The device's fix made older than ten minutes. */
	LocationManager staleFix() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// 11 minutes is 660000 ms, one minute past the ten-minute limit.
		fix.setTime(fix.getTime() - 11 * 60 * 1000);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return locations;
	}

	/** A fix older than ten minutes is not used: the nearby row waits for a new fix, nearest first. */
	@Test
	public void staleFixWaitsForNewOneThenNearestFirst() {
		LocationManager locations = staleFix();
		SwitchActivity picker = picker();
		TableLayout nearby = (TableLayout) picker.findViewById(R.id.region_nearby);
		// Stays empty until a new location fix arrives.
		assertEquals("", names(nearby));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.2);
		fix.setLongitude(6.5);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// With this location fix, Groningen must come first.
		assertEquals("|Groningen,Amsterdam,Utrecht", names(nearby));
	}

	/** A picker closed before a new fix came stops asking for one. */
	@Test
	public void pickerClosedBeforeFixStopsUpdates() {
		LocationManager locations = staleFix();
		ActivityController<SwitchActivity> picker = Robolectric.buildActivity(SwitchActivity.class, new Intent(app, SwitchActivity.class)).setup();
		waitForLoads();
		// While it waits for a new location fix, the picker holds a GPS request; destroying it
		// must remove that request.
		assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		picker.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/** With fewer than three regions the nearby row shows them all. */
	@Test
	public void twoRegionsAllNearby() throws Exception {
		String urls = " url-about=\"http://a.example/\" url-tickets=\"http://t.example/\" url-featured=\"http://f.example/\" url-colofon=\"http://c.example/\"";
		byte[] regions = ("<regions><region id=\"1\" name=\"Amsterdam\" color=\"#00FF00\" lat=\"52.37\" long=\"4.89\"" + urls
				+ "/><region id=\"7\" name=\"Utrecht\" color=\"#FF0000\" lat=\"52.09\" long=\"5.12\"" + urls + "/></regions>").getBytes("UTF-8");
		// A one-off server on a free loopback port answers every path with the two-region XML, and
		// the proxy setting sends the app's requests to it.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, regions.length);
			exchange.getResponseBody().write(regions);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			assertEquals("|Amsterdam,Utrecht", names((TableLayout) picker().findViewById(R.id.region_nearby)));
		} finally {
			// Stops the one-off server and brings the stub back for later tests.
			server.stop(0);
			StubServer.start();
		}
	}

	@Test
	public void homeButtons() {
		MainActivity home = home("Amsterdam");
		String buttons = texts(home.findViewById(R.id.main_buttons));
		assertTrue(buttons, buttons.contains("Last minute") && buttons.contains("Kaartverkoop") && buttons.contains("Colofon"));
		assertEquals("Amsterdam", ((UitApplication) app).getEventContext().getTitle());

		SwitchActivity picker = (SwitchActivity) open(home, R.id.main_regions);
		assertFalse(picker.isFinishing());
		// Opened from home, the picker carries RESET_REGION and stays open instead of forwarding
		// back.
		assertTrue(picker.getIntent().getBooleanExtra(SwitchActivity.RESET_REGION, false));

		Region utrecht = home("Utrecht").getRegion();
		// With these URLs cleared, the tickets, about and colofon buttons are hidden, so only the
		// remaining visible labels are listed below.
		utrecht.urlTickets = utrecht.urlAbout = utrecht.urlColofon = null;
		// The changed region is passed in the intent, so the home screen is built from it.
		home = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra(ContextActivity.CHANGE_CONTEXT, utrecht));
		assertEquals("Agenda\nUitgelicht\nFavorieten\nLocaties\nGenres\nKies je regio\n", texts(home.findViewById(R.id.main_buttons)));
	}

	@Test
	public void calendar() {
		CalendarActivity calendar = (CalendarActivity) open(home("Amsterdam"), R.id.main_calendar);
		ListView list = list(calendar);
		layout(calendar);
		View picker = list.getChildAt(0);
		// When tomorrow falls in the next month, the picker moves forward first so that tomorrow's
		// button is shown.
		if (!day(1, "MM").equals(day(0, "MM"))) {
			picker.findViewById(R.id.month_next).performClick();
		}
		ViewGroup days = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.days)).getChildAt(0);
		for (int i = 0; i < days.getChildCount(); i++) {
			if (new SimpleDateFormat("yyyyMMdd").format(((CalendarDayButton) days.getChildAt(i)).getDay()).equals(day(1, "yyyyMMdd"))) {
				days.getChildAt(i).performClick();
			}
		}
		waitForLoads();
		Object[] sections = ((SectionIndexer) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getSections();
		// Sections are day headers, and the first one is tomorrow, the chosen day.
		assertEquals(day(1, "EEEE d MMMM y"), sections[0]);
		assertEquals(day(2, "EEEE d MMMM y"), sections[1]);
		assertEquals(19, events(list).size());
		assertTrue(titles(list).startsWith("P101-1,P104-1,P103-1,"));
	}

	/** A day tapped before any date was set from code is chosen; the month is labelled from the start. */
	@Test
	public void calendarPickerWithoutDateTakesTappedDay() {
		CalendarDatePicker picker = new CalendarDatePicker(app);
		assertEquals(day(0, "MMMM yyyy"), ((TextView) picker.findViewById(R.id.month)).getText().toString());
		((ViewGroup) ((ViewGroup) picker.findViewById(R.id.days)).getChildAt(0)).getChildAt(4).performClick();
		assertEquals("5 " + day(0, "MM yyyy"), new SimpleDateFormat("d MM yyyy").format(picker.getDate()));
	}

	@Test
	public void featured() throws Exception {
		MainActivity home = home("Amsterdam");
		FeaturedActivity featured = (FeaturedActivity) open(home, R.id.main_featured);
		layout(featured);
		ViewPager pager = (ViewPager) featured.findViewById(R.id.featured_pager);
		// Three featured items give three pages, and the first page reads '1 / 3'.
		assertEquals(3, pager.getAdapter().getCount());
		String page = texts(pager.getChildAt(0));
		assertTrue(page, page.contains("De Storm") && page.contains("1 / 3"));
		Activity dates = open(featured, R.id.featured_playdates);
		assertEquals("P101-0,P101-1,P101-2,P101-3,", titles(list(dates)));
		// A second open with the proxy on a closed port must show the empty view.
		System.setProperty("http.proxyPort", "" + closedPort());
		try {
			featured = (FeaturedActivity) open(home, R.id.main_featured);
			assertEquals(View.VISIBLE, featured.findViewById(R.id.featured_empty).getVisibility());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void lastMinute() {
		LastMinuteActivity lmts = (LastMinuteActivity) open(home("Amsterdam"), R.id.main_lastminute);
		assertTrue(texts(lmts.findViewById(R.id.lmts_content)).startsWith("Vanavond nog uit?"));
		assertEquals("P101-0,P102-0,P106-0,", titles(list(lmts)));
		WebViewActivity points = (WebViewActivity) open(lmts, R.id.lmts_locations);
		// The locations button opens the region's last-minute page, here the one for region 1.
		assertEquals("http://api.uit-regio.example/pages/1/lmts.html", shadowOf(web(points)).getLastLoadedUrl());
	}

	@Test
	public void favouritesEmpty() {
		FavoriteActivity favourites = (FavoriteActivity) open(home("Amsterdam"), R.id.main_favorites);
		// Layout lets the list render its empty row, whose text is then read.
		layout(favourites);
		assertEquals(app.getString(R.string.favorites_empty), texts(list(favourites)).trim());
	}

	/** A star set on the event page is read back from storage by the next application start. */
	@Test
	public void favouriteKeptAcrossRestart() {
		CalendarActivity calendar = (CalendarActivity) open(home("Amsterdam"), R.id.main_calendar);
		EventActivity page = (EventActivity) click(list(calendar), position(list(calendar), "P103-0"));
		// Starring stores the id; onCreate below replays the application start, which reads it
		// back from storage.
		page.findViewById(R.id.star).performClick();
		((UitApplication) app).onCreate();
		SwitchActivity picker = picker();
		// The remembered region makes the picker forward to home, which next opens.
		MainActivity home = (MainActivity) next(picker);
		FavoriteActivity favourites = (FavoriteActivity) open(home, R.id.main_favorites);
		assertEquals("P103-0,", titles(list(favourites)));
		page = (EventActivity) click(list(favourites), position(list(favourites), "P103-0"));
		assertTrue(page.findViewById(R.id.star).isSelected());
		// Unstarring and restarting again must leave no favourites.
		page.findViewById(R.id.star).performClick();
		((UitApplication) app).onCreate();
		favourites = (FavoriteActivity) open(home("Amsterdam"), R.id.main_favorites);
		assertEquals("", titles(list(favourites)));
	}

	@Test
	public void locations() {
		LocationListActivity locations = (LocationListActivity) open(home("Amsterdam"), R.id.main_locations);
		ListView list = (ListView) ((ViewGroup) locations.findViewById(android.R.id.content)).getChildAt(0);
		// Locations are indexed by first letter.
		assertEquals("[F, M, P, T]", Arrays.toString(((SectionIndexer) list.getAdapter()).getSections()));
		LocationActivity location = (LocationActivity) click(list, position(list, "Theater Het Gouden Zand"));
		String header = texts(list(location));
		// The header lists the name, the street, then postcode and city.
		assertTrue(header, header.startsWith("Theater Het Gouden Zand\nLeidseplein 26\n1017PT Amsterdam\n"));
		assertEquals("tel:0205550101", started(location, R.id.location_phone).getDataString());
		// Coordinates and name are URL-encoded in the map query: %2C for the comma and %20 for
		// spaces.
		assertEquals("geo:0,0?z=14&q=52.3641%2C4.8828%20(Theater%20Het%20Gouden%20Zand)", started(location, R.id.location_show_map).getDataString());
		assertEquals("P101-0,P101-1,P101-2,P105-3,P101-3,P105-4,P105-5,", titles(list(location)));
	}

	@Test
	public void genres() {
		GenreListActivity genres = (GenreListActivity) open(home("Amsterdam"), R.id.main_genres);
		ListView list = (ListView) ((ViewGroup) genres.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, list.getAdapter().getCount());
		GenreActivity genre = (GenreActivity) click(list, position(list, "Jeugd"));
		assertTrue(texts(list(genre)).startsWith("Jeugd\n"));
		assertEquals("P105-3,P105-4,P105-5,", titles(list(genre)));
	}

	/** A failed load ends in the empty view, not an endless progress row. */
	@Test
	public void failedGenreLoadShowsEmptyView() throws Exception {
		MainActivity home = home("Amsterdam");
		System.setProperty("http.proxyPort", "" + closedPort());
		try {
			GenreListActivity genres = (GenreListActivity) open(home, R.id.main_genres);
			ListView list = (ListView) ((ViewGroup) genres.findViewById(android.R.id.content)).getChildAt(0);
			layout(genres);
			// Row 0 of the adapter must be the empty view, found by its text id, rather than a
			// progress row.
			assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.list_empty_text));
		} finally {
			StubServer.start();
		}
	}

	/** An event list opened without its resource is saved and comes back without a crash. */
	@Test
	public void eventListWithoutResourceSavedAndRestarted() {
		home("Amsterdam");
		ActivityController<EventListActivity> list = Robolectric.buildActivity(EventListActivity.class, new Intent(app, EventListActivity.class)).setup();
		// A full save and restart cycle; the activity must survive with no resource in its intent.
		list.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
		assertFalse(list.get().isFinishing());
	}

	@Test
	public void eventPage() {
		CalendarActivity calendar = (CalendarActivity) open(home("Amsterdam"), R.id.main_calendar);
		EventActivity page = (EventActivity) click(list(calendar), position(list(calendar), "P101-0"));
		String screen = texts(page.findViewById(R.id.event_layout));
		// The start line ends in ' -' and the end follows on the next line, both on today's date.
		assertTrue(screen, screen.contains(day(0, "EE d MMMM y") + " 20:00 -\n" + day(0, "EE d MMMM y") + " 22:30\nTheater\n"));
		assertTrue(screen, screen.contains("Regulier: \u20ac 17,50 - \u20ac 32,50"));
		assertEquals("tel:0205550101", started(page, R.id.event_phone).getDataString());
		assertEquals("geo:0,0?z=14&q=52.3641%2C4.8828%20(Theater%20Het%20Gouden%20Zand)", started(page, R.id.event_showlocation).getDataString());
		// The share button fires a chooser, and the send intent itself sits in its EXTRA_INTENT.
		Intent share = started(page, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.uit-regio.example/event/P101-0", share.getStringExtra(Intent.EXTRA_TEXT));
		Activity dates = open(page, R.id.event_playdates);
		assertEquals("P101-0,P101-1,P101-2,P101-3,", titles(list(dates)));
		EventActivity other = (EventActivity) click(list(dates), position(list(dates), "P101-2"));
		// A page opened from the play dates list hides its own play dates button.
		assertEquals(View.GONE, other.findViewById(R.id.event_playdates).getVisibility());
	}

	/** A free event shows its free label, a sold-out one its notice; neither offers the call button. */
	@Test
	public void pricesFreeAndSoldOut() {
		SearchActivity search = search("Kikker");
		EventActivity free = (EventActivity) click(list(search), position(list(search), "P105-3"));
		assertTrue(texts(free.findViewById(R.id.event_layout)).contains("Gratis"));
		assertEquals(View.GONE, free.findViewById(R.id.event_phone).getVisibility());
		search = search("Pianorecital");
		EventActivity soldOut = (EventActivity) click(list(search), position(list(search), "P104-1"));
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.event_price_sold_out).getVisibility());
		assertEquals(View.GONE, soldOut.findViewById(R.id.event_phone).getVisibility());
	}

	@Test
	public void searchInRegionThenAllRegions() {
		SearchActivity inRegion = search("toneel");
		assertEquals("P101-0,P101-1,P101-2,P101-3,", titles(list(inRegion)));
		layout(inRegion);
		// Child 0 of the list is the search header; its second scope button selects all regions.
		TextView all = (TextView) ((ViewGroup) list(inRegion).getChildAt(0).findViewById(R.id.search_scope_buttons)).getChildAt(1);
		all.performClick();
		// The intent the button started is handed to onNewIntent by hand, then its load is
		// awaited.
		inRegion.onNewIntent(shadowOf(inRegion).getNextStartedActivity());
		waitForLoads();
		assertEquals(6, events(list(inRegion)).size());
		assertTrue(all.isSelected());
	}

	/** A search that finds nothing shows the empty text. */
	@Test
	public void searchWithoutResultsShowsEmptyText() {
		SearchActivity search = search("xyzzy");
		layout(search);
		assertTrue(texts(list(search)).contains("Niets gevonden."));
	}

	@Test
	public void paging() {
		CalendarActivity calendar = (CalendarActivity) open(home("Amsterdam"), R.id.main_calendar);
		ListView list = list(calendar);
		// The first page holds ROWS, that is 20 events.
		assertEquals(20, events(list).size());
		layout(calendar);
		// Selecting the last row and laying out again reaches the end of the list, which asks for
		// the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		layout(calendar);
		waitForLoads();
		// The second page adds the last 3 events.
		assertEquals(23, events(list).size());
	}

	/** A page that failed to load is asked for again, so the list fills once the server answers. */
	@Test
	public void failedPageAskedAgain() throws Exception {
		home("Amsterdam");
		System.setProperty("http.proxyPort", "" + closedPort());
		SearchActivity search;
		try {
			// Started while every connection fails, so the first page load fails here.
			search = start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "toneel"));
		} finally {
			// The stub is back before the loads are awaited, so the page that is asked for again
			// succeeds.
			StubServer.start();
		}
		waitForLoads();
		assertEquals("P101-0,P101-1,P101-2,P101-3,", titles(list(search)));
	}

	@Test
	public void webPages() {
		MainActivity home = home("Amsterdam");
		int[] buttons = { R.id.main_tickets, R.id.main_about, R.id.main_colofon };
		String[] pages = { "tickets", "about", "colofon" };
		for (int i = 0; i < 3; i++) {
			// Amsterdam's pages live under /pages/1/, with one HTML page per button.
			assertEquals("http://api.uit-regio.example/pages/1/" + pages[i] + ".html", shadowOf(web(open(home, buttons[i]))).getLastLoadedUrl());
		}
	}
}
