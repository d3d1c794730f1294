/*
 * Formats the current time, or a date string given as "yyyy-MM-dd", into strings using
 * SimpleDateFormat and Calendar. Each method builds its own formatter, so no state is shared
 * between calls. The current-time methods also print their formatted value to standard output. The
 * date-field methods all parse their argument the same way: if parsing fails, they print the stack
 * trace and read the field from the calendar's current time instead. Weekdays are renumbered so
 * that Monday is 1 and Sunday is 7.
 */
package com.tormerix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timestamp{
	
	/** 
     * 获取日期字符串 yyyyMMddHHmmss , 字符串长度14 如:20110930174300 
     * @return */  
    public static String GetTimesTamp(){  
    	String strRet = "";
    	SimpleDateFormat sdf = null;

    	sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    	// Uses the default time zone, so 2011-09-30 17:43:00 yields "20110930174300".
    	strRet = sdf.format(new Date(System.currentTimeMillis()));  
    	System.out.println("GetTimesTamp:" + strRet);
        return strRet;     
    }
    
    /** 
     * 获取日期字符串 yyyy-MM-dd 
     * @return */  
    public static String GetTimesTampYMD(){  
    	String strRet = "";

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	strRet = sdf.format(new Date(System.currentTimeMillis()));  
    	System.out.println("GetTimesTampYMD:" + strRet);
        return strRet;       	    	
    }
    
    /**
     *获取时间字符串  HH:mm:ss   
     * 字符串长度8 如17:43:00 
     * @return 
     */  
    public static String GetTimesTampHMS(){  
        String strRet = "" , strTime = "";
    	SimpleDateFormat sdf = null;

    	// The eight-digit date prefix puts the time at the fixed offsets 8 to 16 whatever its
    	// value, so "2011093017:43:00" becomes "17:43:00" after the substring below.
    	sdf = new SimpleDateFormat("yyyyMMddHH:mm:ss");
    	strRet = sdf.format(new Date(System.currentTimeMillis()));  
    	System.out.println("GetTimesTampHMS:" + strRet);
    	strTime=strRet.substring(8, 16);
    	
        return strTime;      
    }  
	
    /**
     * 获取系统日期是星期几  1-7 1为星期一,7为星期天
     * @return dayofweek 
     */
    public static String GetDayOfWeek(){
    	Calendar calendar = Calendar.getInstance();
    	// Calendar numbers Sunday as 1 through Saturday as 7. The chain below shifts each day down
    	// by one and moves Sunday to 7, so Wednesday's 4 becomes "3".
    	String dayofweek = String.valueOf((calendar.get(Calendar.DAY_OF_WEEK)));
        if("1".equals(dayofweek)) dayofweek="7";
        else if("2".equals(dayofweek))dayofweek="1";
        else if("3".equals(dayofweek))dayofweek="2";
        else if("4".equals(dayofweek))dayofweek="3";
        else if("5".equals(dayofweek))dayofweek="4";
        else if("6".equals(dayofweek))dayofweek="5";
        else if("7".equals(dayofweek))dayofweek="6";  
		return dayofweek;
    	
    }
    
    /**
     * 获取指定日期是星期几  1-7 1为星期一,7为星期天
     * @param str
     * @return dirweek
     */
    public static String GetDirectWeek(String str)   
    {  
    	String dirweek="";

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
    	Calendar calendar = Calendar.getInstance();
        try {
        	// On a parse failure the calendar keeps the current time set by getInstance, so
        	// today's weekday is returned.
        	calendar.setTime(sdf.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	   
    	//Calendar日历中1-7，1表示星期日.
    	//转换成1-7,7为星期天.
        if(calendar.get(Calendar.DAY_OF_WEEK) == 1)  
        dirweek = dirweek + "7";  
        // The conditions exclude each other, so exactly one of them appends to the empty string
        // and the result is a single digit.
        if(calendar.get(Calendar.DAY_OF_WEEK) == 2)  
        dirweek = dirweek + "1";  
        if(calendar.get(Calendar.DAY_OF_WEEK) == 3)  
        dirweek = dirweek + "2";  
        if(calendar.get(Calendar.DAY_OF_WEEK) == 4)  
        dirweek = dirweek + "3";  
        if(calendar.get(Calendar.DAY_OF_WEEK) == 5)  
        dirweek = dirweek + "4";  
        if(calendar.get(Calendar.DAY_OF_WEEK) == 6)  
        dirweek = dirweek + "5";  
        if(calendar.get(Calendar.DAY_OF_WEEK) == 7)  
        dirweek = dirweek + "6";  
        return dirweek;  
    } 
    /**
     * 获取指定日期的年
     * @param str
     * @return dirYear
     */
    public static String GetDirectYear(String str){  
    	String dirYear="";

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
    	Calendar calendar = Calendar.getInstance();
        try {
        	calendar.setTime(sdf.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	   
        // Returns the number of years since 1900, so "2011-09-30" gives "111".
        dirYear = String.valueOf(calendar.get(Calendar.YEAR)-1900);  
        return dirYear;    	
    }
    /**
     * 获取指定日期的月
     * @param str
     * @return dirMonth
     */
    public static String GetDirectMonth(String str){  
    	String dirMonth="";

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
    	Calendar calendar = Calendar.getInstance();
        try {
        	calendar.setTime(sdf.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}	   
        // Calendar.MONTH counts from 0, so adding 1 gives a value from 1 to 12; for example,
        // September gives "9".
        dirMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);  
        return dirMonth;    	
    }
    /**
     * 获取指定日期的日
     * @param str
     * @return dirDay
     */
    public static String GetDirectDay(String str){  
    	String dirDay="";

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
    	Calendar calendar = Calendar.getInstance();
        try {
        	calendar.setTime(sdf.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	   
        // The day of the month has no zero padding, so "2011-09-05" gives "5".
        dirDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));  
        return dirDay;    	
    }
}
