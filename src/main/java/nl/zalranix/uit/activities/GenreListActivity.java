/*
 * Lists the genres of the current region and opens GenreActivity for the tapped one. onCreate uses
 * a bare ListView as the content, asks GenreService for a Resource of the region's genres, and
 * wraps it in GenreAdapter. Loading starts only after the click listener and styling are in place.
 * A tap passes three extras to GenreActivity: this screen's title, an events resource from
 * EventService for the region and genre, and the Genre itself.
 */
package nl.zalranix.uit.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Genre;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.services.GenreService;
import nl.zalranix.uit.services.Resource;
import nl.zalranix.uit.views.adapters.ResourceAdapter;

public class GenreListActivity extends RegionActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/genres");

		ListView listView = new ListView(this);
		setContentView(listView);

		// The service returns a Resource rather than a finished list; the adapter fills the list
		// from it once load() is called at the end of onCreate.
		Resource<List<Genre>> genres = GenreService.getInstance().getGenres(getRegion());

		GenreAdapter adapter = new GenreAdapter(this, genres);
		listView.setAdapter(adapter);
		// A transparent cache colour hint keeps the list clear while scrolling, so the divider and
		// background stay consistent.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(getResources().getDrawable(R.drawable.listdivider));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The item is read back through the adapter the ListView holds, so the position
				// maps to the same row the adapter drew.
				Genre genre = (Genre)parent.getAdapter().getItem(position);

				Intent intent = new Intent(GenreListActivity.this, GenreActivity.class);
				// The title sent is this screen's genres label, not the genre's own label; the
				// genre label appears in GenreActivity's header instead.
				intent.putExtra(GenreActivity.TITLE, getActivityTitle());
				intent.putExtra(GenreActivity.RESOURCE, EventService.getInstance().getEvents(getRegion(), genre));
				intent.putExtra(GenreActivity.GENRE, genre);
				startActivity(intent);
			}
		});
		
		adapter.load();
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.genres_label);
	}

	private class GenreAdapter extends ResourceAdapter<Genre>
	{
		private static final int item = R.layout.list_item;

		public GenreAdapter(Context context, Resource<List<Genre>> resource)
		{
			super(context, resource);
		}

		/**
		 * Reuses convertView when Android passes one; otherwise it builds an empty LinearLayout
		 * and inflates list_item into it with attachToRoot true. The inflated root then becomes
		 * child 0, and the cast at getChildAt(0) requires that root to be a TextView.
		 */
		public View getItemView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout view;

			if (convertView == null)
			{
				view = new LinearLayout(getContext());
				LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(item, view, true);
			}
			else
				view = (LinearLayout)convertView;

			Genre genre = getItem(position);

			TextView name = (TextView)view.getChildAt(0);
			name.setText(genre.getLabel());

			return view;
		}
	}
}
