package com.brirotro.sdk.common.ble.connect.event;

import com.brirotro.sdk.common.ble.connect.event.base.Event;

/**
 * Posted with no data when a pairing request broadcast arrives.
 */
public class PairRequestEvent extends Event {
}
