/*
 * Runs the delayed lead-off check for a DataReceiver. While the device's patchLeadStatus is still
 * false, it either records a LeadOff cloud event, once 100 s have passed with no data, or posts
 * itself again for the time left.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.cloudevent.CloudEventStore;
import com.brirotro.sdk.repository.local.database.DatabaseManager;

public class LeadOffTask implements Runnable {

    public final DataReceiver receiver;

    public LeadOffTask(final DataReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (!(Boolean) receiver.master.device.getExtraInfo("patchLeadStatus")) {
            long cur = System.currentTimeMillis();
            // Example: lastReceiveTime 1,000,000 and now 1,060,000 give 1,100,000, which is later
            // than now, so the check is posted again after 40,000 ms.
            if (receiver.master.lastReceiveTime + 100000L <= cur) {
                CloudEvent event = new CloudEvent()
                        .setSubtype("LeadOff")
                        .setType("sensorEvent")
                        .setSensorId(receiver.master.device.getName())
                        .setSubjectId((String) VitalClient.getInstance().getBuilder().getExtra("subjectId"))
                        .setRecordTime(System.currentTimeMillis())
                        .setManual(1);
                DatabaseManager.postCloudEventSave(event);
                CloudEventStore.save(receiver.master.device.getName(), event);
            } else {
                receiver.scheduleLeadOffCheck(receiver.master.lastReceiveTime + 100000L - cur);
            }
        }
    }
}
