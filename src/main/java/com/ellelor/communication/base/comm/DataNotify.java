package com.ellelor.communication.base.comm;

/** Hands unpacked data on to the attached instruction set. */
public interface DataNotify {

    /**
     * Only one callback is held; a later attach replaces it.
     */
    void attach(NewDataCallback callback);

    void haveNewData(int command, int length, byte[] data);
}
