/*
 * Loads images from URLs on one background thread and shows them in zoomable ImageViewTouch or
 * ImageViewTouchOld views. DisplayImage shows the stub drawable at once and queues a request, and
 * the loader thread pops requests from a shared stack, downloads each bitmap and posts a
 * BitmapDisplayer to the view's Activity UI thread. Every access to the stack is synchronized on
 * it, and wait/notifyAll on it links the callers to the loader. A result is shown only if the
 * view's tag still equals the requested URL, so callers must set the tag first. stopThread
 * interrupts the loader, and it is not started again afterwards.
 */
package ic.buzzebeeslib.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ProgressBar;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LogUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;

public class PhotoTouchLoader{
	/**
	 * Optional spinner set by the caller; the first image displayed hides it and clears this
	 * field, so later images leave it alone.
	 */
	public ProgressBar ProgressBarLoading = null;
	
    /**
     * Drawable shown while a request is pending and when a download yields no bitmap; the
     * constructor replaces this default.
     */
    private int stub_id = R.drawable.bz_loading_white;
    private Context gContext;
    /**
     * Fallback returned by getBitmap when opening or decoding the stream throws, decoded once in
     * the constructor.
     */
    private Bitmap gBitmapError;

    PhotosQueue photosQueue=new PhotosQueue();

    /**
     * Single worker that drains photosQueue; queuePhoto starts it on the first request.
     */
    PhotosLoader photoLoaderThread=new PhotosLoader();

    public PhotoTouchLoader(Context context, int image_stub){
        gContext = context;
        stub_id = image_stub;
        // Runs the loader one step below normal priority so downloads yield to the UI thread.
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        gBitmapError = BitmapFactory.decodeResource(gContext.getResources(), R.drawable.bz_pixel100); 
    }

    public void DisplayImage(String url, ImageViewTouch imageViewTouch)
    {
        // The stub stays visible until BitmapDisplayer replaces it, which happens only if the
        // view's tag equals url.
        queuePhoto(url, imageViewTouch);
        imageViewTouch.setImageResource(stub_id);
    }
    
    public void DisplayImage(String url, ImageViewTouchOld imageViewTouch)
    {
        queuePhoto(url, imageViewTouch);
        imageViewTouch.setImageResource(stub_id);
    }
        
    private void queuePhoto(String url, ImageViewTouch imageViewTouch)
    {
    	// Drops any earlier pending request for this view, so a reused view keeps only its newest
    	// URL queued.
    	photosQueue.Clean(imageViewTouch);
        PhotoToLoad p=new PhotoToLoad(url, imageViewTouch);
        synchronized(photosQueue.photosToLoad){
            photosQueue.photosToLoad.push(p);
            // notifyAll wakes the loader if it is blocked waiting on an empty stack.
            photosQueue.photosToLoad.notifyAll();
        }
        // Starts the thread only once; after it has been interrupted and finished, its state is no
        // longer NEW, so it is not started again.
        if(photoLoaderThread.getState() == Thread.State.NEW)
        	photoLoaderThread.start();
    }
    
    private void queuePhoto(String url, ImageViewTouchOld imageViewTouch)
    {
    	photosQueue.Clean(imageViewTouch);
        PhotoToLoad p=new PhotoToLoad(url, imageViewTouch);
        synchronized(photosQueue.photosToLoad){
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }
        if(photoLoaderThread.getState() == Thread.State.NEW)
        	photoLoaderThread.start();
    }
    
