/*
 * Serializable holder for photo-capture state. Uri and Bitmap are transient, so after default
 * deserialization gPhotoUri and gBitmapImage are null while gMediaFile and the strings are
 * restored.
 */
package com.ic.bzbs.aisprivilege;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class CameraData implements Serializable{
	
	public boolean gIsModeTakePhoto;
	public transient Uri gPhotoUri;
	public transient Bitmap gBitmapImage;
	public String gPath;
	public String gUID;
	public String gName;
	public String gUserType = "user";
	public File gMediaFile;
}
