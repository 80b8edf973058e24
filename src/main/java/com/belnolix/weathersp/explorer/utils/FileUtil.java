package com.belnolix.weathersp.explorer.utils;

import android.os.Environment;

import com.dorredor.moa.utils.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * Paths and helpers of the file picker.
 */
public class FileUtil {

	/**
	 * Folder for captured photos and recordings, ending in "/" (created when missing), or "" when
	 * external storage is not mounted.
	 */
	public static String getMediaFilePath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(new Utils().getAppPath(), "media");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** The external storage root, where the picker stops going up. */
	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Folders first, then files, each by name (FileComparator). A null listing gives no entries. */
	public static File[] sort(File[] files) {
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new FileComparator());
		return files;
	}

	/** The extension after the last ".", lower case ("jpg" for "a/b.JPG"), or "" without one. */
	public static String getFilePrefix(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
