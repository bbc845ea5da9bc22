/*
 * Feeds hand-built XML, given as UTF-8 streams, to EventParser, FeaturedParser, LocationParser and
 * RegionParser, then checks the model objects they return. Event tests first call parseSegment to
 * get the paging attributes, then call parse on the segment's data element; the other parsers take
 * the whole stream in one call. The cases cover cutting by a maximum date, media falling back to
 * the location, price tags that are dropped or sorted, malformed image URLs, missing names, web
 * addresses without a scheme, and optional region parts.
 */
package nl.zalranix.uit.services.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.model.Featured;
import nl.zalranix.uit.model.Location;
import nl.zalranix.uit.model.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	private static InputStream in(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds one event whose location has street Dam, number 12, addition b, and an image URL
	 * containing a space. Start and end are the same time, the title is T plus the id and the head
	 * genre is Pop. The media argument goes into the event's own media; extra is appended after
	 * the categories.
	 */
	private static String event(String id, String start, String media, String extra) {
		return "<event eventcidn=\"" + id + "\"><location><address><physical><street number=\"12\" addition=\"b\">Dam</street>"
				+ "</physical></address><contactinfo/><media><medium type=\"afbeelding\"><hlink>http://img.example/dam plein.png</hlink>"
				+ "</medium></media></location><medewerkers/><calendar><startdatetime>" + start + "</startdatetime><enddatetime>"
				+ start + "</enddatetime></calendar><eventdetail><title>T" + id + "</title><media>" + media + "</media></eventdetail>"
				+ "<eventcategories><genres><genre><headgenre>Pop</headgenre></genre></genres></eventcategories>" + extra + "</event>";
	}

	/**
	 * Uses fixed paging attributes (start 20, rows 10, numfound 57), which the first test reads
	 * back.
	 */
	private static String events(String... events) {
		return "<response><events start=\"20\" rows=\"10\" numfound=\"57\">" + String.join("", events) + "</events></response>";
	}

	/** Paging comes from the events node; maxDate stops at the first event not before it, or without a start, and the total becomes the events kept. */
	@Test
	public void eventPagingAndMaxDateCut() throws Exception {
		// The third event starts before the second, so the list is not in start order and the cut
		// below must stop rather than filter.
		String xml = events(event("1", "2030-05-01T10:00:00Z", "", ""), event("2", "2030-05-02T10:00:00Z", "", ""),
				event("3", "2030-05-01T09:00:00Z", "", ""));

		// Without a maximum date all three events are kept and the paging passes through: start 20
		// as getStart, rows 10 as getOffset, numfound 57 as getTotal.
		EventParser all = new EventParser();
		SegmentParser.Segment<Event> segment = all.parseSegment(in(xml));
		assertEquals(3, all.parse(segment.getDataElement()).size());
		assertEquals(20, segment.getStart());
		assertEquals(10, segment.getOffset());
		assertEquals(57, segment.getTotal());

		// Cutting at May 2, 10:00 UTC: event 1 is kept, and event 2 is not before the cut, so
		// parsing stops there. Event 3, though earlier, is never reached, and the total drops from
		// 57 to the 1 kept.
		EventParser cut = new EventParser(Date.from(Instant.parse("2030-05-02T10:00:00Z")));
		segment = cut.parseSegment(in(xml));
		List<Event> kept = cut.parse(segment.getDataElement());
		assertEquals(1, kept.size());
		assertEquals("1", kept.get(0).getId());
		assertEquals(Date.from(Instant.parse("2030-05-01T10:00:00Z")), kept.get(0).getStartDatetime());
		assertEquals(1, segment.getTotal());

		// An event with an empty start stops parsing the same way, leaving only event 1.
		segment = cut.parseSegment(in(events(event("1", "2030-05-01T10:00:00Z", "", ""), event("2", "", "", ""))));
		assertEquals(1, cut.parse(segment.getDataElement()).size());
	}

	/** Media fall back to the location's, price tags without information are dropped, the rest sorted. */
	@Test
	public void eventOptionalParts() throws Exception {
		// The three tags are Regulier from 15 to 20, Leeg with only an empty info element, and CJP
		// with a lower price of 7.50 and no upper.
		String prices = "<pricetags><pricetag><name>Regulier</name><lower>15</lower><upper>20</upper></pricetag>"
				+ "<pricetag><name>Leeg</name><info/></pricetag><pricetag><name>CJP</name><lower>7.50</lower></pricetag></pricetags>";
		String own = "<medium type=\"afbeelding\"><hlink>http://img.example/own.png</hlink></medium>";
		// Event 1 has its own image and a sold out status but no price tags. Event 2 has no own
		// media and gets the three tags.
		String xml = events(event("1", "2030-05-01T10:00:00Z", own, "<status>sold out</status>"),
				event("2", "2030-05-01T11:00:00Z", "", prices));

		EventParser parser = new EventParser();
		List<Event> events = parser.parse(parser.parseSegment(in(xml)).getDataElement());
		assertEquals("http://img.example/own.png", events.get(0).getImage().getSource().toString());
		assertTrue(events.get(0).isSoldOut());
		// When there is no pricetags element, the result is an empty list, not null.
		assertTrue(events.get(0).getPriceInfo().isEmpty());

		Event second = events.get(1);
		// Without its own media the event takes the location's image, with the space in the URL
		// encoded as %20.
		assertEquals("http://img.example/dam%20plein.png", second.getImage().getSource().toString());
		assertFalse(second.isSoldOut());
		// The address line joins the street, a space, the number and the addition: Dam 12b.
		assertEquals("Dam 12b", second.getLocation().getAddress().getAddressLine(0));
		// Of the three tags, Leeg is dropped and the sort puts CJP first. Its label shows the euro
		// sign and 7.50 written with a comma.
		assertEquals(2, second.getPriceInfo().size());
		assertEquals("CJP: \u20ac 7,50", second.getPriceInfo().get(0).getPriceLabel(RuntimeEnvironment.getApplication()));
	}

	/** A featured item whose image URL is malformed is skipped, the others kept. */
	@Test
	public void featuredSkipsMalformedItem() throws Exception {
		// The first item's image is not a URL, and the second's contains a space.
		String xml = "<featured><event productioncidn=\"p1\"><featuredetail><title>A</title><image>kapot</image></featuredetail></event>"
				+ "<event productioncidn=\"p2\"><featuredetail><title>B</title><image>http://img.example/b c.png</image>"
				+ "</featuredetail></event></featured>";

		List<Featured> featured = new FeaturedParser().parse(null, in(xml), 0);
		assertEquals(1, featured.size());
		assertEquals("p2", featured.get(0).getId());
		assertEquals("http://img.example/b%20c.png", featured.get(0).getImage().getSource().toString());
	}

	/** Locations without an nl_NL name are dropped, the rest sorted by sort name, web addresses given a scheme; indentation is skipped. */
	@Test
	public void locationsNamedSortedAndLinked() throws Exception {
		// Location 1 has an nl_NL name and a web address without a scheme, location 2 has only an
		// en_GB name, and location 3 has sort name Melkweg and an https address.
		String xml = "<locations><location><cidn>1</cidn><language locale=\"nl_NL\"><name>Paradiso</name><sortname>Paradiso</sortname>"
				+ "</language><url>www.paradiso.nl</url><street><name>Weteringschans</name><number>6</number><addition>A</addition>"
				+ "</street></location><location><cidn>2</cidn><language locale=\"en_GB\"><name>Hall</name><sortname>Hall</sortname>"
				+ "</language><street/></location><location><cidn>3</cidn><language locale=\"nl_NL\"><name>De Melkweg</name>"
				+ "<sortname>Melkweg</sortname></language><url>https://melkweg.nl</url><street/></location></locations>";

		// Whitespace before each location element must not change the count.
		assertEquals(2, new LocationParser().parse(null, in(xml.replace("<location>", "\n  <location>")), 0).size());
		List<Location> locations = new LocationParser().parse(null, in(xml), 0);
		assertEquals(2, locations.size());
		// Sorting by sort name puts Melkweg before Paradiso, although its name is De Melkweg.
		assertEquals("3", locations.get(0).getCidn());
		assertEquals("https://melkweg.nl", locations.get(0).getUrls().get(0));
		assertEquals("http://www.paradiso.nl", locations.get(1).getUrls().get(0));
		assertEquals("Weteringschans 6A", locations.get(1).getAddress().getAddressLine(0));
	}

	/** Regions in document order; lmts is optional and last minute is on only for "on". */
	@Test
	public void regionsWithAndWithoutLmts() throws Exception {
		// These URL attributes are shared by both regions.
		String urls = " url-about=\"http://a.example/\" url-tickets=\"http://t.example/\" url-featured=\"http://f.example/\""
				+ " url-colofon=\"http://c.example/\"";
		// Utrecht has lastminute on and an lmts element whose fixed start time is TRUE. Amsterdam
		// has lastminute yes and no lmts.
		String xml = "<regions><region id=\"7\" name=\"Utrecht\" color=\"#FF0000\" lat=\"52.09\" long=\"5.12\" lastminute=\"on\"" + urls
				+ "><lmts search-start-time=\"18:00\" search-use-fixed-start-time=\"TRUE\">Vanaf 18 uur</lmts></region>"
				+ "<region id=\"1\" name=\"Amsterdam\" color=\"#00FF00\" lat=\"52.37\" long=\"4.89\" lastminute=\"yes\"" + urls
				+ "/></regions>";

		List<Region> regions = new RegionParser().parse(null, in(xml), 0);
		assertEquals(2, regions.size());
		Region utrecht = regions.get(0);
		assertEquals(7, utrecht.id);
		// The colour #FF0000 parses to Color.RED, and the long attribute fills lon.
		assertEquals(Color.RED, utrecht.color);
		assertEquals(5.12, utrecht.lon, 0);
		assertTrue(utrecht.lastminute);
		assertTrue(utrecht.lmtsSearchUseFixedStartTime);
		assertEquals("Vanaf 18 uur", utrecht.lmtsContent);

		Region amsterdam = regions.get(1);
		// Because yes is not on, last minute stays off.
		assertFalse(amsterdam.lastminute);
		assertNull(amsterdam.lmtsContent);
		assertEquals("http://f.example/", amsterdam.urlFeatured.toString());
	}
}
