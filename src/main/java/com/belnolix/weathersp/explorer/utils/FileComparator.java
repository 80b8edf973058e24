/*
 * Orders files for a listing: directories come before files, and within each group names are
 * compared alphabetically ignoring case.
 */
package com.belnolix.weathersp.explorer.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
  /**
   * 按名称比较文件，目录排在文件上面
   */
	@Override
	public int compare(File f1, File f2) {
		if(f1.isDirectory()&&f2.isDirectory()){//文件夹靠前
			return f1.getName().compareToIgnoreCase(f2.getName());
		}else if(f1.isDirectory()&&f2.isFile()){
			return -1;
		}else if(f1.isFile()&&f2.isDirectory()){
			return 1;
		}else{
			return f1.getName().compareToIgnoreCase(f2.getName());//比名称
		}

	}

}
