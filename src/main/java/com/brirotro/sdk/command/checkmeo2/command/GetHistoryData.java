/*
 * Runs a history sync through a FileSynchronizer rather than a single BaseCommand exchange. doWork
 * wraps the caller's callback so that start, cancel, error and completion are passed on whenever
 * that callback is non-null. After completion, the device's O2FileCache entry is cleared. An
 * exception thrown from syncFile is reported as error 3200.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.command.checkmeo2.file.FileSynchronizer;
import com.brirotro.sdk.command.checkmeo2.file.O2FileCache;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class GetHistoryData {

    private CommandRequest request;
    private Callback callback;
    private Device device;

    public FileSynchronizer synchronizer;

    public GetHistoryData(FileSynchronizer synchronizer, Device device, CommandRequest request, Callback callback) {
        this.device = device;
        this.request = request;
        this.callback = callback;
        this.synchronizer = synchronizer;
    }

    public void doWork() {
        try {
            synchronizer.syncFile(new Callback() {
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onComplete(Map<String, Object> result) {
                    if (callback != null) {
                        callback.onComplete(result);
                    }
                    // The cache is cleared only after the result has been handed over, and only on
                    // completion; cancel and error leave it in place.
                    O2FileCache.clearCache(device.getId());
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            }, new FileSynchronizer.ISyncAction() {
            });

        } catch (Exception e) {
            callback.onError(3200, "require failed, try again");
        }
    }

    public String getName() {
        return CommandAllType.getTypeName(getType());
    }

    /**
     * 127 equals CommandType.getHistoryData.
     */
    public int getType() {
        return 127;
    }
}
