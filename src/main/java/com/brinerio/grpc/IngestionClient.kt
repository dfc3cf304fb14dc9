/*
 * Uploads ECG samples to the ingestion server through a gRPC blocking stub. connect builds a
 * plaintext channel and stub under a lock, disconnect shuts the channel and drops the stub, and
 * restartAfterDelay chains the two with a 2 s pause. sendData converts each SampleData to EcgData
 * JSON, groups the JSON by device name and sends one DeviceInfo2 per group while isConnected
 * reports IDLE or READY. A response deletes the acknowledged rows from the local DAO and records
 * the success time. When not connected it only calls connect, so that group is not sent in this
 * call.
 */
package com.brinerio.grpc

import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.models.CloudStatusUpdated
import com.brinerio.models.EcgData
import com.brinerio.models.EcgDevice
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.brirotro.sdk.model.SampleData
import io.grpc.ConnectivityState
import io.grpc.ManagedChannel
import io.grpc.ManagedChannelBuilder
import io.grpc.StatusRuntimeException
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.MessageProtos.DeviceInfo2
import unnamed.IngestionServiceGrpc

class IngestionClient {
    private val TAG = IngestionClient::class.java.simpleName
    private var channel: ManagedChannel? = null
    /**
     * Cleared by disconnect while channel stays set but shut down, which lets a later connect
     * rebuild both.
     */
    private var stub: IngestionServiceGrpc.IngestionServiceBlockingStub? = null
    /**
     * Guards only building and tearing down the channel and stub; sendData and isConnected read
     * them without it.
     */
    private val lock = Object()
    /**
     * Stays zero until the first acknowledged batch, then holds wall-clock milliseconds.
     */
    private var lastSuccessTime: Long = 0
    /**
     * Counts the whole input list of the last sendData call, including records that were dropped
     * or not sent.
     */
    private var lastBatchSize: Int = 0

    /** Devices whose data goes through this client; the first one is reconnected after a stop. */
    val ecgList = ArrayList<EcgDevice>()

    fun removeDevice(ecgDevice: EcgDevice) {
        ecgList.remove(ecgDevice)
    }

    private fun toEcgData(data: SampleData): EcgData? {
        try {
            data.extras?.let {
                // Normalizes the time to integer text; a missing key or non-integer text, such as
                // a Double printing as "1700.0", throws, is logged below, and the sample becomes
                // null.
                it["time"] = it["time"]!!.toString().toLong().toString()
            }
            // Either key case is accepted, with upper case preferred; if neither exists, hr stays
            // empty, the later lookup throws, and the sample is dropped.
            var hr = ""
            if (data.extras.containsKey("HR")) {
                hr = "HR"
            } else if (data.extras.containsKey("hr")) {
                hr = "hr"
            }
            var rr = ""
            if (data.extras.containsKey("RR")) {
                rr = "RR"
            } else if (data.extras.containsKey("rr")) {
                rr = "rr"
            }
            return EcgData(
                data.id.toString(), data.deviceID, data.deviceSN,
                data.deviceName, data.deviceModel.value.toString(), data.time.toLong().toString(),
                data.extras
            ).apply {
                // receiveTime and leadOn are required as well, and the values are stored as
                // strings under fixed upper-case names.
                extras["receiveTime"] = data.extras["receiveTime"]!!.toString()
                extras["HR"] = data.extras[hr]!!.toString()
                extras["RR"] = data.extras[rr]!!.toString()
                extras["leadOn"] = data.extras["leadOn"]!!.toString()
            }
        } catch (e: Exception) {
            Timber.e(e)
            val errorMessage = AppLogUtilities.getStackTraceString(e)
            AppLogUtilities.logE(TAG + " failed to parse the data packet getProcessedSampleData " + e.localizedMessage + ", " + errorMessage)
            AppLogUtilities.logE(TAG + " Failed processing data packet " + Json.gson().toJson(data))
        }
        return null
    }

