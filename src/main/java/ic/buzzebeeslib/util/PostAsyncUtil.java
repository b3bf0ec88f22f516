/*
 * Keeps a queue of outgoing posts as files and sends them in the background. saveParamsToFile
 * writes a post as key=value records ending in "@@@@" into the Queue folder. CheckFileTask lists
 * that folder and hands each file not ending in .jpg to posting. posting parses the file, shows an
 * ongoing notification, sends the post through the Facebook async runner or AsyncHttpClient, and
 * blocks until the file is gone. The listeners cancel or replace the notification, raise
 * PostEvents, and move the file to Success or Fail or delete it. StartCheckFileTask must run
 * first, because it creates the gHandler that the listeners post to.
 */
package ic.buzzebeeslib.util;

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

import com.facebook.Session;
import com.facebook.android.FacebookError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.MarketPlaceActivity;
import ic.buzzebeeslib.activity.NotificationPostAsyncDialogBoxActivity;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.FBError;
import ic.buzzebeeslib.bean.PostAsyncData;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.image.Utils;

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

public class PostAsyncUtil {
	/**
	 * Destination codes passed to MoveFileAndPhoto. SUCCESS sends the files to the Success folder
	 * and FAIL sends them to the Fail folder. Neither of the two destination branches there
	 * matches QUEUE.
	 */
	private static final int ENUM_POSTASYNC_PROCESS_QUEUE = 0;
	private static final int ENUM_POSTASYNC_PROCESS_SUCCESS = 1;
	private static final int ENUM_POSTASYNC_PROCESS_FAIL = 2;
	private static final String LOGCAT = "buzzebees.postasyn";
	private static int POSTASYNC_PROCESS = 0;

	/**
	 * StartCheckFileTask assigns this once and nothing in this class clears it. Later calls
	 * therefore find it set and do not start a second polling task.
	 */
	private static CheckFileTask gCheckFileTask;

	/**
	 * Built by StartCheckFileTask on the thread that first calls it. Every listener except
	 * PostCommentListener's error-body branch posts its result handling here, so the notification
	 * changes, file moves and PostEvents calls run on that thread's Looper rather than on the
	 * network callback thread.
	 */
	static Handler gHandler = null;

	public static final boolean gIS_SHOW_NOTIFICATION_SUCCESS = false;

	public static final boolean gIS_SHOW_MESSAGE_FAIL_SIMPLE = false;
	/**
	 * Filled from R.string.message_post_error_simple only when StartCheckFileTask first creates
	 * the task and the context it gets is not null. It stays an empty string otherwise.
	 */
	private static String gSrtMessageFailSimple = "";

	/**
	 * Becomes true when CheckFileTask starts polling, and the polling loop runs while it stays
	 * true. No code in this class sets it back to false.
	 */
	private static boolean TASK_CHECKFILE_WORKING = false;
	private static boolean TASK_POSTASYNC_WORKING = false;
	/**
	 * เก็บ file ของ มูลลำหรับ post พร้อมไฟล์รูป key คือ path filename
	 */
	public static HashMap MAP_POSTASYN = new HashMap();
	/**
	 * The save methods add the absolute path of each new file here. CheckFileTask replaces both
	 * this queue and MAP_POSTASYN with empty ones when it starts. The poller itself works from the
	 * Queue folder listing, not from this queue.
	 */
	public static Queue<String> QUEUE_POSTASYNC = new LinkedList();

	/**
	 * Set once per process from the clock, truncated to int. The success notification
	 * PendingIntent uses it as the request code.
	 */
	private static int gIntRequestID = (int) System.currentTimeMillis();

	static String TAG = PostAsyncUtil.class.getName();

	public static String LOG_POST_ASYNC = "";
	
	/**
	 * Returns the Queue folder under the app data path, with a trailing slash so callers can
	 * append a bare file name. An exception from LibConst.ANDROID_DATA_PATH gives an empty string,
	 * which CheckFileTask treats as nothing to poll.
	 */
	public static String PATH_QUEUE(Context pAppContext) {
		String DIR_FILE_QUEUE = "";
		try {
			DIR_FILE_QUEUE = LibConst.ANDROID_DATA_PATH(pAppContext) + "/PostAsync/Queue/";
		} catch (Exception e) {
			DIR_FILE_QUEUE = "";
		}
		return DIR_FILE_QUEUE;
	}

	/**
	 * Same scheme as PATH_QUEUE for the Success folder. MoveFileAndPhoto moves a post there once
	 * its listener reports success.
	 */
	public static String PATH_SUCCESS(Context pAppContext) {
		String DIR_FILE_SUCCESS = "";
		try {
			DIR_FILE_SUCCESS = LibConst.ANDROID_DATA_PATH(pAppContext) + "/PostAsync/Success/";
		} catch (Exception e) {
			DIR_FILE_SUCCESS = "";
		}
		return DIR_FILE_SUCCESS;
	}

	/**
	 * Same scheme for the Fail folder. MoveFileAndPhoto moves failed posts there,
	 * saveMessageErrorToFile writes their .txt logs there, and notificationFail builds the
	 * file_fail path it hands to the dialog from it.
	 */
	public static String PATH_FAIL(Context pAppContext) {
		String DIR_FILE_FAIL = "";
		try {
			DIR_FILE_FAIL = LibConst.ANDROID_DATA_PATH(pAppContext) + "/PostAsync/Fail/";
		} catch (Exception e) {
			DIR_FILE_FAIL = "";
		}
		return DIR_FILE_FAIL;
	}

	/**
	 * Writes through LogUtil under the LOGCAT tag, with the text of BBUtil.GetTimeCurrentString
	 * and " - " placed in front of the message.
	 */
	public static void LOGCONSOLE(Context pAppContext, String pStrLog, boolean stamp_date) {
		LogUtil.LogI(LOGCAT, BBUtil.GetTimeCurrentString() + " - " + pStrLog);
	}

