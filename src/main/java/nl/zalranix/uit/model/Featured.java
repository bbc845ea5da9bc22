/*
 * A region's featured production with a title, subtitle, description, image and button label. As a
 * Headline, its title and subtitle can be drawn by a HeadlineView.
 */
package nl.zalranix.uit.model;

/**
 * A featured production of a region.
 */
public class Featured implements Headline {
	private String id;
	private String title;
	private String subtitle;
	private String description;
	private Media.Image image;
	private String buttonLabel;

	public Featured(String id, String title, String subtitle, String description, Media.Image image, String buttonLabel) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.image = image;
		this.buttonLabel = buttonLabel;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public Media.Image getImage() {
		return image;
	}
}
