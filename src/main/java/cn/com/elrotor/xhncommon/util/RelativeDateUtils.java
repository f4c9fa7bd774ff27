/*
 * Turns timestamps in seconds into display strings: a full date-time, or a relative label such as
 * minutes or hours ago. formatTimeAgo() formats the seconds with the date-time formatter, parses
 * that text back into a Date and hands it to formatRelativeDate(). formatRelativeDate() picks the
 * label from the gap to the current time.
 */
package cn.com.elrotor.xhncommon.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateUtils {
    private static final long MINUTE_MILLIS = 60 * 1000;

    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    private static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    private static final String LABEL_SECONDS_AGO = "秒前";

    private static final String LABEL_MINUTES_AGO = "分钟前";

    private static final String LABEL_HOURS_AGO = "小时前";

    private static final String LABEL_DAYS_AGO = "天前";

    private static final String LABEL_MONTHS_AGO = "月前";

    private static final String LABEL_YEARS_AGO = "年前";

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String MONTH_DAY_PATTERN = "MM月dd日";

    /**
     * Both formatters use the device's default time zone and are static, so every call shares
     * them.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN);

    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(MONTH_DAY_PATTERN);

    /**
     * 把秒数转换为日期
     */
    public static String formatTimestamp(long timeSecond) {
        String result = null;
        try {
            // Seconds are widened to milliseconds as a long; any failure leaves the result null.
            result = dateTimeFormat.format(new Date(timeSecond * 1000L));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String currentTimeMillisString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 将时间戳(秒数)转换为相对当前时间的描述.
     *
     * @param timeSecond 时间戳(秒)
     * @return
     */
    public static String formatTimeAgo(long timeSecond) {
        String result = null;
        // 0 is treated as no time and gives an empty string; a parse failure gives null.
        if (timeSecond == 0) {
            result = "";
        } else {
            try {
                String timeString = RelativeDateUtils.formatTimestamp(timeSecond);
                result = formatRelativeDate(dateTimeFormat.parse(timeString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 相对当前时间的格式化.
     *
     * @param date
     * @return
     */
    public static String formatRelativeDate(Date date) {
        String result = null;
        long millis = new Date().getTime() - date.getTime();
        // Gaps under a minute give "刚刚". So does a date in the future, whose gap is negative.
        if (millis < MINUTE_MILLIS) {
            result = "刚刚";
        } else if (millis < HOUR_MILLIS) {
            // Minutes are truncated: 150000 ms is 150 s, which shows as 2 minutes.
            long v = toMinutes(millis);
            result = (v > 0 ? v : 1) + LABEL_MINUTES_AGO;
        } else if (millis < DAY_MILLIS) {
            // Hours are truncated too, so 2 h 59 min shows 2 hours.
            long v = toHours(millis);
            result = (v > 0 ? v : 1) + LABEL_HOURS_AGO;
        } else {
            // A gap of a day or more shows month and day, without a year.
            result = monthDayFormat.format(date);
        }
        return result;
    }

    /**
     * 将时长转换为秒数.
     *
     * @param millis 时长(毫秒)
     * @return
     */
    private static long toSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * 将时长转换为分钟数.
     *
     * @param millis 时长(毫秒)
     * @return
     */
    private static long toMinutes(long millis) {
        // Each unit divides the next smaller one, truncating at every step.
        return toSeconds(millis) / 60;
    }

    /**
     * 将时长转换为小时数.
     *
     * @param millis 时长(毫秒)
     * @return
     */
    private static long toHours(long millis) {
        return toMinutes(millis) / 60;
    }

    /**
     * 将时长转换为天数.
     *
     * @param millis 时长(毫秒)
     * @return
     */
    private static long toDays(long millis) {
        return toHours(millis) / 24;
    }

    /**
     * 将时长转换为月数.
     *
     * @param millis 时长(毫秒)
     * @return
     */
    private static long toMonths(long millis) {
        return toDays(millis) / 30;
    }

    /**
     * 将时长转换为年数.
     *
     * @param millis 时长(毫秒)
     * @return
     */
    private static long toYears(long millis) {
        return toMonths(millis) / 365;
    }
}
