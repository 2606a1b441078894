/*
 * Shows a grid of images that it fetches from a server one page at a time as XML, and adds each
 * new page as the user scrolls to the end. getNewBackground shows a progress dialog and starts a
 * worker thread. The thread posts the request, parses the reply into pageImageList and sends
 * message 1 for success or 0 for failure to mGetNewBackgroundHandler. The handler runs on the UI
 * thread, where it appends the page to the shared KCommon.newBackgroundImageList and unlocks
 * scrolling. Refresh, a new search and leaving search all clear that list and restart at page 1,
 * and a tapped cell opens DetailImageActivity with its position.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class NewBackgroundActivity extends Activity  implements View.OnClickListener
{
	private final static int MENU_NEWBACKGROUND_REFRESH = 1;
	private final static int MENU_EXIT = 2; 
	
	private LinearLayout adViewLayout = null;
	private AdView adView = null;
	
	/**
	 * The 1-based page most recently asked for. It is raised before a scroll load starts and
	 * lowered again if that load fails.
	 */
	private int PageIdx = 1;
	private boolean bSearchMode = false;
	private String mSearchText = "";
	
	/**
	 * Cleared on the worker thread once a complete page comes back with fewer items than the page
	 * size. Refresh and search set it again, and while it is false, scrolling asks for no more
	 * pages.
	 */
	private boolean bGetData = true;
	/**
	 * True while a fetch is running. It starts out true so that scroll events cannot request page
	 * 2 before the handler has shown page 1.
	 */
	private boolean mLockListView =  true;
	public ProgressDialog progressDialog = null;
	/**
	 * One client serves every request, while httpPost is built anew for each page inside
	 * getNewBackgroundList_Server.
	 */
	private HttpClient httpclient = null;
	private HttpPost httpPost = null;
	
	private TextView tv_sub_newbackground_title = null;
	private ImageView btn_sub_newbackground_info = null;
	private GridView gv_sub_newbackground_view = null;
	private ImageView btn_sub_newbackground_search = null;
	
	private LinearLayout lv_search_layout = null;
	private EditText et_search_txt = null;
	private ImageView btn_search_btn = null;
	
	ImageItemAdapter mAdapter = null;
	/** The page the worker thread read last. The handler appends it to the grid's list. */
	private ArrayList<ImageItem> pageImageList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_newbackground);
		
		// The views and the progress dialog must be set up before the first fetch starts, because
		// the handler uses both when the reply comes in.
		initVariable();
		getNewBackground(PageIdx, bSearchMode);

		initAdView();
	}
	
	@Override
	protected void onDestroy() {
		// adView is created only when KCommon allows ads, so it is null in the other case.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}
	
	private void initAdView()
	{
		// With ads enabled, a banner goes into the sub_newbackground_ad layout. Otherwise the
		// enclosing sub_newbackground_ad_layout is hidden.
		if (KCommon.getAdMobShow())
		{
			adView = new AdView(this, AdSize.BANNER, KCommon.getAdMobPublisherId());
			LinearLayout layout = (LinearLayout)findViewById(R.id.sub_newbackground_ad);
			layout.setVisibility(View.VISIBLE);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
		}
		else
		{
			adViewLayout = (LinearLayout)findViewById(R.id.sub_newbackground_ad_layout);
			adViewLayout.setVisibility(View.GONE);
		}
	}
	
	private void initVariable()
	{
		bSearchMode = false;
		mSearchText = "";
		
		mLockListView = true;
		PageIdx = 1;
		bGetData = true;
		
		// Each onCreate puts a new list into the shared KCommon field, which drops whatever an
		// earlier instance had loaded.
		KCommon.newBackgroundImageList = new ArrayList<ImageItem>();
		KCommon.newBackgroundImageList.clear();
		
		progressDialog = KCommon.ProgressDialogInit(this);
		httpclient = KCommon.GetHttpClient();
		
		tv_sub_newbackground_title = (TextView)findViewById(R.id.sub_newbackground_title);
		btn_sub_newbackground_info = (ImageView)findViewById(R.id.sub_newbackground_info);
		gv_sub_newbackground_view = (GridView)findViewById(R.id.sub_newbackground_view);	
		btn_sub_newbackground_search = (ImageView)findViewById(R.id.sub_newbackground_search);
		
		lv_search_layout = (LinearLayout)findViewById(R.id.search_layout);
		et_search_txt = (EditText)findViewById(R.id.search_txt);
		btn_search_btn = (ImageView)findViewById(R.id.search_btn);
		
		btn_sub_newbackground_info.setOnClickListener(this);
		btn_sub_newbackground_search.setOnClickListener(this);
		btn_search_btn.setOnClickListener(this);
		
		tv_sub_newbackground_title.setText(getResources().getString(R.string.sub_tab_2));
		
		// The search button appears only in the ko language mode. INVISIBLE keeps its space in the
		// layout, so the title does not move.
		if (KCommon.getLanguageMode() == KCommon.KLanguageMode.ko)
			btn_sub_newbackground_search.setVisibility(View.VISIBLE);
		else
			btn_sub_newbackground_search.setVisibility(View.INVISIBLE);
		
		
		gv_sub_newbackground_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();

				// The grid is redrawn when scrolling stops or when the visible range runs past the
				// adapter's item count.
				if (scrollState == SCROLL_STATE_IDLE || (first + count > mAdapter.getCount()))
				{
					view.invalidateViews();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Detect when scroll to end
				// firstVisibleItem : 현재 보이는 목록의 첫번째 위치
				// visibleItemCount : 화면에 보여지는 목록
				// totalItemCount:전체 목록 개수
				if (firstVisibleItem >= (totalItemCount - visibleItemCount) && (totalItemCount != 0))
				{
					// Three checks must pass before the next page is requested: no fetch is
					// running, the network check returns 0, and the last page was full.
					if (mLockListView == false)
					{
						if (KCommon.checkNetworkSystem(NewBackgroundActivity.this, false) == 0)
						{
							if (bGetData)
							{
								// The lock is set before the thread starts, so the scroll events
								// that follow at once cannot request the same page twice.
								mLockListView = true;
								PageIdx = PageIdx + 1;
								getNewBackground(PageIdx, bSearchMode);
							}
						}
					}
				}
			}
		});

		// Set item click listener
		gv_sub_newbackground_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				showDetailImage(position);
				
			}
		});

		// Set long click listener
		gv_sub_newbackground_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Returning true consumes the long press, so nothing more happens after it.
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				return true;
			}
		});
	}
	
	/**
	 * Back asks for confirmation before it leaves. Every other key returns false without going to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				
				String alertTitle = getResources().getString(R.string.app_name);
				String buttonMessage = getResources().getString(R.string.alert_exit);
				String buttonYes = getResources().getString(R.string.button_yes);
				String buttonNo = getResources().getString(R.string.button_no);
				
				new AlertDialog.Builder(NewBackgroundActivity.this)
					.setTitle(alertTitle)
					.setMessage(buttonMessage)
					.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {				 	
						public void onClick(DialogInterface dialog, int which) {
							// The task is sent to the background and this activity is finished.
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

	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.clear();
		
		menu.add(0, MENU_NEWBACKGROUND_REFRESH, 0, getResources().getString(R.string.option_refresh));
		menu.add(0, MENU_EXIT, 0, getResources().getString(R.string.option_exit));
		
		return true;
	}

	//메뉴 아이템이 선택되었을 때
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// A refresh keeps bSearchMode as it is. The current search, or the plain listing, is
			// loaded again from page 1.
			case MENU_NEWBACKGROUND_REFRESH:
				PageIdx = 1;
				bGetData = true;
				
				KCommon.newBackgroundImageList.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				getNewBackground(PageIdx, bSearchMode);
				break;
			case MENU_EXIT:
				finish();
				break;
		}
		// Returns false in every case, after the selected action has already been carried out.
		return false;
	}
	
	/**
	 * Called on the UI thread. The dialog is dismissed only by the handler, once the worker sends
	 * its result.
	 */
	private void getNewBackground(int idx, boolean mode)
	{
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
		new getNewBackgroundThread(idx, mode).start();
	}
	
	private void getNewBackgroundList(int _idx, boolean _mode)
	{
		// A negative result from the request and parse becomes message 0 and anything else becomes
		// message 1. The message is the only path by which the worker reaches the UI thread.
		int ret = getNewBackgroundList_Server(_idx, _mode);
		if (ret < 0)
			mGetNewBackgroundHandler.sendEmptyMessage(0);
		else
		{
			mGetNewBackgroundHandler.sendEmptyMessage(1);
		}
	}
	
	private int getNewBackgroundList_Server(int idx, boolean mode) {
		
		// Plain mode asks for the new-background listing page. Search mode asks for the search URL
		// built from mSearchText, which is read from the field at the moment the request is built.
		if (mode == false)
			httpPost = new HttpPost(KCommon.GetUrl_NEW_BACKGROUND(idx));
		else
		{
			// Each language mode passes its own code to GetUrl_SEARCH. English and any mode not
			// listed both pass 2.
			switch (KCommon.getLanguageMode())
			{
				case en:
					httpPost = new HttpPost(KCommon.GetUrl_SEARCH(idx, mSearchText, 2));
					break;
				case ko:
					httpPost = new HttpPost(KCommon.GetUrl_SEARCH(idx, mSearchText, 0));
					break;
				case ja:
					httpPost = new HttpPost(KCommon.GetUrl_SEARCH(idx, mSearchText, 1));
					break;
				default:
					httpPost = new HttpPost(KCommon.GetUrl_SEARCH(idx, mSearchText, 2));
			}
			
		}
		
		// The parameters are set on the shared client for every request. The connect timeout and
		// the read timeout both use the same KCommon value.
		httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, KCommon.GetHttpTimeoutMillis());
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, KCommon.GetHttpTimeoutMillis());
		
		int bRet = -1;
		// Any exception here, including a network failure or a timeout, leaves the result at -1,
		// which the caller reports as message 0.
		try {
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			bRet = execPullParserGetNewBackgroundList(is);
			is.close();
			if (entity != null)
			entity.consumeContent();
		} catch (Exception e) {
			bRet = -1;
		}
		
		return bRet;
	}
	
	/**
	 * Reads one page of XML in a single pass. An image start tag begins a new item, the field tags
	 * below fill in the current item, and an image end tag stores it. The method returns 0 only
	 * when the gallery end tag is reached.
	 */
	private int execPullParserGetNewBackgroundList(InputStream inputStream){
		
		ImageItem tmpImageItem = null;
		ArrayList<ImageItem> pageItems = new ArrayList<ImageItem>();
		
		int bRet = -1;
		int bGetCount = 0;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();

			pullParser.setInput(inputStream, null);

			int eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					// The gallery start tag needs no action. Only its end tag is used, to confirm
					// that the document is complete.
					if(pullParser.getName().equalsIgnoreCase("gallery"))
					{
					}
					else if(pullParser.getName().equalsIgnoreCase("image"))
					{
						tmpImageItem = new ImageItem();
					}
					else if(pullParser.getName().equalsIgnoreCase("large"))
					{
						// Each field tag fills the item opened by the latest image tag. A field
						// tag that comes before any image tag throws on the null item, which the
						// catch turns into -1.
						tmpImageItem.setUrlLargeImage(pullParser.nextText());
					}
					else if(pullParser.getName().equalsIgnoreCase("thumbnail"))
					{
						tmpImageItem.setUrlThumbnail(pullParser.nextText());
					}
					else if(pullParser.getName().equalsIgnoreCase("caption"))
					{
						tmpImageItem.setCaption(pullParser.nextText());
					}
					else if(pullParser.getName().equalsIgnoreCase("caption_j"))
					{
						tmpImageItem.setCaption_j(pullParser.nextText());
					}
					else if(pullParser.getName().equalsIgnoreCase("caption_e"))
					{
						tmpImageItem.setCaption_e(pullParser.nextText());
					}
					else if(pullParser.getName().equalsIgnoreCase("regdate"))
					{
						tmpImageItem.setRegdate(pullParser.nextText());
					}
					else if(pullParser.getName().equalsIgnoreCase("regdate2"))
					{
						tmpImageItem.setRegdate2(pullParser.nextText());
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if(pullParser.getName().equalsIgnoreCase("gallery"))
					{
						// Success is reported only when the closing gallery tag is reached.
						// Truncated or malformed XML leaves -1, and the items read are dropped.
						bRet = 0;
					}
					else if(pullParser.getName().equalsIgnoreCase("image"))
					{
						// Items are gathered in document order. The handler appends them to the
						// list the grid shows, whose position the item click passes on to the
						// detail screen.
						pageItems.add(tmpImageItem);
						bGetCount++;
					}
				}

				// next() moves to the following event. nextText() above has already moved past the
				// end tag of each field it read.
				eventType = pullParser.next();
			}

		} catch (Exception e) {
			bRet = -1;
		}
		// The field is written even when the parse fails. The handler reads it only after message
		// 1, and that message follows only a result of 0.
		pageImageList = pageItems;
		
		// A short page means there is nothing more to load. A page that failed is asked for again.
		if (bRet == 0 && bGetCount != KCommon.getPageSize())
			bGetData = false;
		
		return bRet;
	}
	
	// Need handler for callbacks to the UI thread
	Handler mGetNewBackgroundHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Failure: the spinner closes, scrolling is unlocked and an error toast is shown.
			if (msg.what == 0)
			{
				progressDialog.dismiss();
				mLockListView = false;
				// The page counter goes back so that the next scroll asks for the same page again.
				// For example, if page 3 fails, PageIdx returns to 2, and the next scroll raises
				// it to 3 and sends the request again. Page 1 stays at 1.
				if (PageIdx > 1)
					--PageIdx;
				Toast.makeText(NewBackgroundActivity.this, NewBackgroundActivity.this.getResources().getString(R.string.error_recieved), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == 1)
			{
				// The page joins the grid's list here, on the UI thread. Page 1 (first load,
				// refresh or new search) builds a fresh adapter. For later pages a change
				// notification is enough.
				KCommon.newBackgroundImageList.addAll(pageImageList);
				if (PageIdx == 1)
				{
					// The adapter is given the KCommon list object itself. clear() and the
					// addAll() above therefore change its data directly.
					mAdapter = new ImageItemAdapter(NewBackgroundActivity.this, R.id.sub_newbackground_view, KCommon.newBackgroundImageList, KCommon.getGridWidth());
					gv_sub_newbackground_view.setAdapter(mAdapter);		
				}
				else
					mAdapter.notifyDataSetChanged();
		        
		        // The lock is released only after the grid has the new items, so a scroll event
		        // cannot ask for the following page before this one is shown.
		        progressDialog.dismiss();
		        mLockListView = false;
			}
		}
	};
	
	private class getNewBackgroundThread extends Thread
	{
		/**
		 * The page and mode are fixed when the thread is created, so a later change to PageIdx or
		 * bSearchMode does not affect a request that is already running.
		 */
		private int idx = 1;
		private boolean mode = false;
				
		public  getNewBackgroundThread(int _idx, boolean _mode){
			idx = _idx;
			mode = _mode;
		}
		
		/**
		 * Runs the network request and the parse away from the UI thread. The result reaches the
		 * UI only through the handler message.
		 */
		public void run(){
		    getNewBackgroundList( idx, mode );
		}
	}
	
	public void showDetailImage(int idx)
	{
		// The NEW_BACKGROUND mode is stored in KCommon before the detail screen starts. The grid
		// position is sent as the "position" extra.
		KCommon.setMyKImageMode(KCommon.KImageMode.NEW_BACKGROUND);
		
		Intent i = new Intent(this, DetailImageActivity.class);
		Bundle extra = new Bundle();

		extra.putInt("position", idx);
		i.putExtras(extra);
		startActivity(i);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sub_newbackground_info:
			{
				// Outside search mode this button does nothing. Inside it, the button leaves
				// search: it restores the default title and icons, hides the search panel and
				// keyboard, and reloads the plain listing from page 1.
				if (bSearchMode)
				{
					tv_sub_newbackground_title.setText(R.string.sub_tab_2);
					bSearchMode = false;
					btn_sub_newbackground_info.setBackgroundResource(R.drawable.img_logo_1);
					et_search_txt.setText("");
					mSearchText = "";
					
					lv_search_layout.setVisibility(View.GONE);
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search_txt.getWindowToken(), 0);
					
					btn_sub_newbackground_search.setBackgroundResource(R.drawable.btn_search);
					
					PageIdx = 1;
					bGetData = true;
					
					KCommon.newBackgroundImageList.clear();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					getNewBackground(PageIdx, bSearchMode);
				}
				
				break;
			}
			case R.id.sub_newbackground_search:
			{
				// The search panel opens and closes on alternate presses, and the button icon
				// changes to match its state. Opening it requests focus on the panel, and closing
				// it hides the keyboard.
				if (lv_search_layout.getVisibility() == View.GONE)
				{
					lv_search_layout.setVisibility(View.VISIBLE);
					lv_search_layout.setFocusable(true);
					lv_search_layout.requestFocus();
					
					btn_sub_newbackground_search.setBackgroundResource(R.drawable.btn_search_x);
				}
				else
				{
					lv_search_layout.setVisibility(View.GONE);
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search_txt.getWindowToken(), 0);
					
					btn_sub_newbackground_search.setBackgroundResource(R.drawable.btn_search);
				}
				
				break;
			}
			case R.id.search_btn:
			{
				mSearchText = et_search_txt.getText().toString();
				// Empty text is ignored, so the current mode and the list stay as they are. Any
				// other text switches to search mode and loads its first page into a cleared list.
				if (mSearchText.length() > 0)
				{
					tv_sub_newbackground_title.setText(mSearchText);
					bSearchMode = true;
					
					btn_sub_newbackground_info.setBackgroundResource(R.drawable.btn_back);
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search_txt.getWindowToken(), 0);
					
					PageIdx = 1;
					bGetData = true;
				
					KCommon.newBackgroundImageList.clear();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					
					getNewBackground(PageIdx, bSearchMode);
				}
				break;
			}
		}
	}
}
