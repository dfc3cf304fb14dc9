/*
 * Downloads new recordings from a Checkme O2 device and stores them. A sync reads the device info
 * map and keeps the file names whose start time is after the last synced one. For each such file
 * in turn, it sends an opening request, then reads numbered packages until the expected length is
 * reached, then sends a closing request before parsing. Each parsed file is cached in O2FileCache
 * and handed to Uploader as one VitalData per SpO2 sample. The steps chain through nested
 * callbacks rather than loops, and the shared latch lets the starting thread block until the chain
 * reports success or failure.
 */
package com.brirotro.sdk.command.checkmeo2.file;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.bp5s.Checkme02Handler;
import com.brirotro.sdk.bp5s.DeviceHub;
import io.reactivex.Observable;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.O2File;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.Uploader;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.ArrayUtils;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Syncs the recorded files of a Checkme O2 device.
 */
public class FileSynchronizer implements IFileSync {

    private static final String TAG = "FileSynchronizer";
    /**
     * The device every request is sent to; its id also prefixes every O2FileCache entry.
     */
    public Device mDevice;
    /**
     * Starts at one and is counted down when a sync ends: on success, on the no-new-file path of
     * realSyncFile, or on any error. A count-down latch cannot be raised again once it reaches
     * zero.
     */
    public CountDownLatch latch = new CountDownLatch(1);
    /**
     * Set by setDeviceMaster; saveFileToDB reads the device extras through it, so it must be set
     * before any file finishes.
     */
    private Checkme02Handler deviceMaster_checkme_o2;

    public FileSynchronizer(Device device) {
        mDevice = device;
    }

