/*
 * Optional callbacks for characteristic changes, parameter updates and teardown; each has an empty
 * default, so implementers override only the ones they need.
 */
package com.brirotro.sdk.vitalble;

import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;

import java.util.Map;

public interface BleEventHandler {

    default void onCharacteristicChanged(CharacteristicChangedEvent event) {
        //nothing to do.
    }

    default void onParamsChanged(Map<String, Object> params){
    }

    default void destroy(){
       //nothing to do.
    }

}
