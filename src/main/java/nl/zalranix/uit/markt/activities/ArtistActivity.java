/*
 * Shows the event list for one artist. The base list screen calls initListView during creation,
 * and this override adds the artist's name as a header above the events.
 */
package nl.zalranix.uit.markt.activities;

import android.view.LayoutInflater;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.markt.model.Artist;

public class ArtistActivity extends EventListActivity {
	public static final String ARTIST = ArtistActivity.class.getCanonicalName() + ".artist";
	private static final int header = R.layout.list_header;

	@Override
	protected void initListView() {
		super.initListView();

		// The Artist comes as a Serializable extra under ARTIST, which ArtistListActivity puts
		// there. If the extra is missing, the next line throws.
		Artist artist = (Artist) getIntent().getSerializableExtra(ARTIST);
		tracker.trackPageView("/uitmarkt/artiest/" + Util.urlEncode(artist.name));


		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		TextView headerView = (TextView) inflater.inflate(header, null);
		headerView.setText(artist.name);
		// initListView runs before the base class's handleIntent sets the adapter, so the header
		// is added before setAdapter, as older Android versions require.
		listView.addHeaderView(headerView);		
	}

}
