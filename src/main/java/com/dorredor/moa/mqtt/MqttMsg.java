/*
 * Holds one message queued by MqttBroker: a group field, its topic and the raw payload bytes.
 */
package com.dorredor.moa.mqtt;

public class MqttMsg {

    public String groupID = "";
    public String topic = "";
    public byte[] msgByte;
    public MqttMsg( String groupID, String topic, byte[] msgByte){
        this.groupID = groupID;
        this.topic = topic;
        this.msgByte = msgByte;
    }
}
