package com.cynedex.starphotos;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the detail screen. A fling moves exactly one image, whatever its speed, and a single
 * tap is broadcast to DetailImageActivity, which opens the caption.
 */
public class OneFlingGallery extends Gallery {

	public static final String ACTION_SINGLE_TAP = "com.cynedex.starphotos.premium.OnSingleTap";

	public OneFlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the left shows the next image, one to the right the previous one.
		int next = getSelectedItemPosition() + (e2.getX() < e1.getX() ? 1 : -1);
		if (next >= 0 && next < getCount())
			setSelection(next, true);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		getContext().sendBroadcast(new Intent(ACTION_SINGLE_TAP));
		return super.onSingleTapUp(e);
	}
}
