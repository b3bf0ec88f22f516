/*
 * Shows a dialog that lets the user retry or discard a failed background post, named by a file
 * path passed in the intent. initialParam stores that path in a static field and decides which
 * buttons appear. Retry moves the post file and its "_photo.jpg" companion into the PostAsyncUtil
 * queue folder and registers them there; Cancel deletes them. Both then delete the ".log" file and
 * cancel the matching notification. The static task classes reach the path and the screen only
 * through the static fields gFileFail and gActivity, so onCreate must set these before any click.
 */
package ic.buzzebeeslib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.PostAsyncUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NotificationPostAsyncDialogBoxActivity extends Activity {


    private static String LOGCAT = "buzzebees.post.async";
    /**
     * It is static so the static helpers and task classes can read it. It holds the path from
     * whichever instance last ran initialParam.
     */
    private static String gFileFail = "";
    /**
     * The tasks use it to finish the screen, and CancelNotification uses it to reach the
     * notification service; only this instance's own onDestroy resets it to null.
     */
    private static NotificationPostAsyncDialogBoxActivity gActivity ;

    //  default
    private boolean gCanRetry = true;
    /**
     * Both buttons are offered unless the intent's command narrows the choice.
     */
    private boolean gCanCancel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bz_notification_post_async_dialogbox);
		// This is set before the dialog is built, because every button path reaches the activity
		// through this static field.
		gActivity = this;

        //----------------------------------------------------------
        //  อ่านค่า
        //----------------------------------------------------------
        initialParam();

		this.runOnUiThread(new Runnable() {
			public void run() {
				// The English and Thai texts are joined with CRLF so both appear in one message.
				showDialogConfirmRetryOrCancel(getString(R.string.app_name), getString(R.string.post_facebook_retry_cancel_en)
                        + "\r\n"
                        + getString(R.string.post_facebook_retry_cancel_th)
                );
			}
		});



	}

    private void initialParam(){

        Intent  intent  = getIntent();
        //  File Name
        try {
            // getStringExtra gives null when the extra is absent, and the catch also leaves null.
            NotificationPostAsyncDialogBoxActivity.gFileFail    =   intent.getStringExtra("file_fail");
        }catch (Exception e){
            NotificationPostAsyncDialogBoxActivity.gFileFail = null ;
        }

        //  Command
        String  sCommand  =   intent.getStringExtra("command");

        // The match ignores case. "retry" shows only Retry, "cancel" shows only Cancel, and any
        // other value or no command shows both; Close is added in every case.
        if(sCommand != null){
            if(sCommand.toLowerCase().equals("retry")){
                gCanRetry =   true ;
                gCanCancel=   false;
            }else if(sCommand.toLowerCase().equals("cancel")){
                gCanRetry =   false ;
                gCanCancel=   true;
            }else{
                //  Default
                gCanRetry   =   true;
                gCanCancel  =   true;
            }
        }else{
            //  Default
            gCanRetry   =   true;
            gCanCancel  =   true;
        }

    }

    /**
     * Deletes the post file and then its "_photo.jpg" companion, for example "q1" and
     * "q1_photo.jpg". Each step has its own try, so an exception on the first still lets the
     * second run, and a missing file is simply skipped.
     */
    private static void DeleteFileAndPhoto(String   pFilepath){
        LogUtil.LogI(LOGCAT, "1.DeleteFileAndPhoto -> " + pFilepath);

        try{
            File file = new File( pFilepath);
            if (file.exists()) {
                LogUtil.LogI(LOGCAT, "2.DeleteFileAndPhoto -> if (file.exists()) {");
                file.delete();
            }
        }catch (Exception e){
            LogUtil.LogI(LOGCAT, "(Exception|DeleteFileAndPhoto|1" + e.getMessage());
        }

        /***   file.jpg   */
        try{
            File file = new File(pFilepath + "_photo.jpg");
            if (file.exists()) {
                LogUtil.LogI(LOGCAT, "3.DeleteFileAndPhoto -> if (file_photo.exists()) {");
                file.delete();
            }
        }catch (Exception e){
            LogUtil.LogI(LOGCAT, "(Exception|DeleteFileAndPhoto|2" + e.getMessage());
        }

    }
    /**
     * Removes only the side file named by appending ".log", for example "q1.log" for "q1"; if it
     * is missing, nothing happens.
     */
    private static void DeleteFileLog(String   pFilepath){
        LogUtil.LogI(LOGCAT, "1.DeleteFileLog -> " + pFilepath);

        try{
            File file = new File(pFilepath + ".log");
            if (file.exists()) {
                LogUtil.LogI(LOGCAT, "2.DeleteFileLog -> if (file.exists()) {");
                file.delete();
            }
        }catch (Exception e){
            LogUtil.LogI(LOGCAT, "(Exception|DeleteFileAndPhoto|3" + e.getMessage());
        }
    }
    /**
     * Copies in 1024-byte chunks and truncates any existing dest, since append is false. It
     * returns false if opening, reading, writing or closing throws an IOException, and the finally
     * block closes whichever streams were opened.
     */
    private static boolean copyFile(File source, File dest) {
        boolean success = true;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(dest, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            success = true;
        } catch (IOException e) {
            success = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                success = false;
            }

        }
        return success;
    }
    /**
     * The source is deleted only after a successful copy, so a failed copy leaves the original in
     * place. The result is then whatever File.delete reports.
     */
    private static boolean moveFile(File source, File dest) {
        if (copyFile(source, dest)) {
            return source.delete();
        } else {
            return false;
        }
    }
    /**
     * Creates the queue folder if needed, then moves the post file into it under the same name,
     * building destination paths by joining PATH_QUEUE and the name as strings. Each moved file is
     * recorded in MAP_POSTASYN, with its absolute path as both key and value, and then appended to
     * QUEUE_POSTASYNC. Exceptions are logged and swallowed.
     */
    private static void MoveFileAndPhoto(Context    appContext,String   pFilepath){
        boolean IsMoveFile  = false;
        try{
            LogUtil.LogI(LOGCAT, "1.MoveFileAndPhoto -> " + pFilepath);

            /**   subfolder : สร้าง  */
            File    folder_Async_Queue      = new File(PostAsyncUtil.PATH_QUEUE(appContext));
            if (!folder_Async_Queue.exists()) {
                folder_Async_Queue.mkdirs();
            }


            File    fileSource      = new File(pFilepath);
            File 	fileSourcePicture = new File(pFilepath + "_photo.jpg");
            LogUtil.LogI(LOGCAT, "2.MoveFileAndPhoto -> " + pFilepath + "_photo.jpg");

            File    fileDest        = new File(PostAsyncUtil.PATH_QUEUE(appContext) + fileSource.getName());
            File 	fileDestPicture = new File(PostAsyncUtil.PATH_QUEUE(appContext) + fileSource.getName() + "_photo.jpg");

            if (fileSource.exists()) {
                LogUtil.LogI(LOGCAT, "3.MoveFileAndPhoto -> if (fileSource.exists()) {");
                IsMoveFile = moveFile(fileSource, fileDest);
                if (IsMoveFile) {
                //---------------------------------------------
                PostAsyncUtil.MAP_POSTASYN.put(fileDest.getAbsolutePath(),fileDest.getAbsolutePath())   ;
                PostAsyncUtil.LOGCONSOLE(appContext, "save-put:" + fileDest.getName(), true);
                //---------------------------------------------
                PostAsyncUtil.QUEUE_POSTASYNC.add(fileDest.getAbsolutePath());
                PostAsyncUtil.LOGCONSOLE(appContext, "save-enq:" + fileDest.getName(), true);
                }
            }

            // The photo follows its post: if the post file was absent or failed to move, the photo
            // stays where it is.
            if(IsMoveFile){
                LogUtil.LogI(LOGCAT, "4.MoveFileAndPhoto -> if (IsMoveFile) {");

                /***   file.jpg   */
                if (fileSourcePicture.exists()) {
                    LogUtil.LogI(LOGCAT, "5.MoveFileAndPhoto -> if (fileSourcePicture.exists()) {");
                    if (moveFile(fileSourcePicture ,fileDestPicture)) {
                    //---------------------------------------------
                    PostAsyncUtil.MAP_POSTASYN.put(fileDestPicture.getAbsolutePath(),fileDestPicture.getAbsolutePath())   ;
                    PostAsyncUtil.LOGCONSOLE(appContext,"save-put:" + fileDestPicture.getName(),true);
                    //---------------------------------------------
                    PostAsyncUtil.QUEUE_POSTASYNC.add(fileDestPicture.getAbsolutePath());
                    PostAsyncUtil.LOGCONSOLE(appContext,"save-enq:" + fileDestPicture.getName(),true);
                    }
                }

            }

        }catch (Exception e){
            LogUtil.LogI(LOGCAT, "(Exception|DeleteFileAndPhoto|1" + e.getMessage());
        }
    }

    /**
     * The Retry and Cancel buttons depend on gCanRetry and gCanCancel, while Close always appears
     * and only finishes the screen. Errors while building or showing the dialog are only logged.
     */
    private      void showDialogConfirmRetryOrCancel(String header , String message) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(header);
            builder.setIcon(R.drawable.bz_icon);
            builder.setMessage(message);

            // ---------------------------------------------------------
            if(gCanRetry){
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogUtil.LogI(LOGCAT, "User click Retry...");
                        dialog.cancel();

                        /***   Move รายการ error  to  queue    */
                        new MoveFileAndPhotoTask(getApplicationContext()).execute("");

                        /***   Delete รายการ error  */
                        new DeleteFileLogTask().execute("");
                        //----------------------
                        CancelNotification();
                    }
                });
            }

            // ---------------------------------------------------------
            if(gCanCancel){
                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogUtil.LogI(LOGCAT, "User click Cancel...");
                        dialog.cancel();

                        /***   Delete รายการ error  */
                        new DeleteFileAndPhotoTask().execute("");

                        /***   Delete รายการ error  */
                        new DeleteFileLogTask().execute("");
                        //----------------------
                        CancelNotification();
                    }
                });
            }
            // ---------------------------------------------------------
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LogUtil.LogI(LOGCAT, "User click Close...");
                    dialog.cancel();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
		} catch (Exception e) {
			LogUtil.LogI(LOGCAT, "Exception|showDialogConfirmRetryOrCancel :" + e.getMessage());
		}
	}
    /**
     * Takes the notification id from gFileFail's file name and cancels it through gActivity.
     * Integer.valueOf throws NumberFormatException unless the remainder is a decimal integer, and
     * substring throws if the name is shorter than four characters. gActivity is still set here
     * because finish does not run onDestroy before the click handler returns.
     */
    private static void CancelNotification(){

        File	file = new File(gFileFail);
        // the notification id is the file name after its 4-character prefix
        int IntNotification_posting_number  = Integer.valueOf(file.getName().substring(4,file.getName().length()));

        NotificationManager notificationManager = (NotificationManager)
                gActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(IntNotification_posting_number);
    }

    /*
    **************************************************************************
    RESUME
    **************************************************************************/
	@Override
	public void onResume() {
		super.onResume();


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        OnDestroyView.unbindReferences(this, R.id.layout_main);
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance keeps its reference.
        if (gActivity == this) {
            gActivity = null;
        }

	}

    /**
     * The file deletion and the finish happen in onPreExecute on the calling thread.
     * doInBackground only returns a fixed string, and the other callbacks just log.
     */
    private static class DeleteFileAndPhotoTask extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.LogI(LOGCAT, "DeleteFileAndPhotoTask.onPreExecute");

            //  เริ่มทำงาน
            NotificationPostAsyncDialogBoxActivity.DeleteFileAndPhoto(gFileFail);

            //  ปิดหน้าจอ
            gActivity.finish();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            LogUtil.LogI(LOGCAT, "DeleteFileAndPhotoTask.onProgressUpdate");
        }

        @Override
        protected String doInBackground(String... params) {
            LogUtil.LogI(LOGCAT, "DeleteFileAndPhotoTask.doInBackground");
            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtil.LogI(LOGCAT, "DeleteFileAndPhotoTask.onPostExecute");
        }

    }
    /**
     * Same shape as the task above: the ".log" deletion and the finish run in onPreExecute, and
     * nothing real happens in the background.
     */
    private static class DeleteFileLogTask extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //  เริ่มทำงาน
            NotificationPostAsyncDialogBoxActivity.DeleteFileLog(gFileFail);

            //  ปิดหน้าจอ
            gActivity.finish();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }
    private static class MoveFileAndPhotoTask extends AsyncTask<String,Integer,String>{
        /**
         * The application context is kept so MoveFileAndPhoto can resolve the queue path without
         * holding the activity.
         */
        Context gAppContext ;
        public MoveFileAndPhotoTask(Context appContext){
            gAppContext = appContext;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.LogI(LOGCAT, "MoveFileAndPhotoTask.onPreExecute");

            //  เริ่มทำงาน
            NotificationPostAsyncDialogBoxActivity.MoveFileAndPhoto(gAppContext, gFileFail);

            //  ปิดหน้าจอ
            gActivity.finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            LogUtil.LogI(LOGCAT, "MoveFileAndPhotoTask.onProgressUpdate");
        }

        @Override
        protected String doInBackground(String... params) {
            LogUtil.LogI(LOGCAT, "MoveFileAndPhotoTask.doInBackground");
            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtil.LogI(LOGCAT, "MoveFileAndPhotoTask.onPostExecute");
        }

    }


}
