/*
 * Runs the app's MQTT work in a started service. onStartCommand configures the shared MqttBroker
 * and connects, then a helper thread waits for the connection and subscribes. onEvent turns queued
 * messages into stored rows and notifications. EventBus registration in onCreate must come before
 * any message arrives, and onDestroy undoes it and disconnects.
 */
package com.dorredor.moa.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.MqttMessage;
import com.dorredor.moa.db.DBManagerMessage;
import com.dorredor.moa.service.NoticeUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONObject;

/**
 * 登录后运行（nMainsActivity 启动）：以本次登录的 staffId 作 ClientId 连接 MqttBroker，并订阅用户自己的主题（同一 staffId）。
 * 收到的消息 {"titles","type","msg"}（msg 为 [{"title","url"}]，MessageListActivity 按它打开）存入 table_message，
 * 通知开关 SAVE_NOTIFICATION_ON 打开时再发通知。
 * 服务器地址默认是 MqttBroker 里的，BOYU_MOA 中的 SAVE_MQTT_HOST（如 "tcp://127.0.0.1:1883"）可改指别处。
 */
public class MqttService extends Service {
    public static final String TAG = "MqttService";
    public static final String SAVE_MQTT_HOST = "SAVE_MQTT_HOST";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final MqttBroker broker = MqttBroker.getMqtt();
        Utils.loadLoginData(this);
        // Skips setup when already connected, so repeated starts neither reconnect nor subscribe
        // again. With an empty staffId nothing is started.
        if (!broker.getConnectSatus() && !TextUtils.isEmpty(CommonData.staffId)) {
            broker.setContext(getApplicationContext());
            broker.setClientID(CommonData.staffId);
            // A saved host overrides the default, but only if the broker client has not been built
            // yet.
            String host = AndroidUtils.getIns().getSP(this, SAVE_MQTT_HOST);
            if (!TextUtils.isEmpty(host)) {
                broker.setHost(host);
            }
            broker.connect();
            final String topic = CommonData.staffId;
            new Thread() {
                @Override
                public void run() {
                    // connect() 在自己的线程里连接，连上后再订阅
                    try {
                        // Polls every 100 ms for at most 150 rounds, about 15 seconds. After that
                        // it subscribes anyway, and subTopic does nothing if the client is still
                        // disconnected.
                        for (int i = 0; i < 150 && !broker.getConnectSatus(); i++) {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    // QoS 1 asks the broker for at-least-once delivery, so the same message can
                    // arrive, and be stored, more than once.
                    broker.subTopic(topic, 1);
                }
            }.start();
        }
        // START_STICKY has the system restart the service after killing it, which reruns this
        // setup.
        return START_STICKY;
    }

    /** MqttBroker 收到消息后发出，消息在它的 queue 中 */
    public void onEvent(MainActivityEvent event) {
        // EventBus calls this on the posting thread, here the MQTT callback thread. It drains
        // every queued message, not just the one that raised the event.
        MqttMsg msg;
        while ((msg = MqttBroker.getMqtt().queue.poll()) != null) {
            try {
                // The payload must be UTF-8 JSON with titles, type and msg keys. A missing key
                // throws, and that message is logged and dropped while the loop continues with the
                // next.
                JSONObject json = new JSONObject(new String(msg.msgByte, "UTF-8"));
                MqttMessage item = new MqttMessage();
                item.setTitles(json.getString("titles"));
                item.setType(json.getString("type"));
                // The stored time is when the message arrived on this device, not any time carried
                // in the message.
                item.setTime(DateUtils.forDate2Str(new Date(), "yyyy-MM-dd HH:mm:ss"));
                item.setMsg(json.getString("msg"));
                new DBManagerMessage(this).insertMessageItem(item);
                NoticeUtils.sendNotice(this, getString(R.string.app_name), item.getTitles(), item.getMsg());
            } catch (Exception e) {
                XJLogUtils.logd("mqtt消息无法解析 " + msg.topic + ": " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops events reaching this instance. closeConnect keeps the shared client,
        // so a later start reuses it.
        EventBus.getDefault().unregister(this);
        MqttBroker.getMqtt().closeConnect();
        super.onDestroy();
    }
}
