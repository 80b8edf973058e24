/*
 * Holds one file upload that must be retried: xUtils maps each object to a need_upload_item row,
 * and the getters give back the business id, business type and file path.
 */
package com.dorredor.moa.mywork.beans;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 上传失败、需要重新上传的文件，由 xUtils 存入 need_upload_item 表。
 */
@Table(name="need_upload_item")
public class NeedUploadItem {

	/**
	 * The row key is a String set by the constructor, so the caller supplies it and must keep it
	 * unique across rows.
	 */
	@Id
	String id;
	@Column(column = "buss_id")
	private String bussId; // 业务ID（如行程ID）
	@Column(column = "type")
	private int type; // 业务类型
	@Column(column = "file_name")
	private String fileName; // 文件路径

	public NeedUploadItem() {
	}

	public NeedUploadItem(String id, String bussId, int type, String fileName) {
		this.id = id;
		this.bussId = bussId;
		this.type = type;
		this.fileName = fileName;
	}

	public String getBussId() {
		return bussId;
	}
	public int getType() {
		return type;
	}
	public String getFileName() {
		return fileName;
	}
}
