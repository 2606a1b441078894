/*
 * Lists photo categories from the server and opens a grid for the one tapped. getCategory shows a
 * progress dialog, empties KCommon.categoryList and starts a worker thread; the worker posts the
 * request, parses the XML reply into that list and sends mGetCategoryHandler 1 on success or 0 on
 * failure. The handler, running on the main thread, dismisses the dialog and either shows an error
 * toast or binds a CategoryAdapter over the same shared list. The refresh menu item repeats this
 * path, Back asks before leaving, and a KCommon flag decides whether an ad banner is shown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CategoryActivity extends Activity implements View.OnClickListener 
{
	private static final int MENU_CATEGORY_REFRESH 	= Menu.FIRST ;
	private static final int MENU_EXIT 				= Menu.FIRST+1;
	
	private LinearLayout adViewLayout = null;
	private AdView adView = null;
	
	public ProgressDialog progressDialog 	= null;
	
	private HttpClient httpclient 			= null;
	private HttpPost   httpPost  			= null;
	
	private TextView   tv_sub_category_title	= null;
	private ImageView  btn_sub_category_info	= null;
	private ListView   lv_sub_categoryListView 	= null;
  	
	private CategoryAdapter mAdapter = null;
	
	/**
	 * Created while the activity is built on the main thread, so its messages run there and may
	 * touch views the worker must not.
	 */
	Handler mGetCategoryHandler =  new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 0) 
			{
				progressDialog.dismiss();
				Toast.makeText(CategoryActivity.this, getResources().getString(R.string.error_recieved), Toast.LENGTH_SHORT).show();
				return;
			}
			if(msg.what == 1) 
			{
				// The adapter wraps KCommon.categoryList itself, so the rows show exactly what the
				// worker parsed.
				mAdapter = new CategoryAdapter(CategoryActivity.this, R.layout.category_item_row, KCommon.categoryList);
				lv_sub_categoryListView.setAdapter(mAdapter);
				 
				progressDialog.dismiss();
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sub_category);

            initVariable();
            // getCategory needs the dialog, list view and lists that initVariable sets up; the
            // banner loads while the fetch is still running.
            getCategory();
            
            initAdView();
    }
    
	private void initAdView()
	{
		// With the flag set a banner goes into sub_category_ad; otherwise the whole ad layout is
		// hidden and adView stays null.
		if(KCommon.getAdMobShow())
		{
			adView = new AdView(this, AdSize.BANNER, KCommon.getAdMobPublisherId());
			LinearLayout ad_sub_category_ad = (LinearLayout) findViewById(R.id.sub_category_ad);
			ad_sub_category_ad.setVisibility(View.VISIBLE);
			
			ad_sub_category_ad.addView(adView);
			adView.loadAd(new AdRequest()); 
		}
		else
		{
			adViewLayout = (LinearLayout) findViewById(R.id.sub_category_ad_layout);
			adViewLayout.setVisibility(View.GONE);
		}
	}
	
    protected void onDestroy() 
    {
        if (adView != null) {
        	adView.destroy();
        }
        
        super.onDestroy();
    } 
    
    private void initVariable(){
    	// Fresh lists on each creation, so a recreated screen starts from empty lists.
    	KCommon.categoryList = new ArrayList<KCategoryItem>();
		KCommon.categoryImageList = new ArrayList<ImageItem>();
	    KCommon.categoryImageList.clear();
	    
	    progressDialog = KCommon.ProgressDialogInit(this);
	    httpclient = KCommon.GetHttpClient();
	    
	    tv_sub_category_title 	= (TextView)  findViewById(R.id.sub_category_title); 
		btn_sub_category_info 	= (ImageView) findViewById(R.id.sub_category_info);
		lv_sub_categoryListView = (ListView)  findViewById(R.id.sub_categoryListView);
		
		btn_sub_category_info.setOnClickListener(this);
		tv_sub_category_title.setText(getResources().getString(R.string.sub_tab_1));
		
		lv_sub_categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	     {
             // position indexes KCommon.categoryList directly, matching the adapter rows; the mode
             // picks the title passed on, e.g. ko sends the plain title and en or any unlisted
             // mode sends title_e.
             public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
     			 switch(KCommon.getLanguageMode()) {
     				case en:
     					goCategoryGrid(KCommon.categoryList.get(position).get_categoryIdx(),KCommon.categoryList.get(position).get_title_e());
     					break;
     				case ko:
     					goCategoryGrid(KCommon.categoryList.get(position).get_categoryIdx(),KCommon.categoryList.get(position).get_title());
     					break;
     				case ja:
     					goCategoryGrid(KCommon.categoryList.get(position).get_categoryIdx(),KCommon.categoryList.get(position).get_title_j());
     					break;
     				case zh:
     					goCategoryGrid(KCommon.categoryList.get(position).get_categoryIdx(),KCommon.categoryList.get(position).get_title_c());
     					break;
     				default:
     					goCategoryGrid(KCommon.categoryList.get(position).get_categoryIdx(),KCommon.categoryList.get(position).get_title_e());
     					break;
     				}
             }
         });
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
			// Yes sends the task to the background, then finishes; No only dismisses the dialog.
			// Returning true keeps the default Back handling from closing the screen at once.
			new AlertDialog.Builder(this) 
	        .setTitle(alertTitle) 
	        .setMessage(buttonMessage)
	        .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	moveTaskToBack(true);
	            	finish();
	            }
	        })
	        .setNegativeButton(buttonNo, null)
	        .show();
			ret = true;
			break;
		}
		return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
            // Clearing first keeps the two items from being added twice if the menu is built
            // again.
            menu.clear();
            
            menu.add(0, MENU_CATEGORY_REFRESH, 0 , getResources().getString(R.string.option_refresh));
            menu.add(0, MENU_EXIT, 0 , getResources().getString(R.string.option_exit));
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
            switch (item.getItemId()) 
            {
            // Refresh runs the same fetch as onCreate, dialog and all.
            case MENU_CATEGORY_REFRESH	: getCategory(); break;
            case MENU_EXIT				: finish(); break;
            }
            return false;
    }

    /**
	 * Get Category List And dispaly
	 */
    private void getCategory() 
	{
    	// The dialog is shown, and the list view lets go of the list before it is emptied and the
    	// worker starts filling it. The handler binds it again.
    	KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
	    lv_sub_categoryListView.setAdapter(null);
	    KCommon.categoryList.clear();
	    
		new getCategoryListThread().start();
	}
    
    /**
	 * GetCategoryList Server Access Thread
	 */
	private class getCategoryListThread extends Thread 
	{
		@Override
		public final void run()
		{
			// Runs off the main thread because the request blocks until the server answers or the
			// timeout fires.
			getCategoryList();
		}
	}
	
	/**
	 * GetCategoryList from Server
	 */
    private void getCategoryList() 
    {
    	int ret = getCategoryList_Server();
    	// Only -1 counts as failure; 0 from a complete parse means success, even when no category
    	// was read.
    	if(ret < 0)
    	{
    		mGetCategoryHandler.sendEmptyMessage(0);
    	}
    	else
    	{
    		mGetCategoryHandler.sendEmptyMessage(1);
    	}
    }
    
    /**
     * Requests the category list from the server and parses it
     * @return 0 on success, -1 on failure
     */
    private int getCategoryList_Server() 
    {
    	// Starts at -1 so any exception, or a reply that never closes gallery, reports failure.
    	int bRet = -1;
    	
    	InputStream is = null;
		HttpEntity entity = null;
		
		httpPost = new HttpPost(KCommon.getCATEGORY_INDEX_URL());
		
		// Expect-continue is off so the request goes out without waiting for a 100 Continue reply;
		// connect and read timeouts both use the KCommon value.
		httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, KCommon.GetHttpTimeoutMillis());
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, KCommon.GetHttpTimeoutMillis());

		try {
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        	
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httpPost);
			
			entity = response.getEntity();
			is = entity.getContent();
			bRet = execPullParserGetCategoryList(is);
			
			is.close();
			
			// consumeContent releases the connection so the shared client can reuse it for the
			// next request.
			if (entity != null) 
				entity.consumeContent();

		} catch (Exception e) {
			bRet = -1;
		}
		return bRet;
    }
    
    private int execPullParserGetCategoryList(InputStream inputStream) {
		
		XmlPullParserFactory factory;
		XmlPullParser pullParser;
		int bRet = -1;
		
		KCategoryItem tmpCategoryItem = null;
		
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			pullParser = factory.newPullParser();

			// A null encoding lets the parser take it from the XML declaration.
			pullParser.setInput(inputStream, null);

			int eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
	
					break;
				case XmlPullParser.START_TAG:

					// A category tag starts a new item that its child tags fill; each nextText
					// call reads the text and stops on the child's end tag, which next then steps
					// past, so the end tags of the recognized fields never reach the END_TAG case.
					if (pullParser.getName().equalsIgnoreCase("gallery")) {

					} else if (pullParser.getName().equalsIgnoreCase("category")) {
						tmpCategoryItem = new KCategoryItem();
					} else if (pullParser.getName().equalsIgnoreCase("catid")) {
						// Non-numeric catid text throws here; the catch then returns -1, and items
						// already added stay in the list.
						tmpCategoryItem.set_categoryIdx(Integer.parseInt(pullParser.nextText()));
					} else if (pullParser.getName().equalsIgnoreCase("title")) {
						tmpCategoryItem.set_title(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("title_e")) {
						tmpCategoryItem.set_title_e(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("title_j")) {
						tmpCategoryItem.set_title_j(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("title_c")) {
						tmpCategoryItem.set_title_c(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("description")) {
						tmpCategoryItem.set_desc(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("imgurl")) {
						tmpCategoryItem.set_urlImage(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("cnt_new")) {
						tmpCategoryItem.set_cnt_new(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("cate_new")) {
						tmpCategoryItem.set_cate_new(pullParser.nextText());
					} 
					
					break;
				case XmlPullParser.END_TAG:

					if (pullParser.getName().equalsIgnoreCase("gallery")) {
						// Reaching the closing gallery tag is the only way to return 0; e.g. a
						// gallery holding one category with catid 3 adds one item with index 3 and
						// returns 0.
						bRet = 0;
					} else if (pullParser.getName().equalsIgnoreCase("category")) {
						// Items go straight into the shared list from the worker; getCategory
						// unbound it from the list view first.
						KCommon.categoryList.add(tmpCategoryItem);
					} 

					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			// Returns -1 if the error came before the closing gallery tag, else 0.
			return bRet;
		}
		
		return bRet;
	}
    
    private void goCategoryGrid(int idx, String title)
    {
    	// The grid gets the category index and the title chosen by language as the extras idx and
    	// title.
    	Intent i=	new Intent(this, CategoryGridActiviry.class);
    	
    	Bundle extra = new Bundle();
    	extra.putInt("idx", idx);
    	extra.putString("title", title);
    	
    	i.putExtras(extra);
    	startActivity(i);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.sub_category_info:
			break;
		}
	}
}
