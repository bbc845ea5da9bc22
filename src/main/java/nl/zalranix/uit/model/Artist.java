/*
 * A performer's name with extra info, serializable so it can ride inside a parcelled Event.
 */
package nl.zalranix.uit.model;

import java.io.Serializable;

public class Artist implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String extraInfo;

	public Artist(String name, String extraInfo) {
		this.name = name;
		this.extraInfo = extraInfo;
	}

	public String getName() {
		return name;
	}
}
