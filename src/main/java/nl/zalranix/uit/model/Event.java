/*
 * Holds one play date of a production and passes it between screens as a Parcelable. Unlike the
 * festival event, it keeps its own favourite flag. setFavorite updates the field and also stores
 * it with EventService unless told not to. The two-argument form with store false just mirrors a
 * state that is already stored. Parcelling writes every field in a fixed order, and the private
 * Parcel constructor reads them back in that same order.
 */
package nl.zalranix.uit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.zalranix.uit.services.EventService;

/**
 * One play date of a production, as read by EventParser.
 */
public class Event implements Parcelable, Headline {
	private static final String TYPE_GROUP = "group";

	private String id;
	private String productionCidn;
	private String title;
	private String eventType;
	private Artist artist;
	private Location location;
	private Date startDatetime;
	private Date endDatetime;
	private List<Media> media;
	private String shortDescription;
	private String longDescription;
	private Genre mainGenre;
	private Genre subGenre;
	private List<PriceInfo> priceInfo;
	private boolean soldOut;
	private boolean favorite;

	public Event(String id, String productionCidn, String title, String eventType, Artist artist,
			Location location, Date startDatetime, Date endDatetime, List<Media> media,
			String shortDescription, String longDescription, Genre mainGenre, Genre subGenre,
			List<PriceInfo> priceInfo, boolean soldOut, boolean favorite) {
		this.id = id;
		this.productionCidn = productionCidn;
		this.title = title;
		this.eventType = eventType;
		this.artist = artist;
		this.location = location;
		this.startDatetime = startDatetime;
		this.endDatetime = endDatetime;
		this.media = media;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.mainGenre = mainGenre;
		this.subGenre = subGenre;
		this.priceInfo = priceInfo;
		this.soldOut = soldOut;
		this.favorite = favorite;
	}

	/**
	 * The reads must follow writeToParcel exactly, field for field. The lists come back as the
	 * ArrayLists written there, which is why the casts are unchecked.
	 */
	@SuppressWarnings("unchecked")
	private Event(Parcel in) {
		id = in.readString();
		productionCidn = in.readString();
		title = in.readString();
		eventType = in.readString();
		artist = (Artist) in.readSerializable();
		// Location is Parcelable, so it is rebuilt with its own class loader.
		location = in.readParcelable(Location.class.getClassLoader());
		startDatetime = (Date) in.readSerializable();
		endDatetime = (Date) in.readSerializable();
		media = (List<Media>) in.readSerializable();
		shortDescription = in.readString();
		longDescription = in.readString();
		mainGenre = (Genre) in.readSerializable();
		subGenre = (Genre) in.readSerializable();
		priceInfo = (List<PriceInfo>) in.readSerializable();
		// Booleans travel as ints, 1 for true and 0 for false.
		soldOut = in.readInt() != 0;
		favorite = in.readInt() != 0;
	}

	public String getId() {
		return id;
	}

	public String getProductionCidn() {
		return productionCidn;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * The artist's name, or null when the event names none.
	 */
	@Override
	public String getSubtitle() {
		return artist == null ? null : artist.getName();
	}

	public boolean isGroup() {
		// The constant comes first, so a null eventType gives false instead of throwing.
		return TYPE_GROUP.equals(eventType);
	}

	public Location getLocation() {
		return location;
	}

	public Date getStartDatetime() {
		return startDatetime;
	}

	public Date getEndDatetime() {
		return endDatetime;
	}

	/**
	 * The first image among the event's media, or null.
	 */
	public Media.Image getImage() {
		// Scans in list order, so when there are several images the earliest one wins.
		for (Media m : media) {
			if (m instanceof Media.Image) {
				return (Media.Image) m;
			}
		}

		return null;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public Genre getMainGenre() {
		return mainGenre;
	}

	public List<PriceInfo> getPriceInfo() {
		return priceInfo;
	}

	public boolean isSoldOut() {
		return soldOut;
	}

	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * Sets the favourite state and stores it with the EventService.
	 */
	public void setFavorite(boolean favorite) {
		setFavorite(favorite, true);
	}

	/**
	 * Sets the favourite state; only when store is true is it saved with the EventService.
	 */
	public void setFavorite(boolean favorite, boolean store) {
		// The field is set before storing, so the object shows the new state even when store is
		// false.
		this.favorite = favorite;

		if (store) {
			EventService.getInstance().setFavorite(this, favorite);
		}
	}

	public String getShareUrl(Region region) {
		// Appends the raw id to the region's prefix, e.g. prefix "p/" and id "42" give "p/42".
		return region.shareEventUrlPrefix + id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(productionCidn);
		dest.writeString(title);
		dest.writeString(eventType);
		dest.writeSerializable(artist);
		dest.writeParcelable(location, flags);
		// Dates are written as serialized Date objects, unlike the millisecond longs of the
		// festival Event, and read back with readSerializable.
		dest.writeSerializable(startDatetime);
		dest.writeSerializable(endDatetime);
		// Copies into an ArrayList, a serializable list type, whatever List implementation the
		// event was built with.
		dest.writeSerializable(new ArrayList<Media>(media));
		dest.writeString(shortDescription);
		dest.writeString(longDescription);
		dest.writeSerializable(mainGenre);
		dest.writeSerializable(subGenre);
		dest.writeSerializable(new ArrayList<PriceInfo>(priceInfo));
		dest.writeInt(soldOut ? 1 : 0);
		dest.writeInt(favorite ? 1 : 0);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
