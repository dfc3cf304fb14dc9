/*
 * Coordinates device firmware upgrades from one shared instance. It downloads firmware files from
 * the cloud through a FirmwareManager and queries the latest cloud version. It also asks a
 * per-device UpDeviceControl for the device's own firmware details, then builds a control byte
 * list and starts the device upgrade. Every outcome reaches the caller through the InsCallback
 * given to init(), as an action string plus a JSON payload, so errors travel as numeric codes
 * rather than return values. init() must run first: it stores the context and callback, creates
 * the FirmwareManager that several methods call without a null check, and registers a receiver
 * that stops an upgrade when a device disconnects. Long steps run on new background threads, which
 * share the downloading flag and filePath with deleteFile().
 */
package com.ellelor.communication.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.ellelor.communication.cloud.upload.DownloadCallbacks;
import com.ellelor.communication.cloud.upload.FirmwareManager;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;
import com.ellelor.communication.utils.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance(); the private constructor leaves every field unset until
 * init() runs.
 */
public class UpgradeControl {

    private static final String TAG = "UpgradeControl";

    /**
     * Set by init(); used to build the FirmwareManager, to register and unregister the disconnect
     * receiver, and to read the package name in handleUpgradeInfo.
     */
    private Context context;
    /**
     * Created lazily by init() or OpenSesame() and reused afterwards. deleteFile,
     * downloadFirmwareFile, queryDeviceCloudInfo and startLocalUpgrade dereference it before any
     * null check, so one of those two calls must come first.
     */
    private FirmwareManager firmwareManager;
    /**
     * Receiver of every notification; each notify helper checks it for null, so with no callback
     * the results are dropped.
     */
    private InsCallback callback;
    /**
     * True from the start of a download's index step until that download succeeds or fails; while
     * it is true, deleteFile refuses to delete and reports fail reason -1.
     */
    private boolean downloading;
    /**
     * Local name of the file being downloaded, or empty. stopDownload passes it to deleteFile so a
     * cancelled partial file can be removed. It starts as null, which deleteFile treats the same
     * as empty.
     */
    private String filePath;
    /**
     * Created eagerly when the class loads, so getInstance() needs no locking and returns this
     * same object on every call.
     */
    private static final UpgradeControl instance = new UpgradeControl();
    
    private UpgradeControl() {
        
    }

