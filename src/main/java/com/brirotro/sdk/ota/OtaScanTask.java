/*
 * Performs one DFU transfer to an address derived from the device id. startDfu sends command type
 * 1007 to the device and, on success, arms a 30-second timeout. When the device then disconnects,
 * onConnectStateChange starts a 15-second scan, and the scan listener starts the DFU service as
 * soon as the derived address appears, cancelling the timeout. A failed command, a scan exception,
 * a scan that stops without a hit, or the timeout each end the task with an error.
 */
package com.brirotro.sdk.ota;

import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.ble.ota.OTAManager;
import com.brirotro.sdk.ble.state.ConnectState;
import com.brirotro.sdk.common.ble.scan.BleScanListener;
import com.brirotro.sdk.common.ble.scan.BleScanManager;
import com.brirotro.sdk.common.ble.scan.ScanEventPoster;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class OtaScanTask extends VvOtaTask {

    public OtaScanTask(Context context, Device device) {
        super(context, device);
        // Scan matching and the progress listener registration use this derived address, not
        // device.getId().
        this.address = OTATask.getNextMac(device.getId());
        this.name = "VV_OTA";
    }

    public final void startScan3() {
        try {
            ScanOptions scanOptions = new ScanOptions.Builder()
                    .setTimeout(15 * 1000L)
                    .build();
            BleScanManager.getInstance(context).startScan(scanOptions, scanListener);
            LogUtils.d("OTATask", LogCommon.getPrefix(device) + ", " + getTaskType() + ", ota start scan device: " + address, new Object[0]);
        } catch (Exception e) {
            LogUtils.e(LogCommon.getPrefix(device) + ", " + getTaskType() + e);
            // Any exception from starting the scan fails the task with 3001 and the exception's
            // message.
            failWithError(3001, "Scan on Error: " + e.getMessage());
            return;
        }
    }

    public BleScanListener scanListener = new ScanEventPoster() {
        // Per-scan flag, reset in onStart and set on a matching result.
        public boolean found = false;

        @Override
        public void onStart() {
            found = false;
        }

        @Override
        public void onStop() {
            // A scan that stops without seeing the address fails the task with 4025. The found
            // check keeps a stop after a match from doing so.
            if (!found) {
                failWithError(4025, "can not found OTA device: " + "VV_OTA(" + address + ")");
            }
        }

        @Override
        public void onScanResult(ScanResult result) {
            // MAC addresses are compared ignoring case.
            if (result.getDevice().getAddress().equalsIgnoreCase(address)) {
                LogUtils.d("OTATask", LogCommon.getPrefix(device) + ", " + getTaskType() + ", found device " + address + ", start OTA service", new Object[0]);
                // found is set before stopScanning so that a resulting onStop does not report a
                // failure.
                found = true;
                // Clears every pending message on handler, including the 30-second 4132 timeout,
                // so it cannot fail the task once the DFU service is started.
                handler.removeCallbacksAndMessages(null);
                BleScanManager.getInstance(context).stopScanning(this);
                startDfuService();
            }
        }
    };

    @Override
    public boolean handleMessage(@NonNull @NotNull Message msg) {
        // This is the delayed 4132 sent after the command succeeded. Reaching it means no matching
        // scan result cleared it within 30 seconds, and super still handles the message
        // afterwards.
        if(msg.what == 4132) {
            failWithError(4025, "can not access the OTA device");
        }
        return super.handleMessage(msg);
    }

    //连接断开
    @Subscribe
    public void onConnectStateChange(ConnectState connectEvent) {
        // Null events and events for other devices are ignored; only a disconnect of this task's
        // device id starts the scan.
        if (connectEvent == null) return;
        if (!connectEvent.device.getAddress().equalsIgnoreCase(device.getId())) return;
        if("ON_DISCONNECTED".equalsIgnoreCase(connectEvent.event)) {
            startScan3();
        }
    }

    @Override
    public boolean isFileSupported() {
        // Accepts names starting with VV310, bootloader or vitalscout that carry a dotted version.
        // It also accepts the VV330/VV3xx/VV_BL/BLACK_GOLD family only with major version 1, and
        // the bundled first-step package.
        if (OTAManager.matchPatter("^(VV310|bootloader|vitalscout)\\w*(\\d+\\.\\d+\\.\\d+(\\.\\d+)*).*?\\.zip$", file.getName())
                || OTAManager.matchPatter("^(VV330|VV3xx|VV_BL|BLACK_GOLD)_(BL|FW|project)_(v|V)*([1].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", file.getName())
                || OTAManager.matchPatter("^[VV_BL_]*(ota_first_step)_BLE4.1_to_4.2\\.zip$", file.getName())) {
            return true;
        }
        return false;
    }


    @Override
    public void startDfu() {
        if (checkFile && !isFileSupported()) {
            failWithError(4039, "not supported file: " + file.getName());
            return;
        }
        // Progress is registered for the derived address, the same one the scan looks for.
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, address);
        // Command type 1007 with a 5-second timeout is sent to the connected device. Its failure
        // code and response are passed straight to failWithError.
        CommandRequest request = new CommandRequest.Builder()
                .setType(1007)
                .setTimeout(5 * 1000L)
                .build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String response) {
                failWithError(code, response);
            }

            @Override
            public void onComplete(Map<String, Object> data) {
                LogUtils.d("OTATask", LogCommon.getPrefix(device) + ", " + getTaskType() + ", ota request complete, start timeout", new Object[0]);
                // Opens the 30-second window in which the disconnect and the scan hit must happen.
                handler.sendEmptyMessageDelayed(4132, 30 * 1000L);
            }
        });
    }

    @Override
    public String getTaskType() {
        return "VV310_330_BLE41_to_BLE41";
    }
}
