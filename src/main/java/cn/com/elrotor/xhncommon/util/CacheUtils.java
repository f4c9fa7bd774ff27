/*
 * Clears and measures the app's stored data on disk. The clear methods empty directories by
 * deleting files recursively, leaving the directories themselves and any subdirectories in place.
 * clearAll also asks AQuery and Glide to drop their caches and removes the WebView databases.
 * getCacheSize sums only the internal and external cache directories and formats the total for
 * display.
 */
package cn.com.elrotor.xhncommon.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.androidquery.util.AQUtility;

import java.io.File;

import cn.com.elrotor.xhncommon.net.AppTagConfig;

public class CacheUtils {

    /**
     * @Description: 清除内部存储目录下/data/data/< packageName >/cache/目录中的数据
     * @param context
     */
    public static void clearCache(Context context) {
        deleteDirectory(context.getCacheDir());
    }

    /**
     * @Description: 清除内部存储目录下/data/data/< packageName >/databases/目录中的数据
     * @param context
     */
    public static void clearDatabases(Context context) {
        try {
            // The databases directory is built from a fixed path prefix plus the package name. Any
            // exception here is printed and swallowed.
            deleteDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @Description: 清除内部存储目录下/data/data/< packageName >/shared_prefs/目录中的数据
     * @param context
     */
    public static void clearSharedPrefs(Context context) {
        deleteDirectory(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /**
     * @Description: 删除数据库
     * @param context
     * @param databaseName
     */
    public static void deleteDatabase(Context context, String databaseName) {
        // Uses the framework call, which removes one named database rather than emptying the whole
        // directory.
        context.deleteDatabase(databaseName);
    }

    /**
     * @Description: 清除内部存储目录下/data/data/< packageName >/files/目录中的数据
     * @param context
     */
    public static void clearFiles(Context context) {
        deleteDirectory(context.getFilesDir());
    }

    /**
     * @Description: 清除外部存储目录/storage/emulated/0/Android/data/< packageName >/cache
     * @param context
     */
    public static void clearExternalCache(Context context) {
        // External cache is cleared only while storage is mounted. getExternalCacheDir can still
        // return null, and deleteDirectory ignores null.
        boolean sdCardExist = Environment.getExternalStorageState()// 判断sd卡是否存在
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            deleteDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * @Title: clearPath
     * @Description: 按传入路径删除
     * @param path
     */
    public static void clearPath(String path) {
        deleteDirectory(new File(path));
    }

    /**
     * @Description: 清除内部、外部缓存
     * @param context
     * @param paths
     */
    public static void clearAll(Context context, String... paths) {
        // AQuery's cleanup runs asynchronously, so it may still be running when this method
        // returns.
        AQUtility.cleanCacheAsync(context);
        // Glide requires disk-cache clearing to run off the main thread, so clearAll must be
        // called from a background thread.
        com.bumptech.glide.Glide.get(context).clearDiskCache();
        clearCache(context);
        clearExternalCache(context);
        clearFiles(context);
        context.deleteDatabase("WebView.db");
        context.deleteDatabase("WebViewCache.db");
        // Each extra path is emptied the same way; with no paths the loop does nothing.
        for (String path : paths) {
            clearPath(path);
        }
    }

    /**
     * @Description: 缓存大小
     * @param context
     * @return
     */
    public static String getCacheSize(Context context) {
        // Only the cache directories are counted, not the files, databases or custom paths that
        // clearAll also clears.
        long size = 0L;
        size += getInternalCacheSize(context);
        size += getExternalCacheSize(context);

        // Thresholds are binary. Below 1024 the size shows in bytes, below 1048576 in whole
        // kilobytes by integer division, and above that in megabytes or gigabytes with two
        // decimals. Examples: 1536 gives 1K, 3145728 gives 3.00M, and a total of 0 gives 0K.
        if (size > 0 && size < 1024) {
            return String.format("%dB", size);
        } else if (size >= 1024 && size < 1048576) {
            return String.format("%dK", size / 1024L);
        } else if (size >= 1048576 && size < 1073741824) {
            return String.format("%.2fM", (float) size / 1048576);
        } else if (size >= 1073741824) {
            return String.format("%.2fG", (float) size / 1073741824);
        }
        return "0K";
    }

    /**
     * @Description: 获取内部存储缓存大小
     * @param context
     * @return
     */
    private static long getInternalCacheSize(Context context) {
        long size = 0L;
        size += computeSize(context.getCacheDir());
        return size;
    }

    /**
     * @Description: 获取外部存储缓存大小
     * @param context
     * @return
     */
    private static long getExternalCacheSize(Context context) {
        long size = 0L;
        boolean sdCardExist = Environment.getExternalStorageState()// 判断sd卡是否存在
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            size += computeSize(context.getExternalCacheDir());
        }

        return size;
    }

    /**
     * @Description: 获取文件夹大小
     * @param dir
     * @return
     */
    private static long computeSize(File dir) {
        long size = 0;
        // A null, missing or non-directory path counts as 0; subdirectories are summed
        // recursively.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    size += computeSize(file);
                } else {
                    size += file.length();
                    // The log shows the running total, not this single file's size.
                    if (AppTagConfig.enabled) {
                        Log.i("debug", "getDirectorySize item=" + file.getAbsolutePath() + ";size=" + size);
                    }
                }
            }
        }
        return size;
    }

    /**
     * @Description: 递归删除所有文件
     * @param directory
     */
    private static void deleteDirectory(File directory) {
        if (AppTagConfig.enabled) {
            Log.i("debug", "deleteFilesByDirectory directory=" + (directory == null ? "null" : directory.getAbsolutePath()));
        }
        if (AppTagConfig.enabled) {
            Log.i("debug", "deleteFilesByDirectory directory.exists()=" + (directory == null ? "false" : directory.exists()));
        }
        if (AppTagConfig.enabled) {
            Log.i("debug", "deleteFilesByDirectory directory.isDirectory()=" + (directory == null ? "false" : directory.isDirectory()));
        }
        // Only files are deleted; directories, including nested ones, are kept but emptied. Null,
        // missing or non-directory arguments are ignored after logging.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                if (AppTagConfig.enabled) {
                    Log.i("debug", "deleteFilesByDirectory item=" + item.getAbsolutePath());
                }
                if (item.isDirectory()) {
                    deleteDirectory(item);
                } else {
                    item.delete();
                }
            }
        }
    }
}
