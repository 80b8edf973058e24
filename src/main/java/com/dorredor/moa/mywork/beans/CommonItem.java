package com.dorredor.moa.mywork.beans;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 通用的 id/名称 项（车辆类型、项目），由 xUtils 缓存到 common_item 表，按 type 区分。
 */
@Table(name="common_item")
public class CommonItem {

	/**
	 * Values of type.
	 */
	public final static String CAR_TYPE = "car_type";
	public final static String PRO_TYPE = "pro_type";

	/**
	 * The server's id of the car type or project.
	 */
	@Id
	String id;
	@Column(column = "name")
	private String name; // 名称
	@Column(column = "type")
	private String type; // 类别
	@Column(column = "company_id")
	private String companyId; // 企业ID

	/**
	 * The ORM needs this no-argument constructor to build objects from rows.
	 */
	public CommonItem() {
	}

	public CommonItem(String id, String name, String type, String companyId) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.companyId = companyId;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
