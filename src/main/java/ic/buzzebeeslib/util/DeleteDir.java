package ic.buzzebeeslib.util;

import java.io.File;

public class DeleteDir {

	/** Deletes a file, or a folder with everything in it. Returns whether it is gone. */
	public static boolean deleteDirectory(File path) {
		if (path == null || !path.exists()) {
			return true;
		}
		File[] files = path.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file);
			}
		}
		return path.delete();
	}
}
