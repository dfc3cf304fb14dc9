/*
 * Base for commands that write a Record Access Control Point request and interpret the RACP
 * indication that answers it. A subclass supplies the request bytes, and execute writes them to
 * the given service and characteristic. The write callback only signals start or failure; the
 * outcome is decoded in onRACPDataReceived. The instance registers with the event bus when
 * constructed, and onComplete, onCancel and onError each unregister it. The base onComplete posts
 * nothing to the callback, and onNumberOfRecordsReceived is empty.
 */
package com.brirotro.sdk.device.sig.racp;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.blemanager.BleConnectionManager;
import com.brirotro.sdk.model.Device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;
import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

public abstract class AbsBleSigCommand  {
    /**
     * Result values carried in the last byte of a response-code indication. Codes not singled out
     * in onRACPDataReceived end up in the generic failure branch.
     */
    public static final int RACP_RESPONSE_SUCCESS = 0x01;
    public static final int RACP_EEROR_INVALID_OPERATOR = 0x03;
    public static final int RACP_ERROR_ABORT_UNSUCCESSFUL = 0x07;
    public static final int RACP_ERROR_NO_RECORDS_FOUND = 0x06;
    public static final int RACP_ERROR_INVALID_OPERAND = 0x05;
    public static final int RACP_ERROR_OPERAND_NOT_SUPPORTED = 0x09;
    public static final int RACP_ERROR_OPERATOR_NOT_SUPPORTED = 0x04;
    public static final int RACP_ERROR_OP_CODE_NOT_SUPPORTED = 0x02;
    public static final int RACP_ERROR_PROCEDURE_NOT_COMPLETED = 0x08;
    public static final int OPERATOR_NULL = 0x00;
    /**
     * Request op codes, sent as the first byte of a request. 5 and 6 are the op codes of the two
     * indication kinds accepted in reply.
     */
    public static final int RACP_OP_CODE_REPORT_STORED_RECORDS = 1;
    public static final int RACP_OP_CODE_DELETE_STORED_RECORDS = 2;
    public static final int RACP_OP_CODE_ABORT_OPERATION = 3;
    public static final int RACP_OP_CODE_REPORT_NUMBER_OF_RECORDS = 4;
    public static final int OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 5;
    public static final int OP_CODE_RESPONSE_CODE = 6;

    public UUID service;
    public UUID characteristic;
    public Device device;
    public RealCommand.CallbackPoster poster;

    /**
     * Registers with the event bus here, so the command stays registered until one of onComplete,
     * onCancel or onError runs.
     */
    public AbsBleSigCommand(Device device, UUID service, UUID characteristic, Callback callback) {
        Objects.requireNonNull(device);
        Objects.requireNonNull(callback);
        this.device = device;
        this.service = service;
        this.characteristic = characteristic;
        poster = new RealCommand.CallbackPoster();
        poster.registerCallback(callback);
        EventBusHelper.getDefault().register(this);
    }

    /**
     * Bytes written to the characteristic; execute calls this once per run.
     */
    public abstract byte[] getRequestData();

    public void execute() {
        BleConnectionManager.getInstance().writeCharacter(
                device.getId(), service, characteristic, getRequestData(),
                new CharacterWrite.CharacterWriteListener() {
                    @Override
                    public void onStart() {
                        poster.onStart();
                    }

                    @Override
                    public void onComplete(BluetoothGattCharacteristic c, int status, byte[] data) {
                        // the result arrives as an RACP indication
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Routes write failures through onError, so the event bus registration is
                        // dropped as well as the error being posted.
                        AbsBleSigCommand.this.onError(errorCode, errorMsg);
                    }
                }, true);
    }

    public void onCancel() {
        EventBusHelper.getDefault().unregister(this);
        poster.onCancel();
    }

    /**
     * Ends a successful run by unregistering only. No result reaches the callback from this base
     * version.
     */
    public void onComplete() {
        EventBusHelper.getDefault().unregister(this);
    }

