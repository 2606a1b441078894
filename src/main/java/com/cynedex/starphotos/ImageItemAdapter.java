package com.cynedex.starphotos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * ImageItemAdapter
 */
public class ImageItemAdapter extends ArrayAdapter<ImageItem>
{
	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	public ArrayList<ImageItem> items;
	private int rowCount = 3;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	
	/**
	 * _rowCount sets how many cells share the screen width. It must be nonzero, because getView
	 * divides by it.
	 */
	public ImageItemAdapter(Context context, int resource, ArrayList<ImageItem> objects, int _rowCount)
	{
		super(context, resource, objects);
		this.items = objects;
		mContext = context;
		mResource = resource;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowCount = _rowCount;
	}

	/**
	 * getView
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		if (convertView == null)
		{
			// Only ImageViews are ever returned, so a recycled convertView can always be cast back
			// to ImageView.
			imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			// Square cell: screen width / rowCount minus 20. For example, 720 / 3 - 20 = 220 px
			// per side.
			imageView.setLayoutParams(new AbsListView.LayoutParams(KCommon.getScreen_width() / rowCount - 20, KCommon.getScreen_width() / rowCount - 20));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else
		{
			imageView = (ImageView)convertView;
		}
		
		// Rows without a thumbnail URL skip the download, and a recycled view drops the picture
		// (and any download still on its way) of the row it showed before.
		if (items.get(position).getUrlThumbnail() != null)
		{
			imageDownloader.download(items.get(position).getUrlThumbnail(), imageView);
		}
		else
		{
			imageView.setTag(null);
			imageView.setImageDrawable(null);
		}

		return imageView;
	}

}
