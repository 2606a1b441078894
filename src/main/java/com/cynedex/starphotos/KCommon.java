/*
 * Holds app-wide static state and helpers shared across screens: the ad flag, language and image
 * modes, page and grid sizes, the shared database handle and HTTP client, and the in-memory image
 * and category lists. The URL builders add the page index and the current page size to fixed
 * server paths, so setPageSize changes every later page request. The download helpers read the
 * whole response into memory and then write it under the external storage folders. The favorite
 * helpers keep the SQLite favorite table and favoriteImageList in step. They do nothing until
 * favoriteImageList is non-null, and they need db to be set.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class KCommon {

    private static String AdMobPublisherId = "YOUR_ADMOB_PUBLISHER_ID";		// AdMob Publisher ID
    final static private String AppUrlPremium = "https://market.android.com/details?id=com.cynedex.starphotos.premium";      // Premium 버전
    final static private String AppUrlBeta = "https://market.android.com/details?id=com.cynedex.starphotos";                 // Lite 버전

    /**
     * Chosen at call time from AdMobShow: false returns the premium URL and true returns the lite
     * URL, so setAdMobShow also switches this result.
     */
    public static String getAppId() {
        if (!AdMobShow) {
            return AppUrlPremium;
        } else {
            return AppUrlBeta;
        }
    }	// URL for Apps

    /**
     * Starts as true, so getAppId returns the lite URL until setAdMobShow(false) is called.
     */
    private static boolean AdMobShow = true;								// AdMob Show(true) or Hide(false)

    public static String getAdMobPublisherId() {
        return AdMobPublisherId;
    }

    public static boolean getAdMobShow() {
        return AdMobShow;
    }

    public static void setAdMobShow(boolean adMobShow) {
        AdMobShow = adMobShow;
    }

    public static enum KLanguageMode{en, ko, ja, zh};

    // 언어모드
    private static KLanguageMode myLanguageMode = KLanguageMode.en;

    public static KLanguageMode getLanguageMode() {
        return myLanguageMode;
    }

    public static void setLanguageMode(KLanguageMode languageMode) {
        myLanguageMode = languageMode;
    }


    // Variables
    public static SQLiteDatabase db = null;
    private static DefaultHttpClient httpClient;
    /**
     * Starts false until checkNetworkSystem runs. It is written only through setCur_network.
     */
    private static boolean cur_network = false;
    /**
     * Held in seconds; GetHttpTimeoutMillis multiplies it by 1000.
     */
    private static int httpTimeoutSecond = 10;


    /**
     * Both start at 100 and hold whatever the setters last stored.
     */
    private static int screen_width = 100;
    private static int screen_height = 100;


    /**
     * Added as the last path part of every page URL built below, so changing it changes how many
     * items each request asks for.
     */
    private static int PageSize = 40;											// 이미지를 읽어오는 페이지 사이즈 (한 페지에 읽어오는 이미지 수)
    private static int GridWidth = 4;											// 그리드 한 줄에 표시되는 이미지 수
    private static int FavoriteMaxSize = 100;									// 즐겨찾기 최대 갯수

    public static int getFavoriteMaxSize() {
        return FavoriteMaxSize;
    }

    // Image Mode
    public enum KImageMode{NEW_BACKGROUND, CATEGORY, FAVORITE};
    /**
     * Starts in CATEGORY mode; only setMyKImageMode changes it.
     */
    private static KImageMode myKImageMode = KImageMode.CATEGORY;		// 이미지 상태모드 (NewBackground, Category, Favorite)


    public static ArrayList<ImageItem> newBackgroundImageList = null;			// newBackgroundImage 이미지 리스트
    public static ArrayList<KCategoryItem> categoryList = null;					// MainCategory 리스트
    public static ArrayList<ImageItem> categoryImageList = null;				// MainCategory 하위의 이미지 리스트
    public static ArrayList<ImageItem> favoriteImageList = null;				// 즐겨찾기 이미지 리스트

    /**
     * Built once at class load from the external storage root and ending in a slash;
     * SaveImageFromUrl writes here and SaveTmpImageFromUrl writes into the tmp folder below it.
     */
    public static String extStorageDirectory = String.format("%s/Starphotos/", Environment.getExternalStorageDirectory().toString());					// 실제 파일 다운로드 디렉토리
    public static String extStorageTmpDirectory = String.format("%s/Starphotos/tmp/", Environment.getExternalStorageDirectory().toString());				// 임시 파일 다운로드 디렉토리


    // URL 정보
    // xml 처리하기 위한 URL
   	private static String DOMAIN_URL = System.getProperty("starphotos.domain", "http://photos.example");
	
    /**
     * Each endpoint is joined to DOMAIN_URL once at class load, and DOMAIN_URL takes the
     * starphotos.domain system property if it is set. A property changed after the class loads
     * does not reach these strings.
     */
    private static String NEW_BACKGROUND_URL = DOMAIN_URL + "/cms/index.php/view/xml_category_all/";
    private static String CATEGORY_INDEX_URL = DOMAIN_URL + "/cms/index.php/view/xml_category_index";
    private static String CATEGORY_IMAGE_URL = DOMAIN_URL + "/cms/index.php/view/xml_category_page";
    private static String DETAIL_IMAGE_URL = DOMAIN_URL + "/thumb.php?w=480&zc=9&src=";
    private static String VERSION_URL = DOMAIN_URL + "/cms/index.php/view/xml_version";
    private static String SEARCH_URL = DOMAIN_URL + "/cms/index.php/view/xml_search_page";


    public static String GetUrl_DOMAIN() {
        return DOMAIN_URL;
    }

    /**
     * Adds /page/pageSize to the base path: page 3 with the default size of 40 gives
     * NEW_BACKGROUND_URL followed by /3/40.
     */
    public static String GetUrl_NEW_BACKGROUND(int page_idx) {
        return String.format("%s/%d/%d", NEW_BACKGROUND_URL, page_idx, getPageSize());
    }

    /**
     * Path order is text, type, page, page size; the search text is encoded as one path part.
     */
    public static String GetUrl_SEARCH(int page_idx, String sear_txt, int type) {
        // Example: page 1, text "red sky", type 2 gives SEARCH_URL + "/red%20sky/2/1/40".
        // Uri.encode also escapes any slash, so the text stays in one segment.
        return String.format("%s/%s/%d/%d/%d", SEARCH_URL, Uri.encode(sear_txt), type, page_idx, getPageSize());
    }

    /**
     * Joins the resizer prefix and the argument directly, without encoding, so large_img_url must
     * already be in the form the server takes as src.
     */
    public static String GetUrl_DETAIL_IMAGE_URL(String large_img_url) {
        return String.format("%s%s", DETAIL_IMAGE_URL, large_img_url);
    }

    /**
     * Undoes GetUrl_DETAIL_IMAGE_URL by removing every literal occurrence of the prefix. A URL
     * without the prefix comes back unchanged.
     */
    public static String GetUrl_COVEROUT_DETAIL_IMAGE_URL(String large_img_url) {
        return large_img_url.replace(DETAIL_IMAGE_URL, "");
    }

    public static String getCATEGORY_INDEX_URL() {
        return CATEGORY_INDEX_URL;
    }

    public static String getVERSION_URL() {
        return VERSION_URL;
    }

    /**
     * Example: category 5, page 2 gives CATEGORY_IMAGE_URL + "/5/2/40" with the default page size.
     */
    public static String getCATEGORY_IMAGE_URL(int category_idx, int page_idx) {
        return String.format("%s/%d/%d/%d", CATEGORY_IMAGE_URL, category_idx, page_idx, getPageSize());
    }


    /**
     * Returns null until SetHttpClient has stored a client, because this class never creates one.
     */
    public static DefaultHttpClient GetHttpClient() {
        return httpClient;
    }

    public static void SetHttpClient(DefaultHttpClient httpClient) {
        KCommon.httpClient = httpClient;
    }

    /**
     * Returns the timeout in milliseconds: 10 seconds gives 10000.
     */
    public static int GetHttpTimeoutMillis() {
        return httpTimeoutSecond * 1000;
    }

    /**
     * Not cancelable, so back does not close it and the caller must end it with
     * ProgressDialogHide.
     */
    public static ProgressDialog ProgressDialogInit( Context myContext) {

        ProgressDialog dialog = new ProgressDialog( myContext );
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate( true );
        dialog.setCancelable( false );

        return dialog;
    }

    public static void ProgressDialogShow( ProgressDialog dialog, String strMsg )
    {
        dialog.setMessage(strMsg);
        dialog.show();
    }

    public static void ProgressDialogHide( ProgressDialog dialog )
    {
        dialog.dismiss();
    }

    // InputStream => String
    public static String convertStreamToString(InputStream is) throws IOException {
        // A null stream gives the empty string. Any other stream is read to the end as UTF-8 text
        // and then closed, even when a read throws.
        String res = "";

        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            res = writer.toString();
        }

        return res;
    }


    /**
     * Returns null when the URL is malformed, when the connection or the read throws an
     * IOException, or when BitmapFactory cannot decode the bytes. Streams are closed only on the
     * success path.
     */
    public static Bitmap GetImageBitmap(String strImgURL)
    {
        // download file from strImgURL
        Bitmap bmpRetImg = null;
        try {
            URL aURL = new URL(strImgURL);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            bmpRetImg = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();
        } catch (IOException e) {
        }

        return bmpRetImg;
    }

    /**
     * Returns true only after the whole body has been written to extStorageDirectory/strSavePath.
     * Any IOException, including a malformed URL, gives false.
     */
    public static boolean SaveImageFromUrl( String strImgURL, String strSavePath ) {
        // download file from strImgURL
        boolean bRet = false;
        try {
            File directory = new File( extStorageDirectory );

            if(! directory.isDirectory()) {
                // The result of mkdirs is not checked; if the folder still does not exist,
                // FileOutputStream throws below and the method returns false.
                directory.mkdirs();
            }

            URL aURL = new URL( strImgURL );
            File file = new File( extStorageDirectory, strSavePath );

            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // Grows from 50 bytes as bytes are added. The whole body is held in memory before the
            // file is opened, so an existing file is replaced only once the download has finished.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }

            bRet = true;
        } catch (IOException e) {
        }

        return bRet;
    }

    /**
     * Works like SaveImageFromUrl, but under extStorageTmpDirectory.
     */
    public static boolean SaveTmpImageFromUrl( String strImgURL, String strSavePath ) {
        // download file from strImgURL
        boolean bRet = false;
        try {
            File directory = new File( extStorageTmpDirectory );

            if(! directory.isDirectory()) {
                directory.mkdirs();
            }

            URL aURL = new URL( strImgURL );
            File file = new File( extStorageTmpDirectory, strSavePath );

            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }

            bRet = true;
        } catch (IOException e) {
        }

        return bRet;
    }

    /**
     * Depth-first: each subfolder is emptied and deleted before its parent. A path that is not a
     * directory is left alone, and any exception stops the walk without notice.
     */
    public static void DeleteDir(String dir_path) {
        try {
            File filedir = new File(dir_path);
            if( filedir.isDirectory()) {
                File[] childFileList = filedir.listFiles();
                for (File childFile : childFileList) {
                    if (childFile.isDirectory()) {
                        DeleteDir(childFile.getAbsolutePath());     //하위 디렉토리 루프
                    } else {
                        childFile.delete();    //하위 파일삭제
                    }
                }

                filedir.delete();    //root 삭제
            }
        } catch (Exception e) {
        }
    }

    public static int getScreen_width() {
        return screen_width;
    }
    public static void setScreen_width(int screen_width) {
        KCommon.screen_width = screen_width;
    }

    public static int getScreen_height() {
        return screen_height;
    }

    public static void setScreen_height(int screen_height) {
        KCommon.screen_height = screen_height;
    }

    public static int getGridWidth() {
        return GridWidth;
    }

    public static void setGridWidth(int gridWidth) {
        GridWidth = gridWidth;
    }

    public static int getPageSize() {
        return PageSize;
    }

    public static void setPageSize(int pageSize) {
        PageSize = pageSize;
    }


    /**
     * Clears backgrounds and image drawables over the whole view tree so these views stop holding
     * their drawables. Children are visited before removeAllViews, because removing them first
     * would leave them unvisited. AdapterView is left attached because its removeAllViews throws
     * UnsupportedOperationException.
     */
    public static void recursiveRecycle(View root) {
        if(root != null) {
            root.setBackgroundDrawable(null);

            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)root;
                int count = group.getChildCount();

                for (int i = 0; i < count; i++) {
                    recursiveRecycle(group.getChildAt(i));
                }

                if (!(root instanceof AdapterView)) {
                    group.removeAllViews();
                }
            }

            if (root instanceof ImageView) {
                ((ImageView)root).setImageDrawable(null);
            }
        }
    }

    /**
     * A view that has already been collected yields null, which the single-view overload ignores.
     */
    public static void recursiveRecycle(List<WeakReference<View>> vList) {
        for(WeakReference<View> vitem : vList) {
            recursiveRecycle(vitem.get());
        }
    }


    public static KImageMode getMyKImageMode() {
        return myKImageMode;
    }

    public static void setMyKImageMode(KImageMode myImageMode) {
        KCommon.myKImageMode = myImageMode;
    }


    /**
     * Returns 0 when Wi-Fi or mobile data is connected, -1 when neither is, and -2 when the check
     * itself throws. A network type the device lacks counts as not connected. Also updates the
     * flag read by getCur_network.
     */
    public static int checkNetworkSystem( final Activity thisActivity, boolean bShowUI ) {

        int retNetwork = 0;
        boolean IsWifiAvailable = false;
        boolean IsInternetAvailable = false;

        try {

            ConnectivityManager objConnectivityManager = (ConnectivityManager)thisActivity.getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo wifiInfo = objConnectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
            NetworkInfo mobileInfo = objConnectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
            IsWifiAvailable = wifiInfo != null && wifiInfo.isConnected();
            IsInternetAvailable = mobileInfo != null && mobileInfo.isConnected();

            if( !IsWifiAvailable && !IsInternetAvailable ) // if Internet and Data Connection Both are not Available then
            {

                retNetwork = -1;

                // The dialog is built only when bShowUI is true; its single OK button just cancels
                // it.
                if (bShowUI == true) {
                    AlertDialog.Builder objBuilder = new AlertDialog.Builder(thisActivity);
                    objBuilder.setMessage(thisActivity.getResources().getString(R.string.error_network_msg)).setCancelable(false)
                            .setTitle(thisActivity.getResources().getString(R.string.error_network_title))

                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertforinternetstatus = objBuilder.create();
                    alertforinternetstatus.show();
                }
            }
        } catch( Exception e ) {
            // Also reached when building or showing the dialog throws, so -2 can replace an
            // earlier -1.
            retNetwork = -2;
        }

        // Both -1 and -2 clear the shared flag; only 0 sets it.
        if( retNetwork < 0 ) {
            setCur_network(false);
        } else {
            setCur_network(true);
        }

        return retNetwork;
    }



    public static boolean getCur_network() {
        return cur_network;
    }

    public static void setCur_network(boolean cur_network) {
        KCommon.cur_network = cur_network;
    }


    /**
     * Inserts one row with the domain removed from both URLs and the values bound as parameters.
     * It then reads back the highest idx as this item's row index and appends the item to
     * favoriteImageList. A null list returns false without touching the database. Any exception
     * also returns false, possibly after the row was already inserted.
     */
    public static boolean addFavoriteImageDb( ImageItem myImageItem ) {
        boolean ret = false;

        if (favoriteImageList != null) {
            try {
                // 즐겨찾기 DB 등록 (값은 바인딩으로 전달)
                db.execSQL(String.format("INSERT INTO %s( %s, %s, %s, %s, %s, %s, %s) VALUES (?,?,?,?,?,?,?)",
                        KDbHelper.TABLE_FAVORITE,
                        KDbHelper.ROW_LARGE_IMG_URL,
                        KDbHelper.ROW_SMALL_IMG_URL,
                        KDbHelper.ROW_CAPTION,
                        KDbHelper.ROW_CAPTION_J,
                        KDbHelper.ROW_CAPTION_E,
                        KDbHelper.ROW_REGDATE,
                        KDbHelper.ROW_REGDATE2),
                        new Object[] {
                        String.valueOf(removeDomainUrl(myImageItem.getUrlLargeImage())),
                        String.valueOf(removeDomainUrl(myImageItem.getUrlThumbnail())),
                        String.valueOf(myImageItem.getCaption()),
                        String.valueOf(myImageItem.getCaption_j()),
                        String.valueOf(myImageItem.getCaption_e()),
                        String.valueOf(myImageItem.getRegdate()),
                        String.valueOf(myImageItem.getRegdate2()) });


                // rowIndex 찾기
                Cursor myCursor = db.rawQuery( String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", KDbHelper.ROW_IDX, KDbHelper.TABLE_FAVORITE, KDbHelper.ROW_IDX), null );

                // List 추가
                myCursor.moveToFirst();
                // If Cursor.getCount == 0 , then this statment will be skipped.
                while(myCursor.isAfterLast() == false) {
                    // LIMIT 1 means this runs at most once. It takes the largest idx as the key of
                    // the row just inserted, because SQLite assigns an INTEGER PRIMARY KEY on
                    // insert.
                    myImageItem.setRowIndex( myCursor.getInt(0) );
                    myCursor.moveToNext();
                }
                myCursor.close();

                // Added at the end of the list, after the database row exists.
                favoriteImageList.add(myImageItem);

                ret = true;

            } catch (Exception e) {
            }

        }

        return ret;
    }

    /**
     * Deletes by row index and then removes the first list element equal to myImageItem. It
     * returns false for a negative index, a null list or any exception.
     */
    public static boolean delFavoriteImageDb( ImageItem myImageItem ) {
        boolean ret = false;

        // A negative row index is rejected before any SQL runs.
        if( myImageItem.getRowIndex() < 0 ) {
            return ret;
        }

        if (favoriteImageList != null) {
            try {
                // 즐겨찾기 DB 삭제
                db.execSQL(String.format("DELETE FROM %s WHERE %s = %d", KDbHelper.TABLE_FAVORITE, KDbHelper.ROW_IDX,  myImageItem.getRowIndex() ));
                favoriteImageList.remove(myImageItem);

                ret = true;

            } catch (Exception e) {
            }

        }

        return ret;
    }


    /**
     * Empties both the favorite table and the list. It returns false when the list is null or the
     * delete throws, leaving the list as it was.
     */
    public static boolean delAllFavoriteImageDb( ) {
        boolean ret = false;

        if (favoriteImageList != null) {
            try {
                // 즐겨찾기 DB 삭제
                db.execSQL( String.format("DELETE FROM %s", KDbHelper.TABLE_FAVORITE ) );

                favoriteImageList.clear();
                ret = true;

            } catch (Exception e) {
            }

        }

        return ret;
    }


    /**
     * Clamps the size to the source and then the width to the height, so the result is never wider
     * than tall. The crop is centred horizontally and anchored at the top. Example: an 800x600
     * source with a 480x480 limit gives a 480x480 crop at x=160, y=0.
     */
    public static Bitmap cutBitmap(Bitmap src, int Max_width, int Max_height) {
        if(src == null) return null;
        int width = src.getWidth();
        int height = src.getHeight();
        int newWidth = Max_width;
        int newHeight = Max_height;

        if(Max_width > width) newWidth = width;
        if(Max_height > height) newHeight = height;
        if(newWidth > newHeight) newWidth = newHeight;

        int cutX = (width-newWidth)/2;
        int cutY = 0;
        return Bitmap.createBitmap(src, cutX, cutY, newWidth, newHeight);
    }


    /**
     * Removes the first match of the domain; replaceFirst treats the domain as a pattern. A null
     * src throws. Example: DOMAIN_URL + "/a.jpg" becomes "/a.jpg".
     */
    public static String removeDomainUrl( String src ) {
        return src.replaceFirst(GetUrl_DOMAIN(), "");
    }


    /**
     * Joins the two strings with no separator, so "/a.jpg" from removeDomainUrl becomes DOMAIN_URL
     * + "/a.jpg" again.
     */
    public static String addDomainUrl( String src ) {
        return String.format("%s%s", GetUrl_DOMAIN(), src );
    }


}
