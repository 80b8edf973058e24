/*
 * Holds one workday schedule parsed from a JSON object, kept as a single lazily created shared
 * instance. setWorkDay copies each field through the lenient getters of baseBean, so missing or
 * mistyped keys leave an empty string or 0 instead of failing. It then derives overtime minutes
 * from overtimeHour and publishes them in CommonData.overTime, which other code can read after the
 * parse.
 */
package com.dorredor.moa.beans;

import android.text.TextUtils;

import com.dorredor.moa.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDay  extends  baseBean {

	/**
	 * Shared instance created on the first getIns call.
	 */
	private  static WorkDay _instence = null; 
	private  long id;
	private  String registerTypeId; //上下班类型
	private  String  workday_date; // 工作日期
	private  String workday_status;//工作日状态——0：休息日。1：工作日。2：半个工作日。3：跨天工作日
	private  String workday_range_type; //工作日时间段类型 工作日时间段类型——AM：单上午；PM：单下午；AM+PM：上下午；AM+PM+NEXT:跨天上下午
	private  String start; // 工作时间开始时间
	private  String end; //结束时间
	private  String overtimeEnd;
	private  String overtimeHour; // 工作时间
	
	/**
	 * Synchronized so two threads making the first call at once still get one instance.
	 */
	public synchronized static WorkDay getIns() {
		if (_instence == null) {
			_instence = new WorkDay();
		}
		return _instence;
	}
	
	
	
	
	
	/**
	 * 获取工作分钟数
	 * @return
	 * int
	 */
	public int getOvertimeMin(){
		int OvertimeMin =0;
		// An empty or null overtimeHour returns 0 and leaves CommonData.overTime with its earlier
		// value.
		if(!TextUtils.isEmpty(overtimeHour)){
			 // Non-numeric text such as "abc" throws NumberFormatException, which is not caught
			 // here and reaches the caller.
			 double dt = Double.parseDouble(overtimeHour);
			 double ddt = dt*60;
			 // The cast truncates toward zero: "1.5" gives 90, "0.75" gives 45, "1.99" gives 119.4
			 // and so 119.
			 OvertimeMin = (int) ddt;
			 CommonData.overTime = OvertimeMin;
		} 
		return OvertimeMin;
	}
	
	/**
	 * Each field falls back to a default on its own, so one bad key does not stop the rest; only a
	 * NumberFormatException from the overtime parse can escape.
	 */
	public  void setWorkDay(JSONObject jobj) throws JSONException{
		 
		// Read as an int and widened to long; a missing or non-numeric id becomes 0.
		this.id = jsonGetInt(jobj, "id");
		this.registerTypeId = jsonGetString(jobj, "registerTypeId");
		this.workday_date = jsonGetString(jobj, "workday_date");
		this.registerTypeId = jsonGetString(jobj, "registerTypeId");
		this.workday_status = jsonGetString(jobj, "workday_status");
		this.workday_range_type = jsonGetString(jobj, "workday_range_type");
		this.start = jsonGetString(jobj, "start");
		this.end = jsonGetString(jobj, "end");
		this.overtimeEnd = jsonGetString(jobj, "overtimeEnd");
		this.overtimeHour = jsonGetString(jobj, "overtimeHour");
		
		// Called for its side effect of updating CommonData.overTime; the returned minutes are
		// discarded.
		getOvertimeMin();
		
	}
	


	 


	@Override
	public String toString() {
		return "WorkDay [id=" + id + ", registerTypeId=" + registerTypeId 
				+ ", workday_date=" + workday_date + ", workday_status="
				+ workday_status + ", workday_range_type="
				+ workday_range_type + ", start=" + start + ", end=" + end
				+ ", overtimeEnd=" + overtimeEnd + ", overtimeHour="
				+ overtimeHour + "]";
	}





	public String getOvertimeEnd() {
		return overtimeEnd;
	}
	public void setOvertimeEnd(String overtimeEnd) {
		this.overtimeEnd = overtimeEnd;
	}
	public String getOvertimeHour() {
		return overtimeHour;
	}
	public void setOvertimeHour(String overtimeHour) {
		this.overtimeHour = overtimeHour;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getRegisterTypeId() {
		return registerTypeId;
	}
	public void setRegisterTypeId(String registerTypeId) {
		this.registerTypeId = registerTypeId;
	}
	public String getWorkday_date() {
		return workday_date;
	}
	public void setWorkday_date(String workday_date) {
		this.workday_date = workday_date;
	}
	public String getWorkday_status() {
		return workday_status;
	}
	public void setWorkday_status(String workday_status) {
		this.workday_status = workday_status;
	}
	public String getWorkday_range_type() {
		return workday_range_type;
	}
	public void setWorkday_range_type(String workday_range_type) {
		this.workday_range_type = workday_range_type;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	 
	
	

}
