package com.velvinex.life.utils

import android.util.Log
import timber.log.Timber

/**
 * Static singleton object wrapper around Timber logging functionality.
 */
object LogUtils2 {
    /** Key used for log priority/level information */
    private const val priorityKey = "priority"

    /** Key used for log tag identification */
    private const val tagKey = "tag"

    /** Key used for log message content */
    private const val messageKey = "message"

    private var tree: Timber.Tree? = null


    /**
     * Forwards every priority; DebugTree supplies a tag from the calling class when none is given.
     */
    class ForwardingTree : Timber.DebugTree() {
        public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            LogUtils2.logInternal(priority, tag, message, t)
        }
    }

    class WarningTree : Timber.Tree() {
        public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Only WARN, ERROR and ASSERT reach logInternal.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return
            }
            LogUtils2.logInternal(priority, tag, message, t)
        }
    }


    private fun formatMessage(tag: String?, message: String): String {
        // Tag "Net" and message "hi" give "Net\n hi"; a null tag prints "null".
        return "${tag}\n $message"
    }

    /**
     * Created on first call; later calls return the same WarningTree.
     */
    fun getTree(): Timber.Tree? {
        if (tree == null) {
            tree = WarningTree()
        }
        return tree
    }


    // Log output is discarded.
    private fun logInternal(priority: Int, tag: String?, message: String, t: Throwable?) {

    }


}
