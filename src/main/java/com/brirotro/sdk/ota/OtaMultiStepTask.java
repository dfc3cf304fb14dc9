/*
 * Chains up to four DFU transfers on one device, each run by a fresh child task whose listener
 * either queues the next step on subject or finishes this task. Steps 1 to 3 send packages copied
 * from bundled assets, and step4 sends the caller's file. startDfu sets stepCount from the file
 * name, and each step's onComplete compares completedSteps with it, so the chain stops early for
 * the step packages. Child progress is rescaled into one overall percentage, and an error or
 * cancel in any step ends the whole task with a step prefix.
 */
package com.brirotro.sdk.ota;

import android.content.Context;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.ble.ota.OTAManager;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

import java.io.File;

public class OtaMultiStepTask extends VvOtaTask {

    /**
     * Number of steps this run performs. startDfu replaces the default from getStepForFile, and
     * subclasses subtract the steps they skip. It divides every progress calculation, so startDfu
     * rejects values of zero or less before any step starts.
     */
    public double stepCount = 4;
    /**
     * Count of finished steps, raised in each step's onComplete before the comparison with
     * stepCount. It is also the whole-step part of the overall progress.
     */
    public double completedSteps = 0;

    public OtaMultiStepTask(Context context, Device device) {
        super(context, device);
    }

    private void runStep1() {
        // Step1 targets the address derived by OTATask.getNextMac, and the listeners hand that
        // same address unchanged to step2 and step3.
        String targetMac = OTATask.getNextMac(device.getId());
        startStep1(targetMac, "VV_OTA");
    }

