/*
 * Plain holder filled through its setters. Access is one-way for four fields: id can be set but
 * not read, and firstIn, ext1 and ext2 can be read but not set.
 */
package com.dorredor.moa.beans;

/**
 * table_menu 的一行：企业的菜单（JSON数组文本）及其版本。
 */
public class Menu {

	private int id;
	private String companyId;
	private int version;
	private String menu;
	private String firstIn; // 首次进入标记，为空表示还没进入过
	private String ext1;
	private String ext2;

	public void setId(int id) {
		this.id = id;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getMenu() {
		return menu;
	}
	public void setMenu(String menu) {
		this.menu = menu;
	}
	public String getFirstIn() {
		return firstIn;
	}
	public String getExt1() {
		return ext1;
	}
	public String getExt2() {
		return ext2;
	}
}
