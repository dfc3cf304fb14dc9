/*
 * Holds app-wide singletons: the Application, current Activity and server environment must be
 * assigned before being read, or lateinit access throws, while the device manager and ingestion
 * client are created on first request and reused after that.
 */
package com.brinerio.control

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import com.brinerio.devices.EcgDeviceManager
import com.brinerio.env.Environment2
import com.brinerio.grpc.IngestionClient
import com.brinerio.utils.AppLogUtilities

@SuppressLint("StaticFieldLeak")
object Statics {

    // Application instance
    lateinit var APP: Application

    // Current activity instance
    lateinit var CURRENT_ACTIVITY: Activity

    lateinit var SERVER_ENV: Environment2

    // Whether on-demand events may be sent
    var canSendOnDemandEvents = false

    private var ecgDeviceManager: EcgDeviceManager? = null

    private var ecgGrpcManager: IngestionClient? = null

    /**
     * Creates the manager on the first call and hands back that same instance on every later call.
     */
    fun ecgDeviceManager(): EcgDeviceManager? {
        if (ecgDeviceManager == null) {
            AppLogUtilities.logI("Statics ECGGrpcManager is null and before calling EcgDeviceManager() ")
            ecgDeviceManager = EcgDeviceManager()
        } else {
            AppLogUtilities.logI("Statics EcgDeviceManager is not null")
        }
        return ecgDeviceManager
    }

    /**
     * Same create-once pattern as ecgDeviceManager, keeping one IngestionClient for the process.
     */
    fun ecgGrpc(): IngestionClient? {
        if (ecgGrpcManager == null) {
            AppLogUtilities.logI("Statics ECGGrpcManager is null and before calling ECGGrpcManager() ")
            ecgGrpcManager = IngestionClient()
        } else {
            AppLogUtilities.logI("Statics ECGGrpcManager is not null")
        }
        return ecgGrpcManager
    }
}
