/*
 * Gathers static file helpers: storage checks, copying from assets, listing, deleting, and naming
 * video files. Listings go through listFiles, which sorts entries and skips hidden names.
 * getFileList and getFileListByDate first strip trailing separators with trimEnd. getVideoName and
 * getNextVideoName are instance methods and create the video folder as a side effect.
 */
package com.dorredor.moa.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 文件工具：存储卡检查、目录和文件的创建、列表与删除、录像文件命名。
 */
public class FileUtils {

	/** 列表中返回上一级目录的条目名 */
	private static final String PARENT_NAME = "返回上级";
	/** 存储卡剩余空间下限 200M */
	private static final long SD_SPACE_MIN = 200L * 1024 * 1024;

	/**
	 * 列表中的一个文件或目录
	 */
	public static class FileData {
		/**
		 * Display name; for the parent entry this is the fixed label.
		 */
		public String fileName;
		/**
		 * Absolute path; for the parent entry it is the listed directory plus a separator.
		 */
		public String filePath;
	}

	/**
	 * 存储卡是否存在
	 */
	public static boolean isSDcardExist(Context context) {
		// Presence is judged only by AndroidUtils returning a non-empty path.
		return !TextUtils.isEmpty(AndroidUtils.getIns().getSDPath());
	}

	/**
	 * 文件或目录是否存在，路径为空时返回false
	 */
	public static boolean isExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean mkDirs(String path) {
		// mkdirs also returns false when the directory already exists.
		return new File(path).mkdirs();
	}

	/**
	 * 把 assets 中的文件复制到 dest
	 */
	public static boolean copyAssetsFile(Context context, String assetName, String dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File destFile = new File(dest);
			// A bare file name has no parent, so no folder is made.
			if (destFile.getParentFile() != null) {
				destFile.getParentFile().mkdirs();
			}
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int len;
			// The copy loops until read returns -1, writing only the bytes read each time.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 存储卡不存在或剩余空间不足200M时返回true
	 */
	public static boolean checkSDSpaceLess200M(Context context) {
		if (!isSDcardExist(context)) {
			return true;
		}
		// Free space is measured on Environment's external storage directory, not on the path from
		// getSDPath.
		return Environment.getExternalStorageDirectory().getUsableSpace() < SD_SPACE_MIN;
	}

	/**
	 * 新录像文件的路径：/sdcard/boyu/video/yyyy-MM-dd_HH-mm-ss.mp4
	 */
	public String getVideoName() {
		return getNextVideoName(null);
	}

	/**
	 * 下一段录像文件的路径，与上一段 lastName 及已有文件都不重名
	 */
	public String getNextVideoName(String lastName) {
		String dir = Environment.getExternalStorageDirectory() + File.separator + "boyu"
				+ File.separator + "video" + File.separator;
		new File(dir).mkdirs();
		String prefix = dir + DateUtils.forDate2Str(new Date(), "yyyy-MM-dd_HH-mm-ss");
		String name = prefix + ".mp4";
		// The counter grows until the name differs from lastName and no file has it. Example: if
		// "X.mp4" exists, the next tries are "X_1.mp4", then "X_2.mp4".
		for (int i = 1; name.equals(lastName) || new File(name).exists(); i++) {
			name = prefix + "_" + i + ".mp4";
		}
		return name;
	}

	/**
	 * 目录下的文件和子目录，按名称排序；第一项为“返回上级”，其路径为该目录加“/”
	 */
	public static ArrayList<FileData> getFileList(String dir) {
		ArrayList<FileData> list = new ArrayList<FileData>();
		// Trailing separators are removed so the parent entry gets exactly one.
		String path = trimEnd(dir);
		FileData parent = new FileData();
		parent.fileName = PARENT_NAME;
		parent.filePath = path + File.separator;
		list.add(parent);
		list.addAll(listFiles(path, null));
		return list;
	}

	/**
	 * 目录下文件名以日期 ymd（yyyy-MM-dd）开头的文件
	 */
	public ArrayList<FileData> getFileListByDate(String dir, String ymd) {
		return listFiles(trimEnd(dir), ymd);
	}

	/**
	 * 删除一个文件；目录只在为空时删除
	 */
	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			// File.delete fails quietly on a non-empty directory, so only empty ones go.
			new File(path).delete();
		}
	}

	public static void deleteListFile(List<String> paths) {
		if (paths != null) {
			for (String path : paths) {
				deleteFile(path);
			}
		}
	}

	/**
	 * 清空目录中的全部文件和子目录，目录本身保留
	 */
	public static void deleteAllFile(File dir) {
		// A null dir or one that cannot be listed leaves nothing to delete.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Children are emptied first because a directory can be deleted only once it
					// is empty.
					deleteAllFile(file);
				}
				file.delete();
			}
		}
	}

	private static ArrayList<FileData> listFiles(String dir, String namePrefix) {
		ArrayList<FileData> list = new ArrayList<FileData>();
		// listFiles returns null when dir is not a directory or cannot be read, giving an empty
		// list.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return list;
		}
		// Files sort by their path names in the platform's order.
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			// Names starting with "." are hidden entries and are skipped; a non-null prefix also
			// filters by name start.
			if (name.startsWith(".") || (namePrefix != null && !name.startsWith(namePrefix))) {
				continue;
			}
			FileData data = new FileData();
			data.fileName = name;
			data.filePath = file.getAbsolutePath();
			list.add(data);
		}
		return list;
	}

	private static String trimEnd(String dir) {
		// Example: "/a/b//" becomes "/a/b", while "/" stays as it is because of the length check.
		while (dir.length() > 1 && dir.endsWith(File.separator)) {
			dir = dir.substring(0, dir.length() - 1);
		}
		return dir;
	}

	/** Closes a stream if there is one; a failure is only printed. */
	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
