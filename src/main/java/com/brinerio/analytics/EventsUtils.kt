/*
 * Turns app, device, patch and case activity into analytics events. Every method creates a fresh
 * Insight, names the event with setEvent, attaches zero or more key/value pairs with setKeyValue,
 * and ends the chain with either send() or sendOnDemandEvent(). No state is kept between calls, so
 * each call builds and dispatches its own event. Most nullable parameters are forced with !!, so a
 * null argument throws NullPointerException before the final send is reached. sendCaseStatusEvent
 * is the only method that gathers its own values: it reads shared state from the case, device,
 * gRPC and database helpers, plus phone vitals parsed from JSON.
 */
package com.brinerio.analytics

import android.text.TextUtils
import com.google.gson.Gson
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.CaseUtils
import com.brinerio.utils.DataBaseUtils
import com.brinerio.utils.DeviceUtils
import com.brinerio.utils.GrpcUtils
import com.brinerio.utils.VigoUtilBase
import com.brirotro.sdk.common.ble.utils.BluetoothUtils
import io.grpc.ConnectivityState
import org.json.JSONObject
import timber.log.Timber

/**
 * Stateless holder for the event helpers, reached as a singleton from Kotlin; only
 * sendInsightEvent is also marked for static access from Java.
 */
object EventsUtils {
    /**
     * To send live streaming info.
     * @param data event data.
     * @param deviceId patch / device ID.
     * @param livestreamTime start time to live stream.
     * @param deviceAddress patch MAC address.
     * @param rssi mobile and patch device connectivity.
     * @param extras some additional information class name, method name, etc.
     */
    fun sendLivestreamingInfo(
        data: String?,
        deviceId: String?,
        livestreamTime: String?,
        deviceAddress: String?,
        rssi: Int?,
        extras: Any?
    ) {
        // Arguments are evaluated left to right as the chain runs, so a null deviceId throws only
        // after Insight() and setEvent have already run, and send() is never called. rssi goes in
        // as a number and extras as whatever object was passed.
        Insight().setEvent(data!!).setKeyValue("DeviceId", deviceId!!)
            .setKeyValue("LivestreamTime", livestreamTime!!)
            .setKeyValue("DeviceAddress", deviceAddress!!).setKeyValue("Rssi", rssi!!)
            .setKeyValue("Extras", extras!!).send()
    }

    /**
     * To send insight device error event with DeviceType and Reason.
     * @param data Event data eg : BluetoothConnectionFailed.
     * @param deviceType Device name eg : VV330+VV230/VV740, BP, Oximeter, etc.,.
     * @param reason Exception message or any specific reason.
     */
    fun sendDeviceErrorInsightEvent(
        data: String?,
        deviceType: String?,
        reason: String?
    ) {
        // All three parameters are forced with !!, so a null in any of them throws and nothing is
        // sent. The keys are the capitalised "DeviceType" and "Reason", not the lower-case
        // "reason" used by sendPatchConnectionErrorEvent.
        Insight().setEvent(data!!).setKeyValue("DeviceType", deviceType!!)
            .setKeyValue("Reason", reason!!).send()
    }

    /**
     * To send insight event with DeviceType and data.
     * @param event event data
     * @param deviceType device type
     * @param extras information class name, method name, etc.
     */
    fun sendDeviceEventWithData(
        event: String,
        deviceType: String?,
        extras: String?
    ) {
        // event is non-null by type, but deviceType and extras are forced; extras is stored under
        // the lower-case key "data".
        Insight().setEvent(event).setKeyValue("DeviceType", deviceType!!)
            .setKeyValue("data", extras!!).send()
    }

    /**
     * To send one insight event without any key/value pair.
     * @param data event data
     */
    fun sendOnDemandInsightEvent(data: String?) {
        // Only the event name is attached, and the chain ends with sendOnDemandEvent() rather than
        // send().
        Insight().setEvent(data!!).sendOnDemandEvent()
    }

    /**
     * To send device insight event with DeviceType.
     * @param data event data
     * @param deviceType device type
     */
    fun sendDeviceInsightEvent(data: String?, deviceType: String?) {
        // Null data or deviceType throws before send(); otherwise one "DeviceType" pair is
        // attached.
        Insight().setEvent(data!!).setKeyValue("DeviceType", deviceType!!).send()
    }

