/*
 * Receives decoded device callbacks from the master's data handler and forwards each one to the
 * master's dataListener and statusListener when they are set. Before forwarding, it updates master
 * state: battery reports, the flashFull flag with a FlashClear cloud event, the lead flag with a
 * delayed lead-off check, and lastReceiveTime. SampleData payloads also go to sampleListener. The
 * lead-off check is a single LeadOffTask posted on the master's handler, and scheduling removes
 * any pending copy first, so at most one check is ever queued.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.cloudevent.CloudEventStore;
import com.brirotro.sdk.report.EventReporter;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.utils.MapUtils;

import java.util.Map;

public class DataReceiver implements DataReceiveListener {

    public Runnable leadOffTask;
    public final EcgDeviceMaster master;


    public DataReceiver(final EcgDeviceMaster master) {
        this.master = master;
        this.leadOffTask = new LeadOffTask(this);

    }

    public final void scheduleLeadOffCheck(long time) {
        // Removing the pending check first means a new lead-off report restarts the wait instead
        // of queueing a second check.
        master.handler.removeCallbacks(leadOffTask);
        master.handler.postDelayed(leadOffTask, time);
    }

    @Override
    public void onBatteryChange(Device device, Map<String, Object> data) {
        // Battery data is read from the "data" entry; when that yields null, only the listeners
        // are notified and the master's battery state is left alone.
        BatteryInfo bat = MapUtils.parserMapValue(data, "data", BatteryInfo.class, null);
        if (null != bat) {
            master.reportBattery(bat);
        }
        if (master.dataListener != null) {
            master.dataListener.onBatteryChange(device, data);
        }
        if (master.statusListener != null) {
            master.statusListener.onBatteryChange(device, data);
        }
    }
    @Override
    public void onDeviceInfoUpdate(Device device, Map<String, Object> data) {
        if (master.dataListener != null) {
            master.dataListener.onDeviceInfoUpdate(device, data);
        }
        if (master.statusListener != null) {
            master.statusListener.onDeviceInfoUpdate(device, data);
        }
    }

    @Override
    public void onFlashStatusChange(Device device, int status) {
        // Example: status 35 sets flashFull, a later 12 leaves it set, and the next 0 records one
        // FlashClear event and clears the flag; a status of exactly 30 does not set it.
        if (status > 30)
            master.flashFull = true;

        if (status == 0 && master.flashFull) {
            master.flashFull = false;
            CloudEvent event = new CloudEvent()
                    .setSubtype("FlashClear")
                    .setType("sensorEvent")
                    .setSensorId(this.master.device.getName())
                    .setManual(1)
                    .setSubjectId((String) VitalClient.getInstance().getBuilder().getExtra("subjectId"))
                    .setRecordTime(System.currentTimeMillis());
            DatabaseManager.postCloudEventSave(event);
            CloudEventStore.save(this.master.device.getName(), event);
        }

        if (master.dataListener != null) {
            master.dataListener.onFlashStatusChange(device, status);
        }
        if (master.statusListener != null) {
            master.statusListener.onFlashStatusChange(device, status);
        }
    }

    @Override
    public void onFlashUploadFinish(Device device) {
        if (master.dataListener != null) {
            master.dataListener.onFlashUploadFinish(device);
        }
        if (master.statusListener != null) {
            master.statusListener.onFlashUploadFinish(device);
        }
    }

    @Override
    public void onLeadStatusChange(Device device, boolean isLeadOn) {
        master.putInfo("patchLeadStatus", isLeadOn);

        EventReporter.report(master.device, "leadStatus", isLeadOn);

        // Lead-off arms a check 100000 ms (100 s) out; lead-on cancels any pending check and also
        // sends an ack with count 0 through sendDataAck.
        if (isLeadOn)
            master.handler.removeCallbacks(leadOffTask);
        else
            scheduleLeadOffCheck(100000L);

        if (isLeadOn) {
            master.sendDataAck(0);
        }
        if (master.dataListener != null) {
            master.dataListener.onLeadStatusChange(device, isLeadOn);
        }
        if (master.statusListener != null) {
            master.statusListener.onLeadStatusChange(device, isLeadOn);
        }
    }

    @Override
    public void onReceiveData(Device device, Map<String, Object> data) {
        // Stamped before any listener runs; LeadOffTask compares it with the current time to
        // decide whether data really stopped for 100 s.
        master.lastReceiveTime = System.currentTimeMillis();
        if (master.dataListener != null) {
            master.dataListener.onReceiveData(device, data);
        }

        if (master.sampleListener != null) {
            // Only SampleData payloads reach sampleListener, passed along with whether they came
            // from flash.
            if (data.get("data") instanceof SampleData) {
                SampleData sampleData = (SampleData) data.get("data");
                master.sampleListener.onReceiveSampleData(device, sampleData.isFlash(), sampleData);
            }
        }
    }
}
