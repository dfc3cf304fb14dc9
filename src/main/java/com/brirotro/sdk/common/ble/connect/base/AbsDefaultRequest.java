/*
 * Supplies do-nothing versions of the request-issuing methods, and inherits empty GATT callbacks
 * from BluetoothGattCallback, so a subclass overrides only the operations and callbacks it
 * handles. Every other call is ignored. Each method here accepts a listener and a loggable flag
 * but uses neither.
 */
package com.brirotro.sdk.common.ble.connect.base;

import android.bluetooth.BluetoothGattCallback;

import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.CharacterWriteReliable;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.DescriptorRead;
import com.brirotro.sdk.common.ble.connect.request.DescriptorWrite;
import com.brirotro.sdk.common.ble.connect.request.DiscoverService;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadPhyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;

import java.util.UUID;

/**
 * The class is concrete and every body is empty. A request type that does not override a method
 * therefore gets no error and no listener call when that method is invoked; its listener simply
 * never fires.
 */
public class AbsDefaultRequest extends BluetoothGattCallback implements ConnectionUpdateCallback, IOOperation {


    /**
     * Returns at once. The listener is never notified from here, on success or on failure.
     */
    public void readCharacteristic(UUID service, UUID character, CharacterRead.CharacterReadListener listener, boolean loggable) {
    }

    public void readPhy(ReadPhyRequest.PhyListener listener, boolean loggable) {
    }

    public void requestConnectionPriority(int connectionPriority, ConnectionPriorityRequest.ConnectionPriorityListener listener, boolean loggable) {
    }

    public void writeCharacteristicReliable(UUID service, UUID character, byte[] writeByte, CharacterWriteReliable.CharacterWriteReliableListener listener, boolean loggable) {
    }

    /**
     * The enable flag is ignored as well, so neither enabling nor disabling has any effect at this
     * level.
     */
    public void setCharacteristicNotification(UUID service, UUID character, boolean enable, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
    }

    public void readRemoteRssi(ReadRemoteRssi.ReadRssiListener mReadRssiListener, boolean loggable) {
    }

    /**
     * The requested mtu is not checked or forwarded; an overriding subclass decides what to do
     * with it.
     */
    public void requestMtu(int mtu, MtuRequest.MtuListener listener, boolean loggable) {
    }

    public void readDescriptor(UUID service, UUID character, UUID descriptor, DescriptorRead.DescriptorReadListener listener, boolean loggable) {
    }

    public void writeCharacteristic(UUID service, UUID character, byte[] data, CharacterWrite.CharacterWriteListener listener, boolean loggable) {
    }

    public void writeDescriptor(UUID service, UUID character, UUID descriptor, byte[] data, DescriptorWrite.DescriptorWriteListener listener, boolean loggable) {
    }

    /**
     * No discovery is started. Only an override can produce a call to the listener.
     */
    public void discoverService(DiscoverService.DiscoverServiceListener listener, boolean loggable) {
    }

    public void setCharacteristicIndication(UUID service, UUID character, boolean enable, IndicateRequest.IndicateListener listener, boolean loggable) {
    }

}
