/*
 * Shows the events at one venue, taken as a Location parcelable from the intent under LOCATION. It
 * adds a header with the venue name, its address and a map button, a phone button, and one button
 * per venue URL. Each button first records a tracker event labelled with the slugified venue name,
 * then launches an ACTION_VIEW intent. A null address hides both the address and the map button,
 * and a null or empty phone hides the phone button.
 */
package nl.zalranix.uit.activities;

import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Location;
import nl.zalranix.uit.views.ViewUtils;

@SuppressWarnings("deprecation")
public class LocationActivity extends EventListActivity
{
	private final static int header = R.layout.location_header;

	/**
	 * Key built from the canonical class name plus ".location"; LocationListActivity puts the
	 * tapped Location under it.
	 */
	public final static String LOCATION = LocationActivity.class.getCanonicalName() + ".location";

	@Override
	protected void initListView()
	{
		super.initListView();

		final Location location = (Location)getIntent().getParcelableExtra(LOCATION);
		tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/locatie/" + Util.urlEncode(location.getName()));

		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		LinearLayout headerView = (LinearLayout)layoutInflater.inflate(header, null);

		TextView name = (TextView)headerView.findViewById(R.id.location_name);
		name.setText(location.getName());

		Address address = location.getAddress();

		Button showLocation = (Button)headerView.findViewById(R.id.location_show_map);
		TextView addressView = (TextView)headerView.findViewById(R.id.location_address);

		if (address == null)
		{
			showLocation.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
		}
		else
		{
			// The address shows as two lines: the first address line, then the postal code and
			// locality separated by a space.
			addressView.setText(address.getAddressLine(0) + "\n" +
				address.getPostalCode() + " " + address.getLocality());

			final String query;

			// Only hasLatitude decides whether coordinates are used. With them, the query reads
			// like "52.1,4.3 (Venue)"; without them, it joins the address line, postal code and
			// locality, with the venue name in parentheses.
			if (address.hasLatitude())
				query = String.format("%s,%s (%s)", address.getLatitude(), address.getLongitude(), location.getName());
			else
				query = String.format("%s, %s, %s (%s)", address.getAddressLine(0), address.getPostalCode(), address.getLocality(), location.getName());

			showLocation.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						tracker.trackEvent("event", "map", Util.slugify(location.getName()), -1);

						// The query is URI-encoded. The 0,0 point with q= asks the map app to
						// search the query, and z=14 sets the zoom.
						String uriString = "geo:0,0?z=14&q=%s";

						// The whole query, including the parentheses and commas, is encoded with
						// Uri.encode before it replaces %s, so it stays a single q= parameter.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(uriString, Uri.encode(query))));
						startActivity(intent);
					}
				});
		}

		Button phone = (Button)headerView.findViewById(R.id.location_phone);

		if (location.getPhone() == null || location.getPhone().equals(""))
			phone.setVisibility(View.GONE);
		else
		{
			phone.setText(location.getPhone());
			phone.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						tracker.trackEvent("event", "call", Util.slugify(location.getName()), -1);

						// Spaces and hyphens are removed before dialling. For example, "020 - 123
						// 45" becomes "02012345".
						String phoneNumber = location.getPhone().replaceAll("[\\s-]+", "");
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				});
		}

		// One button is added per URL, in list order, after the phone button. Each listener
		// captures its own final url.
		for (final String url : location.getUrls())
		{
			// With attachToRoot false, the button gets layout params from headerView but is not
			// added to it; addView on the next lines adds it.
			Button website = (Button)LayoutInflater.from(this).inflate(R.layout.url_button, headerView, false);
			website.setText(ViewUtils.getDisplayUrl(url));
			headerView.addView(website);

			website.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						tracker.trackEvent("event", "site", Util.slugify(location.getName()), -1);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
				});
		}

		listView.addHeaderView(headerView);
	}

	protected String getActivityTitle()
	{
		return getString(R.string.location_label);
	}
}
