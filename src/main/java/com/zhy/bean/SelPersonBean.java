package com.zhy.bean;

/**
 * One entry of the organisation tree from getOrgAndPerson.action: a department or a person. pId
 * names the parent's id (a root names its own id); type is empty for a person.
 */
public class SelPersonBean {

	private String id;
	private String pId;
	private String name;
	private String type;

	public SelPersonBean(String id, String pId, String name, String type) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
