package nl.zalranix.uit.services.parsers;

import android.location.Address;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.zalranix.uit.model.Artist;
import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.model.Genre;
import nl.zalranix.uit.model.Location;
import nl.zalranix.uit.model.Media;
import nl.zalranix.uit.model.PriceInfo;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.services.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses event listing XML into Event objects. When a max date is given, parsing stops at the
 * first event that does not start before it.
 */
public class EventParser extends AbstractListParser<Event> {
    /**
     * The max date of events in the list
     */
    private Date maxDate;

    /**
     * -1 until parse stops early. After that it holds the number of events kept, which replaces
     * numfound as the segment total for this instance.
     */
    private int totalEvents = -1;

    /**
     * Create a parser that searches all events
     */
    public EventParser() {
    }

    /**
     * Create a parser that searches for events until {@code date}
     * @param date The max date of the events
     */
    public EventParser(Date date) {
        maxDate = date;
    }

	@Override
	public Segment<Event> parseSegment(InputStream is) throws Exception {
		Document doc = getDomElement(is);
		final Element segmentNode = getRootNode(doc);
		
		return new SegmentParser.Segment<Event>() {
			@Override
			public int getOffset() {
				return Integer.parseInt(segmentNode.getAttribute("rows"));
			}
			
			@Override
			public int getStart() {
				return Integer.parseInt(segmentNode.getAttribute("start"));
			}
			
			@Override
			public int getTotal() {
			    // Once a cut-off has happened, the total reports the events kept rather than the
			    // server's numfound.
			    if(totalEvents == -1) {
			        return Integer.parseInt(segmentNode.getAttribute("numfound"));
			    }

			    return totalEvents;
			}
			
			@Override
			public Element getDataElement() {
				return segmentNode;
			}
		};
	}

    @Override
    public List<Event> parse(Resource<List<Event>>.ResourceTask asyncTask, InputStream input, long size) {
        // Starts from the document element, so every "event" descendant in the document is
        // included.
        return parse(getDomElement(input).getDocumentElement());
    }

    @Override
    public Element getRootNode(Document document) {
    	// Segment data lives in the "events" child of the document element.
    	return getChild(document.getDocumentElement(), "events");
    }

    /**
     * Parse the rootNode into as many Event objects as possible.
     *
     * @param rootNode The content node.
     * @return A list of Event Objects that were in the xml.
     */
    @Override
    public List<Event> parse(Element rootNode) {
        List<Event> events = new ArrayList<Event>();
        NodeList eventNodes = rootNode.getElementsByTagName("event");

        for(int i = 0; i < eventNodes.getLength(); i++) {
            Element el = (Element)eventNodes.item(i);
            Event event = buildEvent(el);

            // buildEvent returns null only when maxDate is set and the event does not start before
            // it. Every later event is dropped, even one that starts earlier.
            if(event == null) {
                // we have reached the end
                totalEvents = events.size();
                break;
            }

            events.add(event);
        }

        return events;
    }

    /**
     * Parse the Artist in the xml and builds a Artist object.
     *
     * @param el The Artist xml node.
     * @return The Artist object
     */
    private Artist buildArtist(Element el) {
        NodeList children = el.getChildNodes();

        String name = "";
        String extra_info = "";
        for(int i = 0; i < children.getLength(); i++) {
            Element c = (Element)children.item(i);

            // "Detail(s)" supplies the extra info and "gezelschappen" the name. If several
            // children match, the last one wins.
            if(c.getAttribute("position").equals("Detail(s)")) {
                extra_info = c.getAttribute("lastName").trim();
            }
            else if(c.getAttribute("position").equals("gezelschappen")) {
                name = c.getAttribute("lastName").trim();
            }
        }

        // Returns null when neither value is present.
        if(name.equals("") && extra_info.equals("")) {
            return null;
        }

        return new Artist(name, extra_info);
    }