    /**
     * Reads the state without asking the channel to connect, and registers a one-shot listener for
     * its next change, which calls onStateChanged.
     */
    private fun watchChannelState(): ConnectivityState {
        val state = channel!!.getState(false)
        channel!!.notifyWhenStateChanged(state) { onStateChanged() }
        return state
    }

    // Connect to the gRPC server
    fun connect() {
        // A live channel returns at once without taking the lock, while a shut-down or terminated
        // channel is rebuilt.
        if (channel != null && !channel!!.isShutdown() && !channel!!.isTerminated()) return
        synchronized(lock) {
            try {
                // Host and port come from Statics.SERVER_ENV; the channel is unencrypted and sends
                // keepalive pings after 350 s without activity.
                channel = ManagedChannelBuilder.forAddress(
                    Statics.SERVER_ENV.host, Statics.SERVER_ENV.port!!
                )
                    .usePlaintext()
                   .keepAliveTime(350, TimeUnit.SECONDS)
                   .build()
                EventsUtils.sendInsightEvent("IngestionServiceInitialized")
                Timber.i("GRPC Sensor Data IngestionService Initialize")
                AppLogUtilities.logI("$TAG GRPC Sensor Data IngestionService Initialize")
                stub = IngestionServiceGrpc.newBlockingStub(channel)
                watchChannelState()
            } catch (e: Exception) {
                // Failures are only logged, and channel and stub keep whatever they held before.
                AppLogUtilities.logE(TAG + " connect - Data IngestionService Initialize " + e.localizedMessage + " and " + AppLogUtilities.getStackTraceString(e))
                e.printStackTrace()
            }
        }
    }

    fun disconnect() {
        synchronized(lock) {
            // A null stub means the client is already disconnected, so repeated calls do nothing.
            if (stub != null) {
                if (!channel!!.isShutdown()) {
                    try {
                        EventsUtils.sendInsightEvent("IngestionServiceDestroyed")
                        Timber.v("Sensor Data IngestionService Destroy")
                        AppLogUtilities.logV("$TAG Sensor Data IngestionService Destroy")
                        // Cancels in-flight calls and waits up to 10 s for termination; an
                        // interrupt is logged and the stub is still cleared.
                        channel!!.shutdownNow()
                           .awaitTermination(10, TimeUnit.SECONDS)
                    } catch (_e: InterruptedException) {
                        AppLogUtilities.logE(TAG + " destroy - Data IngestionService Destroy " + _e.localizedMessage + " and " + AppLogUtilities.getStackTraceString(_e))
                        _e.printStackTrace()
                    }
                }

                stub = null
            }
        }
    }

    fun getLastSuccessTime(): Long = if (lastSuccessTime == 0L) 0 else lastSuccessTime

    fun getLastBatchSize(): Int = lastBatchSize

    // Check if the gRPC connection is active
    fun isConnected(): Boolean {
        var isConnected = false
        try {
            channel?.let {
                // IDLE counts as connected because a blocking call made from IDLE starts
                // connecting; every true result also publishes CloudStatusUpdated(true), while
                // false publishes nothing.
                if(it.getState(false) == ConnectivityState.IDLE
                    ||it.getState(false) == ConnectivityState.READY){
                    RxBus.publish(CloudStatusUpdated(true))
                    isConnected = true
                }
            }
        } catch (e: Exception) {
            AppLogUtilities.logI("$TAG GRPC isConnected false ${AppLogUtilities.getStackTraceString(e)}}")
        }
        AppLogUtilities.logI("$TAG GRPC isConnected $isConnected")
        return isConnected
    }

    // Method to check the transient Failure with Auto Disconnection
    fun disconnectIfTransientFailure() {
        // Each call with a channel registers another state listener; only TRANSIENT_FAILURE leads
        // to disconnect, which leaves a shut-down channel that the next connect rebuilds.
        val state = if(channel!=null) watchChannelState() else null
        if(channel!=null && state == ConnectivityState.TRANSIENT_FAILURE) {
            disconnect()
        }
    }