    public void onError(int errorCode, String errorMsg) {
        EventBusHelper.getDefault().unregister(this);
        poster.onError(errorCode, errorMsg);
    }

    public void onRACPDataReceived(Data data) {
        // Every accepted indication has at least an op code, an operator and one value byte.
        if (data.size() < 3) {
            onError(3110, "data length < 3, data = " + data);
            return;
        }

        @RACPOpCode int opCode = data.getIntValue(Data.FORMAT_UINT8, 0);
        if (opCode != OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE && opCode != OP_CODE_RESPONSE_CODE) {
            onError(3110, "invalid response code, data = " + data);
            return;
        }

        int operator = data.getIntValue(Data.FORMAT_UINT8, 1);
        // Replies must carry the null operator in byte 1, whichever of the two op codes they use.
        if (operator != OPERATOR_NULL) {
            onError(3110, "OPERATOR_NULL, data = " + data);
            return;
        }

        switch (opCode) {
            case OP_CODE_RESPONSE_CODE:
                // A response-code indication is exactly op code, operator, echoed request op code
                // and result. For example, 06 00 01 01 means request 1 (report stored records)
                // succeeded, so onComplete runs.
                if (data.size() != 4) {
                    onError(3110, "opCode response data.size != 4, data = " + data);
                    return;
                }

                @RACPOpCode int requestOpCode = data.getIntValue(Data.FORMAT_UINT8, 2);
                @RACPErrorCode int responseCode = data.getIntValue(Data.FORMAT_UINT8, 3);
                if (responseCode == RACP_RESPONSE_SUCCESS) {
                    // A successful abort ends the run as a cancellation instead of a completion.
                    if (requestOpCode == RACP_OP_CODE_ABORT_OPERATION) {
                        onCancel();
                    } else {
                        onComplete();
                    }
                } else if (responseCode == RACP_ERROR_NO_RECORDS_FOUND) {
                    // No records found counts as a normal finish, not an error.
                    onComplete();
                } else if (responseCode == RACP_ERROR_OP_CODE_NOT_SUPPORTED) {
                    onError(4024, "RACP error opCode not supported");
                } else if (responseCode == RACP_EEROR_INVALID_OPERATOR) {
                    onError(4032, "RACP error: invalid operator");
                } else if (responseCode == RACP_ERROR_OPERATOR_NOT_SUPPORTED) {
                    onError(4032, "RACP error: operator not supported");
                } else if (responseCode == RACP_ERROR_INVALID_OPERAND) {
                    onError(4032, "RACP error: invalid operand");
                } else {
                    onError(4032, "RACP error: failed");
                }
                break;
            case OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE:
                int recordsNumber;
                // The count's width is the number of bytes after the op code and operator: 1, 2 or
                // 4, read little-endian. For example, 05 00 0A 00 leaves 2 bytes and gives a count
                // of 10. A 5-byte indication, which has 3 count bytes, is rejected.
                switch (data.size() - 2) {
                    case 1:
                        recordsNumber = data.getIntValue(Data.FORMAT_UINT8, 2);
                        break;
                    case 2:
                        recordsNumber = data.getIntValue(Data.FORMAT_UINT16, 2);
                        break;
                    case 4:
                        recordsNumber = data.getIntValue(Data.FORMAT_UINT32, 2);
                        break;
                    default:
                        onError(3110, "Other field sizes are not supported, data = " + data);
                        return;
                }
                // Reporting a count does not end the run or unregister from the event bus.
                onNumberOfRecordsReceived(device, recordsNumber);
                break;
        }
    }

    /**
     * Receives the stored-record count decoded above; the base version ignores it.
     */
    public void onNumberOfRecordsReceived(Device device, int recordsNumber) {
    }

    /**
     * Source-only marker annotations placed on the op-code and response-code locals. They have no
     * members and add no runtime checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RACPOpCode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RACPErrorCode {
    }
}
