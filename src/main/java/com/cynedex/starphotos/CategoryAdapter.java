/*
 * Builds each category row: it reuses or inflates the row layout, hands the image URL and
 * thumbnail view to an ImageDownloader, shows a new marker when cnt_new is above zero and fills
 * two title lines in an order set by the language mode. items is the very list given to the
 * constructor, so the caller's list backs the rows.
 */
package com.cynedex.starphotos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<KCategoryItem> 
{  
	private final ImageDownloader imageDownloader = new ImageDownloader();
	
	public ArrayList<KCategoryItem> items; 
	
	private int mResource;
	private LayoutInflater mInflater;
	private Context mContext;

	public CategoryAdapter(Context context, int textViewResourceId, ArrayList<KCategoryItem> objects) 
	{
		super(context, textViewResourceId, objects);
		
		items = objects;
		mContext = context;
		mResource = textViewResourceId;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(mResource, null);
		}
		
		KCategoryItem categoryItem = items.get(position);
		
		// A null entry returns the view as it came, recycled content included.
		if(categoryItem != null)
		{
			ImageView ivThumbnail = (ImageView)convertView.findViewById(R.id.list_category_row_thumbnail);
			TextView tvName1 = (TextView)convertView.findViewById(R.id.list_category_row_name1);
			TextView tvName2 = (TextView)convertView.findViewById(R.id.list_category_row_name2); 
			ImageView ivNew = (ImageView)convertView.findViewById(R.id.list_category_row_new);
			

			ivThumbnail.setAdjustViewBounds(true);
			ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			imageDownloader.download(items.get(position).get_urlImage(), ivThumbnail);
			
			// cnt_new is parsed as an integer, e.g. "3" shows the marker and "0" hides it; both
			// branches set visibility because a recycled row keeps the last one.
			if( Integer.parseInt(items.get(position).get_cnt_new())>0 )
				ivNew.setVisibility(View.VISIBLE);
			else
				ivNew.setVisibility(View.GONE);
			
			
			// tvName1 gets the mode's own title and tvName2 a second one; ko pairs title with
			// title_e, while en and unlisted modes use title_e then title.
			switch(KCommon.getLanguageMode()) {
			case en:
				tvName1.setText(categoryItem.get_title_e());
				tvName2.setText(categoryItem.get_title());
				break;
			case ko:
				tvName1.setText(categoryItem.get_title());
				tvName2.setText(categoryItem.get_title_e());
				break;
			case ja:
				tvName1.setText(categoryItem.get_title_j());
				tvName2.setText(categoryItem.get_title());
				break;
			case zh:
				tvName1.setText(categoryItem.get_title_c());
				tvName2.setText(categoryItem.get_title());
				break;
			default:
				tvName1.setText(categoryItem.get_title_e());
				tvName2.setText(categoryItem.get_title());
				break;
			}
		}
		return convertView;
  }
}
