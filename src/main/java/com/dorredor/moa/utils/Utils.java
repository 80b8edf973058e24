/*
 * Provides static and instance helpers: copying saved login fields from shared preferences into
 * CommonData, reading device and locale details, converting between dp and px, and building
 * identifiers, file names and storage paths. getId and getFileName join a timestamp string from
 * DateUtils with a four-digit number from randomInt. getLongUID keeps a static lock, lastTime and
 * machineId shared by every instance, so each call within the process gets a millisecond value
 * later than the one before it. Both paths sit under the external storage directory.
 */
package com.dorredor.moa.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorredor.moa.CommonData;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Utils {
	/**
	 * Each CommonData field is overwritten only when its stored value is non-empty, so a missing
	 * key leaves whatever CommonData already holds; every key is read twice, once to test and once
	 * to assign.
	 */
	public static void loadLoginData(Context con)
	{
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_staffId")))
		{
			CommonData.staffId = AndroidUtils.getIns().getSP(con,"SAVE_staffId");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_companyDesc_KEY")))
		{
			CommonData.companyDesc = AndroidUtils.getIns().getSP(con,"SAVE_companyDesc_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_companyId_KEY")))
		{
			CommonData.companyId = AndroidUtils.getIns().getSP(con,"SAVE_companyId_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_departmentId_KEY")))
		{
			CommonData.departmentId = AndroidUtils.getIns().getSP(con,"SAVE_departmentId_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_roles_KEY")))
		{
			CommonData.roles = AndroidUtils.getIns().getSP(con,"SAVE_roles_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_loginName_KEY")))
		{
			CommonData.loginName = AndroidUtils.getIns().getSP(con,"SAVE_loginName_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_NAME_KEY")))
		{
			CommonData.name = AndroidUtils.getIns().getSP(con,"SAVE_NAME_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_departmentName_KEY")))
		{
			CommonData.departmentName = AndroidUtils.getIns().getSP(con,"SAVE_departmentName_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_companyName_KEY")))
		{
			CommonData.companyName = AndroidUtils.getIns().getSP(con,"SAVE_companyName_KEY");
		}
		
		if(!TextUtils.isEmpty(AndroidUtils.getIns().getSP(con, "SAVE_USERID")))
		{
			CommonData.userId = AndroidUtils.getIns().getSP(con, "SAVE_USERID");
		}
	}
	/**
     * 获得当前语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage() ;
    }

    /**
     * 获得系统可用的国家或语言
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获得当前操作系统的版本号
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获得当前手机型号
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获得手机生产厂商
     *
     * @return 手机生产厂商
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 国际识别码，手机的唯一标识
     */
    public static String getIMEI(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Gives null when no TelephonyManager is available; otherwise whatever getDeviceId
            // returns.
            return tm.getDeviceId();
        } else {
            return null;
        }
    }
	
	public static final int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dipValue) {
	     final float scale = context.getResources().getDisplayMetrics().density;  
	     // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
	     // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	     return (int) (dipValue * scale + 0.5f);  
	}
	
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int px2dip(Context context, float pxValue) {  
		    final float scale = context.getResources().getDisplayMetrics().density;  
		    // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, so 3.
		    return (int) (pxValue / scale + 0.5f);  
		}
	
	public  int strFlagToI(String text, String flag)
	{
		int ret = 0;
		// Every occurrence of flag is removed before parsing, so text "item7" with flag "item"
		// gives 7; a remainder that is not an integer throws NumberFormatException.
		ret = Integer.parseInt(text.replace(flag, ""));
		return ret;
	}
	
	public String albToChina(int i)
	{
		String ret = "";
		// Only 1 through 9 map to a Chinese numeral character; any other value, including 0 and
		// 10, returns the empty string.
		switch(i)
		{
		case 1:
			ret = "一";
			break;
		case 2:
			ret = "二";
			break;
		case 3:
			ret = "三";
			break;
		case 4:
			ret = "四";
			break;
		case 5:
			ret = "五";
			break;
		case 6:
			ret = "六";
			break;
		case 7:
			ret = "七";
			break;
		case 8:
			ret = "八";
			break;
		case 9:
			ret = "九";
			break;
		}
		
		return ret;
	}
	
	public String base64Encode(String msg)
	{
		// getBytes uses the platform default charset, and the DEFAULT flag adds line breaks to the
		// encoded output.
		return android.util.Base64.encodeToString(msg.getBytes(),
				android.util.Base64.DEFAULT);
	}
	
	public String encode(String msg)
	{
		// The single-argument URLEncoder.encode uses the platform default charset.
		return URLEncoder.encode(msg);
	}
	
	/**
	 * Swaps the first element equal to last into index 0, changing the passed array in place and
	 * returning it; {"a","b","c"} with "c" becomes {"c","b","a"}. With no match lastSel stays 0
	 * and the array is unchanged.
	 */
	public String[] lastSelToFirstArr(String[] list,String last)
	{
		int lastSel = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(last)) {
				lastSel = i;
				break;
			}
		}
		String temp = list[lastSel];
		list[lastSel] = list[0];
		list[0] = temp;
		return list;
	}
	
	/**
	 * The prefix depends on an exact match of model, and any unmatched model gets "F_"; the suffix
	 * is the timestamp followed by a number from 1000 to 9999.
	 */
	public synchronized String getId(String model) {
		StringBuffer sb = new StringBuffer();
		if(model.equals("XC"))
		{
			sb.append("XCP_");
		}
		else if(model.equals("XC_id"))
		{
			sb.append("XCid_");
		}
		else if(model.equals("XC_Record"))
		{
			sb.append("XCRecord_");
		}
		else
		{
			sb.append("F_");
		}
		
		String currTime = DateUtils.getIns().getStrDateTimeNoSpace();
		sb.append(currTime);

		int ranRet = randomInt();
		
		sb.append(ranRet);
		return sb.toString();
	}
	
	private static final Lock lock = new ReentrantLock();
	private static long lastTime = System.currentTimeMillis();
	private static int machineId;
	/**
	 * 利用当前时间的Long值进行unique_id生成
	 */
	public long getLongUID(Context context) {
		// The interrupt flag is cleared first so Thread.sleep in the loop is not cut short at
		// once; it is restored after the loop.
		boolean interrupted = Thread.interrupted();
		lock.lock();
		try {
			for (boolean done = false; !done;) {
				long now = System.currentTimeMillis();
				// While the clock still reads lastTime, the loop sleeps 1 ms and retries. If the
				// clock has gone back, it takes lastTime + 1 instead: with lastTime 1000 and now
				// 998, the new value is 1001.
				if (now == lastTime) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						interrupted = true;
					}
					continue;
				}
				if (now < lastTime)
					now = lastTime + 1;
				lastTime = now;
				done = true;
			}

			if (interrupted)
				Thread.currentThread().interrupt();

			// machineId (device id, start time and an object's hash) is taken once, so distinct
			// times keep distinct ids.
			if (machineId == 0)
				machineId = getMachineId(context);
			return Math.abs(lastTime ^ machineId);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Any exception from the telephony lookup leaves the hash at 0. The low 32 bits of the current
	 * time and a fresh object's hash are mixed in, so the value differs between process runs; if
	 * it comes out as 0, getLongUID computes it again on its next call.
	 */
	private static int getMachineId(Context context) {
		int hostIpHash = 0;

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String DEVICE_ID = tm.getDeviceId();
			if (TextUtils.isEmpty(DEVICE_ID))
				DEVICE_ID = "unknown";

			hostIpHash = DEVICE_ID.hashCode();

		} catch (Exception ex)	{}
	
		return hostIpHash ^ (int)System.currentTimeMillis() ^ new Object().hashCode();
	}
	
	
	public synchronized String getFileName()
	{
		StringBuffer sb = new StringBuffer();
		// Same pattern as getId without a prefix, using DateUtils' other date format.
		String currTime = DateUtils.getIns().getStrDateTimeAllGang();
		sb.append(currTime);
		int ranRet = randomInt();
		sb.append(ranRet);
		return sb.toString();
	}
	
	public int randomInt() {
		// nextInt(9000) yields 0 to 8999, so adding 1000 always gives a four-digit number from
		// 1000 to 9999.
		int ranRet = new Random().nextInt(9000) + 1000;
		return ranRet;
	}
	
	public String getAppPath() {
		// Builds the path string with a trailing separator but does not create the directory.
		return new StringBuilder(Environment.getExternalStorageDirectory()
	            .getAbsolutePath()).append(File.separator).append("boyu").append(
	            File.separator).toString();
	}
	
	public String getPicPath()
	{	
		return new StringBuilder(Environment.getExternalStorageDirectory()
	            .getAbsolutePath()).append(File.separator).append("boyu").append(
	            File.separator).append("pic").append(File.separator).toString();
	}
}
