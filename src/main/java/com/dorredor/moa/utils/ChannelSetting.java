/*
 * Keeps a working list of ChannelItem entries and stores or clears them through a DBManager built
 * on the application context. initChannel fills the list with a fixed default set, which a caller
 * can then hand to saveChannelList. deleteChannelList clears stored data through
 * DBManager.deleteData.
 */
package com.dorredor.moa.utils;

import android.content.Context;

import com.dorredor.moa.db.DBManager;
import com.example.slidingmenuwangyi.bean.ChannelItem;

import java.util.ArrayList;

/**
 * 配置栏目
 * 
 */
public class ChannelSetting {

	Context context;
	ArrayList<ChannelItem> channelList = new ArrayList<ChannelItem>();
	DBManager dbManager;

	public ChannelSetting(Context context) {
		this.context = context;
		dbManager = new DBManager(context.getApplicationContext());
	}

	public ChannelSetting(ArrayList<ChannelItem> list, Context context) {
		this.context = context;
		dbManager = new DBManager(context.getApplicationContext());
		// The caller's list is kept by reference, so a later initChannel appends into that same
		// list object.
		channelList = list;
	}

	/**
	 * 保存栏目
	 * 
	 * @param isExist
	 */
	public void saveChannelList(ArrayList<ChannelItem> list, int isExist) {
		// A null or empty list is ignored, so this method cannot be used to empty the table.
		// isExist is passed unchanged to DBManager.insertChannelList.
		if (list != null && list.size() > 0) {
			dbManager.insertChannelList(list, isExist);
		}
	}

	/**
	 * 删除栏目
	 */
	public void deleteChannelList() {
		dbManager.deleteData();
	}

	/**
	 * 初始化栏目，获取默认栏目
	 */
	public ArrayList<ChannelItem> initChannel() {

		// Appends 49 defaults, with ids 1 to 9 and 11 to 50. Each item passes its id as both the
		// first and third argument and 0 as the last. Items are added, never replaced, so a second
		// call, or a list prefilled through the second constructor, ends up with duplicates.
		channelList
				.add(new ChannelItem(1, "员工名册", 1, 0));
		channelList
				.add(new ChannelItem(2, "公司通知", 2, 0));
		channelList
				.add(new ChannelItem(3, "每日新闻", 3, 0));
		channelList
				.add(new ChannelItem(4, "好文分享", 4, 0));

		channelList.add(new ChannelItem(5, "分享列表", 5,
				0));
		channelList
				.add(new ChannelItem(6, "我的申请", 6, 0));
		channelList
				.add(new ChannelItem(7, "待办任务", 7, 0));
		channelList
				.add(new ChannelItem(8, "办结任务", 8, 0));
		channelList
				.add(new ChannelItem(9, "签到签退", 9, 0));

		// Id 10 is skipped here, so ids are not contiguous. From this entry on, an item's list
		// position is its id minus 2, not its id minus 1.
		channelList
				.add(new ChannelItem(11, "补卡申请", 11, 0));
		channelList
				.add(new ChannelItem(12, "出差申请", 12, 0));
		channelList
				.add(new ChannelItem(13, "请假申请", 13, 0));
		channelList
				.add(new ChannelItem(14, "加班申请", 14, 0));
		channelList
				.add(new ChannelItem(15, "调休申请", 15, 0));
		channelList
				.add(new ChannelItem(16, "出勤记录", 16, 0));
		channelList
				.add(new ChannelItem(17, "我的出勤", 17, 0));

		channelList
				.add(new ChannelItem(18, "我的预算", 18, 0));
		channelList
				.add(new ChannelItem(19, "预算审批", 19, 0));
		channelList
				.add(new ChannelItem(20, "我的借款", 20, 0));
		channelList
				.add(new ChannelItem(21, "我的付款", 21, 0));
		channelList
				.add(new ChannelItem(22, "借款审批", 22, 0));
		channelList
				.add(new ChannelItem(23, "我的报销", 23, 0));
		channelList
				.add(new ChannelItem(24, "报销审批", 24, 0));

		channelList
				.add(new ChannelItem(25, "企业简介", 25, 0));
		channelList
				.add(new ChannelItem(26, "企业文化", 26, 0));
		channelList
				.add(new ChannelItem(27, "开票信息", 27, 0));
		channelList
				.add(new ChannelItem(28, "公司地址", 28, 0));
		channelList
				.add(new ChannelItem(29, "基本制度", 29, 0));
		channelList
				.add(new ChannelItem(30, "标准规范", 30, 0));
		channelList
				.add(new ChannelItem(31, "公司活动", 31, 0));
		channelList
				.add(new ChannelItem(32, "党团活动", 32, 0));
		channelList
				.add(new ChannelItem(33, "个人才艺", 33, 0));

		channelList
				.add(new ChannelItem(34, "我的日志", 34, 0));
		channelList
				.add(new ChannelItem(35, "创建日志", 35, 0));
		channelList
				.add(new ChannelItem(36, "日程安排", 36, 0));

		channelList
				.add(new ChannelItem(37, "灵感列表", 37, 0));
		channelList
				.add(new ChannelItem(38, "灵感采集", 38, 0));
		channelList
				.add(new ChannelItem(39, "行车记录", 39, 0));

		channelList
				.add(new ChannelItem(40, "会议系统", 40, 0));
		channelList
				.add(new ChannelItem(41, "转正申请", 41, 0));
		channelList
				.add(new ChannelItem(42, "离职申请", 42, 0));
		channelList
				.add(new ChannelItem(43, "入职登记", 43, 0));
		channelList
				.add(new ChannelItem(44, "录用审批", 44, 0));
		channelList
				.add(new ChannelItem(45, "调薪调岗", 45, 0));
		channelList
				.add(new ChannelItem(46, "工作交接", 46, 0));

		channelList.add(new ChannelItem(47, "我的项目日志", 47,
				0));
		channelList.add(new ChannelItem(48, "创建项目日志", 48,
				0));
		channelList.add(new ChannelItem(49,"我的周报",49,0));
		channelList.add(new ChannelItem(50,"新建周报",50,0));
		// Returns the field itself, not a copy, so the caller's later changes also change this
		// object's list.
		return channelList;
	}
}
