/*
 * Carries one photo's user data and path; the Bitmap, Uri and File fields are transient, so after
 * serialization only the strings and the mode flag come back.
 */
package ic.buzzebeeslib.bean;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class CameraData implements Serializable {

	private static final long serialVersionUID = -3939054250394922253L;

	public String gUID;
	public String gName;

	public String gUserType = "user";
	public String gPath;

	public transient Bitmap gBitmapImage;
	public transient Uri gPhotoUri;
	public transient File gMediaFile;

	public boolean gIsModeTakePhoto;

}
