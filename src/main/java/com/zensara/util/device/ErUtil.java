/*
 * Static helpers for keyboard and brightness control on an Activity, time formatting, colour and
 * string conversion, and simple list builders. The time helpers work in whole seconds since the
 * epoch. adjustedNowUtc shifts that value by a Pref offset, and formatDate measures against it.
 * getPastTime and formatStudyTime build duration text from localized unit strings in resources.
 * Lookups without a caller-supplied Context use the application context from ErApplication.
 */
package com.zensara.util.device;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zensara.database.books.Book;
import com.zensara.ercet.ErApplication;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ErUtil {
	// 隐藏键盘
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when nothing has focus. The resulting exception is
			// swallowed, so the call then does nothing.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception e) {
			
		}
	}
	
	// 显示键盘
	public static void showSoftKeyboard(Activity activity, View v) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0);
		}
		catch(Exception e) {
			
		}
	}
	
	// 获取当前屏幕亮度
	public static int getScreenBrightness(Context context) {
		int nowBrightnessValue = 0;
		ContentResolver contentResolver = context.getContentResolver();

		try {

			// Returns 0 when the setting cannot be read, and the exception is only printed.
			nowBrightnessValue = android.provider.Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return nowBrightnessValue;
	}
	
	// 设置屏幕亮度 
	public static void setBrightness(Activity activity, int brightness) {
		// Zero or negative values leave the window brightness unchanged. Other values map linearly
		// onto the window's 0–1 scale: 128 becomes about 0.502 and 255 becomes 1.0.
		if(brightness > 0) {
	        WindowManager.LayoutParams lp = activity.getWindow().getAttributes(); 
	        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f); 
	        activity.getWindow().setAttributes(lp); 
		}
    } 
	
	// now utc
    public static long nowUtc() {
        long now;

        Calendar cal = Calendar.getInstance();
        // Calendar milliseconds do not depend on the default time zone, so this is plain epoch
        // seconds.
        now = cal.getTimeInMillis() / 1000;
        return now;
    }

    public static long adjustedNowUtc() {
        // timeDiff() is added directly to the seconds value.
        return nowUtc() + Pref.instance().timeDiff();
    }

    public static String getPastTime(long pasttime,Context context) {
    	String ret=String.format(context.getResources().getString(R.string.notebook_pastsecond), pasttime);
        // Each division steps to the next larger unit and overwrites ret when that unit is
        // nonzero, so the largest nonzero unit wins. For example, 90000 gives 1500 minutes, then
        // 25 hours, then 1 day, then 0 months, so the day string with 1 is returned. A month
        // counts as 30 days and a year as 12 of those months.
        long l=pasttime/60;
        if(l!=0)ret=String.format(context.getResources().getString(R.string.notebook_pastminute),  l);
        
        l=l/60;
        if(l!=0)ret=String.format(context.getResources().getString(R.string.notebook_pasthour),  l);
        
        l=l/24;
        if(l!=0)ret=String.format(context.getResources().getString(R.string.notebook_pastday),  l);
        
        l=l/30;
        if(l!=0)ret=String.format(context.getResources().getString(R.string.notebook_pastmonth),  l);
        
        l=l/12;
        if(l!=0)ret=String.format(context.getResources().getString(R.string.notebook_pastyear),  l);
        
        return ret;
    }

    public static CharSequence formatDate(long ts, Boolean shortDate, Boolean dateOnly, Boolean showDiff, String nullVal)
    {
        long currentUtc = adjustedNowUtc();
        long diff = currentUtc - ts;
        // 十年之外的时间都认为是错误的
        if (Math.abs(diff) > 60*60*24*365*10)
            ts = 0;

        CharSequence rtv;
        if (ts == 0)
            rtv = nullVal;
        else {
            String fmt = "y-M-d";
            if (!shortDate)
                fmt = "yyyy-M-d";
            if (!dateOnly)
                fmt += " h:m:s";
            // DateFormat.format takes milliseconds, hence the ×1000.
            rtv = DateFormat.format(fmt, ts*1000);
        }

        if (showDiff && ts != 0) {
            String postfix;
            // The tests use strict >, so exactly 86400 seconds falls to the hour branch and shows
            // 24 hours. Long division already floors, so 90000 seconds gives 1 day. A positive
            // diff adds the past suffix and a negative one the future suffix. A diff of 0 empties
            // the postfix, which appends " ()".
            if (Math.abs(diff) > DateUtils.DAY_IN_MILLIS / 1000) {
                int n = (int)Math.floor(Math.abs(diff) / (DateUtils.DAY_IN_MILLIS/1000));
                postfix = n + "天";
            }
            else if (Math.abs(diff) > DateUtils.HOUR_IN_MILLIS / 1000) {
                int n = (int)Math.floor(Math.abs(diff) / (DateUtils.HOUR_IN_MILLIS/1000));
                postfix = n + "小时";
            }
            else if (Math.abs(diff) > DateUtils.MINUTE_IN_MILLIS / 1000) {
                int n = (int)Math.floor(Math.abs(diff) / (DateUtils.MINUTE_IN_MILLIS/1000));
                postfix = n + "分钟";
            }
            else {
                int n = (int)Math.floor(Math.abs(diff));
                postfix = n + "秒";
            }

            if (diff > 0)
                postfix = postfix + "前";
            else if (diff < 0)
                postfix = postfix + "后";
            else
                postfix = "";

            rtv = rtv + " (" + postfix + ")";
        }

        return rtv;
    }

    public static String formatStudyTime(Context context, int studyTimeSecs)
    {
    	String formatTimeString;
    	// Examples: 0 gives the none string, 45 gives 45 seconds, 125 gives 2 minutes 5 seconds,
    	// 3720 gives 1 hour 2 minutes, and 7200 gives just 2 hours. Leftover seconds are dropped
    	// once an hour is reached, and negative values take the seconds branch. Locale.US keeps
    	// the digits ASCII.
    	if (studyTimeSecs == 0) {
    		formatTimeString = context.getResources().getString(R.string.none);
    	} else if (studyTimeSecs < 60) {
    		String secondStr = context.getResources().getString(R.string.time_second);
    		formatTimeString = String.format(Locale.US, "%d%s", studyTimeSecs, secondStr);    		
    	} else if (studyTimeSecs < 3600) {    		
    		String secondStr = context.getResources().getString(R.string.time_second);
    		String minuteStr = context.getResources().getString(R.string.time_minute);
    		int seconds = studyTimeSecs % 60;
    		
    		if (seconds > 0) {
    			formatTimeString = String.format(Locale.US, "%d%s%d%s", studyTimeSecs / 60, minuteStr, seconds, secondStr);
    		} else {
    			formatTimeString = String.format(Locale.US, "%d%s", studyTimeSecs / 60, minuteStr);
    		}
    	} else {
    		String minuteStr = context.getResources().getString(R.string.time_minute);
    		String hourStr = context.getResources().getString(R.string.time_hour);
    		int minutes = studyTimeSecs % 3600 / 60;

    		if (minutes > 0) {
    			formatTimeString = String.format(Locale.US, "%d%s%d%s", studyTimeSecs / 3600, hourStr, minutes, minuteStr);
    		} else {
    			formatTimeString = String.format(Locale.US, "%d%s", studyTimeSecs / 3600, hourStr);
    		}
    	}
    	
    	return formatTimeString;
    }
    
    public static String colorToString(int color) {
        StringBuffer sb = new StringBuffer();
        String R, G, B;
        // Alpha is dropped, and each channel is padded to two lowercase hex digits, so 0xFF0A0B0C
        // becomes "#0a0b0c".
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        R = (R.length() == 1) ? "0" + R : R;
        G = (G.length() == 1) ? "0" + G : G;
        B = (B.length() == 1) ? "0" + B : B;
        sb.append("#");
        sb.append(R);
        sb.append(G);
        sb.append(B);
        String str = sb.toString();
        return str;
    }
    
    public static Boolean isMongoId(String id)
    {
        // Only the length is checked; the characters are not inspected.
        return id != null && id.length() == 24;
    }

    public static Boolean isValidBook(Book book)
    {
        return book != null && isMongoId(book.bkid);
    }
    
	public static Context getContext() {
		return ErApplication.instance().getApplicationContext();
	}
	
	public static ArrayList<String> fromStringArray(int id)
	{
		ArrayList<String> list = null;
		// getStringArray throws Resources.NotFoundException for an unknown id.
		String[] arr = getContext().getResources().getStringArray(id);
		list = fromStringArray(arr);
		return list;
	}
	
	public static ArrayList<String> fromStringArray(String [] arr)
	{
		ArrayList<String> list = null;
		// A null array returns null rather than an empty list.
		if (arr != null) {
			list = new ArrayList<String>();
			for (int i = 0; i < arr.length; ++i) {
				list.add(arr[i]);
			}
		}
		return list;
	}
	
	public static ArrayList<Integer> makeSeqIntArray(int size)
	{
		ArrayList<Integer> arr = new ArrayList<Integer>();
		// Holds 0 through size-1; a zero or negative size yields an empty list.
		for (int i = 0; i < size; ++i) {
			arr.add(i);
		}
		return arr;
	}
	
	public static String stripHtml(String htmlText)
	{
	    // replaceAll treats each pattern as a regex, but none of them contain metacharacters, so
	    // each one matches literally. The two comment markers are removed, entities are decoded,
	    // and the result is trimmed.
	    if (htmlText == null)
	        return "";

	    // The "&amp;" replacement must stay last; otherwise "&amp;lt;" would be decoded twice,
	    // into "<".
	    return htmlText
	            .replaceAll("<!--html-->", "")
	            .replaceAll("<!--wiki-->", "")
	            .replaceAll("&lt;", "<")
	            .replaceAll("&gt;", ">")
	            .replaceAll("&nbsp;", " ")
	            .replaceAll("&quot;", "\"")
	            .replaceAll("&apos;", "'")
	            .replaceAll("&cent;", "￠")
	            .replaceAll("&pound;", "£")
	            .replaceAll("&yen;", "¥")
	            .replaceAll("&euro;", "€")
	            .replaceAll("&sect;", "§")
	            .replaceAll("&copy;", "©")
	            .replaceAll("&reg;", "®")
	            .replaceAll("&trade;", "™")
	            .replaceAll("&times;", "×")
	            .replaceAll("&divide;", "÷")
	            .replaceAll("&laquo;", "«")
	            .replaceAll("&raquo;", "»")
	            .replaceAll("&amp;", "&")
                .trim();
	}
}
