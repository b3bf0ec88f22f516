/*
 * Queues outgoing post requests as text files on external storage and sends them one at a time
 * from a background loop. Callers write a request with saveParamsToFile into the Queue folder.
 * CheckFileTask scans that folder every five seconds and hands each file to posting, which parses
 * it, shows an ongoing notification and sends it through Utility.mAsyncRunner or an
 * AsyncHttpClient. The matching listener then moves the file to the Success or Fail folder, and
 * posting blocks until the file has left the queue. StartCheckFileTask must run first, on a thread
 * with a Looper, because every listener posts its work to the shared gHandler.
 */
package com.ic.bzbs.aisprivilege.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.android.BaseRequestListener;
import com.facebook.android.FacebookError;
import com.facebook.android.PostEvents;
import com.facebook.android.Utility;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.NotificationPostAsyncDialogBoxActivity;
import com.ic.bzbs.aisprivilege.bean.BadgeAlert;
import com.ic.bzbs.aisprivilege.bean.FBError;
import ic.buzzebeeslib.util.BBUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static, so the folders, the handler, the scan task and the in-memory log are
 * shared by the whole process.
 */
public class PostAsyncUtil {

	/**
	 * Marker for a file still waiting; MoveFileAndPhoto only picks a destination folder for the
	 * success and fail codes below.
	 */
	@SuppressWarnings("unused")
	private static final int ENUM_POSTASYNC_PROCESS_QUEUE = 0;
	/**
	 * Process codes passed to MoveFileAndPhoto: 1 selects the Success folder and 2 selects the
	 * Fail folder.
	 */
	private static final int ENUM_POSTASYNC_PROCESS_SUCCESS = 1;
	private static final int ENUM_POSTASYNC_PROCESS_FAIL = 2;
	private static int POSTASYNC_PROCESS = 0;
	/**
	 * Created by StartCheckFileTask on the thread that first calls it; the listeners post their
	 * notification and file work to it, so that work runs on that thread's Looper.
	 */
	private static Handler gHandler = null;
	/**
	 * Holds the single scan task; nothing in this class clears it, so StartCheckFileTask starts
	 * the loop at most once per process.
	 */
	private static CheckFileTask gCheckFileTask = null;
	/**
	 * Loaded from a string resource when the scan task is started with a non-null context.
	 */
	private static String gSrtMessageFailSimple = "";
	public static final boolean gIS_SHOW_MESSAGE_FAIL_SIMPLE = false; // default = false
	public static final boolean gIS_SHOW_NOTIFICATION_SUCCESS = false; // default = false
	// a folder for all post async from the App
	public static String gRootPathPostAsync_Queue = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ AppSetting.PATH_ROOT_FOLDER_SAVE_DATA
			+ "/PostAsync/Queue/";
	/**
	 * Files that posted are moved here under their queue file name, and copyFile overwrites, so a
	 * later file with the same name replaces an earlier one.
	 */
	public static String gRootPathPostAsync_Success = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ AppSetting.PATH_ROOT_FOLDER_SAVE_DATA
			+ "/PostAsync/Success/";
	/**
	 * Failed files, their photos and their .log error text land here; notificationFail points its
	 * dialog at this folder.
	 */
	public static String gRootPathPostAsync_Fail = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ AppSetting.PATH_ROOT_FOLDER_SAVE_DATA
			+ "/PostAsync/Fail/";
	/**
	 * Loop condition for CheckFileTask.doInBackground, which sets it true when the loop starts.
	 */
	private static boolean TASK_CHECKFILE_WORKING = false;
	@SuppressWarnings("unused")
	private static boolean TASK_POSTASYNC_WORKING = false;

	// dicitionary of all checking
	@SuppressWarnings("rawtypes")
	public static HashMap MAP_POSTASYN = new HashMap();

	// queue of all checking
	public static Queue<String> QUEUE_POSTASYNC = new LinkedList<String>();

	static String TAG = PostAsyncUtil.class.getName();

	/**
	 * Rolling text log kept in memory and filled by LOGCONSOLE, only while the user is an admin.
	 */
	public static String LOG_POST_ASYNC = "";

	/**
	 * Appends only when UserLogin.IS_ADMIN is true, so for other users every call does nothing.
	 * With stamp_date a time stamp and a CRLF end are added, and a CRLF is put in front first if
	 * the buffer does not already end with one, so each stamped entry starts its own line. Without
	 * stamp_date the text is appended raw, as doInBackground does with its '#' heartbeat.
	 */
	public static void LOGCONSOLE(Context pContext, String data,
			boolean stamp_date) {

		if (UserLogin.IS_ADMIN(pContext)) {
			if (stamp_date) {
				if (LOG_POST_ASYNC.endsWith("\r\n")) {
					LOG_POST_ASYNC = LOG_POST_ASYNC + BBUtil.GetTimeCurrentString()
							+ " - " + data + "\r\n";
				} else {
					LOG_POST_ASYNC = LOG_POST_ASYNC + "\r\n" + BBUtil.GetTimeCurrentString()
							+ " - " + data + "\r\n";
				}
			} else {
				LOG_POST_ASYNC = LOG_POST_ASYNC + data;
			}
			// Caps the buffer: once it passes 10000 characters the oldest 2000 are dropped, so
			// 10040 characters become 8040; the cut can fall in the middle of an entry.
			if (LOG_POST_ASYNC.length() > 10000) {
				LOG_POST_ASYNC = LOG_POST_ASYNC.substring(2000);
			}
		}
	}

