/*
 * Formats timestamps given in seconds with a caller-supplied SimpleDateFormat pattern, returning
 * an empty string on any failure.
 */
package cn.com.elrotor.xhncommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * ts is decimal seconds, so "1" gives 1000 ms. An unparsable ts or pattern yields "".
	 */
	public static String formatTimestamp(String ts, String format) {
		String result = "";

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Long timestamp = Long.valueOf(ts);
			// The parsed seconds become milliseconds, so "90" is 90000 ms. The text uses the
			// device's default time zone.
			result = formatter.format(new Date(timestamp * 1000));
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * ts is also taken as seconds and multiplied by 1000.
	 */
	public static String formatTimestamp(long ts, String format) {
		String result = "";

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			result = formatter.format(new Date(ts * 1000));
		} catch (Exception e) {
		}

		return result;
	}
}
