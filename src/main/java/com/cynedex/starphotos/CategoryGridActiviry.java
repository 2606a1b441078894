/*
 * Shows one category's images in a grid that loads from a server one page at a time as the user
 * scrolls. onCreate reads the intent extras, resets the paging state and requests page 1.
 * getCategoryImage shows the progress dialog and starts a worker thread. That thread posts the
 * page URL and parses the XML reply into pageImageList. It then sends 0 for failure or 1 for
 * success to mGetCategoryImageHandler, which on the UI thread adds the page to
 * KCommon.categoryImageList, builds or refreshes the adapter, and clears mLockListView. The scroll
 * listener asks for the next page only while that lock is clear and bGetData is still true.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class CategoryGridActiviry extends Activity implements View.OnClickListener {

	private final static int	MENU_CATEGORY_GRID_REFRESH						= 1;

	private LinearLayout		adViewLayout									= null;
	private AdView				adView											= null;

	/**
	 * One-based number of the page last requested; it is incremented before each scroll-triggered
	 * request and stepped back by one when that request fails.
	 */
	private int					PageIdx											= 1;
	/**
	 * Category number sent with the page number to build the request URL; the "idx" extra replaces
	 * the default of 2.
	 */
	private int					categoryIdx										= 2;
	/**
	 * Title from the "title" extra; an empty value makes the header show the default tab title
	 * instead.
	 */
	private String				currentStar										= "";
	/**
	 * Stays true until a successful page's item count differs from the page size; only refresh and
	 * initVariable set it back to true.
	 */
	private boolean				bGetData										= true;
	/**
	 * True from the moment a request starts until the handler gets its result, and true at
	 * startup, so scroll events before page 1 arrives start nothing.
	 */
	private boolean				mLockListView									= true;
	public ProgressDialog		progressDialog									= null;
	private HttpClient			httpclient										= null;
	private HttpPost			httpPost										= null;
	private TextView			tv_sub_category_grid_title						= null;
	private ImageView			btn_sub_category_grid_home						= null;
	private GridView			gv_sub_category_grid_view							= null;

	/**
	 * Null until the first page succeeds, because the handler builds it only when PageIdx is 1.
	 */
	ImageItemAdapter			mAdapter										= null;
	/** The page the worker thread read last. The handler appends it to the grid's list. */
	private ArrayList<ImageItem>	pageImageList								= null;

	/**
	 * Created in a field initializer on the UI thread, so the worker thread's messages are handled
	 * there, where views and the shared list are touched.
	 */
	Handler						mGetCategoryImageHandler						= new Handler() {
																					public void handleMessage(Message msg) {
																						if (msg.what == 0) {
																							progressDialog.dismiss();
																							mLockListView = false;

																							// Moving back one page makes the next scroll request
																							// the failed page again; page 1 stays at 1.
																							if (PageIdx > 1) {
																								PageIdx = PageIdx - 1;
																							}

																							Toast.makeText(CategoryGridActiviry.this, getResources().getString(R.string.error_recieved),
																									Toast.LENGTH_SHORT).show();

																						} else if (msg.what == 1) {

																							// The page joins the shared list here, on the UI
																							// thread. The first page builds the adapter over
																							// that list; for later pages a change notification
																							// is enough.
																							KCommon.categoryImageList.addAll(pageImageList);
																							if (PageIdx == 1) {																																
																								mAdapter = new ImageItemAdapter(CategoryGridActiviry.this,
																										R.id.sub_newbackground_view, KCommon.categoryImageList, KCommon.getGridWidth());
																								gv_sub_category_grid_view.setAdapter(mAdapter);
																							} else {
																								mAdapter.notifyDataSetChanged();
																							}
																							progressDialog.dismiss();
																							mLockListView = false;

																						}
																					}
																				};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_category_grid);
		// getExtras runs first because initVariable chooses the title from currentStar, and
		// initVariable must run before the request because it creates the progress dialog and HTTP
		// client.
		getExtras();
		initVariable();
		getCategoryImage(PageIdx);
		initAdView();
	}

	private void getExtras() {
		Intent intent = getIntent();
		categoryIdx = intent.getIntExtra("idx", 2);
		currentStar = intent.getStringExtra("title");
	}

	private void initAdView() {
		if (KCommon.getAdMobShow()) {
			
			adView = new AdView(this, AdSize.BANNER, KCommon.getAdMobPublisherId());

			LinearLayout layout = (LinearLayout) findViewById(R.id.sub_category_grid_ad);
			layout.setVisibility(View.VISIBLE);
			
			layout.addView(adView);

			adView.loadAd(new AdRequest());
			
		} else {
			
			adViewLayout = (LinearLayout) findViewById(R.id.sub_category_grid_ad_layout);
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

		mLockListView = true;
		PageIdx = 1;
		bGetData = true;
		// The list lives in KCommon, so it is emptied here to stop a previous category's images
		// from appearing in this grid.
		KCommon.categoryImageList.clear();
		
		progressDialog = KCommon.ProgressDialogInit(this);
		httpclient = KCommon.GetHttpClient();
		
		tv_sub_category_grid_title = (TextView) findViewById(R.id.sub_category_grid_title);
		btn_sub_category_grid_home = (ImageView) findViewById(R.id.sub_category_grid_home);
		gv_sub_category_grid_view = (GridView) findViewById(R.id.sub_category_grid_view);

		btn_sub_category_grid_home.setOnClickListener(this);		

		if (currentStar.compareTo("") == 0) {
			tv_sub_category_grid_title.setText(getResources().getString(R.string.sub_tab_1));
		} else {
			tv_sub_category_grid_title.setText(currentStar);
		}
		
		gv_sub_category_grid_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				final int scrollPosition = view.getFirstVisiblePosition();
				final int visibleItemCount = view.getChildCount();

				// Rebinding all children when scrolling stops, or when the visible range runs past
				// the adapter's count, makes the views match the current list.
				if (scrollState == SCROLL_STATE_IDLE || scrollPosition + visibleItemCount > mAdapter.getCount()) {
					view.invalidateViews();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Load the next page once the end of the grid is reached
				if ((firstVisibleItem >= (totalItemCount - visibleItemCount)) && (totalItemCount != 0) && (mLockListView == false)
						&& (KCommon.checkNetworkSystem(CategoryGridActiviry.this, false) == 0) && bGetData) {

					// Locking before the request keeps the repeated onScroll calls made while the
					// grid sits at the bottom from starting more requests.
					mLockListView = true;
					PageIdx++;
					getCategoryImage(PageIdx);

				}
			}
		});
		
		gv_sub_category_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				showDetailImage(position);
			}
		});

		gv_sub_category_grid_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, MENU_CATEGORY_GRID_REFRESH, 0, getResources().getString(R.string.option_refresh));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_CATEGORY_GRID_REFRESH:
			// Refresh resets the page number, the paging flag and the shared list, and notifies
			// the old adapter so the grid empties before page 1 returns; because PageIdx is 1
			// again, the handler then builds a new adapter.
			PageIdx = 1;
			bGetData = true;
			KCommon.categoryImageList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			getCategoryImage(PageIdx);
			break;
		default:
			break;
		}
		return false;
	}
	
	private void getCategoryImage(int idx) {
		// The dialog is shown on the UI thread before the worker starts, and the handler dismisses
		// it for both outcomes.
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));
		getCategoryImageThread categoryImageThread = new getCategoryImageThread(idx);
		categoryImageThread.start();
	}

	/**
	 * Carries the page number into the thread, so the page it fetches is fixed when the thread
	 * starts.
	 */
	private class getCategoryImageThread extends Thread {

		private int idx = 1;

		public getCategoryImageThread(int _idx) {
			idx = _idx;
		}

		public void run() {
			getCategoryImageList(idx);
		}
	}
	
	private void getCategoryImageList(int _idx) {
		// A negative result from the server call maps to message 0, and anything else to message
		// 1.
		int ret = getCategoryImageList_Server(_idx);

		if (ret < 0) {
			mGetCategoryImageHandler.sendEmptyMessage(0);
		} else {
			mGetCategoryImageHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Builds a POST to the URL for this category and page, sets the shared client's options for
	 * each call, and parses the body. Any exception on the way, including a timeout, gives -1.
	 */
	private int getCategoryImageList_Server(int idx) {

		HttpResponse response;
		InputStream is;
		int bRet;

		httpPost = new HttpPost(KCommon.getCATEGORY_IMAGE_URL(categoryIdx,idx));
		// Turning off Expect: 100-continue sends the request body without first waiting for the
		// server's interim reply.
		httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// Both the connect and the socket read timeouts take the same millisecond value from
		// KCommon.
		httpclient.getParams().setParameter (CoreConnectionPNames.CONNECTION_TIMEOUT, KCommon.GetHttpTimeoutMillis());
		httpclient.getParams().setParameter (CoreConnectionPNames.SO_TIMEOUT, KCommon.GetHttpTimeoutMillis());

		try {

			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");			
			response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			
			bRet = execPullParserGetCategoryImageList(is);

			is.close();
			if (entity != null) {
				entity.consumeContent();
			}

		} catch (Exception e) {
			bRet = -1;
		}

		return bRet;
	}
	
	/**
	 * Returns 0 only if a closing gallery tag was read, otherwise -1. Items are gathered into
	 * pageImageList as each image tag closes; the handler adds them to the shared list only if the
	 * page succeeded.
	 */
	private int execPullParserGetCategoryImageList(InputStream inputStream) {

		// Stays -1 unless a closing gallery tag is seen, so a reply cut off before that tag counts
		// as a failure.
		int bRet = -1;
		int eventType = -1;
		int bGetCount = 0;
		ImageItem tmpImageItem = null;
		ArrayList<ImageItem> pageItems = new ArrayList<ImageItem>();

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(inputStream, null);

			eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if (eventType == XmlPullParser.START_TAG) {

					if (pullParser.getName().equalsIgnoreCase("gallery")) {
					} else if (pullParser.getName().equalsIgnoreCase("image")) {
						// Each image start tag begins a new item that the following child tags
						// fill; a child tag that comes before any image tag finds no item, and the
						// exception it raises makes the page fail.
						tmpImageItem = new ImageItem();
					} else if (pullParser.getName().equalsIgnoreCase("large")) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the END_TAG branch never sees these child tags.
						tmpImageItem.setUrlLargeImage(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("thumbnail")) {
						tmpImageItem.setUrlThumbnail(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("caption")) {
						tmpImageItem.setCaption(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("caption_j")) {
						tmpImageItem.setCaption_j(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("caption_e")) {
						tmpImageItem.setCaption_e(pullParser.nextText());
					} else if (pullParser.getName().equalsIgnoreCase("regdate")) {
						tmpImageItem.setRegdate(pullParser.nextText());
					}else if (pullParser.getName().equalsIgnoreCase("regdate2")) {
						tmpImageItem.setRegdate2(pullParser.nextText());
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					if (pullParser.getName().equalsIgnoreCase("gallery")) {

						bRet = 0;

					} else if (pullParser.getName().equalsIgnoreCase("image")) {
						// The item is added and counted only when its image tag closes, so a page
						// that fails before that tag closes leaves that item out.
						pageItems.add(tmpImageItem);
						bGetCount++;
					}
				}
				eventType = pullParser.next();
			}

		}

		catch (Exception e) {
			bRet = -1;
		}
		// Set even when parsing failed, though the handler adds it to the grid's list only after
		// message 1.
		pageImageList = pageItems;
		
		// A short page means there is nothing more to load
		if( bRet == 0 && bGetCount != KCommon.getPageSize()){
			// A count that differs from the page size in either direction stops further paging.
			// For example, with a page size of 20, a page of 12 ends paging. A failed parse does
			// not end it, so the handler's stepped-back page is asked for again.
			bGetData = false;
		}

		return bRet;
	}
	
	public void showDetailImage(int idx) {
		
		
		// Records CATEGORY mode in KCommon and passes the grid position, which is also the item's
		// index in KCommon.categoryImageList because the adapter is built over that list.
		KCommon.setMyKImageMode(KCommon.KImageMode.CATEGORY);
		Intent i = new Intent(this, DetailImageActivity.class);
		Bundle extra = new Bundle();
		
		extra.putInt("position", idx);
		extra.putString("title", currentStar);
		i.putExtras(extra);
		
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		
		switch( v.getId()){
        
        // The home button closes this screen.
        case R.id.sub_category_grid_home:
            finish();
		break;
		}
	}
}
