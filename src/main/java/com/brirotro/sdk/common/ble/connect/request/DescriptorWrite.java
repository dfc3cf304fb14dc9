/*
 * Writes a value to one GATT descriptor in consecutive pieces, one writeDescriptor per piece. The
 * constructor splits the value with ArrayUtils.spliceArrays, and process resolves the descriptor
 * and writes the piece at offset. Each onDescriptorWrite checks for a success status and that the
 * descriptor holds the expected piece, then advances offset, restarts the timer and writes the
 * next piece. After the last piece the request finishes and the listener receives the whole
 * original value. A failed status or a mismatch ends in onError(3200).
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ByteUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DescriptorWrite extends BaseIORequest {

    public UUID service;
    public UUID character;
    public UUID descriptor;

    /**
     * The whole original value, passed back unchanged in onComplete.
     */
    public byte[] value;
    /**
     * Pieces produced by spliceArrays with a size argument of 20. offset selects the piece
     * currently being written.
     */
    public List<byte[]> valueArray;

    /**
     * Index of the piece in flight, only ever moved forward. It is volatile so a change made in
     * the callback is visible to other threads.
     */
    public volatile int offset = 0;

    public DescriptorWrite(String mac, IORequestOptions requestOptions,
                           DescriptorWriteListener callback,
                           UUID service, UUID character, UUID descriptor, byte[] value) {
        super(mac, callback, requestOptions);

        this.service = service;
        this.character = character;
        this.descriptor = descriptor;

        this.value = value;
        this.valueArray = ArrayUtils.spliceArrays(value, 20);

    }

    private void doWriteValue(BluetoothGatt gatt,
                              BluetoothGattDescriptor descriptor,
                              byte[] value) {
        // A null piece is written as empty bytes.
        byte[] data = value != null ? value : ByteUtils.EMPTY_BYTES;
        // The value is set on the descriptor before writeDescriptor, because writeDescriptor sends
        // whatever value the descriptor holds.
        descriptor.setValue(data);

        boolean writeRes = gatt.writeDescriptor(descriptor);
        // On a false return this piece was not sent and no callback will come for it, so the error
        // is raised at once.
        if (!writeRes) {

            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "writeDescriptor failed"));
            }
            onError(3200, "writeDescriptor failed");

        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {

        // The timer is stopped for each piece and restarted before the next write, so the timeout
        // applies to each piece separately.
        stopRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "onDescriptorWrite for %s: status = %d"
                            + ", service = 0x%s, character = 0x%s, descriptor = 0x%s",
                    getBluetoothDevice().getAddress(),
                    status,
                    descriptor.getCharacteristic().getService().getUuid(),
                    descriptor.getCharacteristic().getUuid(),
                    descriptor.getUuid()
            ));
        }


        // The descriptor's current value must equal the piece just written. With pieces [A, B, C]
        // at offset 1, it must hold B.
        if (status == BluetoothGatt.GATT_SUCCESS
                && Arrays.equals(valueArray.get(offset), descriptor.getValue())) {

            // With three pieces, offsets 0 and 1 advance and write the next piece, and at offset
            // 2, which equals size - 1, the request finishes.
            if (offset == valueArray.size() - 1) {
                finishRequest();

                // The listener receives the whole value, not the last piece.
                if (null != callback && callback instanceof DescriptorWriteListener) {
                    ((DescriptorWriteListener) callback).onComplete(descriptor, status, value);
                }
            } else {
                offset++;
                startRequestTiming();
                // The next piece is written through the descriptor object delivered to this
                // callback.
                doWriteValue(gatt, descriptor, valueArray.get(offset));
            }

        } else {
            // A failed status or a mismatched value stops the sequence, and the remaining pieces
            // are not written.
            onError(3200, "write descriptor exception");
        }
    }


    @Override
    public void process() {
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "writeDescriptor for %s: service = 0x%s, character = 0x%s"
                            + ", descriptor = 0x%s, value = 0x%s",
                    getBluetoothDevice().getAddress(),
                    UUIDUtils.to32BitsString(service),
                    UUIDUtils.to32BitsString(character),
                    UUIDUtils.to32BitsString(descriptor),
                    ByteUtils.byteToString(value)
            ));
        }

        BluetoothGattCharacteristic bc = getCharacter(service, character);
        if (bc == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not exist!"));
            }
            onError(3200, "characteristic not exist!");
            return;
        }

        BluetoothGattDescriptor bd = bc.getDescriptor(descriptor);

        if (bd == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "descriptor not exist"));
            }
            onError(3200, "descriptor not exist");
            return;
        }

        BluetoothGatt gatt = getBluetoothGatt();
        if (null == gatt) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(3200, "ble gatt null");
            return;
        }

        // The first write sends the first chunk, and later callbacks compare against and write
        // the following chunks.
        doWriteValue(gatt, bd, valueArray.get(offset));
    }

    @Override
    public String getRequestName() {
        return DescriptorWrite.class.getSimpleName();
    }


    public interface DescriptorWriteListener extends RequestCallback {
        /**
         * value is the complete array given to the constructor.
         */
        void onComplete(BluetoothGattDescriptor descriptor, int status, byte[] value);
    }
}
