/*
 * Holds one grid entry: the constructor sets its image name, type, display name, size, duration
 * and content title, and each has a getter and setter.
 */
package com.ralvatix.ice.details;

import android.graphics.Bitmap;

public class RailwayMedia {

	private String mImageName;
	/**
	 * Starts null and changes only through setImageBitmap; the constructor does not take a bitmap.
	 */
	private Bitmap mImageBitmap = null;

	private String mFileType;
    private String mFileName;
	private String mFileSize;
	private String mDuration;
	private String content_title=null;

	public RailwayMedia(String imgname,String type,String name,String size,String dur,String content_title) {
		mImageName = imgname;
		
		mFileType = type;
        mFileName = name;
		mFileSize = size;
		mDuration = dur;
		this.content_title = content_title;
	}

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }



	/**
	 * getmType and setmType read and write mFileType, the type passed to the constructor.
	 */
	public String getmType() {
		return mFileType;
	}

	public void setmType(String mType) {
		this.mFileType = mType;
	}

	public String getImageName() {
		return mImageName;
	}

	public void setImageName(String imageName) {
		mImageName = imageName;
	}

	public String getFileSize() {
		return mFileSize;
	}

	public void setFileSize(String fileSize) {
		this.mFileSize = fileSize;
	}

	public String getDuration() {
		return mDuration;
	}

	public void setDuration(String duration) {
		this.mDuration = duration;
	}

	public Bitmap getImageBitmap() {
		return mImageBitmap;
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImageBitmap = bitmap;
	}



    public String getContent_title() {
        return content_title;
    }

    public void setContent_title(String content_title) {
        this.content_title = content_title;
    }
}
