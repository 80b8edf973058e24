/*
 * Builds wheel pickers inside an AlertDialog for a date with a time, a date only, or a time of
 * day. Each picker method first calls init() to refill the shared static value arrays. It then
 * binds those arrays to the wheels through ArrayWheelAdapter and preselects the current moment
 * with getIndexFromArr. The two date pickers write the chosen value as text into the given
 * EditText when the positive button is pressed. The time-only picker instead turns the chosen time
 * into a delay in minutes kept in CommonData, and every negative button just dismisses.
 */
package com.dorredor.moa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.WorkDay;
import com.dorredor.moa.utils.XJLogUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelViewCol {
	/**
	 * Value lists shared by all pickers; a wheel's current item is an index into its array, so
	 * arr[wheel.getCurrentItem()] is the chosen value.
	 */
	static Integer[] arrYear, arrMonth, arrDay, arrHour, arrMinute;
	
	/**
	 * Rebuilds every array from the CommonData sizes on each picker call. Years start at 2014
	 * (index 0), months and days at 1, and hours and minutes at 0, all in ascending order as
	 * getIndexFromArr's binary search needs.
	 */
	public static void init(){
		arrYear=new Integer[CommonData.MAX_YEAR];
		for (int i = 0; i < arrYear.length; i++) {
			arrYear[i]=i+2014;
		}
		
		arrMonth=new Integer[CommonData.MAX_Month];
		for (int i = 0; i < CommonData.MAX_Month; i++) {
			arrMonth[i]=i+1;
		}
		arrDay=new Integer[CommonData.MAX_DAY];
		for (int i = 0; i < CommonData.MAX_DAY; i++) {
			arrDay[i]=i+1;
		}
		
		arrHour=new Integer[CommonData.MAX_HOUR];
		for (int i = 0; i < CommonData.MAX_HOUR; i++) {
			arrHour[i]=i;
		}
		
		arrMinute=new Integer[CommonData.MAX_MINUTE];
		for (int i = 0; i < CommonData.MAX_MINUTE; i++) {
			arrMinute[i]=i;
		}
	}
	
	public static void selYMD(Context con, String msg, final EditText et) {
		init();
		final AlertDialog ad = new AlertDialog.Builder(con).create();
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.y_m_d, null);

		final WheelView wheelY = (WheelView) view.findViewById(R.id.sel_y);
		final WheelView wheelM = (WheelView) view.findViewById(R.id.sel_m);
		final WheelView wheelD = (WheelView) view.findViewById(R.id.sel_d);
		
		final WheelView wheelH = (WheelView) view.findViewById(R.id.sel_h);
		TextView tvHour=	(TextView)view.findViewById(R.id.tv_h);
		final WheelView wheelMin = (WheelView) view.findViewById(R.id.sel_min);
		TextView tvMin=	(TextView)view.findViewById(R.id.tv_min);
		// Forced visible so the time part is shown whatever the layout declares for these views.
		wheelH.setVisibility(View.VISIBLE);
		tvHour.setVisibility(View.VISIBLE);
		wheelMin.setVisibility(View.VISIBLE);
		tvMin.setVisibility(View.VISIBLE);
		
		ArrayWheelAdapter adapter = new ArrayWheelAdapter<Integer>(con, arrYear);
		wheelY.setViewAdapter(adapter);

		ArrayWheelAdapter adapter1 = new ArrayWheelAdapter<Integer>(con, arrMonth);
		wheelM.setViewAdapter(adapter1);
		
		ArrayWheelAdapter adapter2 = new ArrayWheelAdapter<Integer>(con, arrDay);
		wheelD.setViewAdapter(adapter2);
		
		ArrayWheelAdapter adapter3 = new ArrayWheelAdapter<Integer>(con, arrHour);
		wheelH.setViewAdapter(adapter3);
		
		ArrayWheelAdapter adapter4 = new ArrayWheelAdapter<Integer>(con, arrMinute);
		wheelMin.setViewAdapter(adapter4);
		
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 to match arrMonth, whose first value is 1.
		wheelY.setCurrentItem(getIndexFromArr(arrYear, calendar.get(Calendar.YEAR)));
		wheelM.setCurrentItem(getIndexFromArr(arrMonth, calendar.get(Calendar.MONTH)+1));
		wheelD.setCurrentItem(getIndexFromArr(arrDay, calendar.get(Calendar.DAY_OF_MONTH)));
		wheelH.setCurrentItem(getIndexFromArr(arrHour, calendar.get(Calendar.HOUR_OF_DAY)));
		wheelMin.setCurrentItem(getIndexFromArr(arrMinute, calendar.get(Calendar.MINUTE)));
		ad.setView(view);
		ad.setTitle(msg);
		
		
		ad.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the minute is zero-padded; month, day and hour are not. So month 3, day 5,
				// hour 9 and minute 7 give the parts 3, 5 and 9:07:00 in the form year-month-day
				// hour:minute:00.
				int min=arrMinute[wheelMin.getCurrentItem()];
				String str = "";
				if(min<10){
					str = arrYear[wheelY.getCurrentItem()] +  "-" + 
					arrMonth[wheelM.getCurrentItem()] + "-" + 
					arrDay[wheelD.getCurrentItem()] + " "+
					arrHour[wheelH.getCurrentItem()]+":0"+
					min +
					":00";
				}else{
					 str = arrYear[wheelY.getCurrentItem()] +  "-" + 
							arrMonth[wheelM.getCurrentItem()] + "-" +
							arrDay[wheelD.getCurrentItem()] + " "+
							arrHour[wheelH.getCurrentItem()]+":"+
							min +
							":00";
				}
				
				et.setText(str);
				
				XJLogUtils.logE("=="+str);
			}
		});

		ad.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ad.show();
	}
	
	/**
	 * Time-only variant: it hides the date wheels and their labels and writes no EditText; its
	 * confirm handler stores a delay in CommonData instead.
	 */
	public static void selHM(Context con, String msg) {
		init();
		final AlertDialog ad = new AlertDialog.Builder(con).create();
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.y_m_d, null);

		final WheelView wheelY = (WheelView) view.findViewById(R.id.sel_y);
		final WheelView wheelM = (WheelView) view.findViewById(R.id.sel_m);
		final WheelView wheelD = (WheelView) view.findViewById(R.id.sel_d);
		
		final WheelView wheelH = (WheelView) view.findViewById(R.id.sel_h);
		TextView tvHour=	(TextView)view.findViewById(R.id.tv_h);
		final WheelView wheelMin = (WheelView) view.findViewById(R.id.sel_min);
		TextView tvMin=	(TextView)view.findViewById(R.id.tv_min);
		wheelH.setVisibility(View.VISIBLE);
		tvHour.setVisibility(View.VISIBLE);
		wheelMin.setVisibility(View.VISIBLE);
		tvMin.setVisibility(View.VISIBLE);
		
		wheelY.setVisibility(View.GONE);
		wheelM.setVisibility(View.GONE);
		wheelD.setVisibility(View.GONE);
		TextView tvY=	(TextView)view.findViewById(R.id.tv_y);
		TextView tvM=	(TextView)view.findViewById(R.id.tv_m);
		TextView tvD=	(TextView)view.findViewById(R.id.tv_d);
		tvY.setVisibility(View.GONE);
		tvM.setVisibility(View.GONE);
		tvD.setVisibility(View.GONE);
		
		// Only the hour and minute wheels get adapters; the hidden date wheels stay unbound.
		ArrayWheelAdapter adapter3 = new ArrayWheelAdapter<Integer>(con, arrHour);
		wheelH.setViewAdapter(adapter3);
		
		ArrayWheelAdapter adapter4 = new ArrayWheelAdapter<Integer>(con, arrMinute);
		wheelMin.setViewAdapter(adapter4);
		
		Calendar calendar = Calendar.getInstance();
		wheelH.setCurrentItem(getIndexFromArr(arrHour, calendar.get(Calendar.HOUR_OF_DAY)));
		wheelMin.setCurrentItem(getIndexFromArr(arrMinute, calendar.get(Calendar.MINUTE)));
		ad.setView(view);
		ad.setTitle(msg);
		
		
		ad.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					int min=arrMinute[wheelMin.getCurrentItem()];
					String str = "";
					// Builds H:MM:00 with only the minute padded, so hour 19 and minute 0 give
					// 19:00:00, ready to be appended to today's date for parsing.
					if(min<10){
						str = arrHour[wheelH.getCurrentItem()]+":0"+
								min +
								":00";
					}else{
						str =arrHour[wheelH.getCurrentItem()]+":"+
								min +
								":00";
					}
					
					
					XJLogUtils.logE("=="+str);
					
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					// Formatting and then parsing drops the milliseconds but keeps the seconds of
					// now.
					Date currentDate = sdf.parse(sdf.format(new Date()));
					XJLogUtils.logE(currentDate.toString());
					
					// The first ten characters of yyyy-MM-dd HH:mm:ss are today's yyyy-MM-dd, so
					// the picked time is always taken as today, and a time earlier than now gives
					// a negative mins.
					String currentDay=sdf.format(new Date()).substring(0, 10);
					
					String bigdate=sdf.format(new Date());
					XJLogUtils.logE(currentDay+" "+str);
					Date date=sdf.parse(currentDay+" "+str);
					int mins = minsBetween(currentDate, date);//分钟为单位
					XJLogUtils.logE("你要延后的时间:  "+mins);
					
					WorkDay w=WorkDay.getIns();
					java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("HH:mm");
					String currenttime = formatter.format(new Date());
					java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm");
					// Both times are parsed from HH:mm only, so they fall on the same epoch day,
					// and their difference is the minutes from the work end to now, negative
					// before the end. If getEnd() does not parse as HH:mm, the catch skips both
					// CommonData updates.
					Date dateT= format.parse(currenttime);
					date=formatter.parse(w.getEnd());
					int minsAfterEnd=(int)((dateT.getTime()-date.getTime())/60000);
					// Example: with now at 18:30:20, end at 18:00 and 19:00 picked, mins is 29
					// (29m40s truncated) and minsAfterEnd is 30, so the delay is 29+1+30 = 60.
					// That equals the picked time measured from the end time, with the +1 covering
					// the truncated partial minute.
					CommonData.punchCard_EndDelayTime=mins+1+minsAfterEnd;
					CommonData.currentDayHaveNotifyPunchCard_endDelaly=false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ad.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ad.show();
	}
	
	/**
	 * Returns whole minutes from smdate to bdate, negative when bdate is earlier. Both dates are
	 * round-tripped through yyyy-MM-dd HH:mm:ss, which drops milliseconds, and the long division
	 * truncates toward zero, so +90 seconds gives 1 and -90 seconds gives -1. If the round trip
	 * throws, the empty catch leaves the result at 0.
	 */
	@SuppressWarnings("deprecation")
	public static int minsBetween(Date smdate, Date bdate) throws ParseException {
	       long between_mins = 0;
		try {
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  Date date=sdf.parse(sdf.format(smdate));
			  Date date_end=sdf.parse(sdf.format(bdate));
			  Calendar cal = Calendar.getInstance();    
			  cal.setTime(date);    
			  long time1 = cal.getTimeInMillis();                 
			  cal.setTime(date_end);    
			  long time2 = cal.getTimeInMillis();         
			  between_mins= (time2-time1)/(1000 * 60);   
				
		} catch (Exception e) {
		}
	       return Integer.parseInt(String.valueOf(between_mins));     
	    }
	/**
	 * Date-only variant: it binds just the year, month and day wheels and leaves the hour and
	 * minute views as the layout declares them.
	 */
	public static void selYMDNoTime(Context con, String msg, final EditText et) {
		init();
		final AlertDialog ad = new AlertDialog.Builder(con).create();
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.y_m_d, null);

		final WheelView wheelY = (WheelView) view.findViewById(R.id.sel_y);
		final WheelView wheelM = (WheelView) view.findViewById(R.id.sel_m);
		final WheelView wheelD = (WheelView) view.findViewById(R.id.sel_d);
		
		
		ArrayWheelAdapter adapter = new ArrayWheelAdapter<Integer>(con, arrYear);
		wheelY.setViewAdapter(adapter);

		ArrayWheelAdapter adapter1 = new ArrayWheelAdapter<Integer>(con, arrMonth);
		wheelM.setViewAdapter(adapter1);
		
		ArrayWheelAdapter adapter2 = new ArrayWheelAdapter<Integer>(con, arrDay);
		wheelD.setViewAdapter(adapter2);
		
		
		Calendar calendar = Calendar.getInstance();
		wheelY.setCurrentItem(getIndexFromArr(arrYear, calendar.get(Calendar.YEAR)));
		wheelM.setCurrentItem(getIndexFromArr(arrMonth, calendar.get(Calendar.MONTH)+1));
		wheelD.setCurrentItem(getIndexFromArr(arrDay, calendar.get(Calendar.DAY_OF_MONTH)));
		
		ad.setView(view);
		ad.setTitle(msg);
		
		
		ad.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// No padding here either, so month 3 and day 5 produce year-3-5.
				String str = arrYear[wheelY.getCurrentItem()] +  "-" + 
						arrMonth[wheelM.getCurrentItem()] + "-" + 
						arrDay[wheelD.getCurrentItem()];
				
				et.setText(str);
			}
		});

		ad.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ad.show();
	}
	
	/**
	 * Finds the position of cur by binary search, which relies on init() having filled every array
	 * in ascending order.
	 */
	private static int getIndexFromArr(Integer[] arr, int cur){
		return Arrays.binarySearch(arr, cur);
	}
}
