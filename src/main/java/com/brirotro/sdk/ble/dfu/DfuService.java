/*
 * Firmware update service built on Nordic's DfuBaseService. It supplies the notification channel,
 * the activity opened from the notification and the look of the foreground notification. The
 * service creates its channel in onCreate on Android O and later, and updateForegroundNotification
 * attaches notifications to that same channel id.
 */
package com.brirotro.sdk.ble.dfu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import no.nordicsemi.android.dfu.DfuBaseService;
import com.brirotro.sdk.ble.ota.NotificationActivity;

public class DfuService extends DfuBaseService {

    /**
     * Shared by createNotificationChannel and updateForegroundNotification; the two must agree or
     * the notification has no channel on O and later.
     */
    public static final String channelId = "com.brirotro.sdk.vSDK";
    public static final String channelName = "BRIROTRO Dfu Service";

    @Override
    public boolean isDebug() {
        // Returning false turns off the library's debug logging.
        return false;
    }

    @Override
    public Class<? extends Activity> getNotificationTarget() {
        // Tapping the OTA notification opens NotificationActivity.
        return NotificationActivity.class;

    }

    @Override
    public void updateForegroundNotification(@NonNull NotificationCompat.Builder builder) {
        // The notification is marked ongoing, so the user cannot swipe it away while the update
        // runs.
        builder.setOngoing(true)
                .setChannelId(channelId)
                .setContentTitle("OTA Process...")
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE);
    }

    /**
     * Only called from onCreate on API 26 and later, where NotificationChannel exists.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannel() {
        // IMPORTANCE_NONE makes the channel's notifications silent and hidden.
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (service != null) {
            service.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later a channel must exist before notifications are posted. Below O it instead
        // enters the foreground at once, with notification id 1 and an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        } else {
            startForeground(1, new Notification());
        }
    }

}
