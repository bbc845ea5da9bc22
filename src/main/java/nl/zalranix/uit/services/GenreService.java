/*
 * Builds the resource for a region's genre list. The URL is the genres endpoint with the region id
 * appended, and the nested parser turns the texts of the XML's genre elements into Genre objects
 * in document order.
 */
package nl.zalranix.uit.services;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.model.Genre;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.parsers.AbstractParser;

public class GenreService {
	private final static String GENRES_URL = "http://api.uit-regio.example/genres?region=";

	private static class SingletonHolder {
		public final static GenreService instance = new GenreService();
	}

	public static GenreService getInstance() {
		return SingletonHolder.instance;
	}

	private GenreService() {
	}

	public Resource<List<Genre>> getGenres(Region region) {
		try {
			// Region id 7 requests genres?region=7; the base is a constant, so
			// MalformedURLException is only rethrown unchecked.
			return new Resource<List<Genre>>(new URL(GENRES_URL + region.id), new GenreParser());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads {@code <genres><genre>name</genre>...</genres>} into genres, in document order.
	 */
	private static class GenreParser extends AbstractParser<List<Genre>> {
		private static final long serialVersionUID = 1L;

		@Override
		public List<Genre> parse(Resource<List<Genre>>.ResourceTask task, InputStream in, long contentLength) {
			// A fresh list per parse, returned empty when no genre labels are found.
			List<Genre> genres = new ArrayList<Genre>();

			for (String label : getChildValues(getDomElement(in).getDocumentElement(), "genre")) {
				genres.add(new Genre(label));
			}

			return genres;
		}
	}
}
