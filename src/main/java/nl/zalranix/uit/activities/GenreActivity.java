/*
 * Shows the event list for one genre. After the inherited list setup, it reads the Genre passed
 * under GENRE, records a page view built from the URL-encoded context title and genre label, and
 * adds a header row holding that label above the list.
 */
package nl.zalranix.uit.activities;

import android.view.LayoutInflater;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Genre;

public class GenreActivity extends EventListActivity
{
	private final static int header = R.layout.list_header;

	/**
	 * Extra key made from this class's canonical name plus ".genre". GenreListActivity puts the
	 * tapped Genre under this key.
	 */
	public final static String GENRE = GenreActivity.class.getCanonicalName()
	+ ".genre";

	@Override
	protected void initListView()
	{
		super.initListView();

		Genre genre = (Genre)getIntent().getSerializableExtra(GENRE);
		tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/genre/" + Util.urlEncode(genre.getLabel()));

		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		// Inflated with no parent, so the root of list_header must be a TextView for this cast to
		// succeed.
		TextView headerView = (TextView)layoutInflater.inflate(header, null);
		headerView.setText(genre.getLabel());
		listView.addHeaderView(headerView);
	}
	
	protected String getActivityTitle()
	{
		return getString(R.string.genre_label);
	}
}
