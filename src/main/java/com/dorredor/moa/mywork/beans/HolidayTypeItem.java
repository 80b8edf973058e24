/*
 * Immutable pair of a server-sent type id and its display name, used to fill a dropdown.
 */
package com.dorredor.moa.mywork.beans;

/**
 * 服务器下发的类型项（id 与名称），用于下拉选择。
 */
public class HolidayTypeItem {

	private String strId;
	private String strName;

	public HolidayTypeItem(String strId, String strName) {
		this.strId = strId;
		this.strName = strName;
	}

	public String getStrId() {
		return strId;
	}
	public String getStrName() {
		return strName;
	}
}
