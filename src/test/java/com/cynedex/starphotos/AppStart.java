/*
 * Runs the real start of the app once and prints what a user would see rather than asserting it.
 * It prints the intro's result, the number of tabs, the current tab's activity and its title, then
 * each category row's two names and whether its new mark shows. It does not extend AppTestBase, so
 * no server is started here. The address is taken from the system property, and a failing server
 * shows up as a toast or as the app closing.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, its host here: starts the launcher activity, plays the
 * activity manager's part for the intro, and prints what the main screen then shows. The photo
 * server is the one that -Dstarphotos.domain names (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Reads the text of the TextView with the given id under the row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void start() {
		StarPhotosPremiumNewActivity main = Robolectric.buildActivity(StarPhotosPremiumNewActivity.class).setup().get();
		Intent result = AppTestBase.runIntro(main);
		System.out.println("Server: " + KCommon.GetUrl_DOMAIN() + ", intro result: " + result.getIntExtra("result", 0)
				+ " (0 no network, 1 update offered, 2 no update)");
		// Once the main screen has finished after receiving the intro's result, there are no tabs
		// to read, so the run stops.
		if (main.isFinishing()) {
			System.out.println("The app closed.");
			return;
		}

		TabHost tabs = (TabHost) main.findViewById(R.id.tabhostmain);
		// Each tab's content is an activity held by the main screen's LocalActivityManager, so the
		// title and list are read from that activity.
		Activity current = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("Tabs: " + tabs.getTabWidget().getTabCount() + ", current: tab " + (tabs.getCurrentTab() + 1) + " "
				+ current.getClass().getSimpleName() + ", title: " + text(current.getWindow().getDecorView(), R.id.sub_category_title));
		ListView list = (ListView) current.findViewById(R.id.sub_categoryListView);
		// Either rows or a toast ends the wait, so a failed load ends it without waiting the full
		// fifteen seconds, and the list may still be empty.
		AppTestBase.waitUntil(() -> list.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// Only the rows laid out are printed, which is the child count and not the adapter's
		// count.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + text(row, R.id.list_category_row_name1) + " / " + text(row, R.id.list_category_row_name2)
					+ (row.findViewById(R.id.list_category_row_new).getVisibility() == View.VISIBLE ? "  [new]" : ""));
		}
	}
}
