package nl.zalranix.uit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nl.zalranix.uit.activities.MainActivity;
import nl.zalranix.uit.markt.model.Event;
import nl.zalranix.uit.markt.model.Uitmarkt;
import nl.zalranix.uit.model.EventContext;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.services.UitmarktDownloader;
import nl.zalranix.uit.services.UitmarktService;

/**
 * Starts the services and remembers the region or festival the user is in, across runs.
 */
public class UitApplication extends Application {
	private static final String EVENT_CONTEXT = "eventContext";

	private EventContext eventContext;

	@Override
	public void onCreate() {
		super.onCreate();

		UitmarktService uitmarkt = UitmarktService.getInstance();
		uitmarkt.init(this);
		uitmarkt.loadFavorites(this);
		Event.setOnFavoriteListener(uitmarkt);

		EventService.getInstance().loadFavorites(this);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		eventContext = loadEventContext();

		// checkServerVersion flags the local festival for deletion when the server withdraws it
		// (server version 1); the package is removed here, on the next start.
		SharedPreferences deletePrefs = getSharedPreferences("deletePref", Context.MODE_PRIVATE);
		if (deletePrefs.getBoolean("delete", false)) {
			UitmarktDownloader.deleteRecursive(uitmarkt.getLocalVersion());
			uitmarkt.setLocalVersion(1);
			deletePrefs.edit().putBoolean("delete", false).commit();

			// Do not forward to a festival that is gone.
			if (eventContext instanceof Uitmarkt)
				setEventContext(null);
		}
	}

	public EventContext getEventContext() {
		return eventContext;
	}

	/**
	 * Stored serialized (Base64) in the preferences, so SwitchActivity can forward to it after a
	 * restart. Null forgets it.
	 */
	public void setEventContext(EventContext eventContext) {
		this.eventContext = eventContext;

		SharedPreferences.Editor editor = getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit();
		if (eventContext == null) {
			editor.remove(EVENT_CONTEXT);
		} else {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(eventContext);
				out.close();
				editor.putString(EVENT_CONTEXT, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	/**
	 * Null when none was stored or it no longer reads back.
	 */
	private EventContext loadEventContext() {
		String stored = getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).getString(EVENT_CONTEXT, null);
		if (stored == null)
			return null;

		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
			EventContext result = (EventContext) in.readObject();
			in.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
