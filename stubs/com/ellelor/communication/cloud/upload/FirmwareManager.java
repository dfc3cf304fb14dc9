package com.ellelor.communication.cloud.upload;

import android.content.Context;

import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the device library's firmware cloud client (the maker's firmware server and its
 * file format are not in the tree and can't be had): the cloud is never reached, so no version is
 * found and no download succeeds. Firmware files are kept under the app's files/firmware/ by the
 * code UpgradeControl gives them; those found there can be told apart and deleted, but their
 * contents can't be read, so a firmware prepared from them has no parts and no blocks.
 */
public class FirmwareManager {

    /** What the cloud tells of the latest firmware of a product. */
    public static class VersionInfo {
        private String version;
        private int mandatoryFlag;
        private String description;
        private String beforePictures;
        private String afterPictures;

        public String getVersion() {
            return version;
        }

        public int getMandatoryFlag() {
            return mandatoryFlag;
        }

        public String getDescription() {
            return description;
        }

        public String getBeforePictures() {
            return beforePictures;
        }

        public String getAfterPictures() {
            return afterPictures;
        }
    }

    private final File dir;
    private int node;

    public FirmwareManager(Context context) {
        dir = context == null ? null : new File(context.getFilesDir(), "firmware");
    }

    /** Chooses the cloud node asked; the stand-in reaches none. */
    public void open(int node) {
        this.node = node;
    }

    /** The device's product number: the model number its identity (IDPS) reported, or "". */
    public String getProductNum(String mac) {
        try {
            return new JSONObject(iHealthDevicesManager.getInstance().getDevicesIDPS(mac)).optString("modenumber");
        } catch (JSONException e) {
            return "";
        }
    }

    /** No cloud is reached: null. */
    public VersionInfo queryLatestVersion(String firmwareVersion, String productNum, String productType,
                                          String hardwareVersion) {
        return null;
    }

    /** No cloud is reached: false, with no progress reported. */
    public boolean downloadFirmware(String fileCode, String productNum, String productType, String firmwareVersion,
                                    int index, DownloadCallbacks.ProgressListener listener) {
        return false;
    }

    public void cancelDownload() {
    }

    public boolean isFileDownloaded(String fileCode) {
        return file(fileCode) != null && file(fileCode).isFile();
    }

    /** 2 once deleted, 1 when there is no such file, 3 when it can't be deleted. */
    public int deleteFirmware(String fileCode) {
        File f = file(fileCode);
        if (f == null || !f.isFile()) {
            return 1;
        }
        return f.delete() ? 2 : 3;
    }

    /** Whether the cloud bars upgrading from firmwareVersion; with no cloud nothing is barred. */
    public boolean isUpgradeBlocked(String firmwareVersion, String cloudVersion) {
        return false;
    }

    public FirmWare getFirmware() {
        return new FirmWare();
    }

    public FirmWare getFirmwareFor(String productType, String fileCode, boolean firstBlock, int blockNum) {
        return new FirmWare();
    }

    /** The firmware blocks to send; none can be read. */
    public List<byte[]> getInfoList() {
        return new ArrayList<byte[]>();
    }

    public List<byte[]> getInfoList(String fileCode) {
        return new ArrayList<byte[]>();
    }

    private File file(String fileCode) {
        if (dir == null || fileCode == null || fileCode.isEmpty() || fileCode.contains("/")) {
            return null;
        }
        return new File(dir, fileCode);
    }
}
