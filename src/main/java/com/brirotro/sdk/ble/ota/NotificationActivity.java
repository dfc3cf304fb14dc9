package com.brirotro.sdk.ble.ota;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the OTA service notification; it closes itself right away.
 */
public class NotificationActivity extends Activity {

    /**
     * Finishes at once, so tapping the OTA notification shows no screen.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
