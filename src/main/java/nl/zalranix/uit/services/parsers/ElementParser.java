package nl.zalranix.uit.services.parsers;

import org.w3c.dom.Element;

/**
 * Converts one DOM element into a T.
 */
public interface ElementParser<T> {
    public T parse(Element element);
}
