/*
 * Gives the resource for the full region list: one fixed URL parsed by RegionParser, with no
 * region or paging arguments.
 */
package nl.zalranix.uit.services;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.parsers.RegionParser;

public class RegionService {
	private final static String REGIONS_URL = "http://api.uit-regio.example/regions";

	private static class SingletonHolder {
		public final static RegionService instance = new RegionService();
	}

	public static RegionService getInstance() {
		return SingletonHolder.instance;
	}

	private RegionService() {
	}

	public Resource<List<Region>> getRegions() {
		try {
			// A constant URL, so the MalformedURLException branch is rethrown unchecked rather
			// than declared.
			return new Resource<List<Region>>(new URL(REGIONS_URL), new RegionParser());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
}
