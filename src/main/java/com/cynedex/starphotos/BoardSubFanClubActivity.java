package com.cynedex.starphotos;

import android.app.Activity;
import android.os.Bundle;

/**
 * Content of the board's fan club tab, which only shows its layout.
 */
public class BoardSubFanClubActivity extends Activity{
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.sub_board_fanclub);
     }
	 
}
