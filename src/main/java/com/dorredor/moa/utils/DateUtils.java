/*
 * Formats and parses dates in fixed patterns and measures leave in work time from a morning and an
 * afternoon window given as HH:mm:ss strings. getSubHoliday lists the dates of a range with
 * processList, looks each up in a date-to-mark map, and sums the hours inside that date's windows
 * via arithAllDay or arithHalfDay, then arithSameDay or arithSameHalfDay. It divides that sum by
 * the daily work length. getIntervalR instead splits a range into a first day, a last day and
 * whole days between, measuring the partial days with getIntervalSecond. Several methods read the
 * shared static windows and mark map in CommonData, and processList shares the static formatter
 * format.
 */
package com.dorredor.moa.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dorredor.moa.CommonData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DateUtils {

	/**
	 * Created lazily by getIns; the private constructor leaves no other way to build an instance.
	 */
	private static DateUtils instance = null;

	public long getCurTime() {
		return System.currentTimeMillis();
	};

	private DateUtils() {  
	}
	
	/**
	 * Values of the date-to-mark maps. isInHoliday treats AM_WORK as a day whose afternoon window
	 * is off and PM_WORK as one whose morning window is off; parseWorkDay counts either as half a
	 * day.
	 */
	public static final String ALL_DAY_WORK = "11";
	public static final String ALL_DAY_REST = "00";
	public static final String PM_WORK = "10";  
	public static final String AM_WORK = "01";
	
	/**
	 * @return DateUtils
	 * @desc 实现单例模式获取
	 */
	public static synchronized DateUtils getIns() {
		if (instance == null) {
			instance = new DateUtils();
		}
		return instance;
	}

	/**
	 * 获取日期所在年的周数
	 * 
	 * @param today
	 * @return
	 */
	public int getWeekNumInyear(String today) {
		// Weeks start on Monday here, so a Sunday counts in the week of the Monday before it.
		// Returns 0 when today does not parse as yyyy-MM-dd.
		int weeknum = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(today);
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.MONDAY);// 设置每周的第一天为星期一
			calendar.setTime(date);
			weeknum = calendar.get(Calendar.WEEK_OF_YEAR);// 每年的第几周
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return weeknum;
	}

	public static String forDate2Str(Date dt, String form) {
		SimpleDateFormat fmt = new SimpleDateFormat(form);
		return fmt.format(dt);
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	public String getStrDateTime() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calen = Calendar.getInstance();
		Date dt = calen.getTime();
		return fmt.format(dt);
	}

	/**
	 * 获取系统当前日期
	 * 
	 * @return
	 */
	public String getStrDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calen = Calendar.getInstance();
		Date dt = calen.getTime();
		return fmt.format(dt);
	}
	/**
	 * 获取系统当前日期
	 * 
	 * @return
	 */
	public Date getDateTime() {
		Calendar calen = Calendar.getInstance();
		Date dt = calen.getTime();
		return dt;
	}

	/**
	 * Only a time of day is parsed, so the Date falls on the epoch day in the default time zone;
	 * callers compare such values with each other or copy a real date's year, month and day onto
	 * them. Returns null on a parse failure after printing the stack trace.
	 */
	public static Date forStr2Time(String dateStr) {
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try {
			date = fmt.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns midnight of that day in the default zone, or null when the text does not parse.
	 */
	public static Date forStr2Date(String dateStr) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = fmt.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Unlike forStr2Date and forStr2Time, a parse failure reaches the caller as ParseException
	 * instead of null.
	 */
	public Date forStr2DateTime(String dateStr) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.parse(dateStr);
	}

	public String forDateTime2Str(Date dateTime) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(dateTime);
	}

	/**
	 * Per-instance helper read by getWeekDayChina.
	 */
	Utils ut = new Utils();

	/**
	 * 将秒数转换成 xx小时 xx分 xx秒
	 * 
	 * @param seconds
	 * @return
	 */
	public String sec2HMS(int seconds) {
		// 9000 ==> 2h 30m 0s
		int perHour = 3600;
		int perMinute = 60;
		// Hours take the whole 3600-second blocks, minutes the whole 60-second blocks of the rest,
		// seconds what remains; 3605 gives 1, 0, 5 and prints 1时0分5秒 because minutes show whenever
		// hours do. Inputs under 60 print seconds alone.
		int hour = seconds / perHour;
		int min = (seconds - hour * 3600) / perMinute;
		int sec = seconds - hour * 3600 - min * perMinute;
		StringBuffer sb = new StringBuffer();
		if (hour > 0) {
			sb.append(hour).append("时");
		}
		if (min > 0 || hour > 0) {
			sb.append(min).append("分");
		}
		sb.append(sec).append("秒");
		return sb.toString();

	}

	/**
	 * 将阿拉伯数字转换成中文数字
	 * @param i
	 * @return
	 */
	public String getWeekDayChina(int i) {
		// 7 is mapped to 日 here; every other value, including 0 or numbers above 7, goes to
		// ut.albToChina.
		if (i==7) {
			return "日";
		}else {
			return ut.albToChina(i);
		}
	}

	/**
	 * 获取两个时间间的秒数
	 * @param bDate
	 * @param eDate
	 * @return
	 */
	public int getSecond(Date bDate, Date eDate) {
		// Integer division truncates toward zero, so 1999 ms gives 1 and −1999 ms gives −1; the
		// result is negative when eDate precedes bDate.
		return (int) ((eDate.getTime() - bDate.getTime()) / 1000);
	}

	@SuppressLint("SimpleDateFormat")
	public String getStrDateTimeNoSpace() {
		// Date and hour are joined with no separator between them.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		Calendar calen = Calendar.getInstance();
		Date dt = calen.getTime();
		return fmt.format(dt);
	}

	@SuppressLint("SimpleDateFormat")
	public String getStrDateTimeAllGang() {
		// Same as getStrDateTimeNoSpace but with hyphens instead of colons in the time part.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-ddHH-mm-ss");
		Calendar calen = Calendar.getInstance();
		Date dt = calen.getTime();
		return fmt.format(dt);
	}

	public static String getDayAfterDay(String currentTime, int dayNum) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtils.forStr2Date(currentTime));
		// Adding to DAY_OF_YEAR carries into month and year, so the last day of a year plus 1
		// yields the first day of the next; a negative dayNum moves backwards.
		cal.add(Calendar.DAY_OF_YEAR, dayNum);
		return formatter.format(cal.getTime());
	}

	/**
	 * @param date1
	 *            较小的时间
	 * @param date2
	 *            较大的时间
	 * @return 相差天数
	 */
	public static double daysBetween(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date2);
		long time2 = cal.getTimeInMillis();
		// Milliseconds divided by 86,400,000 and kept to two decimals, so a 36-hour gap gives 1.5;
		// a date2 earlier than date1 gives a negative result.
		double between_days = ArithUtil.div((time2 - time1), (1000 * 3600 * 24),2);
		return between_days;

	}
	
	/**
	 * 求两个间隔天小时数，精确到小时;非真实时长
	 * @param fDate
	 * @param oDate
	 * @return
	 */
	public double getIntervalDays(Date fDate, Date oDate) {

		if (null == fDate || null == oDate) {
			return -1;
		}
		long intervalMilli = oDate.getTime() - fDate.getTime();
		int zheng =(int) (intervalMilli / (24 * 60 * 60 * 1000));
		int left =(int) (intervalMilli - 24*60*60*1000L*zheng);
		int selHour =(int) (left/(60*60*1000));
		// Whole days come from integer division; the leftover whole hours are counted against an
		// 8-hour day with integer division before rounding, so 1 day 4 hours gives 1 + 0.5 = 1.5
		// and a 3-hour remainder gives 300/8 = 37, i.e. 0.37.
		double ling = (Math.round(selHour*100/8))/100.0;
		return zheng+ling;
	}

	/**
	 * 是否在午休时间内
	 * @param date
	 * @return
	 */
	public boolean isInWuxiu(Date date) {
		Calendar curDate = Calendar.getInstance();
		curDate.setTime(date);
		Calendar calenWXB = Calendar.getInstance();
		// Both bounds are moved onto the argument's day. Both bounds are exclusive.
		calenWXB.setTime(forStr2Time(CommonData.amEnd));
		Calendar calenWXE = Calendar.getInstance();
		calenWXE.setTime(forStr2Time( CommonData.pmBegin));
		calenWXB.set(Calendar.YEAR, curDate.get(Calendar.YEAR));
		calenWXB.set(Calendar.MONTH, curDate.get(Calendar.MONTH));
		calenWXB.set(Calendar.DAY_OF_MONTH, curDate.get(Calendar.DAY_OF_MONTH));
		calenWXE.set(Calendar.YEAR, curDate.get(Calendar.YEAR));
		calenWXE.set(Calendar.MONTH, curDate.get(Calendar.MONTH));
		calenWXE.set(Calendar.DAY_OF_MONTH, curDate.get(Calendar.DAY_OF_MONTH));
		Date dateWXB = calenWXB.getTime();
		Date dateWXE = calenWXE.getTime();
		boolean af = date.after(dateWXB);
		boolean ef = date.before(dateWXE);
		if (af && ef) {
			return true;
		}else{
			return false;
		}
	}
	
	public String forDate2Str(Date dt) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		return fmt.format(dt);
	}
	public boolean isInHoliday(Date date) {
		boolean ret =false;
		// The yyyy-MM-dd string is the lookup key into CommonData.dateWork.
		String strDate = forDate2Str(date);
		String mark = CommonData.dateWork.get(strDate);
		// A date with no mark, or an empty one, counts as not a holiday.
		if(TextUtils.isEmpty(mark)){
			return ret;
		}else{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Marks other than the four constants leave ret false.
			switch (mark) {
			case ALL_DAY_REST:
				ret=true;
				break;
			case ALL_DAY_WORK:
				
				break;
			// Morning-work day: the afternoon is off, so a time strictly between pmBegin and pmEnd
			// on the date's own day is a holiday.
			case AM_WORK:
				Calendar calenPB = Calendar.getInstance();
				calenPB.setTime(forStr2Time(CommonData.pmBegin));
				Calendar calenPBE = Calendar.getInstance();
				calenPBE.setTime(forStr2Time( CommonData.pmEnd));
				// The parsed window times sit on the epoch day, so the date's year, month and day
				// are copied onto them before comparing.
				calenPB.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calenPB.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calenPB.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
				calenPBE.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calenPBE.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calenPBE.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
				if(calenPB.before(calendar)&&calenPBE.after(calendar)){
					ret = true;
				}
				break;

			// Afternoon-work day: the time off is strictly between amBegin and amEnd.
			case PM_WORK:
				Calendar calenPB2 = Calendar.getInstance();
				calenPB2.setTime(forStr2Time(CommonData.amBegin));
				Calendar calenPBE2 = Calendar.getInstance();
				calenPBE2.setTime(forStr2Time( CommonData.amEnd));
				calenPB2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calenPB2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calenPB2.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
				calenPBE2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calenPBE2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calenPBE2.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
				if(calenPB2.before(calendar)&&calenPBE2.after(calendar)){
					ret = true;
				}
				break;
			}
			
		}
		
		return ret;
	}
	
	/**
	 * 求两个间隔小时数，精确到小时；非真实时长
	 * @param fDate
	 * @param oDate
	 * @return
	 */
	public double getIntervalHour(Date fDate, Date oDate) {

		if (null == fDate || null == oDate) {
			return -1;
		}
		long intervalMilli = oDate.getTime() - fDate.getTime();
		// Truncates toward zero to whole hours, so 90 minutes gives 1.0 and −90 minutes −1.0.
		int selHour =(int) (intervalMilli/(60*60*1000));
		return selHour;
	}
	

	/**
	 * 求两个间隔小时数，精确到小数点后两位；非真实时长
	 * @param fDate
	 * @param oDate
	 * @return
	 */
	public double getIntervalHourWithFloat(Date fDate, Date oDate) {

		if (null == fDate || null == oDate) {
			return -1;
		}
		long intervalMilli = oDate.getTime() - fDate.getTime();
		
		// Milliseconds over 3,600,000 to two decimals, so 90 minutes gives 1.5.
		return ArithUtil.div(intervalMilli,(60*60*1000),2);
	}

	/**
	 * 将毫秒数换算成工作日天数，精确到小数点后两位
	 * @param millonSec
	 *            毫秒数
	 * @param amBegin
	 *            上午上班
	 * @param amEnd
	 *            上午下班
	 * @param pmBegin
	 *            下午上班
	 * @param pmEnd
	 *            下午下班
	 * @return
	 */
	public static double getIntervalHourWithFloat(long millonSec,String amBegin, String amEnd, String pmBegin, String pmEnd) {
			long perDayWork =	getWorkHourSum(amBegin, amEnd, pmBegin, pmEnd);
		// perDayWork is one workday in milliseconds; the long division drops anything below a
		// hundredth before rounding, so 3.5 hours against a 7.5-hour day is 12,600,000 × 100 /
		// 27,000,000 = 46 and returns 0.46. Windows summing to zero make the division throw
		// ArithmeticException.
		return (Math.round(millonSec*100/perDayWork))/100.0;
	}

	public static long getWorkHourSum(String amBegin, String amEnd, String pmBegin, String pmEnd) {
		Date workABegin = forStr2Time(amBegin);
		Date workAEnd = forStr2Time(amEnd);
		Date workPBegin = forStr2Time(pmBegin);
		Date workPEnd = forStr2Time(pmEnd);
		
		
		Calendar calAb = Calendar.getInstance();
		Calendar calAE = Calendar.getInstance();
		Calendar calPb = Calendar.getInstance();
		Calendar calPE = Calendar.getInstance();
		
		calAb.setTime(workABegin);
		calAE.setTime(workAEnd);
		calPb.setTime(workPBegin);
		calPE.setTime(workPEnd);
		
		// All four times sit on the same epoch day, so the differences are pure durations;
		// 09:00–12:00 and 13:30–18:00 give 10,800,000 + 16,200,000 = 27,000,000 ms, i.e. 7.5
		// hours.
		long am = calAE.getTimeInMillis()-calAb.getTimeInMillis();
		long pm = calPE.getTimeInMillis()-calPb.getTimeInMillis();
		
		return am+pm;
	}

	/**
	 * 只计算工作时间内
	 * 
	 * @param beginDate
	 *            起始时间（yyyy-MM-dd HH:mm:ss）
	 * @param endDate
	 *            终止时间（yyyy-MM-dd HH:mm:ss）
	 * @return 工作时间，单位为毫秒；参数为空时返回-1
	 */
	public static long getIntervalSecond(Date beginDate,Date endDate,String amBegin,String amEnd,String pmBegin,String pmEnd){
			 long intervalSeconds = 0;
		if (null == beginDate || null == endDate) { return -1; }
		
		Date workABegin = forStr2Time(amBegin);
		Date workAEnd = forStr2Time(amEnd);
		Date workPBegin = forStr2Time(pmBegin);
		Date workPEnd = forStr2Time(pmEnd);
		
		// The windows are moved onto beginDate's day only, so endDate is expected on that same
		// day; getIntervalR builds its pairs that way. Parsed times fall on the first day of a
		// month, so setting the month before the day of month never rolls over.
		workABegin.setYear(beginDate.getYear());
		workABegin.setMonth(beginDate.getMonth());
		workABegin.setDate(beginDate.getDate());
		
		workAEnd.setYear(beginDate.getYear());
		workAEnd.setMonth(beginDate.getMonth());
		workAEnd.setDate(beginDate.getDate());
		
		workPBegin.setYear(beginDate.getYear());
		workPBegin.setMonth(beginDate.getMonth());
		workPBegin.setDate(beginDate.getDate());
		
		workPEnd.setYear(beginDate.getYear());
		workPEnd.setMonth(beginDate.getMonth());
		workPEnd.setDate(beginDate.getDate());
		// If both ends are on the same side of amEnd (an end at amEnd counts as morning), or
		// exactly match a half-day window, the plain difference is returned without clipping. A
		// range from amEnd or earlier to after amEnd drops the lunch gap. A reversed range leaves 0.
		if ((beginDate.before(workAEnd)&&!endDate.after(workAEnd))||
				(beginDate.after(workAEnd)&&endDate.after(workAEnd))||
				(beginDate.equals(workABegin)&&endDate.equals(workAEnd))||
				(beginDate.equals(workPBegin)&&endDate.equals(workPEnd))) {
			Calendar calendarAE = Calendar.getInstance();
			calendarAE.setTime(endDate);
			Calendar calendarAB = Calendar.getInstance();
			calendarAB.setTime(beginDate);
			intervalSeconds=calendarAE.getTimeInMillis()-calendarAB.getTimeInMillis();
		}else if (!beginDate.after(workAEnd)&&endDate.after(workAEnd)) {
			// 跨越午休：上午部分加下午部分
			Calendar calendarPB = Calendar.getInstance();
			calendarPB.setTime(workPBegin);
			Calendar calendarAE = Calendar.getInstance();
			calendarAE.setTime(workAEnd);
			Calendar calendarBegin = Calendar.getInstance();
			calendarBegin.setTime(beginDate);
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.setTime(endDate);
			// begin2AmEnd counts from beginDate itself, so time before amBegin is included; only
			// the afternoon part is floored at zero.
			long begin2AmEnd = calendarAE.getTimeInMillis()-calendarBegin.getTimeInMillis();
			long PmBegin2End = Math.max(0, calendarEnd.getTimeInMillis()-calendarPB.getTimeInMillis());
			// For example, 10:00–15:00 with a 12:00/13:30 lunch gives (12:00−10:00) +
			// (15:00−13:30) = 3.5 h in milliseconds. An end inside the lunch gap adds nothing.
			intervalSeconds=begin2AmEnd+PmBegin2End;
			
		}
		  return intervalSeconds;
	}

	/**
	 * 是否在午休时间内
	 * @param date
	 * @param amBegin 上午上班
	 * @param amEnd   上午下班
	 * @param pmBegin 下午上班
	 * @param pmEnd   下午下班
	 * @return
	 */
	public boolean isInWuxiu(Date date,String amBegin,String amEnd,String pmBegin,String pmEnd) {
		// curDate is the current moment, not the argument, so the lunch window is placed on
		// today's date and a date on any other day is compared against today's window.
		Calendar curDate = Calendar.getInstance();
		Calendar calenWXB = Calendar.getInstance();
		calenWXB.setTime(forStr2Time(amEnd));
		Calendar calenWXE = Calendar.getInstance();
		calenWXE.setTime(forStr2Time( pmBegin));
		calenWXB.set(Calendar.YEAR, curDate.get(Calendar.YEAR));
		calenWXB.set(Calendar.MONTH, curDate.get(Calendar.MONTH));
		calenWXB.set(Calendar.DAY_OF_MONTH, curDate.get(Calendar.DAY_OF_MONTH));
		calenWXE.set(Calendar.YEAR, curDate.get(Calendar.YEAR));
		calenWXE.set(Calendar.MONTH, curDate.get(Calendar.MONTH));
		calenWXE.set(Calendar.DAY_OF_MONTH, curDate.get(Calendar.DAY_OF_MONTH));
		Date dateWXB = calenWXB.getTime();
		Date dateWXE = calenWXE.getTime();
		boolean af = date.after(dateWXB);
		boolean ef = date.before(dateWXE);
		if (af && ef) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 得到休假真实时长
	 * @param dBegin
	 * @param bEnd
	 * @return 
	 */
	public static double getIntervalR(Date dBegin, Date bEnd,String amBegin,String amEnd,String pmBegin,String pmEnd){
		Calendar calB= Calendar.getInstance();
		calB.setTime(dBegin);
		Calendar calE= Calendar.getInstance();
		calE.setTime(bEnd);
		
		
		// zt is the number of calendar days from the begin date to the end date. On the same
		// date (0) the range is measured directly. Otherwise the first day runs to pmEnd and the
		// last day from amBegin, each converted to workdays.
		double zt = Math.round(daysBetween(forStr2Date(forDate2Str(dBegin, "yyyy-MM-dd")), forStr2Date(forDate2Str(bEnd, "yyyy-MM-dd"))));
		
		double realH=0;
		// zt below 1 also covers an end date before the begin date. zt was rounded because a day
		// across a daylight-saving change is not exactly 24 hours. YEAR and DAY_OF_YEAR copied
		// from calB put the end's time of day on the begin's date.
		if(zt<1){
			Calendar calBE= Calendar.getInstance();
			calBE.setTime(bEnd);
			calBE.set(Calendar.YEAR, calB.get(Calendar.YEAR));
			calBE.set(Calendar.MONTH, calB.get(Calendar.MONTH));
			calBE.set(Calendar.DAY_OF_YEAR, calB.get(Calendar.DAY_OF_YEAR));
			
			long beginT = getIntervalSecond( calB.getTime(),calBE.getTime(),amBegin,amEnd,pmBegin,pmEnd);
			realH=getIntervalHourWithFloat(beginT, amBegin, amEnd, pmBegin, pmEnd);
			
		}else {
			Date workEnd = forStr2Time(pmEnd);
			Calendar calBE= Calendar.getInstance();
			calBE.setTime(workEnd);
			calBE.set(Calendar.YEAR, calB.get(Calendar.YEAR));
			calBE.set(Calendar.MONTH, calB.get(Calendar.MONTH));
			calBE.set(Calendar.DAY_OF_YEAR, calB.get(Calendar.DAY_OF_YEAR));
			long beginT = getIntervalSecond(dBegin, calBE.getTime(),amBegin,amEnd,pmBegin,pmEnd);
			double dT = getIntervalHourWithFloat(beginT, amBegin, amEnd, pmBegin, pmEnd);
			
			Date workBegin = forStr2Time(amBegin);
			
			Calendar calEB= Calendar.getInstance();
			calEB.setTime(workBegin);
			calEB.set(Calendar.YEAR, calE.get(Calendar.YEAR));
			calEB.set(Calendar.MONTH, calE.get(Calendar.MONTH));
			calEB.set(Calendar.DAY_OF_YEAR, calE.get(Calendar.DAY_OF_YEAR));
			// With 09:00–12:00 and 13:30–18:00 (7.5 h), leave from 13:30 on one day to 12:00 two
			// days later gives zt 2, dT 4.5/7.5 = 0.6, ddT 3/7.5 = 0.4, and a total of 2 + 0.4 +
			// 0.6 − 1 = 2.0.
			long endT = getIntervalSecond(calEB.getTime(), bEnd,amBegin,amEnd,pmBegin,pmEnd);
			double ddT = getIntervalHourWithFloat(endT, amBegin, amEnd, pmBegin, pmEnd);
			// zt-1 whole days lie between the first and the last day; the two measured partial
			// days are added to them.
			realH=zt+ddT+dT-1;
			
			// realXiaoshu is the fraction in hundredths of a positive total; fractions above .96
			// round up and below .03 round down, so a total near 1.98 or 2.02 becomes 2. Only this
			// multi-day branch snaps.
			double realXiaoshu = realH*100%100;
			
			if(realXiaoshu>96){
				realH=Math.ceil(realH);
			}
			if(realXiaoshu<3){
				realH=Math.floor(realH);
			}
			
		}
		
		return realH;
		
	}
	

	/**
	 * @param dBegin 开始时间
	 * @param bEnd 结束时间
	 * @return 扣除节假日后工时；返回-1：有的日期数据没有初始化值，需要给与提示
	 */
	public static double getSubHoliday(Date dBegin ,Date bEnd){
		// Uses the shared windows and mark map held in CommonData.
		return getSubHoliday(dBegin, bEnd, CommonData.amBegin, CommonData.amEnd, CommonData.pmBegin, CommonData.pmEnd, CommonData.dateWork);
	}
	
	
	/**
	 * @param dBegin 开始时间
	 * @param bEnd 结束时间
	 * @param amBegin 上午上班
	 * @param amEnd  上午下班
	 * @param pmBegin 下午上班
	 * @param pmEnd 下午下班
	 * @return 扣除节假日后工时；返回-1：有的日期数据没有初始化值，需要给与提示
	 */
	public static double getSubHoliday(Date dBegin ,Date bEnd, String amBegin, String amEnd, String pmBegin, String pmEnd, Map<String, String> dateWork){
		double noSub =0;//要扣除的时长，单位小时，为节假日期时间之和
		String bDateTimeStr =	forDate2Str(dBegin, "yyyy-MM-dd HH:mm:ss");
		String eDateTimeStr =	forDate2Str(bEnd,"yyyy-MM-dd HH:mm:ss");
		
		String bDate =	forDate2Str(dBegin,"yyyy-MM-dd");
		String eDate =	forDate2Str(bEnd,"yyyy-MM-dd");
		
		// Characters 11 to 18 of yyyy-MM-dd HH:mm:ss are the HH:mm:ss part, the pattern
		// forStr2Time parses.
		String bTime =	bDateTimeStr.substring(11,19);
		String eTime =	eDateTimeStr.substring(11,19);
		
		List<String> dateList= processList(bDate, eDate);
		
		double workHour =getWorkHour(amBegin, amEnd, pmBegin, pmEnd);
		
		for (String date : dateList) {
			String mark = dateWork.get(date);
			// A date without a mark ends the whole calculation with −1, even after other dates
			// have been summed.
			if(mark==null){
				return -1;
			}
			if(mark.equals(ALL_DAY_REST)){
				continue;
			}else {
				double oneLongTime = 0;
				if(mark.equals(ALL_DAY_WORK)){
					oneLongTime =arithAllDay(date, bDate, eDate, bTime, eTime, amBegin, amEnd, pmBegin, pmEnd);
				}else if(mark.equals(AM_WORK)){
					oneLongTime =arithHalfDay(date, bDate, eDate, bTime, eTime,amBegin,amEnd);
				}else {
					// Every mark not matched above, PM_WORK included, is measured against the
					// afternoon window.
					oneLongTime =arithHalfDay(date, bDate, eDate, bTime, eTime,pmBegin,pmEnd);
				}
				noSub = ArithUtil.add(noSub, oneLongTime);
			}
		}
		// Hours over daily work hours, to two decimals. With 09:00–12:00 and 13:30–18:00, leave
		// from 13:30 on an ALL_DAY_WORK day, through an ALL_DAY_REST day, to 12:00 on an AM_WORK
		// day sums 4.5 + 0 + 3.0 = 7.5 hours and returns 1.0.
		return ArithUtil.div(noSub, workHour, 2);
		
		
	}
	/**
	 * 计算所需减去的小时数
	 * @param date
	 * @return
	 */
	public static double arithHalfDay(String date,String bDate,String eDate,String bTime,String eTime,String workBTime,String workETime) {
		// Returns the hours of the window workBTime–workETime the leave covers on date; the start
		// day runs to workEnd and the end day from workBegin, each clipped by arithSameHalfDay.
		double workDayLong=0;
		Date beginTime = forStr2Time(bTime);
		Date endTime =	forStr2Time(eTime);
		Date workBegin = forStr2Time(workBTime);
		Date workEnd =	forStr2Time(workETime);
		if (!date.equals(bDate)&&!date.equals(eDate)) {//说明不在开始日期和结束日期内，全天工作时间
			
			workDayLong=arithSameHalfDay(workBegin,workEnd,workBegin,workEnd);
			
		}else {
			if (bDate.equals(eDate)) {//开始日期和结束日期相同
				workDayLong=arithSameHalfDay(beginTime,endTime,workBegin,workEnd);
				
			}else {//在开始日期或者结束日期当天
				if (date.equals(bDate)) {//起始当天
					workDayLong=arithSameHalfDay(beginTime,workEnd,workBegin,workEnd);
					
				}else if (date.equals(eDate)) {//结束当天
					workDayLong=arithSameHalfDay(workBegin, endTime, workBegin, workEnd);
				}
			}
		}
		return workDayLong;
	}
	
	
	public static double arithSameHalfDay(Date bTime,Date eTime,Date workBegin,Date workEnd) {
		Date arithBTime;
		// Clamps the span into the window: 08:30–10:15 against 09:00–12:00 becomes 09:00–10:15 and
		// gives 1.25 hours.
		if(bTime.getTime()<=workBegin.getTime()){
			arithBTime=workBegin;
		}else{
			arithBTime=bTime;
		}
		
		Date arithETime;
		if (eTime.getTime()>=workEnd.getTime()) {
			arithETime=workEnd;
		}else {
			arithETime=eTime;
		}
		
		return getWorkHour(arithBTime, arithETime);
	}
	
	
	
	/**
	 * 计算所需减去的小时数
	 * @param date 要判定的日期
	 * @param bDate 开始日期
	 * @param eDate  截止日期
	 * @param bTime 开始时间
	 * @param eTime 结束时间
	 * @param amBegin 上午开始时间
	 * @param amEnd	上午结束时间
	 * @param pmBegin 下午开始时间
	 * @param pmEnd 下午结束时间
	 * @return 当天需要减去工作的时长，单位：小时
	 */
	public static double arithAllDay(String date,String bDate,String eDate,String bTime,String eTime,String amBegin,String amEnd,String pmBegin,String pmEnd) {
		double workDayLong=0;
		Date workABegin = forStr2Time(amBegin);
		Date workAEnd = forStr2Time(amEnd);
		Date workPBegin = forStr2Time(pmBegin);
		Date workPEnd = forStr2Time(pmEnd);
		
		Date beginTime = forStr2Time(bTime);
		Date endTime =	forStr2Time(eTime);
		if (!date.equals(bDate)&&!date.equals(eDate)) {//说明不在开始日期和结束日期内，全天工作时间
			
			workDayLong=getWorkHour(amBegin,amEnd,pmBegin, pmEnd);
			
		}else {
			if (bDate.equals(eDate)) {//开始日期和结束日期相同
				// arithSameDay removes the lunch gap when the span crosses it, so a whole same-day
				// leave from amBegin to pmEnd equals getWorkHour of the four windows.
				workDayLong=arithSameDay(beginTime,endTime,workABegin,workAEnd,workPBegin, workPEnd);
				
			}else {//在开始日期或者结束日期当天
				if (date.equals(bDate)) {//起始当天
					workDayLong=arithSameDay(beginTime,workPEnd,workABegin,workAEnd,workPBegin, workPEnd);
					
				}else if (date.equals(eDate)) {//结束当天
					workDayLong=arithSameDay(workABegin, endTime, workABegin, workAEnd, workPBegin, workPEnd);
				}
			}
		}
		return workDayLong;
	}
	/**
	 * 判定在同一天，计算可以减去的工作时长
	 * @param bTime
	 * @param eTime
	 * @param amBegin
	 * @param amEnd
	 * @param pmBegin
	 * @param pmEnd
	 * @return 可以减去的工作时长
	 */
	public static double arithSameDay(Date bTime,Date eTime,Date amBegin,Date amEnd,Date pmBegin,Date pmEnd) {
		
		// noonDate is the lunch length in hours, subtracted only in the last case.
		double noonDate = getWorkHour( amEnd, pmBegin);
		double day;				
		// Morning case: starts by amEnd and ends by pmBegin, so an end inside lunch is clipped
		// back to amEnd.
		if (bTime.getTime()<=amEnd.getTime()&&eTime.getTime()<=pmBegin.getTime()) {//在上午
			Date arithBTime;
			if(bTime.getTime()<=amBegin.getTime()){
				arithBTime=amBegin;
			}else{
				arithBTime=bTime;
			}
			
			Date arithETime;
			if (eTime.getTime()>=amEnd.getTime()) {
				arithETime=amEnd;
			}else {
				arithETime=eTime;
			}
			
			day =getWorkHour( arithBTime,arithETime);
			
		}else if (bTime.getTime()>amEnd.getTime()&&eTime.getTime()>amEnd.getTime()) {//在下午
			Date arithBTime;
			// A start inside the lunch gap is moved up to pmBegin.
			if(bTime.getTime()>amEnd.getTime()&&(bTime.getTime()<=pmBegin.getTime())){
				arithBTime=pmBegin;
			}else{
				arithBTime=bTime;
			}
			
			Date arithETime;
			if (eTime.getTime()>=pmEnd.getTime()) {
				arithETime=pmEnd;
			}else {
				arithETime=eTime;
			}
			
			day =getWorkHour( arithBTime,arithETime);
			
		}else {//包含上下午
			// With a start at or before amEnd this case is reached only when the end is after
			// pmBegin, so the whole lunch gap lies inside the span; 10:00–15:00 with 09:00–12:00
			// and 13:30–18:00 gives 5 − 1.5 = 3.5 hours.
			Date arithBTime;
			if(bTime.getTime()<=amBegin.getTime()){
				arithBTime=amBegin;
			}else{
				arithBTime=bTime;
			}
			
			Date arithETime;
			if (eTime.getTime()>=pmEnd.getTime()) {
				arithETime=pmEnd;
			}else {
				arithETime=eTime;
			}
			day =ArithUtil.sub( getWorkHour(arithBTime,arithETime),noonDate);
		}
		return day;
	}
	/**
	 * 获取两个时间之间的小时数 主要应用于两个时间在同一天内
	 * 
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public static double getWorkHour(Date beginTime,Date endTime) {
		double dayHour = 3600 * 1000;
		if (beginTime ==null||endTime==null) {
			return 0;
		}else {
			// Divides milliseconds by 3,600,000 and keeps two decimals; a null bound gives 0 and a
			// reversed pair a negative value.
			return  ArithUtil.div((endTime.getTime()-beginTime.getTime()), dayHour, 2);
		
		}

	}
	
	
	/**
	 * 获取工作日的自定义时长
	 * @param amBegin
	 * @param amEnd
	 * @param pmBegin
	 * @param pmEnd
	 * @return
	 */
public static double getWorkHour(String amBegin, String amEnd, String pmBegin, String pmEnd) {
	double dayHour = 3600 * 1000;
		
		// Both windows in hours to two decimals, so 27,000,000 ms gives 7.5.
		return ArithUtil.div(getWorkHourSum(amBegin,amEnd,pmBegin,pmEnd), dayHour, 2);
	}

	/**
	 * 主要功能：将起始日期到结束日期之间的日期以List<String> 的形识返回
	 * 
	 * @param startDate
	 *            起始日期
	 * @param endDate
	 *            结束日期
	 * @return
	 */
	public static List<String> processList(String startDate, String endDate) {

		//预定义一个集合
		List <String>al = new ArrayList<String>();
		// Comparing yyyy-MM-dd strings lexicographically orders them by date because every field
		// is zero-padded. Equal dates give one entry, and a start after the end yields only the
		// start.
		if (startDate.equals(endDate)) {
			al.add(startDate);
		}else if (startDate.compareTo(endDate) <= 0) {
			while (startDate.compareTo(endDate) <= 0) {
				al.add(startDate);
				//直接在Java的逻辑中，引入一天的时间
				try {
					// The calendar uses the formatter's time zone so parsing, adding a day and
					// formatting agree.
					Calendar cal = Calendar.getInstance(format.getTimeZone());
					cal.setTime(format.parse(startDate));
					//更新下具体时间：加一个日历日（夏令时切换的那天不是24小时）
					cal.add(Calendar.DAY_OF_MONTH, 1);
					startDate = format.format(cal.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}else {
			al.add(startDate);
		}
		//返回用String装的ArrayList
		return al;
	}
	
	/**
	 * Declared before format because static initializers run in textual order and format's
	 * initializer reads this non-final field.
	 */
	static private String dateFormat = "yyyy-MM-dd";
	/**
	 * One formatter shared by every processList call.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(dateFormat);
	
	public static  double parseWorkDay(String workMark) {
		double workDay =1.0;
		// Unknown marks keep the default 1.0; a null mark throws NullPointerException from the
		// string switch.
		switch (workMark) {
		case ALL_DAY_WORK:
			workDay = 1.0;
			break;
		case ALL_DAY_REST:
			workDay = 0.0;
			break;
		case AM_WORK:
			workDay = 0.5;
			break;
		case PM_WORK:
			workDay = 0.5;
			break;
			
		default:
			break;
		}
		return workDay;
	}
	
	public static boolean isSameDay(Date day1,Date day2) {
		// Compares calendar days in the default time zone by formatting both dates as yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(day1);
		String ds2 = sdf.format(day2);
		return ds1.equals(ds2);
	}
	
	public static void main(String[] args) {
	}
	
	
	
}
