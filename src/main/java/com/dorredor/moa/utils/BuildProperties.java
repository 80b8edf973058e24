/*
 * Tells the phone's system type from /system/build.prop keys, plus Build.DISPLAY for Flyme. If the
 * file cannot be read, the properties stay empty and only the Build check can match.
 */
package com.dorredor.moa.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 从系统的 build.prop 判断手机的系统类型（小米、华为、魅族或其他）
 */
public class BuildProperties {

	public static final String SYS_MIUI = "sys_miui";
	public static final String SYS_EMUI = "sys_emui";
	public static final String SYS_FLYME = "sys_flyme";
	public static final String SYS_OTHER = "sys_other";

	/**
	 * @return SYS_MIUI、SYS_EMUI、SYS_FLYME 或 SYS_OTHER
	 */
	public static String getSystem() {
		Properties prop = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			prop.load(in);
		} catch (IOException e) {
			// 读不到时只按 Build 的信息判断
		} finally {
			FileUtils.close(in);
		}
		// MIUI keys are tested first, then EMUI, then Flyme, so the first family that matches
		// wins.
		if (prop.getProperty("ro.miui.ui.version.code") != null
				|| prop.getProperty("ro.miui.ui.version.name") != null
				|| prop.getProperty("ro.miui.internal.storage") != null) {
			return SYS_MIUI;
		}
		if (prop.getProperty("ro.build.hw_emui_api_level") != null
				|| prop.getProperty("ro.build.version.emui") != null
				|| prop.getProperty("ro.confg.hw_systemversion") != null) {
			return SYS_EMUI;
		}
		// Build.DISPLAY is checked as well, so Flyme can be found even without build.prop.
		if ((Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"))
				|| prop.getProperty("ro.flyme.published") != null) {
			return SYS_FLYME;
		}
		return SYS_OTHER;
	}
}
