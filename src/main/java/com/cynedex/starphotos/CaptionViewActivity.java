/*
 * Shows the text passed in the intent extra "caption" in an untitled, dimmed window and closes
 * when its layout is tapped.
 */
package com.cynedex.starphotos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptionViewActivity extends Activity implements View.OnClickListener {

	private LinearLayout news_layout	= null;
	private TextView news_text 	= null;
	private String my_news		= "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature and attributes are set before setContentView, which a feature request
		// requires; dimAmount 0.3 darkens what lies behind lightly, where 1 would make it black.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;

		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.news_view);
		// The extra is read first so init has the text to show.
		getExtras();
		init();
	}
	
	private void init(){
		news_layout= (LinearLayout) findViewById(R.id.news_layout);
		news_text = (TextView) findViewById(R.id.news_text);
		news_text.setText(my_news);
		news_layout.setOnClickListener(this);
	}
	
	private void getExtras(){
		my_news = "";
		my_news = getIntent().getStringExtra("caption");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.news_layout:
			finish();
			break;
		}
	}

}
