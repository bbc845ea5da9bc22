/*
 * Reads an XML list of regions into Region objects, one per region element in document order. Each
 * element's attributes are copied into the Region's fields, converted to int, color, double, URL
 * or boolean where needed. An optional lmts child fills the fields for that feature. Any attribute
 * that fails to convert throws out of parse, so no list is returned.
 */
package nl.zalranix.uit.services.parsers;

import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegionParser extends AbstractParser<List<Region>> {

	@Override
	public List<Region> parse(Resource<List<Region>>.ResourceTask task,
			InputStream in,
			long contentSize) throws IOException {
		
		List<Region> regionList = new ArrayList<Region>();
		Document dom = getDomElement(in);
		// Region elements are found at any depth in the document.
		NodeList regionNodes = dom.getElementsByTagName("region");
		
		for (int i = 0; i < regionNodes.getLength(); i++) {
			Element e = (Element) regionNodes.item(i);
			Region region = new Region();
			
			region.name = e.getAttribute("name");
			// A missing attribute reads as the empty string, on which parseInt, parseDouble,
			// parseColor and the URL constructor all throw.
			region.id = Integer.parseInt(e.getAttribute("id"));
			region.color = Color.parseColor(e.getAttribute("color"));
			region.lat = Double.parseDouble(e.getAttribute("lat"));
			region.lon = Double.parseDouble(e.getAttribute("long"));
			
			region.urlAbout = new URL(e.getAttribute("url-about"));
			region.urlTickets = new URL(e.getAttribute("url-tickets"));
			region.urlFeatured = new URL(e.getAttribute("url-featured"));
			region.urlColofon = new URL(e.getAttribute("url-colofon"));
			// True only for the exact value on.
			region.lastminute = e.getAttribute("lastminute").equals("on");
			
			region.hashtag = e.getAttribute("hashtag");
			region.shareEventUrlPrefix = e.getAttribute("share-event-url-prefix");
			region.ticketsTitle = e.getAttribute("tickets-title");
			
			NodeList lmtsNodes = e.getElementsByTagName("lmts");
			
			// Only the first lmts element is read; Boolean.parseBoolean gives true only for true
			// in any letter case.
			if (lmtsNodes.getLength() > 0) {
				Element lmts = (Element) lmtsNodes.item(0);
				region.lmtsSearchStartTime = lmts.getAttribute("search-start-time");
				region.lmtsSearchUseFixedStartTime = Boolean.parseBoolean(lmts.getAttribute("search-use-fixed-start-time"));
				region.lmtsUrlMoreInfo = lmts.getAttribute("url-more-info");
				region.lmtsBackgroundUrl = lmts.getAttribute("background-retina");
				region.lmtsContent = getElementValue(lmts);
			}
			
			regionList.add(region);
		}
		
		return regionList;
	}

}
