/*
 * Declares the parse step that turns a resource's input stream into a value of type T.
 */
package nl.zalranix.uit.services.parsers;

import java.io.InputStream;
import java.io.Serializable;

import nl.zalranix.uit.services.Resource;

/**
 * Top-level parser interface.
 *
 */
public interface Parser<T> extends Serializable {
	T parse(Resource<T>.ResourceTask task, InputStream in, long contentLength) throws Exception;
}
