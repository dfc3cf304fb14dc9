/*
 * Sends stored ECG packets to the gRPC sender in a bounded retry loop. fetchData first publishes
 * StartSyncEvent when more than 2000 records are stored, then rereads the batch size from shared
 * prefs. It then queries all stored packets on each pass and sends them while the send condition
 * holds. It publishes StopSyncEvent when the loop ends. @Synchronized keeps two callers from
 * draining the same store at once.
 */
package com.brinerio.database

import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.StartSyncEvent
import com.brinerio.events.StopSyncEvent
import com.brinerio.models.IngestionConfigParams
import com.brinerio.utils.AppLogUtilities.getStackTraceString
import com.brinerio.utils.AppLogUtilities.logD
import com.brinerio.utils.CaseUtils.Companion.activeCaseIsInDataSyncStage
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.database.DaoProvider

object EcgDataSyncTask {

    private var logTag = EcgDataSyncTask::class.java.simpleName
    /**
     * Defaults to 100 when no ingestion configuration is stored; fetchData reads it again on every
     * call, so changes in prefs apply on the next run.
     */
    private var batchSize: Long = com.peel.prefs.SharedPrefs.get(AppKeys.INGESTION_CONFIGURATION_DETAILS, IngestionConfigParams(100, 100)).batchSize

    @Synchronized
    fun fetchData() {
        timber.log.Timber.d(logTag + " fetchData method called")
        logD(logTag + " fetchData method called")

        // A missing DAO counts as zero records, so no StartSyncEvent is published then.
        if ((DaoProvider.ecgDataDao?.count ?: 0L) > 2000L) {
            RxBus.publish(StartSyncEvent())
        }

        batchSize = com.peel.prefs.SharedPrefs.get(
            AppKeys.INGESTION_CONFIGURATION_DETAILS,
            IngestionConfigParams(100, 100)
        ).batchSize
        // Keeps sending stored packets until the send condition fails or ten attempts are used up
        var tryCount = 0
        // Failed connects, thrown exceptions and sends the server took nothing from increment
        // tryCount, so a run of accepted sends loops until the send condition fails.
        while (tryCount < 10) {
            try {
                val queriedData = DaoProvider.ecgDataDao?.queryAll()
                val recordCount = DaoProvider.ecgDataDao?.count ?: 0L
                timber.log.Timber.v(logTag + " in while loop to purge data " + recordCount)
                // Since && binds tighter than ||, the device clause needs both the sync flag and a
                // query that returned every stored record. Example: with batchSize 100, 40 stored
                // packets and neither sync flag set, the else branch stops the loop.
                if (queriedData != null && queriedData.size > 0 && (queriedData.size >= batchSize || activeCaseIsInDataSyncStage() || DeviceUtils.isEcgDeviceInDataSync && recordCount == queriedData.size.toLong())) {
                    timber.log.Timber.v(logTag + " sending " + queriedData.size + " packets")
                    logD(logTag + " sending queriedData size " + queriedData.size + " packets and GRPC_BATCH_SIZE is " + batchSize)


                    try {
                        if (Statics.ecgGrpc() != null) {
                            // A lost connection costs one attempt and only starts a connect; the
                            // next pass queries again and sends if the connect succeeded.
                            if (Statics.ecgGrpc()?.isConnected() != true) {
                                tryCount++
                                Statics.ecgGrpc()?.connect()
                                timber.log.Timber.v(logTag + " Grpc not connected, attempting number " + tryCount)
                                logD(logTag + " Grpc not connected, attempting number " + tryCount)
                            } else {
                                Statics.ecgGrpc()?.sendData(queriedData)
                                // Packets that can't be sent stay stored; without this they were sent
                                // again and again and the loop never ended.
                                if ((DaoProvider.ecgDataDao?.count ?: 0L) >= recordCount) tryCount++
                            }

                        } else {
                            tryCount++
                            timber.log.Timber.v(logTag + " ECG Grpc manger is null, attempting number " + tryCount)
                            logD(logTag + "  ECG Grpc manger is null, attempting number " + tryCount)
                            Statics.ecgGrpc()?.connect()
                        }

                    } catch (ex: java.lang.Exception) {
                        logD(
                            logTag + " Exception ECG Grpc manger null check " + ex.localizedMessage
                                    + " and Exception occurred:  " + getStackTraceString(ex)
                        )
                        tryCount++

                    }
                } else {
                    timber.log.Timber.v(logTag + " exited while loop, failing condition")
                    RxBus.publish(StopSyncEvent())
                    break
                }
            } catch (ex: Exception) {
                logD(
                    logTag + " Exception while sending data " + ex.localizedMessage +
                            " attempting again and " + getStackTraceString(ex)
                )
                timber.log.Timber.d(logTag + " Exception while sending data " + ex + " attempting again")
                tryCount++

            }
        }
        // Reached after the break or after ten counted attempts, so listeners get a stop event
        // either way.
        RxBus.publish(StopSyncEvent())
    }

}
