/*
 * Drives UitmarktService, obtained through getInstance(), through its update states. Each check
 * sets the festival version that Festival.file writes into version.plist, then idles the main
 * looper. The tests cover the offer notification's text and where tapping it leads, that nothing
 * is offered while external storage is unmounted, and that a server version is notified only once.
 * They also check that a withdrawn festival is deleted when the application is created again. The
 * @After step restores the default server version, since a system property is shared by the whole
 * JVM.
 */
package nl.zalranix.uit.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;

import nl.zalranix.uit.AppTestCase;
import nl.zalranix.uit.R;
import nl.zalranix.uit.UitApplication;
import nl.zalranix.uit.activities.MainActivity;
import nl.zalranix.uit.activities.SwitchActivity;
import nl.zalranix.uit.services.UitmarktService.UpdateState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UitmarktServiceTest extends AppTestCase {
	private final UitmarktService uitmarkt = UitmarktService.getInstance();

	/** Background loads run at once, so a check is over when the main looper has run. */
	@Before
	public void loadAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void serveDefaultVersion() {
		// With the property cleared, Integer.getInteger in Festival.file falls back to 2, the
		// version the first test expects.
		System.clearProperty("stub.festivalVersion");
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	/**
	 * Sets the version Festival.file puts into version.plist and starts a check. It then idles the
	 * main looper so the check's result is applied before the caller asserts.
	 */
	private void check(String serverVersion) {
		System.setProperty("stub.festivalVersion", serverVersion);
		uitmarkt.checkServerVersion();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opening a region's home checks the server and offers the festival. */
	@Test
	public void regionHomeOffersFestival() {
		// Clicking the first button in the first row of region_all picks a region and must lead to
		// MainActivity. No version is set here, so the server announces the default 2.
		SwitchActivity picker = start(SwitchActivity.class, new Intent(app, SwitchActivity.class));
		((TableRow) ((TableLayout) picker.findViewById(R.id.region_all)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(next(picker) instanceof MainActivity);
		assertEquals(UpdateState.AVAILABLE, uitmarkt.getUpdateState());
		// The offer uses notification id 1, and the update offer further down reuses that id.
		Notification notification = notifications().getNotification(1);
		assertEquals(app.getString(R.string.uitmarkt_available), notification.tickerText.toString());
		// Tapping the offer reopens the region picker with RESET_REGION set to true.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SwitchActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(SwitchActivity.RESET_REGION, false));
	}

	/** States follow local and server version; one notification per server version; no storage, no offer. */
	@Test
	public void statesFollowVersionsAndNotifyOncePerVersion() {
		// With storage unmounted, server version 2 still leaves the state UPTODATE and posts
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		check("2");
		assertEquals(UpdateState.UPTODATE, uitmarkt.getUpdateState());
		assertEquals(0, notifications().size());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		check("2");
		assertEquals(UpdateState.AVAILABLE, uitmarkt.getUpdateState());
		assertEquals(1, notifications().size());
		// Once the offer is dismissed, checking the same version 2 again must not post it a second
		// time.
		manager().cancelAll();
		check("2");
		assertEquals(0, notifications().size());

		// Local 2 against server 3 gives UPDATE_AVAILABLE. Its notification opens the MainActivity
		// of the markt package, not the guide's.
		uitmarkt.setLocalVersion(2);
		check("3");
		assertEquals(UpdateState.UPDATE_AVAILABLE, uitmarkt.getUpdateState());
		Notification notification = notifications().getNotification(1);
		assertEquals(app.getString(R.string.uitmarkt_update_available), notification.tickerText.toString());
		assertEquals(nl.zalranix.uit.markt.activities.MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// When local and server versions are equal (3 against 3), the state is UPTODATE.
		uitmarkt.setLocalVersion(3);
		check("3");
		assertEquals(UpdateState.UPTODATE, uitmarkt.getUpdateState());
	}

	/** Server version 1 withdraws the festival: the next start removes the package. */
	@Test
	public void withdrawnFestivalIsRemovedAtNextStart() throws Exception {
		// An empty uitmarkt.db in version 2's folder, from UitmarktDownloader.getLocalBasePath(2),
		// plays an installed package.
		uitmarkt.setLocalVersion(2);
		File db = new File(UitmarktDownloader.getLocalBasePath(2), "uitmarkt.db");
		db.getParentFile().mkdirs();
		db.createNewFile();
		// Server version 1 hides the banner at once but leaves the files in place until the next
		// start.
		check("1");
		assertEquals(UpdateState.UPTODATE, uitmarkt.getUpdateState());
		assertFalse(uitmarkt.shouldShowBanner());
		assertTrue(db.exists());
		((UitApplication) app).onCreate();
		// Recreating the application deletes the version's folder and resets the local version to
		// 1.
		assertFalse(db.getParentFile().exists());
		assertEquals(1, uitmarkt.getLocalVersion());
	}
}
