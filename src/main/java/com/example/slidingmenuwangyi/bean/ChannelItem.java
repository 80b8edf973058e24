/*
 * Holds one channel row. Being Serializable lets whole lists of these pass through intent extras.
 * Only id, name, orderId and selected can be set by a constructor; the setters cover most other
 * fields.
 */
package com.example.slidingmenuwangyi.bean;

import java.io.Serializable;

/**
 * table_diyicon 的一行：一个频道（菜单项）及其排序和选中状态。
 */
public class ChannelItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized lists readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int orderId;
	private int selected; // 已选为1，待选为0
	private String url;
	private String type;
	private String isDelete;
	private String key;
	private String companyId;

	public ChannelItem() {
	}

	/**
	 * The other five fields stay null here.
	 */
	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * type and isDelete have no setter, so objects built by either constructor keep them null.
	 */
	public String getType() {
		return type;
	}
	public String getIsDelete() {
		return isDelete;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
