/*
 * Exercises the car-trip feature under Robolectric: the start screens (new and old), the recorder
 * that feeds camera frames to a video encoder and saves positions, and the end screen that works
 * out the distance and uploads. Each test first calls the Device setup helpers and loggedIn(),
 * then drives the screens by clicking views. It passes control between screens by rebuilding
 * activities from the intents they started. Shared helpers save a recording trip, bring up the
 * preview surface, push NV21 frames one at a time and read frame counts from finished video files.
 * Results are checked in the local databases, on screen and in the test server's stored state.
 */
package com.dorredor.moa.mywork;

import static com.dorredor.moa.Device.fix;
import static com.dorredor.moa.Device.photo;
import static com.dorredor.moa.Device.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.LoginActivity;
import com.dorredor.moa.beans.PicCarRecord;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.beans.CommonItem;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.service.LocalService;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.XcCarUtils;
import com.example.ffmpegtest.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13-15: a trip started, recorded (camera, positions) and ended, then uploaded. */
public class CarTripTest extends AppTestCase {

    private Application app;
    private ServiceController<LocalService> location;
    /**
     * Kept so that stopLocation can restore it after the distance test switches to a German
     * locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        Device.freshStorage();
        Device.gpsOn();
        Device.camera();
        loggedIn();
        // Set before every test because CommonData fields are static, so a value left by one test
        // would reach the next.
        CommonData.curSkin = "fresh/";
    }

    @After
    public void stopLocation() {
        // Destroys the LocalService a test started and restores the default locale.
        if (location != null) location.destroy();
        Locale.setDefault(locale);
    }

    @Test
    public void tripIsRecordedThenUploadedWithPhotosPointsAndVideoParts() throws Exception {
        // Turns video upload on, so the trip's videos are expected on the server at the end.
        AndroidUtils.getIns().saveBP(app, "SAVE_xc_UPLOAD_VIDEO_FILE", true);
        nMainsActivity main = Robolectric.buildActivity(nMainsActivity.class).setup().get();
        // LocalService is built from the intent the main screen started for it.
        location = Robolectric.buildService(LocalService.class, startedService(LocalService.class)).create().startCommand(0, 1);
        main.findViewById(R.id.rlBottomMine).performClick();
        // Runs the main looper's pending work so the Mine tab's views are ready before the
        // card-record click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlCardRecord).performClick();

        // start: car, project, mileage photo, reason
        NewCarRecordBeginActivity begin = Robolectric.buildActivity(NewCarRecordBeginActivity.class,
                waitForStarted(NewCarRecordBeginActivity.class)).setup().get();
        Spinner cars = begin.findViewById(R.id.car_sel);
        // The car list fills in later; two cars are expected, with 粤A12345 selected.
        waitFor(() -> cars.getCount() == 2);
        assertEquals("粤A12345", cars.getSelectedItem());
        begin.findViewById(R.id.iv_search_pro).performClick();
        // The project picker is started for a result; the test builds it, picks row 1 and hands
        // its result back to the start screen itself.
        Intent pick = shadowOf(begin).getNextStartedActivityForResult().intent;
        ProjectSortListActivity projects = Robolectric.buildActivity(ProjectSortListActivity.class, pick).setup().get();
        ListView list = projects.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 3);
        shadowOf(list).performItemClick(1);
        shadowOf(begin).receiveResult(pick, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
        begin.findViewById(R.id.mile_pic).performClick();
        photo(begin);
        fix(23.10, 113.30);
        ((TextView) begin.findViewById(R.id.cur_mileage)).setText("1200");
        ((TextView) begin.findViewById(R.id.car_reason)).setText("拜访客户");
        begin.findViewById(R.id.submit).performClick();
        Intent rec = waitForStarted(MainActivity.class);
        // The recorder gets the new trip as a parcel; its id links the saved trip, the start photo
        // and the videos.
        String xcId = ((TravelItem) rec.getParcelableExtra("intent_flag_xc")).getXc_id();
        assertEquals("record", new TravelDao(app).findXC(xcId).getStatus());
        assertEquals(PicCarRecord.TYPE_START, XcCarUtils.getInstance().getPicFromDb(app, xcId).get(0).getType());

        // recording: frames to the encoder, positions from LocalService; paused in between
        MainActivity recorder = Robolectric.buildActivity(MainActivity.class, rec).setup().get();
        surfaceReady(recorder);
        frames(recorder, 12);
        // A tick followed by a position gives LocalService one point; this first one must show as
        // the address with six decimals and as the map's location.
        tick();
        fix(23.11, 113.31);
        assertEquals("23.110000,113.310000", ((TextView) recorder.findViewById(R.id.tvAddr)).getText().toString());
        assertEquals(23.11, ((MapView) recorder.findViewById(R.id.bmapView)).getMap().getLocationData().latitude, 1e-9);
        // Pausing relabels the button 继续; the position at 23.50 given while paused must not be
        // saved, as the two uploaded points later show.
        recorder.findViewById(R.id.record_button).performClick();
        assertEquals("继续", ((TextView) recorder.findViewById(R.id.record_button)).getText().toString());
        tick();
        fix(23.50, 113.50);
        recorder.findViewById(R.id.record_button).performClick();
        frames(recorder, 4);
        tick();
        fix(23.12, 113.32);
        // Stop and confirm: there must be two video rows, one for each recording stretch around
        // the pause, and 12 + 4 = 16 frames between them once both files are finished.
        recorder.findViewById(R.id.stop_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent end = waitForStarted(NewCarRecordEndActivity.class);
        List<XcVideo> videos = new DBDao(app).selectListWhere(XcVideo.class, "xc_id", xcId);
        assertEquals(2, videos.size());
        waitFor(() -> frameCount(videos.get(0)) + frameCount(videos.get(1)) == 16);

        // end: distance from the saved points, end photo, submit and upload
        NewCarRecordEndActivity ender = Robolectric.buildActivity(NewCarRecordEndActivity.class, end).setup().get();
        // From the saved points 23.11,113.31 and 23.12,113.32: about 1.112 km north and 1.023 km
        // east, sqrt(1.237 + 1.046) ≈ 1.51 km; neither the start position nor the paused one is
        // among them.
        assertEquals("1.51", ((TextView) ender.findViewById(R.id.et_car_run_kilo)).getText().toString());
        ender.findViewById(R.id.mile_pic).performClick();
        photo(ender);
        ((TextView) ender.findViewById(R.id.et_end_mileage)).setText("1260");
        ender.findViewById(R.id.submit).performClick();
        // The upload is done once the trip's isUpload field reads 1.
        waitFor(() -> "1".equals(new TravelDao(app).findXC(xcId).getIsUpload()));
        JSONObject trip = server.state().trips().get(xcId);
        // c01 is the selected car and p02 the project picked at row 1; the mileages come from both
        // screens and 1.51 from the distance.
        assertEquals("c01 p02 1200 1260 1.51", trip.getString("carId") + " " + trip.getString("proId") + " "
                + trip.getString("startMileage") + " " + trip.getString("endMileage") + " " + trip.getString("xcKiloawlay"));
        assertFalse(trip.getString("startPic").isEmpty() || trip.getString("endPic").isEmpty());
        JSONArray points = trip.getJSONArray("points");
        assertEquals("23.11 23.12", points.getJSONObject(0).getDouble("lat") + " " + points.getJSONObject(1).getDouble("lat"));
        assertEquals(2, points.length());
        // Both videos must be fully received before their parts are counted.
        waitFor(() -> server.state().videos().size() == 2
                && server.state().videos().values().stream().allMatch(v -> v.optBoolean("complete")));
        // Each 640x480 NV21 frame is 460,800 bytes: 12 frames make 5,529,600 bytes, more than one
        // 5 MiB (5,242,880-byte) part, and 4 frames make 1,843,200.
        int parts = 0;
        for (JSONObject v : server.state().videos().values()) parts += v.getJSONObject("parts").length();
        assertEquals(3, parts); // 12 frames of 640x480 NV21 make two 5 MiB parts, 4 frames one
    }

    @Test
    public void offlineStartUsesTheCachedCarsAndGoesOnLocallyWithoutLogin() throws Exception {
        // An online visit first, so the two fetched cars are on hand for the offline start.
        NewCarRecordBeginActivity online = Robolectric.buildActivity(NewCarRecordBeginActivity.class).setup().get();
        Spinner fetched = online.findViewById(R.id.car_sel);
        waitFor(() -> fetched.getCount() == 2);

        // Then the network is removed and the login ids are cleared, and the start screen is
        // opened through jumpToActivity with "car".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommonData.userId = "";
        CommonData.staffId = "";
        AndroidUtils.getIns().jumpToActivity(app, "car");
        NewCarRecordBeginActivity begin = Robolectric.buildActivity(NewCarRecordBeginActivity.class,
                waitForStarted(NewCarRecordBeginActivity.class)).setup().get();
        // Offline, the message view must be visible and the car kinds and cars must come from what
        // was stored.
        assertEquals(View.VISIBLE, begin.findViewById(R.id.tv_showMsg).getVisibility());
        assertEquals(3, ((Spinner) begin.findViewById(R.id.car_kind)).getCount());
        Spinner cars = begin.findViewById(R.id.car_sel);
        assertEquals("粤A12345", cars.getSelectedItem());
        begin.findViewById(R.id.mile_pic).performClick();
        photo(begin);
        ((TextView) begin.findViewById(R.id.cur_mileage)).setText("300");
        ((TextView) begin.findViewById(R.id.car_reason)).setText("送货");
        begin.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 知道了,继续
        TravelItem trip = waitForStarted(MainActivity.class).getParcelableExtra("intent_flag_xc");
        TravelItem saved = new TravelDao(app).findXC(trip.getXc_id());
        // The trip must be saved locally with status record, car c01 and the typed mileage.
        assertEquals("record c01 300", saved.getStatus() + " " + saved.getCar_id() + " " + saved.getStartMileage());
    }

    @Test
    public void withVideoOffTheRecorderStillSavesPositionsAndEndsTheTrip() {
        // With video recording off and no surface or frames set up, the one tick and position must
        // still give one saved point for x3.
        AndroidUtils.getIns().saveBP(app, "SAVE_xc_ENABEL_RECORD_VODIO", false);
        location = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
        MainActivity recorder = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_flag_xc", recordingTrip("x3"))).setup().get();
        tick();
        fix(23.11, 113.31);
        assertEquals(1, new LbsPointDao(app).getLbsListAll("x3").size());
        // Stopping must still lead to the end screen with the trip marked stop.
        recorder.findViewById(R.id.stop_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TravelItem ended = waitForStarted(NewCarRecordEndActivity.class).getParcelableExtra("intent_flag_xc");
        assertEquals("x3 stop", ended.getXc_id() + " " + ended.getStatus());
    }

    @Test
    public void withoutLoginTheStartScreenOffersTheLoginForItself() {
        CommonData.userId = "";
        CommonData.staffId = "";
        NewCarRecordBeginActivity begin = Robolectric.buildActivity(NewCarRecordBeginActivity.class).setup().get();
        // The right image opens a dialog whose OK button must lead to the login screen.
        begin.findViewById(R.id.rightImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 登录去
        // the login hands XC_BEGIN on to the main screen, which opens this screen again (nMainsActivityTest)
        assertEquals("XC_BEGIN", waitForStarted(LoginActivity.class).getStringExtra("intent_data"));
    }

    @Test
    public void distanceSkipsTheStretchAfterAPauseAndPointsWithoutAFix() {
        Locale.setDefault(Locale.GERMANY); // a device whose decimal separator is a comma
        TravelItem trip = recordingTrip("x1");
        trip.setStatus("stop");
        LbsPointDao points = new LbsPointDao(app);
        // The columns are latitude, longitude and the int passed after them to LbsPointItem; p1
        // carries 2 and the others 1, and p4 has no position (0,0).
        double[][] track = {{23.10, 113.30, 1}, {23.11, 113.31, 2}, {23.50, 113.50, 1}, {23.51, 113.51, 1}, {0, 0, 1}};
        for (int i = 0; i < track.length; i++) {
            points.saveLbs(new LbsPointItem("p" + i, "x1", new Date(1000L * i), track[i][0], track[i][1], (int) track[i][2], 1,
                    "", 0, 0));
        }
        NewCarRecordEndActivity ender = Robolectric.buildActivity(NewCarRecordEndActivity.class,
                new Intent(app, NewCarRecordEndActivity.class).putExtra("intent_flag_xc", trip)).setup().get();
        // Counted: p0→p1 ≈ 1.51 km and p2→p3 ≈ 1.51 km, giving 3.02. The stretch p1→p2, tens of
        // kilometres long, and the step to the 0,0 point are left out. The text keeps a dot
        // despite the comma locale.
        assertEquals("3.02", ((TextView) ender.findViewById(R.id.et_car_run_kilo)).getText().toString());
    }

    @Test
    public void theLastCarIsOfferedFirstUnderItsOwnName() {
        // The saved last car id c02 must put the second car, 粤A67890, first and set the screen's
        // carId to c02.
        AndroidUtils.getIns().saveSP(app, " flag_car_id", "c02");
        NewCarRecordBeginActivity begin = Robolectric.buildActivity(NewCarRecordBeginActivity.class).setup().get();
        Spinner cars = begin.findViewById(R.id.car_sel);
        waitFor(() -> cars.getCount() == 2);
        assertEquals("粤A67890 c02", cars.getSelectedItem() + " " + ReflectionHelpers.getField(begin, "carId"));
    }

    @Test
    public void oldStartScreenFindsProjectsTellsRefusalsAndSendsTheTypedTextWhole() throws Exception {
        AndroidUtils.getIns().saveSP(app, " flag_car_id", "c02");
        CarRecordBeginActivity begin = Robolectric.buildActivity(CarRecordBeginActivity.class).setup().get();
        Spinner cars = begin.findViewById(R.id.car_sel);
        waitFor(() -> cars.getCount() == 2);
        ((TextView) begin.findViewById(R.id.et_sel_pro)).setText("数据");
        System.setProperty("https.proxyPort", "1"); // the server out of reach: the search's progress still closes
        // The failing search's progress dialog is taken at once and must close on its own.
        begin.findViewById(R.id.iv_search_pro).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // HTTPS now goes through the test server's tunnel, and the second search must show a list
        // of results.
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        begin.findViewById(R.id.iv_search_pro).performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to wait for the result
        // list itself.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        shadowOf((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(0);
        begin.findViewById(R.id.mile_pic).performClick();
        photo(begin);
        fix(23.10, 113.30);
        ((TextView) begin.findViewById(R.id.cur_mileage)).setText("1200");
        ((TextView) begin.findViewById(R.id.car_reason)).setText("送货&返回");
        // The server's seed project list is changed in place: without entry 1 the submit must fail
        // with 项目不存在, and with it put back the submit goes through.
        JSONArray projects = server.state().seed().getJSONArray("projects");
        Object closed = projects.remove(1); // 数据中心, closed on the server meanwhile
        begin.findViewById(R.id.submit).performClick();
        waitFor(() -> "项目不存在".equals(ShadowToast.getTextOfLatestToast()));
        projects.put(closed);
        begin.findViewById(R.id.submit).performClick();
        waitForStarted(CarRecordingActivity.class);
        JSONObject trip = server.state().trips().values().iterator().next();
        // The reason containing & must arrive whole, next to the selected car's name and project
        // p02.
        assertEquals(cars.getSelectedItem() + " p02 送货&返回", trip.getString("carName") + " " + trip.getString("proId") + " "
                + trip.getString("reason"));
    }

    @Test
    public void oldRecorderShowsKilometresEndsItsTimerWithTheScreenAndAfterAFailedStopOffersOnlyTheStop() throws Exception {
        LbsPointDao points = new LbsPointDao(app);
        // Two points, 23.11,113.31 and 23.12,113.32, which give the 1.51 km the screen must show.
        points.saveLbs(new LbsPointItem("p1", "x4", new Date(1000), 23.11, 113.31, 1, 1, "", 0, 0));
        points.saveLbs(new LbsPointItem("p2", "x4", new Date(2000), 23.12, 113.32, 1, 1, "", 0, 0));
        Intent open = new Intent(app, CarRecordingActivity.class).putExtra("intent_flag_xc", recordingTrip("x4"));
        ActivityController<CarRecordingActivity> first = Robolectric.buildActivity(CarRecordingActivity.class, open).setup();
        TextView distance = first.get().findViewById(R.id.car_rundistance);
        waitFor(() -> distance.getText().toString().equals("运行距离:1.51公里"));
        // The timer thread is read before the activity is destroyed, and it must end within three
        // seconds of the destroy.
        Thread timer = ReflectionHelpers.getField(first.get(), "threadCalc");
        first.pause().stop().destroy();
        timer.join(3000);
        assertFalse(timer.isAlive());

        CarRecordingActivity again = Robolectric.buildActivity(CarRecordingActivity.class, open).setup().get();
        System.setProperty("https.proxyPort", "1"); // the stop can't reach the server
        again.findViewById(R.id.car_btn_stop).performClick();
        // After the failed stop, the stop button must be enabled again while pause stays disabled.
        waitFor(() -> again.findViewById(R.id.car_btn_stop).isEnabled());
        assertFalse(again.findViewById(R.id.car_btn_pause).isEnabled());
    }

    @Test
    public void oldStartScreenGoesOnWithTheTripStillRecording() {
        // A trip already saved as recording must make the old start screen pass straight on to the
        // recorder with that trip.
        recordingTrip("x1");
        Robolectric.buildActivity(CarRecordBeginActivity.class).setup();
        assertEquals("x1", ((TravelItem) waitForStarted(CarRecordingActivity.class).getParcelableExtra("intent_flag_xc")).getXc_id());
    }

    @Test
    public void aVersion2DatabaseGetsTheCompanyColumnAndKeepsItsRows() {
        // A version 2 database file whose common_item table has no company_id column.
        File file = new File(CommonData.gFilePath, "moa.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE common_item (id TEXT PRIMARY KEY, name TEXT, type TEXT)");
        old.execSQL("INSERT INTO common_item VALUES ('1', '轿车', 'car_type')");
        old.setVersion(2);
        old.close();
        // Opening it through DBDao must add the column and keep the old row: one old plus one new
        // row, with the new one found by company 1001.
        DBDao dao = new DBDao(app);
        dao.insert(new CommonItem("p01", "园区改造", CommonItem.PRO_TYPE, "1001"));
        assertEquals(2, dao.select(CommonItem.class).size());
        assertEquals("p01", dao.selectWhere(CommonItem.class, "company_id", "1001").get(0).getId());
    }

    @Test
    public void leavingTheRecorderFinishesTheOpenVideoFile() {
        ActivityController<MainActivity> recorder = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_flag_xc", recordingTrip("x2"))).setup();
        surfaceReady(recorder.get());
        frames(recorder.get(), 3);
        // Pausing the activity must finish the file, so its header already counts 3.
        recorder.pause();
        assertEquals(3, frameCount(new DBDao(app).selectFirstWhere(XcVideo.class, "xc_id", "x2")));
        // back to it, a new file; then left with the back key
        recorder.resume();
        surfaceReady(recorder.get());
        frames(recorder.get(), 2);
        // Back key, then pause, finishes the second file; the two files hold 3 + 2 = 5 frames.
        recorder.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        recorder.pause();
        List<XcVideo> videos = new DBDao(app).selectListWhere(XcVideo.class, "xc_id", "x2");
        assertEquals(5, frameCount(videos.get(0)) + frameCount(videos.get(1)));
    }

    @Test
    public void continuingRightAfterAPauseKeepsRecordingIntoTheNewFile() throws Exception {
        ActivityController<MainActivity> recorder = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_flag_xc", recordingTrip("x7"))).setup();
        surfaceReady(recorder.get());
        frames(recorder.get(), 2);
        recorder.get().findViewById(R.id.record_button).performClick(); // 暂停
        recorder.get().findViewById(R.id.record_button).performClick(); // 继续, at once
        Thread.sleep(600); // past the pause's delayed close
        frames(recorder.get(), 3);
        recorder.pause();
        // Frames after the quick continue must land in the new file and not be lost to the delayed
        // close: 2 + 3 = 5 across two files.
        List<XcVideo> videos = new DBDao(app).selectListWhere(XcVideo.class, "xc_id", "x7");
        assertEquals(5, frameCount(videos.get(0)) + frameCount(videos.get(1)));
    }

    @Test
    public void aPausedTripContinuesWithTheButtonAndStopsBeforeThePreviewIsUp() throws Exception {
        TravelItem paused = recordingTrip("x4");
        // The parcel says pause, so the button must continue the recording and then read 暂停.
        paused.setStatus("pause");
        ActivityController<MainActivity> recorder = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_flag_xc", paused)).setup();
        surfaceReady(recorder.get());
        recorder.get().findViewById(R.id.record_button).performClick(); // 继续
        assertEquals("暂停", ((TextView) recorder.get().findViewById(R.id.record_button)).getText().toString());
        frames(recorder.get(), 2);
        recorder.pause();
        // The two frames after continuing must be in the trip's first file.
        assertEquals(2, frameCount(new DBDao(app).selectFirstWhere(XcVideo.class, "xc_id", "x4")));

        MainActivity early = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_flag_xc", recordingTrip("x5"))).setup().get();
        // x5 is stopped before any surface is up and must still reach the end screen marked stop.
        early.findViewById(R.id.stop_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TravelItem ended = waitForStarted(NewCarRecordEndActivity.class).getParcelableExtra("intent_flag_xc");
        assertEquals("x5 stop", ended.getXc_id() + " " + ended.getStatus());
        Thread.sleep(600); // the stop closes the (one, native) encoder half a second later: not in the next test's file
    }

    @Test
    public void recordingStopsAtTheSegmentEndWhenTheStorageHasNoRoom() {
        AndroidUtils.getIns().saveSP(app, "SAVE_VIDEO_filesize", "1"); // a segment of 60 frames
        ActivityController<MainActivity> recorder = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_flag_xc", recordingTrip("x6"))).setup();
        surfaceReady(recorder.get());
        frames(recorder.get(), 60);
        // With storage unmounted after a full segment, no second file appears: the one file ends
        // with 61 frames, so only one of the two later frames was recorded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        frames(recorder.get(), 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        recorder.pause();
        List<XcVideo> videos = new DBDao(app).selectListWhere(XcVideo.class, "xc_id", "x6");
        assertEquals(1, videos.size());
        assertEquals(61, frameCount(videos.get(0)));
    }

    /** A trip being recorded, as the start screen saves it. */
    public static TravelItem recordingTrip(String xcId) {
        // Saved through TravelDao with id "t" plus the xc id, status record and a fixed begin
        // time.
        TravelItem trip = new TravelItem();
        trip.setId("t" + xcId);
        trip.setXc_id(xcId);
        trip.setStatus("record");
        trip.setBeginTime("2026-05-04 08:00:00");
        new TravelDao(RuntimeEnvironment.getApplication()).save(trip);
        return trip;
    }

