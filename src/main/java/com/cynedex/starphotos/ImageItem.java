/*
 * Holds one photo entry (a row index, a large image URL, a thumbnail URL, three caption strings
 * and two date strings) and flattens it into an Android Parcel so it can be passed between
 * components. writeToParcel writes the int and then the seven strings in a fixed order. The Parcel
 * constructor rebuilds the object through readFromParcel, which reads them back in that same
 * order, and CREATOR is the hook the platform calls to do that rebuild.
 */
package com.cynedex.starphotos;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable
{
	/**
	 * Starts at -1, so an item never filled from the favorite table or from a parcel can be told
	 * apart from a loaded row. IntroActivity sets it from the table's idx column.
	 */
	private int RowIndex = -1;
	private String UrlLargeImage = "";
	private String UrlThumbnail = "";
	private String Caption = "";
	private String Caption_j = "";
	private String Caption_e = "";
	private String Regdate = "";
	private String Regdate2 = "";

	public ImageItem()
	{
		UrlLargeImage = "";
		UrlThumbnail = "";
		Caption = "";
		Caption_j = "";
		Caption_e = "";
		Regdate = "";
		Regdate2 = "";
	}
	
	public ImageItem(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * getRowIndex
	 * @return index
	 */
	public int getRowIndex()
	{
		return RowIndex;
	}

	/**
	 * setRowIndex
	 * @param idx
	 */
	public void setRowIndex(int idx)
	{
		RowIndex = idx;
	}

	/**
	 * getUrlLargeImage
	 * @return UrlLargeImage
	 */
	public String getUrlLargeImage()
	{
		return UrlLargeImage;
	}

	/**
	 * setUrlLargeImage
	 * @param urlLargeImage
	 */
	public void setUrlLargeImage(String urlLargeImage)
	{
		UrlLargeImage = urlLargeImage;
	}

	/**
	 * getUrlThumbnail
	 * @return UrlThumbnail
	 */
	public String getUrlThumbnail()
	{
		return UrlThumbnail;
	}

	/**
	 * setUrlThumbnail
	 * @param urlThumbnail
	 */
	public void setUrlThumbnail(String urlThumbnail)
	{
		UrlThumbnail = urlThumbnail;
	}

	public String getCaption()
	{
		return Caption;
	}

	public void setCaption(String caption)
	{
		Caption = caption;
	}

	public String getCaption_j()
	{
		return Caption_j;
	}

	public void setCaption_j(String caption_j)
	{
		Caption_j = caption_j;
	}

	public String getCaption_e()
	{
		return Caption_e;
	}

	public void setCaption_e(String caption_e)
	{
		Caption_e = caption_e;
	}

	public String getRegdate()
	{
		return Regdate;
	}

	public void setRegdate(String regdate)
	{
		Regdate = regdate;
	}

	public String getRegdate2()
	{
		return Regdate2;
	}

	public void setRegdate2(String regdate2)
	{
		Regdate2 = regdate2;
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * This sequence is the parcel layout: readFromParcel must read the int and the seven strings
	 * in exactly this order, or values land in the wrong fields. flags is not used.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(RowIndex);
		dest.writeString(UrlLargeImage);
		dest.writeString(UrlThumbnail);
		dest.writeString(Caption);
		dest.writeString(Caption_j);
		dest.writeString(Caption_e);
		dest.writeString(Regdate);
		dest.writeString(Regdate2);
	}
	
	/**
	 * Strings come back as written, so a null passed to a setter returns as null, not as the
	 * empty-string default.
	 */
	private void readFromParcel(Parcel in)
	{
		RowIndex = in.readInt();
		UrlLargeImage = in.readString();
		UrlThumbnail = in.readString();
		Caption = in.readString();
		Caption_j = in.readString();
		Caption_e = in.readString();
		Regdate = in.readString();
		Regdate2 = in.readString();
	}
		
    /**
     * The platform calls this to rebuild single items and arrays of items from a parcel.
     */
    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>()
    {
    	public ImageItem[] newArray(int size)
    	{
    		return new ImageItem[size];
    	}
    	
    	public ImageItem createFromParcel(Parcel source)
    	{
    		return new ImageItem(source);
    	}
    };		
}
