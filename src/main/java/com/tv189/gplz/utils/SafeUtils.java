package com.tv189.gplz.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 安全工具类
 * 
 * 
 */
public class SafeUtils {

	/**
	 * get a String that is not null
	 * 
	 * 
	 * @param str
	 * @return
	 */
	public static String getString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * get a String that is not null
	 * 
	 * 
	 * @param obj
	 * @return
	 */
	public static String getString(Object obj) {
		// Null becomes an empty string. Otherwise the result is whatever toString returns.
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 日期helper
	 * 
	 * @return
	 */
	public static Date getCurrentTime() {
		Calendar ca = Calendar.getInstance();// 得到当前Calendar
		// This is the same instant as new Date(). The Calendar only supplies the current
		// milliseconds.
		return new Date(ca.getTimeInMillis()); // 得到当前日期
	}

	/**
	 * 根据传入的format 来格式化日期
	 * 
	 * @param pDate
	 * @param pFormat
	 * @return
	 */
	public static final String getFormatDate(Date pDate,String pFormat) {
		String format=null;
		if (pFormat==null){
			format="yyyy-MM-dd HH:mm:ss";
		}else{
			format=pFormat;
		}
		// SimpleDateFormat is not thread-safe, so a new one is built per call. The default locale
		// and time zone apply, and a null pDate throws.
		DateFormat df = new SimpleDateFormat(format);
		return df.format(pDate);
	}
	
	/**
	 * 输出今天的时间字符，并且按照pBelongFormat的规则来显示
	 * 
	 * @param pBelongFormat
	 * @return
	 */
	public static final String getCurrentTimeStr(String pBelongFormat){

		return getFormatDate(getCurrentTime(), pBelongFormat);

	}
	




}