	public static ArrayList<QueryStream> GetPostAsyncStream(Context pAppContext) {
		// Builds the pending and failed posts for the stream. Queue files come first with status 1
		// and the posting text, then Fail files with status 2 and their stored log. Photo and .log
		// files, and in Fail the .txt error logs, are skipped, and post_async_id is the absolute
		// path. Order within a folder follows listFiles, which is unspecified. Any exception ends
		// the scan and returns what was collected so far.
		ArrayList<QueryStream> _ListQueryStream = new ArrayList<QueryStream>();
		try {
			String DIR_FILE_QUEUE = PATH_QUEUE(pAppContext);
			File f = new File(DIR_FILE_QUEUE);
			PostAsyncData data;
			if (f.exists()) {
				File[] files = f.listFiles();

				// Posts are found by exclusion: any file not ending in .jpg or .log counts as a
				// post here, so .xml files written by saveParamsToXMLSerializer appear in the
				// stream as well.
				for (File inFile : files) {
					if (inFile.isFile()) {
						if (!inFile.getName().endsWith(".jpg") && !inFile.getName().endsWith(".log")) {
							data = new PostAsyncData(inFile);
							QueryStream q = new QueryStream();
							// Actor id and name are read from the stored login, not from the file,
							// so every entry carries the user logged in now rather than the one
							// who saved it.
							q.actor_id = LibUserLogin.GetFacebookUID(pAppContext);
							q.actor_name = LibUserLogin.GetFacebookName(pAppContext);
							q.description = data.header;
							q.message = data.message;
							q.post_async_id = inFile.getAbsolutePath();
							q.post_async_status = 1; // loading
							// Queued items show the localized posting text instead of anything
							// from the file, since they have not yet reached a listener.
							q.post_async_desc = pAppContext.getString(R.string.facebook_lable_posting_data);
							q.post_async_photo = data.getValue("photo");
							_ListQueryStream.add(q);
						}
					}
				}
			}
			String DIR_FILE_FAIL = PATH_FAIL(pAppContext);
			File fFail = new File(DIR_FILE_FAIL);
			if (fFail.exists()) {
				File[] filesFail = fFail.listFiles();

				for (File inFile : filesFail) {
					if (inFile.isFile()) {
						// The Fail folder also holds the .txt error logs that
						// saveMessageErrorToFile appends to, so those are excluded along with
						// photos and .log files.
						if (!inFile.getName().endsWith(".jpg") && !inFile.getName().endsWith(".log") && !inFile.getName().endsWith(".txt")) {
							data = new PostAsyncData(inFile);
							QueryStream q = new QueryStream();
							q.actor_id = LibUserLogin.GetFacebookUID(pAppContext);
							q.actor_name = LibUserLogin.GetFacebookName(pAppContext);
							q.description = data.header;
							q.message = data.message;
							q.post_async_id = inFile.getAbsolutePath();
							q.post_async_status = 2; // error
							q.post_async_desc = "Error:" + data.log;
							q.post_async_photo = data.getValue("photo");
							_ListQueryStream.add(q);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGCONSOLE(pAppContext, "(Exception|GetPostAsyncStream):" + e.getMessage(), true);
		}
		return _ListQueryStream;
	}

	/**
	 * Copies in 1024-byte chunks and overwrites destFile. A read or write IOException returns
	 * false from the catch, and the finally block's assignment does not change that already chosen
	 * value. Otherwise the result is true when both streams close without throwing, and false if a
	 * close throws.
	 */
	private static boolean copyFile(File sourceFile, File destFile) {
		boolean Is_copyFile = false;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(sourceFile));
			out = new BufferedOutputStream(new FileOutputStream(destFile, false));
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				Is_copyFile = true;
			} catch (IOException e) {
			}

		}
		return Is_copyFile;
	}

	/**
	 * Copies and then deletes the source. The result is true only when both the copy and the
	 * delete succeed. If the delete fails the copy stays at destFile and false is returned, which
	 * MoveFileAndPhoto answers by deleting the source.
	 */
	private static boolean moveFile(File sourceFile, File destFile) {
		boolean Is_moveFile = false;
		if (copyFile(sourceFile, destFile)) {
			Is_moveFile = sourceFile.delete();
		}
		return Is_moveFile;
	}

	/**
	 * True only when Environment reports the external storage state as MEDIA_MOUNTED. Every other
	 * state gives false.
	 */
	private static boolean isSDMounted() {
		boolean Is_isSDMounted = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			Is_isSDMounted = true;
		}
		return Is_isSDMounted;
	}

	// --------------------------------------------------------- Start
	// MoveFileAndPhoto -------------------

	static void MoveFileAndPhoto(Context pAppContext, String pFilepath, int pPostAsyncProcess) {
		// Moves a finished queue file out of the Queue folder into the folder picked by
		// pPostAsyncProcess, creating that folder first. The photo is looked up as pFilepath plus
		// "_photo.jpg" and keeps the same suffix at the destination. Any exception is logged and
		// not passed on.
		try {
			boolean IsMoveFile = false;
			File fileSource;
			File fileSourcePicture;
			File fileDest = null;
			File fileDestPicture = null;

			fileSource = new File(pFilepath);
			fileSourcePicture = new File(pFilepath + "_photo.jpg");

			// The destination keeps the source's file name, and copyFile opens it without append.
			// An older file of the same name in Success or Fail is therefore replaced.
			if (pPostAsyncProcess == ENUM_POSTASYNC_PROCESS_FAIL) {
				File decidedFolder = new File(PATH_FAIL(pAppContext));
				if (!decidedFolder.exists())
					decidedFolder.mkdirs();
				fileDest = new File(PATH_FAIL(pAppContext) + fileSource.getName());
				fileDestPicture = new File(PATH_FAIL(pAppContext) + fileSource.getName() + "_photo.jpg");
			} else if (pPostAsyncProcess == ENUM_POSTASYNC_PROCESS_SUCCESS) {
				File decidedFolder = new File(PATH_SUCCESS(pAppContext));
				if (!decidedFolder.exists())
					decidedFolder.mkdirs();
				fileDest = new File(PATH_SUCCESS(pAppContext) + fileSource.getName());
				fileDestPicture = new File(PATH_SUCCESS(pAppContext) + fileSource.getName() + "_photo.jpg");
			}

			// If the source is already gone, IsMoveFile stays false. Nothing below then moves or
			// deletes anything, and the MAP_POSTASYN entry is kept.
			if (fileSource.exists()) {
				IsMoveFile = moveFile(fileSource, fileDest);
				if (IsMoveFile) {
					LOGCONSOLE(pAppContext, "SUCCESS moveFile:" + fileSource + " -> " + fileDest, true);
				} else {
					LOGCONSOLE(pAppContext, "FAIL moveFile:" + fileSource + " -> " + fileDest, true);
				}
			}
			// The photo follows only when the data file moved. A data file that cannot be moved is
			// deleted with its photo, so the wait loop in posting still returns. The success
			// listeners delete the photo beforehand, so on that path only the data file moves.
			if (!IsMoveFile && fileSource.exists()) {
				fileSource.delete();
				fileSourcePicture.delete();
			}
			if (IsMoveFile && fileSourcePicture.exists()) {
				moveFile(fileSourcePicture, fileDestPicture);
				LOGCONSOLE(pAppContext, "moveFile:" + fileSourcePicture + " -> " + fileDestPicture, true);
			}
			// The map entry is removed only after a successful move. A data file that had to be
			// deleted instead keeps its entry in MAP_POSTASYN.
			if (IsMoveFile) {
				try {
					MAP_POSTASYN.remove(pFilepath);
					LOGCONSOLE(pAppContext, ("MAP_POSTASYN.remove:" + pFilepath), true);
				} catch (Exception e) {
					LOGCONSOLE(pAppContext, "(Exception)MAP_POSTASYN.remove:[" + pFilepath + "]:" + e.getMessage(), true);
				}
			}

		} catch (Exception e) {
			LOGCONSOLE(pAppContext, "(Exception|DeleteFileAndPhoto|1" + e.getMessage(), true);
		}
	}

	// --------------------------------------------------------- Start Delete
	// File ------------------------------------------------------
	static void DeleteFile(Context pAppContext, String pFilepath) {
		// Deletes one path if it exists and ignores the result of delete. The listeners call it
		// for the photo before moving the data file, and AsyncHttpResponseListener.onFailure calls
		// it for both files when it discards a post.
		try {
			LOGCONSOLE(pAppContext, "DeleteFile:" + pFilepath, true);
			File sourceFile = new File(pFilepath);
			if (sourceFile.exists()) {
				sourceFile.delete();
			}
		} catch (Exception e) {
			LOGCONSOLE(pAppContext, "DeleteFile:error:" + e.getMessage(), true);
		}
	}

	// ---------------------------------------------------------- END Delete
	// File -----------------------------------------------------

