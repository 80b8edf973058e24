/*
 * Immutable once built: all five values go through the constructor and only getters exist. Compare
 * synchronization with FLAG_NOT_SYNCH using equals.
 */
package com.dorredor.moa.company.beans;

/**
 * 公告、新闻、员工风采列表中的一条。
 */
public class NoticeItem {

	/**
	 * synchronization 的取值：未同步
	 */
	public final static String FLAG_NOT_SYNCH = "0";

	private String id;
	private String title;
	private String time;
	private String fabu; // 发布人
	private String synchronization; // 同步状态

	public NoticeItem(String id, String title, String time, String fabu, String synchronization) {
		this.id = id;
		this.title = title;
		this.time = time;
		this.fabu = fabu;
		this.synchronization = synchronization;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getTime() {
		return time;
	}
	public String getFabu() {
		return fabu;
	}
	public String getSynchronization() {
		return synchronization;
	}
}
