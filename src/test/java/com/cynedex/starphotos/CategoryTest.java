/*
 * Covers the category tab's list and a category's grid. This includes rows and thumbnails built
 * from the server's index, refresh from the menu, and paging, where a cut-off page is asked for
 * again and a short page ends the paging. It also covers a refresh that fails with the server
 * stopped, a late download on a reused view, and a page that is no gallery. The tests rely on
 * AppTestBase's helpers, which stop and restart the server on its fixed port and switch the app's
 * network state, so the order of those calls within a test matters.
 */
package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CategoryTest extends AppTestBase {

	/**
	 * Tells a loaded thumbnail from the loading image by width: the thumbnails are 100 pixels
	 * wide, while the loading image is 75, as the recycled-view test checks.
	 */
	static boolean isThumbnail(Drawable d) {
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 100;
	}

	static ListView categoryList(StarPhotosPremiumNewActivity main) {
		ListView list = (ListView) tab(main, 0).findViewById(R.id.sub_categoryListView);
		// The server's index holds two categories, so two rows mean the list is fully laid out.
		waitUntil(() -> list.getChildCount() == 2);
		return list;
	}

	@Test
	public void categoryListShowsServerIndexAndRefreshes() throws Exception {
		StarPhotosPremiumNewActivity main = startApp();
		CategoryActivity category = (CategoryActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = categoryList(main);

		View sea = list.getChildAt(0);
		assertEquals("Sea", ((TextView) sea.findViewById(R.id.list_category_row_name1)).getText().toString());
		assertEquals("바다", ((TextView) sea.findViewById(R.id.list_category_row_name2)).getText().toString());
		assertEquals(View.VISIBLE, sea.findViewById(R.id.list_category_row_new).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.list_category_row_new).getVisibility());
		ImageView thumbnail = (ImageView) sea.findViewById(R.id.list_category_row_thumbnail);
		waitUntil(() -> isThumbnail(thumbnail.getDrawable()));

		ListAdapter first = list.getAdapter();
		// Menu item 1 refreshes the list, and a new adapter shows that the reload has landed,
		// which two rows alone would not show.
		shadowOf(category).clickMenuItem(1);
		waitUntil(() -> list.getAdapter() != first && list.getCount() == 2);

		// A failed refresh leaves no row of the emptied list on show.
		settleThumbnails();
		// With the server stopped, the refresh fails with the received-error toast, and the list
		// that was emptied before the fetch shows no rows.
		restartServer(null);
		shadowOf(category).clickMenuItem(1);
		waitForToast(category, R.string.error_recieved);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void categoryGridPagesRetriesAFailedPageAndStopsAfterAShortOne() throws Exception {
		// With pages of two, the first page fills two cells. The second page brings the third and
		// last Sea image, and because it is shorter than a page, the paging stops.
		KCommon.setPageSize(2);
		StarPhotosPremiumNewActivity main = startApp();
		ListView list = categoryList(main);
		// Offline, the grid asks for no further page by itself; the first page needs no check.
		setOnline(false);
		list.performItemClick(list.getChildAt(0), 0, 0);
		CategoryGridActiviry grid = open(CategoryGridActiviry.class);
		assertEquals("Sea", ((TextView) grid.findViewById(R.id.sub_category_grid_title)).getText().toString());
		GridView view = (GridView) grid.findViewById(R.id.sub_category_grid_view);
		// The first page is loaded even though offline, and the loading dialog must be gone before
		// the page is counted.
		waitUntil(() -> view.getChildCount() == 2 && !grid.progressDialog.isShowing());
		waitUntil(() -> isThumbnail(((ImageView) view.getChildAt(0)).getDrawable()));

		// The cut-off page fails while online, and the server is back afterwards. showEnd then
		// asks again without idling, so the worker's result can be checked before the main looper
		// runs.
		failACutOffPage(view, grid, grid.progressDialog);
		showEnd(view);
		// The page reaches the grid's list on the main thread only.
		waitForWorkers("$getCategoryImageThread");
		assertEquals(2, KCommon.categoryImageList.size());
		// When the looper runs, the retried page adds the third cell, and a later scroll to the
		// end asks for nothing, so no dialog shows.
		waitUntil(() -> view.getAdapter().getCount() == 3 && !grid.progressDialog.isShowing());
		scrollToEnd(view);
		assertFalse(grid.progressDialog.isShowing());

		// A failed refresh leaves no cell of the emptied list on show; the next one loads.
		setOnline(false);
		// Thumbnails are let finish before the server stops, so no download lays the grid out
		// again after the refresh has emptied it.
		settleThumbnails();
		restartServer(null);
		shadowOf(grid).clickMenuItem(1);
		waitUntil(() -> !grid.progressDialog.isShowing());
		assertEquals(0, view.getChildCount());
		// The refresh needs no network check, so even offline, with the server back, it replaces
		// the adapter with the first page of two.
		restartServer(SAME_VERSION);
		ListAdapter before = view.getAdapter();
		shadowOf(grid).clickMenuItem(1);
		waitUntil(() -> view.getAdapter() != before && !grid.progressDialog.isShowing());
		assertEquals(2, view.getAdapter().getCount());

		// The home button finishes the grid.
		grid.findViewById(R.id.sub_category_grid_home).performClick();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void lateThumbnailDoesNotLandOnARecycledView() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageDownloader downloader = new ImageDownloader();
		// Both downloads tag the same view, and the second tag replaces the first. When the blue
		// sea image arrives, its URL no longer matches the tag, so it is dropped.
		downloader.download(KCommon.GetUrl_DOMAIN() + "/uploads/sea_blue.png", view);
		// The view is given another row, whose image fails, before the first download is done.
		downloader.download(KCommon.GetUrl_DOMAIN() + "/uploads/none.png", view);
		// Nothing signals that both threads are done, so the main looper is run for a full second
		// to let both results post.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end)
			idle();
		// 75 pixels is the loading image's width, so neither download changed what the view shows.
		assertEquals(75, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void brokenPageShowsErrorToast() {
		// The grid is built straight from an intent with index 99 and an empty title.
		startApp();
		// A category the server does not hold answers with a page that is no gallery.
		CategoryGridActiviry grid = Robolectric.buildActivity(CategoryGridActiviry.class,
				new android.content.Intent().putExtra("idx", 99).putExtra("title", "")).setup().get();
		waitForToast(grid, R.string.error_recieved);
		// With an empty title, the grid shows the category tab's name as its title.
		assertEquals(grid.getString(R.string.sub_tab_1), ((TextView) grid.findViewById(R.id.sub_category_grid_title)).getText().toString());
	}
}
