/*
 * Robolectric tests of the app's start and exit, each launching the main tab activity through
 * AppTestBase's startApp. They check the intro's version text, the three tabs and the open
 * database, the update offer when the server reports a newer version, the network check at start,
 * and the back-key exit dialog followed by cleanup on stop and destroy.
 */
package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

	static TabHost tabs(StarPhotosPremiumNewActivity main) {
		return (TabHost) main.findViewById(R.id.tabhostmain);
	}

	@Test
	public void startShowsVersionThenThreeTabsWithCategoryCurrent() {
		StarPhotosPremiumNewActivity main = startApp();
		assertEquals("1.0", ((TextView) intro.findViewById(R.id.intro_version_text)).getText().toString());
		assertTrue(KCommon.db.isOpen());
		assertEquals(3, tabs(main).getTabWidget().getTabCount());
		assertEquals(0, tabs(main).getCurrentTab());
		// The first tab's content runs as a child of the main activity's LocalActivityManager, so
		// the category screen is read from there.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CategoryActivity);
	}

	@Test
	public void newerServerVersionOffersTheUpdateAndTabsLoadAnyway() throws Exception {
		// "1.1" is newer than the "1.0" the intro shows, so this start must offer the update.
		restartServer("1.1");
		StarPhotosPremiumNewActivity main = startApp(1);
		// The category tab's progress dialog shows over the offer.
		AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals(main.getString(R.string.do_update), shadowOf(offer).getMessage().toString());
		assertEquals(3, tabs(main).getTabWidget().getTabCount());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() comes before reading the next started activity, so the click's queued work has
		// run by then.
		idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(KCommon.getAppId()), store.getData());

		// Without a server there is no version to compare: no update.
		restartServer(null);
		assertEquals(3, tabs(startApp(2)).getTabWidget().getTabCount());
	}

	@Test
	public void wifiAloneIsOnlineAndOfflineStartShowsNetworkAlertAndCloses() {
		// A device with Wi-Fi and no mobile network at all.
		setNetwork(ConnectivityManager.TYPE_MOBILE, null);
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		// Wi-Fi alone must count as online for this start to get past the network check.
		startApp(2);

		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		StarPhotosPremiumNewActivity main = startApp(0);
		assertEquals(main.getString(R.string.error_network_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingAsksOnBackRemovesTempFolderAndClosesDatabase() {
		StarPhotosPremiumNewActivity main = startApp();
		CategoryActivity category = (CategoryActivity) main.getLocalActivityManager().getCurrentActivity();
		// A true return means the back key was consumed, and the exit question is asked instead of
		// leaving at once.
		assertTrue(category.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.alert_exit), shadowOf(exit).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(category.isFinishing());

		NewBackgroundActivity newest = (NewBackgroundActivity) tab(main, 1);
		shadowOf(newest).clickMenuItem(2);
		assertTrue(newest.isFinishing());

		File tmp = new File(KCommon.extStorageTmpDirectory);
		// Either branch leaves the folder in place before stop, so the check after stop shows that
		// stop removed it.
		assertTrue(tmp.mkdirs() || tmp.isDirectory());
		// The folder is gone after stop, while the database stays open until destroy.
		mainController.pause().stop();
		assertFalse(tmp.exists());
		mainController.destroy();
		assertFalse(KCommon.db.isOpen());
	}
}
