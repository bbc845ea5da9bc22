/*
 * Holds one festival performance as public fields and passes it between screens as a Parcelable.
 * The favourite state is kept outside the object. setFavorite only forwards to the static
 * listener, which UitApplication sets to UitmarktService at start-up. isFavorite asks
 * UitmarktService. So every copy of the same event, including one rebuilt from a parcel, shows the
 * same star.
 */
package nl.zalranix.uit.markt.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.zalranix.uit.model.Headline;
import nl.zalranix.uit.services.UitmarktService;

/**
 * A performance of the festival, read from the package's database.
 */
public class Event implements Parcelable, Headline {

	/**
	 * Told when the user stars or unstars an event; UitmarktService stores the favourites.
	 */
	public interface OnFavoriteListener {
		void onFavorite(Event source, boolean favorite);
	}

	/**
	 * Shared by all events; while it is null, setFavorite does nothing.
	 */
	private static OnFavoriteListener onFavoriteListener;

	public static void setOnFavoriteListener(OnFavoriteListener listener) {
		onFavoriteListener = listener;
	}

	// The section key of the programme, e.g. "20:30".
	private static final SimpleDateFormat startFormat = new SimpleDateFormat("HH:mm", Locale.US);

	public int id;
	public String title;
	public String description;
	public Date startDatetime;
	public Date endDatetime;
	public Stage stage;
	public Artist artist;
	public Genre genre;
	public String image;

	/**
	 * favorite is not kept: isFavorite reads the stored favourites.
	 */
	public Event(int id, String title, String description, Date startDatetime, Date endDatetime, Stage stage, Artist artist, Genre genre, String image, boolean favorite) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.startDatetime = startDatetime;
		this.endDatetime = endDatetime;
		this.stage = stage;
		this.artist = artist;
		this.genre = genre;
		this.image = image;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubtitle() {
		return artist.name;
	}

	/**
	 * Uses the shared HH:mm pattern, e.g. a start at half past eight in the evening gives "20:30".
	 */
	public String getStartString() {
		return startFormat.format(startDatetime);
	}

	/**
	 * The stored favourites decide, wherever the event was read or opened from.
	 */
	public boolean isFavorite() {
		return UitmarktService.getInstance().isFavorite(this);
	}

	/**
	 * Keeps no state of its own, so the new value shows through isFavorite only once the listener
	 * has stored it.
	 */
	public void setFavorite(boolean favorite) {
		if (onFavoriteListener != null) {
			onFavoriteListener.onFavorite(this, favorite);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The writes must match the reads in CREATOR field for field. The dates travel as
		// millisecond longs, and stage, artist and genre as serialized objects.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeLong(startDatetime.getTime());
		dest.writeLong(endDatetime.getTime());
		dest.writeSerializable(stage);
		dest.writeSerializable(artist);
		dest.writeSerializable(genre);
		dest.writeString(image);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			// Passes false for favorite, which the constructor ignores anyway, because the star is
			// looked up again through isFavorite.
			return new Event(in.readInt(), in.readString(), in.readString(), new Date(in.readLong()), new Date(in.readLong()),
					(Stage) in.readSerializable(), (Artist) in.readSerializable(), (Genre) in.readSerializable(),
					in.readString(), false);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
