package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewestTest extends AppTestBase {

	static String title(NewBackgroundActivity newest) {
		return ((TextView) newest.findViewById(R.id.sub_newbackground_title)).getText().toString();
	}

	static GridView loaded(NewBackgroundActivity newest, int count) {
		GridView view = (GridView) newest.findViewById(R.id.sub_newbackground_view);
		waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == count && !newest.progressDialog.isShowing());
		return view;
	}

	@Test
	public void newestImagesPageRetryACutOffPageStopAfterAShortPageAndRefresh() throws Exception {
		KCommon.setPageSize(2);
		StarPhotosPremiumNewActivity main = startApp();
		// Offline, the grid asks for no further page by itself; the first page needs no check.
		setOnline(false);
		NewBackgroundActivity newest = (NewBackgroundActivity) tab(main, 1);
		assertEquals(newest.getString(R.string.sub_tab_2), title(newest));
		assertEquals(View.INVISIBLE, newest.findViewById(R.id.sub_newbackground_search).getVisibility());
		GridView view = loaded(newest, 2);

		// A page cut off partway is asked for again at the next scroll to the end.
		failACutOffPage(view, newest, newest.progressDialog);

		// Each laid-out page shows the grid's end, which asks for the next page while the last
		// one was full: the fourth page is empty and ends the paging.
		scrollToEnd(view);
		loaded(newest, 6);
		scrollToEnd(view);
		assertTrue(!newest.progressDialog.isShowing());
		assertTrue(KCommon.newBackgroundImageList.get(0).getUrlLargeImage().endsWith("/uploads/sea_blue.png"));
		assertTrue(KCommon.newBackgroundImageList.get(5).getUrlLargeImage().endsWith("/uploads/forest_path.png"));

		// Refresh empties the list, and the new first page reaches it on the main thread only.
		shadowOf(newest).clickMenuItem(1);
		waitForWorkers("$getNewBackgroundThread");
		assertTrue(KCommon.newBackgroundImageList.isEmpty() && newest.progressDialog.isShowing());
		loaded(newest, 6);

		// A failed refresh leaves no cell of the emptied list on show.
		settleThumbnails();
		restartServer(null);
		shadowOf(newest).clickMenuItem(1);
		waitUntil(() -> !newest.progressDialog.isShowing());
		assertEquals(0, view.getChildCount());

		shadowOf(newest).clickMenuItem(2);
		assertTrue(newest.isFinishing());
	}

	@Test
	public void searchInKoreanShowsMatchesAndBackLeavesIt() {
		RuntimeEnvironment.setQualifiers("ko");
		StarPhotosPremiumNewActivity main = startApp();
		NewBackgroundActivity newest = (NewBackgroundActivity) tab(main, 1);
		loaded(newest, 6);
		View searchButton = newest.findViewById(R.id.sub_newbackground_search);
		View searchBar = newest.findViewById(R.id.search_layout);
		assertEquals(View.VISIBLE, searchButton.getVisibility());

		searchButton.performClick();
		assertEquals(View.VISIBLE, searchBar.getVisibility());
		searchButton.performClick();
		assertEquals(View.GONE, searchBar.getVisibility());
		searchButton.performClick();

		EditText word = (EditText) newest.findViewById(R.id.search_txt);
		word.setText("");
		newest.findViewById(R.id.search_btn).performClick();
		assertEquals(newest.getString(R.string.sub_tab_2), title(newest));
		assertTrue(!newest.progressDialog.isShowing());

		word.setText("바다");
		newest.findViewById(R.id.search_btn).performClick();
		assertEquals("바다", title(newest));
		loaded(newest, 3);
		for (ImageItem item : KCommon.newBackgroundImageList)
			assertTrue(item.getCaption().contains("바다"));

		word.setText("바다의 노을");
		newest.findViewById(R.id.search_btn).performClick();
		assertEquals("바다의 노을", title(newest));
		loaded(newest, 1);
		assertEquals("바다의 노을", KCommon.newBackgroundImageList.get(0).getCaption());

		newest.findViewById(R.id.sub_newbackground_info).performClick();
		assertEquals(newest.getString(R.string.sub_tab_2), title(newest));
		assertEquals(View.GONE, searchBar.getVisibility());
		loaded(newest, 6);
	}
}