    /**
     * To send insight event with Reason.
     * @param data event data
     * @param reason information class name, method name, etc.
     */
    fun sendErrorInsightEvent(
        data: String?,
        reason: String?
    ) {
        // The reason text goes under the capitalised "Reason" key; a null in either argument
        // throws.
        Insight().setEvent(data!!)
            .setKeyValue("Reason", reason!!).send()
    }

    /**
     * Builds an event named by data with a single "Reason" entry and finishes it with send(); a
     * null in either argument throws.
     */
    fun sendOnDemandErrorInsightEvent(data: String?, reason: String?) {
        Insight().setEvent(data!!)
            .setKeyValue("Reason", reason!!).send()
    }

    /**
     * To send patch error events.
     * @param event event data.
     * @param patchId patch ID.
     * @param reason failure reason.
     */
    fun sendPatchConnectionErrorEvent(
        event: String,
        patchId: String,
        reason: String
    ) {
        // Every parameter is non-null by type, so no !! is needed; the keys here are the
        // lower-case "patchId" and "reason".
        Insight().setEvent(event).setKeyValue("patchId", patchId).setKeyValue(
            "reason", reason
        ).send()
    }

    /**
     * To send patch error events with retry count.
     * @param event event data.
     * @param patchId patch ID.
     * @param retryCount retry attempt.
     */
    fun sendRetryConnectEvent(
        event: String,
        patchId: String,
        retryCount: Int
    ) {
        // retryCount is passed as an Int rather than text, so a third attempt is attached as 3
        // under "retryCount".
        Insight().setEvent(event).setKeyValue("patchId", patchId).setKeyValue(
            "retryCount", retryCount
        ).send()
    }

    /**
     * To send error insight events.
     * @param data event data.
     * @param code code value.
     * @param reason exception or any specific reason.
     */
    fun sendErrorInsightEventWithCode(
        data: String?,
        code: Int,
        reason: String?
    ) {
        // code is attached as an Int under "Code" before the forced reason under "Reason".
        Insight().setEvent(data!!).setKeyValue("Code", code)
            .setKeyValue("Reason", reason!!).send()
    }

    /**
     * General single-pair helper: the key and value are used exactly as given, with the value
     * typed as Any, and the chain ends with send().
     */
    fun sendEventWithKeyValue(event: String, key: String, value: Any) {
        Insight().setEvent(event).setKeyValue(key, value).send()
    }

    /**
     * To send insight event with two key/value pairs.
     * @param event Event data eg : InvalidPatchFound.
     * @param key1 first parameter name eg : UserPatchId.
     * @param value1 first parameter value eg : 1478
     * @param key2 second parameter name.
     * @param value2 second parameter value.
     */
    fun sendEventWithTwoKeyValues(
        event: String,
        key1: String,
        value1: Any,
        key2: String,
        value2: Any,
    ) {
        // Pairs are added in argument order, key1 first. With the example above, the event
        // "InvalidPatchFound" carries "UserPatchId" with 1478, followed by key2 with value2.
        Insight().setEvent(event).setKeyValue(key1, value1)
            .setKeyValue(key2, value2).send()
    }

    /**
     * Three-pair form of sendEventWithTwoKeyValues; all arguments are non-null by type, pairs are
     * added in order 1, 2, 3, and the event goes out through send().
     */
    fun sendEventWithMultipleKeyValues(
        event: String,
        key1: String,
        value1: Any,
        key2: String,
        value2: Any,
        key3: String,
        value3: Any
    ) {
        Insight().setEvent(event).setKeyValue(key1, value1)
            .setKeyValue(key2, value2).setKeyValue(key3, value3).send()
    }

    /**
     * data is forced with !!, so passing null throws instead of sending an empty "data" entry.
     */
    fun sendEventWithData(event: String, data: String?) {
        Insight().setEvent(event).setKeyValue("data", data!!).send()
    }

    /**
     * Attaches the same "data" entry as sendEventWithData but finishes with sendOnDemandEvent().
     */
    fun sendEventWithDataOnDemand(event: String, data: String?) {
        Insight().setEvent(event).setKeyValue("data", data!!).sendOnDemandEvent()
    }

    /**
     * Attaches "patchId", a numeric "Code" and "Reason"; data, patchId and reason are forced, and
     * code needs no check.
     */
    fun sendEventOtaUpdateFailed(
        data: String?,
        patchId: String?,
        code: Int,
        reason: String?
    ) {
        Insight().setEvent(data!!).setKeyValue("patchId", patchId!!)
            .setKeyValue("Code", code)
            .setKeyValue("Reason", reason!!).send()
    }