	/**
	 * Copies source into dest in 1024-byte blocks, overwriting dest. Returns true only if every
	 * read and write and both closes succeed; any IOException, including one on close, gives
	 * false.
	 */
	private static boolean copyFile(File source, File dest) {
		boolean result = false;
		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;

		try {
			reader = new BufferedInputStream(new FileInputStream(source));
			writer = new BufferedOutputStream(new FileOutputStream(dest, false));
			byte[] buff = new byte[1024];
			int len = reader.read(buff);
			// read returns -1 at end of file; the last block can be shorter than the buffer, so
			// only len bytes are written each time.
			while (len != -1) {
				writer.write(buff, 0, len);
				len = reader.read(buff);
			}
			result = true;
		} catch (IOException e) {
			result = false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Copies first and then deletes, so the source is removed only after a full copy. The result
	 * is that of the delete, so a copied file whose source could not be deleted reports false and
	 * exists in both places.
	 */
	private static boolean moveFile(File source, File dest) {
		boolean result = false;
		if (copyFile(source, dest)) {
			result = source.delete();
		}
		return result;
	}

	/**
	 * True only when external storage is in the MEDIA_MOUNTED state, the state in which the folder
	 * paths above can be read and written.
	 */
	private static boolean isSDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Moves a queue file and its companion '<path>_photo.jpg' into the folder chosen by
	 * pPostAsyncProcess, creating that folder if needed. A failed move falls back to deleting the
	 * source, so the file leaves the Queue folder either way. That is what lets the wait loop at
	 * the end of posting return and stops the scanner from posting the file again.
	 */
	static void MoveFileAndPhoto(Context pContext, String pFilepath,
			int pPostAsyncProcess) {
		try {
			boolean IsMoveFile = false;
			File fileDest = null, fileDestPicture = null;
			File fileSource = new File(pFilepath);
			File fileSourcePicture = new File(pFilepath + "_photo.jpg");

			// Destination names keep the source's file name, so the photo stays paired as
			// '<name>_photo.jpg' in the new folder.
			if (pPostAsyncProcess == ENUM_POSTASYNC_PROCESS_FAIL) {
				// 1.go to fail folder
				File folderFail = new File(gRootPathPostAsync_Fail);
				if (!folderFail.exists()) {
					folderFail.mkdirs();
				}
				fileDest = new File(gRootPathPostAsync_Fail
						+ fileSource.getName());
				fileDestPicture = new File(gRootPathPostAsync_Fail
						+ fileSource.getName() + "_photo.jpg");
			} else if (pPostAsyncProcess == ENUM_POSTASYNC_PROCESS_SUCCESS) {
				// create a Success folder
				File folderSuccess = new File(gRootPathPostAsync_Success);
				if (!folderSuccess.exists()) {
					folderSuccess.mkdirs();
				}
				// move to Success folder
				fileDest = new File(gRootPathPostAsync_Success
						+ fileSource.getName());
				fileDestPicture = new File(gRootPathPostAsync_Success
						+ fileSource.getName() + "_photo.jpg");
			}

			// 2.move file
			if (fileSource.exists()) {
				// moveFile gives false if either the copy or the delete of the source fails.
				IsMoveFile = moveFile(fileSource, fileDest);
				if (IsMoveFile)
					LOGCONSOLE(pContext, "SUCCESS moveFile:" + fileSource
							+ " -> " + fileDest, true);
				else
					LOGCONSOLE(pContext, "FAIL moveFile:" + fileSource
							+ " -> " + fileDest, true);
			}
			// a file that cannot be moved is removed so the queue goes on
			if (!IsMoveFile && fileSource.exists()) {
				fileSource.delete();
				// The photo is deleted along with the main file, since nothing is left for it to
				// pair with.
				fileSourcePicture.delete();
			}
			// The photo follows only after the main file has moved; its own move result is logged
			// but does not change IsMoveFile.
			if (IsMoveFile && fileSourcePicture.exists()) {
				moveFile(fileSourcePicture, fileDestPicture);
				LOGCONSOLE(pContext, "moveFile:" + fileSourcePicture + " -> "
						+ fileDestPicture, true);
			}

			// 3. remove filename(key) in the dictionary MAP_POSTASYN immediately
			if (IsMoveFile) {
				// Removed only after a successful move; posting passes the file's absolute path,
				// the same form saveParamsToFile used as the key.
				try {
					MAP_POSTASYN.remove(pFilepath);
					LOGCONSOLE(pContext, "MAP_POSTASYN.remove:" + pFilepath,
							true);
				} catch (Exception e) {
					LOGCONSOLE(pContext, "(Exception)MAP_POSTASYN.remove:["
							+ pFilepath + "]:" + e.getMessage(), true);
				}
			}

		} catch (Exception e) {
			LOGCONSOLE(pContext,
					"(Exception|DeleteFileAndPhoto|1" + e.getMessage(), true);
		}
	}

	/**
	 * Deletes one file if it is present and logs the attempt. Used for the photo before a success
	 * move and for a request rejected with error type 'buzzebees'.
	 */
	static void DeleteFile(Context pContext, String pFilepath) {
		try {
			LOGCONSOLE(pContext, "DeleteFile:" + pFilepath, true);
			File file = new File(pFilepath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			LOGCONSOLE(pContext, "DeleteFile:error:" + e.getMessage(), true);
		}
	}

	/**
	 * Writes one request as records of the form 'key=value@@@@' plus CRLF; posting uses the '@@@@'
	 * marker to find where a record ends, so a value may span several lines. The header records
	 * come first, with {type} on the first line, because posting needs the type before it reads
	 * any parameter. The file is opened in append mode, so an existing file at filepath gains a
	 * second set of records. Exceptions are logged, not thrown.
	 */
	public static void saveParamsToFile(Context pContext, String url,
			String type, String pageHeader, String filepath, String message,
			int pagemode, Bundle params) {
		try {

			// create a managed file in AppSetting.PATH_ROOT_FOLDER_SAVE_DATA
			Log.i("PostAsyncUtil", "filepath " + filepath);
			Log.i("PostAsyncUtil", "message " + message);

			// create a Queue folder
			File folderQueue = new File(gRootPathPostAsync_Queue);
			// The scanner only reads gRootPathPostAsync_Queue, so a file written outside it is
			// never posted; the folder is created here in case this is the first request.
			if (!folderQueue.exists()) {
				folderQueue.mkdirs();
			}
			File gpxfile = new File(filepath);
			FileWriter writer = new FileWriter(gpxfile, true);
			writer.append("{type}=" + type + "@@@@" + "\r\n");
			writer.append("{url}=" + url + "@@@@" + "\r\n");
			writer.append("{header}=" + pageHeader + "@@@@" + "\r\n");
			writer.append("{message}=" + message + "@@@@" + "\r\n");
			writer.append("{pagemode}=" + pagemode + "@@@@" + "\r\n");
			// With null params only the five header records are written. Bundle.getString returns
			// null for a value that is not a String, and that null is written as the text 'null'.
			if (params != null) {
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = params.getString(key);
					// Null or empty keys are skipped; null values are not.
					if (key != null && !key.equals("")) {
						writer.append(key + "=" + value + "@@@@" + "\r\n");
						Log.i("VAT_saveParamsToFile", "key : = "+key + " value := "+value);
					}
				}
			}
			writer.flush();
			writer.close();
			// Registered under the absolute path, the same key MoveFileAndPhoto removes after a
			// successful move.
			MAP_POSTASYN.put(gpxfile.getAbsolutePath(),
					gpxfile.getAbsolutePath());

			// 1.add a file to the dictionary
			LOGCONSOLE(pContext, "save-put:" + gpxfile.getName(), true);

			// 2.add a file to the queue
			QUEUE_POSTASYNC.add(gpxfile.getAbsolutePath());
			LOGCONSOLE(pContext, "save-enq:" + gpxfile.getName(), true);

		} catch (Exception e) {
			LOGCONSOLE(pContext, "(Exception|saveParamsToFile):"
					+ e.getMessage(), true);
		}// catch
	}

	/**
	 * Builds the same request as an XML document in memory, with each Bundle key used as an
	 * element name under <params>, then writes it to filepath plus '.xml', replacing any existing
	 * file. Unlike saveParamsToFile it does not create the Queue folder, and it rethrows any
	 * exception after logging it.
	 */
	public static void saveParamsToXMLSerializer(Context pContext, String url,
			String type, String pageHeader, String filepath, String message,
			int pagemode, Bundle params) throws Exception {
		try {

			File gpxfile = new File(filepath + ".xml");
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			xmlSerializer.setOutput(writer);
			// start DOCUMENT
			xmlSerializer.startDocument("UTF-8", true);
			// open tag: post
			xmlSerializer.startTag("", "post");

			xmlSerializer.startTag("", "type");
			xmlSerializer.text(type);
			xmlSerializer.endTag("", "type");

			xmlSerializer.startTag("", "url");
			xmlSerializer.text(url);
			xmlSerializer.endTag("", "url");

			xmlSerializer.startTag("", "header");
			xmlSerializer.text(pageHeader);
			xmlSerializer.endTag("", "header");

			xmlSerializer.startTag("", "message");
			xmlSerializer.text(message);
			xmlSerializer.endTag("", "message");

			xmlSerializer.startTag("", "pagemode");
			// BBUtil.CtypeString turns the int page mode into the element text.
			xmlSerializer.text(BBUtil.CtypeString(pagemode));
			xmlSerializer.endTag("", "pagemode");

			// With null params the <params> element is left out entirely.
			if (params != null) {
				xmlSerializer.startTag("", "params");
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = params.getString(key);
					if (key != null && !key.equals("")) {
						xmlSerializer.startTag("", key);
						xmlSerializer.text(value);
						xmlSerializer.endTag("", key);
					}
				}
				xmlSerializer.endTag("", "params");
			}

			// close tag: post
			xmlSerializer.endTag("", "post");

			// end DOCUMENT
			xmlSerializer.endDocument();
			Log.i("VAT_POST", "writer.toString() " + writer.toString());
			// The file is opened only after the whole document has been built in the StringWriter,
			// so a serializer error before this point leaves no partial file.
			FileWriter fw = new FileWriter(gpxfile);
			try {
				fw.write(writer.toString());
				fw.flush();
			} finally {
				fw.close();
			}
			MAP_POSTASYN.put(gpxfile.getAbsolutePath(),
					gpxfile.getAbsolutePath());

			// 1.add a file to the dictionary
			LOGCONSOLE(pContext, "save-put:" + gpxfile.getName(), true);

			// 2.add a file to the queue
			QUEUE_POSTASYNC.add(gpxfile.getAbsolutePath());
			LOGCONSOLE(pContext, "save-enq:" + gpxfile.getName(), true);

		} catch (Exception e) {
			LOGCONSOLE(pContext, "(Exception|saveParamsToFile):"
					+ e.getMessage(), true);
			throw e;
		}// catch
	}

	/**
	 * Appends messageError to '<Fail folder>/<name>.log', beside where the failed file is moved.
	 * The Fail folder is not created here, so the listeners move the file first, which makes
	 * MoveFileAndPhoto create it. Repeated calls for the same name add to the same log with no
	 * separator.
	 */
	public static void saveMessageErrorToFile(Context pContext,
			String filepath, String messageError) {

		LOGCONSOLE(pContext,
				"saveMessageErrorToFile:filepath=" + filepath
						+ ",messageError=" + messageError, true);
		try {
			File fileSource = new File(filepath);
			File fileDestLog = new File(gRootPathPostAsync_Fail
					+ fileSource.getName() + ".log");

			FileWriter writer = new FileWriter(fileDestLog, true);
			writer.append(messageError);
			writer.flush();
			writer.close();

		} catch (Exception e) {
			LOGCONSOLE(pContext, "saveMessageErrorToFile:Exception:"
					+ e.getMessage(), true);
		}// catch
	}

	/**
	 * Reads only the first line and returns 'Bundle' or 'RequestParams' when that line is exactly
	 * '{type}=Bundle' or '{type}=RequestParams'. Any other first line, an empty file or a read
	 * error gives an empty string.
	 */
	public static String getFileType(Context pContext, String filepath) {

		File file = new File(filepath);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			if (line != null) {
				return (line.equals("{type}=Bundle")) ? "Bundle"
						: ((line.equals("{type}=RequestParams")) ? "RequestParams"
								: "");
			}
		} catch (IOException e) {
			LOGCONSOLE(pContext, "(IOException|getFileType):" + e.getMessage(),
					true);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}

	/**
	 * Turns one 'key=value' text into a one-entry Bundle. split with limit 2 cuts only at the
	 * first '=', so 'link=a=b' gives key 'link' and value 'a=b'. Text with no '=' has no second
	 * element, and reading separated[1] then throws ArrayIndexOutOfBoundsException.
	 */
	public static Bundle convertFileToBundle(Context pContext,
			String pStrText, String pFilepath) {
		Bundle params = new Bundle();
		String[] separated = pStrText.split("=", 2); // look for =
		// A 'picture' value that starts with http is kept as a link. Otherwise the bytes come from
		// '<pFilepath>_photo.jpg' if that file exists, or else from the value parsed as a Uri and
		// passed to Utility.scaleImage.
		if (separated[0].trim().equals("picture")) {
			if (separated[1].trim().startsWith("http")) {
				params.putString(separated[0].trim(), separated[1].trim());
			} else {
				File file_picture = new File(pFilepath + "_photo.jpg");
				if (file_picture.exists()) {
					byte[] data = null;
					// compress image size and quality before post
					try {
						// The photo is decoded and re-encoded as JPEG at quality 100. If decoding
						// throws, the error is logged and a null array is stored under 'picture'.
						Bitmap myBitmap = BitmapFactory
								.decodeFile(file_picture.getAbsolutePath());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						data = baos.toByteArray();
					} catch (Exception e) {
						LOGCONSOLE(pContext,
								"(Exception|convertFileToBundle|1):"
										+ e.toString(), true);
					}
					params.putByteArray("picture", data);
				} else {
					Uri selectedImage = Uri.parse(separated[1].trim());
					try {
						params.putByteArray("picture",
								Utility.scaleImage(pContext, selectedImage));
					} catch (Exception e) {
						LOGCONSOLE(pContext,
								"(Exception|convertFileToBundle|2):"
										+ e.toString(), true);
					}
				}
			}
		} else {
			params.putString(separated[0].trim(), separated[1].trim());
		}
		return params;
	}

	/**
	 * Same parsing as convertFileToBundle, but a non-link 'picture' goes in as a stream under the
	 * key 'source' rather than 'picture'.
	 */
	public static RequestParams convertFileToRequestParams(Context pContext,
			String pStrText, String pFilepath) {
		RequestParams params = new RequestParams();
		String[] separated = pStrText.split("=", 2); // look for =
		if (separated[0].trim().equals("picture")) {
			if (separated[1].trim().startsWith("http")) {
				params.put(separated[0].trim(), separated[1].trim());
			} else {
				File file_picture = new File(pFilepath + "_photo.jpg");
				if (file_picture.exists()) {
					byte[] data = null;
					// compress image size and quality before post
					try {
						Bitmap myBitmap = BitmapFactory
								.decodeFile(file_picture.getAbsolutePath());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						data = baos.toByteArray();
					} catch (Exception e) {
						LOGCONSOLE(pContext,
								"(Exception|convertFileToRequestParams|1):"
										+ e.toString(), true);
					}
					params.put("source", new ByteArrayInputStream(data));
				} else {
					Uri selectedImage = Uri.parse(separated[1].trim());
					try {
						byte[] data = Utility.scaleImage(pContext,
								selectedImage);
						params.put("source", new ByteArrayInputStream(data));
					} catch (Exception e) {
						LOGCONSOLE(pContext,
								"(Exception|convertFileToRequestParams|2):"
										+ e.toString(), true);
					}
				}
			}
		} else {
			params.put(separated[0].trim(), separated[1].trim());
		}
		return params;
	}

	/**
	 * Starts the scan loop once per process; while gCheckFileTask is set, later calls do nothing.
	 * The Handler is created on the calling thread, so the first call must come from a thread with
	 * a Looper, such as the main thread, because the listeners post their work to it.
	 */
	public static void StartCheckFileTask(Context pContext) {
		if (gHandler == null) {
			gHandler = new Handler();
		}
		if (gCheckFileTask == null) {
			if(pContext != null)
				gSrtMessageFailSimple = pContext.getString(R.string.message_post_error_simple);
			gCheckFileTask = new CheckFileTask(pContext);
			// From API 11 AsyncTask.execute runs tasks one after another on a shared serial
			// executor; the thread pool keeps this never-ending loop from holding up every other
			// AsyncTask in the app.
			if (Build.VERSION.SDK_INT >= 11) {
				gCheckFileTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				gCheckFileTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Background loop that drives the queue; it keeps the context given to StartCheckFileTask and
	 * uses it for every posting and log call.
	 */
	private static class CheckFileTask extends AsyncTask<String, Integer, String> {
		Context gAppContext = null;

		public CheckFileTask(Context pContext) {
			gAppContext = pContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The in-memory map and queue are replaced at start, so entries added before the loop
			// began are dropped. The folder on disk, not the queue, decides what gets posted.
			File f = new File(gRootPathPostAsync_Queue);
			// clear all content before start
			PostAsyncUtil.MAP_POSTASYN = new HashMap();
			PostAsyncUtil.QUEUE_POSTASYNC = new LinkedList<String>();

			TASK_CHECKFILE_WORKING = true;
			LOGCONSOLE(gAppContext, "CheckFileTask.doInBackground:started", false);
			Log.i("PONG", "CheckFileTask.doInBackground:started");

			// Runs as long as TASK_CHECKFILE_WORKING stays true; each pass lists the Queue folder
			// once.
			while (TASK_CHECKFILE_WORKING) {
				try {
					LOGCONSOLE(gAppContext, "#", false);

					// 1. check for directory
					File[] files = f.listFiles();
					// listFiles returns null when the folder is missing or cannot be read, for
					// example before the first request creates it, so a null or empty list just
					// waits for the next pass.
					if (files != null && files.length > 0) {
						for (File inFile : files) {
							try {
								// Skips subfolders and the '_photo.jpg' companions, which posting
								// reads beside their request file.
								if (inFile.isFile()
										&& !inFile.getName().endsWith(".jpg")) {
									// post it and wait until it has been moved
									posting(gAppContext, inFile.getAbsolutePath());
								}// if(inFile.isFile())
							} catch (Exception e) {
								// A failure on one file, such as a name that does not parse to a
								// notification number, is logged and the loop moves on. The file
								// stays in the folder and is tried again on the next pass.
								LOGCONSOLE(gAppContext, "error:" + e.getMessage(), true);
							}
						}// for
					}// if(files != null && files.length > 0)
				} catch (Exception e) {
				}

				try {
					// Five-second pause between scans; a pass with several files takes longer,
					// because each posting call blocks until its file is gone.
					Thread.sleep(5000);
				} catch (Exception e) {
				}
			}// while(true)

			return ("All Done!");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			super.cancel(true);
		}
	}



	/**
	 * Reads the whole file into one String sized by its length in bytes. Returns null for a file
	 * over Integer.MAX_VALUE bytes or after an IOException, and rethrows FileNotFoundException.
	 */
	private static final String grabAsSingleString(File fileToUse)
			throws FileNotFoundException {

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(fileToUse));

			// Will get a String that is as big as the file, so it needs to be an
			// int
			if (fileToUse.length() > Integer.MAX_VALUE) {
				System.out.println("The file is larger than int max = "
						+ Integer.MAX_VALUE);
				return null;
			}

			// Will hold the complete file contents
			char[] all = new char[(int) fileToUse.length()];

			reader.read(all, 0, (int) fileToUse.length());
			String fullstring = new String(all);

			return fullstring;

		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Sends one queued file and returns only once that file has left the Queue folder. It parses
	 * the records into header values and either a Bundle or RequestParams, shows an ongoing
	 * notification whose id comes from the file name, and fires PostEvents.onPostBegin. It then
	 * sends by page mode: 40 through Utility.mAsyncRunner with StatusPostListener, 24 through
	 * AsyncHttpClient with PostingListener, and any other mode goes straight to the Fail folder.
	 */
	private static void posting(Context gAppContext, String filepath) {
		LOGCONSOLE(gAppContext, "posting:" + filepath, true);

		String StrPageHeaderPost = "";
		String StrMessage = "";
		// Page mode 40 is used when the file has no usable {pagemode} record.
		int IntPAGE_MODE = 40;
		String strType = "";
		String strURL = "";
		// Set each time an image is decoded, so the last image parsed becomes the notification
		// thumbnail.
		Bitmap myBitmap = null;

		File file = new File(filepath);
		String line = "", strSumLine = "";
		Bundle paramsBundle = new Bundle();
		RequestParams paramsRequestParams = new RequestParams();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			// Lines are joined with '\n' into strSumLine until one holds '@@@@', so a record whose
			// value had line breaks is rebuilt whole. For example '{message}=hi' followed by
			// 'there@@@@' gives key '{message}' and value 'hi\nthere'.
			while ((line = br.readLine()) != null) {
				strSumLine = strSumLine + "\n" + line;
				Log.i("VAT_POST_VAT", "strLine " + line);
				Log.i("VAT_POST_VAT", "strSumLine " + strSumLine);

				if (strSumLine.indexOf("@@@@") != -1) {
					strSumLine = strSumLine.replace("@@@@", "");
					// Only the first '=' splits, so values that contain '=' stay whole; trim
					// removes the leading '\n' from the key.
					String[] separated = strSumLine.split("=", 2); // look for "="
					Log.i("VAT_POST_VAT", "separated[0].trim() " + separated[0].trim());
					Log.i("VAT_POST_VAT", "separated[1].trim() " + separated[1].trim());
					// Cleared so the next record starts empty.
					strSumLine = "";
					try {
						// Each header check sits in its own try, so an error in one is logged and
						// the rest of the record is still handled.
						if (separated[0].trim().equals("{type}")) {
							strType = separated[1].trim();
						}
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "error:not found {type}:"
								+ separated[0], true);
					}
					try {
						if (separated[0].trim().equals("{url}")) {
							strURL = separated[1].trim();
						}
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "error:not found {url}:"
								+ separated[0], true);
					}
					try {
						if (separated[0].trim().equals("{header}")) {
							StrPageHeaderPost = separated[1].trim();
						}
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "error:not found {header}:"
								+ separated[0], true);
					}
					try {
						if (separated[0].trim().equals("{message}")) {
							// Unlike the other headers, the message is not trimmed, so its leading
							// and trailing whitespace reach the notification text.
							StrMessage = separated[1];
							Log.i("VAT_POST", "StrMessage " + StrMessage);
						}
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "error:not found {message}:"
								+ separated[0], true);
					}
					try {
						if (separated[0].trim().equals("{pagemode}")
								&& !separated[1].trim().equals("")) {
							// An empty {pagemode} value keeps the default 40.
							IntPAGE_MODE = BBUtil.CTypeInteger(separated[1].trim());
						}
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "error:not found {pagemode}:"
								+ separated[0], true);
					}

					try {
						// strType is already known here because {type} is the first record
						// saveParamsToFile writes; a parameter read before it matches neither type
						// and is dropped.
						if (strType.equals("Bundle")) {
							if (separated[0].trim().equals("picture") || separated[0].trim().equals("photo")) {
								if (separated[1].trim().startsWith("http")) {
									if (separated.length == 2 && separated[0] != null
											&& separated[1] != null
											&& !separated[0].trim().equals("")
											&& !separated[1].trim().equals("")) {
										paramsBundle.putString(separated[0].trim(), separated[1].trim());
										LOGCONSOLE(gAppContext,
												"paramsBundle.putString:" + separated[0].trim() + "," + separated[1].trim(), true);
									}
								} else {
									// file + '_photo.jpg' uses the path the request file was
									// opened with, so the companion is looked up beside it in the
									// Queue folder.
									File file_picture = new File(file + "_photo.jpg");
									LOGCONSOLE(gAppContext, separated[0]
											+ "=" + file_picture.getAbsolutePath(), true);
									if (file_picture.exists()) {
										LOGCONSOLE(gAppContext, "case:camera",
												true);
										byte[] data = null;
										// compress image size and quality before post
										try {
											myBitmap = BitmapFactory.decodeFile(file_picture
															.getAbsolutePath());
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											myBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
													baos);
											data = baos.toByteArray();
										} catch (Exception e) {
											LOGCONSOLE(gAppContext, "error-1:"
													+ e.getMessage(), true);
										}
										paramsBundle.putByteArray(separated[0].trim(), data);
										LOGCONSOLE(gAppContext,
												"paramsBundle.putByteArray:["
														+ data.length + "]", true);
									} else {
										LOGCONSOLE(gAppContext, "case:browse",
												true);
										// A browse value must be non-empty to be parsed as a Uri;
										// an empty one adds nothing.
										if (separated.length == 2 && separated[1] != null
												&& !separated[1].trim().equals("")) {
											Uri selectedImage = Uri.parse(separated[1].trim());
											try {
												byte[] data = Utility.scaleImage(
														gAppContext, selectedImage);
												// The scaled bytes are decoded again only to get a
												// Bitmap for the notification thumbnail.
												myBitmap = BitmapFactory.decodeByteArray(data, 0,
														data.length);
												paramsBundle.putByteArray(separated[0].trim(), data);
												LOGCONSOLE(gAppContext,
														"paramsBundle.putByteArray:["
																+ data.length + "]", true);
											} catch (Exception e) {
												LOGCONSOLE(gAppContext, "error-2:"
														+ e.getMessage(), true);
											}
										}
									}
								}
							} else {
								// Plain parameters are added only when both key and value are
								// non-empty after trimming, so 'tag=' adds nothing.
								if (separated.length == 2 && separated[0] != null
										&& separated[1] != null
										&& !separated[0].trim().equals("")
										&& !separated[1].trim().equals("")) {
									paramsBundle.putString(separated[0].trim(), separated[1].trim());
									LOGCONSOLE(gAppContext,
											"paramsBundle.putString:" + separated[0].trim() + "," + separated[1].trim(), true);
								}
							}
						}
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "error-3:" + e.getMessage(),
								true);
					}

