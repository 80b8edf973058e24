/*
 * Holds the app's global state as public static fields: server endpoint URLs, SharedPreferences
 * key names, request and message codes, broadcast and intent keys, MQTT type codes, punch-card
 * reminder settings, the logged-in user's identity, and file paths. Any component reads and writes
 * the mutable fields directly, with no locking. ServerConfig.getWorkDay fills in the working-hours
 * fields. Derived values such as the URL prefixes and file paths are computed once when the class
 * loads, so changing their inputs later does not update them.
 */
package com.dorredor.moa;

import android.os.Environment;
import android.util.DisplayMetrics;

import com.zhy.bean.SelPersonBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonData {
	/**
	 * The host is joined straight to SERVER_PORT and Project, so a port, if one is used, must be
	 * put in SERVER_PORT with its own leading colon.
	 */
	public static String SERVER_ADDR = "www.server.example"; // 请注意，域名结尾不带：":"的
	public static String Project = "/" ;
	public static String APP_NAME = "app/" ;
	public static String SERVER_PORT = "";
	
	/**
	 * ServerConfig.getWorkDay copies these from the server's amBegin, amEnd, pmBegin and pmEnd
	 * fields; they stay null until that request succeeds.
	 */
	public static String amBegin;
	public static String amEnd;
	public static String pmBegin;
	public static String pmEnd;
	
	/**
	 * Hour and minute of amBegin, parsed in getWorkDay; they stay 0 until then.
	 */
	public static int hBegin;
	public static int mBegin;
	
	/**
	 * Taken from pmEnd, not amEnd, so the range from hBegin:mBegin to hEnd:mEnd covers the whole
	 * working day.
	 */
	public static int hEnd;
	public static int mEnd;
	
	/**
	 * Keys are dates from DateUtils.getDayAfterDay and values are the matching ';'-separated
	 * entries of the server's workDay field. Each successful fetch replaces the whole map, and it
	 * is null before the first one.
	 */
	public static Map<String,String> dateWork;//获取考勤表
	
	public static boolean DEBUG = true;
	/****************服务端点地址****************/
	public static String SERVER_USER_PREFIX_URL = "https://"+ SERVER_ADDR+SERVER_PORT +Project+APP_NAME+"user/"; // 用户注册登录相关
	public static String SERVER_MYWORK_PREFIX_URL = "https://"+ SERVER_ADDR+SERVER_PORT +Project+APP_NAME+"mywork/"; // 我的工作相关
	public static String SERVER_XINGCHE_PREFIX_URL = "https://"+ SERVER_ADDR+SERVER_PORT +Project+APP_NAME+"carManage/"; // 行车相关
	public static String SERVER_WEATHER_PREFIX_URL = "https://"+ SERVER_ADDR+SERVER_PORT +Project+APP_NAME+"weather/"; // 天气相关
	public static String SERVER_COMPANY_PREFIX_URL = "https://"+ SERVER_ADDR+SERVER_PORT +Project+APP_NAME+"company/"; // 企业相关
	public static String SERVER_SYSTEM_PREFIX_URL = "https://"+ SERVER_ADDR+SERVER_PORT +Project+APP_NAME+"system/"; //系统相关
	/**
	 * Leaves out APP_NAME, so it points at the project root and not the app folder.
	 */
	public static String SERVER_PREFIX_URL = "https://"+ SERVER_ADDR+SERVER_PORT + Project; 
	
	/**
	 * Must stay below SERVER_PREFIX_URL, because static initializers run in textual order. It ends
	 * in '?', so callers append query parameters directly.
	 */
	public static String SERVER_WECHAT = SERVER_PREFIX_URL+"wechatlink.action?";
	/****************服务端点地址****************/
	
	/****************SharedPreference存储****************/
	public static final String SAVE_SYS_TYPE_KEY =  "SAVE_SYS_TYPE_KEY";
	/**
	 * These are only key names; the values themselves live in SharedPreferences.
	 */
	public static final String SAVE_NAME_KEY = "SAVE_NAME_KEY";
	public static final String SAVE_PWD_KEY = "SAVE_PWD_KEY";
	public static final String SAVE_loginName_KEY = "SAVE_loginName_KEY";
	public static final String SAVE_departmentId_KEY = "SAVE_departmentId_KEY";
	public static final String SAVE_departmentName_KEY = "SAVE_departmentName_KEY";
	public static final String SAVE_companyId_KEY = "SAVE_companyId_KEY";
	public static final String SAVE_companyName_KEY = "SAVE_companyName_KEY";
	public static final String SAVE_companyDesc_KEY = "SAVE_companyDesc_KEY";
	
	public static final String SAVE_roles_KEY = "SAVE_roles_KEY";
	public static final String SAVE_CurSkin = "SAVE_CurSkin";
	public static final String SAVE_curPopBg = "SAVE_curPopBg";
	public static final String SAVE_CurCol = "SAVE_CurCol";
	public static final String SAVE_xc_wifi_download_map = "SAVE_xc_wifi_download_map";
	public static final String SAVE_xc_UPLOAD_VIDEO_FILE = "SAVE_xc_UPLOAD_VIDEO_FILE";
	public static final String SAVE_xc_notice_noLogin = "SAVE_xc_notice_noLogin";

	public static final String SAVE_USERID = "SAVE_USERID";
	public static final String SAVE_Last_Lat= "SAVE_Last_Lat";
	public static final String SAVE_Last_Lon= "SAVE_Last_Lon";
	
	public static final String SAVE_XINGCHE_LAST_MILE_KEY = "SAVE_XINGCHE_LAST_MILE_KEY";
	public static final String SAVE_XC_CONTROL = "SAVE_XC_CONTROL";
	public static final String SAVE_NOTIFICATION_ON ="SAVE_NOTIFICATION_ON";  //消息通知前缀
	public static final String SAVE_MENU_VERSION= "SAVE_MENU_VERSION";
	public static final String SAVE_CAR_RECORD_ON = "SAVE_CAR_RECORD_ON"; //记录上次行车状态
	public static final String SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Switch = "SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Switch"; //开始工作打卡提醒开关
	public static final String SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Time = "SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Time"; //开始工作打卡提醒时间
	public static final String SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Switch = "SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Switch"; //结束工作打卡提醒开关
	public static final String SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Time = "SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Time"; //结束工作打卡提醒时间
	public static final String SAVE_PUNCHCARD_NOTIFY_SET_EndWorkDelay_Switch = "SAVE_PUNCHCARD_NOTIFY_SET_EndWorkDelay_Switch"; //结束工作延迟打卡提醒开关
	public static final String SAVE_PUNCHCARD_NOTIFY_SET_Vibration_Switch = "SAVE_PUNCHCARD_NOTIFY_SET_Vibration_Switch"; //震动提醒开关
	public static final String SAVE_PUNCHCARD_NOTIFY_SET_Alarm_Switch = "SAVE_PUNCHCARD_NOTIFY_SET_Alarm_Switch"; //闹铃提醒开关
	public static final String SAVE_PUNCHCARD_flag_getWorkDay = "SAVE_PUNCHCARD_flag_getWorkDay";//标记今天是否获取过工作日
	public static final String SAVE_LAT = "SAVE_LAT";//纬度
	public static final String SAVE_LNG = "SAVE_LNG";//经度
	
	public static final String SAVE_LOCAL_CURRENT ="SAVE_LOCAL_CURRENT"; 
	public static final String SAVE_LOCAL_ENABLE ="SAVE_LOCAL_ENABLE";
	
	/****************SharedPreference存储****************/
	
	//首次进入标示、数据库首次启动标示
	public static final String SAVE_firstIN_APP ="SAVE_firstIN_APP";
	public static final String SAVE_firstIN_DB ="SAVE_firstIN_DB";
	
	//行车相机拍摄视频的配置
	public static final String SAVE_xc_current_cityId = "SAVE_xc_current_cityId";  //城市id
	public static final String SAVE_xc_ENABEL_RECORD_VODIO = "SAVE_xc_ENABEL_RECORD_VODIO"; //是否启用视频记录
	/**
	 * The field name is short, but the stored key is the full "SAVE_VIDEO_distinguishability"
	 * string, so code that types the key by hand must use that full text.
	 */
	public static final String SAVE_VIDEO_distin = "SAVE_VIDEO_distinguishability"; //视频分辨率
	public static final String SAVE_VIDEO_rate = "SAVE_VIDEO_rate";  //压缩率
	public static final String SAVE_VIDEO_filesize = "SAVE_VIDEO_filesize"; //视频大小单位M
	/**
	 * This key is separate from SAVE_xc_ENABEL_RECORD_VODIO; a value written under one cannot be
	 * read under the other.
	 */
	public static final String SAVE_enable_recordVideo = "SAVE_enable_recordVideo" ;//是否启用视频记录
	
	/****************config 请求码****************/
	public static final int Code_SelectFile = 1000;
	/**
	 * The Code_* values 1000–1002 are the same numbers as MSG_UPLOAD_FILE through
	 * MSG_UPLOAD_TEMP_OVER and PHOTO_MILE. Compare them only within their own channel, such as
	 * activity results or handler messages.
	 */
	public static final int Code_TakePhoto = 1001;
	public static final int Code_TakeVideo = 1002;
	public static final int SELECET_A_PICTURE_AFTER_KIKAT = 2003;
	public static final int SET_PICTURE = 2004;
	/**
	 * SELECT_PROJECT sits alone in the 3000 range, apart from the 2003–2005 picture codes.
	 */
	public static final int SELECT_PROJECT = 3000;
	public static final int SELECT_A_PICTURE = 2005;
	/****************config 请求码****************/
	// 设备唯一号
	public static String MOBILE_DEVICE_ID;
	/**
	 * Identity of the logged-in user, kept in memory. ServerConfig sends userId as the staffId
	 * parameter, so it must be set before getWorkDay runs.
	 */
	public static String userId;
	public static String staffId;
	public static String name;
	public static String userName;
	public static String loginName;
	public static String userRole;
	public static String departmentId;
	public static String departmentName;
	public static String companyName;
	public static String companyId;
	public static String companyDesc;
	public static String roles; // 2-普通 1-干部 3-接段
	
	public static String curSkin;
	public static String curPopBg;
	public static String curCol;
	
	public static int overTime = 0 ; //加班时长
	// 是否允许自动提醒员工打卡
	 public static boolean allowPunchCardNotify = false;
	// 主控制开关
	 public static boolean punchCard_StartWorkSwitch = false;
	// 记录结束工作时间是否开启， 如果服务端设置未开启， 那么永不开启
	public static boolean punchCard_EndWorkSwitch = false;
	 //记录时间
	 public static int punchCard_StartTime = 0;
	 public static int punchCard_EndTime = 0;
	 
	public static int punchCard_EndDelayTime = 0; //结束工作延迟时间
	
	public static boolean punchCard_VibrationSwitch = false; //提醒打卡的方式  1键震动提醒
	public static boolean punchCard_AlarmSwitch = false; //提醒打卡的方式  1键闹铃提醒
	
	public static boolean punchCard_EndTime_delaySwitch = false; //是否提醒继续工作
	/**
	 * Per-day flags for reminders already shown; they start false.
	 */
	public static boolean currentDayHaveNotifyPunchCard_start = false;   //当前是否已经上班打卡提醒
	public static boolean currentDayHaveNotifyPunchCard_end = false;   //当前是否已经下班打卡提醒
	public static boolean currentDayHaveNotifyPunchCard_endDelaly = false;   //当前是否已经下班延迟打卡提醒
	
	/****************系统相关****************/
	public static final String BOYU_MOA = "BOYU_MOA";
	public static final String SAVE_staffId="SAVE_staffId"; // 打卡人编号
	
	//local
	public static final boolean LOCAL_ENABLE = false; //定位功能是否可用
	/**
	 * Being final, these cannot be switched at runtime; any runtime state has to be held
	 * elsewhere.
	 */
	public static final boolean LOCAL_CURRENT = false;//当前定位功能是否正常
	
	// 防盗接口通信
    public static final String Mqtt_ADDR="203.0.113.10";
    public static final String LOCK_NETWORK_IP="192.168.4.1"; /* 门锁模块IP地址*/
    public static final int LOCK_NETWORK_PORT=40002; /* 服务器端口号 */
    public static final String SET_CARD="#dk#"; /*设置门禁卡*/
    /******************lbs***********************/
    public static double lat = 0.0;
    /**
     * lat and lng start at 0.0 and address starts empty until something assigns them.
     */
    public static double lng = 0.0;
    public static String address = "";
    /**
     * LBSActivity.initLbs passes this value to the location client as its scan span.
     */
    public static final int LBSSPAN = 1000;
    
	/*************订阅广播**********/
    public static final String receiver_gpsInfo = "com.belnolix.collector.gpsInfo";
    public static final String receiver_LocServiceControl = "receiver_LocServiceControl" ; //定位服务 开启 关闭 的控制广播
	public static final String XC_SHOW = "XC_SHOW";
	public static final String XC_BEGIN = "XC_BEGIN";
	public static final String XC_SETTING = "XC_SETTING";
	
	/** 各模块准备跳转的时候的  传递数据的     唯一关键字 */
	public static final String INTENT_FLAG_XC = "intent_flag_xc" ;
	public static final String INTENT_FLAG_XC_ID = "intent_flag_xc_id" ;
	public static final String INTENT_FLAG_XC_LAT = "intent_flag_xc_lat" ;
	public static final String INTENT_FLAG_XC_LON = "intent_flag_xc_lon" ;
	/**
	 * The key text ends in a space, so the sender and the receiver must both use this constant and
	 * not retype the key.
	 */
	public static final String INTENT_FLAG_RECORDLONG = "recordLong ";
	public static final String INTENT_FLAG_LBS_POINT = "intent_flag_lbs_point";
	
	/************************************MQTT 消息处理************************************************/
	public static final String mqtt_constant_type_general = "0" ;
	public static final String mqtt_constant_type_notice = "1" ;
	public static final String mqtt_constant_type_exception ="2";
	public static final String mqtt_constant_type_flow = "3" ;
	public static final String mqtt_constant_noticeSwitch_on = "0" ; //消息开关打开
	public static final String mqtt_constant_noticeSwitch_off = "1" ; //消息开关关闭
	
	
	////上班打卡提醒
	public static final String AM_WORK = "01";//上午打卡
	public static final String PM_WORK = "10";//下午打卡
	public static final String ALL_DAY_WORK = "11";//全天打卡
	public static final String ALL_DAY_REST = "00";//休息
	
	 public static int curSelIndex = 0 ; //底部设置的Item的选中 位置
	 
	 public static final int MenuSelected = 1 ;  
	 public static final int MenuNonSelected = 0 ;  
	 
	/************************文件处理**************************/
	public static final String FilePath_root = Environment.getExternalStorageDirectory() + File.separator+"boyu"+File.separator ;
	public static final String FilePath_gpsData = FilePath_root + "GPS" + File.separator ;
	public static int GPS_LocationUpdates_Time = 1000; //gps 获取的时间间隔
	public static int GPS_LocationUpdates_Distance = 10; //gps获取的距离间隔
	
	/************************拍照、获取相册图片的操作**************************/
	public static final String gFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separatorChar + "boyu" + File.separatorChar;
	/*****************上传机制消息常量*********************/
	public static final int MSG_UPLOAD_FILE   =1000;
	public static final int MSG_UPLOAD_PART   =1001;
	public static final int MSG_UPLOAD_TEMP_OVER   =1002;
	public static final int MSG_UPLOAD_CheckState = 1003;
	public static final int MSG_UPLOAD_READY2UPLOAD = 1004;
	public static final int MSG_UPLOAD_Error = 1005;
	/***********************相机拍摄相关（视频大小分辨率 等****************/
	public static final String DEFAULT_VIDEO_rate = "800000";
	public static final String DEFAULT_VIDEO_filesize = "15"; //MB
	public static final String DEFAULT_VIDEO_distin = "640*480"; 
	public static final int PHOTO_MILE = 1001; //模拟结束打卡拍照里程 
	
	/**
	 * Upper bounds for date and time values, e.g. 60 minutes, 24 hours, 31 days, 12 months.
	 */
	public static final int MAX_YEAR = 30;
	public static final int MAX_MINUTE = 60;
	public static final int MAX_HOUR = 24;
	public static final int MAX_DAY= 31;
	public static final int MAX_Month= 12;
	
	public static  int currentPage = 0; //当前页数
	/**
	 * One shared list, created at class load and never replaced here, so every caller sees the
	 * same instance and its changes.
	 */
	public static List<SelPersonBean> mDatas = new ArrayList<SelPersonBean>(); 
	public static boolean isSet = false ; ; 
	
	/**
	 * Stays null until a newer version number is set.
	 */
	public static  CharSequence appVer = null ; //升级 新的版本号
	
	public static boolean DEVELOPER_MODE = true ; //开发者模式
	
	/**
	 * Stays null until assigned; read it only after that.
	 */
	public static DisplayMetrics displayMetrics;
	
	/**
	 * Has no trailing separator, unlike FilePath_root.
	 */
	public static String newApkPath = FilePath_root+"newAppPath";
	public static String intent_data = "";
	
	
}
