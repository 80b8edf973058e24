/*
 * Plain holder of five string fields with a getter and setter for each. The push-message list rows
 * read only titles and time.
 */
package com.dorredor.moa.beans;

/**
 * table_message 的一行：收到的推送消息（不是 Paho 的 MqttMessage）。
 */
public class MqttMessage {

	private String id;
	private String titles;
	private String type;
	private String time;
	private String msg;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitles() {
		return titles;
	}
	public void setTitles(String titles) {
		this.titles = titles;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