	/**
	 * สร้าง file ที่เก็บตัว mapping params
	 * 
	 * 
	 * @param pAppContext
	 *            = context
	 * @param url
	 *            = url ในการยิง post
	 * @param type
	 *            = "Bundle" หรือ "RequestParams"
	 * @param pageHeader
	 *            = หัวเรื่องของ post
	 * @param filepath
	 * @param message
	 *            = ข้อความใน post
	 * @param pagemode
	 *            = page mode ของ post
	 * @param params
	 *            = ชุดของ params ที่ทำ mapping ไว้
	 */
	public static void saveParamsToFile(Context pAppContext, String url, String type, String pageHeader, String filepath, String message, int pagemode, Bundle params) {
		// Each field becomes one record, key=value followed by "@@@@" and CRLF. posting strips the
		// marker and splits on the first "=". The {type} record is written first, and posting
		// needs it first to know which parameter set to build. The FileWriter appends, so reusing
		// an existing filepath adds a second run of records to that file.
		try {
			LogUtil.LogI("PostAsyncUtil", "filepath " + filepath);
			LogUtil.LogI("PostAsyncUtil", "message " + message);
			// Only the Queue folder is created here. filepath must name a file inside it, because
			// CheckFileTask lists only that folder.
			File decidedFolder = new File(PATH_QUEUE(pAppContext));
			if (!decidedFolder.exists())
				decidedFolder.mkdirs();
			File gpxfile = new File(filepath);
			FileWriter writer = new FileWriter(gpxfile, true);
			writer.append("{type}=" + type + "@@@@\r\n");
			writer.append("{url}=" + url + "@@@@\r\n");
			writer.append("{header}=" + pageHeader + "@@@@\r\n");
			writer.append("{message}=" + message + "@@@@\r\n");
			// pagemode is written as a plain integer. posting reads it back with
			// BBUtil.CTypeInteger to choose the sending route.
			writer.append("{pagemode}=" + pagemode + "@@@@\r\n");
			// Only keys that are neither null nor empty are written. Values are read with
			// Bundle.getString, so entries of other types come back as null and are written as the
			// text null. A value that spans lines still parses, because posting joins lines until
			// it meets "@@@@".
			if (params != null) {
				Iterator<String> keys = params.keySet().iterator();
				String key;
				String value;
				while (keys.hasNext()) {
					key = keys.next();
					value = params.getString(key);
					if (key != null && !key.equals("")) {
						writer.append(key + "=" + value + "@@@@" + "\r\n");
						LogUtil.LogI("VAT_saveParamsToFile", "key : = " + key + " value := " + value);
					}
				}
			}
			writer.flush();
			writer.close();
			// keep in map of async upload process
			MAP_POSTASYN.put(gpxfile.getAbsolutePath(), gpxfile.getAbsolutePath());
			// Map and queue entries use the absolute path, the same form CheckFileTask passes to
			// posting. MoveFileAndPhoto can then remove the entry with the path it is given.
			LOGCONSOLE(pAppContext, ("save-put:" + gpxfile.getName()), true);

			// keep in queue
			QUEUE_POSTASYNC.add(gpxfile.getAbsolutePath());
			LOGCONSOLE(pAppContext, ("save-enq:" + gpxfile.getName()), true);

		} catch (Exception e) {
			// Failures here are only logged and the caller is not told. saveParamsToXMLSerializer,
			// in contrast, rethrows.
			LOGCONSOLE(pAppContext, "(Exception|saveParamsToFile):" + e.getMessage(), true);
		}
	}

	/**
	 * Stores the same fields as saveParamsToFile, but as an XML document in filepath plus ".xml".
	 * Each param becomes an element named after its key, and the path is then registered in the
	 * map and queue. Unlike the text form it replaces any existing file, creates no folder, and
	 * rethrows every failure after logging it.
	 */
	public static void saveParamsToXMLSerializer(Context pAppContext, String url, String type, String pageHeader, String filepath, String message, int pagemode,
			Bundle params) throws Exception {
		try {
			// The ".xml" suffix means the registered path differs from filepath itself.
			// MoveFileAndPhoto and the photo lookup then work from the suffixed name.
			File gpxfile = new File((filepath + ".xml"));

			XmlSerializer xmlSerializer = Xml.newSerializer();

			StringWriter writer = new StringWriter();

			xmlSerializer.setOutput(writer);
			// start DOCUMENT
			xmlSerializer.startDocument("UTF-8", true);
			// open tag: <post>
			xmlSerializer.startTag("", "post");

			// type of post
			xmlSerializer.startTag("", "type");
			xmlSerializer.text(type);
			xmlSerializer.endTag("", "type");
			// url of post
			xmlSerializer.startTag("", "url");
			xmlSerializer.text(url);
			xmlSerializer.endTag("", "url");
			// current value in pageheader
			xmlSerializer.startTag("", "header");
			xmlSerializer.text(pageHeader);
			xmlSerializer.endTag("", "header");
			// current message in post
			xmlSerializer.startTag("", "message");
			xmlSerializer.text(message);
			xmlSerializer.endTag("", "message");
			// pagemode of post
			xmlSerializer.startTag("", "pagemode");
			// pagemode is boxed and converted to text with BBUtil.CtypeString, because the
			// serializer's text method takes a String.
			xmlSerializer.text(BBUtil.CtypeString(Integer.valueOf(pagemode)));
			xmlSerializer.endTag("", "pagemode");
			// opening tag for mapping params
			if (params != null) {
				xmlSerializer.startTag("", "params");
				Iterator<String> keys = params.keySet().iterator();
				String key;
				String value;
				while (keys.hasNext()) {
					key = keys.next();
					value = params.getString(key);
					if (key != null && !key.equals("")) {

						xmlSerializer.startTag("", key);

						xmlSerializer.text(value);

						xmlSerializer.endTag("", key);
					}
				}
				// closer tag:</params>
				xmlSerializer.endTag("", "params");
			}
			// closer tag:</post>
			xmlSerializer.endTag("", "post");

			xmlSerializer.endDocument();

			LogUtil.LogI("VAT_POST", "writer.toString() " + writer.toString());

			// The whole document is built in a StringWriter first and written to the file in one
			// call. A serializer failure therefore leaves no partial file behind.
			FileWriter fw = new FileWriter(gpxfile);
			fw.write(writer.toString());

			fw.flush();
			fw.close();
			// keep in map of async upload process
			MAP_POSTASYN.put(gpxfile.getAbsolutePath(), gpxfile.getAbsolutePath());
			LOGCONSOLE(pAppContext, ("save-put:" + gpxfile.getName()), true);

			// keep in queue
			QUEUE_POSTASYNC.add(gpxfile.getAbsolutePath());
			LOGCONSOLE(pAppContext, ("save-enq:" + gpxfile.getName()), true);

		} catch (Exception e) {
			LOGCONSOLE(pAppContext, "(Exception|saveParamsToFile):" + e.getMessage(), true);
			throw e;
		}
	}

	/**
	 * Appends the error text to the post's file name plus ".txt" in the Fail folder. Repeated
	 * failures for the same name build up in one log. The folder is not created here; the
	 * listeners call this after MoveFileAndPhoto, which has already created it on the fail path.
	 */
	public static void saveMessageErrorToFile(Context pAppContext, String filepath, String messageError) {
		LOGCONSOLE(pAppContext, ("saveMessageErrorToFile:filepath=" + filepath + ",messageError=" + messageError), true);
		try {
			File fileSource = new File(filepath);
			// file message error
			File fileDestLog = new File(PATH_FAIL(pAppContext) + fileSource.getName() + ".txt");
			FileWriter writer = new FileWriter(fileDestLog, true);
			writer.append(messageError);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			LOGCONSOLE(pAppContext, ("saveMessageErrorToFile:Exception:" + e.getMessage()), true);
		}
	}

