/*
 * Builds the resource for a region's location list from the locations endpoint plus the region id,
 * parsed by LocationParser; the caller starts the load.
 */
package nl.zalranix.uit.services;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import nl.zalranix.uit.model.Location;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.parsers.LocationParser;

public class LocationService {
	private final static String LOCATIONS_URL = "http://api.uit-regio.example/locations?region=";

	private static class SingletonHolder {
		public final static LocationService instance = new LocationService();
	}

	public static LocationService getInstance() {
		return SingletonHolder.instance;
	}

	private LocationService() {
	}

	public Resource<List<Location>> getLocations(Region region) {
		try {
			// The base ends in 'region=', so only the integer id is appended and no encoding is
			// needed.
			return new Resource<List<Location>>(new URL(LOCATIONS_URL + region.id), new LocationParser());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
}