    /** The preview surface comes up (it never does by itself here). */
    private static void surfaceReady(MainActivity recorder) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) recorder.findViewById(R.id.surfaceView1)).getFakeSurfaceHolder();
        // Calls surfaceCreated on every registered callback, then reports a 640x480 surface, the
        // size frames() builds its buffers for.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);
    }

    /** Preview frames, each handed on once the encoder has taken the one before. */
    private static void frames(MainActivity recorder, int n) {
        // The camera and the encoder task are read by reflection from the activity's fields
        // mCamera and mStreamTask.
        Camera camera = ReflectionHelpers.getField(recorder, "mCamera");
        for (int i = 0; i < n; i++) {
            // 640 × 480 × 3 / 2 = 460,800 bytes, the NV21 size: a full luma plane plus two chroma
            // channels at a quarter resolution each; filled with i so that frames differ.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, (byte) i);
            shadowOf(camera).invokePreviewCallback(frame);
            // Waits for the encoder task to finish so each frame is encoded before the next, which
            // the frame counts asserted in the tests rely on.
            waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(recorder, "mStreamTask")).getStatus()
                    == AsyncTask.Status.FINISHED);
        }
    }

    /** Frame count in the header of a finished video file (0 while it is open). */
    private static int frameCount(XcVideo video) {
        try (RandomAccessFile f = new RandomAccessFile(video.getPath(), "r")) {
            // Reads the four bytes at offset 20; readInt is big-endian, so reverseBytes turns them
            // into a little-endian value.
            f.seek(20);
            return Integer.reverseBytes(f.readInt());
        } catch (Exception e) {
            // Any failure to open or read, such as a missing or too-short file, counts as 0
            // frames.
            return 0;
        }
    }
}
