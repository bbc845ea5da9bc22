/*
 * Declares a parser for paged list data: parseSegment reads a stream into a Segment giving total,
 * offset, start and data element.
 */
package nl.zalranix.uit.services.parsers;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface SegmentParser<T> extends Parser<List<T>>, ElementParser<List<T>> {
	interface Segment <T> {
		int getTotal();
		int getOffset();
		int getStart();
		Element getDataElement();
	}
	
	Segment<T> parseSegment(InputStream in) throws Exception;
	Element getRootNode(Document doc);
}
