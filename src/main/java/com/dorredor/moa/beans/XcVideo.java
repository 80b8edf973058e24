/*
 * xUtils stores one video per row, keyed by the @Id field id, with every other field in the column
 * its @Column names. Each field has a getter and a setter.
 */
package com.dorredor.moa.beans;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 行程中录制的视频文件，由 xUtils 存入 xc_video 表，按 id、xc_id、name 查询。
 */
@Table(name="xc_video")
public class XcVideo {

	@Id
	String id;
	@Column(column = "xc_id")
	private String xcId; // 行程ID
	@Column(column = "path")
	private String path; // 文件路径
	@Column(column = "name")
	private String name; // 文件名，含扩展名
	/**
	 * This is an int column, so a new record reads 0 until a progress value is saved.
	 */
	@Column(column = "process_time")
	private int processTime; // 播放进度

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getXcId() {
		return xcId;
	}
	public void setXcId(String xcId) {
		this.xcId = xcId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getProcessTime() {
		return processTime;
	}
	public void setProcessTime(int processTime) {
		this.processTime = processTime;
	}
}
