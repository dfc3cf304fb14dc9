/*
 * Gives every stream setting a default, so implementations override only what they support.
 * Setters do nothing, flag getters return FALSE, the mode reads None, and calculateMode returns
 * UNRECOGNIZED.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;

public interface IDataStreamConfig {
    default void setDataStreamMode(DataStreamMode mode, Callback callback) {

    }

    /**
     * Completes at once with a null result and needs a non-null callback. The other switch
     * defaults never call back, so a caller waits until an implementation overrides them.
     */
    default void switchToNone(Callback callback) {
        callback.onComplete(null);
    }

    default void switchToDualMode(Callback callback) {

    }

    default void switchToFullDualMode(Callback callback) {

    }

    default void switchToLiveMode(Callback callback) {

    }

    default void switchToRTSMode(Callback callback) {

    }

    default void setRTSDataSend(Boolean enable) {

    }

    default Boolean isRTSDataSend() {
        return Boolean.FALSE;
    }

    default void setRTSDataSaveToFlash(Boolean enable) {

    }

    default Boolean isRTSDataSaveToFlash() {
        return Boolean.FALSE;
    }

    default void setFlashChannelEnable(Boolean enable) {

    }

    default Boolean isFlashChannelEnable() {
        return Boolean.FALSE;
    }

    default void setRTSChannelEnable(Boolean enable) {

    }

    default Boolean isRTSChannelEnable() {
        return Boolean.FALSE;
    }

    default void setAnimalHrAlgoEnable(Boolean enable) {

    }

    default Boolean isAnimalHrAlgoEnable() {
        return Boolean.FALSE;
    }

    default DataStreamMode getDataStreamMode() {
        return DataStreamMode.None;
    }

    default DataStreamMode calculateMode() {
        return DataStreamMode.UNRECOGNIZED;
    }

}
