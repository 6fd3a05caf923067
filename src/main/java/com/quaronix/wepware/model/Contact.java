/*
 * Plain holder for one contact's name, number, id, photo bitmap, group and type.
 */
package com.quaronix.wepware.model;

import android.graphics.Bitmap;

public class Contact {
	public String mDisplayName;
	public String mNumber;
	public String mId;
	public Bitmap mPhotoData;
	public Long mGroupId;
	public int mType;
}
