package com.ellelor.communication.base.comm;

/** Forwards to the callback attached last; without one the data is dropped. */
public class DataNotifyImpl implements DataNotify {
    private NewDataCallback callback;

    @Override
    public void attach(NewDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void haveNewData(int command, int length, byte[] data) {
        // Data arriving before attach, or after attach(null), is dropped, not buffered.
        if (callback != null) {
            callback.haveNewData(command, length, data);
        }
    }
}
