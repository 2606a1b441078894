/*
 * Checks that each list, grid and detail screen holds an AdView while ads are on, and that each
 * loses it once they are turned off. Checks that the LocalyticsSession log follows the main
 * screen's pause and resume. Checks that the system language decides which of a category's two
 * names fills each title line. adContainers walks one full run of the app, from the category tab
 * down to one image's detail and then the newest and favourite tabs.
 */
package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AdsAndLanguageTest extends AppTestBase {

	/** The ad container and its layout of each list, grid and detail screen, reached from the start. */
	static List<View[]> adContainers() {
		// startApp ends any earlier run first, so the second call in the test builds every screen
		// anew, with the ad setting that holds at that moment.
		StarPhotosPremiumNewActivity main = startApp();
		List<View[]> found = new ArrayList<>();
		Activity category = tab(main, 0);
		found.add(new View[] { category.findViewById(R.id.sub_category_ad), category.findViewById(R.id.sub_category_ad_layout) });
		ListView list = CategoryTest.categoryList(main);
		// Clicking the first category row only asks for the grid to start, and open then builds
		// that started intent as the system would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity grid = open(CategoryGridActiviry.class);
		found.add(new View[] { grid.findViewById(R.id.sub_category_grid_ad), grid.findViewById(R.id.sub_category_grid_ad_layout) });
		GridView images = (GridView) grid.findViewById(R.id.sub_category_grid_view);
		// The grid's cells come from a worker thread, so the first cell is awaited before it is
		// clicked.
		waitUntil(() -> images.getChildCount() > 0);
		images.performItemClick(images.getChildAt(0), 0, 0);
		Activity detail = open(DetailImageActivity.class);
		found.add(new View[] { detail.findViewById(R.id.detail_ad), detail.findViewById(R.id.detail_ad_layout) });
		Activity newest = tab(main, 1);
		found.add(new View[] { newest.findViewById(R.id.sub_newbackground_ad), newest.findViewById(R.id.sub_newbackground_ad_layout) });
		Activity favorite = tab(main, 2);
		found.add(new View[] { favorite.findViewById(R.id.sub_favorite_ad), favorite.findViewById(R.id.sub_favorite_ad_layout) });
		return found;
	}

	/**
	 * Gathers the message of each LocalyticsSession log line in the order logged, so that
	 * assertions can index into the session's calls.
	 */
	static List<String> analytics() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalyticsSession"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void adsShowInEveryScreenUnlessOffAndAnalyticsFollowsTheMainScreen() {
		for (View[] ad : adContainers()) {
			assertEquals(View.VISIBLE, ad[0].getVisibility());
			assertTrue(((ViewGroup) ad[0]).getChildAt(0) instanceof AdView);
		}
		// The start leaves four calls at indices 0 to 3, so the pause's close and upload land at 4
		// and 5 and the resume's open lands at 6.
		assertEquals(List.of("new session LOCALYTICS_APP_KEY_FREE", "open", "upload", "open"), analytics());
		mainController.pause();
		assertEquals(List.of("close", "upload"), analytics().subList(4, 6));
		mainController.resume();
		assertEquals("open", analytics().get(6));

		// Ads are turned off before the second run, and every screen built afterwards hides the ad
		// layout and leaves the container empty.
		KCommon.setAdMobShow(false);
		for (View[] ad : adContainers()) {
			assertEquals(View.GONE, ad[1].getVisibility());
			assertEquals(0, ((ViewGroup) ad[0]).getChildCount());
		}
	}

	@Test
	public void systemLanguagePicksTheTitlesShown() {
		// Each case holds a locale, then the first title line, then the second. ko puts the Korean
		// name first, ja and zh put their own name above the Korean one, and fr falls back to the
		// English order.
		String[][] cases = { { "en", "Sea", "바다" }, { "ko", "바다", "Sea" }, { "ja", "海", "바다" }, { "zh", "大海", "바다" }, { "fr", "Sea", "바다" } };
		for (String[] c : cases) {
			// A qualifier change reaches only activities built after it, so each case starts the
			// app again.
			RuntimeEnvironment.setQualifiers(c[0]);
			View sea = CategoryTest.categoryList(startApp()).getChildAt(0);
			assertEquals(c[1], ((TextView) sea.findViewById(R.id.list_category_row_name1)).getText().toString());
			assertEquals(c[2], ((TextView) sea.findViewById(R.id.list_category_row_name2)).getText().toString());
		}
	}
}
