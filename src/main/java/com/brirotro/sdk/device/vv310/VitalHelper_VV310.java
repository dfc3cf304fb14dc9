/*
 * Takes over command type 1009 for a device and sends it. When it completes, the code waits three
 * seconds, queries the patch status with command 1017, and turns that status into a single success
 * or error on the caller's callback. handleRequest is the entry point and tells its caller whether
 * it took the request. checkPatchStatus runs only after the first command completes, so the caller
 * gets onStart from the first command and the final outcome from the status check. Neither method
 * keeps state between calls.
 */
package com.brirotro.sdk.device.vv310;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.utils.RxTimer;
import com.brirotro.sdk.bp5s.DeviceCommandManager;

import java.util.Map;

class VitalHelper_VV310 {
    public VitalHelper_VV310() {
    }

    /**
     * Requests the status with a 3000 ms timeout and maps the reply onto the caller's callback. A
     * non-charging patch that is sampling with lead on completes with a null result. A null
     * callback drops every outcome without notice.
     */
    public static void checkPatchStatus(Device device, Callback callback) {
        CommandRequest request = new CommandRequest.Builder()
                .setTimeout(3000)
                .setType(1017).build();
        // This request's onStart is left empty. When reached through handleRequest, the caller has
        // already had onStart from the 1009 command.
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Map<String, Object> result) {
                // Any other result shape ends with error 3200.
                if (result != null
                        && result.get("data") != null
                        && result.get("data") instanceof PatchStatusInfo) {
                    PatchStatusInfo patchStatusInfo = (PatchStatusInfo) result.get("data");
                    // Any charge status other than NOT_INCHARGING ends here with 4104, before the
                    // sampling and lead flags are read.
                    if (patchStatusInfo.batteryInfo.getStatus() != BatteryInfo.ChargeStatus.NOT_INCHARGING) {
                        if (callback != null) callback.onError(4104, "patch on charging");
                        return;
                    }
                    // When the patch is not sampling after the start command, the start failed:
                    // error 3200.
                    if (patchStatusInfo.isSampling()) {
                        if (!patchStatusInfo.isLeadOn()) {
                            if (callback != null)
                                callback.onError(4103, "patch already start sampling, but lead off");
                        } else {
                            if (callback != null)
                                callback.onComplete(null);
                        }
                    } else {
                        if (callback != null) callback.onError(3200, "patch not sampling");
                    }
                } else {
                    if (callback != null) callback.onError(3200, "empty patch status");
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors from the status request reach the caller with their original code and
                // message.
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Returns true only for type 1009, whose outcome arrives later on the callback. Every other
     * type returns false at once, and the caller must handle that request itself.
     */
    public static boolean handleRequest(Device device, CommandRequest request, Callback callback) {
        int cmdType = request.getType();
        if (cmdType == 1009) {
            // Copies the timeout, type and params into a fresh request rather than sending the
            // caller's object.
            CommandRequest cmd = new CommandRequest.Builder()
                    .setTimeout(request.getTimeout())
                    .setType(request.getType())
                    .addParams(request.getParams())
                    .build();
            DeviceCommandManager.getInstance().execute(device, cmd, new Callback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onComplete(Map<String, Object> result) {
                    // The 1009 result map is discarded. A one-shot 3000 ms timer then runs the
                    // status check, so the final callback comes about three seconds plus up to the
                    // 3000 ms status timeout after this completion.
                    RxTimer timer = new RxTimer();
                    timer.timer(3000, new RxTimer.RxAction() {
                        @Override
                        public void action(long number) {
                            checkPatchStatus(device, callback);
                        }
                    });

                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }
            });
            return true;
        }
        return false;
    }


}