    /**
     * The event is named by data and carries only the forced patchId.
     */
    fun sendEventWithOtaFwUpdateStarted(
        data: String?,
        patchId: String?,
    ) {
        Insight().setEvent(data!!)
            .setKeyValue("patchId", patchId!!).send()
    }

    /**
     * Same shape as sendEventOtaUpdateFailed without the code: a "patchId" entry, then a "Reason"
     * entry.
     */
    fun sendEventOtaUpdateCancel(
        data: String?,
        patchId: String?,
        reason: String?
    ) {
        Insight().setEvent(data!!).setKeyValue("patchId", patchId!!)
            .setKeyValue("Reason", reason!!).send()
    }

    /**
     * Event named by data with a single "patchId" entry; a null in either argument throws.
     */
    fun sendEventOtaUpdateCompleted(data: String?, patchId: String?) {
        Insight().setEvent(data!!).setKeyValue("patchId", patchId!!).send()
    }

    /**
     * The event name is fixed; deviceType goes under "DeviceType" and data under "data", and both
     * are forced.
     */
    fun sendDeviceAddedToCaseSuccessfullyEvent(deviceType: String?, data: String?) {
        Insight().setEvent("DeviceAddedToCaseSuccessfully").setKeyValue("DeviceType", deviceType!!).setKeyValue("data", data!!).send()
    }

    /**
     * Marked for static access from Java callers; the event carries only its name and is sent with
     * send().
     */
    @JvmStatic
    fun sendInsightEvent(data: String?) {
        Insight().setEvent(data!!).send()
    }

    /**
     * Fixed event name with "DeviceId", "DeviceType" and "data" entries, each forced with !! in
     * that order.
     */
    fun sendDevicePairingStatusEvent(deviceId: String?, deviceType: String?, extras: String?) {
        Insight().setEvent("UpdatingDevicePairingStatus").setKeyValue("DeviceId", deviceId!!)
            .setKeyValue("DeviceType", deviceType!!).setKeyValue("data", extras!!).send()
    }

    /**
     * deviceAddress and deviceName are forced, but rssi and extras go through toString(), which
     * Kotlin allows on null. A null rssi is therefore sent as the text "null" instead of throwing,
     * and an rssi of -60 becomes "-60". Ends with sendOnDemandEvent().
     */
    fun sendVV330CommandInfo(event: String, deviceAddress: String?, deviceName: String?, rssi: Int?, extras: Any?) {
        Insight().setEvent(event).setKeyValue("DeviceAddress", deviceAddress!!)
            .setKeyValue("DeviceName", deviceName!!).setKeyValue("Rssi", rssi.toString()).setKeyValue("Extras", extras.toString())
            .sendOnDemandEvent()
    }

    /**
     * caseId is stored under "caseNumber" and is checked first, so a null caseId throws before
     * either stage is read.
     */
    fun sendCaseStageChangeEvent(previousStage: String?, currentStage: String?, caseId: String?) {
        Insight().setEvent("CaseStageChanged").setKeyValue("caseNumber", caseId!!)
            .setKeyValue("previousStage", previousStage!!)
            .setKeyValue("currentStage", currentStage!!).send()
    }

    /**
     * Attaches the two stages, then "DeviceId", then the deviceType value under the key
     * "DeviceName"; all four are forced.
     */
    fun sendDeviceStageChangeEvent(
        previousStage: String?,
        currentStage: String?,
        deviceId: String?,
        deviceType: String?
    ) {
        Insight().setEvent("DeviceStageChanged")
            .setKeyValue("previousStage", previousStage!!)
            .setKeyValue("currentStage", currentStage!!).setKeyValue("DeviceId", deviceId!!)
            .setKeyValue("DeviceName", deviceType!!).send()
    }

    /**
     * Fixed event name "DeviceStageApiSuccess" with only "DeviceType" and "data"; there is no
     * stage entry.
     */
    fun sendCaseDevicesApiSuccessEvent(deviceType: String?, data: String?) {
        Insight().setEvent("DeviceStageApiSuccess")
            .setKeyValue("DeviceType", deviceType!!).setKeyValue("data", data!!).send()
    }

    /**
     * stage is non-null by type and needs no check; deviceType and extras are forced.
     */
    fun sendDeviceStageApiCallEvent(deviceType: String?, stage: String, extras: String?) {
        Insight().setEvent("DeviceStageApiCall")
            .setKeyValue("DeviceType", deviceType!!).setKeyValue("stage", stage)
            .setKeyValue("data", extras!!).send()
    }

