/*
 * Receives a broadcast and writes a verbose log line when the intent carries extras; nothing else
 * happens.
 */
package com.velvinex.life.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // An intent without extras is dropped silently.
        if (intent.getExtras() != null) {
            Timber.v("Dismissed notification");
        }
    }
}