    /**
     * Sends the type 5 request after the last package. On success it records the name, which also
     * moves the latest-synced marker, then parses newBuf, saves the samples, caches the parsed
     * file and passes it to fileCallback under "file".
     */
    private void endFile(Map<String, Object> deviceInfo,
                         String fileName, byte[] newBuf, Callback fileCallback) {
        CommandRequest request = new CommandRequest.Builder()
                .setType(5)
                .build();

        VitalClient.getInstance().execute(mDevice, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                O2FileCache.saveToFileNameList(mDevice.getId(), fileName);
                O2File file = FileParser.parseFile(mDevice, fileName, newBuf);
                int bat;
                try {
                    // A CurBAT of "85%" becomes 85; a missing key or a non-numeric value ends in
                    // the catch, and the battery is saved as -1.
                    String batStr = (String) deviceInfo.get("CurBAT");
                    if (batStr.endsWith("%")) {
                        batStr = batStr.substring(0, batStr.length() - 1);
                    }
                    bat = Integer.valueOf(batStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    bat = -1;
                }
                saveFileToDB(bat, file.spo2History);
                O2FileCache.saveO2File(mDevice.getId(), fileName, file);
                Map<String, Object> map = new HashMap<>();
                map.put("file", file);

                fileCallback.onComplete(map);
            }

            @Override
            public void onError(int code, String error) {
                fileCallback.onError(code, error);
            }
        });
    }

    /**
     * 选择比最近已同步文件更新的文件
     */
    public static String[] fetchValidFileNameList(Device device, String[] fileNames) {
        // Keeps a name only if its start time is strictly after the last synced one, in input
        // order. With no marker the bound is -1, so any parseable name passes, while an
        // unparseable name also gives -1 and is dropped. Example: with the marker at time T, a
        // name at T plus 60 seconds is kept and the marker's own name is not.
        List<String> newFileList = new ArrayList<>();
        String lastSyncedFile = O2FileCache.getLatestSyncedFileName(device.getId());
        long lastFileTime = O2FileCache.getFileStartTimeInSeconds(lastSyncedFile);
        for (String currentFile : fileNames) {
            long currentFileTime = O2FileCache.getFileStartTimeInSeconds(currentFile);
            if (currentFileTime > lastFileTime) {
                newFileList.add(currentFile);
            }
        }
        return newFileList.toArray(new String[newFileList.size()]);
    }

    /**
     * Requests package currentPackageNumber and builds newBuf from buf and the payload through
     * ArrayUtils.contact. While newBuf is shorter than fileLength it calls itself for the next
     * package, so packages go out one at a time from 0 upward. Example: with fileLength 1000, a
     * newBuf of 512 bytes asks for package 1, and one of 1000 or more bytes goes to endFile.
     */
    private void readData(Map<String, Object> deviceInfo,
                          String fileName, int fileLength, int currentPackageNumber,
                          byte[] buf, Callback fileCallback) {
        CommandRequest request = new CommandRequest.Builder()
                .setType(4)
                .addParam("packageNumber", currentPackageNumber)
                .build();

        VitalClient.getInstance().execute(mDevice, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                Object o = data.get(CheckmeO2Constants.DataKeys.payload);
                // A reply without a byte[] payload is reported to fileCallback as an error.
                if (o != null && o instanceof byte[]) {
                    byte[] newBuf = ArrayUtils.contact(buf, (byte[]) o);
                    if (newBuf.length >= fileLength) {
                        VitalLog.printD(LogCommon.getPrefix(mDevice, FileSynchronizer.this)
                                + String.format(", 文件 %s 数据读取完毕...",
                                fileName));
                        endFile(deviceInfo, fileName, newBuf, fileCallback);
                    } else {
                        readData(deviceInfo, fileName, fileLength, currentPackageNumber + 1, newBuf, fileCallback);
                    }
                } else {
                    fileCallback.onError(-1, "file " + fileName + " package " + currentPackageNumber + " has no payload");
                }
            }

            @Override
            public void onError(int code, String error) {
                fileCallback.onError(code, error);
            }
        });
    }

    /**
     * Runs the sync on the calling thread and blocks in latch.await until the callback chain ends;
     * the type 20 reply supplies FileList as comma-separated names. A device that is not ready
     * fails with code 3200 before any request. Exceptions, including an interrupted wait, are only
     * logged.
     */
    private void realSyncFile(Callback callback, ISyncAction syncAction) {
        try {
            Objects.requireNonNull(syncAction);
            syncAction.onFileSyncStart();
            if (callback != null) {
                callback.onStart();
            }

            if (!DeviceHub.getInstance().isDeviceReady(mDevice)) {
                callback.onError(3200,
                        "device " + mDevice.getName() + " not ready!");
                return;
            }
            CommandRequest request = new CommandRequest.Builder()
                    .setType(20)
                    .build();
            VitalClient.getInstance().execute(mDevice, request, new Callback() {
                @Override
                public void onComplete(Map<String, Object> deviceInfo) {
                    syncAction.onStartGetDeviceInfo(deviceInfo);
                    String fileListStr = (String) deviceInfo.get("FileList");
                    String[] allFileNames = fileListStr.split(",");
                    String[] newFileNames = fetchValidFileNameList(mDevice, allFileNames);
                    if (newFileNames.length == 0) {
                        // no new file
                        syncAction.onNewFileNotFound();

                        List<O2File> fileList = O2FileCache.getFileList(mDevice.getId());
                        Map<String, Object> map = new HashMap<>();
                        map.put("data", fileList);
                        callback.onComplete(map);
                        latch.countDown();
                        return;
                    }
                    syncAction.onNewFileFound(newFileNames);
                    syncFile(deviceInfo, newFileNames, 0, callback, new ArrayList<>(), syncAction);
                }

                @Override
                public void onError(int code, String error) {
                    callback.onError(code, error);
                    latch.countDown();
                }
            });

            latch.await();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Posts one VitalData per SpO2 sample in a single call. recordTime is in seconds and is scaled
     * to milliseconds, while receiveTime is the current time cut to whole seconds: 1234567 ms
     * becomes 1234000. Every record carries the same battery value and the device extras as JSON.
     */
    private void saveFileToDB(int bat, List<O2File.Spo2Item> spo2History) {
        VitalData[] vds = new VitalData[spo2History.size()];
        for (int i1 = 0; i1 < spo2History.size(); i1++) {
            O2File.Spo2Item spo2Item = spo2History.get(i1);
            VitalData vitalData = new VitalData();
            vitalData.deviceID = mDevice.getId();
            vitalData.deviceModel = DeviceModel.Checkme_O2;
            vitalData.deviceName = mDevice.getName();
            vitalData.deviceSN = mDevice.getSn();
            vitalData.setTime(spo2Item.recordTime * 1000L);
            vitalData.putData(DataType.DataKey.time, spo2Item.recordTime * 1000L);
            vitalData.putData(DataType.DataKey.receiveTime, (System.currentTimeMillis() / 1000) * 1000L);
            vitalData.putData(DataType.DataKey.flash, true);
            vitalData.putData(DataType.DataKey.rssi, mDevice.getRssi());
            vitalData.putData(DataType.DataKey.battery, bat);
            vitalData.putData(CheckmeO2Constants.DataKeys.spo2, spo2Item.spo2);
            vitalData.putData(CheckmeO2Constants.DataKeys.pr, spo2Item.pr);
            vitalData.putData(CheckmeO2Constants.DataKeys.accVectorSum, spo2Item.accVectorSum);
            Map<String, Object> extras = deviceMaster_checkme_o2.getDevice().getExtras();
            String deviceInfo = DeviceInfoGsonUtils.toJson(extras);
            vitalData.putData(DataType.DataKey.deviceInfo, deviceInfo);
            vds[i1] = vitalData;
        }

        new Uploader().postDataSaveEvent(vds);
    }

    /**
     * Must be called before any file completes, because saveFileToDB dereferences this handler.
     */
    public void setDeviceMaster(Checkme02Handler deviceHandler) {
        deviceMaster_checkme_o2 = deviceHandler;
    }

    /**
     * API: 手动下载数据
     */
    public void syncFile(Callback callback, ISyncAction syncAction) {
        // Returns at once; realSyncFile, including its blocking wait, runs on an RxJava
        // io-scheduler thread.
        Observable.create(emitter -> realSyncFile(callback, syncAction))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * API: 手动下载数据
     */
    public void syncFileWithDeviceInfo(Map<String, Object> deviceInfo, Callback callback, ISyncAction syncAction) {
        // Same flow as realSyncFile, but FileList comes from the given map, so no info request is
        // sent and onStartGetDeviceInfo is not fired. It blocks the caller until the latch opens.
        // With no new files it returns before waiting and leaves the latch untouched.
        Objects.requireNonNull(syncAction);
        syncAction.onFileSyncStart();
        if (callback != null) {
            callback.onStart();
        }

        if (!DeviceHub.getInstance().isDeviceReady(mDevice)) {
            callback.onError(3200,
                    "device " + mDevice.getName() + " not ready!");
            return;
        }

        //Device is ready , proceed.
        String fileListStr = (String) deviceInfo.get("FileList");
        String[] allFileNames = fileListStr.split(",");
        String[] newFileNames = fetchValidFileNameList(mDevice, allFileNames);
        if (newFileNames.length == 0) {
            // no new file
            syncAction.onNewFileNotFound();

            List<O2File> fileList = O2FileCache.getFileList(mDevice.getId());
            Map<String, Object> map = new HashMap<>();
            map.put("data", fileList);
            callback.onComplete(map);
            return;
        }
        syncAction.onNewFileFound(newFileNames);
        syncFile(deviceInfo, newFileNames, 0, callback, new ArrayList<>(), syncAction);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs files one after another by recursing from callbacks; failing to open, read or close a
     * file aborts the whole sync.
     */
    private void syncFile(Map<String, Object> deviceInfo,
                          String[] fileNames, int currentFileIndex,
                          Callback masterCallback, List<O2File> allFiles, ISyncAction syncAction) {
        // Past the last index, masterCallback gets the whole cache, not only this run's files.
        // onLastFileSyncComplete gets the last entry of the stored name list, and
        // onAllFileSyncComplete gets just the files gathered in allFiles.
        if (currentFileIndex >= fileNames.length) {
            // Cached files already include the ones just synced.
            List<O2File> fileList = O2FileCache.getFileList(mDevice.getId());
            Map<String, Object> map = new HashMap<>();
            map.put("data", fileList);
            masterCallback.onComplete(map);
            VitalLog.printD(TAG, LogCommon.getPrefix(mDevice, FileSynchronizer.this)
                    + ", 所有文件同步完毕...");
            if (fileList.size() > 0)
                syncAction.onLastFileSyncComplete(fileList.get(fileList.size() - 1));
            syncAction.onAllFileSyncComplete(allFiles);
            latch.countDown();
            return;
        }
        VitalLog.printD(TAG, LogCommon.getPrefix(mDevice, FileSynchronizer.this)
                + ", 开始同步文件: " + fileNames[currentFileIndex]);
        // Adds each parsed file to allFiles and recurses with the next index, so a file is opened
        // only after the previous one is stored. Any error stops the chain and releases the latch.
        Callback fileCallback = new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                O2File o2File = (O2File) data.get("file");
                LogUtils.d(TAG, LogCommon.getPrefix(mDevice, FileSynchronizer.this)
                        + ", finish sync file "
                        + o2File.fileName + ", size = " + o2File.spo2History.size());
                allFiles.add(o2File);
                syncAction.onFileSyncComplete(o2File);
                syncFile(deviceInfo, fileNames, currentFileIndex + 1, masterCallback, allFiles, syncAction);
            }

            @Override
            public void onError(int code, String error) {
                masterCallback.onError(code, error);
                latch.countDown();
            }
        };

        // Type 3 opens the file by name; its reply must hold an int fileLength, which bounds the
        // package reads that start at package 0 with an empty buffer.
        CommandRequest request = new CommandRequest.Builder()
                .setType(3)
                .addParam("fileName", fileNames[currentFileIndex])
                .build();

        VitalClient.getInstance().execute(mDevice, request, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                VitalLog.printD(TAG, LogCommon.getPrefix(mDevice, FileSynchronizer.this) +
                        ", getFileStart data = " + GSON.toJson(data));
                int fileLength = (int) data.get("fileLength");
                byte[] buf = new byte[0];
                readData(deviceInfo, fileNames[currentFileIndex], fileLength, 0, buf, fileCallback);
            }

            @Override
            public void onError(int code, String error) {
                masterCallback.onError(code, error);
                latch.countDown();
            }
        });
    }

    /**
     * Optional progress hooks, all no-ops by default. A sync fires onFileSyncStart, then
     * onStartGetDeviceInfo (only from realSyncFile), then onNewFileFound or onNewFileNotFound.
     * After that comes one onFileSyncComplete per file, onLastFileSyncComplete when the cache is
     * non-empty, and onAllFileSyncComplete. Errors go to the Callback instead.
     */
    public interface ISyncAction {
        /**
         * 开始同步
         */
        default void onFileSyncStart() {
        }

        /**
         * 已经从设备获取到设备信息
         */
        default void onStartGetDeviceInfo(Map<String, Object> deviceInfo) {
        }

        /**
         * 所有新的文件都同步完毕
         */
        default void onAllFileSyncComplete(List<O2File> files) {
        }

        /**
         * 即将同步的文件
         */
        default void onNewFileFound(String[] newFileNames) {
        }

        /**
         * 没有新的文件
         */
        default void onNewFileNotFound() {
        }

        /**
         * 每个文件同步完毕
         */
        default void onFileSyncComplete(O2File file) {
        }

        /**
         * Gets the last entry of the cached list once all new files are stored; it need not be a
         * file fetched in this run.
         */
        default void onLastFileSyncComplete(O2File lastComplete) {
        }
    }
}
