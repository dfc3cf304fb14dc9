package com.brirotro.sdk.racp;

import no.nordicsemi.android.ble.common.data.RecordAccessControlPointData;
import no.nordicsemi.android.ble.data.Data;

/**
 * A Record Access Control Point request of the Bluetooth SIG glucose profile; the bytes come from
 * Nordic's RecordAccessControlPointData (op code, operator, filter).
 */
public class RacpRequest {

    /**
     * Fixed at creation: every factory builds the request once and build() only reads it.
     */
    private final Data data;

    private RacpRequest(Data data) {
        this.data = data;
    }

    public static RacpRequest allRecords() {
        return new RacpRequest(RecordAccessControlPointData.reportAllStoredRecords());
    }

    public static RacpRequest firstRecord() {
        return new RacpRequest(RecordAccessControlPointData.reportFirstStoredRecord());
    }

    public static RacpRequest lastRecord() {
        return new RacpRequest(RecordAccessControlPointData.reportLastStoredRecord());
    }

    public static RacpRequest deleteAll() {
        // Erases the device's stored records rather than reporting them.
        return new RacpRequest(RecordAccessControlPointData.deleteAllStoredRecords());
    }

    /** Records whose sequence number is at least the one given. */
    public static RacpRequest fromSequenceNumber(int sequenceNumber) {
        // The bound is inclusive: 10 asks for record 10 and all after it.
        return new RacpRequest(RecordAccessControlPointData.reportStoredRecordsGreaterThenOrEqualTo(sequenceNumber));
    }

    public byte[] build() {
        return data.getValue();
    }
}
