package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TabHost;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import photoserver.PhotoServer;

/**
 * Runs the app as its host would: the photo server stand-in on a loopback port, the app pointed at
 * it before KCommon is first loaded, and the intro's result handed back to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The server's usual version, the same as the app's versionName: no update. */
	static final String SAME_VERSION = "1.0";
	static final File DATA = new File("stubs/server/data");

	static PhotoServer server;
	static int port;
	/** The version the server answers with; null while it is stopped. */
	static String serverVersion = SAME_VERSION;
	/** Answers in the server's place while a test wants cut-off pages. */
	static HttpServer cutOffServer;
	static ActivityController<StarPhotosPremiumNewActivity> mainController;
	static IntroActivity intro;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = PhotoServer.start(0, SAME_VERSION, DATA);
			port = server.getPort();
			System.setProperty("starphotos.domain", "http://127.0.0.1:" + port);
		}
	}

	/** Starts the server again on its port, with the given version; null leaves it stopped. */
	static void restartServer(String version) throws IOException {
		if (serverVersion != null)
			server.stop();
		if (cutOffServer != null)
			cutOffServer.stop(0);
		cutOffServer = null;
		serverVersion = version;
		if (version != null)
			server = PhotoServer.start(port, version, DATA);
	}

	/** Stops the server; on its port every page ends partway, as when a connection drops. */
	static void serveCutOffPages() throws IOException {
		restartServer(null);
		cutOffServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		cutOffServer.createContext("/", exchange -> {
			byte[] page = "<gallery><image><large>/uploads/sea".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		cutOffServer.start();
	}

	/**
	 * Scrolls the grid to its end while every page is cut off partway, waits for the failure to
	 * be shown, and brings the server back with the grid online again.
	 */
	static void failACutOffPage(AbsListView grid, Activity screen, ProgressDialog dialog) throws IOException {
		serveCutOffPages();
		setOnline(true);
		scrollToEnd(grid);
		waitForToast(screen, R.string.error_recieved);
		setOnline(false);
		waitUntil(() -> !dialog.isShowing());
		restartServer(SAME_VERSION);
		setOnline(true);
	}

	@Before
	public void resetSettings() throws IOException {
		if (!SAME_VERSION.equals(serverVersion))
			restartServer(SAME_VERSION);
		KCommon.setAdMobShow(true);
		KCommon.setPageSize(40);
	}

	@After
	public void closeApp() {
		endApp();
	}

	/** Ends the run of the app, as leaving it does: the main screen pauses, stops and is destroyed. */
	static void endApp() {
		if (mainController != null && !mainController.get().isDestroyed())
			mainController.pause().stop().destroy();
		mainController = null;
	}

	/** Starts the app, whose intro finds no update, and returns its main screen. */
	static StarPhotosPremiumNewActivity startApp() {
		return startApp(2);
	}

	static StarPhotosPremiumNewActivity startApp(int expectedIntroResult) {
		// One run of the app at a time: a new start follows the end of the last.
		endApp();
		mainController = Robolectric.buildActivity(StarPhotosPremiumNewActivity.class).setup();
		Intent result = runIntro(mainController.get());
		assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
		assertEquals(expectedIntroResult, result.getIntExtra("result", -1));
		return mainController.get();
	}

	/** Plays the activity manager's part for the intro: builds it, lets it finish and hands its result back. */
	static Intent runIntro(StarPhotosPremiumNewActivity main) {
		Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).getNextStartedActivity();
		intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
		waitUntil(intro::isFinishing);
		Intent result = shadowOf(intro).getResultIntent();
		shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), result);
		idle();
		return result;
	}

	/** Shows the main screen's tab and returns its activity. */
	static Activity tab(StarPhotosPremiumNewActivity main, int index) {
		((TabHost) main.findViewById(R.id.tabhostmain)).setCurrentTab(index);
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The activity that the app started last, brought up as the system would. */
	static <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Presses a button of the dialog shown last. */
	static void answer(int whichButton) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(whichButton).performClick();
		idle();
	}

	static void waitForToast(Context context, int stringId) {
		waitUntil(() -> context.getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Mobile data on or off, as the app's network check sees it; the loopback server stays reachable. */
	static void setOnline(boolean online) {
		setNetwork(ConnectivityManager.TYPE_MOBILE, online);
	}

	/** A network of the given type, connected or not; null for a device that lacks it. */
	static void setNetwork(int type, Boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, connected == null ? null : ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Tells the grid's scroll listener that its end is shown, as a scroll to the end does. */
	static void scrollToEnd(AbsListView grid) {
		showEnd(grid);
		idle();
	}

	/** As scrollToEnd, but leaves the main looper's work waiting. */
	static void showEnd(AbsListView grid) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
		int count = grid.getAdapter().getCount();
		listener.onScroll(grid, 0, count, count);
	}

	/** Waits until the app's worker threads whose class name ends so have ended; the main looper does not run. */
	static void waitForWorkers(String threadClass) {
		long end = System.currentTimeMillis() + 15000;
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith(threadClass))) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	/** Lets every thumbnail download end and land, so that nothing lays the views out again by itself. */
	static void settleThumbnails() {
		waitForWorkers("ImageDownloader$1");
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Lets the app's worker threads and the main looper run until the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}
}
