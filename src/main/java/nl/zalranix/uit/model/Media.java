/*
 * An attached medium with a source URL, title and description. The class is abstract, and
 * Event.getImage picks out its Image subclass by type. It is serializable so media lists can
 * travel inside parcelled events.
 */
package nl.zalranix.uit.model;

import java.io.Serializable;
import java.net.URL;

/**
 * A medium attached to an event or location.
 */
public abstract class Media implements Serializable {
	private static final long serialVersionUID = 1L;

	private URL source;
	private String title;
	private String description;

	public Media(URL source, String title, String description) {
		this.source = source;
		this.title = title;
		this.description = description;
	}

	public URL getSource() {
		return source;
	}

	public static class Image extends Media {
		private static final long serialVersionUID = 1L;

		public Image(URL source, String title, String description) {
			super(source, title, description);
		}
	}
}
