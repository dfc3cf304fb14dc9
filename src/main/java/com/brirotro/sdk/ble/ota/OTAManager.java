/*
 * Chooses and starts a firmware update task for a device from its name, model, battery state,
 * current firmware version and the firmware file name. doStart first handles the two DFU step
 * device names, then resolves the model. Patch models go through two asynchronous device commands,
 * status then version, before the file name is checked against the regexes. The result is an
 * OtaScanTask, OtaMultiStepTask or OtaSingleFileTask. Checkme_O2 and other models go to
 * Ble42OtaTask. Each refusal calls listener.onError with a code and message and starts no task.
 */
package com.brirotro.sdk.ble.ota;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.bp5s.DeviceHub;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.ota.Ble42OtaTask;
import com.brirotro.sdk.ota.OtaFromSecondStepTask;
import com.brirotro.sdk.ota.OtaFromThirdStepTask;
import com.brirotro.sdk.ota.OtaMultiStepTask;
import com.brirotro.sdk.ota.OtaScanTask;
import com.brirotro.sdk.ota.OtaSingleFileTask;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTAManager {

    public static final String TAG = "OTAManager";

    // when set, BLE 4.2 files are also accepted for BLE 4.1 patches
    public static boolean allow_41_to_42;

    /**
     * Matches fixed flash-clear prefixes followed by anything and .zip; for example,
     * VV330_FW_FOR_ERASE_A.zip matches.
     */
    public static final String clearFlash_BLE41_FilePatternStr = "^(VV330_FW_FOR_ERASE|VV3XX_FW_FOR_ERASE_SN_HW|VV310_330_FW_FOR_ERASE_SN_HW|VV330_FW_ERASE_FLASH_INFO|VV330_FW_FOR_ERASE_SN_HW).*\\.zip$";
    /**
     * The version is group 4 and must start with a digit from 2 to 9; for example,
     * VV330_ER_V2.1.3.zip gives 2.1.3.
     */
    public static final String clearFlash_BLE42_FilePatternStr = "^((vv|VV)[a-zA-Z0-9]{3})_ER_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    public static final String vv310PatternStr = "^(VV310|bootloader|vitalscout)\\w*(\\d+\\.\\d+\\.\\d+(\\.\\d+)*).*?\\.zip$";
    /**
     * A leading version digit of 1 marks BLE 4.1 files; for example, VV330_FW_v1.2.3.zip matches.
     */
    public static final String vv330_41_PatternStr = "^(VV330|VV3xx|VV_BL|BLACK_GOLD)_(BL|FW|project)_(v|V)*([1].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    /**
     * The version is group 6 and starts with 2 to 9; VV330_FW_V2.0.1.0010.zip gives group 1
     * VV330_FW and group 6 2.0.1.0010.
     */
    public static final String vv330_42_PatternStr = "^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    /**
     * This is the same shape as vv330_42_PatternStr without the leading-digit limit, so group 6
     * again holds the version.
     */
    public static final String brirotroFilePatternStr = "^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*(\\d+.\\d+.\\d+(\\.|\\d+)*).*?\\.zip$";
    /**
     * Group 2 holds the version used by doCheckmeO2OTA.
     */
    public static final String checkmeO2PatterStr = "^(CheckO2)\\w*(\\d+\\.\\d+\\.\\d+(\\.\\d+)*).*?\\.zip$";

    /**
     * The leading character class allows any run of the characters V, _, B and L before the step
     * name.
     */
    public static final String step1PatterStr = "^[VV_BL_]*(ota_first_step)_BLE4.1_to_4.2\\.zip$";
    public static final String step2PatterStr = "^[VV_BL_]*(ota_second_step)_BLE4.1_to_4.2\\.zip$";
    public static final String stepsPatterStr = "^[VV_BL_]*(ota_first_step|ota_second_step)_BLE4.1_to_4.2\\.zip$";

    /**
     * Passed to every task this class starts.
     */
    private final Context mContext;

    public OTAManager(Context pContext) {
        mContext = pContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the DFU library's notification channel from the application context held by
            // VitalClient.
            DfuServiceInitiator.createDfuNotificationChannel(VitalClient.getInstance().getAppContext());
        }
    }

    /**
     * Start OTA use a file directly
     *
     * @param device   OTA to which device
     * @param file     the firmware file
     * @param listener OTA callback
     */
    public void startOTA(Device device, File file, OTAListener listener, boolean notification) {
        // Passes a null uri, so every branch in doStart can read the file name.
        doStart(device, file, null, listener, notification);
    }

    /**
     * Start OTA use the uri of the firmware file
     *
     * @param device   OTA to which device
     * @param uri      the uri of the firmware file
     * @param listener OTA callback
     */
    @Deprecated
    public void startOTA(Device device, Uri uri, OTAListener listener, boolean notification) {
        // Passes a null file; only the uri identifies the firmware.
        doStart(device, null, uri, listener, notification);
    }

    /**
     * Name checks come first because devices in the middle of the step migration advertise fixed
     * names rather than model names.
     */
    private void doStart(Device device, File file, Uri uri, OTAListener listener, boolean notification) {

        // step 1. get the model
        if (!StringUtils.isEmpty(device.getName())) {
            // A device named as the first-step DFU target continues with OtaFromSecondStepTask,
            // and the second-step target continues with OtaFromThirdStepTask. Neither path runs
            // the model, battery or file-name checks.
            if ("DfuTarg_First_step".equalsIgnoreCase(device.getName())) {
                doVV3xxOTA_startWithStepFirst(device, file, listener,  notification);
                return;
            } else if ("DfuTarg_Second_step".equalsIgnoreCase(device.getName())) {
                doVV3xxOTA_startWithStepSecond(device, file, listener,  notification);
                return;
            } else {
                // Other non-empty names set the model; with an empty name the existing model is
                // used as is.
                DeviceInfoUtils.initModel(device);
            }
        }
        // A null model means no model-specific checks apply, so the standard BLE 4.2 task runs.
        if (device.getModel() == null) {
            doStandardOTA(device, file, uri, listener,  notification);
            return;
        }

        // step 2. dispatch by model
        switch (device.getModel()) {
            case VV330:
            case VVBP:
            case VVABPM:
            case VV310:
            case VV310_1:
            case VV330_1:
            case VV330_2:
                checkPatchStatus(device, file, uri, listener,  notification);
                break;
            case Checkme_O2:
                doCheckmeO2OTA(device, file, uri, listener, notification);
                break;
            default:
                doStandardOTA(device, file, uri, listener,  notification);
                break;
        }
    }

    /**
     * Sends command 1017 with a 5 s timeout; the reply carries a PatchStatusInfo under "data".
     */
    private void checkPatchStatus(Device device, File file, Uri uri, OTAListener listener, boolean ino) {

        // step 1. check is charging
        CommandRequest request = new CommandRequest.Builder().setType(1017).setTimeout(5 * 1000).build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> response) {
                PatchStatusInfo patchStatusInfo = (PatchStatusInfo) response.get("data");
                BatteryInfo info = patchStatusInfo.getBatteryInfo();
                // A charging patch, whether charging is complete or not, always proceeds.
                // Otherwise it needs canOTA or a voltage above 3690. For example, a patch not
                // charging with canOTA false proceeds at 3700 but gets 4040 at 3690.
                if (info.getStatus() == BatteryInfo.ChargeStatus.INCHARGING_COMPLETE || info.getStatus() == BatteryInfo.ChargeStatus.INCHARGING_NOT_COMPLETE) {
                    readPatchVersion(device, file, uri, listener,  ino);
                } else if (info.canOTA() || info.getVoltage() > 3690) {
                    readPatchVersion(device, file, uri, listener,  ino);
                } else {
                    listener.onError(device, 4040, "low battery, can not OTA");
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(device, code, msg);
            }
        });
    }

    /**
     * Sends command 1016 to read the patch firmware version, which decides the BLE 4.1 or 4.2
     * path.
     */
    private void readPatchVersion(Device device, File file, Uri uri, OTAListener listener, boolean ino) {

        CommandRequest request = new CommandRequest.Builder().setType(1016).setTimeout(5 * 1000).build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> response) {
                String fwVersion = (String) response.get("fwVersion");
                String hwVersion = (String) response.get("hwVersion");

                // For example, 1.9.5 takes the BLE 4.1 path and 2.0.0 takes the 4.2 path, which
                // also receives the current version.
                if (VersionUtils.compareVersion(fwVersion, "2.0.0") < 0) {
                    // patch firmware is below 2.0.0
                    doVV3xxOTA(device, file, uri, listener, ino);
                } else {
                    // patch firmware is 2.0.0 or later
                    doVV330_1_OTA(device, fwVersion, file, uri, listener, ino);

                }

            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(device, code, msg);
            }
        });

    }

    private void doVV3xxOTA(Device device, File file, Uri uri, OTAListener listener, boolean ino) {

        boolean is41File = matchPatter(vv310PatternStr, file.getName()) || matchPatter(vv330_41_PatternStr, file.getName());
        boolean isStepFiles = matchPatter(stepsPatterStr, file.getName());
        // A name is unsupported when it is not a 4.1 firmware file, not a step file and not a 4.1
        // flash-clear file.
        boolean unsupported1 = !is41File && !isStepFiles && !matchPatter(clearFlash_BLE41_FilePatternStr, file.getName());
        // BLE 4.2 files are only accepted when allow_41_to_42 is set
        boolean unsupported2 = unsupported1;
        // With the flag set, 4.2 firmware names are also accepted. For example,
        // VV330_FW_V2.0.1.0010.zip gets 4039 with the flag off; with it on, it reaches the version
        // check and runs OtaMultiStepTask.
        if (allow_41_to_42) {
            unsupported2 = unsupported1 && !matchPatter(vv330_42_PatternStr, file.getName());
        }
        if (unsupported2) {
            listener.onError(device, 4039, "not supported file: " + file.getName());
            return;
        }
        // Step and flash-clear files are dispatched by name before any version parsing.
        if (matchPatter(step1PatterStr, file.getName())) {
            LogUtils.i("OTATask", "doVV3xxOTA:4.1->step1: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
            new OtaMultiStepTask(mContext, device).setCheckFile(true).setFile(file).setUri(uri).addListener(listener).setNotify(ino).execute2();
            return;
        } else if (matchPatter(step2PatterStr, file.getName())) {
            LogUtils.i("OTATask", "doVV3xxOTA:4.1->step2: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
            new OtaMultiStepTask(mContext, device).setCheckFile(true).setFile(file).setUri(uri).addListener(listener).setNotify(ino).execute2();
            return;
        } else if (matchPatter(clearFlash_BLE41_FilePatternStr, file.getName())) {
            // BLE 4.1 flash clear file
            new OtaScanTask(mContext, device).setCheckFile(false).setFile(file).setUri(uri).addListener(listener).setNotify(ino).execute2();
            return;
        } else if (matchPatter(clearFlash_BLE42_FilePatternStr, file.getName())) {
            listener.onError(device, 4025, "can not OTA to a BLE 4.2 flash clear file");
            return;
        }

        // A name accepted only by vv310PatternStr, such as VV310_FW1.2.3.zip, has no underscore
        // before the version. It therefore yields null here, and the call ends with 4025.
        String version = getVVFileFWVersion(file, brirotroFilePatternStr, 6);
        if (StringUtils.isEmpty(version)) {
            listener.onError(device, 4025, "can not get fw version from file: " + file.getName());
            return;
        }
        // Version 2.0.1.0010 or later means the BLE 4.1 to 4.2 migration; for example, 1.5.0 goes
        // to OtaScanTask instead.
        if (VersionUtils.compareVersion(version, "2.0.1.0010") >= 0) {
            // update fw from BLE4.1 to BLE4.2
            LogUtils.i("OTATask", "doVV3xxOTA:4.1->4.2: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
            new OtaMultiStepTask(mContext, device).setCheckFile(true).setFile(file).setUri(uri).addListener(listener).setNotify(ino).execute2();
        } else {
            // update fw from BLE4.1 to BLE4.1
            LogUtils.i("OTATask", "doVV3xxOTA:4.1->4.1: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
            new OtaScanTask(mContext, device).setCheckFile(true).setFile(file).setUri(uri).addListener(listener).setNotify(ino).execute2();
        }
    }

    /**
     * The uri is not passed on; these resumed step tasks get only the file.
     */
    private void doVV3xxOTA_startWithStepFirst(Device device, File file, OTAListener listener, boolean ino){
        new OtaFromSecondStepTask(mContext, device).setCheckFile(true).setFile(file).addListener(listener).setNotify(ino).execute2();
    }

    private void doVV3xxOTA_startWithStepSecond(Device device, File file, OTAListener listener, boolean ino){
        new OtaFromThirdStepTask(mContext, device).setCheckFile(true).setFile(file).addListener(listener).setNotify(ino).execute2();
    }

    /**
     * Reached only for patch firmware 2.0.0 or later.
     */
    private void doVV330_1_OTA(Device device, String curFwVersion, File file, Uri uri, OTAListener listener, boolean ino) {
        // BLE 4.1 flash clear files are refused
        if (matchPatter(clearFlash_BLE41_FilePatternStr, file.getName())) {
            listener.onError(device, 4025, "can not OTA to a BLE 4.1 flash clear file");
            return;
        }
        // BLE 4.2 flash clear file
        if (matchPatter(clearFlash_BLE42_FilePatternStr, file.getName())) {
            new OtaSingleFileTask(mContext, device).setCheckFile(false).setFile(file).setUri(uri).addListener(listener).setNotify(ino).execute2();
            return;
        }

        // firmware before 3.0.0.0016 clears the step count first
        if (VersionUtils.compareVersion(curFwVersion, "3.0.0.0016") < 0) {
            clearStepCount(device, file, uri, listener, ino);
            return;
        }
        real_doVV330_1_OTA(device, file, uri, listener, ino);
    }

    /**
     * Command 1026 with a 5 s timeout. Success or error code 4024 both continue to the update; any
     * other error ends it.
     */
    private void clearStepCount(Device device, File file, Uri uri, OTAListener listener, boolean ino) {

        CommandRequest request = new CommandRequest.Builder().setType(1026).setTimeout(5 * 1000).build();
        VitalClient.getInstance().execute(device, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> response) {
                // continue
                real_doVV330_1_OTA(device, file, uri, listener, ino);
            }

            @Override
            public void onError(int code, String msg) {
                if(code == 4024){
                    // continue
                    real_doVV330_1_OTA(device, file, uri, listener, ino);
                }else {
                    listener.onError(device, code, msg);
                }
            }
        });
    }

    private void real_doVV330_1_OTA(Device device, File file, Uri uri, OTAListener listener, boolean ino) {

        // only BLE 4.2 firmware files (v2 and later)
        if (!matchPatter(vv330_42_PatternStr, file.getName())) {
            listener.onError(device, 4039, "not supported file: " + file.getName());
            return;
        }
        // Group 6 of vv330_42_PatternStr is the version, already known to start with 2 to 9.
        String version = getVVFileFWVersion(file, vv330_42_PatternStr, 6);
        if (StringUtils.isEmpty(version)) {
            listener.onError(device, 4025, "can not get fw version from file: " + file.getName());
            return;
        }
        // Product type is read from the device held by DeviceHub's handler. Type 1 cannot go below
        // 3.0.0; for example, a file version of 2.9.0 gets 4039.
        if (DeviceInfoUtils.getProductType(DeviceHub.getInstance().getOrCreateHandler(device).getDevice()) == 1 && VersionUtils.compareVersion(version, "3.0.0") < 0) {
            listener.onError(device, 4039, "can not update firmware to a version before v3.0.0: current = " + version);
            return;
        }
        LogUtils.i("OTATask", "doVV330_1_OTA: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
        new OtaSingleFileTask(mContext, device).setCheckFile(true).setFile(file).setUri(uri).addListener(listener).setNotify(ino).execute2();
    }

    private void doStandardOTA(Device device, File file, Uri uri, OTAListener listener,  boolean notification) {
        // Logs the uri when no file was given.
        LogUtils.i("OTATask", "doStandardOTA: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + (file == null ? uri : file.getName()));
        new Ble42OtaTask(mContext, device).setCheckFile(true).setFile(file).setUri(uri).addListener(listener).setNotify(notification).execute2();
    }

    private void doCheckmeO2OTA(Device device, File file, Uri uri, OTAListener listener,boolean notification) {

        if (!matchPatter(checkmeO2PatterStr, file.getName())) {
            listener.onError(device, 4039, "not supported file: " + file.getName());
            return;
        }
        // The version is only checked for being present and is not compared to anything.
        String version = getVVFileFWVersion(file, checkmeO2PatterStr, 2);
        if (StringUtils.isEmpty(version)) {
            listener.onError(device, 4025, "can not get fw version from file: " + file.getName());
            return;
        }
        LogUtils.i("OTATask", "doCheckmeO2OTA: name = " + device.getName() + ", mac = " + device.getId() + ", fileName = " + file.getName());
        new Ble42OtaTask(mContext, device).setCheckFile(true).setFile(file).setUri(uri).addListener(listener).setNotify(notification).execute2();
    }

    /**
     * Compiles the regex on every call; matches() requires the whole name to match.
     */
    public static boolean matchPatter(String regex, String input) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * Uses find(); because every pattern here is anchored with ^ and $, this still needs the whole
     * name to match. It returns null when the name does not match.
     */
    public String getVVFileFWVersion(File file, String regex, int group) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(file.getName());
        if (m.find()) {
            return m.group(group);
        }
        return null;
    }
}
