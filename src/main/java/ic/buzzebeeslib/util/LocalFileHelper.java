/*
 * File helpers for three kinds of storage: PostData objects serialized to external storage with an
 * optional bitmap ahead of them, text catch files named by key under the Catches folder of
 * LibConst.ANDROID_DATA_PATH, and the PostAsync folder tree. Most methods catch their own
 * exceptions and fall back to null, false, an empty string or zero. serialize and deserialize must
 * agree on the order of objects in the stream: an optional BitmapDataObject first, then the
 * PostData.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.util.async.PostData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalFileHelper {
	/**
	 * Holds the image as PNG bytes so it can travel through Java object serialization next to the
	 * PostData it belongs to.
	 */
	protected static class BitmapDataObject implements Serializable {
		private static final long serialVersionUID = 111696345129311948L;
		public byte[] imageByteArray;
	}

	public static void deleteFile(String inputPath, String inputFile) throws FileNotFoundException {
		try	{
			// The path is joined by plain concatenation, so inputPath needs its own trailing
			// separator: "dir/" and "a.txt" give "dir/a.txt", but "dir" gives "dira.txt".
			File file = new File(inputPath + inputFile);
			file.delete();
		}	catch (Exception e)	{
			LogUtil.LogE("tag", e.getMessage());
			LogUtil.LogI("", "");
		}
	}

	public static boolean deleteFile(File file) {
		boolean ret;
		try	{
			// Returns false both when delete reports failure and when it throws.
			ret = file.delete();
		}	catch (Exception e)	{
			ret = false;
			LogUtil.LogE("tag", e.getMessage());
		}
		return ret;
	}
	
	/***
	 * searches all files with the given extension
	 * 
	 * @param dir
	 *            the base directory
	 * @param extension
	 *            the extension name ex. .jpg
	 * @param ListFiles
	 *            collect the list of the found files
	 * */
	public static void findAllFilesWithExtension(File dir, String extension,
			List<File> ListFiles) {
		// listFiles gives null for a path that is not a readable directory, which ends this branch
		// of the recursion without touching the list.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		List<File> listChildren = Arrays.asList(children);

		for (File child : listChildren) {
			if (child.isDirectory()) {
				// Depth first: matches in a subfolder are appended to the same caller-owned list
				// before the remaining siblings are checked.
				findAllFilesWithExtension(child, extension, ListFiles);
			} else {
				// only checks that the name ends with the given extension
				// (case sensitive)
				if (child.getName().endsWith(extension)) {
					ListFiles.add(child);
				}
			}
		}
	}

	public static PostData deserialize(File pFile) {
		PostData deserializedObject = null;
		FileInputStream fileIn = null;

		try {
			fileIn = new FileInputStream(pFile.toString());
			ObjectInputStream in = new ObjectInputStream(fileIn);
			try {
				// the bitmap is only written when the post has an image
				Object firstObject = in.readObject();
				// The first object decides the layout. A BitmapDataObject means a PostData follows
				// and gets the decoded image attached; anything else is taken as the PostData
				// itself.
				if (firstObject instanceof BitmapDataObject) {
					BitmapDataObject bitmapDataObject = (BitmapDataObject) firstObject;
					Bitmap image = BitmapFactory.decodeByteArray(bitmapDataObject.imageByteArray, 0,bitmapDataObject.imageByteArray.length);

					deserializedObject = (PostData) in.readObject();
					deserializedObject.gBitmapImage = image;
				} else {
					deserializedObject = (PostData) firstObject;
				}
			} catch (Exception e) {
				System.out.println("Error Reading Object to File :"
						+ e.getMessage());
				e.printStackTrace();
			}
			// Reached after the inner catch as well, so a bad object still closes the stream and
			// the method returns null.
			in.close();
		} catch (Exception ex) {
			// If opening or closing the object stream failed, only the file stream is closed here.
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
				}
			}
			System.out.println("Error Reading Object to File :"
					+ ex.getMessage());
			ex.printStackTrace();
		}

		return deserializedObject;

	}

	/** Returns false when nothing could be written, so the caller knows the post is not saved. */
	public static boolean serialize(PostData objToSerialize, String fileName) {

		try {

			// The external storage root is created if absent, and the file is then placed directly
			// in it under fileName.
			File root = new File(Environment.getExternalStorageDirectory(), "");
			if (!root.exists()) {
				root.mkdirs();

			}

			File file = new File(Environment.getExternalStorageDirectory(),
					fileName);
			if (file != null) {

				try {
					// createNewFile returns false for an existing file. That does no harm, because
					// the FileOutputStream below truncates the file anyway.
					file.createNewFile();
				} catch (IOException e) {
				}

			}
			file.exists();

			file.canWrite();
			FileOutputStream f_out = new FileOutputStream(file.toString());
			ObjectOutputStream obj_out = null;
			boolean written = false;
			try {
				obj_out = new ObjectOutputStream(f_out);
				// the bitmap is written first, followed by the post data
				if (objToSerialize.gBitmapImage != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 does not change the bytes
					// produced.
					objToSerialize.gBitmapImage.compress(Bitmap.CompressFormat.PNG,
							100, stream);
					BitmapDataObject bitmapDataObject = new BitmapDataObject();
					bitmapDataObject.imageByteArray = stream.toByteArray();
					obj_out.writeObject(bitmapDataObject);
				}

				obj_out.writeObject(objToSerialize);
				obj_out.close();
				// Set only after both objects are written and the object stream is closed. The
				// finally block then keeps the file, while any earlier failure deletes the partial
				// file and the outer catch returns false.
				written = true;
			} finally {
				f_out.close();
				if (!written) {
					file.delete();
				}
			}
			return written;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void clearCatchInSD(String key, Context appContext) {
		try {
			File root = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/Catches");
			if (!root.exists()) {
				root.mkdirs();
			}

			// Clear Catch Old
			File fileOld = new File(root, key + ".txt");
			if (fileOld.exists()) {
				fileOld.delete();
			}

			// Clear Catch For >1 versions
			int count = 0;
			// Numbered files key-1.txt, key-2.txt and so on are removed in order, stopping at the
			// first missing number or after 100. With key-1 and key-2 present and key-3 absent,
			// two files are deleted and the loop ends at count 3, leaving any key-4 in place.
			do {
				count++;
				File gpxfile = new File(root, key + "-" + count + ".txt");
				if (gpxfile.exists()) {
					gpxfile.delete();
				} else {
					break;
				}

				if (count >= 100) {
					break;
				}

			} while (true);

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|clearCatchInSD):" + e.getMessage());
		}
	}

	public static void saveCatchToSD(String key, String data,
			Context appContext) {
		try {
			File root = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/Catches");
			if (!root.exists()) {
				root.mkdirs();
			}

			File gpxfile = new File(root, key + ".txt");

			// The false flag opens the file for overwrite, so each save replaces the previous
			// content for that key.
			FileWriter writer = new FileWriter(gpxfile, false);
			try {
				writer.append(data);
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(IOException|saveCatchToSD):" + e.getMessage());
		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|saveCatchToSD):" + e.getMessage());
		}
	}

	public static String readCatchFromSD(String key, Context appContext) {
		String ret = "";
		try {

			File file = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/Catches/" + key
							+ ".txt");

			StringBuilder text = new StringBuilder();
			BufferedReader br = null;
			try {
				// For a missing file the FileReader throws FileNotFoundException, which is caught
				// below without logging, so the result is an empty string.
				br = new BufferedReader(new FileReader(file));
				String line;

				// Each line gets a '\n' appended, so a file holding "a" and "b" on two lines reads
				// back as "a\nb\n" even without a final newline.
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
			} catch (IOException e) {
			} catch (Exception e) {
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}

			ret = text.toString();

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|readCatchFromSD):" + e.getMessage());
		}

		return ret;

	}

	public static long getCatchFileAge(String key, Context appContext) {
		long second =0;
		try {

			File file = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/Catches/" + key
							+ ".txt");
			
			// File.lastModified gives 0 for a missing file, so the age then equals the seconds
			// since the epoch, a very large value rather than zero.
			Date lastModDate = new Date(file.lastModified());
			
			Date today = new Date();  
			long diffInMs =today.getTime() - lastModDate.getTime();
			// The conversion truncates: a difference of 1999 ms gives 1 second.
			second = TimeUnit.MILLISECONDS.toSeconds(diffInMs);            //Second (diff in secs)
			
		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|readCatchFromSD):" + e.getMessage());
		}

		return second;

	}
	
	public static void clearCatchFile(Context appContext) {
		try {
			File root = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/Catches");

			if (root != null) {
				
				 // Only direct children are deleted, since File.delete fails on a non-empty
				 // subfolder. A missing Catches folder makes listFiles return null and the loop
				 // throw, which the catch below logs.
				 File[] filenames = root.listFiles(); 
						 
	                for(File tmpf : filenames)
	                {  
	                	tmpf.delete();  
	                } 
				
			}

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile):" + e.getMessage());
		}
	}

	/**
	 * Empties Queue, Fail and Success first, then deletes the children of PostAsync itself.
	 * Because File.delete removes only empty folders, this order lets the last pass remove those
	 * three subfolders. Each pass has its own try, so a missing folder stops only its own pass.
	 */
	public static void clearPostAsyncFile(Context appContext) {
		try {
			File rootQueue = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/PostAsync/Queue");
			if (rootQueue != null) {
				
				 File[] filenames = rootQueue.listFiles(); 
						 
	                for(File tmpf : filenames)
	                {  
	                	try
	                	{
	                		tmpf.delete();
	                	}
	                	catch(Exception ex)
	                	{
	                		LogUtil.LogI("buzzebees.LocalFileHelper",
									"(Exception|clearCatchFile|deleteFile|Queue):" + ex.getMessage());
	                	}
	                }
			}

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|Queue):" + e.getMessage());
		}
		
		try {
			File rootFail = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/PostAsync/Fail");	
			if (rootFail != null) {
				
				 File[] filenames = rootFail.listFiles(); 
						 
	                for(File tmpf : filenames)
	                {  
	                	try
	                	{
	                		tmpf.delete();
	                	}
	                	catch(Exception ex)
	                	{
	                		LogUtil.LogI("buzzebees.LocalFileHelper",
									"(Exception|clearCatchFile|deleteFile|Fail):" + ex.getMessage());
	                	}
	                } 	
				
			}

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|Fail):" + e.getMessage());
		}
		
		try {
			File rootSuccess = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/PostAsync/Success");	
			if (rootSuccess != null) {
				
				 File[] filenames = rootSuccess.listFiles(); 
						 
	                for(File tmpf : filenames)
	                {  
	                	try
	                	{
	                		tmpf.delete();
	                	}
	                	catch(Exception ex)
	                	{
	                		LogUtil.LogI("buzzebees.LocalFileHelper",
									"(Exception|clearCatchFile|deleteFile|Success):" + ex.getMessage());
	                	}
	                } 	
				
			}

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|Success):" + e.getMessage());
		}
		
		try {
			File root = new File(
					LibConst.ANDROID_DATA_PATH(appContext) + "/PostAsync");
			if (root != null) {
				
				 File[] filenames = root.listFiles(); 
						 
	                for(File tmpf : filenames)
	                {  
	                	try
	                	{
	                		tmpf.delete();
	                	}
	                	catch(Exception ex)
	                	{
	                		LogUtil.LogI("buzzebees.LocalFileHelper",
									"(Exception|clearCatchFile|deleteFile|root):" + ex.getMessage());
	                	}
	                } 
	                
			}

		} catch (Exception e) {
			LogUtil.LogI("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|root):" + e.getMessage());
		}
		
	}

}
