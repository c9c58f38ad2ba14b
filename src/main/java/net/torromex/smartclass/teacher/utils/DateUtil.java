/*
 * Converts date strings, millisecond counts and second counts into epoch values or display text,
 * and builds download URLs from a cached server address. All methods are static and keep no state,
 * and each parse makes its own SimpleDateFormat.
 */
package net.torromex.smartclass.teacher.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Parses in the default time zone. The input must match the pattern, because a failed parse
	 * returns null and getTime then throws NullPointerException.
	 */
	public static long strYMDHMSToLong(String strTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strTime, pos);
		return strtodate.getTime();
	}

	/**
	 * Same rules as strYMDHMSToLong, but the pattern has no seconds field, so the result always
	 * falls on a whole minute.
	 */
	public static long strYMDHMToLong(String strTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strTime, pos);
		return strtodate.getTime();
	}

	// 毫秒数转时分秒
	public static String longToDHMS(long millisecond, boolean isWord) {
		// Integer division drops sub-second milliseconds. For example, 3725000 ms gives second
		// 3725, hour 1, min 2 and sed 5, which prints as "1:02:05", or "1小时2分" in word mode, since
		// word mode never shows seconds.
		long second = millisecond / 1000;
		int hour = (int) (second / 3600);
		int min = (int) ((second - hour * 3600) / 60);
		int sed = (int) (second - hour * 3600 - min * 60);
		String showTime = "";
		// The hour is unpadded and left out when zero, so 65000 ms prints as "01:05".
		if (hour > 0) {
			showTime += hour + (isWord ? "小时" : ":");
		}
		showTime += isWord ? (min + "分") : (String.format("%02d", min) + ":");
			showTime += isWord ? "" : String.format("%02d", sed);
		return showTime;
	}
	// 毫秒数转时分秒
	public static String longToDHMS(long millisecond, boolean isWord, boolean isHasHour) {
		long second = millisecond / 1000;
		int hour = (int) (second / 3600);
		int min = (int) ((second - hour * 3600) / 60);
		int sed = (int) (second - hour * 3600 - min * 60);
		String showTime = "";
		// isHasHour forces the hour part even when it is zero, and digit mode pads it, so 65000 ms
		// prints as "00:01:05".
		if (hour > 0 || isHasHour) {
			showTime += isWord ? (hour + "小时") : (String.format("%02d", hour) + ":");
		}
		showTime += isWord ? (min + "分") : (String.format("%02d", min) + ":");
		showTime += isWord ? "" : String.format("%02d", sed);
		return showTime;
	}

	public static String mSecondToMS(int millisecond){
		// Minutes never roll over into hours, so 3725000 ms prints as "62:05".
		long second = millisecond / 1000;
		int min = (int) (second / 60);
		int sed = (int) (second - min * 60);
		String showTime = String.format("%02d", min) + ":";
		showTime+=String.format("%02d", sed);
		return showTime;
	}

	/**
	 * 秒转时分秒
	 * @param time
	 * @return
     */
	public static String mSecondToHMS(int time){
		// The argument is in seconds, so 3725 prints as "01:02:05".
		int seconds = time % 60;
		int minutes = (time / 60) % 60;
		int hours = time / 3600;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * 获取文件的真实下载路径
	 * @param file_url
     * @return
     */
	public static String getRealPath(String file_url){
		String ZZ_ADD = CacheUtils.getInstance().getACache().getAsString("teacher_school_address");
		if (!TextUtils.isEmpty(ZZ_ADD)){
			// replace swaps every "https" in the string, not only the scheme. The address is
			// joined without adding a slash, so the cached value must end with one.
			ZZ_ADD = ZZ_ADD.replace("https","http");

			String fileUrl = ZZ_ADD +"file/download/" + file_url;
			Log.d("REAL_PATH", fileUrl);
			return fileUrl;
		}else {
			return file_url;
		}
	}
}
