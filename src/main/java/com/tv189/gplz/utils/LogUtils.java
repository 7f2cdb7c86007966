package com.tv189.gplz.utils;

import android.util.Log;

/**
 * 日志工具类
 * 封装android的日志打印方法，可以用来对日志进行统一的配置
 *
 */
public class LogUtils {

    /**
     * Tag used by error(String).
     */
    private static final String TAG = "LogUtils";

    // 是否打印日志
    public static boolean enableLog = true;

    /**
     * 打印Verbose日志
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int v(String tag, String msg) {
        // With logging disabled, nothing is printed and 0 is returned in place of the byte count.
        // The flag is public and mutable, and it is read on every call.
        return enableLog ? Log.v(tag, msg) : 0;
    }

    /**
     * 打印Error日志
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int e(String tag, String msg) {
        // Errors are also suppressed when enableLog is false.
        return enableLog ? Log.e(tag, msg) : 0;
    }

    /**
     * 打印Info日志
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int i(String tag, String msg) {
        return enableLog ? Log.i(tag, msg) : 0;
    }

    /**
     * 打印Warn日志
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int w(String tag, String msg) {
        return enableLog ? Log.w(tag, msg) : 0;
    }

    /**
     * 打印Debug日志
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int d(String tag, String msg) {
        return enableLog ? Log.d(tag, msg) : 0;
    }

    /**
     * 打印Error日志，使用默认标签
     *
     * @param msg
     * @return
     */
    public static int error(String msg) {
        // Goes through e(), so error() is silent too when enableLog is false.
        return e(TAG, msg);
    }

}
