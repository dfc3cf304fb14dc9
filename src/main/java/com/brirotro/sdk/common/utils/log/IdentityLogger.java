package com.brirotro.sdk.common.utils.log;

/**
 * Logging for classes that log under their own name: the one-argument forms use the class's
 * simple name as tag. Messages are logged as given (never used as format strings).
 */
public interface IdentityLogger {

    /**
     * getClass() gives the runtime class, so an implementing subclass logs under its own simple
     * name.
     */
    default void logV(String msg) {
        // msg is passed as the argument of "%s", so a '%' in the text is never read as a format
        // specifier.
        LogUtils.v(getClass().getSimpleName(), "%s", msg);
    }

    default void logV(String tag, String msg) {
        LogUtils.v(tag, "%s", msg);
    }

    default void logD(String msg) {
        LogUtils.d(getClass().getSimpleName(), "%s", msg);
    }

    default void logD(String tag, String msg) {
        LogUtils.d(tag, "%s", msg);
    }

    default void logI(String msg) {
        LogUtils.i(getClass().getSimpleName(), "%s", msg);
    }

    default void logI(String tag, String msg) {
        LogUtils.i(tag, "%s", msg);
    }

    default void logW(String msg) {
        LogUtils.w(getClass().getSimpleName(), "%s", msg);
    }

    default void logW(String tag, String msg) {
        LogUtils.w(tag, "%s", msg);
    }

    default void logE(String msg) {
        LogUtils.e(getClass().getSimpleName(), "%s", msg);
    }

    default void logE(String tag, String msg) {
        LogUtils.e(tag, "%s", msg);
    }
}
