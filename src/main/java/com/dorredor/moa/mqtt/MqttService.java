package com.dorredor.moa.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MqttService extends Service {
    public static final String TAG = "MqttService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
