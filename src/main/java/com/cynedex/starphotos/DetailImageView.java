package com.cynedex.starphotos;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One large image of the detail gallery. DetailImageAdapter gives it the MATRIX scale type, so
 * the view sets the matrix itself: the whole image, fitted and centred in its bounds.
 */
public class DetailImageView extends ImageView {

	public DetailImageView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;

		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
		setImageMatrix(m);
	}
}
