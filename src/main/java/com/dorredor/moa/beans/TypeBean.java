/*
 * Pairs a code in type with its display text; PopWindowAdapter shows getDesciption.
 */
package com.dorredor.moa.beans;

/**
 * 类型代码及其说明，用于下拉选择。
 */
public class TypeBean {

	private String type;
	private String desciption;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDesciption() {
		return desciption;
	}
	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}
}
