/*
 * Lists all artists from the UitmarktService singleton in a ListView built in code, with fast
 * scroll. SectionedAdapter wraps the list and groups it by the first character of each artist's
 * sortName. Tapping an artist opens ArtistActivity, an EventListActivity subclass, with the event
 * filter the service builds for that artist.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.model.Artist;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.adapters.SectionedAdapter;

public class ArtistListActivity extends ContextActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker.trackPageView("/uitmarkt/artiesten");

		listView = new ListView(this);
		setContentView(listView);

		List<Artist> artists = UitmarktService.getInstance().getArtists();

		// ArrayAdapter shows each artist through its toString() in R.layout.list_item. With this
		// constructor, that layout's root must be a TextView.
		ArrayAdapter<Artist> artistAdapter = new ArrayAdapter<Artist>(this,
				R.layout.list_item, artists);

		// Only getSectionForItem is supplied here. Building the sections and giving section keys
		// to fast scroll are left to SectionedAdapter.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		SectionedAdapter sectionedAdapter = new SectionedAdapter(artistAdapter) {
			@Override
			public Object getSectionForItem(Object item) {
				return getFirstCharacter(((Artist) item).sortName);
			}
		};
		listView.setAdapter(sectionedAdapter);
		listView.setFastScrollEnabled(true);
		// A transparent cache colour hint keeps rows from drawing a solid colour behind them while
		// the list scrolls over the activity's background.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(getResources().getDrawable(R.drawable.listdivider));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.uitmarkt_artists);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Artist artist = (Artist) parent.getAdapter()
				.getItem(position);

		Intent i = new Intent(this, ArtistActivity.class);
		// TITLE and EVENT_FILTER are inherited from EventListActivity, so the target's base
		// handleIntent reads them. Its title becomes this screen's artists title.
		i.putExtra(ArtistActivity.TITLE, getActivityTitle());
		i.putExtra(ArtistActivity.EVENT_FILTER, UitmarktService.getInstance()
				.getEventFilter(artist));
		// Artist is passed as a Serializable extra to match getSerializableExtra in
		// ArtistActivity.
		i.putExtra(ArtistActivity.ARTIST, artist);
		startActivity(i);
	}
}
