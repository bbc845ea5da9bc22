package nl.zalranix.uit.markt.model;

import android.location.Location;

import java.io.Serializable;

/**
 * An area of the festival holding stages. Zones are equal by name and ordered by the distance
 * set with setDistanceToCurrent, nearest first.
 */
public class Zone implements Serializable, Comparable<Zone> {
	private static final long serialVersionUID = 1L;

	public String name;
	public double lat;
	public double lng;
	public float mapZoom;
	public String mapOffset;

	private float distance;

	public Zone(String name, double lat, double lng, float mapZoom, String mapOffset) {
		this.name = name;
		this.lat = lat;
		this.lng = lng;
		this.mapZoom = mapZoom;
		this.mapOffset = mapOffset;
	}

	/**
	 * Distance in meters from the zone to the given location.
	 */
	public void setDistanceToCurrent(Location location) {
		float[] results = new float[1];
		Location.distanceBetween(lat, lng, location.getLatitude(), location.getLongitude(), results);
		distance = results[0];
	}

	@Override
	public int compareTo(Zone another) {
		return Float.compare(distance, another.distance);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Zone && name.equals(((Zone) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
