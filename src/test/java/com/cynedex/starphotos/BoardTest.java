package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BoardTest extends AppTestBase {

	@Test
	public void boardShowsTitleAndTwoTabsAndAsksOnBack() {
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
		assertEquals(board.getString(R.string.sub_tab_4), ((TextView) board.findViewById(R.id.sub_board_title)).getText().toString());
		TabHost tabs = (TabHost) board.findViewById(R.id.sub_board_tabhost);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertTrue(board.getLocalActivityManager().getCurrentActivity() instanceof BoardSubFanClubActivity);
		assertNotNull(board.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tv_1));
		tabs.setCurrentTab(1);
		assertTrue(board.getLocalActivityManager().getCurrentActivity() instanceof BoardSubAdminActivity);
		assertNotNull(board.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tv2));

		assertTrue(board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(board.isFinishing());
	}
}
