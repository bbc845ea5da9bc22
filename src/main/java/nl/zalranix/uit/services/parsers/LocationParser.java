/*
 * Reads an XML document of locations into a sorted list of Location objects. parse builds the DOM
 * through getDomElement, walks the element children of the first locations element and hands each
 * location element to parseLocation. parseLocation takes the Dutch (nl_NL) texts, then the address
 * through parseAddress and parseStreet, then the URLs. Locations without a Dutch name or sortname,
 * and locations whose parsing throws, are left out of the result.
 */
package nl.zalranix.uit.services.parsers;

import android.location.Address;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nl.zalranix.uit.model.Location;
import nl.zalranix.uit.services.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocationParser extends AbstractParser<List<Location>> {
	
	@Override
	public List<Location> parse(Resource<List<Location>>.ResourceTask task, InputStream in, long contentSize) {
		Document doc = getDomElement(in);
		
		List<Location> locations = new ArrayList<Location>();
		
		// Only direct children of the first locations element are visited; location elements
		// nested deeper are not.
		NodeList locationsList = doc.getElementsByTagName("locations").item(0).getChildNodes();
		
		for (int i = 0; i < locationsList.getLength(); i++) {
			// Text between the elements, such as indentation, is skipped.
			if (!(locationsList.item(i) instanceof Element)) {
				continue;
			}
			Element el = (Element) locationsList.item(i);
			
			if (el.getNodeName().equals("location")) {
				// An exception while reading one location drops only that entry, and the loop goes
				// on with the next one.
				try {
					Location location = parseLocation(el);
					
					if (location != null) {
						locations.add(location);
					}
				} catch (Exception ex) {
				}
			}
		}
		
		// Sorted in the natural order that the Location class defines.
		Collections.sort(locations);
		
		return locations;
	}
	
	protected Location parseLocation(Element locationSourceNode) {
		String cidn = getChildValue(locationSourceNode, "cidn");
		String name = null;
		String sortname = null;
		String type = getChildValue(locationSourceNode, "type");
		String shortDescription = null;
		String description = null;
		String telephone = getChildValue(locationSourceNode, "telephone");
		
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList languageNodes = locationSourceNode.getElementsByTagName("language");
		
		for (int i=0; i<languageNodes.getLength(); i++) {
			Element languageNode = (Element)languageNodes.item(i);
			
			// Blocks in other locales are ignored, and when several nl_NL blocks exist the values
			// of the last one win.
			if (languageNode.getAttribute("locale").equals("nl_NL")) {
				name = getChildValue(languageNode, "name");
				sortname = getChildValue(languageNode, "sortname");
				shortDescription = getChildValue(languageNode, "short-description");
				description = getChildValue(languageNode, "description");
			}
		}
		
		// Both a non-empty Dutch name and a non-empty sortname are required, or the location is
		// skipped.
		if (name == null || name.equals("") || sortname == null || sortname.equals(""))
			return null;
		
		Address address = parseAddress(locationSourceNode);
		
		ArrayList<String> urls = new ArrayList<String>();
		
		for (String url : getChildValues(locationSourceNode, "url")) {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			
			urls.add(url);
		}
		
		return new Location(cidn, name, sortname, type, shortDescription, description, telephone, urls, address);
	}
	
	private Address parseAddress(Element locationSourceNode) {
		Address address = new Address(Locale.getDefault());
		
		// If latitude fails to parse, neither coordinate is set; if only longitude fails, the
		// parsed latitude is dropped too, since both setters come after the parsing.
		try {
			double latitude = Double.parseDouble(getChildValue(locationSourceNode, "latitude"));
			double longitude = Double.parseDouble(getChildValue(locationSourceNode, "longitude"));
			
			address.setLatitude(latitude);
			address.setLongitude(longitude);
		} catch (NumberFormatException ex) {
		}
		
		address.setPostalCode(getChildValue(locationSourceNode, "postal-code"));		
		address.setAddressLine(0, parseStreet(locationSourceNode));
		address.setLocality(getChildValue(locationSourceNode, "city"));		
		
		return address;
	}
	
	private String parseStreet(Element locationSourceNode) {
		Element street = getChild(locationSourceNode, "street");
		String name = getChildValue(street, "name");
		String number = getChildValue(street, "number");
		String addition = getChildValue(street, "addition");
		
		// Name and number are joined by a space and the addition follows with no space, e.g.
		// Kerkstraat, 12 and A give Kerkstraat 12A.
		String result = name + " " + number;
		
		if (addition != null && !addition.equals(""))
			result += addition;
		
		return result;
	}
}
