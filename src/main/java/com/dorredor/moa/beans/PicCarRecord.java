/*
 * xUtils maps each field to the column named in its @Column, with id as the @Id key, and type
 * holds TYPE_START or TYPE_END. id, xcId and date can only be set here, while type and path can
 * also be read.
 */
package com.dorredor.moa.beans;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 行程的里程照片记录，由 xUtils 存入 pic_car_record 表，按 xc_id 查询。
 */
@Table(name="pic_car_record")
public class PicCarRecord {

	/**
	 * type 的取值：行程开始、结束时的照片
	 */
	public static String TYPE_START = "start";
	public static String TYPE_END = "end";

	@Id
	String id;
	@Column(column = "xc_id")
	private String xcId; // 行程ID
	@Column(column = "type")
	private String type; // 照片类型
	@Column(column = "date")
	private String date; // 拍照时间
	@Column(column = "path")
	private String path; // 照片路径

	public void setId(String id) {
		this.id = id;
	}
	public void setXcId(String xcId) {
		this.xcId = xcId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
