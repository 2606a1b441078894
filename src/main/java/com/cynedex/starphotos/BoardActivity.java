/*
 * Shows a two-tab board screen in which each tab runs a child activity inside this ActivityGroup.
 * onCreate inflates the layout, sets the title, then binds the TabHost to the group's activity
 * manager, adds both tabs and resizes their indicators. Back is answered here with an exit prompt,
 * and the tab activities pass Back up through getParent() to reach it.
 */
package com.cynedex.starphotos;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class BoardActivity extends ActivityGroup {
	
	public ProgressDialog progressDialog 	= null;
	
	private HttpClient httpclient 			= null;
	private HttpPost   httpPost  			= null;
	
	private TextView   tv_sub_board_title	= null;
	private ImageView  btn_sub_board_info	= null;
	private TabHost th_sub_board = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sub_board);
	    
	    // Both init steps look views up with findViewById, so they must follow setContentView or
	    // they get null.
	    initVariable();
	    
	    initTab();
	   
	}
	
	private void initVariable(){
		progressDialog = KCommon.ProgressDialogInit(this);
	    httpclient = KCommon.GetHttpClient();
	    
	    tv_sub_board_title 	= (TextView)findViewById(R.id.sub_board_title);
		btn_sub_board_info 	= (ImageView)findViewById(R.id.sub_board_info);
		
		tv_sub_board_title.setText(getResources().getString(R.string.sub_tab_4));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String alertTitle;
		String buttonMessage;
		String buttonYes;
		String buttonNo;
		
		boolean ret = false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			alertTitle = getResources().getString(R.string.app_name);
			buttonMessage = getResources().getString(R.string.alert_exit);
			buttonYes = getResources().getString(R.string.button_yes);
			buttonNo = getResources().getString(R.string.button_no);
			new AlertDialog.Builder(this) 
	        .setTitle(alertTitle) 
	        .setMessage(buttonMessage)
	        .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	// moveTaskToBack sends the whole task to the background, then finish closes
	            	// this screen; the No button has no listener and only dismisses the dialog.
	            	moveTaskToBack(true);
	            	finish();
	            }
	        })
	        .setNegativeButton(buttonNo, null)
	        .show();
			// Returning true consumes Back, so the default handling does not close the screen
			// before the user answers; other keys return false, as unhandled.
			ret = true;
			break;
		}
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	private void initTab(){
		th_sub_board = (TabHost)findViewById(R.id.sub_board_tabhost);
		LocalActivityManager lam = getLocalActivityManager();
		// Tab content given as an Intent is started through the activity manager, so setup must
		// receive it before any addTab call.
		th_sub_board.setup(lam);
		
		addTab("tab1",getResources().getString(R.string.sub_board_tab_1));
		addTab("tab2",getResources().getString(R.string.sub_board_tab_2));
		
		for (int i=0; i<th_sub_board.getTabWidget().getChildCount(); i++) {
			View view = th_sub_board.getTabWidget().getChildTabViewAt(i);
			//탭 높이 조절
			if( view.getLayoutParams().height < 60 ) {
				view.getLayoutParams().height = 60;
			} else {
				ViewGroup.LayoutParams params = view.getLayoutParams(); 
			    params.height = (int) (params.height * 0.6);
			} 
			//탭 글자크기 조절 
			View tv = view.findViewById(android.R.id.title);  
			if (tv instanceof TextView) {
				((TextView) tv).setGravity(Gravity.CENTER);
				((TextView) tv).setSingleLine(false);
			    ((TextView) tv).setTextSize(12); 
			    tv.getLayoutParams().height = FrameLayout.LayoutParams.FILL_PARENT;
			    tv.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
			}
		}

		th_sub_board.setCurrentTab(0);
	}
	
	/**
	 * labelid is both the tab tag and the choice of activity; a label other than tab1 or tab2
	 * leaves the spec without content.
	 */
	private void addTab(String labelid, String title) {
		
		TabHost.TabSpec spec = null;
		Intent intent = null;
		
		spec = th_sub_board.newTabSpec(labelid);
		spec.setIndicator(title);

		if (labelid == "tab1" ) {
			intent = new Intent().setClass(this, BoardSubFanClubActivity.class);
			spec.setContent(intent);
		}
		else if (labelid == "tab2") {
			intent = new Intent().setClass(this, BoardSubAdminActivity.class);
			spec.setContent(intent);
		}
		
		th_sub_board.addTab(spec);
	}
}
