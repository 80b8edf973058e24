/*
 * Closes a trip recording: the trip passed in the intent is shown in a form, and its distance is
 * summed from the stored location points. The user must photograph the odometer before submitting.
 * onClick starts the camera and onActivityResult sets path and isPicOk, and onSubmit needs both. A
 * valid submit stamps the photo with end time, mileage and address, writes the trip to the local
 * database, sends "stop" to the local service, and starts an upload when a network is connected.
 * MyHandler then takes the upload messages and works through the videos list one head item at a
 * time.
 */
package com.dorredor.moa.mywork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.HttpActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.PicCarRecord;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.beans.NeedUploadItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.BaiduLBS;
import com.dorredor.moa.utils.BitmapUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.utils.OnUploadListener;
import com.dorredor.moa.utils.UploadFileUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.dorredor.moa.utils.XcCarUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * ViewUtils.inject in onCreate binds the layout and every ViewInject field.
 * ChangeSkinUtils.changSkin is then run on this activity, and it is the fields marked ChangeSkin
 * that carry skin names.
 */
@ContentView(R.layout.record_end)
public class NewCarRecordEndActivity extends HttpActivity implements
        OnUploadListener {

    @ChangeSkin(name = " ")
    @ViewInject(R.id.tv_car_pro_name)
    public TextView tvSelCarProName;
    @ViewInject(R.id.et_car_pro_name)
    private EditText etCarProName;
    @ViewInject(R.id.et_car_money)
    private EditText etCarMoney;
    @ChangeSkin(name = "")
    @ViewInject(R.id.tv_car_stand)
    public TextView tvCarStand;
    @ViewInject(R.id.et_car_stand)
    private EditText etCarStand;
    @ViewInject(R.id.et_car_start)
    private EditText etCarStart;
    @ViewInject(R.id.et_car_end)
    private EditText etCarEnd;
    @ChangeSkin(name = "")
    @ViewInject(R.id.tv_car_run_kilo)
    public TextView tvCarKilo;
    @ViewInject(R.id.et_car_run_kilo)
    private EditText etCarKilo;
    @ViewInject(R.id.et_runlong)
    private EditText etRunLong;

    /**
     * Holds the end odometer reading, which onSubmit parses as a long.
     */
    @ViewInject(R.id.et_end_mileage)
    private EditText etMileage;

    @ViewInject(R.id.mile_pic)
    ImageView ivMilePic;

    /**
     * Initialised to this activity; MyHandler uses it for toasts, network checks and preference
     * reads.
     */
    Context context = this;
    @ChangeSkin(name = "btn_bg.png")
    @ViewInject(R.id.submit)
    public Button btnSub;

    @ChangeSkin(name = "bg_new.png")
    @ViewInject(R.id.llPanel)
    public LinearLayout llPanel;

    @ChangeSkin(name = "")
    @ViewInject(R.id.tv_car_money)
    public TextView tvCarMoney;

    @ChangeSkin(name = "")
    @ViewInject(R.id.tv_car_end)
    public TextView tvCarEnd;

    @ChangeSkin(name = "")
    @ViewInject(R.id.tv_car_start)
    public TextView tvCarStart;

    @ChangeSkin(name = " ")
    @ViewInject(R.id.tv_runlong)
    public TextView tvCarRunLong;

    /**
     * Set to the trimmed end mileage in onSubmit and reused by sendLBSData as endMileage; it is
     * null if onSubmit never ran.
     */
    private String strMile;

    String path;
    /**
     * The camera writes to name. Each photo result appends a file name and suffix to realName, so
     * two photos give "end_upload" plus two file names. withInfoName seeds the name of the stamped
     * picture.
     */
    String name = "end_mile.jpg";
    String realName = "end_upload";
    String withInfoName = "end_info_upload.jpg";
    Utils utils;
    String suffix = ".jpg";
    /**
     * Reset to false when the camera opens and set true only after a non-canceled result is
     * decoded, so a canceled retake blocks submission again.
     */
    boolean isPicOk = false;
    private TravelItem travelItem;
    /**
     * Taken from the trip at creation and used for the photo stamp, whatever is later typed into
     * etCarEnd.
     */
    String endPos="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before the content view is set, which
        // ViewUtils.inject does on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        ChangeSkinUtils skinUtils = new ChangeSkinUtils();
        skinUtils.changSkin(this, this);
        init();

        handler = new MyHandler(this);

        utils = new Utils();
        dao = new TravelDao(getApplicationContext());

        // The activity needs this extra, because the next line dereferences travelItem.
        travelItem = getIntent().getParcelableExtra(
                "intent_flag_xc");
         XJLogUtils.logE("travel="+travelItem.toString());

        setFragTitle("行车记录", "返回", "");
        
        endPos=travelItem.getEndPos();
        
        etCarStart.setText(travelItem.getBeginPos());
        etCarEnd.setText(endPos);
        etCarStand.setText(travelItem.getStandard());
        LbsPointDao lbsDao = new LbsPointDao(getApplicationContext());
        // Points recorded for this trip are summed by BaiduLBS.getDinstance. With no points the
        // distance is 0.0, and either value is shown in etCarKilo.
        List<LbsPointItem> lbsPoint = lbsDao.getLbsListAll(travelItem.getXc_id());
        if (lbsPoint != null && lbsPoint.size() > 0) {
            double iSum = BaiduLBS.getDinstance(lbsPoint);
            travelItem.setAwlayMileage(iSum);
        } else {
            travelItem.setAwlayMileage(0.0d);
        }

        etCarKilo.setText("" + travelItem.getAwlayMileage());
        ivMilePic.setOnClickListener(this);

        if (travelItem.getProductName() != null) {
            etCarProName.setText("" + travelItem.getProductName());
        }

        etRunLong.setText(DateUtils.getIns().sec2HMS(travelItem.getRuntime()));
        uploadUtils = new UploadFileUtils();
        uploadUtils.setOnUpload(this);
        
        // Start mileage stored in preferences under "flag_begin_mile". If it is absent, beginMile
        // stays 0 and any non-negative end mileage passes the check in onSubmit.
        String strStartMile=AndroidUtils.getIns().getSP(getApplicationContext(), "flag_begin_mile");
        if(!TextUtils.isEmpty(strStartMile)){
        	beginMile=Long.parseLong(strStartMile);
        }
    }

    long beginMile;
    
    @OnClick(R.id.submit)
    public void onSubmit(View v) {
        // strBegin holds the product name and strEnd the runtime text; both must be non-empty, as
        // must the mileage.
        String strBegin = etCarProName.getText().toString();
        String strEnd = etRunLong.getText().toString();
        strMile = etMileage.getText().toString().trim();
        // These setters run before validation, so a rejected submit still leaves travelItem
        // changed in memory.
        travelItem.setEndPos(etCarEnd.getText().toString());
        travelItem.setEndMileage(strMile);
        travelItem.setEndTime(DateUtils.getIns().getStrDateTime());

        if (TextUtils.isEmpty(strBegin) || TextUtils.isEmpty(strEnd)
                || TextUtils.isEmpty(strMile)) {
            AndroidUtils.getIns().showToast(
                    getResources().getString(R.string.input_all_msg), this);
            return;
        }else{
        	// parseLong throws on text that is not a whole number, such as "123.5". With a begin
        	// of 1200, an end of 1150 is refused, while 1200 passes because equal values are
        	// allowed.
        	long endMile=Long.parseLong(strMile);
        	
        	if(beginMile>endMile){
        		AndroidUtils.getIns().showToast("结束里程必须大于开始里程", this);
        		return;
        	}else if(!isPicOk){
        		AndroidUtils.getIns().showToast("请对里程进行拍照.", this);
        		return;
        	}
           
            // The stamp reads path + name, which the isPicOk check above guarantees was filled by
            // the camera.
            generatInfoPic(endPos,endMile);
            AndroidUtils.getIns().saveSP(getApplicationContext(),
                    "SAVE_XINGCHE_LAST_MILE_KEY", "" + endMile);

            // An empty company id is stored as "0".
            if (!TextUtils.isEmpty(CommonData.companyId)) {
                travelItem.setCompanyId(CommonData.companyId);
            } else {
                travelItem.setCompanyId("0");
            }

            TravelDao travelDao = new TravelDao(this);
            // Saves the trip to the local database under its xc_id before any upload, so the data
            // survives when no network is available.
            travelDao.updateXC(travelItem, travelItem.getXc_id());

            XcCarUtils.getInstance().sendMessage2LocalService(
                    getApplicationContext(), "stop");

            // Upload progress comes back as messages to handler. The success toast and finish()
            // run whether or not an upload started.
            if (NetUtils.isNetworkConnected(getApplicationContext())) {
                XcCarUtils.upload(handler, getApplicationContext(), travelItem);
            }
            
            Toast.makeText(getApplicationContext(), "保存本地成功", Toast.LENGTH_LONG).show();

            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.mile_pic) {
            isPicOk = false;
            // A fresh directory is fetched each time, and the camera writes the full image to that
            // directory under name.
            path = new Utils().getPicPath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(path, name)));
            startActivityForResult(intent, CommonData.PHOTO_MILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // isPicOk stays false and onSubmit keeps asking for a photo.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // inSampleSize 4 divides each side by four, so a 4000x3000 photo decodes as 1000x750;
        // ARGB_4444 further halves memory per pixel compared with ARGB_8888.
        if (requestCode == CommonData.PHOTO_MILE) {
            if (!TextUtils.isEmpty(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                options.inJustDecodeBounds = false;
                options.inSampleSize = 4;

                Bitmap bit = BitmapFactory.decodeFile(path + name, options);

                // The stored orientation angle is used to rotate the bitmap upright before it is
                // saved under realName and previewed.
                int degree = BitmapUtils.readPictureDegree(path + name);
                realName = realName + utils.getFileName() + suffix;
                XJLogUtils.logE("degree=" + degree + "realName=" + realName);

                Bitmap rotatedBit = BitmapUtils.rotateBitmapByDegree(bit,
                        degree);
                BitmapUtils.saveBitmap(path, realName, rotatedBit);

                // The preview is scaled to the view's current width and height.
                bit = BitmapUtils.zoomBitmap(rotatedBit, ivMilePic.getWidth(),
                        ivMilePic.getHeight());
                ivMilePic.setImageBitmap(bit);
                rotatedBit.recycle();
                isPicOk = true;
            }
        }
    }

    @Override
    public void onSucc(String msg) {
    }

    @Override
    public void onFail(String msg) {
        // When a file upload fails, the trip summary is still posted to the server.
        sendLBSData();
    }

    private void sendLBSData() {
        // Posts the user id, trip id, current time, runtime, tracked distance, end mileage and
        // product id to submitTravel.action.
        String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "submitTravel.action";

        RequestParams param = new RequestParams();
        param.addBodyParameter("id", CommonData.userId);
        param.addBodyParameter("xcId", travelItem.getXc_id());
        param.addBodyParameter("datestamp", DateUtils.getIns().getStrDateTime());
        param.addBodyParameter("xcRuntime", "" + travelItem.getRuntime());
        param.addBodyParameter("xcKiloawlay", "" + travelItem.getAwlayMileage());
        param.addBodyParameter("endMileage", strMile);
        param.addBodyParameter("proId", travelItem.getProductId());
        sendPostMethod(url, param);
    }

    // Draws end time, end mileage and end address onto the mileage photo and stores it as the end picture
    private void generatInfoPic(String strStart,long curStart) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 4;
        // Decodes the camera file again at the same one-in-four sampling, so the stamped picture
        // has the reduced size.
        Bitmap bit = BitmapFactory.decodeFile(path + name,
                options);
        int w = bit.getWidth();
        int h = bit.getHeight();
        // An ARGB_8888 copy of the same size is created, the photo is drawn at the origin, and the
        // red text goes on top.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(newb);
        Paint paint = new Paint();

        float RATIO = AndroidUtils.getIns().getTxtRadio(this);

        // The 15 unit size is scaled by the text ratio, so a ratio of 2.0 gives 30.
        int txtSize = Math.round(15 * RATIO);
        paint.setTextSize(txtSize);
        paint.setColor(Color.RED);
        paint.setTextAlign(Align.LEFT);
        paint.setAntiAlias(true);

        can.drawBitmap(bit, 0, 0, paint);

        FontMetrics fm = paint.getFontMetrics();
        // fontHigh is the line pitch. With fontHigh 37 the first baseline is 37/2+5 = 23 (integer
        // division), and the three lines sit at 23, 60 and 97.
        int fontHigh = (int) Math.ceil(fm.descent - fm.top) + 2;
        float textCenterVerticalBaselineY = fontHigh / 2+5;

        can.drawText("结束时间:" + DateUtils.getIns().getStrDateTime(), 10, textCenterVerticalBaselineY,
                paint);

        can.drawText("结束里程:" + curStart, 10, fontHigh
                + textCenterVerticalBaselineY, paint);

        can.drawText("结束地址:" + strStart, 10, fontHigh * 2
                + textCenterVerticalBaselineY, paint);
        can.save(Canvas.ALL_SAVE_FLAG);
        can.restore();
        // This local name hides the camera file field. The stamped file is saved under it and
        // recorded for the trip as an end picture.
        String name = XcCarUtils.getInstance().getCarPicName(withInfoName);

        BitmapUtils.saveBitmap(path, name, newb);
        XcCarUtils.getInstance().savePic2Db(getApplicationContext(),
                travelItem.getXc_id(), path + name, PicCarRecord.TYPE_END);
    }

    @Override
    public void onUploadSuccess(String ret, NeedUploadItem item) {

    }

    @Override
    public void onUploadFail(String ret, NeedUploadItem item) {

    }


    /**
     * Passed to XcCarUtils.upload in onSubmit so that upload steps report back here.
     */
    MyHandler handler;
    UploadFileUtils uploadUtils;

    /**
     * Queue of videos still to send; the head entry is always the one in progress. It is filled in
     * the MSG_UPLOAD_CheckState case.
     */
    List<XcVideo> videos;
    TravelDao dao;

    /**
     * Each message what selects one step of the video upload; bundle values carry the file path,
     * video id and trip id between steps.
     */
    class MyHandler extends Handler {
        WeakReference<NewCarRecordEndActivity> activityReference;

        public MyHandler(NewCarRecordEndActivity activity) {
            this.activityReference = new WeakReference<NewCarRecordEndActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String xcId = null;
            String videoId = null;

            switch (msg.what) {
            // The first part and each later part are handled the same way: the next piece at
            // uploadPath is sent for the given video and trip.
            case CommonData.MSG_UPLOAD_FILE:
                Toast.makeText(context, "准备上传视频文件...", Toast.LENGTH_LONG).show();

                videoId = bundle.getString("videoId");
                xcId = bundle.getString("xcId");
                XcCarUtils.uploadPart(this, context,
                        bundle.getString("uploadPath"), videoId, xcId);

                break;
            case CommonData.MSG_UPLOAD_PART:
                Toast.makeText(context, "上传子文件", Toast.LENGTH_SHORT).show();
                videoId = bundle.getString("videoId");
                xcId = bundle.getString("xcId");
                XcCarUtils.uploadPart(this, context,
                        bundle.getString("uploadPath"), videoId, xcId);
                break;
            // The head video is finished. The next one is split for upload, or, when the queue is
            // empty, the progress dialog closes.
            case CommonData.MSG_UPLOAD_TEMP_OVER:
                videos.remove(0);
                if (videos.size() > 0) {
                    XcCarUtils.start2SplitVideo(this, videos.get(0), null);
                } else {
                    dismissProgress();
                    Toast.makeText(context, "上传完成", Toast.LENGTH_LONG).show();
                }
                break;
            case CommonData.MSG_UPLOAD_CheckState:
                boolean isWifi = NetUtils.isWifiConnected(context);
                if (!isWifi) {
                    Toast.makeText(context, "您现在上传行车视频没有使用wifi,请注意流量",
                            Toast.LENGTH_LONG).show();
                }

                // Videos are gathered only when the user has turned on the video upload
                // preference. Checking starts with the head entry.
                boolean isUpload = AndroidUtils.getIns().getBP(context,
                        "SAVE_xc_UPLOAD_VIDEO_FILE");
                if (isUpload) {
                    videos = XcCarUtils.getAllNeed2UpdateXCVideos(context,
                            travelItem);
                    if (videos.size() > 0) {
                        Toast.makeText(context, "检查上传文件", Toast.LENGTH_SHORT)
                                .show();
                        XcCarUtils.checkNeed2Upload(this, videos.get(0));
                    }
                } else {
                    Toast.makeText(context, "如果需要上传视频,在行车视频设置中选择",
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case CommonData.MSG_UPLOAD_READY2UPLOAD:
                // Parts already uploaded come as a ";"-separated list; move on to the next video once all parts are in
                if (bundle != null) {
                    String updated = bundle.getString("updated");
                    videoId = bundle.getString("id");
                    XcVideo video = dao.selectFirstWhere(XcVideo.class, "id",
                            videoId);
                    if (video != null) {
                        int count = XcCarUtils.getFilePartsCount(video
                                .getPath());

                        // A list without ";" resumes the head video of the queue, not the video
                        // looked up by id.
                        if (updated.contains(";")) {
                            String[] updates = updated.split(";");
                            // Once the ";"-separated list has at least as many entries as the file
                            // has parts, the head video is dropped and the next one asks the server
                            // for its own parts; otherwise the same video resumes with the parts already sent.
                            if (updates.length >= count) {
                                videos.remove(0);
                                if (videos.size() > 0) {
                                    XcCarUtils.checkNeed2Upload(this, videos.get(0));
                                }
                            } else {
                                XcCarUtils
                                        .start2SplitVideo(this, video, updated);
                            }
                        } else {
                            XcCarUtils.start2SplitVideo(this, videos.get(0),
                                    updated);
                        }
                    }
                }
                break;
            case CommonData.MSG_UPLOAD_Error:
                // Reported when the server refuses more video because the platform's storage limit
                // is reached.
                Toast.makeText(context, "已经超出平台端设置的视频容量",
                        Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }
        }
    }
}
