/*
 * Drives the festival screens end to end under Robolectric on the package that FestivalTestCase
 * installs before each test. Each test opens a screen from the festival home with home(), click(),
 * tap() or search(), then reads what it shows through the rows(), list(), header() and text()
 * helpers. A click only leaves a started intent behind, which open() turns into the next activity,
 * so each click must come before the open that consumes it. The update prompt test changes the
 * served version through a system property, which the base class clears after each test.
 */
package nl.zalranix.uit.markt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.markt.activities.CurrentActivity;
import nl.zalranix.uit.markt.activities.MainActivity;
import nl.zalranix.uit.markt.activities.MapViewActivity;
import nl.zalranix.uit.markt.activities.SearchActivity;
import nl.zalranix.uit.markt.model.Stage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FestivalScreensTest extends FestivalTestCase {

	/** Banner, three-wide button grid before the regions button, update prompt once per version. */
	@Test
	public void festivalHome() throws Exception {
		MainActivity home = home();
		assertTrue(showsFile((ImageView) home.findViewById(R.id.region_uitmarkt_banner)));
		LinearLayout grid = (LinearLayout) home.findViewById(R.id.main_buttons);
		assertEquals(5, grid.getChildCount());
		assertEquals(5, ((LinearLayout) grid.getChildAt(0)).getChildCount());
		assertEquals("Colofon", ((TextView) ((LinearLayout) grid.getChildAt(3)).getChildAt(0)).getText().toString());
		// Before the served version changes, the regions button stays hidden and no update prompt
		// has been shown yet.
		assertEquals(View.GONE, home.findViewById(R.id.region_uitmarkt_button).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Serving version 3 against the installed 2 makes the next version check report an update;
		// the home is built again after the loads so it reads the new state.
		System.setProperty("stub.festivalVersion", "3");
		festival.checkServerVersion();
		waitForLoads();
		home = home();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.region_uitmarkt_button).getVisibility());
		// After declining, a fresh home must not raise a new dialog: the latest dialog is still
		// the declined one, so the prompt shows once for this served version.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForLoads();
		home();
		assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The current hour's events by zone, nearest zone first. */
	@Test
	public void nowAndNearby() throws Exception {
		// The last known GPS fix is set before the screen opens, since the order of the zones
		// depends on it.
		Location westerpark = new Location(LocationManager.GPS_PROVIDER);
		westerpark.setLatitude(52.386);
		westerpark.setLongitude(4.875);
		westerpark.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, westerpark);
		String[] gashouder = {"De Kadeband", "The Dockers", "Lotte en de Lampen"};
		// The event right after the first zone header depends on the hour: it is gashouder[hour %
		// 3], so at 14:00 it is index 2, Lotte en de Lampen.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		List<String> rows = rows(list(click(home(), R.id.main_current), R.id.event_list));
		// The first two rows are the nearest zone's key and its event for this hour.
		assertEquals(Arrays.asList("Westerpark", gashouder[hour % 3]), rows.subList(0, 2));
		// Keeping only zone names and then dropping Leidseplein, wherever it fell, checks that
		// Westerpark comes before Museumplein without fixing Leidseplein's place.
		rows.retainAll(Arrays.asList("Westerpark", "Leidseplein", "Museumplein"));
		rows.remove("Leidseplein");
		assertEquals(Arrays.asList("Westerpark", "Museumplein"), rows);
	}

	/** The screen closed before a fix came stops asking for one. */
	@Test
	public void nowAndNearbyClosedBeforeFixStopsUpdates() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A null last known location leaves the screen without a fix, so it has to ask for
		// updates.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MainActivity home = home();
		home.findViewById(R.id.main_current).performClick();
		// The screen is built by hand rather than with open() so its controller can later be
		// paused, stopped and destroyed.
		ActivityController<CurrentActivity> current = Robolectric.buildActivity(CurrentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// After the full teardown no GPS request may remain registered.
		current.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/** A tab per festival day, the day's events sectioned by start time. */
	@Test
	public void programme() throws Exception {
		Activity program = click(home(), R.id.main_program);
		ViewGroup tabs = (ViewGroup) program.findViewById(R.id.program_tabs);
		// One tab per festival day, three here; the first is selected on opening.
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());
		List<String> rows = rows(list(program, R.id.program_fast_scroll));
		// Rows interleave start-time keys with titles, so the row after 16:30 is the first event
		// starting at that time.
		assertEquals("Fragment uit De Storm", rows.get(rows.indexOf("16:30") + 1));

		// Clicking another tab starts a new program screen, which open() shows, rather than
		// switching in place.
		tabs.getChildAt(1).performClick();
		program = open(program);
		assertTrue(((ViewGroup) program.findViewById(R.id.program_tabs)).getChildAt(1).isSelected());
		assertEquals(Arrays.asList("15:00", "Havenrock in het park", "20:00", "Zwanenmeer Kort", "21:30", "Lachen om Niets"),
				rows(list(program, R.id.program_fast_scroll)));
	}

	/** Featured items from the package; the button opens the event or the genre. */
	@Test
	public void featured() throws Exception {
		Activity featured = click(home(), R.id.main_featured);
		ViewPager pager = (ViewPager) featured.findViewById(R.id.featured_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// The first two pages are already laid out as pager children, so their buttons can be
		// clicked without scrolling.
		View first = pager.getChildAt(0);
		View second = pager.getChildAt(1);
		assertEquals("1 / 4", ((TextView) first.findViewById(R.id.featured_counter)).getText().toString());
		// The first item's button opens an event page and the second's a genre list, so the same
		// button leads to either depending on the item.
		first.findViewById(R.id.featured_playdates).performClick();
		assertEquals("1. Hoofdpodium", text(open(featured), R.id.event_location));
		second.findViewById(R.id.featured_playdates).performClick();
		ListView genre = list(open(featured), R.id.event_list);
		assertEquals("Klassiek", header(genre));
		assertEquals(Arrays.asList("Strijkkwartet in de schouwburg", "Pianorecital"), rows(genre));
	}

	/** Starred events listed, an empty text when none. */
	@Test
	public void favourites() throws Exception {
		ListView list = list(click(home(), R.id.main_favorites), R.id.event_list);
		// With no favourites, the adapter's row at position 0 is the empty text view, built here
		// through the adapter directly.
		assertEquals(app.getString(R.string.favorites_empty), text(list.getAdapter().getView(0, null, list), R.id.list_empty_text));

		// Event 5 is starred on the service's own object, and the favourites screen is opened
		// fresh so it reads the change.
		festival.getEventById(5).setFavorite(true);
		list = list(click(home(), R.id.main_favorites), R.id.event_list);
		assertEquals(Arrays.asList("Zwanenmeer Kort"), rows(list));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.event_item_starred).getVisibility());
	}

	/** Stages by zone with a map tab; a stage's events and its map page. */
	@Test
	public void stages() throws Exception {
		Activity stages = click(home(), R.id.main_stages);
		ListView list = list(stages, R.id.stages_fast_scroll);
		// The map sits as the second child of the tab content, next to the list's container.
		WebView map = (WebView) ((ViewGroup) stages.findViewById(R.id.tab_stages_content)).getChildAt(1);
		assertEquals(Arrays.asList("Museumplein", "1. Hoofdpodium", "2. Theatertent", "Leidseplein", "3. Schouwburgzaal", "Westerpark",
				"4. Gashouder", "5. Parkpodium"), rows(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		((ViewGroup) stages.findViewById(R.id.stages_tabs)).getChildAt(1).performClick();
		// The second tab hides the list and shows the map, which has loaded the general map
		// address.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals("http://festival.example/mobilemap", shadowOf(map).getLastLoadedUrl());

		// Position 6 counts zone keys too: Museumplein 0, Hoofdpodium 1, Theatertent 2,
		// Leidseplein 3, Schouwburgzaal 4, Westerpark 5, Gashouder 6.
		Activity stage = tap(stages, list, 6);
		ListView events = list(stage, R.id.event_list);
		// The stage's event list begins with a row naming the stage before its events.
		assertEquals("4. Gashouder", text(events.getAdapter().getView(0, null, events), R.id.stage_name));
		assertTrue(rows(events).containsAll(Arrays.asList("Zwanenmeer Kort", "Stroom")));
		Activity mapPage = click(stage, R.id.stage_show_map);
		// The stage's map page ends its address in the stage id, 4 here.
		assertEquals("http://map.agency.example/mobilemap/4", shadowOf((WebView) mapPage.findViewById(R.id.map_view)).getLastLoadedUrl());
	}

	/** The package's genres in their order, then a genre's events. */
	@Test
	public void genres() throws Exception {
		Activity genres = click(home(), R.id.main_genres);
		ListView list = list(genres, android.R.id.content);
		assertEquals(Arrays.asList("Pop", "Klassiek", "Theater", "Dans", "Cabaret"), rows(list));
		// Position 3 is Dans in the genre order asserted above.
		ListView events = list(tap(genres, list, 3), R.id.event_list);
		assertEquals("Dans", header(events));
		assertEquals(Arrays.asList("Zwanenmeer Kort", "Stroom"), rows(events));
	}

	/** Artists sectioned by first letter of their sort name, then an artist's events. */
	@Test
	public void artists() throws Exception {
		Activity artists = click(home(), R.id.main_artists);
		ListView list = list(artists, android.R.id.content);
		assertEquals(Arrays.asList("B", "Bram Dekkers", "C", "Collectief Stroom", "D", "Dansgroep Delta", "De Kadeband", "H",
				"Het Amstel Kwartet", "L", "Lotte en de Lampen", "M", "Mira Lanting", "T", "The Dockers", "Toneelgroep Noord"), rows(list));
		// Position 12 counts the letter keys: B 0, Bram Dekkers 1, C 2, Collectief Stroom 3, D 4,
		// Dansgroep Delta 5, De Kadeband 6, H 7, Het Amstel Kwartet 8, L 9, Lotte en de Lampen 10,
		// M 11, Mira Lanting 12.
		ListView events = list(tap(artists, list, 12), R.id.event_list);
		assertEquals("Mira Lanting", header(events));
		assertEquals(Arrays.asList("Pianorecital"), rows(events));
	}

	/** Every word matched against artist, stage, genre, title or texts; no match shows the empty view. */
	@Test
	public void search() throws Exception {
		// Words match regardless of case, and each word must match: ballet, DELTA and gashouder
		// together leave only Zwanenmeer Kort, while dans and gashouder also let Stroom through.
		ListView list = list(search("ballet DELTA gashouder"), R.id.event_list);
		assertEquals(Arrays.asList("Zwanenmeer Kort"), rows(list));
		assertEquals(Arrays.asList("Zwanenmeer Kort", "Stroom"), rows(list(search("dans gashouder"), R.id.event_list)));
		// No event matches both words, so the query is echoed and the adapter's row at position 1
		// is the empty view.
		Activity none = search("Zwanenmeer Kwartet");
		assertEquals("Resultaten voor 'Zwanenmeer Kwartet'", text(none, R.id.search_query_result));
		list = list(none, R.id.event_list);
		assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.list_empty_text));
	}

	/** Sponsor banner, star and unstar kept across a restart, share and map. */
	@Test
	public void eventPage() throws Exception {
		Activity search = search("Zwanenmeer");
		ListView list = list(search, R.id.event_list);
		// Position 1 of the results opens event 5, Zwanenmeer Kort, whose share link and stage are
		// checked below.
		Activity event = tap(search, list, 1);
		ViewGroup layout = (ViewGroup) event.findViewById(R.id.event_layout);
		// The sponsor banner is the layout's last child and must show a picture decoded from a
		// file that exists.
		assertTrue(showsFile((ImageView) layout.getChildAt(layout.getChildCount() - 1)));
		assertEquals("4. Gashouder", text(event, R.id.event_location));
		assertFalse(event.findViewById(R.id.star).isSelected());
		event.findViewById(R.id.star).performClick();
		// restart() drops the held favourites and reloads the stored ones, so a star that survives
		// it was stored; the same result row is tapped again to open a fresh page.
		restart();
		event = tap(search, list, 1);
		assertTrue(event.findViewById(R.id.star).isSelected());
		event.findViewById(R.id.star).performClick();
		restart();
		assertFalse(tap(search, list, 1).findViewById(R.id.star).isSelected());

		// event still refers to the page opened before the last restart; its share and map buttons
		// are used from there.
		event.findViewById(R.id.share).performClick();
		// Sharing starts a chooser whose wrapped intent carries the event's link as text.
		Intent share = shadowOf(event).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.festival-portal.example/volledig-programma?programmaid=5", share.getStringExtra(Intent.EXTRA_TEXT));
		event.findViewById(R.id.event_showlocation).performClick();
		// The location button passes the stage as a serializable extra; id 4 is the stage shown on
		// the page.
		assertEquals(4, ((Stage) shadowOf(event).getNextStartedActivity().getSerializableExtra(MapViewActivity.STAGE)).id);
	}

	/** Tickets, about and colofon pages. */
	@Test
	public void webPages() throws Exception {
		MainActivity home = home();
		// The button and URL arrays are parallel: each button's page loads its URL under the same
		// base address.
		int[] buttons = {R.id.main_tickets, R.id.main_about, R.id.main_colofon};
		String[] urls = {"tickets.html", "festival.html", "colofon/colofon.html"};
		for (int i = 0; i < buttons.length; i++) {
			Activity page = click(home, buttons[i]);
			assertEquals("http://extern.agency.example/market/" + urls[i],
					shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
		}
	}

	/** The search screen as the system opens it from the festival home. */
	private Activity search(String query) {
		// The home is shown first so the search runs with the state that opening the festival home
		// sets up.
		home();
		return show(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup as above, for a row view returned by an adapter, which the activity cannot reach
	 * through findViewById.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
