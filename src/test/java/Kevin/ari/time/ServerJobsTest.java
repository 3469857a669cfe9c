/*
 * Runs the usage upload and the update check against an UpdateServer on a free local port. serve
 * starts it and points the htbnair.server property at it. The records file gets one line per
 * upload body, and RELEASE is offered as version 2.0 with the given code. Tasks are held, so
 * launch runs them after setup.
 */
package Kevin.ari.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import stubs.UpdateServer;

/** Jobs 6 and 7 against the stub server: the usage record and the update check. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Bytes written as the release file and compared byte for byte with the downloaded copy.
	 */
	private static final byte[] RELEASE = { 'P', 'K', 3, 4, 0, 1, 2 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PausedExecutorService tasks;
	private HttpServer server;
	private Path records;

	@Before
	public void setUp() throws Exception {
		tasks = Support.pauseTasks();
		records = folder.getRoot().toPath().resolve("records.txt");
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Cleared so later tests fall back to the localhost:8080 default.
		System.clearProperty("htbnair.server");
	}

	private void serve(int versionCode) throws Exception {
		Path release = folder.newFile("airtime-2.apk").toPath();
		Files.write(release, RELEASE);
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		server = UpdateServer.start(0, versionCode, "2.0", "更准的定时", release, records);
		System.setProperty("htbnair.server", "http://localhost:" + server.getAddress().getPort());
	}

	private MActivity launch() {
		MActivity activity = Robolectric.setupActivity(MActivity.class);
		// Runs the queued upload and update check; idle then runs their main-thread steps, such as
		// showing the offer.
		tasks.runAll();
		Support.idle();
		return activity;
	}

	@Test
	public void launchesAndButtonPressesReachTheServer() throws Exception {
		serve(1);
		launch().findViewById(R.id.start_stop).performClick();
		launch();
		// The first launch uploads count 1 with no tags. The start_stop press then stores tag a1,
		// which the second launch sends with count 2.
		assertEquals(Arrays.asList("UseNum=1&content=", "UseNum=2&content=a1"), Files.readAllLines(records));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		serve(2);
		MActivity activity = launch();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版?", shadowOf(offer).getTitle());
		String message = shadowOf(offer).getMessage().toString();
		assertTrue(message, message.contains("2.0") && message.contains("更准的定时"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Support.idle();
		// The offer's positive button queues the download, which runs here; idle then lets it open
		// the installer.
		tasks.runAll();
		Support.idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(RELEASE, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(2, Files.readAllLines(records).size());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		serve(1);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverDownLeavesTheAppQuiet() throws Exception {
		serve(2);
		// With the server gone, the update text comes back as "" and no offer appears.
		server.stop(0);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkSendsNothingAndOffersNothing() throws Exception {
		serve(2);
		// A null active network makes isNetworkAvailable false, so no upload is sent and the
		// records file is never created.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(Files.exists(records));
	}
}
