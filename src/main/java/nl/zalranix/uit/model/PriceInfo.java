package nl.zalranix.uit.model;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import nl.zalranix.uit.R;

/**
 * One price tag of an event; ordered by its lowest price, tags without a price last.
 */
public class PriceInfo implements Comparable<PriceInfo>, Serializable {
	private static final long serialVersionUID = 1L;

	private static final Locale DUTCH = new Locale("nl", "NL");

	private Double lower;
	private Double upper;
	public String priceInfo;
	public String ticketInfo;
	private String phone;
	private String type;

	public PriceInfo(Double lower, Double upper, String priceInfo, String ticketInfo, String phone, String type) {
		this.lower = lower;
		this.upper = upper;
		this.priceInfo = priceInfo;
		this.ticketInfo = ticketInfo;
		this.phone = phone;
		this.type = type;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().equals("");
	}

	public boolean hasAnyInfo() {
		return lower != null || upper != null || !isEmpty(priceInfo) || !isEmpty(ticketInfo) || !isEmpty(phone);
	}

	/**
	 * Free when a price is given and none of the given prices is above zero.
	 */
	public boolean isFree() {
		return (lower != null || upper != null)
				&& (lower == null || lower == 0)
				&& (upper == null || upper == 0);
	}

	private static String formatPrice(double price) {
		return String.format(DUTCH, "\u20ac %.2f", price);
	}

	/**
	 * The tag's name and its price or price range, e.g. "Regulier: € 10,00 - € 15,00".
	 */
	public String getPriceLabel(Context context) {
		String price;

		if (isFree()) {
			price = context.getString(R.string.event_price_free_label);
		} else if (lower != null && upper != null && !lower.equals(upper)) {
			price = formatPrice(lower) + " - " + formatPrice(upper);
		} else if (lower != null) {
			price = formatPrice(lower);
		} else if (upper != null) {
			price = formatPrice(upper);
		} else {
			price = "";
		}

		if (isEmpty(type)) {
			return price;
		} else if (price.equals("")) {
			return type;
		}

		return type + ": " + price;
	}

	@Override
	public int compareTo(PriceInfo another) {
		if (lower == null) {
			return another.lower == null ? 0 : 1;
		} else if (another.lower == null) {
			return -1;
		}

		return lower.compareTo(another.lower);
	}
}
