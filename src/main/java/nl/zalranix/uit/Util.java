package nl.zalranix.uit;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Locale;

public class Util {

	/**
	 * Makes the intent start its activity as the top of a task, clearing anything above an
	 * existing instance. Also needed when starting from a service or a notification.
	 */
	public static Intent createNewTopIntent(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * UTF-8 URL encoding for one part of an analytics path, e.g. "Den Haag" gives "Den+Haag".
	 */
	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Analytics label: lower case, accents dropped, every run of other characters one underscore,
	 * e.g. "Café de Paris!" gives "cafe_de_paris".
	 */
	public static String slugify(String text) {
		String result = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		result = result.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
		return result.replaceAll("^_+|_+$", "");
	}
}