	/**
	 * Reads only the first line. It returns "Bundle" or "RequestParams" when that line equals
	 * "{type}=" followed by exactly that word. Any other first line, an empty file or an
	 * IOException gives an empty string.
	 */
	public static String getFileType(Context pAppContext, String filepath) {
		File file = new File(filepath);
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			try {
				line = br.readLine();
			} finally {
				br.close();
			}
			if (line != null) {
				if (line.equals("{type}=Bundle")) {
					return "Bundle";
				} else if (line.equals("{type}=RequestParams")) {
					return "RequestParams";
				}
			}
		} catch (IOException e) {
			LOGCONSOLE(pAppContext, "(IOException|getFileType):" + e.getMessage(), true);
		}
		return "";
	}

	public static Bundle convertFileToBundle(Context pAppContext, String pStrText, String pFilepath) {
		// Turns one "key=value" line into a single-entry Bundle. The line must contain "=", and
		// only the first "=" splits, so the value may itself contain "=". For
		// picture, an http value stays a URL. Otherwise the image comes from the "_photo.jpg"
		// beside pFilepath, re-encoded as JPEG at quality 100, or else from the value as an image
		// URI.
		Bundle params = new Bundle();
		String[] separated = pStrText.split("=", 2);
		if (separated[0].trim().equals("picture")) {
			if (separated[1].trim().startsWith("http")) {
				params.putString(separated[0].trim(), separated[1].trim());

			} else {
				File file_picture = new File(pFilepath + "_photo.jpg");
				if (file_picture.exists()) {
					byte[] data = null;
					try {
						Bitmap myBitmap = BitmapFactory.decodeFile(file_picture.getAbsolutePath());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						data = baos.toByteArray();
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "(Exception|convertFileToBundle|1):" + e.toString(), true);
					}
					// If decoding or compressing throws, data stays null and a null byte array is
					// still stored under picture.
					params.putByteArray("picture", data);
				} else {
					// file in queue has only url
					Uri selectedImage = Uri.parse(separated[1].trim());
					try {
						params.putByteArray("picture", Utils.scaleImage(pAppContext, selectedImage));
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "(Exception|convertFileToBundle|2):" + e.toString(), true);
					}
				}
			}
		} else {
			params.putString(separated[0].trim(), separated[1].trim());
		}
		return params;
	}

	/**
	 * Parses the same way as convertFileToBundle, but a local image is sent as a stream under the
	 * key source rather than picture. An http value keeps the key picture and stays a URL string.
	 */
	public static RequestParams convertFileToRequestParams(Context pAppContext, String pStrText, String pFilepath) {
		RequestParams params = new RequestParams();
		String[] separated = pStrText.split("=", 2);
		if (separated[0].trim().equals("picture")) {
			if (separated[1].trim().startsWith("http")) {
				params.put(separated[0].trim(), separated[1].trim());
			} else {
				File file_picture = new File(pFilepath + "_photo.jpg");
				if (file_picture.exists()) {
					byte[] data = null;
					try {
						Bitmap myBitmap = BitmapFactory.decodeFile(file_picture.getAbsolutePath());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						data = baos.toByteArray();
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "(Exception|convertFileToRequestParams|1):" + e.toString(), true);
					}
					params.put("source", new ByteArrayInputStream(data));
				} else {
					// file in queue has only url
					Uri selectedImage = Uri.parse(separated[1].trim());
					try {
						// A failure in scaleImage is logged and source is left unset, so the
						// params carry no image at all.
						byte[] data = Utils.scaleImage(pAppContext, selectedImage);
						params.put("source", new ByteArrayInputStream(data));
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "(Exception|convertFileToRequestParams|2):" + e.toString(), true);
					}
				}
			}
		} else {
			params.put(separated[0].trim(), separated[1].trim());
		}
		return params;

	}

	/**
	 * Creates gHandler on the first call, then starts at most one CheckFileTask per process. Later
	 * calls return without doing anything once the task exists.
	 */
	public static void StartCheckFileTask(Context pAppContext) {
		// Handler
		if (gHandler == null) {
			// A Handler made with no arguments binds to the calling thread's Looper. The first
			// call must therefore come from a thread that has one, and that thread then runs the
			// listeners' work.
			gHandler = new Handler();
		}

		if (gCheckFileTask == null) {
			if (pAppContext != null)
				gSrtMessageFailSimple = pAppContext.getString(R.string.message_post_error_simple);

			gCheckFileTask = new CheckFileTask(pAppContext);

			// From API 11 plain execute runs tasks one at a time on a shared serial executor,
			// which this endless polling loop would hold. The thread pool executor is therefore
			// asked for by name.
			if (Build.VERSION.SDK_INT >= 11) {
				gCheckFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				gCheckFileTask.execute();
			}
		}

	}

	/**
	 * Reads the file into one String with a single read into a char array sized to the file's byte
	 * length. When that length exceeds Integer.MAX_VALUE it prints a message and returns null. An
	 * IOException during the read is printed and also leaves the result null.
	 */
	private static final String grabAsSingleString(File fileToUse) throws FileNotFoundException {
		BufferedReader theReader = null;
		String returnString = null;
		try {
			theReader = new BufferedReader(new FileReader(fileToUse));
			if (fileToUse.length() > Integer.MAX_VALUE) {
				System.out.println("The file is larger than int max = 2147483647");
			} else {
				char[] charArray = new char[(int) fileToUse.length()];
				theReader.read(charArray, 0, (int) fileToUse.length());
				returnString = new String(charArray);
			}
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				theReader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return returnString;
	}

	/**
	 * Sends one queued file and returns only once that file has left the Queue folder. It first
	 * folds the records into header fields and a parameter set, then shows an ongoing notification
	 * and fires PostEvents.onPostBegin. It dispatches by page mode and finally waits for a
	 * listener to move or delete the file. CheckFileTask calls it inside its loop, so this wait
	 * keeps posts strictly one after another.
	 */
	private static void posting(Context pAppContext, String filepath) {
		LOGCONSOLE(pAppContext, "posting:" + filepath, true);
		String StrPageHeaderPost = "";
		String StrMessage = "";
		int IntPAGE_MODE = 0;
		int IntNotification_posting_number = 0;
		NotificationManager notificationManager = null;
		String strType = "";
		String strURL = "";
		Bitmap myBitmap = null;
		File file = new File(filepath);
		String strSumLine = "";
		Bundle paramsBundle = new Bundle();
		RequestParams paramsRequestParams = new RequestParams();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// Each line is added after a newline, so even the first record of the file starts
				// with "\n". The trim on the key removes that before any comparison.
				strSumLine = strSumLine + "\n" + strLine;
				LogUtil.LogI("VAT_POST_VAT", "strLine " + strLine);
				LogUtil.LogI("VAT_POST_VAT", "strSumLine " + strSumLine);
				// a value may span several lines, "@@@@" marks its end
				if (strSumLine.indexOf("@@@@") != -1) {
					// Example: the lines "{message}=a=b" and "c@@@@" join to "\n{message}=a=b\nc"
					// once the marker is removed. Splitting on the first "=" gives the key
					// "{message}" and the value "a=b\nc".
					strSumLine = strSumLine.replace("@@@@", "");
					String[] separated = strSumLine.split("=", 2);
					LogUtil.LogI("VAT_POST_VAT", "separated[0].trim() " + separated[0].trim());
					LogUtil.LogI("VAT_POST_VAT", "separated[1].trim() " + separated[1].trim());
					strSumLine = "";
					try {
						// Each record is tested against every header key in turn and is then
						// offered to the parameter builders below. Records read before {type} are
						// skipped by both builders, because strType is still empty at that point.
						if (separated[0].trim().equals("{type}")) {
							strType = separated[1].trim();
						}
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "error:not found {type}:" + separated[0], true);
					}
					try {
						if (separated[0].trim().equals("{url}")) {
							strURL = separated[1].trim();
						}
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "error:not found {url}:" + separated[0], true);
					}
					try {
						if (separated[0].trim().equals("{header}")) {
							StrPageHeaderPost = separated[1].trim();
						}
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "error:not found {header}:" + separated[0], true);
					}
					try {
						if (separated[0].trim().equals("{message}")) {
							// Unlike the other header values, the message is taken without trim.
							// Leading and trailing spaces and inner line breaks from a multi-line
							// message all stay.
							StrMessage = separated[1];
							LogUtil.LogI("VAT_POST", "StrMessage " + StrMessage);
						}
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "error:not found {message}:" + separated[0], true);
					}
					try {
						// An empty pagemode leaves IntPAGE_MODE at 0, and that sends the post down
						// the branch that fails it without a request.
						if (separated[0].trim().equals("{pagemode}") && !separated[1].trim().equals("")) {
							IntPAGE_MODE = BBUtil.CTypeInteger(separated[1].trim());
						}
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "error:not found {pagemode}:" + separated[0], true);
					}
					try {
						if (strType.equals("Bundle")) {
							// A picture or photo record is never sent as text. It becomes JPEG
							// bytes under its own key, taken from the photo saved beside the queue
							// file ("case:camera"). When no such file exists, the bytes are scaled
							// from the stored URI ("case:browse").
							if (!separated[0].trim().equals("picture") && !separated[0].trim().equals("photo")) {
								if (separated.length == 2 && separated[0] != null && separated[1] != null
										&& !separated[0].trim().equals("") && !separated[1].trim().equals("")) {
									paramsBundle.putString(separated[0].trim(), separated[1].trim());
									LOGCONSOLE(pAppContext, "paramsBundle.putString:" + separated[0].trim() + "," + separated[1].trim(), true);
								}
							} else {
								File file_picture = new File(file + "_photo.jpg");
								LOGCONSOLE(pAppContext, separated[0] + "=" + file_picture.getAbsolutePath(), true);
								if (file_picture.exists()) {
									LOGCONSOLE(pAppContext, "case:camera", true);
									byte[] data = null;
									try {
										// myBitmap is kept after the loop and becomes the
										// notification thumbnail, so the last image record read
										// decides what the notification shows.
										myBitmap = BitmapFactory.decodeFile(file_picture.getAbsolutePath());
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
										data = baos.toByteArray();
									} catch (Exception e) {
										LOGCONSOLE(pAppContext, "error-1:" + e.getMessage(), true);
									}
									paramsBundle.putByteArray(separated[0].trim(), data);
									LOGCONSOLE(pAppContext, "paramsBundle.putByteArray:[" + data.length + "]", true);
								} else {
									LOGCONSOLE(pAppContext, "case:browse", true);
									if (separated.length == 2 && separated[1] != null && !separated[1].trim().equals("")) {
										Uri selectedImage = Uri.parse(separated[1].trim());
										try {
											byte[] data = Utils.scaleImage(pAppContext, selectedImage);
											myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
											paramsBundle.putByteArray(separated[0].trim(), data);
											LOGCONSOLE(pAppContext, "paramsBundle.putByteArray:[" + data.length + "]", true);
										} catch (Exception e) {
											LOGCONSOLE(pAppContext, "error-2:" + e.getMessage(), true);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "error-3:" + e.getMessage(), true);
					}
					try {
						if (strType.equals("RequestParams")) {
							// For RequestParams only the source record needs special handling. It
							// reads the saved photo into a stream, and if there is no photo file,
							// source is left out entirely. The continue skips the generic put, so
							// the stored value is never sent as text.
							if (separated[0].trim().equals("source")) {
								File file_picture = new File(file + "_photo.jpg");
								if (file_picture.exists()) {
									byte[] data = null;
									try {
										myBitmap = BitmapFactory.decodeFile(file_picture.getAbsolutePath());
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
										data = baos.toByteArray();
									} catch (Exception e) {
										LOGCONSOLE(pAppContext, "error-4:" + e.getMessage(), true);
									}
									paramsRequestParams.put("source", new ByteArrayInputStream(data));
									LOGCONSOLE(pAppContext, "paramsRequestParams.put:source[" + data.length + "]", true);
								}
								continue;
							}
							// As in the Bundle branch, records with a blank key or value are
							// dropped, so a field saved as empty text is not sent.
							if (separated.length == 2 && separated[0] != null && separated[1] != null
									&& !separated[0].trim().equals("") && !separated[1].trim().equals("")) {
								LogUtil.LogI("VAT_POST", "separated[0].trim() " + separated[0].trim() + " separated[1].trim() " + separated[1].trim());
								paramsRequestParams.put(separated[0].trim(), separated[1].trim());
								LOGCONSOLE(pAppContext, "paramsRequestParams.put:" + separated[0].trim() + "," + separated[1].trim(), true);
							}
						}
					} catch (Exception e) {
						LOGCONSOLE(pAppContext, "error-5:" + e.getMessage(), true);
					}
				}
			}
			br.close();
		} catch (IOException e) {
			LOGCONSOLE(pAppContext, "error-6:" + e.getMessage(), true);
		}

		// ongoing notification while posting
		try {
			int icon = R.drawable.bz_icon_noti;
			// The notification is built with the Notification constructor, not
			// Notification.Builder. FLAG_ONGOING_EVENT keeps the user from dismissing it, so it
			// stays until a listener or notificationFail cancels it by number.
			Notification notificationOngoing = new Notification(icon, pAppContext.getString(R.string.app_name) + ":" + StrMessage, System.currentTimeMillis());
			notificationOngoing.flags |= Notification.FLAG_ONGOING_EVENT;
			LOGCONSOLE(pAppContext, "create Notification:FLAG_ONGOING_EVENT", true);
			LOGCONSOLE(pAppContext, "file:" + file.getName(), true);
			// the file name holds the notification number after a 4-character prefix
			IntNotification_posting_number = Integer.valueOf(file.getName().substring(4, file.getName().length()));
			LOGCONSOLE(pAppContext, "set Notification number:" + IntNotification_posting_number, true);
			// The custom layout shows the decoded image when one was read, and otherwise hides the
			// thumbnail view. The title is the header and the message joined by a colon.
			notificationOngoing.contentView = new RemoteViews(pAppContext.getPackageName(), R.layout.bz_post_async_notification);
			if (myBitmap != null) {
				notificationOngoing.contentView.setViewVisibility(R.idPostAsyncNotification.imgThumb, View.VISIBLE);
				notificationOngoing.contentView.setImageViewBitmap(R.idPostAsyncNotification.imgThumb, myBitmap);
				LOGCONSOLE(pAppContext, "set Notification image:" + myBitmap.getWidth() + "x" + myBitmap.getHeight(), true);
			} else {
				notificationOngoing.contentView.setViewVisibility(R.idPostAsyncNotification.imgThumb, View.GONE);
			}
			String title = StrPageHeaderPost + ":" + StrMessage;
			notificationOngoing.contentView.setTextViewText(R.idPostAsyncNotification.tvTitle, title);
			LOGCONSOLE(pAppContext, "set Notification title:" + title, true);
			notificationOngoing.contentView.setImageViewBitmap(R.idPostAsyncNotification.imgBuzzeBees,
					BitmapFactory.decodeResource(pAppContext.getResources(), icon));
			LOGCONSOLE(pAppContext, "set notificationOngoing.contentView.setImageViewBitmap", true);
			// This manager and the notification number are passed to whichever listener is built
			// below, so it can cancel the ongoing notification when the result arrives.
			notificationManager = (NotificationManager) pAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
			LOGCONSOLE(pAppContext, "IntNotification_posting_number=" + IntNotification_posting_number, true);
			try {
				notificationManager.notify(IntNotification_posting_number, notificationOngoing);
				LOGCONSOLE(pAppContext, "notify Notification number:" + IntNotification_posting_number, true);
			} catch (Exception e) {
				LOGCONSOLE(pAppContext, "error:notificationManager.notify(IntNotification_posting_number, notificationOngoing);", true);
			}
		} catch (Exception e) {
			LOGCONSOLE(pAppContext, "error-7:" + e.getMessage() + e.getStackTrace().toString(), true);
		}

		PostEvents.onPostBegin();
		LOGCONSOLE(pAppContext, "LibEnum.ENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW:" + IntPAGE_MODE, true);
		// Page modes 23 and 24 go to the HTTP endpoint with RequestParams. Modes 21, 22, 25 and 28
		// are Graph posts finished by StatusPostListener, and 27 is a comment finished by
		// PostCommentListener. Any other mode sends no request and goes to Fail. onPostBegin has
		// already fired for every mode.
		if (IntPAGE_MODE == 24 || IntPAGE_MODE == 23) {
			AsyncHttpClient myClient = new AsyncHttpClient();
			// A new client is made for each post. setTimeout is in milliseconds, so this allows
			// two minutes.
			myClient.setTimeout(120000);
			myClient.post(strURL, paramsRequestParams, new AsyncHttpResponseListener(pAppContext, StrPageHeaderPost, StrMessage, IntPAGE_MODE,
					IntNotification_posting_number, notificationManager, filepath));
			LOGCONSOLE(pAppContext, "myClient.post:" + strURL, true);
		} else if (IntPAGE_MODE == 21 || IntPAGE_MODE == 22 || IntPAGE_MODE == 25 || IntPAGE_MODE == 28) {
			// The token of an open Facebook SDK session is preferred. Without one, the token
			// stored at login is sent instead.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				paramsBundle.putString("access_token", session.getAccessToken());
			} else {
				paramsBundle.putString("access_token", LibUserLogin.GetTokenFacebook(pAppContext));
			}
			// mAsyncRunner.request sends the Graph call off this thread with strURL, the url
			// stored in the file, and reports back through the listener's callbacks while posting
			// sits in its wait loop.
			FacebookUtility.mAsyncRunner.request(strURL, paramsBundle, "POST", new StatusPostListener(pAppContext, StrPageHeaderPost, StrMessage, IntPAGE_MODE,
					IntNotification_posting_number, notificationManager, filepath), null);
		} else if (IntPAGE_MODE == 27) {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				paramsBundle.putString("access_token", session.getAccessToken());
			} else {
				paramsBundle.putString("access_token", LibUserLogin.GetTokenFacebook(pAppContext));
			}
			FacebookUtility.mAsyncRunner.request(strURL, paramsBundle, "POST", new PostCommentListener(pAppContext, StrPageHeaderPost, StrMessage, IntPAGE_MODE,
					IntNotification_posting_number, notificationManager, filepath), null);
		} else {
			try {
				notificationFail(pAppContext, StrPageHeaderPost, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
			} catch (Exception e) {
				LOGCONSOLE(pAppContext, "error-8:" + e.getMessage(), true);
			}
			// No request is sent on this branch, so the fail notification and the move to Fail
			// happen right here and the wait below ends at once.
			MoveFileAndPhoto(pAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
		}

		// wait until a listener has moved or deleted the queued file
		while (file.exists()) {
			try {
				// Every listener path must move or delete the file. Otherwise this loop keeps
				// sleeping one second at a time and no later file in the folder is sent.
				Thread.sleep(1000);
			} catch (Exception e) {
				LOGCONSOLE(pAppContext, "error-7:" + e.getMessage(), true);
			}
		}
	}

	/**
	 * Background poller. It lists the Queue folder, posts each file not ending in .jpg in the
	 * order listFiles returns, then sleeps and lists again. Because posting blocks, a pass takes
	 * as long as all the posts in it.
	 */
	private static class CheckFileTask extends AsyncTask<String, Integer, String> {
		Context gAppContext;

		public CheckFileTask(Context pAppContext) {
			gAppContext = pAppContext;
			LogUtil.LogI(LOGCAT, "CheckFileTask.CheckFileTask");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.LogI(LOGCAT, "CheckFileTask.onPreExecute");
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty path means the data path could not be read. The task then ends at once and
			// leaves the shared map and queue as they are.
			String pathQueue = PATH_QUEUE(gAppContext);
			if (pathQueue == null || pathQueue.equals("")) {
				return "All Done!";
			}
			File f = new File(pathQueue);
			// Both shared collections are replaced with empty ones at start, dropping anything
			// saved earlier in this process. Files already in the folder are still found by the
			// listing.
			MAP_POSTASYN = new HashMap();
			QUEUE_POSTASYNC = new LinkedList();

			File[] files;
			TASK_CHECKFILE_WORKING = true;
			LogUtil.LogI(LOGCAT, "CheckFileTask.doInBackground:started");
			while (TASK_CHECKFILE_WORKING) {
				try {
					LOGCONSOLE(gAppContext, "#", false);
					files = f.listFiles();
					// listFiles returns null while the Queue folder does not exist yet. This check
					// keeps polling alive until a save creates the folder.
					if ((files != null) && (files.length > 0)) {
						for (File aFile : files) {
							// An exception for one file is logged and the loop goes on to the next
							// file in the same listing.
							try {
								if (aFile.isFile()) {
									if (!aFile.getName().endsWith(".jpg")) {
										posting(gAppContext, aFile.getAbsolutePath());
									}
								}
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, "error:" + e.getMessage(), true);
							}
						} // end files
					} // end if

				} catch (Exception e) {
				}

				try {
					// There is a five-second pause after every pass. With nothing queued, each new
					// post waits up to that long before it is picked up.
					Thread.sleep(5 * 1000);
				} catch (Exception e) {
				}
			}
			return "All Done!";
		}

		@SuppressWarnings("unused")
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			super.cancel(true);
		}

	}

	/**
	 * Handles the Graph response for page mode 27. FBError judges the response text. On success,
	 * parsing and cleanup are posted to gHandler. An error body is handled right away on the
	 * callback thread and writes no .txt log.
	 */
	public static class PostCommentListener extends BaseRequestListener {
		Context gAppContext;
		String StrPageHeader = "", StrMessage = "", filepath = "";
		int IntPAGE_MODE, IntNotification_posting_number;
		NotificationManager notificationManager;

		public PostCommentListener(Context pAppContext, String pStrPageHeader, String pStrMessage, int pIntPAGE_MODE, int pIntNotification_posting_number, NotificationManager pNotificationManager,
				String pfilepath) {
			gAppContext = pAppContext;
			StrPageHeader = pStrPageHeader;
			StrMessage = pStrMessage;
			IntPAGE_MODE = pIntPAGE_MODE;
			IntNotification_posting_number = pIntNotification_posting_number;
			notificationManager = pNotificationManager;
			filepath = pfilepath;
		}

		@Override
		public void onComplete(final String response, Object state) {
			LOGCONSOLE(gAppContext, ("PostCommentListener:response:" + response), true);
			LOGCONSOLE(gAppContext, ("finish:" + filepath), true);
			FBError fbError = new FBError(response);
			if (!fbError.is_error) {
				gHandler.post(new Runnable() {
					public void run() {
						String id = "";
						int points = 0;
						ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
						// Each part of the response is parsed in its own try. A missing points or
						// badges entry leaves 0 or an empty list, and a body that is not a JSON
						// object still reports success with an empty id.
						try {
							JSONObject jsonRoot = new JSONObject(response);
							id = JsonUtil.getString(jsonRoot, "id");
							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								points = JsonUtil.getInt(jsonBuzzebees, "points");
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, ("PostCommentListener:point:exception:" + e.getMessage()), true);
							}
							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								JSONArray json_badges = jsonBuzzebees.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {
									badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
								}
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, ("PostCommentListener:badge:exception:" + e.getMessage()), true);
							}
							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								JSONObject new_user_rank = jsonBuzzebees.getJSONObject("new_user_rank");
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, ("PostCommentListener:userrank:exception:" + e.getMessage()), true);
							}
						} catch (Exception e) {
							LOGCONSOLE(gAppContext, ("PostCommentListener:main:exception:" + e.getMessage()), true);
						}
						// cancel notification
						try {
							// This call is guarded because notificationManager is null when
							// posting threw before assigning it.
							notificationManager.cancel(IntNotification_posting_number);
						} catch (Exception e) {
							LOGCONSOLE(gAppContext, ("PostCommentListener:cancel notification:exception:" + e.getMessage()), true);
						}
						// onPostSuccess is raised before the files change. The move into Success
						// is what lets posting's wait loop return and the poller go on.
						PostEvents.onPostSuccess(id, points, badgeAlerts);
						DeleteFile(gAppContext, (filepath + "_photo.jpg"));
						MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_SUCCESS);
					}
				});
			} else {
				// A generic message is used unless the response mentions OAuthException, in which
				// case a permission message is used. The user-facing message is chosen here
				// because the error body itself is not parsed.
				String strError = "Can not comment this post.";
				if (response.contains("OAuthException")) {
					strError = "You don't have permission to comment this post.";
				}
				try {
					// If building the fail notification throws, its message is added to the error
					// text and the move to Fail still happens.
					notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
				} catch (Exception e) {
					strError += "\r\n" + e.getMessage();
				}
				MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
				Log.i(TAG + "_VAT_Error", "6");
				PostEvents.onPostError(strError, null);
			}
		}

		/**
		 * This callback and the three after it follow one pattern on gHandler. They show the fail
		 * notification, move the file to Fail, append the error to its .txt log, and raise
		 * onPostError with that text.
		 */
		public void onFacebookError(final FacebookError e, final Object state) {
			LOGCONSOLE(gAppContext, ("onFacebookError:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						// In this catch block, e is the notification exception, which hides the
						// callback's e. The callback's message is already held in strError.
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "7");
					PostEvents.onPostError(strError, null);
				}
			});
		}

		public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
			LOGCONSOLE(gAppContext, ("onFileNotFoundException:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "8");
					PostEvents.onPostError(strError, null);
				}
			});
		}

		public void onIOException(final IOException e, final Object state) {
			LOGCONSOLE(gAppContext, ("onIOException:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "9");
					PostEvents.onPostError(strError, null);
				}
			});
		}

		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			LOGCONSOLE(gAppContext, ("onMalformedURLException:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "10");
					PostEvents.onPostError(strError, null);
				}
			});
		}
	}

	/**
	 * Handles the Graph responses for page modes 21, 22, 25 and 28. Its structure matches
	 * PostCommentListener, but success also shows a points toast, and an error body keeps
	 * FBError's message except in mode 25.
	 */
	public static class StatusPostListener extends BaseRequestListener {
		Context gAppContext;
		String StrPageHeader = "", StrMessage = "", filepath = "";
		int IntPAGE_MODE, IntNotification_posting_number;
		NotificationManager notificationManager;

		public StatusPostListener(Context pAppContext, String pStrPageHeader, String pStrMessage, int pIntPAGE_MODE, int pIntNotification_posting_number, NotificationManager pNotificationManager,
				String pfilepath) {
			gAppContext = pAppContext;
			StrPageHeader = pStrPageHeader;
			StrMessage = pStrMessage;
			IntPAGE_MODE = pIntPAGE_MODE;
			IntNotification_posting_number = pIntNotification_posting_number;
			notificationManager = pNotificationManager;
			filepath = pfilepath;
		}

		@Override
		public void onComplete(final String response, Object state) {
			Log.i("TAVAT", "1@|onComplete|response " + response);
			Log.i(TAG + "_VAT_Error", "response " + response);
			LOGCONSOLE(gAppContext, ("StatusPostListener:response:" + response), true);
			LOGCONSOLE(gAppContext, ("finish:" + filepath), true);
			FBError fbError = new FBError(response);
			if (!fbError.is_error) {
				gHandler.post(new Runnable() {
					public void run() {
						String id = "";
						int points = 0;
						ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();

						// As in PostCommentListener, a body that is not a JSON object is only
						// logged. Success is still reported with an empty id, zero points and no
						// badges.
						try {
							JSONObject jsonRoot = new JSONObject(response);
							id = JsonUtil.getString(jsonRoot, "id");
							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								points = JsonUtil.getInt(jsonBuzzebees, "points");
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, ("StatusPostListener:point:exception:" + e.getMessage()), true);
							}

							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								JSONArray json_badges = jsonBuzzebees.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {
									badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
								}
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, ("StatusPostListener:badge:exception:" + e.getMessage()), true);
							}

							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								JSONObject new_user_rank = jsonBuzzebees.getJSONObject("new_user_rank");
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, ("StatusPostListener:userrank:exception:" + e.getMessage()), true);
							}
						} catch (Exception e) {
							LOGCONSOLE(gAppContext, ("StatusPostListener:main:exception:" + e.getMessage()), true);
						}

						// cancel notification
						try {
							notificationManager.cancel(IntNotification_posting_number);
						} catch (Exception e) {
							LOGCONSOLE(gAppContext, ("StatusPostListener:cancel notification:exception:" + e.getMessage()), true);
						}
						// show gift alert
						try {
							LOGCONSOLE(gAppContext, ("points:" + points), true);
							if (points > 0) {
								// The gift toast is shown only for a positive point count, with
								// LibConst.M_ACTIVITY as its host. Any exception in this block is
								// swallowed so that success is still reported.
								AnimationPoint.showToastPointsGift(points, "", gHandler, LibConst.M_ACTIVITY);
							}

							if (badgeAlerts.size() > 0) {
								for (int i = 0; i < badgeAlerts.size(); i++) {
								}
							}
						} catch (Exception e) {
						}

						// Push callback to UI
						Log.i(TAG, "#1|badgeAlerts " + badgeAlerts.size());

						PostEvents.onPostSuccess(id, points, badgeAlerts);
						DeleteFile(gAppContext, (filepath + "_photo.jpg"));
						MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_SUCCESS);
					}
				});
			} else {
				// move file with error to the fail folder
				String strError = fbError.message;
				// Mode 25 replaces the response's message with a fixed privacy text. Every other
				// mode passes FBError's message to onPostError unchanged.
				if (IntPAGE_MODE == 25) {
					strError = "The privacy setting for this attachment prevent you from posting it to this Timeline";
				}
				try {
					notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
				} catch (Exception e) {
					strError += "\r\n" + e.getMessage();
				}
				MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
				// Push callback to UI
				Log.i(TAG + "_VAT_Error", "1");
				PostEvents.onPostError(strError, null);
			}
		}

		/**
		 * Like the comment listener's exception callbacks, these run on gHandler and also write
		 * the .txt error log. The error-body branch of onComplete does not write that log.
		 */
		public void onFacebookError(final FacebookError e, final Object state) {
			Log.i("TAVAT", "onFacebookError|FacebookError " + e.toString());
			LOGCONSOLE(gAppContext, ("onFacebookError:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "2");
					PostEvents.onPostError(strError, null);
				}
			});
		}

		public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
			Log.i("TAVAT", "onFileNotFoundException|FileNotFoundException " + e.toString());
			LOGCONSOLE(gAppContext, ("onFileNotFoundException:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "3");
					PostEvents.onPostError(strError, null);
				}
			});
		}

		public void onIOException(final IOException e, final Object state) {
			Log.i("TAVAT", "onIOException|IOException " + e.toString());
			LOGCONSOLE(gAppContext, ("onIOException:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "4");
					PostEvents.onPostError(strError, null);
				}
			});
		}

		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			Log.i("TAVAT", "onMalformedURLException|MalformedURLException " + e.toString());
			LOGCONSOLE(gAppContext, ("onMalformedURLException:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError = e.getMessage();
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
					// Save message error to file-name.extension.txt
					saveMessageErrorToFile(gAppContext, filepath, strError);
					Log.i(TAG + "_VAT_Error", "5");
					PostEvents.onPostError(strError, null);
				}
			});
		}
	}

	/**
	 * Result handler for page modes 23 and 24, which are sent through AsyncHttpClient. onSuccess
	 * always leaves the file in Success. onFailure reads the error object to choose between
	 * keeping the file in Fail and discarding it.
	 */
	public static class AsyncHttpResponseListener extends AsyncHttpResponseHandler {
		Context gAppContext;
		String StrPageHeader = "", StrMessage = "", filepath = "";
		int IntPAGE_MODE, IntNotification_posting_number;
		NotificationManager notificationManager;

		public AsyncHttpResponseListener(Context pAppContext, String pStrPageHeader, String pStrMessage, int pIntPAGE_MODE, int pIntNotification_posting_number,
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

			LOGCONSOLE(gAppContext, ("InviteFriendListener:response:" + response), true);
			LOGCONSOLE(gAppContext, ("finish:" + filepath), true);
			// The handling is posted to gHandler, so it runs on the thread that created it and not
			// on the thread that delivered the response.
			gHandler.post(new Runnable() {
				public void run() {
					try {
						// The RowKey lookup keeps no result. The parsed root object itself is what
						// onPostSuccessReview receives.
						JSONObject jsonRoot = new JSONObject(response);
						JsonUtil.getString(jsonRoot, "RowKey");
						int points = 0;
						ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
						try {
							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								points = JsonUtil.getInt(jsonBuzzebees, "points");
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, "AsyncHttpResponseHandler|onSuccess|error no point :" + e.toString(), true);
							}
							try {
								JSONObject jsonBuzzebees = jsonRoot.getJSONObject("buzzebees");
								JSONArray json_badges = jsonBuzzebees.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {
									badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
								}
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, "AsyncHttpResponseHandler|onSuccess|error no badges :" + e.toString(), true);
							}

							// cancel notification
							try {
								notificationManager.cancel(IntNotification_posting_number);
							} catch (Exception e) {
								LOGCONSOLE(gAppContext, ("StatusPostListener:cancel notification:exception:" + e.getMessage()), true);
							}
							// Push callback to UI
							LogUtil.LogI(TAG, "#4|badgeAlerts " + badgeAlerts.size());

							// The review event gets the whole parsed response rather than an id.
							// After it, the photo is deleted and the data file moves to Success,
							// which ends posting's wait.
							PostEvents.onPostSuccessReview(jsonRoot, points, badgeAlerts);
							DeleteFile(gAppContext, (filepath + "_photo.jpg"));
							MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_SUCCESS);
						} catch (Exception e) {
							LOGCONSOLE(gAppContext, ("AsyncHttpResponseHandler|Exception|1" + e.toString()), true);
							// cancel notification
							notificationManager.cancel(IntNotification_posting_number);
						}
					} catch (Exception e) {
						// Reached when the body is not a JSON object. The file still leaves the
						// queue, but no PostEvents success call is made on this path.
						LOGCONSOLE(gAppContext, ("AsyncHttpResponseHandler|Exception|2" + e.toString()), true);
						// The server took the post, so it leaves the queue as sent.
						notificationManager.cancel(IntNotification_posting_number);
						DeleteFile(gAppContext, (filepath + "_photo.jpg"));
						MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_SUCCESS);
					}
				}
			});
		}

		@Override
		public void onFailure(final Throwable e, final String response) {
			LogUtil.LogI(LOGCAT, "4@|onFailure|response " + response);
			LOGCONSOLE(gAppContext, ("onFailure:" + filepath), true);
			gHandler.post(new Runnable() {
				public void run() {
					String strError;
					String strType = "";
					try {
						// Example: {"error":{"message":"m","type":"t"}} gives strError "m" and
						// strType "t". A body that is not JSON keeps strType empty and uses the
						// Throwable's message.
						JSONObject json = new JSONObject(response);
						JSONObject json_error = json.getJSONObject("error");
						strError = JsonUtil.getString(json_error, "message");
						JsonUtil.getString(json_error, "code");
						strType = JsonUtil.getString(json_error, "type");
					} catch (Exception ex) {
						strError = e.getMessage();
					}
					try {
						notificationFail(gAppContext, StrPageHeader, StrMessage, IntPAGE_MODE, IntNotification_posting_number, notificationManager, filepath);
					} catch (Exception e) {
						strError += "\r\n" + e.getMessage();
					}
					// An error of the type tested here deletes the post and its photo instead of
					// keeping them, so it neither appears in the Fail list nor gets a .txt log.
					// Every other failure goes to Fail with a log.
					if (strType.equals("buzzebees")) {
						DeleteFile(gAppContext, (filepath + "_photo.jpg"));
						DeleteFile(gAppContext, filepath);
					} else {
						MoveFileAndPhoto(gAppContext, filepath, ENUM_POSTASYNC_PROCESS_FAIL);
						// Save message error to file-name.extension.txt
						saveMessageErrorToFile(gAppContext, filepath, strError);
					}
					LogUtil.LogI((TAG + "_VAT_Error"), "15");
					PostEvents.onPostError(strError, null);

				}
			});
		}
	}

	// ----------------------------- START NOTIFICATION FAIL
	// ---------------------
	static void notificationFail(Context pAppContext, String pStrPageHeader, String pStrMessage, int pIntPAGE_MODE, int pIntNotification_posting_number, NotificationManager pNotificationManager,
			String pfilepath) {
		// Replaces the ongoing notification with a failure notice the user can dismiss. Tapping it
		// opens NotificationPostAsyncDialogBoxActivity with the post's path in the Fail folder as
		// file_fail. A null pNotificationManager throws before anything is shown, and every caller
		// wraps this call in a try.
		File file = new File(pfilepath);
		String fileFail = PATH_FAIL(pAppContext) + file.getName();
		pNotificationManager.cancel(pIntNotification_posting_number);
		LOGCONSOLE(pAppContext, "cancel Notification number=" + pIntNotification_posting_number, true);

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) pAppContext.getSystemService(ns);
		// Set the icon, scrolling text and timestamp
		String tickerText = pAppContext.getString(R.string.app_name) + ": fail !";

		int icon = R.drawable.bz_icon_noti;
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notice once it is tapped, unlike the ongoing notice it
		// replaces.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		LOGCONSOLE(pAppContext, "create Notification:" + tickerText, true);

		// Activity launched when clicked
		Intent intent = new Intent(pAppContext, NotificationPostAsyncDialogBoxActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The PendingIntent below uses the notification number as its request code, so failed
		// posts with different numbers keep separate intents, each with its own file_fail extra.
		intent.putExtra("file_fail", fileFail);

		// Create pending intent, mention the Activity which needs to be
		// triggered.
		PendingIntent contentIntent = PendingIntent.getActivity(pAppContext, pIntNotification_posting_number, intent, 0);

		// Set the info for the views that show in the notification panel.
		String contentTitle = pAppContext.getString(R.string.app_name) + ": fail !";
		String contentText = pStrPageHeader + ":" + pStrMessage;
		notification.setLatestEventInfo(pAppContext, contentTitle, contentText, contentIntent);

		// Each call builds a new Notification, so number is always 1 here.
		notification.number += 1;

		// The id is worked out from the file name the same way posting does, so it matches the
		// number passed in whenever posting parsed it successfully.
		int IntNotification_posting_number = Integer.valueOf(file.getName().substring(4, file.getName().length()));
		/* ** Send the notification. we use the id to set the update */
        try {
        	mNotificationManager.notify(IntNotification_posting_number, notification);
        	LOGCONSOLE(pAppContext, "notify Notification number=" + IntNotification_posting_number, true);
        } catch(Exception e){
        	LOGCONSOLE(pAppContext, "error:pNotificationManager.notify(IntNotification_posting_number, notification);", true);
        }
	}

	// ----------------------------- END NOTIFICATION FAIL -------------------------------

	// ----------------------------- START NOTIFICATION SUCCESS
	// ---------------------
	private static void notificationSuccess(Context pAppContext, String pStrPageHeader, String pStrMessage, NotificationManager pNotificationManager, String pfilepath) {
		// Builds a success notice the user can dismiss, which opens MarketPlaceActivity when
		// tapped. Unlike notificationFail it cancels nothing. It uses gIntRequestID as request
		// code, so every call shares one PendingIntent.
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) pAppContext.getSystemService(ns);

		// Set the icon, scrolling text and timestamp
		String tickerText = pAppContext.getString(R.string.app_name) + ":successfully";
		int icon = R.drawable.bz_icon_noti;
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		LOGCONSOLE(pAppContext, "create Notification:" + tickerText, true);

		// Activity launched when clicked
		Intent intent = new Intent(pAppContext, MarketPlaceActivity.class);
		// NEW_TASK lets the activity start from a notification tap with no activity of its own,
		// and CLEAR_TOP brings an existing MarketPlaceActivity forward instead of stacking another
		// copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Create pending intent, mention the Activity which needs to be
		// triggered.
		PendingIntent contentIntent = PendingIntent.getActivity(pAppContext, gIntRequestID, intent, 0);

		// Set the info for the views that show in the notification panel.
		String contentTitle = pAppContext.getString(R.string.app_name) + ":successfully";
		String contentText = pStrPageHeader + ":" + pStrMessage;
		notification.setLatestEventInfo(pAppContext, contentTitle, contentText, contentIntent);
		LOGCONSOLE(pAppContext, "setLatestEventInfo:title=" + contentTitle + ",text=" + contentText, true);

		notification.number += 1;

		File file = new File(pfilepath);
		// The same id parsed from the file name as the ongoing notification means notify replaces
		// it rather than adding a second entry.
		int IntNotification_posting_number = Integer.valueOf(file.getName().substring(4, file.getName().length()));
		
		/* ** Send the notification. we use the id to set the update */
        try {
        	// notify failures are logged and not passed on, so a bad id does not break the caller.
        	mNotificationManager.notify(IntNotification_posting_number, notification);
        	LOGCONSOLE(pAppContext, "notify Notification number=" + IntNotification_posting_number, true);
        } catch(Exception e){
        	LOGCONSOLE(pAppContext, "error:pNotificationManager.notify(IntNotification_posting_number, notification);", true);
        }
	}

	// ----------------------------- STOP NOTIFICATION SUCCESS
	// -------------------------
}
