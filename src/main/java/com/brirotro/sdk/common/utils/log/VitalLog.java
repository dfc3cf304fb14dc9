/*
 * Routes messages through the inherited LogUtils level methods under one fixed setup: init
 * supplies the tag VitalSDK and the relative directory vitalsdk/logs, and every print and write
 * method passes null as the fourth argument. The print methods set only the second boolean flag
 * and the write methods set only the first, so each call takes one of the two paths and never
 * both. Overloads without a tag use VitalSDK, while the tag overloads pass the caller's tag
 * unchanged.
 */
package com.brirotro.sdk.common.utils.log;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * <pre>
 * desc   : SD卡中日志文件的记录
 * </pre>
 */
@Keep
public class VitalLog extends LogUtils {

    private static String VITALSDK_ROOT_DIR = "vitalsdk";
    /**
     * Evaluated once at class load from the root name, giving vitalsdk/logs; reassigning
     * VITALSDK_ROOT_DIR later does not change it.
     */
    private static String VITALSDK_LOG_DIR = VITALSDK_ROOT_DIR + "/logs";
    private static String VITALSDK_TAG = "VitalSDK";

    public static void init(Context context) {
        init(context, VITALSDK_TAG, VITALSDK_LOG_DIR);
    }

    //打印
    public static void printV(String msg) {
        v(false, true, VITALSDK_TAG, null, msg);
    }

    public static void printD( String msg) {
        d(false, true, VITALSDK_TAG, null, msg);
    }

    public static void printI( String msg) {
        i(false, true, VITALSDK_TAG, null, msg);
    }

    public static void printW(String msg) {
        w(false, true, VITALSDK_TAG,  null, msg);
    }

    public static void printE(String msg) {
        e(false, true, VITALSDK_TAG,  null, msg);
    }

    public static void printWTF(String msg) {
        wtf(false, true, VITALSDK_TAG,  null, msg);
    }

    //写入
    public static void writeV(String msg) {
        // The write counterpart of printV: the flag pair flips to true, false, with the same tag
        // and null fourth argument.
        v(true, false, VITALSDK_TAG,  null, msg);
    }

    public static void writeD( String msg) {
        d(true, false, VITALSDK_TAG,  null, msg);
    }

    public static void writeI( String msg) {
        i(true, false, VITALSDK_TAG,  null, msg);
    }

    public static void writeW( String msg) {
        w(true, false, VITALSDK_TAG, null, msg);
    }

    public static void writeE(String msg) {
        e(true, false, VITALSDK_TAG, null, msg);
    }

    public static void writeWTF(String msg) {
        wtf(true, false, VITALSDK_TAG, null, msg);
    }

    //打印
    public static void printV(String tag, String msg) {
        // These tag overloads differ from the single-argument ones only in the tag, which is
        // passed through as given, null included.
        v(false, true, tag, null, msg);
    }

    public static void printD(String tag, String msg) {
        d(false, true, tag, null, msg);
    }

    public static void printI(String tag, String msg) {
        i(false, true, tag, null, msg);
    }

    public static void printW(String tag, String msg) {
        w(false, true, tag, null, msg);
    }

    public static void printE(String tag, String msg) {
        e(false, true, tag, null, msg);
    }

    public static void printWTF(String tag, String msg) {
        wtf(false, true, tag, null, msg);
    }

    //写入
    public static void writeV(String tag, String msg) {
        // Same flag pattern as the single-argument write methods, but with the caller's tag
        // instead of VitalSDK.
        v(true, false, tag, null, msg);
    }

    public static void writeD(String tag, String msg) {
        d(true, false, tag, null, msg);
    }

    public static void writeI(String tag, String msg) {
        i(true, false, tag, null, msg);
    }

    public static void writeW(String tag, String msg) {
        w(true, false, tag, null, msg);
    }

    public static void writeE(String tag, String msg) {
        e(true, false, tag, null, msg);
    }

    public static void writeWTF(String tag, String msg) {
        wtf(true, false, tag, null, msg);
    }
}
