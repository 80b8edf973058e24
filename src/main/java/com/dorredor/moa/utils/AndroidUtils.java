/*
 * Gathers app-wide helpers behind a lazily created singleton: reading and writing one
 * shared-preferences file, navigation and system intents, bitmap scaling, device and network
 * queries, and a server update check. The preference getters and setters all open the same file,
 * so a value written by saveSP is read back by getSP. getCommonSaveValue copies ten of those keys
 * into static CommonData fields for the rest of the app. checkUpdate combines getVersionName, the
 * xUtils HTTP client and DownDialogUtils, and reports outcomes to the caller through an optional
 * Handler. Instance methods are reached through getIns(); the static ones need no instance.
 */
package com.dorredor.moa.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.ActivityInspirationCollect;
import com.dorredor.moa.activity.LockNetWorkActivity;
import com.dorredor.moa.activity.LoginActivity;
import com.dorredor.moa.mywork.NewCarRecordBeginActivity;
import com.dorredor.moa.mywork.PunchCardActivity;
import com.dorredor.moa.mywork.QueryFlowActivity;
import com.dorredor.moa.mywork.RequestDaoXiuActivity;
import com.dorredor.moa.mywork.RequestDismissionActivity;
import com.dorredor.moa.mywork.RequestEvectionActivity;
import com.dorredor.moa.mywork.RequestExtraWorkActivity;
import com.dorredor.moa.mywork.RequestHolidyActivity;
import com.dorredor.moa.mywork.RequestOfficialActivity;
import com.dorredor.moa.mywork.RequestPatchCardActivity;
import com.dorredor.moa.company.NewsListActivity;
import com.dorredor.moa.company.NoticeListActivity;
import com.dorredor.moa.company.StaffMienActivity;
import com.dorredor.moa.view.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AndroidUtils {

	/**
	 * Created on the first getIns() call; the class has no other fields, so the single instance
	 * carries no state and only gives a shared access point.
	 */
	private static AndroidUtils instance;

	private AndroidUtils() {

	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and each build an
	 * instance.
	 */
	public synchronized static AndroidUtils getIns() {
		if (instance == null) {
			instance = new AndroidUtils();
		}
		return instance;
	}

	/**
	 * Returns the filesystem path of the installed APK, taken from the application context's
	 * ApplicationInfo.sourceDir.
	 */
	public static String extract(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationContext()
				.getApplicationInfo();
		return applicationInfo.sourceDir;
	}

	/**
	 * Takes a random UUID and strips its four dashes, giving a 32-character lowercase hex string.
	 */
	public synchronized String getId() {
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		return uuid;
	}

	/**
	 * Shows a two-button dialog with the given message. The first button dismisses it and opens
	 * LoginActivity with intent_data and xc_id as string extras; the second only dismisses. Either
	 * string may be null and is passed through as is.
	 */
	public void toLogin(final Context context, String message,final String intent_data,final String xc_id)
	{
		final CustomDialog ad = new CustomDialog(context,R.style.MyDialog);
		ad.setMessage(message);
		ad.setButton("登录去", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ad.dismiss();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("intent_data", intent_data);
				bundle.putString("xc_id", xc_id);
				intent.putExtras(bundle);
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
		ad.setButton2("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.show();
	}
	
	/**
	 * Copies ten saved strings into static CommonData fields. A key that was never saved comes
	 * back from getSP as an empty string, not null. Values must first have been stored with saveSP
	 * under these exact keys, or CommonData ends up holding empty strings.
	 */
	public void getCommonSaveValue(Context context)
	{
		CommonData.companyId = getIns().getSP(context, "SAVE_companyId_KEY");
		CommonData.staffId = getIns().getSP(context, "SAVE_staffId");
		CommonData.companyDesc = getIns().getSP(context, "SAVE_companyDesc_KEY");
		CommonData.departmentId = getIns().getSP(context, "SAVE_departmentId_KEY");
		CommonData.roles = getIns().getSP(context, "SAVE_roles_KEY");
		CommonData.loginName = getIns().getSP(context, "SAVE_loginName_KEY");
		CommonData.name = getIns().getSP(context, "SAVE_NAME_KEY");
		CommonData.departmentName = getIns().getSP(context, "SAVE_departmentName_KEY");
		CommonData.companyName = getIns().getSP(context, "SAVE_companyName_KEY");
		CommonData.userId = getIns().getSP(context, "SAVE_USERID");
	}
	
	
	/**
	 * 判断字符串是否是数字
	 */
	public static boolean isNumeric(String str) {
		// Returns true only if every character passes Character.isDigit. An empty string therefore
		// gives true, and "-1" or "1.5" give false because of the sign or the point. Each
		// character is also printed to standard output as it is checked.
		for (int i = 0; i < str.length(); i++) {
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 依据跳转对象标识跳转到指定页面
	 * @param con
	 * @param op
	 */
	public void jumpToActivity(Context con,String op)
	{
		// A new Intent is built on each call. Each known op sets the target class from the
		// application context, but the activity is started from con itself. An unknown op starts
		// nothing, and a null op throws NullPointerException in the string switch.
		Intent intent = new Intent();
		switch(op) {
		case "liangganAdd":
		   intent.setClass(con.getApplicationContext(), ActivityInspirationCollect.class);
		   con.startActivity(intent);
		   break;
		 case "car":
	       intent.setClass(con.getApplicationContext(), NewCarRecordBeginActivity.class);
	       con.startActivity(intent);
	       break;
		 case "duty":
		   intent.setClass(con.getApplicationContext(), PunchCardActivity.class);
		   con.startActivity(intent);
		   break;
		 case "doorlock_network":
			 intent.setClass(con.getApplicationContext(), LockNetWorkActivity.class);
			 con.startActivity(intent);
			 break;
		 case "holiday":
			 intent.setClass(con.getApplicationContext(), RequestHolidyActivity.class);
			 con.startActivity(intent);
			 break;
		 case "evection":
			 intent.setClass(con.getApplicationContext(), RequestEvectionActivity.class);
			 con.startActivity(intent);
			 break;
		 case "extrawork":
			 intent.setClass(con.getApplicationContext(), RequestExtraWorkActivity.class);
			 con.startActivity(intent);
			 break;
		 case "daoxiu":
			 intent.setClass(con.getApplicationContext(), RequestDaoXiuActivity.class);
			 con.startActivity(intent);
			 break;
		 case "official":
			 intent.setClass(con.getApplicationContext(), RequestOfficialActivity.class);
			 con.startActivity(intent);
			 break;
		 case "patchcard":
			 intent.setClass(con.getApplicationContext(), RequestPatchCardActivity.class);
			 con.startActivity(intent);
			 break;
		 case "dismission":
			 intent.setClass(con.getApplicationContext(), RequestDismissionActivity.class);
			 con.startActivity(intent);
			 break;
		 case "queryflow":
			 intent.setClass(con.getApplicationContext(), QueryFlowActivity.class);
			 con.startActivity(intent);
			 break;
		 case "notice":
			 intent.setClass(con.getApplicationContext(), NoticeListActivity.class);
			 con.startActivity(intent);
			 break;
		 case "news":
			 intent.setClass(con.getApplicationContext(), NewsListActivity.class);
			 con.startActivity(intent);
			 break;
		 case "staffmien":
			 intent.setClass(con.getApplicationContext(), StaffMienActivity.class);
			 con.startActivity(intent);
			 break;
		default:
			break;
		}
	}
	/**
	 * 判断Service是否开启
	 */
	public boolean isServiceWork(Context mContext,String serviceName){
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 running services and compares each one's full class name with
		// serviceName. The caller must therefore pass the package-qualified class name, not a
		// simple name. An empty list returns false.
		List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(100);
		if(myList.size()>0){
		for(int i=0;i<myList.size();i++){
		String mName = myList.get(i).service.getClassName().toString();
		if(mName.equals(serviceName)) {
		isWork = true;
		break;
		 }
		}
		return isWork;
		}else{
		  return false;
		}
		} 

	public void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public float getTxtRadio(Activity act) {
		// As a side effect, replaces the shared CommonData.displayMetrics. It then scales the
		// screen against a 480x800 baseline and keeps the smaller ratio so content fits both axes;
		// a 720x1280 screen gives min(1.5, 1.6) = 1.5.
		CommonData.displayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay()
				.getMetrics(CommonData.displayMetrics);
		int screenWidth = CommonData.displayMetrics.widthPixels;
		int screenHeight = CommonData.displayMetrics.heightPixels;
		float ratioWidth = (float) screenWidth / 480;
		float ratioHeight = (float) screenHeight / 800;
		float RATIO = Math.min(ratioWidth, ratioHeight);
		return RATIO;
	}

	/**
	 * Returns the device ID from TelephonyManager; the platform requires phone-state permission
	 * for this call.
	 */
	public String getImei(Context con) {
		TelephonyManager tm = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Uses the one-argument URLEncoder.encode, which encodes with the platform default charset and
	 * turns spaces into '+'.
	 */
	public String urlEncodeMsg(String msg) {
		return URLEncoder.encode(msg);
	}

	/**
	 * Starts the system camera with EXTRA_OUTPUT, so the full-size photo is written to the file
	 * imgPath/name. The result returns to con's onActivityResult with request code
	 * CommonData.Code_TakePhoto, and the image is read from that file.
	 */
	public void takePicByOs(Activity con, String imgPath, String name) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath,
				name)));
		con.startActivityForResult(intent, CommonData.Code_TakePhoto);
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// A null context gives false, and so does having no active network; otherwise the active
		// network's isAvailable() decides.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public void dialPhone(Context con, String phoneNum) {
		// ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
		// CALL_PHONE permission. phoneNum is appended to "tel:" unescaped.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		con.startActivity(intent);
	}

	/**
	 * 缩放Bitmap图片
	 * 
	 * @param bitmap
	 * @param scale
	 * @return
	 */
	public static Bitmap scale(Bitmap bitmap, float scale) {
		// Scales both axes by the same factor with filtering; a 200x100 bitmap at 0.5 becomes
		// 100x50.
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * 缩放Bitmap图片并旋转90度
	 * 
	 * @param bitmap
	 * @param wid
	 * @param hig
	 * @return
	 */
	public static Bitmap scaleWH(Bitmap bitmap, int wid, int hig) {
		// Resizes toward wid x hig and then rotates 90 degrees, but only when the source is at
		// least as wide or at least as tall as the target. A bitmap smaller on both axes comes
		// back unchanged and unrotated.
		Matrix matrix = new Matrix();
		int oWid = bitmap.getWidth();
		int oHig = bitmap.getHeight();
		if (oWid >= wid || oHig >= hig) {
			// The ratio uses integer division before the division by 100.0, so it is cut to two
			// decimals. A 1000px source with wid 480 gives 48000/1000 = 48, so 0.48; a 1100px
			// source gives 43, so 0.43. Math.round here acts on an int and changes nothing. The
			// axis that is already smaller than its target gets a ratio above 1.
			float wScale = (float) (Math.round(wid * 100 / oWid) / 100.0);

			float hScale = (float) (Math.round(hig * 100 / oHig) / 100.0);

			matrix.postScale(wScale, hScale);
			// 设置图片的旋转角度
			matrix.postRotate(90);
			// The rotation comes after the scale, so width and height swap. A 1000x800 source with
			// targets 480x320 gets ratios 0.48 and 0.40, is scaled to 480x320, and ends up
			// 320x480.
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap = resizeBmp;

		}

		return bitmap;
	}

	/**
	 * Each preference helper opens the same "BOYU_MOA" file in private mode (0). Writes go through
	 * commit(), which blocks until the data is written and returns whether it succeeded.
	 */
	public boolean saveSP(Context con, String key, String val) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.edit().putString(key, val).commit();
	}

	/**
	 * The double is converted to a float through its string form, so precision drops to float. For
	 * example, 0.1 read back through getFP is 0.10000000149011612, and values beyond float range
	 * become Infinity.
	 */
	public boolean saveFP(Context con, String key, double val) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.edit().putFloat(key, Float.parseFloat(String.valueOf(val)))
				.commit();
	}

	/**
	 * A missing key reads as 0. A key stored under another type makes getFloat throw
	 * ClassCastException.
	 */
	public double getFP(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.getFloat(key, 0);
	}

	public boolean delSP(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.edit().remove(key).commit();
	}

	/**
	 * A missing key returns an empty string instead of null, so the fields filled by
	 * getCommonSaveValue are never null.
	 */
	public String getSP(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.getString(key, "");
	}

	public boolean saveIP(Context con, String key, int val) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.edit().putInt(key, val).commit();
	}

	/**
	 * A missing int key reads as 0.
	 */
	public int getIP(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.getInt(key, 0);
	}

	public boolean saveBP(Context con, String key, boolean val) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.edit().putBoolean(key, val).commit();
	}

	public boolean getBP(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.getBoolean(key, false);
	}

	/**
	 * Same lookup as getBP but with the opposite default, so an unset key reads true here and
	 * false there.
	 */
	public boolean getBPDefaultTrue(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences("BOYU_MOA", 0);
		return sp.getBoolean(key, true);
	}

	/**
	 * Reads the versionName of this package. A failed lookup surfaces as
	 * PackageManager.NameNotFoundException through the declared Exception, and the result is null
	 * if the manifest sets no version name.
	 */
	public String getVersionName(Context con) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = con.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(con
				.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise "".
	 * Callers must check for "" before building paths on it.
	 */
	public String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return "";
	}

	/**
	 * Hands the APK at fileName to the package installer through a file: Uri.
	 */
	public void installApk(Context con, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		con.startActivity(intent);
	}

	/**
	 * Builds the same installer intent as installApk but returns it unstarted, so the caller
	 * decides how to launch it.
	 */
	public Intent getInstallInte(Context con, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		return intent;
	}

	// 判断GPS是否打开
	public static final boolean isOPenGps(Context context) {
		// 是获取我们的位置服务
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// gps定位
		boolean gps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gps;
	}

	// 通过系统设置小部件切换GPS
	public static final void openGPS(Context context) {
		// Fires a broadcast at the system settings widget provider through a PendingIntent instead
		// of opening a screen. A cancelled PendingIntent is only printed.
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	// 打开系统定位设置页面
	public static void goToggleGps(Context con) {
		// Opens the system location settings screen. Nothing reports back whether the user turned
		// location on.
		Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		con.startActivity(myIntent);
	}

	/**
	 * Posts the installed version name to getAppVersion.action and handles the reply
	 * asynchronously in the callbacks. If getVersionName throws, the request is still sent, just
	 * without that parameter.
	 */
	public void checkUpdate(final Context context,final Handler handler) {
		HttpUtils utils = new HttpUtils();
		RequestParams param = new RequestParams();
		try {
			param.addBodyParameter("requestAppVersion", AndroidUtils.getIns()
					.getVersionName(context));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		utils.send(
				HttpRequest.HttpMethod.POST,
				CommonData.SERVER_SYSTEM_PREFIX_URL + "getAppVersion.action",
				param, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body has its JSONP wrapper removed and goes through
						// AnalysisUtils.analysis before the newVersion check. Any reply without
						// newVersion is shown as a toast.
						String ret = AnalysisUtils
								.removeJsonP(responseInfo.result);
						ret = AnalysisUtils.analysis(ret);
						if (!TextUtils.isEmpty(ret) && ret.contains("newVersion")) {
							try {
								Utils utils =new Utils();
								JSONObject jobj = new JSONObject(ret);
								String serverVer = jobj.getString("newVersion");
								String downUrl = jobj.getString("downUrl");
								// Both version strings are reduced to ints by Utils.strFlagToI
								// with "." as the separator. Only a strictly greater server value
								// leads to the update dialog.
								int iSVer = utils.strFlagToI(serverVer, ".");
								String newAbout="";
								if(jobj.has("newAbout"))
								{
									newAbout = jobj.getString("newAbout");
								}
								String filesize = null;
								if(jobj.has("filesize"))
								{
									filesize=jobj.getString("filesize");
								}
							    String curVer = getIns().getVersionName(context);
							    int iCVer = utils.strFlagToI(curVer, ".");
							    if(iSVer>iCVer){
							    // Each ';'-separated part of newAbout goes on its own line, so
							    // "a;b" gives "新版本更新:\na\nb". If newAbout is absent, the empty
							    // string still splits into one element and adds one blank line.
							    String[] strArr = newAbout.split(";");
							    //检测到新版本,通知用户更新
							    StringBuffer sb = new StringBuffer("新版本更新:");
							    for(int i=0;i<strArr.length;i++)
							    {
							    	sb.append("\n").append(strArr[i]);
							    }

							    // filesize is parsed as a number and shown with two decimals as
							    // MB, so "12.3456" becomes 12.35MB. A non-numeric value throws, is
							    // caught below, and no dialog appears.
							    if(!TextUtils.isEmpty(filesize))
								 {
									double  size=Double.parseDouble(filesize);  
									DecimalFormat df  = new DecimalFormat("######0.00");   
									sb.append("\n").append("更新的文件大小:" + df.format(size)+"MB");
							     }
							    // The dialog receives downUrl and the same handler the caller
							    // passed in.
							    DownDialogUtils downDialogUtils=DownDialogUtils.getInstance(context);
							    downDialogUtils.showNoticeDialog(context,sb.toString(),downUrl,handler);
							  }else{
								  if(handler!=null)
								  {
									  // Message 3 is sent when the server version is not newer; a
									  // null handler just skips the notice.
									  handler.sendEmptyMessage(3);
								  }
							  }
							} catch (Exception e) {
								e.printStackTrace();
						    }

						} else {
							AndroidUtils.getIns().showToast(ret, context);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request shows the connect_server_fail string as a toast and, if
						// a handler was given, sends message 4. The request is not retried.
						AndroidUtils.getIns().showToast(
								context.getResources().getString(
										R.string.connect_server_fail), context);
						if(handler!=null)
						{
							handler.sendEmptyMessage(4);
						}
					}
				});
	}
}
