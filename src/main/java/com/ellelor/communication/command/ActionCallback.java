package com.ellelor.communication.command;

/** A queued command: execute() sends it when CommandCacheControl reaches it. */
public interface ActionCallback {

    /**
     * Runs when the queue reaches this entry, not when it is queued.
     */
    void execute();
}
