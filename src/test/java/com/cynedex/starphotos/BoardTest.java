/*
 * Checks the board screen built on its own, without the intro: its title, its two tabs and the
 * activity each one shows, and the question asked on back. Back is sent as key events, so the
 * board's own key handling is what raises the question. Answering no keeps the board open, and
 * answering yes finishes it.
 */
package com.cynedex.starphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		// The first tab is shown at start and holds the fan club activity.
		assertTrue(board.getLocalActivityManager().getCurrentActivity() instanceof BoardSubFanClubActivity);
		assertNotNull(board.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tv_1));
		tabs.setCurrentTab(1);
		assertTrue(board.getLocalActivityManager().getCurrentActivity() instanceof BoardSubAdminActivity);
		assertNotNull(board.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tv2));

		// Back is pressed here from the second tab and later from the first, so the question is
		// checked from each tab.
		pressBack(board);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(board.isFinishing());
		tabs.setCurrentTab(0);
		pressBack(board);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(board.isFinishing());
	}

	/** Presses back as the device delivers it, to the board's window, and checks that the board asks. */
	private static void pressBack(BoardActivity board) {
		// Both the down and the up event are sent, so handling on either of them raises the
		// question.
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling lets a dialog that was posted to the main looper show before it is checked.
		idle();
		assertFalse(board.isFinishing());
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(question.isShowing());
		assertEquals(board.getString(R.string.alert_exit), shadowOf(question).getMessage().toString());
	}
}