    /**
     * Parse the Location in the xml and builds a Location object.
     *
     * @param l The Location xml node.
     * @return The Location object
     */
    private Location buildLocation(Element l) {
        Address address = new Address(Locale.getDefault());

        Element physical = getChild(getChild(l, "address"), "physical");
        Element street = getChild(physical, "street");
        // The street text, a space, then the number and the addition with no separator; e.g.
        // "<street> 12" and "b" gives "<street> 12b".
        String line = getElementValue(street) + " " + street.getAttribute("number") + street.getAttribute("addition");
        address.setAddressLine(0, line.trim());
        address.setPostalCode(getChildValue(physical, "zipcode"));
        address.setLocality(getChildValue(physical, "city"));
        Element geocode = getChild(physical, "geocode");

        if(geocode != null) {
            DecimalFormat df = new DecimalFormat();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // The decimal point is fixed to '.' whatever the device locale, so "52.37" parses as
            // 52.37 even where ',' is the default separator.
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(' ');
            df.setDecimalFormatSymbols(symbols);

            try {
                address.setLatitude(df.parse(getChildValue(geocode, "latitude")).doubleValue());
                address.setLongitude(df.parse(getChildValue(geocode, "longitude")).doubleValue());
            } catch (ParseException e) {
            }

            // A latitude below 50 is treated as unusable, and both coordinates are cleared.
            if(address.hasLatitude() && address.getLatitude() < 50) {
                address.clearLatitude();
                address.clearLongitude();
            }
        }

        String phone = getElementValue(getChild(getChild(l, "contactinfo"), "overall"));
        address.setPhone(phone);

        // Without a street line the location gets no address, so its phone and coordinates are
        // dropped too.
        if(line.trim().equals("")) {
            address = null;
        }

        return new Location(
                l.getAttribute("locationcidn"),
                getChildValue(l, "title"),
                getChildValue(l, "sortname"),
                getChildValue(l, "type"),
                getChildValue(l, "shortdescription"),
                getChildValue(l, "longdescription"),
                null,
                new ArrayList<String>(getChildValues(l, "url")),
                address);
    }

