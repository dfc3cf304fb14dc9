/*
 * Four event key strings, for Bluetooth state, device bond, device connect and pair request, each
 * carrying the shared prefix.
 */
package com.brirotro.sdk.common.ble.connect.event.base;

public class EventKey {

    //共用的前缀：EventKey_
    public final static String EVENT_BT_STATE = "EventKey_EVENT_BT_STATE_CHANGE";
    public final static String EVENT_DEVICE_BOND = "EventKey_EVENT_DEVICE_BOND_SATE";
    public final static String EVENT_DEVICE_CONNECT = "EventKey_EVENT_DEVICE_CONNECT_STATE";
    public final static String EVENT_DEVICE_REQUEST_PAIR = "EventKey_EVENT_DEVICE_REQUEST_PAIR";
}
