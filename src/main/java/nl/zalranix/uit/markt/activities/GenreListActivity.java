/*
 * Lists every genre from UitmarktService in a ListView built in code. Tapping a genre opens
 * GenreActivity with this screen's title, the genre's event filter and the genre itself as extras.
 * ArrayAdapter renders each Genre through its toString in the list_item layout.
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
import nl.zalranix.uit.markt.model.Genre;
import nl.zalranix.uit.services.UitmarktService;

public class GenreListActivity extends ContextActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.trackPageView("/uitmarkt/genres");

        listView = new ListView(this);
        setContentView(listView);

        List<Genre> genres = UitmarktService.getInstance().getGenres();
        ArrayAdapter<Genre> genreAdapter = new ArrayAdapter<Genre>(this, R.layout.list_item, genres);
        listView.setAdapter(genreAdapter);
        listView.setFastScrollEnabled(true);
        // A transparent cache color hint lets the list's background show while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(getResources().getDrawable(R.drawable.listdivider));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.genre_label);
    }

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// No header views are added to this list, so position indexes the adapter's genres
		// directly.
		Genre genre = (Genre) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, GenreActivity.class);
		// TITLE is reached through GenreActivity but is not declared there, so it comes from a
		// parent class.
		intent.putExtra(GenreActivity.TITLE, getActivityTitle());
		intent.putExtra(GenreActivity.EVENT_FILTER, UitmarktService.getInstance().getEventFilter(genre));
		intent.putExtra(GenreActivity.GENRE, genre);
		startActivity(intent);
	}
}
