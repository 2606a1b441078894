/*
 * Covers favourites end to end. That means adding from a detail screen, with the refusals for a
 * duplicate and for a full list, and the row written to the favorite table and read back after a
 * restart. It also covers the favourites tab's grid: delete by long press, rebuild on return and
 * on refresh, delete from a favourite's own detail, and the menu's delete-all. Each add goes
 * through the detail screen's dialog and waits for the toast that names the outcome.
 */
package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

public class FavoriteTest extends AppTestBase {

	/**
	 * Presses the favourite button, confirms, and waits for the given toast, so the same helper
	 * checks success, a duplicate and a full list.
	 */
	static void addFavorite(DetailImageActivity detail, int stringId) {
		detail.findViewById(R.id.detail_image_favorite).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitForToast(detail, stringId);
	}

	static GridView favoriteGrid(FavoriteActivity favorite, int count) {
		GridView view = (GridView) favorite.findViewById(R.id.sub_favorite_view);
		// Waits on the adapter's count rather than the laid-out cells, with the progress dialog
		// gone.
		waitUntil(() -> view.getAdapter().getCount() == count && !favorite.progressDialog.isShowing());
		return view;
	}

	@Test
	public void favoriteFromNewestIsStoredOnceAndSurvivesARestart() {
		DetailImageActivity detail = DetailTest.detailOfNewest(0);
		addFavorite(detail, R.string.do_favorite_succ);
		assertEquals(1, KCommon.favoriteImageList.size());
		// Adding the same image again is refused and still leaves one entry.
		addFavorite(detail, R.string.error_favorite_duplication);
		assertEquals(1, KCommon.favoriteImageList.size());

		// Stored without the server's address, read back with it.
		Cursor row = KCommon.db.rawQuery("SELECT large_img_url FROM favorite", null);
		// There is exactly one row, and it holds the path without the server's domain.
		assertTrue(row.moveToFirst());
		assertEquals("/uploads/sea_blue.png", row.getString(0));
		assertFalse(row.moveToNext());
		row.close();
		String large = KCommon.favoriteImageList.get(0).getUrlLargeImage();

		// Ending the main screen closes the database. The next start reopens it and reloads the
		// list, and the reloaded URL must equal the one read before.
		mainController.pause().stop().destroy();
		assertFalse(KCommon.db.isOpen());
		startApp();
		assertEquals(1, KCommon.favoriteImageList.size());
		assertEquals(large, KCommon.favoriteImageList.get(0).getUrlLargeImage());
	}

	@Test
	public void fullFavoritesAreRefusedFromCategoryGallery() {
		StarPhotosPremiumNewActivity main = startApp();
		ListView list = CategoryTest.categoryList(main);
		// Row 1 is Forest, and its grid shows three images, of which the third is opened.
		list.performItemClick(list.getChildAt(1), 1, 1);
		GridView grid = (GridView) open(CategoryGridActiviry.class).findViewById(R.id.sub_category_grid_view);
		waitUntil(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		DetailImageActivity detail = open(DetailImageActivity.class);
		idle();
		assertEquals("Forest", ((TextView) detail.findViewById(R.id.detail_image_title)).getText().toString());

		// Fills the list with empty items up to the maximum, so the next add meets a full list
		// without storing that many rows.
		while (KCommon.favoriteImageList.size() < KCommon.getFavoriteMaxSize())
			KCommon.favoriteImageList.add(new ImageItem());
		addFavorite(detail, R.string.error_favorite_max);
		// After clearing, the same add succeeds, and its URL ends with the Forest image's path.
		KCommon.favoriteImageList.clear();
		addFavorite(detail, R.string.do_favorite_succ);
		assertTrue(KCommon.favoriteImageList.get(0).getUrlLargeImage().endsWith("/uploads/forest_path.png"));
	}

	@Test
	public void favoritesTabShowsDeletesAndRebuilds() {
		DetailImageActivity detail = DetailTest.detailOfNewest(0);
		addFavorite(detail, R.string.do_favorite_succ);
		// Selecting image 1 makes the second add a different image.
		DetailTest.gallery(detail).setSelection(1);
		addFavorite(detail, R.string.do_favorite_succ);
		StarPhotosPremiumNewActivity main = mainController.get();
		FavoriteActivity favorite = (FavoriteActivity) tab(main, 2);
		assertEquals(favorite.getString(R.string.sub_tab_3), ((TextView) favorite.findViewById(R.id.sub_favorite_title)).getText().toString());
		GridView view = favoriteGrid(favorite, 2);

		// A long press asks to delete, and opens no image as well; confirming deletes one.
		while (shadowOf(favorite.getApplication()).getNextStartedActivity() != null);
		View cell = view.getChildAt(0);
		// The touch lands at the centre of the first cell.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the touch for a second of looper time passes the long-press timeout, so the up
		// that follows is no click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		// The long press must not start any detail activity.
		assertNull(shadowOf(favorite.getApplication()).getNextStartedActivity());
		answer(AlertDialog.BUTTON_POSITIVE);
		waitForToast(favorite, R.string.do_del_favorite_succ);
		favoriteGrid(favorite, 1);

		// An item that was never stored cannot be deleted.
		assertFalse(KCommon.delFavoriteImageDb(new ImageItem()));

		// Coming back with another count rebuilds the grid; refresh rebuilds it too.
		tab(main, 0);
		DetailTest.gallery(detail).setSelection(2);
		addFavorite(detail, R.string.do_favorite_succ);
		tab(main, 2);
		favoriteGrid(favorite, 2);
		// Menu item 1 refreshes the grid, and it is rebuilt with the same two images.
		shadowOf(favorite).clickMenuItem(1);
		favoriteGrid(favorite, 2);

		// The favourites' detail offers delete in place of add; deleting closes it.
		view.performItemClick(view.getChildAt(0), 0, 0);
		// The click on the favourites grid starts a detail screen in favourite mode.
		DetailImageActivity favoriteDetail = open(DetailImageActivity.class);
		idle();
		assertEquals(View.GONE, favoriteDetail.findViewById(R.id.detail_image_favorite).getVisibility());
		assertEquals(View.VISIBLE, favoriteDetail.findViewById(R.id.detail_image_del_layout).getVisibility());
		favoriteDetail.findViewById(R.id.detail_image_del).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// The delete is confirmed first, and the detail screen finishes after it, so the finish is
		// awaited.
		waitUntil(favoriteDetail::isFinishing);
		// One of the two favourites is left.
		assertEquals(1, KCommon.favoriteImageList.size());

		// Menu item 2 deletes every favourite, after which the grid shows none and the table holds
		// no rows.
		shadowOf(favorite).clickMenuItem(2);
		favoriteGrid(favorite, 0);
		Cursor count = KCommon.db.rawQuery("SELECT COUNT(*) FROM favorite", null);
		count.moveToFirst();
		assertEquals(0, count.getInt(0));
		count.close();
	}
}