    /**
     * Downloads and decodes at full size (sample size 1) on the calling thread, which is the
     * loader thread here. Any exception while opening or decoding returns gBitmapError;
     * decodeStream can also return null for undecodable data, which BitmapDisplayer turns into the
     * stub drawable.
     */
    public Bitmap getBitmap(String url) 
    {
        Bitmap b;
        try {
        	InputStream is = new URL(url).openStream();
        	try{
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inJustDecodeBounds = false;
        		options.inSampleSize = 1;
        		b = BitmapFactory.decodeStream(is, null, options);
        	}catch(Exception e){
            	LogUtil.LogI("MyLog","(PhotoLoader|getBitmap|decodeStream|Exception):"+e.getMessage());
            	b = gBitmapError;
            }finally{
            	// Closes the stream whether decoding succeeded or not; close failures are ignored.
            	try{ is.close(); }catch(Exception e){}
            }
        }catch(Exception ex){
        	LogUtil.LogI("MyLog","(PhotoLoader|getBitmap|Exception):"+ex.getMessage());
        	b = gBitmapError;
        }
        return b;
    }

    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f)
    {
    	Bitmap b = null;
    	try {
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		o.inJustDecodeBounds = true;
    		
    		FileInputStream fis = new FileInputStream(f);
    		BitmapFactory.decodeStream(fis, null, o);
    		
    		final int REQUIRED_SIZE = 512;
    		
    		int width_tmp = o.outWidth;
    		int height_tmp = o.outHeight;
    		int scale = 1;
    		while( (width_tmp/2 >= REQUIRED_SIZE) && (height_tmp/2 >= REQUIRED_SIZE) ){
    			width_tmp /= 2;
    			height_tmp /= 2;
    			scale++;
    		}

    		BitmapFactory.Options o2 = new BitmapFactory.Options();
    		o2.inSampleSize=scale;

    		try{
        		FileInputStream fis2 = new FileInputStream(f);
    			b = BitmapFactory.decodeStream(fis2, null, o2);
    		}catch(OutOfMemoryError e){
    			LogUtil.LogI("MyLog","(PhotoLoader|decodeFile|decodeStream|OutOfMemoryError):"+e.getMessage());
    			b = gBitmapError;
    		}catch(Exception e){
    			LogUtil.LogI("MyLog","(PhotoLoader|decodeFile|decodeStream|Exception):"+e.getMessage());
    			b = gBitmapError;
    		}
    	} catch (FileNotFoundException e) {
    		LogUtil.LogI("MyLog","(PhotoLoader|decodeFile|FileNotFoundException):"+e.getMessage());
    	}
    	return b;
    }

    //Task for the queue
    private class PhotoToLoad
    {
        /**
         * Exactly one of the two view fields is set, depending on which constructor built the
         * request; the other stays null.
         */
        public String url;
        public ImageViewTouch imageViewTouch;
        public ImageViewTouchOld imageViewTouchOld;
        
        public PhotoToLoad(String imageUrl, ImageViewTouch view){
            url = imageUrl;
            imageViewTouch = view;
        }
        
        public PhotoToLoad(String imageUrl, ImageViewTouchOld view){
            url = imageUrl;
            imageViewTouchOld = view;
        }
    }

    class PhotosLoader extends Thread{
        /**
         * Each pass pauses 100 ms, blocks while the stack is empty, pops the newest request (the
         * stack is last-in first-out, so the latest request loads first), downloads it and hands
         * the bitmap to the UI thread.
         */
        public void run() {
            try {
                while(true){                	
                    // An interrupt during the pause ends the loop.
                    try {
                		//Thread waits 100 ms
                    	Thread.sleep(100);
                	} catch (InterruptedException e) { break; }
                	
                	//Thread waits until there are images in the queue to be loaded
                    synchronized(photosQueue.photosToLoad){
                        // wait releases the lock until queuePhoto pushes and notifies; an
                        // interrupt while waiting throws and ends run through the outer catch.
                        if(photosQueue.photosToLoad.size()==0)
                            photosQueue.photosToLoad.wait();
                    }
                    if(photosQueue.photosToLoad.size()!=0){
                        PhotoToLoad photoToLoad;
                        synchronized(photosQueue.photosToLoad){
                            photoToLoad=photosQueue.photosToLoad.pop();
                        }
                        // The download runs outside the lock, so callers can queue and clean
                        // requests meanwhile.
                        Bitmap bmp = getBitmap(photoToLoad.url);
                        if(photoToLoad.imageViewTouch != null){
	                        String tag_url = (String)(photoToLoad.imageViewTouch.getTag());
	                        // A view with no tag, or one now tagged with another URL, skips this
	                        // stale result.
	                        if(tag_url!=null && tag_url.equals(photoToLoad.url)){
	                            BitmapDisplayer displayer = new BitmapDisplayer(bmp, photoToLoad.imageViewTouch);
	                            // The cast requires the view's context to be an Activity; the
	                            // displayer is posted because views are changed only on the UI
	                            // thread.
	                            Activity activity = (Activity)photoToLoad.imageViewTouch.getContext();
	                            activity.runOnUiThread(displayer);
	                        }
                        }
                        if(photoToLoad.imageViewTouchOld != null){
	                        String tag_url = (String)(photoToLoad.imageViewTouchOld.getTag());
	                        if(tag_url!=null && tag_url.equals(photoToLoad.url)){
	                            BitmapDisplayer displayer = new BitmapDisplayer(bmp, photoToLoad.imageViewTouchOld);
	                            Activity activity = (Activity)photoToLoad.imageViewTouchOld.getContext();
	                            activity.runOnUiThread(displayer);
	                        }
                        }
                    }
                    // Thread.interrupted also clears the flag; an interrupt that arrives during a
                    // download ends the loop here.
                    if(Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {}
        }
    }

    class PhotosQueue{
        private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();

        //removes all instances of this ImageViewTouch
        public void Clean(ImageViewTouch image)
        {
            synchronized(photosToLoad){
                // j advances only when nothing is removed, because removal shifts the next element
                // into index j; for [A, A, B] and view A, index 0 is removed twice, then B is kept
                // and j reaches 1, ending the loop.
                for(int j=0 ; j < photosToLoad.size();){
                    if(photosToLoad.get(j).imageViewTouch==image)
                        photosToLoad.remove(j);
                    else ++j;
                }
            }
        }
        
        //removes all instances of this ImageViewTouchOld
        public void Clean(ImageViewTouchOld image)
        {
            synchronized(photosToLoad){
                for(int j=0 ; j < photosToLoad.size();){
                    if(photosToLoad.get(j).imageViewTouchOld==image)
                        photosToLoad.remove(j);
                    else ++j;
                }
            }
        }
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageViewTouch imageViewTouch;
        ImageViewTouchOld imageViewTouchOld;

        public BitmapDisplayer(Bitmap bitmapValue, ImageViewTouch view){
            bitmap = bitmapValue;
            imageViewTouch = view;
        }
        
        public BitmapDisplayer(Bitmap bitmapValue, ImageViewTouchOld view){
            bitmap = bitmapValue;
            imageViewTouchOld = view;
        }
        
        /**
         * Runs on the UI thread: shows the bitmap, or the stub if the download returned null,
         * passes a non-null bitmap to setImageBitmapReset, hides the spinner once and makes the
         * view fully opaque.
         */
        public void run()
        {
        	if(imageViewTouch != null){
	            if(bitmap != null)
	            	imageViewTouch.setImageBitmap(bitmap);
	            else
	                imageViewTouch.setImageResource(stub_id);
	            if(bitmap != null)
	            	imageViewTouch.setImageBitmapReset(bitmap, 0, true);
	            if(ProgressBarLoading != null){
	            	ProgressBarLoading.setVisibility(View.GONE);
	            	ProgressBarLoading = null;
	            }
	           
	            // 255 is full opacity on the 0 to 255 alpha scale.
	            imageViewTouch.setAlpha(255);
        	}
        	if(imageViewTouchOld != null){
	            if(bitmap != null)
	            	imageViewTouchOld.setImageBitmap(bitmap);
	            else
	            	imageViewTouchOld.setImageResource(stub_id);
	            if(bitmap != null)
	            	imageViewTouchOld.setImageBitmapReset(bitmap, 0, true);
	            if(ProgressBarLoading != null){
	            	ProgressBarLoading.setVisibility(View.GONE);
	            	ProgressBarLoading = null;
	            }
	            imageViewTouchOld.setAlpha(255);
        	}
        }
    }

    public void stopThread()
    {
        // The loader stops at its next sleep, wait or interrupted check; requests still queued are
        // never loaded.
        photoLoaderThread.interrupt();
    }
}
