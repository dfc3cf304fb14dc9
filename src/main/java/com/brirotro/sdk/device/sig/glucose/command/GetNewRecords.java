/*
 * Requests records starting just after the highest sequence number stored for this device, so
 * repeated runs continue from where the previous completion left off.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.racp.RacpRequest;

import java.util.UUID;

public class GetNewRecords extends BaseGlucoseRecordsCommand {
    private static final String TAG = "GetAllRecords";

    public GetNewRecords(Device device,
                         UUID service,
                         UUID character,
                         Callback callback) {
        super(device, service, character, callback);
    }

    @Override
    public byte[] getRequestData() {
        // When nothing is stored, -1 gives a start of 0; with 41 stored, the request starts at 42.
        int sequenceNumber = getLatestSequenceNumber(device);
        return RacpRequest.fromSequenceNumber(sequenceNumber + 1).build();
    }
}
