package nl.zalranix.uit.markt;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import nl.zalranix.uit.markt.model.Artist;

import org.junit.Test;

public class FestivalRulesTest {

	/** Artists sort by name regardless of case (ArtistListActivity's sections); the same name twice is kept. */
	@Test
	public void artistOrder() {
		List<String> names = new ArrayList<String>();
		for (Artist artist : new TreeSet<Artist>(Arrays.asList(new Artist(1, "bram", null), new Artist(2, "Anna", null), new Artist(3, "Bram", null)))) {
			names.add(artist.name + artist.id);
		}
		assertEquals(Arrays.asList("Anna2", "bram1", "Bram3"), names);
	}
}
