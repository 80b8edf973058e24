package com.dorredor.moa.beans;

/**
 * Holds a single display name, read and written through its getter and setter.
 */
public class CommonPopupItem {
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
