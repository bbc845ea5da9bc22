package nl.zalranix.uit.markt.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * A performing group, ordered by sortName: its name trimmed and in lower case.
 */
public class Artist implements Serializable, Comparable<Artist> {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String url;
	public String sortName;

	public Artist(int id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.sortName = name.trim().toLowerCase(Locale.US);
	}

	/**
	 * Artists with the same sortName are told apart by id, so a TreeSet keeps both.
	 */
	@Override
	public int compareTo(Artist another) {
		int result = sortName.compareTo(another.sortName);
		return result != 0 ? result : id - another.id;
	}

	@Override
	public String toString() {
		return name;
	}
}
