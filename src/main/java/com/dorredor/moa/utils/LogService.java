/*
 * Runs as a service that copies this process's logcat output into one file per day. Each line is
 * written to the app files directory, and also to the storage card when one is present. onCreate
 * sets the files directory, deletes expired files in both places, then starts a background reader.
 * onDestroy ends the logcat process, which ends the reader. All writes go through the synchronized
 * write, shared by that reader and the service's own start and stop lines.
 */
package com.dorredor.moa.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorredor.moa.CommonData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 日志服务：本进程的 logcat 输出（应用用 Log / XJLogUtils 打印的日志）按天写入文件 yyyy-MM-dd.log，
 * 保存在应用文件目录的 log 下，有存储卡时同时写到 /sdcard/boyu/log 下；超过保留天数的日志文件在启动和清理时删除。
 */
public class LogService extends Service {

	/** 日志文件保留的天数 */
	private static final int SAVE_DAYS = 7;
	private static final String LOG_DIR = "log";
	private static final String LOG_SUFFIX = ".log";

	/** 应用文件目录下的日志目录，由 initConf 设置 */
	private String memoryLogDir;
	/** 存储卡上的日志目录 */
	private final String sdcardLogDir = CommonData.FilePath_root + LOG_DIR + File.separator;
	/** 读取 logcat 的进程，服务停止时结束 */
	private volatile Process logcat;

	/**
	 * @param dir 应用的文件目录，日志保存在其下的 log 目录
	 */
	public void initConf(String dir) {
		// Must run before any write or cleanup; until then memoryLogDir is null and those skip the
		// internal copy.
		memoryLogDir = dir + File.separator + LOG_DIR + File.separator;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initConf(getFilesDir().getAbsolutePath());
		deleteMemoryExpiredLog();
		deleteSDcardExpiredLog();
		log("LogService start");
		// Starts reading last, so the start line is written before the logcat lines.
		recordLogcat();
	}

	@Override
	public void onDestroy() {
		log("LogService stop");
		// The process may still be null if the reader thread has not run exec yet or exec failed.
		if (logcat != null) {
			// Killing logcat closes its output, so readLine returns null and the reader thread
			// ends.
			logcat.destroy();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 删除应用文件目录中过期的日志
	 */
	public void deleteMemoryExpiredLog() {
		deleteExpiredLog(memoryLogDir);
	}

	/**
	 * 删除存储卡上过期的日志
	 */
	public void deleteSDcardExpiredLog() {
		if (FileUtils.isSDcardExist(this)) {
			deleteExpiredLog(sdcardLogDir);
		}
	}

	/**
	 * 本进程的 logcat 输出逐行写入当天的日志文件；没有 logcat 时只记下本服务的启动和停止
	 */
	private void recordLogcat() {
		new Thread("LogService") {
			@Override
			public void run() {
				try {
					// "--pid" keeps only this process's lines, and "-v time" prefixes each with
					// its time.
					logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
							"--pid=" + android.os.Process.myPid()});
					BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						write(line + "\n");
					}
				} catch (IOException e) {
					XJLogUtils.logW("LogService: " + e.getMessage());
				}
			}
		}.start();
	}

	private void log(String msg) {
		write(DateUtils.getIns().getStrDateTime() + " " + msg + "\n");
	}

	/**
	 * 追加一行日志到当天的日志文件
	 */
	private synchronized void write(String line) {
		// The name is built on every call, so lines after midnight go to the new day's file.
		String fileName = DateUtils.getIns().getStrDate() + LOG_SUFFIX;
		if (memoryLogDir != null) {
			append(memoryLogDir, fileName, line);
		}
		if (FileUtils.isSDcardExist(this)) {
			append(sdcardLogDir, fileName, line);
		}
	}

	private void append(String dir, String fileName, String line) {
		File folder = new File(dir);
		folder.mkdirs();
		OutputStream out = null;
		try {
			// true opens the file for appending instead of replacing it.
			out = new FileOutputStream(new File(folder, fileName), true);
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(out);
		}
	}

	/**
	 * 删除目录中日期早于保留天数的日志文件（按文件名中的日期）
	 */
	private void deleteExpiredLog(String dir) {
		if (dir == null) {
			return;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		String expired = DateUtils.getDayAfterDay(DateUtils.getIns().getStrDate(), -SAVE_DAYS);
		for (File file : files) {
			String name = file.getName();
			// The first ten characters are the file's date. Zero-padded year-month-day text sorts
			// in date order, so a smaller string than the cutoff means an older file.
			if (file.isFile() && name.endsWith(LOG_SUFFIX) && name.length() >= 10
					&& name.substring(0, 10).compareTo(expired) < 0) {
				file.delete();
			}
		}
	}
}
