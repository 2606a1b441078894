/*
 * Runs a startup screen that shows the installed version name, opens the writable database into
 * KCommon.db and loads every favorite row into KCommon.favoriteImageList. It then checks the
 * network. If that check passes, a worker thread posts to the version URL, parses the XML reply
 * for an android version and compares it with the installed version name; chkVersionHandler takes
 * the verdict on the main thread and dismisses the progress dialog. In every case, chkMainHandler
 * ends the activity two seconds later with a result code.
 */
package com.cynedex.starphotos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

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

/**
 * IntroActivity
 */
public class IntroActivity extends Activity 
{
	public ProgressDialog progressDialog = null;
	/**
	 * Created on the main thread in chkVersion before the worker starts, and then used only by
	 * getVersion on that worker.
	 */
	private HttpClient httpclient = null;
	private HttpPost httpPost = null;
	private TextView intro_version_text = null;
	
    /**
     * Started for a result. It always finishes through chkMainHandler with extra "result": 0
     * network failure, 1 update available, 2 no update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.intropage);
        
        // Runs after setContentView because initVariable looks up the version TextView in that
        // layout.
        initVariable();
        initDb();
        chkNetworkAndVersion();
    }
    
    /**
     * initVariable
     */
    private void initVariable()
    {
    	intro_version_text = (TextView)findViewById(R.id.intro_version_text);
    	
    	PackageInfo i;
		try {
			i = getPackageManager().getPackageInfo(getPackageName(), 0);
	    	intro_version_text.setText(i.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			intro_version_text.setText("");
		}
    }
    
    /**
     * initDb
     */
    private void initDb()
    {
    	// A new list replaces any list from an earlier run, so the rows loaded below are its only
    	// entries.
    	KCommon.favoriteImageList = new ArrayList<ImageItem>();
    	KCommon.favoriteImageList.clear();
    	
    	KDbHelper helper = new KDbHelper(IntroActivity.this);
    	KCommon.db = helper.getWritableDatabase();
    	
    	getUserFavoriteData();
    }
    
    /**
     * getUserFavoriteData
     */
	private void getUserFavoriteData()
    {
    	// The eight columns come back in this order, and the indexes 0 to 7 read below depend on
    	// it, so adding or moving a column here means changing those reads too. Rows are sorted by
    	// idx, and the list keeps that order.
    	String sql = String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s FROM %s ORDER BY %s", 
    			"idx", 
    			"large_img_url",
    			"small_img_url",
    			"caption",
    			"caption_j",
    			"caption_e",
    			"regdate",
    			"regdate2",
    			"favorite",
    			"idx"
    			);

    	Cursor myCursor = KCommon.db.rawQuery(sql, null);
    	myCursor.moveToFirst();
    	
    	// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
    	// skipped and the list stays empty.
    	if(!myCursor.isAfterLast()) 
		{
			do 
			{
				ImageItem tmpImageItem = new ImageItem();
    			tmpImageItem.setRowIndex(myCursor.getInt(0));
    			tmpImageItem.setUrlLargeImage(KCommon.addDomainUrl(myCursor.getString(1)));
    			tmpImageItem.setUrlThumbnail(KCommon.addDomainUrl(myCursor.getString(2)));
    			tmpImageItem.setCaption(myCursor.getString(3));
    			tmpImageItem.setCaption_j(myCursor.getString(4));
    			tmpImageItem.setCaption_e(myCursor.getString(5));
    			tmpImageItem.setRegdate(myCursor.getString(6));
    			tmpImageItem.setRegdate2(myCursor.getString(7));
    			KCommon.favoriteImageList.add(tmpImageItem);
			}
			while (myCursor.moveToNext());
		}
    	myCursor.close();
    }
        
    /**
     * chkNetworkAndVersion
     */
    private void chkNetworkAndVersion()
    {
    	// A return of 0 leads to the version request. Any other value skips it and yields result 0
    	// after two seconds.
    	if (KCommon.checkNetworkSystem(IntroActivity.this, true) == 0)
    		chkVersion();
    	else
    		chkMainHandler.sendEmptyMessageDelayed(0, 2000); // Network error
    }
    
    /**
     * chkVersion
     */
	private void chkVersion()
	{
		// The dialog is shown before the thread starts, because chkVersionHandler later dismisses
		// this same progressDialog.
		progressDialog = KCommon.ProgressDialogInit(IntroActivity.this);
		httpclient = KCommon.GetHttpClient();
		KCommon.ProgressDialogShow(progressDialog, getResources().getString(R.string.msg_wait));

		getVersionThread getVersion = new getVersionThread();
		getVersion.start();
	}
    
