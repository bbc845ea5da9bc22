/*
 * Shows the details of one Parcelable Event passed in the intent: description, headline, times,
 * genre, image, stage and a sponsor banner. It wires buttons to open the stage on a map, share the
 * event, and toggle it as a favourite. The favourite state lives in starButton's selected flag. It
 * is mirrored on the action bar star item. Both the button and the menu item toggle the event
 * through updateStarredState. Price, phone, address and play-date views from the shared layout are
 * hidden.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.model.Event;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.HeadlineView;

public class EventActivity extends ContextActivity {
	private static final String SHARE_PREFIX_URL = "http://www.festival-portal.example/volledig-programma?programmaid=";
	public static final String EVENT = EventActivity.class.getCanonicalName()
			+ ".event";
	/**
	 * This format uses the device's default locale for day and month names and a 24-hour clock.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEEE d MMMM y HH:mm");
	private Event event;
	private Button starButton;
	private MenuItem starItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later method reads this field. A missing extra makes the page-view tracking below
		// throw.
		event = getIntent().getParcelableExtra(EVENT);

		tracker.trackPageView("/uitmarkt/voorstelling/"
				+ Util.urlEncode(event.getTitle().toString()) + "?id="
				+ Util.urlEncode("" + event.id));
		setContentView(R.layout.event);
		addSponsorBanner();
		updateFields();
	}

	/**
	 * The banner is appended as the last child of event_layout. It is full width, as tall as its
	 * content, and scaled with FIT_CENTER. The image is decoded from a file path that the service
	 * supplies.
	 */
	private void addSponsorBanner() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.event_layout);
		ImageView sponsorBanner = new ImageView(this);
		sponsorBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		sponsorBanner.setLayoutParams(params);

		sponsorBanner.setImageBitmap(BitmapFactory
				.decodeFile(UitmarktService.getInstance()
						.getSponsorBannerPath()));
		layout.addView(sponsorBanner);
	}

	private void updateFields() {
		TextView description = (TextView) findViewById(R.id.event_description);
		if (event.description != null) {
			// Wrapping the description in a div before Html.fromHtml treats it as a single HTML
			// fragment. LinkMovementMethod makes its links tappable.
			description.setText(Html.fromHtml("<div>" + event.description
					+ "</div>"));
			description.setMovementMethod(LinkMovementMethod.getInstance());
		}

		HeadlineView hv = (HeadlineView) findViewById(R.id.event_headline);
		hv.setHeadline(event);

		TextView start = (TextView) findViewById(R.id.event_time);
		String s = dateFormat.format(event.startDatetime);
		String e = dateFormat.format(event.endDatetime);

		// When start and end format to the same minute, the time shows once. For example, 20:00 to
		// 20:00 shows once, but 20:00 to 22:00 shows both, with the end on a new line.
		if (s.equals(e)) {
			start.setText(s);
		} else {
			start.setText(s + " -\n" + e);
		}

		TextView genre = (TextView) findViewById(R.id.event_maingenre);
		if (event.genre != null) {
			genre.setText(event.genre.label);
		} else {
			genre.setVisibility(View.GONE);
		}

		ImageView imageView = (ImageView) findViewById(R.id.event_image);
		if (event.image != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(event.image);
			imageView.setImageBitmap(bitmap);
		} else {
			// With no image path, the view gets a transparent drawable instead of any image set in
			// the layout.
			imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		findViewById(R.id.event_price_header).setVisibility(View.GONE);
		findViewById(R.id.event_price_sold_out).setVisibility(View.GONE);
		setupLocation();
		setupButtons();
	}

	private void setupLocation() {
		TextView location = (TextView) findViewById(R.id.event_location);
		location.setText(event.stage.getLabel());
		Button showLocation = (Button) findViewById(R.id.event_showlocation);
		TextView addressView = (TextView) findViewById(R.id.event_location_address);
		findViewById(R.id.event_phone).setVisibility(View.GONE);

		addressView.setVisibility(View.GONE);

		showLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.trackEvent("event", "map",
						Util.slugify("" + event.getTitle()), -1);

				Intent i = new Intent(EventActivity.this, MapViewActivity.class);
				i.putExtra(MapViewActivity.STAGE, event.stage);
				startActivity(i);
			}
		});
	}

	private void trackFavorite(boolean isFavorite) {
		if (isFavorite) {
			tracker.trackEvent("event", "favorite",
					Util.slugify("" + event.getTitle()), -1);
		} else {
			tracker.trackEvent("event", "unfavorite",
					Util.slugify("" + event.getTitle()), -1);
		}
	}

	private void setupButtons() {
		starButton = (Button) findViewById(R.id.star);
		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the inverse of the button's selected flag, and is then stored
				// on the event. The menu handler uses the same flag, so the two controls stay in
				// step.
				boolean newState = updateStarredState(!starButton.isSelected());
				event.setFavorite(newState);
				trackFavorite(newState);
			}
		});

		Button share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareEvent();
			}
		});

		findViewById(R.id.event_playdates).setVisibility(View.GONE);
	}

	private void shareEvent() {
		tracker.trackEvent("event", "share",
				Util.slugify("" + event.getTitle()), -1);
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, event.getTitle().toString());
		// The shared text is the fixed prefix with the event id appended. The subject is the event
		// title.
		i.putExtra(Intent.EXTRA_TEXT, SHARE_PREFIX_URL
				+ event.id);
		// createChooser always asks the user to pick an app, even when a default exists for
		// text/plain.
		startActivity(Intent.createChooser(i, "Evenement delen via"));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.event, menu);

		// starItem must be set before updateStarredState runs, because that method sets its icon.
		// The star state is only synced once the menu exists.
		starItem = menu.findItem(R.id.star);

		updateStarredState(event.isFavorite());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			shareEvent();
			break;
		case R.id.star:
			boolean newState = updateStarredState(!starButton.isSelected());
			event.setFavorite(newState);
			trackFavorite(newState);
			break;
		// Unhandled items go to the superclass, and only handled ones return true here.
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets both starButton and starItem and returns its argument, so callers can toggle and store
	 * in one expression. It needs setupButtons and onCreateOptionsMenu to have run first.
	 */
	private boolean updateStarredState(boolean starred) {

		starButton.setSelected(starred);
		if (starred) {
			starItem.setIcon(R.drawable.ic_menu_star_selected);
		} else {
			starItem.setIcon(R.drawable.ic_menu_star);
		}

		return starred;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.event_label);
	}

}
