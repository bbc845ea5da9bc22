package nl.zalranix.uit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;

import nl.zalranix.uit.stubs.Device;
import nl.zalranix.uit.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the device for the tests as the start does: the stub server reached through the proxy
 * setting, external storage mounted and a location fix in Amsterdam.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Context app;

	@BeforeClass
	public static void startServer() throws IOException {
		StubServer.start();
	}

	@Before
	public void playDevice() {
		app = RuntimeEnvironment.getApplication();
		Device.play(app);
	}

	/** Lets background loads finish and delivers their results on the main thread. */
	protected static void waitForLoads() {
		for (int i = 0; i < 15; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A port of this machine that nothing listens on. */
	protected static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		waitForLoads();
		return activity;
	}

	/** The activity the given one started last, started as the system would. */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
