package com.ellelor.communication.ins;

/**
 * Where an instruction set reports a device's results: onNotify carries an action name and its
 * JSON message; onActionRequested names the action a command just sent waits for.
 */
public interface InsCallback {

    /**
     * The message is JSON text and its fields depend on the action, so a client reads it per
     * action.
     */
    void onNotify(String mac, String deviceType, String action, String message);

    /**
     * This names only the action that is awaited; its result is expected later through onNotify.
     */
    void onActionRequested(String action);
}