    public void startStep1(String targetMac, String targetName) {
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", start OTA step1, targetMac = " + targetMac, new Object[0]);
        // The first-step package is copied from the bundled assets, not taken from the caller's
        // file.
        String filePath = OTATask.copyAsset("ota/VV_BL_ota_first_step_BLE4.1_to_4.2.zip");
        // Step1 uses an OtaScanTask, while the later steps use Ble42OtaTask. With checkFile off,
        // its startDfu skips the name check and goes straight to its command-and-scan sequence.
        OtaScanTask task = new OtaScanTask(context, device);
        task.setCheckFile(false)
                .setNotify(notify)
                .addListener(new OTAListener() {
                    private void continueToStep2(String targetMac) {
                        startStep2(targetMac, "DfuTarg_First_step");
                    }

                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        // Overall percent is (completedSteps + progress/100) / stepCount * 100,
                        // truncated to int. For example, with stepCount 4, nothing finished and
                        // the child at 50, this gives 0.5 / 4 = 12.5, reported as 12.
                        double totalProgress = (completedSteps + (double) progress / 100) / stepCount;
                        double percentage = totalProgress * 100;
                        int totalProgressPercentage = (int) percentage;
                        poster.onProgressChanged(device, totalProgressPercentage);
                    }

                    @Override
                    public void onComplete(Device device) {
                        // The step is counted before the comparison. With stepCount 1 (first-step
                        // package), 1 < 1 is false and the task completes here; with 2 or 4, step2
                        // is queued.
                        completedSteps++;
                        if (completedSteps < stepCount) {
                            // The next step is queued on subject instead of being started inside
                            // the child's callback, and the lambda reuses the targetMac that step1
                            // used.
                            subject.onNext((Runnable) () -> continueToStep2(targetMac));
                        } else {
                            complete();
                        }
                    }

                    @Override
                    public void onError(Device device, int code, String msg) {
                        // The child's code goes to failWithError with a step prefix, and no later
                        // step is queued.
                        failWithError(code, "step1: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA onError step1: code = " + code + ", msg = " + msg, new Object[0]);
                    }

                    @Override
                    public void onCancel(Device device, String msg) {
                        cancel("step1: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA onCancel step1: msg = " + msg, new Object[0]);
                    }
                })
                .setFile(new File(filePath))
                .setName(targetName) // target name
                .setAddress(targetMac)
                .setPostEvent(false)
                .execute2();
    }

    public void startStep2(String targetMac, String targetName) {
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", start OTA step2, targetMac = " + targetMac, new Object[0]);
        // Bundled second-step package, again independent of the caller's file.
        String filePath = OTATask.copyAsset("ota/VV_BL_ota_second_step_BLE4.1_to_4.2.zip");
        Ble42OtaTask task = new Ble42OtaTask(context, device);
        task.setCheckFile(false)
                .setNotify(notify)
                .addListener(new OTAListener() {
                    private void continueToStep3(String targetMac) {
                        startStep3(targetMac, "DfuTarg_Second_step");
                    }

                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        // Same scaling as step1; halfway through step2 of four gives (1 + 0.5) / 4
                        // = 37.5, reported as 37.
                        double totalProgress = (completedSteps + (double) progress / 100) / stepCount;
                        double percentage = totalProgress * 100;
                        int totalProgressPercentage = (int) percentage;
                        poster.onProgressChanged(device, totalProgressPercentage);
                    }

                    @Override
                    public void onComplete(Device device) {
                        // For the second-step package here, stepCount is 2 and completedSteps
                        // becomes 2, so complete() runs. A firmware file (stepCount 4) goes on to
                        // step3.
                        completedSteps++;
                        if (completedSteps < stepCount) {
                            subject.onNext((Runnable) () -> continueToStep3(targetMac));
                        } else {
                            complete();
                        }
                    }

                    @Override
                    public void onError(Device device, int code, String msg) {
                        failWithError(code, "step2: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA Error step2: code = " + code + ", msg = " + msg, new Object[0]);
                    }

                    @Override
                    public void onCancel(Device device, String msg) {
                        cancel("step2: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA onCancel step2: msg = " + msg, new Object[0]);
                    }
                })
                .setFile(new File(filePath))
                .setName(targetName) // target name
                .setAddress(targetMac)
                .setPostEvent(false)
                .execute2();
    }

    public void startStep3(String targetMac, String targetName) {
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", start OTA step3, targetMac = " + targetMac, new Object[0]);
        // Step3 sends this fixed bundled project package, whatever version the caller's file
        // carries.
        String filePath = OTATask.copyAsset("ota/vv330_project_v2.1.0.0015.zip");
        Ble42OtaTask task = new Ble42OtaTask(context, device);
        task.setCheckFile(false)
                .setNotify(notify)
                .addListener(new OTAListener() {

                    private void continueToStep4(String targetMac) {
                        // Step4 goes back to the address OTATask.getPreviousMac gives for the
                        // step3 target, under the name VV_OTA.
                        startStep4(OTATask.getPreviousMac(targetMac), "VV_OTA");
                    }

                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        double totalProgress = (completedSteps + (double) progress / 100) / stepCount;
                        double percentage = totalProgress * 100;
                        int totalProgressPercentage = (int) percentage;
                        poster.onProgressChanged(device, totalProgressPercentage);
                    }

                    @Override
                    public void onComplete(Device device) {
                        completedSteps++;
                        // Only a firmware file still has steps left here; for example, in the full
                        // chain 3 < 4 queues step4.
                        if (completedSteps < stepCount) {
                            subject.onNext((Runnable) () -> continueToStep4(targetMac));
                        } else {
                            complete();
                        }
                    }

                    @Override
                    public void onError(Device device, int code, String msg) {
                        failWithError(code, "step3: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA Error step3: code = " + code + ", msg = " + msg, new Object[0]);
                    }

                    @Override
                    public void onCancel(Device device, String msg) {
                        cancel("step3: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA onCancel step3: msg = " + msg, new Object[0]);
                    }
                })
                .setFile(new File(filePath))
                .setName(targetName) // target name
                .setAddress(targetMac)
                .setPostEvent(false)
                .execute2();
    }

    public void startStep4(String targetMac, String targetName) {
        // Only step4 uses the caller's file, and its absolute path is read when this step starts.
        String fileStep4 = file.getAbsolutePath();
        LogUtils.d("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", start OTA step4: targetMac = " + targetMac + ", file_step4 = " + fileStep4, new Object[0]);
        Ble42OtaTask task = new Ble42OtaTask(context, device);
        task.setCheckFile(false)
                .setNotify(notify)
                .addListener(new OTAListener() {

                    @Override
                    public void onProgressChanged(Device device, int progress) {
                        double totalProgress = (completedSteps + (double) progress / 100) / stepCount;
                        double percentage = totalProgress * 100;
                        int totalProgressPercentage = (int) percentage;
                        // A finished final transfer reports exactly 100, whatever the truncated
                        // ratio gives.
                        if(progress == 100) {
                            totalProgressPercentage = 100;
                        }
                        poster.onProgressChanged(device, totalProgressPercentage);
                    }

                    @Override
                    public void onComplete(Device device) {
                        // There is no counter update or comparison here: step4 is the last step,
                        // so it completes the parent directly.
                        complete();
                    }

                    @Override
                    public void onError(Device device, int code, String msg) {
                        failWithError(code, "step4: " + msg);
                        LogUtils.e("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA Error step4: code = " + code + ", msg = " + msg, new Object[0]);
                    }

                    @Override
                    public void onCancel(Device device, String msg) {
                        cancel("step4: " + msg);
                        LogUtils.w("OTATask", LogCommon.getPrefix(targetMac, targetName) + ", " + getTaskType() + ", OTA onCancel step4: msg = " + msg, new Object[0]);
                    }
                })
                .setFile(new File(fileStep4))
                .setName(targetName) // target name
                .setAddress(targetMac)
                .setPostEvent(false)
                .execute2();
    }

    /**
     * Maps a file name to the number of steps the full chain needs: first-step package 1,
     * second-step package 2, versioned firmware 4, anything else 0. The patterns are tried in that
     * order, so the first match decides, and 0 makes startDfu fail with 4039.
     */
    public double getStepForFile(String name) {
        if (OTAManager.matchPatter("^[VV_BL_]*(ota_first_step)_BLE4.1_to_4.2\\.zip$", name)) {
            return 1;
        } else if (OTAManager.matchPatter("^[VV_BL_]*(ota_second_step)_BLE4.1_to_4.2\\.zip$", name)) {
            return 2;
        } else if (OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", name)) {
            return 4;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isFileSupported() {
        // Accepts the versioned firmware pattern or either bundled step package name. It is
        // consulted only when checkFile is set.
        if (OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", file.getName())
                || OTAManager.matchPatter("^[VV_BL_]*(ota_first_step|ota_second_step)_BLE4.1_to_4.2\\.zip$", file.getName())) {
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
        // Computed even when checkFile is off, so an unmatched name still stops here.
        stepCount = getStepForFile(file.getName());
        if (stepCount <= 0) {
            failWithError(4039, "can not match file step: " + file.getName());
            return;
        }
        // DFU service progress for the device's own address is delivered to this task.
        DfuServiceListenerHelper.registerProgressListener(VitalClient.getInstance().getAppContext(), this, device.getId());
        subject.onNext((Runnable) this::runStep1);
    }

    @Override
    public String getTaskType() {
        return "VV310_330_BLE41_to_BLE42";
    }
}