    /**
     * chkVersionHandler
     */
    @SuppressLint("HandlerLeak")
	Handler chkVersionHandler = new Handler()
    {
    	public void handleMessage(Message msg) 
    	{
    		// getVersion sends only 0 or 1, and the codes are remapped here: 0 (no update) becomes
    		// result 2, while 1 stays 1.
    		if (msg.what == 0) // No update
    		{
	    		progressDialog.dismiss();
	    		chkMainHandler.sendEmptyMessageDelayed(2, 2000);
    		}
    		else if (msg.what == 1) // Update available
    		{
    			progressDialog.dismiss();
    			chkMainHandler.sendEmptyMessageDelayed(1, 2000);
    		}
    	}
    };
    
    /**
     * chkMainHandler
     */
    @SuppressLint("HandlerLeak")
	Handler chkMainHandler = new Handler()
    {
    	public void handleMessage(Message msg) 
    	{
    		// msg.what becomes the "result" extra, so each delayed message code is the result code
    		// itself. The result is always RESULT_OK, so callers must read the extra to tell the
    		// outcomes apart.
    		Intent it = new Intent();
    		
    		Bundle extra = new Bundle();
			extra.putInt("result", msg.what);
			
			it.putExtras(extra);
			setResult(Activity.RESULT_OK, it);

    		finish();
    	}
    };
    
    /**
     * getVersionThread
     */
    private class getVersionThread extends Thread
    {
    	/**
    	 * Keeps the blocking HTTP call off the main thread; the outcome goes back through
    	 * chkVersionHandler.
    	 */
    	public void run()
    	{
    		getVersion();
    	}
    }		
    
    /**
     * getVersion
     */
    private void getVersion()
    {
    	double serverVersion = 0.0;
    	
		httpPost = new HttpPost(KCommon.getVERSION_URL());
		// Expect-continue is switched off, and both the connect and read timeouts use
		// KCommon.GetHttpTimeoutMillis.
		httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, KCommon.GetHttpTimeoutMillis());
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, KCommon.GetHttpTimeoutMillis());
		
        try 
        {
        	httpPost.setHeader("Content-Type","application/x-www-form-urlencoded");
        	
            HttpResponse response = httpclient.execute(httpPost);
    		HttpEntity resEntity = response.getEntity();

            InputStream is = resEntity.getContent();
            serverVersion = execPullParserGetVersion(is);
            is.close();
            
            if (resEntity != null)
            	resEntity.consumeContent();
        } 
        catch (Exception e) 
        {
        	// Any failure, such as a timeout or an unreadable reply, counts as server version 0.0,
        	// which against a positive installed version means no update.
        	serverVersion = 0.0;
        }
        
        try 
        {
			// The installed versionName must parse as a double. For example, server 1.3 against
			// installed 1.2 sends 1, and an equal or lower server version sends 0. A name like
			// 1.2.1 does not parse and falls to the catch, which sends 0.
			double prog_version = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			
			if (serverVersion > prog_version)
			{
				chkVersionHandler.sendEmptyMessage(1);
			}
			else
			{
				chkVersionHandler.sendEmptyMessage(0);
			}
		} 
        catch (Exception e1) 
        {
			chkVersionHandler.sendEmptyMessage(0);
		}
    }

    /**
     * execPullParserGetVersion
     * @param inputStream
     * @return
     */
    private double execPullParserGetVersion(InputStream inputStream)
    {
		// Returns the text of the last android element read, or 0.0 if none appears or parsing
		// fails.
		double sVersion = 0.0;
		
		try
        {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		factory.setNamespaceAware(true);
    		XmlPullParser pullParser = factory.newPullParser();
    		pullParser.setInput(inputStream, null);

    		int eventType = pullParser.getEventType();
    		
    		while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
					{
						break;
					}
					case XmlPullParser.START_TAG:
					{
						if (pullParser.getName().equalsIgnoreCase("version"))
		                {
						}
		                else if (pullParser.getName().equalsIgnoreCase("android"))
		                {
		                	// nextText moves the parser to this element's end tag, so the
		                	// following next() continues after it. Text that is not a number
		                	// throws and resets the whole result to 0.0, even if an earlier
		                	// element parsed.
		                	sVersion = Double.parseDouble(pullParser.nextText());
						}
		                
						break;
					}
					case XmlPullParser.END_TAG:
					{
						break;
					}
				}
				eventType = pullParser.next();
			}
        }
		catch (Exception e)
		{
			sVersion = 0.0;
		}
		
		return sVersion;
    }	
}
