/*
 * Checks the festival package download under Robolectric: the region picker asks for confirmation
 * and starts the downloader service, which fetches the zip, unpacks it into a folder per version
 * and sends reports through a Messenger that moves the picker's banner. Background loads run
 * inline through the overridden AsyncTask executor, so a step is done once the main looper idles.
 * confirmDownload and runDownloader chain the picker's started intent into the service. The
 * extraction test serves its own zip from a local HTTP server and checks which entries land in the
 * new version's folder.
 */
package nl.zalranix.uit.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.zalranix.uit.AppTestCase;
import nl.zalranix.uit.R;
import nl.zalranix.uit.activities.SwitchActivity;
import nl.zalranix.uit.services.UitmarktService.UpdateState;
import nl.zalranix.uit.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UitmarktDownloaderTest extends AppTestCase {
	private final UitmarktService uitmarkt = UitmarktService.getInstance();

	/** Background work runs at once, so it is over when the main looper has run. */
	@Before
	public void loadAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Clicks the download banner, accepts the confirm dialog and returns the service intent the
	 * picker started, which carries the messenger the picker listens on.
	 */
	private static Intent confirmDownload(SwitchActivity picker) {
		picker.findViewById(R.id.region_uitmarkt_download_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picker's reaction to the click run before its started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(picker).getNextStartedService();
	}

	private static void runDownloader(Intent intent) {
		// The service is created and given one start command with start id 1; idling then delivers
		// its reports to the main thread.
		Robolectric.buildService(UitmarktDownloader.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker's banner downloads and installs the festival, then opens it. */
	@Test
	public void bannerDownloadInstallsFestival() {
		SwitchActivity picker = start(SwitchActivity.class, new Intent(app, SwitchActivity.class));
		((TableRow) ((TableLayout) picker.findViewById(R.id.region_all)).getChildAt(0)).getChildAt(0).performClick();
		// The first cell of the region table opens a home screen, whose regions button leads back
		// to a fresh picker.
		Activity home = next(picker);
		home.findViewById(R.id.main_regions).performClick();
		picker = (SwitchActivity) next(home);
		runDownloader(confirmDownload(picker));
		// After the download the local version is the served 2, and its database file sits in that
		// version's folder.
		assertEquals(2, uitmarkt.getLocalVersion());
		assertEquals(UpdateState.UPTODATE, uitmarkt.getUpdateState());
		assertTrue(new File(UitmarktDownloader.getLocalBasePath(2), "uitmarkt.db").isFile());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.region_uitmarkt_button).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.region_uitmarkt_download_button).getVisibility());
		picker.findViewById(R.id.region_uitmarkt_button).performClick();
		assertEquals(nl.zalranix.uit.markt.activities.MainActivity.class.getName(),
				shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sends a report in the downloader's format: arg1 is the kind and arg2 its value, for example
	 * MESSAGE_PROGRESS with 40 for the bar.
	 */
	private static void report(Messenger service, int what, int value) throws Exception {
		Message message = Message.obtain();
		message.arg1 = what;
		message.arg2 = value;
		service.send(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The downloader's reports move the banner's status and bar; a running download is not checked over. */
	@Test
	public void downloadProgressMovesBanner() throws Exception {
		uitmarkt.checkServerVersion();
		shadowOf(Looper.getMainLooper()).idle();
		SwitchActivity picker = start(SwitchActivity.class, new Intent(app, SwitchActivity.class));
		// Reports go through the messenger in the service intent without running the service, so
		// the test controls each step.
		Messenger service = confirmDownload(picker).getParcelableExtra("messenger");
		TextView status = (TextView) picker.findViewById(R.id.region_uitmarkt_status);
		ProgressBar bar = (ProgressBar) picker.findViewById(R.id.region_uitmarkt_progress);
		report(service, UitmarktDownloader.MESSAGE_START, 0);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.region_uitmarkt_download).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.region_uitmarkt_download_button).getVisibility());
		assertEquals(app.getString(R.string.uitmarkt_updating), status.getText().toString());
		report(service, UitmarktDownloader.MESSAGE_PROGRESS, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(100, bar.getMax());
		report(service, UitmarktDownloader.MESSAGE_EXTRACT, 0);
		assertEquals(app.getString(R.string.uitmarkt_extracting), status.getText().toString());
		// A version check while extracting keeps the EXTRACTING state rather than starting over.
		uitmarkt.checkServerVersion();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UpdateState.EXTRACTING, uitmarkt.getUpdateState());
	}

	/** A failed download clears its notification and offers the download again. */
	@Test
	public void failedDownloadOffersItAgain() throws Exception {
		uitmarkt.checkServerVersion();
		shadowOf(Looper.getMainLooper()).idle();
		SwitchActivity picker = start(SwitchActivity.class, new Intent(app, SwitchActivity.class));
		Intent download = confirmDownload(picker);
		// The HTTP proxy port is pointed at a closed port so the download fails;
		// StubServer.start() sits in finally so it runs even if the download throws.
		System.setProperty("http.proxyPort", "" + closedPort());
		try {
			runDownloader(download);
		} finally {
			StubServer.start();
		}
		// The failed download returns the state to AVAILABLE and leaves no notification behind.
		assertEquals(UpdateState.AVAILABLE, uitmarkt.getUpdateState());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.region_uitmarkt_download_button).getVisibility());
	}

	/**
	 * A zip sent without a length and without folder entries is installed; an entry leading outside
	 * the new version's folder is skipped; the old version's folder goes.
	 */
	@Test
	public void extractionStaysInsideAndDropsOldVersion() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// There are no folder entries, so medium/a.png needs its parent made during
			// extraction; both entries starting with ../ resolve outside version 3's folder and
			// must be skipped.
			for (String name : new String[] {"top.txt", "../evil.txt", "../uitmarkt33/evil.txt", "medium/a.png"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// A response length of 0 makes the JDK server send the body chunked, with no
			// Content-Length.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(bytes.toByteArray());
			exchange.close();
		});
		server.start();
		// An installed version 2 folder is made up front so the test can check it is removed once
		// version 3 is in place.
		File old = new File(UitmarktDownloader.getLocalBasePath(2), "uitmarkt.db");
		old.getParentFile().mkdirs();
		old.createNewFile();
		List<String> reports = new ArrayList<>();
		Intent intent = new Intent(app, UitmarktDownloader.class);
		intent.putExtra("url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/package.zip");
		// Here serverVersion names the folder the zip goes into and localVersion the folder
		// dropped afterwards.
		intent.putExtra("serverVersion", 3);
		intent.putExtra("localVersion", 2);
		intent.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				reports.add(message.arg1 + ":" + message.arg2);
			}
		}));
		runDownloader(intent);
		server.stop(0);
		// The finish report carries the new version as its value, 3 here.
		assertTrue(reports.contains(UitmarktDownloader.MESSAGE_FINISH + ":3"));
		assertTrue(new File(UitmarktDownloader.getLocalBasePath(3), "medium/a.png").isFile());
		assertTrue(new File(UitmarktDownloader.getLocalBasePath(3), "top.txt").isFile());
		// This path resolves to the folder above version 3's, where the skipped entry would have
		// landed.
		assertFalse(new File(UitmarktDownloader.getLocalBasePath(3), "../evil.txt").exists());
		assertFalse(old.getParentFile().exists());
	}
}
