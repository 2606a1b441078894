/*
 * Acts as the app's host screen: it stores shared setup in KCommon (HTTP client, screen size,
 * language mode), launches IntroActivity for a result and opens an analytics session. The intro's
 * reply decides what happens next: the screen closes, or the three tabs are built, possibly after
 * an update prompt. Each tab runs a child activity inside this ActivityGroup through its
 * LocalActivityManager. The analytics session is reopened on every resume and closed and uploaded
 * on every pause, the temporary directory is deleted on stop, and the shared database is closed on
 * destroy.
 */
package com.cynedex.starphotos;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;

import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;

public class StarPhotosPremiumNewActivity extends ActivityGroup {
	private TabHost tabHostMain = null;
	/**
	 * Request code that lets onActivityResult recognise the intro's reply.
	 */
	private static final int ACTIVITY_INTRO_RESULT = 0;
	private LocalyticsSession localyticsSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_starphotos);

		// initVariable runs first so the shared client and screen size are set before anything
		// else. loadIntro only starts the intro, and the tabs are built later when its result
		// arrives.
		initVariable();
		initLanguage();
		loadIntro();
		initLocalytics();

	}

	@Override
	protected void onStop() {
		// Runs every time the activity leaves the screen, so temporary files do not outlive a
		// visit.
		KCommon.DeleteDir(KCommon.extStorageTmpDirectory);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (KCommon.db != null) {
			KCommon.db.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code leaves the activity open with no tabs built.
		if (resultCode == RESULT_OK) { // 성공
			switch (requestCode) {
			case ACTIVITY_INTRO_RESULT:
				int ret_intro = data.getIntExtra("result", 0);
				// The intro reports its decision in the "result" extra: 0 closes the screen, 1
				// offers an update, and any other value opens the tabs directly.
				if (ret_intro == 0) { // 실행 안함
					finish();
				} else if (ret_intro == 1) { // offer the update, then continue
					// The dialog does not block. show() returns at once, so the tabs below are
					// built while it is still displayed. "Yes" opens KCommon.getAppId() as a view
					// URI, and "no" only dismisses.
					new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.do_update)
							.setCancelable(true).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KCommon.getAppId()));
									startActivity(intent);

								}
							}).setNegativeButton(R.string.button_no, null).show();
					initTab();
				} else {
					initTab();
				}
				break;
			default:
				break;
			}
		}

	}

	private void initLocalytics() {
		// The analytics key depends on whether ads are shown.
		if (KCommon.getAdMobShow()) {
			localyticsSession = new LocalyticsSession(getApplicationContext(), "LOCALYTICS_APP_KEY_FREE");
		} else {
			localyticsSession = new LocalyticsSession(getApplicationContext(), "LOCALYTICS_APP_KEY_PREMIUM");
		}
		// Starts a new session
		localyticsSession.open(); // open the session

		localyticsSession.upload();
	}

	@Override
	public void onResume() {
		// onCreate always runs before onResume, so initLocalytics has already assigned the session
		// here.
		super.onResume();

		// Needs to be called everytime session open or resumes.
		localyticsSession.open();
	}

	@Override
	public void onPause() {
		// Close the session before the activity is paused
		localyticsSession.close();
		// Will upload all data to localytics webservice
		localyticsSession.upload();
		super.onPause();
	}

	private void initVariable() {
		KCommon.SetHttpClient(new DefaultHttpClient());
		KCommon.setScreen_width(((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
		KCommon.setScreen_height(((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
	}

	private void initLanguage() {
		// Only the language code is compared, so region is ignored: "zh_TW" maps to zh, and an
		// unlisted language such as "fr" falls back to en.
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();
		if (strLanguage.compareTo("en") == 0) {
			KCommon.setLanguageMode(KCommon.KLanguageMode.en);
		} else if (strLanguage.compareTo("ko") == 0) {
			KCommon.setLanguageMode(KCommon.KLanguageMode.ko);
		} else if (strLanguage.compareTo("ja") == 0) {
			KCommon.setLanguageMode(KCommon.KLanguageMode.ja);
		} else if (strLanguage.compareTo("zh") == 0) {
			KCommon.setLanguageMode(KCommon.KLanguageMode.zh);
		} else {
			KCommon.setLanguageMode(KCommon.KLanguageMode.en);
		}
	}

	private void initTab() {
		tabHostMain = (TabHost) findViewById(R.id.tabhostmain);
		LocalActivityManager lam = getLocalActivityManager();
		// setup must receive the activity manager because tab content is given as intents, which
		// run as child activities of this group.
		tabHostMain.setup(lam);

		addTab("tab1", "");
		addTab("tab2", "");
		addTab("tab3", "");

		for (int i = 0; i < tabHostMain.getTabWidget().getChildCount(); i++) {
			View v = tabHostMain.getTabWidget().getChildTabViewAt(i);

			// Small tabs are raised to a 90 pixel minimum and larger ones are shrunk by a tenth.
			// For example, 60 becomes 90, and 120 becomes (int)(120*0.9) = 108.
			if (v.getLayoutParams().height < 90)
				v.getLayoutParams().height = 90;
			else
				v.getLayoutParams().height = (int) (v.getLayoutParams().height * 0.9);
			// 글 정렬
			View tv = v.findViewById(android.R.id.title);

			// The title text is bottom-aligned, may wrap, and fills the tab's height, so it sits
			// under the icon.
			if (tv instanceof TextView) {
				((TextView) tv).setGravity(Gravity.BOTTOM);
				((TextView) tv).setSingleLine(false);
				((TextView) tv).setTextSize(10);
				tv.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
				tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

		// Indexes 0 to 2 match the three addTab calls above, in the same order.
		tabHostMain.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.btn_tap_1_off);
		tabHostMain.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.btn_tap_2_off);
		tabHostMain.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.btn_tap_3_off);

		// Tab 0 shows the category list first.
		tabHostMain.setCurrentTab(0);
	}

	private void loadIntro() {
		Intent intent = new Intent(this, IntroActivity.class);
		startActivityForResult(intent, ACTIVITY_INTRO_RESULT);
	}

	private void addTab(String lab, String labText) {

		Intent intent;
		TabSpec spec;
		Resources res = getResources();

		// The label is the tab's tag and selects both the child activity and its icon.
		spec = tabHostMain.newTabSpec(lab);
		if (lab == "tab1") {
			intent = new Intent().setClass(this, CategoryActivity.class);
			spec.setContent(intent);
			spec.setIndicator(labText, res.getDrawable(R.drawable.tab_category));
		} else if (lab == "tab2") {
			intent = new Intent().setClass(this, NewBackgroundActivity.class);
			spec.setContent(intent);
			spec.setIndicator(labText, res.getDrawable(R.drawable.tab_newbackground));
		} else if (lab == "tab3") {
			intent = new Intent().setClass(this, FavoriteActivity.class);
			spec.setContent(intent);
			spec.setIndicator(labText, res.getDrawable(R.drawable.tab_favorite));
		}
		tabHostMain.addTab(spec);
	}
}
