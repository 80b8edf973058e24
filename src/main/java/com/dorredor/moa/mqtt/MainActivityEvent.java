/*
 * Carries a text marker that MqttBroker posts on EventBus right after it queues a received
 * message.
 */
package com.dorredor.moa.mqtt;

public class MainActivityEvent {
    private String mMsg = "";
    public MainActivityEvent(String msg){
        this.mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
