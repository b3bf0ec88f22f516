/*
 * Holds the fields of one pending post in a form that can be serialized, the same object
 * PostEvents hands to onPostFail. writeObject and readObject replace default serialization and
 * write the fields one by one in a fixed order.
 */
package ic.buzzebeeslib.util.async;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PostData implements Serializable {

	private static final long serialVersionUID = -3973710559939616582L;
	
	public int gPAGE_MODE;
	public int gModeMedia;
	public String gCampaignViewID;
	public String gPlaceNewDetailID;
	public String gPlaceNewDetailName;
	public String gUID;
	public String gName;
	public String gUserType = "user";
	public String gPath;
	public String gMessage;
	public String gRating;
	public String gSrcLink;
	public String gSrcPicture;
	public boolean gIsPostToReview = false;
	
	/**
	 * These are transient, yet writeObject still stores gMediaFile and gPhotoUri by hand;
	 * gBitmapImage is never written and is null after reading.
	 */
	transient public Uri gPhotoUri;	
	transient public File gMediaFile;
	transient public Bitmap gBitmapImage;

	/**
	 * Default field writing is never invoked, so a new field is saved only if it is written here
	 * and read back at the same position in readObject; the two sequences must match exactly.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException  {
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
        out.writeBoolean(gIsPostToReview);
        // Uri is not serializable, so it is stored as its string form (null when absent)
        out.writeObject(gPhotoUri != null ? gPhotoUri.toString() : null);
    }
 
    /**
     * Field initializers do not run on deserialization, so gUserType and gIsPostToReview hold only
     * the values read from the stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        gMediaFile = (File) in.readObject();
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
        // A null or empty stored string leaves gPhotoUri null.
        if(strPhotoUri != null && !strPhotoUri.equals("")) {
        	Uri uriPhotoUri = Uri.parse(strPhotoUri);
        	gPhotoUri = uriPhotoUri;
        }
    }
}
