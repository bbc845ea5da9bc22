/*
 * Hands out a region's featured list as a Resource built on the region's own urlFeatured and
 * parsed by FeaturedParser; nothing is fetched until the caller loads it.
 */
package nl.zalranix.uit.services;

import java.util.List;

import nl.zalranix.uit.model.Featured;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.parsers.FeaturedParser;

public class FeaturedService {
	private static class SingletonHolder {
		public final static FeaturedService instance = new FeaturedService();
	}

	public static FeaturedService getInstance() {
		return SingletonHolder.instance;
	}

	private FeaturedService() {
	}

	public Resource<List<Featured>> getFeatured(Region region) {
		return new Resource<List<Featured>>(region.urlFeatured, new FeaturedParser());
	}
}
