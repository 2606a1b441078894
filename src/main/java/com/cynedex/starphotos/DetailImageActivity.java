/*
 * Shows a swipeable gallery of large images taken from one of three shared image lists in KCommon,
 * chosen by the current image mode. It lets the user save, set as background, share, add to
 * favorites or remove from favorites the selected image. onCreate binds the views, reads the start
 * position and title from the intent, fills the adapter with detail URLs in list order, and adds a
 * banner ad when ads are on. Each action shows a confirm or choice dialog, then the progress
 * dialog, then runs a worker thread that reports a numeric code to mHandler, which dismisses the
 * dialog and shows a toast. Between onResume and onPause a broadcast receiver opens the caption of
 * the selected image on a single-tap broadcast.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * One onClick serves all five toolbar buttons by switching on the clicked view's id.
 */
public class DetailImageActivity extends Activity implements View.OnClickListener {
	private LinearLayout adViewLayout = null; 
	private AdView adView = null;
	
	/**
	 * Gallery position to open at, taken from the "position" extra and 0 when that extra is
	 * absent.
	 */
	public int cur_idx = 0;
	/**
	 * Title extra. In CATEGORY mode a non-empty value replaces the default header text.
	 */
	private String cur_star = "";
	
	private OneFlingGallery	myGallery = null;
	private DetailImageAdapter	imageAdapter = null;
	
	private TextView tv_detail_image_title = null;
	private ImageView btn_detail_image_home = null;
	private ImageView btn_detail_image_favorite = null;
	private ImageView btn_detail_image_save = null;
	private ImageView btn_detail_image_share = null;
	private ImageView btn_detail_image_del = null;
	private LinearLayout lo_detail_image_del_layout = null;
	
	public ProgressDialog progressDialog = null;

