/*
 * Shows one image, named by the "image" intent extra, in a full-screen zoomable view with no title
 * bar. The window features must be requested before setContentView. setContentView triggers
 * onContentChanged, which binds the image view and the progress bar, so both exist by the time
 * initialParam and InitialImage run. PhotoTouchLoader then receives the image value, the target
 * view and the progress bar.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.util.image.PhotoTouchLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouchOld;

public class PhotoViewerActivity extends Activity {
	private ProgressBar gPbLoading;
    private ProgressDialog gProgressDialog = null;
    private ImageViewTouchOld mImageView;
    
    //Param
    private String paramImage;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.photo_viewer);

        // The dialog is shown and dismissed within this same onCreate call, so it only spans the
        // synchronous setup steps below.
        gProgressDialog = ProgressDialog.show(
                      PhotoViewerActivity.this,
                      "Please wait...",
                      "Retrieving data ...",
                      true);

        initialParam();
		InitialImage();
		
		gProgressDialog.dismiss();
	}

	@Override
	public void onResume(){
		super.onResume();			
		AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());
	}
	
    private void initialParam(){
		// getStringExtra yields null when the caller put no "image" extra.
		paramImage = getIntent().getStringExtra("image");
	}    
    
	@Override
	public void onContentChanged(){
		super.onContentChanged();
		// This runs from inside setContentView, before the rest of onCreate continues.
		mImageView = (ImageViewTouchOld) findViewById(R.idMenuImage.imageTouch);
		gPbLoading = (ProgressBar) findViewById(R.idMenuImage.pbLoading);		
	}
	
	public void InitialImage(){	
		PhotoTouchLoader photoTouchLoader = new PhotoTouchLoader(getApplicationContext(), R.drawable.loading_white);
		
		try
		{
			Log.i("MyLog", "paramImage=" + paramImage);
			// ImageView.setAlpha(int) takes values from 0 to 255, so the view starts fully
			// transparent.
			mImageView.setAlpha(0);
			
			// The tag keeps the requested image value attached to the view.
			mImageView.setTag(paramImage);
			photoTouchLoader.ProgressBarLoading = gPbLoading;
			photoTouchLoader.DisplayImage(paramImage, mImageView);
		}
		catch(Exception ex)
        {
			// An exception during loading setup, including one from a view that findViewById did
			// not find, shows as a long toast of its text.
			Toast.makeText(PhotoViewerActivity.this,ex.toString(),Toast.LENGTH_LONG).show();
        }		
	}	
}
