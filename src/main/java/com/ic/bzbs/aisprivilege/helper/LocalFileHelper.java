/*
 * Static helpers for files on external storage, in two formats. PostData objects are written with
 * Java serialization, preceded by a BitmapDataObject holding PNG bytes when the post has a bitmap,
 * and deserialize reads them back in that same order while checking every class name against a
 * prefix list. Text "catch" files under PATH_ROOT_FOLDER_SAVE_DATA/Catches are keyed by id: they
 * are saved by overwrite, read as text, aged in seconds and removed, together with their numbered
 * variants. Bulk methods empty the Catches folder and the PostAsync folders. Errors are logged and
 * swallowed, so callers get defaults (null, false, "" or 0) instead of exceptions.
 */
package com.ic.bzbs.aisprivilege.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.PostData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalFileHelper {

    /**
     * Delete file
     * 
     * @param inputPath
     * @param inputFile
     * @throws FileNotFoundException
     */
    public static void deleteFile(String inputPath, String inputFile)
            throws FileNotFoundException {
        try {
            // The path is plain concatenation, so inputPath needs a trailing separator: "dir/" +
            // "a.txt" gives "dir/a.txt", but "dir" gives "dira.txt".
            String pStringFilePath = inputPath + inputFile;
            File dir = new File(pStringFilePath);

            dir.delete();

        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
            Log.i("", "");
        }
    }

    /**
     * Returns File.delete's result, and false when delete throws.
     */
    public static boolean deleteFile(File file) {
        boolean mReturn = false;
        try {
            mReturn = file.delete();
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());

        }
        return mReturn;
    }

    /**
     * Depth-first recursion that fills the caller's list in place. Directories are always
     * descended, whatever their name, and files match by suffix, so "png" matches both "a.png" and
     * "apng".
     */
    public static void findAllFilesWithExtension(File dir, String extension,
            List<File> listFiles) {
        File[] mChildren = dir.listFiles();
        if (mChildren == null) {
            return;
        }
        List<File> mListFiles = Arrays.asList(mChildren);
        for (File child : mListFiles) {
            if (child.isDirectory()) {
                // Go deeper!
                findAllFilesWithExtension(child, extension, listFiles);
            } else if (child.getName().endsWith(extension)) {
                // Add to list
                listFiles.add(child);
            }
        }
    }

    /**
     * Returns the PostData with its bitmap restored, or null when opening, reading, class checks
     * or the cast fail.
     */
    public static PostData deserialize(File pFile) {
        PostData mDeserializedObject = null;
        FileInputStream mFileIn = null;
        try {
            ObjectInputStream in = null;

            mFileIn = new FileInputStream(pFile.toString());
            in = new ObjectInputStream(mFileIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                "Unexpected class in post data file");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    // Dynamic proxy classes are always rejected, whatever interfaces they name.
                    throw new InvalidClassException(
                            "Unexpected proxy class in post data file");
                }
            };

            Object obj = null;
            Bitmap mBitmap = null;
            // This inner catch keeps read and cast errors from skipping the close below.
            try {
                obj = in.readObject();
                // The bitmap wrapper is only written when the post has an image
                if (obj instanceof BitmapDataObject) {
                    BitmapDataObject mBitmapDataObject = (BitmapDataObject) obj;
                    mBitmap = BitmapFactory.decodeByteArray(
                            mBitmapDataObject.imageByteArray, 0,
                            mBitmapDataObject.imageByteArray.length);

                    // The second object is the PostData that serialize writes after the bitmap
                    // wrapper, so this order must match serialize.
                    obj = in.readObject();
                }
                // A top object that is not PostData throws ClassCastException here, so the null
                // result stands.
                mDeserializedObject = ((PostData) obj);
                // gBitmapImage is null when the file had no bitmap wrapper.
                mDeserializedObject.gBitmapImage = mBitmap;

            } catch (Exception ex) {
                System.out.println("Error Reading Object to File :" + ex.getMessage());
                ex.printStackTrace();
            }

            in.close();
        } catch (Exception ex) {
            closeQuietly(mFileIn);
            System.out
                    .println("Error Reading Object to File :" + ex.getMessage());
            ex.printStackTrace();
        }

        return mDeserializedObject;
    }

    /**
     * Array names are unwrapped to their element type before the prefix check. For example,
     * "[[Ljava.lang.String;" loses both '[' to give "Ljava.lang.String;", then loses 'L' and ';'
     * to give "java.lang.String", which is allowed. "[B" reduces to the one-letter primitive code
     * "B" and is accepted at once.
     */
    private static boolean isAllowedClass(String pClassName) {
        String mName = pClassName;
        if (mName.startsWith("[")) {
            while (mName.startsWith("[")) {
                mName = mName.substring(1);
            }
            if (mName.length() == 1) {
                return true;
            }
            if (mName.startsWith("L") && mName.endsWith(";")) {
                mName = mName.substring(1, mName.length() - 1);
            }
        }
        // The nested BitmapDataObject passes through the app prefix, since its binary name starts
        // with "com.ic.bzbs.aisprivilege.helper.".
        return mName.startsWith("com.ic.bzbs.aisprivilege.")
                || mName.startsWith("java.lang.")
                || mName.startsWith("java.util.")
                || mName.startsWith("java.math.");
    }

    /**
     * Writes to pFileName directly under the external storage root, not under
     * PATH_ROOT_FOLDER_SAVE_DATA. On a failure, which is printed, a partly written file is deleted
     * and false is returned.
     */
    public static boolean serialize(PostData pObjToSerialize, String pFileName) {
        FileOutputStream f_out = null;
        ObjectOutputStream obj_out = null;
        try {
            // The empty child name makes this the external storage directory itself.
            File root = new File(Environment.getExternalStorageDirectory(), "");
            if (!root.exists()) {
                root.mkdirs();
            }
            File pFile = new File(Environment.getExternalStorageDirectory(),
                    pFileName);

            if (pFile != null) {
                try {
                    // A createNewFile failure is ignored, since FileOutputStream below creates or
                    // truncates the file on its own.
                    pFile.createNewFile();
                } catch (IOException e) {
                }
            }
            pFile.exists();
            pFile.canWrite();
            f_out = new FileOutputStream(pFile.toString());

            obj_out = new ObjectOutputStream(f_out);

            // The wrapper is written only when there is a bitmap, and deserialize detects it by
            // type before reading the PostData.
            if (pObjToSerialize.gBitmapImage != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                pObjToSerialize.gBitmapImage.compress(
                        Bitmap.CompressFormat.PNG, 100, stream);
                BitmapDataObject mBitmapDataObject = new BitmapDataObject();
                mBitmapDataObject.imageByteArray = stream.toByteArray();
                obj_out.writeObject(mBitmapDataObject);

            }
            // PostData and everything it references must be Serializable, or writeObject throws
            // NotSerializableException and the write stops here.
            obj_out.writeObject(pObjToSerialize);

            // The streams are closed here on success, and in the catch below on failure.
            obj_out.close();
            f_out.close();
            return true;
        } catch (Exception ex) {
            closeQuietly(obj_out);
            closeQuietly(f_out);
            if (f_out != null) {
                new File(Environment.getExternalStorageDirectory(), pFileName).delete();
            }
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Carrier for PNG bytes, so a bitmap can travel through Java serialization. The fixed
     * serialVersionUID keeps older files readable as long as the field layout stays compatible.
     */
    protected static class BitmapDataObject implements Serializable {

        private static final long serialVersionUID = 111696345129311948L;
        public byte[] imageByteArray;
    }

    private static void closeQuietly(Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (IOException e) {
            }
        }
    }

	/**
	 * Deletes <id>.txt, then <id>-1.txt, <id>-2.txt and so on, stopping at the first missing
	 * number or after <id>-100.txt. If -1 and -3 exist but -2 does not, -3 is left in place.
	 */
	public static void clearCatchInSD(String pFileKeyID) {
		try {
			File root = new File(Environment.getExternalStorageDirectory(), AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/Catches");
			// The Catches folder is created even though this method only deletes.
			if (!root.exists()) {
				root.mkdirs();
			}
			File fileOld = new File(root, pFileKeyID + ".txt");
			if (fileOld.exists()) {
				fileOld.delete();
			}

			int vRunning = 0;
			do {
				vRunning++;
				File gpxfile = new File(root, pFileKeyID + "-" + vRunning
						+ ".txt");
				if (gpxfile.exists()) {
					gpxfile.delete();
				} else {
					break;
				}
			} while (vRunning < 100);

		} catch (Exception ex) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|clearCatchInSD):" + ex.getMessage());
		}
	}
	
	/**
	 * Writes only the unnumbered <id>.txt. append=false truncates any earlier content, so each
	 * call replaces the whole value.
	 */
	public static void saveCatchToSD(String pFileKeyID, String pCatchResultValue) {
		FileWriter writer = null;
		try {
			File root = new File(Environment.getExternalStorageDirectory(), AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/Catches");
			if (!root.exists()) {
				root.mkdirs();
			}
			File gpxfile = new File(root, pFileKeyID + ".txt");
			writer = new FileWriter(gpxfile, false);
			writer.append(pCatchResultValue);
			writer.flush();
			writer.close();
			
		} catch (IOException ex) {
			Log.i("buzzebees.LocalFileHelper",
					"(IOException|saveCatchToSD):" + ex.getMessage());
		} catch (Exception ex) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|saveCatchToSD):" + ex.getMessage());
		} finally {
			closeQuietly(writer);
		}
	}

	/**
	 * Returns the file's lines, each followed by '\n', so "a\r\nb" comes back as "a\nb\n". A
	 * missing or unreadable file yields "".
	 */
	public static String readCatchFromSD(String pFileKeyID) {
		String mCatchResult = "";
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			File file = new File(sdcard, AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/Catches/" + pFileKeyID + ".txt");
			StringBuilder text = new StringBuilder();
			BufferedReader br = null;

			try {
				br = new BufferedReader(new FileReader(file));
				String line;

				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
			} catch (IOException e) {
			} catch (Exception _ex) {

			} finally {
				closeQuietly(br);
			}
			mCatchResult = text.toString();
		} catch (Exception ex) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|readCatchFromSD):" + ex.getMessage());
		}
		return mCatchResult;
	}

	/**
	 * Age in whole seconds, truncated: a file modified 90,500 ms ago gives 90.
	 */
	public static long getCatchFileAge(String pFileKeyID) {
		long mDifferentInSecond = 0;
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			File file = new File(sdcard, AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/Catches/" + pFileKeyID + ".txt");
			// File.lastModified returns 0 for a missing file, so the age becomes the seconds since
			// the epoch, a very large value.
			Date lastModDate = new Date(file.lastModified());
			Date today = new Date();
			long diffInMs = today.getTime() - lastModDate.getTime();
			

			mDifferentInSecond=TimeUnit.MILLISECONDS.toSeconds(diffInMs);
		} catch (Exception ex) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|readCatchFromSD):" + ex.getMessage());
		}
		return mDifferentInSecond;
	}
	/**
	 * Each entry is deleted directly, so a subfolder is removed only if it is already empty.
	 */
	public static void clearCatchFile() {
		try {
			File mDir = new File(Environment.getExternalStorageDirectory(), AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/Catches");

			if (mDir != null) {
				File[] filenames = mDir.listFiles();

				for (File tmpf : filenames) {

					tmpf.delete();

				}

			}
		} catch (Exception exception) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile):" + exception.getMessage());
		}

	}

	/**
	 * Each folder has its own try block, so a failure in one does not stop the others. Queue, Fail
	 * and Success are emptied before PostAsync itself, so the last pass can remove those
	 * subfolders once they are empty.
	 */
	public static void clearPostAsyncFile() {
		try {
			File mDir = new File(
					Environment.getExternalStorageDirectory(),
					AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/PostAsync/Queue");

			if (mDir != null) {
				File[] filenames = mDir.listFiles();

				for (File tmpf : filenames) {
					// A per-file try lets the loop keep going past a file whose delete throws.
					try {
						tmpf.delete();
					} catch (Exception exception) {
						Log.i("buzzebees.LocalFileHelper",
								"(Exception|clearCatchFile|deleteFile|Queue):"
										+ exception.getMessage());
					}

				}

			}
		} catch (Exception exception) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|Queue):"
							+ exception.getMessage());
		}

		try {
			File mDir = new File(Environment.getExternalStorageDirectory(),
					AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/PostAsync/Fail");

			if (mDir != null) {
				File[] filenames = mDir.listFiles();

				for (File tmpf : filenames) {
					try {
						tmpf.delete();
					} catch (Exception exception) {
						Log.i("buzzebees.LocalFileHelper",
								"(Exception|clearCatchFile|deleteFile|Fail):"
										+ exception.getMessage());
					}

				}

			}
		} catch (Exception exception) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|Fail):"
							+ exception.getMessage());
		}

		try {
			File mDir = new File(Environment.getExternalStorageDirectory(),
					AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/PostAsync/Success");

			if (mDir != null) {
				File[] filenames = mDir.listFiles();

				for (File tmpf : filenames) {
					try {
						tmpf.delete();
					} catch (Exception exception) {
						Log.i("buzzebees.LocalFileHelper",
								"(Exception|clearCatchFile|deleteFile|Success):"
										+ exception.getMessage());
					}

				}

			}
		} catch (Exception exception) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|Success):"
							+ exception.getMessage());
		}

		
		try {
			File mDir = new File(Environment.getExternalStorageDirectory(),
					AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/PostAsync");

			if (mDir != null) {
				File[] filenames = mDir.listFiles();

				for (File tmpf : filenames) {
					try {
						tmpf.delete();
					} catch (Exception exception) {
						Log.i("buzzebees.LocalFileHelper",
								"(Exception|clearCatchFile|deleteFile|root):"
										+ exception.getMessage());
					}

				}

			}
		} catch (Exception exception) {
			Log.i("buzzebees.LocalFileHelper",
					"(Exception|clearCatchFile|root):"
							+ exception.getMessage());
		}
	}
}
