/*
 * Builds the photo strip of one wall post and sends a tap on any of its photos to a viewer screen.
 * InitialWallPhoto picks one row layout from the photo count and fills up to five image slots
 * through the shared ImageFetcher. It also wires each slot's click to doViewPhotoAlbum with the
 * matching media item. doViewPhotoAlbum chooses between the album viewer and the single image
 * viewer from the post's graph type and the media item's ids. Both methods are static and keep no
 * state between calls.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.PhotoAlbumGraphActivity;
import ic.buzzebeeslib.activity.PhotoViewerActivity;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.QueryStreamMedia;

public class WallFacebookUtil {

	/**
	 * Clears and refills layoutPhotoRoot on each call, so calling it again on a reused row
	 * replaces the old photos instead of stacking them; an empty media_photos list hides the root
	 * with GONE.
	 */
	public static void InitialWallPhoto(final QueryStream stream, RelativeLayout layoutPhotoRoot, final Activity activity, ImageFetcher mImageFetcher) {
		if(stream.media_photos.size() > 0) {			
			layoutPhotoRoot.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// rowIndex is never changed, so five or more photos always inflate the five-photo
			// layout; viewPhoto stays null until some branch inflates it.
			int rowIndex = 0;
			View viewPhoto = null;
			// Photo 5
			if(stream.media_photos.size() >= 5) {
				// The blocks run from slot 5 down to slot 1 and only the first matching block
				// inflates, so each larger layout must also hold the imgPhoto and pbPhoto ids of
				// every lower slot; for example 3 photos inflate the three-photo layout and fill
				// slots 3, 2 and 1. Photos past index 4 are not shown.
				if(rowIndex == 0) {
					viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_five_photo, null);
				}													
				ImageView ivPhoto = (ImageView) viewPhoto.findViewById(R.id.imgPhoto5);
				ProgressBar pbPhoto = (ProgressBar) viewPhoto.findViewById(R.id.pbPhoto5);
				// The Facebook token is read again for each slot and passed to GetPhotoURL to
				// build the URL the fetcher loads.
				String photo_src = stream.media_photos.get(4).GetPhotoURL(LibUserLogin.GetTokenFacebook(activity.getApplicationContext())); 
				mImageFetcher.loadImage(photo_src, ivPhoto, pbPhoto, ImageFetcher.IMAGE_LOADING_TRANS, false);
				ivPhoto.setOnClickListener(new View.OnClickListener() {
					public void onClick (View v)
					{
						// The item is looked up when the tap happens, not when the row is built,
						// so the tap opens whatever sits at index 4 at that time.
						doViewPhotoAlbum(stream, stream.media_photos.get(4), activity);
					}
				});
			}
			// Photo 4
			if(stream.media_photos.size() >= 4) {
				if(viewPhoto == null) {
					viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_four_photo, null);
				}
												
				ImageView ivPhoto = (ImageView) viewPhoto.findViewById(R.id.imgPhoto4);
				ProgressBar pbPhoto = (ProgressBar) viewPhoto.findViewById(R.id.pbPhoto4);
				String photo_src = stream.media_photos.get(3).GetPhotoURL(LibUserLogin.GetTokenFacebook(activity.getApplicationContext())); 
				mImageFetcher.loadImage(photo_src, ivPhoto, pbPhoto, ImageFetcher.IMAGE_LOADING_TRANS, false);
				ivPhoto.setOnClickListener(new View.OnClickListener() {
					public void onClick (View v)
					{
						doViewPhotoAlbum(stream, stream.media_photos.get(3), activity);
					}
				});
			}
			// Photo 3
			if(stream.media_photos.size() >= 3) {
				if(viewPhoto == null) {
					viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_three_photo, null);
				}												
				ImageView ivPhoto = (ImageView) viewPhoto.findViewById(R.id.imgPhoto3);
				ProgressBar pbPhoto = (ProgressBar) viewPhoto.findViewById(R.id.pbPhoto3);
				String photo_src = stream.media_photos.get(2).GetPhotoURL(LibUserLogin.GetTokenFacebook(activity.getApplicationContext())); 
				mImageFetcher.loadImage(photo_src, ivPhoto, pbPhoto, ImageFetcher.IMAGE_LOADING_TRANS, false);
				ivPhoto.setOnClickListener(new View.OnClickListener() {
					public void onClick (View v)
					{
						doViewPhotoAlbum(stream, stream.media_photos.get(2), activity);
					}
				});
			}
			// Photo 2
			if(stream.media_photos.size() >= 2) {
				if(viewPhoto == null) {
					viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_two_photo, null);
				}												
				ImageView ivPhoto = (ImageView) viewPhoto.findViewById(R.id.imgPhoto2);
				ProgressBar pbPhoto = (ProgressBar) viewPhoto.findViewById(R.id.pbPhoto2);
				String photo_src = stream.media_photos.get(1).GetPhotoURL(LibUserLogin.GetTokenFacebook(activity.getApplicationContext())); 
				mImageFetcher.loadImage(photo_src, ivPhoto, pbPhoto, ImageFetcher.IMAGE_LOADING_TRANS, false);
				ivPhoto.setOnClickListener(new View.OnClickListener() {
					public void onClick (View v)
					{
						doViewPhotoAlbum(stream, stream.media_photos.get(1), activity);
					}
				});
			}
			// Photo 1~
			if(stream.media_photos.size() >= 1) {
				if(viewPhoto == null) {
					// With exactly one photo, an "offer" post gets its own layout whatever its
					// size; otherwise the first photo's reported dimensions pick the shape.
					if(stream.type_graph.equals("offer")) {
						viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_one_offer_photo, null);
					} else {
						// Square needs equal, positive sides and vertical needs width below height
						// with positive width; e.g. 640x640 is square, 480x640 vertical, while
						// 800x600 or an unknown 0x0 fall to the default layout.
						if(stream.media_photos.get(0).photo_images_width == stream.media_photos.get(0).photo_images_height && stream.media_photos.get(0).photo_images_width > 0) {
							viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_one_square_photo, null);
						} else if((stream.media_photos.get(0).photo_images_width < stream.media_photos.get(0).photo_images_height) && (stream.media_photos.get(0).photo_images_width > 0)) {
							viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_one_vert_photo, null);
						} else {
							viewPhoto = inflater.inflate(R.layout.bz_wall_facebook3_row_one_photo, null);
						}						
					}
				}
												
				ImageView ivPhoto = (ImageView) viewPhoto.findViewById(R.id.imgPhoto1);
				ProgressBar pbPhoto = (ProgressBar) viewPhoto.findViewById(R.id.pbPhoto1);
				String photo_src = stream.media_photos.get(0).GetPhotoURL(LibUserLogin.GetTokenFacebook(activity.getApplicationContext())); 
				mImageFetcher.loadImage(photo_src, ivPhoto, pbPhoto, ImageFetcher.IMAGE_LOADING_TRANS, false);
				ivPhoto.setOnClickListener(new View.OnClickListener() {
					public void onClick (View v) {
				    	doViewPhotoAlbum(stream, stream.media_photos.get(0), activity);
				    }
				});
			}
			layoutPhotoRoot.addView(viewPhoto);
			layoutPhotoRoot.setVisibility(View.VISIBLE);
		} else {
			layoutPhotoRoot.removeAllViews();
			layoutPhotoRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * For a "photo" post with any non-empty album, photo or fbid value, the album viewer gets all
	 * three ids as extras, empty ones included. Otherwise, and for every other graph type, the
	 * single viewer opens with photo_images_src, and nothing opens when that source is null or
	 * empty.
	 */
	public static void doViewPhotoAlbum(QueryStream stream, QueryStreamMedia stream_media, Activity activity) {			
		// Any Exception thrown while checking the ids or starting an activity is caught and
		// dropped, so a failed tap leaves the current screen as it is.
		try {
			// CHECK IF IS PHOTO
			if(stream.type_graph.equals("photo")) {
				// IF Graph TYPE IS PHOTO AND IT HAS ALBUM / PHOTO IDS, SHOW THE ALBUM VIEWER.
				if(!stream_media.photo_aid.equals("") || 
		    				!stream_media.photo_pid.equals("") ||
		    				!stream_media.photo_fbid.equals("")) {
					// SHOW ALL PHOTOS VIEWER.
					Intent it = new Intent(activity.getApplicationContext(), PhotoAlbumGraphActivity.class);
					it.putExtra("AlbumID", stream_media.photo_aid);
					it.putExtra("PhotoID", stream_media.photo_pid);
					it.putExtra("PhotoFBID", stream_media.photo_fbid);
					activity.startActivity(it);
				} else {
					// SHOW SINGLE PHOTO VIEWER.
					if(stream_media.photo_images_src != null && !stream_media.photo_images_src.equals("")) {									
						Intent it = new Intent(activity.getApplicationContext(), PhotoViewerActivity.class);
						it.putExtra("image", stream_media.photo_images_src);
						activity.startActivity(it);
					}
				}
			} else {
				// SHOW SINGLE PHOTO VIEWER.
				if(stream_media.photo_images_src != null && !stream_media.photo_images_src.equals("")) {					
					Intent it = new Intent(activity.getApplicationContext(), PhotoViewerActivity.class);
					it.putExtra("image", stream_media.photo_images_src);
					activity.startActivity(it);
				}
			}
		} catch(Exception ex) {
		}
	}
	
	
}
