/*
 * Sends messages to the Android log under one fixed tag when AppTagConfig.enabled is set, and
 * separately appends lines to a per-day text file on external storage. writeLog asks openLogStream
 * for an append stream, which asks getLogFile for the day's file in an xhn folder under the path
 * from getExternalStoragePath. Each writeLog call opens and closes the file again. The file
 * logging does not look at the enabled flag.
 */
package cn.com.elrotor.xhncommon.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elrotor.xhncommon.net.AppTagConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 打印日志的工具类
 */
public class LogUtils {
	public static final String TAG = "xhnCloud--调试";

	public static void logInfo(String info) {
		// The flag is read on every call, so changing it takes effect at once; when it is off
		// nothing reaches the log.
		if (AppTagConfig.enabled) {
			Log.i(TAG, info);
		}
	}

	public static void logError(String info) {
		if (AppTagConfig.enabled) {
			Log.e(TAG, info);
		}
	}

	public static void logErrorWithThrowable(String info, Throwable t) {
		if (AppTagConfig.enabled) {
			Log.e(TAG, info, t);
		}
	}

	public static void logDebug(String info) {
		if (AppTagConfig.enabled) {
			Log.d(TAG, info);
		}
	}

	public static void logWarn(String info) {
		if (AppTagConfig.enabled) {
			Log.w(TAG, info);
		}
	}

	public static void logInfoMessage(String info) {
		if (AppTagConfig.enabled) {
			Log.i(TAG, info);
		}
	}

	/**
	 * 获取外部存储路径
	 */
	public static String getExternalStoragePath() {
		// Used only when external storage is not mounted; otherwise the real external directory
		// replaces it.
		String path = "/mnt/sdcrd/";
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 获取SDcard的目录
			path = Environment.getExternalStorageDirectory().toString();
		}
		return path;
	}

	// 日志文件名的日期格式
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	// 得到写log文件
	private static File getLogFile() {
		File logFile = null;
		String path = getExternalStoragePath();
		long timemillis = System.currentTimeMillis();
		Date date = new Date(timemillis);

		// The name depends only on the day, so all writes on one day share a file named in the
		// yyyy-MM-dd.log form.
		String fileName = DATE_FORMAT.format(date);
		File sdcard = new File(path + "/xhn");
		// mkdir creates only this last folder; if it cannot be made, opening the file later fails
		// and writeLog writes nothing.
		if (!sdcard.exists() && !sdcard.isDirectory()) {
			sdcard.mkdir();
		}
		logFile = new File(sdcard + "/" + fileName + ".log");
		return logFile;
	}

	public static FileOutputStream openLogStream() {
		File logfile = getLogFile();
		FileOutputStream outputStream = null;
		try {
			if (!logfile.exists()) {
				logfile.createNewFile();
			}
			// The true flag opens in append mode, so earlier lines of the same day are kept.
			outputStream = new FileOutputStream(logfile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Callers must check for null, which means the file could not be created or opened.
			outputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
			outputStream = null;
		}
		return outputStream;
	}

	public static void writeLog(String content) {
		// Null or empty content writes nothing, not even a line break.
		if (!TextUtils.isEmpty(content)) {
			FileOutputStream outputstream = openLogStream();
			if (outputstream != null) {
				try {
					outputstream.write(content.getBytes());
					outputstream.write("\r\n".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						outputstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
