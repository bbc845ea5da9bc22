/*
 * Builds the home screen for the current region: onCreate lays out a grid of MainButton tiles,
 * three per row, and shows the region's picture. Which tiles appear depends on the region's
 * optional features and URLs. onResume makes the region the application's event context, logs a
 * page view and runs the server-version check each time the screen comes back. Every tile and the
 * regions button report to onClick, which maps the clicked view's id to an Intent for the matching
 * screen. The Intent carries titles, event resources, URLs and analytics paths as extras.
 */
package nl.zalranix.uit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.UitApplication;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.MainButton;

public class MainActivity extends RegionActivity implements View.OnClickListener {
    public static final String PREFERENCES = MainActivity.class.getCanonicalName();

    /**
     * Tiles per row in the grid; it also sets each row's weight sum and decides which tiles get a
     * trailing separator.
     */
    public static final int BUTTONS_PER_ROW = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.main);

        // Shows the app icon but turns off up navigation and home-button clicks on this screen.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        initButtons();

        ImageView region_image = (ImageView) findViewById(R.id.region_image);
        region_image.setImageDrawable(getResources().getDrawable(getRegion().getVisualResource()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume, not only in onCreate, so the application's event context is this
        // region again whenever the screen returns to the front.
        UitApplication app = (UitApplication) this.getApplication();
        app.setEventContext(getRegion());

        // The page path uses the URL-encoded region title, while the click handlers build their
        // paths from the region's name field.
        tracker.trackPageView("/zalranix/" + Util.urlEncode(getRegion().getTitle()));

        UitmarktService.getInstance().checkServerVersion();
    }

    /**
     * Collects the tiles in display order, then wraps them into horizontal rows. Calendar,
     * featured, favorites, locations and genres always appear; last-minute appears only when the
     * region flags it, and tickets, about and colofon only when their URL is non-null. Example:
     * with the flag and all three URLs there are nine tiles in three full rows; with none of them,
     * five tiles give a full row and a row of two.
     */
    private void initButtons() {
        List<MainButton> buttons = new ArrayList<MainButton>();
        buttons.add(createButton(R.id.main_calendar, R.string.main_calendar, R.drawable.ic_calendar_light, R.drawable.ic_calendar_dark));
        buttons.add(createButton(R.id.main_featured, R.string.main_featured, R.drawable.ic_featured_light, R.drawable.ic_featured_dark));
        if (getRegion().lastminute) {
            buttons.add(createButton(R.id.main_lastminute, R.string.main_lastminute, R.drawable.ic_lastminute_light, R.drawable.ic_lastminute_dark));
        }
        buttons.add(createButton(R.id.main_favorites, R.string.main_favorites, R.drawable.ic_starred_light, R.drawable.ic_starred_dark));
        buttons.add(createButton(R.id.main_locations, R.string.main_locations, R.drawable.ic_locations_light, R.drawable.ic_locations_dark));
        buttons.add(createButton(R.id.main_genres, R.string.main_genres, R.drawable.ic_genres_light, R.drawable.ic_genres_dark));
        if (getRegion().urlTickets!=null) {
            buttons.add(createButton(R.id.main_tickets, R.string.main_tickets, R.drawable.ic_tickets_light, R.drawable.ic_tickets_dark));
        }
        if (getRegion().urlAbout!=null) {
            // The label comes from the region's ticketsTitle string rather than a resource id, so
            // this call uses the String overload of createButton.
            buttons.add(createButton(R.id.main_about, getRegion().ticketsTitle, R.drawable.ic_about_light, R.drawable.ic_about_dark));
        }
        if (getRegion().urlColofon!=null) {
            buttons.add(createButton(R.id.main_colofon, R.string.main_colofon, R.drawable.ic_colofon_light, R.drawable.ic_colofon_dark));
        }

        LinearLayout buttonView = (LinearLayout) findViewById(R.id.main_buttons);

        // Holds the row being filled; index 0 always starts a row, so it is set before the first
        // addView.
        LinearLayout orientation = null;
        for (int i=0; i<buttons.size(); i++) {
            MainButton button = buttons.get(i);
            // Only indices 0 to 2 form the top row, which gets the header background, inverted
            // tiles and dark separators; later rows use the content background and light
            // separators.
            boolean topRow = i<BUTTONS_PER_ROW;
            if (i%BUTTONS_PER_ROW==0) {
                orientation = new LinearLayout(this);
                orientation.setOrientation(LinearLayout.HORIZONTAL);
                orientation.setPadding(
                        getPixels(10),
                        getPixels(10),
                        getPixels(10),
                        getPixels(10));
                orientation.setBackgroundResource(topRow?R.color.header_background:R.color.content_background);
                // A sum of 3.2 covers three tiles of weight 1.0 plus two separators of 0.1. A
                // short last row keeps the same sum, so its tiles stay as wide as in full rows and
                // the remainder stays empty.
                orientation.setWeightSum(BUTTONS_PER_ROW + 0.2F);
                // Inserting at the row number places the generated rows, in order, ahead of any
                // children the layout already has.
                buttonView.addView(orientation, i/BUTTONS_PER_ROW);
            }
            orientation.addView(button);

            if (topRow) {
                button.setInverted();
            }
            // Columns 0 and 1 get a separator after them and column 2 does not; a row that ends at
            // column 0 or 1 still gets one after its last tile.
            if (i%BUTTONS_PER_ROW<BUTTONS_PER_ROW-1) {
                orientation.addView(createSeparator(topRow));
            }
        }

        findViewById(R.id.main_regions).setOnClickListener(this);

        // The regions button switches to alternate text when the service reports a local version
        // above 1.
        if (UitmarktService.getInstance().getLocalVersion() > 1) {
            ((Button)findViewById(R.id.main_regions)).setText(getString(R.string.main_regions_uitmarkt));
        }
    }

    /**
     * Converts dp to pixels; adding 0.5 before truncation rounds positive values to the nearest
     * pixel, e.g. density 0.75 and 10 dp give 7.5 + 0.5 = 8.
     */
    private int getPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.density * dipValue + 0.5f);
    }

    /**
     * The light flag means "top row", and it selects the dark drawable. The separator has zero
     * width with weight 0.1, matching the 0.2 extra in the row's weight sum, and a 5 dp margin
     * above and below.
     */
    private View createSeparator(boolean light) {
         View separator = new View(this);

         if (light) {
            separator.setBackgroundResource(R.drawable.separator_dark);
         }
         else {
             separator.setBackgroundResource(R.drawable.separator_light);
         }

         LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.1F);
         separatorParams.topMargin = getPixels(5);
         separatorParams.bottomMargin = getPixels(5);
         separator.setLayoutParams(separatorParams);

         return separator;
    }

    /**
     * Resolves the title resource and delegates to the String overload.
     */
    private MainButton createButton(int id, int titleResource, int lightResource, int darkResource) {
        return createButton(id, getString(titleResource), lightResource, darkResource);
    }

    /**
     * Width 0 with weight 1.0 lets each tile take an equal share of the row. The id passed in is
     * the value onClick switches on.
     */
    private MainButton createButton(int id, String title, int lightResource, int darkResource) {
        MainButton mainLink = new MainButton(this, id, title, lightResource, darkResource);
        LinearLayout.LayoutParams mainLinkParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        mainLink.setLayoutParams(mainLinkParams);

        mainLink.setOnClickListener(this);

        return mainLink;
    }
    
    /**
     * Ids without a case do nothing. Last-minute and favorites fetch their event resources from
     * EventService at click time. The web cases read region URLs, which are non-null because their
     * tiles exist only when those URLs are set.
     */
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.main_calendar:
                startActivity(new Intent(this, CalendarActivity.class));
                break;

            case R.id.main_featured:
                intent = new Intent(this, FeaturedActivity.class);
                startActivity(intent);
                break;

            case R.id.main_lastminute:
                intent = new Intent(this, LastMinuteActivity.class);
                intent.putExtra(EventListActivity.TITLE, getString(R.string.lastminute_label));
                intent.putExtra(EventListActivity.RESOURCE, EventService.getInstance().getLastMinuteEvents(getRegion()));
                startActivity(intent);
                break;

            case R.id.main_favorites:
                intent = new Intent(this, FavoriteActivity.class);
                intent.putExtra(EventListActivity.RESOURCE, EventService.getInstance().getFavorites());
                intent.putExtra(EventListActivity.TITLE, getString(R.string.main_favorites));
                intent.putExtra(EventListActivity.ANALYTICS_URL, "/zalranix/" + Util.urlEncode(getRegion().name) + "/favorieten");
                startActivity(intent);
                break;

            case R.id.main_locations:
                startActivity(new Intent(this, LocationListActivity.class));
                break;

            case R.id.main_genres:
                startActivity(new Intent(this, GenreListActivity.class));
                break;

            case R.id.main_tickets:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, getRegion().urlTickets);
                intent.putExtra(WebViewActivity.TITLE, getString(R.string.main_tickets));
                intent.putExtra(WebViewActivity.ANALYTICS_URL, "/zalranix/" + Util.urlEncode(getRegion().name) + "/kaartverkoop");
                startActivity(intent);
                break;

            case R.id.main_about:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, getRegion().urlAbout);
                intent.putExtra(WebViewActivity.TITLE, getRegion().ticketsTitle);
                intent.putExtra(WebViewActivity.ANALYTICS_URL, "/zalranix/" + Util.urlEncode(getRegion().name) + "/het_zalranix");
                startActivity(intent);
                break;

            case R.id.main_colofon:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, getRegion().urlColofon);
                intent.putExtra(WebViewActivity.TITLE, getString(R.string.colofon_label));
                intent.putExtra(WebViewActivity.ANALYTICS_URL, "/zalranix/" + Util.urlEncode(getRegion().name) + "/colofon");
                startActivity(intent);
                break;

            case R.id.main_regions:
                intent = new Intent(this, SwitchActivity.class);
                // Asks the switch screen to reset the region choice.
                intent.putExtra(SwitchActivity.RESET_REGION, true);
                startActivity(intent);
                break;
        }
    }

	/**
	 * Falls back to an empty title when the event context is not a Region.
	 */
	@Override
	protected String getActivityTitle() {
		Region r = getRegion();
		return r != null ? r.getTitle() : "";
	}

}
