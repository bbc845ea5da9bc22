package nl.zalranix.uit.markt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.AppTestCase;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.activities.MainActivity;
import nl.zalranix.uit.markt.model.Event;
import nl.zalranix.uit.markt.model.Uitmarkt;
import nl.zalranix.uit.services.UitmarktDownloader;
import nl.zalranix.uit.services.UitmarktService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Installs the served festival package as the program does: the version check, then the download
 * service started as the system would, until the local version has switched.
 */
public abstract class FestivalTestCase extends AppTestCase {
	protected final UitmarktService festival = UitmarktService.getInstance();

	@Before
	public void installFestival() throws Exception {
		serveDefaultVersion();
		restart();
		// The loads run at once on this thread; their results arrive as the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		festival.checkServerVersion();
		shadowOf(Looper.getMainLooper()).idle();
		festival.downloadUitmarkt(app);
		Robolectric.buildService(UitmarktDownloader.class, shadowOf((Application) app).getNextStartedService()).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(2, festival.getLocalVersion());
	}

	@After
	public void serveDefaultVersion() {
		System.clearProperty("stub.festivalVersion");
	}

	/**
	 * A new run of the program: the service (a singleton outliving Robolectric's app) forgets what
	 * it held and reads the stored favourites, as UitApplication does at start.
	 */
	protected void restart() throws Exception {
		Field held = UitmarktService.class.getDeclaredField("favorites");
		held.setAccessible(true);
		((List<?>) held.get(festival)).clear();
		festival.setDownloadListener(null);
		festival.loadFavorites(app);
	}

	/** Starts a screen; the festival's screens read the package at once, so nothing to wait for. */
	protected static <T extends Activity> T show(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen the given one started last, started as the system would. */
	protected static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The festival home as SwitchActivity's festival button opens it. */
	protected MainActivity home() {
		return show(MainActivity.class, new Intent(app, MainActivity.class).putExtra(ContextActivity.CHANGE_CONTEXT, new Uitmarkt()));
	}

	/** Clicks the view with the given id and starts the screen it opens. */
	protected static Activity click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return open(activity);
	}

	/** Taps the list's row at the given position and starts the screen it opens. */
	protected static Activity tap(Activity activity, ListView list, int position) throws Exception {
		list.performItemClick(null, position, position);
		return open(activity);
	}

	/** The list in the given view, or its first child. */
	protected static ListView list(Activity activity, int id) {
		View view = activity.findViewById(id);
		return (ListView) (view instanceof ListView ? view : ((ViewGroup) view).getChildAt(0));
	}

	/** The text of the list's first header. */
	protected static String header(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	/** Whether the view shows a picture decoded from a file that is there. */
	protected static boolean showsFile(ImageView view) {
		return new File(shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath()).isFile();
	}

	/** The rows a list shows: section keys, event titles, other items' text; headers left out. */
	protected static List<String> rows(ListView list) {
		Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			rows.add(item instanceof Event ? ((Event) item).title : String.valueOf(item));
		}
		return rows;
	}
}
