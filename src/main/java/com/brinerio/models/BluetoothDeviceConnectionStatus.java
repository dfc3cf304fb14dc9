/*
 * Lists three connection states that carry no values and no behaviour.
 */
package com.brinerio.models;

public enum  BluetoothDeviceConnectionStatus {
    ANY_CONNECTED ,
    NONE_CONNECTED ,
    INACTIVE ;

    private BluetoothDeviceConnectionStatus(){
    }
}
