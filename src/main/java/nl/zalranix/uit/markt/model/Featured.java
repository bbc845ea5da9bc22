package nl.zalranix.uit.markt.model;

import nl.zalranix.uit.model.Headline;

/**
 * A featured item of the festival package. Its button opens the genre, else the event, when
 * either is set.
 */
public class Featured implements Headline {
	public int id;
	public int order;
	public String title;
	public String subTitle;
	public String description;
	public String image;
	public String buttonLabel;
	public Genre genre;
	public Event event;

	public Featured(int id, int order, String title, String subTitle, String description, String image, String buttonLabel, Genre genre, Event event) {
		this.id = id;
		this.order = order;
		this.title = title;
		this.subTitle = subTitle;
		this.description = description;
		this.image = image;
		this.buttonLabel = buttonLabel;
		this.genre = genre;
		this.event = event;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubtitle() {
		return subTitle;
	}
}
