package com.cynedex.starphotos;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads list and grid thumbnails. The image is fetched on a worker thread and set on the UI
 * thread. Each view remembers the URL it was last given, so a download that finishes after the
 * adapter recycled the view for another row is dropped.
 */
public class ImageDownloader {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.img_loding_75x75);

		new Thread() {
			public void run() {
				final Bitmap bitmap = KCommon.GetImageBitmap(url);
				mHandler.post(new Runnable() {
					public void run() {
						// A failed download keeps the loading image.
						if (bitmap != null && TextUtils.equals(url, (String) imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
}
