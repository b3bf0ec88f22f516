/*
 * Shows one zoomable image from the blob base URL, picking a Thai or English file by the stored
 * locale, and opens a FAQ web page in the matching language. setContentView triggers
 * onContentChanged, which binds the image view and progress bar before InitialImage hands them to
 * PhotoTouchLoader. onResume passes control to ResumeUtil, and onDestroy releases the view tree
 * under layout_main.
 */
package ic.buzzebeeslib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.image.PhotoTouchLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouchOld;

public class MyPointActivity extends Activity {

	private ImageViewTouchOld mImageView;
	private ProgressBar gPbLoading ;
	private ProgressDialog gProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.bz_mypoint);

    	gProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);

    	initialParam();
		InitialImage();

	    gProgressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		ResumeUtil.callResume(getApplicationContext(), this, false);
	}

	// ************************************************************
	// ฟังก์ชั่น กำหนดค่าเริ่มต้น
	// ************************************************************
	private void initialParam() {
		// ----------------------------------------------------------
		// ตรวจสอบค่าที่ส่งผ่าน Activity Intent
		// ----------------------------------------------------------
		getIntent();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// This runs from within setContentView in onCreate, so both fields are bound before
		// InitialImage reads them.
		mImageView = (ImageViewTouchOld) findViewById(R.id.imageTouch);
		gPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
	}

	private void InitialImage(){

		PhotoTouchLoader photoTouchLoader = new PhotoTouchLoader(getApplicationContext(),R.drawable.bz_loading_white);

		try {
			// The English file is the default; only a locale value of exactly "1054" switches to
			// the Thai file.
			String image_url = LibConst.API_URL_BZBS_BLOB + "content/point_eng2x.jpg";
			if (LibUserLogin.GetLocale(getApplicationContext()).equals("1054")) {
				image_url = LibConst.API_URL_BZBS_BLOB + "content/point_th2x.jpg";
			}

			// The view starts fully transparent and tagged with its URL, and the loader is given
			// the progress bar to show while the image loads.
			mImageView.setAlpha(0);
			mImageView.setTag(image_url);

			photoTouchLoader.ProgressBarLoading = gPbLoading;
			photoTouchLoader.DisplayImage(image_url, mImageView);
		} catch (Exception e) {
			// Any failure while choosing the URL or starting the load becomes a long toast showing
			// the exception text.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        OnDestroyView.unbindReferences(this, R.id.layout_main);

    }

	public void doBack(View v) {
		finish();
	}

    public void doFaq(View v){
    	Intent i = new Intent(getApplicationContext(), WebViewFAQActivity.class);
        i.putExtra("header", "FAQ");
        // This uses the same locale test as the image choice, so the FAQ language matches the
        // picture.
        if (LibUserLogin.GetLocale(getApplicationContext()).equals("1054")) {
            i.putExtra("url", LibConst.URL_MY_POINT_FAQ_TH);
        } else {
            i.putExtra("url", LibConst.URL_MY_POINT_FAQ_EN);
        }
        startActivity(i);

    }
}
