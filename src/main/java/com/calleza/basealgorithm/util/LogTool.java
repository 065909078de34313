/*
 * Routes SDK log messages either to Android Logcat under one fixed tag or to a single registered
 * LogCallBack, all through static state. Each output method first checks the on/off flag, then
 * uses the callback if one is set, otherwise Log.e or Log.i.
 */
package com.calleza.basealgorithm.util;

import android.util.Log;

import com.calleza.basealgorithm.callback.log.LogCallBack;

public class LogTool {

    /**
     * Starts true, so logging is on until setOpenLog(false) is called; while false, every output
     * method returns without writing anything.
     */
    private static boolean SKD_OpenLog = true;
    private static final String TAG = "SDK_LOG";
    /**
     * When non-null, all four output methods hand the text to logPrint instead of Logcat, so the
     * callback is not told whether a message was error or info.
     */
    private static LogCallBack mLogCallBack;


    /**
     * 以error输出log日志
     *
     * @param msg 打印的字符内容
     */
    public static void e(String msg){
        if (SKD_OpenLog){
            if (mLogCallBack == null) {
                Log.e(TAG,msg);
            } else {
                mLogCallBack.logPrint(msg);
            }
        }
    }

    /**
     * 以info输出log日志
     *
     * @param msg 打印的字符内容
     */
    public static void i(String msg){
        if (SKD_OpenLog){
            if (mLogCallBack == null) {
                Log.i(TAG,msg);
            } else {
                mLogCallBack.logPrint(msg);
            }
        }
    }

    /**
     * 带tag以error输出log日志
     *
     * @param tag 打印日志的tag标记 一般为类名
     * @param msg 打印的字符内容
     */
    public static void e(String tag,String msg){
        if (SKD_OpenLog){
            if (mLogCallBack == null) {
                // The caller's tag becomes a prefix joined by two spaces, while Logcat still gets
                // the fixed TAG; e.g. e("Scan", "start") logs "Scan  start" under SDK_LOG.
                Log.e(TAG,tag+"  "+msg);
            } else {
                mLogCallBack.logPrint(tag+"  "+msg);
            }
        }
    }

    /**
     * 带tag以info输出log日志
     *
     * @param tag 打印日志的tag标记 一般为类名
     * @param msg 打印的字符内容
     */
    public static void i(String tag,String msg){
        if (SKD_OpenLog){
            if (mLogCallBack == null) {
                Log.i(TAG,tag+"  "+msg);
            } else {
                mLogCallBack.logPrint(tag+"  "+msg);
            }
        }
    }

    /**
     * 设置log打印回调接口
     *
     * @param callBack 日志回调
     */
    public static void addCallBack(LogCallBack callBack){
        // Replaces any earlier callback rather than adding another; passing null sends output back
        // to Logcat.
        mLogCallBack = callBack;
    }
    public static void setOpenLog(boolean isOpen) {
        SKD_OpenLog = isOpen;
    }
}
