package nl.zalranix.uit.services.parsers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.model.Featured;
import nl.zalranix.uit.model.Media;
import nl.zalranix.uit.services.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds Featured items from every "event" element in the document. The id is taken from
 * "productioncidn".
 */
public class FeaturedParser extends AbstractParser<List<Featured>> {

    @Override
    public List<Featured> parse(Resource<List<Featured>>.ResourceTask asyncTask, InputStream input, long size) {
        List<Featured> featuredList = new ArrayList<Featured>();

        Document doc = getDomElement(input);
        NodeList eventNodes = doc.getElementsByTagName("event");

        for (int i = 0; i < eventNodes.getLength(); i++) {
            // A failure in one item, such as a missing detail node or a bad image URL, is logged
            // and only that item is skipped.
            try {
                Element el = (Element)eventNodes.item(i);
                Element details = getChild(el, "featuredetail");

                String id = el.getAttribute("productioncidn");
            	String title = getChildValue(details, "title");
            	String subTitle = getChildValue(details, "subtitle");
            	String description = getChildValue(details, "description");
            	String label = getChildValue(details, "buttonlabel");
            	String url = getChildValue(details, "image");

            	// Spaces are encoded as %20 so the image URL can be parsed.
            	url = url.replaceAll(" ", "%20");
                Media.Image image = new Media.Image(new URL(url), title, description);

            	featuredList.add(new Featured(id, title, subTitle, description, image, label));
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }

        return featuredList;
    }
}
