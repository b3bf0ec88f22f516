/*
 * Carries everything needed to send a post, and can be saved and restored through custom Java
 * serialization. writeObject and readObject move fields in a fixed order without the default
 * mechanism. gMediaFile therefore survives despite being transient, gPhotoUri travels as a string,
 * and gBitmapImage is never written, so it is null after a read.
 */
package com.ic.bzbs.aisprivilege;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PostData  implements Serializable{
	/**
	 * Keeping this value fixed lets streams written earlier still pass the class check on read.
	 * Changing it makes existing saved data unreadable.
	 */
	private static final long serialVersionUID = -3973710559939616582L;

	public boolean gIsPostToReview;
	public transient Bitmap gBitmapImage;
	public transient Uri gPhotoUri;
	public String gPath;
	public String gUID;
	public String gName;
	public String gUserType = "user";
	public transient File gMediaFile;

	public int gPAGE_MODE;
	public int gModeMedia;

	public String gCampaignViewID;
	
	public String gMessage;
	public String gRating;
	
	
	public String gPlaceNewDetailID;
	public String gPlaceNewDetailName;
	
	public String gSrcLink;
	public String gSrcPicture;

	// Transient fields are written by hand; the photo Uri is stored as a string.
	private void writeObject(ObjectOutputStream out) throws IOException {
	        // The order of writes here is the stream format. readObject must read the same types
	        // in exactly this sequence, and adding a field means appending it to both methods in
	        // step.
	        out.writeObject(gMediaFile);
	        
	        out.writeInt(gPAGE_MODE);
	        out.writeInt(gModeMedia);
	        
	        
	        out.writeObject(gUID);
	        out.writeObject(gName);
	        out.writeObject(gUserType);
	        
	        out.writeObject(gPath);
	        
	        out.writeObject(gMessage);
	        out.writeObject(gRating);
	        
	        out.writeObject(gCampaignViewID);
	        
	        out.writeObject(gPlaceNewDetailID);
	        out.writeObject(gPlaceNewDetailName);
	        
	        out.writeObject(gSrcLink);
	        out.writeObject(gSrcPicture);
	        
	        // Written as a primitive boolean, not an object, so it must be read back with
	        // readBoolean at the same position.
	        out.writeBoolean(gIsPostToReview);
	        
	        // A null Uri is written as a null string reference, which readObject detects and
	        // skips.
	        out.writeObject(gPhotoUri != null ? gPhotoUri.toString() : null);

	}

	/**
	 * Mirrors writeObject field for field. A mismatch in order or type makes a later read fail
	 * with a ClassCastException or a stream error, or assigns values to the wrong fields.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    	gMediaFile  = (File) in.readObject();
	    	
	    	gPAGE_MODE = in.readInt();
	    	gModeMedia = in.readInt();

	    	
	    	gUID = (String) in.readObject();
	        gName = (String) in.readObject();
	        gUserType = (String) in.readObject();
	        
	        gPath = (String) in.readObject();
	        
	        gMessage = (String) in.readObject();
	        
	        gRating = (String) in.readObject();
	        
	        gCampaignViewID = (String) in.readObject();
	        
	        gPlaceNewDetailID = (String) in.readObject();
	        gPlaceNewDetailName = (String) in.readObject();
	        
	        gSrcLink = (String) in.readObject();
	        gSrcPicture = (String) in.readObject();
	        
	        gIsPostToReview = in.readBoolean();
	        
	        String strPhotoUri = (String) in.readObject();
	        if (strPhotoUri != null && strPhotoUri.equals("") == false) {
	        	Uri uriPhotoUri = Uri.parse(strPhotoUri);
	        	gPhotoUri = uriPhotoUri;
	        	gPhotoUri = uriPhotoUri;
	        }

	}
}
