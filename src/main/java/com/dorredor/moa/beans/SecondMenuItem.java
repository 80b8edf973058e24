/*
 * Data for one second-level menu entry: a title, an icon given either as a resource id or as an
 * asset name, a badge count, a url, a key, a company id and a flag for the title background.
 * SecondMenuAdapter reads these to draw each grid cell, preferring menuIcon when it is positive
 * and otherwise loading iconName; a txtBackground of 0 means no title background.
 */
package com.dorredor.moa.beans;

public class SecondMenuItem {
	private int id ;
	private String menuTitle ;
	/**
	 * No constructor sets this, so it stays 0 until setMenuIcon is called, which makes the adapter
	 * fall back to iconName.
	 */
	private int  menuIcon;
	private String iconName;
	private int menuNum;
	private String url;
	private String key; 
	private String companyId;
	
	//0: label标签没有背景,1: label标签有背景
	private int txtBackground; 
	
	public SecondMenuItem() {
		super();
	}
	
	
	
	/**
	 * Sets txtBackground to 0, so the title is drawn with no background.
	 */
	public SecondMenuItem(int id, String menuTitle, String iconName, int menuNum, String url,
			String key, String companyId) {
		super();
		this.id = id;
		this.menuTitle = menuTitle;
		this.iconName = iconName;
		this.menuNum = menuNum;
		this.txtBackground = 0;
		this.url = url;
		this.key = key;
		this.companyId = companyId;
	}



	/**
	 * Same as the id form but leaves id at its default 0.
	 */
	public SecondMenuItem(String menuTitle, String iconName, int menuNum,
			String url, String key, String companyId) {
		super();
		this.menuTitle = menuTitle;
		this.iconName = iconName;
		this.menuNum = menuNum;
		this.txtBackground = 0;
		this.url = url;
		this.key = key;
		this.companyId = companyId;
	}



	/**
	 * Takes txtBackground explicitly; any nonzero value makes the adapter draw the title
	 * background.
	 */
	public SecondMenuItem(int id, String menuTitle, String iconName,
			int menuNum,  int txtBackground,String url, String key,
			String companyId) {
		super();
		this.id = id;
		this.menuTitle = menuTitle;
		this.iconName = iconName;
		this.menuNum = menuNum;
		this.txtBackground = txtBackground;
		this.url = url;
		this.key = key;
		this.companyId = companyId;
	}
	
	
	/**
	 * Explicit txtBackground form that leaves id at 0.
	 */
	public SecondMenuItem(String menuTitle, String iconName, int menuNum,
			int txtBackground,String url, String key, String companyId) {
		super();
		this.menuTitle = menuTitle;
		this.iconName = iconName;
		this.menuNum = menuNum;
		this.txtBackground = txtBackground;
		this.url = url;
		this.key = key;
		this.companyId = companyId;
	}



	public String getKey() {
		return key;
	}



	public void setKey(String key) {
		this.key = key;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public int getTxtBackground() {
		return txtBackground;
	}



	public void setTxtBackground(int txtBackground) {
		this.txtBackground = txtBackground;
	}



	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public String getIconName() {
		return iconName;
	}



	public void setIconName(String iconName) {
		this.iconName = iconName;
	}



	public String getMenuTitle() {
		return menuTitle;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public int getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(int menuIcon) {
		this.menuIcon = menuIcon;
	}

	public int getMenuNum() {
		return menuNum;
	}

	public void setMenuNum(int menuNum) {
		this.menuNum = menuNum;
	}
	
	
	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}



	/**
	 * Lists every field, including menuIcon and txtBackground, for logging.
	 */
	@Override
	public String toString() {
		return "SecondMenuItem [id=" + id + ", menuTitle=" + menuTitle + ", menuIcon=" + menuIcon + ", iconName="
				+ iconName + ", menuNum=" + menuNum + ", txtBackground=" + txtBackground + ", url=" + url + ", key="
				+ key + ", companyId=" + companyId + "]";
	}



	
}
