/*
 * Runs the shared glucose record command with RacpRequest.lastRecord() as the request; records are
 * parsed and reported by the base class.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.racp.RacpRequest;

import java.util.UUID;

public class GetLastRecords extends BaseGlucoseRecordsCommand {
    private static final String TAG = "GetAllRecords";

    public GetLastRecords(Device device,
                          UUID service,
                          UUID character,
                          Callback callback) {
        super(device, service, character, callback);
    }

    @Override
    public byte[] getRequestData() {
        return RacpRequest.lastRecord().build();
    }
}
