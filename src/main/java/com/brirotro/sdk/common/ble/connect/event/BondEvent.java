/*
 * An Event subclass with no members of its own; its payload goes through addData.
 */
package com.brirotro.sdk.common.ble.connect.event;

import com.brirotro.sdk.common.ble.connect.event.base.Event;

public class BondEvent extends Event {
}
