/*
 * Shows the favorites in KCommon.favoriteImageList as a grid and lets the user delete one image
 * with a long press or all of them from the menu. Setup runs in the first onResume rather than
 * onCreate. Later resumes rebuild the adapter only when the list's size differs from the size
 * recorded at the last setAdapter. Deletions run on worker threads that call KCommon's database
 * methods and report to mHandler: 0 or 1 for a single delete, 2 or 3 for delete-all. Each success
 * rebuilds the adapter.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class FavoriteActivity extends Activity implements View.OnClickListener {

	private final static int	MENU_FAVORITE_REFRESH							= 1;
	private final static int	MENU_FAVORITE_ALLDEL							= 2;	
	private final static int	MENU_EXIT										= 3;
	
	private LinearLayout		adViewLayout									= null;
	private AdView				adView											= null;
	
	public ProgressDialog		progressDialog									= null;
	private TextView			tv_sub_favorite_title							= null;
	private ImageView			btn_sub_favorite_info							= null;
	private GridView			gv_sub_favorite_view							= null;

	ImageItemAdapter 			mAdapter 										= null;
	/**
	 * True until the first onResume has finished setup, which tells onResume whether to set up or
	 * just check for changes.
	 */
	private boolean 			bFirst			 								= true;
	/**
	 * List size at the last setAdapter. If it was 5 and the list now has 4, onResume rebuilds the
	 * grid; a list with the same size but different items is not rebuilt.
	 */
	private int					cntFavorite										= 0;
	
	/**
	 * Codes 0 and 2 mean success and rebuild the adapter from the shared list; codes 1 and 3 only
	 * show the failure message.
	 */
	Handler						mHandler										= new Handler() {
																					public void handleMessage(Message msg) {
																						if (msg.what == 0) {

																							progressDialog.dismiss();
																							Toast.makeText(FavoriteActivity.this, getResources().getString(R.string.do_del_favorite_succ),
																										Toast.LENGTH_SHORT).show();
																							setAdapter();
																							
																						} else if (msg.what == 1) {

																							progressDialog.dismiss();
																							Toast.makeText(FavoriteActivity.this, getResources().getString(R.string.do_del_favorite_fail),
																										Toast.LENGTH_SHORT).show();

																						} else if (msg.what == 2) {

																							progressDialog.dismiss();
																							Toast.makeText(FavoriteActivity.this, getResources().getString(R.string.do_del_favorite_succ),
																									Toast.LENGTH_SHORT).show();
																							setAdapter();
																							
																						} else if (msg.what == 3) {

																							progressDialog.dismiss();
																							Toast.makeText(FavoriteActivity.this, getResources().getString(R.string.do_del_favorite_fail),
																										Toast.LENGTH_SHORT).show();

																						}
																					}
																				};
					
	/**
	 * Position of the last long-pressed item, stored because the confirm dialog's Yes callback
	 * runs later and reads it then.
	 */
	public int					currentIdx										= -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Only the layout is set here; the views, dialog, adapter and ad are set up in the first
		// onResume.
		setContentView(R.layout.sub_favorite);			
	}

	@Override
	protected void onResume() {	
		
        if (!bFirst ) {
        	if( KCommon.favoriteImageList.size() == cntFavorite){
        		
        	}else{
        		setAdapter();
        	}
         } else {
			
			bFirst = true;
			// initVariable runs before setAdapter because it finds the grid view, and the ad is
			// set up only once because each call adds another AdView to the layout.
			initVariable();
			setAdapter();	
			initAdView();
			bFirst = false;
			
         }
		
		super.onResume();
	}

	private void initAdView() {

		if (KCommon.getAdMobShow()) {
			
			adView = new AdView(this, AdSize.BANNER, KCommon.getAdMobPublisherId());

			LinearLayout layout = (LinearLayout) findViewById(R.id.sub_favorite_ad);
			layout.setVisibility(View.VISIBLE);
			
			layout.addView(adView);

			adView.loadAd(new AdRequest());
			
		} else {
			
			adViewLayout = (LinearLayout) findViewById(R.id.sub_favorite_ad_layout);
			adViewLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void initVariable() {

		progressDialog = KCommon.ProgressDialogInit(this);

		tv_sub_favorite_title = (TextView) findViewById(R.id.sub_favorite_title);
		btn_sub_favorite_info = (ImageView) findViewById(R.id.sub_favorite_info);
		gv_sub_favorite_view = (GridView) findViewById(R.id.sub_favorite_view);

		btn_sub_favorite_info.setOnClickListener(this);
		tv_sub_favorite_title.setText(getResources().getString(R.string.sub_tab_3));
		
		gv_sub_favorite_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				
				showDetailImage(position);
				
			}
		});
		
		gv_sub_favorite_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				
				// The worker thread receives the value stored here when Yes is pressed, not the
				// position at the time the dialog was built.
				currentIdx = position;
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FavoriteActivity.this);
				alert_confirm.setTitle(getResources().getString(R.string.app_name)).setMessage( getResources().getString(R.string.do_del_favorite) ).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
								DelFavoriteImageThread delFavoriteImageThread = new DelFavoriteImageThread(currentIdx);
								delFavoriteImageThread.start();
							}
						}).setNegativeButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});

				AlertDialog alert = alert_confirm.create();
				alert.show();

				// The long press is consumed, so lifting the finger does not also open the image.
				return true;
			}
		});
	}
	
	/**
	 * A new adapter is built over the shared list each time, and the count is recorded for
	 * onResume to compare against.
	 */
	private void setAdapter() {
		
		mAdapter = new ImageItemAdapter(FavoriteActivity.this, R.id.sub_favorite_view, KCommon.favoriteImageList, KCommon.getGridWidth());
		gv_sub_favorite_view.setAdapter(mAdapter);
		cntFavorite = KCommon.favoriteImageList.size();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		switch (keyCode) {

		// Back shows a confirmation instead of leaving right away; Yes moves the task to the
		// background and finishes this activity.
		case KeyEvent.KEYCODE_BACK:

			String alertTitle = getResources().getString(R.string.app_name);
			String buttonMessage = getResources().getString(R.string.alert_exit);
			String buttonYes = getResources().getString(R.string.button_yes);
			String buttonNo = getResources().getString(R.string.button_no);

			new AlertDialog.Builder(this).setTitle(alertTitle).setMessage(buttonMessage).setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					moveTaskToBack(true);
					finish();
				}
			}).setNegativeButton(buttonNo, null).show();

			// Returning true marks the back key as handled; any other key returns false without
			// calling the superclass.
			ret = true;
			break;
		}
		return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, MENU_FAVORITE_REFRESH, 0, getResources().getString(R.string.option_refresh));
		menu.add(0, MENU_FAVORITE_ALLDEL, 0, getResources().getString(R.string.option_all_delete));
		menu.add(0, MENU_EXIT, 0, getResources().getString(R.string.option_exit));
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Refresh only rebuilds the adapter from the current shared list; nothing is fetched.
		case MENU_FAVORITE_REFRESH:			
			setAdapter();
			break;
		case MENU_FAVORITE_ALLDEL:
			KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
			DelAllFavoriteImageThread allDelThread = new DelAllFavoriteImageThread();
			allDelThread.start();
			break;
		case MENU_EXIT:
			finish();
			break;			
		default:
			break;
		}
		return false;
	}

	private class DelFavoriteImageThread extends Thread {

		int	idx	= -1;

		public DelFavoriteImageThread(int _idx) {
			idx = _idx;
		}

		public void run() {
			
			ImageItem imageItem = null;
			try{
				// An index outside the list makes get throw, which is reported as failure code 1.
				imageItem = KCommon.favoriteImageList.get(idx);
			}catch(Exception e){
				mHandler.sendEmptyMessage(1);
				return;
			}
			
			if( imageItem != null){
				
				// The same failure code 1 covers a null item and a database delete that returns
				// false.
				if (KCommon.delFavoriteImageDb(imageItem)) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}else{
				mHandler.sendEmptyMessage(1);
			}
			
		}
	}
	
	private class DelAllFavoriteImageThread extends Thread {

		public DelAllFavoriteImageThread() {
		}

		public void run() {
			
			// The result of the database call maps to code 2 for success or 3 for failure.
			if (KCommon.delAllFavoriteImageDb()) {
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(3);
			}
		}
	}
	
	public void showDetailImage(int idx) {
		
		// Records FAVORITE mode in KCommon and passes only the position, which indexes
		// KCommon.favoriteImageList because the adapter is built over that list; no title is sent.
		KCommon.setMyKImageMode(KCommon.KImageMode.FAVORITE);
		Intent i = new Intent(this, DetailImageActivity.class);
		Bundle extra = new Bundle();
		
		extra.putInt("position", idx);
		i.putExtras(extra);
		
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}
