package nl.zalranix.uit.services.parsers;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parser for parsing xml to objects
 * 
 */
public abstract class AbstractListParser<T> extends AbstractParser<List<T>> implements SegmentParser<T> {

	/**
	 * Paging data is read from attributes of the root node each time a getter is called: "start",
	 * "rows" for getOffset, and "numfound" for the total. A missing attribute throws
	 * NumberFormatException.
	 */
	@Override
	public SegmentParser.Segment<T> parseSegment(InputStream is) throws Exception {
		Document doc = getDomElement(is);
		final Element segmentNode = getRootNode(doc);
		
		return new SegmentParser.Segment<T>() {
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
				return Integer.parseInt(segmentNode.getAttribute("numfound"));
			}
			
			@Override
			public Element getDataElement() {
				return segmentNode;
			}
		};
	}

}