					try {
						// For RequestParams only the key 'source' carries an image, and only from
						// the local photo file; without that file the record adds nothing.
						if (strType.equals("RequestParams")) {
							if (separated[0].trim().equals("source")) {
								// compress image size and quality before post
								File file_picture = new File(file + "_photo.jpg");
								if (file_picture.exists()) {
									byte[] data = null;
									try {
										myBitmap = BitmapFactory.decodeFile(file_picture
														.getAbsolutePath());
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										myBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
												baos);
										data = baos.toByteArray();
									} catch (Exception e) {
										LOGCONSOLE(gAppContext, "error-4:"
												+ e.getMessage(), true);
									}
									paramsRequestParams.put("source", new ByteArrayInputStream(data));
									LOGCONSOLE(gAppContext,
											"paramsRequestParams.put:source["
													+ data.length + "]", true);
								}
							} else {
								if (separated.length == 2 && separated[0] != null
										&& separated[1] != null
										&& !separated[0].trim().equals("")
										&& !separated[1].trim().equals("")) {
									Log.i("VAT_POST", "separated[0].trim() " + separated[0].trim() + " separated[1].trim() " + separated[1].trim());
									paramsRequestParams.put(separated[0].trim(), separated[1].trim());
									LOGCONSOLE(gAppContext, "paramsRequestParams.put:" + separated[0].trim() + "," + separated[1].trim(), true);
								}
							}
						}
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "error-5:" + e.getMessage(),
								true);
					}
				}
			} // While
		} catch (IOException e) {
			LOGCONSOLE(gAppContext, "error-6:" + e.getMessage(), true);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		// format a notification's message
		int icon = R.drawable.icon_noti;
		// The ticker is the app name, a colon and the raw message; a message 'hello' gives '<app
		// name>:hello'.
		CharSequence tickerText = gAppContext.getString(R.string.app_name)+":"+StrMessage;
		long when = System.currentTimeMillis();
		Notification notificationOngoing = new Notification(icon, tickerText,
				when);
		// Ongoing, so the user cannot clear it while the request is running; the listeners cancel
		// it by the same id.
		notificationOngoing.flags |= Notification.FLAG_ONGOING_EVENT; // Ongoing Event flag
		LOGCONSOLE(gAppContext, "create Notification:FLAG_ONGOING_EVENT", true);

		// get the number on the file name
		LOGCONSOLE(gAppContext, "file:" + file.getName(), true);
		int IntNotification_posting_number = -1;

		// The notification id is the file name after its first four characters, parsed as an int,
		// so a name like 'abcd42' gives 42. Any other shape throws here, before a request is sent,
		// and the file stays in the queue.
		IntNotification_posting_number = Integer.valueOf(file
				.getName().substring(4, file.getName().length()));
		LOGCONSOLE(gAppContext, "set Notification number:"
				+ IntNotification_posting_number, true);

		// Custom layout; the thumbnail view is shown only when an image was decoded and is hidden
		// otherwise.
		notificationOngoing.contentView = new RemoteViews(
				gAppContext.getPackageName(),
				R.layout.post_async_notification);

		if (myBitmap != null) {
			notificationOngoing.contentView.setViewVisibility(
					R.idPostAsyncNotification.imgThumb,View.VISIBLE);
			notificationOngoing.contentView.setImageViewBitmap(
					R.idPostAsyncNotification.imgThumb, myBitmap);
			LOGCONSOLE(gAppContext, "set Notification image:"
					+ myBitmap.getWidth() + "x" + myBitmap.getHeight(), true);
		} else {
			notificationOngoing.contentView
					.setViewVisibility(R.idPostAsyncNotification.imgThumb, View.GONE);
		}

		String title = StrPageHeaderPost + ":" + StrMessage;
		notificationOngoing.contentView.setTextViewText(
				R.idPostAsyncNotification.tvTitle, title);
		LOGCONSOLE(gAppContext, "set Notification title:" + title, true);

		// The same icon resource that serves as the small icon is also drawn into the layout as a
		// bitmap.
		notificationOngoing.contentView.setImageViewBitmap(
				R.idPostAsyncNotification.imgBuzzeBees, BitmapFactory
						.decodeResource(gAppContext.getResources(),icon));
		LOGCONSOLE(gAppContext,
				"set notificationOngoing.contentView.setImageViewBitmap", true);

		NotificationManager notificationManager = (NotificationManager) gAppContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		LOGCONSOLE(gAppContext, "IntNotification_posting_number="
				+ IntNotification_posting_number, true);
		// A failed notify is only logged, so the request is still sent.
		try {
			notificationManager.notify(IntNotification_posting_number,
					notificationOngoing);
			LOGCONSOLE(gAppContext, "notify Notification number:"
					+ IntNotification_posting_number, true);
		} catch (Exception e) {
			LOGCONSOLE(
					gAppContext,
					"error:notificationManager.notify(IntNotification_posting_number, notificationOngoing);",
					true);
		}

		// we need to generate a BEGIN message before on SUCCESS
		PostEvents.onPostBegin();

		// Mode 40 sends the Bundle with the token from UserLogin.GetTokenFacebook added under
		// 'access_token'; mode 24 sends the RequestParams. Admin users get the request URL added
		// to the POINTS log first.
		if (IntPAGE_MODE == 40) {
			if (UserLogin.IS_ADMIN(gAppContext)) {
				AppSetting.LOG("POINTS",
						"<font color=blue>RQ(PostAsync):" + strURL
								+ "</font><br>");
			}
			paramsBundle.putString("access_token", UserLogin.GetTokenFacebook(gAppContext));
			Log.i(TAG, "strURL=" + strURL);

			// paramsBundle is created above and never reassigned, so this block only logs each
			// entry, with the token masked.
			if (paramsBundle != null) {
				Iterator<String> iterator = paramsBundle.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// never write the access token to the log
					String value = key.equals("access_token") ? "***"
							: paramsBundle.getString(key);
					Log.i(TAG, "key := " + key + " value := " + value);

				}
			}
			// The request runs asynchronously, and the listener gets the response or exception
			// later; the last argument is the state object handed back to it, here null.
			Utility.mAsyncRunner.request(strURL, paramsBundle, "POST",
					new StatusPostListener(gAppContext, StrPageHeaderPost,
							StrMessage, IntPAGE_MODE,
							IntNotification_posting_number, notificationManager,
							filepath), null);
			LOGCONSOLE(gAppContext, "Utility.mAsyncRunner.request:" + strURL,
					true);
		} else if (IntPAGE_MODE == 24) {

			if (UserLogin.IS_ADMIN(gAppContext)) {
				AppSetting.LOG("POINTS",
						"<font color=blue>RQ(PostAsync):" + strURL
								+ "</font><br>");
			}
			AsyncHttpClient myClient = new AsyncHttpClient();
			// Two-minute timeout for the upload.
			myClient.setTimeout(120000); // milliseconds

			myClient.post(strURL, paramsRequestParams,
		    new PostingListener(gAppContext, StrPageHeaderPost,
					StrMessage, IntPAGE_MODE,
					IntNotification_posting_number, notificationManager,
					filepath));
			LOGCONSOLE(gAppContext, "myClient.post:" + strURL, true);

		} else {
			// no request is sent for this page mode, so move it to the Fail folder
			PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
					ENUM_POSTASYNC_PROCESS_FAIL);
			// The file is already in the Fail folder at this point, so the wait loop below ends at
			// once.
			notificationManager.cancel(IntNotification_posting_number);
		}// PAGE_MODE

		// wait the file has delete before continue query the next posting
		// but query for moving file immediately by the callback on the listener
		while (file.exists()) {
			// The scan thread polls every second until a listener moves or deletes the file. This
			// is what makes the queue send one file at a time and keeps the next pass from sending
			// the same file again.
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				LOGCONSOLE(gAppContext, "error-7:" + e.getMessage(), true);
			}
		}

	}

	/**
	 * Handles the response of a mode 40 request. It keeps what posting knew about the file, so
	 * that success and every failure can cancel the right notification, move the file and raise
	 * the matching PostEvents call.
	 */
	public static class StatusPostListener extends BaseRequestListener {
		Context gAppContext = null;
		String StrPageHeader = "";
		String StrMessage = "";
		int IntPAGE_MODE = 0;
		int IntNotification_posting_number = 0;
		NotificationManager notificationManager = null;
		String filepath = "";

		public StatusPostListener(Context pAppContext, String pStrPageHeader,
				String pStrMessage, int pIntPAGE_MODE,
				int pIntNotification_posting_number,
				NotificationManager pNotificationManager, String pfilepath) {
			gAppContext = pAppContext;
			StrPageHeader = pStrPageHeader;
			StrMessage = pStrMessage;
			IntPAGE_MODE = pIntPAGE_MODE;
			IntNotification_posting_number = pIntNotification_posting_number;
			notificationManager = pNotificationManager;
			filepath = pfilepath;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			Log.i("TAVAT", "1@|onComplete|response " + response);
			Log.i(TAG+"_VAT_Error", "response "+response);
			LOGCONSOLE(gAppContext, "StatusPostListener:response:" + response,
					true);
			LOGCONSOLE(gAppContext, "finish:" + filepath, true);

			// FBError decides success from the response text. On success the work is posted to
			// gHandler, while the error branch below runs on whatever thread delivered this
			// callback.
			FBError error = new FBError(response);
			if (UserLogin.IS_ADMIN(gAppContext)) {
				String str_font = "<font color=green>";
				if (error.is_error) {
					str_font = "<font color=red>";
				}
				AppSetting.LOG("POINTS", str_font
						+ "RS(PostAsync)" + response + "</font><br>");
			}

			if (!error.is_error) {
				// WARNING: we must use .post(new Runnable) with GUI control
				gHandler.post(new Runnable() {
					public void run() {
						String id = "";
						int points = 0;
						ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
						try {

							JSONObject jsonRoot = new JSONObject(response);
							id = JsonUtil.getString(jsonRoot, "id");

							// Points and badges are read from the 'buzzebees' object in separate
							// tries, so a response without points still yields its badges; if that
							// object is missing, the id is kept with zero points and no badges.
							try {
								points = JsonUtil
										.getInt(jsonRoot
												.getJSONObject("buzzebees"),
												"points");
							} catch (Exception e) {
								LOGCONSOLE(
										gAppContext,
										"StatusPostListener:point:exception:"
												+ e.getMessage(), true);
							}
							try {
								JSONArray json_badges = jsonRoot.getJSONObject("buzzebees")
										.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {
									badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
								}
							} catch (Exception e) {
								LOGCONSOLE(
										gAppContext,
										"StatusPostListener:badge:exception:"
												+ e.getMessage(), true);
							}
						} catch (Exception e) {
							LOGCONSOLE(
									gAppContext,
									"StatusPostListener:main:exception:"
											+ e.getMessage(), true);
						}

						// Cancels the ongoing notification that posting showed under this id.
						try {
							notificationManager
									.cancel(IntNotification_posting_number);
						} catch (Exception e) {
							LOGCONSOLE(
									gAppContext,
									"StatusPostListener:cancel notification:exception:"
											+ e.getMessage(), true);
						}

						Log.i(TAG, "#1|badgeAlerts " + badgeAlerts.size());
						// The photo is deleted before the move, so MoveFileAndPhoto finds no photo
						// and only the request file reaches the Success folder; the move also ends
						// the wait loop in posting.
						PostEvents.onPostSuccess(id, points, badgeAlerts);

						// delete jpg
						PostAsyncUtil
								.DeleteFile(gAppContext, filepath + "_photo.jpg");

						// move the original file to the Success folder
						PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
								ENUM_POSTASYNC_PROCESS_SUCCESS);

					}// run
				});
			} else {
				// Error branch: the fail notification replaces the ongoing one, the file moves to
				// Fail and onPostError reports error.message; unlike the exception callbacks, it
				// writes no .log file.
				String errorMessage = error.message;
				try {
					notificationFail(gAppContext, StrPageHeader, StrMessage,
							IntPAGE_MODE, IntNotification_posting_number,
							notificationManager, filepath);
				} catch(Exception e) {
					// A failure while building the notification does not stop the move; its
					// message is added to the error text instead.
					errorMessage = errorMessage+"\r\n"+e.getMessage();
				}

				// move to fail folder
				PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
						ENUM_POSTASYNC_PROCESS_FAIL);

				Log.i(TAG+"_VAT_Error", "1");
				PostEvents.onPostError(errorMessage, null);
			}
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
			Log.i("TAVAT", "onFacebookError|FacebookError " + e.toString());
			// Each exception callback follows the same order: fail notification, then the move to
			// Fail, which also creates that folder, then saveMessageErrorToFile, which writes into
			// that folder, then onPostError.
			LOGCONSOLE(gAppContext, "onFacebookError:" + filepath, true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					String errorMessage = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception event) {
						errorMessage = errorMessage+"\r\n"+event.getMessage();
					}

					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, errorMessage);

					Log.i(TAG+"_VAT_Error", "2");
					PostEvents.onPostError(errorMessage, null);
				}// run
			});
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
			Log.i("TAVAT", "onFileNotFoundException|FileNotFoundException "
					+ e.toString());
			// Same steps as onFacebookError, with this exception's message as the error text.
			LOGCONSOLE(gAppContext, "onFileNotFoundException:" + filepath, true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					String errorMessage = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception event) {
						errorMessage = errorMessage+"\r\n"+event.getMessage();
					}

					// move to the Fail folder
					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, errorMessage);
					Log.i(TAG+"_VAT_Error", "3");
					PostEvents.onPostError(errorMessage, null);
				}// run
			});
		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			Log.i("TAVAT", "onIOException|IOException " + e.toString());
			// Same steps as onFacebookError, with the IOException's message as the error text.
			LOGCONSOLE(gAppContext, "onIOException:" + filepath, true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {
					String errorMessage = e.getMessage();

					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception event) {
						errorMessage = errorMessage+"\r\n"+event.getMessage();
					}

					// move to the Fail folder
					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, errorMessage);
					Log.i(TAG+"_VAT_Error", "4");
					PostEvents.onPostError(errorMessage, null);
				}// run
			});
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			Log.i("TAVAT",
					"onMalformedURLException|MalformedURLException "
							+ e.toString());
			// Same steps as onFacebookError, with the URL exception's message as the error text.
			LOGCONSOLE(gAppContext, "onMalformedURLException:" + filepath, true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					String errorMessage = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception event) {
						errorMessage = errorMessage+"\r\n"+event.getMessage();
					}

					// move to the Fail folder
					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, errorMessage);

					Log.i(TAG+"_VAT_Error", "5");
					PostEvents.onPostError(errorMessage, null);
				}// run
			});
		}

	}

	/**
	 * Handles the response of a mode 24 request sent by AsyncHttpClient. Success is reported
	 * through PostEvents.onPostSuccessReview with the whole JSON root rather than an id.
	 */
	public static class PostingListener extends AsyncHttpResponseHandler {
		Context gAppContext = null;
		String StrPageHeader = "";
		String StrMessage = "";
		int IntPAGE_MODE = 0;
		int IntNotification_posting_number = 0;
		NotificationManager notificationManager = null;
		String filepath = "";
		public PostingListener(Context pAppContext, String pStrPageHeader,
				String pStrMessage, int pIntPAGE_MODE,
				int pIntNotification_posting_number,
				NotificationManager pNotificationManager, String pfilepath) {
			gAppContext = pAppContext;
			StrPageHeader = pStrPageHeader;
			StrMessage = pStrMessage;
			IntPAGE_MODE = pIntPAGE_MODE;
			IntNotification_posting_number = pIntNotification_posting_number;
			notificationManager = pNotificationManager;
			filepath = pfilepath;
		}

		@Override
		public void onSuccess(final String response) {
			LOGCONSOLE(gAppContext, "InviteFriendListener:response:"
					+ response, true);
			LOGCONSOLE(gAppContext, "finish:" + filepath, true);
			Log.i("TAVAT", "4@|onComplete|response " + response);
			if (UserLogin.IS_ADMIN(gAppContext)) {
				String str_font = "<font color=black>";
				AppSetting.LOG("POINTS", str_font
						+ "RS(PostAsync):" + response + "</font><br>");
			}

			// Any response that parses as JSON counts as success. If it does not parse, the outer
			// catch still moves the file to Success and cancels the notification.
			gHandler.post(new Runnable() {
				public void run() {

					JSONObject jsonRoot = null;
					String id = "";
					int points = 0;
					ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
					try {
						jsonRoot = new JSONObject(response);
						id = JsonUtil.getString(jsonRoot, "RowKey");
						try {
							try {
								points = JsonUtil
										.getInt(jsonRoot
												.getJSONObject("buzzebees"),
												"points");
							} catch (Exception e2) {
								LOGCONSOLE(
										gAppContext,
										"AsyncHttpResponseHandler|onSuccess|error no point :"
												+ e2.toString(), true);
							}// catch
							try {
								JSONArray json_badges = jsonRoot
										.getJSONObject("buzzebees")
										.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {
									badgeAlerts.add(new BadgeAlert(json_badges
											.getJSONObject(i)));
								}
							} catch (Exception e2) {
								LOGCONSOLE(
										gAppContext,
										"AsyncHttpResponseHandler|onSuccess|error no badges :"
												+ e2.toString(), true);
							}
							try {

								notificationManager
										.cancel(IntNotification_posting_number);
							} catch (Exception e) {
								LOGCONSOLE(
										gAppContext,
										"StatusPostListener:cancel notification:exception:"
												+ e.getMessage(), true);
							}

							Log.i(TAG, "#4|badgeAlerts " + badgeAlerts.size());
							PostEvents.onPostSuccessReview(jsonRoot, points, badgeAlerts);
							// delete jpg
							PostAsyncUtil
									.DeleteFile(gAppContext, filepath + "_photo.jpg");

							// move the original file to the Success folder
							PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
									ENUM_POSTASYNC_PROCESS_SUCCESS);
						} catch (Exception e1) {
							LOGCONSOLE(
									gAppContext,
									"AsyncHttpResponseHandler|Exception|1" + e1.toString(), true);
							// remove notification
							notificationManager
									.cancel(IntNotification_posting_number);
						}// catch
					} catch (Exception e) {
						LOGCONSOLE(gAppContext, "AsyncHttpResponseHandler|Exception|2" + e.toString(), true);
						// move the original file to the Success folder
						PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
								ENUM_POSTASYNC_PROCESS_SUCCESS);
						notificationManager
								.cancel(IntNotification_posting_number);
					}// catch

				}
			});
		}

		@Override
		public void onFailure(final Throwable e, final String response) {
			Log.i(TAG, "4@|onFailure|response " + response);
			LOGCONSOLE(gAppContext, "onFailure:" + filepath, true);

			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					JSONObject json_error = null;
					String strError = "";
					String strErrorCode = "";
					String strErrorType = "";
					try {
						// The error body is read as an 'error' object holding 'message', 'code'
						// and 'type'; if parsing throws, the Throwable's message is used and the
						// type stays empty.
						json_error = new JSONObject(response).getJSONObject("error");
						strError = JsonUtil.getString(json_error,
								"message");
						strErrorCode = JsonUtil.getString(json_error,
								"code");
						strErrorType = JsonUtil.getString(json_error,
								"type");
					} catch(Exception event) {
						strError = e.getMessage();
					}

					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception event) {
						strError = strError+"\r\n"+event.getMessage();
					}

					// An error of type 'buzzebees' deletes the request file outright without a
					// .log. Any other error moves it to Fail and records the error text there.
					if (strErrorType.equals("buzzebees")) {
						PostAsyncUtil.DeleteFile(gAppContext, filepath);
					} else {
						// move to the Fail folder
						PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
								ENUM_POSTASYNC_PROCESS_FAIL);
						saveMessageErrorToFile(gAppContext, filepath, strError);
					}// else
					Log.i(TAG+"_VAT_Error", "15");
					PostEvents.onPostError(strError, null);
				}// run
			});
		}
	}



	/**
	 * Same flow as StatusPostListener, except that the error branch reports a fixed message chosen
	 * by what the response contains.
	 */
	public static class PostCommentListener extends BaseRequestListener {
		Context gAppContext = null;
		String StrPageHeader = "";
		String StrMessage = "";
		int IntPAGE_MODE = 0;
		int IntNotification_posting_number = 0;
		NotificationManager notificationManager = null;
		String filepath = "";

		public PostCommentListener(Context pAppContext, String pStrPageHeader,
				String pStrMessage, int pIntPAGE_MODE,
				int pIntNotification_posting_number,
				NotificationManager pNotificationManager, String pfilepath) {
			gAppContext = pAppContext;
			StrPageHeader = pStrPageHeader;
			StrMessage = pStrMessage;
			IntPAGE_MODE = pIntPAGE_MODE;
			IntNotification_posting_number = pIntNotification_posting_number;
			notificationManager = pNotificationManager;
			filepath = pfilepath;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			LOGCONSOLE(gAppContext, "PostCommentListener:response:" + response,
					true);
			LOGCONSOLE(gAppContext, "finish:" + filepath, true);
			Log.i("TAVAT", "2@|onComplete|response " + response);

			FBError error = new FBError(response);
			if (UserLogin.IS_ADMIN(gAppContext)) {
				String str_font = "<font color=green>";
				if (error.is_error) {
					str_font = "<font color=red>";
				}
				AppSetting.LOG("POINTS", str_font
						+ "RS(PostAsync)" + response + "</font><br>");
			}

			if (!error.is_error) {
				// WARNING: we must use .post(new Runnable) with GUI control
				gHandler.post(new Runnable() {
					public void run() {
						String id = "";
						int points = 0;
						ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
						try {

							JSONObject jsonRoot = new JSONObject(response);
							id = JsonUtil.getString(jsonRoot, "id");

							try {
								points = JsonUtil
										.getInt(jsonRoot
												.getJSONObject("buzzebees"),
												"points");
							} catch (Exception e) {
								LOGCONSOLE(
										gAppContext,
										"PostCommentListener:point:exception:"
												+ e.getMessage(), true);
							}
							try {
								JSONArray json_badges = jsonRoot.getJSONObject("buzzebees")
										.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {
									badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
								}
							} catch (Exception e) {
								LOGCONSOLE(
										gAppContext,
										"PostCommentListener:badge:exception:"
												+ e.getMessage(), true);
							}
						} catch (Exception e) {
							LOGCONSOLE(
									gAppContext,
									"PostCommentListener:main:exception:"
											+ e.getMessage(), true);
						}

						try {
							notificationManager
									.cancel(IntNotification_posting_number);
						} catch (Exception e) {
							LOGCONSOLE(
									gAppContext,
									"PostCommentListener:cancel notification:exception:"
											+ e.getMessage(), true);
						}

						Log.i("PONGSAK","PostCommentListener response="+response);
						Log.i("PONGSAK", "PostCommentListener AppSetting.QUEUE_POINTS.size()=" + AppSetting.QUEUE_POINTS.size());
						Log.i(TAG, "#2|badgeAlerts " + badgeAlerts.size());
						PostEvents.onPostSuccess(id, points, badgeAlerts);
						// delete jpg
						PostAsyncUtil
								.DeleteFile(gAppContext, filepath + "_photo.jpg");

						// move the original file to the Success folder
						PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
								ENUM_POSTASYNC_PROCESS_SUCCESS);

					}// run
				});
			} else {
				/* failed */
				String strError = "";
				// A response containing 'OAuthException' gives the permission message; any other
				// error response gives the generic one.
				if ((response.contains("OAuthException"))) {
					strError = "You don't have permission to comment this post.";
				} else{
					strError = "Can not comment this post.";
				}
				try {
					notificationFail(gAppContext, StrPageHeader, StrMessage,
							IntPAGE_MODE, IntNotification_posting_number,
							notificationManager, filepath);
				} catch(Exception e2) {
					strError = strError+"\r\n"+e2.getMessage();
				}

				// move to the Fail folder
				PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
						ENUM_POSTASYNC_PROCESS_FAIL);

				Log.i(TAG+"_VAT_Error", "6");
				PostEvents.onPostError(strError, null);
			}
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
			// Same order as the other exception callbacks: fail notification, move to Fail, error
			// log, then onPostError.
			LOGCONSOLE(gAppContext, "onFacebookError:" + filepath, true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					String strError = e.getMessage();

					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception e2) {
						strError = strError+"\r\n"+e2.getMessage();
					}

					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, strError);

					Log.i(TAG+"_VAT_Error", "7");
					PostEvents.onPostError(strError, null);
				}// run
			});
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
			// Same steps as onFacebookError above, with this exception's message.
			LOGCONSOLE(gAppContext, "onFileNotFoundException:" + filepath, true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					String strError = e.getMessage();

					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception e2) {
						strError = strError+"\r\n"+e2.getMessage();
					}

					// move to the Fail folder
					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG+"_VAT_Error", "8");
					PostEvents.onPostError(strError, null);
				}// run
			});
		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			// Same steps as onFacebookError above, with the IOException's message.
			LOGCONSOLE(gAppContext, "onIOException:" + filepath, true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					String strError = e.getMessage();

					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception e2) {
						strError = strError+"\r\n"+e2.getMessage();
					}

					// move to the Fail folder
					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG+"_VAT_Error", "9");
					PostEvents.onPostError(strError, null);
				}// run
			});
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			// Same steps as onFacebookError above, with the URL exception's message.
			LOGCONSOLE(gAppContext, "onMalformedURLException:" + filepath,
					true);
			// WARNING: we must use .post(new Runnable) with GUI control
			gHandler.post(new Runnable() {
				public void run() {

					String strError = e.getMessage();

					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage,
								IntPAGE_MODE, IntNotification_posting_number,
								notificationManager, filepath);
					} catch(Exception e2) {
						strError = strError+"\r\n"+e2.getMessage();
					}

					// move to the Fail folder
					PostAsyncUtil.MoveFileAndPhoto(gAppContext, filepath,
							ENUM_POSTASYNC_PROCESS_FAIL);
					saveMessageErrorToFile(gAppContext, filepath, strError);

					Log.i(TAG+"_VAT_Error", "10");
					PostEvents.onPostError(strError, null);
				}// run
			});
		}

	}

	/**
	 * Posts an auto-cancelling success notification under the id parsed from the file name, the
	 * same id posting used, so it replaces the ongoing one. The manager passed in is replaced by
	 * the system service.
	 */
	private static void notificationSuccess(Context pContext,
			String pStrPageHeader, String pStrMessage,
			NotificationManager pNotificationManager, String pfilepath) {

		pNotificationManager = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// format a notification's message
		int icon = R.drawable.icon_noti;
		CharSequence tickerText = pContext.getString(R.string.app_name) + ":successfully";

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// notification to disapper after the user select it from the menu
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		LOGCONSOLE(pContext, "create Notification:" + tickerText, true);

		CharSequence contentTitle = pContext.getString(R.string.app_name) + ":successfully";
		CharSequence contentText = pStrPageHeader + ":" + pStrMessage;

		LOGCONSOLE(pContext, "setLatestEventInfo:title="
				+ contentTitle + ",text=" + contentText, true);

		// number is 0 on a new Notification, so this sets the count shown to 1.
		notification.number += 1;

		// get the number on the file name
		File file = new File(pfilepath);
		int IntNotification_posting_number = Integer.valueOf(file
				.getName().substring(4, file.getName().length()));

		try {
			pNotificationManager.notify(IntNotification_posting_number,
					notification);
			LOGCONSOLE(pContext, "notify Notification number="+ IntNotification_posting_number, true);
		} catch (Exception e) {
			LOGCONSOLE(pContext,
					"error:pNotificationManager.notify(IntNotification_posting_number, notification);",
					true);
		}
	}

	/**
	 * Replaces the ongoing notification with a fail notification that opens
	 * NotificationPostAsyncDialogBoxActivity when tapped. The extras carry the page mode and
	 * 'file_fail', the path the file will have in the Fail folder; every caller moves the file
	 * there right after this returns.
	 */
	static void notificationFail(Context pContext, String pStrPageHeader,
			String pStrMessage, int pIntPAGE_MODE,
			int pIntNotification_posting_number,
			NotificationManager pNotificationManager, String pfilepath) {

		// path of the file in the fail folder
		File file = new File(pfilepath);
		String fileFail = PostAsyncUtil.gRootPathPostAsync_Fail + file.getName();

		// The caller's manager is used for this cancel before being replaced by the system service
		// below; if the cancel throws, the callers catch it and add its message to their error
		// text.
		pNotificationManager.cancel(pIntNotification_posting_number);

		LOGCONSOLE(pContext, "cancel Notification number="
				+ pIntNotification_posting_number, true);

		pNotificationManager = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// format a notification's message
		int icon = R.drawable.icon_noti;
		CharSequence tickerText = pContext.getString(R.string.app_name)+": fail !";

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// notification to disapper after the user select it from the menu
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // FLAG_AUTO_CANCEL

		LOGCONSOLE(pContext, "create Notification:" + tickerText, true);

		Context context = pContext;
		// add more extra detail information into the user action
		Intent notificationIntentTest = new Intent(pContext,
				NotificationPostAsyncDialogBoxActivity.class);

		// Only modes 24 and 40 set PAGE_MODE; with any other mode the extra is absent.
		if (pIntPAGE_MODE == 24) {
			notificationIntentTest.putExtra("PAGE_MODE", 24);
		} else if (pIntPAGE_MODE == 40) {
			notificationIntentTest.putExtra("PAGE_MODE", 40);
		}

		// NEW_TASK is required to start an activity from a context that is not an Activity, as
		// happens when a notification is tapped.
		notificationIntentTest
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK

						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notificationIntentTest.putExtra("file_fail", fileFail);

		// The notification number doubles as the request code, so each failed file gets its own
		// PendingIntent and its own file_fail extra instead of reusing another's.
		PendingIntent intent = PendingIntent.getActivity(pContext,
				pIntNotification_posting_number, notificationIntentTest, 0);

		CharSequence contentTitle = pContext.getString(R.string.app_name)+": fail !";
		CharSequence contentText = pStrPageHeader + ":" + pStrMessage;

		// setLatestEventInfo attaches the title, the text and the tap action in one call.
		notification.setLatestEventInfo(context, contentTitle, contentText,
				intent);

		notification.number += 1;

		// get the number on the file name
		int IntNotification_posting_number = -1;
		// Parsed again from the file name; it equals pIntNotification_posting_number when both
		// come from the same path, so the fail notification takes the cancelled one's place.
		IntNotification_posting_number = Integer.valueOf(file
				.getName().substring(4, file.getName().length()));

		try {
			pNotificationManager.notify(IntNotification_posting_number,
					notification);
			LOGCONSOLE(pContext, "notify Notification number="+ IntNotification_posting_number, true);
		} catch (Exception e) {
			LOGCONSOLE(pContext,
					"error:pNotificationManager.notify(IntNotification_posting_number, notification);",
					true);
		}
	}// notificationFail

}// class