    /**
     * Parse the Image in the xml and builds a Image object.
     *
     * @param image The Image xml node.
     * @return The Image object
     */
    private Media.Image buildImage(Element image) {
        Media.Image result = null;
        try {
            // Spaces are encoded as %20 before building the URL. A malformed URL gives a null
            // image.
            String url = getChildValue(image, "hlink").replaceAll(" ", "%20");
            result = new Media.Image(
                    new URL(url),
                    getChildValue(image, "title"),
                    getChildValue(image, "description"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parse the Media in the xml and builds a Media object.
     *
     * @param media The Media xml node.
     * @return The Media object
     */
    private Media buildMedia(Element media) {
        Media result = null;
        // Only "afbeelding" media become objects. Other types return null, which buildMediaList
        // leaves out.
        if(media.getAttribute("type").equals("afbeelding")) {
            result = buildImage(media);
        }

        return result;
    }

    /**
     * Parse the media list in the xml and builds the Media objects.
     *
     * @param information The information node in the xml.
     * @return The list of Media objects
     */
    private List<Media> buildMediaList(Element information) {
        NodeList mediaList = getChild(information, "media").getChildNodes();

        List<Media> list = new ArrayList<Media>();
        // The list gets one entry per image; unsupported media types and bad links are left out.
        for(int i = 0; i < mediaList.getLength(); i++) {
            Media media = buildMedia((Element)mediaList.item(i));
            if(media != null) {
                list.add(media);
            }
        }

        return list;
    }

    /**
     * Parse the PriceInfo in the xml and builds the PriceInfo objects.
     *
     * @param element The PriceInfo xml node.
     * @return The sorted list of PriceInfo objects
     */
    private List<PriceInfo> buildPriceInfo(Element element) {
        List<PriceInfo> priceInfoList = new ArrayList<PriceInfo>();
        if(element != null) {
            NodeList tags = element.getElementsByTagName("pricetag");

            for(int i = 0; i < tags.getLength(); i++) {
                Element el = (Element)tags.item(i);

                String tagType = getValue(el, "name");

                DecimalFormat df = new DecimalFormat();
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(' ');
                df.setDecimalFormatSymbols(symbols);

                Double lower = null;
                Double upper = null;

                // A missing or unparseable bound stays null.
                try {
                    lower = df.parse(getValue(el, "lower")).doubleValue();
                } catch (ParseException e1) {}

                try {
                    upper = df.parse(getValue(el, "upper")).doubleValue();
                } catch (ParseException e1) {}

                String info = getValue(el, "info");
                String ticket = getValue(el, "ticketInfo");
                String phone = getValue(el, "contact-number");
                PriceInfo priceInfo = new PriceInfo(lower, upper, info, ticket, phone, tagType);
                // Tags with no information are dropped. The rest are sorted by PriceInfo's natural
                // order.
                if(priceInfo.hasAnyInfo()) {
                    priceInfoList.add(priceInfo);
                }
            }
        }

        Collections.sort(priceInfoList);

        return priceInfoList;
    }

    /**
     * Parse the Event in the xml and builds a Event object.
     *
     * @param el The Event xml node.
     * @return The Event object
     */
    private Event buildEvent(Element el) {
        // basic info
        String id = el.getAttribute("eventcidn");
        String productionCidn = el.getAttribute("productioncidn");
        Location location = buildLocation(getChild(el, "location"));
        Artist artist = buildArtist(getChild(el, "medewerkers"));

        // calendar information
        Element calendar = getChild(el, "calendar");

        Date start = null;
        Date end = null;

        // setup formatter
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The trailing 'Z' is matched as literal text, so the zone has to be set to GMT
        // explicitly.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        // If the start fails to parse, the end is not attempted and both stay null.
        try {
        	start = formatter.parse(getElementValue(getChild(calendar, "startdatetime")));
            end = formatter.parse(getElementValue(getChild(calendar, "enddatetime")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Event event = null;

        // An event starting exactly at maxDate does not pass, because before() is strict. Nor
        // does one without a start.
        if(maxDate == null || start != null && start.before(maxDate)) {
            // more information
            Element information = getChild(el, "eventdetail");
            String name = getElementValue(getChild(information, "title")).trim();
            String shortDescription = getChildValue(information, "shortdescription").trim();
            String longDescription = getChildValue(information, "longdescription").trim();
            String notes = getChildValue(information, "notes").trim();

            // Notes are appended to the long description on a new line.
            if (!notes.equals("")) {
                longDescription += "\n" + notes; 
            }

            List<Media> mediaList = buildMediaList(information);
            if(mediaList.size() == 0) {
                // fall back to the media of the location
                mediaList = buildMediaList(getChild(el, "location"));
            }

            // categories
            Element categories = getChild(el, "eventcategories");
            Element genre = getChild(getChild(categories, "genres"), "genre");
            Genre mainGenre = new Genre(getChildValue(genre, "headgenre"));
            String subGenreString = getChildValue(genre, "subgenre");
            Genre subGenre = subGenreString == null ? null : new Genre(subGenreString);

            List<PriceInfo> priceInfo = buildPriceInfo(getChild(el, "pricetags"));
            // Only the exact text "sold out" marks the event as sold out.
            boolean soldout = getChildValue(el, "status").equals("sold out");
            String eventType = el.getAttribute("eventtype");

            event = new Event(
                    id,
                    productionCidn,
                    name,
                    eventType,
                    artist,
                    location,
                    start,
                    end,
                    mediaList,
                    shortDescription,
                    longDescription,
                    mainGenre,
                    subGenre,
                    priceInfo,
                    soldout,
                    EventService.getInstance().isFavorite(id));
        }

        return event;
    }
}
