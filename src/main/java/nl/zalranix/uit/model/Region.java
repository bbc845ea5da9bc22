package nl.zalranix.uit.model;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import nl.zalranix.uit.R;

/**
 * A region of the guide, as read by RegionParser.
 */
public class Region implements EventContext {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int color;
	public double lat;
	public double lon;

	public URL urlAbout;
	public URL urlTickets;
	public URL urlFeatured;
	public URL urlColofon;
	public boolean lastminute;

	public String hashtag;
	public String shareEventUrlPrefix;
	public String ticketsTitle;

	public String lmtsSearchStartTime;
	public boolean lmtsSearchUseFixedStartTime;
	public String lmtsUrlMoreInfo;
	public String lmtsBackgroundUrl;
	public String lmtsContent;

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public int getColor(Context context) {
		return color;
	}

	public int getVisualResource() {
		return R.drawable.region_visual;
	}

	/**
	 * Distance in meters from the region's centre to the given location.
	 */
	public float getDistanceTo(android.location.Location location) {
		float[] results = new float[1];
		android.location.Location.distanceBetween(lat, lon, location.getLatitude(), location.getLongitude(), results);
		return results[0];
	}

	/**
	 * The last minute header image, or null when the region has none.
	 */
	public Media.Image getLmtsBackgroundImage() {
		try {
			return new Media.Image(new URL(lmtsBackgroundUrl), null, null);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
