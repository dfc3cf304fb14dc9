package com.brinerio.control

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Posts tasks (named by the caller) after a delay: uiPost on the main thread, nuiPost on a background thread.
 */
object AppThread {

    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * The thread starts on the first nuiPost and is never quit. Every background task runs on it
     * in turn, so a slow task delays the ones after it.
     */
    private val nuiHandler: Handler by lazy {
        val thread = HandlerThread("AppThread-nui")
        thread.start()
        Handler(thread.looper)
    }

    /**
     * The delay counts from the call. Tasks with the same due time run in the order they were
     * posted.
     */
    fun uiPost(name: String, task: () -> Unit, delayMillis: Long) {
        uiHandler.postDelayed({ task() }, delayMillis)
    }

    fun nuiPost(name: String, task: () -> Unit, delayMillis: Long) {
        nuiHandler.postDelayed({ task() }, delayMillis)
    }
}
