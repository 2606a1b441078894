/*
 * Shows the fan club board page, the first and initially selected tab of the board screen;
 * onCreate only loads a fixed layout, and other keys get default handling.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class BoardSubFanClubActivity extends Activity{
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.sub_board_fanclub);
     }
	 
	// Back is the board's to handle: it asks before closing.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return getParent().onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
