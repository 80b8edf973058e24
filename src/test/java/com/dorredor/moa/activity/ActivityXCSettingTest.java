/*
 * Tests ActivityXCSetting, the list of finished trips with a date range, uploaded and not-uploaded
 * tabs, row selection and upload. Storage starts empty for each test. trip stores a trip through
 * TravelDao and saves two small photo files to the database as its start and end pictures. video
 * writes a 6 MB file and stores its DBDao row. The row, date and list helpers drive the screen as
 * a user would. Uploads are checked against the trips and videos the test server stores. Failure
 * paths use a lost network, a proxy that sends chosen requests to a dead port, and a missing
 * session.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.PicCarRecord;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.beans.TravelItem;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.mywork.dao.TravelDao;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.XcCarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ActivityXCSettingTest extends AppTestCase {

    @Before
    public void mount() {
        // freshStorage mounts external storage and empties the app folder, database included, so
        // no trips or files carry over from an earlier test.
        Device.freshStorage();
    }

    /** A finished trip begun daysAgo days ago with car c01, its start and end photos on disk. */
    static TravelItem trip(String xcId, int daysAgo, String isUpload) throws IOException {
        Context c = RuntimeEnvironment.getApplication();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The long literal keeps the product in long. For example, 40 days is 3,456,000,000 ms,
        // which is past the int limit of 2,147,483,647.
        long begin = System.currentTimeMillis() - daysAgo * 86400000L;
        TravelItem t = new TravelItem();
        t.setId(xcId);
        t.setXc_id(xcId);
        t.setStatus("stop");
        t.setCar_id("c01");
        t.setIsUpload(isUpload);
        t.setBeginTime(f.format(new Date(begin)));
        // Every trip lasts one hour and runs from mileage 100 to 130.
        t.setEndTime(f.format(new Date(begin + 3600000L)));
        t.setBeginPos("起点" + xcId);
        t.setEndPos("终点" + xcId);
        t.setStartMileage("100");
        t.setEndMileage("130");
        t.setReason("拜访客户");
        new TravelDao(c).save(t);
        for (String type : new String[]{PicCarRecord.TYPE_START, PicCarRecord.TYPE_END}) {
            // Photos go under gFilePath + "pic/", named after the trip id and photo type, e.g.
            // "xc-a-" + TYPE_START + ".jpg".
            File pic = new File(CommonData.gFilePath + "pic/" + xcId + "-" + type + ".jpg");
            pic.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(pic)) {
                // Five bytes, the first two being the bytes a JPEG file starts with.
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            }
            XcCarUtils.getInstance().savePic2Db(c, xcId, pic.getPath(), type);
        }
        return t;
    }

    static List<String> shownTrips(ActivityXCSetting screen) {
        List<String> ids = new ArrayList<>();
        ListAdapter a = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        // A list without an adapter counts as showing no trips.
        for (int i = 0; a != null && i < a.getCount(); i++) ids.add(((TravelItem) a.getItem(i)).getXc_id());
        return ids;
    }

    static void clickRow(ActivityXCSetting screen, String xcId, int viewId) {
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TravelItem) list.getAdapter().getItem(i)).getXc_id().equals(xcId)) {
                // A fresh row view is made from the adapter and its child is clicked, which
                // reaches the listener the adapter set on it. Every row with a matching id is
                // clicked.
                list.getAdapter().getView(i, null, list).findViewById(viewId).performClick();
            }
        }
    }

    static void pickDate(ActivityXCSetting screen, int viewId, int daysAgo) {
        screen.findViewById(viewId).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A negative daysAgo moves forward in time: -1 gives tomorrow.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true); // the dialog's button reports through its handler
    }

    @Test
    public void listsTripsOfTheRangeByUploadStateAndUploadsTheSelected() throws Exception {
        loggedIn();
        trip("xc-a", 40, TravelItem.notUpload);
        trip("xc-b", 41, TravelItem.notUpload);
        trip("xc-c", 42, TravelItem.notUpload);
        trip("xc-e", 43, TravelItem.notUpload);
        trip("xc-old", 90, TravelItem.notUpload);
        trip("xc-done", 45, TravelItem.IsUpload);
        ActivityXCSetting screen = Robolectric.buildActivity(ActivityXCSetting.class).setup().get();
        // The default range covers only the current month so far, and the newest trip is 40 days
        // old, so nothing shows.
        assertEquals(List.of(), shownTrips(screen)); // this month so far

        // Start date 60 days back: the not-uploaded trips at 40 to 43 days fall in range, while
        // the 90-day trip falls outside it. xc-done, at 45 days, shows only on the uploaded tab.
        pickDate(screen, R.id.ll_dateSelect, 60);
        assertEquals(List.of("xc-a", "xc-b", "xc-c", "xc-e"), shownTrips(screen));
        screen.findViewById(R.id.tvIsUpload).performClick();
        assertEquals(List.of("xc-done"), shownTrips(screen));
        screen.findViewById(R.id.tvUnUpload).performClick();

        clickRow(screen, "xc-a", R.id.cb);
        clickRow(screen, "xc-b", R.id.cb);
        screen.findViewById(R.id.btnUpload).performClick();
        // Once both trips are sent the list holds three: the two sent trips and xc-done. They are
        // sorted before comparing because their order is not checked.
        waitFor(() -> server.state().trips().size() == 2 && shownTrips(screen).size() == 3);
        assertTrue(server.state().trips().get("xc-a").has("startPic"));
        assertEquals(List.of("xc-a", "xc-b", "xc-done"), shownTrips(screen).stream().sorted().toList());
        TravelDao dao = new TravelDao(screen);
        assertEquals(TravelItem.IsUpload, dao.findXC("xc-a").getIsUpload());
        assertEquals(TravelItem.IsUpload, dao.findXC("xc-b").getIsUpload());
    }

    @Test
    public void comingBackShowsTheNotUploadedTabWholeAndARejectedStartDateIsNotKept() throws Exception {
        trip("xc-a", 0, TravelItem.notUpload);
        TravelItem b = trip("xc-b", 0, TravelItem.notUpload);
        b.setBeginPos("");
        new TravelDao(RuntimeEnvironment.getApplication()).updateXC(b, "xc-b");
        trip("xc-done", 0, TravelItem.IsUpload);
        ActivityController<ActivityXCSetting> c = Robolectric.buildActivity(ActivityXCSetting.class).setup();
        ActivityXCSetting screen = c.get();
        ListView list = screen.findViewById(R.id.listView);
        int blank = shownTrips(screen).indexOf("xc-b");
        // With two not-uploaded trips at positions 0 and 1, 1 - blank is the other trip. Its row
        // is passed back as convertView for xc-b, so the check shows the old start place is
        // cleared rather than kept.
        View row = list.getAdapter().getView(1 - blank, null, list);
        list.getAdapter().getView(blank, row, list); // the row recycled for the trip without a start place
        assertEquals("", ((TextView) row.findViewById(R.id.tvStartPos)).getText().toString());

        screen.findViewById(R.id.tvIsUpload).performClick(); // video upload off: no button here
        c.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnUpload).getVisibility());
        screen.findViewById(R.id.tv_allSelect).performClick();
        // Select-all on the returned not-uploaded tab covers both of today's not-uploaded trips.
        assertEquals(2, shownTrips(screen).size());

        pickDate(screen, R.id.ll_dateSelect, -1); // tomorrow, after the end date
        assertEquals("所选日期不能超过结束日期", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tvIsUpload).performClick();
        // xc-done is in today's range, so it still shows: the rejected start date did not narrow
        // or move the range.
        assertEquals(List.of("xc-done"), shownTrips(screen));
    }

    /** A 6 MB video of the trip, two parts of at most 5 MB. */
    static void video(String id, String xcId) throws IOException {
        // The file name ends in the id digit, so each video gets its own file.
        File file = new File(CommonData.gFilePath + "video/2025-05-01_10-00-0" + id + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 6 MB is 6,291,456 zero bytes. Cut into parts of at most 5 MB, that is 5,242,880 plus
            // 1,048,576 bytes: two parts.
            out.write(new byte[6 * 1024 * 1024]);
        }
        XcVideo v = new XcVideo();
        v.setId(id);
        v.setXcId(xcId);
        v.setName(file.getName());
        v.setPath(file.getPath());
        new DBDao(RuntimeEnvironment.getApplication()).save(v);
    }

    @Test
    public void withTheVideoSettingOnTheVideosOfTheSelectedTripsGoUpInParts() throws Exception {
        loggedIn();
        // This boolean preference turns on video upload together with the trips.
        AndroidUtils.getIns().saveBP(RuntimeEnvironment.getApplication(), "SAVE_xc_UPLOAD_VIDEO_FILE", true);
        trip("xc-a", 0, TravelItem.notUpload);
        video("1", "xc-a");
        trip("xc-b", 0, TravelItem.notUpload);
        video("2", "xc-b");
        // the first trip's video is already whole on the server
        server.state().videos().put("1", new JSONObject().put("id", "1").put("complete", true)
                .put("parts", new JSONObject().put("part1", "").put("part2", "")));
        ActivityXCSetting screen = Robolectric.buildActivity(ActivityXCSetting.class).setup().get();

        screen.findViewById(R.id.tv_allSelect).performClick();
        screen.findViewById(R.id.btnUpload).performClick();
        waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.state().trips().size());
        JSONObject stored = server.state().videos().get("2");
        assertEquals(2, stored.getJSONObject("parts").length());
        assertTrue(stored.getBoolean("complete"));
        assertEquals("xc-b", stored.getString("recordId"));
    }

    @Test
    public void aVideoUploadThatLosesTheNetworkEndsWithTheHandlersStopMessageAndItsProgress() throws Exception {
        loggedIn();
        AndroidUtils.getIns().saveBP(RuntimeEnvironment.getApplication(), "SAVE_xc_UPLOAD_VIDEO_FILE", true);
        ProxySelector before = ProxySelector.getDefault();
        try {
            // the state query, then (in a second trip) a part, does not reach the server
            for (String lost : new String[]{"getRecordVideoState", "updateVideoFiles"}) {
                ProxySelector.setDefault(new ProxySelector() {
                    @Override public List<Proxy> select(URI uri) {
                        // Requests whose path contains this round's method name go to port 1;
                        // every other request goes through the server's tunnel port.
                        int port = uri.getPath().contains(lost) ? 1 : server.tunnelPort(); // nothing listens on port 1
                        return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
                    }
                    @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
                });
                trip("xc-" + lost, 0, TravelItem.notUpload);
                // The first letter of the method name, "g" or "u", gives each round its own video
                // id.
                video(lost.substring(0, 1), "xc-" + lost);
                // Clearing the toasts means the expected message can only come from this round.
                ShadowToast.reset();
                ActivityXCSetting screen = Robolectric.buildActivity(ActivityXCSetting.class).setup().get();
                clickRow(screen, "xc-" + lost, R.id.cb);
                screen.findViewById(R.id.btnUpload).performClick();
                waitFor(() -> "超出服务器视频容量".equals(ShadowToast.getTextOfLatestToast()));
                // The screen's private progress dialog, read by reflection, must be closed once
                // the failure is reported.
                assertFalse(((Dialog) ReflectionHelpers.getField(screen, "progressDialog")).isShowing());
            }
        } finally {
            // The earlier proxy selector is restored so that later tests reach the server
            // normally.
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void uploadNeedsTheNetworkThenTheLoginThatComesBackToTheList() throws Exception {
        trip("xc-a", 0, TravelItem.notUpload);
        ActivityXCSetting screen = Robolectric.buildActivity(ActivityXCSetting.class).setup().get();
        clickRow(screen, "xc-a", R.id.cb);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the upload is refused within the click, so the toast is checked
        // at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnUpload).performClick();
        assertEquals("不联网不能上传哦", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.btnUpload).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请登录后上传", ((TextView) prompt.findViewById(R.id.tvMsg)).getText().toString());
        // Accepting the prompt starts the login screen, and the login carries the marker that
        // brings the user back to this list.
        prompt.findViewById(R.id.btn_ok).performClick();
        // the login hands XC_SETTING on to the main screen, which opens this screen again (nMainsActivityTest)
        assertEquals("XC_SETTING", waitForStarted(LoginActivity.class).getStringExtra("intent_data"));
    }
}
