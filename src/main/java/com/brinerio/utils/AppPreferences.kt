/*
 * Stores two boolean switches, for file logging and for sharing app logs, in the private
 * SharedPreferences file "key". Getters fall back to false when a switch was never set, and
 * setters write synchronously.
 */
package com.brinerio.utils

import android.app.Activity
import android.content.Context

object AppPreferences {
    /**
     * The stored key is exactly this string, trailing space included. getLog and setLog must both
     * use this constant to match.
     */
    private const val LOG = "logger "
    private const val SHARE_APP_LOGS = "shareAppLogs"

    fun getLog(mContext: Context): Boolean {
        // The initial true is returned only if reading preferences throws. A missing key yields
        // false from getBoolean.
        var log = true
        try {
            val settings = mContext.getSharedPreferences("key", Activity.MODE_PRIVATE)
            log = settings.getBoolean(LOG, false)
        } catch (e: Exception) {
        }

        return log
    }

    fun getShareAppLogs(mContext: Context): Boolean {
        var logs = true
        try {
            val settings = mContext.getSharedPreferences("key", Activity.MODE_PRIVATE)
            logs = settings.getBoolean(SHARE_APP_LOGS, false)
        } catch (e: Exception) {
        }

        return logs
    }

    /**
     * commit writes synchronously and returns whether the new value was stored. AppLogUtilities
     * reads it on its next call.
     */
    fun setLog(mContext: Context, log: Boolean): Boolean {
        val settings = mContext.getSharedPreferences("key", Activity.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(LOG, log)
        return editor.commit()
    }

    fun setShareAppLogs(mContext: Context, shareAppLogs: Boolean): Boolean {
        val settings = mContext.getSharedPreferences("key", Activity.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(SHARE_APP_LOGS, shareAppLogs)
        return editor.commit()
    }
}
