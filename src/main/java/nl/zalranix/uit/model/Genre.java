/*
 * A region event's genre label, serializable so it travels inside a parcelled Event.
 */
package nl.zalranix.uit.model;

import java.io.Serializable;

public class Genre implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;

	public Genre(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
