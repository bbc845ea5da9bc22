/*
 * Event list for one genre: reads the Genre from the intent, records a page view with the
 * URL-encoded label, and adds the label as a header above the list.
 */
package nl.zalranix.uit.markt.activities;

import android.view.LayoutInflater;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.markt.model.Genre;

public class GenreActivity extends EventListActivity {
    private static final int header = R.layout.list_header;
    /**
     * The intent key is prefixed with this class's canonical name; GenreListActivity and
     * FeaturedActivity put a Genre under it.
     */
    public static final String GENRE = GenreActivity.class.getCanonicalName() + ".genre";

    @Override
    protected void initListView() {
        super.initListView();
        // The extra is required: without it genre is null and the next line throws.
        Genre genre = (Genre) getIntent().getSerializableExtra(GENRE);
        tracker.trackPageView("/uitmarkt/genre/" + Util.urlEncode(genre.label));

        TextView headerView = (TextView) LayoutInflater.from(getBaseContext()).inflate(R.layout.list_header, null);
        headerView.setText(genre.label);
        listView.addHeaderView(headerView);
    }
}
