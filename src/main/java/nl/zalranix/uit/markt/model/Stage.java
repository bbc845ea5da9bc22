package nl.zalranix.uit.markt.model;

import java.io.Serializable;

/**
 * A stage of the festival, numbered by its id as on the festival map.
 */
public class Stage implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String note;
	public boolean inside;
	public Zone zone;

	public Stage(int id, String name, String note, boolean inside, Zone zone) {
		this.id = id;
		this.name = name;
		this.note = note;
		this.inside = inside;
		this.zone = zone;
	}

	/**
	 * "<id>. <name>", e.g. "3. Grote zaal".
	 */
	public String getLabel() {
		return id + ". " + name;
	}

	/**
	 * The row text of an ArrayAdapter.
	 */
	@Override
	public String toString() {
		return getLabel();
	}
}