    /**
     * Adds a "stage" entry to the "DeviceStageApiSuccess" event, unlike
     * sendCaseDevicesApiSuccessEvent.
     */
    fun sendDeviceStageApiSuccessEvent(deviceType: String?, stage: String, extras: String?) {
        Insight().setEvent("DeviceStageApiSuccess")
            .setKeyValue("DeviceType", deviceType!!).setKeyValue("stage", stage)
            .setKeyValue("data", extras!!).send()
    }

    /**
     * Produces the same event name and the same three keys as sendDeviceStageApiSuccessEvent.
     */
    fun sendStartMonitoringApiSuccessEvent(deviceType: String?, stage: String, extras: String?) {
        Insight().setEvent("DeviceStageApiSuccess")
            .setKeyValue("DeviceType", deviceType!!)
            .setKeyValue("stage", stage)
            .setKeyValue("data", extras!!).send()
    }

    /**
     * All three parameters are non-null by type; message is attached under "Reason".
     */
    fun sendDeviceStageApiFailedEvent(deviceType: String, stage: String, message: String) {
        Insight().setEvent("DeviceStageApiFailed")
            .setKeyValue("DeviceType", deviceType).setKeyValue("stage", stage)
            .setKeyValue("Reason", message).send()
    }

    /**
     * Both patch ids are forced; patchStatus is attached as the Int it arrives as.
     */
    fun sendDeviceConnected(
        broadcastPatchId: String?,
        userPatchId: String?,
        patchStatus: Int
    ) {
        Insight().setEvent("DeviceConnected")
            .setKeyValue("BroadcastPatchId", broadcastPatchId!!)
            .setKeyValue("UserPatchId", userPatchId!!).setKeyValue("patchStatus", patchStatus)
            .send()
    }

    /**
     * To send the patch configuration event.
     * @param patchLife patch life.
     * @param data configuration data.
     * @param patchName device ID.
     * @param patchId Patch ID.
     */
    fun sendConfigureEvent(patchLife: Int, data: String?, patchName: String?, patchId: String?) {
        // patchName is stored under "DeviceId" and patchLife under "PatchLife" as an Int; data and
        // patchId are forced.
        Insight().setEvent("ConfigurePatch").setKeyValue("data", data!!)
            .setKeyValue("DeviceId", patchName!!).setKeyValue("PatchLife", patchLife)
            .setKeyValue("patchId", patchId!!).send()
    }

