package nl.zalranix.uit.model;

/**
 * What a HeadlineView draws: a title and an optional subtitle.
 */
public interface Headline {
	String getTitle();

	String getSubtitle();
}
