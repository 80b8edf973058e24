package com.belnolix.weathersp.explorer.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * What the picker lists: folders that are not hidden, and the files it can return (jpg, mp4, mp3,
 * amr).
 */
public class MyFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isHidden()) {
			return false;
		}
		if (file.isDirectory()) {
			return true;
		}
		String prefix = FileUtil.getFilePrefix(file.getPath());
		return prefix.equals("jpg") || prefix.equals("mp4") || prefix.equals("mp3") || prefix.equals("amr");
	}
}
