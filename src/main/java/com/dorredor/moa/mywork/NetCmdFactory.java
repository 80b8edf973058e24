/*
 * Builds the POST body for a workflow approval request as xUtils RequestParams. The constants are
 * the body keys and the workflow type strings.
 */
package com.dorredor.moa.mywork;

import com.lidroid.xutils.http.RequestParams;

/**
 * 网络请求封装
 */
public class NetCmdFactory {

	/**
	 * Only ID is final; the other constants are mutable statics, so assigning one changes the key
	 * for every later request.
	 */
	public final static String ID = "id";
	public static String WORKFLOWTYPE = "workflowType";
	public static String TYPE = "type";
	public static String STARTDATE = "startDate";
	public static String ENDDATE = "endDate";
	public static String REASON = "reason";
	public static String HOLIDAYNUM = "holidayNum";
	public static String PUNCHCARDDATE = "punchcardDate";
	public static String ENTRYDATE = "entryDate";
	public static String REGULARDATE = "regularDate";
	public static String PROBATIONSALARY = "probationSalary";
	public static String NEXTPERSON = "nextPerson";
	public static String BEFOREPROBATIONSALARY = "beforeProbationSalary";

	/**
	 * Workflow type strings; nothing in this class checks that workflowType is one of them.
	 */
	public static String WORKFLOW_LEAVE = "leave";
	public static String WORKFLOW_EVECTION = "evection";
	public static String WORKFLOW_OVERTIME = "overtime";
	public static String WORKFLOW_PAIT = "pait";
	public static String WORKFLOW_REGULAR = "regular";
	public static String WORKFLOW_PUNCHCARD = "punchcard";
	public static String WORKFLOW_DIMISSION = "dimission";

	/**
	 * 流程审批请求参数
	 * @param id
	 * @param workflowType
	 * @param type
	 * @param startDate
	 * @param endDate
	 * @param reason
	 * @param holidayNum
	 * @param punchcardDate
	 * @param entryDate
	 * @param regularDate
	 * @param probationSalary
	 * @param beforeProbationSalary
	 * @param nextperson
	 * @return
	 */
	public RequestParams getRequestFlow(String id, 
			String workflowType, String type, String startDate,
			String endDate, String reason, String holidayNum,
			String punchcardDate, String entryDate, String regularDate,
			String probationSalary, String beforeProbationSalary,
			String nextperson) {
		// Adds all thirteen arguments as body fields, each under a fixed key, without checking for
		// null or empty values.
		RequestParams param = new RequestParams();
		param.addBodyParameter("id", id);
		param.addBodyParameter(WORKFLOWTYPE, workflowType);
		param.addBodyParameter(TYPE, type);
		param.addBodyParameter(STARTDATE, startDate);
		param.addBodyParameter(ENDDATE, endDate);
		param.addBodyParameter(REASON, reason);
		param.addBodyParameter(HOLIDAYNUM, holidayNum);
		param.addBodyParameter(PUNCHCARDDATE, punchcardDate);
		param.addBodyParameter(ENTRYDATE, entryDate);
		param.addBodyParameter(REGULARDATE, regularDate);
		// beforeProbationSalary goes in before probationSalary, the reverse of the argument order;
		// nextperson is sent under "nextPerson".
		param.addBodyParameter(BEFOREPROBATIONSALARY, beforeProbationSalary);
		param.addBodyParameter(PROBATIONSALARY, probationSalary);
		param.addBodyParameter(NEXTPERSON, nextperson);
		
		return param;

	}

}
