/*
 * Plain holder for one approval record, made of six strings. The constructor sets all six, and
 * each can be read or replaced afterwards through its getter and setter.
 */
package com.dorredor.moa.mywork.beans;

public class ApproveItem {

	private String id;
	private String flowName;
	private String flowBeginTime;
	private String flowEndTime;
	private String flowPerson;
	private String flowSuggest;
	
	/**
	 * The arguments must follow this order: id, name, begin time, end time, person, suggestion.
	 * All six are strings, so a swapped pair still compiles and stores the wrong values.
	 */
	public ApproveItem(String id,String flowName,String flowBeginTime,String flowEndTime,String flowPerson,String flowSuggest){
		this.id = id;
		this.flowName = flowName;
		this.flowBeginTime = flowBeginTime;
		this.flowEndTime = flowEndTime;
		this.flowPerson = flowPerson;
		this.flowSuggest = flowSuggest;
	}
	
	public String getFlowSuggest() {
		return flowSuggest;
	}
	public void setFlowSuggest(String flowSuggest) {
		this.flowSuggest = flowSuggest;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFlowName() {
		return flowName;
	}
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	public String getFlowBeginTime() {
		return flowBeginTime;
	}
	public void setFlowBeginTime(String flowBeginTime) {
		this.flowBeginTime = flowBeginTime;
	}
	public String getFlowEndTime() {
		return flowEndTime;
	}
	public void setFlowEndTime(String flowEndTime) {
		this.flowEndTime = flowEndTime;
	}
	public String getFlowPerson() {
		return flowPerson;
	}
	public void setFlowPerson(String flowPerson) {
		this.flowPerson = flowPerson;
	}
	
	/**
	 * The text lists id, name, both times and the person, but not flowSuggest.
	 */
	@Override
	public String toString() {
		return "FlowItem [id=" + id + ", flowName=" + flowName
				+ ", flowBeginTime=" + flowBeginTime + ", flowEndTime="
				+ flowEndTime + ", flowPerson=" + flowPerson + "]";
	}
	
}
