/*
 * Runs only the last two stages of the OtaMultiStepTask chain: the bundled step3 package to the
 * device's own address, then the caller's file in step4. When checkFile is set, only names
 * matching the versioned firmware pattern are accepted.
 */
package com.brirotro.sdk.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.ble.ota.OTAManager;
import com.brirotro.sdk.model.Device;

public class OtaFromThirdStepTask extends OtaMultiStepTask {

    public OtaFromThirdStepTask(Context context, Device device) {
        super(context, device);
        stepCount = 2;
    }

    /**
     * Goes straight to startStep3 with device.getId(), so step4 later targets
     * OTATask.getPreviousMac of that address.
     */
    private void runStep1() {
        String targetMac = device.getId();
        startStep3(targetMac, "DfuTarg_Second_step");
    }

    @Override
    public boolean isFileSupported() {
        if (OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", file.getName())) {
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
        // Two steps fewer than the full chain: a firmware name gives 4 - 2 = 2. Either step
        // package gives 0 or less and fails with 4039.
        stepCount = getStepForFile(file.getName()) - 2;
        if (stepCount <= 0) {
            failWithError(4039, "can not match file step: " + file.getName());
            return;
        }
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, device.getId());
        subject.onNext((Runnable) this::runStep1);
    }

    @Override
    public String getTaskType() {
        return "VV310_330_startWithStepSeconds";
    }

    @Override
    public boolean needsBleConnect() {
        return false;
    }
}
