package com.sytedor.assist;

import java.io.File;

/**
 * File helpers for the app's folders on external storage.
 */
public class fileOperationUtility {

	/**
	 * Deletes everything under path, folders included, but keeps path itself. A missing folder
	 * lists as null and nothing happens.
	 */
	public void deleteFiles(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				deleteFiles(f.getPath());
			f.delete();
		}
	}
}