    // Method to restart the connection after a delay
    fun restartAfterDelay() {
        disconnect()
        // The reconnect runs in a new IO-scope coroutine 2 s after the synchronous disconnect, and
        // nothing holds a handle to cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            delay(2000)
            connect()
        }
    }

    // Send data to the gRPC server
    fun sendData(sampleDataList: ArrayList<SampleData>?) {
        // For example, 5 samples, 3 from device A and 2 from device B with one failing conversion,
        // give bucket A with 3 entries and bucket B with 1.
        val dataByPatchId: MutableMap<String, MutableList<String>> = HashMap()
        if (sampleDataList != null) {
            sampleDataList.forEach {
                val ecgPacket = it.deviceName
                val data = toEcgData(it)
                if (data != null) {
                    val json = Json.gson().toJson(data)
                    if (dataByPatchId.containsKey(ecgPacket)) {
                        dataByPatchId[ecgPacket]?.add(json)
                    } else {
                        dataByPatchId[ecgPacket] = mutableListOf(json)
                    }
                } else {
                    AppLogUtilities.logV("$TAG ecgPacket is not available ignore this record ${Json.gson().toJson(it)}")
                }
            }
        } else {
            Timber.d("Data is null in grpc send")
            AppLogUtilities.logD("$TAG Data is null in grpc send")
            return
        }
        // Each bucket is sent on its own, so a failed bucket does not stop the others.
        for (deviceName in dataByPatchId.keys) {
            Timber.v("dataByPatchId size of bucket %s", dataByPatchId[deviceName]?.size)
            AppLogUtilities.logV("$TAG dataByPatchId size of bucket ${dataByPatchId[deviceName]?.size}")
            try {
                // The active case number fills the name and the current ecg device fills the
                // device name, while version carries the bucket's device name; a null ecgDevice
                // throws and the outer catch skips this bucket.
                val deviceInfo2: DeviceInfo2 = DeviceInfo2.newBuilder()
                    .setName(
                        com.peel.prefs.SharedPrefs.get(AppKeys.ACTIVE_CASE).caseNumber
                    )
                    .setDeviceName(DeviceUtils.ecgDevice!!.name)
                    .setVersion(deviceName)
                    .addAllData(dataByPatchId[deviceName]!!)
                    .build()

                if (isConnected()) {
                    try {
                        // A gzip-compressed call with a 30 s deadline; a timeout or server error
                        // raises StatusRuntimeException, which is logged and leaves the local rows
                        // undeleted.
                        val response = stub!!.withCompression("gzip").withDeadlineAfter(30, TimeUnit.SECONDS)
                            .ingestDataPacket(deviceInfo2)
                        // Only the rows named in the response's values are deleted, so a batch the
                        // server accepts in part keeps the rest.
                        com.brirotro.sdk.database.DaoProvider.ecgDataDao!!.deleteBatchByTime(response.valuesList)
                        AppLogUtilities.logD("Grpc response is ${response.label}")
                        lastSuccessTime = System.currentTimeMillis()
                        DeviceUtils.lastIngestedAt = Date().toString()
                    } catch (e: StatusRuntimeException) {
                        Timber.e(e)
                        AppLogUtilities.logE(TAG + " sendData failed to get Grpc response " + e.localizedMessage + " and " + AppLogUtilities.getStackTraceString(e))
                    }
                } else {
                    Timber.d("Grpc is not connected, trying to reconnect")
                    AppLogUtilities.logD(TAG + " Grpc is not connected, trying to reconnect")
                    // This bucket is not retried; connect only prepares the channel, and each
                    // later bucket checks isConnected again.
                    connect()
                }

            } catch (e: Exception) {
                Timber.e(e)
                AppLogUtilities.logE(TAG + " " + e.localizedMessage + " and error " + AppLogUtilities.getStackTraceString(e))
            }
        }
        // Reached only for non-null input, because a null list returns early.
        lastBatchSize = sampleDataList.size
    }

    /**
     * Invoked once by each listener registered in watchChannelState; it registers nothing new, so
     * watching stops after that change.
     */
    private fun onStateChanged() {

    }
}
