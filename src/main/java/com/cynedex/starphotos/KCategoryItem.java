package com.cynedex.starphotos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * KCategoryItem
 */
public class KCategoryItem implements Parcelable
{
	private String _urlImage;
	private String _title;
	private String _title_e;
	private String _title_j;
	private String _title_c;
	private String _desc;
	private String _cnt_new;
	private String _cate_new;
	private int _categoryIdx;
	
	/**
	 * All strings start null, not "", so callers must null-check before use. The category index
	 * starts at 0.
	 */
	public KCategoryItem()
	{
		_urlImage = null;
		_title = null;
		_title_e = null;
		_title_j = null;
		_title_c = null;
		_desc = null;
		_cnt_new = null;
		_cate_new = null;
		_categoryIdx = 0;
	}

	public KCategoryItem(Parcel in) 
	{
        readFromParcel(in);
    }
	
    /**
	 * get_urlImage
	 * @return
	 */
	public String get_urlImage() 
	{
		return _urlImage;
	}

	/**
	 * set_urlImage
	 * @param _urlImage
	 */
	public void set_urlImage(String _urlImage) 
	{
		this._urlImage = _urlImage;
	}

	/**
	 * get_title
	 * @return
	 */
	public String get_title() 
	{
		return _title;
	}

	/**
	 * set_title
	 * @param _title
	 */
	public void set_title(String _title)
	{
		this._title = _title;
	}

	/**
	 * get_title_e
	 * @return
	 */
	public String get_title_e()
	{
		return _title_e;
	}

	/**
	 * set_title_e
	 * @param _title_e
	 */
	public void set_title_e(String _title_e)
	{
		this._title_e = _title_e;
	}

	/**
	 * get_title_j
	 * @return
	 */
	public String get_title_j()
	{
		return _title_j;
	}

	/**
	 * set_title_j
	 * @param _title_j
	 */
	public void set_title_j(String _title_j)
	{
		this._title_j = _title_j;
	}

	/**
	 * get_title_c
	 * @return
	 */
	public String get_title_c()
	{
		return _title_c;
	}

	/**
	 * set_title_c
	 * @param _title_c
	 */
	public void set_title_c(String _title_c)
	{
		this._title_c = _title_c;
	}

	/**
	 * get_desc
	 * @return
	 */
	public String get_desc() 
	{
		return _desc;
	}

	/**
	 * set_desc
	 * @param _desc
	 */
	public void set_desc(String _desc)
	{
		this._desc = _desc;
	}

	/**
	 * get_cnt_new
	 * @return
	 */
	public String get_cnt_new()
	{
		return _cnt_new;
	}

	/**
	 * set_cnt_new
	 * @param _cnt_new
	 */
	public void set_cnt_new(String _cnt_new)
	{
		this._cnt_new = _cnt_new;
	}

	/**
	 * get_cate_new
	 * @return
	 */
	public String get_cate_new()
	{
		return _cate_new;
	}

	/**
	 * set_cate_new
	 * @param _cate_new
	 */
	public void set_cate_new(String _cate_new)
	{
		this._cate_new = _cate_new;
	}
	
	/**
	 * get_categoryIdx
	 * @return
	 */
	public int get_categoryIdx()
	{
		return _categoryIdx;
	}

	/**
	 * set_categoryIdx
	 * @param _categoryIdx
	 */
	public void set_categoryIdx(int _categoryIdx)
	{
		this._categoryIdx = _categoryIdx;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// Field order here is the wire format. readFromParcel must read these eight strings and the
		// index in the same order, or values land in the wrong fields.
		dest.writeString(_title);
		dest.writeString(_title_e);
		dest.writeString(_title_j);
		dest.writeString(_title_c);
		dest.writeString(_desc);
		dest.writeString(_cnt_new);
		dest.writeString(_cate_new);
		dest.writeString(_urlImage);
		dest.writeInt(_categoryIdx);
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Any field added to one
	 * method must be added to the other at the same position.
	 */
	private void readFromParcel(Parcel in) 
	{	
		_title = in.readString();
		_title_e = in.readString();
		_title_j = in.readString();
		_title_c = in.readString();
		_desc = in.readString();
		_cnt_new = in.readString();
		_cate_new = in.readString();
		_urlImage = in.readString();
		_categoryIdx = in.readInt();
    }
	
    /**
     * Rebuilds items through the Parcel constructor, so the read order above is the only decoding
     * path.
     */
    public static final Parcelable.Creator<KCategoryItem> CREATOR = new Parcelable.Creator<KCategoryItem>()
    {
    	public KCategoryItem[] newArray(int size) 
    	{
            return new KCategoryItem[size];
        }
        
    	public KCategoryItem createFromParcel(Parcel source) 
    	{
            return new KCategoryItem(source);
        }
    };			
}
