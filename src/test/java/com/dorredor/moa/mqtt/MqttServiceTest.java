/*
 * Drives the push path under Robolectric. A saved broker address points the app's MqttService at
 * LocalBroker, and a published JSON message must become a notification and a row in the message
 * list. Those rows open either an article list or a web page. Other tests fill the message
 * database directly to check how WeChat authorization links become page addresses. The rest call
 * MqttBroker's callback as the client would, to check its connection-lost and message-arrived
 * handling. Tests that start the service keep its controller in a field so the @After step
 * destroys it.
 */
package com.dorredor.moa.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.LogoActivity;
import com.dorredor.moa.beans.MqttMessage;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.db.DBManagerMessage;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.service.ArticleListActivity;
import com.dorredor.moa.service.MessageListActivity;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.view.pulltorefresh.library.PullToRefreshListView;

import java.io.EOFException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class MqttServiceTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidUtils u = AndroidUtils.getIns();
    private ServiceController<MqttService> service;

    @After
    public void stopService() {
        // Destroys the service a test started so it does not carry over into the next test.
        if (service != null) service.destroy();
    }

    /**
     * All notifications posted so far, read from Robolectric's shadow of the notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Title of one row, rendered fresh from the adapter; tests read messages from position 1,
     * since a single message makes the list count 2.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void aMessageToTheUserIsListedAndNotifiedAndOpensItsArticles() throws Exception {
        // The broker address must be saved before the service starts, so the service connects to
        // LocalBroker.
        u.saveSP(app, MqttService.SAVE_MQTT_HOST, LocalBroker.url());
        u.saveBP(app, "SAVE_NOTIFICATION_ON", true);
        savedLogin("123456");
        Robolectric.buildActivity(LogoActivity.class).setup();
        Robolectric.buildActivity(nMainsActivity.class, waitForStarted(nMainsActivity.class)).setup();
        // The test asserts that the app itself asked for MqttService, then builds the service from
        // that same intent.
        Intent started = startedService(MqttService.class);
        assertNotNull("the app starts the push service", started);
        service = Robolectric.buildService(MqttService.class, started).create().startCommand(0, 1);
        // Publishing is not retained, so the test waits until topic 2001 has a subscriber before
        // sending.
        waitFor(() -> LocalBroker.subscribed("2001"));

        LocalBroker.publish("2001", "{\"titles\":\"五一放假通知\",\"type\":\"1\",\"msg\":[{\"title\":\"放假安排\",\"url\":\"http://www.server.example/a\"},"
                + "{\"title\":\"值班表\",\"url\":\"http://www.server.example/b\"}]}");
        waitFor(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        // The notification text must equal the message's titles field.
        assertEquals("五一放假通知", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opens the screen the notification would open, from the intent saved inside its content
        // intent.
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefresh)).getRefreshableView();
        assertEquals("五一放假通知", row(list, 1));
        // Row 1 is the single message; because it has two articles it must open an article list
        // instead of a page.
        list.performItemClick(null, 1, 0);
        ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class, waitForStarted(ArticleListActivity.class)).setup().get();
        ListView articleList = (ListView) articles.findViewById(R.id.listView);
        assertEquals(2, articleList.getCount());
        // Article position 1 is the second entry of msg, so the page url must end in /b.
        articleList.performItemClick(null, 1, 1);
        assertEquals("http://www.server.example/b", waitForStarted(WebActivity.class).getStringExtra("NOTICE_url"));
    }

    @Test
    public void withNotificationsOffAMessageIsOnlyListedOnRefreshAndTheSwitchTurnsThemOn() throws Exception {
        u.saveSP(app, MqttService.SAVE_MQTT_HOST, LocalBroker.url());
        u.saveSP(app, "SAVE_staffId", "2001");
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        service = Robolectric.buildService(MqttService.class).create().startCommand(0, 1);
        waitFor(() -> LocalBroker.subscribed("2001"));

        LocalBroker.publish("2001", "{\"titles\":\"会议通知\",\"type\":\"1\",\"msg\":[{\"title\":\"会议通知\",\"url\":\"http://www.server.example/c\"}]}");
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pullToRefresh);
        ListView list = pull.getRefreshableView();
        pull.setRefreshing();
        // Count 2 means one message row after position 0.
        waitFor(() -> list.getCount() == 2);
        assertEquals("会议通知", row(list, 1));
        assertTrue(notifications().isEmpty());

        // Clicking the switch must store the notification flag as true.
        screen.findViewById(R.id.img_notification_on).performClick();
        assertTrue(u.getBP(app, "SAVE_NOTIFICATION_ON"));
        // A message with a single article opens its page straight away, with the article url in
        // NOTICE_url.
        list.performItemClick(null, 1, 0);
        assertEquals("http://www.server.example/c", waitForStarted(WebActivity.class).getStringExtra("NOTICE_url"));
    }

    @Test
    public void aWechatAuthorizationLinkOpensItsDecodedRedirectAddress() {
        // The first link carries its redirect_uri as plain text and the second percent-encoded;
        // their state and operId values (15/n2 and 42/n5) are what the expected page addresses
        // pick out.
        String plain = "{\"title\":\"报销审批\",\"url\":\"https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx1&redirect_uri="
                + "http://www.server.example/login.action?appid=x&state=15&CompanyId=1001&operId=n2&response_type=code&scope=snsapi_base#wechat_redirect\"}";
        String encoded = "{\"title\":\"请假审批\",\"url\":\"https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx1&redirect_uri="
                + "http%3A%2F%2Fwww.server.example%2Flogin.action%3Fappid%3Dx%26state%3D42%26CompanyId%3D1001%26operId%3Dn5"
                + "&response_type=code&scope=snsapi_base&state=42CompanyId=1001#wechat_redirect\"}";
        DBManagerMessage messages = new DBManagerMessage(app);
        // Three messages: the plain link alone, the encoded link alone, then both as two articles.
        String[] msgs = { "[" + plain + "]", "[" + encoded + "]", "[" + plain + "," + encoded + "]" };
        for (int k = 0; k < msgs.length; k++) {
            MqttMessage m = new MqttMessage();
            m.setTitles("审批" + k);
            m.setType("1");
            m.setTime("2026-05-01 09:0" + k + ":00"); // listed newest first: the two articles, encoded, plain
            m.setMsg(msgs[k]);
            messages.insertMessageItem(m);
        }
        // Expected page prefixes: index 0 for the plain link, index 1 for the encoded one.
        String[] pages = { CommonData.SERVER_WECHAT + "state=15&&operId=n2&", CommonData.SERVER_WECHAT + "state=42&&operId=n5&" };
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefresh)).getRefreshableView();
        // Newest first puts k=0 at row 3 and k=1 at row 2, so row 3 must give pages[0] and row 2
        // pages[1].
        list.performItemClick(null, 3, 0);
        assertTrue(noticePage().startsWith(pages[0]));
        list.performItemClick(null, 2, 0);
        assertTrue(noticePage().startsWith(pages[1]));

        // Row 1 holds both articles, and article k in its list must give pages[k].
        list.performItemClick(null, 1, 0);
        ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class, waitForStarted(ArticleListActivity.class)).setup().get();
        for (int k = 0; k < 2; k++) {
            ((ListView) articles.findViewById(R.id.listView)).performItemClick(null, k, k);
            assertTrue(noticePage().startsWith(pages[k]));
        }
    }

    /** The page that the web screen which the app just started loads. */
    private static String noticePage() {
        // Builds the web screen from the last intent started for it and returns the url its
        // WebView shadow last loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, waitForStarted(WebActivity.class)).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void aConnectionLostWithoutNetworkIsToldWithNoThreadLeftRunning() {
        // With no active network, the connection-lost handling must report that no network is
        // available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MqttBroker broker = MqttBroker.getMqtt();
        broker.setContext(app);
        // Threads running a Looper are counted before and after, and the count must not grow.
        long before = loopingThreads();
        broker.callBack.connectionLost(new EOFException()); // as the client reports it
        waitFor(() -> "当前没有可用网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, loopingThreads());
    }

    @Test
    public void aMessageIsQueuedUnderTheTopicItCameOn() throws Exception {
        MqttBroker broker = MqttBroker.getMqtt();
        // The message arrives on topic 2001, and the queued entry must carry that topic.
        broker.callBack.messageArrived("2001", new org.eclipse.paho.client.mqttv3.MqttMessage("{}".getBytes())); // as the client reports it
        assertEquals("2001", broker.queue.poll().topic);
    }

    private static long loopingThreads() {
        // Counts threads whose current stack contains Looper.loop, i.e. threads sitting in a
        // message loop.
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains("android.os.Looper.loop")).count();
    }
}
