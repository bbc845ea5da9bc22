/*
 * A festival genre with an id, a display label and a sortOrder number, serializable so it can
 * travel inside a parcelled Event.
 */
package nl.zalranix.uit.markt.model;

import java.io.Serializable;

public class Genre implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String label;
	public int sortOrder;

	public Genre(int id, String label, int sortOrder) {
		this.id = id;
		this.label = label;
		this.sortOrder = sortOrder;
	}

	/**
	 * The row text of an ArrayAdapter.
	 */
	@Override
	public String toString() {
		return label;
	}
}
