package com.brirotro.sdk.util4

import android.app.PendingIntent
import android.content.Context

/**
 * Flags for the app's PendingIntents: updated in place and immutable, as Android 12 (S) and later
 * require an explicit mutability flag.
 */
class PendingIntentFlagsProvider(context: Context) {
    companion object {
        /**
         * FLAG_UPDATE_CURRENT replaces a matching PendingIntent's extras, and FLAG_IMMUTABLE stops
         * senders changing its intent.
         */
        @JvmStatic
        fun activityFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        @JvmStatic
        fun broadcastFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
}