    /**
     * One-entry "data" event sent with sendOnDemandEvent(), like the other queue and processing
     * helpers below.
     */
    fun sendEnqueueDataEvent(data: String?) {
        Insight().setEvent("EnqueueData").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Forced data under "data"; sent on demand.
     */
    fun sendProcessData(data: String?) {
        Insight().setEvent("ProcessData").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * data is an Int here, so the sequence number is attached as a number, not as text.
     */
    fun sendSaveSequenceNumber(data: Int) {
        Insight().setEvent("SaveSequenceNumber").setKeyValue("data", data)
            .sendOnDemandEvent()
    }

    /**
     * Forced data attached under "data" and sent on demand.
     */
    fun sendTotalDiscoveryDataEvent(data: String?) {
        Insight().setEvent("ToDiscoveryDataEvent").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Null data throws before sendOnDemandEvent() is reached.
     */
    fun sendFinalDataToGrpc(data: String?) {
        Insight().setEvent("SendFinalDataToGrpc").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Same one-entry "data" shape, sent on demand.
     */
    fun sendGrpcResponseReceivedEvent(data: String?) {
        Insight().setEvent("GrpcResponseReceived").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Stored under the event name "OnStatusResponse"; data is forced.
     */
    fun sendPatchStatusEvent(data: String?) {
        Insight().setEvent("OnStatusResponse").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Forced data under "data", sent on demand.
     */
    fun sendConnectedLanIpDetailsEvent(data: String?) {
        Insight().setEvent("ConnectedLanIpDetails").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Forced data under "data", sent on demand.
     */
    fun sendBulkDataEvent(data: String?) {
        Insight().setEvent("SendBulkData").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * data is non-null by type, so no !! is needed here.
     */
    fun sendConsumeDataEvent(data: String) {
        Insight().setEvent("ConsumeData").setKeyValue("data", data)
            .sendOnDemandEvent()
    }

    /**
     * Only a "Reason" entry is attached; reason is forced.
     */
    fun sendFailedToConsumeDataEvent(reason: String?) {
        Insight().setEvent("FailedToConsumeData").setKeyValue("Reason", reason!!)
            .sendOnDemandEvent()
    }

    /**
     * Forced data under "data", sent on demand.
     */
    fun sendOnDataEvent(data: String?) {
        Insight().setEvent("OnData").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Forced data under "data", sent on demand.
     */
    fun sendIngestDataEvent(data: String?) {
        Insight().setEvent("IngestData").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    /**
     * Forced data under "data", sent on demand.
     */
    fun sendSelectPatchEvent(data: String?) {
        Insight().setEvent("SelectPatch").setKeyValue("data", data!!)
            .sendOnDemandEvent()
    }

    fun sendPatchRedirectCommandEvent(
        patchIp: String?,
        destinationIp: String?,
        localIp: String?
    ) {
        // Three forced IP strings in the order patchIp, destinationIp, localIp; sent with send().
        Insight().setEvent("RedirectPatch").setKeyValue("patchIp", patchIp!!)
            .setKeyValue("destinationIp", destinationIp!!).setKeyValue("localIp", localIp!!).send()
    }

    fun sendSubnetDetailsEvent(
        patchIp: String?,
        subnet: String?,
        localIp: String?,
        isSiteLocalAddress: Boolean
    ) {
        // isSiteLocalAddress is attached as a Boolean after the three forced strings; sent on
        // demand.
        Insight().setEvent("SubnetDetails").setKeyValue("patchIp", patchIp!!).setKeyValue("subnet", subnet!!)
            .setKeyValue("localIp", localIp!!).setKeyValue("isSiteLocalAddress", isSiteLocalAddress).sendOnDemandEvent()
    }

    fun sendIpDetailsEvent(
        patchIp: String?,
        destinationIp: String?,
        localIp: String?
    ) {
        // Same three IP keys as sendPatchRedirectCommandEvent, but the event is named "IpDetails"
        // and sent on demand.
        Insight().setEvent("IpDetails").setKeyValue(
            "patchIp", patchIp!!
        ).setKeyValue("destinationIp", destinationIp!!).setKeyValue("localIp", localIp!!)
            .sendOnDemandEvent()
    }

    fun sendInvalidPatchEvent(userPatchId: String?, broadcastPatchId: String?) {
        // Both ids are forced; UserPatchId is attached before BroadcastPatchId.
        Insight().setEvent("InvalidPatchFound").setKeyValue("UserPatchId", userPatchId!!)
            .setKeyValue("BroadcastPatchId", broadcastPatchId!!).sendOnDemandEvent()
    }

    fun sendInvalidPatchFoundEvent(broadcastPatchId: String?, userPatchId: String?, context: String?) {
        // Uses the same event name as sendInvalidPatchEvent but attaches BroadcastPatchId first
        // and adds a forced "context" entry.
        Insight().setEvent("InvalidPatchFound").setKeyValue("BroadcastPatchId", broadcastPatchId!!)
            .setKeyValue("UserPatchId", userPatchId!!).setKeyValue("context", context!!)
            .sendOnDemandEvent()
    }

    fun sendTriggerServiceKilledStatus() {
        // Name-only event with no parameters, so it cannot throw on null input.
        Insight().setEvent("ServiceDestroyed").send()
    }

    fun sendHotspotMonitorStatusEvent() {
        // Name-only event sent on demand.
        Insight().setEvent("HotspotStatusMonitorStarted").sendOnDemandEvent()
    }

    fun sendInitiateMissingPacketsReqEvent(waitTimeInMillis: Long, data: Int) {
        // waitTimeInMillis is attached as a Long and data as an Int.
        Insight().setEvent("InitiateMissingPacketsRequest").setKeyValue("waitTimeInMillis", waitTimeInMillis).setKeyValue("data", data)
            .sendOnDemandEvent()
    }

    fun sendMissingPacketsRequestPatchEvent(
        data: String?,
        requestId: String?,
        rangeFrom: Int,
        rangeTo: Int,
        type: String?
    ) {
        // The event name comes from data; rangeFrom and rangeTo are attached as Ints, and
        // requestId and type are forced.
        Insight().setEvent(data!!).setKeyValue("requestId", requestId!!)
            .setKeyValue("rangeFrom", rangeFrom).setKeyValue("rangeTo", rangeTo)
            .setKeyValue("type", type!!).sendOnDemandEvent()
    }

    fun sendStartMissingPacketsMonitor(waitTimeInMillis: Long, data: Double) {
        // data is a Double here, unlike the Int used by sendInitiateMissingPacketsReqEvent.
        Insight().setEvent("StartMissingPacketsMonitor").setKeyValue("waitTimeInMillis", waitTimeInMillis).setKeyValue("data", data)
            .sendOnDemandEvent()
    }

    fun sendNotAbleToStartMissingPacketsMonitor(waitTimeInMillis: Long, data: Double, reason: String?) {
        // Adds a forced "Reason" after the wait time and the Double data.
        Insight().setEvent("NotAbleToStartMissingPacketsMonitor")
            .setKeyValue("waitTimeInMillis", waitTimeInMillis)
            .setKeyValue("data", data).setKeyValue("Reason", reason!!).sendOnDemandEvent()
    }

    fun sendMissingPacketsMonitorStatusEvent(data: Boolean) {
        // A Boolean flag attached under "data" and sent on demand.
        Insight().setEvent("MissingPacketsMonitorStatus").setKeyValue("data", data)
            .sendOnDemandEvent()
    }

    fun sendRequestedForMissingPacketsEvent(
        data: String?,
        state: ConnectivityState
    ) {
        // The channel state is attached by its enum name, for example "READY", rather than by its
        // ordinal.
        Insight().setEvent("RequestedForMissingPackets").setKeyValue("data", data!!)
            .setKeyValue("channelState", state.name).sendOnDemandEvent()
    }

    fun sendNotAbleToRequestForMissingPcksOnDemand(reason: String?, data: String?) {
        // data is forced before reason, so when both are null the throw comes from data.
        Insight().setEvent("NotAbleToRequestForMissingPackets").setKeyValue(
            "data",
            data!!
        ).setKeyValue("Reason", reason!!).sendOnDemandEvent()
    }

    fun sendMissingPacketsCompletionCallbackEvent(waitTimeInMillis: Long, data: Int) {
        // Long wait time and Int data, sent on demand.
        Insight().setEvent("MissingPacketsCompletionCallback").setKeyValue("waitTimeInMillis", waitTimeInMillis).setKeyValue("data", data)
            .sendOnDemandEvent()
    }

    fun sendIgnoringSavingSequenceNumber(data: Int, reason: String?) {
        // The Int data is attached before the forced "Reason" entry.
        Insight().setEvent("IgnoreSavingSequenceNumber").setKeyValue("data", data).setKeyValue("Reason", reason!!)
            .sendOnDemandEvent()
    }

    fun sendSuccessAlertsEvents(data: String?) {
        // The status text goes under the key "status", not "data"; sent with send().
        Insight().setEvent("SendingStatusStartAlert").setKeyValue("status", data!!)
            .send()
    }

    fun sendFailureAlertsEvents(data: String?, reason: String?) {
        // Forced status and reason, sent with send().
        Insight().setEvent("SendingStatusFailedAlert")
            .setKeyValue("status", data!!).setKeyValue("Reason", reason!!).send()
    }

    fun sendLastSequenceEvent(data: String?, context: String?, patchId: String?) {
        // Attaches "data", then "patchId", then "context", each forced.
        Insight().setEvent("UpdateLastSequenceNumber")
            .setKeyValue("data", data!!)
            .setKeyValue("patchId", patchId!!).setKeyValue("context", context!!).send()
    }

    fun sendLastSequenceFailedEvent(data: String?, patchId: String?) {
        // The data argument is stored under "Reason"; patchId is forced.
        Insight().setEvent("FailedToUpdateLastSequenceNumber")
            .setKeyValue("Reason", data!!)
            .setKeyValue("patchId", patchId!!).send()
    }

    fun sendLastSequenceSuccessEvent(data: String?, context: String?, patchId: String?) {
        // Same three values as sendLastSequenceEvent, with "context" added before "patchId".
        Insight().setEvent("LastSequenceNumberUpdatedSuccessfully")
            .setKeyValue("data", data!!)
            .setKeyValue("context", context!!).setKeyValue("patchId", patchId!!).send()
    }

    fun sendLiveStreamingUpdateTime(data: String?, context: String?) {
        // Forced data and context, sent with send().
        Insight().setEvent("LiveStreamingStartTimeUpdate")
            .setKeyValue("data", data!!)
            .setKeyValue("context", context!!).send()
    }

    fun sendSymptomCheckerWorkStatus(data: String?, message: String?, type: String?) {
        // data names the event, while message goes under the "data" key and type under "type".
        Insight().setEvent(data!!)
            .setKeyValue("data", message!!).setKeyValue("type", type!!).sendOnDemandEvent()
    }

    fun sendTurnOffHotspotInitiatedEvent() {
        // Name-only event sent with send().
        Insight().setEvent("TurnOffHotspotInitiated").send()
    }

    fun sendSelectedDeviceInfo(event: String, deviceType: String?, deviceSerialNumber: String?) {
        // deviceType is stored under "DeviceId" and deviceSerialNumber under "DeviceName"; both
        // are forced.
        Insight().setEvent(event)
            .setKeyValue("DeviceId", deviceType!!)
            .setKeyValue("DeviceName", deviceSerialNumber!!).send()
    }

    fun sendBluetoothDeviceConnectionChangedEvent(newState: Int, status: Int) {
        // Both raw Ints are attached as they are, with no mapping to names.
        Insight().setEvent("BluetoothDeviceConnectionChanged")
            .setKeyValue("newState", newState)
            .setKeyValue("status", status).send()
    }

    fun sendOxiMeterScanningStarted(isBluetoothAvailable: Boolean) {
        // Boolean availability flag, sent with send().
        Insight().setEvent("OxiMeterScanningStarted")
            .setKeyValue("isBluetoothAvailable", isBluetoothAvailable).send()
    }

    fun sendBpScanningStarted(isBluetoothAvailable: Boolean) {
        // Boolean availability flag, sent with send().
        Insight().setEvent("BpScanningStarted")
            .setKeyValue("isBluetoothAvailable", isBluetoothAvailable)
            .send()
    }

    fun sendBpPairScreenLaunched(isBluetoothAvailable: Boolean) {
        // Boolean availability flag under the event "LandedOnBpPairingScreen".
        Insight().setEvent("LandedOnBpPairingScreen")
            .setKeyValue("isBluetoothAvailable", isBluetoothAvailable)
            .send()
    }

    fun sendPatchStatusChangedEvent(previousPatchStatus: Int, currentPatchStatus: Int) {
        // Previous and current status Ints are attached in that order and sent on demand.
        Insight().setEvent("PatchStatusChanged")
            .setKeyValue("previousPatchStatus", previousPatchStatus)
            .setKeyValue("currentPatchStatus", currentPatchStatus).sendOnDemandEvent()
    }

    fun sendAppSetupStatus(
        status: String?
    ) {
        // status is forced and stored under "AppStatus".
        Insight().setEvent("AppSetupStatus")
            .setKeyValue("AppStatus", status!!).sendOnDemandEvent()
    }

    fun sendTemperatureFoundEvent(deviceType: String?, deviceId: String?) {
        // Fixed event name with forced "DeviceType" and "DeviceId".
        Insight().setEvent("VV200DeviceFound")
            .setKeyValue("DeviceType", deviceType!!)
            .setKeyValue("DeviceId", deviceId!!).send()
    }


    fun sendBatteryInfo(
        phoneBattery: Int?,
        patchBattery: Int?,
        oximeterBattery: Int?
    ) {
        // All three battery values are forced, so one unknown level (null) prevents the whole
        // event from being sent.
        Insight().setEvent("SendingBatteryStatus")
            .setKeyValue("PhoneBatteryStatus", phoneBattery!!)
            .setKeyValue("PatchBatteryStatus", patchBattery!!)
            .setKeyValue("OximeterBatteryStatus", oximeterBattery!!)
            .sendOnDemandEvent()
    }

    fun sendDataIngestionTriggerTypeEvent(data: String?, triggerType: String?) {
        // The event is named by data and carries a forced "triggerType".
        Insight().setEvent(data!!).setKeyValue("triggerType", triggerType!!)
            .send()
    }

    fun sendCaseStatusEvent() {
        // Takes no arguments and builds a snapshot of shared state at call time. Values are read
        // one by one, in chain order, from CaseUtils, DeviceUtils, GrpcUtils and DataBaseUtils.
        // Bluetooth state is reduced to "On" or "Off". None of these reads uses !!, so whatever
        // each helper returns is passed straight to setKeyValue.
        Insight().setEvent("CaseStatusEvent")
            .setKeyValue("caseNumber", CaseUtils.getActiveCaseNumber())
            .setKeyValue("activeCaseId", CaseUtils.getActiveCaseId())
            .setKeyValue(
                "patchId",
                DeviceUtils.currentPatchId
            )
            .setKeyValue(
                "patchSerialNumber",
                DeviceUtils.macAddressOfCurrentPatch
            )
            .setKeyValue("caseStage", CaseUtils.getActiveCaseStage())
            .setKeyValue("deviceStage", DeviceUtils.currentDeviceStage)
            .setKeyValue(
                "bluetoothConnectionStatus",
                if (BluetoothUtils.isBluetoothEnabled()) "On" else "Off"
            )
            .setKeyValue("patchConnectionStatus", DeviceUtils.patchConnectionStatus)
            .setKeyValue(
                "patchBatteryPercentage",
                DeviceUtils.patchPatchBatteryPercentage
            )
            .setKeyValue(
                "numberOfDevicesInCase",
                DeviceUtils.numberOfDevicesForCase
            )
            .setKeyValue("caseDeviceId", DeviceUtils.currentDeviceId)
            .setKeyValue(
                "dataLastIngestedTime",
                GrpcUtils.INSTANCE.getLastPacketSentTime()
            )
            .setKeyValue(
                "grpcConnectionStatus",
                GrpcUtils.INSTANCE.isGrpcConnected()
            )
            .setKeyValue(
                "lastSentPacketsSize",
                GrpcUtils.INSTANCE.getLastSentPacketSize()
            )
            .setKeyValue("totalPacketsInDb", DataBaseUtils.getDataBaseSize())
            .setKeyValue(
                "patchLiveLeadStatus",
                DeviceUtils.patchLeadStatus
            )
            .setKeyValue(
                "computedLeadStatus",
                DeviceUtils.computedLeadStatus
            )
            .setKeyValue(
                "lastFlashDataReceivedTime",
                DeviceUtils.lastFlashDataReceivedTime
            )
            .setKeyValue(
                "lastLiveDataReceivedTime",
                DeviceUtils.lastLiveDataReceivedTime
            )
            .setKeyValue(
                "lastDataIngestedTime",
                DeviceUtils.lastIngestedAt
            )
            .setKeyValue(
                "lastDataSchedularRefreshTime",
                DeviceUtils.lastDataSchedularRefreshTime
            ).setKeyValue(
                "lastAnyDataReceivedTime",
                DeviceUtils.lastAnyDataReceivedTime
            ).apply {
                // The vitals step sits in apply, so setKeyValue is called on the same object that
                // send() later uses, and each returned value is discarded. Because of the try, any
                // failure here still lets send() run with the keys added so far.
                try {
                    val masterData = VigoUtilBase.getBasicPhoneVitals()
                    val gson = Gson()
                    // TextUtils.isEmpty is true for both null and "", so missing vitals skip
                    // parsing and the event is sent without them.
                    if (!TextUtils.isEmpty(masterData)) {
                        // The string is first parsed by JSONObject, which throws if it is not a
                        // JSON object, then re-serialised and read by Gson into a Map. Gson turns
                        // JSON numbers into Doubles, so {"battery":80} yields the key "battery"
                        // with the value "80.0".
                        val map = gson.fromJson(masterData?.let { JSONObject(it) }.toString(), Map::class.java)
                        map.keys.forEach {
                            // Each key is cast to String and each value is stringified. A JSON
                            // null value would make map[it]!! throw, and that throw is caught
                            // below after the earlier keys have been added.
                            this.setKeyValue(it as String, map[it]!!.toString())
                        }
                    }
                } catch (e: Exception) {
                    // The error is logged three ways (Timber, the stack trace and
                    // AppLogUtilities); localizedMessage may be null, and toString() then yields
                    // "null".
                    Timber.e(e)
                    val message = e.localizedMessage.toString()
                    e.printStackTrace()
                    AppLogUtilities.logE("EventsUtils sendCaseStatusEvent $message and ${Unit}")
                }
            }.send()
    }


    fun sendDiscoveryDataEvent(
        data: String?,
        patchCapabilities: String?,
        patchConfigureInformation: String?,
        destinationIp: String?,
        patchStatus: Int
    ) {
        // The raw patch info, capability and configuration strings and the destination IP are
        // forced, and patchStatus is attached as an Int. The event is sent on demand.
        Insight().setEvent("DiscoveryEvent")
            .setKeyValue("patchInfo", data!!)
            .setKeyValue("patchCapability", patchCapabilities!!)
            .setKeyValue("patchConfigureInfo", patchConfigureInformation!!)
            .setKeyValue("patchIp", destinationIp!!)
            .setKeyValue("patchStatus", patchStatus)
            .sendOnDemandEvent()
    }

}
