/*
 * One company row for xUtils. id is the @Id key, and the name and description map through @Column
 * to company_name and company_desc, read and written through plain getters and setters.
 */
package com.dorredor.moa.beans;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 登录过的企业，由 xUtils 存入 company 表；id 为企业id，手动设置。
 */
@Table(name="company")
public class Company {

	@Id
	String id; // 企业id
	@Column(column = "company_name")
	private String companyName; // 企业名称
	@Column(column = "company_desc")
	private String companyDesc; // 企业标识

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyDesc() {
		return companyDesc;
	}
	public void setCompanyDesc(String companyDesc) {
		this.companyDesc = companyDesc;
	}
}
