/*
 * Shows a Retry/Cancel dialog for a post that failed to send, identified by the file path in the
 * "file_fail" extra. The "command" extra decides which buttons appear. Retry moves the post file
 * and its "_photo.jpg" into the PostAsyncUtil queue folder and registers the moved paths in
 * MAP_POSTASYN and QUEUE_POSTASYNC. Cancel deletes both files. Either choice also deletes the
 * ".log" file and cancels the notification whose id comes from the file name. The static
 * AsyncTasks read the shared static fields gActivity and gFileFail, and each task finishes the
 * activity.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.util.PostAsyncUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NotificationPostAsyncDialogBoxActivity extends Activity {
	
	private static String LOGCAT = "buzzebees.post.async";
	
	/**
	 * Static so the static task classes and CancelNotification can reach the live instance;
	 * onDestroy clears it.
	 */
	private static NotificationPostAsyncDialogBoxActivity gActivity;
	
	/**
	 * Static path of the failed post, read by every task and by CancelNotification; the photo and
	 * log files are found by adding suffixes to it.
	 */
	private static String gFileFail = "";//The filename contain post that sent fail.
	
	private boolean gCanRetry = true;
	private boolean gCanCancel = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.notification_post_async_dialogbox);
	    
	    gActivity = NotificationPostAsyncDialogBoxActivity.this;
	    
	    initialParam();
	    runOnUiThread(new Runnable() {
	    	@Override
    		public void run() {
	    		showDialogConfirmRetryOrCancel(getString(R.string.app_name), getString(R.string.post_ais_retry_cancel));
            }
	    });
	}
	
	private void initialParam() {
		Intent intent = getIntent();
		
		try {
			gFileFail = intent.getStringExtra("file_fail");
		} catch (Exception ex) {
			gFileFail = null;
		}
		
		// "retry" (in any case) shows only Retry, "cancel" shows only Cancel, and any other value
		// or no extra shows both buttons.
		String command = intent.getStringExtra("command");
		if (command != null) {
			if (command.toLowerCase().equals("retry")) {
				gCanRetry = true;
				gCanCancel = false;
			} else if (command.toLowerCase().equals("cancel")) {
				gCanRetry = false;
				gCanCancel = true;
			} else {
				gCanRetry = true;
				gCanCancel = true;
			}
		} else {
			gCanRetry = true;
			gCanCancel = true;
		}
		
		
	}
	
	/**
	 * Deletes the post file and path + "_photo.jpg" in separate try blocks, so a problem with the
	 * first does not stop the second; missing files are skipped.
	 */
	private static void DeleteFileAndPhoto(String pFilepath) {
		Log.i(LOGCAT, "1.DeleteFileAndPhoto -> " + pFilepath);
		
		try {
			File file = new File(pFilepath);
			if (file.exists()) {
				Log.i(LOGCAT, "2.DeleteFileAndPhoto -> if (file.exists()) {");
				file.delete();
			}
		} catch (Exception ex) {
			Log.i(LOGCAT, "(Exception|DeleteFileAndPhoto|1"+ex.getMessage());
		}
		
		try {
			File file_photo = new File(pFilepath+"_photo.jpg");
			if (file_photo.exists()) {
				Log.i(LOGCAT, "3.DeleteFileAndPhoto -> if (file_photo.exists()) {");
				file_photo.delete();
			}
		} catch (Exception ex) {
			Log.i(LOGCAT, "(Exception|DeleteFileAndPhoto|2"+ex.getMessage());
		}
	}
	
	/**
	 * Removes only path + ".log"; the post and photo files are left alone.
	 */
	private static void DeleteFileLog(String pFilepath) {
		Log.i(LOGCAT, "1.DeleteFileLog -> " + pFilepath);
		
		try {
			File file = new File(pFilepath+".log");
			if (file.exists()) {
				Log.i(LOGCAT, "2.DeleteFileLog -> if (file.exists()) {");
				file.delete();
			}
		} catch (Exception ex) {
			Log.i(LOGCAT, "(Exception|DeleteFileAndPhoto|3"+ex.getMessage());
		}
	}
	
	/**
	 * Overwrites dest (append is false) in 1 KB chunks. Returns true only when the copy and both
	 * closes succeed; the return in finally replaces the result if a close throws.
	 */
	private static boolean copyFile(File source, File dest) {
        boolean retvalue=false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
        	bis = new BufferedInputStream(new FileInputStream(source));
        	bos = new BufferedOutputStream(new FileOutputStream(dest, false));
        	byte[] buf = new byte[1024];
        	int len;
        	// Write only the bytes actually read on each pass
        	while ((len = bis.read(buf)) != -1) {
        	    bos.write(buf, 0, len);
        	}
        	retvalue=true; 
        } catch (IOException e) {
        	retvalue=false;
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                return false;
            }
        }
        return retvalue;
    }

    private static boolean moveFile(File source, File dest) {
        // Short-circuit order: the source is deleted only after a successful copy. If the delete
        // fails, false is returned while the copy already exists at dest.
        return copyFile(source, dest) && source.delete();
    }
	
	private static void MoveFileAndPhoto(String pFilepath) {
		boolean IsMoveFile = false;
		try {
			Log.i(LOGCAT, "1.MoveFileAndPhoto -> " + pFilepath);
			File folder_Async_Queue = new File(PostAsyncUtil.gRootPathPostAsync_Queue);
			if (!folder_Async_Queue.exists()) {
				folder_Async_Queue.mkdirs();
			}
			File fileSource = new File(pFilepath);
			File fileSourcePicture = new File(pFilepath+"_photo.jpg");
			
			Log.i(LOGCAT, "2.MoveFileAndPhoto -> " + pFilepath+"_photo.jpg");
			
			// The queue path and the file name are joined with no separator, so
			// gRootPathPostAsync_Queue is expected to end with one.
			File fileDest = new File(PostAsyncUtil.gRootPathPostAsync_Queue+fileSource.getName());
			File fileDestPicture = new File(PostAsyncUtil.gRootPathPostAsync_Queue+fileSource.getName()+"_photo.jpg");
			if (fileSource.exists()) {
				Log.i(LOGCAT, "3.MoveFileAndPhoto -> if (fileSource.exists()) {");
				IsMoveFile = moveFile(fileSource,fileDest);
				//Add
				if (IsMoveFile) {
					// The absolute destination path is both the map key and its value, and it is
					// also appended to the queue.
					PostAsyncUtil.MAP_POSTASYN.put(fileDest.getAbsolutePath(), fileDest.getAbsolutePath());
					PostAsyncUtil.QUEUE_POSTASYNC.add(fileDest.getAbsolutePath());
				}
			}
			// The photo is moved only if the post file itself was moved, so a photo is never
			// queued without its post.
			if (IsMoveFile) {
				Log.i(LOGCAT, "4.MoveFileAndPhoto -> if (IsMoveFile) {");
				if (fileSourcePicture.exists()) {
					Log.i(LOGCAT, "5.MoveFileAndPhoto -> if (fileSourcePicture.exists()) {");
					//Add
					if (moveFile(fileSourcePicture,fileDestPicture)) {
						PostAsyncUtil.MAP_POSTASYN.put(fileDestPicture.getAbsolutePath(), fileDestPicture.getAbsolutePath());
						PostAsyncUtil.QUEUE_POSTASYNC.add(fileDestPicture.getAbsolutePath());
					}
				}
			}
		} catch (Exception ex) {
			Log.i(LOGCAT, "(Exception|DeleteFileAndPhoto|1"+ex.getMessage());
		}
	}
	
	private void showDialogConfirmRetryOrCancel(String header, String message) {
		try {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	        builder.setTitle(header);
	        builder.setIcon(R.drawable.icon);
			builder.setMessage(message);
	        if (gCanRetry) {
	        	builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			Log.i(LOGCAT, "User click Retry...");
	        			dialog.cancel();
	        			gActivity = NotificationPostAsyncDialogBoxActivity.this;
	        			// Reads the intent extras again so gFileFail matches this activity before
	        			// the static tasks use it.
	        			initialParam();
	        			// Starts the move in the background, deletes the log file and cancels the
	        			// notification; the task's onPreExecute finishes this activity.
	        			new MoveFileAndPhotoTask().execute(gFileFail);
	        			new DeleteFileLogTask().execute("");
	        			CancelNotification();
	        		}
	        	});
	        	
	        }
	        if (gCanCancel) {
	        	builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			Log.i(LOGCAT, "User click Cancel...");
	        			dialog.cancel();
	        			gActivity = NotificationPostAsyncDialogBoxActivity.this;
	        			initialParam();
	        			// The "" argument is unused; the task deletes gFileFail and its photo.
	        			new DeleteFileAndPhotoTask().execute("");
	        			new DeleteFileLogTask().execute("");
	        			CancelNotification();
	        		}
	        	});
	        }
	        // create alert dialog
	        final AlertDialog alert = builder.create();
	        // show it
	        alert.show();
	
		} catch (Exception ex) {
			Log.i(LOGCAT, "Exception|showDialogConfirmRetryOrCancel :" + ex.getMessage());
		}
	}

	//-------------------------------------------------------------------------------------
    // AsyncTask : MoveFileAndPhotoTask
    // Moves the failed post file and its photo back to the post queue for retry.
    //-------------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private static class MoveFileAndPhotoTask extends AsyncTask<String, Integer, String> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(LOGCAT, "MoveFileAndPhotoTask.onPreExecute");
            // The activity finishes before the move runs; the static class keeps no reference to
            // the instance, so the move does not depend on the screen.
            gActivity.finish();
        }

		@Override
		protected String doInBackground(String... params) {
			Log.i(LOGCAT, "MoveFileAndPhotoTask.doInBackground");
			MoveFileAndPhoto(params[0]);
			return "All Done!";
		}
		
		@Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(LOGCAT, "MoveFileAndPhotoTask.onProgressUpdate");
		}
		
		@Override
		protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(LOGCAT, "MoveFileAndPhotoTask.onPostExecute");
		}
	}
	
	@SuppressWarnings("unused")
	private static class DeleteFileAndPhotoTask extends AsyncTask<String, Integer, String> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(LOGCAT, "DeleteFileAndPhotoTask.onPreExecute");
            // The deletion runs on the UI thread here, and doInBackground does no work.
            DeleteFileAndPhoto(gFileFail);
            gActivity.finish();
        }

		@Override
		protected String doInBackground(String... params) {
			Log.i(LOGCAT, "DeleteFileAndPhotoTask.doInBackground");
			return "All Done!";
		}
		
		@Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(LOGCAT, "DeleteFileAndPhotoTask.onProgressUpdate");
		}
		
		@Override
		protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(LOGCAT, "DeleteFileAndPhotoTask.onPostExecute");
		}
	}
	
	@SuppressWarnings("unused")
	private static class DeleteFileLogTask extends AsyncTask<String, Integer, String> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Like DeleteFileAndPhotoTask, this deletes on the UI thread before the background
            // step and finishes the activity.
            DeleteFileLog(gFileFail);
            gActivity.finish();
        }

		@Override
		protected String doInBackground(String... params) {
			return "All Done!";
		}
		
		@Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
            super.onPostExecute(result);
		}
	}
	
	private static void CancelNotification() {
		File file = new File(gFileFail);
		// The notification id is the file name after its first four characters
		int IntNotification_posting_number = Integer.valueOf(file.getName().substring(4, file.getName().length()));
		NotificationManager notificationManager = (NotificationManager) gActivity.getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
    	notificationManager.cancel(IntNotification_posting_number);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    //Facebook AppEventsLogger
  		AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The static field is cleared only when it still refers to this instance, so a newer
	    // instance keeps its reference.
	    if (gActivity == this) {
	    	gActivity = null;
	    }
	}
}
