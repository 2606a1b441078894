/*
 * Exercises the detail screen opened from the newest tab: the large images in the one-fling
 * gallery and how they are fitted, and the caption a single tap opens in the chosen language. It
 * also covers saving, setting as background and sharing, which download the image to the device.
 * detailOfNewest starts a fresh run of the app and waits for the newest grid's six images before
 * clicking one, so the gallery follows KCommon.newBackgroundImageList.
 */
package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailTest extends AppTestBase {

	/** Opens the newest tab's image at the given position in the detail gallery. */
	static DetailImageActivity detailOfNewest(int position) {
		// Tab 1 of the main screen is the newest images.
		NewBackgroundActivity newest = (NewBackgroundActivity) tab(startApp(), 1);
		GridView view = NewestTest.loaded(newest, 6);
		view.performItemClick(view.getChildAt(position), position, position);
		DetailImageActivity detail = open(DetailImageActivity.class);
		idle();
		return detail;
	}

	static OneFlingGallery gallery(DetailImageActivity detail) {
		return (OneFlingGallery) detail.findViewById(R.id.detail_gallery);
	}

	static MotionEvent touch(int action, float x) {
		// Only x differs between the events a test sends, and y is fixed at 100.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
	}

	/** Saves through the save button's dialog: option 0 saves, option 1 sets as background. */
	static void save(DetailImageActivity detail, int option) {
		// The save button opens a single-choice dialog, so the list item is checked before OK is
		// pressed to pick the option.
		detail.findViewById(R.id.detail_image_save).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().setItemChecked(option, true);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	static Intent chooserTarget() {
		// The chooser is started after a download, so its start is awaited. Peeking leaves it in
		// place for getNextStartedActivity.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the intent that matters as EXTRA_INTENT, so that inner intent is
		// returned for checking.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void galleryShowsLargeImagesAndMovesOneImagePerFling() {
		DetailImageActivity detail = detailOfNewest(1);
		OneFlingGallery gallery = gallery(detail);
		assertEquals(detail.getString(R.string.sub_tab_2), ((TextView) detail.findViewById(R.id.detail_image_title)).getText().toString());
		assertEquals(6, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		// Each gallery item is a URL through the server's thumb.php at width 480, built from the
		// domain and the image's large path.
		assertEquals(KCommon.GetUrl_DOMAIN() + "/thumb.php?w=480&zc=9&src=" + KCommon.newBackgroundImageList.get(1).getUrlLargeImage(),
				gallery.getItemAtPosition(1));

		// The whole 480x360 image fits the view, centred.
		DetailImageView image = (DetailImageView) gallery.getSelectedView();
		// Maps the image's own 480x360 rectangle through the matrix, which gives the area where it
		// is drawn. That area must lie within the view to half a pixel, be centred to a pixel, and
		// fill one axis. For a view 480 wide and 800 high, the scale is min(480/480, 800/360) = 1
		// and the top offset is (800 - 360) / 2 = 220.
		RectF shown = new RectF(0, 0, 480, 360);
		Matrix matrix = image.getImageMatrix();
		matrix.mapRect(shown);
		assertTrue(shown.left >= 0 && shown.top >= 0 && shown.right <= image.getWidth() + 0.5f && shown.bottom <= image.getHeight() + 0.5f);
		assertTrue(Math.abs(shown.centerX() - image.getWidth() / 2f) < 1 && Math.abs(shown.centerY() - image.getHeight() / 2f) < 1);
		assertTrue(shown.width() > image.getWidth() - 1 || shown.height() > image.getHeight() - 1);

		// A fast fling to the left moves to 2, and a slow fling to the right moves back to 1, so
		// speed plays no part.
		gallery.onFling(touch(MotionEvent.ACTION_DOWN, 300), touch(MotionEvent.ACTION_UP, 20), -9000, 0);
		assertEquals(2, gallery.getSelectedItemPosition());
		gallery.onFling(touch(MotionEvent.ACTION_DOWN, 20), touch(MotionEvent.ACTION_UP, 300), 100, 0);
		assertEquals(1, gallery.getSelectedItemPosition());

		detail.findViewById(R.id.detail_image_home).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void singleTapOpensCaptionInCurrentLanguage() {
		// The image at position 0 has the caption Blue sea in the default language.
		DetailImageActivity detail = detailOfNewest(0);
		OneFlingGallery gallery = gallery(detail);
		// A down and an up at the same x with no delay make a single tap, which the gallery
		// broadcasts and the detail screen turns into the caption's start.
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160));
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160));
		idle();
		CaptionViewActivity caption = open(CaptionViewActivity.class);
		assertEquals("Blue sea", ((TextView) caption.findViewById(R.id.news_text)).getText().toString());
		// Tapping the caption's layout closes it.
		caption.findViewById(R.id.news_layout).performClick();
		assertTrue(caption.isFinishing());

		// Switching the language mode changes the next caption without restarting the detail
		// screen.
		KCommon.setLanguageMode(KCommon.KLanguageMode.ja);
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160));
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160));
		idle();
		assertEquals("青い海", ((TextView) open(CaptionViewActivity.class).findViewById(R.id.news_text)).getText().toString());

		// The fourth newest image has no caption in any language.
		gallery.setSelection(3);
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160));
		gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void saveSetAsAndShareDownloadTheImage() throws Exception {
		DetailImageActivity detail = detailOfNewest(0);
		// saved is where option 0 writes, and tmp is where set-as and share write before the file
		// is passed to a chooser.
		File saved = new File(KCommon.extStorageDirectory, "sea_blue.png");
		File tmp = new File(KCommon.extStorageTmpDirectory, "sea_blue.png");
		// The file is deleted first, so the width read later comes from this run's save.
		saved.delete();

		save(detail, 0);
		waitForToast(detail, R.string.do_save_succ);
		// While ads are on, the file saved is the gallery's 480-wide image.
		assertEquals(480, ImageIO.read(saved).getWidth());

		save(detail, 1);
		Intent setAs = chooserTarget();
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertEquals(Uri.fromFile(tmp), setAs.getData());
		assertTrue(tmp.isFile());

		// tmp is deleted so that share is shown to write the file afresh.
		tmp.delete();
		detail.findViewById(R.id.detail_image_share).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent share = chooserTarget();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(tmp), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(480, ImageIO.read(tmp).getWidth());

		// With ads off the full-size image is fetched.
		KCommon.setAdMobShow(false);
		save(detail, 0);
		// The earlier success toast is still the latest one, so waiting for it would pass at once,
		// and the dialog's end is awaited instead.
		waitUntil(() -> !detail.progressDialog.isShowing());
		// The full-size file is 320 wide, which tells it apart from the 480-wide one.
		assertEquals(320, ImageIO.read(saved).getWidth());

		// With the server stopped, the download fails and the failure toast shows.
		restartServer(null);
		save(detail, 0);
		waitForToast(detail, R.string.do_save_fail);
	}
}