	private MyListener listener = null;
	/**
	 * Records whether listener is registered, so onResume never registers it twice and onPause
	 * only unregisters it after a registration.
	 */
	private Boolean MyListenerIsRegistered = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.detail_image);
        // Order matters. initVariable binds the views and resets cur_idx and cur_star, getExtras
        // then overwrites those two fields from the intent, and initSetting needs both to fill the
        // gallery and jump to the start position.
        initVariable();
        getExtras();
        initSetting();
        initAdView();
    }
	
	private void initAdView() {
		// With ads on, a banner is built, added to detail_ad and loaded. With ads off, the
		// surrounding detail_ad_layout is hidden instead.
		if(KCommon.getAdMobShow()) {
			adView = new AdView(this, AdSize.BANNER, KCommon.getAdMobPublisherId());
			LinearLayout layout = (LinearLayout)findViewById(R.id.detail_ad);
			layout.setVisibility(View.VISIBLE);
			layout.addView(adView);
			
	        adView.loadAd(new AdRequest());	
		}else {
			adViewLayout = (LinearLayout) findViewById(R.id.detail_ad_layout);
			adViewLayout.setVisibility(View.GONE);
		}
	}
    
    private void getExtras(){

    	Intent intent = getIntent();
    	cur_idx = intent.getIntExtra("position", 0);
    	cur_star = intent.getStringExtra("title");
    }
  
	private void initVariable() {
		cur_idx = 0;
		cur_star = "";
		
		// A single progress dialog is shared by every action, and each worker thread's result code
		// dismisses it in mHandler.
		progressDialog = KCommon.ProgressDialogInit(this);
		listener = new MyListener();
		
    	myGallery = (OneFlingGallery) findViewById(R.id.detail_gallery);
    	tv_detail_image_title = (TextView) findViewById(R.id.detail_image_title);
        btn_detail_image_home = (ImageView) findViewById(R.id.detail_image_home);
    	btn_detail_image_favorite = (ImageView) findViewById(R.id.detail_image_favorite);
    	btn_detail_image_save = (ImageView) findViewById(R.id.detail_image_save);
    	btn_detail_image_share = (ImageView) findViewById(R.id.detail_image_share);
    	btn_detail_image_del  = (ImageView) findViewById(R.id.detail_image_del);
    	lo_detail_image_del_layout =  (LinearLayout) findViewById(R.id.detail_image_del_layout);
    	
    	btn_detail_image_home.setOnClickListener(this);
    	btn_detail_image_favorite.setOnClickListener(this);
    	btn_detail_image_save.setOnClickListener(this);
    	btn_detail_image_share.setOnClickListener(this);
    	btn_detail_image_del.setOnClickListener(this);
	}
	
	@Override
	   protected void onResume() {
	      super.onResume();
	      
	      if(!MyListenerIsRegistered) {
	    	  registerReceiver(listener, new IntentFilter("com.cynedex.starphotos.premium.OnSingleTap"));
	    	  MyListenerIsRegistered = true;
	      }
	   }

	   @Override
	   protected void onPause() {
	      super.onPause();
	      
	      // Because the receiver is dropped on pause, single-tap broadcasts are handled only while
	      // this activity is resumed.
	      if(MyListenerIsRegistered) {
	    	  unregisterReceiver(listener);
	    	  MyListenerIsRegistered = false;
	      }
	   }
	   
	   @Override
	   protected void onDestroy() {
		  // adView is non-null only when ads were shown, so this check covers the ads-off case.
		  if(adView != null) {
			  adView.destroy();
		  }
		  
	      super.onDestroy();
	   }
	
    /**
     * Builds the URL list in the same order as the KCommon list for the current mode, so gallery
     * position N matches index N of that list. The favorite, delete and caption code all index the
     * lists by gallery position and depend on this.
     */
    private void initSetting() {
    	KCommon.KImageMode kmode= KCommon.getMyKImageMode();
    	ArrayList<String> myImageUrlList = new ArrayList<String>();
    	
    	switch(kmode) {
			case NEW_BACKGROUND :
				tv_detail_image_title.setText(R.string.sub_tab_2);
				for(int i=0; i<KCommon.newBackgroundImageList.size(); i++)
					myImageUrlList.add(KCommon.GetUrl_DETAIL_IMAGE_URL(KCommon.newBackgroundImageList.get(i).getUrlLargeImage())); 
				break;
			case CATEGORY :
				if(cur_star.compareTo("") == 0)
					tv_detail_image_title.setText(R.string.sub_tab_1);
				else
					tv_detail_image_title.setText(cur_star);
				for(int i=0; i<KCommon.categoryImageList.size(); i++)
					myImageUrlList.add(KCommon.GetUrl_DETAIL_IMAGE_URL(KCommon.categoryImageList.get(i).getUrlLargeImage())); 
	    		break;
			case FAVORITE:
				tv_detail_image_title.setText(R.string.sub_tab_3);
				
				// In favorites mode the add-favorite button is hidden and the delete area is shown
				// in its place.
				btn_detail_image_favorite.setVisibility(View.GONE);
				lo_detail_image_del_layout.setVisibility(View.VISIBLE);
				
				for(int i=0; i<KCommon.favoriteImageList.size(); i++)
					myImageUrlList.add(KCommon.GetUrl_DETAIL_IMAGE_URL(KCommon.favoriteImageList.get(i).getUrlLargeImage())); 
				break;
    	}
    	imageAdapter = new DetailImageAdapter(DetailImageActivity.this, myImageUrlList);
    	myGallery.setAdapter(imageAdapter);
    	myGallery.setSelection(cur_idx);
    }
    
	@Override
	public void onClick(View v) {
		
		String alertTitle = getResources().getString(R.string.app_name);
		String buttonYes = getResources().getString(R.string.button_yes);
		String buttonNo = getResources().getString(R.string.button_no);
		String buttonMessage = "";
		
		switch (v.getId()) {
			case R.id.detail_image_home :
				finish();
				break;
			case R.id.detail_image_favorite :
				buttonMessage = getResources().getString(R.string.do_favorite);
				new AlertDialog.Builder(this)
					.setTitle(alertTitle)
					.setMessage(buttonMessage)
				    .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		doFavoriteImage();
				    	}
				    })
				    .setNegativeButton(buttonNo, null)
				    .show();
				break;
			case R.id.detail_image_del :
				buttonMessage = getResources().getString(R.string.do_del_favorite);
				new AlertDialog.Builder(this)
					.setTitle(alertTitle)
					.setMessage(buttonMessage)
				    .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		doDelFavoriteImage();
				    	}
				    })
				    .setNegativeButton(buttonNo, null)
				    .show();
				break;
			case R.id.detail_image_save :
				String[] items = new String[] { 
					   getResources().getString(R.string.save_option_1),
					   getResources().getString(R.string.save_option_2)
 				};
				// The choice listener does nothing. The checked row is read from the dialog's list
				// view only when Select is pressed. Row 0, checked by default, saves the image,
				// and any other row sets it as the background.
				new AlertDialog.Builder(this)
					.setTitle(alertTitle)
					.setSingleChoiceItems(
			                items,
			                0,
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int whichButton) {
			                    }
			                }
			            )
				    .setPositiveButton(getResources().getString(R.string.button_select), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		int selectedIdx = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
				    		if(selectedIdx == 0)
				    			doSaveImage();
				    		else
				    	    	doSetBackgroundImage();
				    	}
				    })
				    .setNegativeButton(getResources().getString(R.string.button_cancel), null)
				    .show();
				break;
			case R.id.detail_image_share :
				buttonMessage = getResources().getString(R.string.do_share);
				new AlertDialog.Builder(this)
					.setTitle(alertTitle)
					.setMessage(buttonMessage)
				    .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		doShareImage();
				    	}
				    })
				    .setNegativeButton(buttonNo, null)
				    .show();
				break;
		}
	}
	
	// The file name is the part of the URL that follows the "upload" path segment.
	private void doSaveImage(){
		int myGalleryIdx = myGallery.getSelectedItemPosition();
				
		// The dialog is shown on the UI thread before the worker starts, and mHandler dismisses it
		// on code 0 (fail) or 1 (success).
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));

		String fUrl = String.format("%s", imageAdapter.getItem(myGalleryIdx));			
		// indexOf gives the start of "upload", and adding 8 skips those six letters plus the two
		// characters after them. If "upload" is absent, indexOf returns -1 and the name starts at
		// index 7 of the URL.
		String fName = fUrl.substring(fUrl.indexOf("upload") + 8);
		new saveImageThread(fUrl, fName).start();
	}
	
	private void doSetBackgroundImage(){
		int myGalleryIdx = myGallery.getSelectedItemPosition();
		
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));

		String fUrl = String.format("%s", imageAdapter.getItem(myGalleryIdx));			
		String fName = fUrl.substring(fUrl.indexOf("upload") + 8);
		// The worker reports code 10 on failure and 11 on success.
		new setBackgroundImageThread(fUrl, fName).start();
	}
	
	private void doShareImage(){
		int myGalleryIdx = myGallery.getSelectedItemPosition();
		
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
		
		String fUrl = String.format("%s", imageAdapter.getItem(myGalleryIdx));			
		String fName = fUrl.substring(fUrl.indexOf("upload") + 8);
		// The worker reports code 2 on failure and 3 on success.
		new shareImageThread(fUrl, fName).start();
	}
	
	private void doFavoriteImage(){
		int myGalleryIdx = myGallery.getSelectedItemPosition();
		
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
		

		// Passes the gallery position rather than a URL, because the thread looks up the ImageItem
		// by index in the current mode's list.
		new FavoriteImageThread(myGalleryIdx).start();
	}
	
	private void doDelFavoriteImage(){
		int myGalleryIdx = myGallery.getSelectedItemPosition();
		
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
		

		// The index refers to favoriteImageList. The delete button is visible only in FAVORITE
		// mode, where the gallery was built from that list.
		new DelFavoriteImageThread(myGalleryIdx).start();
	}
	
	public void showCaption(String caption) {   
		  Intent i = new Intent(DetailImageActivity.this, CaptionViewActivity.class);
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  Bundle extra = new Bundle();
		  // The text goes to CaptionViewActivity under the "caption" key.
		  extra.putString("caption", caption);
		  i.putExtras(extra);
		  
		  startActivity(i);
	}
	
	private class saveImageThread extends Thread{
		String fUrl = null;
		String fName = null;
		
		public saveImageThread(String _fUrl, String _fName){

			// With ads on, the adapter URL is used as is. Otherwise it is first passed through
			// GetUrl_COVEROUT_DETAIL_IMAGE_URL. The set-background and share threads make the same
			// choice.
			if(KCommon.getAdMobShow()) { 
				this.fUrl = _fUrl;
			}else {
				this.fUrl = KCommon.GetUrl_COVEROUT_DETAIL_IMAGE_URL(_fUrl);
			}
			this.fName = _fName;	
		}
		
		public void run() {
			// This runs off the UI thread. The result goes through mHandler, which was created on
			// the main thread, so the toast and dismiss happen there.
			boolean ret = KCommon.SaveImageFromUrl(fUrl, fName);
			if(ret == false)
				mHandler.sendEmptyMessage(0);
			else
				mHandler.sendEmptyMessage(1);
		}		
	}
	
	private class setBackgroundImageThread extends Thread{
		String fUrl = null;
		String fName = null;
		
		public setBackgroundImageThread(String _fUrl, String _fName){
			if(KCommon.getAdMobShow()) { 
				this.fUrl = _fUrl;
			}else {
				this.fUrl = KCommon.GetUrl_COVEROUT_DETAIL_IMAGE_URL(_fUrl);
			}
			this.fName = _fName;	
		}
		
		public void run() {
			boolean ret = KCommon.SaveTmpImageFromUrl(fUrl, fName);
			if(ret == false)
				mHandler.sendEmptyMessage(10);
			else {
				// Code 11 only dismisses the progress dialog, and it is sent before the chooser is
				// started.
				mHandler.sendEmptyMessage(11);
				
                Intent setasIntent = new Intent();
                setasIntent.setAction(Intent.ACTION_ATTACH_DATA);
                // The file URI is built from extStorageTmpDirectory plus fName, the same name
                // given to SaveTmpImageFromUrl above.
                setasIntent.setDataAndType(Uri.parse("file://" + KCommon.extStorageTmpDirectory+fName), "image/*");
                setasIntent.putExtra("mimeType", "image/jpg");
                startActivity(Intent.createChooser(setasIntent, getString(R.string.description_setas)));
			}
		}		
	}
	
	private class shareImageThread extends Thread{
		String fUrl = null;
		String fName = null;
		
		public shareImageThread(String _fUrl, String _fName){
			
			if(KCommon.getAdMobShow()) { 
				this.fUrl = _fUrl;
			}else {
				this.fUrl = KCommon.GetUrl_COVEROUT_DETAIL_IMAGE_URL(_fUrl);
			}
			this.fName = _fName;	
		}
		
		public void run() {
			boolean ret = KCommon.SaveTmpImageFromUrl(fUrl, fName);
			if(ret == false)
				mHandler.sendEmptyMessage(2);
			else {
				// Code 3 only dismisses the dialog, with no toast, since the share chooser
				// follows.
				mHandler.sendEmptyMessage(3);	
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("image/*"); 
				sendIntent.putExtra("exit_on_sent", true);
				sendIntent.putExtra("subject", "");
				sendIntent.putExtra("sms_body", ""); 
				// The downloaded temporary copy is attached as EXTRA_STREAM through a file URI.
				sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+KCommon.extStorageTmpDirectory+fName));
				startActivity(Intent.createChooser(sendIntent, getString(R.string.description_share)));	
				
			}
		}		
	}
	
	private class FavoriteImageThread extends Thread{
		
		/**
		 * Holds -1 until the constructor stores the gallery position.
		 */
		int idx = -1;
		
		public FavoriteImageThread(int _idx){
			this.idx = _idx;
		}

		public void run() {
			ImageItem imageItem = null;
			
		    KCommon.KImageMode kmode= KCommon.getMyKImageMode();
		    
		    try {
		    	// Only NEW_BACKGROUND and CATEGORY have a branch. In FAVORITE mode imageItem stays
		    	// null and the thread ends with code 5. An out-of-range index makes get throw,
		    	// which also becomes code 5.
		    	switch(kmode) {
					case NEW_BACKGROUND :
						imageItem = KCommon.newBackgroundImageList.get(this.idx);
						break;
					case CATEGORY :
						imageItem = KCommon.categoryImageList.get(this.idx);
			    		break;
		    	}
		    } catch(Exception e) {
		    	mHandler.sendEmptyMessage(5);
		    	return;
		    }
		    
		    if(imageItem != null) {
		    	int m_OK = 0;
		    	
		    	// m_OK is 0 when the item can be added, -1 when the favorites list is full, and -2
		    	// when it is a duplicate. The size test runs first, so with a limit of 20 and 20
		    	// stored items the loop breaks at once and code 9 is sent even if the image is
		    	// already stored.
		    	if(KCommon.favoriteImageList.size() >= KCommon.getFavoriteMaxSize())
					m_OK = -1;
		    	
				for(ImageItem myItem : KCommon.favoriteImageList) {
					if(m_OK != 0) break;
					
					// Duplicates are found by comparing trimmed large-image URLs, so leading or
					// trailing spaces do not hide a match.
					if(myItem.getUrlLargeImage().trim().compareTo(imageItem.getUrlLargeImage().trim()) == 0)
						m_OK = -2;
				}
				Log.d("SOBCLUB", String.format("result2 : %d", m_OK));
				if(m_OK == 0) {
					// Code 4 on a successful database insert and code 5 on failure.
					boolean ret = KCommon.addFavoriteImageDb(imageItem);
					
					if(ret == true)
						mHandler.sendEmptyMessage(4);
					else
						mHandler.sendEmptyMessage(5);
				}else if (m_OK == -1)  // 최대 즐겨찾기 초과
					mHandler.sendEmptyMessage(9);
				else if(m_OK == -2) // dup
					mHandler.sendEmptyMessage(8);
				else
					mHandler.sendEmptyMessage(5);
					
		    }else
		    	mHandler.sendEmptyMessage(5);
		}		
	}
	
	private class DelFavoriteImageThread extends Thread{
		
		int idx = -1;
		
		public DelFavoriteImageThread(int _idx){
			this.idx = _idx;
		}

		public void run() {
			ImageItem imageItem = null;
			
		    try {
		    	// An index outside favoriteImageList makes get throw, which is reported as code 7.
		    	imageItem = KCommon.favoriteImageList.get(this.idx);
		    } catch(Exception e) {
		    	mHandler.sendEmptyMessage(7);
		    	return;
		    }
		    
		    if(imageItem != null) {
		    	
		    	// Code 6 on a successful delete and code 7 on failure.
		    	boolean ret = KCommon.delFavoriteImageDb(imageItem);
				
				if(ret == true)
					mHandler.sendEmptyMessage(6);
				else
					mHandler.sendEmptyMessage(7);
		    }else
		    	mHandler.sendEmptyMessage(7);
		}		
	}
	
	// Dismisses the progress dialog and reports the result of the worker threads.
	Handler mHandler = new Handler(){
		// Every code dismisses the progress dialog. 0/1 are save fail/success, 2/3 share, 4/5
		// favorite, 6/7 delete, 8 duplicate, 9 favorites full, and 10/11 set background. Codes 3,
		// 10 and 11 show no toast.
		public void handleMessage(Message msg){

			if(msg.what ==0) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.do_save_fail), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==1) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.do_save_succ), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==2) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.do_share_fail), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==3) {
				progressDialog.dismiss();
			}else if(msg.what ==4) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.do_favorite_succ), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==5) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.do_favorite_fail), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==6) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.do_del_favorite_succ), Toast.LENGTH_SHORT).show();
				// A successful delete also closes the screen, rather than keeping a gallery whose
				// URL list was built before the delete.
				finish();
			}
			else if(msg.what ==7) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.do_del_favorite_fail), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==8) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.error_favorite_duplication), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==9) {
				progressDialog.dismiss();
				Toast.makeText(DetailImageActivity.this, getResources().getString(R.string.error_favorite_max), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what ==10) {
				progressDialog.dismiss();
			}
			else if(msg.what ==11) {
				progressDialog.dismiss();	
			}
		}
	};
	
	private class MyListener extends BroadcastReceiver {
	       
		@Override
        public void onReceive(Context context, Intent intent) {
            // The same action string is used in the IntentFilter registered in onResume.
            if (intent.getAction().equals("com.cynedex.starphotos.premium.OnSingleTap")) {
            	// The selected position indexes the mode's list directly, relying on the order
            	// kept by initSetting.
            	int myGalleryIdx = myGallery.getSelectedItemPosition();
            	String caption = "";
            	
            	KCommon.KImageMode kmode= KCommon.getMyKImageMode();
            	
            	switch(kmode) {
    				case NEW_BACKGROUND :
    					// en uses getCaption_e and ja uses getCaption_j. ko and any other language
    					// use getCaption. The same rule repeats in each mode branch.
    					if (KCommon.getLanguageMode() == KCommon.KLanguageMode.en) 
    						caption = KCommon.newBackgroundImageList.get(myGalleryIdx).getCaption_e();
    					else if (KCommon.getLanguageMode() == KCommon.KLanguageMode.ko)
    						caption = KCommon.newBackgroundImageList.get(myGalleryIdx).getCaption();
    					else if (KCommon.getLanguageMode() == KCommon.KLanguageMode.ja)
    						caption = KCommon.newBackgroundImageList.get(myGalleryIdx).getCaption_j();
    					else
    						caption = KCommon.newBackgroundImageList.get(myGalleryIdx).getCaption();
    					break;
    				case CATEGORY :
    					if (KCommon.getLanguageMode() == KCommon.KLanguageMode.en) 
    						caption = KCommon.categoryImageList.get(myGalleryIdx).getCaption_e();
    					else if (KCommon.getLanguageMode() == KCommon.KLanguageMode.ko)
    						caption = KCommon.categoryImageList.get(myGalleryIdx).getCaption();
    					else if (KCommon.getLanguageMode() == KCommon.KLanguageMode.ja)
    						caption = KCommon.categoryImageList.get(myGalleryIdx).getCaption_j();
    					else
    						caption = KCommon.categoryImageList.get(myGalleryIdx).getCaption();
    					
    		    		break;
    				case FAVORITE:
    					if (KCommon.getLanguageMode() == KCommon.KLanguageMode.en) 
    						caption = KCommon.favoriteImageList.get(myGalleryIdx).getCaption_e();
    					else if (KCommon.getLanguageMode() == KCommon.KLanguageMode.ko)
    						caption = KCommon.favoriteImageList.get(myGalleryIdx).getCaption();
    					else if (KCommon.getLanguageMode() == KCommon.KLanguageMode.ja)
    						caption = KCommon.favoriteImageList.get(myGalleryIdx).getCaption_j();
    					else
    						caption = KCommon.favoriteImageList.get(myGalleryIdx).getCaption();
    					
    					break;
            	}
            	
            	// An empty caption opens nothing, so a tap on an image without text has no effect.
            	if(caption.length() > 0)
            		showCaption(caption);
           }
	    }
	}
}
