/*
 * Shows a single zoomable full-screen image whose source arrives in the intent extra "image",
 * loaded by PhotoTouchLoader with a progress bar. setContentView triggers onContentChanged, which
 * binds the image view and progress bar before initialParam and InitialImage use them. Resume and
 * destroy hand off to ResumeUtil and OnDestroyView.
 */
package ic.buzzebeeslib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.image.PhotoTouchLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouchOld;

public class PhotoViewerActivity extends Activity {

	// //////////////////////////////////////////////////
	// VARIABLE
	// //////////////////////////////////////////////////
	private ImageViewTouchOld mImageView;
	private ProgressBar gPbLoading ;
	private ProgressDialog gProgressDialog = null;
	private String paramImage;

	// //////////////////////////////////////////////////
	// START
	// //////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// Removing the title must be requested before setContentView adds content; the fullscreen
    	// flag hides the status bar.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.bz_photo_viewer);

    	gProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);

    	initialParam();
		InitialImage();

	    gProgressDialog.dismiss();
	}

	// //////////////////////////////////////////////////
	// resume
	// //////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();
		ResumeUtil.callResume(getApplicationContext(), this, false);
	}

	// //////////////////////////////////////////////////
	// Intial Parameter
	// //////////////////////////////////////////////////
	private void initialParam() {
		// This is null when the extra is absent, and the value goes to the loader unchanged.
		paramImage = getIntent().getStringExtra("image");
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		mImageView = (ImageViewTouchOld) findViewById(R.id.imageTouch);
		gPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
	}

	private void InitialImage(){

		PhotoTouchLoader photoTouchLoader = new PhotoTouchLoader(getApplicationContext(),R.drawable.bz_loading_white);

		try {

			// The requested source is logged before loading.
			LogUtil.LogI("MyLog","paramImage="+paramImage);

			// The view starts transparent and is tagged with the same source string passed to
			// DisplayImage.
			mImageView.setAlpha(0);
			mImageView.setTag(paramImage);

			photoTouchLoader.ProgressBarLoading = gPbLoading;
			photoTouchLoader.DisplayImage(paramImage, mImageView);
		} catch (Exception e) {
			// Any failure in setup or starting the load is shown as a long toast of the exception
			// text.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

	}

	// //////////////////////////////////////////////////
	// DESTROY
	// //////////////////////////////////////////////////
	@Override
	public void onDestroy() {
		super.onDestroy();
        OnDestroyView.unbindReferences(this, R.id.layout_main);

	}
}