    // 获取单例对象
    public static UpgradeControl getInstance() {
        return instance;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void OpenSesame(int node) {
        Log.p(TAG, Log.Level.VERBOSE, "OpenSesame", node);
        // Reuses the manager created by init() when present; otherwise creates one with whatever
        // context is currently stored.
        if (firmwareManager == null) {
            firmwareManager = new FirmwareManager(context);
        }
        // Forwards node unchanged to the manager, which defines what it means.
        firmwareManager.open(node);

    }

    /**
     * Delete specific firmware file.
     *
     * @param fileCode The code of the firmware file you want to delete, as reported when the download completed.
     * @return Result JSONObject
     */
    public synchronized JSONObject deleteFile(String fileCode) {
        Log.p(TAG, Log.Level.VERBOSE, "deleteFile", fileCode);
        // The result always carries delete.file.result, 0 for success and 1 for failure. On
        // failure, delete.file.fail.reason is 0 for an empty code, -1 while a download runs, or
        // the raw code returned by the manager.
        JSONObject json = new JSONObject();

        /** empty argument */
        if (TextUtils.isEmpty(fileCode)) {

            try {
                json.put("delete.file.result", 1);
                json.put("delete.file.fail.reason", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /** deny operation if device is downloading */
        if (downloading) {
            try {
                json.put("delete.file.result", 1);
                // The whole delete is refused while downloading is true, and filePath is left
                // untouched so the running download keeps its state.
                json.put("delete.file.fail.reason", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            /** execute delete operation */
            int code = firmwareManager.deleteFirmware(fileCode);

            /** notify success */
            if (code == 2) {
                // Only a manager result of 2 counts as success; any other value is copied into the
                // fail reason.
                try {
                    json.put("delete.file.result", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            /** notify error */
            else {

                try {
                    json.put("delete.file.result", 1);
                    // The raw manager code is passed through so callers can tell failures apart;
                    // its values are defined by the manager.
                    json.put("delete.file.fail.reason", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /** clean temporary file path */
            filePath = "";
        }

        // filePath is cleared after every attempted delete, successful or not, but not on the
        // empty-argument or downloading paths.
        return json;
    }

    /**
     * Release resources.
     *
     * @deprecated
     */
    @Deprecated
    public void destroy() {
        // Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver that
        // is not registered, for example on a second destroy() or one before init(); a null
        // context also ends up in this catch.
        try {
            context.unregisterReceiver(disconnectReceiver);
        } catch (Exception e) {
            Log.w(TAG, "destroy() -- e: " + e);
        }
    }

    /**
     * Download firmware file. This method makes download progress notification.
     * You could call {@link #stopDownload(String)} to stop downloading.
     *
     * @param mac the mac address of device you want to download firmware for.
     * @param productType the product type of device.
     * @param firmwareVersion the firmware version of device.
     * @param fileCode the code of firmware file.
     */
    public synchronized void downloadFirmwareFile(final String mac, final String productType,
            final String firmwareVersion, final String fileCode) {
        Log.p(TAG, Log.Level.VERBOSE, "downloadFirmwareFile", mac, productType, firmwareVersion, fileCode);
        /** check invalid arguments */
        if (TextUtils.isEmpty(mac)) {
            // mac is checked on its own first because getProductNum below needs it; 500 is the
            // code this class uses for bad arguments.
            notifyError("upgrade", mac, 500);
            return;
        }
        // The product number is derived from the mac through the manager; an empty result is
        // rejected below just like an empty argument.
        final String productNum = firmwareManager.getProductNum(mac);
        Log.i(TAG, "productNum: " + productNum);
        // Every argument and the derived product number must be non-empty; any empty one ends the
        // call with error 500, before the start notification.
        if (TextUtils.isEmpty(mac)
                || TextUtils.isEmpty(productType)
                || TextUtils.isEmpty(firmwareVersion)
                || TextUtils.isEmpty(fileCode) 
                || TextUtils.isEmpty(productNum)) {
            notifyError("upgrade", mac, 500);
            return;
        }

        if (callback != null) {
            // Sent before the thread starts, so the caller sees the start action before any
            // progress, completion or error from the thread.
            callback.onNotify("upgrade", mac, "action.up.start.download", null);
        }
        // The download runs on its own thread, so this synchronized method returns at once and
        // holds no lock during the network work. Separate calls can therefore run downloads side
        // by side, all sharing downloading and filePath.
        new Thread() {
            public void run() {

                // Local file name made by joining the three strings, e.g. HS2S, 1.0.2 and abc give
                // HS2S1.0.2abc. Completion reports this name, not fileCode, as file.code, and
                // callers pass it later to deleteFile and startUpgrade.
                String savePath = productType + firmwareVersion + fileCode;

                /** file already exists - notify download completed. */
                if (firmwareManager != null) {
                    // A file already on disk skips both download steps. One progress update of 100
                    // and the completion notice are sent, and downloading is never set.
                    if (firmwareManager.isFileDownloaded(savePath)) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("progress", 100);
                            if (callback != null) {
                                callback.onNotify("upgrade", mac, "com.up.downloading",
                                        json.toString());
                            }
                            notifyDownloadCompleted("upgrade", mac, savePath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        // Recorded before downloading starts so stopDownload can find and delete
                        // the partial file.
                        filePath = savePath;
                    }
                } else {
                    // 103 is reported when no manager exists; downloading stays false on this
                    // path.
                    notifyError("upgrade", mac, 103);
                    return;
                }

                // Set on this worker thread, outside any lock; from here until success or failure,
                // deleteFile refuses every delete.
                downloading = true;

                /** step1. download index file. */
                if (firmwareManager.downloadFirmware(fileCode, productNum, productType,
                        firmwareVersion, 1,
                        new DownloadCallbacks.ProgressListener() {

                            @Override
                            public void onProgress(int progress) {

                                // The index step fills the first half of the progress range, so
                                // any value above 50 is shown as 50; e.g. 80 becomes 50 and 30
                                // stays 30.
                                if (progress > 50) {
                                    progress = 50;
                                }
                                /**
                                 * notify progress: 0-50
                                 */
                                JSONObject json = new JSONObject();
                                try {

                                    json.put("progress", progress);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Each update builds a fresh JSON holding only progress and sends
                                // it as com.up.downloading.
                                if (callback != null) {
                                    callback.onNotify("upgrade", mac,
                                            "com.up.downloading", json.toString());
                                }
                            }
                        })) {

                } else {
                    Log.w(TAG, "download index failed");
                    notifyError("upgrade", mac, 200);

                    /**
                     * [Fail 1] download index failed, delete broken firmware file.
                     */
                    downloading = false;
                    filePath = "";
                    // downloading is cleared just before this call because deleteFile refuses with
                    // reason -1 while it is true; the delete result is ignored.
                    deleteFile(savePath);

                    return;
                }

                /** step2. download firmware file. */
                if (firmwareManager.downloadFirmware(fileCode, productNum, productType,
                        firmwareVersion, 0,
                        new DownloadCallbacks.ProgressListener() {

                            @Override
                            public void onProgress(int progress) {

                                // The firmware step fills the second half: values from 50 to 100
                                // pass through, and any value outside that range is shown as 100;
                                // e.g. 75 stays 75 and 120 becomes 100.
                                if (progress < 50 || progress > 100) {
                                    progress = 100;
                                }
                                /**
                                 * notify progress: 50-100
                                 */
                                JSONObject json = new JSONObject();
                                try {

                                    json.put("progress", progress);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (callback != null) {
                                    callback.onNotify("upgrade", mac,
                                            "com.up.downloading", json.toString());
                                }
                            }
                        })) {

                    /** notify completed */
                    notifyDownloadCompleted("upgrade", mac, savePath);
                    // The completion notice, which carries savePath as file.code, goes out before
                    // filePath and downloading are reset.
                    filePath = "";
                    downloading = false;

                } else {
                    Log.w(TAG, "download firmware failed");
                    // 200 is the code this class uses for a failed cloud request, here the
                    // firmware step.
                    notifyError("upgrade", mac, 200);
                    downloading = false;

                    /**
                     * [Fail 2] download firmware file failed, delete broken firmware file.
                     */
                    filePath = "";
                    // downloading was cleared just above, so this delete is not refused; it
                    // removes whatever partial file savePath names.
                    deleteFile(savePath);
                }
            };
        }.start();
    }

    /**
     * Get UpDeviceControl by mac address.
     *
     * @param mac the mac address of device you want to get UpDeviceControl for.
     * @param type the product type of device you want to get UpDeviceControl for.
     * @return UpDeviceControl,if you didn't connect a valid device, return null .
     * @deprecated
     */
    @Deprecated
    public UpDeviceControl getUpDeviceControl(String mac, String type) {
        Log.p(TAG, Log.Level.VERBOSE, "getUpDeviceControl", mac, type);
        // Each supported type maps to one getter on the devices manager singleton. Any exception
        // during the lookup ends in null, for example a NullPointerException from a null type, or
        // from the chained call if a getter returns null.
        try {
            if (type.equals("AM3")) {
                return iHealthDevicesManager.getInstance().getAm3Control(mac).getUpDeviceControl();
            } else if (type.equals("AM3S")) {
                return iHealthDevicesManager.getInstance().getAm3sControl(mac).getUpDeviceControl();
            } else if (type.contains("AM4")) {
                return iHealthDevicesManager.getInstance().getAm4Control(mac).getUpDeviceControl();
            } else if (type.equals("HS2")) {
                return iHealthDevicesManager.getInstance().getHs2Control(mac).getUpDeviceControl();
            } else if (type.equals("HS4")) {
                return iHealthDevicesManager.getInstance().getHs4Control(mac).getUpDeviceControl();
            } else if (type.equals("HS4S")) {
                return iHealthDevicesManager.getInstance().getHs4sControl(mac).getUpDeviceControl();
            } else if (type.equals("BP5S")) {
                return iHealthDevicesManager.getInstance().getBp5sControl(mac).getUpDeviceControl();
            } else if (type.equals("PO3")) {
                return iHealthDevicesManager.getInstance().getPo3Control(mac).getUpDeviceControl();
            } else if (type.equals("BG5S")) {
                return iHealthDevicesManager.getInstance().getBg5sControl(mac).getUpDeviceControl();
            } else if (type.equals("ECGUSB")) {
                return iHealthDevicesManager.getInstance().getECG3USBControl(mac)
                        .getUpDeviceControl();
            } else if (type.equals("HS2S")) {
                return iHealthDevicesManager.getInstance().getHs2sControl(mac).getUpDeviceControl();
            } else if (type.equals("BG1S")) {
                return iHealthDevicesManager.getInstance().getBg1sControl(mac).getUpDeviceControl();
            }else if (type.equals("PT3SBT")) {
                return iHealthDevicesManager.getInstance().getPt3sbtDevice(mac).getUpDeviceControl();
            }
                        
        } catch (Exception e) {
            return null;
        }
        // Reached for any type not listed above.
        return null;
    }

    /**
     * UpgradeControl implements as a singleton, call this method only once when use UpgradeControl for the first time.
     * After done your work, call {@link #destroy()} to release resources.
     *
     * @param context Context
     * @param callback InsCallback
     * @deprecated
     */
    @Deprecated
    public void init(Context context, InsCallback callback) {
        // Both fields are overwritten on every call, so a later init() redirects all future
        // notifications to the new callback.
        this.context = context;
        this.callback = callback;
        /** init firmware data manager */
        if (firmwareManager == null) {
            // Created only once; later init() calls keep the first manager and the context it was
            // built with.
            firmwareManager = new FirmwareManager(context);
        }

        // Only the disconnect action is listened for; the receiver turns it into stopUpgrade for
        // the mac and type carried in the intent.
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("ihealth_disconnect");
        // From API level 33, registration uses RECEIVER_NOT_EXPORTED so that broadcasts from other
        // apps are not delivered; older levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(disconnectReceiver, mfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(disconnectReceiver, mfilter);
        }
    }

    /**
     * Asks the device's control whether an upgrade is running; returns false and sends error 100
     * when no control is found for the mac and type.
     */
    public boolean isUpgradeState(String mac, String type) {
        Log.p(TAG, Log.Level.VERBOSE, "isUpgradeState", mac, type);
        // A valid mac is exactly 12 characters long; a bad argument sends error 500, but the
        // lookup below still runs.
        if (TextUtils.isEmpty(mac) || mac.length() != 12 || TextUtils.isEmpty(type)) {
            notifyError(mac, type, 500);
        }

        UpDeviceControl upDeviceControl = getUpDeviceControl(mac, type);

        if (upDeviceControl != null) {
            return upDeviceControl.isUpgradeState();
        } else {
            Log.v(TAG, "upDeviceControl is null for mac = " + mac + "   type = " + type);
            notifyError(mac, type, 100);
            return false;
        }
    }

    /**
     * Looks up the newest cloud firmware for a device and reports it through notifyCloudVersion,
     * or sends error 200 when the query returns nothing.
     */
    public synchronized void queryDeviceCloudInfo(final String mac, final String type,
            final String model, final String firmwareVersion) {

        if (TextUtils.isEmpty(mac)) {
            notifyError("upgrade", mac, 500);
            return;
        }
        // Uses the manager without a null check, so init() must have run; an empty product number
        // is reported as error 500, like an empty argument.
        final String productNum = firmwareManager.getProductNum(mac);
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(model) || TextUtils.isEmpty(firmwareVersion) || TextUtils.isEmpty(productNum)) {
            notifyError("upgrade", mac, 500);
            return;
        }

        // The log labels type as productModel and model as hardwareVersion, in the same order they
        // are passed to queryLatestVersion below.
        Log.v(TAG, "query info: firmwareVersion:" + firmwareVersion + " - productNum:" + productNum
                + " - productModel:" + type + " - hardwareVersion:" + model);
        // The query runs off the caller's thread, so the result or error arrives only through the
        // callback.
        new Thread() {
            @Override
            public void run() {
                /** Get the latest version firmware available from cloud. */
                if (firmwareManager != null) {
                    FirmwareManager.VersionInfo versionInfo = firmwareManager.queryLatestVersion(firmwareVersion,
                            productNum, type, model);
                    if (versionInfo != null) {
                        notifyCloudVersion(versionInfo, "upgrade", mac);
                    } else {
                        Log.w(TAG, "queryLatestVersionFromCloud() -- failed");
                        notifyError("upgrade", mac, 200);
                    }
                } else {
                    notifyError("upgrade", mac, 103);
                }
            }
        }.start();
    }

    /**
     * Query firmware information of the connected device.
     * 
     * @param mac the mac address of device you want to query information for.
     * @param type the product type of device you want to query information for, including:
     *            AM3\AM3S\AM4\HS2\HS4\HS4S\BP5S\PO3\BG5S\BG1S\ECGUSB\HS2S\PT3SBT
     */
    public synchronized void queryDeviceFirmwareInfo(final String mac, final String type) {
        Log.p(TAG, Log.Level.VERBOSE, "queryDeviceFirmwareInfo", mac, type);
        /** check invalid arguments */
        if (TextUtils.isEmpty(mac) || mac.length() != 12 || TextUtils.isEmpty(type)) {
            // Requires a non-empty type and a 12-character mac; otherwise sends error 500 and
            // returns before any thread starts.
            notifyError(mac, type, 500);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // The lookup runs on the worker thread; a missing control sends error 100.
                UpDeviceControl mUpDeviceControl = getUpDeviceControl(mac, type);
                if (mUpDeviceControl == null) {
                    Log.w(TAG, "mUpDeviceControl is null for mac = " + mac + "   type = " + type);
                    notifyError(mac, type, 100);
                } else {
                    // A device that is already upgrading is left alone, and nothing is reported.
                    if (!mUpDeviceControl.isUpgradeState()) {
                        // The device is marked as upgrading before judgeUpgrade; the info object
                        // it returns is only logged and never forwarded to the callback.
                        mUpDeviceControl.setCurrentState(true);
                        mUpDeviceControl.judgeUpgrade(new DeviceInfoCallback() {

                            @Override
                            public void setData(JSONObject object) {
                                Log.i(TAG,
                                        "queryDeviceFirmwareInfo()   DeviceInfoCallback()    object:  "
                                                + object);
                            }
                        });
                    }
                }

            }
        }.start();
    }

    /**
     * Start local file upgrade.
     * 
     * @param mac the mac address of device you want to do upgrade operation for.
     * @param productType the product type of device you want to do upgrade operation for, including:
     *            AM3\AM3S\AM4\HS2\HS4\HS4S\BP5S\PO3\BG5S\BG1S\ECGUSB\HS2S\PT3SBT
     * 
     **/
    public void startLocalUpgrade(String mac, String productType) {

        /** check upgrade state */
        if (isUpgradeState(mac, productType)) {
            // Returns without any notification when the device is already upgrading.
            return;
        }

        /** bytes for the upgrade information */
        List<Byte> list = new ArrayList<Byte>();

        /** get firmware data */
        FirmWare firmware = firmwareManager.getFirmware();
        /** device need a control array: b[w] */
        if (productType.equals("BG5S") || productType.equals("BP5S") || productType.equals("HS2S")
                || productType.equals("BG1S") 
                || productType.equals("PT3SBT")) {
            /** FW ver */
            if (firmware.getFwVer() != null) {
                // Layout for BG5S, BP5S, HS2S, BG1S and PT3SBT: 3 version, 3 size and 4 CRC bytes,
                // then 14 bytes per firmware entry. For example, 2 entries with all header arrays
                // present give 10 + 28 = 38 bytes; a null header array is skipped and shortens the
                // list.
                byte[] fwVer = firmware.getFwVer();
                list.add(fwVer[0]);
                list.add(fwVer[1]);
                list.add(fwVer[2]);
            }

            /** FW size */
            if (firmware.getFwSize() != null) {
                byte[] fwSize = firmware.getFwSize();
                list.add(fwSize[0]);
                list.add(fwSize[1]);
                list.add(fwSize[2]);
            }

            /** crc code */
            if (firmware.getCrcCode() != null) {
                byte[] crcCode = firmware.getCrcCode();
                list.add(crcCode[0]);
                list.add(crcCode[1]);
                list.add(crcCode[2]);
                list.add(crcCode[3]);
            }
            /** firmware info */
            List<FirmWare.FirmwareInfo> infoL = firmware.getFwList();
            // The loop relies on getFwAmount, so the list must hold at least that many entries, or
            // get(i) throws IndexOutOfBoundsException.
            int amount = firmware.getFwAmount();

            // Each entry adds version, size, cipher CRC and text CRC in that order, taking only
            // the leading bytes of each array.
            for (int i = 0; i < amount; i++) {
                FirmWare.FirmwareInfo info = infoL.get(i);
                /** FW ver N */
                list.add(info.getFwVerN()[0]);
                list.add(info.getFwVerN()[1]);
                list.add(info.getFwVerN()[2]);
                /** FW size N */
                list.add(info.getFwSizeN()[0]);
                list.add(info.getFwSizeN()[1]);
                list.add(info.getFwSizeN()[2]);
                /** FW cipher_crc N */
                list.add(info.getFwCipherCrc()[0]);
                list.add(info.getFwCipherCrc()[1]);
                list.add(info.getFwCipherCrc()[2]);
                list.add(info.getFwCipherCrc()[3]);
                /** FW text_crc N */
                list.add(info.getFwTextCrc()[0]);
                list.add(info.getFwTextCrc()[1]);
                list.add(info.getFwTextCrc()[2]);
                list.add(info.getFwTextCrc()[3]);
            }

        }

        /** device need a control array: u */
        else {
            /** block num */
            if (firmware.getBlockNum() != null) {
                // Layout for the other types: 2 block-number bytes, 3 version and 3 size bytes,
                // then 6 bytes per entry, plus 4 trailing CRC bytes for ECGUSB. For example,
                // ECGUSB with 3 entries gives 8 + 18 + 4 = 30 bytes.
                byte[] blockNum = firmware.getBlockNum();
                list.add(blockNum[0]);
                list.add(blockNum[1]);
            }
            /** FW ver */
            if (firmware.getFwVer() != null) {
                byte[] fwVer = firmware.getFwVer();
                list.add(fwVer[0]);
                list.add(fwVer[1]);
                list.add(fwVer[2]);
            }
            /** FW size */
            if (firmware.getFwSize() != null) {
                byte[] fwSize = firmware.getFwSize();
                list.add(fwSize[0]);
                list.add(fwSize[1]);
                list.add(fwSize[2]);
            }

            /** FW verN + sizeN */
            List<FirmWare.FirmwareInfo> infoL = firmware.getFwList();
            int amount = firmware.getFwAmount();

            for (int i = 0; i < amount; i++) {
                FirmWare.FirmwareInfo info = infoL.get(i);
                /** verN */
                list.add(info.getFwVerN()[0]);
                list.add(info.getFwVerN()[1]);
                list.add(info.getFwVerN()[2]);
                /** sizeN */
                list.add(info.getFwSizeN()[0]);
                list.add(info.getFwSizeN()[1]);
                list.add(info.getFwSizeN()[2]);
            }

            /** crc code for ECGUSB */
            if (productType.equals("ECGUSB")) {
                // Unlike the header arrays above, the CRC is read with no null check, so ECGUSB
                // firmware data must include a CRC.
                list.add(firmware.getCrcCode()[0]);
                list.add(firmware.getCrcCode()[1]);
                list.add(firmware.getCrcCode()[2]);
                list.add(firmware.getCrcCode()[3]);
            }

        }

        // Looked up only after the bytes are built. When it is null, the isUpgradeState call
        // repeats the lookup and sends error 100 if that lookup also fails.
        UpDeviceControl upDeviceControl = getUpDeviceControl(mac, productType);

        if (upDeviceControl == null) {

            /** stop upgrade when upDeviceControl is null */
            if (isUpgradeState(mac, productType)) {
                stopUpgrade(mac, productType);
            }

            return;
        }

        // This local path uses the manager's current firmware and default info list, with no file
        // code, unlike handleUpgradeInfo.
        List infoList = firmwareManager.getInfoList();

        // State, control bytes, and firmware with its info list are all set before startUpgrade,
        // so the control has them when it begins.
        upDeviceControl.setCurrentState(true);
        upDeviceControl.setInformation(list);
        upDeviceControl.setData(firmware, infoList);
        upDeviceControl.startUpgrade();
    }

    /**
     * Start upgrade task.
     *
     * @param mac the mac address of device you want to do upgrade operation for.
     * @param type the product type of device you want to do upgrade operation for, including:
     *            AM3\AM3S\AM4\HS2\HS4\HS4S\BP5S\PO3\BG5S\BG1S\ECGUSB\HS2S\PT3SBT
     * @param cloudVersion the version compared with the firmware version of the device.
     * @param fileCode the code of the downloaded firmware file.
     */
    public synchronized void startUpgrade(final String mac, final String type,
            final String firmwareVersion, final String hardwareVersion, final String cloudVersion,
            final String fileCode) {
        Log.p(TAG, Log.Level.VERBOSE, "startUpgrade", mac, type, firmwareVersion, hardwareVersion,
                cloudVersion, fileCode);
        /** check valid arguments */
        if (TextUtils.isEmpty(mac) || mac.length() != 12 || TextUtils.isEmpty(type)
                || TextUtils.isEmpty(fileCode) || TextUtils.isEmpty(cloudVersion)) {
            // Requires a 12-character mac, a type, a file code and a cloud version; otherwise
            // sends error 500 and returns before any thread starts.
            notifyError(mac, type, 500);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Runs on a new thread; a missing control sends error 100, and a device that is
                // already upgrading is skipped without notice.
                UpDeviceControl mUpDeviceControl = getUpDeviceControl(mac, type);
                if (mUpDeviceControl == null) {
                    Log.w(TAG, "mUpDeviceControl is null for mac = " + mac + "   type = " + type);
                    notifyError(mac, type, 100);
                } else {
                    if (!mUpDeviceControl.isUpgradeState()) {
                        mUpDeviceControl.setCurrentState(true);
                        mUpDeviceControl.judgeUpgrade(new DeviceInfoCallback() {

                            @Override
                            public void setData(JSONObject object) {
                                // A null reply from the device is reported as error 201, the same
                                // code used when the reply has empty version, model or hardware
                                // fields.
                                if (object == null) {
                                    notifyError(mac, type, 201);
                                    
                                } else {
                                    // cloudVersion and fileCode are carried on to
                                    // handleUpgradeInfo, which compares the versions and loads the
                                    // firmware for that file.
                                    handleUpgradeInfo(mac, type, object, cloudVersion, fileCode);
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Stop downloading and delete invalid file.
     * 
     * @param mac your mac address。
     */
    public synchronized void stopDownload(final String mac) {
        /** check invalid arguments */
        if (TextUtils.isEmpty(mac)) {
            // Only the mac is validated, and it is used only in the stop notification.
            notifyError("upgrade", mac, 500);
            return;
        }
        new Thread() {
            public void run() {
                super.run();
                // Cancelling and the stop notice both need a manager and a callback; with no
                // callback, the download is not cancelled either.
                if (firmwareManager != null && callback != null) {
                    firmwareManager.cancelDownload();
                    callback.onNotify("upgrade", mac, "action.up.stop.download", null);
                }
                // If filePath is null or empty, deleteFile answers with fail reason 0; if the
                // download thread has not yet cleared downloading, it answers -1 and keeps the
                // file.
                deleteFile(filePath); // 如果正在下载，stop之后，需要删除无效文件
            };
        }.start();
    }

    /**
     * Stop upgrading.
     *
     * @param mac the mac address of device you want to stop the on-going upgrade.
     * @param productType the product type of the device: AM3\\AM3S\\AM4\\HS2\\HS4\\HS4S\\BP5S\\PO3\\BG5S\\BG1S\\ECGUSB\\HS2S\\PT3SBT
     */
    public synchronized void stopUpgrade(final String mac, final String productType) {
        Log.p(TAG, Log.Level.VERBOSE, "stopUpgrade", mac, productType);
        /** check invalid arguments */
        if (TextUtils.isEmpty(mac) || mac.length() != 12 || TextUtils.isEmpty(productType)) {
            notifyError(mac, productType, 500);
        }
        new Thread() {
            public void run() {

                // Stops only a device that reports an upgrade in progress, then clears its state;
                // unknown devices are ignored without notice.
                UpDeviceControl upDeviceControl = getUpDeviceControl(mac, productType);

                if (upDeviceControl == null) {
                    return;
                }

                if (upDeviceControl.isUpgradeState()) {
                    upDeviceControl.stopUpgrade();
                    upDeviceControl.setCurrentState(false);
                }
            };
        }.start();

    }

    /** ========================= Private ============================ */

    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Matches the action registered in init(). If the mac or type extra is null,
            // stopUpgrade sends error 500 and its lookup then finds no control.
            if ("ihealth_disconnect".equals(intent.getAction())) {
                stopUpgrade(intent.getStringExtra("mac"), intent.getStringExtra("type"));
            }

        }
    };

    /**
     * Runs on the judgeUpgrade callback with the device's reply. It validates the reply, checks
     * the downloaded file and whether an upgrade is needed, builds the control bytes for that file
     * and starts the device upgrade.
     */
    private void handleUpgradeInfo(String mac, String type, JSONObject json, String version, String fileCode) {
        /** check upgrade state */
        if (isUpgradeState(mac, type)) {
            return;
        }

        try {

            // getString throws JSONException when a key is missing; the outer catch only prints
            // it, so such a reply ends the upgrade with no notification.
            String hardwareVersion = json.getString("up.device.hardware.version");
            String model = json.getString("up.device.mode");
            String firmwareVersion = json.getString("up.device.firmware.version");

            // check if version/hardware/model is empty
            if (TextUtils.isEmpty(hardwareVersion) || TextUtils.isEmpty(model) || TextUtils.isEmpty(firmwareVersion) || TextUtils.isEmpty(version)) {

                /** stop upgrade when device info is invalid */
                if (isUpgradeState(mac, type)) {
                    stopUpgrade(mac, type);
                }
                // Empty device fields or an empty cloud version send error 201.
                notifyError(mac, type, 201);

                return;
            }
            if (firmwareManager == null) {
                notifyError(mac, type, 103);
                return;
            }
            // fileCode must name a downloaded file, i.e. the file.code reported on download
            // completion; otherwise error 402 is sent.
            if (!firmwareManager.isFileDownloaded(fileCode)) {
                notifyError(mac, type, 402);
                return;
            }

            // Both values are required keys; a missing one throws JSONException and ends the call
            // without notification.
            int upgradeFlag = json.getInt("up.device.upgrade.flag");
            int blockNum = json.getInt("up.device.block.num");
            // The manager decides, from the device and cloud versions, whether this upgrade is
            // blocked.
            boolean blocked = firmwareManager.isUpgradeBlocked(firmwareVersion, version);

            /** apps with these package hashes skip this check */
            if (md5Hex(context.getPackageName()).equals("1b026679f59dfb783ff50518dbfe9c5e2")
                    || md5Hex(context.getPackageName()).equals("8ae60bbcdc39b65f11f43dd70e142f84e6")) {

            } else {
                /** whether device need upgrade or not */
                if ((firmwareVersion.equals(version) && upgradeFlag == 0) || blocked) {
                    // Error 400 means no upgrade is done: either the versions are equal and the
                    // upgrade flag is 0, or the pair is blocked. Apps whose package name gives
                    // either listed md5Hex value skip this test.
                    notifyError(mac, type, 400);
                    return;
                }
            }

            List<Byte> list = new ArrayList<Byte>();

            boolean isBlock1 = false;
            // True when the versions match once dots are removed, e.g. 1.0.2 and 1.0.2 both give
            // 102, while 1.0.2 against 1.1.0 gives 102 and 110. A part that is not a number throws
            // NumberFormatException, which the JSONException catch does not handle.
            if (Integer.parseInt(firmwareVersion.replace(".", "")) == Integer.parseInt(version.replace(".", ""))) {
                isBlock1 = true;
            }
            /** get firmware data */
            FirmWare firmware = firmwareManager.getFirmwareFor(type, fileCode, isBlock1, blockNum);

            /** device need a control array: b[w] */
            if (type.equals("BG5S") || type.equals("BP5S") || type.equals("HS2S") || type.equals("BG1S")
                    || type.equals("PT3SBT")) {
                /** FW ver */
                if (firmware.getFwVer() != null) {
                    // Same byte layouts as startLocalUpgrade, but built from getFirmwareFor using
                    // the type, file code, isBlock1 and the device's block number: 10 header bytes
                    // plus 14 per entry here.
                    byte[] fwVer = firmware.getFwVer();
                    list.add(fwVer[0]);
                    list.add(fwVer[1]);
                    list.add(fwVer[2]);
                }

                /** FW size */
                if (firmware.getFwSize() != null) {
                    byte[] fwSize = firmware.getFwSize();
                    list.add(fwSize[0]);
                    list.add(fwSize[1]);
                    list.add(fwSize[2]);
                }
                /** crc code */
                if (firmware.getCrcCode() != null) {
                    byte[] crcCode = firmware.getCrcCode();
                    list.add(crcCode[0]);
                    list.add(crcCode[1]);
                    list.add(crcCode[2]);
                    list.add(crcCode[3]);
                }
                /** firmware info */
                List<FirmWare.FirmwareInfo> infoL = firmware.getFwList();
                int amount = firmware.getFwAmount();

                for (int i = 0; i < amount; i++) {
                    FirmWare.FirmwareInfo info = infoL.get(i);
                    /** FW ver N */
                    list.add(info.getFwVerN()[0]);
                    list.add(info.getFwVerN()[1]);
                    list.add(info.getFwVerN()[2]);
                    /** FW size N */
                    list.add(info.getFwSizeN()[0]);
                    list.add(info.getFwSizeN()[1]);
                    list.add(info.getFwSizeN()[2]);
                    /** FW cipher_crc N */
                    list.add(info.getFwCipherCrc()[0]);
                    list.add(info.getFwCipherCrc()[1]);
                    list.add(info.getFwCipherCrc()[2]);
                    list.add(info.getFwCipherCrc()[3]);
                    /** FW text_crc N */
                    list.add(info.getFwTextCrc()[0]);
                    list.add(info.getFwTextCrc()[1]);
                    list.add(info.getFwTextCrc()[2]);
                    list.add(info.getFwTextCrc()[3]);
                }

            }

            /** device need a control array: u */
            else {

                /** block num */
                if (firmware.getBlockNum() != null) {
                    // Named blockNum1 because the int blockNum read from the reply is already in
                    // scope; these are the firmware's two block-number bytes.
                    byte[] blockNum1 = firmware.getBlockNum();
                    list.add(blockNum1[0]);
                    list.add(blockNum1[1]);
                }
                /** FW ver */
                if (firmware.getFwVer() != null) {
                    byte[] fwVer = firmware.getFwVer();
                    list.add(fwVer[0]);
                    list.add(fwVer[1]);
                    list.add(fwVer[2]);
                }
                /** FW size */
                if (firmware.getFwSize() != null) {
                    byte[] fwSize = firmware.getFwSize();
                    list.add(fwSize[0]);
                    list.add(fwSize[1]);
                    list.add(fwSize[2]);
                }

                /** FW verN + sizeN */

                List<FirmWare.FirmwareInfo> infoL = firmware.getFwList();
                int amount = firmware.getFwAmount();

                for (int i = 0; i < amount; i++) {
                    FirmWare.FirmwareInfo info = infoL.get(i);
                    /** verN */
                    list.add(info.getFwVerN()[0]);
                    list.add(info.getFwVerN()[1]);
                    list.add(info.getFwVerN()[2]);
                    /** sizeN */
                    list.add(info.getFwSizeN()[0]);
                    list.add(info.getFwSizeN()[1]);
                    list.add(info.getFwSizeN()[2]);
                }

                /** crc code for ECGUSB */
                if (type.equals("ECGUSB")) {
                    // The ECGUSB CRC is read without a null check, as in startLocalUpgrade.
                    list.add(firmware.getCrcCode()[0]);
                    list.add(firmware.getCrcCode()[1]);
                    list.add(firmware.getCrcCode()[2]);
                    list.add(firmware.getCrcCode()[3]);
                }

            }

            UpDeviceControl upDeviceControl = getUpDeviceControl(mac, type);

            if (upDeviceControl == null) {

                /** stop upgrade when upDeviceControl is null */
                if (isUpgradeState(mac, type)) {
                    stopUpgrade(mac, type);
                }

                return;
            }

            // The info list is fetched for this file code, so it matches the firmware built above.
            List infoList = firmwareManager.getInfoList(fileCode);

            // The control gets its state, bytes and data before startUpgrade, in the same order as
            // in startLocalUpgrade.
            upDeviceControl.setCurrentState(true);
            upDeviceControl.setInformation(list);
            upDeviceControl.setData(firmware, infoList);
            upDeviceControl.startUpgrade();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Sends action.up.download.completed with file.code set to the local save name, which callers
     * later hand to startUpgrade or deleteFile.
     */
    private void notifyDownloadCompleted(String module, String mac, String path) {
        try {
            JSONObject json = new JSONObject();
            json.put("file.code", path);

            if (callback != null) {
                callback.onNotify(module, mac, "action.up.download.completed", json.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void notifyCloudVersion(FirmwareManager.VersionInfo info, String module, String mac) {
        JSONObject json = new JSONObject();
        String version = info.getVersion();
        if (TextUtils.isEmpty(version)) {
            // An empty cloud version is sent as 0.0.0, so the caller always receives a non-empty
            // version string.
            version = "0.0.0";
        }
        Log.v(TAG, "latest version from cloud: " + version);

        try {
            // The up.type key carries the mac, not a product type.
            json.put("up.device.up.type", mac);
            json.put("up.device.cloud.firmware.version", version);
            json.put("up.device.mandatory.flag", info.getMandatoryFlag());
            json.put("up.device.upgrade.description", info.getDescription());
            json.put("up.device.upgrade.before.pictures", info.getBeforePictures());
            json.put("up.device.upgrade.after.pictures", info.getAfterPictures());

            if (callback != null) {
                callback.onNotify(module, mac, "action.device.cloud.firmware_version",
                        json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Every error goes out as action.device.error with a single device.up.error code; this class
     * uses 100, 103, 200, 201, 400, 402 and 500.
     */
    private void notifyError(String module, String mac, int code) {

        try {
            JSONObject json = new JSONObject();
            json.put("device.up.error", code);
            if (callback != null) {
                callback.onNotify(module, mac, "action.device.error", json.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a hex MD5 of src with its last character replaced by a fixed key, then appends the
     * hex form of the digest's second byte.
     */
    private String md5Hex(String src)
    {
        String key = "@#$";
        
        try
        {
            // For src abc, the hashed text is ab followed by the key; an empty src makes substring
            // throw StringIndexOutOfBoundsException, which package names avoid because they are
            // never empty.
            String new_src = src.substring(0, src.length()-1) + key;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            
            byte bs[] = md5.digest(new_src.getBytes("UTF-8"));

            // Capacity fits the 32 hex characters of a 16-byte MD5 digest.
            StringBuilder sb = new StringBuilder(bs.length * 2);
            for(byte b:bs)
            {
                int curr = b & 0xFF;// Java的byte为signed,这里转为0-255的值

                // Pads values below 16 so that every byte gives exactly two hex digits, e.g. 0x0a
                // becomes 0a.
                if (curr < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(curr));
            }
//这里将第二个字节转为16进制数再附加到后面
            sb.append(Integer.toHexString(bs[1] & 0xFF));

            // The extra byte is appended without padding, so the result has 33 or 34 characters;
            // e.g. a second byte of 0x0a adds a, while 0xf3 adds f3.
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) 
        {
            // MD5 and UTF-8 are required on every Java platform, so neither wrapping throw is
            // expected to run.
            throw new RuntimeException("Huh, getPackageName should be supported?", e);
        } 
        catch (UnsupportedEncodingException e) 
        {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

    }
}
