/*
 * Adapter for a gallery of full-size images whose strings are passed to KCommon.GetImageBitmap.
 * getView always builds a new DetailImageView instead of reusing convertView, and it keeps a weak
 * reference to each one. recycle and recycleHalf pass those references to
 * KCommon.recursiveRecycle. When an OutOfMemoryError occurs, the adapter frees the older half of
 * its views and tries again.
 */
package com.cynedex.starphotos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DetailImageAdapter extends BaseAdapter {

	private Context				mContext			= null;
	private ArrayList<String>	mResources			= null;
	private List<WeakReference<View>>  mRecycleList = new ArrayList<WeakReference<View>>();
	
	public DetailImageAdapter(Context c, ArrayList<String> resources) {
		mContext = c;
		mResources = resources;
	}

	public int getCount() {
		return mResources.size();
	}

	public Object getItem(int position) {
		return mResources.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    public void recycle(){
        KCommon.recursiveRecycle(mRecycleList);
    }

    // Frees the older half of the created views
    public void recycleHalf(){
        // Integer division rounds down; with 5 views, the oldest 2 are recycled. The subList is
        // backed by the list, so it is used before the same entries are removed from the front.
        int halfSize = mRecycleList.size()/2;
        List<WeakReference<View>> recycleHalfList = mRecycleList.subList(0, halfSize);
        KCommon.recursiveRecycle(recycleHalfList);
        
        for(int i=0;i<halfSize;i++){
            mRecycleList.remove(0);
        }
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DetailImageView i = new DetailImageView(mContext);
		
		try{
			
			try{
				i.setImageBitmap(KCommon.GetImageBitmap(mResources.get(position)));
				
			}catch(Exception e){
			
				// Any exception while loading the bitmap shows the loading placeholder instead.
				i.setImageResource(R.drawable.img_loding_75x75);
			}
			
		}catch(OutOfMemoryError e){
			
		    // The retry happens only while more views are recorded than the parent now shows. For
		    // example, with 10 recorded and 3 shown, 5 are freed and getView runs again. Otherwise
		    // the error is thrown again.
		    if(mRecycleList.size() > parent.getChildCount()){
		        recycleHalf();
		        System.gc();
		        return getView(position, convertView, parent);
		     }
		     throw e;
		}

		i.setScaleType(ImageView.ScaleType.MATRIX);
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
		i.setLayoutParams(layoutParams);
		
		mRecycleList.add(new WeakReference<View>(i));
		
		return i;
	}
}
