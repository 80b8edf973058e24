/*
 * Main screen of the app: a three-page ViewPager with a bottom tab bar, plus the startup work that
 * runs each time the screen is created. onCreate prepares folders on external storage, starts the
 * background services, and picks a keep-alive mechanism by API level. It then posts a notification
 * about travel records that have not been uploaded, registers a battery receiver, builds the
 * pages, and saves the current company. Last, it may open a travel screen when the launching
 * intent asks for one. The tab highlight shares state through CommonData.currentPage and
 * CommonData.curSkin: onPageSelected writes the page and onResume reads it back. In both places
 * resetBgTabBtn and resetTabText run before one of the light* methods, so only one tab ends up
 * highlighted.
 */
package com.dorredor.moa;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkinConfig;
import com.dorredor.change.skin.annotation.IChangeSkinListener;
import com.dorredor.moa.activity.ActivityXCSetting;
import com.dorredor.moa.activity.ChangeCarParamsActivity;
import com.dorredor.moa.adapter.MyFragmentAdapter;
import com.dorredor.moa.beans.Company;
import com.dorredor.moa.fragment.MyDiyFragment2;
import com.dorredor.moa.fragment.MyFragment;
import com.dorredor.moa.fragment.WorkStationFragment2;
import com.dorredor.moa.keeplive.RepeatingAlarm;
import com.dorredor.moa.mywork.NewCarRecordBeginActivity;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.service.CheckCurrentLocMapService;
import com.dorredor.moa.service.JobHandleService;
import com.dorredor.moa.mqtt.MqttService;
import com.dorredor.moa.service.LocalService;
import com.dorredor.moa.service.RemoteService;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.FileUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.view.CustomDialog;
import com.dorredor.moa.view.WheelViewCol;
import com.example.ffmpegtest.MainActivity;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class nMainsActivity extends FragmentActivity implements IChangeSkinListener,
        OnClickListener {
    private ViewPager vp;
    /**
     * Points at the activity itself; onDestroy sets it to null, so it must not be used after the
     * activity is destroyed.
     */
    Context context=this;

    RelativeLayout rlBottomDiy, rlBottomWork, rlBottomMine;
    ImageView ivBottomDiy, ivBottomWork, ivBottomMine;
    TextView tvBottomDiy, tvBottomWork, tvBottomMine;
    ImageView ivBottomDiyBg, ivBottomWorkBg, ivBottomMineBg;

    /**
     * The order the fragments are added in sets the page indices 0, 1 and 2, which the tab click
     * handler, onPageSelected and CommonData.currentPage all rely on.
     */
    private List<Fragment> list = new ArrayList();

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nmains);

        BoyuApplication.getInstance().addActivity(this);

        // xUtils logging settings: every log tag gets this prefix, and info-level logs are turned
        // off.
        LogUtils.customTagPrefix = "OSS";
        LogUtils.allowI = false;
        WheelViewCol.init();

        // All of the folder and logo setup below is skipped when the SD card check fails.
        if (FileUtils.isSDcardExist(getApplicationContext())) {
            // 创建缓存目录
            String videopath = Environment.getExternalStorageDirectory()
                    + File.separator + "boyu" + File.separator + "video"
                    + File.separator;
            // Each folder is checked on its own, so only the missing ones are created and existing
            // ones are left alone.
            if (!FileUtils.isExist(videopath)) {
                FileUtils.mkDirs(videopath);
            }
            String picpath = Environment.getExternalStorageDirectory()
                    + File.separator + "boyu" + File.separator + "pic"
                    + File.separator;
            if (!FileUtils.isExist(picpath)) {
                FileUtils.mkDirs(picpath);
            }
            String crashpath = Environment.getExternalStorageDirectory()
                    + File.separator + "boyu" + File.separator + "crash"
                    + File.separator;
            if (!FileUtils.isExist(crashpath)) {
                FileUtils.mkDirs(crashpath);
            }
            String logo_path = Environment.getExternalStorageDirectory()
                    + File.separator + "boyu" + File.separator + "my_logo.png";
            // The logo is copied from assets only when no file exists at that path, so an existing
            // file is never overwritten.
            if (!FileUtils.isExist(logo_path)) {
                FileUtils.copyAssetsFile(context, "ic_launcher.png",
                        logo_path);
            }
        }

        // The services are started on every onCreate. startService on a running service does not
        // create a second instance.
        startService(new Intent(getApplicationContext(),
                LocalService.class));
        startService(new Intent(getApplicationContext(),
                RemoteService.class));
        startService(new Intent(getApplicationContext(), MqttService.class));


        // Build.VERSION.SDK holds the API level as a string. Devices at API 21 and above take the
        // service branch, and devices at 20 and below get a repeating alarm instead.
        int sysVersion = Integer.parseInt(Build.VERSION.SDK);
        if(sysVersion>20){
            // The running check looks the service up by its fully qualified class name, so this
            // string has to follow the class if it is renamed or moved.
            if(AndroidUtils.getIns().isServiceWork(context,"com.dorredor.moa.service.JobHandleService")){
                // 服务已在运行
            }else{
                Intent intent = new Intent(this,JobHandleService.class);
                startService(intent);
            }
        }else{
            Intent intent = new Intent(this,RepeatingAlarm.class);
            // Request code 0 and the same intent yield an equal PendingIntent on each onCreate, so
            // setRepeating replaces the earlier alarm instead of adding another one.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The first broadcast comes 10 seconds from now, then repeats every 10 * 1000 = 10000
            // ms; RTC_WAKEUP wakes the device for it.
            calendar.add(Calendar.SECOND, 10);
            AlarmManager am;
            am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 10 * 1000, sender);
        }
        // Runs before the reads of CommonData.companyId below and in setCompany2Db.
        Utils.loadLoginData(context);
        // The request forms' working-day arithmetic reads this calendar (CommonData.dateWork).
        ServerConfig.getWorkDay(DateUtils.getIns().getStrDate());

        TravelDao dao = new TravelDao(getApplicationContext());
        List<TravelItem> items = null;
        // An empty or null company id passes null to the DAO; otherwise the query is given the
        // current company id.
        if(TextUtils.isEmpty(CommonData.companyId)) {
            items = dao.findXCListNotUpload(null);
        }else{
            items = dao.findXCListNotUpload(CommonData.companyId);
        }
        // A null result counts as zero pending records.
        sendSimplestNotificationWithAction(items==null?0:items.size());

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest battery
        // state right away; the receiver therefore runs as soon as onCreate registers it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        receiver = new BatteryReceiver();
        registerReceiver(receiver, filter);

        // initView has to come before initPage, because initPage uses the ViewPager that initView
        // looks up.
        initView();
        initPage();
        setCompany2Db();

        // The "intent_data" extra picks which screen to open on top: XC_SHOW, XC_SETTING or
        // XC_BEGIN. Any other value, or no extras at all, leaves the main screen showing.
        Bundle bundle = getIntent().getExtras();
        if(bundle!= null) {
            String intent_data = bundle.getString("intent_data");
            if (!TextUtils.isEmpty(intent_data)) {
                if (intent_data.equals("XC_SHOW")) {
                    String xc_id = bundle.getString("xc_id");
                    // XC_SHOW without an xc_id opens nothing.
                    if (!TextUtils.isEmpty(xc_id)) {
                        // 查看行车记录
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("xc_id",xc_id);
                        intent.putExtras(b);
                        intent.setClass(context, ChangeCarParamsActivity.class);
                        startActivity(intent);
                    }
                } else if (intent_data.equals("XC_SETTING")) {
                    // 开启行车设置界面
                    Intent intent = new Intent();
                    intent.setClass(context, ActivityXCSetting.class);
                    startActivity(intent);
                } else if (intent_data.equals("XC_BEGIN")) {
                    // 开启行车记录界面
                    Intent intent = new Intent();
                    intent.setClass(context, NewCarRecordBeginActivity.class);
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    protected void onStart() {
        // Adds no behaviour beyond the superclass.
        super.onStart();
    }

    /**
     * Looks up the Company row whose id is CommonData.companyId. A new row is saved only when none
     * exists and the id is not empty. An existing row is never updated, even if the name or
     * description in CommonData has changed.
     */
    private void setCompany2Db(){
        DBDao dao = new DBDao(getApplicationContext());
        Company cc = dao.selectFirstWhere(Company.class, "id", CommonData.companyId);
        if(cc == null) {
            if(!TextUtils.isEmpty(CommonData.companyId)) {
                Company c1 = new Company();
                c1.setId(CommonData.companyId);
                c1.setCompanyDesc(CommonData.companyDesc);
                c1.setCompanyName(CommonData.companyName);

                dao.save(c1);
            }
        }
    }


    /**
     * Builds the unsent-records notification from two sources: size (the pending count from
     * onCreate) and the first travel the DAO reports as recording. Some cases return without
     * notifying: no recording list and size 0, or an empty recording list and size 0. A first item
     * whose status is "record" or "pause" sends the tap to MainActivity with that item attached.
     * With a non-empty list whose first item has another status, the text stays empty and the
     * notification is still posted, even when size is 0.
     */
    private void sendSimplestNotificationWithAction (int size){
        TravelDao travelDao = new TravelDao(getApplicationContext());
        List<TravelItem> task = null;



        // Default tap target, used whenever no travel is in progress.
        Intent mainIntent = new Intent(this, ActivityXCSetting.class); //点击通知每次都会传递的intent
        if(travelDao!= null){
            task = travelDao.getRecordingTravels();
        }
        String desc = "";
        if(task== null) {
            desc = "进入行车上传页面";
            if(size == 0)
                return;
        }else{
            // Only the first travel in the list is examined.
            if(task.size()>0) {
                TravelItem item = task.get(0);
                if (item != null&& item.getStatus()!=null) {
                    // For example, with size 2 and a first item in "pause" status, the title shows
                    // 2 pending records, the text says recording is in progress, and a tap opens
                    // MainActivity with the item.
                    if (item.getStatus().equals("record")||item.getStatus().equals("pause")) {

                        desc = "行车记录正在进行中";
                        mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("intent_flag_xc", item);
                    }
                }
            }else{
                if(size<=0)
                    return;
                desc = "进入行车上传页面";
            }
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 0 and replaces its
        // extras, so the attached travel item is always the latest one.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title always shows size, even when it is 0 in the recording case. Auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentTitle("还有"+size+"条行车记录没有上传")
                .setContentText(desc)
                .setContentIntent(mainPendingIntent);

        Notification notification = builder.build();
        // A fixed id of 3 makes each call replace the earlier notification instead of stacking a
        // new one.
        mNotificationManager.notify(3, notification);
    }


    protected DisplayImageOptions options;
    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate; the references are then cleared.
        unregisterReceiver(receiver);
        vp = null;
        list = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        //设置为竖屏
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            //加载当前皮肤
            ChangeSkinConfig skinConfig = new ChangeSkinConfig();
            // Reads the saved skin name. The switch statements below compare it to the
            // folder-style names such as "fresh/", so a null or empty value falls back to
            // "fresh/".
            CommonData.curSkin = skinConfig.getCurSkin(context);

            // 设置默认皮肤为清新
            if (CommonData.curSkin == null || CommonData.curSkin.equals("")) {
                CommonData.curSkin = "fresh/";
            }

            // Every tab is reset to its plain look before the saved page is highlighted. Without
            // this order, a tab lit earlier would stay lit.
            resetBgTabBtn();
            resetTabText();

            // A currentPage outside 0 to 2 leaves every tab unlit and does not move the pager.
            switch (CommonData.currentPage) {
                case 0:
                    lightDiy();
                    vp.setCurrentItem(0);
                    break;
                case 1:
                    lightWork();
                    vp.setCurrentItem(1);
                    break;
                case 2:
                    lightMine();
                    vp.setCurrentItem(2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the pager and the nine tab views, and makes this activity the click listener for the
     * three tab containers.
     */
    private void initView() {
        vp = (ViewPager) findViewById(R.id.pager);

        rlBottomDiy = (RelativeLayout) findViewById(R.id.rlBottomDiy);
        rlBottomWork = (RelativeLayout) findViewById(R.id.rlBottomWork);
        rlBottomMine = (RelativeLayout) findViewById(R.id.rlBottomMine);

        ivBottomDiy = (ImageView) findViewById(R.id.ivBottomDiy);
        ivBottomWork = (ImageView) findViewById(R.id.ivBottomWork);
        ivBottomMine = (ImageView) findViewById(R.id.ivBottomMine);
        ivBottomDiyBg = (ImageView) findViewById(R.id.ivBottomDiyBg);
        ivBottomWorkBg = (ImageView) findViewById(R.id.ivBottomWorkBg);
        ivBottomMineBg = (ImageView) findViewById(R.id.ivBottomMineBg);

        tvBottomDiy = (TextView) findViewById(R.id.tvBottomDiy);
        tvBottomWork = (TextView) findViewById(R.id.tvBottomWork);
        tvBottomMine = (TextView) findViewById(R.id.tvBottomMine);

        rlBottomDiy.setOnClickListener(this);
        rlBottomWork.setOnClickListener(this);
        rlBottomMine.setOnClickListener(this);
    }

    private void initPage() {
        MyDiyFragment2 myDiyFragment = new MyDiyFragment2();// 自由空间
        WorkStationFragment2 workStationFragment = new WorkStationFragment2();//工作台
        MyFragment myFragment = new MyFragment();// 我的

        list.add(myDiyFragment);
        list.add(workStationFragment);
        list.add(myFragment);

        // The adapter serves the fragments in list order, so page index i shows list.get(i).
        vp.setAdapter(new MyFragmentAdapter(context, getSupportFragmentManager(), list));
        // Returning false does not consume the touch, so the pager still handles swipes as usual.
        vp.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        vp.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Called on every scroll step, so the parent keeps being told not to steal touch
                // events while the pager moves.
                vp.getParent().requestDisallowInterceptTouchEvent(true);//通知父控件，只要在这个控件内部移动或者落下都不要拦截
            }

            @Override
            public void onPageSelected(int pos) {
                // Storing the page lets onResume restore both the pager position and the
                // highlighted tab.
                CommonData.currentPage = pos;
                resetBgTabBtn();
                resetTabText();
                switch (pos) {
                    case 0:
                        lightDiy();
                        break;
                    case 1:
                        lightWork();
                        break;
                    case 2:
                        lightMine();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Highlights the first tab: the text takes the colour in CommonData.curCol, and the icon and
     * background switch to the pressed images for the current skin. An unknown skin uses the fresh
     * images.
     */
    private void lightDiy() {
        tvBottomDiy.setTextColor(Color.parseColor(CommonData.curCol));
        switch (CommonData.curSkin) {
            case "fresh/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_bottom_diy, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_item_press, ivBottomDiyBg);
                break;
            case "dark/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_bottom_diy, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_tab_item_press, ivBottomDiyBg);
                break;
            case "countryside/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_bottom_diy, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_tab_item_press, ivBottomDiyBg);
                break;
            case "general/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_bottom_diy, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_tab_item_press, ivBottomDiyBg);
                break;
            default:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_bottom_diy, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_item_press, ivBottomDiyBg);
                break;
        }
    }

    /**
     * Same highlighting as lightDiy, applied to the second (workstation) tab.
     */
    private void lightWork() {
        tvBottomWork.setTextColor(Color.parseColor(CommonData.curCol));
        switch (CommonData.curSkin) {
            case "fresh/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_bottom_workstation, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_item_press, ivBottomWorkBg);
                break;
            case "dark/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_bottom_workstation, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_tab_item_press, ivBottomWorkBg);
                break;
            case "countryside/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_bottom_workstation, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_tab_item_press, ivBottomWorkBg);
                break;
            case "general/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_bottom_workstation, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_tab_item_press, ivBottomWorkBg);
                break;
            default:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_bottom_workstation, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_item_press, ivBottomWorkBg);
                break;
        }
    }

    /**
     * Same highlighting as lightDiy, applied to the third (mine) tab; the background and icon are
     * loaded in the opposite order, which does not change the result.
     */
    private void lightMine() {
        tvBottomMine.setTextColor(Color.parseColor(CommonData.curCol));
        switch (CommonData.curSkin) {
            case "fresh/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_item_press, ivBottomMineBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_bottom_mine, ivBottomMine);
                break;
            case "dark/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_tab_item_press, ivBottomMineBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_bottom_mine, ivBottomMine);
                break;
            case "countryside/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_tab_item_press, ivBottomMineBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_bottom_mine, ivBottomMine);
                break;
            case "general/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_tab_item_press, ivBottomMineBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_bottom_mine, ivBottomMine);
                break;
            default:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_item_press, ivBottomMineBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_bottom_mine, ivBottomMine);
                break;
        }
    }

    /**
     * Puts all three tabs back to their plain look. The icons are the same for every skin, and
     * only the background image depends on the skin; an unknown skin uses the fresh background.
     */
    protected void resetBgTabBtn() {

        switch (CommonData.curSkin) {
            case "fresh/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_diy1, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_workstation1, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_mine1, ivBottomMine);

                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_background, ivBottomDiyBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_background, ivBottomWorkBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_background, ivBottomMineBg);
                break;
            case "dark/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_diy1, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_workstation1, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_mine1, ivBottomMine);

                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_tab_background, ivBottomDiyBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_tab_background, ivBottomWorkBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dark_tab_background, ivBottomMineBg);
                break;
            case "countryside/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_diy1, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_workstation1, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_mine1, ivBottomMine);

                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_tab_background, ivBottomDiyBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_tab_background, ivBottomWorkBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cs_tab_background, ivBottomMineBg);
                break;
            case "general/":
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_diy1, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_workstation1, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_mine1, ivBottomMine);

                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_tab_background, ivBottomDiyBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_tab_background, ivBottomWorkBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.general_tab_background, ivBottomMineBg);
                break;
            default:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_diy1, ivBottomDiy);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_workstation1, ivBottomWork);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bottom_mine1, ivBottomMine);

                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_background, ivBottomDiyBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_background, ivBottomWorkBg);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.fresh_tab_background, ivBottomMineBg);
                break;
        }

    }

    /**
     * Sets all three tab labels back to white; the light* methods then recolour the selected one.
     */
    protected void resetTabText() {
        tvBottomDiy.setTextColor(getResources().getColor(R.color.white));
        tvBottomWork.setTextColor(getResources().getColor(R.color.white));
        tvBottomMine.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void atferChange() {

    }

    @Override
    public void onClick(View v) {
        // A tab click only moves the pager. The highlight is updated by the page-change listener
        // set up in initPage.
        switch (v.getId()) {
            case R.id.rlBottomDiy:
                vp.setCurrentItem(0);
                break;
            case R.id.rlBottomWork:
                vp.setCurrentItem(1);
                break;
            case R.id.rlBottomMine:
                vp.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation first; the activity finishes only when the confirm
        // button is pressed, and cancel just closes the dialog.
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog);
        dialog.setMessage("你确定要退出吗?");
        dialog.setButton("确定", new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setButton2("取消", new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Starts as true and is set to false by the first battery broadcast, so the receiver acts at
     * most once for each activity instance.
     */
    private boolean betteryflag = true;

    /**
     * Inner class, so it can read betteryflag and call the activity's startService and
     * getApplicationContext.
     */
    public class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (betteryflag) {
                betteryflag = false;
            } else {
                return;
            }
            XJLogUtils.logE("battery onReceive");
            int current = intent.getExtras().getInt("level");// 获得当前电量
            int total = intent.getExtras().getInt("scale");// 获得总电量
            // Integer percentage of level over scale; for example, level 45 with scale 100 gives
            // 45, and level 90 with scale 200 also gives 45.
            int percent = current * 100 / total;

            // Only a level strictly above 30 percent goes on, so exactly 30 does nothing.
            if (percent > 30) {
                // The network and preference checks run on a new thread rather than on the main
                // thread where onReceive is called.
                new Thread(new Runnable() {
                    public void run() {
                        // The map service starts only when Wi-Fi is connected and the
                        // "SAVE_xc_wifi_download_map" preference read by getBPDefaultTrue is true.
                        if (NetUtils.isWifiConnected(context) && AndroidUtils.getIns().getBPDefaultTrue(getApplicationContext(), "SAVE_xc_wifi_download_map")) {
                            Intent intent = new Intent();
                            intent.setClass(context, CheckCurrentLocMapService.class);
                            startService(intent);
                        }
                    }
                }).start();
            }
        }
    }

}
