/*
 * Runs the shared glucose record command with the bytes from RacpRequest.deleteAll() as its
 * request; the base class still parses and reports any records that arrive.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.racp.RacpRequest;

import java.util.UUID;

public class DeleteAllRecords extends BaseGlucoseRecordsCommand {
    private static final String TAG = "GetAllRecords";

    public DeleteAllRecords(Device device,
                            UUID service,
                            UUID character,
                            Callback callback) {
        super(device, service, character, callback);
    }

    @Override
    public byte[] getRequestData() {
        return RacpRequest.deleteAll().build();
    }
}
