package com.velvinex.life.ui.models

import com.brirotro.sdk.util4.CountryContentProvider
import com.brirotro.sdk.util4.SensorServiceManager

/**
 * Commands the server sends as an "APPLICATION" push (the push title names the command):
 * start a data sync now, or restart the device service.
 */
enum class ManualPushAction {
    SYNC_DATA {
        override fun perform() = CountryContentProvider.triggerDataSync()
    },
    RESTART_SERVICE {
        override fun perform() = SensorServiceManager.restartSensorService()
    };

    /**
     * Every constant must implement this. It calls straight into the SDK on whatever thread calls
     * it.
     */
    abstract fun perform()
}
