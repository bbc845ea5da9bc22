/*
 * A venue with a name, contact details, web addresses and a postal Address, passed between screens
 * as a Parcelable and sorted by sortName. The private Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package nl.zalranix.uit.model;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A venue; ordered by its sort name.
 */
public class Location implements Parcelable, Comparable<Location> {
	private String cidn;
	private String name;
	/**
	 * The ordering key; compareTo uses it instead of name and ignores case.
	 */
	private String sortName;
	private String type;
	private String shortDescription;
	private String description;
	private String phone;
	private ArrayList<String> urls;
	private Address address;

	public Location(String cidn, String name, String sortName, String type, String shortDescription,
			String description, String phone, ArrayList<String> urls, Address address) {
		this.cidn = cidn;
		this.name = name;
		this.sortName = sortName;
		this.type = type;
		this.shortDescription = shortDescription;
		this.description = description;
		this.phone = phone;
		this.urls = urls;
		this.address = address;
	}

	private Location(Parcel in) {
		cidn = in.readString();
		name = in.readString();
		sortName = in.readString();
		type = in.readString();
		shortDescription = in.readString();
		description = in.readString();
		phone = in.readString();
		// readStringList fills an existing list, so an empty one is created first.
		urls = new ArrayList<String>();
		in.readStringList(urls);
		// Address is itself Parcelable and is read with the platform's class loader.
		address = in.readParcelable(Address.class.getClassLoader());
	}

	public String getCidn() {
		return cidn;
	}

	public String getName() {
		return name;
	}

	public String getSortName() {
		return sortName;
	}

	public String getPhone() {
		return phone;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public Address getAddress() {
		return address;
	}

	@Override
	public int compareTo(Location another) {
		// Case is ignored, e.g. "het Park" and "Het Park" compare equal, so such venues end up
		// next to each other in any order.
		return sortName.compareToIgnoreCase(another.sortName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cidn);
		dest.writeString(name);
		dest.writeString(sortName);
		dest.writeString(type);
		dest.writeString(shortDescription);
		dest.writeString(description);
		dest.writeString(phone);
		// Written as a string list to match readStringList on the way back.
		dest.writeStringList(urls);
		dest.writeParcelable(address, flags);
	}

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
