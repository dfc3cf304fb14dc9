/*
 * Asynchronous GATT operations on a connected device, each matching a request class in the request
 * package. Each call names its target by service and characteristic UUIDs, plus a descriptor UUID
 * for descriptor calls, and takes a listener that receives the result later. isMainThread is
 * handed to the implementation with every call. All methods return void, so results and errors
 * reach the caller only through the listener.
 */
package com.brirotro.sdk.common.ble.connect.base;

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

public interface IOOperation {
    void discoverService(DiscoverService.DiscoverServiceListener listener, final boolean isMainThread);

    /**
     * Reads, writes and notification or indication toggles all address a characteristic by a
     * service UUID plus a characteristic UUID.
     */
    void readCharacteristic(UUID serviceUuid, UUID charUuid, CharacterRead.CharacterReadListener listener, final boolean isMainThread);
    
    void setCharacteristicNotification(UUID serviceUuid, UUID charUuid, boolean on, NotifyRequest.NotifyChangeListener listener, final boolean isMainThread);
    
    void setCharacteristicIndication(UUID serviceUuid, UUID charUuid, boolean on, IndicateRequest.IndicateListener listener, final boolean isMainThread);
    
    void writeCharacteristic(UUID serviceUuid, UUID charUuid, byte[] value, CharacterWrite.CharacterWriteListener listener, final boolean isMainThread);

    /**
     * The empty default body means implementers may omit this method; on such an implementer the
     * call does nothing and the listener is never invoked.
     */
    default void writeCharacteristicReliable(UUID serviceUuid, UUID charUuid, byte[] value, CharacterWriteReliable.CharacterWriteReliableListener listener, final boolean isMainThread){
        
    }
    
    void readRemoteRssi(ReadRemoteRssi.ReadRssiListener listener, final boolean isMainThread);
    
    void readDescriptor(UUID serviceUuid, UUID charUuid, UUID descriptorUuid, DescriptorRead.DescriptorReadListener listener, final boolean isMainThread);
    
    void writeDescriptor(UUID serviceUuid, UUID charUuid, UUID descriptorUuid, byte[] data, DescriptorWrite.DescriptorWriteListener listener, final boolean isMainThread);
    
    void requestMtu(int mtu, MtuRequest.MtuListener listener, final boolean isMainThread);
    
    void requestConnectionPriority(int connectionPriority, ConnectionPriorityRequest.ConnectionPriorityListener listener, final boolean isMainThread);
    
    void readPhy(ReadPhyRequest.PhyListener listener, final boolean isMainThread);
}
