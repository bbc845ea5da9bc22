package nl.zalranix.uit.services.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for parsing xml to objects
 * 
 */
public abstract class AbstractParser<T> implements Parser<T> {
    /**
     * Parses the stream into a DOM. Any configuration, parse or I/O error returns null instead of
     * throwing.
     */
    public Document getDomElement(InputStream source) {
        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setByteStream(source);
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (IOException e) {
        }

        return doc;
    }

    /**
     * Searches all descendants, not only direct children, and takes the first match. Returns ""
     * when none is found.
     */
    public String getValue(Element item, String str) {
        return getElementValue(item.getElementsByTagName(str).item(0));
    }

    /**
     * Returns null when absent. A nested element with the same name deeper in the tree can be
     * returned.
     */
    protected final Element getChild(Element e, String nodeName) {
        return (Element)e.getElementsByTagName(nodeName).item(0);
    }

    protected final String getChildValue(Element e, String nodeName) {
        return getElementValue((Element)e.getElementsByTagName(nodeName).item(0));
    }

    /**
     * Collects the values of all matching descendants, dropping empty and whitespace-only ones.
     */
    protected final List<String> getChildValues(Element e, String nodeName) {
        List<String> results = new ArrayList<String>();
        NodeList nodeList = e.getElementsByTagName(nodeName);

        for(int i = 0; i < nodeList.getLength(); i++) {
            String value = getElementValue((Element)nodeList.item(i));
            if(!value.equals("")) {
                results.add(value);
            }
        }

        return results;
    }

    /**
     * Joins only direct text and CDATA children, ignoring nested elements, and trims the result. A
     * null node or a node without text gives "", never null.
     */
    public final String getElementValue(Node elem) {
        String value = "";

        if (elem != null) {
            if(elem.hasChildNodes()) {
                for(Node child = elem.getFirstChild(); child != null; child = child.getNextSibling() ) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        value += child.getNodeValue();
                    }
                    else if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        value += ((CharacterData)child).getData();
                    }
                }
            }
        }

        return value.trim();
    }
}
