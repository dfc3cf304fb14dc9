/*
 * Runs the tail of the OtaMultiStepTask chain, starting at the bundled second-step package sent to
 * the device's own address with no first-step scan. startDfu checks the name, sizes stepCount from
 * it, registers for DFU progress and queues the first stage on subject. The inherited listeners
 * then carry the chain forward.
 */
package com.brirotro.sdk.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.ble.ota.OTAManager;
import com.brirotro.sdk.model.Device;

//对比OtaMultiStepTask, 本类是从第2步开始的
public class OtaFromSecondStepTask extends OtaMultiStepTask {

    public OtaFromSecondStepTask(Context context, Device device) {
        super(context, device);
        stepCount = 3;
    }

    /**
     * Step1 is skipped, so device.getId() is the address passed on, and step4 later targets
     * OTATask.getPreviousMac of it.
     */
    private void runStep1() {
        String targetMac = device.getId();
        startStep2(targetMac, "DfuTarg_First_step");
    }

    @Override
    public boolean isFileSupported() {
        if (OTAManager.matchPatter("^[VV_BL_]*(ota_second_step)_BLE4.1_to_4.2\\.zip$", file.getName())
                || OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", file.getName())) {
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
        // One step fewer than the full chain: a firmware name gives 4 - 1 = 3 (steps 2, 3, 4), the
        // second-step package gives 2 - 1 = 1 (step2 only), and a first-step name gives 0 and
        // fails below.
        stepCount = getStepForFile(file.getName()) - 1;
        if (stepCount <= 0) {
            failWithError(4039, "can not match file step: " + file.getName());
            return;
        }
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, device.getId());
        subject.onNext((Runnable) this::runStep1);
    }

    @Override
    public String getTaskType() {
        return "VV310_330_startWithStepFirst";
    }

    //不需要再连接
    @Override
    public boolean needsBleConnect() {
        return false;
    }
}
