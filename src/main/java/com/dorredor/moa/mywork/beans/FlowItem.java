/*
 * Holds one flow record as six strings. QueryFlowAdapter reads the name, time and launch values of
 * each item to fill a list row.
 */
package com.dorredor.moa.mywork.beans;

public class FlowItem {

	/**
	 * These five fields are public as well as exposed through getters and setters, so code can
	 * change them without the setters. flowKind stays private.
	 */
	public String flowId;
	public String flowTime;
	public String flowName;
	public String flowEndTime;
	public String flowLaunch;
	private String flowKind;
	
	/**
	 * The argument order differs from the field order: the second argument is the name and the
	 * third is the time.
	 */
	public FlowItem(String flowId,String flowName,String flowTime,String flowEndTime,String flowLaunch,String flowKind){
		this.flowId = flowId;
		this.flowTime = flowTime;
		this.flowName = flowName;
		this.flowEndTime = flowEndTime;
		this.flowLaunch = flowLaunch;
		this.flowKind = flowKind;
	}
	
	public String getFlowKind() {
		return flowKind;
	}
	public void setFlowKind(String flowKind) {
		this.flowKind = flowKind;
	}
	public String getFlowId() {
		return flowId;
	}
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	public String getFlowTime() {
		return flowTime;
	}
	public void setFlowTime(String flowTime) {
		this.flowTime = flowTime;
	}
	public String getFlowName() {
		return flowName;
	}
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	public String getFlowEndTime() {
		return flowEndTime;
	}
	public void setFlowEndTime(String flowEndTime) {
		this.flowEndTime = flowEndTime;
	}
	public String getFlowLaunch() {
		return flowLaunch;
	}
	public void setFlowLaunch(String flowLaunch) {
		this.flowLaunch = flowLaunch;
	}
	/**
	 * The text leaves out flowKind.
	 */
	@Override
	public String toString() {
		return "FlowItem [flowId=" + flowId + ", flowTime=" + flowTime
				+ ", flowName=" + flowName + ", flowEndTime=" + flowEndTime
				+ ", flowLaunch=" + flowLaunch + "]";
	}
	
	
}
