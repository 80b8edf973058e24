/*
 * Keeps one shared Paho MQTT client for the app. connect() builds the client once on a background
 * thread, with memory persistence and a clean session, and reuses it for every later reconnect.
 * Incoming messages are pushed onto queue and announced with a MainActivityEvent on EventBus, so a
 * subscriber drains the queue rather than reading the event. Publish, subscribe and unsubscribe
 * act only when the network is up and the client is connected; otherwise they show a toast or do
 * nothing. closeNumber counts lost connections, and once it passes MAXCLOSENUMBER it mutes toasts
 * until cleanCloseNumber resets it.
 */
package com.dorredor.moa.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.utils.XJLogUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttBroker {

    /**
     * The single instance handed out by getMqtt; all callers share its client, queue and counters.
     */
    private static MqttBroker mqttBroker = null;

    private Context context;

    private int Port = 1883;
    private int closeNumber = 0;//mqtt连接断开的次数
    private final int MAXCLOSENUMBER = 4;//断开次数超过该值后不再提示
    private byte sendFileByte[] = null;//发送的二进制数据

    /**
     * Creates the instance on the first call, so IP, Host and ClientId take the CommonData values
     * current at that moment, not at connect time.
     */
    public static MqttBroker getMqtt(){
        if(mqttBroker==null){
            mqttBroker = new MqttBroker();
        }
        return mqttBroker;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // mqtt服务器的IP地址
    private String IP = CommonData.Mqtt_ADDR;

    // mqtt服务器的地址，tcp开头，端口号为1883
    private String Host = "tcp://" + IP + ":" + Port;

    // 定义MQTT的ID，可以在MQTT服务配置中指定
    private String ClientId = CommonData.staffId;

    // 定义MQTT的用户名
    private String UserName = "admin";

    // 定义MQTT的密码
    private String PassWord = "YOUR_MQTT_PASSWORD";

    // 定义MQTT的ID，可以在MQTT服务配置中指定
    public void setClientID(String ClientId) {
        // This only takes effect before the first connect(), because the client is built once with
        // the Host and ClientId current then.
        this.ClientId = ClientId;
    }

    // 定义MQTT的服务器地址
    public void setHost(String Host) {
        this.Host = Host;
    }

    /**
     * Filled only by read and replaced as a whole on each read that is not refused as too large.
     */
    public byte[] getMegFileByte(){
        return sendFileByte;
    }

    public void setConnectParam(String userName, String pwd) {
        // As with Host, the credentials are copied into conOptions only when the client is first
        // built.
        UserName = userName;
        PassWord = pwd;
    }

    public void cleanCloseNumber() {
        // Resets the loss counter, so toasts show again after more than MAXCLOSENUMBER drops.
        this.closeNumber = 0;
    }

    public Boolean getConnectSatus() {
        // Returns false before the first connect() has built the client, and true only while Paho
        // reports it connected.
        if (mqttClient != null) {
            if (mqttClient.isConnected()) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void showToast(final String toastMsg) {
        // With MAXCLOSENUMBER at 4, toasts still show after the fourth lost connection and stop
        // from the fifth.
        if (closeNumber <= MAXCLOSENUMBER) {
            // 在主线程显示,不为每条提示另开一个永不退出的 Looper 线程
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Posting to the main looper lets background callers, such as the Paho
                    // callbacks, show a toast. context must have been set by setContext first.
                    Toast.makeText(context, toastMsg, 2000).show();
                }

            });
        }
    }

    // 定义MQTT主题
    private String receiveTopic = "";
    /**
     * receiveUserId becomes the groupID of every queued MqttMsg.
     */
    private String receiveUserId = "", receiveGroupId = "";

    /**
     * Filled by messageArrived and drained by whoever handles MainActivityEvent. It is created
     * without a capacity, so offer only fails at Integer.MAX_VALUE entries.
     */
    public  BlockingQueue<MqttMsg> queue = new LinkedBlockingQueue<>();

    // MQTT客户端对象
    private MqttClient mqttClient = null;
    // MQTT连接参数对象
    private MqttConnectOptions conOptions = null;

    /**
     * begin MqttCallback
     */
    public MqttCallback callBack = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {// 连接断开后重新连接
            // Each loss adds one before reconnecting, so repeated drops eventually silence
            // showToast.
            closeNumber += 1;
            // connect() repeats this network check itself and reconnects the same client with the
            // same options.
            if (NetworkStateTool.isNetworkAvailable(context)) {
                connect();
            }else{
                showToast("当前没有可用网络");
            }
            Log.v("断开次数", ""+closeNumber);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message)// 订阅消息
                throws Exception {
            XJLogUtils.logd("回调得到的主题:"  + topic);

            // The message is queued before the event is posted so the handler finds it when it
            // drains. One event may drain several messages, which leaves later events with an
            // empty queue.
            queue.offer(new MqttMsg(receiveUserId,topic,message.getPayload()));
            Log.v("订阅进来的主题",topic);
            EventBus.getDefault().post(new MainActivityEvent("go"));

            XJLogUtils.logd("订阅进来的消息" + message.getPayload().toString());
        }

        // 消息发送完成
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            // Runs for every completed publish, so each pubTopicMsg call shows this toast while
            // toasts are not muted.
            showToast("消息发送成功！");
        }
    };

    /**
     * Returns at once because the connect runs on a new thread. Callers that need the connection
     * must wait for it, as MqttService does by polling getConnectSatus.
     */
    public void connect() {
        if (NetworkStateTool.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The client and options are built only on the first call. Later calls,
                        // including reconnects from connectionLost, reuse the same Host, ClientId
                        // and credentials.
                        if (mqttClient == null) {
                            // MemoryPersistence设置clientid的保存形式，默认为以内存保存
                            mqttClient = new MqttClient(Host, ClientId,
                                    new MemoryPersistence());
                            conOptions = new MqttConnectOptions();
                            // 设置清除会话
                            conOptions.setCleanSession(true);
                            // 此处设置用户名
                            conOptions.setUserName(UserName);
                            // 此处设置密码
                            conOptions.setPassword(PassWord.toCharArray());
                            // 设置超时时间，单位：秒
                            conOptions.setConnectionTimeout(10);
                            // 心跳包发送间隔，单位：秒
                            conOptions.setKeepAliveInterval(2000);
                            // 设置回调函数
                            mqttClient.setCallback(callBack);
                        }
                        // Blocks this worker thread until it connects or the 10-second timeout
                        // fails it. Failures are only logged, and there is no retry here.
                        mqttClient.connect(conOptions);
                        if (mqttClient.isConnected()) {
                            XJLogUtils.logd("连接成功");
                        }
                    } catch (MqttException e) {
                        if (e != null) {
                            XJLogUtils.logd("运营app mqtt连接失败" + e.getMessage());
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        XJLogUtils.logd("运营app与服务器连接失败");
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                }

            }).start();
        } else {
            XJLogUtils.logd("当前没有可用网络");
        }
    }

    public void closeConnect() {
        // Does nothing when no client exists or it is already disconnected. The client object is
        // kept, so a later connect() reuses it.
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                // 断开连接
                mqttClient.disconnect();
                Log.v("mqtt退出", "退出成功！！");
            } catch (Exception e) {
                XJLogUtils.logd("MqTT closeConnect Error:" + e.toString());
            }
        }
    }

    /**
     * 将输入流的内容读入sendFileByte
     *
     * @param input
     * @throws IOException
     */
    public void read(InputStream input) throws IOException {
        // available() only estimates the bytes readable without blocking. Integer division lets up
        // to 1,025,023 bytes pass (1,025,023 / 1024 = 1000), while 1,025,024 is refused and
        // sendFileByte keeps its old value.
        if (input.available() / 1024 <= 1000) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            try {
                // read returns -1 at end of stream, which ends the loop. A read error stops it
                // early, and whatever was read so far is still stored below.
                while ((n = input.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // On this path the stream is always closed; on the too-large path it is left open.
                input.close();
                Log.v("input", "关闭");
            }

            sendFileByte = null;
            sendFileByte = out.toByteArray();
            out.close();
            Log.v("output", "关闭");


        } else {
            Log.v("传入文件", "文件太大");
        }
    }

    /**
     * Publishes with Paho's default message settings, and waitForCompletion blocks the calling
     * thread until delivery finishes.
     */
    public void pubTopicMsg(String topicName, byte[] message) {
        Log.v("开始发布", "。。。");
        if (NetworkStateTool.isNetworkAvailable(context)) {
            Log.v("正在发布", "。。。");
            // A disconnected client is not reconnected here; only the no-network branch below
            // calls connect().
            if (mqttClient == null || !mqttClient.isConnected()) {
                Log.v("mqtt", "连接服务器失败");
                showToast("连接服务器失败");
            } else {
                Log.v("正在发布", "开始啦。。。");
                MqttMessage Message = new MqttMessage(message);
                try {
                    //获取MQTTTopic对象
                    MqttTopic topic = mqttClient.getTopic(topicName);
                    MqttDeliveryToken token = topic.publish(Message);
                    token.waitForCompletion();
                } catch (MqttPersistenceException e) {
                    Log.e("mqtt", "pulishTopic Error:" + e.toString());
                } catch (MqttException e) {
                    Log.e("mqtt", "pulishTopic Error:" + e.toString());
                }
            }
        } else {
            showToast("当前没有可用网络");
            connect();
        }
    }

    /**
     * Does nothing without a connected client, which is why MqttService waits for the connection
     * before calling it.
     */
    public void subTopic(String topicName, int qos) {
        if (NetworkStateTool.isNetworkAvailable(context)) {
            if (mqttClient != null && mqttClient.isConnected()) {
                try {
                    // 订阅主题
                    mqttClient.subscribe(topicName, qos);
                    Log.v("mqtt订阅主题", topicName);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast("当前没有可用网络");
        }
    }

    public void unSubTopic(String topicName){
        // Uses the same guards as subTopic: it is skipped silently when not connected and shows a
        // toast when there is no network.
        if (NetworkStateTool.isNetworkAvailable(context)) {
            if (mqttClient != null && mqttClient.isConnected()) {
                try {
                    // 取消订阅主题
                    mqttClient.unsubscribe(topicName);
                    Log.v("取消mqtt订阅主题", "111111");
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast("当前没有可用网络");
        }
    }
}
